/*
 * Tests whether an activity's window currently carries the full-screen layout flag.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtils {
    public static boolean isFullscreen(Activity activity) {
        // Masks the window flags with FLAG_FULLSCREEN; a set bit gives a positive value and so
        // true.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }
}
