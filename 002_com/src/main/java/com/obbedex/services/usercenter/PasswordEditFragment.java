package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

/**
 * Sets a new login or pay password. Arguments choose the flow: "type" picks the request and back
 * navigation, and formTag marks entry from the goods-info flow.
 */
public class PasswordEditFragment extends LoginFragment implements BackPressHandler {
    private MuMuLoadingButton submitButton;
    private EditText passwordInput;
    private EditText confirmInput;
    private String type = "";
    private String smsCode = "";
    private String oldPassword = "";
    private String mobile = "";
    private String ticket = "";
    private String fragmentTag = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return no view. In that case nothing here is set up.
        if (view == null) {
            return null;
        }
        // Arguments must be read before initViews, which branches on type.
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type", "");
            smsCode = arguments.getString("sms_code", "");
            oldPassword = arguments.getString("old_psw", "");
            mobile = arguments.getString("mobile", "");
            ticket = arguments.getString("ticket", "");
            fragmentTag = arguments.getString(formTag, "");
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // -1 means no title was supplied, so the default change-password title is used.
            // Without arguments no title bar is set up.
            int title = arguments.getInt("center_title_id", -1);
            View.OnClickListener back = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            };
            if (title != -1) {
                setupTitleBar(view, title, back);
            } else {
                setupTitleBar(view, R.string.mumu_user_center_change_pw, back);
            }
        }
        setupCaptchaMode(0);
        resetLayoutHeights();
        hideMessage();
        setSubMessage(R.string.mumu_user_center_bind_account_tip);

        MuMuEditTextLayout layout_1 = (MuMuEditTextLayout) view.findViewById(R.id.mumu_sdk_edittext_layout_1);
        passwordInput = (EditText) layout_1.findViewById(R.id.mumu_sdk_input_edittext);
        // Both pay-password flows take a PIN; every other flow takes a normal password.
        if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
            layout_1.setPinInput();
            passwordInput.setHint(R.string.mumu_login_input_pay_pw);
        } else {
            layout_1.setPasswordInput();
            passwordInput.setHint(R.string.mumu_login_input_pw);
        }
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        MuMuEditTextLayout layout_2 = (MuMuEditTextLayout) view.findViewById(R.id.mumu_sdk_edittext_layout_2);
        confirmInput = (EditText) layout_2.findViewById(R.id.mumu_sdk_input_edittext);
        if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
            layout_2.setPinInput();
            confirmInput.setHint(R.string.mumu_login_input_pay_pw_again);
        } else {
            layout_2.setPasswordInput();
            confirmInput.setHint(R.string.mumu_login_input_pw_again);
        }
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitButton = (MuMuLoadingButton) view.findViewById(R.id.mumu_sdk_input_button);
        submitButton.setText(R.string.mumu_sdk_alert_confirm);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // In the forgot-password flow, closing from the title bar cancels the whole login and
        // finishes the host.
        if (type.equals("type_forget_psw")) {
            TextView option = (TextView) view.findViewById(R.id.mumu_sdk_sign_option);
            option.setText(R.string.mumu_sdk_back_to_sign_in_page);
            option.setVisibility(View.VISIBLE);
            bindTitleBarListener(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.finishWithLoginError(getString(R.string.mumu_sdk_login_cancel));
                    host.finish();
                }
            });
        } else {
            setupCloseTitle(view);
        }
        // Sets the initial enabled state. It must run after submitButton is found, since
        // updateSubmitState dereferences it.
        updateSubmitState();
    }

    private void submit() {
        String input1 = passwordInput.getText().toString();
        String input2 = confirmInput.getText().toString();
        // The two fields must match exactly before any request is sent.
        if (!input1.equals(input2)) {
            ToastUtils.showToast(R.string.mumu_user_center_inconsistent_password_input);
        } else {
            submitButton.startLoading();
            switch (type) {
                case "type_update_psw_by_sms":
                    submitBySms(input1);
                    break;
                case "type_update_psw_by_psw":
                    submitByOldPassword(input1);
                    break;
                case "type_forget_psw":
                    submitForgotPassword(input1);
                    break;
                case "type_update_psw_by_wechat":
                    submitByWechat(input1);
                    break;
                // Both pay-password flows use the same ticket-based request.
                case "type_update_pay_psw":
                case "type_update_pay_psw_wechat":
                    submitPayPassword(input1);
                    break;
            }
        }
    }

    private void submitBySms(String newPassword) {
        MumuApiClient.getInstance().changePasswordByCaptcha(smsCode, newPassword, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.showToast(getActivity(), message);
            }

            @Override
            public void onSuccess(Envelope envelope) {
                onPasswordUpdated();
            }
        });
    }

    private void submitByOldPassword(String newPassword) {
        MumuApiClient.getInstance().changePasswordByPassword(oldPassword, newPassword, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.showToast(getActivity(), message);
            }

            @Override
            public void onSuccess(Envelope envelope) {
                onPasswordUpdated();
            }
        });
    }

    private void submitForgotPassword(String password) {
        MumuApiClient.getInstance().changePasswordByMobileAndCaptcha(mobile, smsCode, password, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.showToast(getActivity(), message);
            }

            @Override
            public void onSuccess(Envelope envelope) {
                // Forgot-password success only goes back. It does not touch the cached password
                // flags.
                host.goBack();
                ToastUtils.showToast(getString(R.string.mumu_user_center_pw_modify_success));
            }
        });
    }

    private void submitByWechat(String confirmPsw) {
        LoginInfo info = UserDataManager.getInstance().getLoginInfo();
        // With no login info an empty token is sent.
        String token = "";
        if (info != null) {
            token = info.getToken();
        }
        MumuApiClient.getInstance().changePasswordByTicket(token, ticket, confirmPsw, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.showToast(getActivity(), message);
            }

            @Override
            public void onSuccess(Envelope envelope) {
                onPasswordUpdated();
            }
        });
    }

    private void submitPayPassword(String password) {
        MumuApiClient.getInstance().changePayPassword(ticket, password, new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String message) {
                submitButton.stopLoading();
                ToastUtils.showToast(getActivity(), message);
            }

            @Override
            public void onSuccess(Envelope envelope) {
                // The toast is chosen from the flag before it is set. Setting the flag first would
                // always report a modify.
                UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
                if (info != null) {
                    if (info.isSetPayPsw()) {
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_pw_modify_success));
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_sdk_set_empty_pay_password_success));
                    }
                }
                // The cache is updated only when user-center info exists for this uid.
                if (info != null) {
                    info.setSetPayPsw(true);
                    UserDataManager.getInstance().saveUserCenterInfo(info);
                }
                finishFlow();
            }
        });
    }

    /**
     * Shared success path for the login-password flows. isSetPsw is read before being set to tell
     * a first-time set from a change. Then both cached records are marked so other screens see a
     * password exists.
     */
    private void onPasswordUpdated() {
        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        if (info != null) {
            if (info.isSetPsw()) {
                ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_pw_modify_success));
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_set_pw_success));
            }
            info.setSetPsw(true);
            UserDataManager.getInstance().saveUserCenterInfo(info);
        }
        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            loginInfo.setSetPsw(true);
            UserDataManager.getInstance().saveLoginInfo(loginInfo);
        }
        finishFlow();
    }

    private void updateSubmitState() {
        // A missing field counts as filled. Both fields must be non-empty to enable submit.
        boolean value1 = passwordInput == null || !TextUtils.isEmpty(passwordInput.getText());
        boolean value2 = confirmInput == null || !TextUtils.isEmpty(confirmInput.getText());
        submitButton.setEnabled(value1 && value2);
    }

    private void finishFlow() {
        // From the goods-info flow the host closes only when its back stack is empty. Otherwise
        // nothing happens here.
        if (fragmentTag.equals("fragment_tag_goods_info")) {
            if (!host.hasBackStack()) {
                host.closeActivity2();
            }
        } else {
            navigateBack();
        }
    }

    /**
     * Back target depends on the flow. Goods-info entries reopen their verification step by tag;
     * the others pop to the account screen.
     */
    private void navigateBack() {
        switch (type) {
            case "type_update_psw_by_sms":
            case "type_update_psw_by_psw":
            case "type_update_pay_psw":
                if (fragmentTag.equals("fragment_tag_goods_info")) {
                    host.popBackStackInclusive("IdentifyUserFragment");
                } else {
                    host.popBackStackTo("AccountManageFragment");
                }
                break;
            case "type_forget_psw":
                host.goBack();
                break;
            case "type_update_psw_by_wechat":
            case "type_update_pay_psw_wechat":
                if (fragmentTag.equals("fragment_tag_goods_info")) {
                    host.popBackStackInclusive("WechatQrcodeFragment");
                } else {
                    host.popBackStackTo("AccountManageFragment");
                }
                break;
            default:
                host.goBack();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        navigateBack();
        return true;
    }
}
