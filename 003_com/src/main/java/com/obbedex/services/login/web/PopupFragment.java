/*
 * Shows popup HTML, passed as the "data" argument, with the API server host as base URL in a
 * transparent WebView drawn on a software layer. Link navigations inside the popup are blocked and
 * handed to MultiLaunchActivity.startUrl instead. The page's bridge calls report clicks and closes
 * to analytics keyed by popupId, and noMoreDisplay can record an opt-out and replace that id. On
 * close, an opt-out with a non-empty id schedules a claim request through the host's finish
 * callbacks before the host activity closes.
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

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.network.JsonCallback;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.AnalyticsUtils;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.ResourceIds.IdRes2;
import com.obbedex.services.util.ResourceIds.LayoutRes;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.SoftKeyboardResizer;
import com.obbedex.services.view.webview.WebViewEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description webview 弹出框
 */

public class PopupFragment extends FormFragment implements BackPressHandler {
    private WebViewEx webView;
    private LoadingView loadingView;
    private View rootView;
    /**
     * Starts as the "id" argument and is replaced by the popup_id from noMoreDisplay, so analytics
     * and the claim use the latest value.
     */
    private String popupId;
    /**
     * Stays false until the page reports an opt-out; close reads it to decide whether to schedule
     * the claim request.
     */
    private boolean noMoreDisplay;

    public static Fragment newInstance(@NonNull String data, String popupId) {
        Fragment fragment = new PopupFragment();
        Bundle arguments = new Bundle();
        arguments.putString("data", data);
        arguments.putString("id", popupId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the page-URL fragments, the HTML is loaded again on every view creation, even
        // when the root is reused.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.web_popup, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        String data = getArguments().getString("data", "");
        popupId = getArguments().getString("id");

        SoftKeyboardResizer.attach(getActivity());
        loadingView = rootView.findViewById(IdRes2.web_popup_loading);
        webView = rootView.findViewById(IdRes2.web_popup_webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setDelegate(new PopupDelegate());
        // The server host as base URL makes relative references in the HTML resolve against it.
        webView.loadDataWithBaseURL(MumuApiClient.getInstance().getServerHost(), data, "text/html", "UTF-8", null);
        loadingView.startAnimation();
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Back always closes the popup, and the close is tracked first.
        AnalyticsUtils.trackPopup("popup_close", popupId);
        close();
        return true;
    }

    public void close() {
        if (noMoreDisplay && !TextUtils.isEmpty(popupId)) {
            // The request is queued on the host rather than sent now, and it runs as part of the
            // host finishing.
            host.addFinishCallback(new Runnable() {
                @Override
                public void run() {
                    MumuApiClient.getInstance().requestGiftClaim(popupId, new JsonCallback(getActivity()));
                }
            });
        }
        host.closeActivity2();
    }

    private class PopupDelegate extends EmptyWebViewDelegate {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation opens in a separate activity, and returning true keeps the popup on
            // its own HTML.
            MultiLaunchActivity.startUrl(getActivity(), url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // History is cleared on each finish, so back in the popup never steps through pages.
            webView.clearHistory();
            webView.setVisibility(View.VISIBLE);
            loadingView.stopAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any http or https failure closes the whole popup, not only a failure of the start
            // page, and it shows no error view.
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                Logger.warn("receive error,close popup:" + failingUrl);
                close();
            }
        }

        @Override
        public void closeWindow(String... args) {
            AnalyticsUtils.trackPopup("popup_close",popupId);
            Logger.debug("close windows");
            close();
        }

        @Override
        public void userCenter(String... args) {
            // Each click kind fills its own argument slot in trackPopupDetail: user-center clicks
            // the first, jump links the second, copies the third.
            if(args.length > 0 && !TextUtils.isEmpty(args[0])) {
                AnalyticsUtils.trackPopupDetail("popup_click", popupId, args[0],null, null);
            }
        }

        @Override
        public void jumpLink(String... args) {
            if(args.length > 0 && !TextUtils.isEmpty(args[0])) {
                AnalyticsUtils.trackPopupDetail("popup_click", popupId, null,args[0], null);
            }

        }

        @Override
        public void onCopy(String... args) {
            if(args.length > 0 && !TextUtils.isEmpty(args[0])) {
                AnalyticsUtils.trackPopupDetail("popup_click", popupId, null,null, args[0]);
            }
        }

        @Override
        public void noMoreDisplay(String... json) {
            // Expects a JSON object with no_more_display and popup_id. A missing popup_id becomes
            // an empty string through optString, which makes close skip the claim request.
            if (json.length == 0 || TextUtils.isEmpty(json[0])) {
                return;
            }
            Logger.debug("no more display:" + json[0]);
            try {
                JSONObject object = new JSONObject(json[0]);
                noMoreDisplay = object.optBoolean("no_more_display", false);
                popupId = object.optString("popup_id");
                AnalyticsUtils.trackPopup("popup_no_more_display", popupId);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
    }

}
