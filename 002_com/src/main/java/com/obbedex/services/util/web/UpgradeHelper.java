package com.obbedex.services.util.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

/**
 * Tells when the system WebView is too old for the SDK's pages, and opens its store page.
 */
public class UpgradeHelper {
    /** Pages need at least this major Chromium version. */
    static final int MIN_MAJOR_VERSION = 50;

    /** True when the WebView in use is known and older than {@link #MIN_MAJOR_VERSION}. */
    public static boolean needUpgrade() {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        PackageInfo info = WebView.getCurrentWebViewPackage();
        if (info == null || info.versionName == null) {
            return false;
        }
        return majorVersion(info.versionName) < MIN_MAJOR_VERSION;
    }

    /** True when some app can open the WebView's store page. */
    public static boolean canUpgrade(Context context) {
        return storeIntent(context).resolveActivity(context.getPackageManager()) != null;
    }

    public static void startUpgrade(Context context) {
        try {
            context.startActivity(storeIntent(context));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** "86.0.4240.99" gives 86; a name that does not start with a number gives 0. */
    static int majorVersion(String versionName) {
        int end = 0;
        while (end < versionName.length() && Character.isDigit(versionName.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(versionName.substring(0, Math.min(end, 9)));
    }

    private static Intent storeIntent(Context context) {
        String pkg = "com.google.android.webview";
        if (Build.VERSION.SDK_INT >= 26 && WebView.getCurrentWebViewPackage() != null) {
            pkg = WebView.getCurrentWebViewPackage().packageName;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
