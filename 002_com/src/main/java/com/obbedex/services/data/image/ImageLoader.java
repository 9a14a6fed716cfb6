/*
 * Loads bitmaps by URL for image views or callbacks, looking in an in-memory cache first and
 * otherwise running the load on a five-thread pool. Loaded results are posted back through a
 * Handler bound to the thread that built the loader, which must therefore have a Looper. For view
 * requests the view's tag holds the URL it was last asked to show. A request is dropped before
 * loading, after loading and again before delivery once the tag no longer matches its URL.
 */
package com.obbedex.services.data.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private MemoryCache memoryCache;
    private Map<ImageView, String> viewTags;
    private ExecutorService executor;
    private Handler handler;

    private Context context;

    public interface Callback {
        void onSuccess(Bitmap bitmap);
        void onFailure();
    }

    public static class DisplayOptions {
        private boolean resize = false;
        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        /**
         * -1 means no size. getBitmap only scales when both width and height are positive.
         */
        private int width = -1;
        private int height = -1;

        public DisplayOptions setResize(boolean resize) {
            this.resize = resize;
            return this;
        }

        public DisplayOptions setCacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /** Without resizing, the image is still kept in (and read from) the disk cache. */
        public DisplayOptions setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public DisplayOptions setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    public ImageLoader(Context context) {
        this.context = context;

        memoryCache = new MemoryCache();
        viewTags = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        executor = Executors.newFixedThreadPool(5);
        // The no-argument Handler binds to the current thread's Looper, so results and callbacks
        // run on the thread that created this loader.
        handler = new Handler();
    }

    public void display(String url, ImageView imageView, DisplayOptions options) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        viewTags.put(imageView, url);
        // On a memory hit the view is updated synchronously. Setting the tag also makes any
        // request still pending for this view with another URL stale.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setTag(url);
            imageView.setImageBitmap(bitmap);
        } else {
            scheduleDisplay(url, imageView, options);
        }
    }

    public void load(String url, Callback callback) {
        loadWithOptions(url, callback, null);
    }

    public void loadWithOptions(String url, Callback callback, DisplayOptions options) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL fails at once on the caller's thread, and the callback may be null.
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            if (callback != null) {
                callback.onSuccess(bitmap);
            }
        } else {
            scheduleLoad(url, callback, options);
        }
    }

    /**
     * Blocking load used by the worker threads. It chooses scaled disk load, plain disk cache or a
     * direct download from the options. Null options mean a direct download with no caching at
     * all.
     */
    public Bitmap getBitmap(String url, DisplayOptions options) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url)) {
            return bitmap;
        }

        if (options == null) {
            options = new DisplayOptions();
        }
        bitmap = memoryCache.get(url);
        if (bitmap == null) {
            if (options.resize) {
                if (options.width > 0 && options.height > 0) {
                    bitmap = DiskImageCache.BitmapLoader.loadScaled(context, url, options.width, options.height);
                } else {
                    bitmap = DiskImageCache.BitmapLoader.loadCached(context, url);
                }
            } else if (options.cacheOnDisk) {
                bitmap = DiskImageCache.BitmapLoader.loadCached(context, url);
            } else {
                bitmap = DiskImageCache.BitmapLoader.loadFromUrl(url);
            }

            // The result is stored in memory only on request, and under the URL alone, whatever
            // size was loaded.
            if (options.cacheInMemory) {
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    private void scheduleDisplay(String url, ImageView imageView, DisplayOptions options) {
        ImageRequest request = new ImageRequest(url, imageView, options);
        executor.submit(new LoadTask(request));
    }

    private void scheduleLoad(String url, Callback callback, DisplayOptions options) {
        ImageRequest request = new ImageRequest(url, callback, options);
        executor.submit(new LoadTask(request));
    }

    /**
     * A missing request or a view whose tag has moved on to another URL counts as stale.
     * Callback-only requests are never stale.
     */
    boolean isStale(ImageRequest request) {
        return request == null || request.isViewReused();
    }

    private class ImageRequest {
        public String url;
        public ImageView view;
        public DisplayOptions options;
        public Callback callback;

        public ImageRequest(String url, Callback callback, DisplayOptions options) {
            this.url = url;
            this.callback = callback;
            this.options = options;
        }

        public ImageRequest(String url, ImageView view, DisplayOptions options) {
            this.url = url;
            this.view = view;
            if (view != null) {
                // Tagging the view at request time makes it the latest request for that view, so
                // earlier requests for the same view with another URL become stale.
                this.view.setTag(url);
            }
            this.options = options;
        }

        public boolean isViewReused() {
            if (view != null) {
                // the view may have been reused for another url since the request was made
                try {
                    String tag = (String)view.getTag();
                    return !url.equals(tag);
                } catch (Exception e) {
                    return true;
                }
            }
            return false;
        }
    }

    class LoadTask implements Runnable {

        ImageRequest request;

        LoadTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                // skip requests whose view has been reused meanwhile
                if (isStale(request)) {
                    return;
                }

                Bitmap bitmap = getBitmap(request.url, request.options);
                // Checked again after the blocking load, because the view may have been rebound
                // while loading.
                if (isStale(request)) {
                    return;
                }
                ResultDelivery resultDelivery = new ResultDelivery(bitmap, request);
                handler.post(resultDelivery);
            } catch (Throwable t) {
                return;
            }
        }
    }

    class ResultDelivery implements Runnable {

        ImageRequest request;
        Bitmap bitmap;

        public ResultDelivery(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // Checked once more on the handler thread, because the tag can change between posting
            // and running.
            if (isStale(request)) {
                return;
            }
            // A null bitmap reports failure to callbacks only. For a view request the view is left
            // unchanged.
            if (bitmap == null) {
                if (request.callback != null) {
                    request.callback.onFailure();
                }
            } else {
                if (request.view != null) {
                    request.view.setImageBitmap(bitmap);
                }
                if (request.callback != null) {
                    request.callback.onSuccess(bitmap);
                }
            }
        }
    }
}
