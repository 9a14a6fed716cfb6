/*
 * Shows a web page in a dialog styled by MuMuSdkWebDialog. show2 puts the URL in the arguments,
 * and onViewCreated loads it into a WebViewEx and starts a loading animation. The delegate reveals
 * the page when loading finishes, or shows a toast and closes the dialog when the starting URL
 * itself fails. The web view is destroyed with the view, and dismiss only acts while the fragment
 * is resumed.
 */
package com.obbedex.services.usercenter.coupon;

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
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.view.AlertDialog2;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * 显示网页内容的对话框
 *
 */
public class WebDialogFragment extends DialogFragment {

    private LoadingView loadingView;
    private WebViewEx webView;

    /**
     * The URL handed to show2; the delegate compares callback URLs against it to tell the starting
     * page from later ones.
     */
    private String url = "";

    /**
     * 显示WEB对话框
     *
     * @param activity The activity which will show the dialog.
     */
    public static void show2(FragmentActivity activity, @NonNull String url) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("WEB_DIALOG_URL", url);
        fragment.setArguments(args);
        // The tag is taken from AlertDialog2's simple class name.
        fragment.show(activity.getSupportFragmentManager(),
                AlertDialog2.class.getSimpleName());
        fragment.setCancelable(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MuMuSdkWebDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument is not used.
        View v = View.inflate(getContext(), R.layout.mumu_sdk_dialog_webview, null);
        loadingView = (LoadingView) v.findViewById(R.id.mumu_sdk_dialog_webview_loading);
        webView = (WebViewEx) v.findViewById(R.id.mumu_sdk_dialog_webview);
        // The web view draws no background of its own.
        webView.setBackgroundColor(Color.TRANSPARENT);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        url = getArguments().getString("WEB_DIALOG_URL");

        webView.setDelegate(new EmptyWebViewDelegate() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the starting URL has loaded, the back history is cleared, which makes it
                // the first page.
                if (!TextUtils.isEmpty(url) && url.equals(WebDialogFragment.this.url)) {
                    webView.clearHistory();
                }
                // Any finished page reveals the web view and stops the animation.
                webView.setVisibility(View.VISIBLE);
                loadingView.stopAnimation();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors for other URLs are ignored; only a failure of the starting URL closes the
                // dialog.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(WebDialogFragment.this.url)) {
                    Toast.makeText(WebDialogFragment.this.getActivity(), WebDialogFragment.this.getString(R.string.mumu_user_center_webview_load_fail_tips), Toast.LENGTH_SHORT).show();
                    WebDialogFragment.this.dismiss();
                }
            }
        });
        webView.loadUrl(url);
        loadingView.startAnimation();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Frees the web view when the dialog's view is torn down.
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Goes through the dismiss override below, so its resumed check applies.
        dismiss();
    }

    @Override
    public void dismiss() {
        // Calls made in any other state are ignored.
        if (isResumed()) {
            super.dismiss();
        }
    }
}
