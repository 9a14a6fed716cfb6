/*
 * Lets a logged-in user set a new password by proving control of their stored mobile number with
 * an SMS code, instead of giving the old password. The code button requests a code for that
 * number, then disables itself and shows a two-minute countdown until it can be pressed again.
 * Submit checks both fields, swaps the button for a progress bar, and sends the code, new password
 * and login token. Success returns to the user center, and failure restores the button and shows
 * the server message. The captchaTimer field links the code button handler, the error callback and
 * onDestroy.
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
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.MuMuToast;
import com.obbedex.services.view.ProgressBarView;
import com.obbedex.services.view.TitleBarView;

public class CodeModifyPasswordFragment extends LaunchFragment {

    private EditText captchaText;
    private Button captchaButton;
    private EditText newPasswordText;
    private Button submitButton;
    private ProgressBarView progressBar;

    /**
     * Takes no arguments and sets no Bundle, so the fragment reads all its state from LoginManager
     * and DataManager at view creation.
     */
    public static CodeModifyPasswordFragment newInstance() {
        return new CodeModifyPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.mumu_sdk_uc_code_modify_password, container, false);
        TitleBarView titleBarView = (TitleBarView) root.findViewById(R.id.title_bar_view);
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity.closeActivity2();
            }
        });
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to a fresh UserCenterFragment rather than popping a back stack, the
                // same target used after a successful change.
                launchActivity.replaceFragment(UserCenterFragment.newInstance());
            }
        }, getString(R.string.mumu_user_center_modify_pw_title));

        FooterView footerView = (FooterView) root.findViewById(R.id.mumu_uc_code_modify_pw_footer);
        footerView.setNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the old-password variant; that fragment's footer switches back here, so
                // the user can toggle between the two methods.
                launchActivity.switchFragment(PasswordModifyFragment.newInstance());
            }
        }, R.string.mumu_user_center_pw_modify_by_pw);

        TextView phone = (TextView) root.findViewById(R.id.mumu_uc_verify_phone_tips);
        // The tip shows the same LoginManager mobile number that the code request below sends to,
        // so the user sees where the code will arrive.
        phone.setText(String.format(getString(R.string.mumu_user_center_pw_modify_verify_phone),
                LoginManager.getMobile()));

        captchaText = (EditText) root.findViewById(R.id.mumu_uc_modify_pw_captcha);
        bindClearButton(captchaText, root.findViewById(R.id.mumu_uc_modify_pw_captcha_clean));

        captchaButton = (Button) root.findViewById(R.id.mumu_uc_modify_pw_captcha_bt);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a code for this device and the stored mobile, tagged with the
                // "psw_change" purpose; onSuccess is empty because the countdown started below
                // already covers the waiting state.
                MumuApi.getInstance().sendMobileCode(DataManager.getInstance(getContext()).getDeviceId(),
                        LoginManager.getMobile(), "psw_change",
                        new EnvelopeCallback<Envelope>(getActivity()) {
                            @Override
                            public void showError(int flag, String des) {
                                // On failure the countdown stops and the button returns to its
                                // enabled starting look, so the user can ask again at once instead
                                // of waiting two minutes.
                                captchaTimer.cancel();
                                MuMuToast.showMessage(getActivity(), des);
                                captchaButton.setEnabled(true);
                                captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
                                captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
                            }

                            @Override
                            public void onSuccess(Envelope envelope) {
                            }
                        });
                // The button is disabled and the countdown started as soon as the request is
                // issued, without waiting for the reply; each click replaces captchaTimer with a
                // new timer.
                captchaButton.setEnabled(false);
                // 120000 ms total with a tick every 1000 ms gives a two-minute countdown updated
                // once per second.
                captchaTimer = new CaptchaTimer(120000, 1000);
                captchaTimer.start();
            }
        });

        newPasswordText = (EditText) root.findViewById(R.id.mumu_uc_modify_pw_new);
        bindEditText(newPasswordText, root.findViewById(R.id.mumu_uc_modify_pw_new_clean),
                root.findViewById(R.id.mumu_uc_modify_pw_new_show_pwd));

        submitButton = (Button) root.findViewById(R.id.mumu_modify_password_button);
        progressBar = (ProgressBarView) root.findViewById(R.id.mumu_modify_password_button_bar_view);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order, captcha first, so only the first empty one is
                // reported and no request is sent.
                String captcha = captchaText.getEditableText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    MuMuToast.showMessage(getActivity(), getString(R.string.mumu_sdk_login_captcha_hint));
                    return;
                }
                String newPassword = newPasswordText.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    MuMuToast.showMessage(getActivity(), getString(R.string.mumu_user_center_pw_new_hint));
                    return;
                }

                // Hiding the submit button while the progress bar shows blocks a second submit
                // until the callback answers; showError reverses this swap.
                progressBar.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                MumuApi.getInstance().resetPasswordByMobileCode(
                        DataManager.getInstance(getContext()).getDeviceId(),
                        captcha, newPassword, LoginManager.getToken(),
                        new EnvelopeCallback<Envelope>(getActivity()) {
                            @Override
                            public void showError(int flag, String des) {
                                progressBar.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);

                                MuMuToast.showMessage(getActivity(), des);
                            }

                            @Override
                            public void onSuccess(Envelope envelope) {
                                // The screen is replaced before the toast is shown, so the success
                                // message appears over the user center.
                                launchActivity.replaceFragment(UserCenterFragment.newInstance());
                                MuMuToast.showMessage(getActivity(),
                                        getString(R.string.mumu_user_center_pw_modify_success));
                            }
                        });
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer exists only after the code button has been pressed once, so it may still be
        // null here; cancelling stops further onTick calls on the destroyed fragment's button.
        if (null != captchaTimer) {
            captchaTimer.cancel();
        }
    }

    private CaptchaTimer captchaTimer;

    /**
     * Inner, non-static class so its callbacks can reach the fragment's captchaButton and
     * resources.
     */
    class CaptchaTimer extends CountDownTimer {
        CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
            // Shows whole seconds left by integer division, e.g. 45500 ms remaining shows "45".
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button is re-enabled with its default color and
            // label, the same state showError restores.
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
            captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
        }
    }

}
