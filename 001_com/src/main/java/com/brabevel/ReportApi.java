/*
 * Declares the login calls. Each reports to the AuthListener passed as its last argument.
 */
package com.brabevel;

/**
 * Login requests and the channel login report.
 */
public interface ReportApi {
    /**
     * Like oauthLogin, this takes a url as well as the key and value.
     */
    void reportChannelData(String url, String key, String value, AuthListener responseListener);

    void oauthLogin(String url, String key, String value, AuthListener authListener);

    void smsLogin(String key, String value, AuthListener authListener);

    void verifyToken(String key, AuthListener authListener);

    void passwordLogin(String key, String value, AuthListener authListener);

    void sendSmsCode(String key, String value, AuthListener authListener);

    /**
     * This is the only call that takes a third value, xValue.
     */
    void mobileRegister(String key, String value, String xValue, AuthListener authListener);
}
