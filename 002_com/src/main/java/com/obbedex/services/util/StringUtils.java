/*
 * Checks a group of strings for any that is null or empty.
 */
package com.obbedex.services.util;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isAnyEmpty(String... args) {
        // A null array counts as empty, so isAnyEmpty((String[]) null) returns true, while the
        // zero-argument call isAnyEmpty() returns false.
        if (args != null) {
            for (String arg : args) {
                if (TextUtils.isEmpty(arg)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
