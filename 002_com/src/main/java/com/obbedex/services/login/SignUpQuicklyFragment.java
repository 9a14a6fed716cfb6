/*
 * Builds a quick sign-up screen where the user types a password twice and, on submit, asks the API
 * client to create an account from that password alone. The view tree is inflated once and cached
 * in rootView, so later onCreateView calls only detach and reuse it, and listeners are wired only
 * on first creation. Both password fields call updateSubmitState on every text change, which keeps
 * the submit button enabled only while both hold text. The click handler then checks the password
 * before generateId runs the request. On success the returned envelope is saved and a
 * BindPhoneFragment is shown with its ticket and uid.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.usercenter.BindPhoneFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.util.UiUtils;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * host is not declared here, so it comes from FormFragment; every navigation and finishing call in
 * this class goes through it.
 */
public class SignUpQuicklyFragment extends FormFragment {
    /**
     * Cached view tree that survives view destruction; a non-null value means all setup below has
     * already been done.
     */
    protected View rootView;

    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView jumpToSignUpView;
    private MuMuLoadingButton submitButton;

    /**
     * Refreshed on every onCreateView and handed to the throttled click listener as its last click
     * time, so the throttle is measured from when the view was created rather than from an earlier
     * click.
     */
    private long createTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before the reuse check, so a reused view also restarts the throttle window.
        createTime = SystemClock.elapsedRealtime();
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_sign_up_quickly, container, false);
            TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_title_bar_view);
            titleBar.showBackTitleNew(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.popFragment();
                }
            }, getString(R.string.mumu_sdk_sign_up_quickly));
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancellation is reported before finish closes the host, so the login
                    // caller receives an error message instead of silence.
                    host.finishWithLoginError(getString(R.string.mumu_sdk_login_cancel));
                    host.finish();
                }
            });
            // set  edittext layout height
            MuMuEditTextLayout passwordLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_1);
            ViewGroup.LayoutParams layoutParams = passwordLayout.getLayoutParams();
            // The same dimension key sets the height of both input layouts, both edit texts and
            // the submit button, so every row of the form shares one height.
            int layoutHeight = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
            layoutParams.height = layoutHeight;
            passwordLayout.setLayoutParams(layoutParams);

            MuMuEditTextLayout confirmPasswordLayout = (MuMuEditTextLayout) rootView.findViewById(R.id.mumu_sdk_edittext_layout_2);
            ViewGroup.LayoutParams confirmPasswordLayoutParams = confirmPasswordLayout.getLayoutParams();
            confirmPasswordLayoutParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
            confirmPasswordLayout.setLayoutParams(confirmPasswordLayoutParams);

            // set edittext height
            passwordInput = (EditText) passwordLayout.findViewById(R.id.mumu_sdk_input_edittext);
            ViewGroup.LayoutParams paramEdittext = passwordInput.getLayoutParams();
            paramEdittext.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
            passwordInput.setLayoutParams(paramEdittext);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
            passwordInput.setHint(R.string.mumu_login_input_pw);
            passwordLayout.setPasswordInput();
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitState();
                }
            });
            confirmPasswordInput = (EditText) confirmPasswordLayout.findViewById(R.id.mumu_sdk_input_edittext);
            ViewGroup.LayoutParams paramConfirmPasswordEdittext = confirmPasswordInput.getLayoutParams();
            paramConfirmPasswordEdittext.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
            confirmPasswordInput.setLayoutParams(paramConfirmPasswordEdittext);
            confirmPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
            confirmPasswordInput.setHint(R.string.mumu_login_input_pw_again);
            confirmPasswordLayout.setPasswordInput();
            confirmPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitState();
                }
            });

            // The shared input layout carries an SMS button that this form does not use; it is
            // sized like on other forms and then hidden with GONE so it takes no space.
            MuMuCaptchaButton passwordCaptchaButton = (MuMuCaptchaButton) passwordLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
            ViewGroup.LayoutParams layoutParams1 = passwordCaptchaButton.getLayoutParams();
            layoutParams1.width = UiUtils.getDimenSize(getContext(), UiUtils.inputSmsBtnWidthKey, false);

            passwordCaptchaButton.setLayoutParams(layoutParams1);
            passwordCaptchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
            passwordCaptchaButton.setVisibility(View.GONE);

            MuMuCaptchaButton confirmCaptchaButton = (MuMuCaptchaButton) confirmPasswordLayout.findViewById(R.id.mumu_sdk_input_sms_btn);
            ViewGroup.LayoutParams confirmCaptchaButtonLayoutParams = confirmCaptchaButton.getLayoutParams();
            confirmCaptchaButtonLayoutParams.width = UiUtils.getDimenSize(getContext(), UiUtils.inputSmsBtnWidthKey, false);
            confirmCaptchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextTextSizeKey, false));
            confirmCaptchaButton.setLayoutParams(confirmCaptchaButtonLayoutParams);
            ((View)confirmCaptchaButton).setVisibility(View.GONE);

            jumpToSignUpView = (TextView) rootView.findViewById(R.id.mumu_sdk_sign_jump_to_sign_up_page);
            UiUtils.setThrottledClickListener(jumpToSignUpView, new UiUtils.ClickCallback() {
                @Override
                public void onClick2() {
                    // Pops only this fragment, returning to whichever screen pushed it.
                    host.popFragment();
                }

                @Override
                public long getLastClickTime() {
                    return createTime;
                }
            });

            View inputButtonLayout = rootView.findViewById(R.id.mumu_sdk_input_button_layout);
            inputButtonLayout.setPadding(0 , UiUtils.getDimenSize(getContext(), UiUtils.inputButtonMarginKey, false), 0, 0);

            submitButton = (MuMuLoadingButton) rootView.findViewById(R.id.mumu_sdk_input_button);
            ViewGroup.LayoutParams submitButtonLayoutParams = submitButton.getLayoutParams();
            submitButtonLayoutParams.height = UiUtils.getDimenSize(getContext(), UiUtils.inputEdittextHeightKey, false);
            submitButton.setLayoutParams(submitButtonLayoutParams);
            submitButton.setText(R.string.mumu_sdk_sign_up_to_generate_id);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = passwordInput.getText().toString();
                    String confirmPassword = confirmPasswordInput.getText().toString();
                    // Emptiness is checked first, so an empty password with an empty confirmation
                    // shows the missing-password message rather than the mismatch one. The button
                    // is normally disabled in that state, so this repeats the check at click time.
                    // With "abc" and "abd" the mismatch toast shows and no request is sent.
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showToast(getString(R.string.mumu_sdk_login_error_password_null));
                        return;
                    }
                    if (!password.equals(confirmPassword)) {
                        ToastUtils.showToast(getString(R.string.mumu_user_center_inconsistent_password_input));
                        return;
                    }
                    generateId(password);

                }
            });
        } else {
            // A reused view may still be attached to its old container, for example during an exit
            // transition. endViewTransition followed by removeView detaches it, because Android
            // throws when a view that already has a parent is added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // Runs on both branches, so after reuse the button state again matches whatever text the
        // fields still hold.
        updateSubmitState();
        return rootView;
    }

    /**
     * Puts the button into its loading state and sends the password to quickSignUp. Both callback
     * paths stop loading first, so the button never stays stuck on a reply. An error shows the
     * server's message and leaves the form as it was.
     */
    private void generateId(String password) {
        submitButton.startLoading();
        MumuApiClient.getInstance().quickSignUp(password, new EnvelopeCallback<LoginEnvelope>(host) {
            @Override
            public void showError(int errCode, String errMsg) {
                submitButton.stopLoading();
                ToastUtils.showToast(errMsg);
            }

            @Override
            public void onSuccess(LoginEnvelope envelope) {
                submitButton.stopLoading();
                // The envelope is persisted before navigation, so the next screen can rely on the
                // stored login.
                SdkPreferences.saveLoginEnvelope(envelope);
                String ticket = envelope.ticket;
                Bundle args = new Bundle();
                // The ticket and uid come from the server response; theme and bind_type are fixed
                // values passed through unchanged.
                args.putInt("theme", 1);
                args.putInt("bind_type", 1);
                args.putString("ticket", ticket);
                args.putInt("user_id", envelope.uid);
                BindPhoneFragment fragment = new BindPhoneFragment();
                fragment.setArguments(args);
                // The back stack entry is given a name because back-stack operations find entries
                // by name, as UserIdFragment does with popBackStackInclusive and popBackStackTo.
                host.showFragmentAnimatedNamed(fragment,true, "BindPhoneFragment");
            }
        });
    }

    private void updateSubmitState() {
        // TextUtils.isEmpty treats null and zero-length text as empty, so "a" with "" disables the
        // button. A single space counts as text and enables it.
        submitButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(confirmPasswordInput.getText()));
    }
}
