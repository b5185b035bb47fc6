/*
 * List adapter for user rows. It binds nickname, optional partner requirement, avatar,
 * verification and member badges, optional picture caption and intro, comma-separated tags and an
 * optional voice clip. Every optional part sets its visibility in both branches, so recycled rows
 * do not keep an earlier user's state.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.UserTagInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.VoicePlayer;

import java.util.List;

@SuppressLint("InflateParams")
public class UserListAdapter extends BaseListAdapter<UserInfo> {

    public UserListAdapter(Context context, List<UserInfo> items) {
        super(context, items);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // Views are found through ViewHolder.findView on the reused or new row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_nearby, null);
        }
        ImageView iv_pic = ViewHolder.findView(convertView, R.id.iv_pic);
        LinearLayout ll_impress = ViewHolder.findView(convertView, R.id.ll_impress);
        LinearLayout ll_tag_panel = ViewHolder.findView(convertView, R.id.ll_tag_panel);
        LinearLayout ll_voice = ViewHolder.findView(convertView, R.id.ll_voice);
        ImageView iv_voice = ViewHolder.findView(convertView, R.id.iv_voice);
        TextView tv_length = ViewHolder.findView(convertView, R.id.tv_length);
        ImageView iv_v_certificate = ViewHolder.findView(convertView, R.id.iv_v_certificate);
        ImageView iv_member = ViewHolder.findView(convertView, R.id.iv_member);
        TextView tv_user_intro = ViewHolder.findView(convertView, R.id.tv_user_intro);
        TextView tv_nickname = ViewHolder.findView(convertView, R.id.tv_nickname);
        TextView tv_distance = ViewHolder.findView(convertView, R.id.tv_distance);
        TextView tv_require = ViewHolder.findView(convertView, R.id.tv_require);
        LinearLayout ll_require = ViewHolder.findView(convertView, R.id.ll_require);
        TextView tv_pic_des = ViewHolder.findView(convertView, R.id.tv_pic_des);
        UserInfo user = (UserInfo) getItem(position);
        tv_nickname.setText(EmojiUtils.buildEmojiSpans(context, tv_nickname, user.getNick()));
        if (!TextUtils.isEmpty(user.getLover())) {
            tv_require.setText(EmojiUtils.buildEmojiSpans(context, tv_require, user.getLover()));
            ll_require.setVisibility(View.VISIBLE);
        } else {
            ll_require.setVisibility(View.GONE);
        }
        // The avatar loads without the finishing check the other adapters use.
        Glide.with(context).load(user.getFace()).asBitmap().dontAnimate().dontTransform()
                .into(iv_pic);
        if (user.getVID() > 0) {
            iv_v_certificate.setVisibility(View.VISIBLE);
        } else {
            iv_v_certificate.setVisibility(View.GONE);
        }
        // Member users get the member badge and the member text colour. Others get the main colour
        // back, which matters when a row is recycled from a member.
        if (user.getUserVip() > 0) {

            iv_member.setVisibility(View.VISIBLE);
            tv_nickname.setTextColor(context.getResources().getColor(R.color.text_member_color));
        } else {
            tv_nickname.setTextColor(context.getResources().getColor(R.color.main_text_color));
            iv_member.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getPicDes())) {
            tv_pic_des.setText(user.getPicDes());
            tv_pic_des.setVisibility(View.VISIBLE);
        } else {
            tv_pic_des.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getTitle())) {
            tv_user_intro.setText(user.getTitle());
            tv_user_intro.setVisibility(View.VISIBLE);
        } else {
            tv_user_intro.setVisibility(View.GONE);
        }

        // Tags and colours are split on commas and paired by index, so the colour list needs at
        // least as many entries as the tag list or indexing throws. For example, tags "x,y" with
        // colours "c1,c2" produce two tag views: x in c1 and y in c2.
        if (!TextUtils.isEmpty(user.getTag())) {
            ll_impress.setVisibility(View.VISIBLE);
            String[] tags = user.getTag().split(",");
            String[] tagcolors = user.getTagColor().split(",");
            if (tags.length > 0) {
                // The panel is emptied first because a recycled row still holds the previous
                // user's tag views.
                ll_tag_panel.removeAllViews();
                for (int i = 0; i < tags.length; i++) {
                    UserTagInfo tag = new UserTagInfo(tags[i], tagcolors[i]);
                    ll_tag_panel.addView(createTagView(tag));
                }
            }
        } else {
            ll_impress.setVisibility(View.GONE);
        }
        tv_distance.setText(user.getDistance());
        if (!TextUtils.isEmpty(user.getUserAudioFile())) {
            ll_voice.setVisibility(View.VISIBLE);
            // A new VoicePlayer is attached on every bind, tied to this row's icon and length
            // text, and the context is cast to Activity for it.
            ll_voice.setOnClickListener(new VoicePlayer(user.getUserAudioFile(), iv_voice,
                    tv_length, user.getUserAudioSec(), (Activity) context));
            // The length shows as seconds followed by a double quote, so 12 shows as 12".
            tv_length.setText(user.getUserAudioSec() + "\"");
        } else {
            ll_voice.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View createTagView(UserTagInfo tag) {
        @SuppressLint("InflateParams")
        View tagView = LayoutInflater.from(context).inflate(R.layout.view_user_tag, null);
        TextView tv_user_tag = (TextView) tagView.findViewById(R.id.tv_user_tag);
        tv_user_tag.setText(tag.getName());
        // The tag layout's background must be a GradientDrawable, or this cast throws.
        GradientDrawable tagdrawable = (GradientDrawable) tv_user_tag.getBackground();
        tagdrawable.setColor(CommonUtils.parseColor(tag.getColor()));
        return tagView;
    }
}
