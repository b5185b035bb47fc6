/*
 * Bottom-anchored layout that launches a floating heart each time addFavor is called. Each heart
 * is an ImageView showing one of 13 drawables, placed at the bottom centre. It first fades in and
 * grows from 0.2 to full size over 500 ms. It then follows a path computed by BezierEvaluator from
 * the bottom centre to a random point on the top edge over 3000 ms, fading out as it goes. It is
 * removed when the whole animation ends. onMeasure caches the size used for the start point and
 * the random control points, so addFavor needs a measured view.
 */
package com.calretor.tuodanyy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.BezierEvaluator;

import java.util.Random;

/**
 * 点赞效果View
 * 
 */
public class FavorLayout extends RelativeLayout {

    private Interpolator[] interpolators;
	/** 伴随着时间的加减速 */
	private Interpolator accelerateDecelerateInterpolator;
	/** 加速 */
	private Interpolator accelerateInterpolator;
	/** 减速 */
	private Interpolator decelerateInterpolator;
	/** 匀速 */
	private Interpolator linearInterpolator;
    /** 爱心图片 */
	private Drawable[] drawables;
    private Random random = new Random();
	/** image的高 */
	private int drawableHeight;
	/** image的宽 */
	private int drawableWidth;
    private LayoutParams layoutParams;
	private int height;
    private int width;

	public FavorLayout(Context context) {
		super(context);
		initView();
	}

	public FavorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FavorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FavorLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	/**
	 * view初始化
	 **/
	private void initView() {
		// All hearts share the size of the first drawable. layoutParams is built from its
		// intrinsic width and height, and that one object is reused for every heart added.
		drawables = new Drawable[13];
        drawables[0] = getResources().getDrawable(R.drawable.live_ico_like1);
        drawables[1] = getResources().getDrawable(R.drawable.live_ico_like2);
        drawables[2] = getResources().getDrawable(R.drawable.live_ico_like3);
        drawables[3] = getResources().getDrawable(R.drawable.live_ico_like4);
        drawables[4] = getResources().getDrawable(R.drawable.live_ico_like5);
        drawables[5] = getResources().getDrawable(R.drawable.live_ico_like6);
        drawables[6] = getResources().getDrawable(R.drawable.live_ico_like7);
        drawables[7] = getResources().getDrawable(R.drawable.live_ico_like8);
        drawables[8] = getResources().getDrawable(R.drawable.live_ico_like9);
        drawables[9] = getResources().getDrawable(R.drawable.live_ico_like10);
        drawables[10] = getResources().getDrawable(R.drawable.live_ico_like11);
        drawables[11] = getResources().getDrawable(R.drawable.live_ico_like12);
        drawables[12] = getResources().getDrawable(R.drawable.live_ico_like13);
		drawableHeight = drawables[0].getIntrinsicHeight();
		drawableWidth = drawables[0].getIntrinsicWidth();
		layoutParams = new LayoutParams(drawableWidth, drawableHeight);
        layoutParams.addRule(CENTER_HORIZONTAL,RelativeLayout.TRUE);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// 构建插值器
		linearInterpolator = new LinearInterpolator();
		accelerateInterpolator = new AccelerateInterpolator();
		decelerateInterpolator = new DecelerateInterpolator();
		accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

		// 随机选择
        interpolators = new Interpolator[4];
        // Indexes 0 to 3 match random.nextInt(4) in createAnimator, so each heart gets one of
        // these four timings.
        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
		interpolators[2] = decelerateInterpolator;
		interpolators[3] = accelerateDecelerateInterpolator;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Cached for createBezierAnimator and createRandomPoint, which run from addFavor outside
		// layout; both values are 0 until the first measure.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	/**
	 * 添加点赞爱心
	 */
	public void addFavor() {
		// 创建出imageView,每次调用时小红心就出现在屏幕上.
		final ImageView imageView = new ImageView(getContext());
		// 设置图片
		imageView.setImageDrawable(drawables[random.nextInt(13)]);//13 随机一种爱心
		imageView.setLayoutParams(layoutParams);
		addView(imageView);

		// 计算动画
		Animator animator = createAnimator(imageView);
		// 监听当动画结束之后,把这个view从父布局里面移除.
		animator.addListener(new RemoveViewListener(imageView));
		// 放开执行动画
		animator.start();
	}

	private Animator createAnimator(View target) {
		// 贝塞尔动画
		// 先alpha 和大小变化,都位于底部
		AnimatorSet scaleAnimator = createAlphaScaleAnimator(target);
		// 心向上跳跃动画
		ValueAnimator bezierAnimator = createBezierAnimator(target);
		// The set runs the scale stage to its end before the Bezier path starts.
		// AnimatorSet.setInterpolator reaches every child, so the random interpolator also
		// replaces the linear one given to the scale set.
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(scaleAnimator);//播放一个
		set.playSequentially(scaleAnimator, bezierAnimator);//先Alpha再跳跃
		// 全部执行
		set.setInterpolator(interpolators[random.nextInt(4)]);//随机一个插值器 加速减速等等
		set.setTarget(target);
		return set;
	}

	/**
	 * 缩放动画 初始透明度 初始缩放 顺序
	 * 
	 **/
	private AnimatorSet createAlphaScaleAnimator(View target) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target,
				View.ALPHA, 0.2f, 1.0f);
		ObjectAnimator scaleAnimatorx = ObjectAnimator.ofFloat(target,
				View.SCALE_X, 0.2f, 1.0f);
		ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(target,
				View.SCALE_Y, 0.2f, 1.0f);

		AnimatorSet set = new AnimatorSet();
		set.setDuration(500);
		set.setInterpolator(new LinearInterpolator());
		set.playTogether(objectAnimator, scaleAnimatorx, scaleAnimatorY); //动画 一起
		set.setTarget(target);
		return set;
	}

	/**
	 * 目标点 设置X Y 计算动画 属性动画
	 **/
	private ValueAnimator createBezierAnimator(View target) {
		// Both control points are random. createRandomPoint(2) keeps the first in the top half of
		// the usable height, while createRandomPoint(1) lets the second range over all of it.
		BezierEvaluator bezierEvaluator = new BezierEvaluator(
				createRandomPoint(2), createRandomPoint(1));
		// The start puts the heart's left edge so the heart is centred on the bottom row. With
		// width 1080, height 1920 and a 60 by 60 drawable, the start is (510, 1860). The end is a
		// random x at y 0, taken from the current getWidth().
		ValueAnimator animator = ValueAnimator.ofObject(bezierEvaluator,
				// 起始点
                new PointF((width-drawableWidth)/2,height-drawableHeight),
				// 终点。
				new PointF(random.nextInt(getWidth()), 0));
		animator.addUpdateListener(new PathUpdateListener(target));
		animator.setTarget(target);
		animator.setDuration(3000);
		return animator;
	}
	
	/**
	 *
	 *   随机点
	 */
	private PointF createRandomPoint(int factor/*因子*/) {
		PointF pointf = new PointF();
        // nextInt needs a positive bound, so width and height must exceed 100 or this throws. With
        // a height of 1000 and a factor of 2, y falls between 0 and 449.
        pointf.x = random.nextInt(width-100);
        pointf.y = random.nextInt(height-100)/factor;
		return pointf;
	}
	
	/** 当动画结束之后,把这个view从父布局里面移除 */
	private class RemoveViewListener extends AnimatorListenerAdapter {
		private View target;

		public RemoveViewListener(View target) {
			this.target = target;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// Runs after the whole set ends, so each heart leaves the layout once it has faded.
			FavorLayout.this.removeView(target);
		}
	}

	/** 路径监听 */
	private class PathUpdateListener implements
			ValueAnimator.AnimatorUpdateListener {
		private View target;

		public PathUpdateListener(View target) {
			super();
			this.target = target;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			PointF point = (PointF) animation.getAnimatedValue();
			// setX and setY place the view's top-left corner at the evaluated point.
			target.setX(point.x);
			target.setY(point.y);
			// The heart reached full alpha in the scale stage; here it fades from 1 to 0 as the
			// path fraction goes from 0 to 1.
			target.setAlpha(1 - animation.getAnimatedFraction());//随动画进度逐渐透明
		}
	}
}
