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
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * Changes the login password using the old password. A footer link switches to the code-based flow
 * instead.
 */
public class ModifyPasswordFragment extends FormFragment {

    private EditText oldPasswordInput, newPasswordInput;
    private LoadingView loadingView;
    private Button submitButton;

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mumu_sdk_uc_pw_modify_password, container, false);
        TitleBarView titleBar = (TitleBarView) view.findViewById(R.id.title_bar_view);
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.closeActivity2();
            }
        });
        // Back from the title closes the host rather than going back a step.
        titleBar.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.closeActivity2();
            }
        }, getString(R.string.mumu_user_center_modify_pw_title));
        FooterView footer = (FooterView) view.findViewById(R.id.mumu_uc_pw_modify_pw_footer);
        footer.setNextStep(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.pushFragment(ModifyPasswordFragment2.newInstance());
            }
        }, R.string.mumu_user_center_pw_modify_by_code);

        oldPasswordInput = (EditText) view.findViewById(R.id.mumu_uc_modify_pw_old);
        bindClearButton(oldPasswordInput, view.findViewById(R.id.mumu_uc_modify_pw_old_clean));
        newPasswordInput = (EditText) view.findViewById(R.id.mumu_uc_modify_pw_new);
        bindClearAndToggle(newPasswordInput, view.findViewById(R.id.mumu_uc_modify_pw_new_clean), view.findViewById(R.id.mumu_uc_modify_pw_new_show_pwd));

        submitButton = (Button) view.findViewById(R.id.mumu_modify_password_button);
        loadingView = (LoadingView) view.findViewById(R.id.mumu_modify_password_button_bar_view);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty old or new passwords are rejected locally with a toast. There is no
                // confirmation field in this form.
                String oldPassword = oldPasswordInput.getEditableText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_pw_original_hint));
                    return;
                }
                String newPassword = newPasswordInput.getEditableText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_pw_new_hint));
                    return;
                }
                // Swapping the button for the spinner keeps a second request from being sent while
                // one is in flight. An error swaps them back.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                MumuApiClient.getInstance().changePasswordByPassword(oldPassword, newPassword, new EnvelopeCallback<Envelope>(getActivity()) {
                    @Override
                    public void showError(int code, String message) {
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(getActivity(), message);
                    }

                    @Override
                    public void onSuccess(Envelope envelope) {
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_pw_modify_success));
                        // Success closes the host.
                        host.closeActivity2();
                    }
                });
            }
        });

        return view;
    }
}
