/*
 * Shows a loading dialog with a single text line that the user cannot cancel. Each static factory
 * builds it with a fixed theme, sets the message and shows it before returning it, so callers
 * receive a dialog that is already visible and must dismiss it themselves.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.obbedex.services.R;

public class ProgressDialog extends Dialog {
    private TextView titleView;

    public static ProgressDialog create(final Activity activity) {
        return createWithText(activity, null);
    }

    /**
     * A null or empty text falls back to the standard loading string.
     */
    public static ProgressDialog createWithText(final Activity activity, final String text) {
        return new ProgressDialog(activity, R.style.MuMuSdkProgressDiaog_noBackgroundDim)
                .setMessage(TextUtils.isEmpty(text) ? activity.getResources().getString(R.string.mumu_sdk_loading) : text).displayDialog();
    }

    public static ProgressDialog createWithResId(final Activity activity, final int id) {
        return new ProgressDialog(activity, R.style.MuMuSdkProgressDiaog_noBackgroundDim).setMessageRes(id).displayDialog();
    }

    /**
     * Private, so instances come only from the factories. With setCancelable(false), the back key
     * does not close the dialog.
     */
    private ProgressDialog(Context context, int themeId) {
        super(context, themeId);

        setContentView(R.layout.mumu_sdk_progress_dialog);
        setCancelable(false);

        titleView = (TextView) findViewById(R.id.mumu_sdk_alert_text);
    }

    public ProgressDialog setMessageRes(final int id) {
        titleView.setText(id);
        return this;
    }

    public ProgressDialog setMessage(final String msg) {
        titleView.setText(msg);
        return this;
    }

    private ProgressDialog displayDialog() {
        show();
        return this;
    }
}
