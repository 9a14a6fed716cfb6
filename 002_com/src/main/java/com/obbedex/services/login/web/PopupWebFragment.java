/*
 * Shows an HTML popup string in a WebViewEx, using the API server host as base URL, and reports
 * the user's actions on it to AnalyticsHelper under the popup id. Every link the page tries to
 * follow opens through MultiLaunchActivity, so the popup never navigates itself. Back, a
 * JavaScript close request or a load error ends it through close. If the page reported "no more
 * display" for a non-empty popup id, close first queues a gift-claim request to run when the host
 * finishes.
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
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.network.ApiErrorCallback;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.SoftKeyboardResizer;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWebFragment extends FormFragment implements BackPressHandler {

    private View rootView;
    private LoadingView loadingView;
    private WebViewEx webView;
    private String popupId;
    /**
     * Set only by the page's noMoreDisplay callback; close reads it to decide whether to queue the
     * claim request.
     */
    private boolean noMoreDisplay;

    public static Fragment newInstance(@NonNull String html, String popupId) {
        PopupWebFragment fragment = new PopupWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", html);
        bundle.putString("id", popupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is reused on recreation and removed from any old parent first, because a view
        // cannot have two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_activity_web, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        String html = getArguments().getString("data", "");
        popupId = getArguments().getString("id");
        SoftKeyboardResizer.attach(getActivity());
        loadingView = (LoadingView) rootView.findViewById(R.id.mumu_sdk_activity_web_loading);
        webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_activity_web);

        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setDelegate(new PopupDelegate());
        // HTML is loaded from the argument string rather than a URL, with the server host as its
        // base so relative links and scripts resolve against it.
        webView.loadDataWithBaseURL(MumuApiClient.getInstance().getServerHost(), html, "text/html", "UTF-8", null);

        loadingView.startAnimation();
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // A back press is logged as a popup close before the popup closes, and it always counts as
        // handled.
        AnalyticsHelper.trackPopup("popup_close", popupId);
        close();
        return true;
    }

    public void close() {
        // The claim request is deferred to a finish callback on the host, so it is sent as the
        // activity ends and not while the popup is still showing.
        if (noMoreDisplay && !TextUtils.isEmpty(popupId)) {
            host.addFinishCallback(new Runnable() {
                @Override
                public void run() {
                    MumuApiClient.getInstance().requestGiftClaim(popupId, new ApiErrorCallback(getActivity()));
                }
            });
        }
        host.closeActivity2();
    }

    private class PopupDelegate extends EmptyWebViewDelegate {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link; it is opened through
            // MultiLaunchActivity instead.
            MultiLaunchActivity.startUrl(PopupWebFragment.this.getActivity(), url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // History is cleared on every finished load.
            webView.clearHistory();
            webView.setVisibility(View.VISIBLE);
            loadingView.stopAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Any failure whose address starts with "http" closes the whole popup, with no retry
            // panel.
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                Logger.warn("receive error,close popup:" + failingUrl);
                close();
            }
        }

        @Override
        public void closeWindow(String... params) {
            AnalyticsHelper.trackPopup("popup_close", popupId);
            Logger.debug("close windows");
            close();
        }

        @Override
        public void userCenter(String... params) {
            // Each click callback logs the first parameter in its own slot of trackPopupClick:
            // user centre in the first, link in the second, copied text in the third.
            if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
                AnalyticsHelper.trackPopupClick("popup_click", popupId, params[0], null, null);
            }
        }

        @Override
        public void jumpLink(String... params) {
            if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
                AnalyticsHelper.trackPopupClick("popup_click", popupId, null, params[0], null);
            }
        }

        @Override
        public void onCopy(String... params) {
            if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
                AnalyticsHelper.trackPopupClick("popup_click", popupId, null, null, params[0]);
            }
        }

        @Override
        public void noMoreDisplay(String... params) {
            // {"no_more_display":true,"popup_id":"..."}

            if (params.length == 0 || TextUtils.isEmpty(params[0])) {
                return;
            }

            // The parameter is expected to be JSON with no_more_display and popup_id.
            Logger.debug("no more display:" + params[0]);

            try {
                JSONObject result = new JSONObject(params[0]);

                // A missing flag counts as false.
                noMoreDisplay = result.optBoolean("no_more_display", false);
                // popupId is replaced by the JSON value, and a missing key gives an empty string.
                // So {"no_more_display":true} with no id leaves popupId empty, and close then
                // queues no claim.
                popupId = result.optString("popup_id");

                AnalyticsHelper.trackPopup("popup_no_more_display", popupId);

            } catch (JSONException e) {
                // Malformed JSON is only logged, and the earlier flag and id stay as they were.
                Logger.error(e);
            }
        }
    }
}
