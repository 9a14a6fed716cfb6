// Stand-in for the device-identifier library's loader (outside code, not served by a registry).
// The real InitEntry loads its native part before device ids are asked for; nothing in this
// project asks for those ids, so this stand-in has nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
