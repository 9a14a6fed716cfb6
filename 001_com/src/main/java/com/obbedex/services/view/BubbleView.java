/*
 * Floating ball view that inflates its layout, picks light or dark icons and a pixel size from the
 * theme, and shows one of three icons for its anchor gravity: a full ball in the center, or a
 * half-width ball on the left or right edge. setAnchorGravity and setExpanded each store a value
 * and then call updateIcons. updateIcons recomputes every visibility from both fields, so the two
 * setters can be called in any order. getViewWidth reports the full icon size, which callers use
 * as the window's width and height.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.util.DeviceUtil;
import com.obbedex.services.util.ResourceIds;
import com.obbedex.services.util.AnalyticsHelper;

public class BubbleView extends FrameLayout {
    private View handle;
    private ImageView centerIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private float iconSize;
    private int gravity = Gravity.CENTER;
    private boolean expanded = false;

    public BubbleView(@NonNull Context context) {
        this(context, null);
    }

    public BubbleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ResourceIds.layout.floatingBall, this);

        handle = findViewById(ResourceIds.id.ballHandle);
        centerIcon = (ImageView) findViewById(ResourceIds.id.ballCenter);
        leftIcon = (ImageView) findViewById(ResourceIds.id.ballLeft);
        rightIcon = (ImageView) findViewById(ResourceIds.id.ballRight);

        boolean lightTheme = DeviceUtil.isLightTheme();

        centerIcon.setImageResource(lightTheme ? ResourceIds.drawable.ballCenterLight : ResourceIds.drawable.ballCenter);
        leftIcon.setImageResource(lightTheme ? ResourceIds.drawable.ballLeftLight : ResourceIds.drawable.ballLeft);
        rightIcon.setImageResource(lightTheme ? ResourceIds.drawable.ballRightLight : ResourceIds.drawable.ballRight);

        // getDimensionPixelSize returns a whole pixel count, so the later int casts lose nothing.
        // This one value sizes the square center icon and both half icons.
        iconSize = getResources().getDimensionPixelSize(lightTheme ? ResourceIds.dimen.ballSizeLight : ResourceIds.dimen.ballSize);

        LayoutParams lp = (LayoutParams) centerIcon.getLayoutParams();
        lp.width = lp.height = (int) iconSize;
        centerIcon.setLayoutParams(lp);

        // the edge icons show only half of the ball
        lp = (LayoutParams) rightIcon.getLayoutParams();
        // The cast binds before the division, so this is integer division: an icon size of 45 px
        // gives 22 px edge icons, rounding down.
        lp.width = (int) iconSize / 2;
        rightIcon.setLayoutParams(lp);

        lp = (LayoutParams) leftIcon.getLayoutParams();
        lp.width = (int) iconSize / 2;
        leftIcon.setLayoutParams(lp);

        // Applies the starting state, CENTER gravity and not expanded, so only the center icon
        // shows and the handle is hidden.
        updateIcons();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Only acts when the view was created with an Activity context; with any other context nothing
     * is tracked or started.
     */
    public void openUserCenter() {
        if (getContext() instanceof Activity) {
            AnalyticsHelper.trackEvent("usercenter_bubble");
            LaunchActivity.startWithType((Activity) getContext(), 5);
        }
    }

    public void setAnchorGravity(int gravity) {
        this.gravity = gravity;
        updateIcons();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        updateIcons();
    }

    private void updateIcons() {
        // One icon is visible only for CENTER, START or END; any other gravity value hides all
        // three. INVISIBLE, unlike GONE, keeps each icon's space in the frame.
        centerIcon.setVisibility(gravity == Gravity.CENTER ? VISIBLE : INVISIBLE);
        leftIcon.setVisibility(gravity == Gravity.START ? VISIBLE : INVISIBLE);
        rightIcon.setVisibility(gravity == Gravity.END ? VISIBLE : INVISIBLE);
        handle.setVisibility(expanded ? VISIBLE : INVISIBLE);

        ViewGroup.LayoutParams lp = handle.getLayoutParams();
        // The handle's gravity can only be set when its params are FrameLayout params. It goes to
        // START when anchored left, and to END for both CENTER and END.
        if (lp instanceof LayoutParams) {
            LayoutParams flp = (LayoutParams) lp;
            flp.gravity = gravity == Gravity.START ? Gravity.START : Gravity.END;
            handle.setLayoutParams(flp);
        }
    }

    public int getViewWidth() {
        return (int) iconSize;
    }
}
