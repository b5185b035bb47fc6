/*
 * Shows goods categories as grid labels and highlights one selected position, which callers set
 * through the setter and read back. The start value of -1 means no label is highlighted.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.GoodsClassInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class GoodsTypeAdapter extends BaseListAdapter<GoodsClassInfo> {
	private int selectedPosition = -1;

	public GoodsTypeAdapter(Context context, List<GoodsClassInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_goods_type, null);
		}
		TextView typeNameTv = ViewHolder.findView(convertView,
				R.id.tv_goods_type);
		GoodsClassInfo classInfo = getItems().get(position);
		typeNameTv.setText(classInfo.getClassName());
		// The label's background must be a GradientDrawable, since it is cast and recoloured in
		// place. Each branch sets both the fill and the text colour, so a recycled cell never
		// keeps the other cell's state.
		GradientDrawable drawable = (GradientDrawable) typeNameTv.getBackground();
		if (position == selectedPosition) {
			typeNameTv.setTextColor(context.getResources().getColor(
					R.color.white));
			// A selected category is filled with its own colour string, parsed by the common
			// utility. When that string is empty or null, it falls back to the blue resource
			// colour.
			if (!TextUtils.isEmpty(classInfo.getClassColor())) {
				drawable.setColor(CommonUtils.parseColor(classInfo
						.getClassColor()));
			} else {
				drawable.setColor(context.getResources().getColor(
						R.color.goods_type_color_blue));
			}
		} else {
			drawable.setColor(Color.WHITE);
			typeNameTv.setTextColor(context.getResources().getColor(
					R.color.text_color_gray));
		}
		
		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
