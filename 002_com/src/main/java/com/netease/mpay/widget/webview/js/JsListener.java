/*
 * The single listener type WebViewEx gives its chrome client.
 */
package com.netease.mpay.widget.webview.js;

public interface JsListener extends JsCallback, WhiteListListener {

}
