/*
 * Shows received replies, one per row. Each row has the replier's avatar, name, age, sex badge,
 * verified mark, voice clip, one reply picture or video marker, relative post time and text.
 * showType picks the row layout when a view is inflated and is forwarded to DynamicDetailActivity;
 * replyFlag 0 shows the reply button. A reply with a non-empty bonus ID gets red-pocket text
 * colour, no gift icon and no picture click handler. Taps open the replier's profile, the video
 * player or picture pager, or the topic detail set up to reply.
 */
package com.calretor.tuodanyy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.DynamicDetailActivity;
import com.calretor.tuodanyy.activity.GestureImagePagerActivity;
import com.calretor.tuodanyy.activity.UserInfoActivity;
import com.calretor.tuodanyy.activity.VideoPlayActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DateFormatter;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.util.VoicePlayer;

import java.util.List;

/**
 * 我收到的评论 适配器
 * 
 */
@SuppressLint("InflateParams")
public class TopicReplyAdapter extends BaseListAdapter<TopicReply> {

	/**
	 * The same context given to the base class; it is cast to Activity for VoicePlayer and the
	 * finishing checks.
	 */
	private Context activityContext;
	private int replyFlag;
	private int showType;

	/**
	 * showType selects the row layout and is also forwarded when the reply button is tapped;
	 * replyFlag 0 makes the reply button visible.
	 */
	public TopicReplyAdapter(Context context, List<TopicReply> list, int replyFlag, int showType) {
		super(context, list);
		activityContext = context;
		this.replyFlag = replyFlag;
		this.showType = showType;
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {

		// The layout is chosen only when inflating; a reused view keeps the layout it was built
		// with.
		if (convertView == null) {
			if (showType == 0) {
				convertView = inflater.inflate(R.layout.listitem_show_replyme, null);
			} else if (showType == 1) {
				convertView = inflater.inflate(R.layout.listitem_show_topic_replyme, null);
			}
		}

		LinearLayout ll_sex_panel = (LinearLayout) ViewHolder.findView(convertView,
				R.id.ll_sex_panel);// 性别面板
		final TextView tv_age = (TextView) ViewHolder.findView(convertView, R.id.tv_age);// 年龄
		final ImageView iv_sex = (ImageView) ViewHolder.findView(convertView, R.id.iv_sex);// 性别
		final ImageView iv_v_certificate = (ImageView) ViewHolder.findView(convertView,
				R.id.iv_v_certificate);// v认证
		final ImageView iv_user_avatar = (ImageView) ViewHolder.findView(convertView,
				R.id.user_info_head_avatar);// 头像
		final TextView tv_user_name = (TextView) ViewHolder
				.findView(convertView, R.id.user_info_name); // 昵称
		// The name colour is set on every bind, not only at inflation.
		tv_user_name.setTextColor(activityContext.getResources().getColor(R.color.text_dynamic_color));
		TextView tv_send_time = (TextView) ViewHolder.findView(convertView, R.id.tv_send_time);// 发表时间
		ImageView iv_gift = (ImageView) ViewHolder.findView(convertView, R.id.iv_gift);// 赠送礼物图标
		TextView tv_summary = (TextView) ViewHolder.findView(convertView, R.id.tv_summary);// 简介
		LinearLayout ll_show_image = (LinearLayout) ViewHolder.findView(convertView,
				R.id.ll_show_image);// 显示图片面板
		final ImageView iv_topic_pic_1 = (ImageView) ViewHolder.findView(convertView,
				R.id.iv_topic_pic_1);// 第一张评论图片
		final ImageView iv_topic_pic_2 = (ImageView) ViewHolder.findView(convertView,
				R.id.iv_topic_pic_2);// 第二张评论图片
		final ImageView iv_topic_pic_3 = (ImageView) ViewHolder.findView(convertView,
				R.id.iv_topic_pic_3);// 第三张评论图片
		ImageView iv_voice = (ImageView) ViewHolder.findView(convertView, R.id.iv_voice);// 语音播放图标
		LinearLayout ll_voice = (LinearLayout) ViewHolder
				.findView(convertView, R.id.ll_voice);// 语音面板
		TextView tv_length = (TextView) ViewHolder.findView(convertView, R.id.tv_length);// 语音时长
		ImageView iv_play_video = (ImageView) ViewHolder.findView(convertView,
				R.id.iv_play_video);// 播放视频图标
		TextView tv_reply = (TextView) ViewHolder.findView(convertView, R.id.tv_reply);// 评论按钮
		// 分割线
		ImageView top_line = (ImageView) ViewHolder.findView(convertView, R.id.top_line);
		ImageView bottom_line = (ImageView) ViewHolder.findView(convertView, R.id.bottom_line);
		ImageView bottom_line_gap = (ImageView) ViewHolder.findView(convertView,
				R.id.bottom_line_gap);
		// Separator rule: only the first row shows the top line, only the last row shows the full
		// bottom line, and the others show the gap line. With 3 rows, row 0 gets top plus gap, row
		// 1 gets gap, and row 2 gets bottom.
		if (position == 0 && getCount() == 1) {
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.VISIBLE);
			bottom_line_gap.setVisibility(View.GONE);
		} else if (position == 0 && getCount() > 1) {
			top_line.setVisibility(View.VISIBLE);
			bottom_line.setVisibility(View.GONE);
			bottom_line_gap.setVisibility(View.VISIBLE);
		} else {
			top_line.setVisibility(View.GONE);
			if (position == getCount() - 1) {
				bottom_line.setVisibility(View.VISIBLE);
				bottom_line_gap.setVisibility(View.GONE);
			} else {
				bottom_line.setVisibility(View.GONE);
				bottom_line_gap.setVisibility(View.VISIBLE);
			}
		}

		if (replyFlag == 0) {
			tv_reply.setVisibility(View.VISIBLE);
		} else {
			tv_reply.setVisibility(View.GONE);
		}

		final TopicReply reply = getItems().get(position);
		// 昵称
		tv_user_name.setText(EmojiUtils.buildEmojiSpans(activityContext, tv_user_name, reply.getNickName()));
		// 年龄
		if (reply.getAge() != 0) {
			tv_age.setText(reply.getAge() + "");
			tv_age.setVisibility(View.VISIBLE);
		} else {
			tv_age.setVisibility(View.GONE);
		}
		// 性别显示
		if (reply.getSex() == 2) {
			iv_sex.setImageResource(R.drawable.ico_girl);
			ll_sex_panel.setBackgroundResource(R.drawable.sex_girl_bg_shape);
			ll_sex_panel.setVisibility(View.VISIBLE);
		} else if (reply.getSex() == 1) {
			iv_sex.setImageResource(R.drawable.ico_boy);
			ll_sex_panel.setBackgroundResource(R.drawable.sex_boy_bg_shape);
			ll_sex_panel.setVisibility(View.VISIBLE);
		} else {
			ll_sex_panel.setVisibility(View.GONE);
		}
		// V认证
		if (reply.getVID() == 1) {
			iv_v_certificate.setVisibility(View.VISIBLE);
		} else {
			iv_v_certificate.setVisibility(View.GONE);
		}

		// 语音
		ll_voice.setOnClickListener(new VoicePlayer(reply.getAudioFile(), iv_voice, tv_length, reply
				.getAudioSec(), (Activity) activityContext));
		if (!TextUtils.isEmpty(reply.getAudioFile())) {
			ll_voice.setVisibility(View.VISIBLE);
			// Seconds are followed by a double quote, so 5 shows as 5".
			tv_length.setText(reply.getAudioSec() + "\"");

		} else {
			ll_voice.setVisibility(View.GONE);
		}

		tv_send_time.setText(DateFormatter.formatRelativeTime(reply.getPostTime()));// 发表时间
		if (!((Activity) activityContext).isFinishing()) {
			Glide.with(activityContext)
					.load(reply.getFace())
					.asBitmap()
					.dontAnimate()
					.dontTransform()
					.placeholder(R.drawable.user_face)
					.into(iv_user_avatar);
		}
		final String picUrl = reply.getReplyPic();
		// An empty bonus ID marks an ordinary reply: reply text colour, optional gift icon, and a
		// click handler on the first picture.
		if (TextUtils.isEmpty(reply.getBonusID())) {
			tv_summary.setTextColor(activityContext.getResources().getColor(R.color.reply_text_color));
			if (!TextUtils.isEmpty(reply.getGiftPic())) {
				if (!((Activity) activityContext).isFinishing()) {

					Glide.with(activityContext)
							.load(reply.getGiftPic())
							.dontAnimate()
							.dontTransform()
							.into(iv_gift);
				}
				iv_gift.setVisibility(View.VISIBLE);
			} else {
				iv_gift.setVisibility(View.GONE);
			}

			iv_topic_pic_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A video takes priority on tap: if the reply has a video file, the player
					// opens with its path; otherwise the picture pager opens.
					if (!TextUtils.isEmpty(reply.getVideoFile())) {
						Intent intent = new Intent(activityContext, VideoPlayActivity.class);
						intent.putExtra("Video_path", reply.getVideoFile());
						activityContext.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(activityContext, GestureImagePagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("NickName", reply.getTopicNickName());// 用户昵称
						String userIDNice = reply.getUserIDNice();
						bundle.putString("UserIDNICE",
								TextUtils.isEmpty(userIDNice) ? reply.getTopicUserID() + "" : userIDNice);
						bundle.putBoolean("Is_can_download", true);// 是否启用下载
						bundle.putInt("position", 0);// 点击图片位置信息
						bundle.putStringArray("Images",
								CommonUtils.stripSuffix320(new String[] { picUrl }));// 评论的图片
						intent.putExtras(bundle);
						activityContext.startActivity(intent);
					}
				}
			});
		} else {
			tv_summary.setTextColor(activityContext.getResources().getColor(R.color.red_pocket_text_color));
			iv_gift.setVisibility(View.GONE);
			// The listener is cleared so a reused row does not keep the previous reply's handler.
			iv_topic_pic_1.setOnClickListener(null);
		}
		// 简介
		if (!TextUtils.isEmpty(reply.getContent())) {
			// Emoji spans are built first, then smiley replacement runs on that result; the
			// SPANNABLE buffer type allows the spans to be changed later.
			tv_summary.setText(SmileUtils.getSmiledText(
					activityContext,
					tv_summary,
					EmojiUtils.buildEmojiSpans(activityContext, tv_summary, reply.getContent())),
					TextView.BufferType.SPANNABLE);
			tv_summary.setVisibility(View.VISIBLE);
		} else {
			// The text is cleared as well as hidden, so a reused row does not keep old content.
			tv_summary.setText("");
			tv_summary.setVisibility(View.GONE);
		}

		// 清除显示
		iv_topic_pic_1.setImageDrawable(null);
		iv_topic_pic_2.setImageDrawable(null);
		iv_topic_pic_3.setImageDrawable(null);
		iv_topic_pic_1.setVisibility(View.INVISIBLE);
		iv_topic_pic_2.setVisibility(View.INVISIBLE);
		iv_topic_pic_3.setVisibility(View.INVISIBLE);
		// 图片
		if (!TextUtils.isEmpty(picUrl) && !"".equals(picUrl.trim())) {
			ll_show_image.setVisibility(View.VISIBLE);
			if (!((Activity) activityContext).isFinishing()) {

				Glide.with(activityContext)
						.load(picUrl)
						.dontAnimate()
						.dontTransform()
						.placeholder(R.drawable.img_placeholder)
						.into(iv_topic_pic_1);
			}
			iv_topic_pic_1.setVisibility(View.VISIBLE);
		} else {
			ll_show_image.setVisibility(View.GONE);
		}
		// The video icon depends only on the video file, not on whether a picture is shown.
		if (!TextUtils.isEmpty(reply.getVideoFile())) { // 视频
			iv_play_video.setVisibility(View.VISIBLE);
		} else {
			iv_play_video.setVisibility(View.GONE);
		}
		iv_user_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activityContext, UserInfoActivity.class);
				// The user ID is read through getItem(position) when tapped, rather than from the
				// captured reply.
				intent.putExtra("PersonID", ((TopicReply) getItem(position)).getUserID());
				activityContext.startActivity(intent);
			}
		});
		tv_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activityContext, DynamicDetailActivity.class);
				// Opens the topic detail with operation code 2 and this reply's topic ID, the show
				// type, and the replier's ID and nickname.
				intent.putExtra("Dynamic_operation", 2);
				intent.putExtra("TopicId", reply.getTopicID());
				intent.putExtra("Show_type", showType);
				intent.putExtra("Reply_UserID", reply.getUserID());
				intent.putExtra("Reply_NickName", reply.getNickName());
				activityContext.startActivity(intent);
			}
		});

		return convertView;
	}

}
