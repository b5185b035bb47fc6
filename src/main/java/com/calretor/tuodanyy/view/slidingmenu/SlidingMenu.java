/*
 * Stacks two full-size frames, the menu underneath and the content on top, and opens the menu by
 * setting the content frame's translationX. That translation is the shared state: scrollTo
 * animates it, onTouchEvent drags it, onLayout resets it from menuShowing when idle, and
 * dispatchDraw paints a shadow at its edge. onInterceptTouchEvent records the down point; once
 * startDrag accepts a horizontal gesture, onTouchEvent moves the content, and release snaps it
 * open or shut by half the menu width.
 */
package com.calretor.tuodanyy.view.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 页面内容在上层, 菜单在下层; 打开时内容滑开, 留出behindOffset宽的内容
 */
public class SlidingMenu extends FrameLayout {
	/** 菜单位置 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	/** 上层的触摸方式: 边缘滑动、全屏滑动、不可滑动 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	/** 附加到Activity的方式 */
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout behindView;
	private FrameLayout aboveView;
	private View menu;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private boolean menuShowing;
	private ValueAnimator animator;
	private final int touchSlop;
	/**
	 * Width of the edge zone, 48 dp, from which TOUCHMODE_MARGIN allows an opening drag.
	 */
	private final int marginWidth;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		behindView = new FrameLayout(context);
		// The menu frame stays invisible while closed and is shown when opening starts; a finished
		// close animation hides it again.
		behindView.setVisibility(View.INVISIBLE);
		aboveView = new FrameLayout(context);
		addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(aboveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * 菜单打开时内容露出的宽度
	 */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		requestLayout();
	}

	/**
	 * 把Activity的内容放到上层, 本控件放进Activity的内容区
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Removes index 0 each pass because a removal shifts the rest down; the root ends up
		// holding only this view.
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			aboveView.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		behindView.removeAllViews();
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, behindView, false);
		behindView.addView(menu);
	}

	public View getMenu() {
		return menu;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		scrollTo(true);
	}

	public void showContent() {
		scrollTo(false);
	}

	private int getMenuWidth() {
		// E.g. width 1080 with behindOffset 200 gives 880; the result is clamped at 0 if the
		// offset exceeds the width.
		return Math.max(0, getWidth() - behindOffset);
	}

	/**
	 * 菜单完全打开时上层的平移量
	 */
	private float getOpenTranslation() {
		return mode == RIGHT ? -getMenuWidth() : getMenuWidth();
	}

	private void scrollTo(boolean open) {
		// menuShowing is set first so the update listener and touch code see the target state; a
		// running animation is cancelled so that two animations do not write translationX at once.
		menuShowing = open;
		if (animator != null) {
			animator.cancel();
		}
		if (open) {
			behindView.setVisibility(View.VISIBLE);
		}
		// Starts from the current translation, so a half-dragged position continues smoothly to
		// the target.
		animator = ValueAnimator.ofFloat(aboveView.getTranslationX(), open ? getOpenTranslation() : 0);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				aboveView.setTranslationX((Float) animation.getAnimatedValue());
				if (animation.getAnimatedFraction() >= 1f && !menuShowing) {
					behindView.setVisibility(View.INVISIBLE);
				}
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams params = (LayoutParams) behindView.getLayoutParams();
		// The menu frame is narrowed to the menu width and pinned to its side, matching the strip
		// the content uncovers.
		params.width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
		params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// No snap while animating or dragging, so a relayout does not make the content jump.
		if ((animator == null || !animator.isRunning()) && !dragging) {
			aboveView.setTranslationX(menuShowing ? getOpenTranslation() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float translation = aboveView.getTranslationX();
		if (shadowDrawable != null && translation != 0) {
			// With a positive translation the content's left edge is at translation and the shadow
			// sits left of it; with a negative one the right edge is at width + translation, e.g.
			// 1080 - 880 = 200, and the shadow sits to its right.
			int edge = (int) (translation > 0 ? translation : getWidth() + translation);
			if (translation > 0) {
				shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			} else {
				shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
			}
			shadowDrawable.draw(canvas);
		}
	}

	/**
	 * 是否点在菜单打开时露出的内容上
	 */
	private boolean isOnContent(float x) {
		// With width 1080 and menu width 880, a left menu exposes content at x >= 880 and a right
		// menu at x <= 200.
		return mode == RIGHT ? x <= getWidth() - getMenuWidth() : x >= getMenuWidth();
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Moves within the touch slop, or more vertical than horizontal, are not drags and stay
		// with the children.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		boolean canDrag;
		// When open, the drag may go either way but must start on exposed content; when closed it
		// must move toward opening, and margin mode also needs a start within marginWidth of the
		// menu's side.
		if (menuShowing) {
			canDrag = isOnContent(downX);
		} else if (touchModeAbove == TOUCHMODE_NONE) {
			canDrag = false;
		} else {
			// 向打开菜单的方向滑动; 边缘模式只能从边缘开始
			boolean opening = mode == RIGHT ? dx < 0 : dx > 0;
			boolean fromEdge = mode == RIGHT ? downX >= getWidth() - marginWidth : downX <= marginWidth;
			canDrag = opening && (touchModeAbove == TOUCHMODE_FULLSCREEN || fromEdge);
		}
		if (canDrag) {
			dragging = true;
			lastX = ev.getX();
			behindView.setVisibility(View.VISIBLE);
			if (animator != null) {
				animator.cancel();
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// 菜单打开时点在内容上由本控件处理(关闭菜单)
			return menuShowing && isOnContent(downX);
		case MotionEvent.ACTION_MOVE:
			// Once dragging starts, the rest of the gesture is intercepted and its moves go to
			// onTouchEvent.
			return dragging || startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Claiming the down event keeps the gesture coming here; with TOUCHMODE_NONE, only a
			// tap on the exposed content of an open menu is claimed.
			return touchModeAbove != TOUCHMODE_NONE || (menuShowing && isOnContent(downX));
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !startDrag(ev)) {
				return true;
			}
			float open = getOpenTranslation();
			float translation = aboveView.getTranslationX() + ev.getX() - lastX;
			// Clamps between 0 and the open translation: with open at 880, 900 becomes 880 and -10
			// becomes 0.
			translation = open > 0 ? Math.max(0, Math.min(open, translation)) : Math.min(0, Math.max(open, translation));
			aboveView.setTranslationX(translation);
			lastX = ev.getX();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Integer half of the menu width decides: with 880, a release beyond 440 px opens
				// the menu, otherwise it closes.
				scrollTo(Math.abs(aboveView.getTranslationX()) > getMenuWidth() / 2);
			} else if (menuShowing && isOnContent(downX)) {
				showContent();
			}
			return true;
		}
		return true;
	}
}
