/*
 * Draws a row of page dots for the current emoticon set and highlights one of them.
 * setIndicatorCount fixes the dot count and resets the selection to the first dot. Every selection
 * method, whatever its name, goes through selectIndicator, which clamps the index and redraws.
 * onMeasure sizes the view from the dot count and radius.
 */
package com.calretor.tuodanyy.view.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表情页圆点指示器, 圆点数为当前表情集的页数.
 * 各页面用不同的方法名选中圆点, 单参数的方法选中该页, 双参数的方法从第一页移到第二页
 */
public class EmoticonsIndicatorView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private int count;
	private int current;

	public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 3 dp converted to pixels.
		radius = 3 * context.getResources().getDisplayMetrics().density;
	}

	public void setIndicatorCount(int count) {
		this.count = count;
		this.current = 0;
		requestLayout();
		invalidate();
	}

	public void selectIndicator(int position) {
		// Clamps the index into 0..count-1, so position 5 with count 3 selects index 2. With count
		// 0 the result is 0.
		current = Math.max(0, Math.min(position, count - 1));
		invalidate();
	}

	public void showIndicator(int position) {
		selectIndicator(position);
	}

	public void moveTo(int position) {
		selectIndicator(position);
	}

	public void resetTo(int position) {
		selectIndicator(position);
	}

	public void moveIndicator(int position) {
		selectIndicator(position);
	}

	public void setCurrentIndex(int position) {
		selectIndicator(position);
	}

	public void jumpToIndex(int position) {
		selectIndicator(position);
	}

	public void scrollIndicator(int from, int to) {
		selectIndicator(to);
	}

	public void moveBetween(int from, int to) {
		selectIndicator(to);
	}

	public void moveToIndex(int from, int to) {
		selectIndicator(to);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes a slot four radii wide, so 5 dots of radius 6 px need 120 px plus
		// padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 4 + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count == 0) {
			return;
		}
		float spacing = radius * 4;
		// Centres the row, with left as the centre of the first slot: width 200, spacing 24 and 5
		// dots give left = (200-120)/2 + 12 = 52.
		float left = (getWidth() - spacing * count) / 2 + spacing / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xFF888888 : 0xFFD5D5D5);
			canvas.drawCircle(left + i * spacing, cy, radius, paint);
		}
	}
}
