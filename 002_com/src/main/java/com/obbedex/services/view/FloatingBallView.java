/*
 * Draws a floating ball widget with a lock icon, an unread badge and a queue of tip bubbles that
 * appear beside it. The fields gravity, locked, unreadCount and badgeAlwaysVisible are the shared
 * state. Each public setter changes one of them and then calls updateViews(), which redraws the
 * ball image, the badge and the lock icon from that state. setBubbles() loads a queue of bubbles
 * and showNextBubble() pops and shows them one at a time. Clicking or closing a bubble advances to
 * the next one, and the badge number follows the queue length.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.DeviceUtil;

import java.util.ArrayList;

public class FloatingBallView extends RelativeLayout {

    private ImageView newBadge;
    private View lockView;
    private MuMuBallTipsViewLeft leftTipsView;
    private MuMuBallTipsViewRight rightTipsView;
    private ImageView centerBall;
    private ImageView leftHalf;
    private ImageView rightHalf;
    private int gravity = android.view.Gravity.CENTER;
    private int unreadCount;
    private boolean badgeAlwaysVisible = false;
    private float ballSize;
    private boolean locked = false;
    private String lockTip;
    private String unlockTip;
    private ArrayList<PopupsBubblesEnvelope.BubblesInfo> pendingBubbles;
    private PopupsBubblesEnvelope.BubblesInfo currentBubble;
    private BadgeDrawable badgeDrawable;

    public FloatingBallView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingBallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The ball size comes from one of two dimensions, chosen by DeviceUtil.isSimulator(). The half
     * images get (int) ballSize / 2, which is integer division, so an odd size such as 45 gives
     * 22. The constructor ends with updateViews(), so the default CENTER gravity shows only the
     * full ball.
     */
    public FloatingBallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.mumu_sdk_ball_layout, this, true);
        newBadge = (ImageView) findViewById(R.id.mumu_sdk_ball_new);
        lockView = findViewById(R.id.mumu_sdk_ball_lock);
        leftTipsView = (MuMuBallTipsViewLeft) findViewById(R.id.mumu_sdk_ball_tips_view_left);
        rightTipsView = (MuMuBallTipsViewRight) findViewById(R.id.mumu_sdk_ball_tips_view_right);
        centerBall = (ImageView) findViewById(R.id.mumu_sdk_ball_center);
        leftHalf = (ImageView) findViewById(R.id.mumu_sdk_ball_left);
        rightHalf = (ImageView) findViewById(R.id.mumu_sdk_ball_right);

        boolean isForMuMuAssistant = DeviceUtil.isSimulator();

        centerBall.setImageResource(R.drawable.mumu_sdk_floatbt_for_mumu_normal_new);
        leftHalf.setImageResource(R.drawable.mumu_sdk_float_button_for_mumu_hide_new);
        rightHalf.setImageResource(R.drawable.mumu_sdk_float_button_for_mumu_hide_right_new);

        final int buttonSize = isForMuMuAssistant == true ? R.dimen.mumu_sdk_float_bt_size_simulator : R.dimen.mumu_sdk_float_bt_size;
        ballSize = getResources().getDimensionPixelSize(buttonSize);

        {
            // The casts require these images to have FrameLayout parents in the inflated layout.
            // Any other parent type throws ClassCastException here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerBall.getLayoutParams();
            params.width = (int) ballSize;
            params.height = (int) ballSize;
            centerBall.setLayoutParams(params);
        }
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightHalf.getLayoutParams();
            params.width = (int) ballSize / 2;
            params.height = (int) ballSize;
            rightHalf.setLayoutParams(params);
        }
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) leftHalf.getLayoutParams();
            params.width = (int) ballSize / 2;
            params.height = (int) ballSize;
            leftHalf.setLayoutParams(params);
        }

        lockTip = context.getResources().getString(R.string.mumu_sdk_ball_view_tips_content_text_lock);
        unlockTip = context.getResources().getString(R.string.mumu_sdk_ball_view_tips_content_text_unlock);

        updateViews();

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Clearing badgeAlwaysVisible happens whatever the context is. The analytics event and the
     * launch of the entry URL happen only when the view's context is an Activity.
     */
    public void openUserCenter() {
        badgeAlwaysVisible = false;
        updateViews();
        if (getContext() instanceof Activity) {
            AnalyticsHelper.trackEvent("usercenter_bubble");

            final String url = SdkPreferences.getEntryUrl();
            H5LaunchActivity.startUrl((Activity) getContext(), url);
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        updateViews();
    }

    public void setBadgeAlwaysVisible(boolean badgeAlwaysVisible) {
        this.badgeAlwaysVisible = badgeAlwaysVisible;
        updateViews();
    }

    /**
     * The badge drawable is created lazily on the first call, sized to the badge view's layout
     * height and set to dot mode. Later calls only update its number. This hides the badge with
     * GONE, while updateViews() hides it with INVISIBLE, so which one applies depends on the path
     * taken.
     */
    private void setUnReadCount(final int unReadCount) {
        this.unreadCount = unReadCount;
        if (badgeDrawable == null) {
            badgeDrawable = createBadgeDrawable(newBadge.getLayoutParams().height, true);
            badgeDrawable.setDotMode(true);
        }

        if (badgeDrawable != null) {
            badgeDrawable.setNumber(unReadCount);
            newBadge.setImageDrawable(badgeDrawable);
        }

        newBadge.setVisibility((unReadCount > 0 || badgeAlwaysVisible) ? VISIBLE : GONE);
    }

    /**
     * Horizontal padding is 20% of the height, rounded. For example, a height of 30 gives padding
     * 6. Numbers above 99 are capped by the drawable's max-number setting.
     */
    private BadgeDrawable createBadgeDrawable(final int height, final boolean dotMode) {
        BadgeDrawable badgeDrawable = new BadgeDrawable();
        badgeDrawable.setHorizontalPadding(Math.round(0.2f * height));
        badgeDrawable.setMaxNumber(99);
        badgeDrawable.setBadgeHeight(height);
        badgeDrawable.setDotMode(dotMode);
        return badgeDrawable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        updateViews();
    }

    /**
     * Gravity is compared by exact value. For any value other than CENTER, START or END, none of
     * the three ball images is visible.
     */
    private void updateViews() {
        centerBall.setVisibility(gravity == Gravity.CENTER ? VISIBLE : View.GONE);
        leftHalf.setVisibility(gravity == Gravity.START ? VISIBLE : View.GONE);
        rightHalf.setVisibility(gravity == Gravity.END ? VISIBLE : View.GONE);

        // When badgeAlwaysVisible is set and nothing is unread, the badge is still shown, with
        // number 0. setUnReadCount() does not call back into this method, so there is no
        // recursion.
        if (unreadCount > 0 || badgeAlwaysVisible) {
            newBadge.setVisibility(VISIBLE);
            if (unreadCount > 0) {
                setUnReadCount(unreadCount);
            } else if (badgeAlwaysVisible) {
                setUnReadCount(0);
            }
        } else {
            newBadge.setVisibility(View.INVISIBLE);
        }

        lockView.setVisibility(locked ? VISIBLE : View.INVISIBLE);

        if (locked) {
            centerBall.setImageResource(R.drawable.mumu_sdk_floatbt_for_mumu_hide_new);
        } else {
            centerBall.setImageResource(R.drawable.mumu_sdk_floatbt_for_mumu_normal_new);
        }

        {
            final ViewGroup.LayoutParams newBadgeLParam = newBadge.getLayoutParams();
            if (newBadgeLParam instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams leftHalfParam = (FrameLayout.LayoutParams) newBadgeLParam;
                // The badge goes on the END side for both CENTER and START, and on the START side
                // only for END gravity.
                if (gravity == Gravity.CENTER) {
                    leftHalfParam.gravity = Gravity.END;
                } else if (gravity == Gravity.START) {
                    leftHalfParam.gravity = Gravity.END;
                } else {
                    leftHalfParam.gravity = Gravity.START;
                }
                newBadge.setLayoutParams(leftHalfParam);
            }

        }

        {
            final ViewGroup.LayoutParams lockParam = lockView.getLayoutParams();
            if (lockParam instanceof FrameLayout.LayoutParams) {
                final FrameLayout.LayoutParams lockLayoutParam = (FrameLayout.LayoutParams) lockParam;

                // The lock icon sits at the bottom corner, on the side opposite the half image.
                // END gravity puts it at START, and every other gravity puts it at END.
                final int lockGravity = gravity == Gravity.END ? Gravity.START : Gravity.END;

                lockLayoutParam.gravity = Gravity.BOTTOM | lockGravity;

                lockView.setLayoutParams(lockLayoutParam);
            }
        }


    }

    /**
     * Does nothing while the queue is null or empty. This includes the case where the last bubble
     * has already been removed from the queue but is still on screen.
     */
    public void setRightTipsVisible(boolean show) {
        if (pendingBubbles != null && pendingBubbles.size() != 0) {
            if (show) {
                leftTipsView.setVisibility(GONE);
                rightTipsView.setVisibility(VISIBLE);
            } else {
                leftTipsView.setVisibility(VISIBLE);
                rightTipsView.setVisibility(GONE);
            }
        }
    }

    public boolean isTipsShowing() {
        return leftTipsView.getVisibility() == VISIBLE || rightTipsView.getVisibility() == VISIBLE;
    }

    /**
     * Does nothing when immediately is true. Otherwise it builds a type-7 bubble with the unlock
     * text and an empty url. If a tip is already visible, the bubble is queued behind it and the
     * unread count goes up by one. If no tip is visible, the bubble is wrapped in a new envelope
     * and shown at once through setBubbles().
     */
    public void addUnlockTip(boolean immediately) {
        if (!immediately) {
            PopupsBubblesEnvelope.BubblesInfo bubblesInfo = new PopupsBubblesEnvelope.BubblesInfo();

            bubblesInfo.bubbleType = 7;
            bubblesInfo.tips = getResources().getString(R.string.mumu_sdk_ball_view_tips_content_text_unlock);
            bubblesInfo.url = "";

            if (leftTipsView.getVisibility() == VISIBLE || rightTipsView.getVisibility() == VISIBLE) {
                if (pendingBubbles == null) {
                    pendingBubbles = new ArrayList<>();
                }
                pendingBubbles.add(bubblesInfo);
                unreadCount++;
                setUnReadCount(unreadCount);
            } else {
                PopupsBubblesEnvelope envelope = new PopupsBubblesEnvelope();
                // Set to 2 when the badge is forced visible and to 1 otherwise.
                envelope.showRedDot = badgeAlwaysVisible ? 2 : 1;
                envelope.items.add(bubblesInfo);
                envelope.popupUrl = "";

                setBubbles(envelope);
            }
        }
    }

    public void setTipsText(String tipsText) {
        leftTipsView.setContent(tipsText);
        rightTipsView.setContent(tipsText);
    }

    /**
     * Returns the full-ball size even when only a half image is shown.
     */
    public int getViewWidth() {
        return (int) ballSize;
    }

    /**
     * Returns 0 while the tips view is hidden. getWidth() is also 0 until the view has been laid
     * out.
     */
    public int getLeftTipsWidth() {
        return leftTipsView != null && leftTipsView.getVisibility() == VISIBLE ? leftTipsView.getWidth() : 0;
    }

    public int getRightTipsWidth() {
        return rightTipsView != null && rightTipsView.getVisibility() == VISIBLE ? rightTipsView.getWidth() : 0;
    }

    /**
     * A null or empty envelope keeps the current queue, so the call then just shows the next
     * queued bubble or hides the tips. The queue is the envelope's own items list, not a copy, so
     * removing shown bubbles also shrinks the caller's list.
     */
    public void setBubbles(PopupsBubblesEnvelope envelope) {
        if (envelope != null && envelope.items != null && envelope.items.size() > 0) {
            pendingBubbles = envelope.items;
        }

        // One listener is shared by both tips views. A container click opens the current bubble's
        // url and then advances. A close click only advances. Both record an analytics event for
        // the current bubble's type first.
        final MuMuBallTipsViewRight.TipsClickListener bubbleClickListener = new MuMuBallTipsViewRight.TipsClickListener() {
            @Override
            public void onContainerClick() {
                openBubbleUrl(currentBubble);
                if (currentBubble != null) {
                    AnalyticsHelper.trackBubbleEvent("bubble_click", currentBubble.bubbleType);
                }
                showNextBubble();
            }

            @Override
            public void onCloseClick() {
                if (currentBubble != null) {
                    AnalyticsHelper.trackBubbleEvent("bubble_close", currentBubble.bubbleType);
                }
                showNextBubble();
            }
        };

        leftTipsView.setClickListener(bubbleClickListener);
        rightTipsView.setClickListener(bubbleClickListener);

        showNextBubble();
    }

    /**
     * The badge count is set before the removal, so it includes the bubble now being shown. For
     * example, three queued bubbles give a badge of 3, and two stay queued. The bubble appears on
     * the right only when the floating manager reports its floating view is on the right; in every
     * other case, including a null manager or view, it appears on the left.
     */
    private void showNextBubble() {
        if (pendingBubbles != null && pendingBubbles.size() > 0) {
            setUnReadCount(pendingBubbles.size());
            currentBubble = pendingBubbles.remove(0);

            if (MuMuFloatingManager.getInstance() != null && MuMuFloatingManager.getInstance().getFloating() != null &&
                    MuMuFloatingManager.getInstance().getFloating().isOnRight()) {
                rightTipsView.setVisibility(VISIBLE);
                leftTipsView.setVisibility(GONE);
            } else {
                rightTipsView.setVisibility(GONE);
                leftTipsView.setVisibility(VISIBLE);
            }

            setTipsText(currentBubble.tips);
            leftTipsView.setIconByType(currentBubble.bubbleType);
            rightTipsView.setIconByType(currentBubble.bubbleType);

            if (currentBubble != null) {
                AnalyticsHelper.trackBubbleEvent("bubble_show", currentBubble.bubbleType);
            }
        } else {
            // With the queue empty, the badge count drops to 0 (the badge still shows if forced
            // visible) and both tips views are hidden.
            setUnReadCount(0);
            leftTipsView.setVisibility(GONE);
            rightTipsView.setVisibility(GONE);
        }
    }

    private void openBubbleUrl(PopupsBubblesEnvelope.BubblesInfo currentBubble) {
        // The guard checks that the bubble exists and its tip text is non-empty. Only then is the
        // bubble's url passed to H5LaunchActivity.startUrl.
        if (currentBubble != null && !TextUtils.isEmpty(currentBubble.tips)) {
            H5LaunchActivity.startUrl(this.getContext(), currentBubble.url);
        }
    }


}
