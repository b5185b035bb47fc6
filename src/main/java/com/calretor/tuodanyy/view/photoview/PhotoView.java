/*
 * An ImageView that hands zooming, panning and tap handling to a PhotoViewAttacher created in its
 * constructor. Each image setter calls the attacher's update, so the base fit and any pending
 * scale are recomputed for the new image. The scale and tap setters only forward to the attacher.
 */
package com.calretor.tuodanyy.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calretor.tuodanyy.view.photoview.listener.OnSingleTapListener;

/**
 * 可缩放的图片控件: 双指缩放, 双击缩放, 单击回调
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attacher switches this view to matrix scaling and becomes its touch listener.
		// Replacing either one afterwards takes the image out of its control.
		attacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时attacher还未创建
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}

	public void setMaxScale(float maxScale) {
		attacher.setMaxScale(maxScale);
	}

	public void setMidScale(float midScale) {
		attacher.setMidScale(midScale);
	}

	public void setMinScale(float minScale) {
		attacher.setMinScale(minScale);
	}

	public void setScale(float scale, float focalX, float focalY) {
		attacher.setScale(scale, focalX, focalY);
	}

	public void setOnSingleTapConfirmed(OnSingleTapListener listener) {
		attacher.setOnSingleTapListener(listener);
	}
}
