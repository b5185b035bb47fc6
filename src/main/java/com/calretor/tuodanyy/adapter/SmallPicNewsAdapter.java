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

/**
 * Small-picture news rows only. They use the same layout as the type 4 rows of NewsListAdapter but
 * take the single getPic() image.
 */
public class SmallPicNewsAdapter extends BaseListAdapter<NewsInfo> {
    public SmallPicNewsAdapter(Context context, List<NewsInfo> list) {
        super(context, list);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        NewsInfo newsInfo = getItems().get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_news_small_pic, null);
        }
        TextView summary4 = ViewHolder.findView(convertView, R.id.tv_summary);
        TextView tag4 = ViewHolder.findView(convertView, R.id.tv_new_tag);
        TextView title4 = ViewHolder.findView(convertView, R.id.tv_title);
        ImageView bigPic4 = ViewHolder.findView(convertView, R.id.iv_big_pic);
        TextView videoSec4 = ViewHolder.findView(convertView, R.id.tv_video_sec);

        Glide.with(context).load(newsInfo.getPic()).dontAnimate().dontTransform().into(bigPic4);
        // 视频时长
        if (!TextUtils.isEmpty(newsInfo.getVedioFile())) {
            videoSec4.setVisibility(View.VISIBLE);
            videoSec4.setText("" + newsInfo.getVedioDes());
        } else {
            videoSec4.setVisibility(View.INVISIBLE);
        }

        summary4.setText(EmojiUtils.buildEmojiSpans(context, summary4, newsInfo.getSummary()));
        title4.setText(newsInfo.getTitle());
        return convertView;
    }
}
