/*
 * Draws one dot per adapter page of the bound ViewPager, opaque white for currentPage and
 * translucent white for the rest, and registers itself as that pager's page listener.
 * onPageSelected updates currentPage and redraws, and all three page callbacks are passed on to
 * the optional listener.
 */
package com.calretor.tuodanyy.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器, 每页一个圆点, 当前页为实心
 */
public class CirclePageIndicator extends View implements PageChangeListener {
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(0x66FFFFFF);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// 可重复调用(数据刷新后重新绑定), 先移除旧的监听
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		// Syncs the dot to the pager's page at binding time; requestLayout is needed because the
		// page count decides the measured width.
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// Without a bound pager the call is ignored.
		if (viewPager == null) {
			return;
		}
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int getCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes four radii, its diameter plus an equal gap. E.g. density 2 gives radius
		// 6, so 5 pages need 5 × 24 + 1 = 121 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * radius * 4 + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// left is the centre of the first dot: with width 121, spacing 24 and 5 dots it is (121 -
		// 120) / 2 + 12 = 12.5, and each next dot lies one spacing to the right.
		float spacing = radius * 4;
		// 圆点整体居中
		float left = (getWidth() - spacing * count) / 2 + spacing / 2;
		// Vertical centre of the area inside the top and bottom padding.
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
