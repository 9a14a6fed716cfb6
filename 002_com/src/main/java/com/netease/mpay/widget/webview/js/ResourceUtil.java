/*
 * Looks up an app string resource by its name at runtime.
 */
package com.netease.mpay.widget.webview.js;

import android.content.Context;

public class ResourceUtil {

    public static String getStringByName(Context context, String name) {
        int id = context.getResources()
                .getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, so an empty string comes back.
        if (id > 0) {
            return context.getString(id);
        } else {
            return "";
        }
    }

}
