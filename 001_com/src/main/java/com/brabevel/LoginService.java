package com.brabevel;

/**
 * Refreshes the user's session state; the tag says which flow asked ("login" or "pay").
 */
public interface LoginService {
    void refreshSession(String token, String tag, AccountListener accountListener);
}
