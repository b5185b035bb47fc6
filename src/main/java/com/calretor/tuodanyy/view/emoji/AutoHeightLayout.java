/*
 * Sizes a bottom panel to the soft keyboard. setAutoViewHeight saves any positive height through
 * CommonUtils and shows the registered panel at that height. showAutoView reuses the saved height,
 * and hideAutoView removes the panel from layout. Until setAutoHeightLayoutView registers a panel,
 * show and hide change nothing.
 */
package com.calretor.tuodanyy.view.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.ResizeLayout;

/**
 * 底部面板(表情面板或占位View)与软键盘同高的布局
 */
public class AutoHeightLayout extends ResizeLayout {
	private View autoView;

	public AutoHeightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置高度跟随软键盘的底部面板
	 */
	public void setAutoHeightLayoutView(View view) {
		this.autoView = view;
	}

	/**
	 * 按软键盘高度显示底部面板, 并记下键盘高度
	 */
	public void setAutoViewHeight(int height) {
		if (height > 0) {
			CommonUtils.setKeyboardHeight(getContext(), height);
		}
		if (autoView != null) {
			autoView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = autoView.getLayoutParams();
			// A zero or negative height is still applied to the panel, but it is not saved.
			params.height = height;
			autoView.setLayoutParams(params);
		}
	}

	/**
	 * 以上次记下的键盘高度显示底部面板
	 */
	public void showAutoView() {
		setAutoViewHeight(CommonUtils.getKeyboardHeight(getContext()));
	}

	public void hideAutoView() {
		if (autoView != null) {
			autoView.setVisibility(View.GONE);
		}
	}
}
