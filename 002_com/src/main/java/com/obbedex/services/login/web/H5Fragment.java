/*
 * Displays a web address inside a page with a title bar, a back button, a close button and a
 * rotating loading icon; the page's title is copied into the bar. The "url" argument from
 * newInstance is loaded in onCreateView and again by the refresh button. Back steps through web
 * history until the starting page, whose history is cleared on finish, and then closes the
 * activity. A load failure of the starting address hides the WebView behind a refresh panel.
 */
package com.obbedex.services.login.web;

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

import com.obbedex.services.R;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class H5Fragment extends FormFragment implements BackPressHandler {

    private View rootView;
    private View errorView;
    private ImageView loadingIcon;
    private WebViewEx webView;
    private TextView titleView;
    private String url;

    public static Fragment newInstance(@NonNull String url) {
        H5Fragment fragment = new H5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is reused on recreation. It is removed from any old parent first,
        // because a view cannot be attached to two containers; endViewTransition makes the removal
        // take effect during a transition.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_fragment_h5, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        url = getArguments().getString("url", "");
        Logger.debug("WebView-h5:" + url);

        // The title-bar back button goes through onBackPressed, so it first steps back in web
        // history and closes only when there is nothing left to go back to.
        rootView.findViewById(R.id.mumu_sdk_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The close button leaves at once, whatever the web history.
        rootView.findViewById(R.id.mumu_sdk_h5_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        rootView.findViewById(R.id.mumu_sdk_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });
        loadingIcon = (ImageView) rootView.findViewById(R.id.mumu_sdk_h5_loading);
        titleView = (TextView) rootView.findViewById(R.id.mumu_sdk_title);
        webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_webverify_webview);
        errorView = rootView.findViewById(R.id.mumu_sdk_refresh_container);

        webView.setBackgroundColor(0);
        webView.setDelegate(new EmptyWebViewDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every title the page reports replaces the text in the title bar, so the bar
                // follows navigation.
                titleView.setText(title);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing history when the starting address finishes makes canGoBack false there,
                // so the next back press closes the screen.
                if (!TextUtils.isEmpty(url) && url.equals(H5Fragment.this.url)) {
                    webView.clearHistory();
                }
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // The error panel appears only when the failing address is the url field and
                // starts with "http". Sub-resource failures do not hide the page.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }
        });
        loadUrl(url);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed. With the error panel up, it closes without trying web history.
        if (errorView.getVisibility() != View.VISIBLE && webView.canGoBack())
            webView.goBack();
        else
            close();
        return true;
    }

    /**
     * Shared by the first load and the refresh button: it starts the spinner, hides the error
     * panel and shows the WebView, and onPageFinished later stops the spinner.
     */
    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        showLoading();
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        // loadingIcon is null only before onCreateView has run. The rotation is loaded fresh on
        // each call, and a linear interpolator keeps its speed constant instead of easing at each
        // turn.
        if (loadingIcon != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mumu_sdk_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(animation);
        }
    }

    private void hideLoading() {
        // Clearing the animation before hiding stops the icon from spinning while it is invisible.
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Closes through closeActivity2, so the close button and a back press on the first page both
     * end the hosting activity.
     */
    private void close() {
        host.closeActivity2();
    }
}
