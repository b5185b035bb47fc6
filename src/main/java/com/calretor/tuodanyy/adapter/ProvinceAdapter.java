/*
 * Lists province names in one of two row styles set by selectMode. In select mode most rows show a
 * select button that returns the province to the calling screen; otherwise most rows show an arrow
 * instead, and certain fixed positions get neither. The last row gets a full-width bottom line and
 * every other row an inset gap line. Selecting sets the result on the activity's parent and
 * finishes the activity, so the activity must be embedded in a parent activity.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;

import java.util.List;

@SuppressLint("InflateParams")
public class ProvinceAdapter extends BaseListAdapter<String> {
    private Activity activity;
    /**
     * Fixed at construction with no setter, so switching modes needs a new adapter.
     */
    private boolean selectMode;

    public ProvinceAdapter(Activity activity, List<String> list, boolean selectMode) {
        super(activity, list);
        this.activity = activity;
        this.selectMode = selectMode;
    }

    @Override
    public View createView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_province, null);
        }

        TextView tvProvince = ViewHolder.findView(convertView, R.id.tv_province);
        TextView tvSelect = ViewHolder.findView(convertView, R.id.tv_select);
        ImageView ivArrow = ViewHolder.findView(convertView, R.id.iv_arrow);
        ImageView bottomline = ViewHolder.findView(convertView, R.id.bottom_line);
        ImageView bottomline_gap = ViewHolder.findView(convertView, R.id.bottom_line_gap);
        tvProvince.setText(getItems().get(position));

        // Rows 0, 1, 8, 21 and the two before the last are neither selectable nor expandable
        if (selectMode) {
            ivArrow.setVisibility(View.GONE);
            // Example with 34 names: positions 0, 1, 8, 21, 31 and 32 hide the button, while 33,
            // the last, shows it.
            if (position == 0 || position == 1 || position == 8 || position == 21 || position == getCount() - 3 || position == getCount() - 2) {
                tvSelect.setVisibility(View.GONE);
            } else {
                tvSelect.setVisibility(View.VISIBLE);
            }
        } else {
            tvSelect.setVisibility(View.GONE);
            if (position == 0 || position == 1 || position == 8 || position == 21 || position == getCount() - 3 || position == getCount() - 2) {
                ivArrow.setVisibility(View.GONE);
            } else {
                ivArrow.setVisibility(View.VISIBLE);
            }
        }
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // City is sent as an empty string, so a pick here means the whole province;
                // position is final so this listener reads the row it was bound for.
                intent.putExtra("Province", getItems().get(position));
                intent.putExtra("City", "");
                activity.getParent().setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        if (position == getCount() - 1) {
            bottomline.setVisibility(View.VISIBLE);
            bottomline_gap.setVisibility(View.GONE);
        } else {
            bottomline.setVisibility(View.GONE);
            bottomline_gap.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
