/*
 * Lists car brands grouped by the first character of each item's brandAZ. The first row of each
 * group gets a letter header, each row gets a Glide-loaded logo, and the divider style changes at
 * the end of a group. positionForSection returns the first row with a given letter and drives both
 * the header and the divider choice. Groups only render as intended when rows that share a letter
 * are adjacent in the list.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
 * 汽车品牌adapter
 * 
 * 
 */
@SuppressLint("InflateParams")
public class CarBrandAdapter extends BaseListAdapter<CarTypeInfo> {

	//1：显示选择标识
	private int mode;
	
	public CarBrandAdapter(Context context, List<CarTypeInfo> list, int mode) {
		super(context, list);
		this.mode = mode;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_carbrand, null);
		}
		
		ImageView ivBrand = ViewHolder.findView(convertView, R.id.iv_brand);
		TextView tvBrand = ViewHolder.findView(convertView, R.id.tv_brand);
		TextView tvHeader = ViewHolder.findView(convertView, R.id.tv_header);
		TextView tvSelect = ViewHolder.findView(convertView, R.id.tv_select);
		LinearLayout llHeader = ViewHolder.findView(convertView, R.id.ll_header);
		ImageView ivLine = ViewHolder.findView(convertView, R.id.line);
		ImageView ivLineGap = ViewHolder.findView(convertView, R.id.line_gap);
		
		if (mode == 1) {
			tvSelect.setVisibility(View.VISIBLE);
		} else {
			tvSelect.setVisibility(View.GONE);
		}
		
		CarTypeInfo carTypeInfo = getItems().get(position);
		
		// context must be an Activity, or this cast throws; image loading is skipped once the
		// activity is finishing.
		if (!((Activity)context).isFinishing()) {
			Glide.with(context)
				.load(carTypeInfo.getBrandPic())
				.asBitmap().dontAnimate().dontTransform()
				.into(ivBrand);
		}
		
		tvBrand.setText(carTypeInfo.getBrandName());
		char nextAZ = carTypeInfo.getBrandAZ().charAt(0);
		
		// A brandAZ of "0" marks rows outside any letter section; they get neither a header nor a
		// logo.
		if (carTypeInfo.getBrandAZ().equals("0")) {
			llHeader.setVisibility(View.GONE);
			ivBrand.setVisibility(View.GONE);
		} else {
			ivBrand.setVisibility(View.VISIBLE);
			// Only the first row carrying this letter shows the header. With brandAZ values A, A,
			// B, rows 0 and 2 get headers and row 1 does not.
			if (position == positionForSection(nextAZ)) {
				llHeader.setVisibility(View.VISIBLE);
				tvHeader.setText(carTypeInfo.getBrandAZ());
			} else {
				llHeader.setVisibility(View.GONE);
			}
		}
		
		
		// The last row, or a row whose next row starts a new section, gets the full-width line;
		// other rows get the inset gap line. Checking the last position first keeps get(position +
		// 1) inside the list. With A, A, B: row 0 gets the gap line and row 1 the full line, since
		// row 2 is B's first row.
		if (position == getCount() - 1 || position + 1 == positionForSection(getItems().get(position + 1).getBrandAZ().charAt(0))) {
			ivLineGap.setVisibility(View.GONE);
			ivLine.setVisibility(View.VISIBLE);
		} else {
			ivLineGap.setVisibility(View.VISIBLE);
			ivLine.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * 根据section得到item的位置
	 */
	@SuppressLint("DefaultLocale")
	public int positionForSection(int section) {
		// Linear scan in list order. Each stored brandAZ is uppercased before the compare, but
		// section is compared exactly as it was passed in.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = getItems().get(i).getBrandAZ();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		// -1 is returned when no row matches; it never equals a valid position, so no header is
		// shown.
		return -1;
	}

}
