/*
 * Holds the session and pay state that a channel subclass shares, and is itself the listener for
 * account, pay and SDK answers, so requests that pass it, such as checkLoginState's, answer here.
 * Pay runs through these answers: a "pay" user-type check either calls initPayParams or fails the
 * pending callback. onOrderCreated keeps the order id, marks needPayRefresh and opens PayActivity
 * with the order URL, and onOrderQueried reports success or close. Failures hide loading, show the
 * message and, for pay request codes, fail the pay callback. User facts live in static SdkState
 * fields, which logout resets.
 */
package com.brabevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import com.brabevel.sdk.YYSDK;
import com.brabevel.yysdk.activity.PayActivity;
import com.brabevel.yysdk.bean.UserDataBean;
import com.brabevel.yysdk.callback.ExitCallBack;
import com.brabevel.yysdk.callback.LoginCallBack;
import com.brabevel.yysdk.callback.PayStatusCallBack;

/**
 * State and answers of the BrabeVel channel: the game's activity and callbacks, its dialogs, the
 * order being paid, and the answers of the session, order and user info requests made for it.
 */
public abstract class BaseBrabeVelChannel implements AccountListener, PayListener, SdkListener {
    /** Set once the web pay page has opened. */
    public static boolean channelReady = false;
    public Activity currentActivity;
    public LoginCallBack loginCallBack;
    public FloatWindowDialog floatWindow;
    public LoadingDialog loadingDialog;
    public AccountSwitchDialog accountSwitchDialog;
    public DialogKit.DialogBuilder loadingBuilder;
    public LoginDialog loginDialog;
    public ApiClient logService;
    /** True from a successful login until logout: the float window follows the activity. */
    public boolean loginPending = false;
    /** Set when the pay page opens, so the order is queried when the game resumes. */
    public boolean needPayRefresh = false;
    /**
     * When false, confirming an account switch logs out without reopening the login dialog.
     */
    public boolean switchAccountLoginEnabled = true;
    public String orderNo;
    public String amountText;
    public String goodsId;
    public String goodsName;
    public String callbackUrl;
    public String sign;
    public String roleId;
    public String serverId;
    public int amount;
    public String extra;
    public String orderId;
    /**
     * Handed to PaymentReporter.addOrder when a queried order reports pay_status 1.
     */
    public UserDataBean payBean;
    public PayStatusCallBack payCallback;
    public String payChannel;
    /**
     * Used for pay results only while payCallback is null.
     */
    public PayStatusCallBack pendingCallback;
    public String sdkUserId;
    public String sdkToken;

    /**
     * currentActivity is set before either SDK initializes; both receive the same game id, key and
     * channel id.
     */
    public void init(Activity activity, String gameId, String gameKey, String channelId) {
        currentActivity = activity;
        SdkContext.getInstance().init(activity, gameId, gameKey, channelId);
        YYSDK.getInstance().init(activity, false, gameId, gameKey, channelId);
    }

    /** Shows the loading dialog while the order is created. */
    public void initPayParams() {
        showLoading(true);
    }

    public boolean isLoginBusy() {
        return loginDialog != null && loginDialog.isShowing();
    }

    public void showLoading(boolean show) {
        // Does nothing until loadingDialog is assigned.
        if (loadingDialog == null) return;
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /** A saved session whose user state is unknown is refreshed. */
    public void checkLoginState() {
        // Runs only with a saved token (logout stores an empty one) and a real-name status other
        // than 1; logService must already be set. ApiClient sends the listener name as the
        // user-info token, and the answer lands in onUserInfo.
        if (!OrderStatusCode.getToken().isEmpty() && SdkState.idCardStatus != 1) {
            logService.addNamedListener(OrderStatusCode.getToken(), this);
        }
    }

    public void showExitConfirm(String message, ExitCallBack exitCallBack) {
        // The cancel button has no listener and just closes the alert.
        new AlertDialog.Builder(currentActivity)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> exitCallBack.exit())
                .setNegativeButton("取消", null)
                .show();
    }

    /** Ends the session: the token is dropped and the float window hidden. */
    public void logout() {
        // Dialogs stay open; resetting idCardStatus to 0 lets the next checkLoginState query user
        // info again.
        OrderStatusCode.setToken("");
        SdkState.uid = "";
        SdkState.mobile = "";
        SdkState.idCardStatus = 0;
        loginPending = false;
        if (floatWindow != null) floatWindow.hide();
    }

    private PayStatusCallBack payResultTarget() {
        // payCallback wins; pendingCallback answers only when payCallback is null, and both may be
        // null.
        return payCallback != null ? payCallback : pendingCallback;
    }

    @Override
    public void onUserTypeQueried(UserDataBean response, String query) {
        SdkState.idCardStatus = response.getIs_idcard();
        // The status is stored for every query, whatever its tag; a failed pay check notifies
        // pendingCallback only, not payCallback.
        if (!"pay".equals(query)) return;
        if (SdkState.idCardStatus == 1) {
            initPayParams();
        } else {
            Toast.makeText(currentActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
            if (pendingCallback != null) pendingCallback.payFailed();
        }
    }

    @Override
    public void onUserInfo(UserDataBean response) {
        SdkState.idCardStatus = response.getIs_idcard();
        // A reply without a mobile keeps the stored one.
        if (response.getMobile() != null) SdkState.mobile = response.getMobile();
    }

    /** Opens the order's pay page; the order is queried when the game resumes. */
    @Override
    public void onOrderCreated(UserDataBean response) {
        showLoading(false);
        orderId = response.getOrder_id();
        payChannel = response.getPayChannel();
        needPayRefresh = true;
        currentActivity.startActivity(new Intent(currentActivity, PayActivity.class).putExtra("url", response.getUrl()));
    }

    @Override
    public void onOrderQueried(UserDataBean response) {
        PayStatusCallBack target = payResultTarget();
        // Only pay_status 1 counts as paid, and the order is reported before the callback runs;
        // with no callback set, only the callback step is skipped.
        if (response.getPay_status() == 1) {
            PaymentReporter.getInstance().addOrder(currentActivity, payBean);
            if (target != null) target.paySuccessful();
        } else if (target != null) {
            target.closePay();
        }
    }

    @Override
    public void onRequestFailed(int requestCode, UserDataBean response) {
        showLoading(false);
        // No toast is shown when there is no activity or the reply has no message.
        if (currentActivity != null && response.getMessage() != null) {
            currentActivity.runOnUiThread(() -> Toast.makeText(currentActivity, response.getMessage(), Toast.LENGTH_SHORT).show());
        }
        // Request codes 4000 to 4999 count as pay requests: e.g. 4001 fails the pay callback,
        // while 3999 or 5000 only toast.
        if (requestCode >= 4000 && requestCode < 5000 && payResultTarget() != null) payResultTarget().payFailed();
    }

    @Override
    public void onRealNameVerified(UserDataBean response) {
        SdkState.idCardStatus = response.getIs_idcard();
    }

    @Override
    public void onAccountChanged(UserDataBean response) {
    }

    @Override
    public void onMobileUpdated(UserDataBean response) {
        SdkState.mobile = response.getMobile();
    }

    @Override
    public void onMobileChanged(UserDataBean response) {
        SdkState.mobile = response.getMobile();
    }

    @Override
    public void onMobileBound(UserDataBean response) {
        SdkState.mobile = response.getMobile();
    }

    /**
     * The remaining pay answers are received but ignored here.
     */
    @Override
    public void onOrderPaid(UserDataBean response) {
    }

    @Override
    public void onPayCodeQueried(UserDataBean response) {
    }

    @Override
    public void onOrderDetailSubmitted(UserDataBean response) {
    }

    @Override
    public void onOrderSubmitted(UserDataBean response) {
    }
}
