/*
 * Shares saved logins with another app through a content provider at a fixed authority, storing
 * each account as a row with user id, mobile, timestamp and a DES-encrypted platform token. init
 * must run first on the shared instance to obtain the ContentResolver and the cipher. Each public
 * operation first calls connectProvider, then inserts a row, deletes by user id or mobile, or
 * reads all rows back with tokens decrypted. Provider errors are logged and swallowed, so callers
 * see no exception.
 */
package com.obbedex.services.login.share;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.prefs.SdkPreferences;

import java.util.ArrayList;

/**
 * 一键登录，多账号共享和切换
 */
public class ShareLoginManager {

    /**
     * Single shared instance; its resolver and cipher stay null until init is called.
     */
    public static final ShareLoginManager instance = new ShareLoginManager();

    private DesCipher desCipher;
    private static String authority = "com.obbedex.store.login.provider";
    private ContentResolver resolver;
    private Uri loginUri;
    private Uri cachedUri;

    public void init(Activity activity) {
        this.resolver = activity.getApplicationContext().getContentResolver();
        try {
            // If the cipher cannot be created the error is only printed, leaving desCipher null.
            desCipher = new DesCipher();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储登录账号
     */
    public void saveLogin(LoginInfo loginInfo) {
        if (!connectProvider()) {
            return;
        }
        // 未登录或者token为空,不处理
        if (!loginInfo.isLogin() || TextUtils.isEmpty(loginInfo.getPlatformToken())) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        // game_user_id is written empty here; queryAll reads it back into GameUserInfo.
        contentValues.put("game_user_id", "");
        contentValues.put("user_id", loginInfo.getUid());
        contentValues.put("mobile", loginInfo.getMobile());
        contentValues.put("timestamp", System.currentTimeMillis());
        try {
            // If encryption throws, including when desCipher is null because init was skipped or
            // failed, nothing is inserted.
            contentValues.put("platform_token", desCipher.encrypt(loginInfo.getPlatformToken()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            resolver.insert(loginUri, contentValues);
        } catch (Exception ex) {
            Log.i("ShareLoginMgr", "add: update game info fail");
        }

    }

    /**
     * 根据登录成功后的info移除账号
     */
    public void removeLogin(LoginInfo loginInfo) {
        if (!connectProvider()) {
            return;
        }

        try {
            if (loginInfo == null) {
                return;
            }

            Log.d("ShareLoginMgr", "remove: game user id = " + loginInfo.getUid());
            // A positive uid deletes by user_id; otherwise the row is matched by mobile if one is
            // known, and nothing is deleted when neither is available.
            if (loginInfo.getUid() > 0) {
                resolver.delete(loginUri, "user_id = ?", new String[]{"" + loginInfo.getUid()});
            } else {
                if (!TextUtils.isEmpty(loginInfo.getMobile())) {
                    // removeByMobile checks the provider connection again before deleting.
                    removeByMobile(loginInfo.getMobile());
                }
            }
        } catch (Exception ex) {
            Log.i("ShareLoginMgr", "remove:process game info fail");
        }
    }

    /**
     * 移除账号
     */
    public void removeGameUser(GameUserInfo gameUserInfo) {
        if (!connectProvider()) {
            return;
        }

        try {
            if (gameUserInfo == null) {
                return;
            }

            Log.d("ShareLoginMgr", "remove: game user id = " + gameUserInfo.getUserId());
            if (gameUserInfo.getUserId() > 0) {
                resolver.delete(loginUri, "user_id = ?", new String[]{"" + gameUserInfo.getUserId()});
            } else {
                if (!TextUtils.isEmpty(gameUserInfo.getMobile())) {
                    removeByMobile(gameUserInfo.getMobile());
                }
            }
        } catch (Exception ex) {
            Log.i("ShareLoginMgr", "remove:process game info fail");
        }
    }

    /**
     * 根据手机号移除账号
     */
    public void removeByMobile(String mobile) {
        if (!connectProvider()) {
            return;
        }

        try {
            Log.d("ShareLoginMgr", "remove: game user phone = " + mobile);
            // Every row whose mobile equals the given value is deleted, which can remove several
            // accounts at once.
            resolver.delete(loginUri, "mobile = ?", new String[]{mobile});
        } catch (Exception ex) {
            Log.i("ShareLoginMgr", "remove:process game info fail");
        }
    }

    /**
     * 查询所有账号
     */
    public ArrayList<GameUserInfo> queryAll() {
        if (!connectProvider()) {
            return null;
        }

        Cursor query = null;
        try {
            // A null projection asks for all columns; a failed query leaves query null and the
            // method returns null.
            query = resolver.query(loginUri, null, null, null, null);
        } catch (Exception e) {
            Log.d("ShareLoginMgr", "queryAll: process game info fail");
        }
        if (query != null) {
            ArrayList<GameUserInfo> gameUserList = new ArrayList<>();
            while (query.moveToNext()) {
                GameUserInfo gameUser = new GameUserInfo();
                gameUser.setGameUserId(query.getString(query.getColumnIndex("game_user_id")));
                gameUser.setUserId(query.getInt(query.getColumnIndex("user_id")));
                gameUser.setMobile(query.getString(query.getColumnIndex("mobile")));
                gameUser.setTimestamp(query.getString(query.getColumnIndex("timestamp")));
                try {
                    // DesCipher.decrypt returns an empty string on crypto failures, so a row is
                    // skipped only when the call throws, for example when desCipher is null.
                    gameUser.setPlatformToken(desCipher.decrypt(query.getString(query.getColumnIndex("platform_token"))));
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                gameUserList.add(gameUser);
            }
            query.close();
            // No usable rows gives null, not an empty list, so callers must check for null.
            if (gameUserList.size() > 0) {
                return gameUserList;
            }
        }

        return null;
    }

    private boolean connectProvider() {
        // acquireUnstableContentProviderClient needs API 16, so older devices report no provider.
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }

        if (resolver == null) {
            return false;
        }

        // The client is acquired only to test that the provider is installed and reachable, then
        // released at once; the later resolver calls connect on their own.
        ContentProviderClient targetProviderClient = resolver.acquireUnstableContentProviderClient(authority);
        if (targetProviderClient == null) {
            Log.e("ShareLoginMgr", "targetProviderClient is null, return");
            return false;
        }

        if (loginUri == null) {
            // Both URIs point at the same login table and are built only once.
            loginUri = Uri.parse("content://com.obbedex.store.login.provider/login");
        }
        if (cachedUri == null) {
            cachedUri = Uri.parse("content://com.obbedex.store.login.provider/login");
        }

        targetProviderClient.release();
        return true;
    }

    /**
     * 是否有可切换账号缓存
     */
    public boolean hasRecords() {
        // Runs the full query and token decryption just to test whether any row exists.
        ArrayList<GameUserInfo> accountList = queryAll();
        return accountList != null && accountList.size() > 0;
    }

    /**
     * 满足前置条件时是否有可切换账号缓存
     */
    public boolean hasRecordsWhenEnabled() {
        // Checked before touching the provider, so a false preference skips the query entirely.
        if (!SdkPreferences.isShareLoginPending()) {
            return false;
        }
        ArrayList<GameUserInfo> accountList = queryAll();
        return accountList != null && accountList.size() > 0;
    }

}
