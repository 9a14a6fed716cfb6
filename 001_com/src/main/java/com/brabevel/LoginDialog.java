/*
 * Builds a vertical login form in code and sends each button's request through an ApiServiceImpl,
 * with the dialog as listener. Password login, register and SMS login show the channel's loading
 * spinner first. Every success callback except the channel report ends in finishLogin, while a
 * failure hides the spinner and shows the server message as a toast. The dialog cannot be
 * cancelled, so in the shown code only a successful login dismisses it.
 */
package com.brabevel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevel.yysdk.bean.UserDataBean;

/**
 * The BrabeVel login: account and password (log in or register), or mobile and SMS code.
 */
public class LoginDialog extends Dialog implements AuthListener, RegisterListener {
    public final Activity activity;
    public final ApiServiceImpl service = new ApiServiceImpl();
    public final EditText accountInput;
    public final EditText passwordInput;
    public final Button loginButton;
    public final Button registerButton;
    public final EditText mobileInput;
    public final EditText codeInput;
    public final Button sendCodeButton;
    public final Button smsLoginButton;
    public final TextView infoText;

    /**
     * The context argument is unused; the dialog and its views are built on the activity.
     */
    public LoginDialog(Context context, Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Created before the inputs but added to the layout last, so it sits below all the
        // buttons.
        infoText = new TextView(activity);
        accountInput = input(layout, "账号", InputType.TYPE_CLASS_TEXT);
        passwordInput = input(layout, "密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginButton = button(layout, "登录");
        registerButton = button(layout, "注册");
        mobileInput = input(layout, "手机号", InputType.TYPE_CLASS_PHONE);
        codeInput = input(layout, "验证码", InputType.TYPE_CLASS_NUMBER);
        sendCodeButton = button(layout, "获取验证码");
        smsLoginButton = button(layout, "验证码登录");
        layout.addView(infoText);
        setContentView(layout);
        setCancelable(false);
        // Field values are read at click time and trimmed, so " user " is sent as "user".
        loginButton.setOnClickListener(v -> request(() -> service.passwordLogin(text(accountInput), text(passwordInput), this)));
        registerButton.setOnClickListener(v -> request(() -> service.register(text(accountInput), text(passwordInput), this)));
        // Sending a code shows no spinner, unlike the other three buttons. Its result arrives on
        // the same listener.
        sendCodeButton.setOnClickListener(v -> service.sendSmsCode(text(mobileInput), "login", this));
        smsLoginButton.setOnClickListener(v -> request(() -> service.smsLogin(text(mobileInput), text(codeInput), this)));
    }

    private EditText input(LinearLayout layout, String hint, int type) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setInputType(type);
        layout.addView(input);
        return input;
    }

    private Button button(LinearLayout layout, String label) {
        Button button = new Button(activity);
        button.setText(label);
        layout.addView(button);
        return button;
    }

    private static String text(EditText input) {
        return input.getText().toString().trim();
    }

    /**
     * Shows the spinner, then starts the call. The matching success or failure callback hides it
     * again.
     */
    private void request(Runnable call) {
        BrabeVelChannel.getInstance().showLoading(true);
        call.run();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides any spinner still showing when the dialog comes on screen.
        BrabeVelChannel.getInstance().showLoading(false);
    }

    /**
     * Joins the two values with one space, so "10" and "3" give "10 3".
     */
    public void updateInfo(String inTime, String inTotal) {
        infoText.setText(inTime + " " + inTotal);
    }

    /** Keeps the user's session, hands the token to the game and shows the float window. */
    static void finishLogin(Dialog dialog, UserDataBean bean) {
        // The spinner is hidden and the user saved before the dialog is dismissed. The game's
        // login callback and onLoginSuccess therefore run with the session already stored.
        BrabeVelChannel channel = BrabeVelChannel.getInstance();
        channel.showLoading(false);
        channel.saveUserData(bean);
        dialog.dismiss();
        channel.loginCallBack.login(bean.getOauth_token());
        channel.onLoginSuccess();
    }

    @Override
    public void onRequestFailed(int requestCode, UserDataBean response) {
        BrabeVelChannel.getInstance().showLoading(false);
        // The message comes from the response; requestCode is not used.
        Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPasswordLogin(UserDataBean response) {
        finishLogin(this, response);
    }

    @Override
    public void onSmsLogin(UserDataBean response) {
        finishLogin(this, response);
    }

    @Override
    public void onMobileRegistered(UserDataBean response) {
        finishLogin(this, response);
    }

    @Override
    public void onTokenVerified(UserDataBean response) {
        finishLogin(this, response);
    }

    @Override
    public void onOauthLogin(UserDataBean response) {
        finishLogin(this, response);
    }

    @Override
    public void onRegistered(UserDataBean response) {
        finishLogin(this, response);
    }

    @Override
    public void onRandomRegistered(UserDataBean response) {
        finishLogin(this, response);
    }

    /**
     * Channel report results need no action here.
     */
    @Override
    public void onChannelDataReported(UserDataBean response) {
    }
}
