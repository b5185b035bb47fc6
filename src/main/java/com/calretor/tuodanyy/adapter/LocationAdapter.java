/*
 * Shows address search results from the AMap services library, one row per PoiItem, with its title
 * above its snippet as the detail line, inflating list_search_location_item only when no recycled
 * row is supplied.
 */
package com.calretor.tuodanyy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;

import java.util.List;

public class LocationAdapter extends BaseListAdapter<PoiItem> {
    public LocationAdapter(Context context, List<PoiItem> list) {
        super(context, list);
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_search_location_item, null);
        }
        TextView tv = ViewHolder.findView(convertView, R.id.tv_location);
        TextView detail = ViewHolder.findView(convertView, R.id.tv_detail_adr);
        // Both text views are set on every bind, so a recycled row never keeps an earlier result's
        // text.
        PoiItem poiItem = getItems().get(position);
        tv.setText(poiItem.getTitle());
        detail.setText(poiItem.getSnippet());

        return convertView;
    }

}
