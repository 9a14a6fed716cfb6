/*
 * Keeps a preferred screen orientation in a private shared-preferences file and applies it to
 * activities. toggleOrientation flips the stored value between sensor portrait and sensor
 * landscape. getOrientation reads that value, falling back to landscape, and applyOrientation
 * requests it on an activity. A toggle changes nothing on screen until applyOrientation is called.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/**
 * @description Util of orientation management
 */
public final class OrientationUtil {

    /**
     * 应用屏幕
     *
     * @param activity Activity对象
     */
    public static void applyOrientation(Activity activity)
    {
        // Any value other than sensor portrait, including the landscape default for an empty file,
        // leads to sensor landscape.
        if (getOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * 获取屏幕方向
     *
     * @param context Context对象
     * @return ActivityInfo中获取
     */
    public static int getOrientation(Context context)
    {
        return context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 切换屏幕方向
     * 使用SCREEN_ORIENTATION_SENSOR_PORTRAIT与SCREEN_ORIENTATION_SENSOR_LANDSCAPE模式进行转换
     *
     * @param context Context对象
     */
    public static void toggleOrientation(Context context)
    {
        // Example: with nothing stored the read gives landscape, so portrait is written, and a
        // second toggle writes landscape again.
        int value = getOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_ORIENTATION, value);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a getOrientation right after sees the new value.
        editor.apply();
    }

    /**
     * Any other code in the app that opens preferences under this name shares the same file.
     */
    private static final String PREFS_NAME = "settings";
    private static final String KEY_ORIENTATION = "orientation";
}
