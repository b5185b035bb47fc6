/*
 * Binds each dynamic tag to a row showing its avatar, name, click count and an optional "new"
 * label. It draws separator lines according to the row's place in the list. Items and count come
 * from BaseListAdapter through getItems and getCount. Tapping the avatar opens GoodsDetailActivity
 * with the tag's ID as the "GoodsID" extra.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.GoodsDetailActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.DynamicTagInfo;

import java.util.List;

/**
 * 动态标签 适配器
 * 
 */
@SuppressLint("InflateParams")
public class DynamicTagAdapter extends BaseListAdapter<DynamicTagInfo> {

	private int type;

	public DynamicTagAdapter(Context context, List<DynamicTagInfo> list, int type) {
		super(context, list);
		this.type = type;
	}

	@Override
	public View createView(int position, View v, ViewGroup parent) {

		if (v == null) {
			v = inflater.inflate(R.layout.listitem_dynamic_tag, null);
		}

		TextView tv_dynamic_tagname = (TextView) v.findViewById(R.id.tv_dynamic_tagname);
		TextView tv_dynamic_tagnew = (TextView) v.findViewById(R.id.tv_dynamic_tagnew);
		TextView tv_dynamic_tag_count = (TextView) v.findViewById(R.id.tv_dynamic_tag_count);

		final ImageView iv_user_avatar = (ImageView) ViewHolder.findView(v,
				R.id.user_info_head_avatar);// 头像
		// 分割线
		ImageView top_line = (ImageView) ViewHolder.findView(v, R.id.top_line);
		ImageView bottom_line = (ImageView) ViewHolder.findView(v, R.id.bottom_line);
		ImageView bottom_line_gap = (ImageView) ViewHolder.findView(v, R.id.bottom_line_gap);

		// The item is final so the avatar listener below captures this row's tag.
		final DynamicTagInfo tag = getItems().get(position);
		Glide.with(context)
				.load(tag.getFace())
				.asBitmap()
				.dontAnimate()
				.dontTransform()
				.placeholder(R.drawable.user_face)
				.into(iv_user_avatar);
		tv_dynamic_tagname.setText(tag.getTagName());
		tv_dynamic_tag_count.setText(tag.getClickCount());

		// The label is hidden when the tag has no new text, so a reused row does not keep an
		// earlier label.
		if (!TextUtils.isEmpty(tag.getTagNew())) {
			tv_dynamic_tagnew.setText(tag.getTagNew());
			tv_dynamic_tagnew.setVisibility(View.VISIBLE);
		} else {
			tv_dynamic_tagnew.setVisibility(View.GONE);
		}

		// Separator rule: only the first row shows the top line, only the last row shows the full
		// bottom line, and every other row shows the gap line. With 3 rows, row 0 gets top plus
		// gap, row 1 gets gap, and row 2 gets bottom. A single row gets top and full bottom.
		if (position == 0 && getCount() == 1) {
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.VISIBLE);
			bottom_line_gap.setVisibility(View.GONE);
		} else if (position == 0 && getCount() > 1) {
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.GONE);
			bottom_line_gap.setVisibility(View.VISIBLE);
		} else {
			// Rows after the first never show the top line, so adjacent rows don't draw it twice.
			top_line.setVisibility(View.GONE);
			if (position == getCount() - 1) {
				bottom_line.setVisibility(View.VISIBLE);
				bottom_line_gap.setVisibility(View.GONE);
			} else {
				bottom_line.setVisibility(View.GONE);
				bottom_line_gap.setVisibility(View.VISIBLE);
			}
		}

		iv_user_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				// The tag ID is sent under the goods-detail key.
				intent.putExtra("GoodsID", tag.getTagID());
				context.startActivity(intent);
			}
		});

		return v;
	}

}
