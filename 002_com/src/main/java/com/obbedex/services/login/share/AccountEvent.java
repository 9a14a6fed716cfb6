package com.obbedex.services.login.share;

/**
 * Posted when a shared account is dropped because its record is no longer valid (code 4012); the
 * account name goes to the sign-in page.
 */
public class AccountEvent {
    private final String account;

    public AccountEvent(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
