/*
 * Title bar with a back control: setAttrs resizes the title text and its gap from the icon for
 * full-screen or windowed mode, using pixel sizes from UiUtils.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.util.UiUtils;

/**
 * 返回 title 的布局
 */

public class BackTitleView extends RelativeLayout {

    public BackTitleView(Context context) {
        super(context);
    }

    public BackTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this after the children exist, for example after inflation. The title view's layout
     * params are cast to LinearLayout.LayoutParams, so its parent must be a LinearLayout. Text
     * size is set in raw pixels to match the getDimenSize values.
     */
    public void setAttrs(boolean isFullScreen) {
        TextView titleText = (TextView) findViewById(R.id.mumu_sdk_title_after_back);
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) titleText
                .getLayoutParams();
        textParams.leftMargin = UiUtils.getDimenSize(getContext(), UiUtils.titleBackTextToIconKey, isFullScreen);
        titleText.setLayoutParams(textParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UiUtils.getDimenSize(getContext(), UiUtils.titleBackTextKey, isFullScreen));
    }
}
