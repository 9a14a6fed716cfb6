/*
 * Keeps a text field's clear button and a shared warning view in step with what the user does. The
 * three listeners are meant to be attached to the same field. The click listener empties the field
 * and hides the button. The focus listener shows the button only while the focused field holds
 * text. The text watcher shows or hides the button by the text's length and hides the warning on
 * every edit. Together they keep the button visible only while the field is focused and not empty.
 */
package com.obbedex.services.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

class InputHelper {

    /**
     * Clearing with setText("") also fires the field's text watchers, so a ClearButtonWatcher on
     * the same field sees length 0 as well. The view hidden here is the clear button this listener
     * was set on.
     */
    static class ClearTextClickListener implements View.OnClickListener {
        private EditText input;

        ClearTextClickListener(EditText input) {
            this.input = input;
        }

        @Override
        public void onClick(View view) {
            input.setText("");
            view.setVisibility(View.INVISIBLE);
        }
    }

    static class FocusClearListener implements View.OnFocusChangeListener {
        private View clearButton;

        FocusClearListener(View clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Views that are not EditText are ignored, which leaves the button's visibility
            // unchanged.
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                String text = editText.getText().toString();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(text)) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Losing focus hides the button even when text remains, so only the focused
                    // field of a form can show its clear button.
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Either view may be null, and each is checked before use, so a field can be wired without a
     * warning view or without a button.
     */
    static class ClearButtonWatcher implements TextWatcher {

        private View clearButton;
        private View warnView;

        ClearButtonWatcher(View clearButton, View warnView) {
            this.clearButton = clearButton;
            this.warnView = warnView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() != 0) {
                if (this.clearButton != null) {
                    this.clearButton.setVisibility(View.VISIBLE);
                }
            } else if (this.clearButton != null) {
                this.clearButton.setVisibility(View.INVISIBLE);
            }

            // Any edit, deleting down to empty included, hides the warning, so an old error
            // message goes away as soon as the user types.
            if (warnView != null) {
                warnView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
