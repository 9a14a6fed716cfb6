package com.brabevel;

/**
 * Game configuration and state requests.
 */
public interface DataApi {
    void queryState(String code, ConfigListener configListener);

    void loadGameConfiguration(ConfigListener configListener);
}
