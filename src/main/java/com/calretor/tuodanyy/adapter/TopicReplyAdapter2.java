/*
 * Renders the replies of a topic thread. Each row gets an author header (emoji-span name, age, sex
 * badge, certificate icon, member color, avatar), the reply text with the replied-to nickname
 * colored, a floor number, a voice clip, and an image sized from a fraction of screen width. Taps
 * on the avatar open the user profile, and taps on a non-emoji image open the full-screen viewer.
 * The current user ID is read from the "userinfo" preferences once, in the constructor. It decides
 * whether a row shows the delete control or the other control. Rows are recycled, so each branch
 * sets visibility both ways.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.GestureImagePagerActivity;
import com.calretor.tuodanyy.activity.UserInfoActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DateFormatter;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.GifLoader;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.util.VoicePlayer;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("InflateParams")
public class TopicReplyAdapter2 extends BaseListAdapter<TopicReply> {

	private Activity activity;
	/**
	 * Read once, with a default of 0 when the key is missing. Any reply whose user ID equals it
	 * shows the delete control.
	 */
	private int currentUserId;

	public TopicReplyAdapter2(Activity context, List<TopicReply> lists) {
		super(context, lists);
		this.activity = context;
		currentUserId = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("UserID", 0);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_topic_reply, null);
		}

		final LinearLayout sexPanel = ViewHolder.findView(convertView, R.id.ll_sex_panel);
		TextView age = ViewHolder.findView(convertView, R.id.tv_age);
		final ImageView sex = ViewHolder.findView(convertView, R.id.iv_sex);
		ImageView vCertificatePic = ViewHolder.findView(convertView, R.id.iv_v_certificate);
		ImageView head = ViewHolder.findView(convertView, R.id.user_info_head_avatar);
		TextView name = ViewHolder.findView(convertView, R.id.user_info_name);
		TextView time = ViewHolder.findView(convertView, R.id.tv_send_time);
		TextView content = ViewHolder.findView(convertView, R.id.tv_summary);
		TextView floor = ViewHolder.findView(convertView, R.id.tv_floor);
		ImageView postReplyPic = ViewHolder.findView(convertView, R.id.iv_detail_image);
		GifImageView iv_detail_gif = ViewHolder.findView(convertView, R.id.iv_detail_gif);
		ImageView audioPlay = ViewHolder.findView(convertView, R.id.iv_voice);
		LinearLayout onVoice = ViewHolder.findView(convertView, R.id.ll_voice);
		TextView audioLength = ViewHolder.findView(convertView, R.id.tv_length);

		ImageView other = ViewHolder.findView(convertView, R.id.iv_reply_user);
		TextView tv_reply_del = ViewHolder.findView(convertView, R.id.tv_reply_del);

		ImageView member = ViewHolder.findView(convertView, R.id.iv_member);
		// A position past the list end returns the recycled view unbound.
		if (getItems() != null && getItems().size() > position) {
			final TopicReply reply = getItems().get(position);

			name.setText(EmojiUtils.buildEmojiSpans(context, name, reply.getNickName()));
			time.setText(DateFormatter.formatRelativeTime(reply.getPostTime()));
			// A new VoicePlayer is created per bind and replaces the previous click listener on
			// the reused row.
			onVoice.setOnClickListener(new VoicePlayer(reply.getAudioFile(), audioPlay, audioLength,
					reply.getAudioSec(), (Activity) context));
			if (currentUserId == reply.getUserID()) {
				tv_reply_del.setVisibility(View.VISIBLE);
				other.setVisibility(View.GONE);
			} else {
				tv_reply_del.setVisibility(View.GONE);
				other.setVisibility(View.VISIBLE);
			}
			// 显示回复的内容
			if (!TextUtils.isEmpty(reply.getContent())) {
				// Emoji spans are built first, then SmileUtils adds smiley spans over that text.
				Spannable span = SmileUtils.getSmiledText(activity, content,
						EmojiUtils.buildEmojiSpans(activity, content, reply.getContent()));
				// 设置被回复昵称的文字颜色
				if (!TextUtils.isEmpty(reply.getReplyNickName()) && reply.getContent().contains(reply.getReplyNickName())) {
					// The start comes from the raw content, and the length from the nickname's
					// emoji-span text. For example, content "@Tom hi" with nickname "Tom" colors
					// the range 1 to 4.
					int start = reply.getContent().indexOf(reply.getReplyNickName());
					int end = EmojiUtils.buildEmojiSpans(activity, content, reply.getReplyNickName()).length();
					span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_dynamic_color)), start, start + end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				content.setText(span, TextView.BufferType.SPANNABLE);
				content.setVisibility(View.VISIBLE);
			} else {
				content.setText("");
				content.setVisibility(View.GONE);
			}

			// An age of 0 hides the label.
			if (reply.getAge() != 0) {
				age.setText(reply.getAge() + "");
				age.setVisibility(View.VISIBLE);
			} else {
				age.setVisibility(View.GONE);
			}

			// Sex 2 shows the girl badge and 1 the boy badge. Any other value hides the panel.
			if (reply.getSex() == 2) {
				sex.setImageResource(R.drawable.ico_girl);
				sexPanel.setBackgroundResource(R.drawable.sex_girl_bg_shape);
				sexPanel.setVisibility(View.VISIBLE);
			} else if (reply.getSex() == 1) {
				sex.setImageResource(R.drawable.ico_boy);
				sexPanel.setBackgroundResource(R.drawable.sex_boy_bg_shape);
				sexPanel.setVisibility(View.VISIBLE);
			} else {
				sexPanel.setVisibility(View.GONE);
			}

			if (reply.getVID() == 1) {
				vCertificatePic.setVisibility(View.VISIBLE);
			} else {
				vCertificatePic.setVisibility(View.GONE);
			}

			// Any positive getUserVip value shows the member icon and switches the name color.
			if (reply.getUserVip() > 0) {
				member.setVisibility(View.VISIBLE);
				name.setTextColor(context.getResources().getColor(R.color.text_member_color));
			} else {
				name.setTextColor(context.getResources().getColor(R.color.text_dynamic_color));
				member.setVisibility(View.GONE);
			}

			if (!((Activity) context).isFinishing()) {
				Glide.with(context).load(reply.getFace()).asBitmap().dontAnimate().dontTransform()
						.placeholder(R.drawable.user_face).into(head);
			}
			// Position 0 shows "1F".
			floor.setText((position + 1) + "F");

			if (!TextUtils.isEmpty(reply.getAudioFile())) {
				onVoice.setVisibility(View.VISIBLE);
				// For example, 12 seconds shows 12".
				audioLength.setText(reply.getAudioSec() + "\"");
			} else {
				onVoice.setVisibility(View.GONE);
			}
			// 设置帖子查看详情显示宽高
			if (reply.getIsEmoji() > 0) {
				int dynamicWidth = CommonUtils.getScreenWidth(activity) / 4;
				int dynamicHeight = 0;
				try {
					if (reply.getReplyPicWidth() != 0) {
						// With a 1080 screen the width is 270, and a 200×100 picture gives a
						// height of 135. A stored width of 0 gives a height of 0 and avoids
						// dividing by zero.
						dynamicHeight = dynamicWidth * reply.getReplyPicHeight() / reply.getReplyPicWidth();
					} else {
						dynamicHeight = 0;
					}
					// 设置图片宽高
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) postReplyPic.getLayoutParams();
					params.width = dynamicWidth;
					params.height = dynamicHeight;

					RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_detail_gif.getLayoutParams();
					params1.width = dynamicWidth;
					params1.height = dynamicHeight;
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}

				if (reply.getReplyPic() != null) {
					// A URL ending in "gif" goes through GifLoader into the GifImageView. Any
					// other URL goes through Glide into the plain ImageView.
					if (reply.getReplyPic().endsWith("gif")) {
						postReplyPic.setVisibility(View.GONE);
						iv_detail_gif.setVisibility(View.VISIBLE);

						GifLoader gifLoader = new GifLoader();
						gifLoader.displayGif(reply.getReplyPic(), iv_detail_gif, new GifLoader.GifLoadListener() {

							@Override
							public void onGifLoaded(GifDrawable gifDrawable, ImageView gifIv, String gifUrl) {
								gifIv.setImageDrawable(gifDrawable);
							}
						});
					} else {
						if (!((Activity) context).isFinishing()) {
							Glide.with(context).load(reply.getReplyPic()).dontAnimate().dontTransform()
									.into(postReplyPic);
						}
						postReplyPic.setVisibility(View.VISIBLE);
						iv_detail_gif.setVisibility(View.GONE);
					}
				} else {
					iv_detail_gif.setVisibility(View.GONE);
					postReplyPic.setVisibility(View.GONE);
				}
			} else {
				// With a 1080 screen the width is 360, so a 400×300 picture gets a height of 270.
				// The GIF view is always hidden on this path.
				int dynamicWidth = CommonUtils.getScreenWidth(activity) / 3;
				iv_detail_gif.setVisibility(View.GONE);
				int dynamicHeight = 0;
				try {
					if (reply.getReplyPicWidth() != 0) {
						dynamicHeight = dynamicWidth * reply.getReplyPicHeight() / reply.getReplyPicWidth();
					} else {
						dynamicHeight = 0;
					}
					// 设置图片宽高
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) postReplyPic.getLayoutParams();
					params.width = dynamicWidth;
					params.height = dynamicHeight;
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				// A URL that is blank after trimming counts as no picture.
				if (reply.getReplyPic() != null && !reply.getReplyPic().trim().equals("")) {
					if (!((Activity) context).isFinishing()) {
						Glide.with(context).load(reply.getReplyPic()).asBitmap().dontAnimate().dontTransform()
								.placeholder(R.drawable.img_placeholder).into(postReplyPic);
					}
					postReplyPic.setVisibility(View.VISIBLE);
				} else {
					postReplyPic.setVisibility(View.GONE);
				}
			}

			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, UserInfoActivity.class);
					// The author's user ID is passed as PersonID.
					intent.putExtra("PersonID", reply.getUserID());
					activity.startActivity(intent);
				}
			});

			postReplyPic.setOnClickListener(new View.OnClickListener() {// 帖子回复图片点击查看大图

						@Override
						public void onClick(View v) {
							// Only non-emoji replies open the viewer. Taps on emoji images do
							// nothing.
							if (reply.getIsEmoji() <= 0) {// 非表情回复
								Intent intent = new Intent();
								intent.setClass(activity, GestureImagePagerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("NickName", reply.getTopicNickName());
								bundle.putBoolean("Is_can_download", true);
								String userIDNice = reply.getUserIDNice();
								// Falls back to the topic user ID as text when getUserIDNice is
								// empty. It is set on the intent directly, and putExtras later
								// merges in the bundle.
								intent.putExtra("UserIDNICE", TextUtils.isEmpty(userIDNice) ? reply.getTopicUserID() + "" : userIDNice);
								bundle.putInt("position", 0);
								bundle.putStringArray("Images",
										new String[] { reply.getReplyPic().replace("_320", "") });
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						}
					});
		}

		return convertView;
	}

}
