package com.Bralatro.iMeter.sketch3.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.Bralatro.iMeter.sketch3.util.Trace;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures from web addresses off the main thread and keeps the ones fetched, so a second
 * request for the same address is answered at once.
 */
public class AsyncPictureLoader {
    private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        /**
         * Called on the main thread; imageDrawable is null when the fetch failed.
         */
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * Returns the cached picture of url, or null and fetches it in the background, then calls
     * callback on the main thread. reload skips the cached copy.
     */
    public Drawable loadDrawable(final String url, final Context context, boolean reload, final ImageCallback callback) {
        SoftReference<Drawable> cached = imageCache.get(url);
        if (!reload && cached != null && cached.get() != null) {
            return cached.get();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = fetch(url, context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null) {
                            imageCache.put(url, new SoftReference<Drawable>(drawable));
                        }
                        callback.imageLoaded(drawable, url);
                    }
                });
            }
        }).start();
        return null;
    }

    private static Drawable fetch(String url, Context context) {
        try {
            InputStream is = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            Trace.e("AsyncPictureLoader " + url + ": " + e.getMessage());
            return null;
        }
    }
}
