/*
 * A Button whose startLoading and stopLoading switch between a disabled busy state and an enabled
 * idle one, and show or hide the attached LoadingView to match.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that is disabled while its request runs, with an optional LoadingView shown meanwhile
 * (MuMuLoadingButtonLayout hands one in).
 */
public class MuMuLoadingButton extends Button {
    /**
     * Stays null until setLoadingView is called; both toggles then only change the enabled state.
     */
    private LoadingView loadingView;

    public MuMuLoadingButton(Context context) {
        super(context);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Calls are not counted: a single stopLoading re-enables the button after any number of
     * startLoading calls.
     */
    public void startLoading() {
        setEnabled(false);
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides with GONE, so the loading view gives up its layout space instead of leaving a blank
     * gap.
     */
    public void stopLoading() {
        setEnabled(true);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}
