/*
 * Lists child job names in a sliding menu, one text row per entry, reading each name from the base
 * list's entries at the row's position.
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
import com.calretor.tuodanyy.bean.JobChildInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class JobChildAdapter extends BaseListAdapter<JobChildInfo> {
	public JobChildAdapter(Context context, List<JobChildInfo> list) {
		super(context, list);
	}

	/**
	 * Overridden so that a caller asking for the item at a position gets back the child's name
	 * string rather than the entry object. That string is the same text shown in that row.
	 */
	@Override
	public Object getItem(int position) {
		return getItems().get(position).getChildName();
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.slidingmenu_job_item, null);
		}
		TextView jobChildNameTv = ViewHolder.findView(convertView,
				R.id.tv_job_child);

		// 设置数据
		jobChildNameTv.setText(getItems().get(position).getChildName());
		return convertView;
	}

}
