/*
 * Keeps decoded bitmaps in memory keyed by url. Each bitmap is sized by its byte count, against a
 * budget of one eighth of the maximum heap.
 */
package com.obbedex.services.data.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by url, least recently used dropped first, within an eighth of the heap.
 */
public class MemoryCache {
    private final LruCache<String, Bitmap> cache;

    public MemoryCache() {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measures in bytes to match the byte-valued limit; counting entries instead would
                // make that budget meaningless.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String url) {
        return url == null ? null : cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
