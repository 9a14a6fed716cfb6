/*
 * Shows one announcement full screen in a WebView, loaded from the message url of its numeric id
 * and built in code without a layout. The arguments carry the id and a cancelable flag. The flag
 * decides both whether a close button appears and, through onBackPressed, whether the back key is
 * consumed. A missing or non-numeric id closes the host at once.
 */
package com.obbedex.services.notice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;

/**
 * Shows an announcement, the user message page of its id. A notice that isn't cancelable has no
 * close button and keeps the back key.
 */
public class NoticeFragment extends FormFragment implements BackPressHandler {
    private boolean cancelable;

    public static NoticeFragment newInstance(@Nullable String announcementId, boolean cancelable) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", announcementId);
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the id is parsed, so onBackPressed sees the flag even when the id fails.
        cancelable = getArguments().getBoolean("cancelable");
        int id;
        try {
            // A null id also lands in the catch, since parseInt throws NumberFormatException for
            // null.
            id = Integer.parseInt(getArguments().getString("id"));
        } catch (NumberFormatException e) {
            // No page to show.
            host.closeActivity2();
            // An empty placeholder view is returned while the host closes.
            return new View(inflater.getContext());
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        WebView webView = new WebView(inflater.getContext());
        // JavaScript is on, and a plain WebViewClient keeps link navigation inside this WebView
        // instead of handing it to an outside browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MumuApiClient.getInstance().getMessageUrl(id));
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (cancelable) {
            TextView close = new TextView(inflater.getContext());
            close.setText(R.string.mumu_sdk_notice_close);
            close.setTextColor(getResources().getColor(R.color.mumu_sdk_notice_color));
            // The padding is in raw pixels, not dp, so the close target looks smaller on denser
            // screens.
            close.setPadding(24, 24, 24, 24);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.closeActivity2();
                }
            });
            // Added after the WebView so it draws on top, pinned to the top end corner.
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return root;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key; only a notice that is not cancelable does so.
        return !cancelable;
    }
}
