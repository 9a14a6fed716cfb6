package com.obbedex.services.data;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obbedex.services.data.bean.DeviceInfo;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.MessageInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.ExternalRepository;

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
        syncClient();
    }

    /** Hands the stored device id and the current account's token to the API client. */
    private void syncClient() {
        LoginInfo info = dataManager.getActiveLogin();
        MumuApiClient.getInstance().setDeviceId(dataManager.getDeviceId());
        MumuApiClient.getInstance().setUserToken(info != null ? info.getToken() : null);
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
     * Built on the context last passed to getInstance(Context), else on the SDK's application.
     */
    public static UserDataManager getInstance() {
        if (instance == null) {
            if (appContext == null && MuMuApiImpl.getApplication() != null) {
                appContext = MuMuApiImpl.getApplication().getApplicationContext();
            }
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

    /** True when the pre-release servers were chosen in the SDK's settings. */
    public static boolean isPreRelease() {
        return ExternalRepository.isUsingPreReleaseService(appContext);
    }

    /**
     * True while this game holds no signed-in account of its own, so the accounts shared by other
     * games are offered.
     */
    public boolean isShareLoginEnabled() {
        return !isLoggedIn();
    }

    /** True while there is no signed-in account whose token could sign in again. */
    public boolean isAutoLoginDisabled() {
        return !isLoggedIn();
    }

    public void saveUserCenterInfo(UserCenterInfo info) {
        dataManager.saveUserCenterInfo(info);
    }

    @Nullable
    public UserCenterInfo getUserCenterInfo(int uid) {
        return dataManager.getUserCenterInfo(uid);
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
        syncClient();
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
        syncClient();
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
            syncClient();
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
            syncClient();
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
        syncClient();
    }

    public void resetDeviceInfo() {
        dataManager.clearDeviceInfo();
        syncClient();
    }

    public String getClientId() {
        return dataManager.getClientId();
    }

    public void resetClientId() {
        dataManager.clearClientId();
        dataManager.generateClientId();
        MumuApiClient.getInstance().setClientId(dataManager.getClientId());
    }

    public void saveMessageInfo(MessageInfo info) {
        dataManager.saveMessage(info);
    }

    @Nullable
    public MessageInfo getMessageInfo(int uid) {
        return dataManager.getMessage(uid);
    }
}
