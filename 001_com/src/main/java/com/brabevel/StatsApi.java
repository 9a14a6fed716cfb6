/*
 * Declares the registration calls; both report to the RegisterListener passed as their last
 * argument.
 */
package com.brabevel;

/**
 * Registration requests.
 */
public interface StatsApi {
    void loadRandomRegistration(RegisterListener registerListener);

    void register(String key, String value, RegisterListener registerListener);
}
