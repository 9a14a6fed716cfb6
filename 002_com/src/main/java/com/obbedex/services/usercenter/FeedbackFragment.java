/*
 * Runs a feedback form with a free-text description and a numeric contact field of at most 11
 * digits. The commit button is enabled only while both fields have text. Submitting sends the
 * description and contact with a progress dialog open, then toasts the result. On success it calls
 * host.b() or host.c() depending on the form tag argument. A service line below the form is made
 * fully clickable and opens the feedback URL.
 */
package com.obbedex.services.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.ConfigManager;
import com.obbedex.services.util.DeviceUtil;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;
import com.obbedex.services.view.ProgressDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

/**
 * @Description: 问题反馈
 */
public class FeedbackFragment extends FormFragment {

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    private EditText contentInput;
    private EditText contactInput;
    private View commitButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mumu_sdk_feedback, container, false);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(R.id.title_bar_view);
        // The back-style listener calls host.c(), and the second title-bar listener calls host.b()
        // and passes the title.
        titleBarView.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.c();
            }
        });

        titleBarView.b(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.b();
            }
        }, getString(R.string.mumu_user_center_feedback_title));

        contentInput = (EditText) view.findViewById(R.id.mumu_uc_feedback_text);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks both fields on every edit so the commit button follows the current
                // text.
                updateCommitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Asks the field to be measured and laid out again each time it gains or loses
                // focus.
                contentInput.requestLayout();
            }
        });

        contactInput = (EditText) view.findViewById(R.id.mumu_uc_feedback_contact);
        contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter cuts typed or pasted text to 11 characters. With the number input type, only
        // digits can be typed.
        contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contactInput.requestLayout();
            }
        });

        commitButton = view.findViewById(R.id.mumu_uc_feedback_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The keyboard's send action calls submit() even when the commit button is disabled.
        // submit() itself checks only the description, so the contact may be empty here.
        contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        TextView textView = view.findViewById(R.id.mumu_sdk_service_view);
        SpannableString spannableString = new SpannableString(textView.getText());
        // One span covers the whole text, so a tap anywhere on it opens the URL. Tablets use the
        // one-argument openUrl, and other devices pass the widget's context.
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        if (DeviceUtil.isTablet()) {
                                            Logger.openUrl(ConfigManager.getFeedbackUrl());
                                        } else {
                                            Logger.openUrl(widget.getContext(), ConfigManager.getFeedbackUrl());
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        // Keeps the span's default link colouring but removes the
                                        // underline.
                                        ds.setUnderlineText(false);
                                    }

                                }
                , 0, textView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Sets one fixed colour over the full text, which replaces the link colour from the
        // clickable span.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#A3ABB9")), 0,textView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A ClickableSpan only gets taps when the TextView has a link movement method. The
        // transparent highlight hides the colour shown while it is pressed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        textView.setText(spannableString);

        // Sets the starting state from the fields' current text, which is disabled when both are
        // empty.
        updateCommitState();
        return view;
    }

    private void submit() {
        String content = contentInput.getEditableText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_feedback_des_hint));
            return;
        }

        String contact = contactInput.getEditableText().toString();

        // Dismissed in both callbacks, so exactly one path closes it.
        final ProgressDialog progressDialog = ProgressDialog.createWithResId(getActivity(), R.string.mumu_user_center_feedback_committing);

        MumuApiClient.getInstance().requestExtendAction(
                content,
                TextUtils.isEmpty(contact) ? null : contact,
                new EnvelopeCallback<Envelope>(getActivity()) {
                    @Override
                    public void showError(int code, String errorMsg) {
                        progressDialog.dismiss();
                        ToastUtils.showToast(getActivity(), errorMsg);
                    }

                    @Override
                    public void onSuccess(Envelope response) {
                        progressDialog.dismiss();
                        ToastUtils.showToast(getActivity(), getString(R.string.mumu_user_center_feedback_success));
                        // With no arguments, or a tag other than "MenuFragment", it goes to
                        // host.c(). The default "" lets a missing key fall through to that branch.
                        Bundle args = getArguments();
                        if (args != null) {
                            if (args.getString(formTag, "").equals("MenuFragment")) {
                                host.b();
                            } else {
                                host.c();
                            }
                        } else {
                            host.c();
                        }
                    }
                });
    }

    private void updateCommitState() {
        // Both fields must be non-empty, for example description "x" with an empty contact leaves
        // the button disabled.
        commitButton.setEnabled(!TextUtils.isEmpty(contentInput.getText())
                && !TextUtils.isEmpty(contactInput.getText()));
    }
}
