/*
 * Runs a verification page and turns its callback result into a blocking call. verify posts a task
 * to the UI thread that opens WebVerifyActivity. It then waits on a private lock until the success
 * or cancel callback sets the done flag and wakes it. The caller must not be the UI thread,
 * because that thread is needed to open the page while the caller waits.
 */
package com.obbedex.services.util.web;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.obbedex.services.activity.WebVerifyActivity;
import com.obbedex.services.util.Logger;

/*
 * 用于执行人机验证操作。
 */
public class WebVerifier {

    /**
     * 开始验证，阻塞直到验证结束
     * @param ctx 上下文
     * @param url 验证网址。
     * @return 验证结果，取消或被中断时为 null
     */
    public static String verify(@NonNull Activity ctx, @NonNull String url) {
        // A new instance per call keeps the lock and result of concurrent verifications apart.
        WebVerifier verifier = new WebVerifier(ctx, url);
        return verifier.awaitResult();
    }

    private Activity activity;
    private String url;
    private final Object lock = new Object();
    private String result = null;
    private boolean done = false;

    private WebVerifier(Activity ctx, String url) {
        this.activity = ctx;
        this.url = url;
    }

    private String awaitResult() {
        this.activity.runOnUiThread(new VerifyTask());

        synchronized (lock) {
            try {
                // Looping on done covers a callback that fires before wait is reached, as well as
                // spurious wakeups.
                while (!done) {
                    this.lock.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and returns whatever result has been set, which
                // is normally null.
                Logger.logException(e);
            }
        }

        return result;
    }

    private class VerifyTask implements Runnable {

        @Override
        public void run() {
            WebVerifyActivity.start(activity, url, new WebVerifyActivity.ResultCallback() {
                @Override
                public void onSuccess(String rid) {
                    synchronized (lock) {
                        result = rid;
                        // Both fields are set under the lock, so the waiting thread sees the
                        // result together with the flag.
                        done = true;
                        lock.notify();
                    }
                }

                @Override
                public void onCancel() {
                    synchronized (lock) {
                        // A cancel leaves result as null.
                        done = true;
                        lock.notify();
                    }
                }
            });
        }
    }
}
