/*
 * A WebView that limits which JavaScript interfaces pages can reach. All four constructors end by
 * removing searchBoxJavaBridge_ on API 11 through 16. addJavascriptInterface does nothing below
 * API 17, so objects are only exposed where @JavascriptInterface annotations are required.
 */
package com.obbedex.services.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {
    public WebViewEx(Context context) {
        super(context);
        removeSearchBoxBridge();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeSearchBoxBridge();
    }

    public WebViewEx(Context context,
                     AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        removeSearchBoxBridge();
    }

    @SuppressLint("NewApi")
    public WebViewEx(Context context,
                     AttributeSet attrs,
                     int defStyleAttr,
                     boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        removeSearchBoxBridge();
    }

    @SuppressLint("NewApi")
    private void removeSearchBoxBridge() {
        // removeJavascriptInterface exists only from HONEYCOMB (API 11), hence the lower bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Below API 17 the call is dropped silently; the caller gets no error.
        if (Build.VERSION.SDK_INT < 17) return;
        super.addJavascriptInterface(object, name);
    }
}
