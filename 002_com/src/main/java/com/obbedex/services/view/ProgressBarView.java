/*
 * Shows the progress-bar layout inside a LinearLayout and keeps it spinning. Every constructor
 * inflates the layout and adds it as the only child. Each then starts the rotate animation with a
 * linear interpolator, so the turn speed stays constant.
 */
package com.obbedex.services.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.obbedex.services.R;

public class ProgressBarView extends LinearLayout {

    public ProgressBarView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(11)
    public ProgressBarView(Context context,
                           AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as parent with attachToRoot false applies the layout root's params before
        // addView adds it.
        View root = LayoutInflater.from(context).inflate(R.layout.mumu_sdk_custom_service_progress_bar, this, false);
        addView(root);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.mumu_sdk_rotate);
        animation.setInterpolator(new LinearInterpolator());
        root.startAnimation(animation);
    }
}
