package com.netease.mpay.widget.webview.js;

/**
 * The name under which view/WebDialogFragment builds its JsConfig (enabled, tag, debug, label).
 */
public class c extends JsConfig {

	public c(boolean enabled, String tag, boolean debug, String label) {
		super(enabled, tag, debug, label);
	}
}
