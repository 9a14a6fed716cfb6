/*
 * Displays one URL in a WebView under a title bar, and shows a retry panel when that URL fails to
 * load. The view tree is built once and reused on later onCreateView calls, so the loaded page
 * survives the fragment being shown again. The title-bar back button walks the WebView history
 * before it pops the fragment, while the system back key pops the fragment at once.
 */
package com.obbedex.services.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbedex.services.R;
import com.obbedex.services.core.BackHandler;
import com.obbedex.services.core.LaunchFragment;
import com.obbedex.services.view.TitleBarView;

@SuppressWarnings("deprecation")
public class WebLinkFragment extends LaunchFragment implements BackHandler {

    private WebView webView;
    private View refreshLayout;
    private String url;
    private View rootView;

    public static WebLinkFragment newInstance(String url) {
        WebLinkFragment fragment = new WebLinkFragment();
        // The URL is kept in a field, not in the fragment arguments; every load and every error
        // check compares against it.
        fragment.url = url;
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_uc_web_link, container, false);
            final TitleBarView titleBarView = (TitleBarView) rootView.findViewById(R.id.title_bar_view);
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchActivity.dismiss();
                }
            });
            titleBarView.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchActivity.popFragment();
                }
            }, null);

            webView = (WebView) rootView.findViewById(R.id.mumu_uc_webview);
            // Rendering is forced onto a software layer, and the background colour 0 is fully
            // transparent, so the layout behind shows through.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            webView.setBackgroundColor(0);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Only a failure of the initial URL swaps in the retry panel; failed
                    // subresources or later links leave the page as it is. Loading about:blank and
                    // clearing history removes the failed page, so going back cannot return to it.
                    if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                        webView.loadUrl("about:blank");
                        webView.clearHistory();
                        webView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Once the initial URL finishes loading, earlier history is cleared, so
                    // canGoBack() is false on that page and title-bar back pops the fragment
                    // instead.
                    if (!TextUtils.isEmpty(url) && url.equals(WebLinkFragment.this.url)) {
                        webView.clearHistory();
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Each new page title rebuilds the back handler. While the WebView is visible
                    // and has history, back goes one page back; otherwise it pops the fragment.
                    titleBarView.showBackTitle(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                launchActivity.popFragment();
                            }
                        }
                    }, title);
                }
            });
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(url);

            refreshLayout = rootView.findViewById(R.id.mumu_uc_webview_refresh_layout);
            refreshLayout.findViewById(R.id.mumu_uc_webview_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry hides the panel, shows the WebView again and reloads the initial URL.
                    refreshLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                    webView.clearHistory();
                }
            });
        } else {
            // On the reuse path the existing view is detached from its old parent, since a view
            // can have only one parent, and the page is not reloaded.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // The system back key always pops this fragment and reports the event as handled, without
        // using the WebView history.
        launchActivity.popFragment();
        return true;
    }
}
