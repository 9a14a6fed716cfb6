/*
 * Builds one form that sets, changes or recovers a password with an SMS captcha, choosing the mode
 * from the "forget" and "update_psw" arguments. In forget mode a phone field is shown and the
 * captcha goes to the typed number. Submit then checks each field and calls
 * changePasswordByMobileAndCaptcha. In the other modes the phone field is hidden, the captcha goes
 * to the bound account and submit calls changePasswordByCaptcha. On success that path marks the
 * stored user-center and login records as having a password. Every text change reruns
 * updateConfirmEnabled, so confirm is enabled only when the fields the mode needs are non-empty.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.UiUtils;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class SetPasswordFragment extends FormFragment {
    /**
     * Both flags default to false, which gives the plain set-password mode when no arguments are
     * supplied; wherever both are tested, forgetMode is checked first.
     */
    private boolean forgetMode = false;
    private boolean updatePswMode = false;

    private EditText phoneInput;
    private EditText captchaInput;
    private EditText newPasswordInput;

    private MuMuLoadingButton confirmButton;

    /**
     * Kept for the fragment's lifetime, so a recreated view reuses the same hierarchy and the text
     * already typed.
     */
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates the layout. Later calls detach the cached root from its old
        // parent, since a view that still has a parent cannot be returned for a new container.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_set_pswd_with_mobile_and_sms, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // endViewTransition ends any pending removal transition on the old parent before
                // removeView, so the view is fully detached.
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Flags are read on every onCreateView and before setupViews, which depends on them for
        // titles, visibility and submit paths.
        Bundle arguments = getArguments();
        if (arguments != null) {
            forgetMode = arguments.getBoolean("forget");
            updatePswMode = arguments.getBoolean("update_psw");
        }

        setupViews();

        return rootView;
    }

    private void setupViews() {
        //title
        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_title_bar_view);
        // forgetMode gives the forget-password title, else updatePswMode gives the modify title,
        // else the set title. For example, both flags true still shows the forget title.
        int titleRes = forgetMode ? R.string.mumu_sdk_forget_password : (updatePswMode ? R.string.mumu_user_center_modify_password : R.string.mumu_user_center_set_pw_title);
        titleBarView.showBackTitleNew(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        }, getString(titleRes));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When handlePayStatus returns true the close is left to the host. Otherwise
                // forget mode first reports a login cancellation, and then the host finishes in
                // every mode.
                if(!host.handlePayStatus()) {
                    if(forgetMode) {
                        host.finishWithLoginError(getString(R.string.mumu_sdk_login_cancel));
                    }
                    host.finish();
                }
            }
        });
        //subtitle
        TextView subTitleHint = (TextView) rootView.findViewById(R.id.mumu_sdk_subtitle_hint);
        if(forgetMode) {
            subTitleHint.setVisibility(View.VISIBLE);
            subTitleHint.setText(R.string.mumu_user_center_forget_password_hint);
        } else {
            subTitleHint.setVisibility(View.GONE);
        }

        //account phone input
        MuMuEditTextLayout accountLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        // The third argument is false for the phone and new-password layouts and true for the
        // captcha layout.
        UiUtils.setupEditTextLayout(accountLayout, getContext(), false);
        accountLayout.setPhoneInput();
        phoneInput = (EditText) accountLayout.findViewById(R.id.mumu_sdk_input_edittext);

        // The phone field is wired and shown only in forget mode; in the other modes it stays
        // hidden and updateConfirmEnabled never reads it.
        if(forgetMode) {
            accountLayout.setVisibility(View.VISIBLE);
            phoneInput.setHint(R.string.mumu_sdk_login_account_hint);
            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Re-lays out the field each time focus is gained or lost.
                    phoneInput.requestLayout();
                }
            });
            // Each watched field re-evaluates the confirm button on every change, so it reacts as
            // the user types.
            UiUtils.bindTextChanged(phoneInput, new UiUtils.TextChangeCallback() {
                @Override
                public void onTextChanged2() {
                    updateConfirmEnabled();
                }
            });
        } else {
            accountLayout.setVisibility(View.GONE);
        }

        //captcha input
        MuMuEditTextLayout captchaLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        UiUtils.setupEditTextLayout(captchaLayout, getContext(), true);
        captchaLayout.setCaptchaInput();

        captchaInput = (EditText) captchaLayout.findViewById(R.id.mumu_sdk_input_edittext);
        captchaInput.setHint(R.string.mumu_sdk_login_captcha_hint);
        captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                captchaInput.requestLayout();
            }
        });

        UiUtils.bindTextChanged(captchaInput, new UiUtils.TextChangeCallback() {
            @Override
            public void onTextChanged2() {
                updateConfirmEnabled();
            }
        });

        MuMuCaptchaButton captchaButton = (MuMuCaptchaButton) captchaLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
        // In forget mode the code goes to whatever is typed in phoneInput; in the other modes it
        // goes to the signed-in account. Both use purpose "psw_change".
        if(forgetMode) {
            captchaButton.bindInput(phoneInput, "psw_change");
        } else {
            captchaButton.bindAccount("psw_change");
        }

        //new password input
        MuMuEditTextLayout newPasswordLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_3);
        UiUtils.setupEditTextLayout(newPasswordLayout, getContext(), false);
        newPasswordLayout.setPasswordInput();

        newPasswordInput = (EditText) newPasswordLayout.findViewById(R.id.mumu_sdk_input_edittext);
        newPasswordInput.setHint(R.string.mumu_user_center_pw_new_hint);
        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newPasswordInput.requestLayout();
            }
        });
        UiUtils.bindTextChanged(newPasswordInput, new UiUtils.TextChangeCallback() {
            @Override
            public void onTextChanged2() {
                updateConfirmEnabled();
            }
        });

        //next button
        confirmButton = (MuMuLoadingButton) rootView.findViewById(R.id.mumu_sdk_input_button);
        confirmButton.setText(R.string.mumu_sdk_alert_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String captcha = captchaInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();

                // Forget mode validates inside submitWithPhone. The captcha path sends straight
                // away, since confirm is enabled only when both of its fields are non-empty.
                if(forgetMode) {
                    final String phone = phoneInput.getText().toString();
                    submitWithPhone(phone, captcha, newPassword);
                } else {
                    submitWithCaptcha(captcha, newPassword);
                }
            }
        });

        TextView signOptionTextView = (TextView) rootView.findViewById(R.id.mumu_sdk_sign_option);
        // The extra link appears only in forget mode and just returns to the previous screen.
        if(forgetMode) {
            signOptionTextView.setVisibility(View.VISIBLE);
            signOptionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.goBack();
                }
            });
        } else {
            signOptionTextView.setVisibility(View.GONE);
        }

        // Runs once after all wiring, so a fresh form with empty fields starts with confirm
        // disabled.
        updateConfirmEnabled();
    }

    /**
     * Path for a signed-in user: starts the button's loading state, and on success updates local
     * records before going back.
     */
    private void submitWithCaptcha(String captcha, String newPassword) {
        confirmButton.startLoading();

        MumuApiClient.getInstance().changePasswordByCaptcha(captcha, newPassword, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String errorMessage) {
                confirmButton.stopLoading();
                ToastUtils.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onSuccess(Envelope data) {
                // The toast depends on the cached record before it is updated: an existing
                // password gives the modify message, otherwise the set message. With no cached
                // record, no toast is shown.
                UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
                if (userCenterInfo != null) {
                    if (userCenterInfo.isSetPsw()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_pw_modify_success));
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_set_pw_success));
                    }
                    // Both stored records are flagged as having a password, so later screens read
                    // the new state from local storage.
                    userCenterInfo.setSetPsw(true);
                    UserDataManager.getInstance().saveUserCenterInfo(userCenterInfo);
                }
                LoginInfo info = UserDataManager.getInstance().getLoginInfo();
                if (info != null) {
                    info.setSetPsw(true);
                    UserDataManager.getInstance().saveLoginInfo(info);
                }
                // Loading is not stopped on success, since the fragment is left at once.
                host.goBack();
            }
        });
    }

    /**
     * Checks run in the order phone, captcha, password, and the first empty one stops the submit
     * with its own hint toast.
     */
    private void submitWithPhone(String phone, String captcha, String newPassword) {
        if(TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(R.string.mumu_user_center_input_phone);
            return;
        }

        if(TextUtils.isEmpty(captcha)) {
            ToastUtils.showToast(R.string.mumu_sdk_login_captcha_hint);
            return;
        }

        if(TextUtils.isEmpty(newPassword)) {
            ToastUtils.showToast(R.string.mumu_sdk_login_password_hint);
            return;
        }

        confirmButton.startLoading();

        MumuApiClient.getInstance().changePasswordByMobileAndCaptcha(phone, captcha, newPassword, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String errorMessage) {
                confirmButton.stopLoading();
                ToastUtils.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onSuccess(Envelope data) {
                // Goes back first, then shows the toast through the overload that takes no
                // activity.
                host.goBack();
                ToastUtils.showToast(getString(R.string.mumu_user_center_pw_modify_success));
            }
        });
    }

    /**
     * Forget mode needs all three fields non-empty, the other modes only captcha and new password.
     * For example, captcha "1234" with an empty password leaves confirm disabled.
     */
    private void updateConfirmEnabled() {
        boolean valid;

        if(forgetMode) {
            valid = (!TextUtils.isEmpty(phoneInput.getText())) && (!TextUtils.isEmpty(captchaInput.getText())) && (!TextUtils.isEmpty(newPasswordInput.getText()));
        } else {
            valid = (!TextUtils.isEmpty(captchaInput.getText())) && (!TextUtils.isEmpty(newPasswordInput.getText()));
        }

        confirmButton.setEnabled(valid);
    }
}
