package com.obbedex.services.util.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.obbedex.services.util.WindowUtils;

/**
 * In a full-screen window the content is not resized when the soft keyboard shows.
 * This shrinks the content view to the visible area while the keyboard is up.
 */
public class ViewportResizer {

    /**
     * Acts only on fullscreen windows whose content frame has a child. The instance stays alive
     * through the layout listener it registers.
     */
    public static void assist(Activity activity) {
        new ViewportResizer(activity);
    }

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int originalHeight;

    private ViewportResizer(Activity activity) {

        if (WindowUtils.isFullscreen(activity)) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            contentView = content.getChildAt(0);
            if (null != contentView) {
                ViewTreeObserver observer = contentView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustContentHeight();
                    }
                });

                contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                // Kept so the height can be restored once the keyboard hides.
                originalHeight = contentLayoutParams.height;
            }
        }
    }

    private void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();

        // requestLayout triggers another global layout, so adjusting only on a change stops
        // repeated passes.
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int heightDiff = rootHeight - visibleHeight;

            // a difference of more than a quarter of the screen is taken as the keyboard being shown
            if (heightDiff > rootHeight / 4) {
                // This equals visibleHeight. For example, with a root of 1920 and visible 1000,
                // the difference of 920 exceeds 480, so the content height becomes 1000.
                contentLayoutParams.height = (rootHeight - heightDiff);
            } else {
                contentLayoutParams.height = originalHeight;
            }

            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();

        contentView.getWindowVisibleDisplayFrame(rect);

        // The visible frame excludes the area covered by the keyboard.
        return rect.bottom - rect.top;
    }
}
