/*
 * Logs under the tag yofun, joining the arguments with single spaces; setDebug switches the
 * verbose and debug levels on or off for the whole process, while errors print regardless of it.
 */
package com.netease.yofun.external;

import android.util.Log;

/**
 * The hub's log. v and d print only in debug mode; e always prints.
 */
public final class Lgs {

    private static final String TAG = "yofun";
    private static boolean debug = false;

    private Lgs() {
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void v(Object... args) {
        if (debug) {
            Log.v(TAG, join(args));
        }
    }

    public static void d(Object... args) {
        if (debug) {
            Log.d(TAG, join(args));
        }
    }

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }

    private static String join(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // A Throwable becomes its full stack trace instead of its toString; null and any other
            // value go through String.valueOf, so a null argument prints as "null".
            builder.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return builder.toString();
    }
}
