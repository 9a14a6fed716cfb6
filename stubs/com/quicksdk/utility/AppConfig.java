/*
 * Stand-in for the QuickSDK framework's settings (outside code, not served by a registry): read
 * from the application's meta-data (quicksdk_channel_type as an integer, quicksdk_product_code,
 * and any other key for getConfigValue) once the framework stand-in starts with the application.
 */
package com.quicksdk.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private Bundle values = new Bundle();

    public static AppConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            values = info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            values = new Bundle();
        }
    }

    public int getChannelType() {
        return values.getInt("quicksdk_channel_type");
    }

    public String getProductCode() {
        return getConfigValue("quicksdk_product_code");
    }

    public String getConfigValue(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
