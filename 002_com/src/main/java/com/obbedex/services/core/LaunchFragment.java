/*
 * Base for fragments hosted by LaunchActivity. onAttach stores the host so subclasses can call it,
 * and it rejects any other host. bindEditText wires a text field to a clear button and, if one is
 * given, a password-visibility toggle. The clear button shows only while the field has text,
 * tapping it empties the field, and the toggle switches between hidden and visible password input
 * while keeping the cursor at the end. bindClearButton does the same wiring without a toggle.
 */
package com.obbedex.services.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obbedex.services.activity.LaunchActivity;

/**
 * LaunchActivity 中 fragment 的基类
 */

public class LaunchFragment extends Fragment {
    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    protected LaunchActivity launchActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity throws an error at attach time, so subclasses can rely
        // on launchActivity being a LaunchActivity.
        if (!(context instanceof LaunchActivity)) {
            throw new IllegalAccessError("only call this at LaunchActivity's fragment");
        }
        launchActivity = (LaunchActivity) context;
    }

    protected void bindClearButton(final EditText editText, final View clearButton) {
        bindEditText(editText, clearButton, null);
    }

    protected void bindEditText(final EditText editText, final View clearButton, final View toggleButton) {
        // Without a field or a clear button nothing is wired, not even the toggle.
        if (editText == null || clearButton == null) {
            return;
        }

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    boolean visible = false;
                    String text = ((EditText) v).getText().toString();
                    // On a focus change the button shows only when the field is focused and
                    // non-empty, so losing focus hides it.
                    if (hasFocus && !TextUtils.isEmpty(text)) {
                        visible = true;
                    }
                    clearButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text edits alone decide visibility here, without checking focus. Clearing
                // through the button empties the text, so this watcher also hides the button.
                clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        if (toggleButton != null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle's selected state records the active mode: selected means the
                    // password is shown as plain text.
                    if (toggleButton.isSelected()) {
                        toggleButton.setSelected(false);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        toggleButton.setSelected(true);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    // InputType  每次改动后，当前的 Selection 也会变成0
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        editText.setSelection(text.length());
                    }
                }
            });
        }
    }
}
