package com.obbedex.services.util;

import com.obbedex.services.analysis.AnalyticsManager;

/**
 * Releases the analytics part on kill: the events it still buffers are sent.
 */
public class OptionalDependencyHelper {
    public static void release() {
        AnalyticsManager.getInstance().flush();
    }
}
