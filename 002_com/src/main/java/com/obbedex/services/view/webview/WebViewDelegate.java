/*
 * Callback contract for WebViewEx: page lifecycle and URL hooks, plus the JS commands inherited
 * from JsDelegate, all delivered through DelegateDispatcher.
 */
package com.obbedex.services.view.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * Controller Delegate
 */
public interface WebViewDelegate extends JsDelegate {
    /**
     * Queried before shouldOverrideUrlLoading and again at page start. True makes WebViewEx open
     * the URL with an external ACTION_VIEW activity.
     */
    boolean shouldOpenInNativeBrowser(String url);

    //return true interrupts URL loading
    public boolean shouldOverrideUrlLoading(WebView view, String url);

    public void onPageStarted(WebView view, String url, Bitmap favicon);

    public void onPageFinished(WebView view, String url);

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    public void onReceivedTitle(WebView view, String title);

    /**
     * Only the first registered delegate's answer is used.
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

    public void onPrivacyDialogResult(String... params);

    public void jumpToInnerBrowser(String... params);
}
