/*
 * Lists an article's entries as rows that are either a picture or a line of text, chosen by
 * whether the string starts with "http". Tapping a picture opens GestureImagePagerActivity on that
 * single image. Rows are recycled, so each bind sets the visibility of both views in either
 * branch. The context must be an Activity, since it is cast to one before loading.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.GestureImagePagerActivity;
import com.calretor.tuodanyy.adapter.base.ViewHolder;

@SuppressLint("InflateParams")
public class ArticleImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private String[] images;

    public ArticleImageAdapter(Context context, String[] images) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return images == null ? 0 : images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_news_article, null);
        }

        TextView tvTitle = ViewHolder.findView(convertView, R.id.tv_title);
        ImageView ivPic = ViewHolder.findView(convertView, R.id.iv_pic);
        final String url = images[position];
        // Any string beginning with "http", including "https" ones, is loaded as an image;
        // anything else, such as "Hello", is shown as text with the picture hidden.
        if (url.startsWith("http")) {
            ivPic.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);

            if (!((Activity) context).isFinishing()) {
                Glide.with(context).load(url).dontAnimate().dontTransform().into(ivPic);
            }
        } else {
            ivPic.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);

            tvTitle.setText(url);
        }
        ivPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, GestureImagePagerActivity.class);

                Bundle bundle = new Bundle();
                // The viewer gets a one-element array, so position 0 is always this image, and
                // downloading is allowed.
                bundle.putBoolean("Is_can_download", true);
                bundle.putInt("position", 0);
                bundle.putStringArray("Images", new String[]{url});
                intent.putExtras(bundle);

                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
