/*
 * Keeps a heartbeat going for the logged-in game user by chaining one-shot alarms. start stores
 * the credentials, makes a session id and sets the first alarm; each sendHeartBeat sends one
 * request, and its reply sets the next alarm. attach must run first, because scheduleNext needs
 * the activity and sendHeartBeat needs the AlarmManager that attach fetches. destroy clears the
 * credentials, clears running and cancels the last PendingIntent, so a reply that arrives later
 * schedules nothing.
 */
package com.obbedex.services.heart;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.HeartBeatResultEnvelope;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.util.EnvelopeCallback;
import com.obbedex.services.util.Logger;

public class HeartBeatManager {
    public static final HeartBeatManager instance = new HeartBeatManager();

    public Activity activity;
    private AlarmManager alarmManager;
    private PendingIntent heartBeatIntent;
    /**
     * Starts true. destroy clears it, start sets it again, and both reply handlers check it before
     * rescheduling.
     */
    private boolean running = true;

    public String gameUserId;
    public String gameUserToken;
    public String sessionId;

    public void attach(Activity activity) {
        this.activity = activity;
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Passing false keeps the activity, so start can schedule again without a new attach. After
     * passing true, scheduleNext does nothing until attach runs again.
     */
    public void destroy(boolean isActivityDestroyed) {
        Logger.log("HeartBeatMgr destory: ");
        if (isActivityDestroyed) {
            activity = null;
        }
        running = false;
        gameUserId = null;
        gameUserToken = null;
        sessionId = null;
        if (alarmManager != null && heartBeatIntent != null) {
            alarmManager.cancel(heartBeatIntent);
        }
    }

    public void start(String gameUserId, String gameUserToken) {
        this.gameUserId = gameUserId;
        this.gameUserToken = gameUserToken;
        this.sessionId = generateSessionId(10);
        running = true;
        Logger.log("HeartBeatMgr start: gameUserId = " + gameUserId + "  sessionId = " + sessionId);
        // The first heartbeat fires 120 s (120000 ms) after start.
        scheduleNext(120*1000);
    }

    public void sendHeartBeat() {
        Logger.log("HeartBeatMgr process: ");
        // Returning here sends nothing and sets no alarm, so the chain ends.
        if (alarmManager == null || !running || MuMuApiImpl.getInstance().isReleased()) {
            return;
        }
        MumuApiClient.getInstance().requestHeartBeat(gameUserId, gameUserToken, sessionId, new EnvelopeCallback<HeartBeatResultEnvelope>(activity) {

            @Override
            public void showError(int code, String message) {
                Logger.log("HeartBeatMgr onError: ");
                if (!UserDataManager.getInstance().isLoggedIn() || !running || MuMuApiImpl.getInstance().isReleased()) {
                    return;
                }
                // A failure carries no server ttl, so retry after the fixed 120 s, but only while
                // still logged in and running.
                scheduleNext(120*1000);
            }

            @Override
            public void onSuccess(HeartBeatResultEnvelope resultEnvelope) {
                // An empty reply sets no further alarm, which stops the chain.
                if (resultEnvelope == null || resultEnvelope.data == null) {
                    return;
                }

                if (alarmManager == null || !running || MuMuApiImpl.getInstance().isReleased()) {
                    return;
                }
                int ttl = resultEnvelope.data.ttl;
                Logger.log("HeartBeatMgr onSuccess: ttl = " + ttl);
                // ttl is in seconds: for ttl 60 the next alarm is 60000 ms from now.
                scheduleNext(ttl*1000);
            }
        });
    }

    private void scheduleNext(long delay) {
        if (activity != null) {
            Intent intent = new Intent(activity, HeartBeatReceiver.class)
                    .setAction("android.mumu.conn.HEART_BEAT_UPLOAD");
            // The context, request code 0 and intent are the same each time, so the system returns
            // a matching PendingIntent and setting it replaces the pending alarm instead of adding
            // one.
            heartBeatIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
                // setExact exists from API 19. Earlier versions use set, which was exact there.
                // RTC_WAKEUP uses wall-clock time and wakes the device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, heartBeatIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, heartBeatIntent);
                }
            }
        }
    }

    public static String generateSessionId(int count) {
        return "mumu-" + System.currentTimeMillis();
    }

}
