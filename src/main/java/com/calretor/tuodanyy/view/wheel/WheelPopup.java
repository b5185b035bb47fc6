/*
 * Base popup that inflates the shared wheel layout, sets its title, and wires cancel to dismiss
 * and confirm to onConfirm followed by dismiss. Subclasses add wheels in their constructors
 * through addWheel and read them in onConfirm. The static helpers range and indexOf, and the
 * instance helper labels, build and look up the string arrays those wheels show.
 */
package com.calretor.tuodanyy.view.wheel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.popup.BasePopupWindow;
import com.calretor.tuodanyy.view.wheel.adapter.ArrayWheelAdapter;

/**
 * 底部弹出的滚轮选择框: 标题栏(取消、标题、确定)和一至三个滚轮, 滚轮在代码里加入.
 * 确定时回调后关闭, 取消或点击外部只关闭
 */
abstract class WheelPopup extends BasePopupWindow {
	private LinearLayout wheelLayout;

	WheelPopup(Context context, String title) {
		// The context must be an Activity, like the other popups.
		super((Activity) context, R.layout.ppw_wheel);
		CommonUtils.hideSoftInput(context);
		TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
		titleView.setText(title);
		wheelLayout = (LinearLayout) contentView.findViewById(R.id.ll_wheels);

		contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		contentView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onConfirm runs before dismiss, so subclasses read wheel positions while the
				// popup is still showing.
				onConfirm();
				dismiss();
			}
		});
	}

	/**
	 * 添加一个滚轮
	 */
	protected WheelView addWheel(String[] items, int current) {
		WheelView wheelView = new WheelView(activity);
		wheelView.setViewAdapter(new ArrayWheelAdapter<String>(activity, items));
		wheelView.setCurrentItem(current);
		// Zero width with weight 1 gives each wheel an equal share of the row.
		wheelLayout.addView(wheelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheelView;
	}

	/**
	 * 返回item在items中的位置, 没有时返回defaultIndex
	 */
	protected static int indexOf(String[] items, String item, int defaultIndex) {
		for (int i = 0; i < items.length; i++) {
			// items[i].equals(item) is false for a null item, so null yields defaultIndex.
			if (items[i].equals(item)) {
				return i;
			}
		}
		return defaultIndex;
	}

	/**
	 * 返回 [first, from, from + 1, ..., to], first为null时不含它
	 */
	protected static String[] range(String first, int from, int to) {
		int offset = first == null ? 0 : 1;
		// Example: range(label, 18, 20) gives [label, "18", "19", "20"], four entries; with a null
		// first it gives three.
		String[] values = new String[to - from + 1 + offset];
		if (first != null) {
			values[0] = first;
		}
		for (int i = from; i <= to; i++) {
			values[i - from + offset] = String.valueOf(i);
		}
		return values;
	}

	/**
	 * 按格式显示各个数值, 第一项为"不限"时原样显示
	 */
	protected String[] labels(String[] values, int formatResId) {
		String[] labels = new String[values.length];
		String unlimited = activity.getString(R.string.unlimited);
		for (int i = 0; i < values.length; i++) {
			// Any value equal to the unlimited string is kept as is; every other value is passed
			// to the format resource as its argument.
			labels[i] = values[i].equals(unlimited) ? unlimited : activity.getString(formatResId, values[i]);
		}
		return labels;
	}

	/**
	 * 点击确定
	 */
	protected abstract void onConfirm();
}
