/*
 * Background service that runs three kinds of work from intent actions: uploading game events,
 * downloading and installing an upgrade, and sending anti-addiction reports. Static helpers build
 * the intents and either start the service at once or schedule it through AlarmManager;
 * onStartCommand then routes each action. Uploads are coalesced through the static launchPending
 * flag, which scheduleUpload sets and the upload task clears after its upload runs. Upgrade
 * progress is shown in one notification. Tapping it either installs the package or retries the
 * download, both by sending an intent back to this service.
 */
package com.obbedex.services.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obbedex.services.R;
import com.obbedex.services.analysis.FileCache;
import com.obbedex.services.antiaddiction.AntiAddictionManager;
import com.obbedex.services.api.envelope.UpgradeInfo;
import com.obbedex.services.upgrade.UpgradeManager;
import com.obbedex.services.upgrade.UpgradeManager.UpgradeListener;
import com.obbedex.services.util.DigestUtils;
import com.obbedex.services.util.Logger;

/**
 * 处理游戏事件上报、升级下载和防沉迷上报的后台服务
 */
public class WorkService extends Service {
    // 上传队列，为了协调请求，多个同类请求需要收敛为一个待办请求
    private static volatile boolean launchPending = false;
    /**
     * Only one upload runs at a time; requests arriving while it runs are dropped.
     */
    private AsyncTask<String, Boolean, Boolean> uploadTask;
    private UpgradeListener upgradeListener;
    /**
     * Set by onDownloadStart and reused by the retry action. It stays null until a download has
     * started in this service instance.
     */
    private UpgradeInfo upgradeInfo;

    public static void scheduleUpload(Context context, String data) {
        // While an upload is pending, further calls return at once and their data is dropped. Only
        // the first data string of a batch is carried by the alarm.
        if (launchPending) {
            Logger.debug("pending,skip work service launch request");
        } else {

            launchPending = true;

            Intent intent = new Intent(context, WorkService.class);
            intent.setAction(ACTION_UPLOAD_GAME_EVENT);
            intent.putExtra(PARAM_EXTRA, data);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action and
            // refreshes its extra. The anti-addiction alarm also uses 0, but its different action
            // keeps the two apart.
            int taskId = 0;
            PendingIntent pendingIntent = PendingIntent.getService(context, taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // 10 * 60 * 1000 gives 600000 ms, so the upload fires ten minutes after the first
                // request and wakes the device if needed.
                long delayMs = 10 * 60 * 1000;
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, pendingIntent);
            }
        }
    }

    private static final String ACTION_UPLOAD_GAME_EVENT = "upload_game_event";
    private static final String ACTION_UPGRADE_INSTALL = "action_upgrade_install";
    private static final String ACTION_UPGRADE_DOWNLOAD = "action_upgrade_download";
    private static final String ACTION_UPGRADE = "action_upgrade";
    private static final int UPGRADE_TASK_ID = 10;
    private static final String PARAM_EXTRA = "param_extra";//外部数据

    public static void startUpgrade(Context context) {
        Intent intent = new Intent(context, WorkService.class);
        intent.setAction(ACTION_UPGRADE);
        context.startService(intent);
    }

    private static final String ACTION_ANTI_ADDICTION_REPORT = "action_anti_addiction_report";

    public static void reportAntiAddiction(Context context, long report, boolean immediate) {
        Intent intent = new Intent(context, WorkService.class);
        intent.setAction(ACTION_ANTI_ADDICTION_REPORT);
        intent.putExtra(PARAM_EXTRA, report);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An immediate report runs directly in the caller, and the prepared PendingIntent goes
        // unused. Otherwise the same report is sent later through the service.
        if (immediate) {
            AntiAddictionManager.instance.report(report);
        } else {
            // The delay comes from DigestUtils.random(300000L). A later call replaces the pending
            // alarm, because the PendingIntent matches and its extra is updated.
            long delayRandomMs = DigestUtils.random(300000L);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayRandomMs, pendingIntent);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdk();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts this sticky service; there is no work to do
        // then.
        if (null == intent)
            return START_STICKY;

        // Repeated here, as well as in onCreate, before any action runs.
        initSdk();

        String action = intent.getAction();

        if (ACTION_UPLOAD_GAME_EVENT.equals(action)) {
            uploadGameEvent(intent);
        } else if (ACTION_UPGRADE.equals(action)) {
            startUpgradeFlow();
        } else if (ACTION_UPGRADE_INSTALL.equals(action)) {
            UpgradeManager.instance.install(this);
        } else if (ACTION_UPGRADE_DOWNLOAD.equals(action)) {
            // The retry only works if this instance saw onDownloadStart; otherwise the tap does
            // nothing.
            if (upgradeInfo != null) {
                UpgradeManager.instance.download(upgradeInfo, false);
            }
        } else if (ACTION_ANTI_ADDICTION_REPORT.equals(action)) {
            handleAntiAddictionReport(intent);
        }

        return START_STICKY;
    }

    private void handleAntiAddictionReport(Intent intent) {
        // A missing extra reads as 0 and is still reported.
        long report = intent.getLongExtra(PARAM_EXTRA, 0);
        AntiAddictionManager.instance.report(report);
    }

    @SuppressLint("StaticFieldLeak")
    protected void uploadGameEvent(@NonNull Intent intent) {
        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Logger.debug("uploading,skip this request");
        } else {
            String data = intent.getStringExtra(PARAM_EXTRA);
            uploadTask = new AsyncTask<String, Boolean, Boolean>() {
                @Override
                protected Boolean doInBackground(String... contents) {
                    if (contents.length > 0) {
                        FileCache.upload(contents[0]);
                    }
                    // Cleared after the upload returns, even when there was no data, so the next
                    // scheduleUpload call can set a new alarm.
                    WorkService.launchPending = false;
                    return true;
                }
            };

            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    private void startUpgradeFlow() {
        if (upgradeListener == null) {
            // The listener is built once per service instance and keeps its notification state in
            // its own fields.
            upgradeListener = new UpgradeListener() {

                private NotificationManager notificationManager;
                private Notification.Builder builder;

                @Override
                public void onCheckStart() {

                }

                @Override
                public void onProgress(final long done, final long total) {
                    if (builder != null) {
                        // Turns done of total into a step on a 100-step bar; for example, 512 of
                        // 2048 gives 25.
                        builder.setProgress(100, (int) (done * 100 / total), false);
                    }

                    updateNotification();
                }

                @Override
                public void onDownloadStart(@NonNull UpgradeInfo info) {
                    upgradeInfo = info;

                    notificationManager = (NotificationManager) WorkService.this.getSystemService(Context.NOTIFICATION_SERVICE);

                    builder = new Notification.Builder(getApplicationContext());
                    // Ongoing keeps the notification from being swiped away during the download.
                    // The title is the app label plus the new version.
                    builder.setOngoing(true)
                            .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()).toString() + "  " + info.getVersion())
                            .setTicker(info.getTips())
                            .setContentText(info.getTips())
                            .setProgress(100, 0, false)
                            .setSmallIcon(R.drawable.mumu_sdk_floatbt);

                    Bitmap largeIcon = BitmapFactory.decodeResource(WorkService.this.getResources(), R.drawable.mumu_sdk_floatbt);
                    builder.setLargeIcon(largeIcon);

                    updateNotification();
                }


                @Override
                public void onNoUpgrade() {
                }

                @Override
                public void onDownloadComplete() {
                    // The install starts at once. The notification tap sends
                    // ACTION_UPGRADE_INSTALL so the user can start it again later.
                    UpgradeManager.instance.install(WorkService.this);

                    Intent intent = new Intent(WorkService.this, WorkService.class);
                    intent.setAction(ACTION_UPGRADE_INSTALL);
                    // FLAG_CANCEL_CURRENT with the shared UPGRADE_TASK_ID replaces any earlier
                    // PendingIntent for this action.
                    PendingIntent pendingIntent = PendingIntent.getService(WorkService.this, UPGRADE_TASK_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    if (builder != null) {
                        builder.setOngoing(false)
                                .setContentIntent(pendingIntent)
                                .setProgress(100, 100, false);
                    }

                    updateNotification();

                }

                @Override
                public void onDownloadFailed(int code, String message) {
                    // A tap on the failed notification sends ACTION_UPGRADE_DOWNLOAD, which
                    // retries with the stored upgradeInfo.
                    Intent intent = new Intent(WorkService.this, WorkService.class);
                    intent.setAction(ACTION_UPGRADE_DOWNLOAD);
                    PendingIntent pendingIntent = PendingIntent.getService(WorkService.this, UPGRADE_TASK_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    if (builder != null) {
                        builder.setOngoing(false)
                                .setContentIntent(pendingIntent)
                                .setContentText(message);
                    }

                    updateNotification();
                }

                private void updateNotification() {
                    if (notificationManager != null) {
                        // Notification.Builder.build exists from API 16; getNotification serves
                        // older devices. The fixed id 100 makes each call replace the same
                        // notification.
                        if (Build.VERSION.SDK_INT < 16) {
                            notificationManager.notify(100, builder.getNotification());
                        } else {
                            notificationManager.notify(100, builder.build());
                        }
                    }
                }
            };
        }

        // Registered on every upgrade command and removed in onDestroy.
        UpgradeManager.instance.addListener(upgradeListener);
    }

    @Override
    public void onDestroy() {
        if (upgradeListener != null) {
            UpgradeManager.instance.removeListener(upgradeListener);
            upgradeListener = null;
        }

        if (uploadTask != null) {
            // cancel(false) does not interrupt an upload already in doInBackground.
            uploadTask.cancel(false);
        }

        super.onDestroy();
    }

    private void initSdk() {
        MuMuApiImpl.setApplication(getApplication());

        try {
            // A NoClassDefFoundError from the optional init is swallowed, so the service still
            // runs its actions.
            com.obbedex.services.util.OptionalInit.init(WorkService.this);
        } catch (NoClassDefFoundError ignore) {
        }
    }

}
