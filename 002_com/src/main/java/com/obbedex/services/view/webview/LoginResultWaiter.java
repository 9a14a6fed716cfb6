/*
 * Opens a URL in a dialog-style activity and blocks the calling background thread until the
 * registered verify callback reports either a URL change or a close, then returns that URL or
 * null. The launch runs on the UI thread while the caller waits on a shared lock. The callback
 * writes result and done under that same lock.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.util.Logger;

public class LoginResultWaiter {
    private final Object lock = new Object();
    private Activity activity;
    private String url;
    private boolean newTask;
    private String result = null;
    /**
     * Guards the wait loop, so a callback that fires before wait starts, or a spurious wakeup,
     * does not lose or fake the answer.
     */
    private boolean done = false;

    public static String launchAndWait(@NonNull Activity activity, @NonNull String url, boolean newTask) {
        return new LoginResultWaiter(activity, url, newTask).await();
    }

    private LoginResultWaiter(Activity activity, String url, boolean newTask) {
        this.activity = activity;
        this.url = url;
        this.newTask = newTask;
    }

    private String await() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Waiting here would block the page that must answer: open it and return at once.
            new LaunchTask().run();
            return null;
        }
        activity.runOnUiThread(new LaunchTask());
        synchronized (lock) {
            try {
                while (!done) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
        // Null after onClose or an interrupt; otherwise the URL passed to onUrlChanged.
        return result;
    }

    private class LaunchTask implements Runnable {
        @Override
        public void run() {
            // The callback is installed before the activity starts, so no navigation event can
            // arrive unobserved.
            MuMuApiImpl.getInstance().getHandler().setVerifyCallback(new WebVerifyFragment.WebVerifyNavigation() {
                @Override
                public void onUrlChanged(String url) {
                    synchronized (lock) {
                        result = url;
                        done = true;
                        lock.notify();
                    }
                }

                @Override
                public void onClose() {
                    synchronized (lock) {
                        done = true;
                        lock.notify();
                    }
                }
            });
            MultiLaunchActivity.startUrlDialog(activity, url, newTask);
        }
    }

}
