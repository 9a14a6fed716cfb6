package com.obbedex.services.util;

import com.obbedex.services.analysis.AnalyticsManager;

/**
 * Cleans up on the SDK's exit: the analytics events still buffered are sent.
 */
public class ExitCleaner {
    public static void release() {
        AnalyticsManager.getInstance().flush();
    }
}
