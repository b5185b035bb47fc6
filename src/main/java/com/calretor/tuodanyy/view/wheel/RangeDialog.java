/*
 * Two wheels over the same values, the unlimited label and then min to max, preselected from the
 * given ends; confirm reports the two values, ordered when both are numbers.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;

import com.calretor.tuodanyy.R;

/**
 * 范围选择框(年龄、身高): 两个滚轮, 选项为不限和min到max. 回调的每一端是"不限"或不带单位的数值
 */
abstract class RangeDialog extends WheelPopup {
	private String[] values;
	private WheelView fromWheel;
	private WheelView toWheel;
	private OnRangeSelectedListener listener;

	RangeDialog(Context context, String title, int min, int max, int formatResId, String from, String to,
			OnRangeSelectedListener listener) {
		super(context, title);
		this.listener = listener;
		values = range(context.getString(R.string.unlimited), min, max);
		String[] labels = labels(values, formatResId);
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

	public interface OnRangeSelectedListener {
		void onSelected(String from, String to);
	}
}
