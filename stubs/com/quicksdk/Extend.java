/*
 * Stand-in for the QuickSDK framework's Extend (outside code, not served by a registry): the
 * channel type from the app's framework settings, and plug-in calls, which go nowhere since no
 * framework plug-in is in this build (they are logged). Only the members the project calls.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.utility.AppConfig;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return AppConfig.getInstance().getChannelType();
    }

    public void callPlugin(Activity activity, int pluginCode, Object data) {
        Log.d("QuickSDK", "callPlugin " + pluginCode + " " + data);
    }
}
