package com.brabevel.sdk.base;

import android.app.Activity;
import android.app.Application;

import com.brabevel.yysdk.callback.ExitCallBack;

/**
 * Application and activity hooks of a loaded plug-in (channel or statistics). All are empty by
 * default, so a plug-in overrides only the hooks it needs.
 */
public interface MWPlugin {
    default void attachBaseContext(Application application) {
    }

    default void onApplicationInit(Application application, String... info) {
    }

    default void init(Activity activity, boolean debug, ReportData reportData, String... gameInfo) {
    }

    default void exitGame(ExitCallBack exitCallBack) {
    }

    default void onStart(Activity activity) {
    }

    default void onReStart(Activity activity) {
    }

    default void onResume(Activity activity) {
    }

    default void onPause(Activity activity) {
    }

    default void onStop(Activity activity) {
    }

    default void onDestroy(Activity activity) {
    }

    default boolean isSupportMethod(String methodName) {
        return false;
    }
}
