/*
 * Computes the image matrix for a zoomable ImageView from two parts: baseMatrix fits the drawable
 * centred in the padded view, and suppMatrix holds the user's zoom and pan on top of it. Touches
 * go to PhotoViewGestureHelper for drags and pinches, and to a GestureDetector for taps. Each
 * change to suppMatrix is followed by checkAndDisplayMatrix, which keeps the image centred or
 * edge-aligned and writes the combined matrix to the view. Drag handling also decides when the
 * parent may take the gesture, based on which horizontal edge the image touches.
 */
package com.calretor.tuodanyy.view.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * PhotoView的矩阵和手势处理: 图片先按fitCenter显示, 再叠加缩放和平移;
 * 双指缩放, 双击在 min -> mid -> max -> min 之间切换, 单击回调监听
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener,
		PhotoViewGestureHelper.OnGestureListener {

	/**
	 * 单击监听
	 */
	public interface OnSingleTapListener extends com.calretor.tuodanyy.view.photoview.listener.OnSingleTapListener {
	}

	/**
	 * Records which horizontal image edges sit on the view's edges after the last bounds check. A
	 * drag toward a touching edge releases the gesture to the parent.
	 */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];
	private final PhotoViewGestureHelper gestureHelper;
	private final GestureDetector gestureDetector;

	/**
	 * Scales are relative to the fitted size in baseMatrix, so 1.0 is the fitCenter size.
	 */
	private float minScale = 1.0f;
	private float midScale = 1.75f;
	private float maxScale = 3.0f;
	/**
	 * 设置图片之前调用setScale时记下的缩放, 图片到达后再应用
	 */
	private float pendingScale;
	private float pendingX;
	private float pendingY;
	/**
	 * Starts as both edges, so a drag before any bounds check passes the gesture to the parent.
	 */
	private int scrollEdge = EDGE_BOTH;
	private com.calretor.tuodanyy.view.photoview.listener.OnSingleTapListener singleTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		gestureHelper = new PhotoViewGestureHelper(imageView.getContext(), this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTapConfirmed();
					singleTapListener.onViewTap();
					singleTapListener.onSingleTap();
					singleTapListener.closeActivity();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// The 0.01 margin absorbs float error left by animation. A double tap at 1.0 goes
				// to mid, at 1.75 to max, and at 3.0 back to min.
				if (scale < midScale - 0.01f) {
					zoomTo(midScale, e.getX(), e.getY());
				} else if (scale < maxScale - 0.01f) {
					zoomTo(maxScale, e.getX(), e.getY());
				} else {
					zoomTo(minScale, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setMidScale(float midScale) {
		this.midScale = midScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * 按(focalX, focalY)缩放到scale; 图片未显示时先记下, 显示后生效
	 */
	public void setScale(float scale, float focalX, float focalY) {
		// The request is never cleared, so update reapplies it after every new image or size
		// change, not only the first.
		pendingScale = scale;
		pendingX = focalX;
		pendingY = focalY;
		if (hasImage()) {
			// setScale replaces any existing zoom and pan rather than multiplying them.
			suppMatrix.setScale(scale, scale, focalX, focalY);
			checkAndDisplayMatrix();
		}
	}

	public float getScale() {
		// Reads only the x scale of suppMatrix. Every scale applied here uses the same factor on
		// both axes, so x and y match.
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	public void setOnSingleTapListener(com.calretor.tuodanyy.view.photoview.listener.OnSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	/**
	 * 图片或控件大小变化后重新计算
	 */
	public void update() {
		if (!hasImage()) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, getViewWidth(), getViewHeight());
		// CENTER scales the image to fit inside the view, keeping its aspect ratio, and centres
		// it: a 1000x500 image in a 500x800 view becomes 500x250 at y offset 275.
		baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		// Resetting drops the old zoom and pan, and then any scale requested through setScale is
		// reapplied.
		suppMatrix.reset();
		if (pendingScale > 0) {
			suppMatrix.setScale(pendingScale, pendingScale, pendingX, pendingY);
		}
		checkAndDisplayMatrix();
	}

	private boolean hasImage() {
		Drawable drawable = imageView.getDrawable();
		// A drawable without an intrinsic size, or a view not yet laid out, counts as no image, so
		// matrix work waits until both exist.
		return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& getViewWidth() > 0 && getViewHeight() > 0;
	}

	private int getViewWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int getViewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a size change recomputes the fit; moving the view without resizing keeps the
		// current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without an image, returning false leaves touches to the view's default handling.
		if (!hasImage()) {
			return false;
		}
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 先由图片处理手势, 拖到边缘时再交给外层ViewPager
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A pinch that ended below minScale springs back to it, around the image's current
			// centre.
			if (getScale() < minScale) {
				RectF rect = getDisplayRect();
				zoomTo(minScale, rect.centerX(), rect.centerY());
			}
			break;
		}
		gestureHelper.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// Consuming every event keeps the following MOVE and UP events coming to this listener.
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Translation is skipped during a pinch, because the pinch focus already moves the image.
		if (gestureHelper.isScaling()) {
			return;
		}
		suppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		ViewParent parent = imageView.getParent();
		// Releases the parent only when a drag pulls the image away from an edge it touches. At
		// the left edge that is a rightward move of at least 1 px, and at the right edge a
		// leftward one. When the image is no wider than the view, any drag releases it.
		if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
				|| (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Growth is allowed only below maxScale, and shrinking only above 75% of minScale. With
		// min 1.0, shrinking stops once the scale reaches 0.75, and the spring-back on release
		// restores 1.0.
		if ((scale < maxScale || scaleFactor < 1f) && (scale > minScale * 0.75f || scaleFactor > 1f)) {
			suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private void zoomTo(final float target, final float focusX, final float focusY) {
		ValueAnimator animator = ValueAnimator.ofFloat(getScale(), target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame applies the ratio of the animated value to the current scale, so
				// after each frame the scale equals the animated value. For example, current 1.2
				// and animated 1.5 apply a factor of 1.25.
				float factor = (Float) animation.getAnimatedValue() / getScale();
				suppMatrix.postScale(factor, factor, focusX, focusY);
				checkAndDisplayMatrix();
			}
		});
		animator.start();
	}

	private RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		// The drawn matrix is baseMatrix followed by the user's zoom and pan. The returned rect is
		// the shared displayRect field and is overwritten on the next call.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/**
	 * 限制平移范围: 图片小于控件时居中, 大于控件时不露出空白
	 */
	private void checkAndDisplayMatrix() {
		if (!hasImage()) {
			return;
		}
		RectF rect = getDisplayRect();
		int viewWidth = getViewWidth();
		int viewHeight = getViewHeight();
		float dx = 0, dy = 0;
		// Vertically, an image no taller than the view is centred, and a taller one is pulled back
		// so no gap shows. A view of 800 with an image 250 tall at top 100 gives dy = 275 - 100 =
		// 175.
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
			scrollEdge = EDGE_BOTH;
		} else if (rect.left > 0) {
			dx = -rect.left;
			scrollEdge = EDGE_LEFT;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			// When the image overflows both sides, an edge counts as reached only when it is
			// exactly aligned; otherwise neither edge is free.
			scrollEdge = rect.left >= 0 ? EDGE_LEFT : (rect.right <= viewWidth ? EDGE_RIGHT : EDGE_NONE);
		}
		suppMatrix.postTranslate(dx, dy);
		// Recomputes drawMatrix with the correction before it is set on the view.
		getDisplayRect();
		imageView.setImageMatrix(drawMatrix);
	}
}
