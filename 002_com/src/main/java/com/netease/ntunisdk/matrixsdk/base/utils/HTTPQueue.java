package com.netease.ntunisdk.matrixsdk.base.utils;

import com.netease.ntunisdk.matrixsdk.base.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named queues of HTTP requests. Items with bSync run one after another on the queue's own
 * thread; others each on a thread of their own. The result goes to the item's callback on that
 * thread.
 */
public class HTTPQueue {
    private static final Map<String, HTTPQueue> queues = new HashMap<String, HTTPQueue>();
    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            queues.put(name, queue);
        }
        return queue;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public void addItem(final QueueItem item) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                process(item);
            }
        };
        if (item.bSync) {
            worker.execute(run);
        } else {
            new Thread(run).start();
        }
    }

    /**
     * A failed request is sent again while leftRetry lasts; so is one whose callback asks for it.
     */
    private void process(QueueItem item) {
        while (true) {
            String result = send(item);
            if (result == null && item.leftRetry > 0) {
                item.leftRetry--;
                continue;
            }
            boolean again = item.callback != null && item.callback.processResult(result, item.transParam);
            if (!again || item.leftRetry <= 0) {
                return;
            }
            item.leftRetry--;
        }
    }

    private String send(QueueItem item) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            conn.setRequestMethod(item.method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : item.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (item.body != null && !"GET".equals(item.method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(item.body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            SdkLog.e("HTTPQueue " + item.method + " " + item.url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public String transParam;
        public HTTPCallback callback;
        private String body;
        private Map<String, String> headers = new HashMap<String, String>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers == null ? new HashMap<String, String>() : headers;
        }
    }
}
