/*
 * Builds a centred white column, with no layout file, that holds the QR bitmap and a scan prompt.
 * The passed listener becomes the dialog's cancel listener, so closing by back reports a cancel
 * while a plain dismiss() does not.
 */
package com.netease.ntunisdk.matrixsdk.paychannel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a pay QR code to scan. Back cancels it, which is reported to the listener; the channel
 * dismisses it once the order's status is known.
 */
public class QRDialog extends Dialog {

    public interface QRDialogOnCancelListener extends DialogInterface.OnCancelListener {
    }

    public QRDialog(Activity activity, Bitmap bitmap, QRDialogOnCancelListener listener) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        // Converts 16dp to pixels. At density 2.0 this gives 32 px; the cast truncates any
        // fraction.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        root.addView(image);
        TextView hint = new TextView(activity);
        hint.setText("请扫码支付");
        hint.setTextColor(Color.BLACK);
        hint.setGravity(Gravity.CENTER);
        root.addView(hint);
        setContentView(root);
        // Touching outside the dialog does not cancel it, so only back or cancel() reaches the
        // listener.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(listener);
    }
}
