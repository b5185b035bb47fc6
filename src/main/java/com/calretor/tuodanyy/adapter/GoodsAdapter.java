/*
 * Binds each goods item to a row with its picture, name, formatted price and like count. Picture
 * loading is skipped while the hosting activity is finishing. The context is cast to Activity, so
 * the adapter must be built with one.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.GoodsInfo;

import java.util.List;

/**
 * 商品列表 适配器
 * 
 */
@SuppressLint("InflateParams")
public class GoodsAdapter extends BaseListAdapter<GoodsInfo> {

	public GoodsAdapter(Context context, List<GoodsInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_goods, null);
		}

		ImageView iv_goods = (ImageView) ViewHolder.findView(convertView, R.id.iv_goods_pic);
		final TextView tv_title = (TextView) ViewHolder.findView(convertView, R.id.tv_title);
		TextView tv_likecount = (TextView) ViewHolder.findView(convertView, R.id.tv_likecount);
		TextView tv_goods_price = (TextView) ViewHolder.findView(convertView, R.id.tv_goods_price);

		GoodsInfo goods = getItems().get(position);
		if (!((Activity) context).isFinishing()) {
			// 加载图片
			Glide.with(context).load(goods.getPic()).asBitmap().dontAnimate().dontTransform().placeholder(R.drawable.img_placeholder)
					.into(iv_goods);
		}

		tv_title.setText(goods.getGoodsName());

		// The price is inserted into the goods_price format string resource.
		tv_goods_price.setText(context.getResources().getString(R.string.goods_price, goods
				.getPrice()));

		// Concatenating with an empty string selects the CharSequence overload of setText rather
		// than the resource-ID one.
		tv_likecount.setText(goods.getLikeCount() + "");

		return convertView;
	}

}
