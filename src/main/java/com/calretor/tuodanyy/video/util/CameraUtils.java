/*
 * Static camera helpers: an API-level check, a camera's supported preview sizes, and a comparator
 * for sorting those sizes.
 */
package com.calretor.tuodanyy.video.util;

import android.hardware.Camera;
import android.os.Build;

import java.util.Comparator;
import java.util.List;

/**
 * 拍照工具
 * 
 */
public class CameraUtils {

	/**
	 * 判断操作系统
	 */
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 获取相机支持的预览尺寸
	 * 
	 */
	public static List<Camera.Size> getPreviewSizes(Camera camera) {
		return camera.getParameters().getSupportedPreviewSizes();
	}

	public static class CameraSizeComparator implements Comparator<Camera.Size> {

		// 重写compare方法
		@Override
		public int compare(Camera.Size size1, Camera.Size size2) {
			// Sorts by height, then width, both ascending: 640x480 comes before 1280x720, and
			// 640x480 before 720x480.
			if (size1.height != size2.height)
				return size1.height - size2.height;
			else
				return size1.width - size2.width;
		}
	}
}
