/*
 * Renders a list of TopicReply records as received-gift rows showing the gift name, relative send
 * time, sender avatar, gift picture and a membership badge. Tapping the avatar opens
 * UserInfoActivity for the sender. The context given to the constructor must be an Activity. It is
 * kept in its own field and cast before every Glide load, and the load is skipped while that
 * Activity is finishing.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.UserInfoActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.util.DateFormatter;

import java.util.List;

/**
 * 我收到的礼物
 */
@SuppressLint("InflateParams")
public class GiftAdapter extends BaseListAdapter<TopicReply> {
    boolean enabled = true;
    /**
     * Used for the Activity cast, for both image loads and for starting the profile screen.
     */
    private Context activityContext;

    public GiftAdapter(final Context activityContext, List<TopicReply> list) {
        super(activityContext, list);
        this.activityContext = activityContext;
    }

    @Override
    public View createView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_receive_gift, null);
        }

        final ImageView userface = ViewHolder.findView(convertView, R.id.user_info_head_avatar);
        ImageView vip = ViewHolder.findView(convertView, R.id.iv_member);
        TextView name = ViewHolder.findView(convertView, R.id.user_info_name);
        TextView time = ViewHolder.findView(convertView, R.id.tv_send_time);
        ImageView gift = ViewHolder.findView(convertView, R.id.iv_gift);
        // final so the click listener below can capture this row's record; the listener is
        // replaced on every bind, so a recycled view never opens a previous row's user.
        final TopicReply reply = getItems().get(position);

        name.setText(reply.getGiftName());
        time.setText(DateFormatter.formatRelativeTime(reply.getPostTime()));

        if (!((Activity) activityContext).isFinishing()) {
            Glide.with(activityContext).load(reply.getFace()).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.user_face).into(userface);
        }

        if (!((Activity) activityContext).isFinishing()) {
            Glide.with(activityContext).load(reply.getGiftPic()).dontAnimate().dontTransform().into(gift);
        }
        // Any VIP level above zero shows the badge; zero or negative hides it, which also resets
        // recycled rows.
        if (reply.getUserVip() > 0) {
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }

        userface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, UserInfoActivity.class);
                intent.putExtra("PersonID", reply.getUserID());
                activityContext.startActivity(intent);
            }
        });

        return convertView;
    }

}
