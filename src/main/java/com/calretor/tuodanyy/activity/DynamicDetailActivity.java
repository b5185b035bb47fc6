/*
 * Shows one posted topic with its author, media, likes, gifts and paged replies, and lets the user
 * reply with text, inline smileys, a picture, a pack sticker or a recorded voice clip. onCreate
 * reads the topic id and options from the launching Intent and starts TopicLoadTask. Its result
 * goes through onTopicLoaded into bindTopicData, which fills the views, wires the listeners
 * through bindListeners and starts the reply and liker loads. Sending runs submitReply, then
 * uploadImageAndSend, then SendTopicTask, so the reply is posted only after both uploads return
 * their keys. Each AsyncTask writes a shared request field on its worker thread, and its UI-thread
 * handler reads that field back.
 */
package com.calretor.tuodanyy.activity;

import com.bumptech.glide.Glide;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.DynamicPicAdapter;
import com.calretor.tuodanyy.adapter.GiftAdapter;
import com.calretor.tuodanyy.adapter.MusicPlayClickListener;
import com.calretor.tuodanyy.adapter.TopicReplyAdapter2;
import com.calretor.tuodanyy.adapter.UserAvatarAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.bean.EmoticonBean;
import com.calretor.tuodanyy.bean.LiveVideoInfo;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.PicInfo;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.TopicReply;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.emoji.EmojiPackXml;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.DigestUtil;
import com.calretor.tuodanyy.util.ElapsedTimer;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.RequestSigner;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.util.VoiceToggle;
import com.calretor.tuodanyy.view.HorizontalListView;
import com.calretor.tuodanyy.view.LinearLayoutForListView;
import com.calretor.tuodanyy.view.LoadStateView;
import com.calretor.tuodanyy.view.ResizeLayout;
import com.calretor.tuodanyy.view.emoji.AutoHeightLayout;
import com.calretor.tuodanyy.view.emoji.EmoticonBuilder;
import com.calretor.tuodanyy.view.emoji.EmoticonsIndicatorView;
import com.calretor.tuodanyy.view.emoji.EmoticonsPageView;
import com.calretor.tuodanyy.view.emoji.EmoticonsToolBarView;
import com.calretor.tuodanyy.view.emoji.listener.EmoticonClickListener;
import com.calretor.tuodanyy.view.popup.DeleteDialog;
import com.calretor.tuodanyy.view.popup.PhotoSelectDialog;
import com.calretor.tuodanyy.view.popup.SharePopup;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshBase;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshScrollView;
import com.easemob.util.VoiceRecorder;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 动态 详情
 *
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility", "Wakelock", "InflateParams"})
public class DynamicDetailActivity extends BaseActivity
{
	
	// Holds the most recently created instance, overwritten in each onCreate, so other classes can
	// reach this screen through getInstance.
	private static DynamicDetailActivity instance;
	
	// Absolute path of the camera output file. The camera branch of imagePickListener creates it,
	// and request 102 in onActivityResult reads it back.
	private String imagePath = "";
	
	// Picture attached to the pending reply, or null for none. It is set from the album (101) or
	// camera (102) result and nulled when a pack sticker is chosen. uploadImageAndSend rescales
	// and compresses it before upload.
	private Bitmap bitmap = null;
	
	// Pictures chosen for the reply. The list is handed to the album picker and to the preview
	// screen so they show the current choice, and request 101 replaces it with what they return.
	private ArrayList<PicInfo> picList = new ArrayList<PicInfo>();
	
	/** 是否私密回复 */
	private int secretFlag = 0;
	
	/** 当前动态的主题ID */
	private int topicId = 0;
	
	/** 当前动态发布用户ID */
	private int topicUserId = 0;
	
	/** 回复的用户ID */
	private int replyUserId = 0;
	
	/** 回复的用户昵称 */
	private String replyNickName = "";
	
	/** 回复评论的内容 */
	private String replyContent = "";
	
	// Zero-based reply page read by loadReplies. A pull-up increments it before loading, and
	// onRepliesLoaded steps it back after a failed or empty later page, so the next pull asks for
	// the same page again.
	private int pageIndex = 0;
	
	/** 选中的回复 */
	private int selectedReplyIndex = -1;
	
	// Label text such as "回复 name:" shown above the input when replying to a person.
	// setReplyTarget sets it and resetReplyState clears it to null.
	private String replyPrefix = null;
	
	// Progress dialog shown by SendTopicTask.onPreExecute. onTopicSent dismisses it, and so do the
	// failure branches of both upload callbacks.
	private ProgressDialog progressDialog = null;
	
	/** 录音文件路径 */
	private String voiceFilePath = "";
	
	/** 录音文件时长 */
	private int voiceSeconds;
	
	/** 判断用户的操作来源 */
	private int dynamicOperation = 0;
	
	// Chosen pack sticker, stored as "pkgId|name", or empty. It counts as reply content on its
	// own. Picking a sticker nulls bitmap, and picking or shooting a picture empties this value,
	// so at most one of the two is attached.
	private String emojiCodeValue = "";
	
	// Storage key returned by the voice upload, or empty when the reply has no voice.
	// SendTopicTask sends it together with voiceSeconds.
	private String uploadedVoiceUrl = "";
	
	// Storage key of the uploaded picture, or empty. uploadedWidth and uploadedHeight hold the
	// size of the scaled bitmap that was actually sent, or 0 when there is no picture.
	private String uploadedImageUrl = "";
	
	private int uploadedWidth;
	
	private int uploadedHeight;
	
	// Topic text kept after binding so the long-press menu result (request 132) can copy it to the
	// clipboard.
	private String summary = "";
	
	// Local like count. It starts from the server value, onLikeToggled moves it by one, and
	// UserAvatarAdapter receives it.
	private int collectCount = 0;
	
	// Total gift count shown as "N件". Request 133 adds the GiftCount returned by the gift screen,
	// and the more-gifts link shows it.
	private int giftCount = 0;
	
	// Reply input bar. It is shown instead of operationPanel while composing, and the back key,
	// cancel and resetReplyState swap them back.
	private LinearLayout replyLayout;
	
	private LinearLayout replyOperationLayout;
	
	private LinearLayout operationPanel;
	
	private LinearLayout giftOperationLayout;
	
	private LinearLayout shareOperationLayout;
	
	// Share button variant shown instead of shareOperationLayout when the topic offers share gold.
	// Its click forwards to the normal share button.
	private LinearLayout shareGoldLayout;
	
	private LinearLayout likeLayout;
	
	private LinearLayout collectDetailLayout;
	
	private LinearLayout goodsPanel;
	
	private ImageView goodsImage;
	
	private TextView goodsNameText;
	
	private TextView goodsPriceText;
	
	private EditText replyEditText;
	
	private TextView replyUserText;
	
	private TopicReplyAdapter2 replyAdapter;
	
	private LoadStateView loadStateView;
	
	private ImageView dynamicVoiceIcon;
	
	private LinearLayout dynamicVoiceLayout;
	
	private TextView voiceLengthText;
	
	private LinearLayout musicLayout;
	
	private TextView songTimeText;
	
	private LinearLayout giftPanel;
	
	private LinearLayoutForListView giftListView;
	
	private RelativeLayout moreGiftLayout;
	
	private TextView moreGiftText;
	
	private TextView giftNumDesText;
	
	private LinearLayout sexPanel;
	
	private TextView ageText;
	
	private ImageView sexIcon;
	
	private ImageView certificateIcon;
	
	private ImageView playVideoIcon;
	
	private RelativeLayout videoPanel;
	
	private ImageView videoThumbnail;
	
	private TextView videoSizeText;
	
	private TextView shareGoldText;
	
	private LinearLayout faceContainer;
	
	// Handler for the sticker delete popup. It is assigned in bindListeners and only clears the
	// sticker when the popup's delete row is tapped.
	private OnClickListener imageDeleteListener;
	
	private DeleteDialog imageDeletePopup;
	
	private LinearLayoutForListView replyListView;
	
	private LinearLayoutForListView relatedTopicListView;
	
	private DynamicPicAdapter relatedTopicAdapter;
	
	private TextView replyCountText;
	
	// Handler for the camera/album chooser. It is assigned near the end of bindListeners, but
	// imageIcon reads the field only when clicked, so it is set by then.
	private OnClickListener imagePickListener;
	
	private PhotoSelectDialog imagePickPopup;
	
	// Toolbar text on the right. For admins it opens AdminActivity; otherwise it reads "delete"
	// and is made visible only for the topic's author.
	private TextView adminOrDeleteText;
	
	private ImageView replyVoiceIcon;
	
	private ImageView startVoiceIcon;
	
	private ImageView deleteVoiceIcon;
	
	private ImageView voiceTipIcon;
	
	private LinearLayout voiceLayout;
	
	// Recording progress in seconds. Its maximum of 120 matches the 120-second limit passed to
	// recordTimer.start.
	private ProgressBar voiceProgressBar;
	
	private TextView voiceSecText;
	
	// Recorder created in onCreate. A touch down on startVoiceIcon starts it, and
	// RecordProgressListener.onFinish stops it and reads the clip length.
	private VoiceRecorder voiceRecorder;
	
	// Container that shows the emoji panel in place of the soft keyboard. The resize listener in
	// bindListeners sizes it to the keyboard height.
	private AutoHeightLayout autoHeightLayout;
	
	private EmoticonsPageView emoticonsPageView;
	
	private EmoticonsIndicatorView emoticonsIndicatorView;
	
	private EmoticonsToolBarView emoticonsToolBarView;
	
	private UploadManager uploadManager;
	
	private SharePopup sharePopup;
	
	/** 调用该界面时的类型 */
	private int showType;
	
	// Screen-dim wake lock. It is acquired on a record touch-down and released when the recording
	// finishes, when starting fails, or in onPause.
	private PowerManager.WakeLock wakeLock;
	
	// Timer for the current recording. It is fetched on each touch down, so it stays null until
	// the first recording; onPause touches it only while the recorder is running.
	private ElapsedTimer recordTimer;
	
	// Live-room data filled by checkLive on the worker thread and read by onLiveChecked to start
	// LiveActivity.
	private LiveVideoInfo liveVideoInfo;
	
	private ImageView avatarImage;
	
	private ImageView memberIcon;
	
	private TextView nameText;
	
	private TextView summaryText;
	
	private TextView webUrlText;
	
	private TextView sendTimeText;
	
	private TextView vipNameText;
	
	private TextView likeCountText;
	
	private TextView giftCountText;
	
	private TextView watchCountText;
	
	private TextView titleText;
	
	private TextView cityText;
	
	private TextView clientNameText;
	
	private TextView confirmText;
	
	private TextView cancelText;
	
	private ImageView backIcon;
	
	private ImageView emotionIcon;
	
	private ImageView keyboardIcon;
	
	private ImageView imageIcon;
	
	private ImageView showImageView;
	
	private ImageView likeIcon;
	
	private TextView secretText;
	
	
	// Returns the static instance set in onCreate. The reference is not cleared when the activity
	// is destroyed.
	public static DynamicDetailActivity getInstance()
	{
		return instance;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail);
		instance = this;
		this.uploadManager = CommonUtils.newUploadManager();
		// All extras default to 0, and Reply_NickName is null when absent. Show_type is passed on
		// to every WebApi call in this class.
		showType = getIntent().getIntExtra("Show_type", 0);
		topicId = getIntent().getIntExtra("TopicId", 0);
		replyUserId = getIntent().getIntExtra("Reply_UserID", 0);
		replyNickName = getIntent().getStringExtra("Reply_NickName");
		// Dynamic_operation picks what bindTopicData does once the topic is loaded: 1 opens a
		// comment bar, 2 opens a reply to Reply_UserID, and 3 opens the share popup.
		dynamicOperation = getIntent().getIntExtra("Dynamic_operation", 0);
		initViews();
		// The wake lock is only created here; VoiceTouchListener acquires it while a recording
		// runs.
		wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dynamic");
		voiceRecorder = new VoiceRecorder(new Handler());
		// Everything topic-dependent, including listener wiring and the reply load, waits for this
		// task's result in onTopicLoaded.
		new TopicLoadTask().execute();
		loadEmoticonBuilder();
	}
	
	
	/**
	 * 绑定主题数据
	 */
	private void bindTopicData()
	{
		// Does nothing when topicInfo is null, so the listeners in bindListeners are never
		// attached and the buttons stay inert after a failed load.
		if (topicInfo != null)
		{
			// ReplyLoadTask is first started at the end of this method, so replies has not been
			// loaded at this point. onRepliesLoaded later fills the adapter through setList or
			// addList.
			replyAdapter = new TopicReplyAdapter2(this, replies);
			replyListView.setAdapter(replyAdapter);
			
			if (!TextUtils.isEmpty(topicInfo.getSecretDes()))
			{
				secretText.setVisibility(View.VISIBLE);
				secretText.setText(topicInfo.getSecretDes());
			}else
			{
				secretText.setVisibility(View.GONE);
			}
			
			// A positive share gold swaps the plain share button for the gold variant. Request 159
			// in onActivityResult applies the same rule to a later value.
			if (topicInfo.getShareGold() > 0)
			{
				shareGoldText.setText(getString(R.string.share_gold, topicInfo.getShareGold()));
				shareOperationLayout.setVisibility(View.GONE);
				shareGoldLayout.setVisibility(View.VISIBLE);
			}else
			{
				shareGoldText.setText("");
				shareOperationLayout.setVisibility(View.VISIBLE);
				shareGoldLayout.setVisibility(View.GONE);
			}
			
			// Voice audio takes precedence over a song. When both are present only the voice row
			// is shown, and with neither both rows are hidden.
			if (!TextUtils.isEmpty(topicInfo.getAudioFile()))
			{
				dynamicVoiceLayout.setVisibility(View.VISIBLE);
				musicLayout.setVisibility(View.GONE);
				// The voice length is shown with a trailing quote mark; for example, 12 seconds
				// shows as 12".
				voiceLengthText.setText(topicInfo.getAudioSec() + "\"");
				dynamicVoiceLayout.setOnClickListener(new VoicePlayer(topicInfo.getAudioFile(), dynamicVoiceIcon,
						voiceLengthText, topicInfo.getAudioSec(), (Activity) mContext));
			}else if(!TextUtils.isEmpty(topicInfo.getSongUrl()))
			{
				dynamicVoiceLayout.setVisibility(View.GONE);
				musicLayout.setVisibility(View.VISIBLE);
				
				MusicInfo info = new MusicInfo();
				info.setSongName(topicInfo.getSongName());
				info.setArtistName(topicInfo.getArtistName());
				info.setSongUrl(topicInfo.getSongUrl());
				info.setSongTime(topicInfo.getSongTime());
				
				musicLayout.setOnClickListener(new MusicPlayClickListener((Activity)mContext, info));
				
				songTimeText.setText(CommonUtils.formatDuration(topicInfo.getSongTime()));
				
			}else
			{
				dynamicVoiceLayout.setVisibility(View.GONE);
				musicLayout.setVisibility(View.GONE);
			}
			giftCount = topicInfo.getGiftCount();
			collectCount = topicInfo.getCollectCount();
			titleText.setText(R.string.sex_topic);
			giftCountText.setText(giftCount + "件");
			watchCountText.setText(topicInfo.getSupportCount() + "人");
			replyCountText.setText(topicInfo.getReplyCount() + "人");
			likeCountText.setText(topicInfo.getCollectCount() + "人");
			// topicId and topicUserId are refreshed from the server copy. topicUserId later
			// decides whether the delete text is shown to the current user.
			topicId = topicInfo.getTopicID();
			topicUserId = topicInfo.getUserID();
			nameText.setText(EmojiUtils.buildEmojiSpans(mContext, nameText, topicInfo.getNickName()));
			sendTimeText.setText(topicInfo.getPostTime());
			if (!TextUtils.isEmpty(topicInfo.getVipName()))
			{
				vipNameText.setVisibility(View.VISIBLE);
				vipNameText.setText(topicInfo.getVipName());
				// The badge background is recolored in place with the VIP color, which requires
				// the drawable to be a GradientDrawable.
				GradientDrawable vipNameBackground = (GradientDrawable) vipNameText.getBackground();
				vipNameBackground.setColor(CommonUtils.parseColor(topicInfo.getVipColor()));
			}else
			{
				vipNameText.setVisibility(View.GONE);
			}
			
			// There is no else branch, so an empty city leaves cityText at whatever visibility the
			// layout gives it.
			if (!"".equals(topicInfo.getLevelCity()))
			{
				cityText.setText(topicInfo.getLevelCity());
				cityText.setVisibility(View.VISIBLE);
			}
			
			if (!TextUtils.isEmpty(topicInfo.getClientName()))
			{
				Drawable drawable = null;
				// ClientID "1" selects the iPhone icon; any other value selects the Android icon.
				if (topicInfo.getClientID().equals("1"))
				{
					drawable = getResources().getDrawable(R.drawable.ico_iphone);
				}else
				{
					drawable = getResources().getDrawable(R.drawable.ico_android);
				}
				clientNameText.setText(topicInfo.getClientName());
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				clientNameText.setCompoundDrawables(drawable, null, null, null);
				clientNameText.setVisibility(View.VISIBLE);
				
			}else
			{
				clientNameText.setVisibility(View.GONE);
			}
			summary = topicInfo.getSummary();
			if (!"".equals(summary))
			{
				summaryText.setVisibility(View.VISIBLE);
				Spannable span = SmileUtils.getSmiledText(mContext, summaryText, EmojiUtils.buildEmojiSpans(mContext, summaryText, summary));
				summaryText.setText(span, TextView.BufferType.SPANNABLE);
			}else
			{
				summaryText.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(topicInfo.getWebUrl()))
			{
				webUrlText.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(topicInfo.getWebTitle()))
				{
					webUrlText.setText(topicInfo.getWebTitle());
				}
				
				if (!TextUtils.isEmpty(topicInfo.getWebColor()))
				{
					webUrlText.setTextColor(CommonUtils.parseColor(topicInfo.getWebColor()));
				}
			}else
			{
				webUrlText.setVisibility(View.GONE);
			}
			// The avatar is loaded only while the activity is not finishing, since Glide.with
			// rejects an activity that is being destroyed.
			if (!isFinishing())
			{
				Glide.with(mContext).load(topicInfo.getUserPicFace()).asBitmap().dontAnimate().dontTransform()
						.placeholder(R.drawable.user_face).into(avatarImage);
			}
			
			if (topicInfo.getUserVip() > 0)
			{
				memberIcon.setVisibility(View.VISIBLE);
				nameText.setTextColor(mContext.getResources().getColor(R.color.text_member_color));
			}else
			{
				nameText.setTextColor(mContext.getResources().getColor(R.color.text_dynamic_color));
				memberIcon.setVisibility(View.GONE);
			}
			
			Drawable drawable = null;
			
			// TopicIsCollect 0 means the user has not liked the topic. Once it is liked the like
			// button is disabled here, so this screen offers no unlike.
			if (topicInfo.getTopicIsCollect() == 0)
			{
				likeIcon.setImageResource(R.drawable.image_like_normal);
				drawable = mContext.getResources().getDrawable(R.drawable.topic_like_normal);
			}else
			{
				likeIcon.setImageResource(R.drawable.image_like_press);
				drawable = mContext.getResources().getDrawable(R.drawable.topic_like_pressed);
				likeLayout.setEnabled(false);
			}
			
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			likeCountText.setCompoundDrawables(drawable, null, null, null);
			
			// Admins see the admin entry. Everyone else gets the delete label, but it becomes
			// visible only when the current user wrote the topic.
			if (topicInfo.getIsAdmin() == 1)
			{
				adminOrDeleteText.setVisibility(View.VISIBLE);
				adminOrDeleteText.setText(R.string.admin);
			}else
			{
				adminOrDeleteText.setText(R.string.delete);
				if (topicUserId == mUserId)
				{
					adminOrDeleteText.setVisibility(View.VISIBLE);
				}
				
			}
			
			// An age of 0 hides the age label.
			if (topicInfo.getAge() != 0)
			{
				ageText.setText("" + topicInfo.getAge());
				ageText.setVisibility(View.VISIBLE);
			}else
			{
				ageText.setVisibility(View.GONE);
			}
			
			// Sex 2 shows the girl badge and 1 the boy badge; any other value hides the panel.
			if (topicInfo.getSex() == 2)
			{
				sexIcon.setImageResource(R.drawable.ico_girl);
				sexPanel.setBackgroundResource(R.drawable.sex_girl_bg_shape);
				sexPanel.setVisibility(View.VISIBLE);
			}else if (topicInfo.getSex() == 1)
			{
				sexIcon.setImageResource(R.drawable.ico_boy);
				sexPanel.setBackgroundResource(R.drawable.sex_boy_bg_shape);
				sexPanel.setVisibility(View.VISIBLE);
			}else
			{
				sexPanel.setVisibility(View.GONE);
			}
			
			if (topicInfo.getVID() == 1)
			{
				certificateIcon.setVisibility(View.VISIBLE);
			}else
			{
				certificateIcon.setVisibility(View.GONE);
			}
			
			// Picks one media block in this order: a video file, then a live room (ChatID > 0),
			// then the picture list. The first two reuse videoPanel with a different play icon.
			if (!TextUtils.isEmpty(topicInfo.getVideoFile()))
			{
				relatedTopicListView.setVisibility(View.GONE);
				videoPanel.setVisibility(View.VISIBLE);
				playVideoIcon.setImageResource(R.drawable.btn_video_pic);
				if (!isFinishing())
				{
					Glide.with(mContext).load(topicInfo.getPic()).asBitmap().dontAnimate().dontTransform().into(videoThumbnail);
				}
				
				if (topicInfo.getVideoSize() > 0)
				{
					videoSizeText.setText(formatFileSize(topicInfo.getVideoSize()));
				}
			}else if(topicInfo.getChatID() > 0){
				relatedTopicListView.setVisibility(View.GONE);
				videoPanel.setVisibility(View.VISIBLE);
				if (!isFinishing())
				{
					Glide.with(mContext).load(topicInfo.getPic()).asBitmap().dontAnimate().dontTransform().into(videoThumbnail);
				}
				playVideoIcon.setImageResource(R.drawable.btn_live_pic);
			}else
			{
				relatedTopicListView.setVisibility(View.VISIBLE);
				relatedTopicAdapter = new DynamicPicAdapter(mContext, topicInfo);
				relatedTopicListView.setAdapter(relatedTopicAdapter);
			}
			
			// Applies the launch action from Dynamic_operation: 1 opens an empty comment target
			// and 2 opens a reply to the passed user.
			if (dynamicOperation == 1)
			{ // 评论
				setReplyTarget("", 0);
			}else if (dynamicOperation == 2)
			{ // 回复
				setReplyTarget(replyNickName, replyUserId);
			}
			
			if (topicInfo.getGoodsID() > 0)
			{
				goodsPanel.setVisibility(View.VISIBLE);
				goodsNameText.setText(topicInfo.getGoodsName());
				goodsPriceText.setText(topicInfo.getGoodsPrice());
				Glide.with(mContext).load(topicInfo.getGoodsPic()).dontAnimate().dontTransform().into(goodsImage);
			}else
			{
				goodsPanel.setVisibility(View.GONE);
			}
			
			// Listeners are bound only here, after topicInfo exists, because most of them
			// dereference it.
			bindListeners();
			// The share click must come after bindListeners; before that, performClick would find
			// no listener on the share button.
			if (dynamicOperation == 3)
			{ // 分享
				shareOperationLayout.performClick();
			}
			// loadReplies reads the topicId and pageIndex fields directly; the values passed to
			// execute are not used.
			new ReplyLoadTask().execute(topicId, pageIndex);
			new RewardLoadTask().execute();
		}
	}


	// Formats a byte count as whole KB, or as MB with two decimals truncated. Bytes below a full
	// KB are dropped first. For example, 5,242,880 bytes is 5120 KB, which gives "5.00MB";
	// 1,600,000 bytes is 1562 KB, which gives "1.52MB"; and 1023 bytes gives "0KB".
	private String formatFileSize(int fileSize)
	{
		String sizeString = "";
		int size = fileSize / 1024;
		try
		{
			if (size >= 1024)
			{
				BigDecimal sizeInKb = new BigDecimal(size);
				BigDecimal kbPerMb = new BigDecimal(1024);
				sizeString = sizeInKb.divide(kbPerMb, 2, BigDecimal.ROUND_DOWN).toString() + "MB";
			}else
			{
				sizeString = size + "KB";
			}
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return sizeString;
	}
	
	
	// Finds the views and sets their starting state. Only listeners that do not need topicInfo are
	// attached here: the voice button, the emoji toolbar button and the back icon.
	public void initViews()
	{
		collectDetailLayout = (LinearLayout) findViewById(R.id.ll_coll_detail);
		collectDetailLayout.setVisibility(View.VISIBLE);
		avatarImage = (ImageView) findViewById(R.id.user_info_head_avatar);
		memberIcon = (ImageView) findViewById(R.id.iv_member);
		nameText = (TextView) findViewById(R.id.user_info_name);
		sendTimeText = (TextView) findViewById(R.id.tv_send_time);
		vipNameText = (TextView) findViewById(R.id.tv_vip_name);
		summaryText = (TextView) findViewById(R.id.tv_summary);
		webUrlText = (TextView) findViewById(R.id.tv_weburl);
		giftOperationLayout = (LinearLayout) findViewById(R.id.ll_operation_gift);
		shareOperationLayout = (LinearLayout) findViewById(R.id.ll_operation_share);
		shareGoldLayout = (LinearLayout) findViewById(R.id.ll_operation_share_with_gold);
		likeLayout = (LinearLayout) findViewById(R.id.ll_operation_like);
		replyOperationLayout = (LinearLayout) findViewById(R.id.ll_operation_reply);
		backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.toolbar_title);
		adminOrDeleteText = (TextView) findViewById(R.id.toolbar_tv_right1);
		adminOrDeleteText.setTextColor(getResources().getColor(R.color.white_trans_0_8));
		adminOrDeleteText.setText(R.string.admin);
		operationPanel = (LinearLayout) findViewById(R.id.ll_operation);
		replyLayout = (LinearLayout) findViewById(R.id.ll_reply);
		likeCountText = (TextView) findViewById(R.id.user_info_likecount);
		giftCountText = (TextView) findViewById(R.id.user_info_giftcount);
		watchCountText = (TextView) findViewById(R.id.user_info_watchcount);
		replyCountText = (TextView) findViewById(R.id.user_info_replyCount);
		cityText = (TextView) findViewById(R.id.tv_city);
		clientNameText = (TextView) findViewById(R.id.tv_jzclientname);
		userHorizontalList = (HorizontalListView) findViewById(R.id.user_info_hlistview);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pull-to-refresh stays off until the first successful reply page switches it to
		// PULL_FROM_END.
		refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		replyListView = (LinearLayoutForListView) findViewById(R.id.listView);
		loadStateView = (LoadStateView) findViewById(R.id.downloadStatusView);
		// The loading state stays on until onRepliesLoaded switches to content, empty or error.
		loadStateView.showLoading();
		relatedTopicListView = (LinearLayoutForListView) findViewById(R.id.lv_jztopic);
		confirmText = (TextView) findViewById(R.id.tv_reply_confirm);
		cancelText = (TextView) findViewById(R.id.tv_reply_cancel);
		secretText = (TextView) findViewById(R.id.tv_reply_secret);
		emotionIcon = (ImageView) findViewById(R.id.reply_emotion);
		keyboardIcon = (ImageView) findViewById(R.id.reply_keyboard);
		imageIcon = (ImageView) findViewById(R.id.reply_image);
		replyVoiceIcon = (ImageView) findViewById(R.id.reply_voice);
		startVoiceIcon = (ImageView) findViewById(R.id.iv_start_voice);
		deleteVoiceIcon = (ImageView) findViewById(R.id.iv_voice_delete);
		voiceTipIcon = (ImageView) findViewById(R.id.iv_voice_tip);
		// Recording is press-and-hold through VoiceTouchListener with no click listener. After a
		// clip is recorded, the button switches to a VoiceToggle click for playback.
		startVoiceIcon.setOnTouchListener(new VoiceTouchListener());
		startVoiceIcon.setOnClickListener(null);
		voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
		voiceProgressBar = (ProgressBar) findViewById(R.id.pb_voice);
		voiceProgressBar.setMax(120);
		voiceSecText = (TextView) findViewById(R.id.tv_audiosec);
		voiceSecText.setText("0\"");
		dynamicVoiceIcon = (ImageView) findViewById(R.id.iv_dynamic_voice);
		dynamicVoiceLayout = (LinearLayout) findViewById(R.id.ll_dynamic_voice);
		voiceLengthText = (TextView) findViewById(R.id.tv_voice_length);
		musicLayout = (LinearLayout) findViewById(R.id.ll_dynamic_music);
		songTimeText = (TextView) findViewById(R.id.tv_song_time);
		giftPanel = (LinearLayout) findViewById(R.id.ll_show_gift);
		moreGiftLayout = (RelativeLayout) findViewById(R.id.rl_more_gift);
		moreGiftText = (TextView) findViewById(R.id.tv_gift_count);
		giftNumDesText = (TextView) findViewById(R.id.tv_giftnum_des);
		giftListView = (LinearLayoutForListView) findViewById(R.id.lv_show_gift);
		showImageView = (ImageView) findViewById(R.id.iv_show_image);
		likeIcon = (ImageView) findViewById(R.id.iv_like);
		replyEditText = (EditText) findViewById(R.id.et_reply_content);
		replyUserText = (TextView) findViewById(R.id.tv_reply_user);
		sexPanel = (LinearLayout) findViewById(R.id.ll_sex_panel);
		sexIcon = (ImageView) findViewById(R.id.iv_sex);
		certificateIcon = (ImageView) findViewById(R.id.iv_v_certificate);
		ageText = (TextView) findViewById(R.id.tv_age);
		videoPanel = (RelativeLayout) findViewById(R.id.rl_video_panel);
		playVideoIcon = (ImageView) findViewById(R.id.iv_play_video);
		videoThumbnail = (ImageView) findViewById(R.id.iv_video_thumbnail);
		videoSizeText = (TextView) findViewById(R.id.tv_videosize);
		shareGoldText = (TextView) findViewById(R.id.tv_share_gold);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		autoHeightLayout = (AutoHeightLayout) findViewById(R.id.aht_dynamic);
		autoHeightLayout.setAutoHeightLayoutView(faceContainer);
		emoticonsPageView = (EmoticonsPageView) findViewById(R.id.view_epv);
		emoticonsIndicatorView = (EmoticonsIndicatorView) findViewById(R.id.view_eiv);
		emoticonsToolBarView = (EmoticonsToolBarView) findViewById(R.id.view_etv);
		goodsPanel = (LinearLayout) findViewById(R.id.ll_goods_panel);
		goodsImage = (ImageView) findViewById(R.id.iv_goods_pic);
		goodsNameText = (TextView) findViewById(R.id.tv_goods_name);
		goodsPriceText = (TextView) findViewById(R.id.tv_goods_price);
		
		// The button is inflated without a parent and added as a fixed tool on the emoji toolbar;
		// it opens ShowEmojiActivity.
		View rightView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_toolbtn_right, null);
		rightView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ShowEmojiActivity.class);
				startActivity(intent);
			}
		});
		emoticonsToolBarView.addFixedToolView(rightView, true);
		
		backIcon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The draft is reset before finishing, so an unsent voice file is deleted rather
				// than left in storage.
				resetReplyState();
				finish();
			}
		});
	}
	
	
	// Returns an unshown dialog builder. The message is the topic's CharmDes when the server sends
	// one, otherwise the default text, and confirm starts DeleteTopicTask.
	private AlertDialog.Builder buildDeleteTopicDialog()
	{
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		if (!TextUtils.isEmpty(topicInfo.getCharmDes()))
		{
			builder.setMessage(topicInfo.getCharmDes());
		}else
		{
			builder.setMessage(R.string.dialog_delete_dynamic);
		}
		builder.setTitle(R.string.delete);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new DeleteTopicTask().execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		return builder;
	}
	
	
	// On confirm it deletes the recorded file and stops any VoiceToggle playback. It then resets
	// the recorder controls to their idle state, putting back the press-and-hold listener.
	private void showDeleteVoiceDialog()
	{
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		
		builder.setMessage(R.string.dialog_delete_dynamic)
				.setTitle(R.string.delete)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (!TextUtils.isEmpty(voiceFilePath))
						{
							new File(voiceFilePath).delete();
							voiceFilePath = "";
							voiceSeconds = 0;
						}
						if (VoiceToggle.isPlaying)
						{
							if (VoiceToggle.currentPlayer != null)
							{
								VoiceToggle.currentPlayer.stop();
							}
						}
						voiceTipIcon.setVisibility(View.GONE);
						voiceSecText.setText("0\"");
						voiceProgressBar.setProgress(0);
						deleteVoiceIcon.setVisibility(View.GONE);
						startVoiceIcon.setImageResource(R.drawable.start_voice_selector);
						startVoiceIcon.setOnTouchListener(new VoiceTouchListener());
						startVoiceIcon.setOnClickListener(null);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		
		builder.create().show();
	}
	
	
	// Wires every topic-dependent control. It runs once from bindTopicData, so the topicInfo read
	// inside these listeners is the one loaded at startup.
	private void bindListeners()
	{
		videoThumbnail.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A topic with a live room first checks the room with LiveCheckTask; otherwise the
				// video file plays in VideoPlayActivity.
				if (topicInfo.getChatID() > 0)
				{
					new LiveCheckTask().execute();
				}else
				{
					Intent intent = new Intent(mContext, VideoPlayActivity.class);
					intent.putExtra("Video_path", topicInfo.getVideoFile());
					mContext.startActivity(intent);
				}
			}
		});
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				
			}
			
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Loads the next reply page. onRepliesLoaded decrements pageIndex again if that
				// page fails or is empty.
				pageIndex++;
				new ReplyLoadTask().execute(topicId, pageIndex);
			}
		});
		
		nameText.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("PersonID", topicInfo.getUserID());
				// Request code 113 has no case in onActivityResult, so the profile screen's result
				// is ignored.
				startActivityForResult(intent, 113);
			}
		});
		
		replyOperationLayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setReplyTarget("", 0);
			}
		});
		
		confirmText.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				autoHeightLayout.hideAutoView();
				// The trimmed text has its emoji codes replaced before the empty check. This is
				// also the exact content SendTopicTask sends.
				replyContent = replyEditText.getText().toString().trim();
				replyContent = EmojiUtils.replaceEmojiCodes(mContext, replyContent);
				// A reply is sent when any one of text, voice file, picture or sticker is present.
				// For example, a voice clip alone passes this check.
				if (TextUtils.isEmpty(replyContent) && TextUtils.isEmpty(voiceFilePath) && bitmap == null
						&& TextUtils.isEmpty(emojiCodeValue))
				{
					CommonUtils.showToast(mContext, "内容不能为空");
					replyEditText.setText("");
				}else
				{
					submitReply();
				}
			}
		});
		
		cancelText.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Cancel only hides the bar. Unlike resetReplyState, it keeps the typed text,
				// recorded voice and chosen picture for the next time the bar opens.
				replyLayout.setVisibility(View.GONE);
				operationPanel.setVisibility(View.VISIBLE);
				voiceLayout.setVisibility(View.GONE);
				autoHeightLayout.hideAutoView();
				((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		goodsPanel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("GoodsID", topicInfo.getGoodsID());
				startActivity(intent);
			}
			
		});

		secretText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				 // Flips between 0 and 1, since abs(0-1)=1 and abs(1-1)=0, then shows the matching
				 // checkbox icon.
				 secretFlag = Math.abs(secretFlag - 1);
			        Drawable drawable = null;
			        if (secretFlag == 0) {
			            drawable = getResources().getDrawable(R.drawable.ico_white_unchecked);
			        } else {
			            drawable = getResources().getDrawable(R.drawable.ico_white_checked);
			        }
			        // 这一步必须要做,否则不会显示.
			        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			        secretText.setCompoundDrawables(drawable, null, null, null);
			}
			
		});
		
		deleteVoiceIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDeleteVoiceDialog();
			}
		});
		
		avatarImage.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("PersonID", topicInfo.getUserID());
				startActivityForResult(intent, 113);
			}
		});
		
		moreGiftLayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ReceiveOrGiveGiftActivty.class);
				intent.putExtra("TopicId", topicId);
				intent.putExtra("GiftCount", giftCount);
				// Request 158 returns a NickName and PersonID, which become the reply target.
				DynamicDetailActivity.this.startActivityForResult(intent, 158);
			}
		});
		
		giftOperationLayout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, GiftActivty.class);
				intent.putExtra("TopicId", topicId);
				// Request 133 returns how many gifts were sent. The handler adds that number to
				// giftCount and reloads the gift list.
				DynamicDetailActivity.this.startActivityForResult(intent, 133);
			}
		});
		
		likeLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
				// The server toggles the like; onLikeToggled reads result 1 as liked and 2 as
				// unliked.
				new LikeTask().execute();
			}
		});
		
		shareGoldLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				shareOperationLayout.performClick();
			}
			
		});
		
		shareOperationLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String shareDes = "";
				if (!TextUtils.isEmpty(topicInfo.getShareDes()))
				{
					shareDes = topicInfo.getShareDes();
				}else
				{
					shareDes = topicInfo.getSummary();
					// Without a server share text, the summary is cut to its first 40 characters
					// plus "...". A 50-character summary becomes 43 characters.
					if (shareDes.length() > 40)
					{
						shareDes = shareDes.substring(0, 40) + "...";
					}
				}
				
				sharePopup = new SharePopup(mContext, mUserId, topicInfo.getShareTitle(), shareDes, topicInfo
						.getSharePic(), topicInfo.getShareUrl(), "", topicId, 0);
				sharePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		adminOrDeleteText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (topicInfo.getIsAdmin() == 1)
				{
					Intent intent = new Intent(mContext, AdminActivity.class);
					intent.putExtra("TopicId", topicId);
					intent.putExtra("PersonID", topicUserId);
					intent.putExtra("Show_type", showType);
					// Request 134 returns Rescode 1 when the admin screen removed the topic; this
					// screen then passes that code on and finishes.
					DynamicDetailActivity.this.startActivityForResult(intent, 134);
				}else
				{
					buildDeleteTopicDialog().create().show();
				}
			}
		});
		
		imageIcon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				CommonUtils.hideSoftInput(DynamicDetailActivity.this);
				// 添加图片
				imagePickPopup = new PhotoSelectDialog(mContext, imagePickListener);
				imagePickPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		showImageView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				CommonUtils.hideSoftInput(DynamicDetailActivity.this);
				// A sticker gets a delete popup. Otherwise the picked picture opens in the
				// preview, whose result returns through request 101 and replaces picList.
				if (!TextUtils.isEmpty(emojiCodeValue))
				{
					imageDeletePopup = new DeleteDialog(DynamicDetailActivity.this, imageDeleteListener);
					imageDeletePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else
				{
					openImagePreview(0);
				}
				
			}
		});
		
		imageDeleteListener = new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (imageDeletePopup != null)
				{
					imageDeletePopup.dismiss();
				}
				// Only the delete row does anything: it clears the sticker code and its thumbnail.
				// It does not touch bitmap or picList.
				switch (v.getId())
				{
					case R.id.ll_delete:
					{
						emojiCodeValue = "";
						showImageView.setImageBitmap(null);
						break;
					}
					default:
						break;
				}
			}
		};
		
		emotionIcon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				voiceLayout.setVisibility(View.GONE);
				emotionIcon.setVisibility(View.INVISIBLE);
				keyboardIcon.setVisibility(View.VISIBLE);
				autoHeightLayout.showAutoView();
				CommonUtils.hideSoftInput(mContext);
			}
		});
		keyboardIcon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				voiceLayout.setVisibility(View.GONE);
				keyboardIcon.setVisibility(View.INVISIBLE);
				emotionIcon.setVisibility(View.VISIBLE);
				CommonUtils.showSoftInput2(replyEditText);
			}
		});
		
		replyVoiceIcon.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (voiceLayout.getVisibility() == View.VISIBLE)
				{
					voiceLayout.setVisibility(View.GONE);
				}else
				{
					autoHeightLayout.hideAutoView();
					emotionIcon.setVisibility(View.VISIBLE);
					keyboardIcon.setVisibility(View.INVISIBLE);
					voiceLayout.setVisibility(View.VISIBLE);
					// Both permission callbacks are empty, so the voice panel stays open whatever
					// the user decides. Recording itself starts in VoiceTouchListener.
					Acp.getInstance(mContext).request(new AcpOptions.Builder()
							.setPermissions(new String[] {"android.permission.RECORD_AUDIO"})
							.setDeniedMessage(mContext.getString(R.string.denied_msg_audio))
							.setRationalMessage(mContext.getString(R.string.ration_msg_audio))
							.build(), new AcpListener()
					{
						
						@Override
						public void onGranted()
						{
						}
						
						
						@Override
						public void onDenied(List<String> permissions)
						{
						}
					});
				}
			}
		});
		
		replyListView.setOnclickLinstener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The row's tag holds its index in replyAdapter. It is stored so DeleteReplyTask
				// and onReplyDeleted act on the same row.
				selectedReplyIndex = (Integer) v.getTag();
				TopicReply reply = (TopicReply) replyAdapter.getItem(selectedReplyIndex);
				// Tapping your own reply offers to delete it; tapping anyone else's opens a reply
				// to that person.
				if (reply.getUserID() == mUserId)
				{
					showDeleteReplyDialog();
				}else
				{
					setReplyTarget(reply.getNickName(), reply.getUserID());
				}
			}
		});
		// Only admins get long-press delete, and it works on any reply, not just their own.
		if (topicInfo.getIsAdmin() == 1)
		{
			replyListView.setOnLongClickListener(new OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					selectedReplyIndex = (Integer) v.getTag();
					showDeleteReplyDialog();
					return true;
				}
			});
		}
		giftListView.setOnclickLinstener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				int position = (Integer) v.getTag();
				// Gift rows are TopicReply items. Tapping another user's gift opens a reply to
				// them, and tapping your own does nothing.
				TopicReply reply = (TopicReply) giftAdapter.getItem(position);
				if (reply.getUserID() != mUserId)
				{
					setReplyTarget(reply.getNickName(), reply.getUserID());
				}
			}
		});
		
		summaryText.setOnLongClickListener(new OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				Intent intent = new Intent(mContext, ContextMenu.class);
				intent.putExtra("type", 100);
				// The context menu is type 100. Returning result code 1 through request 132 copies
				// the summary to the clipboard.
				DynamicDetailActivity.this.startActivityForResult(intent, 132);
				return false;
			}
		});
		
		webUrlText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
		             Intent intent= new Intent(mContext, WebViewActivity.class);
		             intent.putExtra("Url", topicInfo.getWebUrl());
		             intent.putExtra("PersonID",topicInfo.getUserID() );
		             startActivity(intent);
			}
			
		});
		
		imagePickListener = new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (imagePickPopup != null)
				{
					imagePickPopup.dismiss();
				}
				switch (v.getId())
				{
					case R.id.ll_camera:
					{
						// 拍照
						Acp.getInstance(mContext).request(new AcpOptions.Builder()
								.setPermissions(new String[] {"android.permission.CAMERA"})
								.setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
								.setRationalMessage(mContext.getString(R.string.ration_msg_camera))
								.build(), new AcpListener()
						{
							
							@Override
							public void onGranted()
							{
								// Creates the photo folder and an empty file with a random UUID
								// name. It passes that file as the capture output, and the photo
								// is read back in request 102. If the file cannot be created, no
								// camera is launched.
								File dir = new File(AppPaths.PHOTO_DIR);
								if (!dir.exists())
								{
									dir.mkdirs();
								}
								String fileName = UUID.randomUUID().toString() + ".png";
								imagePath = AppPaths.PHOTO_DIR + fileName;
								File imageFile = new File(imagePath);
								try
								{
									imageFile.createNewFile();
								}catch (Exception e)
								{
									// 创建失败时下面的 exists 检查会跳过拍照
								}
								if (imageFile.exists())
								{
									Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
									intent.putExtra("output", Uri.fromFile(imageFile));
									startActivityForResult(intent, 102);
								}
							}
							
							
							@Override
							public void onDenied(List<String> permissions)
							{
							}
						});
						break;
					}
					case R.id.ll_photo:
					{
						// 从相册个选择图片
						Acp.getInstance(mContext).request(new AcpOptions.Builder()
								.setPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE"})
								.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
								.setRationalMessage(mContext.getString(R.string.ration_msg_storage))
								.build(), new AcpListener()
						{
							
							@Override
							public void onGranted()
							{
								Intent intent = new Intent(mContext, AlbumImageGridActivity.class);
								Bundle bundle = new Bundle();
								// The current picks and a single-picture flag go to the album
								// grid, and its result comes back as request 101.
								bundle.putParcelableArrayList("Images", picList);
								bundle.putBoolean("isSinglePic", true);
								intent.putExtras(bundle);
								startActivityForResult(intent, 101);
							}
							
							
							@Override
							public void onDenied(List<String> permissions)
							{
							}
						});
						break;
					}
					default:
						break;
				}
			}
		};
		
		replyEditText.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				voiceLayout.setVisibility(View.GONE);
				emotionIcon.setVisibility(View.VISIBLE);
				keyboardIcon.setVisibility(View.INVISIBLE);
			}
		});
		
		autoHeightLayout.setOnResizeListener(new ResizeLayout.OnResizeListener()
		{
			@Override
			public void onSoftKeyboardPop(final int keyBoardHeight)
			{
				// The new keyboard height is applied in a posted Runnable, so it takes effect
				// after the current layout pass.
				autoHeightLayout.post(new Runnable()
				{
					@Override
					public void run()
					{
						autoHeightLayout.setAutoViewHeight(keyBoardHeight);
					}
				});
			}
			
			
			@Override
			public void onSoftKeyboardClose(int keyBoardHeight)
			{
				// A visible emotion icon means the keyboard mode is active, so the emoji panel is
				// hidden together with the keyboard. When the keyboard icon shows instead, the
				// panel is kept.
				if (emotionIcon.getVisibility() == View.VISIBLE)
				{ // 如果当前表情软件显示
					autoHeightLayout.hideAutoView();
				}
			}
			
			
			@Override
			public void onSoftKeyboardHeightChanged(final int keyBoardHeight)
			{
				autoHeightLayout.post(new Runnable()
				{
					@Override
					public void run()
					{
						autoHeightLayout.setAutoViewHeight(keyBoardHeight);
					}
				});
			}
		});
		
		emoticonsPageView.setOnIndicatorListener(new EmoticonsPageView.IndicatorListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				emoticonsIndicatorView.selectIndicator(position);
			}
			
			
			@Override
			public void onPageCountChanged(int pageSize)
			{
				emoticonsIndicatorView.setIndicatorCount(pageSize);
			}
			
			
			@Override
			public void onPageMoved(int position)
			{
				emoticonsIndicatorView.moveIndicator(position);
			}
			
			
			@Override
			public void onPageScrolled(int oldPosition, int newPosition)
			{
				emoticonsIndicatorView.scrollIndicator(oldPosition, newPosition);
			}
			
		});
		
		emoticonsPageView.setIViewListener(new EmoticonClickListener()
		{
			
			@Override
			public void onItemClick(final EmoticonBean bean)
			{
				if (replyEditText != null)
				{
					replyEditText.setFocusable(true);
					replyEditText.setFocusableInTouchMode(true);
					replyEditText.requestFocus();
					// Event type 1 is backspace. If the text before the cursor ends in a bracketed
					// token that SmileUtils knows, the whole token is removed; otherwise a single
					// DEL key event deletes one character. For example, with "hi[x]" before the
					// cursor and "[x]" a known key, all three bracket characters go at once.
					if (bean.getEventType() == 1L)
					{
						if (!TextUtils.isEmpty(replyEditText.getText()))
						{
							int selectionStart = replyEditText.getSelectionStart();
							if (selectionStart > 0)
							{
								String body = replyEditText.getText().toString().substring(0, selectionStart);
								int lastIndexOf = body.lastIndexOf("[");
								if (body.endsWith("]") && lastIndexOf != -1)
								{
									CharSequence s = body.substring(lastIndexOf, selectionStart);
									if (SmileUtils.containsKey(s.toString()))
									{
										replyEditText.getEditableText().delete(
												lastIndexOf, selectionStart);
									}else
									{
										KeyEvent event = new KeyEvent(0, 0, 0,
												KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
												KeyEvent.KEYCODE_ENDCALL);
										replyEditText.dispatchKeyEvent(event);
									}
								}else
								{
									KeyEvent event = new KeyEvent(0, 0, 0,
											KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
											KeyEvent.KEYCODE_ENDCALL);
									replyEditText.dispatchKeyEvent(event);
								}
							}
						}
					}else
					{
						// Event type 2 picks a pack sticker. The file is read from a per-login
						// folder under EMOJI_DIR named by DigestUtil, then by pack id and sticker
						// name. The picture is scaled to a width of 100 and shown as a 100x100
						// thumbnail.
						if (bean.getEventType() == 2L)
						{
							Acp.getInstance(mContext).request(new AcpOptions.Builder()
									.setPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE"})
									.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
									.setRationalMessage(mContext.getString(R.string.ration_msg_storage))
									.build(), new AcpListener()
							{
								
								@Override
								public void onGranted()
								{
									emojiCodeValue = bean.getmPkgId() + "|" + bean.getmName();
									bitmap = null;
									Bitmap emojiBitmap = BitmapUtil.loadScaledToWidth(AppPaths.EMOJI_DIR
											+ DigestUtil.digest("tdyy_" + MyApplication.getInstance().getLoginId()) + "/"
											+ bean.getmPkgId() + "/" + bean.getmName(), 100);
									showImageView.setImageBitmap(BitmapUtil.scaleTo(emojiBitmap, 100.0, 100.0));
									List<EmojiTypeInfo> typeList = EmojiPackXml.loadPackList();
									int index = 0;
									// Linear search for the sticker's pack in the saved pack list.
									// index ends as -1 when no pack matches.
									while (true)
									{
										if (index >= typeList.size())
										{
											index = -1;
											break;
										}
										if (typeList.get(index).getPackID() == bean.getmPkgId())
										{
											break;
										}
										index++;
									}
									// The used pack moves to the front and the list is saved. For
									// example, using pack C in [A,B,C] saves [C,A,B].
									if (index != -1)
									{
										// 最近使用的表情包移到最前
										typeList.add(0, typeList.remove(index));
										EmojiPackXml.saveXmlFile(mContext, EmojiPackXml.toXml(typeList));
									}
								}
								
								
								@Override
								public void onDenied(List<String> permissions)
								{
									// A denied permission still runs the same load, so the sticker
									// file is attempted either way.
									onGranted();
								}
							});
						}else
						{
							try
							{
								// Ordinary smileys are public static String fields of SmileUtils
								// named by the item's name, read by reflection. The text is
								// inserted at the cursor, or appended when the cursor is at or
								// past the end; any lookup failure only prints a stack trace.
								Class<?> smileUtils = Class.forName("com.calretor.tuodanyy.util.SmileUtils");
								Field field = smileUtils.getField(bean.getmName());
								int index = replyEditText.getSelectionStart(); // 获取光标所在位置
								Editable edit = replyEditText.getEditableText(); // 获取EditText的文字
								if (index < 0 || index >= edit.length())
								{
									edit.append((String) field.get(null));
								}else
								{
									edit.insert(index, (String) field.get(null));
								}
							}catch (ClassNotFoundException e)
							{
								e.printStackTrace();
							}catch (NoSuchFieldException e)
							{
								e.printStackTrace();
							}catch (IllegalAccessException e)
							{
								e.printStackTrace();
							}catch (IllegalArgumentException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
			
			
			@Override
			public void onPageChanged(int position)
			{
				// Keeps the toolbar tab in step with the emoji page being shown; the toolbar
				// listener below does the reverse.
				emoticonsToolBarView.setToolBtnSelect(position);
			}
		});
		
		emoticonsToolBarView.setOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener()
		{
			
			@Override
			public void onToolBarItemClick(int position)
			{
				emoticonsPageView.setPageSelect(position);
			}
		});
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * 设置回复的接收目标
	 * 
	 * @param targetName
	 *            目标名称
	 * @param targetUserId
	 *            目标ID
	 */
	public void setReplyTarget(String targetName, int targetUserId)
	{
		// The topic's Flag gates replying: 1 asks for certification, above 1 shows FlagDes, and 0
		// or less opens the reply bar. A target user id of 0 makes the reply a comment on the
		// topic itself.
		if (topicInfo.getFlag() == 1)
		{ // 进行个人认证
			showCertificateDialog();
		}else if (topicInfo.getFlag() > 1)
		{
			showFlagDialog();
		}else
		{
			operationPanel.setVisibility(View.INVISIBLE);
			replyLayout.setVisibility(View.VISIBLE);
			replyEditText.setFocusable(true);
			replyEditText.requestFocus();
			if (!TextUtils.isEmpty(targetName))
			{
				replyPrefix = "回复 " + targetName + ":";
				replyUserText.setText(EmojiUtils.buildEmojiSpans(mContext, replyUserText, replyPrefix));
			}else
			{
				replyUserText.setText("");
			}
			replyEditText.setHint(topicInfo.getRemind());
			// This id is sent as the reply's target by SendTopicTask, so it must change together
			// with the label above.
			replyUserId = targetUserId;
		}
	}
	
	
	// Here the positive button only closes the dialog, while the negative one opens
	// EditMyInfoActivity for certification.
	private void showCertificateDialog()
	{
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(topicInfo.getFlagDes()).setTitle(R.string.tip)
				.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.go_certificate, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Intent intent = new Intent(mContext, EditMyInfoActivity.class);
						startActivity(intent);
					}
				});
		builder.create().show();
	}
	
	
	private void showFlagDialog()
	{
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(topicInfo.getFlagDes()).setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		switch (requestCode)
		{
			// Request 101 serves both the album picker and the preview. A missing bundle keeps the
			// previous picList. The loop decodes each path, so bitmap ends as the last picture,
			// which is the only one in single-pick mode.
			case 101:
				if (data != null)
				{
					bundle = data.getExtras();
				}
				if (bundle != null)
				{
					picList = bundle.getParcelableArrayList("Images");
				}
				
				if (picList != null && picList.size() > 0)
				{
					for (int i = 0, size = picList.size(); i < size; i++)
					{
						bitmap = BitmapUtil.loadScaledToWidth(picList.get(i).getPath(),
								CommonUtils.getPicSize(mContext));
					}
				}
				
				// An empty or null list clears the attachment; otherwise the thumbnail is drawn at
				// 100x100. In both cases any sticker is dropped.
				if (picList == null || picList.size() == 0)
				{
					bitmap = null;
					showImageView.setImageBitmap(bitmap);
				}else
				{
					showImageView.setImageBitmap(BitmapUtil.scaleTo(bitmap, 100.0, 100.0));
				}
				
				emojiCodeValue = "";
				
				break;
			// The camera photo is added to picList and decoded scaled. It is rotated by the angle
			// read from the file, then scanned so the media library lists it. The sticker is
			// cleared as well.
			case 102:
				if (Activity.RESULT_OK == resultCode)
				{
					File f = new File(imagePath);
					
					picList.add(new PicInfo(imagePath, 1));
					int degree = BitmapUtil.readRotation(f.toString());
					bitmap = BitmapUtil.loadScaledToWidth(imagePath, CommonUtils.getPicSize(mContext));
					if (degree != 0 && bitmap != null)
					{
						bitmap = BitmapUtil.rotate(degree, bitmap);
					}
					
					MediaScannerConnection.scanFile(mContext, new String[] {
						imagePath
					}, null, null);
					
					if (bitmap != null)
					{
						showImageView.setImageBitmap(BitmapUtil.scaleTo(bitmap, 100.0, 100.0));
					}
					emojiCodeValue = "";
				}
				break;
			case 132:
				// Result code 1 from the context menu copies the summary.
				if (resultCode == 1)
				{
					if (null != data)
					{
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(summary);
					}
				}
				break;
			case 133:
				if (Activity.RESULT_OK == resultCode)
				{
					if (null != data)
					{
						giftCount = giftCount + data.getIntExtra("GiftCount", 0);
						giftCountText.setText(giftCount + "件");
						new GiftLoadTask().execute();
					}
				}
				break;
			case 134:
				if (Activity.RESULT_OK == resultCode)
				{
					// Only Rescode 1 is forwarded to this screen's caller, followed by finish.
					if (data != null && data.getIntExtra("Rescode", 0) == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("Rescode", 1);
						this.setResult(RESULT_OK, intent);
						finish();
					}
				}
				break;
			case 158:
				// -1 is Activity.RESULT_OK.
				if (-1 == resultCode)
				{
					if (data != null)
					{
						setReplyTarget(data.getStringExtra("NickName"), data.getIntExtra("PersonID", 0));
					}
				}
				break;
			// No call in this class starts a request with code 159. When a result with that code
			// arrives, it updates the share-gold display using the same rule as bindTopicData.
			case 159:
				if (Activity.RESULT_OK == resultCode && data != null)
				{
					int shareGold = data.getIntExtra("ShareGold", 0);
					if (shareGold > 0)
					{
						shareGoldText.setText(getString(R.string.share_gold, shareGold));
						shareOperationLayout.setVisibility(View.GONE);
						shareGoldLayout.setVisibility(View.VISIBLE);
					}else
					{
						shareGoldText.setText("");
						shareOperationLayout.setVisibility(View.VISIBLE);
						shareGoldLayout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
	}
	
	
	// Clears the whole draft: text, hint, target label, pictures, sticker and recorded voice,
	// deleting the voice file. It also restores the operation panel and the idle recorder button.
	// It runs after a successful send and on the back icon.
	private void resetReplyState()
	{
		voiceTipIcon.setVisibility(View.GONE);
		autoHeightLayout.hideAutoView();
		emotionIcon.setVisibility(View.VISIBLE);
		keyboardIcon.setVisibility(View.INVISIBLE);
		voiceLayout.setVisibility(View.GONE);
		replyContent = "";
		replyLayout.setVisibility(View.GONE);
		replyEditText.setText("");
		replyEditText.setHint("");
		operationPanel.setVisibility(View.VISIBLE);
		replyPrefix = null;
		picList.clear();
		bitmap = null;
		showImageView.setImageBitmap(null);
		emojiCodeValue = "";
		if (!TextUtils.isEmpty(voiceFilePath))
		{
			new File(voiceFilePath).delete();
			voiceFilePath = "";
			voiceSeconds = 0;
		}
		voiceSecText.setText("0\"");
		voiceProgressBar.setProgress(0);
		deleteVoiceIcon.setVisibility(View.GONE);
		startVoiceIcon.setImageResource(R.drawable.start_voice_selector);
		startVoiceIcon.setOnTouchListener(new VoiceTouchListener());
		startVoiceIcon.setOnClickListener(null);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press closes an open reply bar but keeps the draft; a press with the bar
		// hidden finishes. Repeated key events are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (replyLayout.getVisibility() == View.VISIBLE)
			{
				replyLayout.setVisibility(View.GONE);
				operationPanel.setVisibility(View.VISIBLE);
				autoHeightLayout.hideAutoView();
				voiceLayout.setVisibility(View.GONE);
			}else
			{
				finish();
			}
			
			return true;
		}else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	// Opens the preview at the given index. Its result comes back as request 101, so removing
	// pictures there updates picList and the thumbnail.
	public void openImagePreview(int position)
	{
		Intent intent = new Intent(mContext, PreviewImagePagerActivity.class);
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putParcelableArrayList("Images", picList);
		intent.putExtras(b);
		startActivityForResult(intent, 101);
	}
	
	
	// Rebuilds the emoticon sets and then reloads and selects the given page. It is public so
	// other screens can refresh the panel.
	public void showEmoticonPage(final int position)
	{
		loadEmoticonBuilder();
		emoticonsPageView.reloadPage(position, true);
		emoticonsPageView.setPageSelect(position);
	}
	
	
	// Builds the emoticon sets from storage after asking for read access. A denial still runs the
	// build.
	private void loadEmoticonBuilder()
	{
		Acp.getInstance(mContext).request(new AcpOptions.Builder()
				.setPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE"})
				.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
				.setRationalMessage(mContext.getString(R.string.ration_msg_storage))
				.build(), new AcpListener()
		{
			
			@Override
			public void onGranted()
			{
				EmoticonBuilder builder = CommonUtils.buildEmojiSets(mContext);
				emoticonsPageView.setBuilder(builder);
				emoticonsToolBarView.setBuilder(builder);
			}
			
			
			@Override
			public void onDenied(List<String> permissions)
			{
				onGranted();
			}
		});
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen releases the wake lock. It also stops the record timer when a
		// recording is running.
		if (wakeLock.isHeld())
			wakeLock.release();
		if (voiceRecorder.isRecording())
		{
			recordTimer.stop();
		}
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops any reply voice playback and any preview of the recorded clip, so audio does not
		// continue after the screen is gone.
		if (VoicePlayer.isPlaying)
		{
			if (VoicePlayer.currentPlayer != null)
			{
				VoicePlayer.currentPlayer.stop();
			}
		}
		if (VoiceToggle.isPlaying)
		{
			if (VoiceToggle.currentPlayer != null)
			{
				VoiceToggle.currentPlayer.stop();
			}
		}
	}
	
	
	// On confirm it deletes the reply at selectedReplyIndex, which the row click or long press set
	// just before.
	private void showDeleteReplyDialog()
	{
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_delete_dynamic);
		builder.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						new DeleteReplyTask().execute();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	
	private void showMessageDialog(String message)
	{
		CommonUtils.createAlertDialogBuilder(mContext)
				.setTitle(R.string.tip).setMessage(message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// In landscape, move events are swallowed before they reach any view, so nothing scrolls
		// or drags. Other events pass through.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{ // 横屏
					return true;
				}
		}
		return super.dispatchTouchEvent(event);
	}
	
	
	// Step one of sending. If a voice file exists, it is uploaded under a generated id plus the
	// file's extension; for example, a path ending ".xyz" gets the key id + ".xyz". The upload
	// callback continues with uploadImageAndSend. Without a voice file the voice key is emptied
	// and the chain continues at once.
	private void submitReply()
	{
		if (!TextUtils.isEmpty(voiceFilePath))
		{
			uploadManager.put(voiceFilePath, RequestSigner.generateRequestId(mUserId)
					+ voiceFilePath.substring(voiceFilePath.lastIndexOf(".")), RequestSigner.getUpToken(mContext),
					new UpCompletionHandler()
					{
						
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response)
						{
							// On failure the error is shown and the chain stops, so neither the
							// picture upload nor the send runs.
							if (info.isOK())
							{
								uploadedVoiceUrl = key;
								uploadImageAndSend();
							}else
							{
								CommonUtils.showToast(mContext, info.error);
								try
								{
									CommonUtils.dismissDialog(progressDialog, DynamicDetailActivity.this);
								}catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}, null);
		}else
		{
			uploadedVoiceUrl = "";
			uploadImageAndSend();
		}
	}
	
	
	// Step two. With no picture the image fields are zeroed and the reply is sent at once.
	// Otherwise the picture is scaled, compressed to JPEG and uploaded, and the send starts from
	// the upload callback.
	private void uploadImageAndSend()
	{
		if (bitmap == null)
		{
			uploadedImageUrl = "";
			uploadedWidth = 0;
			uploadedHeight = 0;
			new SendTopicTask().execute();
		}else
		{
			// bitmap is replaced by its scaled copy. The width and height recorded after upload
			// are therefore those of the uploaded image, not of the original.
			bitmap = BitmapUtil.scaleToWidth(bitmap,
					CommonUtils.getPicSize(MyApplication.getInstance().getApplicationContext()));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG,
					CommonUtils.getPicPress(MyApplication.getInstance().getApplicationContext()), baos);
			uploadManager.put(baos.toByteArray(), RequestSigner.generateRequestId(mUserId) + ".jpg",
					RequestSigner.getUpToken(mContext), new UpCompletionHandler()
					{
						
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response)
						{
							Log.i("qiniu", key + ", " + info + ", " + response);
							if (info.isOK())
							{
								uploadedImageUrl = key;
								uploadedWidth = bitmap.getWidth();
								uploadedHeight = bitmap.getHeight();
								new SendTopicTask().execute();
							}else
							{
								CommonUtils.showToast(mContext, info.error);
								try
								{
									CommonUtils.dismissDialog(progressDialog, DynamicDetailActivity.this);
								}catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}, null);
		}
	}
	
	/** 当前动态主题的数据 */
	private TopicListInfo topicInfo;
	
	
	// doInBackground stores the response in topicRequest and topicInfo. onTopicLoaded reads both
	// on the UI thread after the task ends.
	private class TopicLoadTask extends AsyncTask<String, Integer, Integer>
	{
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			onTopicLoaded(result);
		}
		
		
		@Override
		protected Integer doInBackground(String... params)
		{
			topicRequest = WebApi.getTopicDetail(mUserId, topicId, showType);
			topicInfo = topicRequest.getInfo();
			return topicRequest.resultCode;
		}
	}
	
	// Each field keeps the last response of the matching task, so a handler can show its resultDes
	// after doInBackground returns.
	private CxrRequestInfo<String> likeRequest;
	private CxrRequestInfo<TopicListInfo> topicRequest;
	private CxrRequestInfo<TopicReply> replyRequest;
	private CxrRequestInfo<UserInfo> rewardRequest;
	private CxrRequestInfo<TopicReply> giftRequest;
	private CxrRequestInfo<String> deleteTopicRequest;
	private CxrRequestInfo<String> deleteReplyRequest;
	private CxrRequestInfo<TopicReply> sendRequest;
	
	
	// A result above 0 means success. -999 shows the connection-error toast, and any other failure
	// shows the server's message when it is not empty.
	private void onTopicLoaded(Integer result)
	{
		if (!isFinishing())
		{
			if (result > 0)
			{
				bindTopicData();
			}else
			{
				if (result == -999)
				{
					CommonUtils.showToast(mContext, R.string.connct_error);
				}else if (!"".equals(topicRequest.resultDes))
				{
					CommonUtils.showToast(mContext, topicRequest.resultDes);
				}
			}
		}
	}
	
	private class LikeTask extends AsyncTask<String, Integer, Integer>
	{
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			onLikeToggled(result);
		}
		
		
		@Override
		protected Integer doInBackground(String... params)
		{
			likeRequest = WebApi.setTopicCollect(topicId, mUserId, showType);
			return likeRequest.resultCode;
		}
	}
	
	
	// Result 1 means now liked and 2 means now unliked. Both update the count, the icons and the
	// liker list. The result Intent reports Rescode 2 with the new like state and count, so the
	// caller can update its own row.
	private void onLikeToggled(Integer result)
	{
		if (!isFinishing())
		{
			TopicListInfo topicInfo = this.topicInfo;
			Drawable drawable = null;
			if (result > 0)
			{
				if (result == 1)
				{
					collectCount += 1;
					topicInfo.setCollectCount(collectCount);
					topicInfo.setTopicIsCollect(1);
					likeLayout.setEnabled(false);
					likeCountText.setText(collectCount + "人");
					likeIcon.setImageResource(R.drawable.image_like_press);
					drawable = mContext.getResources().getDrawable(R.drawable.topic_like_pressed);
					new RewardLoadTask().execute();
				}else if (result == 2)
				{
					collectCount -= 1;
					topicInfo.setCollectCount(collectCount);
					topicInfo.setTopicIsCollect(0);
					likeCountText.setText(collectCount + "人");
					likeIcon.setImageResource(R.drawable.image_like_normal);
					drawable = mContext.getResources().getDrawable(R.drawable.topic_like_normal);
					new RewardLoadTask().execute();
				}
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				likeCountText.setCompoundDrawables(drawable, null, null, null);
				
				Intent intent = new Intent();
				intent.putExtra("Rescode", 2);
				intent.putExtra("Isliked", this.topicInfo.getTopicIsCollect());
				intent.putExtra("CollectCount", this.topicInfo.getCollectCount());
				this.setResult(RESULT_OK, intent);
			}else
			{
				if (result == -999)
				{
					CommonUtils.showToast(mContext, R.string.connct_error);
				}else if (!"".equals(likeRequest.resultDes))
				{
					CommonUtils.showToast(mContext, likeRequest.resultDes);
				}
			}
		}
	}
	
	
	// onPostExecute calls onTopicDeleted without the finishing check used by the other handlers.
	private class DeleteTopicTask extends AsyncTask<String, Integer, Integer>
	{
		
		@Override
		protected void onPostExecute(Integer result)
		{
			onTopicDeleted(result);
		}
		
		
		@Override
		protected Integer doInBackground(String... params)
		{
			deleteTopicRequest = WebApi.deleteTopic(mUserId, "" + topicId, showType);
			return deleteTopicRequest.resultCode;
		}
	}
	
	
	// On success the server message is shown and Rescode 1 is returned to the caller before
	// finishing. On failure only the message is shown.
	private void onTopicDeleted(Integer result)
	{
		if (result > 0)
		{
			if (!"".equals(deleteTopicRequest.resultDes))
			{
				CommonUtils.showToast(mContext, deleteTopicRequest.resultDes);
			}
			Intent intent = new Intent();
			intent.putExtra("Rescode", 1);
			this.setResult(RESULT_OK, intent);
			finish();
		}else
		{
			if (!"".equals(deleteTopicRequest.resultDes))
			{
				CommonUtils.showToast(mContext, deleteTopicRequest.resultDes);
			}
		}
	}
	
	
	// The thumbnail is disabled while the check runs so repeated taps cannot start more checks;
	// onLiveChecked enables it again.
	private class LiveCheckTask extends AsyncTask<String, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(String... params)
		{
			return checkLive(params);
		}
		
		
		@Override
		protected void onPostExecute(Integer result)
		{
			onLiveChecked(result);
		}
		
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			videoThumbnail.setEnabled(false);
		}
		
	}
	
	
	/**
	 * 直播检查
	 */
	protected Integer checkLive(String... params)
	{
		// Runs on the worker thread and fills liveVideoRequest and liveVideoInfo for
		// onLiveChecked.
		liveVideoRequest = WebApi.getLiveInfo(mUserId, topicInfo.getChatID());
		liveVideoInfo = liveVideoRequest.getInfo();
		return liveVideoRequest.resultCode;
	}
	
	CxrRequestInfo<LiveVideoInfo> liveVideoRequest;
	
	
	/**
	 * 加载直播结果
	 * 
	 * @param result
	 *            直播检查的结果码
	 */
	protected void onLiveChecked(Integer result)
	{
		videoThumbnail.setEnabled(true);
		if (result.intValue() > 0)
		{
            // Joining the room needs both camera and audio permissions. Once granted, LiveActivity
            // opens as Live_type 2 with the room's play URL, host data and buffer settings. A
            // denial does nothing.
            Acp.getInstance(mContext).request(new AcpOptions.Builder()
                    .setPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                    .setDeniedMessage(mContext.getString(R.string.denied_msg_camera_audio))
                    .setRationalMessage(mContext.getString(R.string.ration_msg_camera_audio))
                    .build(), new AcpListener()
            {

                @Override
                public void onGranted()
                {
                    Intent in = new Intent(mContext, LiveActivity.class);
                    in.putExtra("Live_type", 2);
                    in.putExtra("Play_url", liveVideoInfo.getPlayUrl());
                    in.putExtra("PersonID", liveVideoInfo.getUserID());
                    in.putExtra("Face", liveVideoInfo.getFace());
                    in.putExtra("HChatID", liveVideoInfo.getHChatID());
                    in.putExtra("ChatRoomID", topicInfo.getChatID());
                    in.putExtra("NickName", liveVideoInfo.getNickName());
                    in.putExtra("BufferTime",liveVideoInfo.getBufferTime());
                    in.putExtra("MaxBufferTime",liveVideoInfo.getMaxBufferTime());
                    in.putExtra("TimeOut",liveVideoInfo.getTimeOut());
                    mContext.startActivity(in);
                }

                @Override
                public void onDenied(List<String> permissions)
                {

                }
            });
		}else
		{
			if (result.intValue() == -999)
			{
				CommonUtils.showToast(mContext, R.string.connct_error);
			}else if (!TextUtils.isEmpty(liveVideoRequest.resultDes))
			{
				// Server messages about the room appear in a dialog rather than a toast.
				showMessageDialog(liveVideoRequest.resultDes);
			}
		}
	}
	
	
	// Fetches the users who liked the topic, starting at 0, into userList. It runs after binding
	// and after every like toggle.
	private class RewardLoadTask extends AsyncTask<Integer, Integer, Integer>
	{
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			onRewardUsersLoaded(result);
		}
		
		
		@Override
		protected Integer doInBackground(Integer... params)
		{
			rewardRequest = WebApi.getTopicCollectors(mUserId, topicId, 0, showType);
			userList = rewardRequest.getListInfo();
			return rewardRequest.resultCode;
		}
	}
	
	/** 主题的点赞用户 */
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	
	private HorizontalListView userHorizontalList;
	private UserAvatarAdapter userFaceAdapter;
	private PullToRefreshScrollView refreshScrollView;
	
	
	// A successful, non-empty result shows the avatar strip with a new adapter; any failure or
	// empty list hides the strip.
	private void onRewardUsersLoaded(Integer result)
	{
		if (!isFinishing())
		{
			if (result > 0)
			{
				if (userList != null && userList.size() > 0)
				{
					userHorizontalList.setVisibility(View.VISIBLE);
					userFaceAdapter = new UserAvatarAdapter(DynamicDetailActivity.this, userList, topicId,
							collectCount, showType);
					userHorizontalList.setAdapter(userFaceAdapter);
				}else
				{
					userHorizontalList.setVisibility(View.GONE);
				}
			}else
			{
				userHorizontalList.setVisibility(View.GONE);
			}
		}
	}
	
	
	private class ReplyLoadTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params)
		{
			return loadReplies(params);
		}
		
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			onRepliesLoaded(result);
		}
		
	}
	
	
	// Runs on the worker thread. replies holds only the requested page, which onRepliesLoaded then
	// sets or appends.
	protected Integer loadReplies(Integer... params)
	{
		replyRequest = WebApi.getTopicReplies(mUserId, topicId, pageIndex, showType);
		replies = replyRequest.getListInfo();
		return replyRequest.resultCode;
	}
	
	
	/** 评论列表 */
	private List<TopicReply> replies;
	
	
	// Handles a reply page. On success, page 0 replaces the list and later pages append. With
	// result 0, page 0 shows the empty view, while a later page steps pageIndex back and turns
	// paging off. With -999, a page of 2 steps back to 1 and the error view shows.
	private void onRepliesLoaded(Integer result)
	{
		if (!isFinishing())
		{
			refreshScrollView.onRefreshComplete();
			if (result > 0)
			{
				if (VoicePlayer.isPlaying)
				{
					if (VoicePlayer.currentPlayer != null)
					{
						VoicePlayer.currentPlayer.stop();
					}
				}
				// Any successful page turns on pull-up paging; an empty result later turns it off.
				refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				replyListView.setVisibility(View.VISIBLE);
				if (pageIndex == 0)
				{
					loadStateView.showContent();
					replyAdapter.setList(replies);
				}else
				{
					loadStateView.showContent();
					replyAdapter.addList(replies);
				}
				// The adapter is assigned again after each change to its list, the same pattern
				// used after sending and deleting replies.
				replyListView.setAdapter(replyAdapter);
			}else
			{
				if (result == 0)
				{
					refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				if (result == -999)
				{
					if (pageIndex > 0)
					{
						pageIndex--;
					}
					loadStateView.showError();
					CommonUtils.showToast(mContext, R.string.connct_error);
				}else
				{
					if (result == 0)
					{
						if (pageIndex > 0)
						{
							pageIndex--;
						}else
						{
							loadStateView.showEmpty();
						}
						if (!"".equals(replyRequest.resultDes))
						{
							CommonUtils.showToast(mContext, replyRequest.resultDes);
						}
					}else
					{
						if (pageIndex > 0)
						{
							pageIndex--;
						}
						loadStateView.showContent();
						if (!"".equals(replyRequest.resultDes))
						{
							CommonUtils.showToast(mContext, replyRequest.resultDes);
						}
					}
				}
			}
		}
	}
	
	
	// Started only from request 133 after the user sends a gift, so the gift panel first appears
	// then.
	private class GiftLoadTask extends AsyncTask<Integer, Integer, Integer>
	{
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			onGiftsLoaded(result);
		}
		
		
		@Override
		protected Integer doInBackground(Integer... params)
		{
			return loadGifts(params);
		}
		
	}
	
	
	protected Integer loadGifts(Integer... params)
	{
		giftRequest = WebApi.getTopicGifts(mUserId, topicId, 5, 0, showType);
		giftList = giftRequest.getListInfo();
		return giftRequest.resultCode;
	}
	
	
	// A successful load shows the gift list. The more-gifts link appears only when giftCount is
	// above 0; on failure the whole panel is hidden.
	protected void onGiftsLoaded(Integer result)
	{
		if (!isFinishing())
		{
			if (result > 0)
			{
				giftPanel.setVisibility(View.VISIBLE);
				giftAdapter = new GiftAdapter(mContext, giftList);
				giftListView.setAdapter(giftAdapter);
				if (giftCount > 0)
				{
					moreGiftLayout.setVisibility(View.VISIBLE);
					moreGiftText.setText(getResources().getString(R.string.see_more_gift, giftCount));
				}
			}else
			{
				giftPanel.setVisibility(View.GONE);
			}
		}
	}
	
	/** 处理礼物列表 **/
	private List<TopicReply> giftList;
	private GiftAdapter giftAdapter;
	
	
	// Posts the reply with the text, target user, sticker, uploaded voice and picture keys, and
	// the private flag. The progress dialog is shown only now, after the uploads have finished.
	private class SendTopicTask extends AsyncTask<String, Integer, Integer>
	{
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			onTopicSent(result);
		}
		
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = CommonUtils.showProgressDialog(mContext,
					getResources().getString(R.string.being_sended), false);
		}
		
		
		@Override
		protected Integer doInBackground(String... params)
		{
			sendRequest = WebApi.addTopicReply(mContext, mUserId, "" + topicId, replyContent, "" + replyUserId,
					emojiCodeValue, uploadedVoiceUrl, voiceSeconds, uploadedImageUrl, uploadedWidth, uploadedHeight, showType, secretFlag);
			return sendRequest.resultCode;
		}
	}
	
	
	// On success the draft is reset and the reply returned by the server is appended to the list.
	// On failure the draft is kept so the user can send again.
	private void onTopicSent(Integer result)
	{
		if (!isFinishing())
		{
			try
			{
				CommonUtils.dismissDialog(progressDialog, DynamicDetailActivity.this);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			if (result > 0)
			{
				resetReplyState();
				if (!"".equals(sendRequest.resultDes))
				{
					CommonUtils.showToast(mContext, sendRequest.resultDes);
				}
				loadStateView.showContent();
				replyListView.setVisibility(View.VISIBLE);
				replyAdapter.addItem(sendRequest.getInfo());
				replyListView.setAdapter(replyAdapter);
			}else
			{
				if (result == -999)
				{
					CommonUtils.showToast(mContext, R.string.connct_error);
				}else if (!"".equals(sendRequest.resultDes))
				{
					CommonUtils.showToast(mContext, sendRequest.resultDes);
				}
			}
		}
	}
	
	
	// The server message is shown whether or not the delete worked. Only a success removes the row
	// at selectedReplyIndex, and an emptied list shows the empty view and turns off paging.
	private void onReplyDeleted(Integer result)
	{
		if (!isFinishing())
		{
			if (!"".equals(deleteReplyRequest.resultDes))
			{
				CommonUtils.showToast(mContext, deleteReplyRequest.resultDes);
			}
			
			if (result > 0)
			{
				replyAdapter.removeItemAt(selectedReplyIndex);
				replyListView.setAdapter(replyAdapter);
				if (replyAdapter.getCount() == 0)
				{
					loadStateView.showEmpty();
					refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
		}
	}
	
	
	// Reads the reply at selectedReplyIndex on the worker thread, so the list must not change
	// between the confirm tap and this read.
	private class DeleteReplyTask extends AsyncTask<String, Integer, Integer>
	{
		
		@Override
		protected void onPostExecute(Integer result)
		{
			onReplyDeleted(result);
		}
		
		
		@Override
		protected Integer doInBackground(String... params)
		{
			TopicReply reply = (TopicReply) replyAdapter.getItem(selectedReplyIndex);
			deleteReplyRequest = WebApi.deleteReply(mUserId, topicId, reply.getRecID(), showType);
			return deleteReplyRequest.resultCode;
		}
	}
	
	
	// Reports recording progress and the end of a recording. Both callbacks move onto the UI
	// thread with runOnUiThread before touching views.
	private class RecordProgressListener implements ElapsedTimer.ElapsedListener
	{

		@Override
		public void onTick(final long elapsedTime)
		{
			runOnUiThread(new Runnable(){

				@Override
				public void run()
				{
					voiceSecText.setText(elapsedTime + "\"");
					// elapsedTime is in seconds, which fits the progress bar's maximum of 120.
					voiceProgressBar.setProgress((int) elapsedTime);
				}
				
			});
		}


		@Override
		public void onFinish()
		{
			runOnUiThread(new Runnable(){

				@Override
				public void run()
				{ // 录音结束
					if (wakeLock.isHeld())
						wakeLock.release();
					restoreMusic();

					// The recording is stopped here, not on finger release. The returned length
					// decides whether the clip is kept.
					voiceSeconds = voiceRecorder.stopRecoding();
					voiceSecText.setText(voiceSeconds + "\"");
					voiceProgressBar.setProgress(voiceSeconds);
					// A positive length keeps the file, shows the delete button and turns the
					// button into a VoiceToggle player. A length of 0 keeps nothing and shows a
					// too-short toast.
					if (voiceSeconds > 0)
					{
						voiceFilePath = voiceRecorder.getVoiceFilePath();
						voiceTipIcon.setVisibility(View.VISIBLE);
						startVoiceIcon.setOnTouchListener(null);
						startVoiceIcon.setPressed(false);
						startVoiceIcon.setImageResource(R.drawable.play_voice_selector);
						deleteVoiceIcon.setVisibility(View.VISIBLE);
						startVoiceIcon.setOnClickListener(new VoiceToggle(voiceFilePath, startVoiceIcon, DynamicDetailActivity.this));
					}else
					{
						CommonUtils.showToast(mContext, "录音时间太短");
					}
				}
				
			});
		}
		
	}
	
	// Undoes the muting done on a record touch-down: it unmutes and, when the music service is
	// running, sends it PlayStatus 3.
	private void restoreMusic()
	{
		CommonUtils.setMusicMuted(mContext, false);
		if (MusicPlayService.getInstance() != null)
		{
			Intent intent = new Intent();
			intent.setClass(mContext, MusicPlayService.class);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("PlayStatus", 3);
			mContext.startService(intent);
		}
	}

	// Press-and-hold recorder for startVoiceIcon, installed only while no clip is recorded.
	class VoiceTouchListener implements View.OnTouchListener
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				// On press it mutes music and sends the running music service PlayStatus 2. It
				// then checks the SD card, holds the wake lock and stops voice playback. Finally
				// it starts the recorder and a 0-to-120-second timer whose listener finishes the
				// recording.
				case MotionEvent.ACTION_DOWN:
                    CommonUtils.setMusicMuted(mContext, true);
                    if (MusicPlayService.getInstance() != null)
					{
						Intent intent = new Intent();
						intent.setClass(mContext, MusicPlayService.class);
						intent.setPackage(mContext.getPackageName());
						intent.putExtra("PlayStatus", 2);
						mContext.startService(intent);
					}
					if (CommonUtils.isSdCardMounted())
					{
						try
						{
							recordTimer = ElapsedTimer.getInstance();
							v.setPressed(true);
							wakeLock.acquire();
							if (VoicePlayer.isPlaying)
							{
								// VoicePlayer's current player is dereferenced only when
								// VoicePlayer.isPlaying is true.
								VoicePlayer.currentPlayer.stop();
							}
							if (!voiceRecorder.isRecording())
							{
								voiceRecorder.startRecording(null,"0",mContext);
							}
							// 最长录音 120 秒
							recordTimer.start(0L, 120L);
							recordTimer.setListener(new RecordProgressListener());
							return true;
						}catch (Exception e)
						{
							// If starting fails, the button, wake lock and music are restored and
							// the gesture is not consumed.
							e.printStackTrace();
							v.setPressed(false);
							if (wakeLock.isHeld())
								wakeLock.release();
							CommonUtils.showToast(mContext, R.string.recoding_fail);
							restoreMusic();
							return false;
						}
					}else
					{
						Toast.makeText(mContext, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
						restoreMusic();
						return false;
					}
				case MotionEvent.ACTION_MOVE:
					return true;
				// Releasing only stops the timer. The recorder is stopped in
				// RecordProgressListener.onFinish, not here.
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					recordTimer.stop();
					return true;

				default:
					// Any other action, such as a cancel, is not consumed and leaves the timer
					// running.
					return false;
			}
		}
	}
}
