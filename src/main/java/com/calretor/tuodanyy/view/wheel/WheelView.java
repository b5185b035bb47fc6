/*
 * Presents the platform number picker through a wheel-style API. setViewAdapter copies each
 * adapter item's text into the picker's displayed values over the range 0..count-1. The current
 * item is simply the picker's value, so indices match adapter positions one-to-one.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.calretor.tuodanyy.view.wheel.adapter.ArrayWheelAdapter;

/**
 * 滚轮选择控件, 显示适配器中的各项
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 不弹出输入法
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setWrapSelectorWheel(false);
	}

	/**
	 * 可见项数由控件决定, 这里不改变
	 */
	public void setVisibleItems(int count) {
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		// An empty adapter still gets one row, with the empty text that getItemText returns for
		// index 0, so the maximum never drops below the minimum.
		int count = Math.max(1, adapter.getItemsCount());
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = adapter.getItemText(i).toString();
		}
		// Keeps the old selection when it still fits; for example, value 7 with 5 new items
		// becomes 4.
		int current = Math.min(getValue(), count - 1);
		// 先清掉旧的显示值, 否则项数变少时与取值范围不符
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(count - 1);
		setDisplayedValues(values);
		setValue(current);
		setWrapSelectorWheel(false);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}
