package com.calretor.tuodanyy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表, 适配器数据变化时重建各项
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout itemLayout;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshItems();
		}

		@Override
		public void onInvalidated() {
			refreshItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(itemLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		refreshItems();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
		refreshItems();
	}

	private void refreshItems() {
		itemLayout.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View itemView = adapter.getView(i, null, itemLayout);
			if (itemClickListener != null) {
				final int position = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				});
			}
			itemLayout.addView(itemView);
		}
	}
}
