/*
 * Debug logging to the tag Mpay-Webview-Js, active only while DebugFlags.DEBUG is true.
 */
package com.netease.mpay.widget.webview.js;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class JsLog {

    /**
     * 调试
     */
    public static final void log(String data) {
        if (DebugFlags.DEBUG) {
            Log.d("Mpay-Webview-Js", data);
        }
    }

    public static void logException(Throwable ex) {
        if (DebugFlags.DEBUG) {
            // Writes the full stack trace into one string, so it goes out as a single log entry.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            sw.flush();
            log(sw.toString());
        }
    }

}
