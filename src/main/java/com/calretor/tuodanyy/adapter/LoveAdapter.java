/*
 * Shows the suggested dating declarations, one text per row, with emoji codes turned into image
 * spans.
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
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.List;

/**
 * 推荐的交友宣言，一行一条
 */
@SuppressLint("InflateParams")
public class LoveAdapter extends BaseListAdapter<String> {
    public LoveAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Only the text is rebound for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_love, null);
        }
        TextView tvContent = ViewHolder.findView(convertView, R.id.tv_content);

        tvContent.setText(EmojiUtils.buildEmojiSpans(context, tvContent, getItems().get(position)));

        return convertView;
    }
}
