/*
 * Builds toasts from a custom layout, centred on screen and shown for the short duration. The
 * overloads without a context use the application from MuMuApiImpl, so they work without an
 * Activity, provided that application has been set.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.core.MuMuApiImpl;

public class ToastUtils extends Toast {

    public static void showToast(int resId) {
        Context context = MuMuApiImpl.getApplication();
        makeToast(context, context.getResources().getText(resId), Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        Context context = MuMuApiImpl.getApplication();
        makeToast(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Activity activity, String text) {
        makeToast(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the toast without showing it, so the caller decides when to call show(). The layout
     * is inflated with no parent, so its root's XML layout parameters are not applied.
     */
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        Toast result = new Toast(context);
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.mumu_sdk_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.mumu_sdk_toast_text);
        tv.setText(text);
        result.setView(v);
        result.setDuration(duration);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen, whatever
        // the system's default position is.
        result.setGravity(Gravity.CENTER, 0, 0);
        return result;
    }

    protected ToastUtils() {
        super(null);
    }
}
