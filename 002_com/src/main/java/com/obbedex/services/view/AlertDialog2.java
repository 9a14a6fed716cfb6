/*
 * Shows a dialog with one message line and up to two buttons, using the package's own layout. A
 * nested Builder collects text, listeners and cancel settings into a Params object, and create()
 * applies them to a new dialog. Buttons with empty text are left unwired. Each wired button
 * dismisses the dialog before it calls its listener.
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

public class AlertDialog2 extends Dialog {

    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * The cancel button starts hidden and the confirm button starts visible. So a dialog built
     * without positive text still shows the confirm button, with whatever text the layout gives
     * it. ColorDrawable(0) is fully transparent, so the window draws no frame of its own behind
     * the layout.
     */
    protected AlertDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mumu_sdk_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        messageText = (TextView) findViewById(R.id.mumu_sdk_alert_text);
        cancelButton = (Button) findViewById(R.id.mumu_sdk_alert_cancel);
        cancelButton.setVisibility(View.GONE);
        confirmButton = (Button) findViewById(R.id.mumu_sdk_alert_confirm);
        confirmButton.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    /**
     * Only BUTTON_NEGATIVE and BUTTON_POSITIVE are handled, and any other value is ignored.
     * Calling this again for the same button replaces its text and click handler.
     */
    public void setButton(int which, CharSequence text, final DialogInterface.OnClickListener listener) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(text);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal happens first, so the listener runs after the dialog is
                        // already dismissed. A null listener just closes the dialog.
                        dismiss();
                        if (listener != null) {
                            listener.onClick(AlertDialog2.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                break;
            case DialogInterface.BUTTON_POSITIVE:
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(text);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onClick(AlertDialog2.this, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public static class Builder {

        /**
         * Each Builder owns its own Params, and create() reads it at call time. Setters called
         * after create() therefore do not affect dialogs that were already built.
         */
        Params params = new Params();

        public Builder(Context context) {
            params.context = context;
        }

        public Builder setTitleRes(int titleId) {
            // Resolves the resource with the context given to the constructor, so that context
            // must be non-null.
            params.title = params.context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence text) {
            params.title = text;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            params.positiveText = params.context.getText(textResId);
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            params.negativeText = params.context.getText(textResId);
            params.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * The title is placed in the message text view. For either button, null or empty text
         * skips setButton: the negative button then stays hidden and the positive one keeps its
         * layout default. When cancelable is true, touches outside the dialog also cancel it. When
         * it is false, outside-touch behaviour is left at the Dialog default.
         */
        public AlertDialog2 create() {
            final AlertDialog2 dialog = new AlertDialog2(params.context);
            dialog.setMessage(params.title);
            if (!TextUtils.isEmpty(params.negativeText)) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
            }
            if (!TextUtils.isEmpty(params.positiveText)) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
            }
            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.cancelListener);
            return dialog;
        }

        /**
         * Same as create(), but the dialog is also shown before it is returned, so it must be
         * called where showing a window is allowed.
         */
        public AlertDialog2 createAndShow() {
            final AlertDialog2 dialog = create();
            dialog.show();
            return dialog;
        }
    }

    public static class Params {
        public Context context;
        public CharSequence title;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnCancelListener cancelListener;
        /**
         * Defaults to true, so dialogs can be cancelled unless setCancelable(false) is called.
         */
        public boolean cancelable = true;
    }
}
