/*
 * Supplies the cells of an emoticon grid. Each cell is sized from setItemSize and shows one of
 * three images: a delete icon, a drawable looked up by name, or an image that Glide loads from a
 * URI. Taps are forwarded to the registered EmoticonClickListener. setItemSize must run before the
 * grid lays out, or new cells get a row height of 0. The listener must also be set before views
 * are bound, because icons are only drawn while it is non-null.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.bean.EmoticonBean;
import com.calretor.tuodanyy.view.emoji.listener.EmoticonClickListener;

import java.util.List;

@SuppressLint("InflateParams")
public class EmoticonAdapter extends BaseListAdapter<EmoticonBean> {

	private Context activityContext;

	public EmoticonAdapter(Context context, List<EmoticonBean> list) {
		super(context, list);
		this.activityContext = context;
	}

	/**
	 * Both stay 0 until setItemSize runs. Cells inflated before that get a height of 0.
	 */
	private int itemHeight = 0;
	private int itemWidth = 0;

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Row height is applied only when a cell is inflated. Recycled cells keep the height
			// they were created with, so a later setItemSize changes the row height only of newly
			// inflated cells.
			convertView = inflater.inflate(R.layout.listitem_emoticon, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_iv_face);
		RelativeLayout rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
		RelativeLayout rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
		
		// A square box, itemWidth on each side and centered in the cell, is applied again on every
		// bind.
		RelativeLayout.LayoutParams rl= new RelativeLayout.LayoutParams(itemWidth, itemWidth);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl_content.setLayoutParams(rl);
		final EmoticonBean emoticon = getItems().get(position);
		if (emoticon != null) {
			rl_parent.setBackgroundResource(R.drawable.btn_emoion);
			if(emoticonClickListener != null){
				// No small URI and content "del" shows the delete icon. No small URI otherwise
				// shows a drawable resolved from getmName. Any URI goes through Glide.
				if(TextUtils.isEmpty(emoticon.getIconSmallUri())){
					if(emoticon.getContent().equals("del")){
						img.setImageResource(R.drawable.btn_delete_emoion);
					}else{
						// getIdentifier returns 0 when no drawable has that name in this package.
						img.setImageResource(activityContext.getResources().getIdentifier(emoticon.getmName(),"drawable",activityContext.getPackageName()));
					}
				}else{
					if(!((Activity)activityContext).isFinishing()){
						Glide.with(activityContext).load(emoticon.getIconSmallUri()).asBitmap().dontAnimate().dontTransform().into(img);
					}
				}
			}
			// The listener is checked again at click time, so one set after binding still receives
			// taps.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(emoticonClickListener != null){
						emoticonClickListener.onEmoticonClick(emoticon);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * For example, height 120 and padding 20 give rows 120 tall with a 100×100 content box.
	 * notifyDataSetChanged then rebinds the visible cells.
	 */
	public void setItemSize(int height, int padding){
		this.itemHeight = height;
		this.itemWidth = itemHeight - padding;
		this.notifyDataSetChanged();
	}
	
	EmoticonClickListener emoticonClickListener;
	
	public void setOnEmoticonClickListener(EmoticonClickListener listener) {
		emoticonClickListener = listener;
	}
	

}
