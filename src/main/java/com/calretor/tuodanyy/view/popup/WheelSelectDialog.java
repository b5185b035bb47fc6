/*
 * Shows a wheel of ten fixed labels with confirm and cancel. Confirm passes the wheel's current
 * index to the callback and then dismisses. Cancel, or a release above pop_layout, dismisses
 * without calling the callback.
 */
package com.calretor.tuodanyy.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.wheel.WheelView;
import com.calretor.tuodanyy.view.wheel.adapter.ArrayWheelAdapter;

public class WheelSelectDialog extends BasePopupWindow {
	private WheelView wheelView;
	/**
	 * The callback receives the array index, so reordering these labels changes what each index
	 * means to callers.
	 */
	private String[] labels = { "该动态上热门", "该动态不上热门", "该用户上热门",
			"该用户不上热门", "视频认证", "取消视频认证", "备用1", "备用2", "备用3", "备用4" };

	public WheelSelectDialog(final Context context,
			final SelectCallback callback) {
		super((Activity) context, R.layout.ppw_admin_hot_dialog);
		// Hides the soft keyboard before the wheel is shown.
		CommonUtils.hideSoftInput(context);
		final TextView titleView = (TextView) contentView
				.findViewById(R.id.tv_title);
		final TextView confirmView = (TextView) contentView
				.findViewById(R.id.tv_confirm);
		final TextView cancelView = (TextView) contentView
				.findViewById(R.id.tv_cancel);
		wheelView = (WheelView) contentView.findViewById(R.id.wv_type);
		
		// Five labels are visible at once; the rest scroll into view.
		wheelView.setVisibleItems(5);
		wheelView.setViewAdapter(new ArrayWheelAdapter<String>(activity, labels));
		// Starts at index 0, so confirming without scrolling selects the first label.
		wheelView.setCurrentItem(0);
		
		titleView.setText(R.string.select_pictoral);

		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index ranges from 0 to 9. The callback is called before dismiss and must not
				// be null.
				callback.onSelect(wheelView.getCurrentItem());
				dismiss();
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: with the panel top at 600, a release at y 200 dismisses without calling
				// the callback.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * onSelect receives the index of the chosen label.
	 */
	public interface SelectCallback {
		void onSelect(int id);
	}
}
