/*
 * Keeps decoded bitmaps in one process-wide memory cache, created lazily by the synchronized
 * getInstance; the least recently used entries are dropped when it is full.
 */
package com.jalterel.yanguang.common;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存: an LruCache of bitmaps, an eighth of the VM memory
 */
public class LruCacheHelper {

    private static LruCacheHelper instance;
    private final LruCache<String, Bitmap> mMemoryCache;

    private LruCacheHelper() {
        // Budget and sizeOf both count KB: a 256 MB max heap gives 32768 KB for bitmaps.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized LruCacheHelper getInstance() {
        if (instance == null) instance = new LruCacheHelper();
        return instance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, and a null key or bitmap is ignored.
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }
}
