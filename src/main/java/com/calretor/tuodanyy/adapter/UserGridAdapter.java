/*
 * Grid adapter for user cells. It reuses or inflates griditem_nearby, loads the cover picture with
 * Glide unless the Activity is finishing, and renders the display text with emoji spans.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class UserGridAdapter extends BaseListAdapter<UserInfo> {
    public UserGridAdapter(Context context, List<UserInfo> items) {
        super(context, items);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. Otherwise the recycled cell is rebound in full
        // below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.griditem_nearby, null);
        }
        final ImageView iv_cover_image = (ImageView) convertView.findViewById(R.id.iv_cover_image);
        final ImageView iv_online = (ImageView) convertView.findViewById(R.id.iv_online);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        final UserInfo user = getItems().get(position);
        // The context must be an Activity for this cast, and no load starts once it is finishing.
        if (!((Activity) context).isFinishing()) {
            Glide.with(context).load(user.getPic()).asBitmap().dontAnimate()
                    .dontTransform()
                    .placeholder(R.color.white).into(iv_cover_image);
        }
        tv_title.setText(EmojiUtils.buildEmojiSpans(context, tv_title,
                user.getDisDes()));
        // Only an online value of exactly 1 shows the indicator. Setting both branches clears it
        // on recycled cells.
        if (user.getOnline() == 1) {
            iv_online.setVisibility(View.VISIBLE);
        } else {
            iv_online.setVisibility(View.GONE);
        }
        return convertView;
    }
}
