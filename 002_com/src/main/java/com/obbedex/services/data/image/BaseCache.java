package com.obbedex.services.data.image;

import android.content.Context;

import com.obbedex.services.data.crypto.CryptoUtil;

import java.io.File;

/**
 * Base of the disk caches: their folder under the app's cache dir, and the encoding of their
 * index files (encrypted with the stores' key).
 */
public class BaseCache {
    protected Context context;

    public BaseCache(Context context) {
        this.context = context;
    }

    protected byte[] encode(byte[] data) {
        return CryptoUtil.encrypt(data, CryptoUtil.getKey(context));
    }

    protected byte[] decode(byte[] data) {
        return CryptoUtil.decrypt(data, CryptoUtil.getKey(context));
    }

    public static class StorageDirs {
        /**
         * The cache root, ending with a separator.
         */
        public static String getCacheRoot(Context context) {
            return context.getCacheDir() + File.separator + "mumu_sdk" + File.separator;
        }

        public static String getFile(Context context, String name) {
            return getCacheRoot(context) + name;
        }

        public static void ensureDir(Context context) {
            new File(getCacheRoot(context)).mkdirs();
        }
    }
}
