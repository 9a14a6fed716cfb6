/*
 * Drives a screen where the user enters a mobile number and a verification code, either to attach
 * that number to the signed-in account or, for bind types 1 and 4, to finish a login that began
 * with a ticket taken from the fragment arguments. The bindType and ticket read in onCreateView
 * decide every branch: which API call submit makes, which title and skip action appear, and which
 * back-stack entry navigateToTarget pops to. Bind results refresh the cached user-center and login
 * data before leaving. Login results go through handleLoginResult, which either opens
 * UserIdFragment or completes the login in the background, and showLoginToast then reports the
 * outcome.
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
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.ResourceIds.IdRes2;
import com.obbedex.services.util.ResourceIds.StringRes;
import com.obbedex.services.util.SimpleTextWatcher2;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * Implements BackPressHandler so the system back key takes the same route as the title bar and
 * back button.
 */
public class AccountBindFragment extends LoginFragment implements BackPressHandler {

    /**
     * On submit, 1 and 4 send the code to a login request and any other value binds or changes the
     * number. Types 2 and 3 also change the title, the skip action and the navigation target.
     */
    int bindType;
    MuMuLoadingButton submitButton;
    EditText codeEdit;
    EditText phoneEdit;
    /**
     * Read from the arguments and sent with every submit and with the skip login. bindMobile
     * refuses to run while it is null.
     */
    String ticket;

    /**
     * Checks both fields before choosing an endpoint. An empty number shows the mobile hint. An
     * empty code just returns here, because getCode has already shown its own toast.
     */
    private void submit() {
        String phone = null;
        Editable accountText = this.phoneEdit.getText();
        if (accountText != null) {
            phone = accountText.toString();
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(StringRes.mobileHint);
            return;
        }
        String code = getCode();
        if (!TextUtils.isEmpty(code)) {
            // Types 1 and 4 go to bindPhoneAfterRegister and end in a login; every other type goes
            // to bindMobile.
            if (this.bindType == 1 || this.bindType == 4) {
                loginByCode(phone, code);
            } else {
                bindMobile(phone, code);
            }
        }
    }

    /**
     * Returns the code text, which may be null or empty. The empty-code toast is shown here, so
     * callers do not show their own.
     */
    private String getCode() {
        Editable text = this.codeEdit.getText();
        String code = text == null ? null : text.toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(StringRes.captchaEmpty);
        }
        return code;
    }

    private void bindMobile(final String phone, String code) {
        // Checked before startLoading, so a missing ticket leaves the button idle.
        if (this.ticket == null) {
            ToastUtils.showToast(StringRes.ticketMissing);
            return;
        }
        this.submitButton.startLoading();
        // The cached user-center record of the current user picks the endpoint. If a number is
        // already bound the request is a change, otherwise a first bind. A missing record counts
        // as not bound.
        UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
        boolean isBindMobile = false;
        if (userCenterInfo != null) {
            isBindMobile = userCenterInfo.isBindMobile();
        }
        // One callback serves both endpoints. Each error path stops the spinner, because only the
        // success path leaves the screen.
        EnvelopeCallback bindCallback = new EnvelopeCallback<Envelope>(getActivity()) {

            @Override
            public void showError(int errorCode, String message) {
                AccountBindFragment.this.submitButton.stopLoading();
                ToastUtils.showToast(AccountBindFragment.this.getActivity(), message);
            }

            @Override
            public void onSuccess(Envelope envelope) {
                // After the bind succeeds, the user center is fetched again so the cached
                // UserCenterInfo and LoginInfo carry the new number before the screen closes. If
                // this fetch fails, only the error toast is shown and the screen stays open.
                MumuApiClient.getInstance().enterUserCenter(1, new EnvelopeCallback<UserCenterEnvelope>(AccountBindFragment.this.getActivity()) {

                    @Override
                    public void showError(int errorCode, String message) {
                        AccountBindFragment.this.submitButton.stopLoading();
                        ToastUtils.showToast(AccountBindFragment.this.getActivity(), message);
                    }

                    @Override
                    public void onSuccess(UserCenterEnvelope userCenterEnvelope) {
                        UserDataManager.getInstance().saveUserCenterInfo(UserCenterInfo.convert(userCenterEnvelope));
                        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                        // LoginInfo is updated only when one is cached. The mobile stored is the
                        // number typed here, while the nickname and bind flag come from the fresh
                        // response.
                        if (loginInfo != null) {
                            loginInfo.setUsername(userCenterEnvelope.getNickName());
                            loginInfo.setMobile(phone);
                            loginInfo.setBindMobile(userCenterEnvelope.isBindMobile());
                            UserDataManager.getInstance().saveLoginInfo(loginInfo);
                        }
                        ToastUtils.showToast(StringRes.bindSuccess);
                        AccountBindFragment.this.navigateToTarget();
                    }
                });
            }
        };
        if (isBindMobile) {
            MumuApiClient.getInstance().changeMobile(phone, code, this.ticket, bindCallback);
        } else {
            MumuApiClient.getInstance().bindMobile(phone, code, this.ticket, bindCallback);
        }
    }

    private void loginByCode(final String phone, String code) {
        // Every success on this path calls handleLoginResult with fromBind true and the typed
        // number as the account. So a type-4 bind that returns a different uid can finish in the
        // background.
        MumuApiClient.getInstance().bindPhoneAfterRegister(this.ticket, phone, code, new EnvelopeCallback(getActivity()) {

            @Override
            public void onSuccess(Envelope envelope) {
                handleBindSuccess((LoginEnvelope) envelope);
            }

            // Responses arriving through onResponse or handleEnvelope both go to handleCode, so
            // they share one success check.
            @Override
            public void onResponse(Object obj) {
                handleCode((LoginEnvelope) obj);
            }

            @Override
            protected String requestVerify(Envelope envelope) {
                // When the server asks for verification, a web login is opened with no account
                // name and its result string is handed back to the base callback.
                return loginWebUrl((LoginEnvelope) envelope);
            }

            @Override
            public void handleEnvelope(Envelope envelope) {
                handleCode((LoginEnvelope) envelope);
            }

            @Override
            public void showError(int errorCode, String message) {
                AccountBindFragment.this.submitButton.stopLoading();
                // For type 4, a failure is also tracked as a failed bind event before the toast.
                if (AccountBindFragment.this.bindType == 4) {
                    AnalyticsUtils.trackEvent("login_wechat_bind_fail");
                }
                ToastUtils.showToast(AccountBindFragment.this.getActivity(), message);
            }

            // Saves the envelope to preferences and the login info under the typed number before
            // moving on. handleCode below reaches the same screens without these two saves.
            public void handleBindSuccess(LoginEnvelope loginEnvelope) {
                if (AccountBindFragment.this.bindType == 4) {
                    AnalyticsUtils.trackEvent("login_wechat_bind_success");
                }
                SdkPreferences.saveLoginEnvelope(loginEnvelope);
                LoginHelper.saveLoginInfo(AccountBindFragment.this.getActivity(), phone, loginEnvelope);
                AccountBindFragment.this.handleLoginResult(loginEnvelope, true, phone);
                AccountBindFragment.this.showLoginToast(false, loginEnvelope.setPsw);
            }

            public void handleCode(LoginEnvelope loginEnvelope) {
                // codes 0, 2001 and 3001 all count as a successful login
                switch (loginEnvelope.getCode()) {
                    case 0:
                    case 2001:
                    case 3001:
                        if (AccountBindFragment.this.bindType == 4) {
                            AnalyticsUtils.trackEvent("login_wechat_bind_success");
                        }
                        AccountBindFragment.this.handleLoginResult(loginEnvelope, true, phone);
                        AccountBindFragment.this.showLoginToast(false, loginEnvelope.setPsw);
                        break;
                    default:
                        // Any other code goes to the base callback's own handleEnvelope, not this
                        // override, so control does not loop back into handleCode.
                        super.handleEnvelope(loginEnvelope);
                        break;
                }
            }

            protected String loginWebUrl(LoginEnvelope loginEnvelope) {
                return LoginHelper.openWebLogin(AccountBindFragment.this.getActivity(), null, loginEnvelope);
            }
        });
    }

    /**
     * Logs in with the ticket alone; the skip action uses it for types 1 and 4. Every success here
     * passes fromBind false, so handleLoginResult always opens UserIdFragment and the toast uses
     * the login wording.
     */
    private void loginWithTicket() {
        MumuApiClient.getInstance().requestLoginByPassword(this.ticket, new EnvelopeCallback(getActivity()) {

            @Override
            public void onSuccess(Envelope envelope) {
                saveLogin((LoginEnvelope) envelope);
            }

            @Override
            public void onResponse(Object obj) {
                handleCode((LoginEnvelope) obj);
            }

            @Override
            protected String requestVerify(Envelope envelope) {
                return loginWebUrl((LoginEnvelope) envelope);
            }

            @Override
            public void handleEnvelope(Envelope envelope) {
                handleCode((LoginEnvelope) envelope);
            }

            public void handleCode(LoginEnvelope loginEnvelope) {
                // codes 0, 2001 and 3001 all count as a successful login
                switch (loginEnvelope.getCode()) {
                    case 0:
                    case 2001:
                    case 3001:
                        AccountBindFragment.this.handleLoginResult(loginEnvelope, false, null);
                        AccountBindFragment.this.showLoginToast(true, loginEnvelope.setPsw);
                        break;
                    default:
                        super.handleEnvelope(loginEnvelope);
                        break;
                }
            }

            @Override
            public void showError(int errorCode, String message) {
                AccountBindFragment.this.submitButton.stopLoading();
                ToastUtils.showToast(AccountBindFragment.this.getActivity(), message);
            }

            public void saveLogin(LoginEnvelope loginEnvelope) {
                // Saved with an empty account and the host as context, since no number was typed
                // on this path.
                LoginHelper.saveLoginInfo(AccountBindFragment.this.host, "", loginEnvelope);
                SdkPreferences.saveLoginEnvelope(loginEnvelope);
                AccountBindFragment.this.handleLoginResult(loginEnvelope, false, null);
                AccountBindFragment.this.showLoginToast(true, loginEnvelope.setPsw);
            }

            protected String loginWebUrl(LoginEnvelope loginEnvelope) {
                // Unlike the bind path, the web login here is given the envelope's nickname as the
                // account.
                return LoginHelper.openWebLogin(AccountBindFragment.this.getActivity(), loginEnvelope.nickName, loginEnvelope);
            }
        });
    }

    /**
     * Opens UserIdFragment except in one case: bindType 4, coming from a bind, with both ids
     * non-zero and different. Then the login finishes in the background. For example, saved id 100
     * and returned uid 200 log in directly, while uid 100 or 0 opens UserIdFragment.
     */
    private void handleLoginResult(final LoginEnvelope loginEnvelope, boolean fromBind, final String account) {
        int savedUserId = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments or a missing key leave savedUserId at 0, and that always leads to
            // UserIdFragment.
            savedUserId = arguments.getInt("user_id");
        }
        int uid = loginEnvelope.uid;
        if (this.bindType != 4 || !fromBind || savedUserId == 0 || uid == 0 || savedUserId == uid) {
            UserIdFragment userIdFragment2 = new UserIdFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("login_envelope", loginEnvelope);
            // The returned uid is used when it is not 0. For example, with saved id 100 and uid 0,
            // the fragment receives 100.
            if (uid != 0) {
                bundle.putInt("user_id", uid);
            } else {
                bundle.putInt("user_id", savedUserId);
            }
            bundle.putInt("bind_type", this.bindType);
            userIdFragment2.setArguments(bundle);
            this.host.showFragmentAnimatedNamed(userIdFragment2, true, "UserIdFragment");
            return;
        }
        AnalyticsUtils.trackEvent("login_wechat_success");
        // Posted to the UI thread, which then starts a worker thread in loginInBackground.
        this.host.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AccountBindFragment.this.loginInBackground(loginEnvelope, account);
            }
        });
    }

    /**
     * Passes the envelope already received to a new EnvelopeCallback's handleEnvelope on a new
     * thread, so the base class processes it with these overrides. On success the envelope is
     * saved and the host is notified with the account. The account is null for a ticket login and
     * the typed number for a bind.
     */
    private void loginInBackground(final LoginEnvelope loginEnvelope, final String account) {
        new Thread() {

            @Override
            public void run() {
                super.run();
                new EnvelopeCallback<LoginEnvelope>(AccountBindFragment.this.host) {

                    @Override
                    public void showError(int errorCode, String message) {
                        AnalyticsUtils.trackEvent("login_wechat_fail");
                        ToastUtils.showToast(AccountBindFragment.this.getActivity(), message);
                    }

                    @Override
                    public void onSuccess(LoginEnvelope loginEnvelope) {
                        AnalyticsUtils.trackEvent("login_wechat_success");
                        SdkPreferences.saveLoginEnvelope(loginEnvelope);
                        LoginHelper.notifyLoginSuccess(AccountBindFragment.this.host, account, loginEnvelope);
                    }

                    @Override
                    protected String requestVerify(LoginEnvelope loginEnvelope) {
                        return LoginHelper.openWebLogin(AccountBindFragment.this.getActivity(), account, loginEnvelope);
                    }
                }.handleEnvelope(loginEnvelope);
            }
        }.start();
    }

    private void showLoginToast(final boolean isLoginFlow, final boolean passwordSet) {
        // Four cases: login with a password set shows loginSuccessWithPassword, login without one
        // shows loginSuccessNoPassword, a bind with a password shows bindSuccess, and a bind
        // without one shows bindSuccessNoPassword. The toast is posted through host.runOnUiThread.
        this.host.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isLoginFlow || passwordSet) {
                    if (isLoginFlow) {
                        if (passwordSet) {
                            ToastUtils.showToast(StringRes.loginSuccessWithPassword);
                        } else {
                            ToastUtils.showToast(StringRes.loginSuccessNoPassword);
                        }
                    } else {
                        ToastUtils.showToast(StringRes.bindSuccess);
                    }
                    return;
                }
                ToastUtils.showToast(StringRes.bindSuccessNoPassword);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        onBackClick();
        // Returning true reports the press as handled in every case.
        return true;
    }

    private void onBackClick() {
        // Only type 2 can return to AccountMobileFragment, and only when the arguments' form tag
        // names it. The empty-string default keeps equals from being called on null.
        if (this.bindType == 2) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                if (arguments.getString(FormFragment.formTag, "").equals("AccountMobileFragment")) {
                    this.host.popBackStackTo("AccountMobileFragment");
                    return;
                } else {
                    navigateToTarget();
                    return;
                }
            }
        }
        navigateToTarget();
    }

    private void navigateToTarget() {
        // Each type pops back to the screen it started from. Types 1 and 4 first drop
        // SignUpQuicklyFragment, then return to SignInUpFragment.
        switch (this.bindType) {
            case 1:
            case 4:
                this.host.popBackStackInclusive("SignUpQuicklyFragment");
                this.host.popBackStackTo("SignInUpFragment");
                return;
            case 2:
                this.host.popBackStackTo("AccountManageFragment");
                return;
            case 3:
                this.host.popBackStackInclusive("IdentifyUserFragment");
                return;
            default:
                // Also reached for type 0, which is what getInt gives when arguments exist but
                // hold no bind_type entry.
                this.host.popBackStackInclusive("BindPhoneFragment");
                return;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (view == null) {
            return null;
        }
        // 2 stays the type only when there are no arguments at all.
        this.bindType = 2;
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.bindType = arguments.getInt("bind_type");
            this.ticket = arguments.getString("ticket");
        }
        setupCenterTitle(view, -1);
        setupCaptchaMode(2);
        resetLayoutHeights();
        TitleBarView titleBarView = (TitleBarView) this.rootView.findViewById(IdRes2.titleBar);
        titleBarView.setCloseClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When handlePayStatus returns true, nothing else happens. Otherwise types 1 and 4
                // report a login error with the close message, and then the activity finishes.
                if (!AccountBindFragment.this.host.handlePayStatus()) {
                    if (AccountBindFragment.this.bindType == 1 || AccountBindFragment.this.bindType == 4) {
                        AccountBindFragment.this.host.finishWithLoginError(AccountBindFragment.this.getString(StringRes.closeMessage));
                    }
                    AccountBindFragment.this.host.finish();
                }
            }
        });
        titleBarView.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AccountBindFragment.this.onBackClick();
            }
        });
        // Types 1, 4 and any unlisted value keep these defaults. Type 3 passes -1 as its message
        // resource.
        int titleRes = StringRes.bindMobileTitle;
        int messageRes = StringRes.loginBindMessage;
        switch (this.bindType) {
            case 2:
                UserCenterInfo userCenterInfo = UserDataManager.getInstance().getUserCenterInfo(UserDataManager.getInstance().getCurrentUserId());
                // Type 2 shows the change wording only when the cached record says a number is
                // already bound, the same check bindMobile uses to pick its endpoint.
                if (userCenterInfo == null || !userCenterInfo.isBindMobile()) {
                    titleRes = StringRes.bindMobileTitle;
                    messageRes = StringRes.bindMobileMessage;
                    break;
                } else {
                    titleRes = StringRes.changeMobileTitle;
                    messageRes = StringRes.changeMobileMessage;
                    break;
                }
            case 3:
                titleRes = StringRes.identifyMobileTitle;
                messageRes = -1;
                break;
        }
        view.findViewById(IdRes2.backButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AccountBindFragment.this.onBackClick();
            }
        });
        setTitle(titleRes);
        hideMessage();
        setSubMessage(messageRes);
        MuMuEditTextLayout mobileLayout = (MuMuEditTextLayout) this.rootView.findViewById(IdRes2.mobileInputLayout);
        this.phoneEdit = (EditText) mobileLayout.findViewById(IdRes2.inputEdit);
        this.phoneEdit.setHint(StringRes.mobileHint);
        mobileLayout.setPhoneInput();
        // Both text watchers re-check the submit button on every edit.
        this.phoneEdit.addTextChangedListener(new SimpleTextWatcher2() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                AccountBindFragment.this.updateSubmitEnabled();
            }
        });
        this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AccountBindFragment.this.phoneEdit.requestLayout();
            }
        });
        MuMuEditTextLayout captchaLayout = (MuMuEditTextLayout) this.rootView.findViewById(IdRes2.captchaInputLayout);
        this.codeEdit = (EditText) captchaLayout.findViewById(IdRes2.inputEdit);
        this.codeEdit.setHint(StringRes.captchaHint);
        captchaLayout.setCaptchaInput();
        this.codeEdit.addTextChangedListener(new SimpleTextWatcher2() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                AccountBindFragment.this.updateSubmitEnabled();
            }
        });
        this.codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                AccountBindFragment.this.codeEdit.requestLayout();
            }
        });
        ((MuMuCaptchaButton) captchaLayout.findViewById(IdRes2.captchaButton)).bindInput(this.phoneEdit, "mobi_change");
        this.submitButton = (MuMuLoadingButton) this.rootView.findViewById(IdRes2.submitButton);
        this.submitButton.setText(StringRes.submitText);
        // The skip link appears for every type except 2; when hidden it gets no click listener.
        boolean hideSkip = this.bindType == 2;
        this.submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AccountBindFragment.this.submit();
            }
        });
        TextView textView = (TextView) view.findViewById(IdRes2.secondaryActionText);
        textView.setText(StringRes.skipText);
        if (hideSkip) {
            // 8 is View.GONE, so the hidden link takes no space in the layout.
            textView.setVisibility(8);
        } else {
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Type 4 asks for confirmation before the ticket login, type 1 logs in at
                    // once, type 3 closes the activity, and any other type does nothing on click.
                    if (AccountBindFragment.this.bindType == 4) {
                        ConfirmDialog.showConfirmAndCancel(AccountBindFragment.this.host, StringRes.skipConfirmMessage, new ConfirmDialog.ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                AccountBindFragment.this.loginWithTicket();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else if (AccountBindFragment.this.bindType == 1) {
                        AccountBindFragment.this.loginWithTicket();
                    } else if (AccountBindFragment.this.bindType == 3) {
                        AccountBindFragment.this.host.closeActivity2();
                    }
                }
            });
        }
        // Runs once after setup so the button state matches the fields before the first edit.
        updateSubmitEnabled();
        return view;
    }

    private void updateSubmitEnabled() {
        // Enabled only when both the number and the code are non-empty.
        this.submitButton.setEnabled(!TextUtils.isEmpty(this.phoneEdit.getText()) && !TextUtils.isEmpty(this.codeEdit.getText()));
    }
}
