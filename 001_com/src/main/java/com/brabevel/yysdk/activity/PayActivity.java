/*
 * Shows the payment page given in the "url" extra in a WebView with JavaScript on. The page can
 * close the activity by calling WapJs.Close. Links containing wx.tenpay.com load with a Referer
 * header. Other http(s) links stay in the WebView, and any other scheme is sent out through
 * ACTION_VIEW. Once the activity has paused, it finishes on its next resume, so coming back from
 * an external app closes it.
 */
package com.brabevel.yysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brabevel.BaseBrabeVelChannel;
import com.brabevel.yysdk.utils.MappingDerUtil;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends Activity {


    public Activity activity;

    public WebView webView;
    /**
     * Replaced in onCreate by the intent extra. If that extra is absent, url is null and the
     * contains call in onStart throws.
     */
    public String url = "1";
    public final Map<String, String> headers = new HashMap<>();
    /**
     * Set on the first onPause and never reset.
     */
    public boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MappingDerUtil.getResource(this,"layout","pay_layout"));
        activity = this;
        url = getIntent().getStringExtra("url");
        initWebView();
        // Sets the shared BaseBrabeVelChannel flag after the layout and WebView are set up.
        BaseBrabeVelChannel.channelReady = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation sees false and the page stays open. A resume that
        // follows any pause finishes the activity.
        if(paused){
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the settings, the bridge, the page load and the client are all
        // applied again each time the activity starts.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webView.canGoBack();
        webView.addJavascriptInterface(new JsCloseBridge(), "WapJs");
        if (url.contains("wx.tenpay.com")) {
            headers.put("Referer", "http://referer.example");
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }

        webView.setWebViewClient(new WebViewClient() {
            //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("wx.tenpay.com")) {
                    headers.put("Referer", "http://referer.example");
                    view.loadUrl(url, headers);
                    return true;
                } else {
                    try {
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            view.loadUrl(url);
                        } else {
                            // Any non-web scheme opens in whichever app handles it. If none does,
                            // startActivity throws and the catch shows a toast. Every branch
                            // returns true, so the WebView never follows a link by itself.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        return true;
                    } catch (Exception e) {
                        Toast.makeText(PayActivity.this, "未安装支持该支付方式的应用", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                }
            }
        });
    }

    public class JsCloseBridge {
        @JavascriptInterface
        public void Close() {
            // Called from page JavaScript through the WapJs name; it finishes the activity stored
            // in the activity field.
            getActivity(PayActivity.this).finish();
        }
    }

    public static Activity getActivity(PayActivity payActivity) {
        return payActivity.activity;
    }

    public static Map getHeaders(PayActivity payActivity) {
        return payActivity.headers;
    }

    public final void initWebView() {
        webView = findViewById(MappingDerUtil.getResource(this,"id","wv_pay"));
    }
}
