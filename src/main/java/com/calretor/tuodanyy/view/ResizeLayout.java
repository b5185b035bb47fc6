package com.calretor.tuodanyy.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出、收起和高度变化的布局.
 * 软键盘高度按窗口可见区域的变化计算; 键盘弹出期间布局保持原高度,
 * 由底部的表情面板占住键盘的位置(adjustResize时也不会被压缩)
 */
public class ResizeLayout extends RelativeLayout {
	private OnResizeListener resizeListener;
	/** 无键盘时可见区域的底部 */
	private int maxVisibleBottom;
	/** 当前键盘高度, 0为未弹出 */
	private int keyboardHeight;
	/** 无键盘时的布局高度 */
	private int fullHeight;
	private final Rect visibleRect = new Rect();

	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			checkKeyboard();
		}
	};

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.resizeListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (keyboardHeight == 0 && !isKeyboardVisible()) {
			fullHeight = height;
		} else if (height < fullHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean isKeyboardVisible() {
		getWindowVisibleDisplayFrame(visibleRect);
		int height = maxVisibleBottom - visibleRect.bottom;
		return height > 0 && height >= maxVisibleBottom / 5;
	}

	private void checkKeyboard() {
		getWindowVisibleDisplayFrame(visibleRect);
		if (visibleRect.bottom > maxVisibleBottom) {
			maxVisibleBottom = visibleRect.bottom;
		}
		int height = maxVisibleBottom - visibleRect.bottom;
		// 小于可见区域1/5的变化不算键盘
		if (height < maxVisibleBottom / 5) {
			height = 0;
		}
		if (height == keyboardHeight) {
			return;
		}
		int oldHeight = keyboardHeight;
		keyboardHeight = height;
		if (height == 0) {
			requestLayout();
		}
		if (resizeListener == null) {
			return;
		}
		if (oldHeight == 0) {
			resizeListener.onFirstHeightMatched(height);
			resizeListener.onSoftKeyboardPop(height);
		} else if (height == 0) {
			resizeListener.onLastHeightMatched(oldHeight);
			resizeListener.onSoftKeyboardClose(oldHeight);
		} else {
			resizeListener.onHeightChanged(height);
			resizeListener.onSoftKeyboardHeightChanged(height);
		}
	}

	/**
	 * 软键盘监听, 参数为键盘高度(px). 各页面用不同的方法名接收同一事件, 每个事件的两个方法都会调用
	 */
	public interface OnResizeListener {

		/** 软键盘弹出 */
		default void onFirstHeightMatched(int height) {
		}

		/** 软键盘收起 */
		default void onLastHeightMatched(int height) {
		}

		/** 软键盘高度变化 */
		default void onHeightChanged(int height) {
		}

		default void onSoftKeyboardPop(int height) {
		}

		default void onSoftKeyboardClose(int height) {
		}

		default void onSoftKeyboardHeightChanged(int height) {
		}
	}
}
