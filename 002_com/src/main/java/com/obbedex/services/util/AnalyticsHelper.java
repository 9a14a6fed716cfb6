/*
 * Wraps the singleton AnalyticsManager with event-specific helpers that build a HashMap of named
 * parameters and pass it to trackWithParams under a fixed or caller-given event name. reportEvent
 * takes a different path: it fills an AnalyticsEvent object with the endpoint, bucket, SDK name
 * and version and an optional client id, then hands it to report. trackAccountLogin sets the
 * account_id and android_id common parameters held by the manager, and clearAccount later sets
 * them to empty strings. Role events also record the role in the current SdkSession when one
 * exists.
 */
package com.obbedex.services.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.analysis.AnalyticsManager;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.pay.PayRequest;

import java.util.HashMap;

public class AnalyticsHelper {

    /**
     * Builds one event by hand rather than through trackWithParams. The bucket is the
     * application's channel with "game" appended, so channel "abc" gives "abcgame". When
     * withoutClientId is true the clientId field is left unset and skipClientId carries the same
     * flag to the manager. The data string is passed through unchanged as the extra payload.
     */
    public static void reportEvent(String eventName, String data, boolean realtime, boolean withoutClientId) {
        AnalyticsManager.AnalyticsEvent event = new AnalyticsManager.AnalyticsEvent();
        event.url = "https://analytics.example";
        event.bucket = MuMuChannelUtil.getChannel(MuMuApiImpl.getApplication()) + "game";
        event.realtime = realtime;
        event.eventName = eventName;
        event.sdkName = "mumusdk";
        event.sdkVersion = "3.2.18";
        if (!withoutClientId) {
            event.clientId = UserDataManager.getInstance().getClientId();
        }
        event.skipClientId = withoutClientId;
        event.extra = data;
        AnalyticsManager.getInstance().report(event);

    }

    public static void setAnalyticsEnabled(boolean enable) {
        AnalyticsManager.getInstance().setEnabled(enable);
    }

    public static void trackEvent(@NonNull String eventName) {
        AnalyticsManager.getInstance().track(eventName);
    }

    public static void trackEventWithParams(@NonNull String eventName, HashMap<String, Object> params) {
        AnalyticsManager.getInstance().trackWithParams(eventName, params);
    }

    /**
     * The bubble type is sent as an Integer under bubble_type, the only parameter of this event.
     */
    public static void trackBubbleEvent(@NonNull String eventName, int type) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("bubble_type", type);
        AnalyticsManager.getInstance().trackWithParams(eventName, data);
    }

    /**
     * app_ver comes from DeviceUtils.getAppVersion, e.g. "1.4(14)", or "" when the package lookup
     * fails.
     */
    public static void trackInitSdk() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_ver", DeviceUtils.getAppVersion());
        AnalyticsManager.getInstance().trackWithParams("init_sdk", params);
    }

    /**
     * account_id and android_id are stored in the manager as common parameters, which clearAccount
     * later sets to empty strings. The event itself is tracked with an empty parameter map.
     */
    public static void trackAccountLogin(String accountId, String eventName) {
        AnalyticsManager.getInstance().setCommonParam("account_id", accountId);
        AnalyticsManager.getInstance().setCommonParam("android_id", DeviceUtils.getDeviceId(MuMuApiImpl.getApplication()));
        HashMap<String, Object> params = new HashMap<>();
        AnalyticsManager.getInstance().trackWithParams(eventName, params);
    }

    public static void trackRoleEvent(MuMuGameEventType eventType, String accountId, String roleId, String roleName, String roleLevel, String serverId, String serverName) {

        // Null, and any event type other than the three mapped below, produce neither an event nor
        // a session record.
        if (null == eventType) {
            return;
        }

        String eventName;
        switch (eventType) {
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            default:
                return;
        }

        // server holds the server id and server_name its display name. Values are stored exactly
        // as given, nulls included.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account_id", accountId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        params.put("server", serverId);
        params.put("server_name", serverName);
        AnalyticsManager.getInstance().trackWithParams(eventName, params);

        //记录roles
        SdkSession eventSession = MuMuApiImpl.getInstance().getSession();
        // The role is recorded in the session only after the event has been tracked, and only when
        // a session exists.
        if(eventSession != null) {
            eventSession.recordRole(accountId, roleId, roleName, roleLevel, serverId, serverName);
        }
    }

    /**
     * Clears the session first, then sets both common parameters from trackAccountLogin to empty
     * strings rather than removing them.
     */
    public static void clearAccount() {
        SdkSession eventSession = MuMuApiImpl.getInstance().getSession();
        if(eventSession != null) {
            eventSession.clear();
        }
        AnalyticsManager.getInstance().setCommonParam("account_id", "");
        AnalyticsManager.getInstance().setCommonParam("android_id", "");
    }

    /**
     * A duration of zero or less sends nothing. The parameters match trackRoleEvent's, plus
     * online_time as a Long, e.g. 120 for a duration of 120.
     */
    static void trackRoleOnlineTime(String account_id, String role_id, String nickname, String level, String server, String server_name, long duration) {
        if (duration > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("account_id", account_id);
            params.put("role_id", role_id);
            params.put("role_name", nickname);
            params.put("role_level", level);
            params.put("server", server);
            params.put("server_name", server_name);
            params.put("online_time", duration);
            AnalyticsManager.getInstance().trackWithParams("role_online_time", params);
        }
    }

    public static void trackPaymentRequest(String amount, String currency, String sn, String productId, String productName, String serverId, String roleId) {
        HashMap<String, Object> params = new HashMap<>();
        // An amount that is not a number, such as "" or "6 yuan", makes parseDouble throw, and the
        // cash key is then left out. "6.00" is sent as 6.0.
        try {
            params.put("cash", Double.parseDouble(amount));
        } catch (NumberFormatException e1) {
        }
        params.put("currency", currency);
        params.put("sn", sn);
        params.put("product_id", productId);
        params.put("product_name", productName);
        params.put("server", serverId);
        params.put("role_id", roleId);
        AnalyticsManager.getInstance().trackWithParams("payment_request", params);
    }

    /**
     * Currency is always "CNY" here, unlike trackPaymentRequest, which takes it from the caller.
     * Without a PayRequest or its pay info, only the result code and currency are sent.
     */
    public static void trackPaymentResult(int result, PayRequest payRequest) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("payment_result_code", result);
        params.put("currency", "CNY");
        if(payRequest != null && payRequest.getPayInfo() != null)
        {
            try {
                params.put("cash", Double.parseDouble(payRequest.getPayInfo().price));
            } catch (NumberFormatException e1) {
            }
            params.put("sn", payRequest.getPayInfo().orderId);
            params.put("product_id", payRequest.getPayInfo().productId);
            params.put("product_name", payRequest.getPayInfo().productName);
            String server = payRequest.getPayInfo().serverId;
            params.put("server", server);
            params.put("role_id", payRequest.getPayInfo().roleId);
        }
        AnalyticsManager.getInstance().trackWithParams("payment_result", params);
    }

    public static void trackPopup(String eventName, String showId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("popup_id",showId);
        AnalyticsManager.getInstance().trackWithParams(eventName, params);
    }

    /**
     * Only popup_id is always present. Each of the other three keys is added only when its value
     * is non-null and non-empty, so an empty url adds no popup_url key.
     */
    public static void trackPopupClick(String eventName, String showId, String usercenter, String url, String copy) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("popup_id",showId);
        if (!TextUtils.isEmpty(usercenter)) {
            params.put("popup_usercenter",usercenter);
        }
        if (!TextUtils.isEmpty(url)) {
            params.put("popup_url",url);
        }
        if (!TextUtils.isEmpty(copy)) {
            params.put("popup_copy",copy);
        }
        AnalyticsManager.getInstance().trackWithParams(eventName, params);
    }


    /**
     * Reports the running app version together with the offered upgrade's version, url, md5 and
     * size, the size sent as a Long.
     */
    public static void trackUpgrade(String eventName, String version, String url, String md5, long fileSize) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_ver", DeviceUtils.getAppVersion());
        params.put("upgrade_ver", version);
        params.put("upgrade_url", url);
        params.put("upgrade_md5", md5);
        params.put("upgrade_size", fileSize);
        AnalyticsManager.getInstance().trackWithParams(eventName, params);
    }

    /**
     * Hands off to the manager's flush; what it sends is decided by AnalyticsManager.
     */
    public static void flush() {
        AnalyticsManager.getInstance().flush();
    }
}
