/*
 * Shows a quit-confirmation dialog with the same layout and style as ConfirmDialog, but with the
 * button roles swapped. Button 1 only dismisses, and button 2 dismisses and then calls the
 * listener's onConfirm. The listener is set only through showQuitConfirm, before the dialog is
 * shown.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.R;
import com.obbedex.services.view.AlertDialog2;

/**
 * @Description: 退出确认弹窗
 */

public class QuitDialog extends DialogFragment {

    public static void showQuitConfirm(FragmentActivity context, QuitCallback listener) {
        QuitDialog dialog = new QuitDialog();
        dialog.setListener(listener);

        dialog.show(context.getSupportFragmentManager(), AlertDialog2.class.getSimpleName());
        // Cancelling with the back key dismisses without calling the listener.
        dialog.setCancelable(true);
    }

    private QuitCallback listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MuMuSdkConfirmDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.mumu_sdk_confirm_quit, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These ids are used the opposite way round from ConfirmDialog: here button 1 cancels and
        // button 2 confirms.
        View cancelButton = view.findViewById(R.id.mumu_sdk_input_button_1);
        View confirmButton = view.findViewById(R.id.mumu_sdk_input_button_2);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Not null-checked, so showQuitConfirm must be given a non-null listener.
                    listener.onConfirm();
                }
            });
        }
    }

    private void setListener(QuitCallback listener) {
        this.listener = listener;
    }

    public interface QuitCallback {
        void onConfirm();
    }
}
