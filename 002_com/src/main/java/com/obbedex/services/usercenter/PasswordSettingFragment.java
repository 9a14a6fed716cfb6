/*
 * Shows a single password field that sets a password for the current account. Confirm checks that
 * the field is non-empty and swaps the button for a loading view. It then sends the stored account
 * name and the password through MumuApiClient.requestSupportTicket. Success shows a toast and
 * closes the activity, while failure restores the button and shows the server's message.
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
import android.widget.ImageView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

public class PasswordSettingFragment extends FormFragment {

    private EditText passwordInput;

    private Button confirmButton;
    private LoadingView loadingView;

    public static PasswordSettingFragment newInstance() {
        PasswordSettingFragment fragment = new PasswordSettingFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mumu_sdk_uc_password_setting, container, false);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.title_bar_view);
        // Close ends the whole activity, while the back control below uses host.goBack to return
        // to the previous screen.
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.closeActivity2();
            }
        });
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        }, getString(R.string.mumu_user_center_modify_pw_title));

        confirmButton = (Button) view.findViewById(R.id.mumu_uc_password_setting_button);
        loadingView = (LoadingView) view.findViewById(R.id.mumu_uc_password_setting_bar_view);
        // The listener reads passwordInput, which is assigned further down; clicks only arrive
        // after onCreateView has returned, by which time that field is set.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // Only emptiness is checked here; every other outcome comes from the server
                // response through showError or onSuccess.
                if(TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.mumu_sdk_login_error_password_null));
                    return;
                }
                //loading
                loadingView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                // The account name comes from UserDataManager, not from any input on this screen.
                MumuApiClient.getInstance().requestSupportTicket(UserDataManager.getInstance().getAccount(), password, new EnvelopeCallback<Envelope>(getActivity()) {
                    @Override
                    public void showError(int code, String errorMessage) {
                        //stop loading
                        loadingView.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(getActivity(), errorMessage);
                    }

                    @Override
                    public void onSuccess(Envelope data) {
                        // The button is not restored on success because the activity is closed
                        // right after the toast.
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_set_pw_success));
                        host.closeActivity2();
                    }
                });
            }
        });

        passwordInput = (EditText) view.findViewById(R.id.mumu_uc_password_setting);
        ImageView clearPassword = (ImageView) view.findViewById(R.id.mumu_uc_password_setting_clean);
        ImageView showPassword = (ImageView) view.findViewById(R.id.mumu_uc_password_setting_show_pwd);
        // The clear icon and the show/hide icon are wired to the password field through
        // FormFragment's helper.
        bindClearAndToggle(passwordInput, clearPassword, showPassword);

        return view;
    }
}
