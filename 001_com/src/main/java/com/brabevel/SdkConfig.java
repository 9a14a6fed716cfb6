/*
 * Reads the channel settings from the app's manifest meta-data once init is called. Before then,
 * or if the package lookup fails, every getter returns an empty string.
 */
package com.brabevel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The channel settings of the app's manifest meta-data: brabevel.app_id, brabevel.app_key,
 * brabevel.channel and brabevel.pay_key.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    private Bundle metaData = new Bundle();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, the bundle is null, and the current one is kept
            // instead of being replaced.
            if (info.metaData != null) metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = new Bundle();
        }
    }

    private String get(String key) {
        // Values are read untyped, so a number in the manifest comes back as its text: 123 gives
        // "123". A missing key gives an empty string.
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String getAppId() {
        return get("brabevel.app_id");
    }

    public String getAppKey() {
        return get("brabevel.app_key");
    }

    public String getChannel() {
        return get("brabevel.channel");
    }

    public String getPayKey() {
        return get("brabevel.pay_key");
    }
}
