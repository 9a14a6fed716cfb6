/*
 * Shows a code-entry screen for the mobile number stored in UserDataManager. A resend button is
 * guarded by a 120-second countdown, and a submit button checks the code and slides to
 * ChangePhoneFragment2 with the ticket from the response. The inflated view is kept in rootView
 * and reused when the view is recreated. The static nextSendTime holds the resend deadline, so a
 * new view or a new instance resumes the remaining countdown instead of re-enabling resend.
 * onDestroyView cancels the running timer, and the next onCreateView builds a new one from the
 * deadline.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.util.CaptchaCountdown2;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.ResourceIds.ColorRes;
import com.obbedex.services.util.ResourceIds.IdRes2;
import com.obbedex.services.util.ResourceIds.LayoutRes;
import com.obbedex.services.util.ResourceIds.StringRes;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class MobileCaptchaFragment extends FormFragment {
    /**
     * Wall-clock time in milliseconds when resend may be enabled again, or -1 when no countdown is
     * pending. It is static, so all instances in the process share it.
     */
    private static long nextSendTime = -1;
    private Button nextButton;
    private Button resendButton;
    private EditText captchaEdit;
    private LoadingView loadingView;
    /**
     * Inflated once per instance and returned again on later onCreateView calls.
     */
    private View rootView;

    private CaptchaCountdown2 countDownTimer;

    public static MobileCaptchaFragment newInstance() {
        return new MobileCaptchaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.mobileCaptchaLayout, container, false);
            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(IdRes2.titleBar);
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.closeActivity2();
                }
            });
            titleBarView.showBackTitleNew(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.goBack();
                }
            }, getString(StringRes.backText));
            TextView mobileTextView = (TextView) rootView.findViewById(IdRes2.mobileText);
            mobileTextView.setText(String.format(getString(StringRes.captchaSentFormat), UserDataManager.getInstance().getMobile()));
            captchaEdit = (EditText) rootView.findViewById(IdRes2.captchaEdit);
            bindClearButton(captchaEdit, rootView.findViewById(IdRes2.captchaClear));
            resendButton = (Button) rootView.findViewById(IdRes2.resendButton);
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableResend();
                    // The timer runs for 120000 ms in 1000 ms ticks on the button, and
                    // nextSendTime records the same deadline for later views.
                    countDownTimer = new CaptchaCountdown2(120000, 1000, resendButton);
                    countDownTimer.start();
                    nextSendTime = System.currentTimeMillis() + 120000;
                    // The countdown starts before the request. On error the timer is cancelled,
                    // the deadline is reset to -1 and resend is enabled, so the user can retry at
                    // once.
                    MumuApiClient.getInstance().getWebToken(UserDataManager.getInstance().getMobile(), "mobi_change", new EnvelopeCallback<Envelope>(getActivity()) {
                        @Override
                        public void showError(int code, String msg) {
                            ToastUtils.showToast(getActivity(), msg);
                            countDownTimer.cancel();
                            nextSendTime = -1;
                            enableResend();
                        }

                        @Override
                        public void onSuccess(Envelope envelope) {
                            ToastUtils.showToast(getActivity(), envelope.getMsg());
                        }
                    });
                }
            });

            nextButton = (Button) rootView.findViewById(IdRes2.submitButton);
            loadingView = (LoadingView) rootView.findViewById(IdRes2.loadingView);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captcha = captchaEdit.getEditableText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.showToast(getActivity(), getString(StringRes.captchaHint));
                    } else {
                        // The loading view replaces the button until either callback swaps them
                        // back, so a second submit cannot be clicked meanwhile.
                        loadingView.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        MumuApiClient.getInstance().getPopupBubbles(UserDataManager.getInstance().getMobile(), captcha, new EnvelopeCallback<CaptchaEnvelope>(getActivity()) {
                            @Override
                            public void showError(int code, String msg) {
                                loadingView.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);
                                ToastUtils.showToast(getActivity(), msg);
                            }

                            @Override
                            public void onSuccess(CaptchaEnvelope envelope) {
                                // Cleared before leaving, because the same rootView, text
                                // included, is shown again on return.
                                captchaEdit.setText("");
                                loadingView.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);
                                host.slideToFragment(ChangePhoneFragment2.newInstance(envelope.ticket), true);
                            }
                        });
                    }
                }
            });
        } else {
            // A reused view may still have the previous container as its parent. Ending any
            // pending transition and removing it lets the caller attach it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // resume a countdown left over from an earlier instance of this screen, or from this view
        // before its timer was cancelled with the previous view
        long now = System.currentTimeMillis();
        // The 2000 ms margin skips a countdown that would end almost at once. With 60000 ms left a
        // 60000 ms timer starts; with 1500 ms left resend is enabled right away.
        if (nextSendTime > now + 2000) {
            disableResend();
            // Any older timer is cancelled first so it stops updating the button.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CaptchaCountdown2(nextSendTime - now, 1000, resendButton);
            countDownTimer.start();
        } else {
            enableResend();
        }
        return rootView;
    }

    /**
     * The enabled and disabled states also set the text colour; only enableResend resets the
     * resend label.
     */
    private void disableResend() {
        resendButton.setEnabled(false);
        resendButton.setTextColor(getResources().getColor(ColorRes.disabledText));
    }

    private void enableResend() {
        resendButton.setEnabled(true);
        resendButton.setTextColor(getResources().getColor(ColorRes.enabledText));
        resendButton.setText(getString(StringRes.resendText));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the timer is stopped. nextSendTime is kept, so the next onCreateView can resume
        // from the remaining time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
