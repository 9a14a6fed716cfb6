/*
 * Stand-in for the TapDB analytics SDK (an outside analytics service, not served by a registry):
 * no analytics server is reached; each call is kept, in order, as one line, and logged.
 */
package com.tds.tapdb.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapDB {
    /** Calls so far, e.g. "setLevel 12". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        calls.add(call);
        Log.d("TapDB", call);
    }

    public static void init(Context context, String clientId, String channel, String gameVersion, boolean isCN) {
        record("init " + clientId + " " + channel + " " + gameVersion + " " + isCN);
    }

    public static void setUser(String userId, JSONObject properties) {
        record("setUser " + userId + " " + properties);
    }

    public static void setName(String name) {
        record("setName " + name);
    }

    public static void setLevel(int level) {
        record("setLevel " + level);
    }

    public static void setServer(String server) {
        record("setServer " + server);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        record("trackEvent " + eventName + " " + properties);
    }
}
