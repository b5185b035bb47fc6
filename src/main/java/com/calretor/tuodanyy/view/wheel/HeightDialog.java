package com.calretor.tuodanyy.view.wheel;

import android.content.Context;

import com.calretor.tuodanyy.R;

/**
 * 身高范围选择框(不限、140-220cm). 回调的每一端是"不限"或不带单位的身高
 */
public class HeightDialog extends WheelPopup {
	private String[] values;
	private WheelView fromWheel;
	private WheelView toWheel;
	private OnHeightSelectedListener listener;

	public HeightDialog(Context context, String from, String to, OnHeightSelectedListener listener) {
		super(context, "身高");
		this.listener = listener;
		values = range(context.getString(R.string.unlimited), 140, 220);
		String[] labels = labels(values, R.string.body_height_with_unit);
		// "0"、""不在选项中, 即为不限
		fromWheel = addWheel(labels, indexOf(values, from, 0));
		toWheel = addWheel(labels, indexOf(values, to, 0));
	}

	@Override
	protected void onConfirm() {
		int from = fromWheel.getCurrentItem();
		int to = toWheel.getCurrentItem();
		// 两端都有值时保证从小到大
		if (from > 0 && to > 0 && from > to) {
			int temp = from;
			from = to;
			to = temp;
		}
		if (listener != null) {
			listener.onSelected(values[from], values[to]);
		}
	}

	public interface OnHeightSelectedListener {
		void onSelected(String from, String to);
	}
}
