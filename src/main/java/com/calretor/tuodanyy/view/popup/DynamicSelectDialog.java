/*
 * Popup to choose between posting pictures, posting video and, optionally, going live; every row
 * reports to the caller's listener. The two-argument constructor always hides the live row.
 * Releasing a touch above pop_layout fires cancelLayout's click, so the caller sees it as a
 * cancel.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

/**
 * 发布图片、视频或直播的选择弹窗
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class DynamicSelectDialog extends BasePopupWindow {

	// 发布图片布局
	private LinearLayout picLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_dynamic_pic);
	// 发布视频布局
	private LinearLayout videoLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_dynamic_video);
	// 直播布局
	private LinearLayout liveLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_live);
	// 取消布局
	private LinearLayout cancelLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_cancel);

	public DynamicSelectDialog(Context context, View.OnClickListener listener) {
		// Passes showLive false, so the live row starts out GONE.
		this(context, false, listener);
	}

	public DynamicSelectDialog(Context context, boolean showLive,
			View.OnClickListener listener) {
		super((Activity) context, R.layout.ppw_dynamic_select_dialog);

		// The visibility is set once here; later changes need direct access to liveLayout.
		if (showLive) {
			liveLayout.setVisibility(View.VISIBLE);
		} else {
			liveLayout.setVisibility(View.GONE);
		}

		// The caller's listener is set on cancelLayout below and replaces this one.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(); // 关闭窗口
			}
		});

		picLayout.setOnClickListener(listener);
		videoLayout.setOnClickListener(listener);
		// The live row keeps the caller's listener even while GONE; a GONE view gets no touches,
		// so it sends no clicks.
		liveLayout.setOnClickListener(listener);
		cancelLayout.setOnClickListener(listener);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Example: with the panel top at 380, a release at y 50 calls performClick on
				// cancel, which runs the caller's listener.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						cancelLayout.performClick(); // 链接取消布局的点击事件
					}
				}
				return true;
			}
		});
	}
}
