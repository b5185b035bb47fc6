/*
 * Lists VIP plans, each with a Glide-loaded picture, title, summary and price. A top line is drawn
 * only above the first row and a full bottom line only under the last, with inset gap lines
 * between rows.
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
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.VIPTypeInfo;

import java.util.List;

/**
 * VIP分类adapter
 * 
 * 
 */
@SuppressLint("InflateParams")
public class VipTypeAdapter extends BaseListAdapter<VIPTypeInfo> {

	public VipTypeAdapter(Context context, List<VIPTypeInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_vip_type, null);
		}
		
		ImageView ivVipPic = (ImageView) convertView.findViewById( R.id.iv_vip_pic );
		TextView tvVipTitle = (TextView) convertView.findViewById( R.id.tv_vip_title );
		TextView tvVipSummary = (TextView) convertView.findViewById( R.id.tv_vip_summary );
		TextView tvVipPrice = (TextView) convertView.findViewById( R.id.tv_vip_price );
		ImageView ivTopLine = ViewHolder.findView(convertView, R.id.top_line);
		ImageView ivLine = ViewHolder.findView(convertView, R.id.bottom_line);
		ImageView ivLineGap = ViewHolder.findView(convertView, R.id.bottom_line_gap);
		
		VIPTypeInfo vipTypeInfo = getItems().get( position );
		
		// context must be an Activity; the picture is skipped once it is finishing, and white
		// shows until the load completes.
		if (!((Activity) context).isFinishing()) {
			Glide.with(context).load(vipTypeInfo.getVipPic())
			.asBitmap().dontAnimate().dontTransform()
			.placeholder(R.color.white)
			.into(ivVipPic);
		}
		
		tvVipTitle.setText(vipTypeInfo.getVipTitle());
		tvVipSummary.setText(vipTypeInfo.getVipSummary());
		tvVipPrice.setText(vipTypeInfo.getVipPrice());
		
		// With 3 rows: row 0 gets the top line and a gap line, row 1 a gap line, and row 2 the
		// full bottom line. A single row gets both the top line and the full bottom line.
		if (position == 0 && getCount() == 1) {
			ivTopLine.setVisibility(View.VISIBLE);
			ivLine.setVisibility(View.VISIBLE);
			ivLineGap.setVisibility(View.GONE);
		} else if (position == 0 && getCount() > 1) {
			ivTopLine.setVisibility(View.VISIBLE);
			ivLine.setVisibility(View.GONE);
			ivLineGap.setVisibility(View.VISIBLE);
		} else {
			ivTopLine.setVisibility(View.GONE);
			if (position == getCount() - 1) {
				ivLine.setVisibility(View.VISIBLE);
				ivLineGap.setVisibility(View.GONE);
			} else {
				ivLine.setVisibility(View.GONE);
				ivLineGap.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

}
