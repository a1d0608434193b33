package com.mivorio.dev438479.app413083;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One app-wide memory cache of the photos the screens show, keyed by asset name, sized to an
 * eighth of the app's memory class.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache(int maxBytes) {
        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String asset, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            instance = new ImageCache(activityManager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting the task, which loads the
     * asset into the cache and onto its view.
     */
    public BitmapDrawable getDrawable(String asset, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(asset);
        if (drawable == null) {
            task.start(this);
        }
        return drawable;
    }

    void put(String asset, BitmapDrawable drawable) {
        cache.put(asset, drawable);
    }
}
