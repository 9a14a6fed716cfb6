/*
 * Stand-in for the QuickSDK framework's error collector (outside code, not served by a
 * registry): there is no framework server to send to, so a report is logged.
 */
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
    public static void reportError(Throwable e, ExNode node) {
        Log.e("QuickSDK", "error at " + node, e);
    }
}
