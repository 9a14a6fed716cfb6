/*
 * Reads the stored app key from the app's private shared-preferences file, returning an empty
 * string when no key has been saved.
 */
package com.netease.mcount.log;

import android.content.Context;
import android.content.SharedPreferences;

public class AppKeyReader {

    public AppKeyReader(Context context) {
        this.context = context;
    }

    public final String getAppKey() {
        SharedPreferences pref = getPreferences();
        return pref.getString("app_key", "");
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("com.netease.mcount.netease_mcount", Context.MODE_PRIVATE);
    }

    private Context context;
}
