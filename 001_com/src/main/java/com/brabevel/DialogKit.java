/*
 * A fluent builder: each setter returns the builder so calls chain, and every create call makes a
 * new Dialog from the stored values, looking its resources up by name through MappingDerUtil.
 */
package com.brabevel;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brabevel.yysdk.utils.MappingDerUtil;

/**
 * Builds the SDK's small message dialogs.
 */
public class DialogKit {
    public static class DialogBuilder {
        private final Context context;
        /**
         * Empty by default, so the message view is blanked when no message is set.
         */
        private String message = "";
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Stays 0 unless setLayout is called, and setContentView cannot inflate a layout id of 0,
         * so set it before create.
         */
        private int layout;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public DialogBuilder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        /** The layout's dialog_message view shows the message. */
        public Dialog create() {
            Dialog dialog = new Dialog(context, MappingDerUtil.getResource(context, "style", "common_dialog"));
            dialog.setContentView(layout);
            TextView text = dialog.findViewById(MappingDerUtil.getResource(context, "id", "dialog_message"));
            // A layout without a dialog_message view still builds; the message is just not shown.
            if (text != null) text.setText(message);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
