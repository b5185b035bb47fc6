/*
 * Shows each city name string as a single text row, reusing recycled rows and looking up the text
 * view through ViewHolder.findView.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;

import java.util.List;

/**
 * 所有城市adapter
 *
 */
@SuppressLint("InflateParams")
public class CityAdapter extends BaseListAdapter<String> {

	public CityAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the root layout attributes in the row XML are not
			// applied to the row.
			convertView = inflater.inflate(R.layout.slidingmenu_city_item, null);
		}
		
		TextView tvCity = ViewHolder.findView(convertView, R.id.tv_city);
		tvCity.setText(getItems().get(position));

		return convertView;
	}

}
