/*
 * Reads device and app facts: OS and model strings, the app version from the PackageManager, a
 * hashed device id, and player values from system properties. getDeviceId prefers the Android id
 * setting and falls back to the hardware serial. It hashes a prefixed form of whichever it used
 * with MD5, writes it as hex and caches the result in a static field. The player methods reach
 * android.os.SystemProperties.get through reflection and swallow all failures, giving an empty
 * string or null instead.
 */
package com.obbedex.services.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

@SuppressLint("HardwareIds")
public class DeviceUtils2 {

    /**
     * Set on the first getDeviceId call and never cleared, so later calls ignore their context and
     * return the same hash.
     */
    private static String cachedDeviceId = null;

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getPlatformName() {
        return "Android";
    }

    public static String getDeviceId(Context context) {
        // Hashed as is when neither the Android id nor the serial is usable, so all such devices
        // share one id.
        String original = "NULL_ID_4_LOGIN: (null)";
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        String uuid = getAndroidId(context);
        // The Android id is rejected when it is null, empty, shorter than 15 characters or equal
        // to one fixed value. e.g. a 16-character id passes and is hashed as ANDROID_ID_4_LOGIN:
        // followed by the id.
        if (null == uuid || uuid.equals("") || uuid.equals("9774d56d682e549c") || uuid.length() < 15) {
            uuid = getSerialNumber();
            if (uuid != null) {
                original = "BUILD_SERIAL_4_LOGIN:" + uuid;
            }
        } else {
            original = "ANDROID_ID_4_LOGIN:" + uuid;
        }
        // getBytes uses the platform default charset, and the hash is kept for the rest of the
        // process.
        cachedDeviceId = DigestUtils.toHex(DigestUtils.md5(original.getBytes()));
        return cachedDeviceId;
    }

    private static String getSerialNumber() {
        @SuppressLint("HardwareIds") String serial = Build.SERIAL;
        // A serial shorter than 10 characters, or made only of zeros such as 0000000000, counts as
        // missing.
        if (null != serial && serial.length() >= 10) {
            String temp = serial.replace("0", "");
            return temp.equals("") ? null : serial;
        }
        return null;
    }

    private static String getAndroidId(Context context) {
        ContentResolver cr = context.getContentResolver();
        String androidId = Settings.System.getString(cr, "android_id");
        return androidId;
    }

    public static String getAppVersionName() {
        Context context = MuMuApiImpl.getApplication();
        PackageInfo pkgInfo;
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                pkgInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Formatted as name(code), e.g. 1.2.0(120); a null versionName prints as
                // null(120). The result stays empty when there is no PackageManager or the lookup
                // throws.
                versionName = pkgInfo.versionName + "(" + pkgInfo.versionCode + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    public static int getAppVersionCode() {
        Context context = MuMuApiImpl.getApplication();
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // Returns the versionCode, or 0 when there is no PackageManager or the package
                // lookup throws.
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException exception) {
            }
        }
        return 0;
    }

    public static String getPlayerUuid() {
        String uuid = "";
        try {
            Class clazz_system_properties_full = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Method func_SystemProperties_get = clazz_system_properties_full.getMethod("get", String.class);
            // get is static, so the Class passed as receiver is ignored. Any failure, including a
            // missing class, leaves the empty string.
            Object obj_ret = func_SystemProperties_get.invoke(clazz_system_properties_full, "nemud.player_uuid");
            if (obj_ret instanceof String && !TextUtils.isEmpty((String) obj_ret)) {
                uuid = (String) obj_ret;
            }
        } catch (Exception ignored) {
        } catch (Throwable ignored) {
        }
        return uuid;
    }

    /**
     * Only non-empty values are added, in the order Player-UUID, Player-Channel, Player-Engine.
     * All three empty gives an empty map, while a reflection failure gives null rather than a
     * partial map.
     */
    public static LinkedHashMap<String, String> getPlayerInfo() {
        LinkedHashMap<String, String> exts = new LinkedHashMap<>();
        try {
            Class play_pro = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Method get_method = play_pro.getMethod("get", String.class);
            Object uuid = get_method.invoke(play_pro, "nemud.player_uuid");
            Object channel = get_method.invoke(play_pro, "nemud.player_channel");
            Object engine_version = get_method.invoke(play_pro, "nemud.player_engine");
            if (uuid instanceof String && !TextUtils.isEmpty((String) uuid)) {
                exts.put("Player-UUID", (String) uuid);
            }
            if (channel instanceof String && !TextUtils.isEmpty((String) channel)) {
                exts.put("Player-Channel", (String) channel);
            }
            if (engine_version instanceof String && !TextUtils.isEmpty((String) engine_version)) {
                exts.put("Player-Engine", (String) engine_version);
            }
            return exts;
        } catch (Exception ignored) {
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Uses the same lookup as getPlayerInfo, with lower-case keys and four more properties. A
     * failure on any later property returns null even after earlier ones were added.
     */
    public static LinkedHashMap<String, Object> getPlayerProperties() {
        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
        try {
            Class play_pro = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Method get_method = play_pro.getMethod("get", String.class);
            Object uuid = get_method.invoke(play_pro, "nemud.player_uuid");
            Object channel = get_method.invoke(play_pro, "nemud.player_channel");
            Object engine_version = get_method.invoke(play_pro, "nemud.player_engine");
            if (uuid instanceof String && !TextUtils.isEmpty((String) uuid)) {
                properties.put("uuid", uuid);
            }
            if (channel instanceof String && !TextUtils.isEmpty((String) channel)) {
                properties.put("channel", channel);
            }
            if (engine_version instanceof String && !TextUtils.isEmpty((String) engine_version)) {
                properties.put("engine", engine_version);
            }
            Object language = get_method.invoke(play_pro, "nemud.player_language");
            if (language instanceof String && !TextUtils.isEmpty((String) language)) {
                properties.put("language", language);
            }
            Object architecture = get_method.invoke(play_pro, "nemud.player_architecture");
            if (architecture instanceof String && !TextUtils.isEmpty((String) architecture)) {
                properties.put("architecture", architecture);
            }
            Object package_name = get_method.invoke(play_pro, "nemud.player_package");
            if (package_name instanceof String && !TextUtils.isEmpty((String) package_name)) {
                properties.put("package", package_name);
            }
            Object version_name = get_method.invoke(play_pro, "nemud.player_version");
            if (version_name instanceof String && !TextUtils.isEmpty((String) version_name)) {
                properties.put("version", version_name);
            }
            return properties;
        } catch (Exception ignored) {
        } catch (Throwable ignored) {
        }
        return null;
    }
}
