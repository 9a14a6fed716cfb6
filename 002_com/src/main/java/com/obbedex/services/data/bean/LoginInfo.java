/*
 * Holds one stored account's identity, tokens and flags as a plain serializable bean. Apart from
 * the accessors, its only logic is convert, which builds the game-facing login result from the
 * game fields. Two identities sit side by side: the numeric uid and token of the account, and the
 * string gameUid and gameToken that the game sees.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.external.MuMuLoginInfo;

import java.io.Serializable;

/**
 * One stored account. The whole object is serialized and encrypted into its LoginInfoStore row.
 * priorLogin marks the current account; login marks that its token is still logged in.
 */
public class LoginInfo implements Serializable {
    /**
     * Fixed at 1; Java serialization rejects objects that were written under a different value, so
     * changing it makes existing serialized rows unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int uid;
    private String username;
    private String mobile;
    private String token;
    private String gameToken;
    private String gameUid;
    private String platformToken;
    /**
     * login and priorLogin are independent booleans and nothing here keeps them consistent, so an
     * account can be current without being logged in.
     */
    private boolean login;
    private boolean priorLogin;
    private boolean register;
    private boolean bindMobile;
    private boolean bindWechat;
    private boolean setPsw;
    private boolean setPayPsw;
    private boolean lastSignInWithPassword;
    /**
     * Public and outside the accessor pattern, but still serialized with the rest, since it is
     * neither static nor transient.
     */
    public String matrixToken;

    /**
     * The game's view of this login: its game uid and game token, code 0.
     */
    public MuMuLoginInfo convert() {
        // Builds a fresh result on each call. msg stays null, and uid and nickname come from
        // gameUid and username, not from the numeric uid.
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setCode(0);
        info.setUid(gameUid);
        info.setNickName(username);
        // The game receives the game token, not token or platformToken.
        info.setToken(gameToken);
        return info;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isPriorLogin() {
        return priorLogin;
    }

    public void setPriorLogin(boolean priorLogin) {
        this.priorLogin = priorLogin;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public void setSetPayPsw(boolean setPayPsw) {
        this.setPayPsw = setPayPsw;
    }

    public boolean isLastSignInWithPassword() {
        return lastSignInWithPassword;
    }

    public void setLastSignInWithPassword(boolean lastSignInWithPassword) {
        this.lastSignInWithPassword = lastSignInWithPassword;
    }
}
