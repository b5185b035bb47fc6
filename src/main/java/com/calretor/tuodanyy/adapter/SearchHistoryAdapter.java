/*
 * Shows saved search strings, one per row, in listitem_news_search_history; the row view is
 * inflated only when no recycled view is passed, and its single text view is overwritten on every
 * bind.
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

@SuppressLint("InflateParams")
public class SearchHistoryAdapter extends BaseListAdapter<String> {
    public SearchHistoryAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_news_search_history, null);
        }
        TextView tvSearchHistory = ViewHolder.findView(convertView, R.id.tv_search_history);

        // position must be below the list's size, as get is called without a check.
        tvSearchHistory.setText(getItems().get(position));

        return convertView;
    }
}
