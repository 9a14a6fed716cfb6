/*
 * Keeps a full-screen activity's content view from being covered by the soft keyboard. On every
 * global layout pass it compares the window's visible frame with the root view height, then sets
 * the content view's layout height either to the visible height or back to its original value. The
 * anonymous listener holds the instance, which keeps it reachable after attach discards it.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.obbedex.services.util.UiUtils;

/**
 * 调整键盘的工具类.
 * <p>
 * 软键盘弹出时，按可见区域高度调整内容视图的高度.
 */
public class SoftKeyboardResizer {

    public static void attach(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private View contentView;
    /**
     * Last visible height handled; it starts at 0, so the first layout pass always runs the resize
     * logic.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;
    private int originalHeight;

    private SoftKeyboardResizer(Activity activity) {
        // Only full-screen activities get a listener; otherwise, or if the content frame has no
        // child, the fields stay null and nothing happens.
        if (UiUtils.isFullscreen(activity)) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            contentView = content.getChildAt(0);
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        resizeForKeyboard();
                    }
                });
                contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                // Height from the layout params as first seen, restored when the keyboard is
                // judged hidden.
                originalHeight = contentParams.height;
            }
        }
    }

    private void resizeForKeyboard() {
        int visibleHeight = getVisibleFrameHeight();
        if (visibleHeight != lastVisibleHeight) {
            // compute the real height
            int rootHeight = contentView.getRootView().getHeight();
            int hiddenHeight = rootHeight - visibleHeight;
            // Quarter-of-root threshold, e.g. root 2000 and visible 1200 give hidden 800 > 500, so
            // height becomes 1200; visible 1900 gives hidden 100, so the original height returns.
            if (hiddenHeight > rootHeight / 4) {
                // keyboard is probably visible
                contentParams.height = rootHeight - hiddenHeight;
            } else {
                // keyboard is probably hidden
                contentParams.height = originalHeight;
            }
            // request re-layout the content
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleFrameHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }
}
