package com.obbedex.services.data;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obbedex.services.data.bean.DeviceInfo;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.MessageInfo;

import java.util.ArrayList;

/**
 * The app settings given to init (app id and key, debug) and the current account, over the one
 * DataManager store. The single-letter members are the names the 003 login page calls.
 */
public class UserDataManager {
    private static volatile UserDataManager instance;
    private static Context appContext;
    private static String appId;
    private static String appKey;

    private final DataManager dataManager;

    private UserDataManager(Context context) {
        dataManager = DataManager.getInstance(context);
    }

    public static void init(boolean isDebug, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static UserDataManager getInstance(Context context) {
        appContext = context.getApplicationContext();
        return getInstance();
    }

    /**
     * Built on the context last passed to getInstance(Context).
     */
    public static UserDataManager getInstance() {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new UserDataManager(appContext);
                }
            }
        }
        return instance;
    }

    public static UserDataManager a() {
        return getInstance();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getGameId() {
        return appId;
    }

    /**
     * The current account: the stored login marked prior, or null.
     */
    @Nullable
    public LoginInfo getLoginInfo() {
        return dataManager.getActiveLogin();
    }

    public LoginInfo b() {
        return getLoginInfo();
    }

    /**
     * Stores the login as the current account. The account that was current before, if another
     * uid, stays in the list but is no longer current.
     */
    public void saveLoginInfo(LoginInfo info) {
        LoginInfo previous = dataManager.getActiveLogin();
        if (previous != null && previous.getUid() != info.getUid()) {
            previous.setPriorLogin(false);
            dataManager.saveLogin(previous);
        }
        info.setPriorLogin(true);
        dataManager.saveLogin(info);
    }

    public void a(LoginInfo info) {
        saveLoginInfo(info);
    }

    public void c(LoginInfo info) {
        saveLoginInfo(info);
    }

    /**
     * All stored accounts, the current one first.
     */
    public ArrayList<LoginInfo> getLoginInfos() {
        return dataManager.getLoginList();
    }

    /**
     * Removes the account; if it was current, the next stored one becomes current.
     */
    public void removeAccount(LoginInfo info) {
        dataManager.removeLogin(info);
    }

    /**
     * The current account's uid, 0 without one.
     */
    public int getCurrentUserId() {
        LoginInfo info = getLoginInfo();
        return info != null ? info.getUid() : 0;
    }

    @Nullable
    public String getMobile() {
        LoginInfo info = getLoginInfo();
        return info != null ? info.getMobile() : null;
    }

    /**
     * The current account's id as the user signs in with it (its uid), or null.
     */
    @Nullable
    public String getAccount() {
        LoginInfo info = getLoginInfo();
        return info != null ? String.valueOf(info.getUid()) : null;
    }

    @Nullable
    public String getDisplayName() {
        LoginInfo info = getLoginInfo();
        return info != null ? info.getUsername() : null;
    }

    /**
     * True while the current account has a token and is marked logged in.
     */
    public boolean isLoggedIn() {
        return dataManager.getValidLogin() != null;
    }

    public void clearToken() {
        LoginInfo info = getLoginInfo();
        if (info != null) {
            info.setToken(null);
            dataManager.saveLogin(info);
        }
    }

    public void clearLoginState() {
        LoginInfo info = getLoginInfo();
        if (info != null) {
            info.setLogin(false);
            dataManager.saveLogin(info);
        }
    }

    /**
     * Logs the account out: its token and login state are cleared, the account stays listed.
     */
    public void clearLoginInfo(LoginInfo info) {
        if (info != null) {
            info.setLogin(false);
            info.setToken(null);
            dataManager.saveLogin(info);
        }
    }

    @Nullable
    public String getDeviceId() {
        return dataManager.getDeviceId();
    }

    @Nullable
    public DeviceInfo getDeviceInfo() {
        return dataManager.getDeviceInfo();
    }

    public void saveDevice(String deviceId, String deviceKey) {
        dataManager.saveDeviceInfo(deviceId, deviceKey);
    }

    public void resetDeviceInfo() {
        dataManager.clearDeviceInfo();
    }

    public String getClientId() {
        return dataManager.getClientId();
    }

    public void resetClientId() {
        dataManager.clearClientId();
        dataManager.generateClientId();
    }

    public void saveMessageInfo(MessageInfo info) {
        dataManager.saveMessage(info);
    }

    @Nullable
    public MessageInfo getMessageInfo(int uid) {
        return dataManager.getMessage(uid);
    }
}
