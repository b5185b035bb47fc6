/*
 * Keeps one Bitmap in a static field that any code can read; each setImage call replaces the
 * previous one.
 */
package com.calretor.tuodanyy.util;

import android.graphics.Bitmap;

public class BitmapCache2 {
	
	private static Bitmap image = null;

	public static Bitmap getImage() {
		return image;
	}

	public static void setImage(Bitmap image) {
		BitmapCache2.image = image;
	}

}
