/*
 * Loads bitmaps by URL through a disk cache in the images directory, with an index file listing
 * which cached files are valid. Each cached file is named from the URL digest in hex. Its index
 * entry records a stamp made of that name plus the file length, and a read counts as a hit only
 * when the stamp still matches the file on disk. A missing or mismatched file is deleted along
 * with its entry, the image is downloaded again, written out and re-indexed. Every index change
 * reads the whole index, edits it in memory and writes it all back.
 */
package com.obbedex.services.data.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.obbedex.services.data.crypto.FileDataUtil;
import com.obbedex.services.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DiskImageCache extends BaseCache {

    /**
     * Index file name, resolved against the cache storage directory by
     * BaseCache.StorageDirs.getFile.
     */
    private final String indexFileName = "cache.xml";

    DiskImageCache(Context context) {
        super(context);
    }

    static String getImageDir(Context context) {
        // Creates the images directory on demand, so callers can append a file name to the result
        // straight away.
        String dir = BaseCache.StorageDirs.getCacheRoot(context) + "images" + File.separator;
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return dir;
    }

    private CacheIndex readIndex() {
        CacheIndex cacheIndex = null;

        // Returns null when there is no index yet or reading fails; callers treat that as an empty
        // index.
        File file = new File(BaseCache.StorageDirs.getFile(super.context, indexFileName));
        if (file.exists()) {

            try {
                FileInputStream fis = new FileInputStream(file);
                int len = fis.available();
                byte[] dataBytes = new byte[len];
                fis.read(dataBytes);

                // The stored bytes go through decode before parsing, the counterpart of writeIndex
                // running encode after serialize.
                dataBytes = decode(dataBytes);

                fis.close();
                cacheIndex = CacheIndex.parse(dataBytes);
            } catch (IOException e) {
                Logger.logException(e);
            }
        }

        return cacheIndex;
    }

    private void writeIndex(CacheIndex cacheIndex) {

        byte[] dataBytes = cacheIndex.serialize();

        dataBytes = encode(dataBytes);

        try {
            File file = new File(BaseCache.StorageDirs.getFile(super.context, indexFileName));

            // The old index is deleted before the new one is written. If the delete fails, nothing
            // is written and the on-disk index keeps its old contents.
            if (!file.exists() || file.delete()) {
                BaseCache.StorageDirs.ensureDir(super.context);

                file.createNewFile();
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                try {
                    fileoutputstream.write(dataBytes);
                } finally {
                    fileoutputstream.close();
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * Scans the index by key and returns a new entry holding only the key and stamp, so changes by
     * the caller do not reach the index. Returns null when nothing matches.
     */
    public CacheEntry getEntry(String fileName) {

        CacheIndex cacheIndex = readIndex();
        if (cacheIndex != null && cacheIndex.entries != null) {
            for (CacheEntry entry : cacheIndex.entries) {
                if (entry.key.equals(fileName)) {
                    CacheEntry retEntry = new CacheEntry();
                    retEntry.key = entry.key;
                    retEntry.stamp = entry.stamp;
                    return retEntry;
                }
            }
        }

        return null;
    }

    public void putEntry(CacheEntry entry) {

        CacheIndex cacheIndex = readIndex();
        if (cacheIndex != null && cacheIndex.entries != null) {

            // Removes any earlier entry with the same key, so each key appears once. The break
            // matters: removing while the for-each loop goes on would fail on the list's next
            // step.
            for (CacheEntry e : cacheIndex.entries) {
                if (e.key.equals(entry.key)) {
                    cacheIndex.entries.remove(e);
                    break;
                }
            }
        } else {
            cacheIndex = new CacheIndex();
            cacheIndex.entries = new ArrayList<CacheEntry>();
        }

        cacheIndex.entries.add(entry);
        writeIndex(cacheIndex);
    }

    /**
     * Removes only when both key and stamp match, and rewrites the index only when something was
     * removed.
     */
    public void removeEntry(CacheEntry entry) {

        CacheIndex cacheIndex = readIndex();
        if (cacheIndex != null && cacheIndex.entries != null) {

            for (CacheEntry e : cacheIndex.entries) {
                if (e.key.equals(entry.key) && e.stamp.equals(entry.stamp)) {
                    cacheIndex.entries.remove(e);
                    writeIndex(cacheIndex);
                    break;
                }
            }
        }
    }

    /**
     * an helper class to read bitmap from disk cache/network source
     */
    public static class BitmapLoader {

        public static Bitmap loadFromUrl(String url) {
            byte[] fileBytes = downloadBytes(url);
            return decodeBytes(fileBytes);
        }

        public static Bitmap loadCached(Context context, String url) {
            // format cache file name
            DiskImageCache cache = new DiskImageCache(context);
            // The digest of the URL in hex is both the cache file name and the index key, so the
            // same URL always maps to the same file.
            String fileName = FileDataUtil.bytesToHex(FileDataUtil.digest(url.getBytes()));
            String cacheFilePath = DiskImageCache.getImageDir(context) + fileName;
            File cacheFile = new File(cacheFilePath);
            CacheEntry entry = cache.getEntry(fileName);
            if (entry != null) {
                // check exists summary
                if (cacheFile.exists() && cacheFile.isFile()) {
                    // Example: file name "ab12" with length 2048 gives stamp "ab122048". This
                    // matches what the write below stores, fileName + bytes.length, as long as the
                    // file was not changed.
                    String stamp = cacheFile.getName() + String.valueOf(cacheFile.length());
                    // can hit cache entry, should return immediately
                    if (entry.stamp.equals(stamp)) {
                        // and directly return decoded bitmap
                        Bitmap cachedBitmap = decodeFile(cacheFilePath);
                        if (cachedBitmap != null) {
                            return cachedBitmap;
                        }
                    }
                    // cache entry broken and pointed to broken file, so should remove last broken file
                    cacheFile.delete();
                }
                // broken entry, should remove last broken entry
                cache.removeEntry(entry);
            }

            // no [valid] cache entry/file
            byte[] bytes = downloadBytes(url);

            // A failed download returns null. Any broken file or entry was already removed above,
            // so the next call tries again.
            if (bytes == null) {
                return null;
            }

            try {
                FileOutputStream fileoutputstream = new FileOutputStream(cacheFile);
                try {
                    fileoutputstream.write(bytes);
                } finally {
                    fileoutputstream.close();
                }

                // The entry is recorded only after the file was fully written. If the write
                // throws, no entry is added and the bytes are still decoded and returned below.
                entry = new CacheEntry();
                entry.key = fileName;
                entry.stamp = fileName + bytes.length;
                cache.putEntry(entry);
            } catch (IOException e) {
                Logger.logException(e);
            }

            // return decoded bitmap
            return decodeBytes(bytes);
        }

        public static Bitmap loadScaled(Context context, String url, int width, int height) {
            // A width or height of zero or less skips scaling and uses the full-size cached load.
            if (width <= 0 || height <= 0) {
                // invalid size
                return loadCached(context, url);
            }

            // format cache file name
            String fileName = FileDataUtil.bytesToHex(FileDataUtil.digest(url.getBytes()));

            // check entry and entry's summary
            DiskImageCache cache = new DiskImageCache(context);
            String cacheFilePath = DiskImageCache.getImageDir(context) + fileName;
            File cacheFile = new File(cacheFilePath);
            CacheEntry entry = cache.getEntry(fileName);
            if (entry != null) {
                // check exists summary
                if (cacheFile.exists() && cacheFile.isFile()) {
                    String cacheHit = cacheFile.getName() + String.valueOf(cacheFile.length());
                    // can hit cache entry, should return immediately
                    if (entry.stamp.equals(cacheHit)) {
                        // and directly return decoded bitmap
                        Bitmap cachedBitmap = decodeScaledFile(cacheFile, width, height);
                        if (cachedBitmap != null) {
                            return cachedBitmap;
                        }
                    }
                    // cache entry broken and pointed to broken file, so should remove last broken file
                    cacheFile.delete();
                }
                // broken entry, should remove last broken entry
                cache.removeEntry(entry);
            }

            // no [valid] cache entry/file
            byte[] bytes = downloadBytes(url);

            if (bytes == null) {
                return null;
            }

            try {
                FileOutputStream fileoutputstream = new FileOutputStream(cacheFile);
                try {
                    fileoutputstream.write(bytes);
                } finally {
                    fileoutputstream.close();
                }

                entry = new CacheEntry();
                entry.key = fileName;
                entry.stamp = fileName + bytes.length;
                cache.putEntry(entry);

                // After a fresh download the bitmap is decoded from the file just written so it
                // can be subsampled. If writing failed, the full-size bytes are decoded instead
                // below.
                return decodeScaledFile(cacheFile, width, height);
            } catch (IOException e) {
                Logger.logException(e);
            }

            // return decoded bitmap
            return decodeBytes(bytes);
        }

        /**
         * Returns the whole response body, or null on any IOException, including a failed connect
         * or an error response. Connect and read timeouts are 15 seconds each, and redirects are
         * followed.
         */
        private static byte[] downloadBytes(String url) {
            byte[] fileBytes = null;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                URL _url = new URL(url);
                conn = (HttpURLConnection) _url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setInstanceFollowRedirects(true);

                inputStream = conn.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                inputStream.close();

                fileBytes = bos.toByteArray();
            } catch (IOException e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return fileBytes;
        }

        private static Bitmap decodeBytes(byte[] bytes) {

            Bitmap bmp = null;
            if (bytes == null) {
                return bmp;
            }

            // The rotation is read from the encoded bytes. A non-zero result rotates the decoded
            // bitmap by that many degrees with filtering, so the image shows upright.
            int degree = RotationUtil.getRotation(bytes);

            int count = 0;
            bmp = BitmapFactory.decodeByteArray(bytes, count, bytes.length - count);

            if (degree != 0 && bmp != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }

            return bmp;
        }

        private static Bitmap decodeFile(String cacheFilePath) {
            Bitmap cacheBitmap = null;
            // An empty path, a missing file or a read error gives null, which loadCached treats as
            // a broken cache file.
            if (!TextUtils.isEmpty(cacheFilePath)) {
                try {
                    FileInputStream fis = new FileInputStream(cacheFilePath);
                    byte[] dataBytes = FileDataUtil.readAllBytes(fis);
                    cacheBitmap = decodeBytes(dataBytes);
                } catch (FileNotFoundException e) {
                    Logger.logException(e);
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            return cacheBitmap;
        }

        private static Bitmap decodeScaledFile(File downFile, int width, int height) {
            try {
                int degree = RotationUtil.getRotation(downFile);
                // check width and height
                BitmapFactory.Options bfopt = new BitmapFactory.Options();
                // First pass reads only the image dimensions without allocating pixels.
                bfopt.inJustDecodeBounds = true;
                FileInputStream fis = new FileInputStream(downFile);
                BitmapFactory.decodeStream(fis, null, bfopt);
                fis.close();
                int w = bfopt.outWidth;
                int h = bfopt.outHeight;
                // decode inSampleSize
                int factor = 1;
                // The factor doubles while both halved sides stay larger than the target. Example:
                // 4000x3000 with target 500x500 goes to 2000x1500 (factor 2), then 1000x750
                // (factor 4). It stops there because 500 is not greater than 500, so the decoded
                // bitmap is about 1000x750, never smaller than the target on both sides.
                while (true) {
                    if (w / 2 > width && h / 2 > height) {
                        w = w / 2;
                        h = h / 2;
                        factor = factor * 2;
                    } else {
                        break;
                    }
                }
                bfopt = new BitmapFactory.Options();
                bfopt.inSampleSize = factor;
                fis = new FileInputStream(downFile);
                Bitmap cacheBitmap = BitmapFactory.decodeStream(fis, null, bfopt);

                fis.close();

                Matrix matrix = new Matrix();
                matrix.setRotate(degree);

                if (degree != 0) {
                    cacheBitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), matrix, true);
                }

                return cacheBitmap;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
