/*
 * A single wheel of heights 140 to 220; confirm returns the raw number string at the selected
 * index.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;

import com.calretor.tuodanyy.R;

/**
 * 身高选择框(140-220cm), 回调不带单位的身高
 */
public class HeightPicker extends WheelPopup {
	/**
	 * 81 values from "140" to "220"; index 20 is "160", the fallback when height is not among
	 * them.
	 */
	private String[] values = range(null, 140, 220);
	private WheelView wheelView;
	private OnHeightSelectListener listener;

	public HeightPicker(Context context, String height, OnHeightSelectListener listener) {
		super(context, "身高");
		this.listener = listener;
		// 未填写时选中160
		wheelView = addWheel(labels(values, R.string.body_height_with_unit), indexOf(values, height, 20));
	}

	@Override
	protected void onConfirm() {
		if (listener != null) {
			listener.onSelected(values[wheelView.getCurrentItem()]);
		}
	}

	public interface OnHeightSelectListener {
		void onSelected(String h);
	}
}
