/*
 * Shows privacy terms as HTML and reports the user's choice to the core handler through
 * dispatchPrivacy. Confirm accepts at once. Cancel first opens a second dialog, and only its
 * confirm button reports refusal; its close button returns to the terms. The back key is consumed,
 * so the user must answer with a button. Each button press sends an analytics event: value 3 for
 * confirm and value 2 for cancel.
 */
package com.obbedex.services.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.view.HtmlTextView;

import java.util.HashMap;

public class PrivacyDialogFragment extends FormFragment implements BackPressHandler {

    private View rootView;

    /**
     * An empty Bundle is attached so that getArguments in onResume is never null. A caller adds
     * privacy_content to it, and without that key the page shows empty text.
     */
    public static PrivacyDialogFragment newInstance() {
        PrivacyDialogFragment fragment = new PrivacyDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.mumu_sdk_privacy_dialog_page, container, false);
        rootView.findViewById(R.id.mumu_sdk_confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The host closes before dispatchPrivacy(true) runs; the analytics event
                        // is sent last.
                        host.closeActivity2();
                        MuMuApiImpl.getInstance().getHandler().dispatchPrivacy(true, "");

                        HashMap<String, Object> params = new HashMap<>();
                        params.put("privacy_dialog_event", 3);
                        AnalyticsHelper.trackEventWithParams("privacy_dialog_event", params);
                    }
                });
        rootView.findViewById(R.id.mumu_sdk_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("privacy_dialog_event", 2);
                AnalyticsHelper.trackEventWithParams("privacy_dialog_event", params);

                // Refusal is not reported here; only the second dialog's confirm sends
                // dispatchPrivacy(false).
                showCancelDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The text is rendered again on every resume, so content set after creation still appears.
        String privacyTxt = getArguments().getString("privacy_content", "");
        try {
            HtmlTextView tips = rootView.findViewById(R.id.mumu_sdk_tips);
            tips.setText(Html.fromHtml(privacyTxt), TextView.BufferType.SPANNABLE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog privacyCancelDialog;
    private void showCancelDialog() {
        // A new dialog is built each time cancel is pressed, and the field holds the latest one.
        privacyCancelDialog = new Dialog(getActivity(), R.style.Dialog_theme_center_dispay);
        privacyCancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyCancelDialog.setContentView(R.layout.mumu_sdk_privacy_cancel_dialog);

        Window window = privacyCancelDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        Button dialog_confirm_btn = (Button) privacyCancelDialog.findViewById(R.id.mumu_sdk_dialog_confirm);
        dialog_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (privacyCancelDialog != null) {
                    privacyCancelDialog.dismiss();
                    host.closeActivity2();
                    MuMuApiImpl.getInstance().getHandler().dispatchPrivacy(false, "");
                }
            }
        });

        Button dialog_close_btn = (Button) privacyCancelDialog.findViewById(R.id.mumu_sdk_dialog_close);
        dialog_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (privacyCancelDialog != null) {
                    privacyCancelDialog.dismiss();
                }
            }
        });
        privacyCancelDialog.show();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so it neither closes the page nor counts as an
        // answer.
        return true;
    }
}
