/*
 * Builds analytics events and hands them to the AnalyticsManager singleton. initAnalytics fills
 * one AnalyticsEvent with upload, storage, identity and CPU settings and passes it to report. Each
 * track method packs its arguments into a fresh HashMap under fixed keys and calls track with an
 * event name. Role and payment events share the keys account_id, role_id and server.
 * trackAccountLogin sets account and device id as user properties, and logout blanks them and
 * clears the session held by MuMuApiImpl.
 */
package com.obbedex.services.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.analysis.AnalyticsManager;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.image.BaseCache;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.pay.PayRequest;

import java.util.HashMap;

public class AnalyticsUtils {

    /**
     * au turns on automatic upload and hu hides the user; when hu is true the current user id is
     * never read and userId is left unset.
     */
    public static void initAnalytics(String uuid, String cpu, boolean au, boolean hu) {
        AnalyticsManager.AnalyticsEvent ev = new AnalyticsManager.AnalyticsEvent();
        ev.serverUrl = "https://analytics.example";
        Context ctx = MuMuApiImpl.getApplication();
        // "game" is appended to the cache root with no separator, so the final path depends on the
        // root ending in one.
        ev.storagePath = BaseCache.StorageDirs.getCacheRoot(ctx) + "game";
        ev.autoUpload = au;
        ev.uuid = uuid;
        ev.project = "mumusdk";
        ev.sdkVersion = "3.2.19";
        if (!hu) {
            ev.userId = String.valueOf(UserDataManager.getInstance().getCurrentUserId());
        }
        ev.hideUser = hu;
        ev.cpu = cpu;
        AnalyticsManager.getInstance().report(ev);
    }

    public static void setAnalyticsEnabled(boolean enable) {
        AnalyticsManager.getInstance().setEnabled(enable);
    }

    public static void trackEvent(@NonNull String eventName) {
        AnalyticsManager.getInstance().track(eventName);
    }

    public static void trackEventWithParams(@NonNull String eventName, HashMap<String, Object> map) {
        AnalyticsManager.getInstance().track(eventName, map);
    }

    public static void trackBubble(@NonNull String eventName, int bubbleType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bubble_type", bubbleType);
        AnalyticsManager.getInstance().track(eventName, map);
    }

    public static void trackInitSdk() {
        HashMap<String, Object> map = new HashMap<>();
        // app_ver takes the name(code) form from DeviceUtils2, e.g. 1.2.0(120), or an empty string
        // when the package lookup fails.
        map.put("app_ver", DeviceUtils2.getAppVersionName());
        AnalyticsManager.getInstance().track("init_sdk", map);
    }

    /**
     * Both user properties are set before the event is sent, and the event carries an empty
     * parameter map. android_id holds the MD5 hex id from DeviceUtils2.getDeviceId, not the raw
     * system setting.
     */
    public static void trackAccountLogin(String userId, String eventName) {
        AnalyticsManager.getInstance().setUserProperty("account_id", userId);

        Context ctx = MuMuApiImpl.getApplication();
        String androidId = DeviceUtils2.getDeviceId(ctx);
        AnalyticsManager.getInstance().setUserProperty("android_id", androidId);

        HashMap<String, Object> map = new HashMap<>();
        AnalyticsManager.getInstance().track(eventName, map);
    }

    public static void trackGameEvent(MuMuGameEventType gameEvent, String uid, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        String eventName = "";
        // A null event type, and any type other than the three mapped below, returns without
        // tracking anything or touching the session.
        if (gameEvent == null) {
            return;
        }

        switch (gameEvent) {
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            default:
                return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("account_id", uid);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("server", serverId);
        map.put("server_name", serverName);

        AnalyticsManager.getInstance().track(eventName, map);
        // After the event is tracked, the same six role values are also recorded on the SDK
        // session, but only when getSession returns one.
        SdkSession helper = MuMuApiImpl.getInstance().getSession();
        if (helper != null) {
            helper.recordRole(uid, roleId, roleName, roleLevel, serverId, serverName);
        }
    }

    /**
     * The session is cleared first. The two properties set by trackAccountLogin are then
     * overwritten with empty strings rather than removed.
     */
    public static void logout() {
        SdkSession helper = MuMuApiImpl.getInstance().getSession();
        if (helper != null) {
            helper.clear();
        }

        AnalyticsManager.getInstance().setUserProperty("account_id", "");
        AnalyticsManager.getInstance().setUserProperty("android_id", "");
    }

    static void trackRoleOnlineTime(String uid, String roleId, String roleName, String roleLevel, String serverId, String serverName, long duration) {
        // Zero or negative durations send nothing. Otherwise online_time is added as a Long next
        // to the same role fields that trackGameEvent uses.
        if (duration > 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("account_id", uid);
            map.put("role_id", roleId);
            map.put("role_name", roleName);
            map.put("role_level", roleLevel);
            map.put("server", serverId);
            map.put("server_name", serverName);
            map.put("online_time", duration);

            AnalyticsManager.getInstance().track("role_online_time", map);
        }
    }

    public static void trackPaymentRequest(String cash, String currency, String orderId, String productId, String productName, String serverId, String roleId) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            // A cash string that is not a number leaves the cash key out instead of dropping the
            // event, e.g. "6.00" is sent as 6.0 but "abc" is skipped.
            map.put("cash", Double.parseDouble(cash));
        } catch (NumberFormatException ignored) {
        }
        map.put("currency", currency);
        map.put("sn", orderId);
        map.put("product_id", productId);
        map.put("product_name", productName);
        map.put("server", serverId);
        map.put("role_id", roleId);

        AnalyticsManager.getInstance().track("payment_request", map);
    }

    /**
     * currency is fixed to CNY here. When payRequest or its pay info is null, only the result code
     * and the currency are sent.
     */
    public static void trackPaymentResult(int payResultCode, PayRequest payRequest) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("payment_result_code", payResultCode);
        map.put("currency", "CNY");
        if (payRequest != null && payRequest.getPayInfo() != null) {
            try {
                map.put("cash", Double.parseDouble(payRequest.getPayInfo().price));
            } catch (NumberFormatException ignored) {
            }
            map.put("sn", payRequest.getPayInfo().orderId);
            map.put("product_id", payRequest.getPayInfo().productId);
            map.put("product_name", payRequest.getPayInfo().productName);
            map.put("server", payRequest.getPayInfo().serverId);
            map.put("role_id", payRequest.getPayInfo().roleId);
        }
        AnalyticsManager.getInstance().track("payment_result", map);
    }

    public static void trackPopup(String eventName, String popupId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("popup_id", popupId);
        AnalyticsManager.getInstance().track(eventName, map);
    }

    public static void trackPopupDetail(String eventName, String popupId, String usercenter, String linkUrl, String actionCopy) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("popup_id", popupId);
        // Each optional key is added only for a non-empty value, so null and "" both leave it out,
        // while popup_id is always put, even when null.
        if (!TextUtils.isEmpty(usercenter)) {
            map.put("popup_usercenter", usercenter);
        }
        if (!TextUtils.isEmpty(linkUrl)) {
            map.put("popup_url", linkUrl);
        }
        if (!TextUtils.isEmpty(actionCopy)) {
            map.put("popup_copy", actionCopy);
        }
        AnalyticsManager.getInstance().track(eventName, map);
    }

    public static void trackUpgrade(String eventName, String upgradeVer, String upgradeUrl, String upgradeMd5, long upgradeSize) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("app_ver", DeviceUtils2.getAppVersionName());
        map.put("upgrade_ver", upgradeVer);
        map.put("upgrade_url", upgradeUrl);
        map.put("upgrade_md5", upgradeMd5);
        // upgradeSize goes into the map as a Long.
        map.put("upgrade_size", upgradeSize);
        AnalyticsManager.getInstance().track(eventName, map);
    }

    public static void flushEvents() {
        AnalyticsManager.getInstance().flush();
    }
}
