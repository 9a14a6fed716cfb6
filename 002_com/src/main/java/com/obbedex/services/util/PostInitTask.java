package com.obbedex.services.util;

/**
 * Work that follows a successful init, after the game has been told: the analytics events buffered
 * while the SDK started are sent.
 */
public class PostInitTask {
    public static void run() {
        AnalyticsHelper.flush();
    }
}
