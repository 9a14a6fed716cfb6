/*
 * Measures how long a game session runs and calls GameEventReporter.reportUpdate each time the
 * accumulated time reaches an interval, plus reportLogout when the session ends. A single instance
 * created by init registers activity lifecycle callbacks: any resumed activity starts the timer,
 * and destroying the activity class given to init ends it. While running, a handler tick every
 * half interval adds the elapsed wall-clock time to a total kept per game and track key through
 * ConfigStore, reports once the total reaches the interval and keeps the remainder. report must
 * supply a track key before any timing can start.
 */
package com.obbedex.services.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obbedex.services.data.prefs.ConfigStore;

/**
 * 游戏打点计时器
 */
public class PlayTimeTracker {

    /**
     * Holds only the application context, the activity's class name and a handler, never the
     * Activity object itself.
     */
    @SuppressLint("StaticFieldLeak")
    private static PlayTimeTracker instance;

    private String activityClassName;
    private Context appContext;
    private String gameId;

    private Handler handler;
    /**
     * Pausing or stopping an activity does not halt the timer; only destroying the init activity
     * or calling end() does.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            startTracking();
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Other activities of the app being destroyed are ignored; only the class passed to
            // init ends the session.
            if (!activity.getClass().getName().equals(activityClassName))
                return;

            // The logout report must be sent first, because stopTracking clears the track key and
            // arguments that the report uses.
            flushReport();
            stopTracking();
        }
    };

    private String trackKey;
    private String reportArg1;
    private String reportArg2;
    private String reportArg3;
    private String reportArg4;
    private String reportArg5;
    /**
     * -1 marks the interval as unset, which makes canTrack load it from ConfigStore.
     */
    private long reportIntervalMs = -1l;
    private long tickDelayMs = -1l;

    private long resumedAtMillis;
    private boolean isTracking;

    /**
     * Reposts itself only while tracking and reads tickDelayMs each time, so an interval change
     * takes effect from the next tick.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();

            if (isTracking) {
                handler.postDelayed(tickRunnable, tickDelayMs);
            }
        }
    };

    /**
     * Only the first call creates the instance; later calls are ignored, even with another game
     * id. The constructor creates a Handler, so this must run on a thread that has a Looper.
     */
    public static void init(Activity ctx, String gameId) {
        if (instance == null) {
            instance = new PlayTimeTracker(ctx, gameId);
        }
    }

    /**
     * Calls made before init are dropped.
     */
    public static void report(String track, String arg1, String arg2,
                              String arg3, String arg4, String arg5) {
        if (instance != null) {
            instance.storeParams(track, arg1, arg2,
                    arg3, arg4, arg5);
        }
    }

    public static void setReportInterval(long intervalMs) {
        if (instance != null) {
            instance.applyInterval(intervalMs);
        }
    }

    public static void end() {
        if (instance != null) {
            instance.endSession();
        }
    }

    private PlayTimeTracker(Activity ctx, String gameId) {
        this.activityClassName = ctx.getClass().getName();
        this.gameId = gameId;
        this.appContext = ctx.getApplicationContext();
        this.handler = new Handler();
        this.isTracking = false;

        ctx.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * If timing is already running, the new parameters replace the old ones without a restart, so
     * the time since the last save is credited to the new track key.
     */
    private void storeParams(String track, String arg1, String arg2,
                            String arg3, String arg4, String arg5) {
        this.trackKey = track;
        this.reportArg1 = arg1;
        this.reportArg2 = arg2;
        this.reportArg3 = arg3;
        this.reportArg4 = arg4;
        this.reportArg5 = arg5;

        startTracking();
    }

    private void applyInterval(long intervalMs) {
        // Values below 2 ms halve to zero and are ignored; for example, 1 gives 0. For 60000, the
        // tick runs every 30000 ms.
        if (intervalMs / 2 <= 0) {
            return; // ignore
        }
        this.reportIntervalMs = intervalMs;
        this.tickDelayMs = this.reportIntervalMs / 2;
    }

    private void endSession() {
        flushReport();
        stopTracking();
    }

    private void startTracking() {
        if (this.isTracking)
            return;
        if (!canTrack())
            return;

        this.isTracking = true;
        this.resumedAtMillis = System.currentTimeMillis();
        // The first tick comes half an interval after the start, not at once.
        this.handler.postDelayed(tickRunnable, this.tickDelayMs);
    }

    private void stopTracking() {
        if (!this.isTracking)
            return;

        // Must run while isTracking is still true, because saveElapsed does nothing otherwise;
        // clearing the flag first would lose the last partial period.
        saveElapsed();

        this.isTracking = false;
        this.handler.removeCallbacks(tickRunnable);

        // With the key cleared, canTrack fails, so a later resume does not restart timing until
        // report supplies parameters again.
        this.trackKey = null;
        this.reportArg1 = null;
        this.reportArg2 = null;
        this.reportArg3 = null;
        this.reportArg4 = null;
        this.reportArg5 = null;
    }

    private void saveElapsed() {
        if (!this.isTracking)
            return;

        long cache = loadElapsed();
        long now = System.currentTimeMillis();

        long current = 0;
        // Adds the time since the last save to the stored total: 10000 stored plus 30000 ms since
        // resumedAtMillis gives 40000. If the clock has not moved forward, the stored total is
        // reset to 0.
        if (now > resumedAtMillis) {
            current = cache + (now - resumedAtMillis);
            ConfigStore.saveOnlineTime(appContext, gameId, trackKey, current);
        } else {
            ConfigStore.saveOnlineTime(appContext, gameId, trackKey, 0L);
        }
        // Moving the start mark to now stops the next save from counting the same period twice.
        this.resumedAtMillis = now;
    }

    private long loadElapsed() {
        if (TextUtils.isEmpty(this.trackKey))
            return 0;

        return ConfigStore.getOnlineTime(this.appContext, this.gameId, this.trackKey);
    }

    private void tick() {
        saveElapsed();

        long elapsed = loadElapsed();
        // Only one update is sent even when several intervals have passed, and only the remainder
        // is kept. With an interval of 60000, a total of 75000 sends one report and stores 15000.
        if (elapsed >= reportIntervalMs) {
            GameEventReporter.reportUpdate(this.appContext, this.trackKey, this.reportArg1,
                    this.reportArg2, this.reportArg3, this.reportArg4, this.reportArg5);

            long remain = elapsed % reportIntervalMs;
            ConfigStore.saveOnlineTime(appContext, this.gameId, this.trackKey, remain);
        }
    }

    private void flushReport() {
        if (TextUtils.isEmpty(this.trackKey))
            return;

        GameEventReporter.reportLogout(this.appContext, this.trackKey, this.reportArg1,
                this.reportArg2, this.reportArg3, this.reportArg4, this.reportArg5);
    }


    /**
     * 检查是否可以执行打点。
     */
    private boolean canTrack() {
        if (reportIntervalMs <= 0 || tickDelayMs <= 0) {
            // The stored upload interval is in seconds: 60 becomes 60000 ms, with ticks every
            // 30000 ms. A stored 0 keeps timing off and is read again on the next start attempt.
            reportIntervalMs = ConfigStore.getUploadInterval(appContext, gameId) * 1000l;
            tickDelayMs = reportIntervalMs / 2;
        }

        return !TextUtils.isEmpty(trackKey) && reportIntervalMs > 0 && tickDelayMs > 0;
    }
}
