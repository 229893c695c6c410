/*
 * A caller passes a URL and a size to loadImage. A task on MyApplication's executor either fetches
 * the bytes with OkHttpUtil or reads the file, and BitmapUtil decodes them at the smaller of the
 * two sides. The task then posts back to the main thread, which drops the URL from taskCollection,
 * stores the bitmap in the static LruCache and calls the listener. Callers can use getBitmapCache
 * to check for a hit before loading.
 */
package game.chen.piece.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import game.chen.piece.MyApplication;
import game.chen.piece.util.BitmapUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Loads pictures by URL (http or https) or by local file path, on MyApplication's pool, one task
 * per URL, into a memory cache that every instance shares, and hands the result over on the main
 * thread.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    /**
     * The limit is an eighth of the heap in bytes, and sizeOf counts each bitmap by its byte
     * count, so both sides are in the same unit: a 256 MB heap gives 32 MB of bitmaps. The cache
     * is static, so every ImageDownloader shares it.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * Filled in loadImage and emptied in the posted main-thread step. A plain HashMap is used, so
     * loadImage has to run on the main thread to keep every access on one thread.
     */
    private final Map<String, Runnable> taskCollection = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface AsyncImageLoaderListener {
        void onImageLoader(Bitmap bitmap);
    }

    /**
     * The context is not kept or used.
     */
    public ImageDownloader(Context context) {
    }

    /**
     * Returns null for a URL that was never loaded, failed or was evicted, and does not start a
     * load.
     */
    public Bitmap getBitmapCache(String url) {
        return CACHE.get(url);
    }

    /**
     * The URLs being loaded now.
     */
    public Map<String, Runnable> getTaskCollection() {
        return taskCollection;
    }

    /**
     * Neither the cache nor taskCollection is checked here: two calls for one URL run two tasks,
     * and the second put replaces the first entry.
     */
    public void loadImage(final String url, final int width, final int height, final AsyncImageLoaderListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // The "http" prefix also matches https. Any other string is treated as a path
                    // on the device.
                    if (url.startsWith("http")) {
                        Response response = OkHttpUtil.getSync(url);
                        // Reads the whole body into memory and decodes it to the smaller side: a
                        // 400 by 300 request decodes for 300.
                        bitmap = BitmapUtil.decodeSampledBitmapFromResource(response.body().bytes(), Math.min(width, height));
                    } else {
                        bitmap = BitmapUtil.decodeSampledBitmapFromResource(url, Math.min(width, height));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "load failed: " + url, e);
                }
                final Bitmap result = bitmap;
                // Cache writes, map removal and the listener all happen on the main thread, so the
                // listener can touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The URL is removed even after a failure, so a later call can try it
                        // again.
                        taskCollection.remove(url);
                        // On failure the listener is never called, so the caller gets no signal.
                        if (result != null) {
                            CACHE.put(url, result);
                            listener.onImageLoader(result);
                        }
                    }
                });
            }
        };
        // Recorded before execute, so the entry exists before the task can finish and remove it.
        taskCollection.put(url, task);
        MyApplication.mExecutor.execute(task);
    }
}
