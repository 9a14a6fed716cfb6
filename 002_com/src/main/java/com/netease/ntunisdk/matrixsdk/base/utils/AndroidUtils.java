package com.netease.ntunisdk.matrixsdk.base.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts sent with each order.
 */
public class AndroidUtils {

    /**
     * The ANDROID_ID, or "" when it can't be read.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return id == null ? "" : id;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }
}
