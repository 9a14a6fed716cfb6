/*
 * Drives the resend-countdown text of a captcha view through an Android CountDownTimer, showing
 * the seconds left on each tick and restoring the view when time runs out. start arms the flags
 * and the timer, and setResult records a verification outcome while the timer runs. onFinish reads
 * that outcome to choose whether the view is re-enabled and which label it gets, then resets the
 * flags. All public calls are annotated for the UI thread.
 */
package com.obbedex.services.util;

import android.os.CountDownTimer;
import android.support.annotation.ColorRes;
import android.support.annotation.UiThread;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.MuMuCaptchaButton;

public class CaptchaCountdown {
    private CountDownTimer timer;
    private boolean running = false;
    @ColorRes
    private int enabledColorRes = -1;
    @ColorRes private int disabledColorRes = -1;
    private boolean expired = false;
    private boolean verified = false;

    @UiThread
    public CaptchaCountdown(long millisInFuture, long countDownInterval, final TextView tv) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != tv) {
                    // millisUntilFinished is truncated to whole seconds, so 59800 ms shows 59.
                    tv.setText(String.format(tv.getContext().getString(R.string.mumu_sdk_resend_countdown), String.valueOf(millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                running = false;
                if (null != tv) {
                    // The view is disabled only when setResult(true) was called during this run.
                    // setResult(false), or no result at all, leaves it enabled.
                    if(tv instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton) tv).setEnabledAndColor(!(expired && verified));
                    } else {
                        tv.setEnabled(!(expired && verified));
                        if(tv.isEnabled() && enabledColorRes != -1) {
                            tv.setTextColor(ResourcesCompat.getColor(tv.getResources(), enabledColorRes, null));
                        } else if(!tv.isEnabled() && disabledColorRes != -1) {
                            tv.setTextColor(ResourcesCompat.getColor(tv.getResources(), disabledColorRes, null));
                        }
                    }
                    // Any setResult call during the run sets expired, which selects the first-time
                    // captcha label. A run with no reported result shows the send-again label.
                    if(expired) {
                        tv.setText(R.string.mumu_sdk_login_button_captcha);
                    } else {
                        tv.setText(R.string.mumu_sdk_login_button_captcha_again);
                    }
                    expired = false;
                    verified = false;
                }
            }
        };
    }

    @UiThread
    public CaptchaCountdown setColors(@ColorRes int enabledColorRes, @ColorRes int disabledColorRes) {
        this.enabledColorRes = enabledColorRes;
        this.disabledColorRes = disabledColorRes;
        return start();
    }

    @UiThread
    public CaptchaCountdown start() {
        expired = false;
        running = true;
        verified = false;
        timer.start();
        return this;
    }

    @UiThread
    public void cancel() {
        // Cancelling does not call onFinish, so the view's text and enabled state stay as the last
        // tick left them.
        running = expired = verified = false;
        timer.cancel();
    }

    @UiThread
    public void setResult(boolean verified) {
        // Calls made after the timer has finished or been cancelled are ignored.
        if(running) {
            expired = true;
            this.verified = verified;
        }
    }

    @UiThread
    public boolean isRunning() {
        return running;
    }
}
