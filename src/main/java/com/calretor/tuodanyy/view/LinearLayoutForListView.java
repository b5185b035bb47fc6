/*
 * Builds one child view per item of a BaseAdapter and stacks them inside a LinearLayout, with no
 * recycling. Every call to setAdapter or populateViews removes all children and rebuilds them. The
 * stored click and long-click listeners are copied onto each child as it is built.
 */
package com.calretor.tuodanyy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout{
	private BaseAdapter adapter;
	/**
	 * The listeners only reach children during populateViews, so set them before setAdapter or
	 * call populateViews again after changing them.
	 */
	private OnClickListener onClickListener = null;
	private OnLongClickListener onLongClickListener = null;

	public LinearLayoutForListView(Context context) {
		super(context);
	}
	
	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void populateViews(){
		this.removeAllViews();
		// An adapter must already be set. A null convertView makes the adapter create a new view
		// for every row.
		for (int i = 0, n = adapter.getCount(); i < n; i++) {
			final View child = adapter.getView(i, null, null);
			child.setOnClickListener(onClickListener);
			child.setOnLongClickListener(onLongClickListener);
			// The tag lets one shared listener find which row was tapped.
			child.setTag(i);
			this.addView(child, i);
		}
		
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		populateViews();
	}

	public OnClickListener getOnclickListner() {
		return onClickListener;
	}

	public void setOnclickLinstener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public OnLongClickListener getOnLongClickListener() {
		return onLongClickListener;
	}

	/**
	 * The long-click listener is stored for the children rather than registered on the layout
	 * itself.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}
}
