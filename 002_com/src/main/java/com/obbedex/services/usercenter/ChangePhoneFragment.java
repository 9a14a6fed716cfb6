/*
 * First step of changing the bound phone: it asks for an SMS code sent to the current number and,
 * once the server accepts the code, slides to ChangePhoneFragment2 with the ticket that came back.
 * The inflated view is kept in rootView and reused across onCreateView calls, so listeners are
 * wired only the first time. The static lastSendTime marks when the 120-second resend wait ends. A
 * recreated view, or a new instance, uses it to resume the countdown instead of re-enabling the
 * button early.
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

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.util.CaptchaCountdown;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class ChangePhoneFragment extends FormFragment {

    /**
     * Wall-clock millis at which the resend wait ends, or -1 when no wait is pending. It is
     * static, so it outlives both the view and the fragment instance.
     */
    private static long lastSendTime = -1;

    private View rootView;
    private EditText captchaEdit;
    private Button captchaButton;
    private Button nextButton;
    private LoadingView loadingView;
    private CaptchaCountdown countDownTimer;

    public static ChangePhoneFragment newInstance() {
        ChangePhoneFragment fragment = new ChangePhoneFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring happen only on the first call; later calls reuse the same view
        // tree.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.mumu_sdk_uc_change_phone_1, container, false);
            TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.title_bar_view);
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.closeActivity2();
                }
            });
            titleBar.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.goBack();
                }
            }, getString(R.string.mumu_user_center_change_phone));

            TextView userProfileMobile = (TextView) rootView.findViewById(R.id.mumu_uc_change_phone_tips);
            String tempTips = String.format(getString(R.string.mumu_user_center_pw_modify_verify_phone),
                    UserDataManager.getInstance().getMobile());
            userProfileMobile.setText(tempTips);

            captchaEdit = (EditText) rootView.findViewById(R.id.mumu_uc_change_phone_captcha);
            bindClearButton(captchaEdit, rootView.findViewById(R.id.mumu_uc_change_phone_captcha_clean));
            captchaButton = (Button) rootView.findViewById(R.id.mumu_uc_change_phone_captcha_bt);
            // The button is disabled and the countdown starts before the request, so repeated taps
            // cannot send several codes. Example: a tap at t=1,000,000 sets lastSendTime to
            // 1,120,000.
            captchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableCaptchaButton();
                    countDownTimer = new CaptchaCountdown(120000L, 1000, captchaButton);
                    countDownTimer.start();
                    lastSendTime = System.currentTimeMillis() + 120000L;
                    MumuApiClient.getInstance().getWebToken(UserDataManager.getInstance().getMobile(),
                            "mobi_change", (ResponseCallback) new EnvelopeCallback<Envelope>(getActivity()) {
                                @Override
                                public void showError(int code, String msg) {
                                    ToastUtils.showToast(getActivity(), msg);
                                    countDownTimer.cancel();
                                    lastSendTime = -1;
                                    enableCaptchaButton();
                                }

                                @Override
                                public void onSuccess(Envelope result) {
                                    ToastUtils.showToast(getActivity(), result.getMsg());
                                }
                            });
                }
            });
            nextButton = (Button) rootView.findViewById(R.id.mumu_sdk_input_button);
            loadingView = (LoadingView) rootView.findViewById(R.id.mumu_uc_change_phone_next_bar_view);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captcha = captchaEdit.getEditableText().toString();
                    // An empty code shows the captcha hint as a toast and sends nothing.
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_sdk_login_captcha_hint));
                    } else {
                        // The loading indicator replaces the button while verifying, so the code
                        // cannot be submitted twice; both error and success put the button back.
                        loadingView.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);
                        MumuApiClient.getInstance().getPopupBubbles(
                                UserDataManager.getInstance().getMobile(),
                                captcha, (ResponseCallback) new EnvelopeCallback<CaptchaEnvelope>(getActivity()) {
                                    @Override
                                    public void showError(int code, String msg) {
                                        loadingView.setVisibility(View.GONE);
                                        nextButton.setVisibility(View.VISIBLE);
                                        ToastUtils.showToast(getActivity(), msg);
                                    }

                                    @Override
                                    public void onSuccess(CaptchaEnvelope result) {
                                        // Clears the code before moving on, so the kept view shows
                                        // an empty field if the user comes back.
                                        captchaEdit.setText("");
                                        loadingView.setVisibility(View.GONE);
                                        nextButton.setVisibility(View.VISIBLE);
                                        host.slideToFragment(ChangePhoneFragment2.newInstance(result.ticket), true);
                                    }
                                });
                    }
                }
            });
        } else {
            // The kept view may still be attached to the old container; ending its pending
            // transition and removing it lets the new container add it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }

        }
        long curTime = System.currentTimeMillis();
        // resume a countdown that is still running from an earlier request, or on this kept view
        // after its timer was cancelled with the previous one
        if (lastSendTime > curTime + 2 * 1000) {
            disableCaptchaButton();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CaptchaCountdown(lastSendTime - curTime, 1000, captchaButton);
            countDownTimer.start();
        } else {
            enableCaptchaButton();
        }
        return rootView;
    }

    private void disableCaptchaButton() {
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
    }

    /**
     * Resets the label as well, because the countdown is given the same button and the label has
     * to be restored once the wait is over.
     */
    private void enableCaptchaButton() {
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
        captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticking on a button whose view is gone; lastSendTime is left as is so the next
        // onCreateView can resume the remaining wait.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
