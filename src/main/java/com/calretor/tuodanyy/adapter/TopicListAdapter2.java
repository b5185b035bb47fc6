/*
 * Binds each topic in the feed list to a recycled row view and connects the row's taps to other
 * screens and to two background web requests. createView resets and fills the row's sub-views from
 * one TopicListInfo, then attaches listeners that capture that topic. Tapping the row's pop button
 * stores the topic and its like-count view in shared fields and shows a TopicCommentPopup built
 * once in the constructor. The popup's like option then runs CollectTopicTask, whose result
 * updates the stored topic and view. Tapping the first picture of a live topic runs LiveCheckTask,
 * which fetches room info and, if that succeeds and camera and audio permissions are granted,
 * opens the live screen.
 */
package com.calretor.tuodanyy.adapter;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.ContextMenu;
import com.calretor.tuodanyy.activity.DynamicDetailActivity;
import com.calretor.tuodanyy.activity.GestureImagePagerActivity;
import com.calretor.tuodanyy.activity.GiftActivty;
import com.calretor.tuodanyy.activity.LiveActivity;
import com.calretor.tuodanyy.activity.UserInfoActivity;
import com.calretor.tuodanyy.activity.VideoPlayActivity;
import com.calretor.tuodanyy.activity.WebViewActivity;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.adapter.base.ViewHolder;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.LiveVideoInfo;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.view.popup.TopicCommentPopup;

import java.util.List;

/**
 * List adapter for topic rows. The Context it is given must be an Activity, because the popup
 * handler, the voice player, the image-load guards and the live and collect handlers all cast it
 * to Activity.
 */
@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TopicListAdapter2 extends BaseListAdapter<TopicListInfo> {

	/**
	 * Live room ID copied from the tapped topic just before LiveCheckTask starts. requestLive
	 * reads it on the worker thread, and the success handler sends it as ChatRoomID.
	 */
	private int chatId;
	/**
	 * The constructor's type argument. Only the value 0 gives user avatars a click listener that
	 * opens the profile screen.
	 */
	private int showMode;
	/**
	 * Logged-in user ID read from the "userinfo" preferences, or 0 if it is absent. It is sent
	 * with both the live-info request and the collect request.
	 */
	private int userId = 0;
	private SharedPreferences userPrefs;
	/**
	 * A single popup shared by all rows. Before it is shown, its like state is set from whichever
	 * topic last had its pop button tapped.
	 */
	private TopicCommentPopup popupWindow;
	private LiveVideoInfo liveInfo;
	/**
	 * The topic that popup actions and the collect result apply to. It starts as an empty
	 * TopicListInfo, and both the pop button and a live-picture tap replace it.
	 */
	private TopicListInfo currentTopic = new TopicListInfo();
	/**
	 * Like-count label of the row whose pop button was tapped last. handleCollectResult writes the
	 * new count and icon here, so the collect action depends on the pop button having been tapped
	 * first.
	 */
	private TextView likeCountView;
	
    /**
     * Kept as a field so that handleLiveResult, running on the UI thread, can read resultDes after
     * the worker thread fills it.
     */
    CxrRequestInfo<LiveVideoInfo> liveRequest;
    private CxrRequestInfo<String> collectRequest;

	public TopicListAdapter2(Context context, List<TopicListInfo> listitems, int type) {
		super(context, listitems);
		this.showMode = type;
		userPrefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = userPrefs.getInt("UserID", 0);
		// Each popup button is dispatched by view ID. Comment and gift close the popup first, but
		// the like button leaves it open until the collect result arrives.
		popupWindow = new TopicCommentPopup(context, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.ll_dynamic_comment:
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					intent.setClass(context, DynamicDetailActivity.class);
					intent.putExtra("Show_type", 1);
					intent.putExtra("TopicId", currentTopic.getTopicID());
					intent.putExtra("Dynamic_operation", 1);
					((Activity) context).startActivityForResult(intent, 118);
					break;
				case R.id.ll_dynamic_gift:	//打赏
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					intent.setClass(context, GiftActivty.class);
					intent.putExtra("TopicId", currentTopic.getTopicID());
					context.startActivity(intent);
					break;
				case R.id.ll_dynamic_like:	// 收藏
					// Uses currentTopic and userId, which were set when the pop button was tapped.
					new CollectTopicTask().execute();
					break;
				}
			}
		});
	}
	
	@Override
	public View createView(final int position, View view, ViewGroup parent) {
    	// Inflates only when no recycled view is offered. Otherwise the old row is reused, which
    	// is why every field below is explicitly shown, hidden or reset.
    	if (view == null) {
    		view = inflater.inflate(R.layout.listitem_show_topic, null);
        }
		final LinearLayout svSexPanel = ViewHolder.findView(view, R.id.ll_sex_panel);		// 性别背景
		final TextView tvAge = ViewHolder.findView(view, R.id.tv_age);	//年龄
		final ImageView ivSex = ViewHolder.findView(view, R.id.iv_sex);	//性别
		final ImageView ivCertificate = ViewHolder.findView(view, R.id.iv_v_certificate);	//V认证
		final ImageView ivUserIcon = ViewHolder.findView(view, R.id.user_info_head_avatar);	//头像
		final TextView tvNickname = ViewHolder.findView(view,
				R.id.user_info_name);										// 昵称
		final TextView tvTime = ViewHolder.findView(view, R.id.tv_send_time);					// 记录发布时间
		final TextView tvSummary = ViewHolder.findView(view, R.id.tv_summary);					// 动态内容
		final TextView tvWebUrl = ViewHolder.findView(view, R.id.tv_weburl);
		final TextView tvVipName = ViewHolder.findView(view, R.id.tv_vip_name);					// 身份名称
		final LinearLayout llShowImage = ViewHolder.findView(view, R.id.ll_show_image);
		final LinearLayout llReplyPanel = ViewHolder.findView(view, R.id.ll_reply);		// 评论区域
		final TextView tvWatchCount = ViewHolder.findView(view, R.id.tv_watchcount);
		final TextView tvLikeCount = ViewHolder.findView(view, R.id.tv_likecount);
		final TextView tvLevelCity = ViewHolder.findView(view, R.id.tv_city);					// 城市
		final ImageView ivTopicPic1 = ViewHolder.findView(view, R.id.iv_topic_pic_1);			// 动态图片
		final ImageView ivTopicPic2 = ViewHolder.findView(view, R.id.iv_topic_pic_2);			// 动态图片
		final ImageView ivTopicPic3 = ViewHolder.findView(view, R.id.iv_topic_pic_3);			// 动态图片
		final ImageView ivGiftPic = ViewHolder.findView(view, R.id.iv_gift_pic);
		final TextView tvNickname1 = ViewHolder.findView(view, R.id.tv_nickname1);			// 回复者昵称
		final TextView tvContent1 = ViewHolder.findView(view, R.id.tv_content1);			// 回复者内容
		final TextView tvNickname2 = ViewHolder.findView(view, R.id.tv_nickname2);			// 回复者昵称
		final TextView tvContent2 = ViewHolder.findView(view, R.id.tv_content2);			// 回复者内容
		final TextView tvNickname3 = ViewHolder.findView(view, R.id.tv_nickname3);			// 回复者昵称
		final TextView tvContent3 = ViewHolder.findView(view, R.id.tv_content3);			// 回复者内容
		final LinearLayout llReplyPanel1 = ViewHolder.findView(view, R.id.ll_reply_panel1);
		final LinearLayout llReplyPanel2 = ViewHolder.findView(view, R.id.ll_reply_panel2);
		final LinearLayout llReplyPanel3 = ViewHolder.findView(view, R.id.ll_reply_panel3);
		final ImageView ivVoice = ViewHolder.findView(view, R.id.iv_voice);			// 动态音频
		final ImageView ivPlayVideo = ViewHolder.findView(view, R.id.iv_play_video); // 视频
		final LinearLayout llVoice = ViewHolder.findView(view, R.id.ll_voice);				// 动态音频
		final TextView tvVoiceLength = ViewHolder.findView(view, R.id.tv_voice_length);		// 音频时长
		final LinearLayout llMusic = ViewHolder.findView(view, R.id.ll_music);					// 音乐
		final TextView tvSongTime = ViewHolder.findView(view, R.id.tv_song_time);				// 音乐时长
		final ImageView ivMember = ViewHolder.findView(view, R.id.iv_member);
		final ImageView ivPop = ViewHolder.findView(view, R.id.iv_pop);
		// Every listener below captures this final topic reference, so a tap acts on the topic
		// bound at this call even after the row has scrolled.
		final TopicListInfo topic = getItems().get(position);

		/************************* 用户基本信息显示 *******************************/
		if (!TextUtils.isEmpty(topic.getLevelCity())) {
			tvLevelCity.setVisibility(View.VISIBLE);
			tvLevelCity.setText(topic.getLevelCity());
		} else {
			tvLevelCity.setVisibility(View.GONE);
		}

		//年龄
		if (topic.getAge() != 0) {
			tvAge.setText(topic.getAge() + "");
			tvAge.setVisibility(View.VISIBLE);
		} else {
			tvAge.setVisibility(View.GONE);
		}
		
		// Sex code 2 selects the girl icon and background, 1 selects the boy icon and background,
		// and any other value hides the whole panel.
		if (topic.getSex() == 2) {
			ivSex.setImageResource(R.drawable.ico_girl);
			svSexPanel.setBackgroundResource(R.drawable.sex_girl_bg_shape);
			svSexPanel.setVisibility(View.VISIBLE);
		} else if (topic.getSex() == 1){
			ivSex.setImageResource(R.drawable.ico_boy);
			svSexPanel.setBackgroundResource(R.drawable.sex_boy_bg_shape);
			svSexPanel.setVisibility(View.VISIBLE);
		} else {
			svSexPanel.setVisibility(View.GONE);
		}

		//V认证显示前端处理
		if (topic.getVID() == 1) {
			ivCertificate.setVisibility(View.VISIBLE);
		} else {
			ivCertificate.setVisibility(View.GONE);
		}
		
		// The nickname color set in this block is replaced by the nickname-color block right after
		// it. The last color set is the one displayed.
		if (topic.getUserVip() > 0) {
			//会员显示
			ivMember.setVisibility(View.VISIBLE);
			tvNickname.setTextColor(context.getResources().getColor(R.color.text_member_color));
		} else {
			//非会员
			tvNickname.setTextColor(context.getResources().getColor(R.color.text_dynamic_color));
			ivMember.setVisibility(View.GONE);
		}

		//昵称颜色
		if (!TextUtils.isEmpty(topic.getColorName())) {
			tvNickname.setTextColor(CommonUtils.parseColor(topic.getColorName()));
		} else {
			tvNickname.setTextColor(context.getResources().getColor(R.color.text_dynamic_color));
		}
		
		// A voice clip takes precedence over a song. If both are present, only the voice panel is
		// shown. For example, an AudioSec of 15 is shown as 15".
		if (!TextUtils.isEmpty(topic.getAudioFile())) {
			// 语音
			llVoice.setVisibility(View.VISIBLE);
			llMusic.setVisibility(View.GONE);
			tvVoiceLength.setText(topic.getAudioSec() + "\"");
			llVoice.setOnClickListener(new VoicePlayer(topic.getAudioFile(), ivVoice, tvVoiceLength, topic.getAudioSec(), (Activity) context));
		} else if (!TextUtils.isEmpty(topic.getSongUrl())){
			llVoice.setVisibility(View.GONE);
			llMusic.setVisibility(View.VISIBLE);
			// Packs the song fields into a MusicInfo for MusicPlayClickListener. The duration
			// label is formatted from the same SongTime.
			MusicInfo music = new MusicInfo();
			music.setSongName(topic.getSongName());
			music.setArtistName(topic.getArtistName());
			music.setSongUrl(topic.getSongUrl());
			music.setSongTime(topic.getSongTime());
			llMusic.setOnClickListener(new MusicPlayClickListener((Activity) context, music));
			tvSongTime.setText(CommonUtils.formatDuration(topic.getSongTime()));
		} else {
			llVoice.setVisibility(View.GONE);
			llMusic.setVisibility(View.GONE);
		}
		
		tvNickname.setText(EmojiUtils.buildEmojiSpans(context, tvNickname, topic.getNickName()));
		tvTime.setText(topic.getPostTime());
		
		//身份名称
		if (!TextUtils.isEmpty(topic.getVipName())) {
			tvVipName.setVisibility(View.VISIBLE);
			tvVipName.setText(topic.getVipName());
			((GradientDrawable) tvVipName.getBackground()).setColor(CommonUtils.parseColor(topic.getVipColor()));
		} else {
			tvVipName.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(topic.getSummary())) {
			// Emoji spans are built first, and smiley replacement then runs over the result.
			// BufferType.SPANNABLE keeps the spans applied.
			tvSummary.setText(SmileUtils.getSmiledText(context, tvSummary, EmojiUtils.buildEmojiSpans(context, tvSummary, topic.getSummary())), BufferType.SPANNABLE);
			tvSummary.setVisibility(View.VISIBLE);
		} else {
			tvSummary.setText("");
			tvSummary.setVisibility(View.GONE);
		}

		// The link label shows the web title, or empty text when there is no title. Its color
		// comes from WebColor, falling back to the app's blue.
		if (!TextUtils.isEmpty(topic.getWebUrl())) {
			tvWebUrl.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(topic.getWebTitle())) {
				tvWebUrl.setText(topic.getWebTitle());
			} else {
				tvWebUrl.setText("");
			}
			if (!TextUtils.isEmpty(topic.getWebColor())) {
				tvWebUrl.setTextColor(CommonUtils.parseColor(topic.getWebColor()));
			} else {
				tvWebUrl.setTextColor(context.getResources().getColor(R.color.text_blue));
			}
		} else {
			tvWebUrl.setVisibility(View.GONE);
		}

		// Skips every Glide load once the hosting Activity is finishing. In that case the avatar
		// keeps whatever the recycled view already showed.
		if (!((Activity)context).isFinishing()) {
			Glide.with(context).load(topic.getUserPicFace())
			.asBitmap().dontAnimate()			
			.dontTransform()	
			.placeholder(R.drawable.user_face).into(ivUserIcon);
		} 
		
		tvWatchCount.setText(topic.getSupportCount() + "");
		tvLikeCount.setText(topic.getCollectCount() + "");
		tvLikeCount.setText(topic.getCollectCount() + "");

		// The heart icon follows TopicIsCollect: 1 gives the pressed drawable, and anything else
		// gives the normal one. setCompoundDrawables needs explicit bounds, so they are set from
		// the drawable's minimum size.
		Drawable likeDrawable;
		if (topic.getTopicIsCollect() == 1) {						// 已收藏
			likeDrawable = context.getResources().getDrawable(R.drawable.topic_like_pressed);
		} else {
			likeDrawable = context.getResources().getDrawable(R.drawable.topic_like_normal);
		}
		likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());  
		tvLikeCount.setCompoundDrawables(likeDrawable, null, null, null);
		
		final String[] picUrls = topic.getPics();

		// Clears all three picture slots before loading, so a recycled row never shows the
		// previous topic's images while new loads are pending.
		ivTopicPic1.setImageDrawable(null);
		ivTopicPic2.setImageDrawable(null);
		ivTopicPic3.setImageDrawable(null);
		ivTopicPic1.setVisibility(View.INVISIBLE);
		ivTopicPic2.setVisibility(View.INVISIBLE);
		ivTopicPic3.setVisibility(View.INVISIBLE);
		if (picUrls != null && picUrls.length > 0) {
			llShowImage.setVisibility(View.VISIBLE);
			// Always true inside this branch, so the first picture is loaded whenever the array is
			// non-empty.
			if (picUrls.length >= 1) {
				if (!((Activity)context).isFinishing()) {
					Glide.with(context).load(picUrls[0]).dontAnimate()
					  .dontTransform().placeholder(R.drawable.img_placeholder).into(ivTopicPic1);
				}
				ivTopicPic1.setVisibility(View.VISIBLE);
			}
			if (picUrls.length >= 2) {
				if (!((Activity)context).isFinishing()) {
					Glide.with(context).load(picUrls[1]).dontAnimate()
					   .dontTransform().placeholder(R.drawable.img_placeholder).into(ivTopicPic2);
				}
				
				ivTopicPic2.setVisibility(View.VISIBLE);
			}

			// A gift picture takes the third slot's place. For example, three URLs plus a gift
			// picture show pictures 1 and 2 and the gift, while picture 3 stays invisible.
			if (!TextUtils.isEmpty(topic.getGiftPic())) {
				if (!((Activity)context).isFinishing()) {
					Glide.with(context).load(topic.getGiftPic()).dontAnimate()
					  .dontTransform().into(ivGiftPic);
				}
			
				ivGiftPic.setVisibility(View.VISIBLE);
			} else {
				ivGiftPic.setVisibility(View.INVISIBLE);
				ivGiftPic.setImageBitmap(null);
				// Without a gift, the third URL is loaded only when at least three exist. Extra
				// URLs beyond three are never displayed in the row, though all of them are passed
				// to the viewer on tap.
				if (picUrls.length >= 3) {
					if (!((Activity)context).isFinishing()) {
						Glide.with(context).load(picUrls[2]).dontAnimate()
						   .dontTransform().placeholder(R.drawable.img_placeholder).into(ivTopicPic3);
					}
					
					ivTopicPic3.setVisibility(View.VISIBLE);
				}
			}
		} else {
			llShowImage.setVisibility(View.GONE);
		}

		// A video file shows the video badge. Otherwise a positive ChatID shows the live badge.
		// Both take effect through the first picture's click handler below.
		if (!TextUtils.isEmpty(topic.getVideoFile())) {
			ivPlayVideo.setVisibility(View.VISIBLE);
			ivPlayVideo.setImageResource(R.drawable.btn_video_pic);
		} else if (topic.getChatID() > 0){
			ivPlayVideo.setVisibility(View.VISIBLE);
			ivPlayVideo.setImageResource(R.drawable.btn_live_pic);
		} else {
			ivPlayVideo.setVisibility(View.GONE);
		}
		
	
		final String[] replyNickNames = topic.getReplyNickName();
		final String[] replyContents = topic.getReplyContent();
		
		// All three reply rows start hidden, so a recycled view never keeps a previous topic's
		// replies.
		llReplyPanel1.setVisibility(View.GONE);
		llReplyPanel2.setVisibility(View.GONE);
		llReplyPanel3.setVisibility(View.GONE);
		
		// The number of reply rows shown follows the nickname array, capped at three. Content is
		// filled only when that index exists in the content array, and ":" is prepended to
		// separate it from the nickname.
		if (replyNickNames != null && replyNickNames.length > 0 && replyContents != null && replyContents.length > 0) {
			llReplyPanel.setVisibility(View.VISIBLE);
			if (replyNickNames.length >= 1) {
				llReplyPanel1.setVisibility(View.VISIBLE);
				tvNickname1.setText(EmojiUtils.buildEmojiSpans(context, tvNickname1, replyNickNames[0]));
				if (replyContents.length >= 1) {
					tvContent1.setText(SmileUtils.getSmiledText(context, tvContent1, EmojiUtils.buildEmojiSpans(context, tvContent1, ":" + replyContents[0])), BufferType.SPANNABLE);
				}
			}
			if (replyNickNames.length >= 2) {
				llReplyPanel2.setVisibility(View.VISIBLE);
				tvNickname2.setText(EmojiUtils.buildEmojiSpans(context, tvNickname2, replyNickNames[1]));
				if (replyContents.length >= 2) {
					tvContent2.setText(SmileUtils.getSmiledText(context, tvContent2, EmojiUtils.buildEmojiSpans(context, tvContent2, ":" + replyContents[1])), BufferType.SPANNABLE);
				}
			}
			if (replyNickNames.length >= 3) {
				llReplyPanel3.setVisibility(View.VISIBLE);
				tvNickname3.setText(EmojiUtils.buildEmojiSpans(context, tvNickname3, replyNickNames[2]));
				if (replyContents.length >= 3) {
					tvContent3.setText(SmileUtils.getSmiledText(context, tvContent3, EmojiUtils.buildEmojiSpans(context, tvContent3, ":" + replyContents[2])), BufferType.SPANNABLE);
				}
			}
		} else {
			llReplyPanel.setVisibility(View.GONE);
		}
	
		ivTopicPic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first picture acts in this priority order: play the video, check and enter
				// the live room, and otherwise open the image viewer at index 0.
				if (!TextUtils.isEmpty(topic.getVideoFile())) {	// 播放动态视频
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.putExtra("Video_path", topic.getVideoFile());
					context.startActivity(intent);
				} else if (topic.getChatID() > 0){	//  ChatID 生放直播的房间ID
					// clickEnabled is false while a LiveCheckTask is running, so repeated taps do
					// not start overlapping requests.
					if (clickEnabled) {
						currentTopic = topic;
						chatId = topic.getChatID();
						new LiveCheckTask().execute();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(context, GestureImagePagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("NickName", topic.getNickName());
					bundle.putBoolean("Is_can_download", true);
					String userIdNice = topic.getUserIDNice();
					// Falls back to the numeric user ID as text when UserIDNice is empty.
					bundle.putString("UserIDNICE", TextUtils.isEmpty(userIdNice) ? "" + topic.getUserID() : userIdNice);
					bundle.putInt("position", 0);
					// The viewer receives the whole URL list after CommonUtils.stripSuffix320, and
					// the position selects which image it opens on.
					bundle.putStringArray("Images", CommonUtils.stripSuffix320(picUrls));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		ivTopicPic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GestureImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("NickName", topic.getNickName());
				bundle.putBoolean("Is_can_download", true);
				String userIdNice = topic.getUserIDNice();
				bundle.putString("UserIDNICE", TextUtils.isEmpty(userIdNice) ? "" + topic.getUserID() : userIdNice);
				bundle.putInt("position", 1);
				bundle.putStringArray("Images", CommonUtils.stripSuffix320(picUrls));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		ivTopicPic3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GestureImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("NickName", topic.getNickName());
				bundle.putBoolean("Is_can_download", true);
				String userIdNice = topic.getUserIDNice();
				bundle.putString("UserIDNICE", TextUtils.isEmpty(userIdNice) ? "" + topic.getUserID() : userIdNice);
				bundle.putInt("position", 2);
				bundle.putStringArray("Images", CommonUtils.stripSuffix320(picUrls));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		
		// Returns true to consume the long press, so the plain click below does not also fire.
		// Request code 132 and the row position go back to the hosting Activity.
		tvSummary.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context, ContextMenu.class);
				intent.putExtra("type", 100);
				intent.putExtra("position", position);
				((Activity) context).startActivityForResult(intent, 132);
				return true;
			}
		});
		
		
		tvSummary.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DynamicDetailActivity.class);
				intent.putExtra("Show_type", 1);
				intent.putExtra("TopicId", topic.getTopicID());
				context.startActivity(intent);
			}
		});
		
		tvWebUrl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("Url", topic.getWebUrl());
				intent.putExtra("PersonID", topic.getUserID());
				context.startActivity(intent);
			}
		});
		
		// Because showMode is fixed per adapter, recycled rows get a consistent avatar behavior.
		if (showMode == 0) {
			ivUserIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("PersonID", topic.getUserID());
					context.startActivity(intent);
				}
			});
		}
		
		ivPop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the topic and its count view here, because the popup and
				// handleCollectResult act on these fields rather than on a position.
				currentTopic = topic;
				likeCountView = tvLikeCount;
				popupWindow.setLikeState(topic.getTopicIsCollect());
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int x = location[0], y = location[1];
				// Measures the popup content with unspecified specs so its size is known before it
				// is placed.
				popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				// Places the popup to the left of the button with a 10 px gap, bottom-aligned with
				// it. For example, a 40 px button at (600, 400) and a 300x60 popup give (290,
				// 380).
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x - popupWindow.getContentView().getMeasuredWidth() - 10, (y - popupWindow.getContentView().getMeasuredHeight() + v.getHeight()));
			}
		});
		
		return view;
	}

	
	/**
	 * Simple tip dialog with a single confirm button that only dismisses it. It is used for server
	 * messages about a failed live check.
	 */
	private void showMessage(String msg) {
		AlertDialog.Builder dialog = CommonUtils.createAlertDialogBuilder(context);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(msg);
		dialog.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Cleared in LiveCheckTask.onPreExecute and set again in handleLiveResult. It is only touched
	 * on the UI thread.
	 */
	private boolean clickEnabled = true;

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs the network
	 * request off it.
	 */
	private class LiveCheckTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			clickEnabled = false;
		}
		@Override
		protected Integer doInBackground(String... params) {
			return requestLive(params);
		}
		@Override
		protected void onPostExecute(Integer result) {
			handleLiveResult(result);
		}
	}
	
	/**
	 * Runs on the worker thread. It stores the request and the parsed info in fields for
	 * handleLiveResult, and returns the server's result code.
	 */
	protected Integer requestLive(String... params) {
		liveRequest = WebApi.getLiveInfo(userId, chatId);
		liveInfo = liveRequest.getInfo();
		return liveRequest.resultCode;
	}

	/**
	 * Re-enables live taps first, so the pictures become tappable again whatever the outcome. A
	 * positive code leads to the permission request, -999 shows a connection-error toast, and any
	 * other code shows the server's description if it is not empty.
	 */
	protected void handleLiveResult(Integer resultCode) {
		clickEnabled = true;
		if (resultCode > 0) {
    		// The live screen opens only inside onGranted, once both camera and audio permissions
    		// are held. When permission is denied, nothing further happens.
    		com.mylhyl.acp.Acp.getInstance(context)
    		.request(new com.mylhyl.acp.AcpOptions.Builder()
    		.setPermissions("android.permission.CAMERA",
    				"android.permission.RECORD_AUDIO")
    		.setDeniedMessage(context.getString(R.string.denied_msg_camera_audio))
    		.setRationalMessage(context.getString(R.string.ration_msg_camera_audio))
    		.build()	
    		,new com.mylhyl.acp.AcpListener() {
    	   		@Override
    	   		public void onGranted() {
	    	   		Intent intent = new Intent(context, LiveActivity.class);
	    		    // Live_type 2 and the playback, buffering and timeout values all come from the
	    		    // fetched LiveVideoInfo. The room ID comes from the chatId field.
	    		    intent.putExtra("Live_type", 2);
	    		    intent.putExtra("Play_url", liveInfo.getPlayUrl());
	    		    intent.putExtra("PersonID", liveInfo.getUserID());
	    		    intent.putExtra("Face", liveInfo.getFace());
	    		    intent.putExtra("HChatID", liveInfo.getHChatID());
	    		    intent.putExtra("ChatRoomID", chatId);
	    		    intent.putExtra("NickName", liveInfo.getNickName());
	    		    intent.putExtra("BufferTime", liveInfo.getBufferTime());
	    		    intent.putExtra("MaxBufferTime", liveInfo.getMaxBufferTime());
	    		    intent.putExtra("TimeOut", liveInfo.getTimeOut());
	    		    context.startActivity(intent);  
    	   		}
    	   		@Override
    	   		public void onDenied(List<String> permissions) {
    	   		}
    		});
		} else if (resultCode == -999) {
			CommonUtils.showToast(context, R.string.connct_error);
		} else if (!TextUtils.isEmpty(liveRequest.resultDes)) {
			showMessage(liveRequest.resultDes);
		}
	}
	
    private class CollectTopicTask extends AsyncTask<String, Integer, Integer>{
        @Override
        protected Integer doInBackground(String... params) {
            return requestCollect(params);
        }
        @Override
        protected void onPostExecute(Integer result) {
        	handleCollectResult(result);
        }
    }
    
    /**
     * Always sends the flag 1 for currentTopic. The returned code, not this argument, decides
     * whether the topic ends up collected or uncollected.
     */
    protected Integer requestCollect(String... params) {
    	collectRequest = WebApi.setTopicCollect(currentTopic.getTopicID(), userId, 1);
        return collectRequest.resultCode;
    }
    
    protected void handleCollectResult(Integer resultCode) {
    	// Code 1 means collected, so the count rises by one (5 becomes 6) and the pressed icon is
    	// set. Code 2 means uncollected, so the count falls by one and the normal icon is set. The
    	// popup's like state is then synced either way.
    	if (resultCode > 0) {
    		if (resultCode == 1) {
    			int likeCount = currentTopic.getCollectCount()+1;
    			currentTopic.setCollectCount(likeCount);
    			currentTopic.setTopicIsCollect(1);
    			Drawable likeDrawable = context.getResources().getDrawable(R.drawable.topic_like_pressed);
    			likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());  
    			likeCountView.setCompoundDrawables(likeDrawable, null, null, null);
    			likeCountView.setText(likeCount + "");
    		} else if (resultCode == 2) {
    			int likeCount = currentTopic.getCollectCount()-1;
    			currentTopic.setCollectCount(likeCount);
    			currentTopic.setTopicIsCollect(0);
    			Drawable likeDrawable = context.getResources().getDrawable(R.drawable.topic_like_normal);
    			likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());  
    			likeCountView.setCompoundDrawables(likeDrawable, null, null, null);
    			likeCountView.setText(likeCount + "");
    		}
    		popupWindow.setLikeState(currentTopic.getTopicIsCollect());
    		// Waits about 200 ms on a plain thread and then dismisses the popup on the UI thread.
    		// This leaves the updated like state visible briefly instead of blocking the UI
    		// thread.
    		new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					((Activity)context).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (popupWindow != null) {
								popupWindow.dismiss();	
								
							}
						}
					});
				}
			}).start();
    	} else if (resultCode == -999) {
    		// -999 shows the generic connection-error toast. Any other non-positive code shows the
    		// server's own description.
    		CommonUtils.showToast(context, R.string.connct_error);
    	} else if (!"".equals(collectRequest.resultDes)) {
    		CommonUtils.showToast(context, collectRequest.resultDes);
    	}
    }
}
