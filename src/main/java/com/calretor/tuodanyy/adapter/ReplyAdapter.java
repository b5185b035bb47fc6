/*
 * Shows replies to a news item with an avatar, emoji-rendered nickname, post time and content,
 * plus a delete label on replies written by the current user. The user ID is read once from the
 * "userinfo" preferences when the adapter is built, defaulting to 0. A later change of account is
 * therefore not seen by this adapter. The context must be an Activity, since it is cast to one
 * before the avatar load.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class ReplyAdapter extends BaseListAdapter<TopicReply> {
    private int userId;

    public ReplyAdapter(Context context, List<TopicReply> list) {
        super(context, list);
        SharedPreferences preferences = this.context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        this.userId = preferences.getInt("UserID", 0);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_news_reply, null);
        }

        ImageView userface = ViewHolder.findView(convertView, R.id.user_info_head_avatar);
        TextView name = ViewHolder.findView(convertView, R.id.user_info_name);
        TextView time = ViewHolder.findView(convertView, R.id.tv_send_time);
        TextView content = ViewHolder.findView(convertView, R.id.tv_summary);
        TextView del = ViewHolder.findView(convertView, R.id.tv_reply_del);

        // When the list is null or the position is past its end, the row is returned without
        // binding and keeps whatever a recycled view showed.
        if (getItems() != null && getItems().size() > position) {
            TopicReply reply = getItems().get(position);
            name.setText(EmojiUtils.buildEmojiSpans(context, name, reply.getNickName()));
            // The post time is shown exactly as stored, without relative formatting.
            time.setText(reply.getPostTime());
            // Only the current user's own replies can be deleted
            if (userId == reply.getUserID()) {
                del.setVisibility(View.VISIBLE);
            } else {
                del.setVisibility(View.GONE);
            }

            // 新闻评论详情
            if (!TextUtils.isEmpty(reply.getContent())) {
                content.setText(EmojiUtils.buildEmojiSpans(context, content, reply.getContent()));
                content.setVisibility(View.VISIBLE);
            } else {
                // Clearing the text as well as hiding it keeps a recycled row from holding old
                // content.
                content.setText("");
                content.setVisibility(View.GONE);
            }

            if (!((Activity) context).isFinishing()) {
                Glide.with(context).load(reply.getFace()).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(userface);
            }
        }
        return convertView;
    }
}
