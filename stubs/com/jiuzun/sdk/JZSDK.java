/*
 * Stand-in for the outside channel SDK class com.jiuzun.sdk.JZSDK (not available): only the members
 * brabevel/yysdk/R calls. It holds the host's context, which is none unless the host SDK gives one.
 */
package com.jiuzun.sdk;

import android.content.Context;

public class JZSDK {
    private static final JZSDK INSTANCE = new JZSDK();

    private Context context;

    public static JZSDK getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }
}
