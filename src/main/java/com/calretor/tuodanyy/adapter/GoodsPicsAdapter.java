/*
 * Shows product detail images at full screen width, scaling each row's height from the image's
 * declared width and height strings, and loads them with Glide. Tapping an image opens
 * GestureImagePagerActivity at that index. The constructor keeps the three arrays from GoodsInfo
 * and stores empty ones as null. getCount depends only on pics, so rows beyond the end of the size
 * arrays keep their layout size unchanged.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.GestureImagePagerActivity;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.GoodsInfo;
import com.calretor.tuodanyy.util.CommonUtils;

/**
 * 商品详情图adapter
 *
 */
@SuppressLint("InflateParams")
public class GoodsPicsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private String[] pics;
	private String[] picWidths;
	private String[] picHeights;
	
	public GoodsPicsAdapter(Context context, GoodsInfo goodsInfo) {
		this.inflater = LayoutInflater.from( context );
		this.context = context;
		// An empty or null pics array is stored as null, which makes getCount return 0.
		if (goodsInfo.getPics() != null && goodsInfo.getPics().length > 0) {
			this.pics = goodsInfo.getPics();
		} else {
			this.pics = null;
		}
		
		if (goodsInfo.getJZPicWidth() != null && goodsInfo.getJZPicWidth().length > 0) {
			this.picWidths = goodsInfo.getJZPicWidth();
		} else {
			this.picWidths = null;
		}
		
		if (goodsInfo.getJZPicHeight() != null && goodsInfo.getJZPicHeight().length > 0) {
			this.picHeights = goodsInfo.getJZPicHeight();
		} else {
			this.picHeights = null;
		}
	}

	@Override
	public int getCount() {
		return pics == null ? 0 : pics.length;
	}

	@Override
	public Object getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.listitem_goods_pics, null);
		}
		
		ImageView ivDetailImage = ViewHolder.findView(convertView, R.id.iv_detail_image);
		
		//图片显示高度
		int picHeight = 0;
		
		// Both size arrays must reach this position; otherwise picHeight stays 0 and the layout
		// params are left as they were.
		if (picHeights != null && picWidths != null && 
			picHeights.length > position && picWidths.length > position) {
			//详情图宽度
			int maxWidth = CommonUtils.getScreenWidth( (Activity) context );
			
			try {
				int picWidth = Integer.parseInt( this.picWidths[position] );
				int originalHeight = Integer.parseInt( this.picHeights[position] );
				
				if (picWidth != 0) {
					// The height keeps the image's aspect ratio at screen width. Example: declared
					// 750x1500 on a 1080px-wide screen gives 1500 * 1080 / 750 = 2160. A declared
					// width of 0 leaves the height at 0.
					picHeight = originalHeight * maxWidth / picWidth;
				}
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivDetailImage.getLayoutParams();
				params.width = maxWidth;
				params.height = picHeight;
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		if (!((Activity)context).isFinishing()) {
			//原图为长图
			if (picHeight > CommonUtils.getScreenHeight( context ) * 3) {
				Glide.with(context).load( pics[position] )
				.override(
					CommonUtils.getScreenWidth( context ) * CommonUtils.getScreenHeight( context ) / picHeight, 
					CommonUtils.getScreenHeight( context )
				)
				.dontAnimate().dontTransform()
				.placeholder(R.drawable.img_placeholder).into( ivDetailImage );
			} else {
				Glide.with(context).load( pics[position] )
				.dontAnimate().dontTransform()
				.placeholder(R.drawable.img_placeholder).into( ivDetailImage );
			}
			
		}
		
		// The listener is replaced on every bind, so a recycled row opens the pager at its current
		// position with the full pics array.
		ivDetailImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass( context, GestureImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt( "position", position );
				bundle.putBoolean("Is_Download_orignal", true);
				bundle.putStringArray("Images", pics);
				intent.putExtras( bundle );
				context.startActivity( intent );
			}
		});

		return convertView;
	}

}
