/*
 * Hosts a web page that performs a verification step and reports the outcome through MuMuApiImpl's
 * handler. newInstance stores the url and cancelable flag as arguments. Each onCreateView reads
 * them, wires the back, close and refresh buttons, installs a WebView delegate and loads the page.
 * The delegate's onVerify passes its first string to finishWithVerify, which dispatches success
 * with that ticket; closePage dispatches failure with null. Both then call host.goBack. When
 * cancelable is false the title bar is hidden and back presses are consumed without acting.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ForbiddenHelper;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.webview.EmptyWebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class WebVerifyFragment extends FormFragment implements BackPressHandler {
	private WebViewEx webView;
	private ImageView loadingIcon;
	private TextView titleView;
	private View refreshContainer;
	private View rootView;

	private String url;

	private boolean cancelable;

	public static Fragment newInstance(@NonNull String url, boolean cancelable) {
		WebVerifyFragment fragment = new WebVerifyFragment();
		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		arguments.putBoolean("cancelable", cancelable);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		// getActivity can return null when the fragment is detached, so the window fix is applied
		// only when an activity exists.
		if (activity != null) ForbiddenHelper.fixWindowFlag(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the other login fragments, everything after this if/else runs on every call:
		// arguments are re-read, listeners re-registered and the page reloaded even for a reused
		// view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mumu_sdk_fragment_h5, container, false);
		}else{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.endViewTransition(rootView);
				parent.removeView(rootView);
			}
		}

		Bundle bundle = getArguments();
		// Relies on arguments being present, which newInstance guarantees. Missing keys fall back
		// to an empty url and to cancelable true.
		url = bundle.getString("url", "");
		cancelable = bundle.getBoolean("cancelable", true);
		Logger.d("WebView-VerifyUrl:"+url+cancelable);

		rootView.findViewById(R.id.mumu_sdk_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		rootView.findViewById(R.id.mumu_sdk_h5_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});

		rootView.findViewById(R.id.mumu_sdk_refresh_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(url);
			}
		});

		rootView.findViewById(R.id.mumu_sdk_h5_title_bar).setVisibility(cancelable ? View.VISIBLE : View.GONE);

		loadingIcon = (ImageView) rootView.findViewById(R.id.mumu_sdk_h5_loading);
		titleView = (TextView) rootView.findViewById(R.id.mumu_sdk_title);
		webView = (WebViewEx) rootView.findViewById(R.id.mumu_sdk_webverify_webview);
		refreshContainer = rootView.findViewById(R.id.mumu_sdk_refresh_container);

		webView.setBackgroundColor(0);
		webView.setDelegate(new EmptyWebViewDelegate() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every navigation itself.
				return false;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Clearing history once the starting url finishes makes canGoBack false on that
				// page, so a back press there closes the fragment instead of leaving the
				// verification page.
				if (!TextUtils.isEmpty(url) && url.equals(WebVerifyFragment.this.url))
					webView.clearHistory();
				stopLoadingAnimation();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Here url is the fragment field, so only failures of the starting http(s) page
				// swap in the refresh panel. Errors for other urls leave the page visible.
				if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
					refreshContainer.setVisibility(View.VISIBLE);
					webView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onVerify(String... strings) {
				// An empty call is ignored, and any strings after the first are dropped.
				if(strings.length > 0){
					finishWithVerify(strings[0]);
				}
			}
		});
		loadPage(url);
		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		if (cancelable){
			// While the refresh panel is showing, or when there is no page history, back closes
			// the page and reports failure; otherwise it steps back one page.
			if ((refreshContainer.getVisibility() == View.VISIBLE) || !webView.canGoBack()) {
				closePage();
			} else {
				webView.goBack();
			}
		}
		// Always true, so back presses never fall through to default handling, even when the page
		// is not cancelable.
		return true;
	}

	private void loadPage(String url) {
		// Clears history before loading, so refresh restarts from the stored url with no prior
		// pages; loadPage also undoes the error state set in onReceivedError.
		webView.clearHistory();
		webView.loadUrl(url);
		startLoadingAnimation();
		refreshContainer.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	private void startLoadingAnimation() {
		if (loadingIcon != null) {
			// The animation is loaded fresh on each start; the linear interpolator keeps the
			// rotation at a steady speed.
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mumu_sdk_rotate);
			animation.setInterpolator(new LinearInterpolator());

			loadingIcon.setVisibility(View.VISIBLE);
			loadingIcon.startAnimation(animation);
		}
	}

	private void stopLoadingAnimation() {
		if (loadingIcon != null) {
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(View.GONE);
		}
	}

	private void closePage() {
		// Closing without verifying is dispatched as a failed verification with a null ticket
		// before the host goes back.
		MuMuApiImpl.getInstance().getHandler().dispatchVerify(false,null);
		host.goBack();
	}

	private void finishWithVerify(String ticket) {
		// The ticket reaches the handler before the host navigates back.
		MuMuApiImpl.getInstance().getHandler().dispatchVerify(true,ticket);
		host.goBack();
	}

	public interface VerifyCallback {
		void onSuccess(String ticket);

		void onFailure(String message);
	}

	public interface WebVerifyNavigation {
		void onUrlChanged(String url);

		void onClose();
	}
}
