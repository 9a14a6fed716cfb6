package com.netease.yofun.external;

import com.netease.yofun.hub.HubDispatcher;

/**
 * The game's entry point: one hub, reached as Api.getInstance().
 */
public final class Api {

    private static final HubApi INSTANCE = new HubDispatcher();

    private Api() {
    }

    public static HubApi getInstance() {
        return INSTANCE;
    }
}
