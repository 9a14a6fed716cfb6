package com.quicksdk.apiadapter.yofun;

import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Keeps the role the game gave with its last pay; the hub takes no role, so it is only logged.
 */
public class CheckGameRoleInfo {
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo info) {
        if (info == null) {
            Log.w(ActivityAdapter.channelTag, "no game role info");
            return;
        }
        gameRoleInfo = info;
        Log.d(ActivityAdapter.channelTag, "role " + info.getGameRoleID() + " on server " + info.getServerID());
    }
}
