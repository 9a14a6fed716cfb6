/*
 * Shows the saved accounts in a vertical list above one button, and logs in with the token of the
 * account picked. The list adapter gets this dialog as its AccountActionListener, so picks and an
 * emptied list come back here. A pick shows the shared loading dialog and sends verifyToken with
 * this dialog as AuthListener: success goes to LoginDialog.finishLogin, and failure hides the
 * loading dialog and toasts the message. The button and an empty list both end in onEmpty, which
 * swaps this dialog for the login dialog.
 */
package com.brabevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.yysdk.bean.AccountDataBean;
import com.brabevel.yysdk.bean.UserDataBean;

/**
 * The accounts signed in on this device, newest first: picking one logs in with its token;
 * "other account" opens the login dialog.
 */
public class AccountDialog extends Dialog implements AccountActionListener, AuthListener {
    public final Activity activity;
    public final ApiServiceImpl service = new ApiServiceImpl();
    public final RecyclerView list;
    public final AccountListAdapter adapter;
    public final Button otherButton;

    public AccountDialog(Context context, Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AccountListAdapter(activity, this);
        list.setAdapter(adapter);
        layout.addView(list);
        otherButton = new Button(activity);
        otherButton.setText("其他账号");
        otherButton.setOnClickListener(v -> onEmpty());
        layout.addView(otherButton);
        setContentView(layout);
        // Back presses and outside taps cannot close it, so the player leaves only by picking an
        // account or pressing the button.
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the dialog appears, any loading indicator still showing is cleared so the list
        // can be used.
        BrabeVelChannel.getInstance().showLoading(false);
    }

    @Override
    public void onAccountSelected(AccountDataBean account) {
        BrabeVelChannel.getInstance().showLoading(true);
        // The loading dialog stays up until the token answer arrives; onRequestFailed hides it on
        // failure.
        service.verifyToken(account.getToken(), this);
    }

    /** No account left (or another wanted): the login dialog takes over. */
    @Override
    public void onEmpty() {
        // Posting to the main looper runs the dismiss and the next dialog on the UI thread,
        // whatever thread calls onEmpty.
        new Handler(Looper.getMainLooper()).post(() -> {
            dismiss();
            BrabeVelChannel.getInstance().showLoginDialog();
        });
    }

    @Override
    public void onRequestFailed(int requestCode, UserDataBean response) {
        BrabeVelChannel.getInstance().showLoading(false);
        Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTokenVerified(UserDataBean response) {
        LoginDialog.finishLogin(this, response);
    }

    /**
     * These callbacks stay empty because verifyToken is the only request this dialog sends.
     */
    @Override
    public void onMobileRegistered(UserDataBean response) {
    }

    @Override
    public void onSmsLogin(UserDataBean response) {
    }

    @Override
    public void onPasswordLogin(UserDataBean response) {
    }

    @Override
    public void onChannelDataReported(UserDataBean response) {
    }

    @Override
    public void onOauthLogin(UserDataBean response) {
    }
}
