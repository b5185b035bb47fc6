/*
 * Horizontal scroller that shows or hides a left and a right arrow, depending on whether the
 * content can scroll further in each direction. setup must run before the first scroll or
 * updateArrows call, because activity is dereferenced without a null check. Each scroll change
 * computes arrow visibility twice: first from this view's own measured width, then from
 * contentView and scrollChild. The second result wins whenever its checks pass.
 */
package com.calretor.tuodanyy.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class ColumnHorizontalScrollView extends HorizontalScrollView {
	
	private Activity activity;
	private int edgeOffset = 0;
	private View contentView;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private View scrollChild;
	
	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}
	public ColumnHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
		if(!activity.isFinishing() && contentView != null && leftArrow != null && rightArrow != null && scrollChild != null) {
			// Example with contentView width 1000 and edgeOffset 400: an l of 0 hides the left
			// arrow. An l of 600 with scrollChild at left 0 gives 1000 - 600 + 0 = 400, which
			// hides the right arrow.
			if(contentView.getWidth() <= edgeOffset) {
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.GONE);
			} else if (l == 0) {
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			} else if (contentView.getWidth() - l + scrollChild.getLeft() == edgeOffset) {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 初始化
	 * @param activity
	 * @param edgeOffset
	 * @param contentView
	 * @param leftArrow
	 * @param rightArrow
	 * @param scrollChild
	 */
	public void setup(Activity activity, int edgeOffset, View contentView, ImageView leftArrow, ImageView rightArrow, View scrollChild) {
		this.activity = activity;
		this.edgeOffset = edgeOffset;
		this.contentView = contentView;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
		this.scrollChild = scrollChild;
	}
	
	public void updateArrows() {
		if(!activity.isFinishing() && contentView != null) {
			// A measure spec of 0 is UNSPECIFIED, so the measured width is what this view asks for
			// with no limit, rather than the width it was laid out at.
			this.measure(0, 0);
			if(edgeOffset >= getMeasuredWidth()) {
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.GONE);
			// getScrollX() is the scroll offset, not this view's position inside its parent.
			} else if (getScrollX() == 0) {
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			} else if (getScrollX() == getMeasuredWidth() - edgeOffset) {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}
}
