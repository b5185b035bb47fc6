/*
 * An AutoCompleteTextView that filters for any input length, including empty text. The other
 * overrides only pass through to the parent class.
 */
package com.calretor.tuodanyy.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 自动提示的输入框类
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context) {
		super(context);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 始终返回true，输入为空时也进行过滤
	@Override
	public boolean enoughToFilter() {
		// Skips the usual minimum-characters threshold, so suggestions can appear before anything
		// is typed.
		return true;
	}

	// 需要过滤的时候调用
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// Passes straight through and adds no behaviour.
		super.performFiltering(text, keyCode);
	}

	// 焦点变化
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
}
