// Stand-in for the Weibo SDK image object (com.sina.weibo.sdk.api.ImageObject); a(Bitmap) sets the image.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    public void a(Bitmap image) {
        this.image = image;
    }
}
