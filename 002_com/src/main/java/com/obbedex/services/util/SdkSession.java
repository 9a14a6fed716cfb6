package com.obbedex.services.util;

import android.app.Activity;

/**
 * The game's role session: the role last reported by the game, timed from its report until the
 * next role, a logout or the SDK's release, when its online time is tracked.
 */
public class SdkSession {
    private final String appId;
    private String accountId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private long startedAt;

    public SdkSession(Activity activity, String appId) {
        this.appId = appId;
    }

    public synchronized void recordRole(String accountId, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        endRole();
        this.accountId = accountId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.startedAt = System.currentTimeMillis();
    }

    /** Ends the current role, as on logout. */
    public synchronized void clear() {
        endRole();
    }

    public synchronized void release() {
        endRole();
    }

    private void endRole() {
        if (roleId == null) {
            return;
        }
        // Seconds online, e.g. 90500 ms gives 90.
        long duration = (System.currentTimeMillis() - startedAt) / 1000;
        AnalyticsHelper.trackRoleOnlineTime(accountId, roleId, roleName, roleLevel, serverId, serverName, duration);
        roleId = null;
    }
}
