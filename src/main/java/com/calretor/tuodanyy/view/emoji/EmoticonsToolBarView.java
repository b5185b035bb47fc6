/*
 * Shows one tappable icon per emoticon set in a horizontally scrolling strip, with optional fixed
 * buttons on either side. setBuilder rebuilds the icons. Tapping an icon, or calling
 * setToolBtnSelect, highlights it and scrolls it toward the centre, and a tap also reports the set
 * index to the item listener. After a rebuild, the selected index is kept if it is still in range.
 */
package com.calretor.tuodanyy.view.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.bean.EmoticonSetBean;

import java.util.List;

/**
 * 表情工具栏: 每个表情集一个图标, 可滚动; 两侧可加固定按钮
 */
public class EmoticonsToolBarView extends LinearLayout {
	private HorizontalScrollView scrollView;
	private LinearLayout tabLayout;
	private OnToolBarItemClickListener itemClickListener;
	private int selected;

	public EmoticonsToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(HORIZONTAL);
		scrollView.addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Zero width with weight 1 lets the strip take whatever width the fixed buttons leave.
		addView(scrollView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * 添加固定按钮, isRight为true加在右侧, 否则加在左侧
	 */
	public void addToolView(View view, boolean isRight) {
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (isRight) {
			addView(view, params);
		} else {
			// Index 0 places a left button before the strip and before any earlier left buttons;
			// right buttons are appended after the strip.
			addView(view, 0, params);
		}
	}

	public void addFixedToolView(View view, boolean isRight) {
		addToolView(view, isRight);
	}

	public void setBuilder(EmoticonBuilder builder) {
		tabLayout.removeAllViews();
		if (builder == null || builder.getSets() == null) {
			return;
		}
		List<EmoticonSetBean> sets = builder.getSets();
		// Each icon is 48 dp wide with a sixth of that as padding on every side, so at density 3
		// it is 144 px with 24 px padding.
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		int padding = size / 6;
		for (int i = 0; i < sets.size(); i++) {
			ImageView iconView = new ImageView(getContext());
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iconView.setPadding(padding, padding, padding, padding);
			String iconUri = sets.get(i).getIconUri();
			if (TextUtils.isEmpty(iconUri)) {
				// 默认emoji表情集用第一个表情作图标
				iconView.setImageResource(getResources().getIdentifier("m0", "drawable", getContext().getPackageName()));
			} else {
				Glide.with(getContext()).load(iconUri).into(iconView);
			}
			final int position = i;
			iconView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setToolBtnSelect(position);
					if (itemClickListener != null) {
						itemClickListener.onToolBarItemClick(position);
					}
				}
			});
			tabLayout.addView(iconView, new LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Keeps the earlier selection when the new set list still has that index; otherwise
		// selects the first icon.
		setToolBtnSelect(selected < sets.size() ? selected : 0);
	}

	/**
	 * 选中表情集图标, 并滚动到可见
	 */
	public void setToolBtnSelect(int position) {
		selected = position;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			// Only the selected icon gets a background colour; all other icons are cleared to
			// transparent.
			tabLayout.getChildAt(i).setBackgroundColor(i == position ? 0xFFDDDDDD : 0x00000000);
		}
		if (position >= 0 && position < tabLayout.getChildCount()) {
			final View tab = tabLayout.getChildAt(position);
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab: a tab at left 400 and 144 px wide, in a 720 px strip,
					// scrolls to 400 - (720-144)/2 = 112. smoothScrollTo clamps the result to the
					// scroll range.
					scrollView.smoothScrollTo(tab.getLeft() - (scrollView.getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public interface OnToolBarItemClickListener {
		void onToolBarItemClick(int position);
	}
}
