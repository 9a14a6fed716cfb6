/*
 * Title bar that inflates its own layout and exposes its close button's click listener and
 * visibility, plus a way to hide the consumption notice. Every constructor calls initViews, so the
 * child views are bound before any setter runs. Each setter works on a single child view found
 * once at construction.
 */
package com.obbedex.services.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.BaseActivity;

/**
 * 标题栏
 */

public class NewTitleBarView extends LinearLayout {

    private TextView logoTitleView; // logo 后的标题
    private View closeButton;

    private TextView consumeNoticeView; // 消费提示

    public NewTitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NewTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is inflated without attaching, then added as this bar's single child, so its
        // root gets layout params from this LinearLayout.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.mumu_sdk_new_title_bar_view, this, false);
        addView(view);
        logoTitleView = findViewById(R.id.mumu_sdk_title_after_logo);
        closeButton = findViewById(R.id.mumu_sdk_close_btn);
        consumeNoticeView = findViewById(R.id.mumu_sdk_consume_notice);
    }

    public void setCloseClickListener(OnClickListener onClickListener) {
        // Replaces any earlier listener; the close button is required in the layout, since it is
        // used without a null check.
        closeButton.setOnClickListener(onClickListener);
    }

    public void hideConsumeNotice() {
        // GONE also removes the notice's space from the bar's layout.
        consumeNoticeView.setVisibility(GONE);
    }

    public void setCloseBtnVisibility(int visibility){
        closeButton.setVisibility(visibility);
    }

    private BaseActivity getBaseActivity() {
        Context context = getContext();
        return context instanceof BaseActivity ? (BaseActivity) context : null;
    }

}
