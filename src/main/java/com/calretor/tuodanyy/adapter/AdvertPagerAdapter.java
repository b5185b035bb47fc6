/*
 * Pager adapter for an advert carousel. Each page inflates listitem_adv, shows a spinner while
 * Glide loads the advert picture, and swaps in the bitmap when it arrives. A tap on a page runs
 * onAdvertClick, which picks a destination activity, or an ACTION_VIEW intent, from the advert's
 * target type and target ID. State saving is a no-op.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.DynamicDetailActivity;
import com.calretor.tuodanyy.activity.DynamicHotActivity;
import com.calretor.tuodanyy.activity.MusicSearchActivity;
import com.calretor.tuodanyy.activity.WebViewActivity;
import com.calretor.tuodanyy.bean.AdvertInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：广告轮播适配器
 */
public class AdvertPagerAdapter extends PagerAdapter {
    private List<AdvertInfo> adverts;
    private Context context;
    private LayoutInflater inflater;
    private int showType;

    /**
     * A null list becomes an empty list, so getCount() returns 0 instead of throwing.
     */
    public AdvertPagerAdapter(List<AdvertInfo> adverts, Context context, int showType) {
        if (adverts != null) {
            this.adverts = adverts;
        } else {
            this.adverts = new ArrayList<>();
        }
        this.context = context;
        this.showType = showType;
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
        return adverts.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the page is added to the ViewPager explicitly at index 0
        // below. The returned view then serves as the page key.
        View view = inflater.inflate(R.layout.listitem_adv, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_adv);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);
        // The context must be an Activity or this cast throws. When the Activity is finishing, the
        // image load is skipped and the spinner stays visible.
        if (!((Activity) context).isFinishing()) {
            Glide.with(context)
                    .load(adverts.get(position).getPic())
                    .asBitmap()
                    .dontAnimate()
                    .dontTransform()
                    .placeholder(R.color.white)
                    .into(new SimpleTarget<Bitmap>() {

                        // Hides the spinner only once the bitmap is ready. The white placeholder
                        // shows until then.
                        @Override
                        public void onResourceReady(Bitmap resource,
                                      GlideAnimation<? super Bitmap> glideAnimation) {
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position captured at creation time is used to look up the list, so the list
                // must not shrink while the page exists.
                onAdvertClick(adverts.get(position));
            }
        });

        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity of view and key is the whole
        // test.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Null means the adapter keeps no pager state across restores.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    /**
     * tagetType 0 opens a URL: targetID 0 opens it in WebViewActivity, 1 hands it to the system
     * through ACTION_VIEW, and any other ID returns without starting anything. Types 1, 2 and 4
     * open detail, hot-tag and music screens with showType passed through where applicable. Any
     * other type, including 3, does nothing. For example, type 2 with tag ID 7 opens
     * DynamicHotActivity with Tagid 7.
     */
    public void onAdvertClick(AdvertInfo info) {
        Intent intent = new Intent();
        if (info.getTagetType() == 0) {
            if (info.getTargetID() == 0) {
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("Url", info.getUrl());
                intent.putExtra("Title", info.getTitle());
            } else if (info.getTargetID() == 1) {
                intent.setData(Uri.parse(info.getUrl()));
                intent.setAction(Intent.ACTION_VIEW);
            } else {
                return;
            }
            context.startActivity(intent);
        } else if (info.getTagetType() == 1) {
            intent.setClass(context, DynamicDetailActivity.class);
            intent.putExtra("Show_type", showType);
            intent.putExtra("TopicId", info.getTopicID());
            context.startActivity(intent);
        } else if (info.getTagetType() == 2) {
            intent.setClass(context, DynamicHotActivity.class);
            intent.putExtra("Show_type", showType);
            intent.putExtra("Tagid", info.getTagID());
            intent.putExtra("Title", info.getTagName());
            context.startActivity(intent);
        } else if (info.getTagetType() == 4) {
            intent.setClass(context, MusicSearchActivity.class);
            intent.putExtra("MusicID", info.getMusicID());
            intent.putExtra("MusicName", info.getMusicName());
            context.startActivity(intent);
        }
    }
}
