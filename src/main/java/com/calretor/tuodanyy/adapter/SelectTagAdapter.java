/*
 * Shows a list of tag strings and switches three divider images on each row so the rows read as
 * one bordered block. The first row gets the top border, the last row gets a full bottom line, and
 * the rows in between get a gapped bottom line.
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

import java.util.List;

/**
 * 选择标签适配器
 */
@SuppressLint("InflateParams")
public class SelectTagAdapter extends BaseListAdapter<String> {

	public SelectTagAdapter(Context context, List<String> items) {
		super(context, items);
	}

	@Override
	public View createView(final int itemPosition, View convertView,
			ViewGroup parent){
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_select_tag, null);
		}

		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		ImageView top_line=ViewHolder.findView(convertView, R.id.top_line);
		ImageView bottom_line=ViewHolder.findView(convertView, R.id.bottom_line);
		ImageView bottom_line_gap=ViewHolder.findView(convertView, R.id.bottom_line_gap);
		
		tv_tag.setText(getItems().get(itemPosition));
		
		// With three items, row 0 shows the top line and the gap, row 1 shows only the gap, and
		// row 2 shows only the full bottom line; a single item shows both the top line and the
		// full bottom line.
		if (itemPosition==0&&getCount()==1) {//一条记录
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.VISIBLE);
			bottom_line_gap.setVisibility(View.GONE);
		}else if(itemPosition==0&&getCount()>1){//多条记录
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.GONE);
			bottom_line_gap.setVisibility(View.VISIBLE);
		}else{
			top_line.setVisibility(View.GONE);
			if (itemPosition==getCount()-1) {//最后一条记录
				bottom_line.setVisibility(View.VISIBLE);
				bottom_line_gap.setVisibility(View.GONE);
			}else{
				bottom_line.setVisibility(View.GONE);
				bottom_line_gap.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
