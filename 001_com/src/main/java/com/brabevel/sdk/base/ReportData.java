package com.brabevel.sdk.base;

/**
 * Reporting hooks handed to the plug-ins' init.
 */
public interface ReportData {
}
