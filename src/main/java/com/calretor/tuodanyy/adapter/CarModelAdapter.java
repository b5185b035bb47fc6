/*
 * Lists car models, each with a Glide-loaded picture and a name, grouped under factory-name
 * headers. positionForFactory finds the first row with a given factory, so only that row shows the
 * header. The bottom divider is a full line on the last row and an inset gap line everywhere else.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.CarTypeInfo;

import java.util.List;

/**
 * 汽车车型adapter
 */
public class CarModelAdapter extends BaseListAdapter<CarTypeInfo> {

	public CarModelAdapter(Context context, List<CarTypeInfo> list) {
		super(context, list);
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.slidingmenu_carmodel_item, null);
		}
		
		ImageView ivModel = ViewHolder.findView(convertView, R.id.iv_model);
		TextView tvModel = ViewHolder.findView(convertView, R.id.tv_model);
		LinearLayout llHeader = ViewHolder.findView(convertView, R.id.ll_header);
		TextView tvHeader = ViewHolder.findView(convertView, R.id.tv_header);
		ImageView ivLine = ViewHolder.findView(convertView, R.id.bottom_line);
		ImageView ivLineGap = ViewHolder.findView(convertView, R.id.bottom_line_gap);
		
		CarTypeInfo carTypeInfo = getItems().get(position);
		
		// context must be an Activity for this cast; the picture is not loaded once the activity
		// is finishing.
		if (!((Activity)context).isFinishing()) {
			Glide.with(context)
				.load(carTypeInfo.getModelPic())
				.asBitmap().dontAnimate().dontTransform()
				.into(ivModel);
		}
		
		tvModel.setText(carTypeInfo.getModelName());
		
		String factory = carTypeInfo.getFactoryName();
		// The header appears only on the first row of a factory. A null or empty factory name
		// yields -1, so no header is shown.
		if (position == positionForFactory(factory)) {
			llHeader.setVisibility(View.VISIBLE);
			tvHeader.setText(factory);	
		} else {
			llHeader.setVisibility(View.GONE);
		}
			
		// Divider choice by position: with 3 rows, rows 0 and 1 get the gap line and row 2 gets
		// the full line; a single row gets the full line.
		if (position == 0 && getCount() == 1) {
			ivLineGap.setVisibility(View.GONE);
			ivLine.setVisibility(View.VISIBLE);
		} else if (position == 0 && getCount() > 1) {
			ivLine.setVisibility(View.GONE);
			ivLineGap.setVisibility(View.VISIBLE);
		} else {
			if (position == getCount() - 1) {
				ivLineGap.setVisibility(View.GONE);
				ivLine.setVisibility(View.VISIBLE);
			} else {
				ivLine.setVisibility(View.GONE);
				ivLineGap.setVisibility(View.VISIBLE);
			}
		}
		
		
		return convertView;
	}
	
	/**
	 * 根据factoryName得到item的位置
	 */
	public int positionForFactory(String str) {
		// An empty query returns -1 without scanning, and rows with an empty factory name never
		// match.
		if (!TextUtils.isEmpty(str)) {
			for (int i = 0; i < getCount(); i++) {
				String factoryName = getItems().get(i).getFactoryName();
				
				if (!TextUtils.isEmpty(factoryName)) {
					if (factoryName.equals(str)) {
						return i;
					}
				}
			}
		}
		
		return -1;
	}

}
