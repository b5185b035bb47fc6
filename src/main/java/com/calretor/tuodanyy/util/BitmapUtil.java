/*
 * Helpers for image files and views. Every loader goes through decodeFile, which reads only the
 * dimensions first, picks a power-of-two inSampleSize, and then decodes; the scale methods then
 * resize the result exactly. Other methods rotate by the EXIF angle, save JPEGs into
 * AppPaths.IMAGE_DIR, and draw a View onto a white bitmap, optionally leaving out its TextViews.
 * Missing files and out-of-memory decodes yield null, and methods that take a bitmap return null
 * when given null.
 */
package com.calretor.tuodanyy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.tuodanyy.application.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、缩放、旋转、保存，以及把界面绘制成图片
 */
public class BitmapUtil {

    /** 读取图片时长边的上限，防止大图占满内存 */
    private static final int MAX_SIDE = 2048;

    /**
     * 读取图片文件，长边超过2048时按2的倍数缩小读取；读取失败返回null
     */
    public static Bitmap loadBitmap(String path) {
        // The only goal here is a long side of at most 2048 after sampling. For example, 5000x3000
        // samples by 4 to give 1250x750.
        return decodeFile(path, MAX_SIDE, 0, 0);
    }

    /**
     * 读取图片并缩放到指定宽度（只缩小不放大），高度按比例
     */
    public static Bitmap loadScaledToWidth(String path, int width) {
        // Sampling keeps the decoded width at or above the target, and scaleToWidth then trims it
        // exactly. Math.max(1, width) matters because a width of 0 would keep the sampling loop's
        // condition true forever.
        Bitmap bitmap = decodeFile(path, 0, Math.max(1, width), 0);
        return scaleToWidth(bitmap, width);
    }

    /**
     * 读取图片的缩略图，使其放得进maxWidth x maxHeight
     */
    public static Bitmap loadScaledToFit(String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = decodeFile(path, 0, Math.max(1, maxWidth), maxHeight);
        if (bitmap == null) {
            return null;
        }
        // For example, fitting 800x600 into 400x400 gives a scale of 0.5 and a 400x300 result. A
        // scale of 1 or more returns the decoded bitmap unchanged, so small images are never
        // enlarged.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 缩放到指定的宽高（不保持比例）；bitmap为null时返回null
     */
    public static Bitmap scaleTo(Bitmap bitmap, double width, double height) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The x and y factors are independent, so the aspect ratio is not kept. For example,
        // 200x100 scaled to 100x100 halves only the width.
        matrix.postScale((float) (width / bitmap.getWidth()), (float) (height / bitmap.getHeight()));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按比例缩放到刚好盖住width x height：结果的宽不小于width，高不小于height，
     * 调用处再从左上角裁出width x height
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The larger factor makes both sides cover the target, and unlike the other scalers this
        // can enlarge. For example, 400x200 into 100x100 gives max(0.25, 0.5) = 0.5 and a 200x100
        // result.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Rounding up keeps both sides at least as large as asked.
        int w = Math.max(width, (int) Math.ceil(bitmap.getWidth() * scale));
        int h = Math.max(height, (int) Math.ceil(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * 宽度大于width时按比例缩小到width，否则原样返回
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
            return bitmap;
        }
        // For example, 1000x750 scaled to width 500 gets height round(750*500/1000) = 375.
        // Math.max keeps very flat images at least 1 pixel tall.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 读取照片EXIF中的旋转角度（0、90、180、270）
     */
    public static int readRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations, a missing tag, and an IOException all leave the result at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 顺时针旋转图片
     */
    public static Bitmap rotate(int degree, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The rotation matrix gives a new bitmap sized to the rotated bounds, so 90 and 270 swap
        // width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 把图片以JPEG保存到AppPaths.IMAGE_DIR下
     *
     * @return 保存后的绝对路径，失败时为null
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(AppPaths.IMAGE_DIR);
        if (!dir.exists()) {
            // If the folder cannot be created, the FileOutputStream below fails with a
            // FileNotFoundException, which is caught as an IOException and returns null.
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten.
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The JPEG is written at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 把布局绘制成图片（保存到相册用）
     *
     * @param withText 为false时，布局里的文字（水印的ID、昵称）不画进图片
     */
    public static Bitmap captureLayout(View view, boolean withText) {
        return getViewBitmap(view, withText);
    }

    /**
     * 把View绘制成图片，底色为白色
     *
     * @param watermark 为false时不画水印文字，只画图片
     */
    public static Bitmap getViewBitmap(View view, boolean watermark) {
        // Both sides are at least 1 because createBitmap rejects zero sizes, which a view that has
        // not been laid out yet reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, so transparent parts of the view come out white.
        canvas.drawColor(Color.WHITE);
        if (watermark) {
            view.draw(canvas);
        } else {
            drawWithoutTexts(view, canvas);
        }
        return bitmap;
    }

    /** 逐个画出子View，跳过文字；不改动任何View，可在非UI线程调用 */
    private static void drawWithoutTexts(View view, Canvas canvas) {
        // TextView subclasses such as Button and EditText are skipped too, and so are invisible
        // and gone views.
        if (view instanceof TextView || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Each child is drawn in its own coordinates by shifting to its position minus the
                // parent's scroll. The restore keeps siblings from inheriting the shift. The
                // group's own background is not drawn, only its children.
                int save = canvas.save();
                canvas.translate(child.getLeft() - group.getScrollX(), child.getTop() - group.getScrollY());
                drawWithoutTexts(child, canvas);
                canvas.restoreToCount(save);
            }
        } else {
            // Leaf views draw themselves, including their own background.
            view.draw(canvas);
        }
    }

    /**
     * 按2的倍数缩小读取。maxSide大于0时缩小到长边不超过maxSide；
     * 否则在读出的宽仍不小于reqWidth、高仍不小于reqHeight（为0时不限）的前提下尽量缩小
     */
    private static Bitmap decodeFile(String path, int maxSide, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // An OutOfMemoryError from a large decode is caught and returned as null, so callers treat
        // it like a missing file.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills outWidth and outHeight without allocating any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int w = options.outWidth;
            int h = options.outHeight;
            int sampleSize = 1;
            // A size of 0 or less, as for a file that is not an image, keeps the sample size at 1.
            // The real decode then returns null.
            if (w > 0 && h > 0) {
                if (maxSide > 0) {
                    while (Math.max(w, h) / sampleSize > maxSide) {
                        sampleSize *= 2;
                    }
                } else {
                    // The size is doubled while the next halving would still meet both minimums.
                    // For example, 4000x3000 with reqWidth 500 and no height limit passes at 2000,
                    // 1000 and 500 but not at 250, so the sample size is 8 and the result is
                    // 500x375.
                    while (w / (sampleSize * 2) >= reqWidth
                            && (reqHeight <= 0 || h / (sampleSize * 2) >= reqHeight)) {
                        sampleSize *= 2;
                    }
                }
            }
            options.inJustDecodeBounds = false;
            // The doubling loops only ever produce powers of two, which is what the decoder
            // honours exactly.
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
