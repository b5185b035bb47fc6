package com.calretor.tuodanyy.video.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Recycles its bitmap only when no cache or view references it and it has been shown at least
 * once.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    /** 缓存引用计数*/
    private int cacheRefCount = 0;

    /**  显示引用计数 */
    private int displayRefCount = 0;

    // 标识该图片初始状态并未显示
    private boolean hasBeenDisplayed;

    /**
     * Notify the drawable that the displayed state has changed. Internally a
     * count is kept so that the drawable knows when it is no longer being
     * displayed.
     *
     * @param isDisplayed - Whether the drawable is being displayed or not
     */
    public void setIsDisplayed(boolean isDisplayed) {
        // Counts change under this lock; checkState takes the same lock again afterwards.
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                // An unmatched hide can push the count below zero; checkState tests <= 0, so that
                // still counts as unreferenced.
                displayRefCount--;
            }
        }

        // 检查引用计数，必要时回收
        checkState();
    }

    /**
     * Notify the drawable that the cache state has changed. Internally a count
     * is kept so that the drawable knows when it is no longer being cached.
     *
     * @param isCached - Whether the drawable is being cached or not
     */
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                cacheRefCount++;
            } else {
                cacheRefCount--;
            }
        }

        checkState();
    }

    /**
     * 检查状态
     */
    private synchronized void checkState() {
        // 当缓存引用为0、视图显示引用为0且该图片展示过、并且bitmap可用

        if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed
                && hasValidBitmap()) {

            // 回收
            getBitmap().recycle();
        }
    }

    /**
     * Check if the drawable has a valid bitmap.
     *
     */
    private synchronized boolean hasValidBitmap() {
        // An already recycled bitmap counts as invalid, so recycle is never called on it twice.
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
