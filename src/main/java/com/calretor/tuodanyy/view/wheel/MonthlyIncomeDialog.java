/*
 * One wheel of five income brackets, optionally preceded by the unlimited label, reporting the
 * selected position and its label.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;

import com.calretor.tuodanyy.R;

/**
 * 月收入选择框. withUnlimited为true时第一项为"不限";
 * 回调选中项的位置和文字(服务器按"不限"为0、其余从1起编号)
 */
public class MonthlyIncomeDialog extends WheelPopup {
	private static final String[] INCOMES = { "2000元以下", "2000-5000元", "5000-10000元", "10000-20000元",
			"20000元以上" };
	private String[] labels;
	private WheelView wheelView;
	private OnMonthlyIncomeSelectedListener listener;

	public MonthlyIncomeDialog(Context context, String current, boolean withUnlimited,
			OnMonthlyIncomeSelectedListener listener) {
		super(context, "月收入");
		this.listener = listener;
		if (withUnlimited) {
			// With the unlimited entry, every bracket moves down one index: the first bracket is 1
			// here and 0 without it, so the reported index depends on withUnlimited.
			labels = new String[INCOMES.length + 1];
			labels[0] = context.getString(R.string.unlimited);
			System.arraycopy(INCOMES, 0, labels, 1, INCOMES.length);
		} else {
			labels = INCOMES;
		}
		// A current value not found among the labels selects the first item.
		wheelView = addWheel(labels, indexOf(labels, current, 0));
	}

	@Override
	protected void onConfirm() {
		if (listener != null) {
			int index = wheelView.getCurrentItem();
			listener.onSelected(index, labels[index]);
		}
	}

	public interface OnMonthlyIncomeSelectedListener {
		void onSelected(int index, String label);
	}
}
