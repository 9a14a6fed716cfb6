/*
 * WebView subclass that configures caching, storage and JavaScript, and routes its client
 * callbacks to a DelegateDispatcher holding the delegates added through setDelegate. Pages reach
 * native code by calling alert with a JSON command, which onJsAlert hands to the dispatcher.
 * Native code calls page functions through callJsFunction. The bridge script is injected at most
 * once per page load, either when progress passes 25 or when the page finishes; JsInjectionState,
 * shared by both clients, tracks whether injection is still pending. URLs a delegate claims for
 * the native browser go to an external activity instead of loading here.
 */
package com.obbedex.services.view.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbedex.services.R;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.web.UpgradeHelper;
import com.obbedex.services.view.AlertDialog2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewEx extends WebView {
    private DelegateDispatcher dispatcher;
    /**
     * Created by the instance initializer, which runs before any constructor body, so it exists
     * before initWebView installs the clients that use it.
     */
    private JsInjectionState injectionState;

    {
        injectionState = new JsInjectionState();
    }

    public WebViewEx(Context context) {
        super(context);
        initWebView(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    /**
     * Runs from each constructor. It creates the dispatcher first because both clients installed
     * below forward to it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        dispatcher = new DelegateDispatcher(context);
        if (Build.VERSION.SDK_INT > 15) {
            // 打开file域下网页对Javascript可以访问其它所有域的内容
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT < 17) {
            // 移除系统默认注入的 searchBoxJavaBridge_ 接口
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // A subdirectory of the app cache directory named after this class's package. A later
        // setAppCachePath call passes the cache directory itself.
        String appCachePath = new File(getContext().getApplicationContext().getCacheDir(), getClass().getPackage().getName()).getAbsolutePath();
        // 0x1000000 bytes is 16 MiB.
        getSettings().setAppCacheMaxSize(0x1000000);
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAppCacheEnabled(true);
        // Denies file system access through file URLs; asset and resource URLs stay loadable.
        getSettings().setAllowFileAccess(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置默认编码为utf-8
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        String path = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(path);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setJavaScriptEnabled(true);

        setWebChromeClient(new ChromeClient());
        setWebViewClient(new ViewClient());

        // WebView 需要升级时弹窗提醒用户
        if (UpgradeHelper.needUpgrade()) {
            if (UpgradeHelper.canUpgrade(getContext())) {
                new AlertDialog2.Builder(getContext())
                        .setTitleRes(R.string.mumu_sdk_webview_verify_need_upgrade)
                        .setPositiveButton(R.string.mumu_sdk_webview_verify_upgrade, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpgradeHelper.startUpgrade(getContext());
                            }
                        })
                        .setNegativeButton(R.string.mumu_sdk_webview_verify_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).createAndShow();
            }else{
                new AlertDialog2.Builder(getContext())
                        .setTitleRes(R.string.mumu_sdk_webview_verify_need_upgrade)
                        .setPositiveButton(R.string.mumu_sdk_alert_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).createAndShow();
            }
        }
    }

    /**
     * Appends rather than replaces. Every call adds another delegate, and delegates receive
     * forwarded events in the order they were added.
     */
    public final void setDelegate(WebViewDelegate webViewDelegate) {
        dispatcher.addDelegate(webViewDelegate);
    }

    @Override
    public final void loadUrl(String url) {
        Logger.debug("loading url:" + url);
        super.loadUrl(url);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public final void addJavascriptInterface(Object object, String name) {
        // Below API 17 the object is not registered at all, and no error is raised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.addJavascriptInterface(object, name);
        }
    }

    /*
     * 加载JavaScript
     */
    public final void runJavascript(String javascript) {
        // Runs the script as a javascript: URL, so no result comes back. The text passes through
        // the loadUrl override and is logged.
        loadUrl("javascript:" + javascript);
    }

    /**
     * 调用js函数
     *
     * @param function
     * @param callback
     * @param args
     */
    public void callJsFunction(String function, final ValueCallback<String> callback, String... args) {

        // Builds "javascript:name(args)" and evaluates it. Example: function "onResult" with args
        // "ok" and {"a":1} produces javascript:onResult("ok" , {"a":1}), and null or no args give
        // javascript:onResult(). The callback receives a result only on API 19 and above.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:" + function);
        if (args == null || args.length == 0) {
            sb.append("()");
        } else {
            sb.append("(").append(buildJsArgs(args)).append(")");
        }
        evaluateScript(sb.toString(), callback);
    }


    private String buildJsArgs(String... args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            String it = args[i];
            // Strings that parse as a JSON object or array are inlined as JS literals. Everything
            // else, including numbers, is quoted, and a null argument becomes the quoted text
            // "null" through String.valueOf.
            if (!isJsonValue(it)) {
                // 转义后作为js字符串传入
                String escaped = String.valueOf(it).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
                sb.append("\"").append(escaped).append("\"");
            } else {
                sb.append(it);
            }
            if (i != args.length - 1) {
                sb.append(" , ");
            }
        }
        return sb.toString();
    }

    private boolean isJsonValue(String str) {
        boolean isJson = false;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Text starting with "[" must parse as an array and anything else as an object, so
                // "5" or "true" fail and count as non-JSON. Empty or null text is false without
                // any parsing.
                if (str.startsWith("[")) {
                    new JSONArray(str);
                } else {
                    new JSONObject(str);
                }
                isJson = true;
            } catch (JSONException e) {

            }
        }
        return isJson;
    }

    /**
     * 各版本兼容js执行
     */
    private void evaluateScript(String script, final ValueCallback<String> callback) {
        // Before API 19 the script is loaded as a URL and the callback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateWithCallback(script, callback);
        } else {
            loadScript(script);
        }
    }

    private void loadScript(String script) {
        loadUrl(script);
    }

    @TargetApi(19)
    private void evaluateWithCallback(String script, final ValueCallback<String> callback) {
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                deliverResult(value);
            }

            public void deliverResult(String result) {
                if (callback != null) {
                    callback.onReceiveValue(result);
                }
            }
        });
    }

    private class JsInjectionState {
        /**
         * Progress above 25 percent counts as far enough to inject. For example, progress 30
         * injects, and later values of 60 or 100 do nothing until reset.
         */
        final int injectThreshold = 25;
        boolean injectPending;

        {
            injectPending = true;
        }

        /**
         * Returns true once per page: the first call with progress over the threshold clears the
         * pending flag.
         */
        boolean shouldInject(WebView webView, int progress) {
            if (progress > injectThreshold && injectPending) {
                Logger.debug("inject " + webView.getUrl());
                injectPending = false;
                return true;
            }
            return false;
        }

        void reset() {
            injectPending = true;
        }
    }

    private final class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            dispatcher.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Every alert message is treated as a command. True is returned so the WebView shows
            // no alert dialog, and the page's alert is confirmed when the command ran and
            // cancelled otherwise, so plain-text alerts never appear.
            if (dispatcher.invokeFromJs(message)) {
                result.confirm();
            } else {
                result.cancel();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (view != null) {
                // A null view skips both injection and the superclass call.
                if (injectionState.shouldInject(view, newProgress)) {
                    // 注入桥接脚本
                    runJavascript(dispatcher.readBridgeScript(getContext()));
                }
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return dispatcher.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private final class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override;
            // The native-browser check runs first, so a URL claimed there never reaches the
            // delegates' shouldOverrideUrlLoading. Otherwise any delegate returning true, or the
            // superclass, stops the load.
            if (dispatcher.shouldOpenInNativeBrowser(url)) {
                openInNativeBrowser(url);
                override = true;
            } else {
                override = (dispatcher.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url));
            }
            return override;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Re-arms injection for the new page before anything else, so each page load gets the
            // bridge again.
            injectionState.reset();
            // Also covers loads that skip shouldOverrideUrlLoading, such as loadUrl calls. Such a
            // page is stopped, and delegates get no onPageStarted for it.
            if (dispatcher.shouldOpenInNativeBrowser(url)) {
                view.stopLoading();
                openInNativeBrowser(url);
            } else {
                dispatcher.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dispatcher.onPageFinished(view, url);
            // Fallback for when progress never passed the threshold before the page finished.
            // After an injection during progress this does nothing.
            if (injectionState.shouldInject(view, 100)) {
                runJavascript(dispatcher.readBridgeScript(getContext()));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dispatcher.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors of subresources such as images are dropped; only main-frame errors reach
            // delegates.
            if (!request.isForMainFrame()) {
                return;
            }
            String failingUrl = null;
            // Placeholder values remain when the platform is older than the version checks below
            // allow.
            int errorCode = -1;
            String errorDesc = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                failingUrl = request.getUrl().toString();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorCode = error.getErrorCode();
                errorDesc = String.valueOf(error.getDescription());
            }
            dispatcher.onReceivedError(view, errorCode, errorDesc, failingUrl);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form data is always resent on reload, without asking the user.
            resend.sendToTarget();
        }

        private void openInNativeBrowser(String url) {
            // The external activity starts only for a non-empty URL and a non-finishing Activity
            // context, and a missing handler is logged. Delegates are told through
            // openLinkInNativeBrowser in every case.
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (!TextUtils.isEmpty(url)
                        && activity != null && !activity.isFinishing()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.logException(e);
                    }
                }
            }
            dispatcher.openLinkInNativeBrowser(url);
        }
    }
}
