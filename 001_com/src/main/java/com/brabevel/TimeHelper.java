/*
 * Gives Unix time in whole seconds, truncated, so 1999 ms gives 1.
 */
package com.brabevel;

/**
 * The current time in seconds.
 */
public class TimeHelper {
    private static final TimeHelper INSTANCE = new TimeHelper();

    public static TimeHelper getInstance() {
        return INSTANCE;
    }

    public long getTime() {
        return System.currentTimeMillis() / 1000;
    }
}
