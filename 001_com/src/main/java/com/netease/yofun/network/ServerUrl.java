package com.netease.yofun.network;

/**
 * The hub server's URLs. They stay as written; the system property yofun.hub.host (for example
 * http://127.0.0.1:8080) points them at another host.
 */
public final class ServerUrl {

    private static final String HOST = "https://hub-api.example/";
    public static final String BASE = HOST + "api/v1/";

    private ServerUrl() {
    }

    public static String getCreateOrderUrl() {
        return BASE + "create_order";
    }

    static String resolve(String url) {
        String host = System.getProperty("yofun.hub.host");
        if (host == null || host.isEmpty() || !url.startsWith(HOST)) {
            return url;
        }
        return (host.endsWith("/") ? host : host + "/") + url.substring(HOST.length());
    }
}
