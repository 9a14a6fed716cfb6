package com.brabevel.yysdk.callback;

/**
 * The game's login callback: login gets the token for the game server; loginData carries a
 * channel SDK's login for the BrabeVel server; switchAccount asks the game to return to its login.
 */
public interface LoginCallBack {
    void login(String token);

    void loginData(String channelId, String channelSonId, String data);

    void switchAccount();

    void verificationData(int code, String msg);
}
