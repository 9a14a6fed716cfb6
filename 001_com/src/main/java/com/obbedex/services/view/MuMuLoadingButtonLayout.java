/*
 * Frame layout that, after its children are inflated, finds its loading button and loading view by
 * id and hands the view to the button. The lookup runs in onFinishInflate, so the inflated layout
 * must contain both ids. If either is missing, findViewById returns null; if the button is
 * missing, the setLoadingView call throws.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obbedex.services.util.ResourceIds;

public class MuMuLoadingButtonLayout extends FrameLayout {

    public MuMuLoadingButtonLayout(@NonNull Context context) {
        super(context);
    }

    public MuMuLoadingButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuLoadingButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        MuMuLoadingButton bgButton = (MuMuLoadingButton) findViewById(ResourceIds.id.loadingButton);
        LoadingView loadingView = (LoadingView) findViewById(ResourceIds.id.loadingView);
        // The button is given the view once, at inflation; nothing here links them again later.
        bgButton.setLoadingView(loadingView);
    }
}
