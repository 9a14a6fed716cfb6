/*
 * Second step of changing the phone number. The user enters a new number and requests a code for
 * it, then submits the number, the code, the ticket from ChangeMobileFragment and the login token.
 * On success the cached login gets the new mobile and the user info is fetched to refresh the
 * nickname. The login is then saved and the flow returns to a fresh UserCenterFragment. Unlike the
 * first step, this countdown belongs to the instance and is not resumed.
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
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.MuMuToast;
import com.obbedex.services.view.TitleBarView;

public class ChangePhoneNewFragment extends LaunchFragment {

    /**
     * Proof from the first step that the old number was verified; passed unchanged to
     * changeMobile.
     */
    private String ticket;
    private EditText newNumberInput;
    private EditText captchaInput;
    private Button changeButton;
    private View progressBar;

    public static ChangePhoneNewFragment newInstance(String ticket) {
        ChangePhoneNewFragment fragment = new ChangePhoneNewFragment();
        fragment.ticket = ticket;
        return fragment;
    }

    private NewCaptchaTimer captchaTimer;
    private Button captchaButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates a fresh view on every call, so the inputs and the button state start over each
        // time.
        View view = inflater.inflate(R.layout.mumu_sdk_uc_change_phone_2, container, false);
        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.title_bar_view);
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity.closeActivity2();
            }
        });
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity.goBack();
            }
        }, getString(R.string.mumu_user_center_change_phone));

        newNumberInput = (EditText) view.findViewById(R.id.mumu_uc_change_phone_new_number);
        View newNumberClean = view.findViewById(R.id.mumu_uc_change_phone_new_number_clean);
        bindClearButton(newNumberInput, newNumberClean);

        captchaInput = (EditText) view.findViewById(R.id.mumu_uc_change_phone_new_captcha);
        View captchaClean = view.findViewById(R.id.mumu_uc_change_phone_new_captcha_clean);
        bindClearButton(captchaInput, captchaClean);

        captchaButton = (Button) view.findViewById(R.id.mumu_uc_change_phone_new_captcha_bt);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A code can be requested only once a new number is typed, and it goes to that new
                // number, not to the current one.
                String newNumber = newNumberInput.getEditableText().toString();
                if (TextUtils.isEmpty(newNumber)) {
                    MuMuToast.showMessage(getActivity(), getString(R.string.mumu_user_center_change_phone_new_hint));
                } else {
                    MumuApi.getInstance().sendMobileCode(DataManager.getInstance(getContext()).getDeviceId(), newNumber, "mobi_change", new EnvelopeCallback<Envelope>(getActivity()) {
                        @Override
                        public void showError(int responseCode, String errorMsg) {
                            MuMuToast.showMessage(getActivity(), errorMsg);
                            // A failed send cancels the countdown and restores the button's
                            // enabled state, color and label, as NewCaptchaTimer.onFinish does.
                            captchaTimer.cancel();
                            captchaButton.setEnabled(true);
                            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
                            captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
                        }

                        @Override
                        public void onSuccess(Envelope t) {
                            MuMuToast.showMessage(getActivity(), t.getMsg());
                        }
                    });
                    // Locks the button and starts a 120 s countdown right after issuing the
                    // request.
                    captchaButton.setEnabled(false);
                    captchaTimer = new NewCaptchaTimer(120000, 1000);
                    captchaTimer.start();
                }
            }
        });

        changeButton = (Button) view.findViewById(R.id.mumu_uc_change_phone_change);
        progressBar = view.findViewById(R.id.mumu_uc_change_phone_change_bar_view);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the new number first and then the code, with a hint toast for the first
                // one missing; only when both are filled is the request sent.
                final String newNumber = newNumberInput.getEditableText().toString();
                if (TextUtils.isEmpty(newNumber)) {
                    MuMuToast.showMessage(getActivity(), getString(R.string.mumu_user_center_change_phone_new_hint));
                } else {
                    String captcha = captchaInput.getEditableText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        MuMuToast.showMessage(getActivity(), getString(R.string.mumu_sdk_login_captcha_hint));
                    } else {
                        // Swaps the button for the progress bar until the server answers,
                        // preventing a double submission.
                        progressBar.setVisibility(View.VISIBLE);
                        changeButton.setVisibility(View.GONE);

                        MumuApi.getInstance().changeMobile(DataManager.getInstance(getContext()).getDeviceId(),
                                newNumber, captcha, ticket, LoginManager.getToken(), new EnvelopeCallback<Envelope>(getActivity()) {
                            @Override
                            public void showError(int responseCode, String errorMsg) {
                                progressBar.setVisibility(View.GONE);
                                changeButton.setVisibility(View.VISIBLE);

                                MuMuToast.showMessage(getActivity(), errorMsg);
                            }

                            @Override
                            public void onSuccess(Envelope t) {
                                // The server has accepted the change at this point, so the cached
                                // login takes the new mobile before the user info is refreshed.
                                LoginInfo loginInfo = LoginManager.loadCachedLogin();
                                loginInfo.setMobile(newNumber);

                                changePhone(loginInfo);
                            }
                        });
                    }
                }
            }
        });


        return view;
    }

    /**
     * Fetches the user info with the login's own token to refresh the nickname. A failed lookup
     * still calls finishChange because the number change itself has succeeded; only the nickname
     * stays as cached.
     */
    private void changePhone(final LoginInfo loginInfo) {
        MumuApi.getInstance().getUserInfo(DataManager.getInstance(getActivity()).getDeviceId(), loginInfo.getToken(), new EnvelopeCallback<UserCenterEnvelope>(getActivity()) {
            @Override
            public void showError(int responseCode, String errorMsg) {
                finishChange();
            }

            @Override
            public void onSuccess(UserCenterEnvelope t) {
                UserCenterInfo userCenterInfo = UserCenterInfo.convert(t);
                loginInfo.setUsername(userCenterInfo.getNickName());

                finishChange();
            }

            private void finishChange() {
                MuMuToast.showMessage(getActivity(), getString(R.string.mumu_user_center_change_phone_change_success));
                // Saves the login with the new mobile, plus the refreshed nickname when the lookup
                // succeeded.
                LoginManager.saveLogin(loginInfo);
                //返回用户中心主页
                launchActivity.resetToFragment(UserCenterFragment.newInstance());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer only when the fragment itself is destroyed, so it keeps running while
        // the view is gone but the fragment remains.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
    }

    class NewCaptchaTimer extends CountDownTimer {

        public NewCaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Sets the gray color on each tick, because the click handler only disables the
            // button.
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
            // Shows whole seconds left, rounded down: 119400 ms shows 119.
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores the enabled state, color and default label that the first send changed.
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
            captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
        }
    }
}
