/*
 * Singleton that ties the host's lifecycle callbacks to the external hub Api. onApplicationInit
 * stores the context, builds the channel log tag from the app config, and attaches and creates the
 * hub with the Application object. onDestroy clears the stored context, and the other lifecycle
 * methods only log. getResId resolves resource ids through the stored context, so it works only
 * between onApplicationInit and onDestroy.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.utility.AppConfig;

public class ActivityAdapter implements IActivityAdapter {
    /**
     * Set in onApplicationInit and cleared in onDestroy; getResId dereferences it with no null
     * check.
     */
    private static Context appContext;

    /**
     * The other adapters copy this value into their own log-tag fields when they are created or
     * loaded, so they see the channel name only if that happens after onApplicationInit.
     */
    public static String channelTag = "";

    public static ActivityAdapter getInstance() {
        return AdapterHolder.instance;
    }

    /**
     * Searches the app's own package by resource name and type; getIdentifier returns 0 when
     * nothing matches.
     */
    public static int getResId(String name, String type) {
        return appContext.getResources().getIdentifier(name, type,
                appContext.getPackageName());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
            int resultCode, Intent data) {
        Log.i(channelTag, "onActivityResult");
    }

    @Override
    public void onApplicationInit(Context context) {
        ActivityAdapter.appContext = context;
        channelTag = "channel."
                + AppConfig.getInstance().getConfigValue(
                        "quicksdk_channel_name");

        Log.i(channelTag, "onApplicationInit");
        // Attach runs before create, the same order the platform uses for an Application, and both
        // calls receive the same application object.
        Api.getInstance().applicationAttach((Application) context.getApplicationContext());
        Api.getInstance().applicationCreate((Application) context.getApplicationContext());
    }

    @Override
    public void onCreate(Activity activity) {
        Log.i(channelTag, "onCreate");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(channelTag, "onDestroy");
        // After this, getResId throws until onApplicationInit stores a context again.
        ActivityAdapter.appContext = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(channelTag, "onNewIntent");
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(channelTag, "onPause");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(channelTag, "onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(channelTag, "onResume");
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(channelTag, "onStart");
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(channelTag, "onStop");
    }

    /**
     * The instance is built once, when getInstance first loads this holder class.
     */
    private static class AdapterHolder {
        static ActivityAdapter instance = new ActivityAdapter();
    }

}
