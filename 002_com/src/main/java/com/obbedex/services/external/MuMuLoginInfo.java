package com.obbedex.services.external;

/**
 * The login result handed to the game: code 0 success, 1 failed or cancelled, with msg; on
 * success the game uid, nickname and game token.
 */
public class MuMuLoginInfo {
    private int code;
    private String msg;
    private String uid;
    private String nickName;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGameUserToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
