/*
 * Keeps the statistics plug-ins named by the routers and passes the application and activity hooks
 * to each in list order. The list is filled in attachBaseContext; before that it is empty and
 * every hook does nothing. The game event methods only write a log line and reach no plug-in.
 */
package com.brabevel.sdk.plugins;

import android.app.Activity;
import android.app.Application;

import com.brabevel.sdk.base.MWPlugin;
import com.brabevel.sdk.base.ReportData;
import com.brabevel.sdk.utils.LogUtil;
import com.brabevel.ufea9;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Front of the statistics plug-ins that the routers name: the application and activity hooks go
 * to each of them; the game's events are logged.
 */
public class YYStatistics implements MWPlugin {
    private static final YYStatistics INSTANCE = new YYStatistics();
    private List<MWPlugin> plugins = new ArrayList<>();

    public static YYStatistics getInstance() {
        return INSTANCE;
    }

    @Override
    public void attachBaseContext(Application application) {
        // Asking ufea9 for MWPlugin reads the routers' statistics maps and keeps only MWPlugin
        // values. Routers missing from the build add nothing, and a second call replaces the list.
        plugins = ufea9.ﺩ(MWPlugin.class);
        for (MWPlugin plugin : plugins) plugin.attachBaseContext(application);
    }

    @Override
    public void onApplicationInit(Application application, String... info) {
        for (MWPlugin plugin : plugins) plugin.onApplicationInit(application, info);
    }

    @Override
    public void init(Activity activity, boolean debug, ReportData reportData, String... gameInfo) {
        for (MWPlugin plugin : plugins) plugin.init(activity, debug, reportData, gameInfo);
    }

    /**
     * Only resume, pause and destroy are passed on; the other activity hooks keep the empty
     * defaults.
     */
    @Override
    public void onResume(Activity activity) {
        for (MWPlugin plugin : plugins) plugin.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        for (MWPlugin plugin : plugins) plugin.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        for (MWPlugin plugin : plugins) plugin.onDestroy(activity);
    }

    public void pay(String goodsName, String goodsId, String payChannel, boolean success, int amount) {
        LogUtil.e("pay " + goodsId + " " + goodsName + " " + payChannel + " " + success + " " + amount);
    }

    public void action(String eventId, HashMap<String, Object> map) {
        LogUtil.e("action " + eventId + " " + map);
    }

    public void levelLog(int level) {
        LogUtil.e("level " + level);
    }

    public void creatingRole(String role) {
        LogUtil.e("create role " + role);
    }
}
