/*
 * Turns game lifecycle events and role details into named report events. The reportEvent method
 * maps three event types to names, while reportUpdate and reportLogout pass fixed names; all three
 * funnel into the one private sendEvent with the same role fields.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuGameEventType;

public class GameEventReporter {
    public static void setupTracking(Activity activity, String tag, boolean external) {
    }

    public static void setTrackingUser(Context context, @NonNull String userId) {
    }

    /**
     * Only LOGIN_SUCCESS, ROLE_CREATE_SUCCESS and ROLE_UPGRADE are reported, as "login",
     * "role_create" and "role_level_up".
     */
    public static void reportEvent(Context context, MuMuGameEventType gameEventType, String roleId, String roleName, String level, String serverId, String vipLevel, String balance) {
        if (gameEventType == null) return;
        // The empty name marks an unmapped type; the check below drops such events, so other
        // MuMuGameEventType values send nothing.
        String eventName = "";

        if (gameEventType == MuMuGameEventType.LOGIN_SUCCESS) {
            eventName = "login";
        }
        if (gameEventType == MuMuGameEventType.ROLE_CREATE_SUCCESS) {
            eventName = "role_create";
        }
        if (gameEventType == MuMuGameEventType.ROLE_UPGRADE) {
            eventName = "role_level_up";
        }

        if (!TextUtils.isEmpty(eventName))
            sendEvent(context, eventName, roleId, roleName, level, serverId, vipLevel, balance);
    }

    /**
     * Unlike reportEvent, this needs no event type and always sends under the fixed name "update".
     */
    public static void reportUpdate(Context context, String roleId, String roleName, String level, String serverId, String vipLevel, String balance) {
        sendEvent(context, "update", roleId, roleName, level, serverId, vipLevel, balance);
    }

    public static void reportLogout(Context context, String roleId, String roleName, String level, String serverId, String vipLevel, String balance) {
        sendEvent(context, "logout", roleId, roleName, level, serverId, vipLevel, balance);
    }

    private static void sendEvent(Context context, String eventName, String roleId, String roleName, String level, String serverId, String vipLevel, String balance) {
    }
}
