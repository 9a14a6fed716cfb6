/*
 * Shows a full-screen web page for verification and reports the outcome to one listener. start
 * puts the listener in a static field and launches the screen with the page address as an intent
 * extra. onCreate builds the views, configures the web view's client, cache and upgrade prompt,
 * then loads that address. A token sent by the page through onCommand goes to onSuccess; leaving
 * through the back button or back key while no history step is possible goes to onCancel. Both
 * paths then finish the screen, and onDestroy empties the static listener slot.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.util.EmptyWebViewClient;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.web.UpgradeHelper;
import com.obbedex.services.util.web.ViewportResizer;
import com.obbedex.services.view.AlertDialog;
import com.obbedex.services.view.MuMuToast;
import com.netease.mpay.widget.webview.js.JsConfig;
import com.netease.mpay.widget.webview.js.WebViewEx;

import java.io.File;

public class WebVerifyActivity extends Activity {
    /**
     * onSuccess gets the token string the page delivers through the web client's onCommand;
     * onCancel fires when the user backs out of the screen.
     */
    public interface ResultCallback {
        void onSuccess(String token);

        void onCancel();
    }

    /**
     * Static because start runs before any instance exists and the listener is not carried in the
     * intent; being a single slot, a later start replaces it and any instance's onDestroy empties
     * it.
     */
    private static ResultCallback callback = null;
    /**
     * Start address, kept so the page-finished and error handlers react only to this page and not
     * to pages reached from it.
     */
    private String url;
    private WebViewEx webView;
    private TextView titleView;
    private View refreshContainer;
    private View refreshButton;

    /**
     * The listener is stored before startActivity so it is already set when the new instance's
     * onCreate and web client run.
     */
    public static void start(Context context, @NonNull String url, @NonNull ResultCallback listener) {
        Intent intent = new Intent(context, WebVerifyActivity.class);
        intent.putExtra("url", url);
        callback = listener;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; window features cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mumu_sdk_activity_webverify);
        ViewportResizer.assist(this);

        Intent intent = getIntent();
        // Null if the activity was launched with an intent that has no "url" extra, and that null
        // is what loadUrl then passes on.
        url = intent.getStringExtra("url");

        Logger.debugInner("WebView-VerifyUrl:" + url);

        View btnBack = findViewById(R.id.mumu_sdk_back_btn);
        titleView = (TextView) findViewById(R.id.mumu_sdk_title);
        webView = (WebViewEx) findViewById(R.id.mumu_sdk_webverify_webview);
        refreshContainer = findViewById(R.id.mumu_sdk_refresh_container);
        refreshButton = findViewById(R.id.mumu_sdk_refresh_btn);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

        // The web client and settings are set before the first loadUrl so that load's title, error
        // and command events reach the handlers.
        initWebView();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the retry view back to the web view and clears history so the reloaded
                // start page is the first entry and back cannot return to the failed one.
                refreshContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.clearHistory();
                loadUrl();
            }
        });

        loadUrl();
    }

    private void initWebView() {
        // The orientation flag comes from a boolean resource; the remaining JsConfig arguments are
        // fixed values.
        webView.init(this, new JsConfig(getResources().getBoolean(R.bool.mumu_sdk_config_landscape), "2.4.0", false, "games"),
                new EmptyWebViewClient() {
                    @Override
                    public boolean shouldOverrideUrl(WebView view, String url) {
                        // Returning false keeps every navigation inside this web view.
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Clearing history once the start page finishes makes it the oldest entry,
                        // so canGoBack is false there and back cancels the screen.
                        if (!TextUtils.isEmpty(url) && url.equals(WebVerifyActivity.this.url)) {
                            webView.clearHistory();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Only a failure of the start page hides the web view and shows the
                        // refresh button; errors on later pages leave the view as it is.
                        if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(WebVerifyActivity.this.url)) {
                            webView.clearHistory();
                            webView.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        titleView.setText(title);
                    }

                    @Override
                    public void onCommand(String token) {
                        // With no listener registered the token is dropped and the screen stays
                        // open.
                        if (callback != null) {
                            finishWithResult(token);
                        }
                    }

                    @Override
                    public void onTitle(String toast) {
                        // Despite the callback's name, its text is shown as a short toast; an
                        // empty or null value shows nothing.
                        if (!TextUtils.isEmpty(toast)) {
                            MuMuToast.createToast(WebVerifyActivity.this, toast, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onUrlChanged(String url) {
                        // Any non-empty string is shown as a dialog title whose confirm button
                        // only dismisses it.
                        if (!TextUtils.isEmpty(url)) {
                            new AlertDialog.Builder(WebVerifyActivity.this)
                                    .setTitle(url)
                                    .setPositiveButton(R.string.mumu_sdk_alert_confirm, null).show();
                        }
                    }
                });

        // The cache lives in a subfolder of the app cache directory named after this class's
        // package; 1024 * 1024 * 16 is a 16,777,216-byte limit.
        File cacheDirFile = new File(getApplicationContext().getCacheDir(), WebVerifyActivity.this.getClass().getPackage().getName());
        String path = cacheDirFile.getAbsolutePath();
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
        webView.getSettings().setAppCachePath(path);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Either dialog only informs or offers an upgrade; onCreate still goes on to loadUrl, so
        // the page loads behind it.
        if (UpgradeHelper.needUpgrade()) {
            // When an upgrade can be started the dialog offers it alongside a cancel button;
            // otherwise it shows a notice with only a confirm button.
            if (UpgradeHelper.canUpgrade(this)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.mumu_sdk_webview_verify_need_upgrade)
                        .setPositiveButton(R.string.mumu_sdk_webview_verify_upgrade, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpgradeHelper.startUpgrade(WebVerifyActivity.this);
                            }
                        })
                        .setNegativeButton(R.string.mumu_sdk_webview_verify_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ignore
                            }
                        })
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.mumu_sdk_webview_verify_need_upgrade)
                        .setPositiveButton(R.string.mumu_sdk_alert_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ignore
                            }
                        })
                        .show();
            }
        }
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    private void handleBack() {
        // While the refresh view is showing, back cancels even if history exists; otherwise it
        // steps back one page before it ever cancels.
        if (refreshContainer.getVisibility() != View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else {
            cancel();
        }
    }

    private void cancel() {
        // A null listener means nothing is notified, but the screen still finishes.
        if (callback != null) {
            callback.onCancel();
        }
        finish();
    }

    private void finishWithResult(String token) {
        // onSuccess runs before finish, so the listener is called while this activity is still
        // alive.
        if (callback != null) {
            callback.onSuccess(token);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptied here so the listener is not held after the screen is gone; a pending onCommand
        // or back after this reaches no one.
        callback = null;
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same history-or-cancel logic as the on-screen
        // back button.
        handleBack();
    }
}
