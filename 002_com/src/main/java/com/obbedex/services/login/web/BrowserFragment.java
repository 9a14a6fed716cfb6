/*
 * Shows one web address full screen in a WebViewEx, with a loading animation and a refresh panel
 * that replaces the page when that address fails to load. The address comes from the "url"
 * argument set by newInstance and is read again on each onCreateView. The refresh button, load
 * errors and back presses all act on the views looked up there. History is cleared before each
 * load and again when the starting address finishes, so back navigation stops at the first page
 * and then hands control to the host through close.
 */
package com.obbedex.services.login.web;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.R;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class BrowserFragment extends FormFragment implements BackPressHandler {

    private View rootView;
    private View errorView;
    private LoadingView loadingView;
    private WebViewEx webView;
    private String url;

    public static Fragment newInstance(@NonNull String url) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation. When it is reused, it is first detached
        // from its old parent, because a view that still has a parent cannot be added to a new
        // container. endViewTransition lets the removal take effect even during a running
        // transition.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_activity_full_web, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // A missing key yields an empty string instead of null.
        url = getArguments().getString("url", "");
        Logger.debug("WebView-h5:" + url);

        rootView.findViewById(R.id.mumu_sdk_full_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });

        loadingView = (LoadingView) rootView.findViewById(R.id.mumu_sdk_activity_full_web_loading);
        webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_activity_full_web);
        errorView = rootView.findViewById(R.id.mumu_sdk_full_refresh_container);

        // Colour 0 is fully transparent, so whatever lies behind shows through until the page
        // paints.
        webView.setBackgroundColor(0);
        webView.setDelegate(new EmptyWebViewDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the starting address clears history. After that, canGoBack is false on that
                // page, so a back press closes instead of stepping to an earlier entry.
                if (!TextUtils.isEmpty(url) && url.equals(BrowserFragment.this.url)) {
                    webView.clearHistory();
                }
                loadingView.stopAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Only a failure of the url field itself that starts with "http" swaps in the
                // error panel. Failures of other pages or resources leave the WebView shown.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void closeWindow(String... params) {
                Logger.debug("close windows");
                close();
            }
        });
        loadUrl(url);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // While the error panel is visible, back always closes instead of navigating the hidden
        // WebView. The method returns true in every case, so the press is always consumed.
        if (errorView.getVisibility() != View.VISIBLE && webView.canGoBack())
            webView.goBack();
        else
            close();
        return true;
    }

    /**
     * Puts the views into the loading state. It serves both the first load and the refresh button,
     * which is why it hides the error panel and shows the WebView again.
     */
    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        loadingView.startAnimation();
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void close() {
        host.goBack();
    }
}
