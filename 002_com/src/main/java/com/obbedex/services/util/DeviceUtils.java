/*
 * Static helpers that read device and app facts: OS version, model, a hashed device identifier,
 * the app's version from its PackageManager entry, and values read through reflection from
 * android.os.SystemProperties. The device id is built once per process and kept in a static field.
 * The three player helpers query the same property names and differ in which properties they
 * return and in the map keys they use.
 */
package com.obbedex.services.util;

import android.annotation.SuppressLint;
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
public class DeviceUtils {

    /**
     * Filled on the first getDeviceId call and returned by every later call, so the Context passed
     * to later calls is not used.
     */
    private static String cachedDeviceId = null;

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getPlatform() {
        return "Android";
    }

    /**
     * Prefers the Android ID, falls back to the build serial, and finally to a fixed placeholder.
     * Each source gets its own text prefix before the string's bytes are digested and hex encoded,
     * so an Android ID and a serial with equal text are hashed from different inputs.
     */
    public static String getDeviceId(Context mContext) {
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        String tmpDeviceId = null;
        String androidId = getAndroidId(mContext);
         // The Android ID is used only when it is non-null, non-empty, at least 15 characters long
         // and not equal to the one excluded value; otherwise the serial is tried.
         if(androidId != null && !androidId.equals("") && !androidId.equals("9774d56d682e549c") && androidId.length() >= 15) {
            tmpDeviceId = androidId;
            tmpDeviceId = "ANDROID_ID_4_LOGIN:" + tmpDeviceId;
        } else {
            String serial = getSerial();
            if(serial != null) {
                tmpDeviceId = serial;
                tmpDeviceId = "BUILD_SERIAL_4_LOGIN:" + tmpDeviceId;
            }
        }
        if(tmpDeviceId == null) {
            tmpDeviceId = "NULL_ID_4_LOGIN: (null)";
        }
        // getBytes uses the platform default charset. The output format depends on
        // DigestUtils.digest and toHex, and that output is what gets cached.
        byte[] bytes = tmpDeviceId.getBytes();
        cachedDeviceId = DigestUtils.toHex(DigestUtils.digest(bytes));
        return cachedDeviceId;
    }

    private static String getSerial() {
        String serial = Build.SERIAL;
        // A serial shorter than 10 characters, or one made only of zeros such as "0000000000",
        // counts as absent.
        if(serial == null || serial.length() < 10 || serial.replace("0","").equals("")) {
            return null;
        }
        return serial;
    }

    private static String getAndroidId(Context mContext) {
        return Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns versionName followed by versionCode in parentheses, such as "2.1(21)". Returns ""
     * when the package cannot be found or no PackageManager is available.
     */
    public static String getAppVersion() {
        Context context = MuMuApiImpl.getApplication();
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                return info.versionName + "(" + info.versionCode + ")";
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return "";
    }

    /**
     * Returns 0 in the same failure cases. The GET_ACTIVITIES flag does not change versionCode.
     */
    public static int getVersionCode() {
        Context context = MuMuApiImpl.getApplication();
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            try {
                return manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }
        return 0;
    }

    /**
     * Reads the player uuid property through reflection, because SystemProperties is not public
     * API. Any thrown failure, a non-String result or an empty value yields "".
     */
    public static String getPlayerUuid() {
        String ret = "";
        try {
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            Class<?> property = cl.loadClass("android.os.SystemProperties");
            Method get = property.getMethod("get", String.class);
            Object invokeRet = get.invoke(property, "nemud.player_uuid");
            if (invokeRet instanceof String && !TextUtils.isEmpty((String) invokeRet)) {
                ret = (String) invokeRet;
            }
        } catch (Throwable ignored) { }
        return ret;
    }

    /**
     * Builds header-named keys from up to three properties, skipping empty ones and keeping
     * insertion order. An empty map means none of the properties were set, while null means the
     * reflective lookup itself threw.
     */
    public static LinkedHashMap<String, String> getPlayerHeaders() {
        LinkedHashMap<String, String> ret = new LinkedHashMap<>();
        try {
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            Class<?> property = cl.loadClass("android.os.SystemProperties");
            Method get = property.getMethod("get", String.class);
            Object invokeRet = get.invoke(property, "nemud.player_uuid");
            Object channelRet = get.invoke(property, "nemud.player_channel");
            Object engineRet = get.invoke(property, "nemud.player_engine");
            if (invokeRet instanceof String && !TextUtils.isEmpty(((String) invokeRet))) {
                ret.put("Player-UUID", (String) invokeRet);
            }
            if (channelRet instanceof String && !TextUtils.isEmpty(((String) channelRet))) {
                ret.put("Player-Channel", (String) channelRet);
            }
            if (engineRet instanceof String && !TextUtils.isEmpty(((String) engineRet))) {
                ret.put("Player-Engine", (String) engineRet);
            }
            return ret;
        } catch (Throwable ignored) { }
        return null;
    }

    /**
     * Performs the same lookup with short keys and four further properties. An exception at any
     * step discards what was already gathered and returns null.
     */
    public static LinkedHashMap<String, Object> getPlayerInfo() {
        LinkedHashMap<String, Object> ret = new LinkedHashMap<>();
        try {
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            Class<?> property = cl.loadClass("android.os.SystemProperties");
            Method get = property.getMethod("get", String.class);
            Object invokeRet = get.invoke(property, "nemud.player_uuid");
            Object channelRet = get.invoke(property, "nemud.player_channel");
            Object engineRet = get.invoke(property, "nemud.player_engine");
            if (invokeRet instanceof String && !TextUtils.isEmpty(((String) invokeRet))) {
                ret.put("uuid", (String) invokeRet);
            }
            if (channelRet instanceof String && !TextUtils.isEmpty(((String) channelRet))) {
                ret.put("channel", (String) channelRet);
            }
            if (engineRet instanceof String && !TextUtils.isEmpty(((String) engineRet))) {
                ret.put("engine", (String) engineRet);
            }
            Object languageRet = get.invoke(property, "nemud.player_language");
            if (languageRet instanceof String && !TextUtils.isEmpty(((String) languageRet))) {
                ret.put("language", (String) languageRet);
            }
            Object archRet = get.invoke(property, "nemud.player_architecture");
            if (archRet instanceof String && !TextUtils.isEmpty(((String) archRet))) {
                ret.put("architecture", (String) archRet);
            }
            Object packageRet = get.invoke(property, "nemud.player_package");
            if (packageRet instanceof String && !TextUtils.isEmpty(((String) packageRet))) {
                ret.put("package", (String) packageRet);
            }
            Object versionRet = get.invoke(property, "nemud.player_version");
            if (versionRet instanceof String && !TextUtils.isEmpty(((String) versionRet))) {
                ret.put("version", (String) versionRet);
            }
            return ret;
        } catch (Throwable ignored) { }
        return null;
    }
}
