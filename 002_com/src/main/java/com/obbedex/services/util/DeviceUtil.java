package com.obbedex.services.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * What kind of device the SDK runs on, read from the SDK's application.
 */
public class DeviceUtil {

    /** True on an emulator: its build names a generic or emulator device. */
    public static boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    /** True for a large or extra-large screen. */
    public static boolean isPad() {
        Context context = MuMuApiImpl.getApplication();
        if (context == null) {
            return false;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        return isPad();
    }

    /** True unless the system runs in night mode. */
    public static boolean isLightTheme() {
        Context context = MuMuApiImpl.getApplication();
        if (context == null) {
            return true;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode != Configuration.UI_MODE_NIGHT_YES;
    }
}
