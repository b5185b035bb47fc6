package com.calretor.tuodanyy.view.wheel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.wheel.adapter.ArrayWheelAdapter;

/**
 * 底部弹出的滚轮选择框: 标题栏(取消、标题、确定)和一至三个滚轮, 界面在代码里生成.
 * 确定时回调后关闭, 取消或点击外部只关闭
 */
abstract class WheelPopup extends PopupWindow {
	protected Activity activity;
	private LinearLayout wheelLayout;

	WheelPopup(Context context, String title) {
		// The context must be an Activity, like the other popups.
		super(context);
		this.activity = (Activity) context;
		CommonUtils.hideSoftInput(context);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView cancelView = new TextView(context);
		cancelView.setText(R.string.cancel);
		cancelView.setPadding(padding, padding, padding, padding);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		TextView confirmView = new TextView(context);
		confirmView.setText(R.string.confirm);
		confirmView.setPadding(padding, padding, padding, padding);
		titleBar.addView(cancelView);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		titleBar.addView(confirmView);
		rootLayout.addView(titleBar);

		wheelLayout = new LinearLayout(context);
		wheelLayout.setGravity(Gravity.CENTER);
		wheelLayout.setPadding(padding, 0, padding, padding);
		rootLayout.addView(wheelLayout);

		setContentView(rootLayout);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		wheelLayout.addView(wheelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheelView;
	}

	/**
	 * 返回item在items中的位置, 没有时返回defaultIndex
	 */
	protected static int indexOf(String[] items, String item, int defaultIndex) {
		for (int i = 0; i < items.length; i++) {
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
			labels[i] = values[i].equals(unlimited) ? unlimited : activity.getString(formatResId, values[i]);
		}
		return labels;
	}

	/**
	 * 点击确定
	 */
	protected abstract void onConfirm();

	@Override
	public void dismiss() {
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		attrs.alpha = 1f;
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		super.dismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		attrs.alpha = .6f;
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
