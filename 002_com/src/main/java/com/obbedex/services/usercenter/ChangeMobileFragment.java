/*
 * First step of changing the account's phone number. It sends a code to the current mobile,
 * verifies the typed code, and on success pushes ChangePhoneNewFragment with the ticket the server
 * returns. A 120-second countdown locks the send button, and its end time lives in a static field.
 * Reopening the screen, even as a new instance, therefore resumes the remaining countdown. The
 * inflated view is kept and reused when the view is recreated.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.MuMuToast;
import com.obbedex.services.view.ProgressBarView;
import com.obbedex.services.view.TitleBarView;

public class ChangeMobileFragment extends LaunchFragment {

    private View rootView;
    /**
     * Wall-clock end of the running send-code countdown, or -1 when none runs; static, so it
     * outlives the fragment instance.
     */
    private static long captchaDeadline = -1;
    private EditText captchaInput;
    private View progressBar;

    public static ChangeMobileFragment newInstance() {
        ChangeMobileFragment fragment = new ChangeMobileFragment();
        return fragment;
    }

    private VerifyCaptchaTimer captchaTimer;
    private Button captchaButton;
    private Button nextButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and wires the view only once per instance; later calls reuse it, which keeps
        // the typed code.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_uc_change_phone_1, container, false);
            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.title_bar_view);
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchActivity.closeActivity2();
                }
            });
            titleBarView.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchActivity.goBack();
                }
            }, getString(R.string.mumu_user_center_change_phone));

            TextView mobile = (TextView) rootView.findViewById(R.id.mumu_uc_change_phone_tips);
            // The tip names the logged-in mobile, which is the number the code goes to.
            String mobileText = String.format(getString(R.string.mumu_user_center_pw_modify_verify_phone), LoginManager.getMobile());
            mobile.setText(mobileText);

            captchaInput = (EditText) rootView.findViewById(R.id.mumu_uc_change_phone_captcha);
            View captchaClean = rootView.findViewById(R.id.mumu_uc_change_phone_captcha_clean);
            bindClearButton(captchaInput, captchaClean);

            captchaButton = (Button) rootView.findViewById(R.id.mumu_uc_change_phone_captcha_bt);
            captchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Locks the button and starts the countdown before the request, so repeated
                    // taps cannot send twice while it is in flight.
                    disableCaptchaButton();
                    captchaTimer = new VerifyCaptchaTimer(120000, 1000);
                    captchaTimer.start();
                    // Records the same 120 s end time as the timer so that onCreateView can resume
                    // it.
                    captchaDeadline = System.currentTimeMillis() + 120000;

                    MumuApi.getInstance().sendMobileCode(DataManager.getInstance(getContext()).getDeviceId(), LoginManager.getMobile(), "mobi_change", new EnvelopeCallback<Envelope>(getActivity()) {
                        @Override
                        public void showError(int responseCode, String errorMsg) {
                            MuMuToast.showMessage(getActivity(), errorMsg);
                            // A failed send undoes the countdown completely: the timer is
                            // cancelled, the deadline cleared so a recreated view won't resume it,
                            // and the button restored.
                            captchaTimer.cancel();
                            captchaDeadline = -1;
                            enableCaptchaButton();
                        }

                        @Override
                        public void onSuccess(Envelope t) {
                            MuMuToast.showMessage(getActivity(), t.getMsg());
                        }
                    });
                }
            });

            nextButton = (Button) rootView.findViewById(R.id.mumu_uc_change_phone_next);
            progressBar = rootView.findViewById(R.id.mumu_uc_change_phone_next_bar_view);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String captcha = captchaInput.getEditableText().toString();
                    // An empty code is rejected locally, without a request.
                    if (TextUtils.isEmpty(captcha)) {
                        MuMuToast.showMessage(getActivity(), getString(R.string.mumu_sdk_login_captcha_hint));
                    } else {
                        // Swaps the button for the progress bar until the server answers, so the
                        // code can't be submitted twice.
                        progressBar.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.GONE);

                        MumuApi.getInstance().verifyMobileCode(DataManager.getInstance(getContext()).getDeviceId(), LoginManager.getMobile(), captcha, new EnvelopeCallback<CaptchaEnvelope>(getActivity()) {
                            @Override
                            public void showError(int responseCode, String errorMsg) {
                                progressBar.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);

                                MuMuToast.showMessage(getActivity(), errorMsg);
                            }

                            @Override
                            public void onSuccess(CaptchaEnvelope t) {
                                captchaInput.setText("");
                                progressBar.setVisibility(View.GONE);
                                nextButton.setVisibility(View.VISIBLE);
                                // The ticket shows the current number was verified; the next
                                // screen sends it with the change request.
                                launchActivity.pushFragment(ChangePhoneNewFragment.newInstance(t.ticket), true);
                            }
                        });
                    }
                }
            });

        } else {
            // A reused view may still be attached to its old container and must be detached, since
            // adding a view that has a parent throws.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        // resumes the countdown on a new view, and on a kept one whose timer onDestroyView cancelled
        long now = System.currentTimeMillis();
        // A countdown with 2 s or less left is dropped and the button enabled at once. For
        // example, a code sent 30 s ago leaves 90000 ms, so a 90 s timer starts.
        if (captchaDeadline > now + 2000) {
            disableCaptchaButton();
            captchaTimer = new VerifyCaptchaTimer(captchaDeadline - now, 1000);
            captchaTimer.start();
        } else {
            enableCaptchaButton();
        }
        return rootView;
    }

    private void enableCaptchaButton() {
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_login_button_font));
        captchaButton.setText(getString(R.string.mumu_sdk_login_button_captcha));
    }

    /**
     * Changes only the enabled state and color; the timer's ticks set the text.
     */
    private void disableCaptchaButton() {
        captchaButton.setEnabled(false);
        captchaButton.setTextColor(getResources().getColor(R.color.mumu_sdk_global_gray_20));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks from writing to the old view's button. captchaDeadline is kept, so the next
        // onCreateView resumes the count.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
    }

    class VerifyCaptchaTimer extends CountDownTimer {

        VerifyCaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: 119400 ms shows 119.
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // captchaDeadline is left as is; it is already past, so a later onCreateView also
            // enables the button.
            enableCaptchaButton();
        }
    }
}
