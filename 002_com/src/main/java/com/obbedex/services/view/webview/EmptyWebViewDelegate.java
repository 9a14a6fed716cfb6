/*
 * No-op implementation of every WebViewDelegate callback, meant to be extended so a subclass
 * overrides only the events it needs. Each boolean query answers false and each void callback does
 * nothing. Registering an instance through WebViewEx.setDelegate therefore leaves URL handling and
 * JS prompts to the other delegates and to the WebView defaults.
 */
package com.obbedex.services.view.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

public class EmptyWebViewDelegate implements WebViewDelegate {
    @Override
    public boolean shouldOpenInNativeBrowser(String url) {
        // False keeps the URL inside the WebView unless another delegate claims it.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the next delegate decide, and finally lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onPayFinished(String... params) {
    }

    @Override
    public void onPayRedirect(String... params) {
    }

    @Override
    public void onMobileChanged(String... params) {
    }

    @Override
    public void onUrsMobileLogin(String... params) {
    }

    @Override
    public void onMobileBindRelatedAccount(String... params) {
    }

    @Override
    public void onVerifyRelatedMobile(String... params) {
    }

    @Override
    public void jumpToMobileChangePage(String... params) {
    }

    @Override
    public void changeNavigationTitle(String... params) {
    }

    @Override
    public void closeWindow(String... params) {
    }

    @Override
    public void toast(String... params) {
    }

    @Override
    public void alert(String... params) {
    }

    @Override
    public void setBackButton(String... params) {
    }

    @Override
    public void openLinkInNativeBrowser(String... params) {
    }

    @Override
    public void onQRCodeLogin(String... params) {
    }

    @Override
    public void onUserLogin(String... params) {
    }

    @Override
    public void onTokenRefresh(String... params) {
    }

    @Override
    public void onVerify(String... params) {
    }

    @Override
    public void onUserLogout(String... params) {
    }

    @Override
    public void onCopy(String... params) {
    }

    @Override
    public void onError(String... params) {
    }

    @Override
    public void userCenter(String... params) {
    }

    @Override
    public void jumpLink(String... params) {
    }

    @Override
    public void noMoreDisplay(String... params) {
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // False lets the WebView show its default prompt dialog. DelegateDispatcher asks only the
        // first delegate, so an instance registered first decides prompts for all of them.
        return false;
    }

    @Override
    public void onPrivacyDialogResult(String... params) {
    }

    @Override
    public void jumpToInnerBrowser(String... params) {
    }
}
