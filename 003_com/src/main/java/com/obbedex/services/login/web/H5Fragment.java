/*
 * Shows one page, passed as the "url" argument, below a toolbar with back, close and refresh
 * buttons, a title taken from the page and a rotating loading icon. The inflated root is cached
 * across view recreations, and the page loads only when that root was freshly inflated, so a
 * reused view keeps its page and history. The delegate clears history when the start URL finishes
 * and shows the error view only when that URL fails. Back walks the WebView history, while close
 * and back from the first page end the host activity.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.Logger2;
import com.obbedex.services.util.ResourceIds.AnimRes;
import com.obbedex.services.util.ResourceIds.IdRes2;
import com.obbedex.services.util.ResourceIds.LayoutRes;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class H5Fragment extends FormFragment implements BackPressHandler {
    private ImageView loadingIcon2;
    private TextView titleView;
    private WebViewEx webView;
    private View errorView;
    private String url;
    private View rootView;

    public static Fragment newInstance(@NonNull String url) {
        Fragment fragment = new H5Fragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before the branch below sets rootView, because it later decides whether the
        // page loads.
        boolean freshRoot = rootView == null;
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.web_h5, container, false);
        } else {
            // Detaches the cached root from its previous parent, finishing any pending removal
            // animation, so it can be returned again without an IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        url = getArguments().getString("url", "");
        Logger2.debug("WebView-h5:" + url);

        View btnBack = rootView.findViewById(IdRes2.web_h5_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button shares the hardware back logic, so on the first page or
                // the error view it closes the activity.
                onBackPressed();
            }
        });

        View btnClose = rootView.findViewById(IdRes2.web_h5_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        View btnRefresh = rootView.findViewById(IdRes2.web_h5_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });

        loadingIcon2 = rootView.findViewById(IdRes2.web_h5_loading);
        titleView = rootView.findViewById(IdRes2.web_h5_title);
        webView = rootView.findViewById(IdRes2.web_h5_webview);
        errorView = rootView.findViewById(IdRes2.web_h5_error);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new EmptyWebViewDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Follows the title of whichever page last reported one, including pages reached
                // after the start URL.
                titleView.setText(title);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                if (!TextUtils.isEmpty(pageUrl) && pageUrl.equals(url)) {
                    webView.clearHistory();
                }
                // Runs for every finished page, not only the start URL, so the icon stops after
                // any navigation.
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the exact start URL over http or https swaps in the error
                // view; other failures leave the WebView as it is.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }
        });

        if (freshRoot) {
            loadUrl(url);
        }
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // While the error view shows, back closes instead of stepping through history. It returns
        // true in every case, so the host never handles the press itself.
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
        // History is cleared before loading so the reloaded page becomes the first back step. The
        // error view is hidden, which lets refresh recover from a failure.
        webView.clearHistory();
        webView.loadUrl(pageUrl);
        showLoading();
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        if (loadingIcon2 != null) {
            // A new rotation animation is loaded on every call; the linear interpolator keeps the
            // spin at constant speed.
            Animation anim = AnimationUtils.loadAnimation(getContext(), AnimRes.loading_rotate);
            anim.setInterpolator(new LinearInterpolator());
            loadingIcon2.setVisibility(View.VISIBLE);
            loadingIcon2.startAnimation(anim);
        }
    }

    private void hideLoading() {
        if (loadingIcon2 != null) {
            // clearAnimation stops the rotation first; hiding alone would leave the animation
            // attached to the view.
            loadingIcon2.clearAnimation();
            loadingIcon2.setVisibility(View.GONE);
        }
    }

    private void close() {
        host.closeActivity2();
    }
}
