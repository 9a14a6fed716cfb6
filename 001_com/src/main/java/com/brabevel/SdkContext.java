/*
 * init stores the game's ids, key and application context, then fills SdkState. It sets the game
 * id, a device id kept across runs, and the startup facts of model, OS version and IP. It ends by
 * loading OrderStatusCode from preferences, which that class needs before it can save. Until init
 * runs, the getters return empty strings and getContext returns null.
 */
package com.brabevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * The game's ids and key as given to init, and facts about this device.
 */
public class SdkContext {
    public static final String SDK_VERSION = "1.0.0";
    public static String gameVersion = "";
    private static final SdkContext INSTANCE = new SdkContext();
    private Context context;
    private String appId = "";
    private String appKey = "";
    private String channel = "";

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, String channel) {
        // Keeping the application context rather than the passed one avoids holding on to an
        // activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        SdkState.gameId = appId;
        SharedPreferences prefs = this.context.getSharedPreferences("brabevel_sdk", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        // A random UUID is made only on the first run and reused afterwards, so the id stays fixed
        // until the app's data is cleared.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        SdkState.deviceId = deviceId;
        try {
            String versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
            // gameVersion stays empty when the version name is missing or the lookup fails.
            gameVersion = versionName == null ? "" : versionName;
        } catch (Exception e) {
            gameVersion = "";
        }
        SdkState.startupInfo.put("model", Build.MODEL);
        SdkState.startupInfo.put("os_version", Build.VERSION.RELEASE);
        SdkState.startupInfo.put("ip", getIp());
        OrderStatusCode.load(this.context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The first IPv4 address of an interface that is up and not loopback, else "". */
    public String getIp() {
        try {
            // getNetworkInterfaces may return null. Collections.list then throws, and the catch
            // turns that into an empty result.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Only IPv4 counts, so an interface with only IPv6 addresses is passed over.
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
