/*
 * Builds a login form with two modes, SMS code and account with password, which share the same two
 * text fields, and sends the chosen mode to MumuApiClient. onCreateView inflates the layout once
 * and keeps it in rootView. It picks the starting mode from the fragment arguments, the LoginInfo
 * from UserDataManager and any shared account. Checking a radio runs onLoginTypeChanged, which
 * swaps field contents, hints and input types. The login button calls loginWithSmsCode or
 * loginWithPassword; each checks the input and the protocol box, fetches a device id, then calls
 * the API and passes the result to host.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.usercenter.SetPasswordFragment;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.SimpleTextWatcher2;
import com.obbedex.services.util.UiUtils;
import com.obbedex.services.util.event.EventBus;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolCheckBoxView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.LoginResultWaiter;
import com.netease.ntunisdk.matrixsdk.api.SDKApi;

/**
 * 登录框
 */
public class LoginFragment extends FormFragment implements BackPressHandler
{
  /**
   * Built on the first onCreateView and reused afterwards, so typed text, mode and listeners
   * survive the view being recreated.
   */
  protected View rootView;
  private RadioButton mobileRadio;
  private RadioButton accountRadio;
  private TextView wechatLoginText;
  private MuMuEditTextLayout mobileLayout;
  private MuMuEditTextLayout accountLayout;
  private MuMuCaptchaButton captchaButton;
  private TextView quickSignUpText;
  private EditText accountEdit;
  private EditText passwordEdit;
  private View forgetRow;
  private TextView forgetPasswordText;
  private MuMuLoadingButton loginButton;
  private TextView shareLoginText;
  private ProtocolCheckBoxView protocolCheckBox;
  /**
   * Remembered field text for each mode. Leaving a mode saves accountEdit's text into the other
   * mode's field: switchToMobileMode writes accountId and switchToAccountMode writes mobileNumber.
   */
  private String mobileNumber;
  private String accountId;
  /**
   * Read from the "default_account" argument. When true and no preferred mobile or id was passed,
   * the LoginInfo from UserDataManager may prefill the form.
   */
  private boolean useDefaultAccount = true;
  /**
   * These two flags let the "prefer_mobile" or "prefer_id" argument refill an empty field only on
   * the first switch into that mode; later switches with nothing saved clear the field instead.
   */
  private boolean firstMobileSwitch = true;
  private boolean firstAccountSwitch = true;
  /**
   * When this is 2, back press and the share-login link call host.goBack rather than leaving the
   * login flow or opening another ShareLoginFragment.
   */
  private int fromType; // 来源页
  /**
   * Read from "extra_shared_page_account". If it is non-empty it overrides accountId and forces
   * account mode.
   */
  private String sharedAccount; // 分享页
  // 页面创建时间, 用于点击节流.
  private long lastClickTime;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Set on every view creation, including reuse. The three throttled listeners read it through
    // getLastClickTime, so each creation restarts the time they see.
    lastClickTime = SystemClock.elapsedRealtime();
    // Only the first call builds and wires views; later calls take the else branch and just detach
    // the kept view.
    if (rootView == null) {
      rootView = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutRes.af, container, false);
      TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceIds.IdRes2.cV);
      titleBarView.hideTitleLayouts();
      titleBarView.setCloseClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Closing reports a login error with a fixed string to host and then finishes it, while
          // back press only reports the error.
          host.finishWithLoginError(getString(ResourceIds.StringRes.af));
          host.finish();
        }
      });

      // Declared final because the login button's listener reads its checked id when clicked.
      final RadioGroup loginTypeGroup = (RadioGroup) rootView.findViewById(ResourceIds.IdRes2.cL);
      loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          onLoginTypeChanged(checkedId);
        }
      });

      mobileRadio = (RadioButton) rootView.findViewById(ResourceIds.IdRes2.cI);
      mobileRadio.setText(ResourceIds.StringRes.bp);
      accountRadio = (RadioButton) rootView.findViewById(ResourceIds.IdRes2.cJ);
      accountRadio.setText(ResourceIds.StringRes.bo);
      wechatLoginText = (TextView) rootView.findViewById(ResourceIds.IdRes2.cK);
      wechatLoginText.setText(ResourceIds.StringRes.bq);
      wechatLoginText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startWechatLogin();
        }
      });
      
      mobileLayout = (MuMuEditTextLayout) rootView.findViewById(ResourceIds.IdRes2.aR);
      ViewGroup.LayoutParams params = mobileLayout.getLayoutParams();
      params.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
      mobileLayout.setLayoutParams(params);
      accountLayout = (MuMuEditTextLayout) rootView.findViewById(ResourceIds.IdRes2.aS);
      ViewGroup.LayoutParams params1 = accountLayout.getLayoutParams();
      params1.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
      accountLayout.setLayoutParams(params1);
      // accountEdit is the field inside mobileLayout and holds the mobile number in SMS mode or
      // the account id in password mode. passwordEdit, inside accountLayout, holds either the SMS
      // code or the password.
      accountEdit = (EditText) mobileLayout.findViewById(ResourceIds.IdRes2.bC);
      ViewGroup.LayoutParams param2 = accountEdit.getLayoutParams();
      param2.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
      accountEdit.setLayoutParams(param2);
      accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
      // Each edit to either field re-evaluates whether the login button is enabled.
      accountEdit.addTextChangedListener(new SimpleTextWatcher2() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          updateLoginButtonState();
        }
      });
      passwordEdit = (EditText) accountLayout.findViewById(ResourceIds.IdRes2.bC);
      ViewGroup.LayoutParams param3 = passwordEdit.getLayoutParams();
      param3.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
      passwordEdit.setLayoutParams(param3);
      int padd = (int) getResources().getDimension(ResourceIds.DimenRes.J);
      passwordEdit.setPadding(passwordEdit.getPaddingLeft(), 0, padd, 0);
      passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
      passwordEdit.addTextChangedListener(new SimpleTextWatcher2() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          updateLoginButtonState();
        }
      });
      // The captcha button inside mobileLayout is sized and then hidden for good. The one shown in
      // SMS mode is captchaButton, beside the code field in accountLayout.
      MuMuCaptchaButton captchaBtn = (MuMuCaptchaButton) mobileLayout.findViewById(ResourceIds.IdRes2.bF);
      ViewGroup.LayoutParams param4 = captchaBtn.getLayoutParams();
      param4.width = UiUtils.getDimenSize(getContext(), UiUtils.inputSmsBtnWidthKey, false);
      captchaBtn.setLayoutParams(param4);
      captchaBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
      captchaBtn.setVisibility(View.GONE);

      captchaButton = (MuMuCaptchaButton) accountLayout.findViewById(ResourceIds.IdRes2.bF);
      ViewGroup.LayoutParams param5 = captchaButton.getLayoutParams();
      param5.width = UiUtils.getDimenSize(getContext(), UiUtils.inputSmsBtnWidthKey, false);
      captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
      captchaButton.setLayoutParams(param5);
      // Bound to accountEdit, which holds the mobile number whenever this button is visible.
      captchaButton.bindInput(accountEdit, "login");
      captchaButton.markFromLogin();

      quickSignUpText = (TextView) rootView.findViewById(ResourceIds.IdRes2.cF);
      UiUtils.setThrottledClickListener(quickSignUpText, new UiUtils.ClickCallback() {

        @Override
        public void onClick2() {
          // Quick sign-up requires the protocol box to be checked; otherwise it shows a toast and
          // stays on this form.
          if (!isProtocolChecked()) {
            ToastUtils.showToast(getString(ResourceIds.StringRes.au));
            return;
          }

          // Like the wechat, forgot-password and share links, this empties passwordEdit before
          // another fragment is shown.
          passwordEdit.setText("");
          AnalyticsUtils.trackEvent("sign_quick_clicked");
          host.showFragmentAnimatedNamed(new SignUpQuicklyFragment(), true,
              "SignUpQuicklyFragment");
        }

        @Override
        public long getLastClickTime() {
          return lastClickTime;
        }

      });

      forgetRow = rootView.findViewById(ResourceIds.IdRes2.aQ);
      
      forgetPasswordText = (TextView) rootView.findViewById(ResourceIds.IdRes2.cG);
      UiUtils.setThrottledClickListener(forgetPasswordText, new UiUtils.ClickCallback() {

        @Override
        public void onClick2() {
          passwordEdit.setText("");
          startForgetPassword();
        }

        @Override
        public long getLastClickTime() {
          return lastClickTime;
        }

      });

      shareLoginText = (TextView) rootView.findViewById(ResourceIds.IdRes2.cD);
      UiUtils.setThrottledClickListener(shareLoginText, new UiUtils.ClickCallback() {
        @Override
        public void onClick2() {
          passwordEdit.setText("");
          // fromType 2 sends the user back to the previous screen instead of pushing a new
          // ShareLoginFragment.
          if (fromType == 2) {
            host.goBack();
          } else {
            startShareLogin();
          }
        }

        @Override
        public long getLastClickTime() {
          return lastClickTime;
        }
      });
      rootView.findViewById(ResourceIds.IdRes2.bB).setPadding(0, UiUtils.getDimenSize(getContext(), UiUtils.inputButtonMarginKey, false),0,0);
      loginButton = (MuMuLoadingButton) rootView.findViewById(ResourceIds.IdRes2.by);
      ViewGroup.LayoutParams params2 = loginButton.getLayoutParams();
      params2.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
      loginButton.setLayoutParams(params2);
      loginButton.setText(ResourceIds.StringRes.ac);
      loginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          accountEdit.clearFocus();
          passwordEdit.clearFocus();
          // The checked radio picks the login path; if neither radio is checked, the click does
          // nothing.
          int checkedRadioButtonId = loginTypeGroup.getCheckedRadioButtonId();
          if (checkedRadioButtonId == mobileRadio.getId()) {
            loginWithSmsCode();
          } else if (checkedRadioButtonId == accountRadio.getId()) {
            loginWithPassword();
          }
        }
      });

      // With no arguments the form starts in account mode. Once arguments exist, both flags are
      // recomputed from them.
      boolean preferMobile = false;
      boolean preferAccount = true;
      Bundle args = getArguments();
      if (args != null) {
        useDefaultAccount = args.getBoolean("default_account", true);
        fromType = args.getInt("from", 0);
        mobileNumber = args.getString("prefer_mobile");
        sharedAccount = args.getString("extra_shared_page_account", "");
        // Example: prefer_id 1234 with no prefer_mobile gives accountId "1234", preferMobile true
        // and preferAccount true, so account mode opens and the stored LoginInfo is skipped. A
        // non-empty prefer_mobile gives preferAccount false, so mobile mode opens. If neither is
        // given, both flags are false, and mobile mode opens unless the code below changes it.
        int id = args.getInt("prefer_id", 0);
        if (id != 0) {
          accountId = id + "";
        }
        preferMobile = !TextUtils.isEmpty(mobileNumber) || id != 0;
        preferAccount = TextUtils.isEmpty(mobileNumber) && !TextUtils.isEmpty(accountId);
      }

      // The LoginInfo is consulted only without a preferred mobile or id. If its last sign-in used
      // a password, its uid fills accountId and account mode is chosen. Otherwise only
      // mobileNumber is filled and the chosen mode is left as it was.
      if (!preferMobile && useDefaultAccount) {
        LoginInfo loginInfo = UserDataManager.a().b();
        if (loginInfo != null) {
          if (loginInfo.isLastSignInWithPassword()) {
            accountId = loginInfo.getUid() + "";
            preferAccount = true;
          } else {
            mobileNumber = loginInfo.getMobile();
          }
        }
      }
      // Applied last, so a shared account wins over both the arguments and the stored LoginInfo.
      if (!TextUtils.isEmpty(sharedAccount)) {
        accountId = sharedAccount;
        preferAccount = true;
      }

      // Checking a radio fires the listener registered above when the check state changes, which
      // fills the fields for that mode.
      if (preferAccount) {
        accountRadio.setChecked(true);
      } else {
        mobileRadio.setChecked(true);
      }

      protocolCheckBox = (ProtocolCheckBoxView) rootView.findViewById(ResourceIds.IdRes2.bI);
      protocolCheckBox.setProtocolContentClickListener(new ProtocolCheckBoxView.ProtocolClickListener() {
        @Override
        public void onProtocolClick(String url) {
          openProtocolPage(url);
        }
      });
    } else {
      // A reused view can still be attached to its old parent. Ending any pending transition and
      // removing it lets it be returned and attached again, because Android rejects adding a view
      // that already has a parent.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.endViewTransition(rootView);
        parent.removeView(rootView);
      }
    }

    // Runs for both fresh and reused views, so the button matches the current field contents.
    updateLoginButtonState();

    // The unregister here pairs with the unregister in onDestroy; registration is redone on each
    // view creation.
    EventBus.instance.unregister(this);
    EventBus.instance.register(this);

    return rootView;
  }

  private boolean isProtocolChecked() {
    // Counts as unchecked until the checkbox has been bound in onCreateView.
    return (protocolCheckBox != null) ? protocolCheckBox.isProtocolChecked() : false;
  }

  private void openProtocolPage(String url) {
    Logger.d(url);
    H5LaunchActivity.startUrl((Context) getActivity(), url);
  }

  /**
   * Deselects every radio that is not checked and selects the checked one. It then switches field
   * mode and sets the password field's right padding: DimenRes.J in SMS mode and DimenRes.o in
   * account mode. The padding is reset only when it differs.
   */
  private void onLoginTypeChanged(int checkedId) {
    if (checkedId != mobileRadio.getId()) {
      SimpleTextWatcher.deselect(mobileRadio);
    }
    if (checkedId != accountRadio.getId()) {
      SimpleTextWatcher.deselect(accountRadio);
    }
    int padd = passwordEdit.getPaddingRight();

    if (checkedId == mobileRadio.getId()) {
      padd = (int) getResources().getDimension(ResourceIds.DimenRes.J);
      switchToMobileMode();
      SimpleTextWatcher.select(mobileRadio);
    } else if (checkedId == accountRadio.getId()) {
      padd = (int) getResources().getDimension(ResourceIds.DimenRes.o);
      switchToAccountMode();
      SimpleTextWatcher.select(accountRadio);
    }
    if (padd != passwordEdit.getPaddingRight()) {
      passwordEdit.setPadding(passwordEdit.getPaddingLeft(), 0, padd, 0);
    }

  }

  /**
   * Saves the current field text as accountId, then fills the field from mobileNumber. If that is
   * empty and this is the first switch, it uses the "prefer_mobile" argument; otherwise it blanks
   * the field. It then clears the code field, sets numeric input, shows the captcha button and
   * hides the forgot-password row.
   */
  private void switchToMobileMode() {
    Editable editable = accountEdit.getText();
    if (editable != null) {
      accountId = editable.toString();
    }
    mobileLayout.clearText();
    if (!TextUtils.isEmpty(mobileNumber)) {
      accountEdit.setText(mobileNumber);
    } else if (firstMobileSwitch) {
      firstMobileSwitch = false;
      Bundle args = getArguments();
      if (args != null) {
        // This local variable shadows the field; the field mobileNumber is not updated here.
        String mobileNumber = args.getString("prefer_mobile");
        if (!TextUtils.isEmpty(mobileNumber)) {
          accountEdit.setText(mobileNumber);
        } else {
          accountEdit.setText("");
        }
      } else {
        accountEdit.setText("");
      }
    } else {
      accountEdit.setText("");
    }
    accountEdit.setHint(ResourceIds.StringRes.cH);
    passwordEdit.setHint(ResourceIds.StringRes.ag);
    passwordEdit.setText("");
    accountLayout.setNumericInput();
    captchaButton.setVisibility(View.VISIBLE);

    forgetRow.setVisibility(View.GONE);
    forgetPasswordText.setVisibility(View.GONE);
  }

  /**
   * Mirrors switchToMobileMode: saves the current text as mobileNumber and restores accountId, or
   * on the first switch the "prefer_id" argument. It sets password input, hides the captcha button
   * and shows the forgot-password row.
   */
  private void switchToAccountMode() {
    Editable editable = accountEdit.getText();
    if (editable != null) {
      mobileNumber = editable.toString();
    }
    if (!TextUtils.isEmpty(accountId)) {
      accountEdit.setText(accountId);
    } else if (firstAccountSwitch) {
      firstAccountSwitch = false;
      Bundle args = getArguments();
      if (args != null) {
        int id = args.getInt("prefer_id", 0);
        if (id != 0) {
          accountEdit.setText(id + "");
        } else {
          accountEdit.setText("");
        }
      } else {
        accountEdit.setText("");
      }
    } else {
      accountEdit.setText("");
    }
    accountEdit.setHint(ResourceIds.StringRes.T);
    passwordEdit.setHint(ResourceIds.StringRes.ar);
    passwordEdit.setText("");
    mobileLayout.setCaptchaInput();
    accountLayout.setPasswordInput();
    captchaButton.setVisibility(View.GONE);
    forgetRow.setVisibility(View.VISIBLE);
    forgetPasswordText.setVisibility(View.VISIBLE);
  }

  private void startWechatLogin() {
    // The event is tracked before the protocol check, so it is recorded even when the login is
    // blocked.
    AnalyticsUtils.trackEvent("login_wechat_click");

    if (!isProtocolChecked()) {
      ToastUtils.showToast(getString(ResourceIds.StringRes.au));
      return;
    }

    Bundle args = new Bundle();
    args.putInt("from", 1);
    Fragment fragment = new WechatLoginFragment();
    fragment.setArguments(args);
    passwordEdit.setText("");
    host.showFragmentAnimatedNamed(fragment, true, "WechatQrcodeFragment");
  }

  /**
   * Unlike the wechat, quick sign-up and login paths, this path does not require the protocol box.
   */
  private void startForgetPassword() {
    Bundle args = new Bundle();
    args.putBoolean("forget", true);
    args.putInt("identify_type", 0);
    args.putInt("theme", 2);
    args.putInt("title", ResourceIds.StringRes.ch);
    Fragment fragment = new SetPasswordFragment();
    fragment.setArguments(args);
    host.showFragmentAnimatedNamed(fragment, true, "SetPasswordWithSmsCodeFragment");
  }

  private void startShareLogin() {
    Bundle args = new Bundle();
    args.putInt("from", 2);
    Fragment fragment = new ShareLoginFragment();
    fragment.setArguments(args);
    host.showFragmentAnimatedNamed(fragment, true, "ShareLoginFragment");
  }

  /**
   * The checks run in order: mobile, code, then protocol box. The first failure shows its toast
   * and returns before loading starts. Only showError stops the loading state; on success the
   * button keeps loading while host takes over.
   */
  private void loginWithSmsCode() {
    final String account = accountEdit.getText().toString();
    final String verifyCode = passwordEdit.getText().toString();

    if (TextUtils.isEmpty(account)) {
      ToastUtils.showToast(getString(ResourceIds.StringRes.ak));
      return;
    }

    if (TextUtils.isEmpty(verifyCode)) {
      ToastUtils.showToast(getString(ResourceIds.StringRes.al));
      return;
    }

    if (!isProtocolChecked()) {
      ToastUtils.showToast(getString(ResourceIds.StringRes.au));
      return;
    }

    loginButton.startLoading();

    LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceCallback() {
      @Override
      public void onSuccess(String deviceId) {
        // If the fragment has been detached by the time the device id arrives, no request is sent.
        if (null == getActivity()) {
          return;
        }
        MumuApiClient.getInstance().loginByMobile(account, verifyCode, new EnvelopeCallback<LoginEnvelope>(getActivity()) {
          @Override
          public void showError(int code, String error) {
            LoginFragment.this.showError(error);
          }

          // On success it stores the envelope, tracks the event, hands the mobile and envelope to
          // LoginHelper, and may show the register tip.
          @Override
          public void onSuccess(LoginEnvelope envelope) {
            SdkPreferences.saveLoginEnvelope(envelope);
            AnalyticsUtils.trackAccountLogin(envelope.gameUid, "login_success_sms");
            LoginHelper.notifyLoginSuccess(host, account, envelope);
            showRegisterTip(envelope);
          }

          @Override
          public String requestVerify(LoginEnvelope envelope) {
            showRegisterTip(envelope);
            return LoginHelper.openWebLogin(getActivity(), account, envelope);
          }
        });
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        LoginFragment.this.showError(errorMessage);
      }
    });

  }

  /**
   * Same flow as loginWithSmsCode, with password checks and the password API call. On success it
   * saves a LoginInfo with an empty mobile and passes its converted form to host.
   */
  private void loginWithPassword() {
    final String account = accountEdit.getText().toString();
    final String password = passwordEdit.getText().toString();

    if (TextUtils.isEmpty(account)) {
      ToastUtils.showToast(getString(ResourceIds.StringRes.ak));
      return;
    }

    if (TextUtils.isEmpty(password)) {
      ToastUtils.showToast(getString(ResourceIds.StringRes.ao));
      return;
    }

    if (!isProtocolChecked()) {
      ToastUtils.showToast(getString(ResourceIds.StringRes.au));
      return;
    }

    loginButton.startLoading();

    LoginHelper.fetchDeviceId(getActivity(), new LoginHelper.DeviceCallback() {
      @Override
      public void onSuccess(String deviceId) {
        if (null == getActivity()) {
          return;
        }
        MumuApiClient.getInstance().loginByPassword(account, password, new EnvelopeCallback<LoginEnvelope>(getActivity()) {
          @Override
          public void showError(int code, String error) {
            LoginFragment.this.showError(error);
          }

          @Override
          public void onSuccess(LoginEnvelope envelope) {
            SdkPreferences.saveLoginEnvelope(envelope);
            LoginInfo loginInfo = saveLoginInfo(getActivity(), "", envelope);
            AnalyticsUtils.trackAccountLogin(envelope.gameUid, "login_success_pwd");
            host.finishWithLoginInfo(loginInfo.convert());
          }

          @Override
          public String requestVerify(LoginEnvelope envelope) {
            // The verification page URL is built from the envelope's url and ticket. The result
            // comes from LoginResultWaiter, which is told whether the user may cancel.
            String url = MumuApiClient.getInstance().buildWebUrl(envelope.getUrl(),
                envelope.ticket);
            // 不可取消且已有 userToken 时, 先保存登录信息.
            if (!envelope.cancelable && !TextUtils.isEmpty(envelope.userToken)) {
              LoginFragment.saveLoginInfo(getActivity(), "", envelope);
            }
            return LoginResultWaiter.launchAndWait(getActivity(), url, envelope.cancelable);
          }
        });
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        LoginFragment.this.showError(errorMessage);
      }
    });

  }

  /**
   * Copies the envelope's tokens, ids and flags into a new LoginInfo and passes it to
   * UserDataManager.a().a and .c. It then calls SDKApi login with gameUid and matrixToken.
   * lastSignInWithPassword is always set true here; that is the flag onCreateView checks to choose
   * account mode.
   */
  public static LoginInfo saveLoginInfo(Activity activity, String mobile, LoginEnvelope envelope) {
    LoginInfo loginInfo = new LoginInfo();
    loginInfo.setGameToken(envelope.gameToken);
    loginInfo.setGameUid(envelope.gameUid);
    loginInfo.setToken(envelope.userToken);
    loginInfo.setPlatformToken(envelope.platformToken);
    loginInfo.setUsername(envelope.nickName);
    loginInfo.setUid(envelope.uid);
    loginInfo.setMobile(mobile);
    loginInfo.setRegister(envelope.register);
    loginInfo.setBindMobile(envelope.bindMobile);
    loginInfo.setSetPsw(envelope.setPsw);
    loginInfo.setBindWechat(envelope.isBindWechat);
    loginInfo.setPriorLogin(true);
    loginInfo.setLogin(true);
    loginInfo.setLastSignInWithPassword(true);
    loginInfo.matrixToken = envelope.matrixToken;
    UserDataManager.a().a(loginInfo);
    UserDataManager.a().c(loginInfo);
    SDKApi.getInst().login(activity, envelope.gameUid, envelope.matrixToken);
    return loginInfo;
  }

  /**
   * Every failure reported by the API or device-id callbacks ends here, which also stops the login
   * button's loading state.
   */
  private void showError(String error) {
    ToastUtils.showToast(error);
    loginButton.stopLoading();
  }

  private void showRegisterTip(final LoginEnvelope envelope) {
    // The tip shows only when the envelope reports a new registration with no password set. It is
    // posted through host.runOnUiThread so it runs on the UI thread whichever thread calls this.
    if (envelope != null && envelope.register && !envelope.setPsw) {
      host.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ToastUtils.showToast(ResourceIds.StringRes.aa);
        }
      });
    }
  }

  @Override
  public boolean onBackPressed() {
    if (fromType == 2) {
      host.goBack();
    } else {
      host.finishWithLoginError(getString(ResourceIds.StringRes.af));
    }
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    EventBus.instance.unregister(this);
  }

  private void updateLoginButtonState() {
    // TextUtils.isEmpty is true for null or zero length, so the button is enabled only when both
    // fields hold at least one character.
    loginButton.setEnabled(!TextUtils.isEmpty(accountEdit.getText())
        && !TextUtils.isEmpty(passwordEdit.getText()));
  }
}
