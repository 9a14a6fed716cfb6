/*
 * Runs an identity check inside the user center before a sensitive account change: changing the
 * pay password, binding or changing a phone, setting a password, or binding WeChat. Static entry
 * methods read the current user's UserCenterInfo and fill a Bundle with keys such as
 * identify_type, identify_aim, title_hint, center_title_id and next_fragment. They then show
 * either an IdentifyUserFragment or another fragment directly. When shown, onCreateView uses those
 * arguments to lay out either an SMS captcha input (identify_type 0 or absent) or a password input
 * (1). On confirm, the typed value goes to the API client, and on success navigateNext builds the
 * class named in next_fragment, hands it the returned ticket through the same Bundle, and shows
 * it.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

/**
 * Relies on the LoginFragment base for rootView, host and layout helpers; onCreateView calls
 * super.onCreateView first, so rootView is read only after that call.
 */
public class IdentifyUserFragment extends LoginFragment {

    /**
     * Bound to the first edit layout, which both setup methods hide; the confirm flow reads its
     * value from inputText instead.
     */
    private EditText accountInput;
    private EditText inputText;

    /**
     * Read from the arguments in onCreateView; it picks the captcha purpose in setupCaptchaView
     * and is sent with the password to checkPassword.
     */
    private String identifyAim;
    private MuMuLoadingButton nextButton;

    /**
     * 点击支付密码修改入口 跳入的顺序
     * 1 用户是否设置过支付密码
     * 2 用户是否设置过密码   用户是否绑定手机号
     * 3 是否绑定过微信号
     */

    public static void openPayPswFlow(final BaseActivity host, final String fromFragment, boolean resetPassword) {

        // If no info is cached for the current user id, nothing is shown at all.
        UserCenterInfo navInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        if (navInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FormFragment.formTag, fromFragment);
            bundle.putInt("theme", 2);
            if (navInfo.isSetPayPsw()) {
                bundle.putInt("center_title_id", R.string.mumu_user_center_modify_pay_password);
            } else {
                bundle.putInt("center_title_id", R.string.mumu_sdk_sdk_pay_pws_verify_fail_content);
            }

            // Branch order: an existing pay password, when not resetting, goes to old-password
            // verification; otherwise a bound mobile or a set password leads to the identity step;
            // failing both, a bound WeChat leads to WeChat login; with none of these, nothing
            // opens. Example: resetPassword true, pay password set, mobile bound, so the second
            // branch runs.
            if (!resetPassword && navInfo.isSetPayPsw()) {
                bundle.putString("type", "type_update_pay_psw");
                VerifyOldPasswordFragment fragment = new VerifyOldPasswordFragment();
                fragment.setArguments(bundle);
                host.showFragmentAnimatedNamed(fragment, true, "IdentifyPayPswFragment");
            } else if (navInfo.isBindMobile() || navInfo.isSetPsw()) {
                String identifyTitle = host.getString(R.string.mumu_identify_yourself);
                String destMobile = "";
                if (navInfo.getMobile() != null) {
                    identifyTitle += "，" + navInfo.getMobile();
                    destMobile = navInfo.getMobile();
                }

                bundle.putInt("theme", 2);
                // The identify type follows whether a mobile number string exists, not
                // isBindMobile. Example: isSetPsw true and getMobile null gives type 1 (password)
                // with the update-password hint.
                if (TextUtils.isEmpty(destMobile)) {
                    bundle.putString("title_hint", host.getString(R.string.mumu_user_center_identify_update_psw_hint));
                    bundle.putInt("identify_type", 1); // password
                } else {
                    bundle.putString("title_hint", identifyTitle);

                    bundle.putInt("identify_type", 0); // sms captcha
                }
                bundle.putString("type", "type_update_pay_psw");

                // Writes center_title_id again with the same choice made above, so the value
                // matches either way.
                if (navInfo.isSetPayPsw()) {
                    bundle.putInt("center_title_id", R.string.mumu_user_center_modify_pay_password);
                } else {
                    bundle.putInt("center_title_id", R.string.mumu_sdk_sdk_pay_pws_verify_fail_content);
                }

                bundle.putString("identify_aim", "pay_psw_change");
                // navigateNext builds PasswordEditFragment directly and adds the ticket and the
                // verified old password to this Bundle.
                bundle.putString("next_fragment", PasswordEditFragment.class.getName());
                IdentifyUserFragment fragment = new IdentifyUserFragment();
                fragment.setArguments(bundle);
                host.showFragmentAnimatedNamed(fragment, true, "IdentifyUserFragment");

            } else if (navInfo.isBindWechat()) {
                WechatLoginFragment wechatLoginFragment = new WechatLoginFragment();
                bundle.putString(FormFragment.formTag, fromFragment);
                // from 3 and verify_type tell WechatLoginFragment that this login is used as
                // verification for the pay password change.
                bundle.putInt("from", 3);
                bundle.putString("verify_type", "pay_psw_change");
                wechatLoginFragment.setArguments(bundle);
                host.showFragmentAnimatedNamed(wechatLoginFragment, true, "WechatQrcodeFragment");
            }
        }
    }

    /**
     * Unlike openPayPswFlow and openWechatBind, this opens the fragment even when no user info is
     * cached. An empty destMobile then selects password verification.
     */
    static void openBindPhone(BaseActivity host) {
        UserCenterInfo userInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        String destMobile = "";
        if (userInfo != null && userInfo.getMobile() != null) {
            destMobile = userInfo.getMobile();
        }

        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(destMobile)) {
            bundle.putInt("identify_type", 1);
            bundle.putInt("center_title_id", R.string.mumu_user_center_input_bind_phone);
            bundle.putString("title_hint", host.getString(R.string.mumu_user_center_identify_bind_phone_hint));

        } else {
            bundle.putInt("identify_type", 0);
            bundle.putInt("center_title_id", R.string.mumu_user_center_go_to_change_phone);
            bundle.putString("title_hint", host.getString(R.string.mumu_identify_yourself) + "，" + destMobile);
            // formTag is only set when a mobile exists; setupAccountView reads it with a default
            // of "", so the password branch keeps its message visible.
            bundle.putString(FormFragment.formTag, "AccountMobileFragment");
        }

        bundle.putInt("bind_type", 2);
        bundle.putInt("theme", 2);
        bundle.putString("next_fragment", BindPhoneFragment.class.getName());
        // An empty aim sends setupCaptchaView to its final branch, which binds the captcha button
        // to "mobi_change". checkPassword receives "" as the aim.
        bundle.putString("identify_aim", "");
        IdentifyUserFragment fragment = new IdentifyUserFragment();
        fragment.setArguments(bundle);
        host.showFragmentAnimatedNamed(fragment, true, "IdentifyUserFragment");
    }


    static void openSetPassword(BaseActivity host) {
        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        Bundle bundle = new Bundle();
        // A missing info record counts as no password, so the "set password" titles and update_psw
        // false are used.
        if (info != null && info.isSetPsw()) {
            // "title" is the only key onCreateView reads for setMessageText. Of the entry points
            // here, only this method supplies it, so the other entry paths hide the message.
            bundle.putInt("title", R.string.mumu_user_center_modify_password);
            bundle.putInt("center_title_id", R.string.mumu_user_center_modify_password);
            bundle.putBoolean("update_psw", true);
        } else {
            bundle.putInt("title", R.string.mumu_user_center_set_pw_title);
            bundle.putInt("center_title_id", R.string.mumu_user_center_set_pw_title);
            bundle.putBoolean("update_psw", false);

        }

        // With a mobile number on record, this skips identity verification and goes straight to
        // SetPasswordFragment. Without one, the user verifies with a password first.
        if (info != null && !TextUtils.isEmpty(info.getMobile())) {
            bundle.putInt("theme", 2);
            SetPasswordFragment setPasswordFragment = new SetPasswordFragment();
            setPasswordFragment.setArguments(bundle);
            host.showFragmentAnimatedNamed(setPasswordFragment, true, "SetPasswordWithSmsCodeFragment");
        } else {
            bundle.putInt("theme", 2);
            bundle.putInt("identify_type", 1); // password
            bundle.putString("title_hint", host.getString(R.string.mumu_user_center_identify_update_psw_hint));
            bundle.putString(formTag, "AccountManageFragment");
            bundle.putString("next_fragment", PasswordEditFragment.class.getName());
            bundle.putString("type", "type_update_psw_by_psw");
            bundle.putInt("center_title_id", R.string.mumu_user_center_modify_password);
            IdentifyUserFragment fragment = new IdentifyUserFragment();
            fragment.setArguments(bundle);
            host.showFragmentAnimatedNamed(fragment, true, "IdentifyUserFragment");
        }
    }

    /**
     * Needs cached info. If the user has neither a bound mobile nor a password, identify_type is
     * left unset, and getInt returns 0, which selects the captcha view.
     */
    static void openWechatBind(BaseActivity host) {
        UserCenterInfo userInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        if (userInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("theme", 2);
            bundle.putInt("center_title_id", R.string.mumu_user_center_wechat_title);
            bundle.putString("identify_aim", "weixin_bind");
            bundle.putString("title_hint", host.getString(R.string.mumu_user_center_identify_bind_wechat_hint));
            bundle.putString(formTag, "AccountManageFragment");
            bundle.putString("next_fragment", WechatLoginFragment.class.getName());
            bundle.putInt("from", 2);
            if (userInfo.isBindMobile()) {
                bundle.putInt("identify_type", 0);
            } else if (userInfo.isSetPsw()) {
                bundle.putInt("identify_type", 1);
            }
            IdentifyUserFragment fragment = new IdentifyUserFragment();
            fragment.setArguments(bundle);
            host.showFragmentAnimatedNamed(fragment, true, "IdentifyUserFragment");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // These defaults apply when there are no arguments: type 0 (captcha), no title (message
        // hidden) and an empty hint.
        int identifyType = 0;
        int titleId = -1;
        String titleHint = "";
        if (bundle != null) {
            identifyAim = bundle.getString("identify_aim");
            identifyType = bundle.getInt("identify_type");
            titleId = bundle.getInt("title", -1);
            titleHint = bundle.getString("title_hint", "");
        }
        // Only 1 selects the password layout; 0 and any other value select the captcha layout.
        switch (identifyType) {
            case 1:
                setupAccountView(bundle);
                break;
            default:
                setupCaptchaView(bundle);
                break;
        }

        if (titleId != -1) {
            setMessageText(titleId);
        } else {
            hideMessage();
        }

        // Runs after the setup methods, so title_hint replaces the sub message setupCaptchaView
        // wrote. Example: openWechatBind with a bound mobile first shows the identify-yourself
        // text with the number, then the bind-WeChat hint replaces it.
        setSubMessageText(titleHint);

        MuMuEditTextLayout editTextLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        accountInput = (EditText) editTextLayout.findViewById(R.id.mumu_sdk_input_edittext);
        editTextLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        inputText = (EditText) editTextLayout.findViewById(R.id.mumu_sdk_input_edittext);

        nextButton = (MuMuLoadingButton) rootView.findViewById(R.id.mumu_sdk_input_button);
        nextButton.setText(R.string.mumu_sdk_alert_confirm);
        // Starts disabled; the watcher below enables it only while inputText holds at least one
        // character.
        nextButton.setEnabled(false);
        inputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        // Copied into a final local so the anonymous click listener can read it.
        final int clickType = identifyType;
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 1 sends the entry as a password to checkPassword. Every other type sends it
                // as an SMS captcha to requestCaptchaWithToken.
                switch (clickType) {
                    case 1:
                        requestMobileCaptcha();
                        break;
                    default:
                        requestAccountCaptcha();
                        break;
                }
            }
        });
        return ret;
    }

    void setupCaptchaView(Bundle bundle) {
        setupCloseTitle(rootView);
        // Hides the first input so only the second layout, turned into a captcha field below,
        // takes text.
        disableInput();
        MuMuEditTextLayout layout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        layout.setVisibility(View.GONE);
        String identifyTitle = getString(R.string.mumu_identify_yourself);


        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        // The mobile is appended after a full-width comma; with no mobile, only the base prompt is
        // shown.
        if (info != null && info.getMobile() != null) {
            identifyTitle += "，" + info.getMobile();
        }
        setSubMessageText(identifyTitle);

        resetLayoutHeights();

        layout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        EditText editText = (EditText) layout.findViewById(R.id.mumu_sdk_input_edittext);
        editText.setHint(R.string.mumu_sdk_login_captcha_hint);
        layout.setCaptchaInput();
        MuMuCaptchaButton sendCaptcha = (MuMuCaptchaButton) layout.findViewById(R.id.mumu_sdk_input_sms_btn);
        sendCaptcha.setVisibility(View.VISIBLE);




        applyEditPaddingSmall(editText);
        // The aim picks the purpose bound to the send-captcha button. Any value other than the two
        // named aims, including "" from openBindPhone, binds "mobi_change".
        if (identifyAim.equals("pay_psw_change")){
            sendCaptcha.bindAccount("pay_psw_change");
        } else if (identifyAim.equals("weixin_bind")){
            sendCaptcha.bindAccount("weixin_bind");
        } else {
            sendCaptcha.bindAccount("mobi_change");
        }
    }

    void setupAccountView(Bundle bundle) {
        // Uses "" when formTag is absent, so the equals check below can run.
        String fromFragment = bundle.getString(formTag, "");
        disableInput();
        resetLayoutHeights();

        setupCloseTitle(rootView);

        // Entry points that set formTag to AccountManageFragment hide the message here;
        // onCreateView may still show it afterwards if a "title" argument is present.
        if (fromFragment.equals("AccountManageFragment")) {
            hideMessage();
        }
        MuMuEditTextLayout layout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
        layout.setVisibility(View.GONE);
        layout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
        EditText editText = (EditText) layout.findViewById(R.id.mumu_sdk_input_edittext);
        editText.setHint(R.string.mumu_input_pswd_to_identify);
        layout.setPasswordInput();
    }

    /**
     * An empty entry only shows a toast and sends no request. The loading state is cleared on
     * error; on success control moves to navigateNext with the password and ticket.
     */
    void requestMobileCaptcha() {
        String psw = null;
        Editable editable = inputText.getText();
        if (editable != null) {
            psw = editable.toString();
        }

        if (TextUtils.isEmpty(psw)) {
            ToastUtils.showToast(getString(R.string.mumu_sdk_login_error_password_null));
        } else {
            nextButton.startLoading();
            // Final copy so the callback can pass the verified password on as the old password.
            final String pswd = psw;
            MumuApiClient.getInstance().checkPassword(psw, identifyAim, new EnvelopeCallback<CaptchaEnvelope>(host) {
                @Override
                public void showError(int code, String msg) {
                    nextButton.stopLoading();
                    ToastUtils.showToast(host, msg);
                }

                @Override
                public void onSuccess(CaptchaEnvelope obj) {
                    navigateNext(pswd, obj.ticket);
                }
            });
        }
    }

    /**
     * The entry is sent as a captcha code, so navigateNext receives null as the old password.
     */
    void requestAccountCaptcha() {
        String account = "";
        Editable editable = inputText.getText();
        if (editable != null) {
            account = editable.toString();
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(R.string.mumu_sdk_login_error_captcha_null);
        } else {
            nextButton.startLoading();
            MumuApiClient.getInstance().requestCaptchaWithToken(account, new EnvelopeCallback<CaptchaEnvelope>(getActivity()) {
                @Override
                public void showError(int code, String msg) {
                    nextButton.stopLoading();
                    ToastUtils.showToast(getActivity(), msg);
                }

                @Override
                public void onSuccess(CaptchaEnvelope obj) {
                    navigateNext(null, obj.ticket);
                }
            });
        }
    }

    /**
     * Finds the next screen from the next_fragment argument and passes it the ticket, plus the old
     * password when one was checked. With an empty or unknown class name, nothing is shown.
     */
    void navigateNext(String oldPsw, String ticket) {
        Fragment nextFragment = null;
        Class destFragment = null;
        Bundle bundle = getArguments();
        String clzName = null;
        if (bundle != null) {
            clzName = bundle.getString("next_fragment");
        }
        String fragmentTag = null;
        if (!TextUtils.isEmpty(clzName)) {
            try {
                // A class name that cannot be loaded is only logged; destFragment stays null and
                // no fragment opens.
                destFragment = Class.forName(clzName);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (destFragment != null) {
                try {
                    // PasswordEditFragment is built directly and receives this fragment's own
                    // arguments Bundle, with theme 2, the ticket and old_psw added.
                    if (clzName.equals(PasswordEditFragment.class.getName())) {
                        nextFragment = new PasswordEditFragment();
                        bundle.putInt("theme", 2);
                        bundle.putString("ticket", ticket);
                        bundle.putString("old_psw", oldPsw);
                        nextFragment.setArguments(bundle);
                        fragmentTag = "ModifyPswFragment";
                    } else if (clzName.equals(VerifyOldPasswordFragment.class.getName())) {
                        fragmentTag = "IdentifyPayPswFragment";
                        nextFragment = (Fragment) destFragment.newInstance();
                        fragmentTag = "IdentifyPayPswFragment";
                    } else {
                        // Reflection needs an accessible no-argument constructor. Instantiation,
                        // access and cast failures are logged and leave nextFragment null.
                        // fragmentTag stays null here.
                        nextFragment = (Fragment) destFragment.newInstance();
                    }
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            if (nextFragment != null) {
                // Every fragment other than PasswordEditFragment gets the shared Bundle with the
                // old password under two keys, the password-update type and the ticket. These
                // writes also change this fragment's own arguments.
                if (!(nextFragment instanceof PasswordEditFragment)){
                    bundle.putString("old_pswd", oldPsw);

                    bundle.putString("old_psw", oldPsw);
                    bundle.putString("type", "type_update_psw_by_psw");
                    bundle.putString("ticket", ticket);
                    nextFragment.setArguments(bundle);
                }
                // PasswordEditFragment, VerifyOldPasswordFragment and WechatLoginFragment are
                // shown with the tag chosen above; BindPhoneFragment uses its fixed name.
                if (nextFragment instanceof PasswordEditFragment) {
                    host.showFragmentAnimatedNamed(nextFragment, true, fragmentTag);
                } else if (nextFragment instanceof BindPhoneFragment) {
                    host.showFragmentAnimatedNamed(nextFragment, true, "BindPhoneFragment");
                } else if (nextFragment instanceof VerifyOldPasswordFragment || nextFragment instanceof WechatLoginFragment){
                    host.showFragmentAnimatedNamed(nextFragment, true, fragmentTag);
                } else {
                    // Any other fragment type first pops the back stack up to and including the
                    // "IdentifyUserFragment" entry, then shows the new fragment with a null tag.
                    host.popBackStackInclusive("IdentifyUserFragment");
                    host.showFragmentAnimatedNamed(nextFragment, true, fragmentTag);
                }
            }

        }
    }
}
