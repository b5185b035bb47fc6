/*
 * Builds year, month and day wheels, with years running from 1940 to the current year. updateDays
 * rebuilds the day wheel at start and on every year or month change, and onConfirm turns the wheel
 * indexes back into a year, a 1-based month and a day.
 */
package com.calretor.tuodanyy.view.wheel;

import android.content.Context;
import android.widget.NumberPicker;

import com.calretor.tuodanyy.view.wheel.adapter.ArrayWheelAdapter;

import java.util.Calendar;

/**
 * 生日选择框: 年、月(1-12)、日, 日数随年月变化. 未填写(0)时从1990年1月1日开始
 */
public class BirthdayPicker extends WheelPopup {
	private static final int MIN_YEAR = 1940;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private OnBirthdaySelectListener listener;

	public BirthdayPicker(Context context, int year, int month, int day, OnBirthdaySelectListener listener) {
		super(context, "生日");
		this.listener = listener;
		int maxYear = Calendar.getInstance().get(Calendar.YEAR);
		// An out-of-range year or month, and a day below 1, fall back to 1990, 1 and 1.
		if (year < MIN_YEAR || year > maxYear) {
			year = 1990;
		}
		if (month < 1 || month > 12) {
			month = 1;
		}
		if (day < 1) {
			day = 1;
		}
		yearWheel = addWheel(suffix(range(null, MIN_YEAR, maxYear), "年"), year - MIN_YEAR);
		monthWheel = addWheel(suffix(range(null, 1, 12), "月"), month - 1);
		dayWheel = addWheel(new String[] { "" }, 0);
		updateDays();
		// Caps the day at the month's length, e.g. 31 in a 30-day month selects the 30th, taking
		// getMaxValue() + 1 as the day count.
		dayWheel.setCurrentItem(Math.min(day, dayWheel.getMaxValue() + 1) - 1);

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearWheel.setOnValueChangedListener(changeListener);
		monthWheel.setOnValueChangedListener(changeListener);
	}

	/**
	 * 按选中的年月设置日数
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// The month index is 0-based like Calendar's months, so index 1 is February; day 1 keeps
		// the date valid before the month's maximum is read.
		calendar.set(MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, suffix(range(null, 1, days), "日")));
	}

	private static String[] suffix(String[] values, String unit) {
		for (int i = 0; i < values.length; i++) {
			// Appends in place and returns the same array.
			values[i] = values[i] + unit;
		}
		return values;
	}

	@Override
	protected void onConfirm() {
		if (listener != null) {
			listener.onSelected(MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1,
					dayWheel.getCurrentItem() + 1);
		}
	}

	public interface OnBirthdaySelectListener {
		void onSelected(int year, int month, int day);
	}
}
