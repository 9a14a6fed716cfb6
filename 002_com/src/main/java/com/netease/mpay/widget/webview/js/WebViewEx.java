/*
 * WebView subclass that sets itself up for JavaScript pages and relays its events to a
 * JsWebViewClient chosen by the caller. Every constructor removes the search-box bridge on the API
 * levels named below, and addJavascriptInterface does nothing below API 17. init sets up storage
 * and caching. It then builds a chrome client whose listener forwards page events to the callback
 * and can replace the URL whitelist, and installs a WebViewClient that sends whitelisted URLs to
 * an external app. After init, loadUrl records each URL's host on the chrome client; without init,
 * no clients exist and loadUrl only loads.
 */
package com.netease.mpay.widget.webview.js;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewEx extends WebView {
	
	public WebViewEx(Context context) {
		super(context);
		fixJavascriptBridge();
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		fixJavascriptBridge();
	}

	public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fixJavascriptBridge();
	}

	@SuppressLint("NewApi")
	public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);
		fixJavascriptBridge();
	}

	/**
	 * Removes the "searchBoxJavaBridge_" interface exposed on API 11 to 16.
	 */
	@SuppressLint("NewApi")
	private void fixJavascriptBridge() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				removeJavascriptInterface("searchBoxJavaBridge_");
			}
		}
	}

	/**
	 * Javascript interfaces are only registered on API 17 and above.
	 */
	@Override
	public void addJavascriptInterface(Object obj, String interfaceName) {
		// On older versions the call is silently dropped, so no object is exposed to page script
		// there.
		if (Build.VERSION.SDK_INT >= 17) {
			super.addJavascriptInterface(obj, interfaceName);
		}
	}

	/**
	 * Set only by init when a callback is given; loadUrl stores page hosts on it.
	 */
	private JsChromeClient chromeClient;

	/** The name under which view/WebDialogFragment calls init. */
	public void a(Activity activity, JsConfig config, JsWebViewClient callback) {
		init(activity, config, callback);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void init(final Activity activity, final JsConfig config, final JsWebViewClient callback) {
		if (activity != null) {
			// Held weakly so the view does not keep a finished activity alive; openExternal reads
			// it back.
			activityRef = new WeakReference<Activity>(activity);
		}
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setAppCachePath(activity.getApplicationContext().getCacheDir().getAbsolutePath());
		// This setter exists from API 16, and passing false denies pages loaded from file URLs
		// universal cross-origin access.
		if (Build.VERSION.SDK_INT > 15) {
			getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// With a null callback, no chrome or web view client is installed, and only the settings
		// above apply.
		if (null != callback) {
			chromeClient = new JsChromeClient(activity, config, new JsListener() {
				@Override
				public void onTitle(String html) {
					callback.onTitle(html);
				}

				@Override
				public void setWhiteList(ArrayList<String> data) {
					// Replaces the list that isWhiteListed reads, so later navigations are checked
					// against the new list.
					whiteList = data;
				}

				@Override
				public void openExternal(String url) {
					WebViewEx.this.openExternal(url);
				}

				@Override
				public void onReload() {
					callback.onReload();
				}

				@Override
				public void onCallback(String commandId, String result) {
					callback.onCallback(commandId, result);
				}

				@Override
				public void onCommand(String command) {
					callback.onCommand(command);
				}

				@Override
				public void onMessage(String message) {
					callback.onMessage(message);
				}

				@Override
				public void onEvent(String event) {
					callback.onEvent(event);
				}

				@Override
				public void onDownload(String url) {
					callback.onDownload(url);
				}

				@Override
				public void onShare(String data) {
					callback.onShare(data);
				}

				@Override
				public void onStatus(int status) {
					callback.onStatus(status);
				}

				@Override
				public void onShow() {
					callback.onShow();
				}

				@Override
				public void onClose() {
					callback.onClose();
				}

				@Override
				public void onLog(String data) {
					callback.onLog(data);
				}

				@Override
				public void onUrlChanged(String url) {
					callback.onUrlChanged(url);
				}

				@Override
				public void onVisibilityChanged(boolean visible) {
					callback.onVisibilityChanged(visible);
				}

				@Override
				public void onSetResult(int result) {
					callback.onSetResult(result);
				}

				@Override
				public void onPercent(int percent) {
					callback.onPercent(percent);
				}

				@Override
				public void onFinish() {
					callback.onFinish();
				}

				@Override
				public void onRequest(String data) {
					callback.onRequest(data);
				}

				@Override
				public void onBack() {
					callback.onBack();
				}
				
			}) {
				// Title updates from the chrome client itself go to the view-level
				// onReceivedTitle, apart from the listener's onTitle.
				@Override
				public void onReceivedTitle(WebView view, String title) {
					callback.onReceivedTitle(view, title);
				}
			};
			// The code is applied only when checked is set, so the default code of -1 is never
			// passed.
			if (config.options.checked) {
				chromeClient.applyOption(activity, config.options.code);
			}
			setWebChromeClient(chromeClient);

			setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Whitelisted URLs are handed to an external app
					if (isWhiteListed(url)) {
						WebViewEx.this.openExternal(url);
					} else {
						// For a URL that is not whitelisted, the caller decides first; if it
						// declines, the default handling decides, and true means the view will not
						// load the URL itself.
						return callback.shouldOverrideUrl(view, url) || super.shouldOverrideUrlLoading(view, url);
					}
					// The whitelisted URL was already opened externally, so true keeps the view
					// from loading it too.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					// Catches whitelisted URLs that reach loading without passing through
					// shouldOverrideUrlLoading, such as ones given to loadUrl. Loading stops, and
					// the caller gets no onPageStarted for that URL.
					if (isWhiteListed(url)) {
						view.stopLoading();
						WebViewEx.this.openExternal(url);
					} else {
						callback.onPageStarted(view, url, favicon);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					callback.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					callback.onReceivedError(view, errorCode, description, failingUrl);
				}

				@SuppressLint("NewApi")
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					// Failures of subresources are ignored; only a main-frame error is reported to
					// the caller.
					if (!request.isForMainFrame()) {
						return;
					}

					// These defaults remain if a getter throws, so the caller may receive code -1,
					// an empty description and a null URL, or whatever was read before the
					// failure.
					String url = null;
					String description = "";
					int errorCode = -1;
					try {
						url = request.getUrl().toString();
						errorCode = error.getErrorCode();
						description = String.valueOf(error.getDescription());
					} catch (Exception e) {
						JsLog.logException(e);
					}
					callback.onReceivedError(view, errorCode, description, url);
				}

				/**Android提供的 handler 同意重新发送即可*/
				@Override
				public void onFormResubmission(WebView view, Message dontResend, Message resend) {
					resend.sendToTarget();
				}

			});
		}
	}

	@Override
	public void loadUrl(String url) {
		if (chromeClient != null) {
			// The URL's host, or null when it has none, is stored before loading begins.
			chromeClient.pageHost = Uri.parse(url).getHost();
		}
		super.loadUrl(url);
	}

	private void openExternal(String url) {
		Activity activity = activityRef.get();
		// Does nothing for an empty URL or when the activity is gone or finishing. When no app can
		// handle the URL, the exception is only logged.
		if (!TextUtils.isEmpty(url) && null != activity && !activity.isFinishing()) {
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				JsLog.logException(e);
			}
		}
	}

	/**
	 * Null until setWhiteList is called through the chrome client's listener; while null, no URL
	 * counts as whitelisted.
	 */
	private ArrayList<String> whiteList;

	private WeakReference<Activity> activityRef;

	private boolean isWhiteListed(String url) {
		if (TextUtils.isEmpty(url) || null == whiteList) {
			return false;
		}

		for (String data : whiteList) {
			// Matches by prefix against each trimmed entry and skips empty entries, while the URL
			// itself is not trimmed. For example, the entry " abc: " matches "abc:pay" but not "
			// abc:pay".
			if (!TextUtils.isEmpty(data) && url.startsWith(data.trim())) {
				return true;
			}
		}

		return false;
	}

}
