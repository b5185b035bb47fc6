/*
 * Popup with a camera row and a cancel row, both reporting clicks to the caller's listener.
 * Releasing a touch above the pop_layout panel is treated as a click on cancel.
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
public class CarAlbumDialog extends BasePopupWindow {

	// 拍照选择布局
	private LinearLayout cameraLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_camera);
	// 取消布局
	private LinearLayout cancelLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_cancel);

	public CarAlbumDialog(Context context, View.OnClickListener listener) {
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException.
		super((Activity) context, R.layout.ppw_car_album_select_dialog);

		// setOnClickListener replaces the previous listener, so the caller's listener set on
		// cancelLayout below takes the place of this dismissing one.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(); // 关闭窗口
			}
		});

		cameraLayout.setOnClickListener(listener);
		cancelLayout.setOnClickListener(listener);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the release y, in contentView coordinates, with the panel's top edge;
				// for example, with the top at 400 a release at y 120 counts as above the panel.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						cancelLayout.performClick(); // 链接取消布局的点击事件
					}
				}
				// Returning true consumes every touch on the background, so nothing behind it
				// receives the touch.
				return true;
			}
		});
	}
}
