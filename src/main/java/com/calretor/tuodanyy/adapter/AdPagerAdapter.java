/*
 * Supplies a ViewPager with one page per URL, each page inflated from listitem_adv and showing a
 * spinner until Glide delivers that URL's bitmap. instantiateItem adds the page view to the pager
 * and returns that same view as the page key. That is why isViewFromObject compares by equality
 * and why destroyItem can cast the key back to a View to remove it. The context must be an
 * Activity, because it is cast to one before each load.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calretor.tuodanyy.R;

public class AdPagerAdapter extends android.support.v4.view.PagerAdapter {
    /**
     * Never null: a null array from the caller is replaced by an empty one, so getCount returns 0
     * instead of failing.
     */
    private String[] urls;
    private LayoutInflater inflater;
    private Context context;

    public AdPagerAdapter(String[] urls, Context context) {
        if (urls != null) {
            this.urls = urls;
        } else {
            this.urls = new String[0];
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewLayout = inflater.inflate(R.layout.listitem_adv, container, false);
        final ImageView imageView = (ImageView) viewLayout.findViewById(R.id.iv_adv);
        final ProgressBar p = (ProgressBar) viewLayout.findViewById(R.id.loading);
        p.setVisibility(View.VISIBLE);

        // No load is started while the Activity is finishing; the page is still added, with its
        // spinner left visible.
        if (!((Activity) context).isFinishing()) {
            // A custom target rather than into(imageView) lets the spinner be hidden both when the
            // bitmap arrives and when the load fails.
            Glide.with(context).load(urls[position]).asBitmap().dontAnimate().dontTransform().placeholder(R.color.white).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    p.setVisibility(View.GONE);
                    imageView.setImageBitmap(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    p.setVisibility(View.GONE);
                    super.onLoadFailed(e, errorDrawable);
                }
            });
        }

        ((ViewPager) container).addView(viewLayout, 0);
        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null, together with the empty restoreState, means the pager keeps no adapter state
     * across recreation.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }
}
