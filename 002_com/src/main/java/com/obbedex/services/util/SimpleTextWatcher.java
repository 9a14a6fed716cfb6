package com.obbedex.services.util;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * TextWatcher with empty bodies; callers override what they need. The statics set the emphasis
 * text style (bold) on a header, message or the selected tab, and take it from a tab left.
 */
public class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public static void attach(TextView textView) {
        TextStyles.apply(textView);
    }

    public static void reset(TextView textView) {
        TextStyles.apply(textView);
    }

    public static void select(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void deselect(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT);
    }
}
