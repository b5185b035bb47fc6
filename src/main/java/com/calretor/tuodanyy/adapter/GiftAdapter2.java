/*
 * Binds gift entries from the base list into grid cells, reusing a recycled cell when one is
 * passed in, and fills each cell's picture, name and gold text from the item at the given
 * position.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.GiftInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class GiftAdapter2 extends BaseListAdapter<GiftInfo> {
	public GiftAdapter2(Context context, List<GiftInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_gift, null);
		}
		ImageView giftImage = ViewHolder.findView(convertView, R.id.iv_gift);
		TextView nameText = ViewHolder.findView(convertView, R.id.tv_gift);
		TextView goldText = ViewHolder.findView(convertView, R.id.tv_goldcount);
		GiftInfo giftInfo = getItems().get(position);
		// The context is cast to Activity, so this adapter must be built with one. Once that
		// activity is finishing, no load starts and the recycled cell keeps whatever image it
		// held. Otherwise a white placeholder covers the cell while Glide loads.
		if (!((Activity) context).isFinishing())
			Glide.with(context).load(giftInfo.getPic()).dontAnimate().dontTransform().placeholder(R.color.white).into(giftImage);
		nameText.setText(giftInfo.getName());
		goldText.setText(giftInfo.getGoldDes());
		return convertView;
	}

}
