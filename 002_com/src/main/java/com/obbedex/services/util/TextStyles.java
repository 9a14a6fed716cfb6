package com.obbedex.services.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The emphasis text style of subtitles and messages: bold in the brand colour.
 */
public class TextStyles {
    public static void apply(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(textView.getResources().getColor(com.obbedex.services.R.color.mumu_sdk_global_brand));
    }

    public static void applyStyle(TextView textView) {
        apply(textView);
    }
}
