/*
 * Holds one process-wide object that fronts the SDK's local storage. Login records, the device id
 * and key, and the client id live in SQLite stores, while user-center and message data live in
 * file caches. Writes that change login or device state end in syncClient, which pushes the
 * current device id and the active login's token into MumuApiClient and resets
 * LoginManager.cachedLogin. Device info and the client id are also kept in fields after their
 * first read, so later reads skip the database until a save or clear replaces them.
 */
package com.obbedex.services.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.data.bean.DeviceInfo;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.MessageInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.crypto.CryptoUtil;
import com.obbedex.services.data.db.ClientIdStore;
import com.obbedex.services.data.db.DeviceInfoStore;
import com.obbedex.services.data.db.LoginInfoStore;
import com.obbedex.services.data.filecache.MessageFileCache;
import com.obbedex.services.data.filecache.UserCenterFileCache;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.login.LoginManager;

import java.util.ArrayList;

public class DataManager {
    /**
     * Set once under the class lock; volatile, so a thread that sees it non-null also sees the
     * stores built in the constructor.
     */
    private static volatile DataManager instance;

    /**
     * Memory copy of the stored device row; null means not loaded yet or nothing stored, and the
     * next read goes back to the store.
     */
    private DeviceInfo deviceInfo;
    private String clientId;

    private LoginInfoStore loginStore;
    private DeviceInfoStore deviceStore;
    private UserCenterFileCache userCenterCache;
    private MessageFileCache messageCache;
    private ClientIdStore clientIdStore;

    private DataManager(Context context) {
        // Both file caches receive this id, read from the app's meta-data under the key shown.
        String cacheId = MuMuApi.getMetaData(context, "mumu.sdk.app_id");
        loginStore = new LoginInfoStore(context);
        deviceStore = new DeviceInfoStore(context);
        userCenterCache = new UserCenterFileCache(context, cacheId);
        messageCache = new MessageFileCache(context, cacheId);
        clientIdStore = new ClientIdStore(context);
    }

    public static DataManager getInstance(Context context) {
        // Double-checked locking: only the first call builds the instance, and the context passed
        // on any later call is ignored.
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(context);
                }
            }
        }
        return instance;
    }

    @Nullable
    public LoginInfo getActiveLogin() {
        return loginStore.getActiveLogin();
    }

    @Nullable
    public LoginInfo getValidLogin() {
        // Beyond being the prior-login row, the record also needs a non-empty token and its login
        // flag set; rows left by clearLogins fail this check.
        LoginInfo info = loginStore.getActiveLogin();
        if (info != null
                && !TextUtils.isEmpty(info.getToken())
                && info.isLogin()) {
            return info;
        }
        return null;
    }

    public void saveLogin(LoginInfo info) {
        loginStore.saveLogin(info);
        // Every save refreshes the API client, so its token follows whichever record is now
        // active.
        syncClient();
    }

    /** Screens that write here directly, not through UserDataManager, also reach the API client and LoginManager. */
    private void syncClient() {
        LoginInfo info = getActiveLogin();
        LoginManager.cachedLogin = null;
        // getDeviceId may load the device row from the store here if the field is still empty.
        MumuApiClient.getInstance().setDeviceId(getDeviceId());
        MumuApiClient.getInstance().setUserToken(info != null ? info.getToken() : null);
    }

    public void removeLogin(LoginInfo info) {
        // Read before the delete, because afterwards the removed record can no longer be found as
        // the active one.
        LoginInfo oldActive = getActiveLogin();
        loginStore.removeLogin(info);

        // 当删除的优先登录不为空且是被删除的用户时，切换下一个为登录态
        ArrayList<LoginInfo> loginList = getLoginList();
        if (oldActive != null
                && oldActive.getUid() == info.getUid()
                && loginList.size() > 0) {
            // getLoginList puts prior-login records first, so index 0 is another prior record if
            // one exists, else the first row read; saving it with the prior flag gives its row
            // flag 1 and makes it the new active login.
            LoginInfo nextInfo = loginList.get(0);
            nextInfo.setPriorLogin(true);
            saveLogin(nextInfo);
        }
        // Runs in every case; when the active login was removed and nothing was promoted, this
        // sets the client's token to null.
        syncClient();
    }

    public void clearLogins() {
        ArrayList<LoginInfo> loginList = loginStore.getLoginList();
        if (loginList.isEmpty()) {
            return;
        }
        // Records keep their prior-login flag, so getActiveLogin still returns one afterwards
        // while getValidLogin returns null; each saveLogin also re-syncs the client.
        for (LoginInfo loginInfo : loginList) {
            loginInfo.setLogin(false);
            loginInfo.setToken(null);
            saveLogin(loginInfo);
        }
    }

    @NonNull
    public ArrayList<LoginInfo> getLoginList() {
        return loginStore.getLoginList();
    }

    @Nullable
    public String getDeviceId() {
        // While no device row exists the field stays null, so every call queries the store again.
        if (deviceInfo == null) {
            deviceInfo = getDeviceInfo();
        }
        return deviceInfo != null ? deviceInfo.deviceId : null;
    }

    @Nullable
    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = deviceStore.getDeviceInfo();
        }
        return deviceInfo;
    }

    public void saveDeviceInfo(String deviceId, String deviceKey) {
        // Clears the old row and the client's device id first; syncClient below then pushes the
        // new id.
        clearDeviceInfo();

        deviceInfo = new DeviceInfo(deviceId, deviceKey);
        deviceStore.saveDeviceInfo(deviceInfo);
        syncClient();
    }

    public void clearDeviceInfo() {
        deviceStore.clearDeviceInfo();
        deviceInfo = null;
        MumuApiClient.getInstance().setDeviceId(null);
    }

    /**
     * 获取 SDK 中的 ClientId
     */
    @NonNull
    public String getClientId() {
        // Lookup order is memory, then the stored value, then a newly generated id.
        if (!TextUtils.isEmpty(clientId)) {
            return clientId;
        }

        // 尝试从存储中取出
        clientId = clientIdStore.getClientId();
        if (!TextUtils.isEmpty(clientId)) {
            return clientId;
        }

        // 本地未存储过，则生成一个并保存至本地
        clearDeviceInfo(); // 生成 ClientId 前先清除本 SDK 的 DeviceId
        generateClientId();
        return clientId;
    }

    /**
     * 清除存储的 ClientId 信息
     */
    public void clearClientId() {
        clientIdStore.clearClientId();
        // The next getClientId call will generate a new id and clear the device info.
        clientId = null;
    }

    public void generateClientId() {
        // Replaces any stored id, since saveClientId deletes all rows before inserting; unlike the
        // getClientId path, this leaves device info in place.
        clientId = CryptoUtil.generateUuid();
        clientIdStore.saveClientId(clientId);
    }

    /*-------------缓存 data---------------*/

    public void saveUserCenterInfo(UserCenterInfo info) {
        userCenterCache.save(info);
    }

    @Nullable
    public UserCenterInfo getUserCenterInfo(int appId) {
        // The int app id is passed as its decimal string, e.g. 42 becomes "42", for the cache's
        // find to match against.
        return userCenterCache.get(String.valueOf(appId));
    }

    public void saveMessage(MessageInfo info) {
        messageCache.save(info);
    }

    @Nullable
    public MessageInfo getMessage(int appId) {
        return messageCache.get(String.valueOf(appId));
    }

}
