/*
 * Shows a grid of the topic images picked so far, plus a trailing "add" cell while fewer than
 * maxCount images are picked. getCount adds the extra slot, and getView shows the add icon in any
 * cell that has no backing image.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.PicInfo;

import java.util.List;

/**
 * 话题图
 * 
 * 
 */
@SuppressLint("InflateParams")
public class TopicPicsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Read on every getCount and getView call, so adding or removing images here changes the grid
	 * after the next refresh.
	 */
	List<PicInfo> pics;
	private Context context;
	private int maxCount;

	public TopicPicsAdapter(Context context, List<PicInfo> pics, int maxCount) {
		this.pics = pics;
		this.context = context;
		this.inflater = LayoutInflater.from( this.context );
		this.maxCount = maxCount;
	}

	@Override
	public int getCount() {
		// Example with maxCount 9: 3 pics give 4 cells, the last being the add cell; 9 pics give 9
		// cells and no add cell.
		return pics.size() < maxCount ? pics.size() + 1 : maxCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the PicInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.listitem_topicaddimg, null);
		}
		
		ImageView ivImage = ViewHolder.findView(convertView, R.id.r_showimg);
		// True for every cell backed by an image; only the final cell while under the limit falls
		// to the add branch.
		if (pics.size() >= maxCount || (pics.size() < maxCount && position < getCount() - 1)) {
			PicInfo pic = pics.get(position);
			
			// Values 0 and 1 both load getPath through Glide in the same way; any other value
			// loads nothing into the image.
			if (pic.getUrlOrFile() == 0) {
				if (!((Activity) context).isFinishing()) {
					Glide.with(context)
						.load(pic.getPath())
						.asBitmap().dontAnimate().dontTransform()
						.placeholder(R.drawable.img_placeholder).into(ivImage);
				}
			} else if (pic.getUrlOrFile() == 1) {
				if (!((Activity) context).isFinishing()) {
					Glide.with(context)
						.load(pic.getPath())
						.asBitmap().dontAnimate().dontTransform()
						.placeholder(R.drawable.img_placeholder).into(ivImage);
				}
			}
			
			ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			ivImage.setImageResource(R.drawable.m_ico_add);
			// The scale type is set in both branches because a recycled view may come from the
			// other kind of cell.
			ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		return convertView;
	}

}
