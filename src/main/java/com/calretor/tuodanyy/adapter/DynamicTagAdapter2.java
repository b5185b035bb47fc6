/*
 * Shows tag rows with a banner image, tag name, click count and an optional "new" label. The
 * banner height is set to a quarter of a width derived from the screen width minus padding.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.bean.DynamicTagInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.List;

/**
 * 动态标签adapter
 */
@SuppressLint("InflateParams")
public class DynamicTagAdapter2 extends BaseListAdapter<DynamicTagInfo> {

	public DynamicTagAdapter2(Context context, List<DynamicTagInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_special_tag, null);
		}
		
		ImageView ivBanner = (ImageView) convertView.findViewById(R.id.iv_banner);
		
		// Screen width minus four times homepage_padding_left, as two doubled terms. Example:
		// 1080px screen and 30px padding give 1080 - 60 - 60 = 960, so the banner is 240px tall.
		int bigTagWidth = (int) (CommonUtils.getScreenWidth( context ) - context.getResources().getDimension( R.dimen.homepage_padding_left ) * 2 - context.getResources().getDimension( R.dimen.homepage_padding_left ) * 2);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivBanner.getLayoutParams();
		// The existing LayoutParams object is changed in place, so the parent of iv_banner must be
		// a LinearLayout or the cast above throws.
		params.height =  bigTagWidth / 4;
		
		TextView tvTagName = (TextView) convertView.findViewById(R.id.tv_dynamic_tagname);
		TextView tvTagNew = (TextView) convertView.findViewById(R.id.tv_dynamic_tagnew);
		TextView tvClickCount = (TextView) convertView.findViewById(R.id.tv_dynamic_tag_count);
		
		DynamicTagInfo dynamicTagInfo = getItems().get(position);
		tvTagName.setText(dynamicTagInfo.getTagName());
		tvClickCount.setText(dynamicTagInfo.getClickCount());
		
		// The label is hidden when the value is null or empty, so a recycled row does not keep the
		// previous row's label.
		if (!TextUtils.isEmpty(dynamicTagInfo.getTagNew())) {
			tvTagNew.setText(dynamicTagInfo.getTagNew());
			tvTagNew.setVisibility(View.VISIBLE);
		} else {
			tvTagNew.setVisibility(View.GONE);
		}
		
		Glide.with(context).load(dynamicTagInfo.getBanner()).dontAnimate().dontTransform().into(ivBanner);
		
		
		return convertView;
	}

}
