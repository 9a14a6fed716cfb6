/*
 * Builds device identifier strings on Android. getDeviceId prefers the Android ID, falls back to
 * the hardware serial, and prefixes the value with its source. It caches the result in a static
 * field so later calls skip the lookups. getDeviceInfo instead joins Android ID, IMEI and serial
 * with colons, replaces missing parts by "unknown", then Base64-encodes the text and shifts each
 * character by one.
 */
package com.netease.mcount.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 使用登录后的设备唯一标识：AndroidId
 */
@SuppressLint("HardwareIds")
public class DeviceId {

    // 缓存首次计算得到的标识
    private static String cachedId = null;

    public static String getDeviceId(Context context) {
        if (cachedId != null) return cachedId;

        String id = getAndroidId(context);
        // An Android ID that is null, empty, equal to the listed constant or shorter than 15
        // characters is treated as unusable.
        if (id == null || id.equals("") || id.equals("9774d56d682e549c") || id.length() < 15) {
            // AndroidId 无效时退回到 Build.SERIAL
            id = getSerial();
            if (id != null) {
                id = "BUILD_SERIAL_4_LOGIN:" + id;
            }
        } else {
            id = "ANDROID_ID_4_LOGIN:" + id;
        }

        // Reached only when the Android ID was unusable and the serial was rejected too.
        if (id == null) {
            id = "NULL_ID_4_LOGIN: (null)";
        }

        cachedId = Logger.decode(Logger.encode(id.getBytes()));

        return cachedId;
    }

    private static String getSerial() {
        String serial = android.os.Build.SERIAL;
        boolean isValid = serial != null;
        if (isValid) {
            // A serial counts only with at least 10 characters that are not all zeros;
            // "0000000000" is rejected because removing the zeros leaves an empty string.
            isValid = serial.length() >= 10 && !serial.replace("0", "").equals("");
        }

        return isValid ? serial : null;
    }

    private static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = "";
        // The IMEI is read only above API level 23, with READ_PHONE_STATE granted and a
        // TelephonyManager present. Otherwise, or when the value comes back empty, the result is
        // an empty string, which orUnknown turns into "unknown".
        if (Build.VERSION.SDK_INT > 23 && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && tm != null) {
            s = tm.getDeviceId();
            if (TextUtils.isEmpty(s)) s = "";
        }
        return s;
    }

    public static String getDeviceInfo(Context context) {
        String serial = getSerial();
        String androidId = getAndroidId(context);
        androidId = orUnknown(androidId);
        String imei = getImei(context);
        imei = orUnknown(imei);
        serial = orUnknown(serial);
        String deviceInfo = String.format("%s:%s:%s", androidId, imei, serial);
        return encodeString(deviceInfo);
    }

    // Base64 编码后，偶数位字符减一、奇数位字符加一
    private static String encodeString(String data) {
        char[] chars = Base64.encode(data.getBytes(), 0).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Even indexes move down by one and odd indexes up by one, so "QQ" becomes "PR".
            chars[i] = (char) (chars[i] + (i % 2 == 0 ? (-2 + 1) : 1));
        }
        return new String(chars);
    }

    private static String orUnknown(String data) {
        if (data == null || data.equals("")) return "unknown";
        return data;
    }
}
