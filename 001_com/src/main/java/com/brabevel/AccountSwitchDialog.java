/*
 * Shows a prompt with a switch button and a cancel button in one column; cancel only closes it,
 * while switch runs switchAccount against the shared channel singleton. The caller sets the public
 * callback field, and if it is left null the game is not told about the switch.
 */
package com.brabevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.yysdk.callback.LoginCallBack;

/**
 * Asks before switching account. On confirm the session ends, the game is told to switch, and the
 * login dialog opens when the game allows it.
 */
public class AccountSwitchDialog extends Dialog {
    public LoginCallBack callback;
    public final Button confirmButton;

    public AccountSwitchDialog(Context context, Activity activity, int theme) {
        super(activity, theme);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText("确认切换账号吗？");
        layout.addView(message);
        confirmButton = new Button(activity);
        confirmButton.setText("切换");
        confirmButton.setOnClickListener(v -> switchAccount());
        layout.addView(confirmButton);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        layout.addView(cancel);
        setContentView(layout);
    }

    private void switchAccount() {
        dismiss();
        BrabeVelChannel channel = BrabeVelChannel.getInstance();
        // Logout runs first, so the game's switchAccount callback already sees an empty token and
        // cleared user state; the login dialog then reopens only while switchAccountLoginEnabled
        // is true, which is its default.
        channel.logout();
        if (callback != null) callback.switchAccount();
        if (channel.switchAccountLoginEnabled) channel.showLoginDialog();
    }
}
