package com.brabevel.yysdk.bean;

/**
 * An account signed in on this device: its name and session token.
 */
public class AccountDataBean {
    private final String name;
    private final String token;

    public AccountDataBean(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
