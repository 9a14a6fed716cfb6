/*
 * Fans WebView callbacks and JavaScript bridge calls out to a list of registered delegates, adding
 * a few built-in actions of its own. A page's JSON call string goes through handleJsCall, which
 * parses it and, by reflection, invokes the same-named method on this chain. Most of those methods
 * simply forward to every delegate in insertion order, while toast, alert, onCopy, userCenter and
 * jumpLink first act themselves using the shared Context. loadBridgeScript returns the bridge
 * script text with an SDK config JSON inlined.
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

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.util.Logger;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.view.ToastUtils;
import com.obbedex.services.view.AlertDialog2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代理链实现．
 * <p>
 * 可以持有多个WebViewDelegate实现类，Listener的调用会走完整条链．
 */
class WebViewDelegateChain implements WebViewDelegate {

    /**
     * Used for toasts, dialogs, clipboard and launching activities; userCenter acts only when it
     * is an Activity.
     */
    private Context context;

    // 代理链，包含多个代理．
    private List<WebViewDelegate> delegates = new ArrayList<WebViewDelegate>(2);

    WebViewDelegateChain(Context context) {
        this.context = context;
    }

    /**
     * Order of addition is the order delegates are called, and it decides which delegate wins in
     * the first-true and first-only methods.
     */
    void addDelegate(WebViewDelegate delegate) {
        delegates.add(delegate);
    }

    /**
     * Reads the bridge script from assets line by line, replacing each occurrence of the
     * placeholder token with the JSON from buildSdkConfig. Lines are appended with no separator,
     * so the result contains no line breaks. On any read error the error is logged and whatever
     * was read so far is returned, possibly an empty string.
     */
    final String loadBridgeScript(Context pContext) {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream open = pContext.getAssets().open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            InputStreamReader inputStreamReader = new InputStreamReader(open);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains("sdk_config_template")) {
                    line = line.replace("sdk_config_template", buildSdkConfig());
                }
                builder.append(line);
            }
            open.close();
        } catch (Exception e) {
            Logger.error(e);
        }

        return builder.toString();
    }

    /**
     * Expects a JSON object with a required "method" string and optional "arg1" and "arg2", each
     * defaulting to an empty string. Returns false if the text is not valid JSON or lacks
     * "method". Example: {"method":"toast","arg1":"Saved"} calls toast with ["Saved", ""].
     */
    final boolean handleJsCall(String key) {
        // try any js call
        try {
            JSONObject jsonObject = new JSONObject(key);
            String method = jsonObject.getString("method");
            String arg1 = jsonObject.optString("arg1", "");
            String arg2 = jsonObject.optString("arg2", "");

            return invokeBridgeMethod(method, arg1, arg2);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Scans the runtime class's declared methods and calls the first match in the returned array
     * whose name equals the requested name, ignoring parameter types. Returns true only when that
     * call completes without throwing; it returns false when the call throws or no name matches.
     * Because both args are always filled in, bridge methods reached this way always see an array
     * of length two.
     */
    private boolean invokeBridgeMethod(String method, String arg1, String arg2) {
        Logger.debug("Js invoked:" + method + ",arg1:" + arg1 + ",arg2:" + arg2);
        Method[] methods = getClass().getDeclaredMethods();
        String[] args = new String[]{arg1, arg2};
        for (Method m : methods) {
            if (method.equals(m.getName())) {
                try {
                    // the bridge methods take varargs, so the array is passed as a single argument
                    m.invoke(this, new Object[]{args});
                    return true;
                } catch (Exception e) {
                    Logger.error(e);
                    return false;
                }
            }
        }
        Logger.warn("can't find method,skip:" + method + arg1 + arg2);
        return false;
    }

    /**
     * Builds the fixed config object substituted into the bridge script. put only throws for a
     * null key or a non-finite number, neither of which occurs here, so the exception is ignored.
     */
    private String buildSdkConfig() {
        JSONObject object = new JSONObject();
        try {
            object.put("version", "3.2.19");
            object.put("debug_mode", false);
            object.put("app_type", "game");
        } catch (JSONException ignored) {
        }
        return object.toString();
    }

    // ===========================================================================
    // 下面的是WebViewDelegate的实现．
    // ===========================================================================
    @Override
    public boolean shouldOpenInNativeBrowser(String url) {
        // Short-circuits: the first delegate returning true wins and later delegates are not
        // asked; with no delegates the answer is false.
        for (WebViewDelegate delegate : delegates) {
            if (delegate.shouldOpenInNativeBrowser(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Same first-true-wins rule as shouldOpenInNativeBrowser.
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
        // The error is logged once here, before every delegate is notified.
        Logger.warn("WebView Error[" + errorCode + "](" + description + ") >> " + failingUrl);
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
        // Only the first delegate is consulted; the rest never see the prompt, and an empty chain
        // returns false.
        for (WebViewDelegate delegate : delegates) {
            // 取第一个的返回值
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        }
        return false;
    }

    /**
     * This and the other plain callbacks pass their arguments unchanged to all delegates in
     * insertion order, with no action of their own.
     */
    @Override public void onPayFinished(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onPayFinished(args);
        }
    }

    @Override public void onPayRedirect(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onPayRedirect(args);
        }
    }

    @Override public void onMobileChanged(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onMobileChanged(args);
        }
    }

    @Override public void onUrsMobileLogin(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onUrsMobileLogin(args);
        }
    }

    @Override public void onMobileBindRelatedAccount(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onMobileBindRelatedAccount(args);
        }
    }

    @Override public void onVerifyRelatedMobile(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onVerifyRelatedMobile(args);
        }
    }

    @Override public void jumpToMobileChangePage(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.jumpToMobileChangePage(args);
        }
    }

    @Override public void changeNavigationTitle(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.changeNavigationTitle(args);
        }
    }

    @Override public void closeWindow(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.closeWindow(args);
        }
    }

    @Override public void toast(String... args) {
        // Shows the toast itself when the first argument is non-empty, then still forwards to
        // every delegate.
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            ToastUtils.makeToast(context, args[0], Toast.LENGTH_SHORT).show();
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.toast(args);
        }
    }

    @Override public void onPrivacyDialogResult(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onPrivacyDialogResult(args);
        }
    }

    @Override public void jumpToInnerBrowser(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.jumpToInnerBrowser(args);
        }
    }

    @Override public void alert(String... args) {
        // Shows a title-only dialog with a confirm button that has no click listener, then
        // forwards to the delegates regardless.
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String alert = args[0];
            new AlertDialog2.Builder(context)
                .setTitle(alert)
                .setPositiveButton(ResourceIds.StringRes.confirm, null)
                .createAndShow();
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.alert(args);
        }
    }

    @Override public void setBackButton(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.setBackButton(args);
        }
    }

    @Override public void openLinkInNativeBrowser(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.openLinkInNativeBrowser(args);
        }
    }

    @Override public void onQRCodeLogin(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onQRCodeLogin(args);
        }
    }

    @Override public void onUserLogin(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onUserLogin(args);
        }
    }

    @Override public void onTokenRefresh(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onTokenRefresh(args);
        }
    }

    @Override public void onVerify(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onVerify(args);
        }
    }

    @Override public void onUserLogout(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onUserLogout(args);
        }
    }

    @Override public void onCopy(String... args) {
        if (args.length > 0) {
            String info = args[0];
            if (!TextUtils.isEmpty(info)) {
                // Copies the text as plain text with an empty label; the copy is skipped if the
                // clipboard service is unavailable.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", info);
                if (cmb != null) {
                    cmb.setPrimaryClip(clipData);
                }
            }
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.onCopy(args);
        }
    }

    @Override public void onError(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.onError(args);
        }
    }

    @Override
    public void userCenter(String... args) {
        // Launches the H5 activity only from an Activity context; with any other context the
        // delegates are still notified.
        if (context instanceof Activity && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            H5LaunchActivity.startAction((Activity) context, args[0]);
        }
        for (WebViewDelegate delegate : delegates) {
            delegate.userCenter(args);
        }
    }

    @Override
    public void jumpLink(String... args) {
        // Opens the URL through MultiLaunchActivity with any Context, unlike userCenter.
        if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
            MultiLaunchActivity.startUrl(context, args[0]);
        }

        for (WebViewDelegate delegate : delegates) {
            delegate.jumpLink(args);
        }
    }

    @Override
    public void noMoreDisplay(String... args) {
        for (WebViewDelegate delegate : delegates) {
            delegate.noMoreDisplay(args);
        }
    }
}
