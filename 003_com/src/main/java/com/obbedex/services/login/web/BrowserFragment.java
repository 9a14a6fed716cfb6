/*
 * Shows one page, passed as the "url" argument, full-screen in a WebViewEx with a loading
 * indicator, a refresh control and an error view. onCreateView keeps the inflated root across view
 * recreations and detaches it from any old parent. It loads the page only when the root was
 * freshly inflated, so coming back to the fragment keeps the page as it was. The delegate clears
 * history once the start URL finishes, so that page is where back navigation stops, and it swaps
 * in the error view only when that start URL fails. Back presses walk the WebView history and
 * otherwise, like the page's close-window call, return control to the host.
 */
package com.obbedex.services.login.web;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.Logger2;
import com.obbedex.services.util.ResourceIds.IdRes2;
import com.obbedex.services.util.ResourceIds.LayoutRes;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class BrowserFragment extends FormFragment implements BackPressHandler {
    private LoadingView loadingView;
    private WebViewEx webView;
    private View errorView;
    private String url;
    private View rootView;

    public static Fragment newInstance(@NonNull String url) {
        Fragment fragment = new BrowserFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before inflation because it later decides whether to load; a reused root keeps
        // its current page and history.
        boolean firstView = rootView == null;
        if (firstView) {
            rootView = inflater.inflate(LayoutRes.web_full, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // endViewTransition finishes any pending removal animation so that removeView
                // really detaches the cached root; Android throws IllegalStateException when a
                // view that still has a parent is added again.
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // A missing argument falls back to an empty string, which is then what refresh and the
        // first load use.
        url = getArguments().getString("url", "");
        Logger2.debug("WebView-h5:" + url);

        View rl_refresh = rootView.findViewById(IdRes2.web_full_refresh);
        rl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });

        loadingView = rootView.findViewById(IdRes2.web_full_loading);
        webView = rootView.findViewById(IdRes2.web_full_webview);
        errorView = rootView.findViewById(IdRes2.web_full_error);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new EmptyWebViewDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // Only an exact match with the start URL clears history, so pages reached after it
                // still count as back steps.
                if (!TextUtils.isEmpty(pageUrl) && pageUrl.equals(url)) {
                    webView.clearHistory();
                }
                loadingView.stopAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Failures of other URLs, sub-resources or non-http schemes are ignored; only a
                // failed start URL replaces the WebView with the error view.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void closeWindow(String... args) {
                Logger2.debug("close windows");
                close();
            }
        });

        if (firstView) {
            loadUrl(url);
        }
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // While the error view shows, back skips the history and closes. It always returns true,
        // so the host never runs its own back handling.
        if (errorView.getVisibility() != View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
        return true;
    }

    /**
     * 加载指定的url
     */
    private void loadUrl(String pageUrl) {
        // Clearing first makes the reloaded page the bottom of the back stack. The error view is
        // hidden again, so refresh recovers from a failed load.
        webView.clearHistory();
        webView.loadUrl(pageUrl);
        loadingView.startAnimation();
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void close() {
        host.goBack();
    }
}
