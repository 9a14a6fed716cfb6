/*
 * Compile-time switch that every JsLog output checks before logging.
 */
package com.netease.mpay.widget.webview.js;

public final class DebugFlags {

	public static final boolean DEBUG = Boolean.parseBoolean("true");

}
