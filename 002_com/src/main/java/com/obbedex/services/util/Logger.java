/*
 * Writes debug and error messages to the Android log under two tags and opens URLs in an external
 * viewer. Each tag is switched by its own flag, and both flags start off. The outer flag gates
 * only debugOuter and errorOuter. The inner flag, set through setDebug or setDebugMode, gates
 * every other logging method, since they all funnel into debugInner, errorInner or logException.
 */
package com.obbedex.services.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obbedex.services.core.MuMuApiImpl;

public class Logger {

    private static boolean outerEnabled = false;
    private static boolean innerEnabled = false;

    public static void debugOuter(String arg) {
        if (outerEnabled) {
            Log.d("mumu_sdk_outer_log", arg);
        }
    }

    public static void errorOuter(String arg) {
        if (outerEnabled) {
            Log.e("mumu_sdk_outer_log", arg);
        }
    }

    public static void setOuterEnabled(boolean enabled) {
        outerEnabled = enabled;
    }

    public static void debugInner(String arg) {
        if (innerEnabled) {
            Log.d("mumu_sdk_inner_log", arg);
        }
    }

    public static void errorInner(String arg) {
        if (innerEnabled) {
            Log.e("mumu_sdk_inner_log", arg);
        }
    }

    /**
     * Produces output only while inner logging is on, and then as a full stack trace.
     */
    public static void logException(Exception e) {
        if (innerEnabled) {
            e.printStackTrace();
        } else {
            errorInner(e.getClass().getSimpleName());
        }
    }

    public static void setDebug(boolean enabled) {
        innerEnabled = enabled;
    }

    public static void setDebugMode(boolean enabled) {
        setDebug(enabled);
    }

    public static void debug(String arg) {
        debugInner(arg);
    }

    public static void d(String arg) {
        debugInner(arg);
    }

    public static void log(String arg) {
        debugInner(arg);
    }

    public static void info(String arg) {
        debugInner(arg);
    }

    public static void warn(String arg) {
        errorInner(arg);
    }

    public static void error(String arg) {
        errorInner(arg);
    }

    public static void error(Exception e) {
        logException(e);
    }

    public static void openUrl(String url) {
        // Uses the application object returned by the core API class's getApplication as the
        // context.
        openUrl(MuMuApiImpl.getApplication(), url);
    }

    /**
     * Opens the url in the browser of the device.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may be the application rather than an activity, and starting
        // an activity from a non-activity context without this flag throws. If no app can handle
        // the URL, startActivity throws ActivityNotFoundException, which is not caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
