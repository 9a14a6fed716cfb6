/*
 * Drains the stored log to the server: events first, then sessions, each sent in slices of at most
 * 100 records through a new ServerApi. A slice is removed from the store only when its upload
 * returns without an exception. A failing slice is logged and kept, and the loop moves on to the
 * next slice. isUploadReady simply reports whether the store is empty.
 */
package com.netease.mcount;

import android.content.Context;

import com.netease.mcount.log.LogRecord;
import com.netease.mcount.log.LogStore;
import com.netease.mcount.util.Logger;

import java.util.List;

public class EventUploader {
	static boolean isUploadReady(Context ctx) {
		return LogStore.getInstance(ctx).isEmpty();
	}
	
	/**
	 * Uploads stored events and sessions in batches of 100.
	 */
	static synchronized void uploadPending(Context ctx, boolean uploadOnly) {
		// The uploadOnly flag only decides whether Logger.canUpload is consulted; when it is
		// false, the run goes ahead unconditionally.
		if (uploadOnly && !Logger.canUpload(ctx)) {
    		return;
    	}
    	
		LogStore logStore = LogStore.getInstance(ctx);
		List<LogRecord> events = logStore.loadRecords("event");
		// A null list clears the stored event records instead of uploading them.
		if (events == null) {
			logStore.clearRecords("event");
		} else {
    		int size = events.size();
    		for (int i = 0; i < size; i += 100) {
    			// With 250 records the slices are [0,100), [100,200) and [200,250).
    			int end = (i + 100 < size) ? i + 100 : size;
    			try {
    				List<LogRecord> upload = events.subList(i, end);
					new ServerApi(ctx).uploadEvents(upload);
					logStore.removeRecords(upload, "event");
				} catch (ServerApi.ApiCallException e) {
		    		Logger.logException(e);
				} catch (Exception e) {
					Logger.logException(e);
				}
    		}
    	}
    	
		List<LogRecord> sessions = logStore.loadRecords("session");
		if (sessions == null) {
			logStore.clearRecords("session");
		} else {
    		int size = sessions.size();
    		for (int i = 0; i < size; i += 100) {
    			int end = (i + 100 < size) ? i + 100 : size;
    			try {
    				List<LogRecord> upload = sessions.subList(i, end);
					new ServerApi(ctx).uploadSessions(upload);
					logStore.removeRecords(upload, "session");
				} catch (ServerApi.ApiCallException e) {
		    		Logger.logException(e);
				} catch (Exception e) {
					Logger.logException(e);
				}
    		}
    	}
	}
	
}
