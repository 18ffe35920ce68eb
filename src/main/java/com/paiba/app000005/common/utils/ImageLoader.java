/*
 * Keeps decoded bitmaps in a process-wide LruCache keyed by URL and fetches misses on a
 * three-thread pool through the shared HttpPostRequest client. Each ImageView is tagged with the
 * URL it last asked for. A finished download is applied on the main thread only when that tag
 * still matches, so a recycled list row never shows a picture meant for an earlier URL.
 */
package com.paiba.app000005.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.paiba.app000005.common.http.HttpPostRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/** Loads image URLs off the main thread into a memory cache; the placeholder shows meanwhile and on failure. */
public class ImageLoader {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static LruCache<String, Bitmap> cache = new LruCache<>(8 << 20);

    public static void init(Context ctx) {
        // getMemoryClass is in megabytes, and shifting left by 17 multiplies by 1024*1024/8,
        // giving an eighth of the app's heap: 256 MB yields 32 MiB. init swaps in a new cache, so
        // anything cached before it is dropped.
        int bytes = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() << 17;
        cache = new LruCache<String, Bitmap>(bytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static void display(ImageView view, String url) {
        display(view, url, 0);
    }

    public static void display(final ImageView view, final String url, final int placeholder) {
        if (view == null) return;
        view.setTag(url);
        // A null URL skips the cache lookup, then reaches the empty check below and keeps only the
        // placeholder.
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // A placeholder of 0 leaves whatever image the view already had.
        if (placeholder != 0) view.setImageResource(placeholder);
        if (TextUtils.isEmpty(url)) return;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (Response response = HttpPostRequest.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) {
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception ignored) {
                }
                final Bitmap result = bitmap;
                if (result != null) cache.put(url, result);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && url.equals(view.getTag())) view.setImageBitmap(result);
                    }
                });
            }
        });
    }
}
