/*
 * Popup with a delete row and a cancel row that both report to the caller's listener; releasing a
 * touch above pop_layout dismisses it.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class DeleteDialog extends BasePopupWindow {

	// 删除布局
	private LinearLayout deleteLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_delete);
	// 取消布局
	private LinearLayout cancelLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_cancel);

	public DeleteDialog(Context context, View.OnClickListener listener) {
		super((Activity) context, R.layout.ppw_delete_dialog);

		// Replaced below when cancelLayout receives the caller's listener.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(); // 关闭窗口
			}
		});

		deleteLayout.setOnClickListener(listener);
		cancelLayout.setOnClickListener(listener);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released at a y above pop_layout's top, such as 100 against a top of
				// 450, closes the popup.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss(); // 关闭窗口
					}
				}
				// Every touch is consumed whether or not it dismissed the popup.
				return true;
			}
		});
	}
}
