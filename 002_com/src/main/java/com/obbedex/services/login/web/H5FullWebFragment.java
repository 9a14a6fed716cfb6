/*
 * Hosts a full-screen web page that can also call into the app by sending JavaScript prompts whose
 * message is a "mumu_sdk" URI. The URI host picks an action: pay, settings, message centre, cookie
 * sync or device info. Each action answers the prompt through its JsPromptResult with a JSON
 * Envelope, often with a negative code on failure. Actions that open another activity hide the
 * host's root view and record payState; onActivityResult reports back to the page, resets that
 * state and shows the root view again. onDestroy answers any prompt still held in pendingResult.
 */
package com.obbedex.services.login.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.DeviceInfoResultEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.PayResultEnvelope;
import com.obbedex.services.api.envelope.WebTokenListEnvelope;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.util.DeviceUtil;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.JsonUtil;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

import java.util.ArrayList;

public class H5FullWebFragment extends FormFragment implements BackPressHandler {

    private View rootView;
    private View refreshContainer;
    private LoadingView loadingView;
    private WebViewEx webView;
    private String url;

    /**
     * When false, back presses are swallowed without navigating or closing. It defaults to true
     * when the one-argument newInstance is used.
     */
    private boolean cancelable;


    /**
     * 0 means idle, 1 means payment, 2 means settings and 3 means the message centre.
     * onActivityResult reads it to pick a branch and then resets it to 0.
     */
    private int payState = 0;
    /**
     * Stored only by startPay and cleared in onActivityResult; while set, onDestroy also answers
     * it.
     */
    private JsPromptResult pendingResult;


    public static Fragment newInstance(@NonNull String url) {
        H5FullWebFragment fragment = new H5FullWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment newInstance(@NonNull String url, boolean cancelable) {
        H5FullWebFragment fragment = new H5FullWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is reused on recreation and detached from any old parent first, because a view
        // cannot be added to two containers.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mumu_sdk_activity_full_web, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        url = getArguments().getString("url", "");
        // Missing "cancelable" counts as true, so back works normally.
        cancelable = getArguments().getBoolean("cancelable", true);
        Logger.debug("WebView-h5:" + url);

        rootView.findViewById(R.id.mumu_sdk_full_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
                // The refresh button also shows the host's root view again, since launching pay,
                // settings or messages hides it.
                host.getRootView().setVisibility(View.VISIBLE);
            }
        });

        loadingView = (LoadingView) rootView.findViewById(R.id.mumu_sdk_activity_full_web_loading);
        webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_activity_full_web);
        refreshContainer = rootView.findViewById(R.id.mumu_sdk_full_refresh_container);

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
                // Clearing history once the starting address finishes makes canGoBack false there,
                // so back closes instead of returning to earlier entries.
                if (!TextUtils.isEmpty(url) && url.equals(H5FullWebFragment.this.url)) {
                    webView.clearHistory();
                }
                loadingView.stopAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Only a failure of the url field itself that starts with "http" shows the refresh
                // panel.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    refreshContainer.setVisibility(View.VISIBLE);
                    refreshContainer.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void closeWindow(String... params) {
                Logger.debug("close windows");
                host.closeActivity2();
            }

            @Override
            public void onPrivacyDialogResult(String... params) {
                // Only a first parameter of exactly "1" counts as acceptance. No parameters or any
                // other value dispatches a refusal, and the activity closes in both cases.
                if (params != null && params.length > 0 && "1".equals(params[0])) {
                    MuMuApiImpl.getInstance().getHandler().dispatchPrivacy(true, "");
                } else {
                    MuMuApiImpl.getInstance().getHandler().dispatchPrivacy(false, "");
                }
                host.closeActivity2();
            }

            @Override
            public void jumpToInnerBrowser(String... params) {
                // The first parameter is opened with an ACTION_VIEW intent, so the system chooses
                // the app that handles it. Empty or missing parameters are ignored.
                if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                    Uri uri = Uri.parse(params[0]);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    H5FullWebFragment.this.startActivity(intent);
                }
            }

            @Override
            public void toast(String... params) {
                super.toast(params);
                // The toast is skipped once the fragment has no context.
                Context context = H5FullWebFragment.this.getContext();
                if (null != context) {
                    ToastUtils.makeToast(context, params[0], 0).show();
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {

                // Messages that are not "mumu_sdk" URIs fall through to the default prompt
                // handling at the end. Every handled action returns true and answers the result
                // itself, some of them only after a network callback.
                if (!TextUtils.isEmpty(message)) {
                    Uri uri = Uri.parse(message);

                    if ("mumu_sdk".equals(uri.getScheme())) {
                        // Inside this handler, host is the URI host and hides the fragment's host
                        // field.
                        String host = uri.getHost();
                        switch (host) {
                            case "pay":
                                // All values are read raw from the query string; startPay checks
                                // which ones must be present.
                                String app_order_id = uri.getQueryParameter("app_order_id");
                                String product_id = uri.getQueryParameter("product_id");
                                String product_name = uri.getQueryParameter("product_name");
                                String price = uri.getQueryParameter("price");
                                String callback_url = uri.getQueryParameter("callback_url");
                                String custom_data = uri.getQueryParameter("custom_data");
                                String server_id = uri.getQueryParameter("server_id");
                                String role_id = uri.getQueryParameter("role_id");
                                String pay_type = uri.getQueryParameter("pay_type");
                                String pay_coin = uri.getQueryParameter("pay_coin");
                                String free_coin = uri.getQueryParameter("free_coin");
                                startPay(app_order_id, product_id, product_name, price, callback_url, custom_data, server_id, role_id, pay_type, result, pay_coin, free_coin);
                                return true;
                            case "setting":
                                openSettings(result);
                                return true;
                            case "get_cookies":
                                // get_cookies is served only when isTrustedPage accepts the
                                // current page url. Otherwise the prompt gets code -2 without any
                                // request.
                                if (!isTrustedPage(url)) {
                                    result.confirm(buildResultJson("get_cookies"));
                                    return true;
                                }
                                getCookies(uri, result);
                                return true;
                            case "get_device_info":
                                sendDeviceInfo(result);
                                return true;
                            case "message":
                                openMessageCenter(result);
                                return true;
                            default:
                                // Returning false for an unknown mumu_sdk action leaves the prompt
                                // unanswered by this code.
                                return false;
                        }
                    }
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        loadUrl(url);
        return rootView;
    }


    private void sendDeviceInfo(JsPromptResult result) {
        int from;
        // from is 1 on a tablet and 2 otherwise; the version field is a fixed string.
        if (DeviceUtil.isPad()) {
            from = 1;
        } else {
            from = 2;
        }


        DeviceInfoResultEnvelope deviceInfoResult = new DeviceInfoResultEnvelope();
        deviceInfoResult.from = from;
        deviceInfoResult.version = "3.2.18";
        result.confirm(JsonUtil.toJson(deviceInfoResult));
    }

    /**
     * Maps each action to its failure code: pay -1, get_cookies -2, setting -3, unKnow -4, message
     * -5. Any other action leaves code unset.
     */
    private String buildResultJson(String action) {
        Envelope envelope = new Envelope();
        if ("pay".equals(action)) {
            envelope.code = -1;
        } else if ("get_cookies".equals(action)) {
            envelope.code = -2;
        } else if ("setting".equals(action)) {
            envelope.code = -3;
        } else if ("unKnow".equals(action)) {
            envelope.code = -4;
        } else if ("message".equals(action)) {
            envelope.code = -5;
        }
        return JsonUtil.toJson(envelope);
    }

    private void openMessageCenter(JsPromptResult result) {
        Activity activity = getActivity();
        Context context = getContext();
        // Without an activity and context, nothing can be launched, so the prompt gets code -5.
        if (activity == null || context == null) {
            result.confirm(buildResultJson("message"));
            return;
        }

        // The prompt is answered with success before the message centre opens, so the page does
        // not wait for the user to return.
        result.confirm(buildSuccessJson());
        payState = 3;
        host.getRootView().setVisibility(View.GONE);
        LaunchActivity.startMessagesForResult(this, context);
    }


    private void openSettings(JsPromptResult result) {
        Activity activity = getActivity();
        Context context = getContext();
        // When detached, the prompt gets code -3 and no activity starts.
        if (activity == null || context == null) {
            result.confirm(buildResultJson("setting"));
            return;
        }

        // The root view is hidden while the account screen is open, and onActivityResult shows it
        // again.
        payState = 2;
        result.confirm(buildSuccessJson());
        host.getRootView().setVisibility(View.GONE);
        LaunchActivity.startAccountForResult(this, context);
    }

    /**
     * Returns true only when the page host equals the host of the url field or of the stored
     * wallet address, ignoring case. A null or empty page url, or one without a host, gives false.
     */
    private boolean isTrustedPage(String pageUrl) {
        String pageHost = TextUtils.isEmpty(pageUrl) ? null : Uri.parse(pageUrl).getHost();
        if (TextUtils.isEmpty(pageHost)) {
            return false;
        }
        if (!TextUtils.isEmpty(url) && pageHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
            return true;
        }
        String walletUrl = SdkPreferences.getWalletUrl();
        return !TextUtils.isEmpty(walletUrl) && pageHost.equalsIgnoreCase(Uri.parse(walletUrl).getHost());
    }

    /**
     * Runs asynchronously: it asks the server for web tokens with the current user id and login
     * token, then answers the prompt from the callback.
     */
    private void getCookies(Uri uri, final JsPromptResult result) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            result.confirm(buildResultJson("get_cookies"));
            return;
        }

        MumuApiClient.getInstance().getWebToken(UserDataManager.getInstance().getCurrentUserId(), UserDataManager.getInstance().getLoginInfo().getToken(),
                new EnvelopeCallback<WebTokenListEnvelope>(activity) {
                    @Override
                    public void showError(int errorCode, String errorMessage) {
                        // Any request error answers with code -2.
                        result.confirm(buildResultJson("get_cookies"));
                    }

                    @Override
                    public void onSuccess(WebTokenListEnvelope tokenList) {
                        // An empty or null token list, or a fragment no longer added, also answers
                        // with code -2.
                        if (tokenList != null && H5FullWebFragment.this.isAdded() && tokenList != null
                                && tokenList.web_tokens != null && tokenList.web_tokens.size() > 0) {

                            for (int i = 0; i < tokenList.web_tokens.size(); i++) {
                                // Each token is synced on its own as a one-item cookie list for
                                // its domain. Tokens without a domain are skipped but still
                                // returned to the page.
                                ArrayList<String> cookies = new ArrayList<>();
                                WebTokenListEnvelope.WebTokenEnvelope envelope = tokenList.web_tokens.get(i);
                                cookies.add(envelope.all);

                                if (!TextUtils.isEmpty(envelope.domain) && MuMuApiImpl.getInstance() != null) {
                                    MuMuApiImpl.getInstance().syncCookies(H5FullWebFragment.this.getContext(), envelope.domain, cookies);
                                }
                            }

                            // The whole token list is returned as JSON; if serialising gives an
                            // empty string, code -2 is sent instead.
                            String resultStr = JsonUtil.toJson(tokenList);
                            if (!TextUtils.isEmpty(resultStr)) {
                                result.confirm(resultStr);
                            } else {
                                result.confirm(buildResultJson("get_cookies"));
                            }
                        } else {
                            result.confirm(buildResultJson("get_cookies"));
                        }
                    }
                });
    }

    private void startPay(String app_order_id, String product_id, String product_name, String price, String callback_url, String custom_data, String server_id, String role_id, String pay_type, JsPromptResult result, String payCoin, String freeCoin) {
        // The order id, product id, product name, price, callback url and pay type must all be
        // non-empty; otherwise the prompt gets code -1 and no payment starts.
        if (TextUtils.isEmpty(app_order_id) || TextUtils.isEmpty(product_id) || TextUtils.isEmpty(product_name) || TextUtils.isEmpty(price) || TextUtils.isEmpty(callback_url) || TextUtils.isEmpty(pay_type)) {
            result.confirm(buildResultJson("pay"));
            return;
        }

        payState = 1;
        pendingResult = result;

        host.getRootView().setVisibility(View.GONE);
        // The prompt is confirmed right away. The real outcome reaches the page later through the
        // onPayResult JavaScript call in onActivityResult.
        result.confirm(buildSuccessJson());
        int pay_coin = 0;
        int free_coin = 0;
        // The coin values fall back to 0. Both parse in one try, so with payCoin "100" and
        // freeCoin null, pay_coin stays 100 and free_coin stays 0.
        try {
            pay_coin = Integer.parseInt(payCoin);
            free_coin = Integer.parseInt(freeCoin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Results come back in onActivityResult, with payState 1 selecting the payment branch.
        LaunchActivity.startPaymentForResult(this, app_order_id, product_id, product_name, price, callback_url, "from_web", "", "", Integer.parseInt(pay_type), pay_coin, free_coin);
    }

    private String buildSuccessJson() {
        Envelope result = new Envelope();
        Activity activity = getActivity();
        Context context = getContext();
        // The message is filled only while attached; otherwise the success envelope has no msg.
        if (activity != null && context != null) {
            result.msg = activity.getString(R.string.mumu_sdk_handle_success);
        }
        return JsonUtil.toJson(result);
    }

    @Override
    public boolean onBackPressed() {
        if (cancelable) {
            // With the refresh panel up, back closes instead of navigating the hidden WebView. The
            // press is consumed even when cancelable is false.
            if (refreshContainer.getVisibility() != View.VISIBLE && webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
        }
        return true;
    }

    private void loadUrl(String url) {
        webView.clearHistory();
        webView.loadUrl(url);
        loadingView.startAnimation();
        refreshContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void close() {
        host.goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("H5FullWebFragment", "onActivityResult: requestCode = " + requestCode + "  resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);


        // Requires payState 1, a held prompt and the payment result code. The page receives the
        // order id and the result code, which defaults to FAILED when the extra is missing.
        if (payState == 1 && pendingResult != null && resultCode == BaseActivity.RESULT_CODE_PAY) {
            String orderId = data.getStringExtra("app_order_id");
            int payResultInt = data.getIntExtra("PayResult", Const.PayResult.FAILED.getCode());
            PayResultEnvelope payResult = new PayResultEnvelope();
            payResult.orderId = orderId;
            payResult.payResult = payResultInt;

            webView.callJsFunction("onPayResult", null, JsonUtil.toJson(payResult));

            // A CHARGE_SDK_COIN result replaces the current page with the stored wallet address.
            if (payResultInt == Const.PayResult.CHARGE_SDK_COIN.getCode()) {
                String walletUrl = SdkPreferences.getWalletUrl();
                loadUrl(walletUrl);
            }

        } else if (payState == 2 && pendingResult != null && resultCode == BaseActivity.RESULT_CODE_CANCEL) {
            pendingResult.confirm(buildSuccessJson());

        } else if (payState == 3 && pendingResult != null && resultCode == BaseActivity.RESULT_CODE_FAIL) {
            pendingResult.confirm(buildSuccessJson());
        } else if (pendingResult != null) {
            // Any other held prompt is answered with code -4.
            pendingResult.confirm(buildResultJson("unKnow"));
        }

        // State is reset on every return, whatever the branch, so a later result cannot match an
        // old action.
        payState = 0;
        pendingResult = null;

        View root = host.getRootView();
        // Shows the host's root view again, which the actions that opened the returning screen had
        // hidden.
        if (root != null && root.getVisibility() != View.VISIBLE) {
            root.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Answer a still pending prompt with the "finished" message
        if (pendingResult != null) {
            // The message is set only while an activity is still available.
            Envelope result = new Envelope();
            Activity activity = getActivity();
            if (activity != null) {
                result.msg = activity.getString(R.string.mumu_sdk_handle_finish);
            }
            pendingResult.confirm(JsonUtil.toJson(result));
        }
    }
}
