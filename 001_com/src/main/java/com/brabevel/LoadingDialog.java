package com.brabevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while the SDK waits for the server.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, Activity activity, int theme) {
        super(activity, theme);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
    }
}
