/*
 * Turns raw touch events into drag deltas and pinch factors for an OnGestureListener. Pinches come
 * from a ScaleGestureDetector. Drags track the centroid of the fingers on screen, start only after
 * it moves past the touch slop, and then report the movement since the previous reported point.
 */
package com.calretor.tuodanyy.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * 拖动和双指缩放手势识别
 */
public class PhotoViewGestureHelper {

	/**
	 * 单击监听
	 */
	public interface OnSingleTapListener extends com.calretor.tuodanyy.view.photoview.listener.OnSingleTapListener {
	}

	interface OnGestureListener {
		void onDrag(float dx, float dy);

		void onScale(float scaleFactor, float focusX, float focusY);
	}

	private final ScaleGestureDetector scaleDetector;
	private final OnGestureListener listener;
	private final float touchSlop;
	private float lastX;
	private float lastY;
	private boolean dragging;

	PhotoViewGestureHelper(Context context, OnGestureListener listener) {
		this.listener = listener;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Non-finite factors are dropped so they never reach the listener's matrix.
				if (Float.isNaN(factor) || Float.isInfinite(factor)) {
					return false;
				}
				PhotoViewGestureHelper.this.listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		// 以所有手指的中点作为拖动位置, 抬起的手指不算
		int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i == skip) {
				continue;
			}
			sumX += ev.getX(i);
			sumY += ev.getY(i);
			count++;
		}
		if (count == 0) {
			return true;
		}
		float x = sumX / count;
		float y = sumY / count;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Re-anchoring when a finger lands or lifts stops the centroid jump from being
			// reported as a drag.
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastX;
			float dy = y - lastY;
			if (!dragging) {
				// The slop is measured from the down point or the last re-anchor, and once passed,
				// dragging stays on until UP or CANCEL. With a 24 px slop, a move of (18, 18) is
				// about 25.5 px and starts the drag.
				dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
			}
			if (dragging) {
				listener.onDrag(dx, dy);
				// The anchor moves only while dragging, so small moves below the slop add up
				// toward it.
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}
}
