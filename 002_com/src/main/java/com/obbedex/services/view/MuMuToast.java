/*
 * Builds toasts centered on the screen whose view is inflated from the mumu_sdk_toast layout, with
 * the text placed in its text view. showMessage shows one for the short duration.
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

/**
 * 显示Toast
 */
public class MuMuToast extends Toast {

    /**
     * constructor
     *
     */
    protected MuMuToast() {
        super(null);
    }


    /**
     * show toast
     *
     */
    public static void showMessage(Activity activity , String message) {
        createToast(activity, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * 创建 toast
     *
     */
    public static Toast createToast(Context context, CharSequence text, int type) {
        // type goes straight to setDuration, so it is expected to be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast toast = new Toast(context);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied.
        View v = inflate.inflate(R.layout.mumu_sdk_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.mumu_sdk_toast_text);
        tv.setText(text);
        toast.setView(v);

        toast.setDuration(type);
        // Gravity.CENTER with zero offsets moves the toast from its default bottom position to the
        // middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

}
