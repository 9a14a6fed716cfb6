/*
 * Footer bar for the customer-service screens. Each constructor inflates one footer layout into
 * itself and fills in the contact text. It keeps the next-step button and its tip text so callers
 * can wire them with setNextStep or hide the button with setNextStepVisible.
 */
package com.obbedex.services.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.util.ConfigManager;

/**
 * 客服卫星页面的底部栏
 */

public class FooterView extends LinearLayout {

    private View nextButton;
    private TextView nextTipsText;

    public FooterView(Context context) {
        super(context);
        inflateView(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    /**
     * Inflating with attachToRoot false and then calling addView makes the footer this layout's
     * single child. The contacts lookup is skipped in the layout editor's preview, and a null
     * value shows as empty text.
     */
    private void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.mumu_sdk_custom_service_footer, this, false);
        addView(view);

        if (!isInEditMode()) {
            TextView infoTextView = (TextView) view.findViewById(R.id.mumu_sdk_help_info);
            String contacts = ConfigManager.getContacts();
            infoTextView.setText(contacts == null ? "" : contacts);
        }

        nextTipsText = (TextView) view.findViewById(R.id.mumu_sdk_footer_next_tips);
        nextButton = view.findViewById(R.id.mumu_sdk_footer_next);
    }

    /**
     * Shows the button, replaces its click listener, and sets the separate tip text from a string
     * resource; setNextStepVisible affects only the button, not the tip text.
     */
    public void setNextStep(OnClickListener onClickListener, @StringRes int stringRes) {
        setNextStepVisible(VISIBLE);
        nextButton.setOnClickListener(onClickListener);
        nextTipsText.setText(stringRes);
    }

    public void setNextStepVisible(int visibility) {
        nextButton.setVisibility(visibility);
    }
}
