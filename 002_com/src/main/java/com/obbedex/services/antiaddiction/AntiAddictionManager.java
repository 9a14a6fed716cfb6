/*
 * Counts play time between login and stop on a main-looper Handler. onLogin starts the clock and
 * schedules a tick; each tick reports the seconds since the last report and reschedules itself;
 * stop or onLogout cancels the tick and reports the rest. countedSince is the shared clock:
 * reportPlayed advances it and onNetworkError winds it back, so unsent seconds go into the next
 * report. Pay-check answers and refusal dialogs reach the main thread through the same handler.
 * init must run first, so that a refusal has an activity to show its dialog on.
 */
package com.obbedex.services.antiaddiction;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.R;
import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.ConsumeLimitEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.ScreenTimeEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.view.AlertDialog2;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Screen-time control of the signed-in player: while logged in, the time played is sent to
 * screen_time/update every five minutes and when play stops; a refusal from the server is shown and
 * ends the session. Before a payment, screen_time/consume says whether it is allowed.
 */
public class AntiAddictionManager {
    public static final AntiAddictionManager instance = new AntiAddictionManager();

    /**
     * 5 × 60 × 1000 = 300000 ms between reports.
     */
    static final long REPORT_INTERVAL_MS = 5 * 60 * 1000;

    public interface PayLimitCallback {
        /** On the UI thread; msg is the server's reason when not allowed. */
        void onResult(boolean allowed, String msg);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so a finished activity can be collected. A cleared reference just skips the dialog.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private String appId;
    private boolean playing;
    /**
     * Start of the span not yet reported, in epoch milliseconds; it only matters while playing is
     * true.
     */
    private long countedSince;

    /**
     * Reports, then re-posts itself, so reports go out at about five-minute intervals until stop
     * removes the tick.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            reportPlayed();
            handler.postDelayed(this, REPORT_INTERVAL_MS);
        }
    };

    private AntiAddictionManager() {
    }

    public void init(String appId, Activity activity) {
        this.appId = appId;
        this.activityRef = new WeakReference<>(activity);
    }

    public synchronized void onLogin(MuMuLoginInfo loginInfo) {
        // Calling stop first reports and ends any earlier session and removes a pending tick, so a
        // second login never runs two ticks.
        stop();
        playing = true;
        countedSince = System.currentTimeMillis();
        // The first report comes one interval after login, not at once.
        handler.postDelayed(tick, REPORT_INTERVAL_MS);
    }

    public void onLogout() {
        stop();
    }

    /** Sends the time played so far and stops counting. */
    public synchronized void stop() {
        // The tick is removed first, so no tick can report after this. The remaining time is then
        // sent once, and only while a session runs, so repeated stop calls send nothing.
        handler.removeCallbacks(tick);
        if (playing) {
            reportPlayed();
            playing = false;
        }
    }

    private synchronized void reportPlayed() {
        long now = System.currentTimeMillis();
        // Integer division drops the sub-second remainder, and countedSince still moves to now, so
        // that remainder is not carried forward. For example, 299500 ms elapsed sends 299.
        long seconds = (now - countedSince) / 1000;
        countedSince = now;
        // A span of zero seconds sends no request.
        if (seconds > 0) {
            report(seconds);
        }
    }

    /** Sends seconds of play time; a refusal is shown, then the player is logged out. */
    public void report(final long seconds) {
        // Each request gets a fresh UUID. The seconds are narrowed to int.
        MumuApiClient.getInstance().updateScreenTime(UUID.randomUUID().toString(), (int) seconds,
                new ResponseCallback<ScreenTimeEnvelope>() {
                    @Override
                    public void onResponse(Object response) {
                        final Envelope envelope = (Envelope) response;
                        // Only a failed envelope that carries a message counts as a refusal. A
                        // success, a null envelope or an empty message does nothing.
                        if (envelope != null && !envelope.isSuccess() && !TextUtils.isEmpty(envelope.getMsg())) {
                            // Posted so that the dialog is built on the main thread, whatever
                            // thread delivered the response.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = activityRef.get();
                                    // A missing or finishing activity means no dialog is shown,
                                    // and so this refusal causes no logout.
                                    if (activity != null && !activity.isFinishing()) {
                                        showLimitDialog(activity, envelope.getMsg(), true);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        synchronized (AntiAddictionManager.this) {
                            // Winding the clock back by the unsent span makes the next report
                            // include these seconds. For example, if a 300 s report fails, the
                            // next tick sends 600.
                            countedSince -= seconds * 1000;
                        }
                    }
                });
    }

    /**
     * Asks whether a payment of price (yuan, e.g. "6.00") may go ahead. A failed check does not
     * allow it.
     */
    public void checkPayLimit(String price, int payType, final PayLimitCallback callback) {
        int cents;
        try {
            // Converts yuan to fen with rounding: "19.99" × 100 is 1998.9999999999998, which
            // rounds to 1999, whereas truncation would give 1998.
            cents = (int) Math.round(Double.parseDouble(price) * 100);
        } catch (NumberFormatException | NullPointerException e) {
            // A null or unparsable price is checked as 0 fen rather than failing locally.
            cents = 0;
        }
        MumuApiClient.getInstance().checkConsumeLimit(cents, payType, new ResponseCallback<ConsumeLimitEnvelope>() {
            @Override
            public void onResponse(Object response) {
                Envelope envelope = (Envelope) response;
                // Allowed only for a successful envelope. A null envelope is refused and carries
                // no message.
                answer(callback, envelope != null && envelope.isSuccess(), envelope != null ? envelope.getMsg() : null);
            }

            @Override
            public void onNetworkError(Exception e) {
                // A network failure refuses the payment, with the exception's message as the
                // reason.
                answer(callback, false, e.getMessage());
            }
        });
    }

    private void answer(final PayLimitCallback callback, final boolean allowed, final String msg) {
        // Every answer goes through the main-looper handler, as PayLimitCallback states.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(allowed, msg);
            }
        });
    }

    /** With logout, confirming the message logs the player out. */
    public void showLimitDialog(final Activity activity, String msg, final boolean logout) {
        // The dialog is not cancelable, so the only way out is the confirm button. When logout is
        // true, confirming always calls MuMuApi.logout.
        new AlertDialog2.Builder(activity)
                .setTitle(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.mumu_sdk_alert_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (logout) {
                            MuMuApi.getInstance().logout(activity);
                        }
                    }
                })
                .createAndShow();
    }
}
