/*
 * Keeps a list of items in one encrypted file. Each subclass supplies the file path and how items
 * are matched, replaced and found. save reads and decrypts the whole file, updates the list and
 * rewrites it; get reads the same file and hands the decoded list to find.
 */
package com.obbedex.services.data.filecache;

import android.content.Context;

import com.obbedex.services.data.crypto.CryptoUtil;
import com.obbedex.services.data.crypto.FileDataUtil;
import com.obbedex.services.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class FileCache<T> {
    private Context context;

    public FileCache(Context context) {
        this.context = context;
    }

    public byte[] encrypt(byte[] data) {
        return CryptoUtil.encrypt(data, CryptoUtil.getKey(context));
    }

    public byte[] decrypt(byte[] data) {
        return CryptoUtil.decrypt(data, CryptoUtil.getKey(context));
    }

    public void save(T newItem) {
        byte[] bytes = readFile();
        ArrayList<T> items;
        // A missing, empty or undecodable file starts a new list, so the next write replaces
        // whatever was there.
        if (bytes == null || bytes.length == 0) {
            items = new ArrayList<>();
        } else {
            items = (ArrayList<T>) FileDataUtil.deserialize(bytes);
            if (items == null) {
                items = new ArrayList<>();
            }
        }

        // 确认是否已经存在一个相等 item
        if (containsItem(newItem, items)) {
            // A matching item is replaced in place, keeping the list order; a new one is appended
            // at the end.
            replaceItem(newItem, items);
        } else {
            items.add(newItem);
        }
        // 重新写入保存
        writeFile(FileDataUtil.serialize(items));
    }

    public T get(String typeFlag) {
        byte[] bytes = readFile();
        // Null is returned for no file, an empty file, or a list that fails to decode or is empty;
        // otherwise the subclass's find decides.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ArrayList<T> items = (ArrayList<T>) FileDataUtil.deserialize(bytes);
        if (items == null || items.isEmpty()) {
            return null;
        }
        return find(typeFlag, items);
    }

    private byte[] readFile() {
        byte[] bytes = null;
        File file = new File(getFilePath());
        // Null is returned when the path is not a regular file, when the file is empty, or when
        // reading fails.
        if (file.isFile()) {
            if (file.exists()) {
                long filelength = file.length();

                if (filelength > 0) {
                    try {
                        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                        byte[] buffer = new byte[(int) filelength];
                        while (in.read(buffer) != -1) { }
                        in.close();
                        // The entire file is decrypted at once: it holds one encrypted blob of the
                        // serialized list, not separate records.
                        bytes = decrypt(buffer);
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
        return bytes;
    }

    private boolean writeFile(byte[] bytes) {
        byte[] data = encrypt(bytes);
        // FileOutputStream opened without append mode truncates the file, so each write replaces
        // the whole stored list.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(getFilePath()))) {
            for (int i = 0; i < data.length - 1; i++) {
                out.write(data[i]);
            }
            out.write(data[data.length - 1]);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            Logger.logException(e);
        }
        return false;
    }

    protected abstract T find(String typeFlag, ArrayList<T> items);

    protected abstract void clear();

    protected abstract String getFilePath();

    protected abstract boolean containsItem(T itemA, ArrayList<T> items);

    protected abstract boolean replaceItem(T itemA, ArrayList<T> items);
}
