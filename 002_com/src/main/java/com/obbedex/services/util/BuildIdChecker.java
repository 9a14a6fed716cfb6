/*
 * Tells whether the running device's Build.ID equals one fixed build identifier string.
 */
package com.obbedex.services.util;

import android.os.Build;

public class BuildIdChecker {
    public static boolean isTargetDevice() {
        return "V417IR".equals(Build.ID);
    }
}
