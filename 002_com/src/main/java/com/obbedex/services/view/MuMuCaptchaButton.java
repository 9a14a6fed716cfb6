/*
 * Text button that requests an SMS captcha and then runs a countdown. It installs its own click
 * handler and forbids replacing it; a click logs an analytics event and calls sendCaptcha.
 * sendCaptcha checks the bound input, makes sure a device id is stored (fetching and saving one
 * first if needed), asks MumuApiClient for the code, and starts a CaptchaCountdown. Callers first
 * call bindInput or bindAccount, which set the phone field and the enabled state, and may add a
 * SendListener to receive each result. A thin bar is drawn on the left edge over the text.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.CaptchaCountdown;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.UiUtils;

/**
 * 发送验证码的按钮
 */
public class MuMuCaptchaButton extends TextView {

    public interface SendListener {
        void onSendResult(boolean success, @NonNull String msg);
    }

    /**
     * Passed as the second argument of getWebToken or the only argument of requestWithToken; the
     * value "pay_psw_change" makes requestCaptcha skip getWebToken.
     */
    private String phone;
    /**
     * Set only by bindAccount; lets requestCaptcha send with no typed account.
     */
    private boolean isBoundAccount;
    private boolean fromLogin = false;
    private final Paint mBorderPaint = new Paint();
    /**
     * Null until the first send; it is replaced on each send and cancelled on detach or error.
     */
    private CaptchaCountdown timer;
    private EditText inputEdit;
    private SendListener sendListener;
    /**
     * Set once in the constructor: countdownColor is used while counting, and enabledColor and
     * disabledColor for the two enabled states.
     */
    @ColorInt
    private final int countdownColor, enabledColor, disabledColor;

    public MuMuCaptchaButton(Context context) {
        this(context, null);
    }

    public MuMuCaptchaButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuCaptchaButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setDither(true);
        mBorderPaint.setColor(context.getResources().getColor(R.color.mumu_sdk_global_white_10));
        countdownColor = getResources().getColor(R.color.mumu_sdk_global_dis_enable);
        enabledColor = getResources().getColor(R.color.mumu_sdk_global_brand_1);
        disabledColor = getResources().getColor(R.color.mumu_sdk_global_brand_4);
        super.setTextColor(enabledColor);
        super.setText(R.string.mumu_sdk_login_button_captcha);
        super.setGravity(Gravity.CENTER);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptchaClick();
            }
        });
    }


    /**
     * Draws a 2-pixel-wide bar at x 0 to 2 over the middle half of the height; for a 40-pixel view
     * it spans y 10 to 30.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mBorderPaint) {
            int viewHeight = getHeight();
            float startY = viewHeight * 0.25f;
            float stopY = viewHeight * 0.75f;
            canvas.drawRect(0, startY, 2, stopY, mBorderPaint);
        }
    }

    /**
     * Clicks are reserved for the handler the constructor set through super.setOnClickListener;
     * any outside call throws IllegalAccessError.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new IllegalAccessError("This method is not allow for user!");
    }

    public void setSendListener(SendListener listener) {
        sendListener = listener;
    }

    /**
     * The enabled state follows whether the field is empty, starting from its current text.
     */
    public void bindInput(EditText account, String phone) {
        this.phone = phone;
        inputEdit = account;
        setEnabledAndColor(!TextUtils.isEmpty(account.getText()));
        account.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 倒计时中不改变 btn 颜色
                if (timer == null || !timer.isRunning()) {
                    setEnabledAndColor(!TextUtils.isEmpty(s));
                }
                // Runs on every change, even during the countdown, so the timer is told whether
                // the field is now empty.
                updateCaptchaState(TextUtils.isEmpty(s));
            }
        });
    }

    /**
     * Does nothing before the first send; once the countdown has ended, any edit restores the
     * default label.
     */
    private void updateCaptchaState(boolean isEmpty) {
        if (timer != null) {
            if (timer.isRunning()) {
                timer.setResult(isEmpty);
            } else {
                setText(R.string.mumu_sdk_login_button_captcha);
            }
        }
    }

    public void markFromLogin() {
        fromLogin = true;
    }

    public void setEnabledAndColor(boolean enabled) {
        setEnabled(enabled);
        if (enabled) {
            super.setTextColor(enabledColor);
        } else {
            super.setTextColor(disabledColor);
        }
    }

    /**
     * Enables the button regardless of any input, since sending then relies on isBoundAccount and
     * phone.
     */
    public void bindAccount(String account) {
        this.phone = account;
        isBoundAccount = true;
        setEnabledAndColor(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    public void onCaptchaClick() {
        AnalyticsHelper.trackEvent("login_sms_send");
        sendCaptcha();
    }

    private Activity getActivity() {
        return UiUtils.getActivity(getContext());
    }

    /**
     * With an input bound, an empty field reports a failure and returns before any request or
     * countdown. With no input bound, account stays null and only the bound-account path can send.
     */
    private void sendCaptcha() {
        String account = null;
        if (null != inputEdit) {
            account = inputEdit.getText().toString();
            if (TextUtils.isEmpty(account)) {
                if (sendListener != null) {
                    sendListener.onSendResult(false, getContext().getString(R.string.mumu_sdk_login_error_account_null));
                }
                return;
            }
        }
        ensureDeviceThenRequest(account, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void onSuccess(Envelope o) {
                if (fromLogin) {
                    AnalyticsHelper.trackEvent("login_sms_send_by_login");
                }
                if (null != sendListener) {
                    sendListener.onSendResult(true, "");
                }
            }

            // Cancels the countdown and restores the enabled look and label so the user can try
            // again; the message goes to both the listener and a toast.
            @Override
            public void showError(int code, String msg) {
                timer.cancel();
                if (sendListener != null) {
                    sendListener.onSendResult(false, msg);
                }
                setEnabledAndColor(true);
                setText(getContext().getString(R.string.mumu_sdk_login_button_captcha));
                ToastUtils.showToast(msg);
            }

            // Fetches a device id and then retries the whole send, which also rebuilds the
            // countdown.
            @Override
            public void onRelogin() {
                LoginHelper.fetchDeviceId(MuMuCaptchaButton.this.getActivity(), new LoginHelper.DeviceCallback() {
                    @Override
                    public void onSuccess(String deviceId) {
                        sendCaptcha();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (null != sendListener) {
                            sendListener.onSendResult(false, msg);
                        }
                    }
                });
            }
        });
        // The button is disabled and the countdown built right after the request is issued, and an
        // older timer is cancelled first. 60 * 2 * 1000 is 120000 ms, two minutes, with 1000 ms as
        // the second argument.
        setEnabledAndColor(false);
        if (timer != null) {
            timer.cancel();
        }
        timer = new CaptchaCountdown(60 * 2 * 1000, 1000, this);
        setTextColor(countdownColor);
        timer.setColors(enabledColor, disabledColor);
    }

    /**
     * If no device id is stored, getPrivacyDialogInfo supplies one, which is saved with its key
     * before the captcha request; a failure there goes to the caller's showError.
     */
    public void ensureDeviceThenRequest(@Nullable String account, @NonNull final EnvelopeCallback<Envelope> callback) {
        //check deviceId here
        UserDataManager userDataManager = UserDataManager.getInstance();
        String deviceId = userDataManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            MumuApiClient.getInstance().getPrivacyDialogInfo(new EnvelopeCallback<DeviceEnvelope>(getActivity()) {
                @Override
                public void onSuccess(DeviceEnvelope response) {
                    UserDataManager userDataManager = UserDataManager.getInstance();
                    userDataManager.saveDevice(response.getDeviceId(), response.getDeviceKey());
                    requestCaptcha(account, callback);
                }

                @Override
                public void showError(int i, String s) {
                    callback.showError(i, s);
                }
            });
        } else {
            requestCaptcha(account, callback);
        }
    }

    public void requestCaptcha(@Nullable String account, EnvelopeCallback<Envelope> callback) {
        // There are two routes. A non-empty account with phone not equal to "pay_psw_change" goes
        // to getWebToken(account, phone); otherwise requestWithToken(phone) is used only for a
        // bound account. If neither applies, no request is made and the callback is never called.
        if ((!TextUtils.isEmpty(account)) && (!phone.equals("pay_psw_change"))) {
            MumuApiClient.getInstance().getWebToken(account, phone, callback);
        } else {
            if (isBoundAccount) {
                MumuApiClient.getInstance().requestWithToken(phone, callback);
            }
        }
    }
}
