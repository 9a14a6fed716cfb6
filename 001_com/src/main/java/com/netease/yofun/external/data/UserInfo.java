/*
 * Holds a logged-in user's uid, token, nickname, avatar URL and extra string, all starting empty;
 * only uid, token and nickname have setters, so avatarUrl and extra keep their empty start values
 * unless filled other than through a setter.
 */
package com.netease.yofun.external.data;

/**
 * A logged-in user: the channel's uid and token, replaced by the hub uid once registered.
 */
public class UserInfo {

    private String uid = "";
    private String token = "";
    private String nickName = "";
    private String avatarUrl = "";
    private String extra = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getExtra() {
        return extra;
    }
}
