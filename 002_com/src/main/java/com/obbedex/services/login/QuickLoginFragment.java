/*
 * Drives a phone-number and SMS-code login screen. A user types a mobile number and taps the code
 * button; the button is then disabled and a 120-second countdown runs on it. If the device has no
 * stored device id, one is registered before the code is sent. Submitting sends the number and the
 * code through the login call. On success the returned identity is stored, reported and passed to
 * the matrix SDK, and the screen closes. Closing or pressing back reports a cancelled login
 * instead.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.BackHandler;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.GameEventReporter;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.ProgressBarView;
import com.obbedex.services.view.TitleBarView;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;

/**
 * 快捷登录 Fragment
 */
public class QuickLoginFragment extends LaunchFragment implements BackHandler {

    private View rootView;
    private TextView warnText;
    private AutoCompleteTextView accountInput;
    private EditText captchaInput;
    private Button captchaButton;

    private Button loginButton;
    private ProgressBarView progressBar;
    /**
     * Holds the one countdown that is running; it is replaced on each code request and cancelled
     * in onDestroy and on a send error.
     */
    private CaptchaTimer countDownTimer;

    /**
     * Read from the arguments only when the view is first inflated; it chooses between the
     * back-arrow title and the logo title.
     */
    private boolean newLogin = false;

    /**
     * A null mobile is stored as-is; onCreateView reads it with a default of "", so a null number
     * leaves the account field empty.
     */
    public static QuickLoginFragment newInstance(boolean newLogin, @Nullable String mobile) {
        QuickLoginFragment fragment = new QuickLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_NEW_LOGIN", newLogin);
        args.putString("MOBILE", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When a root view already exists and isDirty() is true, the same view and the listeners
        // already on it are returned after it is detached from its previous parent. Adding a view
        // that still has a parent would throw. In that path neither the arguments nor newLogin are
        // read again.
        if (rootView != null && rootView.isDirty()) {
            // Reuse the existing view, detaching it from its old parent first
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            newLogin = getArguments().getBoolean("IS_NEW_LOGIN");
            String mobile = getArguments().getString("MOBILE", "");
            rootView = inflater.inflate(R.layout.mumu_sdk_quick_login, container, false);

            loginButton = (Button) rootView.findViewById(R.id.mumu_login_button);
            loginButton.setOnClickListener(new ClickHandler());

            progressBar = (ProgressBarView) rootView.findViewById(R.id.mumu_sdk_progress_bar_view);
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);

            warnText = (TextView) rootView.findViewById(R.id.mumu_sdk_login_warn);
            accountInput = (AutoCompleteTextView) rootView.findViewById(R.id.mumu_login_account);

            if (!TextUtils.isEmpty(mobile)) {
                accountInput.setText(mobile);
            }

            final ImageView accountClearButton = (ImageView) rootView.findViewById(R.id.mumu_login_input_account_clean);
            // The focus listener, text watcher and click listener all share one clear button, and
            // the watcher also receives warnText.
            accountInput.setOnFocusChangeListener(new InputHelper.FocusClearListener(accountClearButton));
            accountInput.addTextChangedListener(new InputHelper.ClearButtonWatcher(accountClearButton, warnText));
            accountClearButton.setOnClickListener(new InputHelper.ClearTextClickListener(accountInput));

            captchaInput = (EditText) rootView.findViewById(R.id.mumu_login_captcha);
            final ImageView captchaClearButton = (ImageView) rootView.findViewById(R.id.mumu_login_input_captcha_clean);
            captchaButton = (Button) rootView.findViewById(R.id.mumu_login_captcha_button);
            // Each button gets its own ClickHandler instance, and the handler dispatches on the
            // view id.
            captchaButton.setOnClickListener(new ClickHandler());
            captchaInput.setOnFocusChangeListener(new InputHelper.FocusClearListener(captchaClearButton));
            captchaInput.addTextChangedListener(new InputHelper.ClearButtonWatcher(captchaClearButton, warnText));
            // The keyboard's send action on the code field submits directly. Other actions return
            // false so the default handling still runs.
            captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        submitLogin();
                        return true;
                    }
                    return false;
                }
            });
            captchaClearButton.setOnClickListener(new InputHelper.ClearTextClickListener(captchaInput));

            TitleBarView title = (TitleBarView) rootView.findViewById(R.id.title_bar_view);

            if (newLogin) {
                title.showBackTitle(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchActivity.slideInFromLeft(new LoginFragment());
                    }
                }, getString(R.string.mumu_sdk_login_new_title));
            } else {
                title.showLogoTitle(getString(R.string.mumu_sdk_login_title));
            }

            title.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing reports a failed login with the cancel message before the launch
                    // activity is dismissed, and onBackPressed does the same.
                    LoginManager.sendLoginFailure(getActivity(), getString(R.string.mumu_sdk_login_cancel));
                    launchActivity.dismiss();
                }
            });


            FooterView footer = (FooterView) rootView.findViewById(R.id.mumu_sdk_quick_login_footer);
            footer.setNextStep(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newLogin) {
                        launchActivity.replaceFragment(new LoginFragment());
                    } else {
                        launchActivity.replaceFragment(new LoginFragment());
                    }
                }
            }, R.string.mumu_sdk_login_dialog_password);
            // The footer's next step is wired to open the password login screen, but it starts out
            // invisible.
            footer.setNextStepVisible(View.INVISIBLE);
        }
        return rootView;
    }


    /**
     * Checks the account field before the code field, so an empty account hides the code error.
     * The SMS code is passed as the password argument of loginWithPassword.
     */
    private void submitLogin() {
        final String accountName = accountInput.getText().toString();
        String password = captchaInput.getText().toString();
        if (TextUtils.isEmpty(accountName)) {
            warnText.setText(getString(R.string.mumu_sdk_login_error_account_null));
            warnText.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(password)) {
            warnText.setText(getString(R.string.mumu_sdk_login_error_captcha_null));
            warnText.setVisibility(View.VISIBLE);
        } else {
            // The progress bar replaces the login button while the request runs, and showError
            // swaps them back.
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);

            LoginManager.loginWithPassword(getActivity(), accountName, password, new EnvelopeCallback<LoginEnvelope>(getActivity()) {
                @Override
                public void showError(int errorCode, String msg) {
                    warnText.setText(msg);
                    warnText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(LoginEnvelope loginEnvelope) {
                    LoginInfo info = new LoginInfo();
                    info.setGameToken(loginEnvelope.gameToken);
                    info.setGameUid(loginEnvelope.gameUid);
                    info.setToken(loginEnvelope.userToken);
                    info.setUsername(loginEnvelope.nickName);
                    info.setUid(loginEnvelope.uid);
                    // The stored mobile is the text the user typed, not a value from the response.
                    info.setMobile(accountName);
                    info.setPriorLogin(true);
                    info.setLogin(true);

                    info.matrixToken = loginEnvelope.matrixToken;

                    // The login is saved locally first, then the account switch and success are
                    // reported. Only after that is the matrix SDK logged in with the game uid and
                    // matrix token, and the launcher closed.
                    DataManager.getInstance(getActivity()).saveLogin(info);
                    LoginManager.switchAccount(getActivity(), info);
                    LoginManager.sendLoginSuccess(getActivity(), info);
                    SDKApi.getInst().login(getActivity(), loginEnvelope.gameUid, loginEnvelope.matrixToken);
                    launchActivity.dismiss();
                }
            });
        }
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.mumu_login_button) {
                // A tracking event is recorded before the action runs, so it is logged even when
                // validation later rejects the input.
                GameEventReporter.setTrackingUser(getActivity(), "login_sms_login");
                submitLogin();
            } else if (id == R.id.mumu_login_captcha_button) {
                GameEventReporter.setTrackingUser(getActivity(), "login_register_sms");
                requestCaptcha();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from writing to the captcha button once the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Needs a non-empty account. The button is disabled and the countdown starts right after the
     * send is issued, without waiting for the reply. A send error undoes both.
     */
    private void requestCaptcha() {
        final String accountName = accountInput.getText().toString();
        if (TextUtils.isEmpty(accountName)) {
            warnText.setText(getString(R.string.mumu_sdk_login_error_account_null));
            warnText.setVisibility(View.VISIBLE);
        } else {
            sendCaptcha(accountName, new EnvelopeCallback<Envelope>(getActivity()) {
                @Override
                public void showError(final int newCode, final String newMsg) {
                    //倒计时停止
                    countDownTimer.cancel();
                    warnText.setVisibility(View.VISIBLE);
                    warnText.setText(newMsg);
                    captchaButton.setEnabled(true);
                    captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
                    captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
                }

                @Override
                public void onSuccess(Envelope establishEnvelope) {
                    Logger.debugInner("onComplete: code = " + establishEnvelope.getCode());
                    warnText.setVisibility(View.INVISIBLE);
                    // On success focus moves to the code field so the user can type the received
                    // code.
                    captchaInput.requestFocus();
                }

                @Override
                public void onRelogin() {
                    // On a relogin result the device id is ensured and then requestCaptcha runs
                    // again with whatever is in the account field at that time. If the device id
                    // fails, the launcher is simply dismissed.
                    LoginManager.ensureDeviceId(getActivity(), new LoginManager.DeviceIdCallback() {
                        @Override
                        public void onSuccess(String deviceId) {
                            requestCaptcha();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            launchActivity.dismiss();
                        }
                    });
                }
            });
            captchaButton.setEnabled(false);

            // Any earlier countdown is cancelled before a new one is created, so two timers never
            // write to the button at once.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Runs for 120000 ms and ticks every 1000 ms.
            countDownTimer = new CaptchaTimer(120000, 1000);
            countDownTimer.start();
        }
    }

    /**
     * Shows the remaining seconds on the captcha button and restores its label when time runs out.
     */
    class CaptchaTimer extends CountDownTimer {

        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
            // Integer division truncates, so 45500 ms remaining shows "45".
            captchaButton.setText((millisUntilFinished / 1000) + "");
        }

        @Override
        public void onFinish() {
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
            captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
        }
    }

    /**
     * A device id is needed to send a code. When none is stored, initDevice runs first, its id and
     * key are saved, and then the code is sent with the newly saved id. An initDevice error is
     * forwarded to the caller's showError. In both paths the purpose string is "login".
     */
    public void sendCaptcha(final String phone, final EnvelopeCallback<Envelope> callback) {
        if (TextUtils.isEmpty(DataManager.getInstance(getActivity()).getDeviceId())) {
            MumuApi.getInstance().initDevice(new EnvelopeCallback<DeviceEnvelope>(getActivity()) {
                @Override
                public void onSuccess(DeviceEnvelope deviceEnvelope) {
                    DataManager.getInstance(getActivity()).saveDeviceInfo(deviceEnvelope.getDeviceId(), deviceEnvelope.getDeviceKey());
                    MumuApi.getInstance().sendMobileCode(DataManager.getInstance(getActivity()).getDeviceId(), phone, "login", callback);
                }

                @Override
                public void showError(int errorCode, String errorMsg) {
                    callback.showError(errorCode, errorMsg);
                }
            });
        } else {
            MumuApi.getInstance().sendMobileCode(DataManager.getInstance(getActivity()).getDeviceId(), phone, "login", callback);
        }
    }

    @Override
    public boolean onBackPressed() {
        LoginManager.sendLoginFailure(getActivity(), getString(R.string.mumu_sdk_login_cancel));
        launchActivity.dismiss();
        // Returning true marks the back press as handled after reporting a cancelled login.
        return true;
    }
}
