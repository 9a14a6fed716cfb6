/*
 * Persists event and session log records, one file per type. Each record is serialized, followed
 * by a 16-byte digest, encrypted with AesUtil keyed by the device id, and followed by a fixed
 * delimiter byte sequence. A lazily created single instance holds both file paths, which are
 * derived once from the package name, the app key and the type. Loading reads the whole file,
 * splits it on the delimiter and rebuilds records through RecordFactory. It also merges in records
 * from an older location under the app's files directory, deletes that old file and writes the
 * combined list back. Removal either rewrites the file as a whole or deletes it.
 */
package com.netease.mcount.log;

import android.content.Context;

import com.obbedex.services.data.image.BaseCache;
import com.netease.mcount.util.AesUtil;
import com.netease.mcount.util.DeviceId;
import com.netease.mcount.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LogStore {

    /**
     * The context from the first call is kept in the static field, and the arguments of later
     * calls are ignored.
     */
    public static LogStore getInstance(Context context) {
        if (instance == null) {
            instance = new LogStore(context);
        }
        return instance;
    }

    /**
     * Both paths are computed once here, so a later change to the stored app key does not move the
     * files.
     */
    private LogStore(Context context) {
        this.context = context;
        eventLogPath = buildLogPath(context, getLogDir(), "event");
        sessionLogPath = buildLogPath(context, getLogDir(), "session");
        delimiter = Logger.decode(296820617620323457L);
    }

    /**
     * An unknown type yields an empty path, which names no existing file, so reads return null and
     * clearRecords does nothing.
     */
    private String getPathForType(String type) {
        if ("event".equals(type)) {
            return eventLogPath;
        }
        else if ("session".equals(type)) {
            return sessionLogPath;
        }
        else {
            return "";
        }
    }

    /**
     * Checks only the current event and session files, not the legacy location.
     */
    public boolean isEmpty() {
        File eventFile = new File(this.eventLogPath);
        File sessionFile = new File(this.sessionLogPath);
        return !eventFile.exists() && !sessionFile.exists();
    }

    private String getLogDir() {
        return buildLogDir(BaseCache.Storage.getRootPath(context));
    }

    private String buildLogDir(String rootPath) {
        return rootPath + File.separator + "netease" + File.separator + "MCount" + File.separator + "logs" + File.separator;
    }

    /**
     * The file name is the hex digest of "<package>.<appKey>.<type>" followed by ".log", so each
     * app key and type gets its own file.
     */
    private String buildLogPath(Context context, String dir, String logType) {
        AppKeyReader appkeyReader = new AppKeyReader(context);
        String appKey = appkeyReader.getAppKey();
        return dir + Logger.toHex(Logger.digest((context.getPackageName() + "." + appKey + "." + logType).getBytes())) + ".log";
    }

    private boolean ensureLogDir() {
        boolean bln = false;
        try {
            File dir = new File(getLogDir());
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return bln;
                }
            }
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    /**
     * Returns null when neither location holds a readable record. Legacy records are appended
     * after the current ones and written straight to the new path.
     */
    public List<LogRecord> loadRecords(String logType) {
        List<LogRecord> records = readRecords(getPathForType(logType), logType);
        List<LogRecord> legacyRecords = loadLegacyRecords(logType);
        if (legacyRecords != null) {
            if (records == null) {
                records = new ArrayList<>();
            }
            records.addAll(legacyRecords);
            this.writeRecords(records, logType);
        }

        return records;
    }

    /**
     * Returns the legacy records only if the old file was read and then deleted. If deletion fails
     * it returns null, so the same records are not merged again on a later load.
     */
    private List<LogRecord> loadLegacyRecords(String logType) {
        // adapter to old log file
        List<LogRecord> result = null;

        String dir = buildLogDir(context.getFilesDir().getPath());
        String path = buildLogPath(context, dir, logType);
        List<LogRecord> records = readRecords(path, logType);
        if (records != null) {
            File oldFile = new File(path);
            if (oldFile.exists()) {
                if (oldFile.delete()) {
                    result = records;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the file is missing, when no delimiter-terminated record is found (the
     * file is then deleted as corrupt), or on an IOException or NullPointerException anywhere in
     * the loop.
     */
    private List<LogRecord> readRecords(String path, String logType) {
        int begin = 0;
        int end = 0;
        List<LogRecord> records = new ArrayList<>();
        try {
            File logFile = new File(path);
            if (!logFile.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(logFile);
            try {
            byte[] data = new byte[fis.available()];
            fis.read(data);

            while (true) {
                // find index of delimiter
                end = indexOfDelimiter(data, begin);
                // The loop stops when no further delimiter exists or when a delimiter sits at
                // index 0, and any bytes after the last delimiter are ignored.
                if (end <= 0)
                    break;

                byte[] buffer = new byte[end - begin];
                copyBytes(data, begin, end, buffer, 0);
                LogRecord record = RecordFactory.create(logType, decrypt(buffer));
                records.add(record);
                // For a delimiter of length d found at index 100, the next record starts at 100 +
                // d.
                begin = end + delimiter.length;
            }
            } finally {
                fis.close();
            }

            // file corrupted
            if (records.size() < 1) {
                logFile.delete();
                records = null;
            }
        } catch (IOException e) {
            Logger.logException(e);
            records = null;
        } catch (NullPointerException e) {
            records = null;
        }

        return records;
    }

    /**
     * The file is deleted outright, without matching, when nothing is stored or when the removal
     * list is at least as long as the stored list. Otherwise each record to remove drops at most
     * one equal stored record, and the file is rewritten only if something matched.
     */
    public void removeRecords(List<LogRecord> recordsToRemove, String logType) {
        boolean isModified = false;
        if (recordsToRemove == null || recordsToRemove.size() < 1) {
            return;
        }

        List<LogRecord> currentRecords = readRecords(getPathForType(logType), logType);
        if (currentRecords == null || recordsToRemove.size() >= currentRecords.size()) {
            this.clearRecords(logType);
            return;
        }

        for (LogRecord recordToRemove : recordsToRemove) {
            Iterator<LogRecord> iterator = currentRecords.iterator();
            while (iterator.hasNext()) {
                if (recordToRemove.equals(iterator.next())) {
                    iterator.remove();
                    isModified = true;
                    break;
                }
            }
        }

        if (isModified) {
            writeRecords(currentRecords, logType);
        }
    }

    /**
     * Does nothing if the directory cannot be made or the list is null. The old file is deleted
     * first. If that deletion fails, nothing is written and the old file stays. An empty buffer
     * leaves no file.
     */
    private void writeRecords(List<LogRecord> records, String type) {
        if (!ensureLogDir())
            return;

        if (records == null) {
            return;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            for (LogRecord record : records) {
                // Each record is stored as its encrypted bytes followed by the delimiter, matching
                // the split done in readRecords.
                byteArrayOutputStream.write(encrypt(record.serialize()));
                byteArrayOutputStream.write(delimiter);
            }

            File logFile = new File(getPathForType(type));
            if (logFile.exists() && !logFile.delete() || byteArrayOutputStream.size() < 1) {
                byteArrayOutputStream.close();
                return;
            }
            FileOutputStream output = new FileOutputStream(logFile);
            try {
                byteArrayOutputStream.writeTo(output);
            } finally {
                output.close();
            }

            byteArrayOutputStream.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    public void clearRecords(String type) {
        File logFile = new File(getPathForType(type));
        if (logFile.exists()) {
            logFile.delete();
        }
    }

    /**
     * Returns first index of the delimiter in source array starting from specific pos.
     *
     * @param source Array you want to search the delimiter in.
     * @param pos    Start index.
     * @return index of the delimiter in source array, or -1.
     */
    private int indexOfDelimiter(byte[] source, int pos) {
        // Returns -1 when fewer than delimiter.length bytes remain from pos. Otherwise it scans
        // one byte at a time up to the last position where a full delimiter fits.
        if (source == null || source.length < pos + delimiter.length) {
            return -1;
        }
        while (pos <= source.length - delimiter.length) {
            if (matchesDelimiterAt(source, pos)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    private boolean matchesDelimiterAt(byte[] source, int begin) {
        if (source.length < begin + delimiter.length) {
            return false;
        }
        for (int i = 0; i < delimiter.length; i++) {
            if (delimiter[i] != source[begin + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies source[begin, end) into target starting at position and returns target, or returns
     * null for an empty range. The target must be large enough to hold the copied bytes.
     */
    private byte[] copyBytes(byte[] source, int begin, int end, byte[] target, int position) {
        if (end - begin <= 0) {
            return null;
        }
        for (int i = begin; i < end; i++) {
            target[i - begin + position] = source[i];
        }
        return target;
    }

    /**
     * Appends the first 16 digest bytes of the plain data and then encrypts the whole buffer; for
     * example, a 40-byte serialized record becomes 56 bytes before encryption.
     */
    private byte[] encrypt(byte[] data) {
        byte[] digest = Logger.digest(data);
        byte[] origin = new byte[data.length + 16];
        copyBytes(data, 0, data.length, origin, 0);
        copyBytes(digest, 0, 16, origin, data.length);

        byte[] encrypted = AesUtil.encrypt(origin, DeviceId.getDeviceId(context));
        return encrypted;
    }

    /**
     * Reverses encrypt and returns null if decryption fails, if no bytes precede the 16-byte
     * digest, or if the stored digest does not match the digest of the data bytes. For example, 56
     * decrypted bytes yield 40 bytes of data.
     */
    private byte[] decrypt(byte[] data) {
        byte[] decrypted = AesUtil.decrypt(data, DeviceId.getDeviceId(context));
        if (decrypted == null) {
            return null;
        }

        // data length check
        int origLen = decrypted.length - 16;
        if (origLen <= 0)
            return null;

        byte[] bin = new byte[origLen];
        copyBytes(decrypted, 0, origLen, bin, 0);

        // digest check
        byte[] digest = new byte[16];
        copyBytes(decrypted, decrypted.length - 16, decrypted.length, digest, 0);
        if (!Arrays.equals(digest, Logger.digest(bin))) {
            return null;
        }
        return bin;
    }

    private byte[] delimiter;

    private Context context;
    private String eventLogPath;
    private String sessionLogPath;

    private static LogStore instance = null;
}
