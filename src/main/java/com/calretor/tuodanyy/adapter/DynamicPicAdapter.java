/*
 * Lists the pictures of one topic, one per row. Each ImageView is sized from the width and height
 * strings the topic holds at the same index, and the picture is loaded with Glide. The constructor
 * reads the three arrays once and turns empty ones into null. getCount depends only on the picture
 * array. Tapping a row opens GestureImagePagerActivity with the whole picture array and the tapped
 * index. getView casts the context to Activity, so the adapter must be built with an Activity.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.GestureImagePagerActivity;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.util.CommonUtils;

/**
 * 动态图片详情 适配器
 * 
 */
@SuppressLint("InflateParams")
public class DynamicPicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Picture URLs; null when the topic has none, which makes getCount return 0.
	 */
	private String[] pics;
	/**
	 * Width and height strings matched to pics by index; either may be null or shorter than pics.
	 */
	private String[] picWidths;
	private String[] picHeights;

	private TopicListInfo topicInfo;

	public DynamicPicAdapter(Context context, TopicListInfo topicInfo) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.topicInfo = topicInfo;

		// Empty arrays become null, so the later checks need only a null test.
		if (topicInfo.getPics() != null && topicInfo.getPics().length > 0) {
			pics = topicInfo.getPics();
		} else {
			pics = null;
		}

		if (topicInfo.getJZPicWidth() != null && topicInfo.getJZPicWidth().length > 0) {
			picWidths = topicInfo.getJZPicWidth();
		} else {
			picWidths = null;
		}

		if (topicInfo.getJZPicHeight() != null && topicInfo.getJZPicHeight().length > 0) {
			picHeights = topicInfo.getJZPicHeight();
		} else {
			picHeights = null;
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

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_show_dynamic_pic, null);
		}

		ImageView iv_pic = (ImageView) ViewHolder.findView(convertView, R.id.iv_detail_image);
		// Sizing runs only when both size arrays cover this index; otherwise the view's existing
		// layout params are left as they are.
		if (picHeights != null && picWidths != null && picHeights.length > position
				&& picWidths.length > position) {
			int screenWidth = CommonUtils.getScreenWidth((Activity) context);
			int height = 0;
			try {
				int width = Integer.parseInt(picWidths[position]);
				int h = Integer.parseInt(picHeights[position]);
				if (width != 0) {
					// Height keeps the picture's aspect ratio over the padded screen width.
					// Example: screen 1080, padding 15 px, width 600, h 400 gives (1080 - 30) *
					// 400 / 600 = 700. A width of 0 leaves height at 0.
					height = (int) ((screenWidth
							- context.getResources().getDimension(R.dimen.show_topic_image_padding)
									* 2)
							* h / width);
				}
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) iv_pic.getLayoutParams();
				// Width is the full screen width, while height was scaled from the width minus
				// padding on both sides.
				para.width = screenWidth;
				para.height = height;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Glide is not started once the hosting activity is finishing.
		if (!((Activity) context).isFinishing()) {
			Glide.with(context)
					.load(pics[position])
					.dontAnimate()
					.dontTransform()
					.placeholder(R.drawable.img_placeholder)
					.into(iv_pic);
		}

		// The listener is set again on every bind, so the captured position matches the row now
		// shown.
		iv_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, GestureImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("NickName", topicInfo.getNickName());// 用户昵称
				String userIDNice = topicInfo.getUserIDNice();
				// Falls back to the numeric user ID as text when the nice ID is empty.
				bundle.putString("UserIDNICE",
						TextUtils.isEmpty(userIDNice) ? topicInfo.getUserID() + "" : userIDNice);
				bundle.putBoolean("Is_can_download", true);// 是否启用下载
				bundle.putInt("position", position);// 点击图片位置信息
				// The whole array is passed so the pager can swipe through every picture, starting
				// at position.
				bundle.putStringArray("Images", pics);// 所有图片信息
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
