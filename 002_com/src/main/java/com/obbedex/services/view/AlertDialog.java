/*
 * A custom dialog built from the mumu_sdk_alert layout, holding a message text and up to two
 * buttons. Builder gathers texts, listeners and cancel settings into AlertParams. create() copies
 * them onto a new dialog and shows each button only when its text is non-empty. The builder's
 * title is displayed as the message. Every button click dismisses the dialog before calling its
 * listener.
 */
package com.obbedex.services.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.R;

/**
 * 自定义的弹框
 */
public class AlertDialog extends Dialog {

    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;

    protected AlertDialog(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mumu_sdk_alert);
        //设置透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        messageText = (TextView) findViewById(R.id.mumu_sdk_alert_text);
        cancelButton = (Button) findViewById(R.id.mumu_sdk_alert_cancel);
        cancelButton.setVisibility(View.GONE);
        confirmButton = (Button) findViewById(R.id.mumu_sdk_alert_confirm);
        // The confirm button starts visible even when no positive button is configured. It has no
        // click listener until setButton assigns one.
        confirmButton.setVisibility(View.VISIBLE);
    }


    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }


    /**
     * Only BUTTON_POSITIVE and BUTTON_NEGATIVE are handled, and any other value is ignored.
     * Calling again for the same button replaces its text and listener.
     */
    public void setButton(int whichButton, CharSequence text, final OnClickListener listener) {
        switch (whichButton) {
            case BUTTON_POSITIVE:
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(text);
                confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, then the listener runs; a null listener
                        // just closes the dialog.
                        dismiss();
                        if (listener != null) {
                            listener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
                break;
            case BUTTON_NEGATIVE:
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(text);
                cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }


    /**
     * Plain holder that Builder fills and create() reads; fields left unset stay null.
     */
    public static class AlertParams {
        public Context context;

        public CharSequence title;

        public CharSequence positiveText;

        public android.content.DialogInterface.OnClickListener positiveListener;

        public CharSequence negativeText;

        public android.content.DialogInterface.OnClickListener negativeListener;

        /**
         * Defaults to true, which create() also turns into cancel-on-outside-touch.
         */
        public boolean cancelable = true;

        public OnCancelListener cancelListener;


    }

    public static class Builder {
        AlertDialog.AlertParams params;

        public Builder(Context context) {
            params = new AlertDialog.AlertParams();
            params.context = context;
        }


        public Builder setTitle(int resId) {
            // getText resolves through the builder's context, so resId must be a valid string
            // resource or Resources throws.
            params.title = params.context.getText(resId);
            return this;
        }


        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }


        public Builder setPositiveButton(int textId, android.content.DialogInterface.OnClickListener listener) {
            params.positiveText = params.context.getText(
                    textId);
            params.positiveListener = listener;
            return this;
        }


        public Builder setPositiveButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }


        public Builder setNegativeButton(int textId,
                                         android.content.DialogInterface.OnClickListener listener) {
            params.negativeText = params.context.getText(
                    textId);
            params.negativeListener = listener;
            return this;
        }


        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }


        public AlertDialog create() {
            AlertDialog alertDialog = new AlertDialog(params.context);
            alertDialog.setMessage(params.title);
            // A button whose text is null or empty keeps its constructor visibility: hidden for
            // cancel, visible for confirm.
            if (!TextUtils.isEmpty(params.negativeText)) {//如果取消按钮的文字不为空，则显示
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
            }
            if (!TextUtils.isEmpty(params.positiveText)) {//如果确定按钮的文字不为空，则显示
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
            }
            alertDialog.setCancelable(params.cancelable);//是否可以取消
            // Guarded because setCanceledOnTouchOutside(true) also makes a non-cancelable dialog
            // cancelable again.
            if (params.cancelable) {
                alertDialog.setCanceledOnTouchOutside(true);//在非dialog部分是否可触发取消
            }
            // cancelListener has no builder setter, so this attaches null unless the params were
            // set directly.
            alertDialog.setOnCancelListener(params.cancelListener);
            return alertDialog;
        }


        /**
         * Builds and shows in one step, returning the shown dialog so the caller can dismiss it
         * later.
         */
        public AlertDialog show() {
            AlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }
    }
}
