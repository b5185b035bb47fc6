/*
 * Renders NewsInfo items in four row layouts picked by the item's type ID: 1 is text only, 2 is
 * one big picture with video markers, 3 is up to three pictures, and 4 is a small picture with an
 * optional delete button. getItemViewType and createView apply the same mapping, including turning
 * type 0 into 1 or 4, so the list only hands createView a recycled view of the layout it expects.
 * An edit-mode flag, changed through setEditMode, controls the delete button on small-picture
 * rows. Each branch writes every view it uses, so recycled rows carry nothing over.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.NewsInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.List;

public class NewsListAdapter extends BaseListAdapter<NewsInfo> {
    /**
     * Starts false and is read during each bind of a small-picture row; only setEditMode changes
     * it.
     */
    private boolean editMode;

    public NewsListAdapter(Context context, List<NewsInfo> list) {
        super(context, list);
    }

    /**
     * Redraws all rows at once so that visible small-picture rows show or hide their delete button
     * immediately.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    /**
     * Worked example: type 0 with no pictures gives 1, type 0 with two pictures gives 4, and type
     * 3 stays 3. This must match the switch in createView, or a recycled view of the wrong layout
     * would be passed in.
     */
    @Override
    public int getItemViewType(int position) {
        NewsInfo newsInfo = getItems().get(position);
        int type = newsInfo.getTypeID();
        // Untyped items are drawn as text or small-picture items, so they recycle with those
        if (type == 0) {
            // getPics() must not return null here, as its length is read directly.
            type = newsInfo.getPics().length == 0 ? 1 : 4;
        }
        return type;
    }

    /**
     * Every value from getItemViewType must lie in 0 to 4; type IDs 1 to 4 fit, and 0 is never
     * returned after remapping.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * The inflate calls run only when convertView is null, relying on the view type to guarantee
     * that a reused view came from the same layout.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        NewsInfo newsInfo = getItems().get(position);
            // Untyped items become text items without pictures, small-picture items otherwise
            int type = newsInfo.getTypeID();
            // Same remapping as in getItemViewType; the two must be changed together.
            if (type == 0) {
                if (newsInfo.getPics().length == 0) {
                    type = 1;
                } else {
                    type = 4;
                }
            }
            // Any type ID other than 1 to 4 falls to default, which does no binding.
            switch (type) {
                case 1:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.listitem_news_text, null);
                    }
                    TextView tvSummary = ViewHolder.findView(convertView, R.id.tv_summary);
                    TextView label = ViewHolder.findView(convertView, R.id.tv_new_tag);
                    TextView tvTitle = ViewHolder.findView(convertView, R.id.tv_title);

                    tvSummary.setText(EmojiUtils.buildEmojiSpans(context, tvSummary, newsInfo.getSummary()));
                    tvTitle.setText(newsInfo.getTitle());
                    // 新闻类型标签
                    if (!TextUtils.isEmpty(newsInfo.getTheme())) {
                        // The label is shown only for a non-empty theme; a null or empty theme
                        // hides it, so recycled rows lose stale labels.
                        label.setVisibility(View.VISIBLE);
                        label.setText(newsInfo.getTheme());
                        // The label's background must be a GradientDrawable or this cast throws;
                        // its fill is recoloured from the theme colour string on each bind.
                        GradientDrawable gradientDrawable = (GradientDrawable) label.getBackground();
                        gradientDrawable.setColor(CommonUtils.parseColor(newsInfo.getThemeColor()));
                    } else {
                        label.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.listitem_news_big_pic, null);
                    }
                    TextView summary2 = ViewHolder.findView(convertView, R.id.tv_summary);
                    TextView tag2 = ViewHolder.findView(convertView, R.id.tv_new_tag);
                    TextView title2 = ViewHolder.findView(convertView, R.id.tv_title);
                    ImageView bigPic = ViewHolder.findView(convertView, R.id.iv_big_pic);
                    ImageView videoPlay = ViewHolder.findView(convertView, R.id.iv_video_play);
                    TextView videoSec = ViewHolder.findView(convertView, R.id.tv_video_sec);

                    // Only the first picture is used for the big image.
                    if (newsInfo.getPics().length > 0) {
                        Glide.with(context).load(newsInfo.getPics()[0]).dontAnimate().dontTransform().into(bigPic);
                    } else {
                        // Clearing the Glide request before nulling the drawable stops a
                        // still-running load for a previous row from filling this recycled image
                        // later.
                        Glide.clear(bigPic);
                        bigPic.setImageDrawable(null);
                    }
                    // 视频播放按钮
                    if (!TextUtils.isEmpty(newsInfo.getVedioFile())) {
                        videoPlay.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the play icon's space, so rows with and
                        // without a video keep the same layout.
                        videoPlay.setVisibility(View.INVISIBLE);
                    }
                    // 视频时长
                    if (!TextUtils.isEmpty(newsInfo.getVedioDes())) {
                        videoSec.setVisibility(View.VISIBLE);
                        videoSec.setText(newsInfo.getVedioDes());
                    } else {
                        videoSec.setVisibility(View.INVISIBLE);
                    }

                    summary2.setText(EmojiUtils.buildEmojiSpans(context, summary2, newsInfo.getSummary()));
                    title2.setText(newsInfo.getTitle());
                    // 新闻类型标签
                    if (!TextUtils.isEmpty(newsInfo.getTheme())) {
                        tag2.setVisibility(View.VISIBLE);
                        tag2.setText(newsInfo.getTheme());
                        GradientDrawable gradientDrawable = (GradientDrawable) tag2.getBackground();
                        gradientDrawable.setColor(CommonUtils.parseColor(newsInfo.getThemeColor()));
                    } else {
                        tag2.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.listitem_news_three_pic, null);
                    }
                    TextView summary3 = ViewHolder.findView(convertView, R.id.tv_summary);
                    TextView tag3 = ViewHolder.findView(convertView, R.id.tv_new_tag);
                    TextView title3 = ViewHolder.findView(convertView, R.id.tv_title);
                    ImageView pic1 = ViewHolder.findView(convertView, R.id.iv_pic_1);
                    ImageView pic2 = ViewHolder.findView(convertView, R.id.iv_pic_2);
                    ImageView pic3 = ViewHolder.findView(convertView, R.id.iv_pic_3);
                    TextView picCount = ViewHolder.findView(convertView, R.id.tv_pic_count);

                    summary3.setText(EmojiUtils.buildEmojiSpans(context, summary3, newsInfo.getSummary()));
                    title3.setText(newsInfo.getTitle());
                    // In this layout the getVedioDes() text fills the picture-count label.
                    if (!TextUtils.isEmpty(newsInfo.getVedioDes())) {
                        picCount.setVisibility(View.VISIBLE);
                        picCount.setText(newsInfo.getVedioDes());
                    } else {
                        picCount.setVisibility(View.GONE);
                    }
                    // All three slots are hidden first, then one is shown per available picture.
                    // With two pictures, slots 1 and 2 show and slot 3 stays invisible; pictures
                    // beyond the third are ignored.
                    pic1.setVisibility(View.INVISIBLE);
                    pic2.setVisibility(View.INVISIBLE);
                    pic3.setVisibility(View.INVISIBLE);
                    if (newsInfo.getPics().length > 0) {
                        Glide.with(context).load(newsInfo.getPics()[0]).dontAnimate().dontTransform().into(pic1);
                        pic1.setVisibility(View.VISIBLE);
                    }
                    if (newsInfo.getPics().length > 1) {
                        Glide.with(context).load(newsInfo.getPics()[1]).dontAnimate().dontTransform().into(pic2);
                        pic2.setVisibility(View.VISIBLE);
                    }
                    if (newsInfo.getPics().length > 2) {
                        Glide.with(context).load(newsInfo.getPics()[2]).dontAnimate().dontTransform().into(pic3);
                        pic3.setVisibility(View.VISIBLE);
                    }
                    // 新闻类型标签
                    if (!TextUtils.isEmpty(newsInfo.getTheme())) {
                        tag3.setVisibility(View.VISIBLE);
                        tag3.setText(newsInfo.getTheme());
                        GradientDrawable gradientDrawable = (GradientDrawable) tag3.getBackground();
                        gradientDrawable.setColor(CommonUtils.parseColor(newsInfo.getThemeColor()));
                    } else {
                        tag3.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.listitem_news_small_pic, null);
                    }
                    TextView summary4 = ViewHolder.findView(convertView, R.id.tv_summary);
                    TextView tag4 = ViewHolder.findView(convertView, R.id.tv_new_tag);
                    TextView title4 = ViewHolder.findView(convertView, R.id.tv_title);
                    ImageView bigPic4 = ViewHolder.findView(convertView, R.id.iv_big_pic);
                    TextView videoSec4 = ViewHolder.findView(convertView, R.id.tv_video_sec);
                    TextView delete = ViewHolder.findView(convertView, R.id.tv_news_del);

                    // Same reset as in the big-picture layout when the item has no picture.
                    if (newsInfo.getPics().length > 0) {
                        Glide.with(context).load(newsInfo.getPics()[0]).dontAnimate().dontTransform().into(bigPic4);
                    } else {
                        Glide.clear(bigPic4);
                        bigPic4.setImageDrawable(null);
                    }
                    // Only this layout has a delete button, so edit mode affects small-picture
                    // rows and nothing else.
                    if (editMode) {
                        delete.setVisibility(View.VISIBLE);
                    } else {
                        delete.setVisibility(View.GONE);
                    }
                    // 视频时长
                    if (!TextUtils.isEmpty(newsInfo.getVedioDes())) {
                        videoSec4.setVisibility(View.VISIBLE);
                        videoSec4.setText(newsInfo.getVedioDes());
                    } else {
                        videoSec4.setVisibility(View.INVISIBLE);
                    }

                    summary4.setText(EmojiUtils.buildEmojiSpans(context, summary4, newsInfo.getSummary()));
                    title4.setText(newsInfo.getTitle());
                    // 新闻类型标签
                    if (!TextUtils.isEmpty(newsInfo.getTheme())) {
                        tag4.setVisibility(View.VISIBLE);
                        tag4.setText(newsInfo.getTheme());
                        GradientDrawable gradientDrawable = (GradientDrawable) tag4.getBackground();
                        gradientDrawable.setColor(CommonUtils.parseColor(newsInfo.getThemeColor()));
                    } else {
                        tag4.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        return convertView;
    }
}
