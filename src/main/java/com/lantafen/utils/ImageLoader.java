/*
 * DisplayImage either sets a cached bitmap at once, or shows the placeholder and queues load on a
 * shared pool of three threads. The loaded result is cached and then posted back to the main
 * thread. mWanted remembers the last URL asked for in each view, so when list rows reuse an
 * ImageView, a slow older load can't overwrite the newer picture. The cache and the pool are
 * static, so all ImageLoader instances share them.
 */
package com.lantafen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from URLs in ImageViews. The placeholder shows while a picture loads off the main
 * thread; the picture is decoded scaled down to about the requested size and cached in memory.
 */
public class ImageLoader {

    /**
     * Keyed by URL and size. Nothing in this class removes entries, so the map grows with every
     * distinct key.
     */
    private static final Map<String, Bitmap> sCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    /**
     * Weak keys let a discarded ImageView drop out of the map.
     */
    private final Map<ImageView, String> mWanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mPlaceholder;

    public ImageLoader(Context context, int placeholderId) {
        mPlaceholder = placeholderId;
    }

    public void DisplayImage(final String url, final ImageView imageView, final int requiredSize, final ProgressBar progressBar) {
        // Recorded before the cache check, so even a cache hit supersedes any load still pending
        // for this view.
        mWanted.put(imageView, url);
        // The same URL at size 20 and at size 40 gives two keys and two decodes.
        final String key = url + "@" + requiredSize;
        Bitmap cached = sCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            progressBar.setVisibility(View.GONE);
            return;
        }
        imageView.setImageResource(mPlaceholder);
        // A null or empty URL leaves the placeholder, and nothing is loaded.
        if (url == null || url.length() == 0) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, requiredSize);
                if (bitmap != null) {
                    // Cached even when the view has moved on, so the next request for this key is
                    // a hit.
                    sCache.put(key, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view that has since been given another URL is left alone, its progress
                        // bar included. Only the URL is compared, so a newer request for the same
                        // URL at another size still accepts this bitmap.
                        if (!url.equals(mWanted.get(imageView))) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        // On a failed load the progress bar goes away and the placeholder stays.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url, int requiredSize) {
        try {
            InputStream in = new URL(url).openStream();
            // The whole body is buffered because it is decoded twice, once for the bounds and once
            // for the pixels.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            // halve the size while both sides stay at or above the requested size
            int scale = 1;
            int width = bounds.outWidth;
            int height = bounds.outHeight;
            // A 200 x 100 picture at requiredSize 40 halves once, to 100 x 50 with scale 2, then
            // stops because 50 / 2 is below 40.
            while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            // Any failure, a non-image or an unreachable URL alike, gives null rather than an
            // exception.
            return null;
        }
    }
}
