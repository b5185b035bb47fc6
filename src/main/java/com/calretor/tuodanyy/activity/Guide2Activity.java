/*
 * Shows one full-screen image from the "Url" extra, fades it in, and closes itself when the fade
 * ends or when the image fails to load. Glide decodes the image at screen size, and its listener
 * either starts the fade-in or ends the guide; the animation's end listener then calls
 * finishGuide.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;

public class Guide2Activity extends Activity {

    private Context context;
    private ImageView guideImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two flags let the window lay out over the whole screen, beyond the usual insets,
        // so the image can fill it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        context = this;
        setContentView(R.layout.activity_guide2);
        guideImage = (ImageView) findViewById(R.id.iv_guide);
        String url = getIntent().getStringExtra("Url");

        // No load starts if the activity is already finishing.
        if (!isFinishing()) {
            // Requests a bitmap sized to the screen width and height with no transform, so it is
            // shown as decoded.
            Glide.with(context).load(url).asBitmap().dontAnimate().dontTransform().override(CommonUtils.getScreenWidth(context), CommonUtils.getScreenHeight(context)).listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    // A failed load closes the guide at once rather than leaving an empty screen.
                    finishGuide();
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    startFadeInAnimation();
                    // Returning false lets Glide still put the bitmap into guideImage.
                    return false;
                }
            }).into(guideImage);

        }

    }

    private void startFadeInAnimation() {
        // The guide stays visible only for the fade-in's length, since the end of the animation
        // finishes the activity.
        Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.guide_fade_in);
        guideImage.startAnimation(fadeInAnim);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishGuide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void finishGuide() {
        finish();
    }
}
