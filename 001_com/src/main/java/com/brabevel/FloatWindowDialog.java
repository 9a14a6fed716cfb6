/*
 * Shows a small blue text label at the left edge of the activity's content view. Tapping it runs
 * the optional click listener and then opens the shared account switch dialog with the current
 * login callback. The first show adds the label; later calls only switch it between visible and
 * gone.
 */
package com.brabevel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabevel.yysdk.callback.LoginCallBack;

/**
 * The float button over the game while a user is signed in; a tap asks to switch account.
 */
public class FloatWindowDialog {
    public final Activity activity;
    public final TextView button;
    public LoginCallBack callback;
    public View.OnClickListener clickListener;

    /**
     * The context argument is unused. The label is built on the activity and starts gone, so
     * nothing appears until show is called.
     */
    public FloatWindowDialog(Context context, Activity activity) {
        this.activity = activity;
        button = new TextView(activity);
        button.setText("账号");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        button.setPadding(24, 24, 24, 24);
        button.setVisibility(View.GONE);
        // The custom listener runs first. The account switch dialog then opens on every tap,
        // whether or not a listener is set.
        button.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onClick(v);
            showAccountSwitch();
        });
    }

    public void show() {
        // The label is added only when it has no parent, so repeated calls never add it twice.
        if (button.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        button.setVisibility(View.VISIBLE);
    }

    public void hide() {
        button.setVisibility(View.GONE);
    }

    /**
     * Both checks are needed because hide leaves the label attached but gone.
     */
    public boolean isShowing() {
        return button.getParent() != null && button.getVisibility() == View.VISIBLE;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        callback = loginCallBack;
    }

    /**
     * This has the same effect as setLoginCallBack; both write the one callback field.
     */
    public void setCallback(LoginCallBack loginCallBack) {
        callback = loginCallBack;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void showAccountSwitch() {
        // The callback is copied when the label is tapped, so a callback set after construction
        // still reaches the dialog.
        AccountSwitchDialog dialog = BrabeVelChannel.getInstance().accountSwitchDialog;
        dialog.callback = callback;
        dialog.show();
    }
}
