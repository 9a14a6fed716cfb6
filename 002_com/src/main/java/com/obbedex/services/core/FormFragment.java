/*
 * Base fragment for forms hosted by a BaseActivity. onAttach keeps the host, and the helpers wire
 * an EditText to a clear button and an optional show-password toggle. Another helper wires the
 * wallet title bar, whose buttons call back into the host. Subclasses call the bind helpers after
 * inflating their views; bindWalletTitleBar needs the fragment attached so that host and getString
 * work.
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

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.view.TitleBarView;

public class FormFragment extends Fragment {

    public static String formTag = "form_tag";

    protected BaseActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host is rejected with IllegalAccessError at attach time, so the helpers use
        // host without a null check.
        if (context instanceof BaseActivity) {
            host = (BaseActivity) context;
        } else {
            throw new IllegalAccessError("only call this at BaseActivity's fragment");
        }
    }

    protected void bindClearButton(final EditText edit, final View clearView) {
        bindClearAndToggle(edit, clearView, null);
    }

    protected void bindClearAndToggle(final EditText edit, final View clearView, final View toggleView) {
        // A null edit or clear view makes the whole call a no-op; only the toggle view may be
        // null.
        if (null == edit || null == clearView)
            return;

        // This replaces any focus listener the EditText already had. On a focus change, the clear
        // button shows only when the field is focused and holds text. The text watcher below shows
        // it whenever the text is non-empty, even without focus.
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditText) {
                    EditText focusedEdit = (EditText) v;
                    String content = focusedEdit.getText().toString();
                    clearView.setVisibility(hasFocus && !TextUtils.isEmpty(content) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() != 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the clear button again.
                edit.setText("");
            }
        });

        //处理密码显示开关按钮
        if (toggleView != null) {
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected means the password is shown. Each tap flips the selection and
                    // switches between the hidden and visible password input types.
                    if (toggleView.isSelected()) {
                        toggleView.setSelected(false);
                        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        toggleView.setSelected(true);
                        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }

                    //切换后将光标移到末尾
                    String content = edit.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        edit.setSelection(content.length());
                    }
                }
            });
        }
    }

    /**
     * Wires the wallet pages' title bar (R.id.title_bar_view): close ends a pending pay flow or
     * closes the activity, back goes to the previous page.
     */
    protected void bindWalletTitleBar(View root, int titleRes) {
        TitleBarView titleBar = (TitleBarView) root.findViewById(R.id.title_bar_view);
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handlePayStatus returning true means the host has taken over the close; only on
                // false is the activity closed here.
                if (!host.handlePayStatus()) {
                    host.closeActivity2();
                }
            }
        });
        titleBar.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.goBack();
            }
        }, getString(titleRes));
    }

}
