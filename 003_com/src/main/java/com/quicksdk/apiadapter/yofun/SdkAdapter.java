/*
 * Drives init and exit and routes every hub event for the channel. init creates the splash and
 * registers one HubAction. Its callbacks send the init result to the init notifier, login and
 * logout to UserAdapter, pay results to PayAdapter, and a confirmed quit to the exit notifier.
 * exit asks the hub to quit and depends on onQuit for success. Each failure report has a String
 * overload and a Throwable overload, and the Throwable one logs the stack trace first.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {

    /**
     * Static, so it is copied from channelTag when this class loads.
     */
    static String logTag = ActivityAdapter.channelTag;

    /**
     * Assigned in init, and the same object is unregistered after a confirmed quit.
     */
    HubAction hubAction;
    private boolean showExitDialog = true;
    /**
     * True only after a login result of 0; any other login result and each logout set it false.
     */
    boolean loggedIn = false;
    /**
     * Set when login is cancelled, so that the next onLogout is dropped once instead of being
     * reported as a logout; a successful login clears it.
     */
    public boolean logoutIgnored = false;

    public static SdkAdapter getInstance() {

        return AdapterHolder.instance;
    }

    /**
     * Writes the stack trace into a string so the whole trace goes into one log entry between the
     * begin and end markers.
     */
    public static void printThrowableInfo(Throwable e) {
        Log.e(logTag, "====printThrowableInfo begin====");
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        Log.e(logTag, sw.toString());
        Log.e(logTag, "====printThrowableInfo end====");
    }

    @Override
    public void checkUpdate(Activity activity) {
    }

    @Override
    public void exit(Activity activity) {

        Log.d(logTag, "exit");
        try {
            // The quit result comes later through onQuit. Only an exception thrown here reaches
            // exitFailed, and onQuit(false) reports nothing.
            Api.getInstance().quit(activity);
        } catch (final Exception e) {
            ExCollector.reportError(e, ExNode.EXIT);
            exitFailed(e);
        }

    }

    public void exitFailed(String msg) {

        Log.e(logTag, "exit failed :" + msg);

        if (QuickSDK.getInstance().getExitNotifier() != null) {
            // A null message is sent as "".
            QuickSDK.getInstance().getExitNotifier()
                    .onFailed(msg == null ? "" : msg, "");
        }

    }

    public void exitFailed(Throwable e) {
        Log.e(logTag, "exit failed");
        printThrowableInfo(e);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
        }
    }

    public void exitSuccessed() {
        Log.d(logTag, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

    @Override
    public String getChannelSdkVersion() {
        return "1.0.6";
    }

    @Override
    public String getSdkSubVersion() {
        return "7";
    }

    @Override
    public void init(final Activity activity) {
        Log.d(logTag, "init2");
        try {
            // The splash is created before the HubAction is built and registered.
            Api.getInstance().splashCreate(activity);
            hubAction = new HubActionAdapter() {
                @Override
                public void onInit(int resultCode, String msg) {
                    if (resultCode == 0) {
                        initSuccessed();
                    } else {
                        // Example: code 3 with msg "x" is reported as "code=3 msg=x".
                        initFailed("code=" + resultCode + " msg=" + msg);
                    }
                }

                @Override
                public void onLogin(int resultCode, String msg,
                        UserInfo info) {
                    // Set before the branches, so a cancelled or failed login leaves it false.
                    loggedIn = resultCode == 0;
                    if (resultCode == 0) {
                        logoutIgnored = false;
                        UserAdapter.getInstance().loginSuccessed(activity,
                                info.getUid(), info.getNickName(),
                                info.getToken());
                    } else if (resultCode == 9002) {
                        Log.d(logTag, "Login.EC_USER_CANCEL");
                        // Result 9002 is treated as a user cancel. The flag is set after
                        // loginCanceled so that the next logout event is swallowed.
                        UserAdapter.getInstance().loginCanceled();
                        logoutIgnored = true; // 忽略随后的一次登出回调
                    } else {
                        Log.e(logTag, "登录失败：code=" + resultCode + "msg="
                                + msg);
                        UserAdapter.getInstance().loginFailed(msg);
                    }
                }

                @Override
                public void onLogout() {
                    // Cleared whether the logout is reported or dropped.
                    loggedIn = false;
                    if (logoutIgnored) {
                        logoutIgnored = false;
                    } else {
                        UserAdapter.getInstance().logoutSuccessed();
                    }
                }

                @Override
                public void onPay(int resultCode, String msg, PayInfo info) {
                    if (resultCode == 0) {
                        PayAdapter.getInstance().paySuccessed();
                    } else if (resultCode == 9002) {
                        PayAdapter.getInstance().payCanceled();
                    } else {
                        // The hub's message becomes the failure message. The order reported is
                        // the one PayAdapter stored in pay.
                        PayAdapter.getInstance().payFailed(msg);
                    }
                }

                @Override
                public void onQuit(boolean ok) {
                    // On ok the exit succeeds and the action is unregistered, so no further hub
                    // events reach these callbacks.
                    if (ok) {
                        exitSuccessed();
                        if (hubAction != null) {
                            Api.getInstance().unregister(hubAction);
                        }
                    }
                }
            };
            // Debug mode is switched on for every init, before registration.
            Api.getInstance().setDebugMode(true);
            Api.getInstance().register(hubAction);
        } catch (final Exception e) {
            // An exception in any step of init is reported under the INIT node and then sent to
            // the init notifier.
            ExCollector.reportError(e, ExNode.INIT);
            initFailed(e);
        }
    }

    public void initFailed(String msg) {
        Log.e(logTag, "init failed:" + msg);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier()
                    .onFailed(msg == null ? "" : msg, "");
        }
    }

    public void initFailed(Throwable e) {
        Log.e(logTag, "init failed");
        printThrowableInfo(e);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
        }
    }

    /**
     * Reached only from onInit with result code 0.
     */
    public void initSuccessed() {
        Log.d(logTag, "init successed");
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    @Override
    public boolean isShowExitDialog() {
        // No code here changes showExitDialog, so this returns true.
        return showExitDialog;
    }

    private static class AdapterHolder {
        static SdkAdapter instance = new SdkAdapter();
    }
}
