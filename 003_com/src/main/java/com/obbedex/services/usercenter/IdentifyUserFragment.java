/*
 * Verifies the current user's identity before an account change, either by the account password or
 * by an SMS code, then opens the screen named in the fragment arguments. The static entry points
 * (openPayPswFlow, openBindPhone, openSetPassword, openWechatBind) read the current account's
 * UserCenterInfo, fill a Bundle with identify_type, identify_aim, title_hint and next_fragment,
 * and show a new instance. onCreateView reads those arguments to set up the second input layout as
 * either a password field or a captcha field. The next button sends its text to checkPassword or
 * requestCaptchaWithToken. On success, navigateNext adds the returned ticket (and the password, in
 * the password case) to the same argument Bundle and hands it to the next fragment.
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

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.ResourceIds.IdRes;
import com.obbedex.services.util.ResourceIds.StringRes;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtil;

/**
 * 用户身份校验，通过手机验证码或旧密码验证。
 */
public class IdentifyUserFragment extends LoginFragment {

    /**
     * Purpose string read from the "identify_aim" argument. It picks the captcha purpose in
     * setupCaptchaView and is sent with the password to checkPassword.
     */
    private String identifyAim;
    private EditText accountInput;
    private EditText captchaInput;
    /**
     * Stays disabled until the second input layout holds text; the TextWatcher below toggles it.
     */
    private MuMuLoadingButton nextButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // These defaults apply when there are no arguments: type 0 selects SMS-code verification,
        // and title -1 hides the message line.
        int type = 0;
        int title = -1;
        String titleHint = "";
        if (args != null) {
            identifyAim = args.getString("identify_aim");
            type = args.getInt("identify_type");
            // Read with a default of -1 so that a missing "title" can be told apart from a real
            // string resource id.
            title = args.getInt("title", -1);
            titleHint = args.getString("title_hint", "");
        }
        // 1: 密码验证，其他: 短信验证码验证
        switch (type) {
            // identify_type 1 shows a password field. Any other value, including a missing key
            // (getInt returns 0), shows a captcha field.
            case 1:
                setupAccountView(args);
                break;
            default:
                setupCaptchaView(args);
                break;
        }
        // This runs after the setup methods, so it decides the final message state. It shows the
        // message even if setupAccountView hid it for AccountManageFragment.
        if (title != -1) {
            setMessageText(title);
        } else {
            hideMessage();
        }
        // This replaces any subtitle set in setupCaptchaView. For example, when openBindPhone
        // passes the tip joined to the mobile number, that value is what remains. When the
        // argument is missing, the empty default is used.
        setSubMessageText(titleHint);
        // Both layouts have a child with the same edit_text_id, so each lookup is scoped to its
        // own layout. captchaInput is the field that the setup methods turned into a password or
        // captcha input.
        View accountMobileLayout = rootView2.findViewById(IdRes.captcha_input_layout1_id);
        accountInput = (EditText) accountMobileLayout.findViewById(IdRes.edit_text_id);
        View captchaLayout = rootView2.findViewById(IdRes.captcha_input_layout2_id);
        captchaInput = (EditText) captchaLayout.findViewById(IdRes.edit_text_id);
        nextButton = (MuMuLoadingButton) rootView2.findViewById(IdRes.next_button_id);
        nextButton.setText(StringRes.next_step);
        nextButton.setEnabled(false);
        // A non-empty field enables the next button and an empty one disables it again. The empty
        // checks in the request methods are a second guard behind this.
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s == null || TextUtils.isEmpty(s.toString())) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });
        // An anonymous class can only capture a final or effectively final local, and type is
        // reassigned above, so it is copied here.
        final int type1 = type;
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type1 == 1 means the field holds a password, which goes to checkPassword. Any
                // other value means it holds an SMS code, which goes to requestCaptchaWithToken.
                switch (type1) {
                    case 1:
                        requestMobileCaptcha();
                        break;
                    default:
                        requestAccountCaptcha();
                        break;
                }
            }
        });
        return rootView;
    }

    /**
     * Builds the SMS-code layout. The first input is hidden, and the second input gets a captcha
     * button bound to a purpose derived from identifyAim.
     */
    void setupCaptchaView(Bundle args) {
        setupCloseTitle(rootView2);
        disableInput();
        MuMuEditTextLayout accountMobileLayout = (MuMuEditTextLayout) rootView2.findViewById(IdRes.captcha_input_layout1_id);
        accountMobileLayout.setVisibility(View.GONE);
        String accountMobileTipId = getString(StringRes.identify_mobile_tip);
        // When the current account has a mobile number, the tip reads as the identify_mobile_tip
        // text, then "，", then the number. Otherwise only the tip is shown.
        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentAccount());
        if (info != null && info.getMobile() != null) {
            accountMobileTipId += "，" + info.getMobile();
        }
        setSubMessageText(accountMobileTipId);
        resetLayoutHeights();

        MuMuEditTextLayout emailLayout = (MuMuEditTextLayout) rootView2.findViewById(IdRes.captcha_input_layout2_id);
        EditText emailInput = (EditText) emailLayout.findViewById(IdRes.edit_text_id);
        emailInput.setHint(StringRes.captcha_hint);
        emailLayout.setCaptchaInput();
        MuMuCaptchaButton captchaButton = (MuMuCaptchaButton) emailLayout.findViewById(IdRes.mumu_captcha_button_id);
        captchaButton.setVisibility(View.VISIBLE);
        applyEditPaddingSmall(emailInput);
        // "pay_psw_change" and "weixin_bind" pass through unchanged. Any other aim, including the
        // empty string set by openBindPhone, binds the button to "mobi_change".
        if (identifyAim.equals("pay_psw_change")) {
            captchaButton.bindAccount("pay_psw_change");
        } else if (identifyAim.equals("weixin_bind")) {
            captchaButton.bindAccount("weixin_bind");
        } else {
            captchaButton.bindAccount("mobi_change");
        }
    }

    /**
     * Builds the password layout. The first input is hidden, and the second input is switched to
     * password mode with the password hint.
     */
    void setupAccountView(Bundle args) {
        String formId = args.getString(FormFragment.formTag, "");
        disableInput();
        resetLayoutHeights();
        setupCloseTitle(rootView2);
        // The form tag names the requesting screen. Only a request from AccountManageFragment
        // hides the message line here.
        if (formId.equals("AccountManageFragment")) {
            hideMessage();
        }
        MuMuEditTextLayout accountMobileLayout = (MuMuEditTextLayout) rootView2.findViewById(IdRes.captcha_input_layout1_id);
        accountMobileLayout.setVisibility(View.GONE);
        MuMuEditTextLayout emailLayout = (MuMuEditTextLayout) rootView2.findViewById(IdRes.captcha_input_layout2_id);
        EditText emailInput = (EditText) emailLayout.findViewById(IdRes.edit_text_id);
        emailInput.setHint(StringRes.password_hint);
        emailLayout.setPasswordInput();

    }

    /**
     * Password path. The text of the second input is sent to checkPassword together with
     * identifyAim.
     */
    void requestMobileCaptcha() {

        Editable pswEdit = captchaInput.getText();
        String password = null;
        if (pswEdit != null) {
            password = pswEdit.toString();
        }
        // An empty or null password shows a toast and stops before loading starts, so the button
        // is not left in its loading state.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(StringRes.password_empty_tip));
            return;
        }
        nextButton.showLoading();
        // The entered password is carried forward as oldPassword, so the next screen can receive
        // it as "old_psw".
        final String account = password;
        MumuApiClient.getInstance().checkPassword(password, identifyAim, new EnvelopeCallback<CaptchaEnvelope>(host) {
            @Override
            public void showError(int error, String msg) {

                // On error the spinner is cleared so the user can retry; the server message is
                // shown as a toast.
                nextButton.hideLoading();
                ToastUtil.show(IdentifyUserFragment.this.host, msg);
            }

            @Override
            public void onSuccess(CaptchaEnvelope result) {
                // 进考新的页面，带上参数。
                navigateNext(account, result.ticket);
            }
        });
    }

    /**
     * SMS-code path. The code is sent to requestCaptchaWithToken; on success only the ticket is
     * passed on, and oldPassword is null.
     */
    void requestAccountCaptcha() {

        String code = "";
        Editable pswEdit = captchaInput.getText();
        if (pswEdit != null) {
            code = pswEdit.toString();
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(StringRes.captcha_empty_tip);
            return;
        }
        nextButton.showLoading();
        MumuApiClient.getInstance().requestCaptchaWithToken(code, new EnvelopeCallback<CaptchaEnvelope>(getActivity()) {
            @Override
            public void showError(int error, String msg) {
                nextButton.hideLoading();
                ToastUtil.show(getActivity(), msg);
            }

            @Override
            public void onSuccess(CaptchaEnvelope result) {
                navigateNext(null, result.ticket);
            }
        });
    }


    /**
     * Opens the fragment class named by "next_fragment" and reuses this fragment's argument Bundle
     * for it. Without arguments or a class name, it does nothing.
     */
    void navigateNext(final String oldPassword, final String ticket) {

        // 进考新的页面，带上参数。
        Bundle args = getArguments();
        String nextFragmentName = null;
        if (args != null) {
            nextFragmentName = args.getString("next_fragment");
        }
        if (!TextUtils.isEmpty(nextFragmentName)) {
            Class<Object> clazz = null;
            try {
                // A class name that cannot be loaded leaves clazz null. Then frag stays null and
                // no fragment is shown.
                clazz = (Class<Object>) Class.forName(nextFragmentName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Fragment frag = null;
            String tagName = null;
            if (clazz != null) {
                try {
                    // PasswordEditFragment is built with its constructor and gets theme 2, ticket
                    // and old_psw. Other classes are built by reflection and fall through to the
                    // shared argument block below.
                    if (nextFragmentName.equals(PasswordEditFragment.class.getName())) {
                        frag = new PasswordEditFragment();
                        tagName = "ModifyPswFragment";
                        args.putInt("theme", 2);
                        args.putString("ticket", ticket);
                        args.putString("old_psw", oldPassword);
                        frag.setArguments(args);
                    } else if (nextFragmentName.equals(IdentifyPayPswFragment.class.getName())) {
                        // clazz.newInstance needs a public no-argument constructor. An
                        // instantiation, access or cast failure is printed and leaves frag null.
                        frag = (Fragment) clazz.newInstance();
                        tagName = "IdentifyPayPswFragment";
                    } else {
                        frag = (Fragment) clazz.newInstance();
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            if (frag != null) {
                // Every class except PasswordEditFragment gets both "old_pswd" and "old_psw". It
                // also gets "type" set to type_update_psw_by_psw, which replaces any "type" the
                // opener placed in the Bundle.
                if (!(frag instanceof PasswordEditFragment)) {
                    args.putString("old_pswd", oldPassword);
                    args.putString("old_psw", oldPassword);
                    args.putString("type", "type_update_psw_by_psw");
                    args.putString("ticket", ticket);
                    frag.setArguments(args);
                }
                // Tag selection: PasswordEditFragment uses "ModifyPswFragment", and
                // AccountBindFragment uses "BindPhoneFragment". IdentifyPayPswFragment uses its
                // own tag, and WechatLoginFragment uses a null tagName.
                if (frag instanceof PasswordEditFragment) {
                    host.showFragmentAnimatedNamed(frag, true, tagName);
                } else if (frag instanceof AccountBindFragment) {
                    host.showFragmentAnimatedNamed(frag, true, "BindPhoneFragment");
                } else if (frag instanceof IdentifyPayPswFragment || frag instanceof WechatLoginFragment) {
                    host.showFragmentAnimatedNamed(frag, true, tagName);
                } else {
                    // For any other class, the back stack is first popped through
                    // "IdentifyUserFragment", so this verification screen is removed before the
                    // new one opens. Its tagName is still null.
                    host.popBackStackInclusive("IdentifyUserFragment");
                    host.showFragmentAnimatedNamed(frag, true, tagName);
                }
            }
        }
    }

    /**
     * 打开支付密码的设置或者流程
     *
     * @param from     打开该 Fragment 请求的页面
     * @param checkPsw 是否不验证旧密码直接设置新密码 （true表示不验证旧密码）
     */
    public static void openPayPswFlow(BaseActivity activity, String from, boolean checkPsw) {

        // Nothing is shown when the current account has no UserCenterInfo.
        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentAccount());
        if (info != null) {
            Bundle args = new Bundle();
            args.putString(FormFragment.formTag, from);
            args.putInt("theme", 2);
            // The title is "modify" when a payment password already exists and "set" otherwise;
            // the same choice is repeated further down.
            if (info.isSetPayPsw()) {
                args.putInt("center_title_id", StringRes.modify_pay_psw_title);
            } else {
                args.putInt("center_title_id", StringRes.set_pay_psw_title);
            }
            // With checkPsw false and a payment password already set, verification goes through
            // IdentifyPayPswFragment. Every other case either verifies through this class or, with
            // no mobile binding and no password, falls back to WeChat.
            if ((!checkPsw) && info.isSetPayPsw()) {
                args.putString("type", "type_update_pay_psw");
                IdentifyPayPswFragment frag = new IdentifyPayPswFragment();
                frag.setArguments(args);
                activity.showFragmentAnimatedNamed(frag, true, "IdentifyPayPswFragment");
            } else {
                // An account with no mobile binding and no password can only verify through WeChat
                // (from 3, verify_type pay_psw_change). Without a WeChat binding either, nothing
                // is opened.
                if ((!info.isBindMobile()) && (!info.isSetPsw())) {
                    if (info.isBindWechat()) {
                        WechatLoginFragment frag = new WechatLoginFragment();
                        args.putString(FormFragment.formTag, from);
                        args.putInt("from", 3);
                        args.putString("verify_type", "pay_psw_change");
                        frag.setArguments(args);
                        activity.showFragmentAnimatedNamed(frag, true, "WechatQrcodeFragment");
                    }

                } else {
                    String mobile = "";
                    String accountMobileTipId = activity.getString(StringRes.identify_mobile_tip);
                    if (info.getMobile() != null) {
                        mobile = info.getMobile();
                        accountMobileTipId += "，" + mobile;
                    }
                    args.putInt("theme", 2);
                    // Example: with checkPsw true, no mobile number and a password set,
                    // identify_type becomes 1 and the password tip is shown. With a non-empty
                    // mobile number, identify_type 0 shows the tip followed by "，" and the number.
                    if (TextUtils.isEmpty(mobile)) {
                        args.putString("title_hint", activity.getString(StringRes.identify_password_tip));
                        args.putInt("identify_type", 1);
                    } else {
                        args.putString("title_hint", accountMobileTipId);
                        args.putInt("identify_type", 0);
                    }
                    args.putString("type", "type_update_pay_psw");
                    if (info.isSetPayPsw()) {
                        args.putInt("center_title_id", StringRes.modify_pay_psw_title);
                    } else {
                        args.putInt("center_title_id", StringRes.set_pay_psw_title);
                    }
                    args.putString("identify_aim", "pay_psw_change");
                    // After verification, navigateNext builds PasswordEditFragment, passing the
                    // ticket and, on the password path, the entered password.
                    args.putString("next_fragment", PasswordEditFragment.class.getName());
                    IdentifyUserFragment frag = new IdentifyUserFragment();
                    frag.setArguments(args);
                    activity.showFragmentAnimatedNamed(frag, true, "IdentifyUserFragment");
                }
            }
        }
    }

    /**
     * 处理绑定手机事件
     */
    static void openBindPhone(BaseActivity activity) {
        // The empty default makes a missing info or mobile number take the "bind" branch.
        String mobile = "";
        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentAccount());
        if (null != info && info.getMobile() != null) {
            mobile = info.getMobile();
        }
        Bundle args = new Bundle();

        // With no mobile number, the user verifies by password before binding one. With a number,
        // the user verifies by SMS code to that number before changing it.
        if (TextUtils.isEmpty(mobile)) {
            args.putInt("identify_type", 1);
            args.putInt("center_title_id", StringRes.bind_mobile_title);
            args.putString("title_hint", activity.getString(StringRes.bind_mobile_identify_tip));
        } else {
            args.putInt("identify_type", 0);
            args.putInt("center_title_id", StringRes.change_mobile_title);
            args.putString("title_hint", activity.getString(StringRes.identify_mobile_tip) + "，" + mobile);
            args.putString(FormFragment.formTag, "AccountMobileFragment");
        }
        args.putInt("bind_type", 2);
        args.putInt("theme", 2);
        args.putString("next_fragment", AccountBindFragment.class.getName());
        // An empty aim makes setupCaptchaView bind the captcha button to "mobi_change".
        args.putString("identify_aim", "");
        IdentifyUserFragment frag = new IdentifyUserFragment();
        frag.setArguments(args);
        activity.showFragmentAnimatedNamed(frag, true, "IdentifyUserFragment");
    }

    /**
     * 处理设置密码事件
     */
    static void openSetPassword(BaseActivity activity) {
        Bundle args = new Bundle();
        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentAccount());
        // A null info is treated as "no password set", which gives the "set password" titles.
        if ((null != info) && info.isSetPsw()) {
            args.putInt("title", StringRes.modify_psw_title);
            args.putInt("center_title_id", StringRes.modify_psw_title);
            args.putBoolean("update_psw", true);
        } else {
            args.putInt("title", StringRes.set_psw_title);
            args.putInt("center_title_id", StringRes.set_psw_title);
            args.putBoolean("update_psw", false);
        }
        // An account with a mobile number goes straight to SetPasswordFragment. Without one, the
        // user is verified by password here and then sent to PasswordEditFragment.
        if ((null != info) && !TextUtils.isEmpty(info.getMobile())) {
            args.putInt("theme", 2);
            SetPasswordFragment frag = new SetPasswordFragment();
            frag.setArguments(args);
            activity.showFragmentAnimatedNamed(frag, true, "SetPasswordWithSmsCodeFragment");
        } else {
            args.putInt("theme", 2);
            args.putInt("identify_type", 1);
            args.putString("title_hint", activity.getString(StringRes.identify_password_tip));
            args.putString(FormFragment.formTag, "AccountManageFragment");
            args.putString("next_fragment", PasswordEditFragment.class.getName());
            args.putString("type", "type_update_psw_by_psw");
            // This overwrites the center title chosen above. On this path the center title is the
            // modify title even when update_psw is false.
            args.putInt("center_title_id", StringRes.modify_psw_title);

            IdentifyUserFragment frag = new IdentifyUserFragment();
            frag.setArguments(args);
            activity.showFragmentAnimatedNamed(frag, true, "IdentifyUserFragment");
        }
    }

    /**
     * 处理微信绑定事件
     */
    static void openWechatBind(BaseActivity activity) {
        // Nothing is shown when the current account has no UserCenterInfo.
        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentAccount());
        if (null != info) {
            Bundle args = new Bundle();
            args.putInt("theme", 2);
            args.putInt("center_title_id", StringRes.bind_wechat_title);
            // "weixin_bind" picks the captcha purpose. After verification, the WeChat screen opens
            // with "from" 2.
            args.putString("identify_aim", "weixin_bind");
            args.putString("title_hint", activity.getString(StringRes.bind_wechat_identify_tip));
            args.putString(FormFragment.formTag, "AccountManageFragment");
            args.putString("next_fragment", WechatLoginFragment.class.getName());
            args.putInt("from", 2);
            // A bound mobile number means SMS-code verification, and a password alone means
            // password verification. If neither applies, identify_type is never written; getInt
            // then returns 0, which selects the SMS-code path.
            if (info.isBindMobile()) {
                args.putInt("identify_type", 0);
            } else if (info.isSetPsw()) {
                args.putInt("identify_type", 1);
            }

            IdentifyUserFragment frag = new IdentifyUserFragment();
            frag.setArguments(args);
            activity.showFragmentAnimatedNamed(frag, true, "IdentifyUserFragment");
        }
    }

}
