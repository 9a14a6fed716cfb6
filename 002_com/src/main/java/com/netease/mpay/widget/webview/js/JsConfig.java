/*
 * Settings passed to WebViewEx.init, which also reads the inner Options.
 */
package com.netease.mpay.widget.webview.js;

public class JsConfig {

	public boolean enabled;
	public String tag;
	public boolean debug;
	public String label;

	public Options options;

	public JsConfig(boolean enabled, String tag, boolean debug, String label) {
		super();
		this.enabled = enabled;
		this.tag = tag;
		this.debug = debug;
		this.label = label;
		options = new Options();
	}

	public class Options {
		/**
		 * init calls applyOption with code only when this flag is true.
		 */
		boolean checked = false;
		Integer code = -1;

		private Options() {
		}
	}

}
