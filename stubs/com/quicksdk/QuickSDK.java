/*
 * Stand-in for the QuickSDK framework's entry (outside code, not served by a registry): it keeps
 * the game's result notifiers and, as the framework does, finds the channel's adapters by name
 * (com.quicksdk.apiadapter.yofun.<X>Adapter and its static getInstance()) and hands the game's
 * calls to them. Only what the project's adapters and the stand-in host call.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Context;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;

import java.util.UUID;

public class QuickSDK {

    public interface InitNotifier {
        void onSuccess();

        void onFailed(String message, String trace);
    }

    public interface LoginNotifier {
        void onSuccess(UserInfo userInfo);

        void onCancel();

        void onFailed(String message, String trace);
    }

    public interface LogoutNotifier {
        void onSuccess();

        void onFailed(String message, String trace);
    }

    public interface PayNotifier {
        void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

        void onCancel(String cpOrderId);

        void onFailed(String cpOrderId, String message, String trace);
    }

    public interface ExitNotifier {
        void onSuccess();

        void onFailed(String message, String trace);
    }

    private static final String ADAPTER_PACKAGE = "com.quicksdk.apiadapter.yofun.";
    private static final QuickSDK instance = new QuickSDK();

    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private PayNotifier payNotifier;
    private ExitNotifier exitNotifier;

    public static QuickSDK getInstance() {
        return instance;
    }

    /** The channel's adapter of that kind, found by its class name. */
    static <T> T adapter(String kind, Class<T> type) {
        try {
            Class<?> adapterClass = Class.forName(ADAPTER_PACKAGE + kind + "Adapter");
            return type.cast(adapterClass.getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("channel has no " + kind + "Adapter", e);
        }
    }

    /** Runs once the application starts, before any other adapter is asked for. */
    public void onApplicationInit(Context context) {
        AppConfig.getInstance().init(context);
        adapter("Activity", IActivityAdapter.class).onApplicationInit(context);
    }

    public void init(Activity activity) {
        adapter("Activity", IActivityAdapter.class).onCreate(activity);
        adapter("Sdk", ISdkAdapter.class).init(activity);
    }

    public void login(Activity activity) {
        adapter("User", IUserAdapter.class).login(activity);
    }

    public void logout(Activity activity) {
        adapter("User", IUserAdapter.class).logout(activity);
    }

    /** The framework numbers the order itself; there is no channel order id before the channel pays. */
    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        adapter("Pay", IPayAdapter.class).pay(activity, UUID.randomUUID().toString(), null, orderInfo, roleInfo);
    }

    public void exit(Activity activity) {
        adapter("Sdk", ISdkAdapter.class).exit(activity);
    }

    public InitNotifier getInitNotifier() {
        return initNotifier;
    }

    public void setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public void setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }
}
