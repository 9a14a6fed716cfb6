package com.obbedex.services.util;

import android.app.Activity;

/**
 * Called by MuMuApi.init before the SDK starts. The SDK's resources are compiled into
 * com.obbedex.services.R, whose ids ResourceIds hands on as constants, so there is nothing to look
 * up by name at start; MuMuApi calls this inside catch (NoClassDefFoundError), so a host that
 * leaves this class out still starts.
 */
public final class R {

    private R() {
    }

    public static void init(Activity activity) {
    }
}
