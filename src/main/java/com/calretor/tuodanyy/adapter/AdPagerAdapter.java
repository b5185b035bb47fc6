package com.calretor.tuodanyy.adapter;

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

/**
 * One ad image page per URL. Each page is inflated fresh and removed again when discarded, with no
 * view reuse.
 */
public class AdPagerAdapter extends android.support.v4.view.ac {
    private String[] urls;
    private LayoutInflater inflater;
    private Context context;

    public AdPagerAdapter(String[] urls, Context context) {
        // A null array is replaced with an empty one so b() returns 0 instead of throwing.
        if (urls != null) {
            this.urls = urls;
        } else {
            this.urls = new String[0];
        }
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void b(View container) {
    }

    @Override
    public int b() {
        return urls.length;
    }

    @Override
    public Object a(ViewGroup container, int position) {
        // Inflated against the container for its layout params but not attached. It is added below
        // at index 0.
        View viewLayout = inflater.inflate(R.layout.listitem_adv, container, false);
        final ImageView imageView = (ImageView) viewLayout.findViewById(R.id.iv_adv);
        final ProgressBar p = (ProgressBar) viewLayout.findViewById(R.id.loading);
        // The spinner stays up until the image arrives or fails, and both callbacks hide it.
        p.setVisibility(View.VISIBLE);

        // The context must be an Activity. On a finishing one no load starts, but the page is
        // still added and returned.
        if (!((Activity) context).isFinishing()) {
            com.bumptech.glide.i.b(context).a(urls[position]).l().c().d().a(R.color.white).a(new com.bumptech.glide.request.b.g<Bitmap>() {
                @Override
                public void a(Bitmap resource, com.bumptech.glide.request.a.c<? super Bitmap> glideAnimation) {
                    p.setVisibility(View.GONE);
                    imageView.setImageBitmap(resource);
                }

                @Override
                public void a(Exception e, Drawable errorDrawable) {
                    p.setVisibility(View.GONE);
                    super.a(e, errorDrawable);
                }
            });
        }

        ((ViewPager) container).addView(viewLayout, 0);
        return viewLayout;
    }

    @Override
    public boolean a(View view, Object object) {
        // Pages are keyed by their own view, because a(container, position) returns viewLayout
        // itself.
        return view.equals(object);
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable e_() {
        return null;
    }

    @Override
    public void a(View container) {

    }
}
