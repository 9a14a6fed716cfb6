/*
 * Hosts a full-screen web page that can call into the app through JavaScript prompts. The page
 * sends a URI on the bridge scheme, and onJsPrompt routes it by URI host to cookie fetching,
 * settings, payment, messages or device info, answering through JsPromptResult with JSON
 * envelopes. Prompts are honoured only from pages whose host matches the start URL or the stored
 * wallet URL; any other page gets error code -4. Payment, settings and messages hide the host's
 * root view, set payState and start an activity for result. onActivityResult reports the outcome
 * to the page, resets payState and pendingResult, and shows the root view again; the cancelable
 * argument decides whether back presses do anything.
 */
package com.obbedex.services.login.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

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
import com.obbedex.services.core.MuMuApiImpl2;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.JsonMapper;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.ResourceIds.IdRes2;
import com.obbedex.services.util.ResourceIds.LayoutRes;
import com.obbedex.services.util.ResourceIds.StringRes;
import com.obbedex.services.util.SignatureVerifier;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

import java.util.ArrayList;

public class FullWebFragment extends FormFragment implements BackPressHandler {
    private LoadingView loadingView;
    private WebViewEx webView;
    private View errorView;
    private String url;
    private View rootView;
    // 0: idle, 1: paying, 2: settings opened, 3: messages opened
    private int payState = 0;
    /**
     * Prompt answer held from startPay until onActivityResult clears it; onDestroy answers it if
     * the fragment dies first.
     */
    private JsPromptResult pendingResult;
    /**
     * When false, back presses are swallowed. It is read as true when the argument is absent, so
     * the one-argument factory gives a cancelable page.
     */
    private boolean cancelable;

    public static Fragment newInstance(@NonNull String url) {
        Fragment fragment = new FullWebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static Fragment newInstance(@NonNull String url, boolean cancelable) {
        Fragment fragment = new FullWebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putBoolean("cancelable", cancelable);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same root reuse as the other web fragments, but here loadUrl runs on every view
        // creation, so a reused root reloads the start URL.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.web_full, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        url = getArguments().getString("url", "");
        cancelable = getArguments().getBoolean("cancelable", true);
        Logger.debug("WebView-h5:" + url);

        View rl_refresh = rootView.findViewById(IdRes2.web_full_refresh);
        rl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
                // Refresh also makes sure the host root container is visible.
                host.getRootView().setVisibility(View.VISIBLE);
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
                if (!TextUtils.isEmpty(pageUrl) && pageUrl.equals(url)) {
                    webView.clearHistory();
                }
                loadingView.stopAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.bringToFront();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void closeWindow(String... args) {
                Logger.debug("close windows");
                // The page's close request ends the whole host activity, whereas close() only
                // steps the host back.
                host.closeActivity2();
            }

            @Override
            public void onPrivacyDialogResult(String... args) {
                // Only a first argument of exactly "1" counts as acceptance. Null, empty or any
                // other argument dispatches a refusal, and the activity closes in every case.
                if (args != null && args.length > 0 &&
                        "1".equals(args[0])) {
                    MuMuApiImpl2.getInstance().getHandler().dispatchPrivacy(true, "");
                } else {
                    MuMuApiImpl2.getInstance().getHandler().dispatchPrivacy(false, "");
                }
                host.closeActivity2();
            }

            @Override
            public void jumpToInnerBrowser(String... args) {
                if (args != null && args.length > 0 &&
                        !TextUtils.isEmpty(args[0])) {
                    // Hands the URL to the system through an ACTION_VIEW intent, so whatever app
                    // resolves it opens the page, outside this WebView.
                    Uri uri = Uri.parse(args[0]);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }

            @Override
            public void toast(String... args) {
                super.toast(args);
                Context context = getContext();
                if (context != null) {
                    ToastUtils.makeToast(context, args[0], Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Messages that parse as bridge-scheme URIs are consumed here; any other message
                // falls through to the parent delegate's prompt handling.
                if (!TextUtils.isEmpty(message)) {
                    Uri uri = Uri.parse(message);
                    if ("mumu_sdk".equals(uri.getScheme())) {
                        // The url parameter here is the calling page's URL and shadows the field,
                        // so the check compares the caller against the start URL held in the
                        // field.
                        if (!isOwnPageHost(url)) {
                            result.confirm(buildErrorResponse("unKnow"));
                            return true;
                        }
                        switch (uri.getHost()) {
                            case "get_cookies":
                                handleGetCookies(uri, result);
                                break;
                            case "setting":
                                openSettings(result);
                                break;
                            case "pay":
                                // Every pay field arrives as a query parameter; absent ones are
                                // null, and startPay decides which of them are required.
                                String appOrderId = uri.getQueryParameter("app_order_id");
                                String productId = uri.getQueryParameter("product_id");
                                String productName = uri.getQueryParameter("product_name");
                                String price = uri.getQueryParameter("price");
                                String callbackUrl = uri.getQueryParameter("callback_url");
                                String customData = uri.getQueryParameter("custom_data");
                                String serverId = uri.getQueryParameter("server_id");
                                String roleId = uri.getQueryParameter("role_id");
                                String platform = uri.getQueryParameter("pay_type");
                                String payCoin = uri.getQueryParameter("pay_coin");
                                String freeCoin = uri.getQueryParameter("free_coin");
                                startPay(appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId, platform, result, payCoin, freeCoin);
                                break;
                            case "message":
                                openMessage(result);
                                break;
                            case "get_device_info":
                                sendDeviceInfo(result);
                                break;
                            default:
                                return false;
                        }
                        // True tells the WebView the prompt was handled. get_cookies answers
                        // later, from its network callback, not before this returns.
                        return true;
                    }
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        loadUrl(url);
        return rootView;
    }

    /**
     * True only when the caller's host equals, ignoring case, the host of the start URL or of the
     * wallet URL from SdkPreferences. An empty page URL or a URL without a host is rejected before
     * either comparison.
     */
    private boolean isOwnPageHost(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        String pageHost = Uri.parse(pageUrl).getHost();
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
     * Answers synchronously: from is 1 when SignatureVerifier reports the signature verified and 2
     * otherwise, with a fixed version string.
     */
    private void sendDeviceInfo(JsPromptResult result) {
        int sigType;
        if(SignatureVerifier.isVerified()) {
            sigType = 1;
        } else {
            sigType = 2;
        }
        DeviceInfoResultEnvelope envelope = new DeviceInfoResultEnvelope();
        envelope.from = sigType;
        envelope.version = "3.2.19";
        result.confirm(JsonMapper.toJson(envelope));
    }


    /**
     * Maps the action name to a negative code: pay -1, get_cookies -2, setting -3, unKnow -4,
     * message -5. Any other name leaves code at the Envelope default.
     */
    private String buildErrorResponse(String method) {
        Envelope envelope = new Envelope();
        if ("pay".equals(method)) {
            envelope.code = -1;
        } else if ("get_cookies".equals(method)) {
            envelope.code = -2;
        } else if ("setting".equals(method)) {
            envelope.code = -3;
        } else if ("unKnow".equals(method)) {
            envelope.code = -4;
        } else if ("message".equals(method)) {
            envelope.code = -5;
        }
        return JsonMapper.toJson(envelope);
    }

    /**
     * The page gets its OK before the messages screen opens. The host root stays hidden until
     * onActivityResult shows it again.
     */
    private void openMessage(JsPromptResult result) {
        FragmentActivity activity = getActivity();
        Context context = getContext();
        if (activity == null || context == null) {
            result.confirm(buildErrorResponse("message"));
            return;
        }
        result.confirm(buildOkResponse());

        payState = 3;
        host.getRootView().setVisibility(View.GONE);
        LaunchActivity.startMessagesForResult(this, context);
    }

    /**
     * Unlike openMessage, payState is set before the page is answered. A detached fragment answers
     * -3 and launches nothing.
     */
    private void openSettings(JsPromptResult result) {

        FragmentActivity activity = getActivity();
        Context context = getContext();
        if (activity == null || context == null) {
            result.confirm(buildErrorResponse("setting"));
            return;
        }
        payState = 2;
        result.confirm(buildOkResponse());
        host.getRootView().setVisibility(View.GONE);
        LaunchActivity.startAccountForResult(this, context);
    }

    /**
     * The answer is asynchronous: the prompt result is confirmed inside the callback with the
     * token list as JSON, or with code -2 on any failure.
     */
    private void handleGetCookies(final Uri uri, final JsPromptResult result) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            result.confirm(buildErrorResponse("get_cookies"));
            return;
        }
        MumuApiClient.getInstance().getWebToken(
                UserDataManager.getInstance().getCurrentUserId(),
                UserDataManager.getInstance().getLoginInfo().getToken(),
                new EnvelopeCallback<WebTokenListEnvelope>(activity) {
                    @Override
                    public void showError(int errorCode, String msg) {
                        result.confirm(buildErrorResponse("get_cookies"));
                    }

                    @Override
                    public void onSuccess(WebTokenListEnvelope object) {
                        // Tokens are synced and returned only while the fragment is still
                        // attached and at least one token came back; otherwise the error is sent.
                        if (object != null && isAdded() && object != null && object.web_tokens != null && object.web_tokens.size() > 0) {
                            for (int i = 0; i < object.web_tokens.size(); i++) {
                                // A fresh one-element list per token, so each domain sync receives
                                // only that token's cookie string.
                                ArrayList<String> cookies = new ArrayList<>();
                                WebTokenListEnvelope.WebTokenEnvelope webToken = object.web_tokens.get(i);
                                cookies.add(webToken.all);
                                // Tokens without a domain are still returned to the page, just not
                                // synced into the cookie store.
                                if (!TextUtils.isEmpty(webToken.domain) && MuMuApiImpl2.getInstance() != null) {
                                    MuMuApiImpl2.getInstance().syncCookies(getContext(), webToken.domain, cookies);
                                }
                            }
                            String json = JsonMapper.toJson(object);
                            if (!TextUtils.isEmpty(json)) {
                                result.confirm(json);
                            } else {
                                result.confirm(buildErrorResponse("get_cookies"));
                            }
                        } else {
                            result.confirm(buildErrorResponse("get_cookies"));
                        }

                    }
                });

    }

    /**
     * appOrderId, productId, productName, price, callbackUrl and platform must all be non-empty,
     * otherwise the page gets -1 and no state changes.
     */
    private void startPay(String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, String platform, JsPromptResult result, String payCoin, String freeCoin) {
        if (TextUtils.isEmpty(appOrderId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(productName) ||
                TextUtils.isEmpty(price) || TextUtils.isEmpty(callbackUrl) || TextUtils.isEmpty(platform)) {
            result.confirm(buildErrorResponse("pay"));
            return;
        }

        // State and pendingResult are set and the root is hidden before the page gets its OK, and
        // only then does the payment activity start.
        payState = 1;
        pendingResult = result;
        host.getRootView().setVisibility(View.GONE);
        result.confirm(buildOkResponse());
        int payCoinInt = 0;
        int freeCoinInt = 0;
        // Both coin counts share one try. For payCoin "5" and freeCoin "x", payCoinInt stays 5 and
        // freeCoinInt 0. If payCoin fails, both stay 0 because the second parse never runs.
        try {
            payCoinInt = Integer.parseInt(payCoin);
            freeCoinInt = Integer.parseInt(freeCoin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // pay_type is passed on as an int platform code, and the origin is marked "from_web".
        LaunchActivity.startPaymentForResult(this, appOrderId, productId, productName, price, callbackUrl, "from_web", "", "", Integer.parseInt(platform), payCoinInt, freeCoinInt);
    }

    /**
     * Normally an Envelope with default fields. When the fragment is detached it adds the
     * page-unavailable message, using the WebView's context because getContext() is null then.
     */
    private String buildOkResponse() {
        Envelope envelope = new Envelope();
        Activity activity = getActivity();
        Context context = getContext();
        if (activity == null || context == null) {
            envelope.msg = webView.getContext().getString(StringRes.web_page_unavailable);
        }
        return JsonMapper.toJson(envelope);
    }

    @Override
    public boolean onBackPressed() {
        // A non-cancelable page consumes the press and does nothing, so it can only be left
        // through the page's own close.
        if(cancelable) {
            if (errorView.getVisibility() != View.VISIBLE && webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
        }
        return true;
    }

    /**
     * 加载指定的url
     */
    private void loadUrl(String pageUrl) {
        webView.clearHistory();
        webView.loadUrl(pageUrl);
        loadingView.startAnimation();
        errorView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Steps the host back, in contrast to the page's closeWindow, which closes the whole activity.
     */
    private void close() {
        host.goBack();
    }


    //支付回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("H5FullWebFragment", "onActivityResult: requestCode = " + requestCode + "  resultCode = " + resultCode );
        super.onActivityResult(requestCode, resultCode, data);
        // A payment result needs payState 1, a held result and RESULT_CODE_PAY. The page's
        // onPayResult function receives the order id and result code, and a missing PayResult
        // extra counts as FAILED.
        if (payState == 1
                && pendingResult != null
                && resultCode == BaseActivity.RESULT_CODE_PAY) {
            String orderId = data.getStringExtra("app_order_id");
            int resultState = data.getIntExtra("PayResult", Const.PayResult.FAILED.getCode());
            PayResultEnvelope envelope = new PayResultEnvelope();
            envelope.orderId = orderId;
            envelope.payResult = resultState;
            webView.callJsFunction("onPayResult", null, JsonMapper.toJson(envelope));
            // A coin-charge outcome switches the page to the wallet URL, and loadUrl also clears
            // history.
            if(resultState == Const.PayResult.CHARGE_SDK_COIN.getCode()) {
                loadUrl(SdkPreferences.getWalletUrl());
            }
        } else if (payState == 2 && pendingResult != null && resultCode == BaseActivity.RESULT_CODE_CANCEL) {
            pendingResult.confirm(buildOkResponse());
        } else if (payState == 3 && pendingResult != null && resultCode == BaseActivity.RESULT_CODE_FAIL) {
            pendingResult.confirm(buildOkResponse());
        } else if (pendingResult != null) {
            pendingResult.confirm(buildErrorResponse("unKnow"));
        }

        // Reset after every result, whatever the branch, so a later result never sees the state of
        // a finished flow.
        payState = 0;
        pendingResult = null;
        View rootContainer = host.getRootView();
        // Undoes the hiding done by startPay, openSettings and openMessage.
        if (rootContainer != null && rootContainer.getVisibility() != View.VISIBLE) {
            rootContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A prompt still held at destruction is answered so the page is not left waiting. The
        // page-closed message is added only while an activity is still attached.
        if (pendingResult != null) {
            Envelope envelope = new Envelope();
            Activity activity = getActivity();
            if (activity != null) {
                envelope.msg = activity.getString(StringRes.web_page_closed);
            }
            pendingResult.confirm(JsonMapper.toJson(envelope));
        }
    }
}
