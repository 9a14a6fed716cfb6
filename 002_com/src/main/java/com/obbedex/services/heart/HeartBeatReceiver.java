package com.obbedex.services.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the heartbeat alarm that HeartBeatManager.scheduleNext sets and sends the heartbeat,
 * which schedules the next one.
 */
public class HeartBeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.mumu.conn.HEART_BEAT_UPLOAD".equals(intent.getAction())) {
            HeartBeatManager.instance.sendHeartBeat();
        }
    }
}
