/*
 * Shows up to seven avatar cells for a topic's users, and a tap opens a profile or the full user
 * list. Lists longer than seven are cut to their first six users plus a marker entry whose face
 * value is a fixed string. The marker draws the more icon, and tapping it opens the
 * collected-users screen with the topic id, show type and collect count.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.CollectUserActivity;
import com.calretor.tuodanyy.activity.UserInfoActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class UserAvatarAdapter extends BaseListAdapter<UserInfo> {
	private List<UserInfo> users;
	Context activityContext;
	private int topicId, collectCount, showType;
	private UserInfo currentUser;

	public UserAvatarAdapter(Context context, List<UserInfo> list, int topicId, int collectCount, int showType) {
		super(context, list);
		this.activityContext = context;
		this.topicId = topicId;
		this.collectCount = collectCount;
		this.showType = showType;

		// With exactly seven users, all seven show. With ten, users 0 to 5 are kept and the
		// seventh cell is the marker. In the short case the caller's own list object is held, so
		// later changes to it show through, while the long case works on a new list.
		if (list.size() <= 7) {
			this.users = list;
		} else {
			users = new ArrayList<UserInfo>();
			for (int i = 0; i < 6; i++) {
				users.add(list.get(i));
			}
			UserInfo info = new UserInfo();
			info.setFace("topic_detail_user_more");
			users.add(info);
		}
	}

	/**
	 * Count and items come from the trimmed list held here, so getCount and getItem agree with the
	 * cells that are drawn.
	 */
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hllistitem_colloct_user, null);
		}
		ImageView upIv = ViewHolder.findView(convertView, R.id.iv_pic);
		// currentUser is a shared field overwritten for each cell, so the click listener looks up
		// users.get(position) again instead of reading that field.
		if (users != null && users.size() > position) {
			currentUser = users.get(position);
			if ("topic_detail_user_more".equals(currentUser.getFace())) {
				upIv.setImageResource(R.drawable.topic_detail_user_more);
			} else {
				if (!((Activity) activityContext).isFinishing())
					Glide.with(activityContext).load(currentUser.getFace()).asBitmap().dontAnimate().dontTransform()
							.placeholder(R.drawable.user_face).into(upIv);
			}
	
			upIv.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if ("topic_detail_user_more".equals(users.get(position).getFace())) {
						Intent intent = new Intent(activityContext, CollectUserActivity.class);
						intent.putExtra("TopicId", topicId);
						intent.putExtra("Show_type", showType);
						intent.putExtra("CollectCount", collectCount);
						activityContext.startActivity(intent);
					} else {
						Intent intent = new Intent(activityContext, UserInfoActivity.class);
						intent.putExtra("PersonID", users.get(position).getUserID());
						activityContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

}
