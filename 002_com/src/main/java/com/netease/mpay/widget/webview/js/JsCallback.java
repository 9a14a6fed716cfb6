/*
 * Events the page side reports through the chrome client. WebViewEx's listener forwards each of
 * these methods unchanged to the JsWebViewClient given to init.
 */
package com.netease.mpay.widget.webview.js;

public interface JsCallback {

    void onLog(String data);

    void onEvent(String data);

    void onMessage(String data);

    void onShare(String data);

    void onClose();

    void onShow();

    void onDownload(String data);

    void onSetResult(int result);

    void onStatus(int status);

    void onUrlChanged(String url);

    void onBack();

    void onVisibilityChanged(boolean visible);

    void onTitle(String title);
    
    void onPercent(int percent);
    
    void onFinish();
    
    void onRequest(String data);
    
    void onReload();

    void onCallback(String commandId, String result);

    void onCommand(String command);

}
