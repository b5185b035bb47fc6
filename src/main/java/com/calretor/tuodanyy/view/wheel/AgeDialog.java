package com.calretor.tuodanyy.view.wheel;

import android.content.Context;

import com.calretor.tuodanyy.R;

/**
 * 年龄范围选择框(不限、18-60岁). 回调的每一端是"不限"或不带单位的年龄
 */
public class AgeDialog extends WheelPopup {
	private String[] values;
	private WheelView fromWheel;
	private WheelView toWheel;
	private OnAgeSelectedListener listener;

	public AgeDialog(Context context, String from, String to, OnAgeSelectedListener listener) {
		super(context, "年龄");
		this.listener = listener;
		values = range(context.getString(R.string.unlimited), 18, 60);
		String[] labels = labels(values, R.string.age_with_unit);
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

	public interface OnAgeSelectedListener {
		void onSelected(String from, String to);
	}
}
