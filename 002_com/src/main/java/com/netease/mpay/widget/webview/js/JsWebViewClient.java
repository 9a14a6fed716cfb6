/*
 * Callbacks the host passes to WebViewEx.init. Page-load, title and error events from both web
 * view clients are relayed here, along with the JsCallback events.
 */
package com.netease.mpay.widget.webview.js;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface JsWebViewClient extends JsCallback {

    boolean shouldOverrideUrl(WebView view, String url);
    
    void onPageStarted(WebView view, String url, Bitmap favicon);
    
    void onPageFinished(WebView view, String url);
    
    void onReceivedTitle(WebView view, String title);
    
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

}
