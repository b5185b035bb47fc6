/*
 * Fills the live gift grid: each cell shows the gift picture, name and gold text, plus a corner
 * badge chosen from the selection state and the gift's hit value. The selected position is held
 * here and set by callers, and it starts at -1, meaning no cell is selected.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.GiftInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class LiveGiftAdapter extends BaseListAdapter<GiftInfo> {

	private int selectedPosition = -1;
	public LiveGiftAdapter(Context context, List<GiftInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_live_gift, null);
		}
		final ImageView giftImage = ViewHolder.findView(convertView, R.id.iv_gift);
		ImageView giftTripleImage = ViewHolder.findView(convertView, R.id.iv_gift_triple);
		TextView nameText = ViewHolder.findView(convertView, R.id.tv_gift);
		TextView goldText = ViewHolder.findView(convertView, R.id.tv_goldcount);
		GiftInfo giftInfo = getItems().get(position);
		// The bitmap is loaded straight into giftImage, so a recycled cell drops its earlier
		// load. context must be an Activity.
		if (!((Activity) context).isFinishing())
			Glide.with(context).load(giftInfo.getPic()).asBitmap().dontAnimate().dontTransform().into(giftImage);
		nameText.setText(giftInfo.getName());
		goldText.setText(giftInfo.getGoldDes());
		// The badge follows a fixed priority. The selected cell always shows the select icon, even
		// when its gift has a hit value of 1. For other cells, a hit value of exactly 1 shows the
		// lian icon, and any other value clears the badge so a recycled cell drops an old icon.
		if (position == selectedPosition) {
			giftTripleImage.setImageResource(R.drawable.live_ico_select);
		} else {
			if (giftInfo.getHit() == 1) {
				giftTripleImage.setImageResource(R.drawable.live_ico_lian);
			} else {
				giftTripleImage.setImageBitmap(null);
			}
		}
		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
