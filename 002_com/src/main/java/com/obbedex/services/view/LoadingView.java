/*
 * Spinner that ties a rotating progress child to this view's own visibility. The progress layout
 * is inflated during construction. The rotation starts when the view is or becomes VISIBLE, and
 * any other visibility stops it and hides the child.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.obbedex.services.R;

/**
 * 加载动画
 */

public class LoadingView extends LinearLayout {

    private View progressView;

    public LoadingView(Context context) {
        super(context);
        inflateView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    private void inflateView(Context context) {


        progressView = LayoutInflater.from(context).inflate(
                R.layout.mumu_sdk_custom_service_progress_bar, this, false);
        addView(progressView);

        // Starts at once only if the view is already visible; later changes go through the
        // setVisibility override.
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    /**
     * Loads a fresh rotate animation on each call, with a linear interpolator for an even speed;
     * the null check covers calls made before progressView is assigned.
     */
    public final void startAnimation() {
        if (progressView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mumu_sdk_rotate);
            animation.setInterpolator(new LinearInterpolator());
            progressView.setVisibility(VISIBLE);
            progressView.startAnimation(animation);
        }
    }

    public final void stopAnimation() {
        if (progressView != null) {
            progressView.clearAnimation();
            progressView.setVisibility(GONE);
        }
    }

    /**
     * Both INVISIBLE and GONE take the stop path, which clears the animation and sets the child
     * GONE; VISIBLE restarts it from a newly loaded animation.
     */
    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }
}
