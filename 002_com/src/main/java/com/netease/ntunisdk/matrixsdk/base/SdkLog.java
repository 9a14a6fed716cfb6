package com.netease.ntunisdk.matrixsdk.base;

import android.util.Log;

/**
 * Log of the pay-channel SDK. Debug and info lines show only in debug mode
 * (SDKApi.setDebugMode); warnings and errors always do.
 */
public class SdkLog {
    private static final String TAG = "UniMatrixSDK";
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
