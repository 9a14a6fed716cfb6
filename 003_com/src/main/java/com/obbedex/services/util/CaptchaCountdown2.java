/*
 * Runs a resend countdown on a TextView. start launches a CountDownTimer whose ticks write the
 * remaining whole seconds into the view, and onFinish then restores the view. While the timer
 * runs, onVerify records that verification finished and whether it passed. At finish, a passed
 * verification leaves the view disabled with the completed text; otherwise the view is re-enabled
 * with the retry text. start and cancel both reset the flags.
 */
package com.obbedex.services.util;

import android.os.CountDownTimer;
import android.support.annotation.ColorRes;
import android.support.annotation.UiThread;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import com.obbedex.services.view.MuMuCaptchaButton;

public class CaptchaCountdown2 {

    private CountDownTimer timer;
    /**
     * True from start until finish or cancel; onVerify records results only while it is set.
     */
    private boolean running = false;

    /**
     * -1 means no colour was given, so onFinish leaves the text colour as it is.
     */
    private @ColorRes
    int enabledColorRes = -1;
    private @ColorRes
    int disabledColorRes = -1;

    /**
     * completed marks that onVerify ran during this countdown and locked holds whether it passed;
     * onFinish resets both.
     */
    private boolean completed = false;
    private boolean locked = false;

    @UiThread
    public CaptchaCountdown2(long duration, long interval, final TextView view) {
        timer = new CountDownTimer(duration, interval) {

            @Override
            public void onTick(long l) {
                if (view != null) {
                    // Milliseconds are truncated to whole seconds, e.g. 59999 ms shows 59.
                    view.setText(String.format(view.getContext().getString(ResourceIds.StringRes.countdownFormat),
                            String.valueOf(l / 1000)));
                }
            }

            @Override
            public void onFinish() {
                running = false;
                if (view != null) {
                    // MuMuCaptchaButton sets its own colour through setEnabledAndColor, so the two
                    // colour resources apply only to plain TextViews.
                    if (view instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton) view).setEnabledAndColor(!(completed && locked));
                    } else {
                        // The view stays disabled only when verification completed and passed; a
                        // failed verification, or none at all, re-enables it.
                        view.setEnabled(!(completed && locked));
                        if (view.isEnabled() && enabledColorRes != -1) {
                            view.setTextColor(ResourcesCompat.getColor(view.getResources(), enabledColorRes, null));
                        } else if (!view.isEnabled() && disabledColorRes != -1) {
                            view.setTextColor(ResourcesCompat.getColor(view.getResources(), disabledColorRes, null));
                        }
                    }

                    if (completed) {
                        view.setText(ResourceIds.StringRes.completedText);
                    } else {
                        view.setText(ResourceIds.StringRes.retryText);
                    }

                    completed = false;
                    locked = false;
                }
            }
        };
    }

    @UiThread
    public CaptchaCountdown2 startWithColors(@ColorRes int en, @ColorRes int dis) {
        enabledColorRes = en;
        disabledColorRes = dis;
        return start();
    }

    @UiThread
    public CaptchaCountdown2 start() {
        completed = false;
        running = true;
        locked = false;
        timer.start();
        return this;
    }

    @UiThread
    public void cancel() {
        running = false;
        completed = false;
        locked = false;
        timer.cancel();
    }

    @UiThread
    public void onVerify(boolean passed) {
        if (running) {
            completed = true;
            locked = passed;
        }
    }

    @UiThread
    public boolean isRunning() {
        return running;
    }
}
