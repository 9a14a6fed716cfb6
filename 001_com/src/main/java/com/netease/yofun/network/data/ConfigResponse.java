package com.netease.yofun.network.data;

/**
 * Answer of game/config: the MD5s of the certificates the game may be signed with, what is
 * forbidden (null when the answer has no forbidden block), and the game's app id and key.
 */
public class ConfigResponse {

    private String[] pkgSign = new String[0];
    private Forbidden forbidden;
    private String appId = "";
    private String appKey = "";

    public String[] getPkgSign() {
        return pkgSign;
    }

    public Forbidden getForbidden() {
        return forbidden;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public static class Forbidden {

        private boolean login;
        private boolean payment;

        public boolean isLogin() {
            return login;
        }

        public boolean isPayment() {
            return payment;
        }
    }
}
