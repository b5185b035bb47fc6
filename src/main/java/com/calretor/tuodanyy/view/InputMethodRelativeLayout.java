/*
 * Detects whether the soft keyboard is showing by watching this layout's height change while its
 * width stays the same, and reports the result through a listener. onMeasure saves the incoming
 * measure specs, and onSizeChanged reuses them to measure again after it notifies the listener.
 */
package com.calretor.tuodanyy.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InputMethodRelativeLayout extends RelativeLayout {
	private OnSizeChangedListener sizeChangedListener; // 设置监听回调接口
	/**
	 * Used as the scale for the keyboard threshold: a drop of more than a quarter of this height
	 * counts as the keyboard opening.
	 */
	private int screenHeight; // 全屏高度
	private int measuredHeight;
	private int measuredWidth;
	private boolean keyboardShown = false; // 输入法键盘是否显示

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This constructor reads the screen height from the Activity's display.
		screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are raw measure specs, with the mode bits included, not pixel sizes.
        measuredWidth = widthMeasureSpec;
        measuredHeight = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 根据高度变化判断软键盘是否显示
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A change in width, such as a rotation, is ignored, and nothing happens until a listener
		// is set.
		if (sizeChangedListener != null && w == oldw) {
			// A zero on either side is the first layout or a detach, so there is no real
			// before-and-after height to compare.
			if (h == 0 || oldh == 0) {
				return;
			}
			// With a 1920 px screen the threshold is 480, so 1800 to 1000 reports shown. Any
			// growth, or a drop of 480 or less, reports hidden.
			if (h < oldh && Math.abs(h - oldh) > 1 * screenHeight / 4) {
				keyboardShown = true;
			} else {
				keyboardShown = false;
			}

			sizeChangedListener.onKeyboardChanged(keyboardShown);
			
			// 按新的尺寸重新测量
	        measure(measuredWidth-w+getWidth(), measuredHeight-h+getHeight());
		}
	}

	/**
	 * 设置监听回调
	 */
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}

	/**
	 * 软键盘变化监听回调接口
	 */
	public interface OnSizeChangedListener {
		public void onKeyboardChanged(boolean keyboardShown);
	}

}
