package com.brabevel.yysdk.bean;

import com.brabevel.SdkContext;
import com.brabevel.SdkState;

import java.util.HashMap;

/**
 * The base fields that every request signs and sends: game, channel, device, versions, system.
 */
public class XDataBean {
    private static final XDataBean INSTANCE = new XDataBean();

    public static XDataBean getInstance() {
        return INSTANCE;
    }

    /** A new map on each call, so callers may add to it; the values are all strings. */
    @SuppressWarnings("unchecked")
    public <V> HashMap<String, V> getHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        SdkContext context = SdkContext.getInstance();
        map.put("game_id", context.getAppId());
        map.put("channel_id", context.getChannel());
        map.put("device_id", SdkState.deviceId);
        map.put("sdk_version", context.getSdkVersion());
        map.put("game_version", SdkContext.gameVersion);
        map.put("os", "android");
        return (HashMap<String, V>) map;
    }
}
