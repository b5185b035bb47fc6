/*
 * Binds every NewsInfo to the small-picture news layout whatever its type, showing one image from
 * getPic(), the title, the emoji-rendered summary and a video duration label.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.NewsInfo;
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.List;

public class SmallPicNewsAdapter extends BaseListAdapter<NewsInfo> {
    public SmallPicNewsAdapter(Context context, List<NewsInfo> list) {
        super(context, list);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // The item is read before inflation, and the row view is reused whenever the list supplies
        // one.
        NewsInfo newsInfo = getItems().get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_news_small_pic, null);
        }
        TextView summaryText = ViewHolder.findView(convertView, R.id.tv_summary);
        TextView newTagText = ViewHolder.findView(convertView, R.id.tv_new_tag);
        TextView titleText = ViewHolder.findView(convertView, R.id.tv_title);
        ImageView picImage = ViewHolder.findView(convertView, R.id.iv_big_pic);
        TextView videoSecText = ViewHolder.findView(convertView, R.id.tv_video_sec);

        // Unlike the other adapters here, there is no Activity cast or isFinishing check, so a
        // plain Context is enough.
        Glide.with(context).load(newsInfo.getPic()).dontAnimate().dontTransform().into(picImage);
        // 视频时长
        if (!TextUtils.isEmpty(newsInfo.getVedioFile())) {
            // Whether the label shows depends on getVedioFile(), while its text comes from
            // getVedioDes(); INVISIBLE keeps its space when hidden.
            videoSecText.setVisibility(View.VISIBLE);
            videoSecText.setText("" + newsInfo.getVedioDes());
        } else {
            videoSecText.setVisibility(View.INVISIBLE);
        }

        summaryText.setText(EmojiUtils.buildEmojiSpans(context, summaryText, newsInfo.getSummary()));
        titleText.setText(newsInfo.getTitle());
        return convertView;
    }
}
