/*
 * Collects a phone number and SMS code and binds them to an account in one of the flows that
 * bindType selects from the arguments. onCreateView reads bind_type and ticket, picks the title
 * texts, and wires both inputs so that submit is enabled only when both hold text. Outside the
 * user-center flow it also offers a skip link. submit sends login-time binds (types 1 and 4)
 * through bindWechatMobile and every other type through bindMobile, while skipBind logs in with
 * the ticket and binds nothing. Login-time results reach onLoginSuccess and showBindTips, and
 * back, close and completion all leave through navigateAfterBind, whose back-stack target depends
 * on bindType.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.login.UserIdFragment;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class BindPhoneFragment extends LoginFragment implements BackPressHandler {

    MuMuLoadingButton submitButton;
    EditText phoneEdit;
    EditText captchaEdit;

    // 1: bind during login, 2: user center, 3: account safety check, 4: bind during WeChat login
    int bindType;
    /**
     * Server ticket read from the "ticket" argument; bindMobile refuses to run when it is null,
     * and the WeChat bind and skip requests send it unchanged.
     */
    String ticket;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent builds the shared form layout and sets rootView; when it yields no view,
        // nothing here is wired.
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        if (parent == null){
            return null;
        }

        // Without arguments the fragment acts as the user-center bind (type 2); with arguments but
        // no "bind_type" key, Bundle.getInt gives 0, which falls to the default branches below.
        bindType = 2;
        Bundle args = getArguments();
        if (args != null){
            bindType = args.getInt("bind_type");
            ticket = args.getString("ticket");
        }
        setupCenterTitle(parent, -1);
        setupCaptchaMode(2);
        resetLayoutHeights();

        TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.title_bar_view);
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when handlePayStatus returns false; for login-time binds
                // (1 and 4) the host is first told that login was cancelled, so the caller gets an
                // error result rather than a silent close.
                if (!host.handlePayStatus()) {
                    if (bindType == 1 || bindType == 4){
                        host.finishWithLoginError(getString(R.string.mumu_sdk_login_cancel));
                    }
                    host.finish();
                }
            }
        });
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        int titleId, subtitleId;
        // Example: type 2 for a user whose cached center info already has a mobile gets the
        // "change bind phone" title, type 3 gets the account-safety title with no subtitle (-1),
        // and types 1, 4 or 0 get the plain bind texts.
        switch (bindType) {
            case 2:
                UserCenterInfo center = UserDataManager.getInstance().getUserCenterInfo(
                    UserDataManager.getInstance().getCurrentUserId());
                if (center != null && center.isBindMobile()) {
                    titleId = R.string.mumu_user_center_change_bind_phone;
                    subtitleId = R.string.mumu_user_center_after_identify_change_phone_hint;
                } else {
                    titleId = R.string.mumu_user_center_input_bind_phone;
                    subtitleId = R.string.mumu_user_center_after_identify_bind_phone_hint;
                }
                break;

            case 3:
                titleId = R.string.mumu_user_center_bind_mobile_for_account_safety;
                subtitleId = -1;
                break;

            default:
                titleId = R.string.mumu_user_center_input_bind_phone;
                subtitleId = R.string.mumu_user_center_input_bind_phone_hint;
                break;
        }

        View mobileBack = parent.findViewById(R.id.layout_back);
        mobileBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        setTitle(titleId);
        hideMessage();
        setSubMessage(subtitleId);

        MuMuEditTextLayout mobileLayout = (MuMuEditTextLayout) rootView.findViewById(
                R.id.mumu_sdk_edittext_layout_1);
        phoneEdit = (EditText) mobileLayout.findViewById(R.id.mumu_sdk_input_edittext);
        phoneEdit.setHint(R.string.mumu_user_center_input_phone);
        mobileLayout.setPhoneInput();
        // Each edit re-evaluates whether submit may be pressed; the captcha field below does the
        // same, so both fields gate the button together.
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneEdit.requestLayout();
            }
        });

        MuMuEditTextLayout captchaLayout = (MuMuEditTextLayout) rootView.findViewById(
                R.id.mumu_sdk_edittext_layout_2);
        captchaEdit = (EditText) captchaLayout.findViewById(R.id.mumu_sdk_input_edittext);
        captchaEdit.setHint(R.string.mumu_sdk_login_captcha_hint);
        captchaLayout.setCaptchaInput();
        captchaEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });
        captchaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                captchaEdit.requestLayout();
            }
        });
        MuMuCaptchaButton captchaButton = (MuMuCaptchaButton)
                captchaLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
        // Links the SMS button to the phone field with the "mobi_change" scene, the same scene
        // string that ChangePhoneFragment sends to getWebToken.
        captchaButton.bindInput(phoneEdit, "mobi_change");
        submitButton = (MuMuLoadingButton) rootView.findViewById(R.id.mumu_sdk_input_button);
        submitButton.setText(R.string.mumu_user_center_bind);
        // VISIBLE only for the user-center flow; it decides below whether the skip link is hidden.
        int visibility = bindType == 2 ? View.VISIBLE : View.GONE;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        TextView skipView = (TextView) parent.findViewById(R.id.mumu_sdk_sign_option);
        skipView.setText(R.string.mumu_sdk_login_bind_withhold);
        // The user-center flow has no skip option, so the link is hidden there and receives no
        // listener.
        if (visibility == View.VISIBLE) {
            skipView.setVisibility(View.GONE);
        } else {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A WeChat bind asks for confirmation before skipping, a plain login bind
                    // skips at once, and the safety check just closes the activity; any other type
                    // does nothing on tap.
                    if (bindType == 4) {
                        ConfirmDialog.showConfirmAndCancel(host, R.string.mumu_sdk_wechat_skip_bind_mobile_warn,
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    skipBind();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    } else if (bindType == 1) {
                        skipBind();
                    } else if (bindType == 3){
                        host.closeActivity2();
                    }
                }
            });
        }

        // The watchers fire only on edits, so this call sets the initial disabled state for the
        // empty fields.
        updateSubmitState();
        return parent;
    }

    /**
     * Validates the phone first and then the captcha. getCaptcha shows its own toast, which is why
     * the second check returns silently.
     */
    private void submit() {
        Editable editable = phoneEdit.getText();
        String mobile = editable == null ? null : editable.toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(R.string.mumu_user_center_input_phone);
            return;
        }
        String captcha = getCaptcha();
        if (TextUtils.isEmpty(captcha)) {
            return;
        }
        // Types 1 and 4 are logins still in progress and go through the register-time endpoint,
        // which returns a login envelope. Types 2, 3 and 0 act on the signed-in account.
        if (bindType == 1 || bindType == 4) {
            bindWechatMobile(mobile, captcha);
        } else {
            bindMobile(mobile, captcha);
        }
    }

    private String getCaptcha() {
        Editable editable = captchaEdit.getText();
        String captcha = editable == null ? null : editable.toString();
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.showToast(R.string.mumu_sdk_login_error_captcha_null);
        }
        return captcha;
    }

    /**
     * Binds or changes the mobile of the current account, then reloads user-center data so the
     * cached state matches the server before leaving.
     */
    private void bindMobile(final String mobile, final String captcha) {
        if (ticket == null){
            ToastUtils.showToast(R.string.mumu_sdk_upgrade_err_unknow_error);
            return;
        }
        submitButton.startLoading();
        UserCenterInfo info = UserDataManager.getInstance().getUserCenterInfo(
                UserDataManager.getInstance().getCurrentUserId());
        // Read from cached center info before the request: an account that already has a mobile
        // gets changeMobile, any other account gets bindMobile, and both share one callback.
        final boolean hasBound = info != null && info.isBindMobile();
        EnvelopeCallback<Envelope> callback = new EnvelopeCallback<Envelope>(getActivity()) {
            @Override
            public void showError(int code, String msg) {
                submitButton.stopLoading();
                ToastUtils.showToast(getActivity(), msg);
            }
            @Override
            public void onSuccess(Envelope result) {
                // After a successful bind, fetches user-center data again (argument 1), stores the
                // converted info, and copies the nickname, the typed mobile and the server's bind
                // flag into the saved LoginInfo.
                MumuApiClient.getInstance().enterUserCenter(1,
                        new EnvelopeCallback<UserCenterEnvelope>(getActivity()) {
                    @Override
                    public void onSuccess(UserCenterEnvelope envelope) {
                        UserDataManager.getInstance().saveUserCenterInfo(
                                UserCenterInfo.convert(envelope));
                        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                        if (loginInfo != null) {
                            loginInfo.setUsername(envelope.getNickName());
                            loginInfo.setMobile(mobile);
                            loginInfo.setBindMobile(envelope.isBindMobile());
                            UserDataManager.getInstance().saveLoginInfo(loginInfo);
                        }
                        ToastUtils.showToast(R.string.mumu_sdk_login_bind_success);
                        // Loading is stopped only on errors; on success the fragment is popped
                        // away by navigateAfterBind.
                        navigateAfterBind();
                    }

                    @Override
                    public void showError(int code, String msg) {
                        submitButton.stopLoading();
                        ToastUtils.showToast(getActivity(), msg);
                    }
                });
            }
        };
        if (hasBound) {
            MumuApiClient.getInstance().changeMobile(mobile, captcha, ticket, callback);
        } else {
            MumuApiClient.getInstance().bindMobile(mobile, captcha, ticket, callback);
        }
    }

    /**
     * Binds the phone during login using the ticket and treats the response as a LoginEnvelope, so
     * the casts below assume this endpoint only ever returns that type.
     */
    private void bindWechatMobile(final String mobile, final String captcha) {

        MumuApiClient.getInstance().bindPhoneAfterRegister(ticket, mobile, captcha,
                new EnvelopeCallback(getActivity()) {
                    @Override
                    public void onSuccess(Envelope result) {
                        handleBindSuccess((LoginEnvelope) result);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleBindResult((LoginEnvelope) response);
                    }

                    @Override
                    protected String requestVerify(Envelope result) {
                        return openWebLoginUrl((LoginEnvelope) result);
                    }

                    // Both this override and onResponse route into handleBindResult, so recognised
                    // success codes finish login without the base class's default envelope
                    // handling.
                    @Override
                    public void handleEnvelope(Envelope envelope) {
                        LoginEnvelope loginEnvelope = (LoginEnvelope) envelope;
                        handleBindResult(loginEnvelope);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        submitButton.stopLoading();
                        if (bindType == 4){
                            AnalyticsHelper.trackEvent("login_wechat_bind_fail");
                        }
                        ToastUtils.showToast(getActivity(), msg);
                    }

                    // Full success path: it persists the envelope and the login info under the
                    // typed mobile, then continues login and shows tips with skip=false.
                    public void handleBindSuccess(LoginEnvelope loginEnvelope) {
                        if (bindType == 4){
                            AnalyticsHelper.trackEvent("login_wechat_bind_success");
                        }
                        SdkPreferences.saveLoginEnvelope(loginEnvelope);
                        LoginHelper.saveLoginInfo(getActivity(), mobile, loginEnvelope);
                        onLoginSuccess(loginEnvelope, true, mobile);
                        showBindTips(false, loginEnvelope.setPsw);
                    }

                    public void handleBindResult(LoginEnvelope loginEnvelope) {
                        // Codes 0, 2001 and 3001 all count as a completed bind. Any other code
                        // goes to EnvelopeCallback's own handleEnvelope through super, which
                        // avoids looping back into the override above.
                        switch (loginEnvelope.getCode()) {
                            case 0:
                            case 2001:
                            case 3001:
                                if (bindType == 4){
                                    AnalyticsHelper.trackEvent("login_wechat_bind_success");
                                }
                                onLoginSuccess(loginEnvelope, true, mobile);
                                showBindTips(false, loginEnvelope.setPsw);
                                break;

                            default:
                                super.handleEnvelope(loginEnvelope);
                                break;
                        }
                    }

                    // Opens web login for a verification step, passing no account name; skipBind
                    // passes the envelope's nickName instead.
                    protected String openWebLoginUrl(LoginEnvelope loginEnvelope){
                        return LoginHelper.openWebLogin(getActivity(), null, loginEnvelope);
                    }
                });
    }

    /**
     * Logs in with the ticket alone and leaves the account without a phone. Results go to
     * onLoginSuccess with result=false, so a skip never starts the background re-login.
     */
    private void skipBind(){

        MumuApiClient.getInstance().requestLoginByPassword(ticket, new EnvelopeCallback(getActivity()) {
            @Override
            public void onSuccess(Envelope result) {
                //回调成功
                handleSkipSuccess((LoginEnvelope) result);
            }

            @Override
            public void onResponse(Object response) {
                handleSkipResult((LoginEnvelope) response);
            }

            @Override
            protected String requestVerify(Envelope envelope) {
                return openWebLoginUrl((LoginEnvelope) envelope);
            }

            @Override
            public void handleEnvelope(Envelope envelope) {
                LoginEnvelope loginEnvelope = (LoginEnvelope) envelope;
                handleSkipResult(loginEnvelope);
            }

            // Uses the same success codes as handleBindResult, but passes no account and marks the
            // tips as a skip.
            public void handleSkipResult(LoginEnvelope loginEnvelope) {
                switch (loginEnvelope.getCode()) {
                    case 0:
                    case 2001:
                    case 3001:
                        onLoginSuccess(loginEnvelope, false, null);
                        showBindTips(true, loginEnvelope.setPsw);
                        break;

                    default:
                        super.handleEnvelope(loginEnvelope);
                        break;
                }
            }

            @Override
            public void showError(int code, String msg) {
                submitButton.stopLoading();
                ToastUtils.showToast(getActivity(), msg);
            }

            public void handleSkipSuccess(LoginEnvelope loginEnvelope) {
                // Login info is saved with an empty account string because no mobile was entered
                // on this path.
                LoginHelper.saveLoginInfo(host, "", loginEnvelope);
                SdkPreferences.saveLoginEnvelope(loginEnvelope);
                onLoginSuccess(loginEnvelope, false, null);
                showBindTips(true, loginEnvelope.setPsw);
            }

            protected String openWebLoginUrl(LoginEnvelope loginEnvelope){
                return LoginHelper.openWebLogin(getActivity(),
                        loginEnvelope.nickName, loginEnvelope);
            }
        });
    }

    /**
     * Decides where login goes next. result is true only on the bind path, and account is the
     * typed mobile or null when the bind was skipped.
     */
    private void onLoginSuccess(final LoginEnvelope envelope, boolean result, final String account) {
        Bundle args = getArguments();
        // The "user_id" argument defaults to 0 when it or the bundle is absent, and 0 disables the
        // account-switch check below.
        int uid = 0;
        if (args != null) {
            uid = args.getInt("user_id");
        }
        final int newUid = envelope.uid;

        // Example: argument uid 100 and envelope uid 200 on a successful WeChat bind mean the
        // phone belongs to another account, so login continues in the background; uid 100 and 100,
        // or any zero, open UserIdFragment instead.
        if (bindType == 4 && result && uid != 0 && newUid != 0 && uid != newUid) {
            AnalyticsHelper.trackEvent("login_wechat_success");
            //绑定成功且更换用户了，需要在后台登录相应用户的账号
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginInBackground(envelope, account);
                }
            });
        } else {
            UserIdFragment fragment = new UserIdFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("login_envelope", envelope);
            // Prefers the uid returned by the server; it falls back to the argument uid when the
            // envelope carries 0.
            if (newUid != 0) {
                bundle.putInt("user_id", newUid);
            } else {
                bundle.putInt("user_id", uid);
            }
            bundle.putInt("bind_type", bindType);
            fragment.setArguments(bundle);
            host.showFragmentAnimatedNamed(fragment, true, "UserIdFragment");
        }
    }

    /**
     * Replays the already received envelope through a fresh EnvelopeCallback on a worker thread.
     * On success the envelope is saved and web login is opened for the given account, and a
     * failure is tracked and shown as a toast.
     */
    private void loginInBackground(final LoginEnvelope loginEnvelope, final String account) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                new EnvelopeCallback<LoginEnvelope>(host) {

                    @Override
                    public void showError(int code, String msg) {
                        AnalyticsHelper.trackEvent("login_wechat_fail");
                        ToastUtils.showToast(getActivity(), msg);
                    }

                    @Override
                    public void onSuccess(LoginEnvelope result) {
                        AnalyticsHelper.trackEvent("login_wechat_success");
                        SdkPreferences.saveLoginEnvelope(result);
                        LoginHelper.openWebLogin(host, account, result);
                    }

                    @Override
                    protected String requestVerify(LoginEnvelope loginEnvelope) {
                        return LoginHelper.openWebLogin(getActivity(), account, loginEnvelope);
                    }
                }.handleEnvelope(loginEnvelope);
            }
        }.start();
    }

    /**
     * Maps (skip, setPsw) to a toast: (true, true) shows bind_withhold_tips, (true, false)
     * bind_phone_and_psw_tips, (false, true) bind_success, and (false, false)
     * bind_psw_tips_after_bind_phone. It runs on the UI thread because callers may be on other
     * threads.
     */
    private void showBindTips(final boolean skip, final boolean setPsw) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (skip || setPsw) {
                    if (skip) {
                        if (setPsw) {
                            ToastUtils.showToast(R.string.mumu_sdk_login_bind_withhold_tips);
                        } else {
                            ToastUtils.showToast(R.string.mumu_sdk_login_bind_phone_and_psw_tips);
                        }
                    } else {
                        ToastUtils.showToast(R.string.mumu_sdk_login_bind_success);
                    }
                } else {
                    ToastUtils.showToast(R.string.mumu_sdk_login_bind_psw_tips_after_bind_phone);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        // Always returns true: the back press is consumed here and never reaches the host's
        // default handling.
        return true;
    }

    private void goBack() {
        // A user-center bind opened from AccountMobileFragment (form tag) returns to that screen.
        // Every other case, including missing arguments, uses the normal post-bind route.
        if (bindType == 2) {
            Bundle args = getArguments();
            if (args != null) {
                String tag = args.getString(FormFragment.formTag, "");
                if (tag.equals("AccountMobileFragment")) {
                    host.popBackStackTo("AccountMobileFragment");
                } else {
                    navigateAfterBind();
                }
            } else {
                navigateAfterBind();
            }
        } else {
            navigateAfterBind();
        }
    }

    /**
     * Leaves the bind screen for the place its flow came from: type 2 goes to account management,
     * login binds drop the quick sign-up screen and return to sign-in, type 3 drops the identify
     * step, and any other value pops this fragment itself.
     */
    private void navigateAfterBind() {
        switch (bindType) {
            case 2:
                host.popBackStackTo("AccountManageFragment");
                break;
            case 1:
            case 4:
                host.popBackStackInclusive("SignUpQuicklyFragment");
                host.popBackStackTo("SignInUpFragment");
                break;
            case 3:
                host.popBackStackInclusive("IdentifyUserFragment");
                break;
            default:
                host.popBackStackInclusive("BindPhoneFragment");
                break;
        }
    }

    private void updateSubmitState() {
        // TextUtils.isEmpty treats null and zero-length text alike, so the button is enabled only
        // when both fields contain at least one character.
        submitButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(captchaEdit.getText()));
    }
}
