/*
 * Runs the screen where the user enters a new phone number and a captcha to replace the phone
 * number on the account. The captcha button requests a code for the typed number and starts a
 * 120-second countdown on itself. The change button sends the new number, the captcha and the old
 * number given to newInstance. On success the cached login info gets the new mobile and a
 * refreshed nickname, is saved, and host.c() is called.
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

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * @Description: 换绑手机号第二步
 */
public class ChangePhoneFragment2 extends FormFragment {

    /**
     * The old number is kept only in the field, not in the arguments bundle, and is sent as the
     * third value of the change request.
     */
    public static ChangePhoneFragment2 newInstance(String oldPhone) {
        ChangePhoneFragment2 fragment = new ChangePhoneFragment2();
        fragment.oldPhone = oldPhone;
        return fragment;
    }

    private Button changeButton;
    private Button captchaButton;
    private EditText newPhoneInput;
    private EditText captchaInput;
    private LoadingView loadingView;

    private String oldPhone;


    /**
     * Stays null until the captcha button is first tapped, and each tap replaces it with a new
     * timer. The error callback and onDestroy cancel it.
     */
    private CaptchaTimer captchaTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The two title-bar listeners call host.c() and host.b(). The second call also passes the
        // title string.
        View view = inflater.inflate(R.layout.mumu_sdk_uc_change_phone_2, container, false);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.title_bar_view);
        titleBarView.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.c();
            }
        });
        titleBarView.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.b();
            }
        }, getString(R.string.mumu_user_center_change_phone));

        newPhoneInput = (EditText) view.findViewById(R.id.mumu_uc_change_phone_new_number);
        bindClearButton(newPhoneInput, view.findViewById(R.id.mumu_uc_change_phone_new_number_clean));
        captchaInput = (EditText) view.findViewById(R.id.mumu_uc_change_phone_new_captcha);
        bindClearButton(captchaInput, view.findViewById(R.id.mumu_uc_change_phone_new_captcha_clean));

        captchaButton = (Button) view.findViewById(R.id.mumu_uc_change_phone_new_captcha_bt);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number when tapped, so a later edit to the field does not affect a
                // request already sent.
                final String phone = newPhoneInput.getEditableText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_change_phone_new_hint));
                    return;
                }
                // The reply only decides what is shown: success toasts the server message, and
                // error resets the button and stops the countdown.
                MumuApiClient.getInstance().getWebToken(phone, "mobi_change", new EnvelopeCallback<Envelope>(getActivity()) {
                    @Override
                    public void showError(int code, String errorMsg) {
                        ToastUtils.showToast(getActivity(), errorMsg);
                        // The countdown is already running by the time the reply arrives, so it is
                        // stopped here. The button's colour and label are then restored just as
                        // onFinish would.
                        captchaTimer.cancel();
                        captchaButton.setEnabled(true);
                        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
                        captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
                    }

                    @Override
                    public void onSuccess(Envelope response) {
                        ToastUtils.showToast(getActivity(), response.getMsg());
                    }
                });

                // The button is disabled and the countdown starts at once, without waiting for the
                // reply. With 120000 ms and 1000 ms ticks, the first tick shows about 119999 /
                // 1000 = 119, counting down to 1.
                captchaButton.setEnabled(false);
                captchaTimer = new CaptchaTimer(120000, 1000);
                captchaTimer.start();
            }
        });

        changeButton = (Button) view.findViewById(R.id.mumu_uc_change_phone_change);
        loadingView = (LoadingView) view.findViewById(R.id.mumu_uc_change_phone_change_bar_view);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked in order, and only the first empty one gets a toast.
                final String phone = newPhoneInput.getEditableText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_change_phone_new_hint));
                    return;
                }

                final String captcha = captchaInput.getEditableText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.mumu_sdk_login_captcha_hint));
                    return;
                }

                // Swaps the button for the loading view so the form cannot be submitted twice.
                // Only the error callback swaps them back.
                loadingView.setVisibility(View.VISIBLE);
                changeButton.setVisibility(View.GONE);

                MumuApiClient.getInstance().changeMobile(
                        phone,
                        captcha,
                        oldPhone,
                        new EnvelopeCallback<Envelope>(getActivity()) {
                            @Override
                            public void onSuccess(Envelope response) {
                                // If no login info is cached, the new number is not stored and no
                                // refresh follows.
                                LoginInfo info = UserDataManager.getInstance().getLoginInfo();
                                if (info != null) {
                                    // Uses the final local captured at tap time, which is the same
                                    // number sent to the server.
                                    info.setMobile(phone);
                                    refreshUserInfo(info);
                                }
                            }

                            @Override
                            public void showError(int code, String errorMsg) {
                                loadingView.setVisibility(View.GONE);
                                changeButton.setVisibility(View.VISIBLE);
                                ToastUtils.showToast(getActivity(), errorMsg);
                            }
                        });
            }
        });

        return view;
    }

    private void refreshUserInfo(final LoginInfo loginInfo) {
        // Fetches user-center data with the fixed argument 1. Success or failure both end in
        // onChangeDone, so a failed refresh still completes the change with the new mobile.
        MumuApiClient.getInstance().enterUserCenter(1, new EnvelopeCallback<UserCenterEnvelope>(getActivity()) {
            @Override
            public void onSuccess(UserCenterEnvelope response) {
                UserCenterInfo userCenterInfo = UserCenterInfo.convert(response);
                if (userCenterInfo != null) {
                    // Only the username is copied from the response. It is skipped when convert
                    // yields null.
                    loginInfo.setUsername(userCenterInfo.getNickName());
                }

                onChangeDone();
            }

            @Override
            public void showError(int code, String errorMsg) {
                onChangeDone();
            }

            // Saves the login info after the mobile and, if fetched, the nickname have been set.
            // This is why saving happens here and not in changeMobile's success callback.
            private void onChangeDone() {
                ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_change_phone_change_success));

                UserDataManager.getInstance().saveLoginInfo(loginInfo);
                host.c();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not change the button after the fragment is
        // destroyed.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach captchaButton and the fragment's
     * resources.
     */
    class CaptchaTimer extends CountDownTimer {
        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
            // Integer division truncates, so 5500 ms left shows "5".
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
            captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
        }
    }
}
