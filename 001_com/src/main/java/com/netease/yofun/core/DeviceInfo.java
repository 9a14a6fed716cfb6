/*
 * Collects identifiers and hardware details of the host app and device as string key/value maps.
 * getHeaderParams builds a small map of header-style entries, and getDeviceInfo builds a larger
 * map of device fields. Both read through Api.getInstance().getApplication(), so the Application
 * must be available there before either is called. Several private helpers each fetch one value
 * and fall back to an empty string, a default or a JVM value when a service, permission or file is
 * unavailable. Most fields are clipped to a fixed length with truncate.
 */
package com.netease.yofun.core;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.yofun.external.Api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Returns an empty string for null or empty input, otherwise at most the first maxLength
     * characters; e.g. maxLength 99 on a 120-character serial keeps characters 0 to 98.
     */
    private static String truncate(CharSequence value, int maxLength) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (value.length() > maxLength) {
            value = value.subSequence(0, maxLength);
        }
        return value.toString();
    }

    private static String getSystemProperty(String propertyName) {
        return readBuildProperty(propertyName, "");
    }

    /**
     * Reads a system property by reflectively calling Build's declared getString(String); any
     * reflection failure is swallowed and leaves "unknown". The default replaces the result only
     * when it is "unknown" and the default is non-empty, so getSystemProperty, which passes an
     * empty default, can return "unknown".
     */
    private static String readBuildProperty(String key, String defaultValue) {
        String value = "unknown";
        try {
            Method method = Build.class.getDeclaredMethod("getString", new Class[]{String.class});
            method.setAccessible(true);
            value = String.valueOf(method.invoke(null, new Object[]{key}));
        } catch (Exception e) {
        }
        if ("unknown".equals(value) && !TextUtils.isEmpty(defaultValue)) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * The channel and device-id entries are always empty strings; only the version, app id and
     * client id carry values.
     */
    public static Map<String, String> getHeaderParams() {
        Map<String, String> result = new HashMap<>(8);
        result.put("X-Param-cv", getSdkVersion());
        result.put("X-Param-app-id", getAppId());
        // The first call ever generates and persists the client id as a side effect.
        result.put("X-Param-client-id", getClientId());
        result.put("X-Param-channel", "");
        result.put("X-Param-channel-cv", "");
        result.put("X-Param-device-id", "");
        return result;
    }

    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> map = new HashMap<>(13);
        //安卓
        //system_id:ANDROID_ID
        map.put("system_id", getAndroidId());
        // Manufacturer, device and model joined by commas, e.g. "Acme,dev1,M1".
        map.put("device_type", Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL);
        map.put("system_name", "Android," + Build.PRODUCT);
        //系统版本
        map.put("system_version", truncate(Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT, 100));
        map.put("resolution", getResolution());
        map.put("serial", truncate(Build.SERIAL, 99));
        //单位m
        map.put("max_mem", getMaxMemory());
        map.put("fingerprint", truncate(Build.FINGERPRINT, 249));
        map.put("uname", truncate(getKernelVersion(), 249));
        map.put("wifi_mac", getWifiMac());
        map.put("phone_imei", truncate(getImei(), 249));
        // Baseband and RIL implementation properties joined by a comma; either part can read
        // "unknown" because no default is passed.
        map.put("phone_gsm", truncate(getSystemProperty("gsm.version.baseband") + "," + getSystemProperty("gsm.version.ril-impl"), 249));
        map.put("sensor", truncate(getSensorInfo(), 249));
        return map;
    }

    /**
     * Returns a random UUID with its dashes removed (32 hex characters). It is generated on the
     * first call and stored in private SharedPreferences, so later calls and restarts return the
     * same id until app data is cleared. apply() writes to disk asynchronously, but the in-memory
     * preferences already hold the new value.
     */
    public static String getClientId() {
        SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_uuid", Context.MODE_PRIVATE);
        String uuid = sp.getString("client_id", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            sp.edit().putString("client_id", uuid).apply();
        }
        return uuid;
    }

    public static String getSdkName() {
        return "NETEASE SDKHUB";
    }

    public static String getSdkVersion() {
        return "1.0.6.6";
    }

    /**
     * Reads the YOFUN_APP_ID string from the manifest meta-data. Returns an empty string when
     * there is no meta-data bundle or the key is missing.
     */
    public static String getAppId() {
        String appId = "";
        Bundle metaData = getAppMetaData();
        if (metaData != null) {
            appId = metaData.getString("YOFUN_APP_ID", "");
        }
        return appId;
    }

    private static String getAndroidId() {
        return Settings.System.getString(Api.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Tries WifiManager first. It then tries the hardware address of the interface named by the
     * wifi.interface property, using wlan0 when that read yields "unknown". Otherwise it returns
     * defaultMac. At each step, a value equal to defaultMac counts as no result.
     */
    private static String getWifiMac() {
        final String defaultMac = "02:00:00:00:00:00";

        WifiManager manager = (WifiManager) Api.getInstance().getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            String mac = manager.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(mac) && !defaultMac.equals(mac)) {
                return mac;
            }
        }

        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(readBuildProperty("wifi.interface", "wlan0"));
            if (networkInterface != null) {
                byte[] macBytes = networkInterface.getHardwareAddress();
                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"
                    // instead of a sign-extended string; single digits get a leading zero, e.g.
                    // 0x0A becomes "0a".
                    String temp = Integer.toHexString(b & 0xFF);
                    if (temp.length() == 1) {
                        temp = "0" + temp;
                    }
                    builder.append(temp).append(":");
                }
                if (builder.length() > 0) {
                    // Drops the colon appended after the last byte; the result is upper-cased,
                    // e.g. "0a:b1" becomes "0A:B1".
                    String str = builder.deleteCharAt(builder.length() - 1).toString();
                    str = str.toUpperCase();
                    if (!TextUtils.isEmpty(str) && !defaultMac.equals(str)) {
                        return str;
                    }
                }
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return defaultMac;

    }

    /**
     * On API 16 and above, uses ActivityManager.MemoryInfo.totalMem, the device's total RAM.
     * Otherwise it uses the JVM's current Runtime.totalMemory(). Bytes become whole megabytes by
     * integer division, e.g. 3221225472 bytes gives "3072".
     */
    private static String getMaxMemory() {
        // 设备总内存（MB）
        long maxMemory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager) Api.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                maxMemory = memoryInfo.totalMem;
            } else {
                maxMemory = Runtime.getRuntime().totalMemory();
            }
        } else {
            maxMemory = Runtime.getRuntime().totalMemory();
        }

        return String.valueOf(maxMemory / 1024 / 1024);
    }

    /**
     * Returns the IMEI only on API 26 or later with READ_PHONE_STATE granted, since
     * TelephonyManager.getImei() exists from API 26. Every other case gives an empty string.
     */
    private static String getImei() {
        Context context = Api.getInstance().getApplication();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String imei = telephonyManager.getImei();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        }
        return "";
    }

    /**
     * Pixel width and height from the current display metrics, e.g. 1080 by 1920 gives
     * "1080*1920".
     */
    private static String getResolution() {
        DisplayMetrics dm = Api.getInstance().getApplication().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth + "*" + screenHeight;
    }

    /**
     * Lists only accelerometer sensors, each as name, vendor and version followed by a comma, so a
     * non-empty result ends with a comma. It is empty when there is no sensor manager or no
     * accelerometer.
     */
    private static String getSensorInfo() {
        SensorManager mSensorManager = (SensorManager) Api.getInstance().getApplication().getSystemService(Context.SENSOR_SERVICE);
        StringBuilder builder = new StringBuilder();
        if (mSensorManager != null) {
            List<Sensor> sensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            for (Sensor sensor : sensorList) {
                builder.append(sensor.getName()).append(",").append(sensor.getVendor()).append(",").append(sensor.getVersion()).append(",");
            }
        }

        return builder.toString();

    }

    /**
     * Concatenates every line of /proc/version without separators; if the file cannot be read or
     * is blank, it falls back to the os.version system property.
     */
    private static String getKernelVersion() {
        StringBuilder builder = new StringBuilder();

        try {
            File file = new File("/proc", "version");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            bufferedReader.close();
        } catch (Exception ignored) {
        }

        String result = builder.toString().trim();
        return TextUtils.isEmpty(result) ? System.getProperty("os.version") : result;
    }


    /**
     * Returns the manifest meta-data bundle, or null when the package lookup fails; the bundle
     * itself is null when the manifest declares no meta-data.
     */
    private static Bundle getAppMetaData() {
        Context context = Api.getInstance().getApplication().getBaseContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
