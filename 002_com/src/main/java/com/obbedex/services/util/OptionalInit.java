package com.obbedex.services.util;

import android.content.Context;

import com.obbedex.services.analysis.FileCache;

/**
 * Sets up the parts a background service needs in its own process: the analytics upload cache.
 */
public class OptionalInit {
    public static void init(Context context) {
        FileCache.init(context);
    }
}
