/*
 * A process-wide singleton whose state is guarded by its own monitor: the current setup, the
 * enabled flag, the common params and the pending buffer. Each event is turned into JSON at track
 * time from whatever setup is current then, so events tracked before report carry no identity
 * fields. To send, flush swaps the buffer out under the lock and hands it to FileCache on a new
 * thread, so the caller never waits on the network. A failed post is kept by FileCache, not
 * re-buffered here.
 */
package com.obbedex.services.analysis;

import com.obbedex.services.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the SDK's analytics events. {@link #report} sets up where and as whom they go; each
 * tracked event carries its params, the common params, the time and that identity. Events are
 * buffered and sent by {@link #flush} (at once in realtime mode, or when 100 are buffered) through
 * {@link FileCache}, which keeps what could not be sent.
 */
public class AnalyticsManager {
    /**
     * The buffer size that triggers a flush outside realtime and autoUpload mode: the 100th
     * buffered event sends all 100.
     */
    private static final int BATCH = 100;
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    /** Where and as whom events are sent; the fields that name an event add that event. */
    public static class AnalyticsEvent {
        public String url;
        public String serverUrl;
        public String bucket;
        public String project;
        public boolean realtime;
        public boolean autoUpload;
        public String eventName;
        public String sdkName;
        public String sdkVersion;
        public String clientId;
        public String uuid;
        public boolean skipClientId;
        public String userId;
        public boolean hideUser;
        public String cpu;
        public String storagePath;
        public String extra;
    }

    /**
     * Replaced, not merged, by each report call, so a report that leaves url or identity fields
     * unset clears them for later events.
     */
    private AnalyticsEvent setup = new AnalyticsEvent();
    private boolean enabled = true;
    private final Map<String, Object> commonParams = new HashMap<>();
    /**
     * Read and swapped only under the lock. flush replaces it with a fresh array.
     */
    private JSONArray pending = new JSONArray();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void report(AnalyticsEvent event) {
        setup = event;
        // From now on FileCache reads and writes its queue file in this directory. A null path
        // keeps the previous directory.
        if (event.storagePath != null) {
            FileCache.setDirectory(event.storagePath);
        }
        // An event name makes report also track one event, built with the setup just stored. Its
        // params hold only extra, and only when extra is present.
        if (event.eventName != null) {
            HashMap<String, Object> params = new HashMap<>();
            if (event.extra != null) {
                params.put("extra", event.extra);
            }
            track(event.eventName, params);
        }
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setCommonParam(String key, Object value) {
        commonParams.put(key, value);
    }

    /**
     * Writes into the common params map, so a user property appears in the params of every later
     * event.
     */
    public void setUserProperty(String key, Object value) {
        setCommonParam(key, value);
    }

    public void track(String eventName) {
        track(eventName, new HashMap<String, Object>());
    }

    public void trackWithParams(String eventName, HashMap<String, Object> params) {
        track(eventName, params);
    }

    public void track(String eventName, HashMap<String, Object> params) {
        boolean send;
        synchronized (this) {
            // While disabled, new events are dropped outright; events already buffered stay.
            if (!enabled) {
                return;
            }
            try {
                // A JSONException, for example from a NaN or infinite double param, drops just
                // this event.
                pending.put(toJson(eventName, params));
            } catch (JSONException e) {
                Logger.error("analytics: " + e.getMessage());
                return;
            }
            // The decision is made under the lock, but flush is called outside it, because flush
            // takes the lock itself and then starts a thread. With realtime or autoUpload on,
            // every track triggers a flush.
            send = setup.realtime || setup.autoUpload || pending.length() >= BATCH;
        }
        if (send) {
            flush();
        }
    }

    /** Hands the buffered events to the upload cache, off the calling thread. */
    public void flush() {
        final String url;
        final JSONArray batch;
        synchronized (this) {
            // url wins over serverUrl. With neither set, events stay buffered and keep growing
            // past BATCH, each track retrying, until an address is set.
            url = setup.url != null ? setup.url : setup.serverUrl;
            if (url == null || pending.length() == 0) {
                return;
            }
            // The whole array moves to the upload thread and a new empty one takes its place, so
            // events tracked during the upload go into the next batch.
            batch = pending;
            pending = new JSONArray();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileCache.upload(url, batch.toString());
            }
        }, "mumu-analytics").start();
    }

    /**
     * Common params are written first and event params after, so an event param with the same key
     * wins. For example, common {lang: zh} with params {lang: en} gives params {lang: en}.
     */
    private JSONObject toJson(String eventName, Map<String, Object> params) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", eventName);
        json.put("time", System.currentTimeMillis());
        // bucket falls back to project and client_id falls back to uuid. org.json's put removes
        // the key for a null value, so unset fields are simply absent.
        json.put("bucket", setup.bucket != null ? setup.bucket : setup.project);
        json.put("sdk", setup.sdkName);
        json.put("sdk_version", setup.sdkVersion);
        // skipClientId and hideUser leave their keys out entirely, whatever values are set.
        if (!setup.skipClientId) {
            json.put("client_id", setup.clientId != null ? setup.clientId : setup.uuid);
        }
        if (!setup.hideUser) {
            json.put("user_id", setup.userId);
        }
        json.put("cpu", setup.cpu);
        JSONObject all = new JSONObject();
        for (Map.Entry<String, Object> e : commonParams.entrySet()) {
            all.put(e.getKey(), e.getValue());
        }
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                all.put(e.getKey(), e.getValue());
            }
        }
        json.put("params", all);
        return json;
    }
}
