/*
 * Fans WebView events and page-issued commands out to a list of registered WebViewDelegate
 * objects, and carries out a few commands itself (toast, alert, clipboard copy, opening
 * activities) before forwarding them. WebViewEx owns one instance. It adds delegates through
 * addDelegate, injects the text returned by readBridgeScript into each page, and passes each JS
 * alert message to invokeFromJs, which parses it as JSON and calls the method of the same name
 * here by reflection. Boolean queries stop at the first delegate that answers true, while void
 * callbacks reach every delegate in the order they were added.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.AlertDialog2;
import com.obbedex.services.view.ToastUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把webview的调用分发到实际相关的Delegate, 可定制自己的Delegate来访问各种H5中产生的回调
 */

class DelegateDispatcher implements WebViewDelegate {
    /**
     * Delegates in registration order. Duplicates are kept, so a delegate added twice is called
     * twice per event.
     */
    private List<WebViewDelegate> delegates;
    /**
     * Used to show toasts and dialogs, reach the clipboard and start activities; userCenter only
     * acts when this is an Activity.
     */
    private Context context;

    {
        delegates = new ArrayList<>(2);
    }

    DelegateDispatcher(Context context) {
        this.context = context;
    }

    void addDelegate(WebViewDelegate delegate) {
        delegates.add(delegate);
    }

    /**
     * Reads the bridge script from the app assets line by line and puts the SDK config JSON in
     * place of the placeholder token on any line that contains it. Lines are appended without
     * separators, so the result is a single line of script. A read failure is logged and the text
     * read so far is returned, which is the empty string when the asset cannot be opened.
     */
    final String readBridgeScript(Context context) {
        StringBuilder bridge = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                //配置信息嵌入Js
                if (line.contains("sdk_config_template")) {
                    // String.replace swaps every occurrence on the line, so the token becomes
                    // {"version":"3.2.18","debug_mode":false,"app_type":"game"} wherever it
                    // appears.
                    bridge.append(line.replace("sdk_config_template", buildConfigJson()));
                } else {
                    bridge.append(line);
                }
            }
            inputStream.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return bridge.toString();
    }

    /**
     * Parses a message such as {"method":"toast","arg1":"hi"}. The "method" key is required, while
     * an absent arg1 or arg2 becomes an empty string, so the target always receives a two-element
     * array. Returns false for text that is not JSON or has no method key; otherwise returns what
     * dispatchJsMethod reports.
     */
    final boolean invokeFromJs(String message) {
        final String methodKey = "method", arg1Key = "arg1", arg2Key = "arg2";
        try {
            JSONObject json = new JSONObject(message);
            String method = json.getString(methodKey), arg1 = "", arg2 = "";
            if (json.has(arg1Key)) {
                arg1 = json.optString(arg1Key, "");
            }
            if (json.has(arg2Key)) {
                arg2 = json.optString(arg2Key, "");
            }
            return dispatchJsMethod(method, arg1, arg2);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Looks for a declared method of the runtime class whose name equals the requested one and
     * invokes it with both arguments packed into one String[], matching the String... parameter of
     * the JsDelegate callbacks. Only the first name match is tried. If that method has another
     * signature or throws, the error is logged and false is returned. Example: method "toast" with
     * args "hi" and "" calls toast("hi", "") and returns true.
     */
    private boolean dispatchJsMethod(String method, String arg1, String arg2) {
        Logger.debug("Js invoked:" + method + ",arg1:" + arg1 + ",arg2:" + arg2);
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method m : methods) {
            if (method.equals(m.getName())) {
                try {
                    String[] args = new String[2];
                    args[0] = arg1;
                    args[1] = arg2;
                    // The array is wrapped in Object[] so reflection passes it as the single
                    // varargs parameter instead of spreading it into two arguments.
                    m.invoke(this, new Object[]{args});
                    return true;
                } catch (Exception e) {
                    Logger.logException(e);
                    return false;
                }
            }
        }
        // No declared method has that name, so nothing runs and the caller gets false.
        Logger.error("can't find method,skip:" + method + arg1 + arg2);
        return false;
    }

    /**
     * Builds the JSON text embedded into the bridge script. If a put fails, the object built so
     * far is returned.
     */
    private String buildConfigJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", "3.2.18");
            json.put("debug_mode", false);
            json.put("app_type", "game");
        } catch (JSONException e) {
        }
        return json.toString();
    }

    //////////////////////////////////WebViewDelegate//////////////////////////////////////////
    @Override
    public boolean shouldOpenInNativeBrowser(String url) {
        // The first delegate returning true wins and later delegates are not asked. With no
        // delegates the answer is false.
        for (WebViewDelegate delegate : delegates) {
            if (delegate.shouldOpenInNativeBrowser(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Same first-true rule: any single delegate can stop the WebView from loading the URL.
        for (WebViewDelegate delegate : delegates) {
            if (delegate.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        for (WebViewDelegate delegate : delegates) {
            // Forwarded to every delegate in registration order, with no early exit.
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Logged once here, however many delegates are registered.
        Logger.error("WebView Error[" + errorCode + "](" + description + ") >> " + failingUrl);
        for (WebViewDelegate delegate : delegates) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only the first registered delegate is consulted, so later ones never see prompts. With
        // no delegates, false is returned.
        Iterator<WebViewDelegate> iterator = delegates.iterator();
        return iterator.hasNext() && iterator.next().onJsPrompt(view, url, message, defaultValue, result);
    }

    //////////////////////////////////JsDelegate//////////////////////////////////////////
    @Override
    public void onPayFinished(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onPayFinished(params);
        }
    }

    @Override
    public void onPayRedirect(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onPayRedirect(params);
        }
    }

    @Override
    public void onMobileChanged(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onMobileChanged(params);
        }
    }

    @Override
    public void onUrsMobileLogin(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onUrsMobileLogin(params);
        }
    }

    @Override
    public void onMobileBindRelatedAccount(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onMobileBindRelatedAccount(params);
        }
    }

    @Override
    public void onVerifyRelatedMobile(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onVerifyRelatedMobile(params);
        }
    }

    @Override
    public void jumpToMobileChangePage(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.jumpToMobileChangePage(params);
        }
    }

    @Override
    public void changeNavigationTitle(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.changeNavigationTitle(params);
        }
    }

    @Override
    public void closeWindow(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.closeWindow(params);
        }
    }

    @Override
    public void toast(String... params) {
        // When called from JS, params holds two entries, so index 0 exists. The toast shows only
        // for a non-empty first argument, and delegates are notified either way.
        if (params.length > 0) {
            if (!TextUtils.isEmpty(params[0])) {
                ToastUtils.makeToast(context, params[0], Toast.LENGTH_SHORT).show();
            }
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.toast(params);
        }
    }

    @Override
    public void onPrivacyDialogResult(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onPrivacyDialogResult(params);
        }
    }

    @Override
    public void jumpToInnerBrowser(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.jumpToInnerBrowser(params);
        }
    }

    @Override
    public void alert(String... params) {
        if (params.length > 0) {
            if (!TextUtils.isEmpty(params[0])) {
                String msg = params[0];
                // The message becomes the dialog title, with a single confirm button that has no
                // click listener.
                new AlertDialog2.Builder(context)
                        .setTitle(msg)
                        .setPositiveButton(R.string.mumu_sdk_alert_confirm, null)
                        .createAndShow();
            }
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.alert(params);
        }
    }

    @Override
    public void setBackButton(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.setBackButton(params);
        }
    }

    @Override
    public void openLinkInNativeBrowser(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.openLinkInNativeBrowser(params);
        }
    }

    @Override
    public void onQRCodeLogin(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onQRCodeLogin(params);
        }
    }

    @Override
    public void onUserLogin(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onUserLogin(params);
        }
    }

    @Override
    public void onTokenRefresh(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onTokenRefresh(params);
        }
    }

    @Override
    public void onVerify(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onVerify(params);
        }
    }

    @Override
    public void onUserLogout(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onUserLogout(params);
        }
    }

    @Override
    public void onCopy(String... params) {
        if (params.length > 0) {
            String msg = params[0];
            if (!TextUtils.isEmpty(msg)) {
                // Copies only non-empty text. A missing clipboard service is skipped silently, and
                // delegates are still notified.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", msg);
                if (cmb != null) {
                    cmb.setPrimaryClip(clip);
                }
            }
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.onCopy(params);
        }
    }

    @Override
    public void onError(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onError(params);
        }
    }

    @Override
    public void userCenter(String... params) {
        // Opening the user-center page needs an Activity context and a non-empty URL in the first
        // argument; otherwise the call is only forwarded.
        if (context instanceof Activity && params.length > 0) {
            if (!TextUtils.isEmpty(params[0])) {
                H5LaunchActivity.startAction((Activity) context, params[0]);
            }
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.userCenter(params);
        }
    }

    @Override
    public void jumpLink(String... params) {
        // Unlike userCenter, any Context type may start the link activity.
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            MultiLaunchActivity.startUrl(context, params[0]);
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.jumpLink(params);
        }
    }

    @Override
    public void noMoreDisplay(String... params) {
        for (WebViewDelegate delegate : delegates) {
            delegate.noMoreDisplay(params);
        }
    }
}
