/*
 * Holds one shared-store account as a plain bean with no logic. It pairs a string game user id
 * with an int user id, along with a mobile, a platform token and a timestamp kept as text.
 */
package com.obbedex.services.login.share;

/**
 * One account of the shared login store (a row of content://com.obbedex.store.login.provider/login).
 */
public class GameUserInfo {
    private String gameUserId;
    private int userId;
    private String mobile;
    /**
     * Kept as a String, so any ordering by it would be textual rather than numeric.
     */
    private String timestamp;
    private String platformToken;

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Returns the same value as getUserId, under the uid name that other beans use.
     */
    public int getUid() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }
}
