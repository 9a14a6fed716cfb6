/*
 * Lets a logged-in user change their password by entering the old one and a new one, with a footer
 * link that switches to the SMS-code variant and back. Submit checks that both fields are filled,
 * swaps the button for a progress bar, and sends device id, old and new password and the login
 * token. On success it returns to the user center with a toast. On failure it restores the button
 * and shows the server's message.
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

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.login.LoginManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.MuMuToast;
import com.obbedex.services.view.ProgressBarView;
import com.obbedex.services.view.TitleBarView;

public class PasswordModifyFragment extends LaunchFragment {

    private EditText oldPasswordText;
    private EditText newPasswordText;
    private Button submitButton;
    private ProgressBarView progressBar;

    /**
     * Takes no arguments, so nothing is carried in a Bundle.
     */
    public static PasswordModifyFragment newInstance() {
        return new PasswordModifyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mumu_sdk_uc_pw_modify_password, container, false);
        TitleBarView titleBarView = (TitleBarView) root.findViewById(R.id.title_bar_view);
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity.closeActivity2();
            }
        });
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back replaces the screen with a fresh UserCenterFragment, the same target as
                // after a successful change.
                launchActivity.replaceFragment(UserCenterFragment.newInstance());
            }
        }, getString(R.string.mumu_user_center_modify_pw_title));

        FooterView footerView = (FooterView) root.findViewById(R.id.mumu_uc_pw_modify_pw_footer);
        footerView.setNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the SMS-code variant, whose footer points back to this fragment.
                launchActivity.switchFragment(CodeModifyPasswordFragment.newInstance());
            }
        }, R.string.mumu_user_center_pw_modify_by_code);

        oldPasswordText = (EditText) root.findViewById(R.id.mumu_uc_modify_pw_old);
        // The old password field only gets a clear control, while the new one below also gets a
        // show-password toggle.
        bindClearButton(oldPasswordText, root.findViewById(R.id.mumu_uc_modify_pw_old_clean));

        newPasswordText = (EditText) root.findViewById(R.id.mumu_uc_modify_pw_new);
        bindEditText(newPasswordText, root.findViewById(R.id.mumu_uc_modify_pw_new_clean),
                root.findViewById(R.id.mumu_uc_modify_pw_new_show_pwd));

        submitButton = (Button) root.findViewById(R.id.mumu_modify_password_button);
        progressBar = (ProgressBarView) root.findViewById(R.id.mumu_modify_password_button_bar_view);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the old password first, so if both fields are empty only its hint is
                // shown and no request is sent.
                String oldPassword = oldPasswordText.getEditableText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    MuMuToast.showMessage(getActivity(), getString(R.string.mumu_user_center_pw_original_hint));
                    return;
                }
                String newPassword = newPasswordText.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    MuMuToast.showMessage(getActivity(), getString(R.string.mumu_user_center_pw_new_hint));
                    return;
                }

                // Hiding the submit button while the request is pending prevents a second submit;
                // the error path brings it back.
                progressBar.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                MumuApi.getInstance().changePasswordByOld(
                        DataManager.getInstance(getContext()).getDeviceId(),
                        oldPassword, newPassword, LoginManager.getToken(), new EnvelopeCallback<Envelope>(getActivity()) {
                            @Override
                            public void showError(int flag, String des) {
                                // Failure restores the submit button so the user can correct the
                                // input and retry, then shows the server-supplied description.
                                progressBar.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);

                                MuMuToast.showMessage(getActivity(), des);
                            }

                            @Override
                            public void onSuccess(Envelope envelope) {
                                // The screen is replaced before the toast, so the success message
                                // is shown over the user center.
                                launchActivity.replaceFragment(UserCenterFragment.newInstance());
                                MuMuToast.showMessage(getActivity(),
                                        getString(R.string.mumu_user_center_pw_modify_success));
                            }
                        });
            }
        });

        return root;
    }

}
