/*
 * Checks the user's current pay password before letting them change it. It reuses the
 * LoginFragment layout, hiding the first input and making the second a PIN field whose text
 * enables the confirm button. Submitting calls checkPayPassword with the "pay_psw_change" purpose.
 * A response code of 2102 shows the remaining chances and, at zero, disables confirm for good; any
 * other code opens PasswordEditFragment with the returned ticket. The sourceTag read from the
 * arguments is passed on to that screen and also decides where back navigation goes.
 */
package com.obbedex.services.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CheckPayPasswordEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

public class VerifyOldPasswordFragment extends LoginFragment
        implements BackPressHandler {

  private EditText passwordInput;
  private MuMuLoadingButton submitButton;
  private TextView warnText;

  /**
   * Defaults to an empty string, so the equals check in navigateBack works when no arguments or
   * tag were given.
   */
  private String sourceTag = "";
  /**
   * Acts as a latch: once it is false, refreshSubmitState keeps the button disabled whatever is
   * typed.
   */
  private boolean submitEnabled = true;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View root = super.onCreateView(inflater, container, savedInstanceState);
    // If the parent builds no view, setup is skipped, which keeps setupViews from looking up
    // missing views.
    if (root == null) {
      return null;
    }
    Bundle bundle = getArguments();
    if (bundle != null) {
      sourceTag = bundle.getString(formTag, "");
    }
    setupViews(root);
    return root;
  }

  private void setupViews(View root) {
    setupCaptchaMode(0);
    resetLayoutHeights();
    hideMessage();
    setSubMessage(R.string.mumu_user_center_identify_update_psw_hint);
    bindTitleBarListener(root, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigateBack();
      }
    });

    //隐藏第一个输入框
    MuMuEditTextLayout layout1 = (MuMuEditTextLayout) root.findViewById(R.id.mumu_sdk_edittext_layout_1);
    // The first input is null-checked before hiding, while the second is assumed to be present.
    if (layout1 != null) {
      layout1.setVisibility(View.GONE);
    }

    //密码输入框
    MuMuEditTextLayout layout2 = (MuMuEditTextLayout) root.findViewById(R.id.mumu_sdk_edittext_layout_2);
    layout2.setPinInput();
    passwordInput = (EditText) layout2.findViewById(R.id.mumu_sdk_input_edittext);
    passwordInput.setHint(R.string.mumu_login_input_old_pay_pw);

    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Confirm is re-evaluated on every change, so clearing the field disables it again.
        refreshSubmitState();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    submitButton = (MuMuLoadingButton) root.findViewById(R.id.mumu_sdk_input_button);
    submitButton.setText(R.string.mumu_sdk_alert_confirm);
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String password = passwordInput.getText().toString();
        verifyPassword(password);
      }
    });

    warnText = (TextView) root.findViewById(R.id.mumu_sdk_warn_view);
  }

  private void verifyPassword(String password) {
    MumuApiClient.getInstance().checkPayPassword(password, "pay_psw_change",
            new EnvelopeCallback<CheckPayPasswordEnvelope>(host) {
              @Override
              public void showError(int errCode, String errMsg) {
                // The answer may arrive after the fragment has been detached; without this check,
                // touching views or resources could fail.
                if (!isAdded()) {
                  return;
                }
                // A failed request clears the typed password, which also disables confirm until
                // the user types again.
                clearInput();
                ToastUtils.showToast(errMsg);
              }

              @Override
              public void onSuccess(CheckPayPasswordEnvelope response) {
                if (!isAdded()) {
                  return;
                }
                if (response == null) {
                  return;
                }

                // The 2102 answer carries remainChance; every other code is taken as success and
                // uses the ticket.
                if (response.getCode() == 2102) {
                  showRemainingChances(response.remainChance);
                } else {
                  if (warnText != null) {
                    warnText.setVisibility(View.GONE);
                  }
                  // Any earlier remaining-chances warning is hidden before moving on.
                  openModifyPassword(response.ticket);
                }
              }
            });
  }

  private void showRemainingChances(int chances) {
    ToastUtils.showToast("支付密码输入错误");
    String msg = "你还有" + chances + "次输入机会！";
    if (warnText != null) {
      warnText.setVisibility(View.VISIBLE);
      SpannableString ss = new SpannableString(msg);
      ForegroundColorSpan valueSpan = new ForegroundColorSpan(Color.parseColor("#FF0068"));
      // The span covers index 3 up to 4, which is the character after the three-character prefix.
      // For example, with 3 chances the string is "你还有3次输入机会！" and index 3 is the digit 3, which
      // gets the color.
      ss.setSpan(valueSpan, 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      warnText.setText(ss);
    } else {
      ToastUtils.showToast(msg);
    }
    // Running out of chances also sets the latch, so later typing cannot re-enable confirm.
    if (chances <= 0) {
      //禁用“确认”按钮
      submitButton.setEnabled(false);
      submitEnabled = false;
    }
  }

  //进入修改密码界面
  private void openModifyPassword(String ticket) {
    PasswordEditFragment editFragment = new PasswordEditFragment();
    Bundle bundle = new Bundle();
    bundle.putString("ticket", ticket);
    bundle.putString("type", "type_update_pay_psw");
    bundle.putInt("theme", 2);
    bundle.putInt("center_title_id", R.string.mumu_user_center_modify_pay_password);
    // sourceTag is passed on under the same formTag key, so the edit screen receives the same
    // origin this screen was opened with.
    bundle.putString(formTag, sourceTag);
    editFragment.setArguments(bundle);

    host.a(editFragment, true, "ModifyPswFragment");
  }

  private void clearInput() {
    passwordInput.setText("");
    refreshSubmitState();
  }

  private void refreshSubmitState() {
    // hasInput is false only when the field exists and is empty; for example, an empty field keeps
    // confirm disabled even while chances remain.
    boolean hasInput = !(passwordInput != null && TextUtils.isEmpty(passwordInput.getText()));
    submitButton.setEnabled(submitEnabled && hasInput);
  }

  @Override
  public boolean onBackPressed() {
    navigateBack();
    // Always consumes the back press and routes it through navigateBack.
    return true;
  }

  private void navigateBack() {
    // The destination depends on the origin tag; the default empty tag takes the second branch.
    if (sourceTag.equals("fragment_tag_goods_info")) {
      host.a("IdentifyUserFragment");
    } else {
      host.b("AccountManageFragment");
    }
  }
}
