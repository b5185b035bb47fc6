/*
 * Keeps decoded bitmaps in one process-wide LruCache keyed by path. When the total byte size
 * passes the limit, the least recently used entries are evicted. get ignores null keys, and put
 * ignores null keys or bitmaps.
 */
package com.calretor.tuodanyy.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天图片和视频缩略图的内存缓存，按路径保存，最多占用可用内存的八分之一。
 */
public class BitmapCache {

    private static BitmapCache instance = null;
    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // The limit is in bytes; for example, a 256 MB heap gives a 32 MB cache.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size is counted in bytes to match the byte limit. For example, a 100x100
                // ARGB_8888 bitmap counts 400 row bytes times 100, which is 40,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * 没有缓存时返回null
     */
    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values.
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
