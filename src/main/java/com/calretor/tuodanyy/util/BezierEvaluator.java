/*
 * Interpolates a point along a cubic Bezier curve for property animations. The animator supplies
 * the start and end points for each frame, and the two control points given at construction fill
 * the middle terms.
 */
package com.calretor.tuodanyy.util;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 三阶贝塞尔曲线估值器，pointF1 和 pointF2 为控制点
 */
public class BezierEvaluator  implements TypeEvaluator{
	
	private PointF pointF1,pointF2;
	
	
	public BezierEvaluator(PointF pointF1,PointF pointF2){
		this.pointF1=pointF1;
		this.pointF2=pointF2;
	}

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		return interpolate(fraction, (PointF) startValue, (PointF) endValue);
	}
	
	public PointF interpolate(float fraction, PointF pointF0, PointF pointF3) {
		
		// Worked check: at fraction 0 only the first term survives, giving the start point, and at
		// 1 only the last does, giving the end point. At 0.5 the four weights are 1/8, 3/8, 3/8,
		// 1/8.
		float tempFraction=1-fraction;
		PointF point=new PointF();
		point.x=tempFraction*tempFraction*tempFraction*pointF0.x+3*tempFraction*tempFraction*fraction*pointF1.x+
				3*tempFraction*fraction*fraction*pointF2.x+fraction*fraction*fraction*pointF3.x;
		point.y=tempFraction*tempFraction*tempFraction*pointF0.y+3*tempFraction*tempFraction*fraction*pointF1.y
				+3*tempFraction*fraction*fraction*pointF2.y+fraction*fraction*fraction*pointF3.y;
		return point;
	}

}
