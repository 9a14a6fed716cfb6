/*
 * Forwards the app's start-up calls to the channel front first and the statistics front second.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brabevel.sdk.plugins.YYChannels;
import com.brabevel.sdk.plugins.YYStatistics;

/**
 * Entry of the plug-in layer: hands the application and game start to the channels and the
 * statistics plug-ins.
 */
public class YYSDK {
    private static final YYSDK INSTANCE = new YYSDK();

    public static YYSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Only the application is passed on; base is not used. This must run before the other calls,
     * because YYStatistics loads its plug-in list here.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        YYChannels.getInstance().attachBaseContext(application);
        YYStatistics.getInstance().attachBaseContext(application);
    }

    public void onApplicationInit(Application application, String... info) {
        YYChannels.getInstance().onApplicationInit(application, info);
        YYStatistics.getInstance().onApplicationInit(application, info);
    }

    public void init(Activity activity, boolean debug, String... gameInfo) {
        // Both fronts get null for the report hooks.
        YYChannels.getInstance().init(activity, debug, null, gameInfo);
        YYStatistics.getInstance().init(activity, debug, null, gameInfo);
    }
}
