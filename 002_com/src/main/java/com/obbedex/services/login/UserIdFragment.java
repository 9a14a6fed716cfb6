/*
 * Shows the user id produced by sign-up, lets the user copy it, and runs a one-key login with a
 * LoginEnvelope taken from the arguments. The arguments supply "login_envelope", "user_id" and
 * "bind_type". The id text and copy handler are set only when an envelope is present, and without
 * one the login button does nothing. oneKeyLogin passes the envelope to an EnvelopeCallback on a
 * new thread. That callback's success path saves the envelope, records analytics and reports
 * success through LoginHelper, while its verify path opens web login. Title-bar back and system
 * back both unwind the stack to the sign-in screen.
 */
package com.obbedex.services.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class UserIdFragment extends FormFragment implements BackPressHandler {
    protected View rootView;
    private MuMuLoadingButton oneKeyLoginButton;

    /**
     * -1 when the argument is absent. Only the value 4 changes behaviour: it adds the wechat-named
     * analytics events on failure and on success.
     */
    private int bindType = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.mumu_sdk_user_id, container, false);
            TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.mumu_sdk_title_bar_view);
            titleBar.showBackTitleNew(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToSignIn();
                }
            }, getString(R.string.mumu_sdk_sign_up_success));
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.finishWithLoginError(getString(R.string.mumu_sdk_login_cancel));
                    host.finish();
                }
            });
            TextView textView = (TextView) rootView.findViewById(R.id.mumu_sdk_user_id);
            // Stays 0 when there are no arguments; Bundle.getInt also returns 0 when the key is
            // missing.
            int userId = 0;
            LoginEnvelope envelope = null;
            Bundle bundle = getArguments();
            if (bundle != null) {
                envelope = (LoginEnvelope) bundle.getSerializable("login_envelope");
                userId = bundle.getInt("user_id");
                bindType = bundle.getInt("bind_type", -1);
            }
            if (envelope != null) {
                // For a uid of 12345 the label shows the prefix string followed by "12345", and
                // the copy handler copies exactly "12345".
                final String idString = Integer.toString(userId);
                textView.setText(getString(R.string.mumu_sdk_user_id_is) + idString);
                rootView.findViewById(R.id.mumu_sdk_copy_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clipboard is fetched from the host, and the clip is labelled "ID"
                        // with the bare number as its text.
                        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("ID", idString);
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showToast(R.string.mumu_sdk_copy_user_id_success);
                    }
                });
            }
            oneKeyLoginButton = (MuMuLoadingButton) rootView.findViewById(R.id.mumu_sdk_input_button);
            oneKeyLoginButton.setText(R.string.mumu_sdk_one_key_login);
            // A final copy is needed for capture by the anonymous listener; when it is null,
            // clicks are ignored.
            final LoginEnvelope clickEnvelope = envelope;
            oneKeyLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnvelope != null) {
                        oneKeyLogin(clickEnvelope);
                    }
                }
            });
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void oneKeyLogin(final LoginEnvelope loginEnvelope) {
        // A fresh thread is started on each click, and handleEnvelope is called from it rather
        // than from the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                new EnvelopeCallback<LoginEnvelope>(host) {
                    @Override
                    public void showError(int errCode, String errMsg) {
                        if (bindType == 4) {
                            AnalyticsHelper.trackEvent("login_wechat_fail");
                        }
                        // getActivity is passed explicitly because the toast is raised from inside
                        // the callback started on the background thread.
                        ToastUtils.showToast(UserIdFragment.this.getActivity(), errMsg);
                    }

                    @Override
                    public void onSuccess(final LoginEnvelope envelope) {
                        // Stays empty unless the stored login info reports a bound mobile; the
                        // same lookup is repeated in requestVerify.
                        String mobile = "";
                        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                        if (loginInfo != null && loginInfo.isBindMobile()) {
                            mobile = loginInfo.getMobile();
                        }
                        // The envelope is persisted before analytics and the success notification,
                        // so listeners see the saved login.
                        SdkPreferences.saveLoginEnvelope(envelope);

						/* track */
                        AnalyticsHelper.trackAccountLogin(envelope.gameUid, "login_success_sign");
                        if (bindType == 4) {
                            AnalyticsHelper.trackEvent("login_wechat_success");
                        }
                        /* track */

                        LoginHelper.notifyLoginSuccess(host, mobile, envelope);
                    }

                    @Override
                    protected String requestVerify(LoginEnvelope envelope) {
                        String mobile = "";
                        LoginInfo loginInfo = UserDataManager.getInstance().getLoginInfo();
                        if (loginInfo != null && loginInfo.isBindMobile()) {
                            mobile = loginInfo.getMobile();
                        }
                        return LoginHelper.openWebLogin(UserIdFragment.this.getActivity(), mobile, envelope);
                    }
                }.handleEnvelope(loginEnvelope);
            }
        }.start();
    }

    private void returnToSignIn() {
        // Both calls locate entries by the names given when the fragments were shown, so renaming
        // those names breaks this unwinding.
        host.popBackStackInclusive("SignUpQuicklyFragment");
        host.popBackStackTo("SignInUpFragment");
    }

    @Override
    public boolean onBackPressed() {
        returnToSignIn();
        // Returning true consumes the press, so the system never pops just this fragment.
        return true;
    }
}
