/*
 * Cancels the alarm that starts the upload service and clears the static scheduling flag.
 */
package com.netease.mcount;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 定时器
 */
public class ServiceAlarmHelper {
	static boolean scheduled = false;
	
	static long lastRunTime = 0;
    
    static void cancelAlarm(final Context context, final Class<?> clazz, final String serviceName) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent anIntent = new Intent(context, clazz);
        anIntent.setAction(serviceName);
        anIntent.putExtra("0", MCountConfig.defaultUploadOnly);
        // AlarmManager.cancel only finds the alarm if this PendingIntent matches the one used to
        // set it, with the same component, action and request code 0. Extras are not part of that
        // match.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, anIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        scheduled = false;
    }
}
