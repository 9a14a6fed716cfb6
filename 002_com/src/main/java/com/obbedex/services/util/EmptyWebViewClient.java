/*
 * Implements every JsWebViewClient callback as a method that does nothing. This gives callers a
 * client object to pass wherever one is required, while every page, error, navigation and message
 * event handed to it is ignored.
 */
package com.obbedex.services.util;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.netease.mpay.widget.webview.js.JsWebViewClient;

/**
 * Has no fields, so one instance behaves exactly like any other and can be reused for any number
 * of web views.
 */
public class EmptyWebViewClient implements JsWebViewClient {

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView webview, String title) {

    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        // The only callback with a result: it answers false for every URL without reading its
        // arguments, so null values are accepted too.
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int code, String msg, String url) {

    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onCallback(String target, String script) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onEvent(String event) {

    }

    @Override
    public void onCommand(String command) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onLog(String value) {

    }

    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onTitle(String arg) {

    }

    @Override
    public void onUrlChanged(String arg) {

    }

    @Override
    public void onVisibilityChanged(boolean arg) {

    }

    @Override
    public void onReload() {

    }

    @Override
    public void onSetResult(int arg) {

    }

    @Override
    public void onPercent(int arg) {

    }

    @Override
    public void onRequest(String arg) {

    }

    @Override
    public void onDownload(String arg) {

    }

    @Override
    public void onShare(String arg) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onShow() {

    }
}
