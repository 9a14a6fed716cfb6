/*
 * Keeps the analytics events the server has not yet accepted in a JSON file and resends them with
 * each new batch. Every method that touches the directory, the last address or the file is static
 * synchronized (or called only from one), so one upload at a time reads, extends, posts and
 * rewrites the queue. The directory comes from setDirectory, from init, or lazily from the
 * application's cache root. The address is remembered from the last upload that passed one.
 */
package com.obbedex.services.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.image.BaseCache;
import com.obbedex.services.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The analytics upload queue, kept in a file: each upload adds its batch (a JSON array of events)
 * and then posts everything queued as one JSON array; what is accepted (a 2xx answer) leaves the
 * file, the rest stays for the next upload.
 */
public class FileCache {
    private static final String FILE_NAME = "analytics_events.json";
    /**
     * Null until init or setDirectory runs. While it is null nothing is persisted, and an unsent
     * queue is lost.
     */
    private static String directory;
    /**
     * Kept across calls so upload(content) without an address posts to the previous one. Null
     * until some upload passes a url.
     */
    private static String lastUrl;

    public static synchronized void init(Context context) {
        // Only the first init sets the directory, but a later setDirectory still overrides it.
        if (directory == null) {
            // No separator is added between the cache root and "analytics".
            directory = BaseCache.StorageDirs.getCacheRoot(context) + "analytics";
        }
    }

    static synchronized void setDirectory(String path) {
        directory = path;
    }

    /** Queues the batch and sends the queue to the address of the last upload. */
    public static boolean upload(String content) {
        return upload(null, content);
    }

    static synchronized boolean upload(String url, String content) {
        if (url != null) {
            lastUrl = url;
        }
        // Falls back to the application's cache root when no directory has been set yet.
        if (directory == null && MuMuApiImpl.getApplication() != null) {
            init(MuMuApiImpl.getApplication());
        }
        File file = directory != null ? new File(directory, FILE_NAME) : null;
        JSONArray queue = read(file);
        // Content that parses as a JSON array is spliced in event by event, keeping the queue one
        // flat array; anything else is queued as a single string element. For example, queue [a]
        // with content "[b,c]" becomes [a,b,c].
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONArray batch = new JSONArray(content);
                for (int i = 0; i < batch.length(); i++) {
                    queue.put(batch.get(i));
                }
            } catch (JSONException e) {
                queue.put(content);
            }
        }
        // Nothing queued and nothing new counts as success, with no request made.
        if (queue.length() == 0) {
            return true;
        }
        // The whole queue goes in one request, so it either all leaves the file or all stays.
        // Without a known address it is written back and false is returned.
        if (lastUrl != null && post(RetrofitClient.resolveUrl(lastUrl), queue.toString())) {
            if (file != null) {
                // Deleted rather than emptied, since read treats a missing file as an empty queue.
                file.delete();
            }
            return true;
        }
        write(file, queue.toString());
        return false;
    }

    private static JSONArray read(File file) {
        if (file == null || !file.exists()) {
            return new JSONArray();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The file length fixes the buffer size. The loop reads until the buffer is full or
            // the stream ends, and only the bytes actually read are decoded. A file that is not a
            // JSON array reads as empty, and its contents are replaced at the next write or
            // delete.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new JSONArray(new String(data, 0, off, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    private static void write(File file, String text) {
        if (file == null) {
            return;
        }
        // Creates the directory on first write. A failed write is only logged, so that queue is
        // lost.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("analytics cache: " + e.getMessage());
        }
    }

    private static boolean post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read are each limited to 15000 ms. post runs inside the synchronized
            // upload, so these limits bound how long the class lock is held.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only a 2xx answer counts as accepted; any other code keeps the queue in the file for
            // the next upload.
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Logger.error("analytics upload: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
