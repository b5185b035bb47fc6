/*
 * Lists job names from the base list's items, one row each. Which of two bottom dividers is shown
 * depends on whether the row is the last one.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.JobInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class JobAdapter extends BaseListAdapter<JobInfo> {
	public JobAdapter(Context context, List<JobInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_job, null);
		}
		TextView jobNameTv = ViewHolder.findView(convertView, R.id.tv_job);
		ImageView bottomLineIv = ViewHolder.findView(convertView,
				R.id.bottom_line);
		ImageView bottomLineGapIv = ViewHolder.findView(convertView,
				R.id.bottom_line_gap);

		// 设置数据
		JobInfo jobInfo = getItems().get(position);
		jobNameTv.setText(jobInfo.getJobName());
		// Only the final row, at getCount() minus one, shows the full bottom line, and every other
		// row shows the gap line instead. With three jobs, rows 0 and 1 get the gap line and row 2
		// gets the full line. Both views are set in each branch so recycled rows stay correct.
		if (position == getCount() - 1) {
			bottomLineIv.setVisibility(View.VISIBLE);
			bottomLineGapIv.setVisibility(View.GONE);
		} else {
			bottomLineIv.setVisibility(View.GONE);
			bottomLineGapIv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
