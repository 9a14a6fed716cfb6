/*
 * Keeps one process-wide floating ball in a panel window over one activity at a time, and hooks
 * into the application's activity lifecycle to tear the ball down and bring it back. show attaches
 * the ball through the inner MuMuFloating, which owns the BubbleView and its window params. It
 * also runs a small state machine (IDLE, MOVING, ANIM, HIDE) driven by touch events, snap
 * animations and a delayed hide. When the owning activity saves state, a flag is stored; when that
 * activity is recreated, the ball is shown again after a short timer, and when it is destroyed the
 * ball is released. checkRedDot refreshes user center data from the network and toggles the ball's
 * expanded handle if the ball still belongs to the requesting activity.
 */
package com.obbedex.services.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.network.ApiCallback2;
import com.obbedex.services.config.ScreenTimeConfig;
import com.obbedex.services.data.UserCenterCache;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.event.EventBus;

public class MuMuFloatingManager {

    private static MuMuFloatingManager sInstance = new MuMuFloatingManager();

    /**
     * Null until init runs. show calls init lazily with the activity's application, and
     * checkRedDot returns early while this is null.
     */
    @Nullable private Application application = null;
    private MuMuFloating floating = null;

    public static MuMuFloatingManager getInstance() {
        return sInstance;
    }

    /**
     * Each call registers a new set of lifecycle callbacks; show only calls this while application
     * is still null.
     */
    public void init(@NonNull Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                restoreState(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                saveState(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                handleActivityDestroyed(activity);
            }
        });
    }

    @UiThread public void show(Activity activity) {
        if (application == null) {
            init(activity.getApplication());
        }
        // The MuMuFloating instance is reused across activities, and its own show rebuilds the
        // view for the new activity. While it is still attached, show returns without doing
        // anything, even for a different activity.
        if (floating == null) {
            MuMuFloating floating = new MuMuFloating();
            floating.show(activity);
            this.floating = floating;
        } else {
            floating.show(activity);
        }
    }

    @UiThread public void setRedDot(boolean show) {
        if (floating != null) {
            floating.setRedDotVisible(show);
        }
    }

    /**
     * Only detaches the window and keeps the MuMuFloating, so a later show can attach again.
     * release happens only when the owning activity is destroyed.
     */
    @UiThread public void dismiss() {
        if (floating != null) {
            floating.detach();
        }
    }

    @UiThread private void handleActivityDestroyed(Activity activity) {
        // isFor compares hash codes, so only the activity the ball was last built for clears it;
        // destroying any other activity leaves the ball in place.
        if (floating != null && floating.isFor(activity)) {
            floating.release();
            floating = null;
        }
    }

    @UiThread private void saveState(Activity activity, Bundle outState) {
        // The flag is written only for the activity that owns the ball, so only that activity
        // shows the ball again after it is recreated.
        if (floating != null && floating.isFor(activity)) {
            outState.putBoolean("NEED_RESTORE", true);
        }
    }

    @UiThread private void restoreState(final Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean("NEED_RESTORE", false)) {
            // show the ball again shortly after the recreated activity comes up
            new CountDownTimer(400, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!activity.isFinishing()) {
                        show(activity);
                    }
                }
            }.start();
        }
    }

    @UiThread public void checkRedDot(@Nullable Activity act) {
        // Nothing is fetched unless the manager is initialized, a ball exists and user center info
        // is already cached.
        if (application == null || floating == null) {
            return;
        }

        if (UserCenterCache.getInstance().getInfo() == null) {
            return;
        }

        final Activity activity;
        // Prefers the caller's activity unless it is null or finishing.
        if (act != null && !act.isFinishing()) {
            activity = act;
        } else if (floating != null
                && floating.floatingView != null
                && floating.floatingView.getContext() instanceof Activity) {
            // 显示浮标的时候传入的 activity
            activity = (Activity) floating.floatingView.getContext();
        } else {
            return;
        }

        // The fallback activity can itself be finishing, so the check runs again on the chosen
        // one.
        if (activity.isFinishing()) {
            return;
        }

        // The callback is bound to the chosen activity, and its result is cast to
        // UserCenterEnvelope.
        ApiClient.getInstance().fetchUserCenter(new ApiCallback2(activity) {
            @Override
            public void onSuccess(Object entity) {
                handleUserCenter((UserCenterEnvelope) entity);
            }

            public void handleUserCenter(UserCenterEnvelope userCenterEnvelope) {
                if (userCenterEnvelope.isSuccess()) {
                    // On success, the screen time flag and the cached info are updated whichever
                    // activity now owns the ball. Only the red dot change is limited to the
                    // requesting activity, since the ball may have moved to another activity while
                    // the request ran.
                    ScreenTimeConfig.instance.setCheckScreenTime(userCenterEnvelope.isCheckScreenTime());

                    UserCenterInfo info = UserCenterInfo.convert(userCenterEnvelope);
                    UserCenterCache.getInstance().setInfo(info);
                    boolean showRedDot = UserCenterInfo.isRedDot(info);
                    if (floating != null && floating.isFor(activity)) {
                        MuMuFloatingManager.this.setRedDot(showRedDot);
                    }
                }
            }
        });
    }

    public MuMuFloating getFloating() {
        return floating;
    }

    /**
     * Owns one BubbleView in a panel window and moves it with touch. IDLE means the ball is
     * resting on screen, and MOVING means it is being dragged past the touch slop. ANIM means it
     * is snapping to an edge, and all touches are swallowed during that time. HIDE means it sat at
     * an edge for 3 seconds and switched to a half icon.
     */
    public static class MuMuFloating implements View.OnTouchListener {
        @Nullable private BubbleView floatingView = null;
        @Nullable private WindowManager windowManager = null;
        @Nullable private WindowManager.LayoutParams layoutParams = null;
        private float touchDownX;
        private float touchDownY;
        private Runnable hideRunnable = null;
        private BallStatus status = BallStatus.IDLE;
        private int touchSlop = 0;
        private boolean touching = false;
        private boolean attached = false;
        /**
         * The owning activity's hashCode, set in initView and compared by isFor.
         */
        private int activityHash = 0;

        public enum BallStatus {
            IDLE, MOVING, ANIM, HIDE
        }

        /**
         * Builds a fresh BubbleView and window params for the activity. The window is square, one
         * icon size on each side, with gravity START and offsets starting at 0, so moveTo works in
         * offsets from there.
         */
        public void initView(Activity activity) {
            activityHash = activity.hashCode();
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

            floatingView = new BubbleView(activity);
            floatingView.setOnTouchListener(this);

            layoutParams = new WindowManager.LayoutParams();
            // A panel window attaches to the activity's window token; if that token is not valid,
            // addView throws BadTokenException, which show catches.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // Not focusable, so keys and input focus stay with the activity beneath.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.START;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = layoutParams.height = floatingView.getViewWidth();
        }

        /**
         * Detaches, then drops the view and window manager; the next show builds new ones from its
         * activity.
         */
        public void release() {
            detach();
            floatingView = null;
            windowManager = null;
        }

        private boolean isFor(@NonNull Activity activity) {
            return activityHash == activity.hashCode();
        }

        public void show(Activity activity) {
            if (attached) {
                return;
            }
            // attached is set before the add, so a nested call returns early; the catch block
            // resets it when adding fails.
            attached = true;

            // A view left from a previous activity is detached and dropped before a new one is
            // built.
            if (floatingView != null) {
                release();
            }
            initView(activity);

            try {
                windowManager.addView(floatingView, layoutParams);
            } catch (WindowManager.BadTokenException e) {
                // On failure the ball ends up with no view, not attached and not registered with
                // EventBus.
                attached = false;
                windowManager = null;
                floatingView = null;
                e.printStackTrace();
                return;
            }

            // Posting delays the first settle until the view has been attached. Starting at x 0,
            // isOnLeft holds, so settle animates from 0 to 0 for 300 ms and then schedules the
            // hide.
            floatingView.post(new Runnable() {
                @Override
                public void run() {
                    settle();
                }
            });

            EventBus.instance.register(this);
        }

        /**
         * No-op unless the view exists and is flagged attached. This also
         * cancels the pending hide and the EventBus registration. floatingView is kept so show()
         * can rebuild from it.
         */
        private void detach() {
            if (floatingView == null) {
                return;
            }

            if (!attached) {
                return;
            }

            attached = false;

            if (windowManager != null) {
                windowManager.removeView(floatingView);
            }

            if (hideRunnable != null && floatingView != null) {
                floatingView.removeCallbacks(hideRunnable);
            }

            EventBus.instance.unregister(this);
        }

        private void setRedDotVisible(boolean show) {
            if (floatingView != null) {
                // The red dot is shown through the BubbleView's expanded handle.
                floatingView.setExpanded(show);
            }
        }

        private void moveBy(float xDiff, float yDiff) {
            if (layoutParams != null) {
                // Deltas are truncated to int on each call. A 0.6 px move adds 0, and the caller
                // still advances its reference point, so that fraction is lost.
                moveTo(layoutParams.x + (int) xDiff, layoutParams.y + (int) yDiff);
            }
        }

        private void moveTo(int x, int y) {
            // Skips the update while the view is not attached to a window, so an animation still
            // running after detach changes nothing.
            if (floatingView == null
                    || !ViewCompat.isAttachedToWindow(floatingView)
                    || layoutParams == null || windowManager == null) {
                return;
            }
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.updateViewLayout(floatingView, layoutParams);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (floatingView == null) {
                return false;
            }

            int what = event.getAction();
            // Raw screen coordinates are used because the view itself moves with the window during
            // a drag.
            final float touchX = event.getRawX();
            final float touchY = event.getRawY();

            // While snapping to an edge, every event is consumed and ignored.
            if (BallStatus.ANIM.equals(status)) {
                return true;
            }

            // Only gestures that begin with ACTION_DOWN on the ball are processed; touching stays
            // true until UP or CANCEL.
            if (what == MotionEvent.ACTION_DOWN || touching) {
                switch (what) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = touchX;
                        touchDownY = touchY;
                        touching = true;
                        floatingView.setPressed(true);

                        // A touch on the hidden half ball restores the full ball and returns at
                        // once. touching stays true, so if no drag follows, the matching UP still
                        // opens the user center and settles.
                        if (BallStatus.HIDE.equals(status)) {
                            showBall();
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchDownX = touchX;
                        touchDownY = touchY;
                        touching = false;
                        floatingView.setPressed(false);

                        // A drag ends without a click, and a plain tap (UP with no drag) opens the
                        // user center, while CANCEL does neither. In every case settle runs to
                        // snap the ball to a nearby edge.
                        if (BallStatus.MOVING.equals(status)) {
                            status = BallStatus.IDLE;
                        } else if (what == MotionEvent.ACTION_UP) {
                            floatingView.openUserCenter();
                        }
                        settle();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Example: with a touch slop of 8 px, a 5 px move is ignored and a 9 px
                        // move starts a drag. Once MOVING, every move follows the finger with no
                        // slop check.
                        if (BallStatus.MOVING.equals(status) || Math.abs(touchX - touchDownX) > touchSlop
                                || Math.abs(touchY - touchDownY) > touchSlop) {
                            if (!BallStatus.MOVING.equals(status)) {
                                // Haptic feedback and the switch back to the full center icon
                                // happen once per drag, on the move that enters MOVING.
                                floatingView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                floatingView.setAnchorGravity(Gravity.CENTER);
                                status = BallStatus.MOVING;
                            }
                            moveBy(touchX - touchDownX, touchY - touchDownY);
                            // The reference point is reset so that the next move is measured from
                            // here, giving incremental deltas.
                            touchDownX = touchX;
                            touchDownY = touchY;
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // events of a gesture that did not start on the ball are swallowed
                return true;
            }

            return false;
        }

        /**
         * Snaps to an edge only when the ball is inside an edge zone; between the zones the ball
         * stays put, the status is unchanged and no hide is scheduled. Example: with a 100 px ball
         * on a 1080 px screen, x up to 150 goes to 0 and x of 830 or more goes to 980. The left
         * check runs first, so it wins where the zones overlap.
         */
        private void settle() {
            int targetX;

            if (isOnLeft()) {
                targetX = leftEdgeX();
            } else if (isOnRight()) {
                targetX = rightEdgeX();
            } else {
                return;
            }

            // ANIM swallows touches until the animation ends.
            status = BallStatus.ANIM;

            if (layoutParams != null) {
                ValueAnimator animator = ValueAnimator.ofFloat(layoutParams.x, targetX);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only when the status is still ANIM does it return to IDLE and schedule
                        // the hide.
                        if (BallStatus.ANIM.equals(status)) {
                            status = BallStatus.IDLE;
                            scheduleHide();
                        }
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Object val = animation.getAnimatedValue();
                        if (val instanceof Float) {
                            // The animated float is truncated to int, and the current y is kept.
                            moveTo(((Float) val).intValue(), layoutParams.y);
                        }
                    }
                });
                animator.start();
            }
        }

        /**
         * Replaces any pending hide, so only the latest one runs, 3000 ms after the ball settles.
         */
        private void scheduleHide() {
            if (floatingView != null) {
                if (hideRunnable != null) {
                    floatingView.removeCallbacks(hideRunnable);
                }

                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Hides only if the ball is still idle and exactly at an edge, so a drag
                        // or tap in the meantime leaves it visible. Anchoring to START or END
                        // shows the matching half icon.
                        if (layoutParams != null && BallStatus.IDLE.equals(status)) {
                            if (layoutParams.x == leftEdgeX() || layoutParams.x == rightEdgeX()) {
                                floatingView.setAnchorGravity(isOnLeft() ? Gravity.START : Gravity.END);
                                status = BallStatus.HIDE;
                            }
                        }
                    }
                };
                floatingView.postDelayed(hideRunnable, 3000);
            }
        }

        private void showBall() {
            if (floatingView != null) {
                floatingView.setAnchorGravity(Gravity.CENTER);
                status = BallStatus.IDLE;
            }
        }

        private boolean isOnLeft() {
            // The left zone covers x up to 1.5 ball widths.
            return layoutParams != null && floatingView != null && layoutParams.x <= 1.5f * floatingView.getViewWidth();
        }

        private boolean isOnRight() {
            // x is the ball's left side, so the right zone starts 2.5 widths from the screen's
            // right edge: 1.5 widths of gap plus the ball itself.
            return layoutParams != null && floatingView != null && layoutParams.x >= screenWidth() - 2.5f * floatingView.getViewWidth();
        }

        private int leftEdgeX() {
            return 0;
        }

        private int rightEdgeX() {
            // The x that puts the ball flush against the right screen edge.
            return floatingView == null ? 0 : screenWidth() - floatingView.getViewWidth();
        }

        @SuppressWarnings("deprecation")
        private int screenWidth() {
            // Uses the default display's width, and returns 0 before initView or after release.
            return windowManager == null ? 0 : windowManager.getDefaultDisplay().getWidth();
        }

        @Nullable public BubbleView getFloatingView() {
            return floatingView;
        }
    }

    /**
     * A plain holder for one UserCenterEnvelope, with package-visible access.
     */
    public static class EnvelopeHolder {
        UserCenterEnvelope envelope;

        public EnvelopeHolder(UserCenterEnvelope envelope) {
            this.envelope = envelope;
        }
    }

}
