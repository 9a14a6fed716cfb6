/*
 * Builds the screen that changes the signed-in user's password with an SMS captcha sent to the
 * stored mobile number. The captcha button asks MumuApiClient for a "psw_change" code and starts a
 * 120-second countdown. The countdown keeps the button disabled and shows the seconds left; a
 * failed request cancels it and restores the button. The submit button checks that both fields are
 * non-empty, swaps itself for a loading view and calls changePasswordByCaptcha; success closes the
 * activity and failure restores the button. The footer link pushes ModifyPasswordFragment instead.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class ModifyPasswordFragment2 extends FormFragment {

    /**
     * Created anew on every captcha click and shared by the error callback, the tick and finish
     * handlers and onDestroy; it stays null until the first click.
     */
    private CaptchaCountDownTimer countDownTimer;
    private EditText captchaInput;
    private Button captchaButton;
    private EditText newPasswordInput;

    private Button modifyButton;
    private LoadingView loadingView;

    /**
     * No arguments are set; the mobile number is read from UserDataManager when the view is built.
     */
    public static ModifyPasswordFragment2 newInstance() {
        ModifyPasswordFragment2 fragment = new ModifyPasswordFragment2();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mumu_sdk_uc_code_modify_password, container, false);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.title_bar_view);
        // Both the close control and the back control close the whole activity rather than popping
        // to a previous fragment.
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.closeActivity2();
            }
        });
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.closeActivity2();
            }
        }, getString(R.string.mumu_user_center_modify_pw_title));

        FooterView footerView = (FooterView) view.findViewById(R.id.mumu_uc_code_modify_pw_footer);
        // The footer switches to the password-based change screen by pushing
        // ModifyPasswordFragment on top of this one.
        footerView.setNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.pushFragment(ModifyPasswordFragment.newInstance());
            }
        }, R.string.mumu_user_center_pw_modify_by_pw);

        TextView verifyPhoneText = (TextView) view.findViewById(R.id.mumu_uc_verify_phone_tips);
        // The tip is a format string filled with the stored mobile number, the same number the
        // captcha request below uses.
        verifyPhoneText.setText(String.format(getString(R.string.mumu_user_center_pw_modify_verify_phone), UserDataManager.getInstance().getMobile()));

        captchaInput = (EditText) view.findViewById(R.id.mumu_uc_modify_pw_captcha);
        View clearCaptcha = view.findViewById(R.id.mumu_uc_modify_pw_captcha_clean);
        bindClearButton(captchaInput, clearCaptcha);

        captchaButton = (Button) view.findViewById(R.id.mumu_uc_modify_pw_captcha_bt);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the SMS code for the stored mobile with purpose "psw_change". The
                // countdown is created just below this call. showError cancels that countdown and
                // puts the button back to the same colour and label that onFinish uses.
                MumuApiClient.getInstance().getWebToken(UserDataManager.getInstance().getMobile(), "psw_change", (ResponseCallback) new EnvelopeCallback<Envelope>(getActivity()) {
                    @Override
                    public void showError(int code, String errorMessage) {
                        countDownTimer.cancel();
                        ToastUtils.showToast(getActivity(), errorMessage);
                        captchaButton.setEnabled(true);
                        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
                        captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
                    }

                    // Nothing is done on success; the countdown already running keeps the button
                    // locked until it finishes.
                    @Override
                    public void onSuccess(Envelope data) {

                    }
                });
                // Disabling before the countdown blocks a second request; either onFinish or
                // showError enables the button again.
                captchaButton.setEnabled(false);
                //start captcha countdown timer
                countDownTimer = new CaptchaCountDownTimer(120000L, 1000L);
                // With 120000 ms and 1000 ms ticks the button stays locked for two minutes, and
                // the label is refreshed about once a second.
                countDownTimer.start();
            }
        });

        newPasswordInput = (EditText) view.findViewById(R.id.mumu_uc_modify_pw_new);
        View clearPw = view.findViewById(R.id.mumu_uc_modify_pw_new_clean);
        View showPw = view.findViewById(R.id.mumu_uc_modify_pw_new_show_pwd);
        // bindClearAndToggle from FormFragment wires both the clear icon and the show/hide icon to
        // the new-password field.
        bindClearAndToggle(newPasswordInput, clearPw, showPw);

        modifyButton = (Button) view.findViewById(R.id.mumu_modify_password_button);
        loadingView = (LoadingView) view.findViewById(R.id.mumu_modify_password_button_bar_view);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked only at click time, and the captcha first, so with both
                // fields empty only the captcha hint is shown.
                String captcha = captchaInput.getEditableText().toString();
                if(TextUtils.isEmpty(captcha)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.mumu_sdk_login_captcha_hint));
                    return;
                }

                String newPw = newPasswordInput.getEditableText().toString();
                if(TextUtils.isEmpty(newPw)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_pw_new_hint));
                    return;
                }

                //start loading
                loadingView.setVisibility(View.VISIBLE);
                // Hiding the button while the request runs prevents a second submit; showError
                // restores it, and onSuccess does not need to because the activity is closed.
                modifyButton.setVisibility(View.GONE);
                // Only the captcha and the new password are sent; no account or mobile is passed
                // with this call.
                MumuApiClient.getInstance().changePasswordByCaptcha(captcha, newPw, new EnvelopeCallback<Envelope>(getActivity()) {
                    @Override
                    public void showError(int code, String errorMessage) {
                        loadingView.setVisibility(View.GONE);
                        modifyButton.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(getActivity(), errorMessage);
                    }

                    @Override
                    public void onSuccess(Envelope data) {
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_pw_modify_success));
                        host.closeActivity2();
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * An inner class, so the tick handlers can reach captchaButton and the fragment's resources
     * directly.
     */
    class CaptchaCountDownTimer extends CountDownTimer {

        CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Gray text marks the waiting state, and the label shows whole seconds left: 45600 ms
            // remaining shows "45", because integer division drops the fraction.
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the enabled state, colour and label that showError also sets, so both paths
            // leave the button looking the same.
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
            captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
        }
    }
}
