/*
 * Popup of live-room moderation rows whose visible set depends on role. Every row reports clicks
 * to the caller's listener. Rows start with the visibility the layout gives them. Role 1 shows the
 * set-admin and revoke-admin rows, role 3 hides kick and shows close and warn, and role 2 or any
 * other value keeps the layout defaults.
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
public class LiveAdminDialog extends BasePopupWindow {

	private LinearLayout setAdminLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_set_administrator);
	private LinearLayout revokeAdminLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_revoke_administrator);
	private LinearLayout kickLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_kick);
	private LinearLayout closeLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_close);
	private LinearLayout warnLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_warn);
	private LinearLayout cancelLayout = (LinearLayout) contentView
			.findViewById(R.id.ll_cancel);

	/**
	 * 根据角色类型创建对话框
	 * 
	 * @param role
	 *            角色类型，决定显示哪些操作
	 */
	public LiveAdminDialog(Context context, int role,
			View.OnClickListener listener) {
		super((Activity) context, R.layout.ppw_live_admin_dialog);

		// Example: role 3 leaves close and warn visible and kick GONE; role 2 changes nothing.
		if (role == 1) {
			setAdminLayout.setVisibility(View.VISIBLE);
			revokeAdminLayout.setVisibility(View.VISIBLE);
		} else if (role == 2) {

		} else if (role == 3) {
			kickLayout.setVisibility(View.GONE);
			closeLayout.setVisibility(View.VISIBLE);
			warnLayout.setVisibility(View.VISIBLE);
		}

		// The caller's listener, set on cancelLayout below, replaces this dismissing listener.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(); // 关闭窗口
			}
		});

		setAdminLayout.setOnClickListener(listener);
		revokeAdminLayout.setOnClickListener(listener);
		kickLayout.setOnClickListener(listener);
		closeLayout.setOnClickListener(listener);
		warnLayout.setOnClickListener(listener);
		cancelLayout.setOnClickListener(listener);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Releasing above pop_layout's top dismisses the popup without any click reaching
				// the caller.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss(); // 关闭窗口
					}
				}
				// All touches on the background are consumed.
				return true;
			}
		});
	}
	
}
