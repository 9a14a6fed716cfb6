package com.netease.ntunisdk.matrixsdk.loginchannel;

/**
 * The logged-in user that orders are made for, set by SDKApi.login: the game uid goes into the
 * order URL, the matrix token into the request headers.
 */
public class LoginInfoEntity {
    public static String userId;
    public static String loginToken;
}
