/*
 * Shows the avatars of live-room visitors as a row of images, loading each user's face address
 * into the cell's image view.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.UserInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class LiveVisitorAdapter extends BaseListAdapter<UserInfo> {

	public LiveVisitorAdapter(Context context, List<UserInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hllistitem_live_visitor, null);
		}
		UserInfo user = getItems().get(position);

		ImageView headImage = ViewHolder.findView(convertView, R.id.iv_pic);
		// The context is cast to Activity, so the adapter must be created with one. When that
		// activity is finishing, no load starts and a recycled cell keeps its previous picture.
		if (!((Activity) context).isFinishing())
			Glide.with(context).load(user.getFace()).asBitmap().dontAnimate().dontTransform().into(headImage);
		return convertView;
	}

}
