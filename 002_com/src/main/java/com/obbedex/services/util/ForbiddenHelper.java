package com.obbedex.services.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a page in a window that blocks input take focus and the keyboard.
 */
public class ForbiddenHelper {
    public static void fixWindowFlag(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
