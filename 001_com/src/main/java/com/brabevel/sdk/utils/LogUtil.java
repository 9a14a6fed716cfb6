package com.brabevel.sdk.utils;

import android.util.Log;

/**
 * Log lines under the SDK's tag.
 */
public class LogUtil {
    private static final String TAG = "BRABEVEL_SDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
