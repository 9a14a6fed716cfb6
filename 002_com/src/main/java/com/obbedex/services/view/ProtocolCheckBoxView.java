/*
 * Shows a checkbox beside the agreement text, whose second part is blue and clickable. The
 * children are bound in onFinishInflate, so this view must be inflated from XML with those ids
 * inside it. If it is built in code, the fields stay null. Tapping the clickable part passes the
 * current user agreement URL from MumuApiClient to the listener set with
 * setProtocolContentClickListener. Callers read the box's state through isProtocolChecked.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;

/**
 * 展示user_protocol
 */

public class ProtocolCheckBoxView extends RelativeLayout {
    private CheckBox protocolCheckBox;
    private TextView protocolContentView;
    private ProtocolClickListener protocolClickListener;
    /**
     * Plain lead-in text and the clickable protocol text, loaded from string resources when
     * inflation finishes.
     */
    private String content1, content2;

    public ProtocolCheckBoxView(Context context) {
        super(context);
    }

    public ProtocolCheckBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtocolCheckBoxView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        protocolCheckBox = findViewById(R.id.mumu_sdk_protocol_check_box);
        protocolContentView = findViewById(R.id.mumu_sdk_protocol_content);
        Context context = protocolContentView.getContext();
        content1 = context.getString(R.string.mumu_sdk_login_protocol_content1);
        content2 = context.getString(R.string.mumu_sdk_login_protocol_content2);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#02BFFF"));
        SpannableStringBuilder spannableString = new SpannableStringBuilder("");
        spannableString.append(content1);
        // Only the second string gets the spans; the first stays plain text.
        SpannableString appendString = new SpannableString(content2);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Taps before a listener is set are ignored; the URL is read at tap time, so it
                // reflects the client's current value.
                if (protocolClickListener != null) {
                    protocolClickListener.onProtocolClick(MumuApiClient.getInstance().getUserAgreementUrl());
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour handling from the superclass but removes the default
                // underline.
                ds.setUnderlineText(false);
            }

        };
        appendString.setSpan(clickableSpan, 0, appendString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover the whole second string; the blue span sets the colour on top of the
        // link styling.
        appendString.setSpan(blueSpan, 0, appendString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.append(appendString);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        protocolContentView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that would otherwise flash on the tapped
        // link.
        protocolContentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        protocolContentView.setText(spannableString);
        requestLayout();
    }

    public void setCheckBoxClickListener(CompoundButton.OnCheckedChangeListener listener) {
        // Replaces any earlier listener; it fires for both user and programmatic changes to the
        // checked state.
        protocolCheckBox.setOnCheckedChangeListener(listener);
    }

    public void setProtocolContentClickListener(ProtocolClickListener protocolClickListener) {
        this.protocolClickListener = protocolClickListener;
    }

    public boolean isProtocolChecked() {
        return protocolCheckBox.isChecked();
    }

    /**
     * Receives the URL of the user agreement to open.
     */
    public interface ProtocolClickListener {
        void onProtocolClick(String protocolUrl);
    }
}
