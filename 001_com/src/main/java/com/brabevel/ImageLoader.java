/*
 * Downloads an image on ThreadPoolUtil and sets it on the view on the UI thread. Failures are only
 * logged.
 */
package com.brabevel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.brabevel.sdk.utils.LogUtil;
import com.brabevel.yysdk.utils.ThreadPoolUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the main thread and sets it on the view.
 */
public class ImageLoader {
    public static void load(Activity activity, ImageView view, String url) {
        // A null or empty url does nothing and leaves the view as it is.
        if (url == null || url.isEmpty()) return;
        ThreadPoolUtil.schedule(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream yields null for data it cannot decode, and then the view is left
                // unchanged.
                if (bitmap != null) activity.runOnUiThread(() -> view.setImageBitmap(bitmap));
            } catch (Exception e) {
                LogUtil.e("image " + url + ": " + e);
            }
        }, 0L);
    }
}
