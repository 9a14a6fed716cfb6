/*
 * Shows a dialog with a message taken from a string resource and up to two buttons. The static
 * factories set the type, message and optional callback before showing it. Type TYPE_ONLY_CONFIRM
 * hides button 1 and leaves only button 2, which just dismisses the dialog. Any other type wires
 * button 1 to onConfirm and button 2 to onCancel.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.AlertDialog2;

/**
 * @Description: 二次确认弹窗
 */

public class ConfirmDialog extends DialogFragment {

    /**
     * 仅提示
     * 隐藏确认按钮，只保留另一个按钮
     */
    public static void showOnlyConfirm(FragmentActivity context, int msg) {
        // No listener is set, so the remaining button only dismisses the dialog.
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setType(TYPE_ONLY_CONFIRM);
        dialog.setMessageRes(msg);

        dialog.show(context.getSupportFragmentManager(), AlertDialog2.class.getSimpleName());
        // Applied after show() is called. Cancelling with the back key calls neither callback.
        dialog.setCancelable(true);
    }

    /**
     * 提示并二次确认，确认与取消均回调
     */
    public static void showConfirmAndCancel(FragmentActivity context, int msg, ConfirmCallback listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setType(TYPE_CONFIRM_AND_CANCEL);
        dialog.setMessageRes(msg);
        dialog.setListener(listener);

        dialog.show(context.getSupportFragmentManager(), AlertDialog2.class.getSimpleName());
        dialog.setCancelable(true);
    }

    private ConfirmCallback listener;
    /**
     * Starts as an empty string, so equals() never sees null. Any value other than
     * TYPE_ONLY_CONFIRM is handled like TYPE_CONFIRM_AND_CANCEL.
     */
    private String type = "";
    private static final String TYPE_ONLY_CONFIRM = "type_only_confirm"; // 只提示

    private static final String TYPE_CONFIRM_AND_CANCEL = "type_confirm_and_cancel"; // 并二次确认

    /**
     * -1 means no message was set, and the subtitle then keeps the text from the layout.
     */
    private int messageResId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NORMAL, R.style.MuMuSdkConfirmDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as QuitDialog. It is inflated without a parent, and the container
        // is ignored.
        return View.inflate(getContext(), R.layout.mumu_sdk_confirm_quit, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView mTvSubtitle = view.findViewById(R.id.mumu_sdk_subtitle);
        View confirmButton = view.findViewById(R.id.mumu_sdk_input_button_1);
        View cancelButton = view.findViewById(R.id.mumu_sdk_input_button_2);

        // Each view is null-checked, so a layout without one of these ids still works.
        if (mTvSubtitle != null && messageResId != -1) {
            mTvSubtitle.setText(messageResId);
        }

        if (confirmButton != null) {
            if (type.equals(TYPE_ONLY_CONFIRM)) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before the callback runs, so the callback cannot find the
                        // dialog still showing.
                        dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
            }
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    private void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setMessageRes(int msg) {
        this.messageResId = msg;
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
