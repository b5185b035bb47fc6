/*
 * Shows a drawable scaled to fit and centred in the view, with a crop frame of fixed aspect ratio
 * on top, and turns the framed part into a bitmap. setDrawable and onSizeChanged both call
 * layoutImage, which sets imageRect and resets cropRect, so any resize or new image discards the
 * user's frame. Touch events then move or resize cropRect within imageRect, tracked by dragCorner
 * and lastX/lastY. getCropImage maps cropRect back into source pixels through imageRect and scales
 * the result to cropWidth by cropHeight.
 */
package com.calretor.tuodanyy.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪控件: 图片居中显示, 上面是固定宽高比的裁剪框; 拖动框内移动, 拖动四角缩放
 */
public class CropImageView extends View {
	private Drawable drawable;
	/** 裁剪结果的宽高, 也是裁剪框的宽高比 */
	private int cropWidth;
	private int cropHeight;
	/** 图片的显示区域 */
	private final RectF imageRect = new RectF();
	/** 裁剪框 */
	private final RectF cropRect = new RectF();
	private final Paint dimPaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float touchRadius;
	private final float minCropSize;
	/** 正在拖动的角: 0左上 1右上 2左下 3右下, -1为移动, -2为无 */
	private int dragCorner = -2;
	private float lastX;
	private float lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Half the side of the square hit area around each corner, in pixels.
		touchRadius = 24 * density;
		minCropSize = 50 * density;
		dimPaint.setColor(0x99000000);
		framePaint.setColor(0xFFFFFFFF);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * density);
	}

	/**
	 * 设置图片和裁剪结果的宽高
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		this.drawable = drawable;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		layoutImage();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	private void layoutImage() {
		// Returns early until the view has a size and the drawable an intrinsic size;
		// onSizeChanged repeats the layout once the view is measured.
		if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// For example, a 1080x1920 view and a 2000x1000 image give scale min(0.54, 1.92) = 0.54,
		// so the image shows at 1080x540 with its top at 690.
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		float w = drawable.getIntrinsicWidth() * scale;
		float h = drawable.getIntrinsicHeight() * scale;
		imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		drawable.setBounds((int) imageRect.left, (int) imageRect.top, (int) imageRect.right, (int) imageRect.bottom);
		// 裁剪框取图片内最大的80%, 居中
		float ratio = (float) cropWidth / cropHeight;
		// With a square ratio and that 1080x540 image, min(1080, 540) * 0.8 makes a centred
		// 432x432 frame.
		float cw = Math.min(w, h * ratio) * 0.8f;
		float ch = cw / ratio;
		cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2,
				imageRect.centerY() + ch / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawable == null) {
			return;
		}
		drawable.draw(canvas);
		// 裁剪框外变暗
		canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
		canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
		canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
		canvas.drawRect(cropRect, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawable == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragCorner = findCorner(x, y);
			// A touch near a corner resizes even when it is also inside the frame.
			if (dragCorner == -2 && cropRect.contains(x, y)) {
				dragCorner = -1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragCorner == -1) {
				// The offset is clamped between the room left on each side, so the frame stops at
				// the image edge rather than leaving it.
				float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
				float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
				cropRect.offset(dx, dy);
			} else if (dragCorner >= 0) {
				resizeCrop(x);
			}
			invalidate();
			break;
		default:
			dragCorner = -2;
			break;
		}
		// Stored on every event, including DOWN, so the first MOVE measures its delta from the
		// press point.
		lastX = x;
		lastY = y;
		// Only a DOWN that misses the frame returns false, which leaves the rest of that gesture
		// to other views.
		return dragCorner != -2 || event.getActionMasked() != MotionEvent.ACTION_DOWN;
	}

	private int findCorner(float x, float y) {
		float[][] corners = { { cropRect.left, cropRect.top }, { cropRect.right, cropRect.top },
				{ cropRect.left, cropRect.bottom }, { cropRect.right, cropRect.bottom } };
		for (int i = 0; i < corners.length; i++) {
			// The hit test is a square, and when a small frame puts corners within reach of each
			// other, the lowest index wins.
			if (Math.abs(x - corners[i][0]) < touchRadius && Math.abs(y - corners[i][1]) < touchRadius) {
				return i;
			}
		}
		return -2;
	}

	/**
	 * 以对角为固定点, 按宽高比缩放裁剪框, 不超出图片
	 */
	private void resizeCrop(float x) {
		// Corners 0 and 2 sit on the left, 0 and 1 on top; the opposite corner becomes the fixed
		// anchor.
		boolean left = dragCorner == 0 || dragCorner == 2;
		boolean top = dragCorner == 0 || dragCorner == 1;
		float anchorX = left ? cropRect.right : cropRect.left;
		float anchorY = top ? cropRect.bottom : cropRect.top;
		float ratio = (float) cropWidth / cropHeight;
		float maxW = left ? anchorX - imageRect.left : imageRect.right - anchorX;
		float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
		// Only the finger's x sets the size, and the height follows from the ratio.
		float w = Math.abs(x - anchorX);
		// For example, dragging the top-left corner with the anchor at (700, 900) and the image
		// top at 690 gives maxH 210, so a square frame can grow to 210 at most.
		w = Math.max(minCropSize, Math.min(w, Math.min(maxW, maxH * ratio)));
		float h = w / ratio;
		cropRect.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY, left ? anchorX : anchorX + w,
				top ? anchorY : anchorY + h);
	}

	/**
	 * 裁剪框内的图片, 缩放到设置的宽高. 可在非UI线程调用
	 */
	public Bitmap getCropImage() {
		if (drawable == null || imageRect.isEmpty()) {
			return null;
		}
		// Both rectangles are copied, so the mapping below works from one consistent snapshot of
		// them.
		RectF crop = new RectF(cropRect);
		RectF image = new RectF(imageRect);
		Bitmap source;
		if (drawable instanceof BitmapDrawable) {
			source = ((BitmapDrawable) drawable).getBitmap();
		} else {
			source = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			// A new drawable from the constant state, when one exists, takes the full-size bounds,
			// so the displayed drawable keeps its view bounds.
			Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable;
			copy.setBounds(0, 0, source.getWidth(), source.getHeight());
			copy.draw(new Canvas(source));
		}
		// Converts view pixels to source pixels; a 2000-wide source shown 1080 wide gives 1.85.
		float scale = source.getWidth() / image.width();
		Rect src = new Rect((int) ((crop.left - image.left) * scale), (int) ((crop.top - image.top) * scale),
				(int) ((crop.right - image.left) * scale), (int) ((crop.bottom - image.top) * scale));
		// Clips any rounding overshoot to the source bitmap.
		src.intersect(0, 0, source.getWidth(), source.getHeight());
		Bitmap result = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		// The source region is stretched to fill the result, and the filter flag smooths the
		// scaling.
		new Canvas(result).drawBitmap(source, src, new Rect(0, 0, cropWidth, cropHeight),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}
}
