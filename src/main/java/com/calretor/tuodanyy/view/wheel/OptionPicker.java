/*
 * A single wheel over the caller's items, titled from a string resource; confirm reports the text
 * of the selected item.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;

/**
 * 单项选择框, 选中当前值(不在选项中时选中第一项)
 */
public class OptionPicker extends WheelPopup {
	private String[] items;
	private WheelView wheelView;
	private OnOptionSelectListener listener;

	public OptionPicker(Context context, String current, String[] items, int titleResId,
			OnOptionSelectListener listener) {
		super(context, context.getString(titleResId));
		this.items = items;
		this.listener = listener;
		// indexOf compares by equals, so a null or unmatched current falls back to index 0.
		wheelView = addWheel(items, indexOf(items, current, 0));
	}

	@Override
	protected void onConfirm() {
		if (listener != null) {
			listener.onSelected(items[wheelView.getCurrentItem()]);
		}
	}

	public interface OnOptionSelectListener {
		void onSelected(String selected);
	}
}
