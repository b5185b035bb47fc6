/*
 * Same album, camera and cancel choice as the plain photo popup, built from a different layout
 * resource; all three rows report to the caller's listener. Releasing a touch above pop_layout
 * performs cancelLayout's click.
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
public class PhotoTipDialog extends BasePopupWindow {

	// 相册选择布局
	private LinearLayout photoLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_photo);
	// 相机选择布局
	private LinearLayout cameraLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_camera);
	// 取消布局
	private LinearLayout cancelLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_cancel);

	public PhotoTipDialog(Context context, View.OnClickListener listener) {
		// Only the layout resource differs from the plain photo popup; the row IDs are the same.
		super((Activity) context, R.layout.ppw_camera_album_with_tip_dialog);

		// Replaced below by the caller's listener on cancelLayout.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(); // 关闭窗口
			}
		});

		cameraLayout.setOnClickListener(listener);
		photoLayout.setOnClickListener(listener);
		cancelLayout.setOnClickListener(listener);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A release whose y is less than the panel's top, such as 60 against 400, counts
				// as a tap outside the panel.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						cancelLayout.performClick(); // 链接取消布局的点击事件
					}
				}
				// All touches here are consumed.
				return true;
			}
		});
	}
}
