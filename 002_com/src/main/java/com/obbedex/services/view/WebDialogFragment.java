/*
 * Shows a URL in a fragment-hosted dialog. show2 stores the URL in the arguments. onCreateView
 * inflates the web view and a loading image. onViewCreated then reads the URL, sets up the web
 * view with a client, enables an app cache, loads the page and spins the loading image until a
 * page finishes. An error on the requested URL shows a toast and closes the dialog. Pausing also
 * closes it, but dismiss does nothing unless the fragment is resumed.
 */
package com.obbedex.services.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.util.EmptyWebViewClient;

import java.io.File;

/**
 * 用来显示轻量级的 WebDialog，基于 DialogFragment
 */
public class WebDialogFragment extends DialogFragment {
    private String url = "";

    private com.netease.mpay.widget.webview.js.WebViewEx webView;
    private ImageView loadingView;

    public static void show2(FragmentActivity activity, @NonNull String url) {
        WebDialogFragment dialogFragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("WEB_DIALOG_URL", url);
        dialogFragment.setArguments(args);
        // Tagged with AlertDialog's simple name, so a lookup by tag must use that name.
        dialogFragment.show(activity.getSupportFragmentManager(), AlertDialog.class.getSimpleName());
        dialogFragment.setCancelable(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MuMuSdkWebDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = View.inflate(getContext(), R.layout.mumu_sdk_dialog_webview, null);
        loadingView = (ImageView) contentView.findViewById(R.id.mumu_sdk_dialog_webview_loading);
        webView = (com.netease.mpay.widget.webview.js.WebViewEx) contentView.findViewById(R.id.mumu_sdk_dialog_webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored url is compared in onPageFinished and onReceivedError to tell the start page
        // from later ones.
        url = getArguments().getString("WEB_DIALOG_URL");

        webView.a(getActivity(), new com.netease.mpay.widget.webview.js.c(getResources().getBoolean(R.bool.mumu_sdk_config_landscape), "2.4.0", false, "games"), new EmptyWebViewClient() {

            @Override
            public boolean shouldOverrideUrl(WebView webView, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // History is cleared when the start page finishes, so back navigation cannot go
                // past it.
                if (!TextUtils.isEmpty(url) && url.equals(WebDialogFragment.this.url)) {
                    WebDialogFragment.this.webView.clearHistory();
                }
                // The web view is shown and the spinner removed after every finished page, not
                // only the first.
                WebDialogFragment.this.webView.setVisibility(View.VISIBLE);
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only a failure of the start URL closes the dialog; errors for other URLs are
                // ignored.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(WebDialogFragment.this.url)) {
                    Toast.makeText(getActivity(), getString(R.string.mumu_user_center_webview_load_fail_tips), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public void onTitle(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    MuMuToast.createToast(getActivity(), msg, 0).show();
                }
            }

            @Override
            public void onUrlChanged(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    // The alert's confirm button has a null listener, so it only closes the alert.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(msg)
                            .setPositiveButton(R.string.mumu_sdk_alert_confirm, null)
                            .show();
                }
            }
        });
        // The cache is a folder named after this class's package inside the app cache directory.
        // The limit is 16*1024*1024 = 16,777,216 bytes.
        File dir = new File(getActivity().getApplicationContext().getCacheDir(), getClass().getPackage().getName());
        String cacheDir = dir.getAbsolutePath();
        webView.getSettings().setAppCacheMaxSize(16 * 1024 * 1024);
        webView.getSettings().setAppCachePath(cacheDir);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);

        // Start rotating loading indicator.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mumu_sdk_rotate);
        animation.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(animation);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The web view is destroyed whenever the fragment's view goes away.
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground closes the dialog instead of keeping it for later.
        dismiss();
    }

    @Override
    public void dismiss() {
        // A dismiss while the fragment is not resumed does nothing.
        if (isResumed()) {
            super.dismiss();
        }
    }
}
