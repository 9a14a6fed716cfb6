package com.netease.mpay.widget.webview.js;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Chrome client of the web view: a page calls prompt(JSON{method, arg1, arg2}) and the call goes
 * to the JsListener method of that name; page progress goes to onPercent. With the config
 * disabled, prompts are left to the WebView; prompts from pages of any host but the loaded page's
 * are refused.
 */
public class JsChromeClient extends WebChromeClient {
	private final JsConfig config;
	private final JsListener listener;
	/** Host of the page that WebViewEx.loadUrl opened. */
	String pageHost;

	public JsChromeClient(Activity activity, JsConfig config, JsListener listener) {
		this.config = config;
		this.listener = listener;
	}

	/**
	 * Applies the requested screen orientation code to the activity; a negative code keeps it.
	 */
	public void applyOption(Activity activity, Integer code) {
		if (activity != null && code != null && code >= 0) {
			activity.setRequestedOrientation(code);
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		listener.onPercent(newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (config == null || !config.enabled) {
			return false;
		}
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host == null || !host.equalsIgnoreCase(pageHost)) {
			result.cancel();
			return true;
		}
		try {
			JSONObject json = new JSONObject(message);
			dispatch(json.getString("method"), json.optString("arg1", ""), json.optString("arg2", ""));
			result.confirm("");
			return true;
		} catch (Exception e) {
			JsLog.logException(e);
			return false;
		}
	}

	private void dispatch(String method, String arg1, String arg2) throws Exception {
		JsLog.log("js call: " + method + " " + arg1 + " " + arg2);
		if ("setWhiteList".equals(method)) {
			JSONArray array = new JSONArray(arg1);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			listener.setWhiteList(list);
		} else if ("openExternal".equals(method)) {
			listener.openExternal(arg1);
		} else if ("onTitle".equals(method)) {
			listener.onTitle(arg1);
		} else if ("onReload".equals(method)) {
			listener.onReload();
		} else if ("onCallback".equals(method)) {
			listener.onCallback(arg1, arg2);
		} else if ("onCommand".equals(method)) {
			listener.onCommand(arg1);
		} else if ("onMessage".equals(method)) {
			listener.onMessage(arg1);
		} else if ("onEvent".equals(method)) {
			listener.onEvent(arg1);
		} else if ("onDownload".equals(method)) {
			listener.onDownload(arg1);
		} else if ("onShare".equals(method)) {
			listener.onShare(arg1);
		} else if ("onStatus".equals(method)) {
			listener.onStatus(Integer.parseInt(arg1));
		} else if ("onShow".equals(method)) {
			listener.onShow();
		} else if ("onClose".equals(method)) {
			listener.onClose();
		} else if ("onLog".equals(method)) {
			listener.onLog(arg1);
		} else if ("onUrlChanged".equals(method)) {
			listener.onUrlChanged(arg1);
		} else if ("onVisibilityChanged".equals(method)) {
			listener.onVisibilityChanged(Boolean.parseBoolean(arg1));
		} else if ("onSetResult".equals(method)) {
			listener.onSetResult(Integer.parseInt(arg1));
		} else if ("onPercent".equals(method)) {
			listener.onPercent(Integer.parseInt(arg1));
		} else if ("onFinish".equals(method)) {
			listener.onFinish();
		} else if ("onRequest".equals(method)) {
			listener.onRequest(arg1);
		} else if ("onBack".equals(method)) {
			listener.onBack();
		} else {
			JsLog.log("unknown js method: " + method);
		}
	}
}
