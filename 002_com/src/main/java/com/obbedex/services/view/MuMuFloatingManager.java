/*
 * Keeps one draggable floating ball per activity, keyed by the activity's hash code, and adds it
 * as a small non-focusable window through that activity's window manager. init registers lifecycle
 * callbacks. A ball that was attached when state was saved is shown again after the activity is
 * recreated, and a destroyed activity's ball is released and dropped from the map. show, attach
 * and getFloating share lastActivity, so callers can show the ball again without passing an
 * activity. Each ball runs a small state machine: a drag moves it, a release snaps it to a side
 * edge, and three seconds of rest on an edge switch it to hidden until the next touch.
 */
package com.obbedex.services.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.network.CouponApiCallback;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;

import java.lang.ref.WeakReference;

public class MuMuFloatingManager {
    /**
     * Created eagerly, but application stays null until init runs, either directly or from the
     * first showFloating.
     */
    private static MuMuFloatingManager instance = new MuMuFloatingManager();
    private Application application = null;
    /**
     * Keyed by Activity.hashCode(), so every lookup needs the activity instance itself rather than
     * a stored key.
     */
    private SparseArray<MuMuFloating> floatingViews = new SparseArray<>(1);
    /** The activity the ball was last attached or shown on; show(null) shows it there again. */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    public static MuMuFloatingManager getInstance() {
        return instance;
    }

    public void init(@NonNull Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                // An activity recreated from saved state gets its ball back shortly after.
                if (savedInstanceState != null && savedInstanceState.getBoolean("NEED_RESTORE", false)) {
                    // Handler() binds to the calling thread's looper. The activity is checked
                    // again 400 ms later because it may have started finishing in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                show(activity);
                            }
                        }
                    }, 400);
                }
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
                // The flag is only written while the ball is attached, so a ball hidden before the
                // save is not restored.
                MuMuFloating floating = floatingViews.get(activity.hashCode());
                if (floating != null && floating.attached) {
                    outState.putBoolean("NEED_RESTORE", true);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroyed activities lose their ball for good: its window is removed and the map
                // entry deleted.
                removeFloating(activity);
            }
        });
    }

    @UiThread
    public void showFloating(Activity activity) {
        // Lazy init, so callers that never called init still get the lifecycle restore and
        // cleanup.
        if (application == null) {
            init(activity.getApplication());
        }
        // A ball is created at most once per activity and reused afterwards; attach returns at
        // once if it is already attached.
        MuMuFloating floating = floatingViews.get(activity.hashCode());
        if (floating == null) {
            MuMuFloating newFloating = new MuMuFloating();
            newFloating.attach(activity);
            floatingViews.append(activity.hashCode(), newFloating);
        } else {
            floating.attach(activity);
        }
    }

    /**
     * Makes activity the one the ball belongs to, without showing it yet.
     */
    @UiThread
    public void attach(Activity activity) {
        if (activity != null) {
            // A null activity is ignored, so the previous one stays current.
            lastActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Shows the ball on activity; null means the activity it was last attached or shown on.
     */
    @UiThread
    public void show(Activity activity) {
        if (activity == null) {
            // The weak reference may already be cleared, which leaves activity null and makes this
            // return below.
            activity = lastActivity.get();
        }
        // A finishing activity is skipped, so no window is added to an activity that is going
        // away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        lastActivity = new WeakReference<>(activity);
        showFloating(activity);
    }

    @UiThread
    public void hide() {
        // Balls are only detached, not released. They stay in the map with their layout params, so
        // a later show puts each one back where it was.
        hideAll();
    }

    /**
     * The ball of the activity it was last attached or shown on, or null.
     */
    public MuMuFloating getFloating() {
        Activity activity = lastActivity.get();
        // Returns null when the last activity has been collected or never had a ball shown on it.
        return activity == null ? null : floatingViews.get(activity.hashCode());
    }

    @UiThread
    public void setRedDot(boolean show) {
        // The badge goes to every ball in the map, not only the current activity's.
        for (int i = 0; i < floatingViews.size(); i++) {
            int key = floatingViews.keyAt(i);
            MuMuFloating floating = floatingViews.get(key);
            floating.setBallRedDot(show);
        }
    }

    @UiThread
    public void hideAll() {
        for (int i = 0; i < floatingViews.size(); i++) {
            int key = floatingViews.keyAt(i);
            MuMuFloating floating = floatingViews.get(key);
            floating.detach();
        }
    }

    @UiThread
    private void removeFloating(Activity activity) {
        MuMuFloating floating = floatingViews.get(activity.hashCode());
        if (floating != null) {
            // Released before the entry is deleted, so the window is removed while the ball can
            // still be reached.
            floating.release();
            floatingViews.delete(activity.hashCode());
        }
    }

    @UiThread
    public void refreshRedDot(final Activity activity) {
        // Does nothing before init or without a valid login, so no request is sent.
        if (application == null) {
            return;
        }
        final DataManager dataManager = DataManager.getInstance(application);
        final LoginInfo loginInfo = dataManager.getValidLogin();
        if (loginInfo == null) {
            return;
        }
        MumuApi.getInstance().getUserInfo(dataManager.getDeviceId(), loginInfo.getToken(), new CouponApiCallback(activity) {
            @Override
            public void onResponse(final Object response) {
                // Responses arrive on a worker thread; the balls are touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleEnvelope((UserCenterEnvelope) response);
                    }
                });
            }

            // The cached info is read before the new info is saved, so isRedDot compares the
            // previous data with the fresh data. The result goes to every ball, but only while
            // this activity still has one.
            public void handleEnvelope(UserCenterEnvelope envelope) {
                if (envelope.isSuccess()) {
                    UserCenterInfo oldData = dataManager.getUserCenterInfo(loginInfo.getUid());
                    UserCenterInfo newData = UserCenterInfo.convert(envelope);
                    dataManager.saveUserCenterInfo(newData);
                    boolean redDot = UserCenterInfo.isRedDot(oldData, newData);
                    MuMuFloating floating = floatingViews.get(activity.hashCode());
                    if (floating != null) {
                        MuMuFloatingManager.this.setRedDot(redDot);
                    }
                }
            }
        });
    }

    /**
     * One ball: its window view, layout params and touch state. status moves IDLE→MOVING on drag,
     * →ANIM while snapping, →IDLE when the snap ends, →HIDE after resting on an edge, and back to
     * IDLE on the next down.
     */
    public static class MuMuFloating implements View.OnTouchListener {
        private FloatingBallView ballView = null;
        private WindowManager windowManager = null;
        private WindowManager.LayoutParams layoutParams = null;
        /**
         * Raw pointer position of the last handled event; each move shifts the window by the
         * difference from it.
         */
        private float lastRawX;
        private float lastRawY;
        /**
         * The pending auto-hide, kept so that scheduling a new one or detaching can cancel it.
         */
        private Runnable hideRunnable = null;
        private BallStatus status = BallStatus.IDLE;
        private int touchSlop = 0;
        /**
         * True from a down until up or cancel; other actions are ignored while it is false.
         */
        private boolean pressed = false;
        /**
         * True while the view is in the window manager. It stops a double add or remove, and stops
         * animation updates from running after detach.
         */
        private boolean attached = false;

        public enum BallStatus {
            IDLE,
            MOVING,
            ANIM,
            HIDE
        }

        /**
         * The window starts at x=0, y=0 with START gravity. Width and height are both the view
         * width, so the window is square.
         */
        private void initialize(Activity activity) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = 1000;
            // FLAG_NOT_FOCUSABLE keeps key input focus with the activity's own window.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.START;
            layoutParams.x = 0;
            layoutParams.y = 0;
            ballView = new FloatingBallView(activity);
            ballView.setOnTouchListener(this);
            layoutParams.width = layoutParams.height = ballView.getViewWidth();
        }

        private void release() {
            // Once the view and manager are nulled, the next attach runs initialize again with
            // fresh layout params, so the position resets.
            detach();
            ballView = null;
            windowManager = null;
        }

        public void attach(final Activity activity) {
            if (attached) {
                return;
            }
            // Set before the try so that a failed add can reset it.
            attached = true;
            try {
                if (windowManager == null || ballView == null) {
                    // Initialization is lazy: it runs on the first attach and after a release. A
                    // plain detach keeps layoutParams, so the last position survives.
                    initialize(activity);
                }
                windowManager.addView(ballView, layoutParams);
                // Posted rather than run inline, so snapping starts on a later main-loop pass
                // after addView returns.
                ballView.post(new Runnable() {
                    @Override
                    public void run() {
                        snapToEdge();
                    }
                });
            } catch (Resources.NotFoundException e) {
                attached = false;
                e.printStackTrace();
            }
        }

        public FloatingBallView getFloatingView() {
            return ballView;
        }

        public View getView() {
            return ballView;
        }

        public void dismiss() {
            detach();
        }

        public void detach() {
            if (!attached) {
                return;
            }
            attached = false;
            if (windowManager != null && ballView != null) {
                windowManager.removeView(ballView);
            }
            // The pending hide is cancelled, so it cannot change status while the ball is off
            // screen.
            if (hideRunnable != null && ballView != null) {
                ballView.removeCallbacks(hideRunnable);
            }
        }

        private void setBallRedDot(boolean show) {
            if (ballView != null) {
                ballView.setBadgeAlwaysVisible(show);
            }
        }

        private void moveBy(float tx, float ty) {
            // Deltas are truncated to int on each event. For example, x=100 and tx=7.8 give x=107.
            int x = layoutParams.x + (int) tx;
            int y = layoutParams.y + (int) ty;
            moveTo(x, y);
        }

        private void moveTo(int x, int y) {
            if (!attached) {
                return; // detached during the snap
            }
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.updateViewLayout(ballView, layoutParams);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = true;
            int action = event.getAction();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // While a snap animates, every event is passed on unconsumed, including a down, so
            // pressed never becomes true during ANIM.
            if (BallStatus.ANIM.equals(status)) {
                consume = false;
                return consume;
            }

            // A new down always enters; other actions are handled only while pressed.
            if (action == MotionEvent.ACTION_DOWN || pressed) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = rawX;
                        lastRawY = rawY;
                        pressed = true;
                        ballView.setPressed(true);
                        // A down on a hidden ball restores it and is consumed; on a visible ball
                        // the down is passed on.
                        if (BallStatus.HIDE.equals(status)) {
                            showBall();
                        } else {
                            consume = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag starts only once the pointer passes touchSlop on either axis, and
                        // after that every move applies. With touchSlop 16 and a down at x=100, a
                        // move to 110 is ignored and a move to 120 shifts the ball by 20.
                        if (BallStatus.MOVING.equals(status) ||
                                Math.abs(rawX - lastRawX) > touchSlop ||
                                Math.abs(rawY - lastRawY) > touchSlop) {
                            // Start moving
                            if (!BallStatus.MOVING.equals(status)) {
                                // Haptic feedback and centered gravity happen once, at the start
                                // of the drag.
                                ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                ballView.setGravity(Gravity.CENTER);
                                status = BallStatus.MOVING;
                            }
                            moveBy(rawX - lastRawX, rawY - lastRawY);
                            lastRawX = rawX;
                            lastRawY = rawY;
                        } else {
                            consume = false;
                        }
                        break;
                    // Without a drag, an up opens the user center and a cancel does not. Either
                    // way the ball then snaps.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastRawX = rawX;
                        lastRawY = rawY;
                        pressed = false;
                        ballView.setPressed(false);
                        // An up or cancel after a drag just ends the drag. The tap path runs only
                        // for an up with no drag.
                        if (BallStatus.MOVING.equals(status)) {
                            status = BallStatus.IDLE;
                        } else if (action == MotionEvent.ACTION_UP) {
                            ballView.openUserCenter();
                        }
                        // The ball snaps after every release, drag or tap.
                        snapToEdge();
                        break;
                    default:
                        consume = false;
                        break;
                }
            } else {
                consume = false;
            }
            return consume;
        }

        /**
         * Near the left (x ≤ 1.5 view widths) the ball animates to 0. Near the right (x ≥ screen −
         * 2.5 widths) it animates to screen − width. Left is checked first. With width 100 and
         * screen 1080, x=120→0, x=900→980, and x=500 stays put, with status unchanged and no hide
         * scheduled.
         */
        private void snapToEdge() {
            int fromX;
            int toX;
            if (isOnLeft()) {
                fromX = layoutParams.x;
                toX = leftEdgeX();
            } else if (isOnRight()) {
                fromX = layoutParams.x;
                toX = rightEdgeX();
            } else {
                return;
            }
            status = BallStatus.ANIM;
            // Linear over 300 ms; each update truncates the float to int and moves only x, keeping
            // y.
            ValueAnimator animator = ValueAnimator.ofFloat(fromX, toX);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only an animation that still owns the status returns it to IDLE and starts
                    // the hide timer (on a ball still attached).
                    if (BallStatus.ANIM.equals(status)) {
                        status = BallStatus.IDLE;
                        if (attached) {
                            scheduleHide();
                        }
                    }
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object obj = animation.getAnimatedValue();
                    if (obj == null || !(obj instanceof Float)) {
                        return;
                    }
                    int x = ((Float) obj).intValue();
                    moveTo(x, layoutParams.y);
                }
            });
            animator.start();
        }

        private void scheduleHide() {
            if (hideRunnable != null) {
                // Any earlier pending hide is cancelled, so only the latest one can fire.
                ballView.removeCallbacks(hideRunnable);
            }
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs after 3000 ms. It hides only if the ball is still IDLE and exactly on
                    // an edge, and the gravity faces the side the ball is on.
                    if (BallStatus.IDLE.equals(status) &&
                            (layoutParams.x == leftEdgeX() || layoutParams.x == rightEdgeX())) {
                        ballView.setGravity(isOnLeft() ? Gravity.START : Gravity.END);
                        status = BallStatus.HIDE;
                    }
                }
            };
            ballView.postDelayed(hideRunnable, 3000);
        }

        private void showBall() {
            // No hide is scheduled here. The up that follows counts as a tap, which snaps and so
            // schedules the hide again.
            ballView.setGravity(Gravity.CENTER);
            status = BallStatus.IDLE;
        }

        private boolean isOnLeft() {
            return layoutParams.x <= ballView.getViewWidth() * 1.5f;
        }

        boolean isOnRight() {
            // Uses a 2.5-width margin, wider than the left test's 1.5.
            return layoutParams.x >= getScreenWidth() - ballView.getViewWidth() * 2.5f;
        }

        private int leftEdgeX() {
            return 0;
        }

        private int rightEdgeX() {
            return getScreenWidth() - ballView.getViewWidth();
        }

        private int getScreenWidth() {
            // Width of the default display in pixels, read afresh on every call.
            return windowManager.getDefaultDisplay().getWidth();
        }
    }
}
