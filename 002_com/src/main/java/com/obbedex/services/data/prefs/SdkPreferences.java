/*
 * Keeps the SDK's small persistent state in one private SharedPreferences file, reached through
 * the application object returned by MuMuApiImpl.getApplication(), so that object must exist
 * before any method here runs. Public setters and getters build a key, often by appending a
 * network or game ID to a fixed prefix. They then go through the typed private helpers, each of
 * which reopens the same file. Login responses feed the web URL keys, and the URL getters fall
 * back to built-in defaults when nothing was stored. Missing keys read as null, false or 0, which
 * callers see as the never-set state.
 */
package com.obbedex.services.data.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;

public class SdkPreferences {
    /**
     * Writes with apply(), which updates the in-memory copy at once and commits to disk in the
     * background, so a getString2 right after sees the value even before it is on disk; a null
     * value removes the key.
     */
    private static void saveString(String key, String value) {
        MuMuApiImpl.getApplication()
            .getSharedPreferences("netease_mumu_sdk__shared_preference_storage",
                Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key was never written, which is the case the URL getters treat as
     * empty when they pick a default.
     */
    private static String getString2(String key) {
        return MuMuApiImpl.getApplication()
            .getSharedPreferences("netease_mumu_sdk__shared_preference_storage",
                Context.MODE_PRIVATE).getString(key, null);
    }

    private static void saveLong(String key, long value) {
        MuMuApiImpl.getApplication()
            .getSharedPreferences("netease_mumu_sdk__shared_preference_storage",
                Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    private static void saveBoolean(String key, boolean value) {
        MuMuApiImpl.getApplication()
            .getSharedPreferences("netease_mumu_sdk__shared_preference_storage",
                Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    private static boolean getBoolean2(String key) {
        return MuMuApiImpl.getApplication()
            .getSharedPreferences("netease_mumu_sdk__shared_preference_storage",
                Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Returns 0 for an absent key, so counters start at 0 and unset times or intervals read as 0.
     */
    private static long getLong2(String key) {
        return MuMuApiImpl.getApplication()
            .getSharedPreferences("netease_mumu_sdk__shared_preference_storage",
                Context.MODE_PRIVATE).getLong(key, 0);
    }



    /**
     * Stores help text per network ID; the key is the prefix plus the ID, so through string
     * concatenation a null ID gives the literal suffix "null".
     */
    public static void setFooterHelpInfo(String networkId, String info) {
        saveString(footerHelpInfoKey(networkId), info);
    }

    public static String getFooterHelpInfo(String networkId) {
        return getString2(footerHelpInfoKey(networkId));
    }



    public static void setCustomerServiceInfo(String networkId, String info) {
        saveString(customerServiceInfoKey(networkId), info);
    }

    public static String getCustomerServiceInfo(String networkId) {
        return getString2(customerServiceInfoKey(networkId));
    }

    /**
     * Example: networkId "7" gives "footer_help_info_7"; the customer-service key below uses the
     * same pattern with its own prefix, so the two never collide.
     */
    private static String footerHelpInfoKey(String networkId) {
        return "footer_help_info_" + networkId;
    }

    private static String customerServiceInfoKey(String networkId) {
        return "customer_service_info_" + networkId;
    }



    /**
     * 设置游戏在线时间
     * @param gameId 游戏ID
     * @param networkId 网络账号ID
     * @param onlineTime 在线时间
     */
    public static void setOnlineTime(String gameId, String networkId, long onlineTime) {
        saveLong(onlineTimeKey(gameId, networkId), onlineTime);
    }

    /**
     * 获取游戏在线时间
     */
    public static long getOnlineTime(String gameId, String networkId) {
        return getLong2(onlineTimeKey(gameId, networkId));
    }

    /**
     * Both IDs are part of the key, so one game played under two accounts keeps two separate
     * totals; gameId "g1" and networkId "n2" give "online_time_long__g1__n2".
     */
    private static String onlineTimeKey(String gameId, String networkId) {
        return "online_time_long__" + gameId + "__" + networkId;
    }



    /**
     * Keyed by game only, so every account on the device shares one interval for a game.
     */
    public static void setUploadOnlineTimeInterval(String gameId, long time) {
        saveLong(uploadOnlineTimeIntervalKey(gameId), time);
    }

    public static long getUploadOnlineTimeInterval(String gameId) {
        return getLong2(uploadOnlineTimeIntervalKey(gameId));
    }

    private static String uploadOnlineTimeIntervalKey(String gameId) {
        return "upload_online_time_interval_long__" + gameId;
    }



    /**
     * Shows the tip once: on a fresh store the counter reads 0, it is bumped to 1 and true is
     * returned; every later call reads 1 or more and returns false until the app data is cleared.
     */
    public static boolean shouldShowBallLockTips() {
        long count = getLong2("ball_lock_tips");

        if (count < 1) {
            incrementBallLockTips();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the counter again rather than taking the caller's value, then stores count + 1.
     */
    private static void incrementBallLockTips() {
        long count = getLong2("ball_lock_tips");
        saveLong("ball_lock_tips", count + 1);
    }

    /**
     * Same once-only rule as the lock tip, with its own counter key, so each tip is shown
     * independently.
     */
    public static boolean shouldShowBallUnlockTips() {
        long count = getLong2("ball_unlock_tips");

        if (count < 1) {
            incrementBallUnlockTips();
            return true;
        } else {
            return false;
        }
    }

    private static void incrementBallUnlockTips() {
        long count = getLong2("ball_unlock_tips");
        saveLong("ball_unlock_tips", count + 1);
    }
    /**
     * 分享登录
     */
    public static boolean isShareLoginPending(){
        // True until markShareLogin has run once, because an absent flag reads as false; nothing
        // here sets it back.
        return !getBoolean2("share_login");
    }
    public static void markShareLogin(){
        saveBoolean("share_login",true);
    }

    /**
     * Copies the web URLs from a login response. Each URL is written only when present and
     * non-empty, so a response missing one keeps the previously stored value instead of clearing
     * it, and a null envelope writes nothing.
     */
    public static void saveLoginEnvelope(LoginEnvelope loginEnvelope) {
        if (loginEnvelope != null && loginEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginEnvelope.webUrlMapEnvelope.entryUrl)) {
            saveString("web_entry_url", loginEnvelope.webUrlMapEnvelope.entryUrl);
        }
         saveWalletUrl(loginEnvelope);
        saveVipUrl(loginEnvelope);
        saveCouponUrl(loginEnvelope);
        saveGiftUrl(loginEnvelope);
    }

    /**
     * Does the same for the game-token response type and writes to the same keys, so for each
     * non-empty URL whichever response is saved last wins.
     */
    public static void saveGameTokenEnvelope(LoginEnvelope.GameTokenEnvelope gameTokenEnvelope) {
        if (gameTokenEnvelope != null && gameTokenEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(gameTokenEnvelope.webUrlMapEnvelope.entryUrl)) {
            saveString("web_entry_url", gameTokenEnvelope.webUrlMapEnvelope.entryUrl);
        }
       saveWalletUrl(gameTokenEnvelope);
       saveWalletUrl(gameTokenEnvelope);
        saveVipUrl(gameTokenEnvelope);
        saveCouponUrl(gameTokenEnvelope);
        saveGiftUrl(gameTokenEnvelope);
    }
    /**
     * One overload per envelope type; both store into "web_wallet_url" under identical checks.
     */
    public static void saveWalletUrl(LoginEnvelope loginEnvelope) {
        if (loginEnvelope != null && loginEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginEnvelope.webUrlMapEnvelope.walletUrl)) {
            saveString("web_wallet_url", loginEnvelope.webUrlMapEnvelope.walletUrl);
        }
    }

    public static void saveWalletUrl(LoginEnvelope.GameTokenEnvelope gameTokenEnvelope) {
        if (gameTokenEnvelope != null && gameTokenEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(gameTokenEnvelope.webUrlMapEnvelope.walletUrl)) {
            saveString("web_wallet_url", gameTokenEnvelope.webUrlMapEnvelope.walletUrl);
        }
    }



    /**
     * Returns the stored entry URL. When that is null or empty, it returns a built-in default
     * chosen after checking UserDataManager.isPreRelease(), so the result is never empty.
     */
    public static String getEntryUrl() {
        String entryUrl = getString2("web_entry_url");
        if (TextUtils.isEmpty(entryUrl)) {
            if (UserDataManager.isPreRelease()) {
                entryUrl = "https://webapp.example/";
            } else {
                entryUrl = "https://webapp.example/";
            }
        } return entryUrl;
    }

    /**
     * Same fallback pattern as getEntryUrl, reading the wallet key filled by saveWalletUrl.
     */
    public static String getWalletUrl() {
        String walletUrl = getString2("web_wallet_url");
        if (TextUtils.isEmpty(walletUrl)) {
            if (UserDataManager.isPreRelease()) {
                walletUrl = "https://webapp.example/#/sdk/wallet";
            } else {
                walletUrl = "https://webapp.example/#/sdk/wallet";
            }
        }
        return walletUrl;
    }

    /**
     * Stored under "web_vip_url" by both overloads, using the same presence check as the other
     * URLs.
     */
    public static void saveVipUrl(LoginEnvelope loginEnvelope) {
        if (loginEnvelope != null && loginEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginEnvelope.webUrlMapEnvelope.vipUrl)) {
            saveString("web_vip_url", loginEnvelope.webUrlMapEnvelope.vipUrl);
        }
    }

    public static void saveVipUrl(LoginEnvelope.GameTokenEnvelope gameTokenEnvelope) {
        if (gameTokenEnvelope != null && gameTokenEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(gameTokenEnvelope.webUrlMapEnvelope.vipUrl)) {
            saveString("web_vip_url", gameTokenEnvelope.webUrlMapEnvelope.vipUrl);
        }
    }

    public static void saveCouponUrl(LoginEnvelope loginEnvelope) {
        if (loginEnvelope != null && loginEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginEnvelope.webUrlMapEnvelope.couponUrl)) {
            saveString("web_coupon_url", loginEnvelope.webUrlMapEnvelope.couponUrl);
        }
    }

    public static void saveCouponUrl(LoginEnvelope.GameTokenEnvelope gameTokenEnvelope) {
        if (gameTokenEnvelope != null && gameTokenEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(gameTokenEnvelope.webUrlMapEnvelope.couponUrl)) {
            saveString("web_coupon_url", gameTokenEnvelope.webUrlMapEnvelope.couponUrl);
        }
    }

    public static void saveGiftUrl(LoginEnvelope loginEnvelope) {
        if (loginEnvelope != null && loginEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(loginEnvelope.webUrlMapEnvelope.giftUrl)) {
            saveString("web_gift_url", loginEnvelope.webUrlMapEnvelope.giftUrl);
        }
    }

    public static void saveGiftUrl(LoginEnvelope.GameTokenEnvelope gameTokenEnvelope) {
        if (gameTokenEnvelope != null && gameTokenEnvelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(gameTokenEnvelope.webUrlMapEnvelope.giftUrl)) {
            saveString("web_gift_url", gameTokenEnvelope.webUrlMapEnvelope.giftUrl);
        }
    }



    /**
     * Reads the coupon key written by saveCouponUrl and falls back the same way when it is empty.
     */
    public static String getCouponUrl() {
        String couponUrl = getString2("web_coupon_url");
        if (TextUtils.isEmpty(couponUrl)) {
            if (UserDataManager.isPreRelease()) {
                couponUrl = "https://webapp-test.example/#/sdk/coupon";
            } else {
                couponUrl = "https://webapp-test.example/#/sdk/coupon";
            }
        }
        return couponUrl;
    }

    /**
     * Gift URL counterpart, fed by saveGiftUrl, with the same empty check and default.
     */
    public static String getGiftUrl() {
        String giftUrl = getString2("web_gift_url");
        if (TextUtils.isEmpty(giftUrl)) {
            if (UserDataManager.isPreRelease()) {
                giftUrl = "https://webapp-test.example/#/sdk/gift";
            } else {
                giftUrl = "https://webapp-test.example/#/sdk/gift";
            }
        }
        return giftUrl;
    }



    /**
     * The caller decides the time unit; getLastShowPrivacyDialogTime returns 0 until this has been
     * called.
     */
    public static void setLastShowPrivacyDialogTime(long time) {
        saveLong("last_show_privacy_dialog_time", time);
    }

    public static long getLastShowPrivacyDialogTime() {
        return getLong2("last_show_privacy_dialog_time");
    }

}
