/*
 * Builds a popup window from a layout resource and dims the host activity while the popup is
 * shown. The constructor inflates the content and stores it in contentView. Subclasses use
 * contentView in their own field initializers, and those run only after this constructor returns.
 * showAtLocation sets the host window's alpha to 0.6 and adds the dim flag, and dismiss puts alpha
 * back to 1 and clears the flag, so the two calls work as a pair.
 */
package com.calretor.tuodanyy.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calretor.tuodanyy.R;

public class BasePopupWindow extends PopupWindow {

	protected Activity activity;
	protected View contentView;

	public BasePopupWindow(Activity context, int contentViewId) {
		super(context);
		this.activity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a null root, the layout root's own width and height attributes are not applied; the
		// popup's size comes from setWidth and setHeight instead.
		contentView = inflater.inflate(contentViewId, null);
		// 设置弹出窗体的View
		setContentView(contentView);
		// 设置弹出窗体的宽
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 设置弹出窗体动画效果
		setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		// ADJUST_RESIZE lets the popup resize when the soft keyboard opens, instead of the
		// keyboard covering it.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void dismiss() {
		// Undoes the alpha and dim flag set in showAtLocation.
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// Alpha 1 makes the host window fully opaque again.
		attrs.alpha = 1f;
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		super.dismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// Alpha 0.6 leaves the whole activity window 60% opaque behind the popup until dismiss
		// runs.
		attrs.alpha = .6f;
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
}
