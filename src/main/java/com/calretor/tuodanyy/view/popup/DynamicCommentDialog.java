/*
 * Menu popup whose like, comment and share rows send clicks to the caller's listener. It swaps the
 * base animation for R.style.AnimRight and lets touches outside the window dismiss it.
 * setLikeState changes the like icon and enables or disables the like row. Its showAtLocation
 * calls the base version, which already dims the host, and then applies the same alpha and flag
 * again; the base dismiss still undoes both.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;

/**
 * 动态点赞、评论、分享菜单弹窗
 */
@SuppressLint("InflateParams")
public class DynamicCommentDialog extends BasePopupWindow {

	private ImageView likeImage;
	private LinearLayout likeLayout;
	private LinearLayout commentLayout;
	private LinearLayout shareLayout;

	public DynamicCommentDialog(Context context, View.OnClickListener listener) {
		super((Activity) context, R.layout.ppw_dynamic_comment);

		// Overrides the animation style the base constructor set.
		setAnimationStyle(R.style.AnimRight);

		likeImage = (ImageView) contentView
				.findViewById(R.id.iv_dynamic_like);
		likeLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_dynamic_like);
		commentLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_dynamic_comment);
		shareLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_dynamic_share);

		likeLayout.setOnClickListener(listener);
		commentLayout.setOnClickListener(listener);
		shareLayout.setOnClickListener(listener);
		
		// Touches outside the popup window close it; this class sets no touch listener on
		// contentView.
		setOutsideTouchable(true);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Sets the host alpha to 0.6, as the base does. The base dismiss restores it to 1.
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		attrs.alpha = 0.6f;
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * 设置点赞状态
	 * 
	 * @param liked
	 *            0 为未点赞，其他值为已点赞
	 */
	public void setLikeState(int liked) {
		// Any nonzero value, such as 1, disables the row, so it sends no further clicks to the
		// listener; 0 re-enables it and restores the normal icon.
		if (liked == 0) {
			likeImage.setImageResource(R.drawable.m_ico_like_normal);
			likeLayout.setEnabled(true);
		} else {
			likeImage.setImageResource(R.drawable.m_ico_like_press);
			likeLayout.setEnabled(false);
		}
	}
}
