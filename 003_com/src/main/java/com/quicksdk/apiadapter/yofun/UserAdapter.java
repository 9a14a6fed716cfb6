/*
 * Connects QuickSDK's user interface to the hub's Api through one shared instance. login and
 * logout only start the hub's flow, and its answers return later through the four result methods.
 * Each result updates userInfo and then calls QuickSDK's login or logout notifier, if the game has
 * registered one. A thrown exception is reported to ExCollector and turned into a failure at once.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;

/**
 * Login and logout go to the hub; their results come back through SdkAdapter's listener, which
 * calls loginSuccessed, loginCanceled, loginFailed or logoutSuccessed.
 */
public class UserAdapter implements IUserAdapter {
    /**
     * Every log line uses the channel tag, so this adapter's output sits with the rest of the
     * channel's.
     */
    private String logTag = ActivityAdapter.channelTag;
    /** The user of the last successful login, until logout. */
    private UserInfo userInfo;

    /**
     * The holder class is loaded on the first call, so the instance is built then, once, under the
     * JVM's class-initialization lock.
     */
    public static UserAdapter getInstance() {
        return AdapterHolder.instance;
    }

    @Override
    public void login(Activity activity) {
        Log.d(logTag, "login");
        try {
            // A normal return only means the flow started; the outcome arrives later through
            // loginSuccessed, loginCanceled or loginFailed.
            Api.getInstance().login(activity);
        } catch (final Exception e) {
            ExCollector.reportError(e, ExNode.LOGIN);
            // Only a synchronous throw ends up here, so the game gets onFailed before login
            // returns, with the exception's message.
            loginFailed(e.getMessage());
        }
    }

    @Override
    public void logout(Activity activity) {
        Log.d(logTag, "logout");
        try {
            Api.getInstance().logout(activity);
        } catch (final Exception e) {
            ExCollector.reportError(e, ExNode.LOGOUT);
            Log.e(logTag, "logout failed");
            SdkAdapter.printThrowableInfo(e);
            if (QuickSDK.getInstance().getLogoutNotifier() != null) {
                // userInfo is left unchanged here, so getUserInfo still returns the logged-in user
                // after a failed logout.
                QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
            }
        }
    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        // Null before the first successful login and again after logoutSuccessed.
        return userInfo;
    }

    public void loginSuccessed(Activity activity, String uid, String nickName, String token) {
        Log.d(logTag, "login successed");
        // A fresh object on each success replaces the previous user rather than changing it.
        userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setUserName(nickName);
        userInfo.setToken(token);
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
        }
    }

    public void loginCanceled() {
        Log.d(logTag, "login canceled");
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onCancel();
        }
    }

    public void loginFailed(String msg) {
        Log.e(logTag, "login failed: " + msg);
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            // A null message is passed on as "", so the notifier never receives null.
            QuickSDK.getInstance().getLoginNotifier()
                    .onFailed(msg == null ? "" : msg, "");
        }
    }

    public void logoutSuccessed() {
        Log.d(logTag, "logout successed");
        // Cleared before the notifier runs, so getUserInfo already returns null inside onSuccess.
        userInfo = null;
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        }
    }

    private static class AdapterHolder {
        static UserAdapter instance = new UserAdapter();
    }
}
