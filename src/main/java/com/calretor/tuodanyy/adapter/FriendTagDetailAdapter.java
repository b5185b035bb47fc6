/*
 * Binds UserTagInfo rows. Each row gets an avatar loaded with Glide, the tag name, and a line made
 * of the relative time, a space and the source. Separator lines are then chosen from the row's
 * position, so the rows read as one grouped block with a full top and bottom edge and inset gaps
 * between rows.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.UserTagInfo;
import com.calretor.tuodanyy.util.DateFormatter;

import java.util.List;

public class FriendTagDetailAdapter extends BaseListAdapter<UserTagInfo> {

	public FriendTagDetailAdapter(Context context, List<UserTagInfo> lists) {
		super(context, lists);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout params from the row XML root are not applied
			// here.
			convertView = inflater.inflate(R.layout.listitem_friend_tag_detail, null);
		}
		TextView tv_friend_tag = ViewHolder.findView(convertView, R.id.tv_friend_tag);
		ImageView iv_head = ViewHolder.findView(convertView, R.id.iv_head);
		TextView tv_time = ViewHolder.findView(convertView, R.id.tv_time);
		
		UserTagInfo info = getItems().get(position);
		// The context is cast to Activity, so this adapter must be built with one. Loading is
		// skipped while it is finishing.
		if(!((Activity) context).isFinishing()){
			Glide.with(context).load(info.getFace()).asBitmap().dontAnimate().dontTransform().into(iv_head);
		}
		tv_friend_tag.setText(info.getName());
		tv_time.setText(DateFormatter.formatRelativeTime(info.getTime())+" "+info.getFrom());
		
		ImageView top_line = ViewHolder.findView(convertView, R.id.top_line);
		ImageView bottom_line = ViewHolder.findView(convertView, R.id.bottom_line);
		ImageView bottom_line_gap = ViewHolder.findView(convertView, R.id.bottom_line_gap);
		
		// Every branch sets all three separators, which recycled rows need. With 1 row it gets top
		// and full bottom. With 3 rows, row 0 gets top plus gap, row 1 gets gap, and row 2 gets
		// the full bottom.
		if(position == 0 && getCount() == 1){
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.VISIBLE);
			bottom_line_gap.setVisibility(View.GONE);
		}else if(position == 0 && getCount() > 1 ){
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.GONE);
			bottom_line_gap.setVisibility(View.VISIBLE);
		}else{
			top_line.setVisibility(View.GONE);
			if(position == getCount() - 1){
				bottom_line.setVisibility(View.VISIBLE);
				bottom_line_gap.setVisibility(View.GONE);
			}else{
				bottom_line.setVisibility(View.GONE);
				bottom_line_gap.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

}
