/*
 * Checks for, downloads and installs a newer package of the running app through one shared
 * instance. check reads this package's version code and the MD5 hex of its first signing
 * certificate, asks the API client, and either posts the envelope to the callback or tells
 * listeners there is none. It also stores the application context, so download does nothing until
 * check has run. download writes the package into the cache directory on a worker thread, resuming
 * with an HTTP Range request and verifying the MD5 when one is given, and records the file that
 * install hands to the system installer. Listener notices are posted to the main thread, and the
 * listener list, the downloading flag and the downloaded file are guarded by the instance's
 * monitor.
 */
package com.obbedex.services.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.api.envelope.UpgradeInfo;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.util.AnalyticsHelper;
import com.obbedex.services.util.DigestUtils;
import com.obbedex.services.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's own upgrade: other/check_update tells whether a newer package exists; it is downloaded
 * (listeners hear the progress on the UI thread) and handed to the system installer.
 */
public class UpgradeManager {
    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    public static final UpgradeManager instance = new UpgradeManager();

    public interface UpgradeCallback {
        void onUpgrade(@NonNull UpgradeEnvelope upgradeEnvelope);
    }

    /**
     * Listeners hear these only through notifyListeners, so each method runs on the main thread.
     */
    public interface UpgradeListener {
        void onCheckStart();

        void onProgress(long done, long total);

        void onDownloadStart(@NonNull UpgradeInfo info);

        void onNoUpgrade();

        void onDownloadComplete();

        void onDownloadFailed(int code, String message);
    }

    /**
     * Codes passed to onDownloadFailed: 1 for I/O failures, including HTTP errors and timeouts
     * from fetch, and 2 for a package whose MD5 does not match.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_CHECKSUM = 2;

    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<UpgradeListener> listeners = new ArrayList<>();
    private Context context;
    /**
     * Set only after a download has finished and passed the checksum check; install reads it.
     */
    private File downloaded;
    /**
     * True from an accepted download call until it completes or fails; while true, further
     * download calls return at once.
     */
    private boolean downloading;

    private UpgradeManager() {
    }

    /**
     * A listener already in the list is not added again, so it never hears a notice twice.
     */
    public synchronized void addListener(UpgradeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(UpgradeListener listener) {
        listeners.remove(listener);
    }

    /** Asks the server; the callback hears only of an upgrade that names a package to download. */
    public void check(Activity activity, final UpgradeCallback callback) {
        context = activity.getApplicationContext();
        // If the package lookup fails, version code 0 and an empty signature are still sent to the
        // server.
        int versionCode = 0;
        String signature = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            versionCode = info.versionCode;
            if (info.signatures != null && info.signatures.length > 0) {
                // Hex MD5 of the bytes of the first signature only.
                signature = DigestUtils.toHex(DigestUtils.md5(info.signatures[0].toByteArray()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("upgrade check: " + e.getMessage());
        }
        notifyListeners(new Notice() {
            public void to(UpgradeListener l) {
                l.onCheckStart();
            }
        });
        MumuApiClient.getInstance().getUpgradeInfo(versionCode, context.getPackageName(), signature,
                new ResponseCallback<UpgradeEnvelope>() {
                    @Override
                    public void onResponse(Object response) {
                        final UpgradeEnvelope envelope = (UpgradeEnvelope) response;
                        // A successful envelope without a download url counts as no upgrade.
                        if (envelope != null && envelope.isSuccess() && envelope.data != null
                                && !TextUtils.isEmpty(envelope.data.url)) {
                            // Posted, so the callback runs on the main thread like the listener
                            // notices.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onUpgrade(envelope);
                                }
                            });
                        } else {
                            notifyListeners(new Notice() {
                                public void to(UpgradeListener l) {
                                    l.onNoUpgrade();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        // A network error is reported to listeners as no upgrade, not as a
                        // failure.
                        notifyListeners(new Notice() {
                            public void to(UpgradeListener l) {
                                l.onNoUpgrade();
                            }
                        });
                    }
                });
    }

    /**
     * Downloads the package off the UI thread; restart drops a part already downloaded, otherwise
     * the download goes on from it. A second call while one runs does nothing.
     */
    public void download(final UpgradeInfo info, final boolean restart) {
        // The test and the set of downloading share one lock, so two threads calling at once
        // cannot both start a download.
        synchronized (this) {
            if (downloading || context == null || info == null || TextUtils.isEmpty(info.url)) {
                return;
            }
            downloading = true;
        }
        // The name carries the version, so a part left from another version's download is never
        // resumed into this one.
        final File file = new File(context.getCacheDir(), "mumu_upgrade_" + info.getVersion() + ".apk");
        if (restart) {
            // With the file gone, fetch sees a length of 0 and requests the whole package without
            // a Range header.
            file.delete();
        }
        AnalyticsHelper.trackUpgrade("upgrade_download", info.getVersion(), info.url, info.md5, info.size);
        notifyListeners(new Notice() {
            public void to(UpgradeListener l) {
                l.onDownloadStart(info);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(info.url, file);
                    // An empty md5 skips verification; otherwise the hex digest of the file must
                    // match, ignoring case.
                    if (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(md5Of(file))) {
                        // Removing the bad file keeps the next download from resuming onto it.
                        file.delete();
                        fail(ERROR_CHECKSUM, "checksum mismatch");
                        return;
                    }
                    // The file is recorded before downloading is cleared, under the same lock that
                    // install reads it with.
                    synchronized (UpgradeManager.this) {
                        downloaded = file;
                        downloading = false;
                    }
                    notifyListeners(new Notice() {
                        public void to(UpgradeListener l) {
                            l.onDownloadComplete();
                        }
                    });
                } catch (IOException e) {
                    fail(ERROR_NETWORK, e.getMessage());
                }
            }
        }, "mumu-upgrade").start();
    }

    /** Opens the system installer on the downloaded package, if there is one. */
    public void install(Context context) {
        File file;
        synchronized (this) {
            file = downloaded;
        }
        // The file may also have been removed from the cache since the download finished.
        if (file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // the installer reads the private cache file through the manifest's FileProvider
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".mumu.fileprovider", file),
                "application/vnd.android.package-archive");
        // NEW_TASK lets the call work from a non-Activity context; the read grant lets the
        // installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // For example, no activity on the device handles the intent.
            Logger.error("upgrade install: " + e.getMessage());
        }
    }

    private void fail(final int code, final String message) {
        synchronized (this) {
            downloading = false;
        }
        notifyListeners(new Notice() {
            public void to(UpgradeListener l) {
                l.onDownloadFailed(code, message);
            }
        });
    }

    private void fetch(String url, File file) throws IOException {
        // The bytes already on disk set the resume offset; 0 means a fresh download.
        long have = file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(RetrofitClient.resolveUrl(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (have > 0) {
            // An open-ended range asks for everything from the first missing byte.
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code == 416 && have > 0) {
                // The part from an earlier run is already whole; the checksum check follows.
                return;
            }
            // Only 200 and 206 go on; a 200 sends the whole body, so the file is overwritten
            // rather than appended to.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            // Example: 1000 bytes on disk and a 206 with content length 4000 give total 5000, with
            // done starting at 1000; with a 200, total is the content length and done starts at 0.
            final long total = (append ? have : 0) + connection.getContentLength();
            long done = append ? have : 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported only while total is positive, so an unknown content
                    // length with no earlier part sends none.
                    if (total > 0) {
                        // done keeps changing, so the value is copied for the posted notice.
                        final long soFar = done;
                        notifyListeners(new Notice() {
                            public void to(UpgradeListener l) {
                                l.onProgress(soFar, total);
                            }
                        });
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Streams the file through MD5 in 8 KB pieces and returns the digest as hex.
     */
    private static String md5Of(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return DigestUtils.toHex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            // Wrapped so callers handle it like any other I/O failure.
            throw new IOException(e);
        }
    }

    /**
     * One listener call, held until it is dispatched on the main thread.
     */
    private interface Notice {
        void to(UpgradeListener listener);
    }

    /**
     * The list is copied under the lock when the runnable runs on the main thread, so a listener
     * may add or remove listeners during dispatch without disturbing the loop.
     */
    private void notifyListeners(final Notice notice) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<UpgradeListener> copy;
                synchronized (UpgradeManager.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (UpgradeListener l : copy) {
                    notice.to(l);
                }
            }
        });
    }
}
