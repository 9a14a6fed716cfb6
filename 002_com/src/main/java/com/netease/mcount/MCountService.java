/*
 * Handles each queued request on the IntentService worker thread. If the log store is empty, it
 * cancels the alarm that targets this service; otherwise it uploads the pending records.
 */
package com.netease.mcount;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * 自动上传数据
 */
public class MCountService extends IntentService {
    public MCountService() {
        super("MCountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context ctx = getApplicationContext();
        // Extra "0" carries the uploadOnly flag, the same key ServiceAlarmHelper puts into its
        // intent; a null intent falls back to the config default.
        boolean uploadOnly = intent == null ? MCountConfig.defaultUploadOnly : intent.getBooleanExtra("0", MCountConfig.defaultUploadOnly);

        if (EventUploader.isUploadReady(ctx)) {
            ServiceAlarmHelper.cancelAlarm(ctx, MCountService.class, MCountService.class.getName());
        } else {
            // upload log entries
            EventUploader.uploadPending(ctx, uploadOnly);
        }
    }
}
