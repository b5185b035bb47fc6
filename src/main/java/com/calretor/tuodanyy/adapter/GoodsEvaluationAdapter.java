/*
 * Fills review rows from board entries. The poster's nickname and the review text go through emoji
 * span building, the post time is set as given, and a private helper maps the star count to one of
 * five rating drawables.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.GoodsBoardInfo;
import com.calretor.tuodanyy.util.EmojiUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class GoodsEvaluationAdapter extends BaseListAdapter<GoodsBoardInfo> {

	public GoodsEvaluationAdapter(Context context, List<GoodsBoardInfo> list) {
		super(context, list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_goods_evaluation, null);
		}
		ImageView starView=ViewHolder.findView(convertView, R.id.iv_star_level);
		TextView nickNameTv = ViewHolder.findView(convertView, R.id.user_info_name);
		TextView contentTv=ViewHolder.findView(convertView, R.id.tv_content);
		TextView showTimeTv=ViewHolder.findView(convertView, R.id.tv_show_time);
		// 设置数据
		GoodsBoardInfo boardInfo = getItems().get(position);
		nickNameTv.setText(EmojiUtils.buildEmojiSpans(context, nickNameTv, boardInfo.getNickName()));
		contentTv.setText(EmojiUtils.buildEmojiSpans(context, contentTv, boardInfo.getContent()));
		// Rows with empty or null content hide the text view so the row collapses. Visibility is
		// set in both branches because a recycled row may carry the other state.
		if(!TextUtils.isEmpty(boardInfo.getContent())){
			contentTv.setVisibility(View.VISIBLE);
		}else{
			contentTv.setVisibility(View.GONE);
		}
		showTimeTv.setText(boardInfo.getPostTime());
		starView.setImageResource(getStarDrawable(boardInfo.getStar()));
		return convertView;
	}

	/**
	 * Maps a star count to its drawable: 1 to 5 pick the matching image, and any count above 5
	 * also gives the five-star image. 0, negatives and other unmatched values keep the one-star
	 * default. For example, 7 matches no case and then becomes five stars by the later check,
	 * while 0 stays at one star.
	 */
	private int getStarDrawable(int star){
		int drawableResId=R.drawable.user_score_1;
		switch (star) {
		case 1:
			drawableResId=R.drawable.user_score_1;
			break;
		case 2:
			drawableResId=R.drawable.user_score_2;
			break;
		case 3:
			drawableResId=R.drawable.user_score_3;
			break;
		case 4:
			drawableResId=R.drawable.user_score_4;
			break;
		case 5:
			drawableResId=R.drawable.user_score_5;
			break;
		}
		
		if(star>=5){
			drawableResId=R.drawable.user_score_5;
		}
		
		return drawableResId;
	}
	
}
