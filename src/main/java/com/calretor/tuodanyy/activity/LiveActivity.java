/*
 * Runs one live-video screen in two modes picked by the Live_type extra. In mode 1 the device
 * publishes its camera through LivePublisher once a create-live web call returns a publish URL; in
 * mode 2 it plays a stream URL through LivePlayer and loads room details from the server. Both
 * modes share one Easemob group conversation (hChatId). Every chat line, like, danmu, gift and tip
 * is a text message tagged with an LID attribute: sendChatMessage builds outgoing ones and
 * handleIncomingMessage dispatches incoming ones. Player and publisher callbacks are funnelled
 * into eventHandler on the main thread. Danmu lanes, gift banners and full-screen gift animations
 * each run as queues advanced by animation end listeners and guarded by idle flags.
 */
package com.calretor.tuodanyy.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nodemedia.LivePlayer;
import cn.nodemedia.LivePlayerDelegate;
import cn.nodemedia.LivePublisher;
import cn.nodemedia.LivePublisherDelegate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.LiveMessageAdapter;
import com.calretor.tuodanyy.adapter.LiveVisitorAdapter;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.bean.GiftInfo;
import com.calretor.tuodanyy.bean.LiveCreateInfo;
import com.calretor.tuodanyy.bean.LiveDetailInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.group.GroupInviteManager;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.BitmapCache2;
import com.calretor.tuodanyy.util.BitmapUtil;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.ImageBlur;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.view.FavorLayout;
import com.calretor.tuodanyy.view.HorizontalListView;
import com.calretor.tuodanyy.view.ListViewTouch;
import com.calretor.tuodanyy.view.ResizeLayout;
import com.calretor.tuodanyy.view.popup.LiveAdminDialog;
import com.calretor.tuodanyy.view.popup.LiveGiftDialog;
import com.calretor.tuodanyy.view.popup.UserInfoPopup;
import com.calretor.tuodanyy.view.popup.SharePopup;
import com.calretor.tuodanyy.view.emoji.AutoHeightLayout;
import com.calretor.tuodanyy.wxapi.WXEntryActivity;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Receives publisher events through LivePublisherDelegate and chat events through EMEventListener,
 * and handles its own clicks. Many fields below are plain view references filled once in
 * initViews. The mutable ones are read and written only from the main thread, through handlers,
 * animation listeners and AsyncTask callbacks.
 */
@SuppressLint("HandlerLeak")
public class LiveActivity extends BaseActivity implements View.OnClickListener, LivePublisherDelegate, EMEventListener{

	private SurfaceView playerView;
	private ImageView liveSkinIcon;
	private ImageView replyIcon;
	private ImageView liveCloseIcon;
	private TextView hosterNicknameView;
	private TextView liveCountView;
	private EditText messageInput;
	private EditText titleInput;
	private ImageView micButton;
	private ImageView switchCameraIcon;
	private ImageView createSwitchCameraIcon;
	private ImageView createSkinIcon;
	private ImageView danmuIcon;
	private ImageView hosterHeadImage;
	private ImageView giftIcon;
	private ImageView songIcon;
	private Button startButton;
	private Button sendButton;
	private RelativeLayout livePanel;
	private RelativeLayout createLivePanel;
	private LinearLayout bottomPanel;
	private RelativeLayout operationPanel;
	private FavorLayout favorLayout;
	private RelativeLayout danmuPanel1;
	private RelativeLayout danmuPanel2;
	private ImageView danmuHead1;
	private ImageView danmuHead2;
	private TextView logView;
	private TextView danmuNickname1;
	private TextView danmuMsg1;
	private TextView danmuNickname2;
	private TextView danmuMsg2;
	/**
	 * UserID of the sender shown in danmu lane 1, parsed when the lane is filled. Tapping
	 * danmuHead1 opens the profile popup for this id; it keeps its last value if parsing fails.
	 */
	private int danmuUserId1;
	private int danmuUserId2;
	private Animator danmuAnimator1;
	private Animator danmuAnimator2;
	private Animator.AnimatorListener danmuListener1;
	private ImageView createCloseIcon;
	com.tencent.tauth.Tencent tencentAuth;
	private GLSurfaceView cameraView;
	private AutoHeightLayout autoHeightLayout;
	private RelativeLayout liveInfoPanel;
	private RelativeLayout waitingPanel;
	private ImageView waitingHeadBlur;
	private ImageView waitingLoadingImage;
	private LinearLayout masaGiftPanel;
	private LinearLayout blueGiftPanel;
	private LinearLayout roseHeartGiftPanel;
	private LinearLayout diamondGiftPanel;
	private LinearLayout ringGiftPanel;
	private LinearLayout roseGiftPanel;
	private LinearLayout kissGiftPanel;
	private RelativeLayout seaHeartGiftPanel;
	private TextView masaNickname;
	private TextView blueNickname;
	private TextView roseHeartNickname;
	private TextView diamondNickname;
	private TextView ringNickname;
	private TextView seaHeartNickname;
	private TextView roseNickname;
	private TextView kissNickname;
	private AnimatorSet masaAnim;
	private Animation blueAnim;
	private Animation roseHeartAnim;
	private Animation diamondAnim;
	private AnimatorSet ringAnim;
	private Animation seaHeartAnim;
	private Animation kissAnim;
	private AnimationDrawable loadingDrawable;
	private Animator.AnimatorListener danmuListener2;
	private LinearLayout giftDanmuPanel1;
	private LinearLayout giftDanmuPanel2;
	private ImageView giftDanmuHead1;
	private ImageView giftDanmuHead2;
	private ImageView giftDanmuPic1;
	private ImageView giftDanmuPic2;
	private TextView giftDanmuNickname1;
	private TextView giftDanmuNickname2;
	private TextView giftDanmuMsg1;
	private TextView giftDanmuMsg2;
	private LinearLayout digitPanel1;
	private LinearLayout digitPanel2;
	private Animation giftAlphaOut1;
	private Animation giftAlphaOut2;
	private AnimatorSet digitAnim1;
	private AnimatorSet digitAnim2;
	/**
	 * UserID string of the sender whose gift banner is showing in lane 1. When the pulse on
	 * digitPanel1 ends, this is compared with the next queued message to decide whether to update
	 * the counter in place or fade the banner out.
	 */
	private String giftSenderId1;
	private String giftSenderId2;
	private LinearLayout chatSoftPanel;
	private View softInputView;
	private ListViewTouch chatListView;
	
	CxrRequestInfo<LiveDetailInfo> liveDetailRequest;
	
	/**
	 * Player buffer settings from the BufferTime and MaxBufferTime extras, defaulting to 300 and
	 * 1000. They are passed unchanged to LivePlayer before startPlay.
	 */
	private int bufferTime;
	private int maxBufferTime;
	/**
	 * Play timeout in seconds. It is multiplied by 1000 when posted, so the default 8 gives an
	 * 8000 ms wait for the first-playback event.
	 */
	private int timeout = 8;
	/**
	 * Milliseconds between heartbeat calls. The default 10000 is replaced by the server's
	 * HeartTime in CreateLiveTask before the heartbeat loop starts on event 2001.
	 */
	private int heartbeatInterval = 10000;
	private int streamWidth;
	private int streamHeight;
	
	/**
	 * Holds the last fly-word request so SendChatTask.onPostExecute can read the returned gold
	 * balance or its error text.
	 */
	CxrRequestInfo<Integer> sendChatRequest;
	
	/**
	 * Screen-bright wake lock created in onCreate, acquired in every onResume and released in
	 * onPause only if held.
	 */
	private PowerManager.WakeLock wakeLock;
	private int liveType; //1:主播开播 2:观众观看
	/**
	 * True while the danmu toggle is on; the send button then routes text through the paid
	 * SendChatTask instead of a plain chat line.
	 */
	private boolean danmuEnabled = false;
	/**
	 * Idle flags for the two danmu lanes. They are cleared when a lane starts and set again only
	 * when its animation ends with no pending messages.
	 */
	private boolean danmu1Idle = true;
	private boolean danmu2Idle = true;
	/**
	 * Guards animQueue so only one full-screen gift animation plays at a time.
	 */
	private boolean animIdle = true;
	/**
	 * The host's chosen mic state. onStart restores this value after a pause rather than forcing
	 * the mic on.
	 */
	private boolean micEnabled = true;
	
	/**
	 * Easemob group id of the room. In viewer mode it comes from the HChatID extra; in host mode
	 * it is set by CreateLiveTask. Incoming messages are matched against it and outgoing ones are
	 * addressed to it.
	 */
	private String hChatId;

	private String liveTitle;
	/**
	 * Room notice from the server. joinChatRoom shows it as a local-only tip.
	 */
	private String notice;
	private String shareTitle = "";
	private String shareDesc = "";
	private String shareUrl = "";
	private String sharePicUrl = "";
	/**
	 * Bitmap of sharePicUrl, delivered by Glide after the live is created. The WeChat thumbnail
	 * and the Weibo share read it.
	 */
	private Bitmap shareBitmap = null;
	private String hosterNickname;
	private String hosterFace;
	private String playUrl;
	private String publishUrl;
	
	private int hosterId;
	private int chatRoomId;
	/**
	 * Sender level attached to outgoing chat messages. It starts at 1 and is overwritten by the
	 * server responses and by the gift dialog.
	 */
	private int level = 1;
	/**
	 * Charm counters. The server value seeds totalCharm; every gift message adds its GCharm to
	 * both counters, and a TID 2 tip adds its UID value. They are shown on the host's finish
	 * screen.
	 */
	private int totalCharm;
	private int currentCharm;
	/**
	 * viewerCount only ever grows while the room is open (each enter message adds one).
	 * onlineCount also drops on exit messages, but never below zero.
	 */
	private int viewerCount;
	private int onlineCount;
	/**
	 * Beauty switch stored as 1 or 0 and flipped with Math.abs(x-1). Both skin icons share it, so
	 * a choice made on the create panel carries over to the live panel.
	 */
	private int beautyEnabled = 1;
	private int beautyLevel = 0;
	/**
	 * Default publish settings. CreateLiveTask replaces them with the server's values and
	 * reapplies them before starting to publish.
	 */
	private int videoWidth = 720;
	private int videoHeight = 405;
	private int videoKbps = 500;
	private int videoFps = 15;
	private int gold;
	private int exitFlag;
	private int inContact;
	/**
	 * Set when the activity object is built and reset on event 2001, so liveDuration measures from
	 * the moment the publish actually started.
	 */
	private Long startTime = System.currentTimeMillis();
	private Long stopTime;
	/**
	 * Publish duration in milliseconds, computed by stopPlayback and passed to the finish screen.
	 */
	private Long liveDuration;
	private long giftTime1;
	private long giftTime2;
	
	private CxrRequestInfo<LiveCreateInfo> createLiveRequest;
	private ProgressDialog progressDialog;
	private EMConversation chatConversation;
	
	private GiftInfo selectedGift;
	private LiveGiftDialog giftPopup;
	private LiveDetailInfo liveDetail;
	/**
	 * Recent visitors shown in the horizontal list. Newest entries go to the front and the list is
	 * capped at 30 entries.
	 */
	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	private LiveVisitorAdapter visitorAdapter;
	private LiveMessageAdapter chatAdapter;
	private List<GiftInfo> giftList;
	/**
	 * Gifts picked in the gift dialog that have not been sent yet. processGiftQueue drains them
	 * one at a time, 200 ms apart.
	 */
	private List<GiftInfo> pendingGifts = new ArrayList<GiftInfo>();
	/**
	 * Gift banner queues, one per lane. The head is the message currently on screen and stays in
	 * the queue until its fade-out ends, so the queue size counts the visible banner too.
	 */
	private List<EMMessage> giftQueue1 = new ArrayList<EMMessage>();
	private List<EMMessage> giftQueue2 = new ArrayList<EMMessage>();
	/**
	 * Messages with an AniID waiting for a full-screen animation. The head is the one playing and
	 * is removed by that animation's end listener.
	 */
	private List<EMMessage> animQueue = new ArrayList<EMMessage>();
	/**
	 * Danmu messages waiting for a free lane. Both lanes take from this shared first-in-first-out
	 * list as they finish.
	 */
	private List<EMMessage> pendingMessages = new ArrayList<EMMessage>();
	private HorizontalListView visitorList;
	private boolean canFavor = true;
	/**
	 * Set by joinChatRoom. Until it is true, the reply and gift buttons only show a local waiting
	 * tip.
	 */
	private boolean liveReady;
	/**
	 * True from a viewer's startPlay call until stopPlay. The back key and the phone-state
	 * receiver use it to decide whether there is a stream to stop.
	 */
	private boolean playing;
	private boolean reconnectPending;
	/**
	 * Set only when event 1001 arrives while playing, so it is never set for the host. Taps count
	 * as likes only after it is true.
	 */
	private boolean streamReady;
	/**
	 * One-shot flag. The next type 99 tip is shown only in the local chat list, then sending
	 * returns before storing or transmitting it, and the flag resets.
	 */
	private boolean skipStore;
	/**
	 * Marks that a republish was already tried after a publish break (event 2004). It is reset on
	 * event 2001, so each successful start allows one more retry. It also blocks the leave dialog.
	 */
	private boolean publishStarted = false;
	private boolean liveStarted = false;
	private boolean hostPaused = false;
	private boolean giftIdle1 = true;
	private boolean giftIdle2 = true;
	/**
	 * True when no gift drain loop is running. The gift dialog listener starts processGiftQueue
	 * only in that state.
	 */
	private boolean giftSending = true;
	private UserInfoPopup userInfoPopup;
	private UserInfoPopup.UserActionListener userInfoListener;
	private View.OnClickListener adminClickListener;
	private LiveAdminDialog adminDialog;
	private CxrRequestInfo<String> adminRequest;
	private CxrRequestInfo<Integer> shareRewardRequest;
	private int targetPersonId;
	private ImageView shareWxFriendsIcon;
	private ImageView shareWxIcon;
	private ImageView shareWeiboIcon;
	private ImageView shareQqIcon;
	private ImageView shareQZoneIcon;
	private LinearLayout hosterSharePanel;
	private ImageView shareIcon;
	/**
	 * Share target picked on the host's create panel: 0 none, 1 WeChat-friends icon, 4 WeChat
	 * icon, 2 Weibo, 5 QQ, 3 QZone. The share methods also set it, so reward callbacks report the
	 * right channel.
	 */
	private int shareChannel;
	/**
	 * False while CreateLiveTask waits for Glide to load the share image; the WeChat and Weibo
	 * share methods do nothing until it is true again.
	 */
	private boolean shareReady = true;
	private IWXAPI wxApi;
	private SharePopup sharePopup;
	/**
	 * One-time share rewards per channel from the room details. ShareRewardTask adds one of them
	 * to gold once and then zeroes it.
	 */
	private int wechatGold;
	private int sinaGold;
	private int qzoneGold;
	/**
	 * 1 when the Live_for extra asks for a live aimed at one person. It makes onCreate read
	 * PersonID into targetPersonId and initViews hide the title and share controls.
	 */
	private int liveFor;
	/**
	 * Likes received while hosting. Each incoming like adds 1 to 3; the total goes out with every
	 * heartbeat and to the finish screen.
	 */
	private int liveLikes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		// Registered for call-state broadcasts for the whole activity life; onDestroy unregisters
		// it.
		registerReceiver(phoneStateReceiver, intentFilter);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "LIVE");	

		// A missing extra defaults to 1, so the screen opens in host mode.
		liveType = getIntent().getIntExtra("Live_type", 1);
		liveFor = getIntent().getIntExtra("Live_for", 0);
		if(liveFor==1){
			targetPersonId = getIntent().getIntExtra("PersonID", 0);
		}
		initViews();
		initListeners();
		initAnimations();
		initShare();
	}

	@Override
	protected void onResume() {
		// Each resume re-acquires the wake lock and subscribes to new chat messages only; onEvent
		// receives them.
		super.onResume();
		wakeLock.acquire();
		if(MusicPlayService.getInstance()!=null) MusicPlayService.getInstance().hideSuspendIcon();
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
		GroupInviteManager.getInstance(mContext).addActivity(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(wakeLock.isHeld()) wakeLock.release();
	}
	@Override
	protected void onStop() {
		// AppPaths.isInBackground is read here as a flag. When it is false, a viewer's stream and
		// timeout are stopped, and a host who is live is muted and announced as away.
		super.onStop();
		if(liveType==2){
			if (!AppPaths.isInBackground) {
				stopPlayback();
				playTimeoutHandler.removeCallbacks(playTimeoutRunnable);
				if (liveReady) reconnectPending = true;
			}
		}else{
			if(!AppPaths.isInBackground){
				if(liveStarted){
					hostPaused = true;
					LivePublisher.setMicEnable(false);
					// This text must keep containing the substring handleIncomingMessage looks
					// for, because that match is what shows the waiting panel on viewers' screens.
					sendChatMessage(99, "播主暂时离开,请稍候...");
				}
			}
		}
	}
	@Override
	public void onStart(){
		super.onStart();
		if(liveType==2){
			// onStart also runs right after onCreate. playing is already true then, so the stream
			// is not started twice; the branch only restarts a stream stopped by onStop.
			if(!playing){
				waitingPanel.setVisibility(View.VISIBLE);
				playing = true;
				LivePlayer.startPlay(playUrl);
				// The timeout is re-armed with each restart and is cancelled by event 1001 once
				// frames arrive.
				playTimeoutHandler.postDelayed(playTimeoutRunnable, timeout*1000);
			}
		}else{
			if(hostPaused){
				if(liveStarted){
					hostPaused = false;
					// The viewers' handler matches this text to hide the waiting panel. The mic
					// goes back to micEnabled, so a mute the host chose before leaving stays in
					// place.
					sendChatMessage(99, "播主回来了,视频即将恢复");
					LivePublisher.setMicEnable(micEnabled);
				}
			}
		}
	}

	/**
	 * Looks up every view, wires the click handler, then sets up one of two paths. The host path
	 * starts a camera preview on the create panel; the viewer path reads the room from the intent,
	 * starts playback and loads the room details.
	 */
	private void initViews() {
		cameraView = (GLSurfaceView) findViewById(R.id.glsv_live);
		playerView = (SurfaceView) findViewById(R.id.sv_play);
		micButton = (ImageView) findViewById(R.id.iv_mic);
		switchCameraIcon = (ImageView) findViewById(R.id.iv_switch_camera);
		createSwitchCameraIcon = (ImageView) findViewById(R.id.iv_create_switch_camera);
		liveSkinIcon = (ImageView) findViewById(R.id.iv_live_skin);
		createSkinIcon = (ImageView) findViewById(R.id.iv_create_skin);
		createCloseIcon = (ImageView) findViewById(R.id.iv_create_close);
		liveCloseIcon = (ImageView) findViewById(R.id.iv_live_close);
		giftIcon = (ImageView) findViewById(R.id.iv_live_gift);
		replyIcon = (ImageView) findViewById(R.id.iv_live_reply);
		shareIcon = (ImageView) findViewById(R.id.iv_live_share);
		songIcon = (ImageView) findViewById(R.id.iv_live_song);
		danmuHead1 = (ImageView) findViewById(R.id.iv_danmu_head1);
		danmuHead2 = (ImageView) findViewById(R.id.iv_danmu_head2);
		giftDanmuHead1 = (ImageView) findViewById(R.id.iv_gift_danmu_head1);
		giftDanmuHead2 = (ImageView) findViewById(R.id.iv_gift_danmu_head2);
		giftDanmuPic1 = (ImageView) findViewById(R.id.iv_gift_damu1);
		giftDanmuPic2 = (ImageView) findViewById(R.id.iv_gift_damu2);
		logView = (TextView) findViewById(R.id.tv_log);
		logView.setVisibility(View.GONE);
		danmuNickname1 = (TextView) findViewById(R.id.tv_danmu_nickname1);
		danmuMsg1 = (TextView) findViewById(R.id.tv_danmu_msg1);
		danmuMsg1.getPaint().setFakeBoldText(true); 
		danmuNickname2 = (TextView) findViewById(R.id.tv_danmu_nickname2);
		danmuMsg2 = (TextView) findViewById(R.id.tv_danmu_msg2);
		danmuMsg2.getPaint().setFakeBoldText(true);

		giftDanmuNickname1 = (TextView) findViewById(R.id.tv_gift_danmu_nickname1);
		giftDanmuMsg1 = (TextView) findViewById(R.id.tv_gift_danmu_msg1);
		giftDanmuNickname2 = (TextView) findViewById(R.id.tv_gift_danmu_nickname2);
		giftDanmuMsg2 = (TextView) findViewById(R.id.tv_gift_danmu_msg2);
		
		hosterNicknameView = (TextView) findViewById(R.id.tv_hoster_nickname);
		liveCountView = (TextView) findViewById(R.id.tv_live_count);
		messageInput = (EditText) findViewById(R.id.et_sendmsg);
		titleInput = (EditText) findViewById(R.id.et_title);
		hosterHeadImage = (ImageView) findViewById(R.id.iv_hoster_head);
		danmuIcon = (ImageView) findViewById(R.id.iv_danmu);
		startButton = (Button) findViewById(R.id.btn_start_live);
		sendButton = (Button) findViewById(R.id.btn_send);
		livePanel = (RelativeLayout) findViewById(R.id.rl_live_panel);
		createLivePanel = (RelativeLayout) findViewById(R.id.rl_create_live);
		bottomPanel = (LinearLayout) findViewById(R.id.ll_live_bottom_panel);
		operationPanel = (RelativeLayout) findViewById(R.id.rl_operation_panel);
		danmuPanel1 = (RelativeLayout) findViewById(R.id.rl_danmu_panel1);
		danmuPanel2 = (RelativeLayout) findViewById(R.id.rl_danmu_panel2);
		giftDanmuPanel1 = (LinearLayout) findViewById(R.id.ll_gift_danmu1);
		giftDanmuPanel2 = (LinearLayout) findViewById(R.id.ll_gift_danmu2);
		digitPanel1 = (LinearLayout) findViewById(R.id.ll_digit_pic1);
		digitPanel2 = (LinearLayout) findViewById(R.id.ll_digit_pic2);
		favorLayout = (FavorLayout) findViewById(R.id.rl_favor);
		liveInfoPanel = (RelativeLayout) findViewById(R.id.rl_live_info);
		waitingPanel = (RelativeLayout) findViewById(R.id.rl_live_waiting);
		waitingHeadBlur = (ImageView) findViewById(R.id.iv_live_waitting);
		waitingLoadingImage = (ImageView) findViewById(R.id.iv_live_waitting_loading);
		masaGiftPanel = (LinearLayout) findViewById(R.id.ll_gift_masa_translate);
		blueGiftPanel = (LinearLayout) findViewById(R.id.ll_gift_blue_alpha);
		roseHeartGiftPanel = (LinearLayout) findViewById(R.id.ll_gift_rose_heart_scale);
		diamondGiftPanel = (LinearLayout) findViewById(R.id.ll_gift_diamond_translate);
		ringGiftPanel = (LinearLayout) findViewById(R.id.ll_gift_ring_translate);
		roseGiftPanel = (LinearLayout) findViewById(R.id.ll_gift_rose_alpha);
		kissGiftPanel = (LinearLayout) findViewById(R.id.ll_gift_kiss_alpha);
		seaHeartGiftPanel = (RelativeLayout) findViewById(R.id.rl_gift_sea_heart_alpha);
		masaNickname = (TextView) findViewById(R.id.tv_gift_masa_nickname);
		blueNickname = (TextView) findViewById(R.id.tv_gift_blue_nickname);
		roseHeartNickname = (TextView) findViewById(R.id.tv_gift_rose_heart_nickname);
		diamondNickname = (TextView) findViewById(R.id.tv_gift_diamond_nickname);
		ringNickname = (TextView) findViewById(R.id.tv_gift_ring_nickname);
		seaHeartNickname = (TextView) findViewById(R.id.tv_gift_sea_heart_nickname);
		roseNickname = (TextView) findViewById(R.id.tv_gift_rose_nickname);
		kissNickname = (TextView) findViewById(R.id.tv_gift_kiss_nickname);
		// Frame animation for the waiting spinner, started by showWaitingRunnable.
		loadingDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.live_waiting_loading);
		waitingLoadingImage.setImageDrawable(loadingDrawable);	
		
		//软件盘弹起后所占的高度
		chatSoftPanel = (LinearLayout) findViewById(R.id.ll_chat_soft_panel);
		softInputView = (View) findViewById(R.id.view_softinput_height);
		autoHeightLayout = (AutoHeightLayout) findViewById(R.id.aht_live);
		autoHeightLayout.setAutoHeightLayoutView(softInputView);
		visitorList = (HorizontalListView) findViewById(R.id.hlv_visitor);
		chatListView = (ListViewTouch) findViewById(R.id.lv_chat);
		chatListView.setTouchView(chatSoftPanel);
		chatAdapter = new LiveMessageAdapter(mContext, hChatId);
		chatListView.setAdapter(chatAdapter);
		visitorAdapter = new LiveVisitorAdapter(mContext, visitors);
		visitorList.setAdapter(visitorAdapter);
		giftPopup = new LiveGiftDialog(mContext);
		
		hosterSharePanel = (LinearLayout) findViewById(R.id.ll_hoster_share_panel);
		shareWxFriendsIcon = (ImageView) findViewById(R.id.iv_hoster_share_wx_friends);
		shareWxIcon = (ImageView) findViewById(R.id.iv_hoster_share_wx);
		shareWeiboIcon = (ImageView) findViewById(R.id.iv_hoster_share_sina);
		shareQqIcon = (ImageView) findViewById(R.id.iv_hoster_share_QQ);
		shareQZoneIcon = (ImageView) findViewById(R.id.iv_hoster_share_QZone);

		micButton.setOnClickListener(this);
		switchCameraIcon.setOnClickListener(this);
		createSwitchCameraIcon.setOnClickListener(this);
		liveSkinIcon.setOnClickListener(this);
		createSkinIcon.setOnClickListener(this);
		createCloseIcon.setOnClickListener(this);
		liveCloseIcon.setOnClickListener(this);
		startButton.setOnClickListener(this);
		giftIcon.setOnClickListener(this);
		songIcon.setOnClickListener(this);
		replyIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		danmuIcon.setOnClickListener(this);
		shareWxFriendsIcon.setOnClickListener(this);
		shareWxIcon.setOnClickListener(this);
		shareWeiboIcon.setOnClickListener(this);
		shareQqIcon.setOnClickListener(this);
		shareQZoneIcon.setOnClickListener(this);
		
		// A person-targeted live has no title and no share step, so those controls are hidden and
		// the start button gets its own label.
		if(liveFor==1){
			startButton.setText(R.string.start_person_live);
			hosterSharePanel.setVisibility(View.GONE);
			shareIcon.setVisibility(View.GONE);
			titleInput.setVisibility(View.GONE);
		}
		
		// Missing preferences give 0 for both values, so the beauty filter is off and the skin
		// icon is hidden.
		beautyEnabled = mPreferences_userinfo.getInt("Beauty", 0);
		beautyLevel = mPreferences_userinfo.getInt("BeautyLevel", 0);
		if (liveType == 1) {
			cameraView.setVisibility(View.VISIBLE);
			hosterFace = mPreferences_userinfo.getString("Face", "");
			hosterNickname = mPreferences_userinfo.getString("NickName", "");
			livePanel.setVisibility(View.GONE);
			createLivePanel.setVisibility(View.VISIBLE);
			LivePublisher.init(this);
			LivePublisher.setDelegate(this);
			LivePublisher.setDynamicRateEnable(true);
			LivePublisher.setAudioParam(32000, 1);
			// The kbps value is multiplied by 1000 here, so the default 500 is passed as 500000.
			LivePublisher.setVideoParam(videoWidth, videoHeight, videoFps, videoKbps * 1000, 1);
			LivePublisher.setDenoiseEnable(true);
			
			// The skin toggle exists only when a positive beauty level is stored; otherwise the
			// publisher keeps its default smoothing.
			if(beautyLevel>0){
				if (beautyEnabled == 1) {
					createSkinIcon.setImageResource(R.drawable.live_ico_skin_open);
					LivePublisher.setSmoothSkinLevel(beautyLevel);
				} else {
					createSkinIcon.setImageResource(R.drawable.live_ico_skin_close);
					LivePublisher.setSmoothSkinLevel(0);
				}
			}else{
				createSkinIcon.setVisibility(View.GONE); //美颜关闭的情况
			}
			
			// One camera means preview on id 0, otherwise on id 1. Any exception from startPreview
			// opens a dialog that closes the screen.
			int cameras = Camera.getNumberOfCameras();
			try{
				if(cameras<=1){
					LivePublisher.startPreview(cameraView, 0, true); //单相机
				}else{
					LivePublisher.startPreview(cameraView, 1, true); //双相机
				}
			}catch(Exception e){
				showCameraErrorDialog();
			}
		} else {
			playerView.setVisibility(View.VISIBLE);
			waitingPanel.setVisibility(View.VISIBLE);
			// In viewer mode the room comes entirely from the extras. chatRoomId is needed by
			// LoadLiveInfoTask and hChatId by message matching.
			playUrl = getIntent().getStringExtra("Play_url");
			hosterId = getIntent().getIntExtra("PersonID", 0);
			hosterFace = getIntent().getStringExtra("Face");
			hosterNickname = getIntent().getStringExtra("NickName");
			hChatId = getIntent().getStringExtra("HChatID");
			chatRoomId = getIntent().getIntExtra("ChatRoomID", 0);
			bufferTime = getIntent().getIntExtra("BufferTime", 300);
			maxBufferTime = getIntent().getIntExtra("MaxBufferTime", 1000);
			timeout = getIntent().getIntExtra("TimeOut", 8);
			
			if(!isFinishing()){
				// The host face is loaded twice: once blurred with radius 10 as the waiting
				// background, and once as the small head image. Both are skipped if the activity
				// is already finishing.
				Glide.with(mContext)
				.load(hosterFace)
				.asBitmap()
				.dontAnimate()
				.dontTransform()
				.into(new SimpleTarget<Bitmap>(){
					@Override
				    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				    	Bitmap blurBitmap = ImageBlur.blur(resource, 10);
				    	waitingHeadBlur.setImageBitmap(blurBitmap);
				    }
				});
				
				Glide.with(mContext).load(hosterFace).asBitmap().dontAnimate().dontTransform().into(hosterHeadImage);
			}
			hosterNicknameView.setText(EmojiUtils.buildEmojiSpans(mContext,hosterNicknameView, hosterNickname));
			LivePlayer.init(this);
			// Player callbacks are wrapped in a Message, with the event code in what and the text
			// under "msg", so eventHandler handles them on the main thread.
			LivePlayer.setDelegate(new LivePlayerDelegate() {
	
				@Override
				public void onEventCallback(int event, String msg) {
					Message playerMsg = new Message();
					Bundle data = new Bundle();
					data.putString("msg", msg);
					playerMsg.setData(data);
					playerMsg.what = event;
					eventHandler.sendMessage(playerMsg);
				}
			});
			LivePlayer.setUIVIew(playerView);
			LivePlayer.setBufferTime(bufferTime);
			LivePlayer.setMaxBufferTime(maxBufferTime);
			// Playback starts before the room details load; LoadLiveInfoTask then fills the
			// counters, gifts and chat join.
			LivePlayer.startPlay(playUrl);
			new LoadLiveInfoTask().execute();
			
			playTimeoutHandler.postDelayed(playTimeoutRunnable, timeout*1000); //播放超时计时
			playing = true;
		}
		
	}
	
	/**
	 * Sets default share texts and creates the QQ and WeChat clients. It also installs the result
	 * callbacks that report a completed share. Both callbacks read shareChannel when they fire, so
	 * the channel must be set before the share request goes out.
	 */
	private void initShare() {
		shareTitle = mContext.getResources().getString(R.string.app_name);
		shareDesc = "脱单摇摇-脱单神器，13天告别单身";
		tencentAuth = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", LiveActivity.this);
		wxApi = WXAPIFactory.createWXAPI(LiveActivity.this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		WXEntryActivity.setRespListener(new WXEntryActivity.RespListener() {
			@Override
			public void onResult(BaseResp resp) {
				switch (resp.errCode) {
				// Only a successful WeChat result reports the share; cancelled or failed results
				// are ignored.
				case BaseResp.ErrCode.ERR_OK:
					new ShareRewardTask(shareChannel).execute();
					break;
				default:
					break;
				}
			}
		});
		WeiboShareActivity.setShareCallback(new WeiboShareActivity.ShareResultListener() {
			@Override
			public void onShareResult(com.sina.weibo.sdk.api.a.d response) {
				// A share is reported only when response.b is 0.
				switch (response.b) {
				case 0:
					new ShareRewardTask(shareChannel).execute();
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initListeners() {
		// Keyboard height callbacks. In host mode they are ignored until the live has started,
		// because the create panel has its own title input. Each change is posted to the layout's
		// queue instead of being applied inside the callback.
		autoHeightLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
					@Override
					public void onFirstHeightMatched(final int h) {
						if(liveType==1&&!liveStarted) return;
						autoHeightLayout.post(new Runnable() {
							@Override
							public void run() {
								// On the first height change, the placeholder view takes the
								// keyboard height and the top info panel slides away.
								autoHeightLayout.setAutoViewHeight(h);
								Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_top_slide_out);
								liveInfoPanel.startAnimation(alphaAnim);
								liveInfoPanel.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onLastHeightMatched(final int h) {
						if(liveType==1&&!liveStarted) return;
						autoHeightLayout.post(new Runnable() {
							@Override
							public void run() {
								// On the final height change, the chat input row is hidden and the
								// operation and info panels are shown again.
								chatSoftPanel.setVisibility(View.GONE);
								operationPanel.setVisibility(View.VISIBLE);
								liveInfoPanel.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onHeightChanged(final int h) {						
						if(liveType==1&&!liveStarted) return;
						autoHeightLayout.post(new Runnable() {
							@Override
							public void run() {
								autoHeightLayout.setAutoViewHeight(h);
							}
						});
					}
				});
		
		// All profile popups are anchored below view_live and get userInfoListener, so @-mention
		// and admin actions flow back into this activity.
		hosterHeadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				userInfoPopup = new UserInfoPopup(mContext, hosterId, chatRoomId, userInfoListener);
				userInfoPopup.showAsDropDown(findViewById(R.id.view_live));
			}
		});
		
		visitorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo info = (UserInfo) visitorAdapter.getItem(position);
				userInfoPopup = new UserInfoPopup(mContext, info.getUserID(), chatRoomId, userInfoListener);
				userInfoPopup.showAsDropDown(findViewById(R.id.view_live));
			}
		});
		
		danmuHead1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				CommonUtils.hideSoftInput(mContext);
				userInfoPopup = new UserInfoPopup(mContext, danmuUserId1, chatRoomId, userInfoListener);
				userInfoPopup.showAsDropDown(findViewById(R.id.view_live));
			}
		});
		
		danmuHead2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				CommonUtils.hideSoftInput(mContext);
				userInfoPopup = new UserInfoPopup(mContext, danmuUserId2, chatRoomId, userInfoListener);
				userInfoPopup.showAsDropDown(findViewById(R.id.view_live));
			}
		});
		
		giftDanmuHead1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// giftSenderId1 is a string. If parsing fails, for example on null, the id stays 0
				// and no popup opens.
				int giftSenderId = 0;
				try {
					giftSenderId = Integer.parseInt(giftSenderId1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(giftSenderId>0){
					CommonUtils.hideSoftInput(mContext);			
					userInfoPopup = new UserInfoPopup(mContext, giftSenderId, chatRoomId, userInfoListener);
					userInfoPopup.showAsDropDown(findViewById(R.id.view_live));
				}				
			}
		});
		
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				// The UserID attribute is read from the tapped chat row. If it can't be read,
				// userId stays 0 and no popup opens.
				EMMessage message = chatAdapter.getMessage(position);
				int userId = 0;
				try {
					userId = Integer.parseInt(message.getStringAttribute("UserID"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				if(userId>0){
					userInfoPopup = new UserInfoPopup(mContext, userId, chatRoomId, userInfoListener);
					userInfoPopup.showAsDropDown(findViewById(R.id.view_live));
				}
			}
		});
		
		giftPopup.setListener(new LiveGiftDialog.OnGiftSelectedListener(){
			@Override
			public void onGiftSelected(int gold, int level, GiftInfo info) {
				// The dialog reports the new gold and level after a pick. The gift is cloned
				// before queueing, and a drain loop starts only if none is already running.
				LiveActivity.this.gold = gold;
				LiveActivity.this.level = level;
				pendingGifts.add(info.clone());
				if(giftSending) processGiftQueue();
			}
		});
		
		giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Brings back the bottom bar that the gift button slid out.
				bottomPanel.clearAnimation();
				bottomPanel.setVisibility(View.VISIBLE);
				giftPopup.resetButton();
			}
		});
		
		userInfoListener = new UserInfoPopup.UserActionListener() {
			
			@Override
			public void onAtUser(String nickname) {
				// The input is opened through the reply button, which before liveReady only posts
				// a waiting tip. The mention is then inserted at the cursor with a trailing space.
				replyIcon.performClick();
				messageInput.getEditableText().insert(messageInput.getSelectionStart(), "@" + nickname + " ");
			}

			@Override
			public void onSetAdmin(int userId, int state) {
				// targetPersonId is shared: CreateLiveTask sends it for a person-targeted live,
				// and AdminActionTask sends it as the user being acted on.
				targetPersonId = userId;
				adminDialog = new LiveAdminDialog(mContext, state, adminClickListener);
				adminDialog.showAtLocation((View) findViewById(R.id.aht_live), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		};
		
		adminClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adminDialog != null) {
					adminDialog.dismiss();
				}
				// Each row maps to a fixed action code for the admin request. Kick sends 3 when
				// this device is the host and 4 otherwise.
				switch (v.getId()) {
				case R.id.ll_set_administrator:
					new AdminActionTask(1).execute();
					break;
				case R.id.ll_revoke_administrator:
					new AdminActionTask(2).execute();
					break;
				case R.id.ll_kick:
					if(liveType==1){
						new AdminActionTask(3).execute();
					}else{
						new AdminActionTask(4).execute();
					}
					break;
				case R.id.ll_close:
					new AdminActionTask(5).execute();
					break;
				case R.id.ll_warn:
					new AdminActionTask(6).execute();
					break;
				}
			}
		};
	}
	
	/**
	 * Builds the digit pulse animators and the banner fade-outs, then attaches the end listeners
	 * that move the danmu and gift queues forward. The danmu listeners are attached later to each
	 * new animator created in showDanmu1 and showDanmu2.
	 */
	private void initAnimations(){
		digitAnim1 = createPulseAnimator(digitPanel1);
		digitAnim2 = createPulseAnimator(digitPanel2);
		giftAlphaOut1 = AnimationUtils.loadAnimation(mContext, R.anim.live_gift_danmu_alpha_out);
		giftAlphaOut2 = AnimationUtils.loadAnimation(mContext, R.anim.live_gift_danmu_alpha_out);
		
		danmuListener1 = new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				//检查缓冲消息
				if(pendingMessages.size()>0){
					EMMessage message = pendingMessages.remove(0);
					// The lane stays busy and takes the next pending danmu directly, so danmu1Idle
					// is set only when nothing is waiting.
					showDanmu1(message);
				}else{
					danmu1Idle = true;
					danmuPanel1.setVisibility(View.INVISIBLE);
				}
				
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		};
		
		danmuListener2 = new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				//检查缓冲消息
				if(pendingMessages.size()>0){
					EMMessage message = pendingMessages.remove(0);
					showDanmu2(message);
				}else{
					danmu2Idle = true;
					danmuPanel2.setVisibility(View.INVISIBLE);
				}
				
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		};
		
		digitAnim1.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Combo example: queue1 holds A's messages with GNum 1, 2, 3. When the pulse ends,
				// get(1) is A with count 2, so the digits become 2, the pulse restarts and the
				// head is dropped, leaving [2, 3]. Next time it shows 3 and leaves [3]. After that
				// only one message is left, so the banner fades.
				if (giftQueue1.size()>1) { //把队列中的后续消息计数
					EMMessage message = giftQueue1.get(1);
					String senderId = "";
					try {
						senderId = message.getStringAttribute("UserID");
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					int giftCount = 1;
					try {
						giftCount = Integer.parseInt(message.getStringAttribute("GNum"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					// The nickname, face and giftSenderId1 stay as they are, because only messages
					// from the same sender are merged into the counter.
					if(senderId.equals(giftSenderId1)&&giftCount>1){
						//对比下一条消息的属性，若用户相同且数字大于1则更新数字，否则淡出
						digitPanel1 = updateDigitPanel(digitPanel1, giftCount);
						long gapTime = System.currentTimeMillis();
						giftTime1 = gapTime;
						digitAnim1.start();
						//同时移除已计数的消息
						giftQueue1.remove(0);
					}else{
						giftDanmuPanel1.startAnimation(giftAlphaOut1);						
					}
				}else{
					giftDanmuPanel1.startAnimation(giftAlphaOut1);
				}
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		digitAnim2.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if (giftQueue2.size()>1) { //把队列中的后续消息计数
					EMMessage message = giftQueue2.get(1);
					String senderId = "";
					try {
						senderId = message.getStringAttribute("UserID");
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					int giftCount = 1;
					try {
						giftCount = Integer.parseInt(message.getStringAttribute("GNum"));
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					if(senderId.equals(giftSenderId2)&&giftCount>1){
						//对比下一条消息的属性，若用户相同且数字大于1则更新数字，否则淡出
						digitPanel2 = updateDigitPanel(digitPanel2, giftCount);
						long gapTime = System.currentTimeMillis();
						giftTime2 = gapTime;
						digitAnim2.start();
						//同时移除已计数的消息
						giftQueue2.remove(0);
					}else{
						giftDanmuPanel2.startAnimation(giftAlphaOut2);						
					}
				}else{
					giftDanmuPanel2.startAnimation(giftAlphaOut2);
				}
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		giftAlphaOut1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The head, the message just shown, is removed first. The new head, if any, is
				// then shown; otherwise the lane is marked idle and hidden.
				if (giftQueue1.size()>0) {
					//先出队
					giftQueue1.remove(0);
					//再检查
					if(giftQueue1.size()>0){
						showGiftDanmu1(giftQueue1.get(0));
					}else{
						giftIdle1 = true;
						giftDanmuPanel1.setVisibility(View.INVISIBLE);
					}
				}else{
					giftIdle1 = true;
					giftDanmuPanel1.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		giftAlphaOut2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (giftQueue2.size()>0) {
					//先出队
					giftQueue2.remove(0);
					//再检查
					if(giftQueue2.size()>0){
						showGiftDanmu2(giftQueue2.get(0));
					}else{
						giftIdle2 = true;
						giftDanmuPanel2.setVisibility(View.INVISIBLE);
					}
				}else{
					giftIdle2 = true;
					giftDanmuPanel2.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	
	
	/**
	 * While the chat input is open, a tap only hides the keyboard. Otherwise a viewer's tap
	 * release always adds a local heart, but sends a like message (type 2) at most once every 5000
	 * ms through canFavor and the cooldown handler. Hosts never get streamReady, so their taps do
	 * nothing here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (chatSoftPanel.getVisibility()==View.VISIBLE) {
			CommonUtils.hideSoftInput(mContext);
		}else{
			if(!streamReady) return super.onTouchEvent(event);
			if(liveType==2&&event.getAction() == MotionEvent.ACTION_UP){			
				favorLayout.addFavor();
				if(canFavor){
					sendChatMessage(2, "");
					canFavor = false;
					cooldownHandler.postDelayed(waitTimeoutRunnable, 5000);
				}											
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(liveType==1){
			// The camera follows the display rotation at all times. The stream's video orientation
			// is set only before the live starts, so it stays fixed once publishing has begun.
			LivePublisher.setCameraOrientation(this.getWindowManager().getDefaultDisplay().getRotation());
			if(!liveStarted){
				switch (this.getWindowManager().getDefaultDisplay().getRotation())
				{
					case Surface.ROTATION_0: //竖屏
						LivePublisher.setVideoOrientation(0); 
						break;
					case Surface.ROTATION_90: //横屏，左侧在上
						LivePublisher.setVideoOrientation(1); 
						break;
					case Surface.ROTATION_180: //反向竖屏
						LivePublisher.setVideoOrientation(2); 
						break;
					case Surface.ROTATION_270: //横屏，右侧在上
						LivePublisher.setVideoOrientation(3); 
						break;
					default:
						break;
				}
			}
		}else{
			// Viewers refit the player to the new screen size using the last reported stream size.
			adjustVideoSize();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes every registration made in onCreate and onResume and cancels any pending play
		// timeout. The publisher stop and preview stop each sit in their own try, so a failure in
		// the first does not skip the second.
		super.onDestroy();
		unregisterReceiver(phoneStateReceiver);
		EMChatManager.getInstance().unregisterEventListener(this);
		GroupInviteManager.getInstance(mContext).removeActivity(this);
		playTimeoutHandler.removeCallbacks(playTimeoutRunnable);
			
		if (liveType == 1) {
			try {
				LivePublisher.stopPublish();
			}catch(Exception e){}
			try {
				LivePublisher.stopPreview();
			}catch(Exception e){}
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// In danmu mode the text goes to the server first, and only a success sends it as a
			// type 4 message. A plain line is sent at once as type 0. The box is cleared right
			// away either way; SendChatTask keeps its own copy of the text.
			String msg = messageInput.getText().toString();
			if (!TextUtils.isEmpty(msg)) {
				if(danmuEnabled){
					new SendChatTask().execute(new String[]{msg});
					messageInput.setText("");
				}else{
					sendChatMessage(0, msg);
					messageInput.setText("");
				}				
			}
			break;
			
		case R.id.iv_switch_camera:
		case R.id.iv_create_switch_camera:
			if(Camera.getNumberOfCameras()>=2){
				LivePublisher.switchCamera();
				// Flash is switched off after each camera switch.
				LivePublisher.setFlashEnable(false);
			}else{
				CommonUtils.showToast(mContext, "不支持摄像头切换");
			}
			break;

		case R.id.iv_mic:
			// Mic changes are allowed only while live. The icon and toast update through
			// eventHandler codes 21001 and 21000.
			if(liveStarted){
				micEnabled = !micEnabled;
				LivePublisher.setMicEnable(micEnabled);
				if(micEnabled){
					eventHandler.sendEmptyMessage(21001);
				}else{
					eventHandler.sendEmptyMessage(21000);
				}
			}
			break;
			
		case R.id.iv_live_skin:
			//美颜功能切换
			beautyEnabled = Math.abs(beautyEnabled-1); //在1、0间切换
			if (beautyEnabled == 1) {
				liveSkinIcon.setImageResource(R.drawable.live_ico_skin_open);
				LivePublisher.setSmoothSkinLevel(beautyLevel);
			} else {
				liveSkinIcon.setImageResource(R.drawable.live_ico_skin_close);
				LivePublisher.setSmoothSkinLevel(0);
			}
			break;
			
		case R.id.iv_create_skin:
			beautyEnabled = Math.abs(beautyEnabled-1); //在1、0间切换
			if (beautyEnabled == 1) {
				createSkinIcon.setImageResource(R.drawable.live_ico_skin_open);
				LivePublisher.setSmoothSkinLevel(beautyLevel);
			} else {
				createSkinIcon.setImageResource(R.drawable.live_ico_skin_close);
				LivePublisher.setSmoothSkinLevel(0);
			}
			break;
			
		case R.id.iv_create_close:
		case R.id.iv_live_close:			
			// Both close icons go through onKeyDown, so they follow the same exit rules as the
			// back key.
			this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
			
		case R.id.iv_danmu:
			danmuEnabled = !danmuEnabled;
			if(danmuEnabled){
				danmuIcon.setImageResource(R.drawable.live_ico_tanmu_on);
				messageInput.setHint(R.string.live_danmu_msg_hint);
			}else{
				messageInput.setHint(R.string.live_msg_hint);
				danmuIcon.setImageResource(R.drawable.live_ico_tanmu_off);
			}		
			break;
			
		case R.id.iv_live_song:
			Intent musicIntent = new Intent(mContext, MusicSearchActivity.class);
			// Opens the music search screen with TypeId 1.
			musicIntent.putExtra("TypeId", 1);
			startActivity(musicIntent);
			break;
			
		case R.id.iv_live_reply:
			// Before the chat is joined, the button only shows a waiting tip; skipStore keeps that
			// tip local and unsent.
			if(!liveReady){
				skipStore = true;
				sendChatMessage(99, getResources().getString(R.string.live_chatroom_waiting));
				break;
			}
			operationPanel.setVisibility(View.GONE);
			chatSoftPanel.setVisibility(View.VISIBLE);	
			messageInput.requestFocus();
			CommonUtils.showSoftInput2(messageInput);
			autoHeightLayout.showAutoView();
			break;
		
		case R.id.iv_live_share:
			// The popup is built on the first tap with the share fields as they are then, and
			// reused afterwards.
			if(sharePopup==null){
				sharePopup = new SharePopup(mContext, mUserId, shareTitle, shareDesc, sharePicUrl, shareUrl, "", chatRoomId, 1);
			}
			sharePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			
		case R.id.iv_live_gift:
			if(!liveReady){
				skipStore = true;
				sendChatMessage(99, getResources().getString(R.string.live_chatroom_waiting));
				break;
			}
			// The gift panel opens only after the gift list has loaded. It slides the bottom bar
			// out; the dialog's dismiss listener brings it back.
			if (giftList!=null&&giftList.size()>0) {
				Animation alphaAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_bottom_slide_out);
				bottomPanel.startAnimation(alphaAnim);
				bottomPanel.setVisibility(View.INVISIBLE);
				
				giftPopup.setGold(gold);
				giftPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
			
		case R.id.btn_start_live:
			// While live, the start button stops publishing instead of creating a new live.
			if(liveStarted){
				LivePublisher.stopPublish();
				break;
			}
			liveTitle = titleInput.getText().toString();
			// This progress dialog stays up until eventHandler receives 2001 or 2002, or until
			// CreateLiveTask fails.
			progressDialog = CommonUtils.showProgressDialog(mContext,R.string.being_create_live, false);
			new CreateLiveTask().execute();
			break;
			
		case R.id.iv_hoster_share_wx_friends:
			// Each share icon toggles its own channel: tapping the selected one clears it to 0,
			// tapping another selects that one. The choice is used after CreateLiveTask loads the
			// share image.
			if(shareChannel==1){
				shareChannel = 0;
			}else{
				shareChannel = 1;
			}
			updateShareIcons();
			break;
		
		case R.id.iv_hoster_share_wx:
			if(shareChannel==4){
				shareChannel = 0;
			}else{
				shareChannel = 4;
			}
			updateShareIcons();
			break;
			
		case R.id.iv_hoster_share_sina:
			if(shareChannel==2){
				shareChannel = 0;
			}else{
				shareChannel = 2;
			}
			updateShareIcons();
			break;
			
		case R.id.iv_hoster_share_QQ:
			if(shareChannel==5){
				shareChannel = 0;
			}else{
				shareChannel = 5;
			}
			updateShareIcons();
			break;
			
		case R.id.iv_hoster_share_QZone:
			if(shareChannel==3){
				shareChannel = 0;
			}else{
				shareChannel = 3;
			}
			updateShareIcons();
			break;
			
		}
	}

	@Override
	public void onEventCallback(int event, String msg) {
		eventHandler.sendEmptyMessage(event);
	}
	
	/**
	 * Fits the stream into the screen while keeping its aspect ratio. Example on a 1080x1920
	 * screen with a 720x405 stream: the stream ratio 1.78 is above the screen ratio 0.56, so the
	 * width stays 1080 and the height becomes 1080*405/720 = 607.5, stored as 607.
	 */
	private void adjustVideoSize() {
		float playViewWidth = CommonUtils.getScreenWidth(mContext);
		float playViewHeight = CommonUtils.getScreenHeight(mContext);
		float realRatio = (float) streamWidth/streamHeight;
		float showRatio = playViewWidth/playViewHeight;
		if(realRatio<=showRatio){
			playViewWidth = playViewHeight*streamWidth/streamHeight;
		}else{
			playViewHeight = playViewWidth*streamHeight/streamWidth;
		}
		ViewGroup.LayoutParams adjustLayout = playerView.getLayoutParams();
		adjustLayout.width = (int) playViewWidth;
		adjustLayout.height = (int) playViewHeight;
		playerView.setLayoutParams(adjustLayout);
	}

	//点赞冷却结束后允许再次发送
	private Runnable waitTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs after the 5000 ms like cooldown and hands off to cooldownHandler, which lets
			// the next tap send a like again.
			cooldownHandler.sendEmptyMessage(0);
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler cooldownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			canFavor = true;
			super.handleMessage(msg);
		}
	};
	public ListView getChatListView() {
		return chatListView;
	}	
	
	/**
	 * Builds a group text message addressed to hChatId and fills its attributes by type. It stores
	 * the message in the conversation and, for visible types, in the local chat list, then sends
	 * it. Every type except a skipStore tip calls chatConversation, which joinChatRoom sets;
	 * before that, the call ends in the catch and nothing is sent. Any exception is swallowed.
	 */
	private void sendChatMessage(int type, String msgStr) {
		try{
		//发送消息给所有成员
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.setChatType(EMMessage.ChatType.GroupChat);
		msg.addBody(new TextMessageBody(msgStr));
		msg.setReceipt(hChatId);
		msg.setAttribute("em_ignore_notification", true);
		msg.setAttribute("ICR", "1");
		String nickname = mPreferences_userinfo.getString("NickName", "");
		String headImage = mPreferences_userinfo.getString("Face", "");
		if(type==0){
			msg.setAttribute("LID", "0");
			msg.setAttribute("UserID", mUserId + "");
			msg.setAttribute("NickName", nickname);
			msg.setAttribute("Level", level + "");
			// Chat lines are added to the local adapter directly, so the sender sees them at once.
			chatConversation.addMessage(msg);
			chatAdapter.addMessage(msg);
		}else if(type==1){
			msg.setAttribute("LID", "1");
			msg.setAttribute("UserID", mUserId + "");
			msg.setAttribute("NickName", nickname);
			msg.setAttribute("Face", headImage);
			msg.setAttribute("Level", level + "");
			chatConversation.addMessage(msg);
			chatAdapter.addMessage(msg);
		}else if(type==2){
			// A like carries no sender fields and is not shown in the chat list; the sender sees
			// only the local heart added in onTouchEvent.
			msg.setAttribute("LID", "2");
			chatConversation.addMessage(msg);
		}else if(type==3){		
			msg.setAttribute("LID", "3");
			msg.setAttribute("UserID", mUserId + "");
			msg.setAttribute("NickName", nickname);
			msg.setAttribute("Level", level + "");
			chatConversation.addMessage(msg);
			chatAdapter.addMessage(msg);
		}else if(type==4){
			msg.setAttribute("LID", "4");
			msg.setAttribute("UserID", mUserId + "");
			msg.setAttribute("NickName", nickname);
			msg.setAttribute("Level", level + "");
			msg.setAttribute("Face", headImage);
			chatConversation.addMessage(msg);
			chatAdapter.addMessage(msg);
			// The sender's own danmu is shown here as well, through the same lane or queue logic.
			showDanmuOrQueue(msg);
		}else if(type==5){
			msg.setAttribute("LID", "5");
			msg.setAttribute("UserID", mUserId + "");
			msg.setAttribute("NickName", nickname);
			msg.setAttribute("Level", level + "");
			msg.setAttribute("Face", headImage);
			msg.setAttribute("GNum", selectedGift.getGiftClickNum()+"");
			msg.setAttribute("GCharm", selectedGift.getGold()+"");
			msg.setAttribute("GPic", selectedGift.getPic());
			// The animation id is attached only on click counts that are a multiple of AniNum.
			// With AniNum 10, clicks 10 and 20 trigger the full-screen animation; click 11 does
			// not.
			if(selectedGift.getAniID()>0&&selectedGift.getAniNum()>0){
				if(selectedGift.getGiftClickNum()%selectedGift.getAniNum()==0){
					msg.setAttribute("AniID", selectedGift.getAniID() + "");
				}
			}
			chatConversation.addMessage(msg);
			chatAdapter.addMessage(msg);
			// The sender's own gift also goes through the banner and animation queues and adds its
			// charm locally.
			queueGiftMessage(msg);
		}else if(type==6){
			msg.setAttribute("LID", "6");
			msg.setAttribute("UserID", mUserId + "");
			chatConversation.addMessage(msg);
		}else if(type==7){
			msg.setAttribute("LID", "7");
			chatConversation.addMessage(msg);
		}else if(type==99){
			msg.setAttribute("LID", "99");
			chatAdapter.addMessage(msg);
			if(skipStore){ //tips不进入历史
				skipStore = false;
				return;
			}
			chatConversation.addMessage(msg);
		}
		
		//发送消息
		EMChatManager.getInstance().sendMessage(msg);
		
		}catch(Exception e){
		}
	}
	
	/**
	 * Each builder is non-null while its dialog is up, so repeated triggers do not stack dialogs;
	 * the confirm button sets it back to null.
	 */
	private AlertDialog.Builder leaveDialog = null;
	private AlertDialog.Builder networkCrashDialog = null;
	private AlertDialog.Builder timeoutDialog = null;
	private AlertDialog.Builder kickDialog = null;
	/**
	 * Records the lane that took the last non-combo gift; follow-up combo messages are appended
	 * only to that lane.
	 */
	private int queueSide = 0; //0为左侧队列，1为右侧。保存用于批量更新
	
	
	/**
	 * The dialog cannot be cancelled, and confirming closes the screen because there is no preview
	 * to continue with.
	 */
	private void showCameraErrorDialog() {
		CommonUtils.createAlertDialogBuilder(mContext).setTitle(R.string.tip).setMessage(R.string.open_video_equipment_failure)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LiveActivity.this.finish();
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * Confirming only closes the dialog; the screen stays open, for example so the host can retry
	 * creating the live.
	 */
	private void showMessageDialog(String message) {
		CommonUtils.createAlertDialogBuilder(mContext).setTitle(R.string.tip).setMessage(message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * Used when entering the room fails; confirming closes the screen.
	 */
	private void showFinishDialog(String message) {
		CommonUtils.createAlertDialogBuilder(mContext).setTitle(R.string.tip).setMessage(message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LiveActivity.this.finish();
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * Shown when a live host presses back; confirming runs exitLive, cancelling keeps publishing.
	 */
	private void showExitDialog() {
		CommonUtils.createAlertDialogBuilder(mContext).setTitle(R.string.tip).setMessage(R.string.dialog_live_hoster_exit)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LiveActivity.this.exitLive();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}
	
	/**
	 * Raised by a type 7 message. A viewer never sets publishStarted, so it sees this once; on a
	 * host device it is blocked while a republish is pending.
	 */
	private void showLeaveDialog() {
		if (!publishStarted && leaveDialog == null) {
			leaveDialog = CommonUtils.createAlertDialogBuilder(mContext);
			leaveDialog.setTitle(R.string.tip).setMessage(R.string.dialog_live_hoster_leave)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							leaveDialog = null;
							dialog.dismiss();
							LiveActivity.this.exitLive();
						}
					}).setCancelable(false);
			if(!isFinishing())leaveDialog.show();
		}
	}
	
	/**
	 * Stops playback or the heartbeat and reports the exit before asking. The confirm then opens
	 * the host summary or just finishes.
	 */
	private void showNetworkCrashDialog() {
		if (networkCrashDialog == null) {
			stopLiveTasks();
			networkCrashDialog = CommonUtils.createAlertDialogBuilder(mContext);
			networkCrashDialog.setTitle(R.string.tip).setMessage(R.string.dialog_live_hoster_network_crash)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							networkCrashDialog = null;
							dialog.dismiss();
							LiveActivity.this.finishWithResult();
						}
					}).setCancelable(false);
			if(!isFinishing())networkCrashDialog.show();
		}
	}
	
	/**
	 * Reached from playTimeoutRunnable when no first frame came in time. Like the other end
	 * dialogs, it reports the exit first and finishes on confirm.
	 */
	private void showTimeOutDialog() {
		if (timeoutDialog == null) {
			stopLiveTasks();
			timeoutDialog = CommonUtils.createAlertDialogBuilder(mContext);
			timeoutDialog.setTitle(R.string.tip).setMessage(R.string.dialog_live_time_out)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							timeoutDialog = null;
							dialog.dismiss();
							LiveActivity.this.finishWithResult();
						}
					}).setCancelable(false);
			if(!isFinishing())timeoutDialog.show();
		}
	}
	
	/**
	 * Raised when a TID 1 tip names this user.
	 */
	private void showKickDialog() {
		if (kickDialog == null) {
			stopLiveTasks();
			kickDialog = CommonUtils.createAlertDialogBuilder(mContext);
			kickDialog.setTitle(R.string.tip).setMessage(R.string.dialog_member_kick)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							kickDialog = null;
							dialog.dismiss();
							LiveActivity.this.finishWithResult();
						}
					}).setCancelable(false);
			if(!isFinishing())kickDialog.show();
		}
	}
	
	/**
	 * Stops local playback, reports the exit to the server without waiting for the reply, and
	 * leaves at once.
	 */
	private void exitLive(){
		stopPlayback();
		new ExitLiveTask().execute();
		finishWithResult();
	}
	
	/**
	 * Same as exitLive but without finishing; the calling dialog finishes the screen when
	 * confirmed.
	 */
	private void stopLiveTasks(){
		stopPlayback();
		new ExitLiveTask().execute();
	}
	
	private Runnable playTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs if event 1001 did not arrive within timeout seconds. It stops the player first;
			// the dialog's stopLiveTasks then finds playing false and only reports the exit.
			if (playing) {
				try {
					LivePlayer.stopPlay();
					playing = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			showTimeOutDialog();
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler playTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private final Handler heartbeatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private Runnable heartbeatRunnable = new Runnable(){
		@Override
		public void run(){
			// Reports the running like total and reschedules itself every heartbeatInterval ms. It
			// is started on event 2001 and removed in stopPlayback.
			new HeartbeatTask().execute();
			heartbeatHandler.postDelayed(this, heartbeatInterval);
		}
	};
	
	/**
	 * Set from the away and back tips in handleIncomingMessage.
	 */
	private boolean hosterOnline = true;
	
	private Runnable showWaitingRunnable = new Runnable(){
		@Override
		public void run(){
			waitingPanel.setVisibility(View.VISIBLE);
			loadingDrawable.start();
		}
	};
	@SuppressLint("HandlerLeak")
	private final Handler waitingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	//来电时暂停观看或通知观众播主离开，挂断后恢复观看
	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The call state is read from TelephonyManager when each broadcast arrives, not from
			// the intent extras.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (telephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				// When a call ends, a viewer whose stream was stopped restarts it and shows the
				// waiting panel until event 1001 arrives.
				if(liveType==2&&!playing){
					waitingPanel.setVisibility(View.VISIBLE);
					playing = true;
					LivePlayer.startPlay(playUrl);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(liveType==2){
					// A ringing or active call stops a viewer's stream only if frames were already
					// playing. A live host instead posts the away tip.
					if(streamReady){
						streamReady = false;
						playing = false;
						LivePlayer.stopPlay();
					}
					break;
				}
				if(liveStarted){
					sendChatMessage(99, "播主暂时离开,请稍候...");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The like cooldown is cancelled so its handler does not fire after leaving. The host's
	 * publisher is not stopped here; onDestroy does that.
	 */
	private void stopPlayback(){
		try {
			cooldownHandler.removeCallbacks(waitTimeoutRunnable);
		}catch(Exception e){
		}
		if (liveType == 1) {
			heartbeatHandler.removeCallbacks(heartbeatRunnable);
			stopTime = System.currentTimeMillis();
			// Example: if event 2001 reset startTime and the stop comes 90000 ms later,
			// liveDuration is 90000.
			liveDuration = stopTime - startTime;
			liveStarted = false;
		} else {
			if (playing) {
				try {
					LivePlayer.stopPlay();
					playing = false;
					streamReady = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void finishWithResult(){
		// Only the host gets the summary screen, built from the counters gathered during the live;
		// a viewer simply finishes.
		if(liveType==1){
			Intent intent = new Intent(mContext, LiveFinishActivity.class);
			intent.putExtra("NickName", hosterNickname);
			intent.putExtra("Face", hosterFace);
			intent.putExtra("Level", level);
			intent.putExtra("Total_charm", totalCharm);
			intent.putExtra("Curr_charm", currentCharm);
			intent.putExtra("UserView", viewerCount);
			intent.putExtra("Live_like", liveLikes);
			intent.putExtra("Live_TIME", liveDuration);
			startActivity(intent);
		}
		this.finish();
	}
	
	protected void joinChatRoom() {
		try {
			// liveReady is set before the conversation is fetched. A viewer then announces their
			// entry with the server's EnterDes text, or a default, and shows the notice as a local
			// tip. A host shows only the notice.
			liveReady = true;
			chatConversation = EMChatManager.getInstance().getConversationByType(hChatId, EMConversation.EMConversationType.GroupChat);
			if(liveType==2){
				if(liveDetail!=null&&!TextUtils.isEmpty(liveDetail.getEnterDes())){
					sendChatMessage(1, liveDetail.getEnterDes());
				}else{
					sendChatMessage(1, "来了");
				}
				if(!TextUtils.isEmpty(notice)){
					skipStore = true;
					sendChatMessage(99, notice);
				}
			}else if(!TextUtils.isEmpty(notice)){
				skipStore = true;
				sendChatMessage(99, notice);
			}
		} catch (Exception e) {
		}
	}
	//回调处理模块

	@SuppressLint("HandlerLeak")
	private Handler eventHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Each event is logged with a timestamp into logView, which initViews hides.
			super.handleMessage(msg);
			String eventTime = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()); 
			StringBuffer sb = new StringBuffer(); 
			sb.append(eventTime)
			  .append(" - ")
			  .append(msg.what)
			  .append(" - ")
			  .append(msg.getData().getString("msg"))
			  .append("\r\n");
			logView.append(sb);
			switch(msg.what){
			case 1001:
				// Event 1001 counts only while playing. It cancels the timeout and switches from
				// the waiting panel to the info panel.
				if(playing){
					playTimeoutHandler.removeCallbacks(playTimeoutRunnable); //cancel the timer
					streamReady = true;
					liveInfoPanel.setVisibility(View.VISIBLE);
					waitingPanel.setVisibility(View.GONE);
				}
				break;
			case 1104:
				// The message is split on 'x', so "720x405" gives 720 by 405, and the player view
				// is refit.
				String[] videoSize = msg.getData().getString("msg").split("x");
				streamWidth = Integer.valueOf(videoSize[0]);
				streamHeight = Integer.valueOf(videoSize[1]);
				adjustVideoSize();
				break;
			case 2001:
				// On 2001 the host screen moves from the create panel to the live panel. The chat
				// is joined, the heartbeat starts and the skin icon follows the current
				// beautyEnabled. publishStarted is cleared so a later break can retry once.
				startTime = System.currentTimeMillis();
				joinChatRoom();
				CommonUtils.dismissDialog(progressDialog);
				liveInfoPanel.setVisibility(View.VISIBLE);
				hosterId = mUserId;
				if(!isFinishing())Glide.with(mContext).load(hosterFace).asBitmap().dontAnimate().dontTransform().into(hosterHeadImage);
				hosterNicknameView.setText(EmojiUtils.buildEmojiSpans(mContext, hosterNicknameView, hosterNickname));
				if(viewerCount>0){
					liveCountView.setVisibility(View.VISIBLE);
					liveCountView.setText(LiveActivity.this.getString(R.string.live_count, ""+viewerCount));
				}else{
					liveCountView.setVisibility(View.GONE);
				}
				liveStarted = true;
				publishStarted = false;
				createLivePanel.setVisibility(View.GONE);
				livePanel.setVisibility(View.VISIBLE);
				switchCameraIcon.setVisibility(View.VISIBLE);
				micButton.setVisibility(View.VISIBLE);
				// The host never sees the gift button; it stays hidden while live.
				giftIcon.setVisibility(View.GONE);
				songIcon.setVisibility(View.VISIBLE);
				heartbeatHandler.post(heartbeatRunnable);
				if(beautyLevel>0){
					liveSkinIcon.setVisibility(View.VISIBLE);
					if (beautyEnabled == 1) {
						liveSkinIcon.setImageResource(R.drawable.live_ico_skin_open);
						LivePublisher.setSmoothSkinLevel(beautyLevel);
					} else {
						liveSkinIcon.setImageResource(R.drawable.live_ico_skin_close);
						LivePublisher.setSmoothSkinLevel(0);
					}
				}				
				break;
			case 2002:
				CommonUtils.dismissDialog(progressDialog);
				showMessageDialog(LiveActivity.this.getResources().getString(R.string.create_live_failure1));
				break;
			case 2004:
				//推流中断时先尝试重新推流一次，否则提示网络异常
				if(liveStarted&&!publishStarted){
					LivePublisher.startPublish(publishUrl);
					publishStarted = true;
					break;
				}
				showNetworkCrashDialog();
				break;
			// Codes 21000 and 21001 come only from the mic button in onClick.
			case 21000:
				micButton.setImageResource(R.drawable.live_ico_voice_off);
				CommonUtils.showToast(mContext, "麦克风静音");
				break;
			case 21001:
				micButton.setImageResource(R.drawable.live_ico_voice_on);
				CommonUtils.showToast(mContext, "麦克风恢复");
				break;
			}
		}
	};

	
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only new-message events are subscribed to. Group messages for this room are handled
		// here; any other message goes to MainTabActivity if it exists and is dropped otherwise.
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();
			if (message != null) {
				String receiveGroupId = "";
				if(message.getChatType()==EMMessage.ChatType.GroupChat){
					receiveGroupId = message.getTo();
				}
				if(hChatId!=null&&hChatId.equals(receiveGroupId)){
					handleIncomingMessage(message);	
				}else if(MainTabActivity.getInstance()!=null){
					//其他会话的消息交给主页处理
					MainTabActivity.getInstance().notifyConversation(message);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the UI thread. It reads LID, which is -1 if missing, and applies the side effects
	 * for that type. Types 1, 4, 5, 99, 0 and 3 then fall through to the chat list; likes, exits
	 * and leave notices return early, and any other value is dropped.
	 */
	public void handleIncomingMessage(final EMMessage message) {
		LiveActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int msgType = -1;
				try {
					msgType = Integer.parseInt(message.getStringAttribute("LID"));
				} catch (Exception e) {
				}
				// An enter message counts one more viewer and puts the sender at the front of the
				// visitor list, unless already present. When the list holds 30, the last (oldest)
				// entry is dropped first.
				if (msgType == 1) { // 直播中当有用户或观众进入聊天室时需要展示成员的在线数……等消息                    
					viewerCount++;
					onlineCount++;
					if (viewerCount > 0) {
						liveCountView.setVisibility(View.VISIBLE);
						liveCountView.setText(LiveActivity.this.getString(R.string.live_count, "" + viewerCount));
					} else {
						liveCountView.setVisibility(View.GONE);
					}
					int userId = 0;
					try {
						userId = Integer.parseInt(message.getStringAttribute("UserID"));
					} catch (Exception e) {
					}
					boolean insert = false;
					for (int index = 0; index < visitors.size(); index++) {
						if (visitors.get(index).getUserID() == userId) {
							insert = true;
							break;
						}
					}
					if (!insert) {
						UserInfo info = new UserInfo();
						info.setUserID(userId);
						try {
							info.setFace(message.getStringAttribute("Face"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						if(visitors.size()==30){
							visitors.remove(29);
						}
						visitors.add(0, info);
						visitorAdapter.setItems(visitors);
					}
				} else if (msgType == 2) { //点赞，随机显示1到3个
					Random random = new Random();
					// nextInt(3) gives 0 to 2, so each like shows 1 to 3 hearts; the host also
					// adds the same number to liveLikes.
					int addNum = random.nextInt(3);
					addNum++;
					if(liveType==1){			
						liveLikes += addNum;
					}
					for(int index=0;index<addNum;index++){
						favorLayout.addFavor();
					}
					return;
				} else if (msgType == 6) {//直播中有用户或观众退出聊天室时需要展示成员的在线数以及……等消息
					// Exits lower only onlineCount; the shown viewer count keeps the total seen.
					if(onlineCount>0){
						onlineCount--;
					}
					if (viewerCount > 0) {
						liveCountView.setVisibility(View.VISIBLE);
						liveCountView.setText(LiveActivity.this.getString(R.string.live_count, "" + viewerCount));
					} else {
						liveCountView.setVisibility(View.GONE);
					}
					int userId = 0;
					try {
						userId = Integer.parseInt(message.getStringAttribute("UserID"));
					} catch (Exception e) {
					}
					UserInfo info = null;
					for (int index = 0; index < visitors.size(); index++) {
						if (visitors.get(index).getUserID() == userId) {
							info = visitors.get(index);
							break;
						}
					}
					if (info != null) {
						visitorAdapter.removeItem(info);
					}

					return;
				} else if (msgType == 7) {
					
					showLeaveDialog();
					return;

				} else if (msgType==4){
					showDanmuOrQueue(message);
				}else if(msgType==5){
					queueGiftMessage(message);
				}else if(msgType==99){
					TextMessageBody body = (TextMessageBody) message.getBody();
					// Viewers show or hide the waiting panel by matching the away and back texts
					// that the host sends from onStop, onStart and the phone receiver.
					if(body.getMessage().contains("播主暂时离开")){
						hosterOnline = false;
						waitingPanel.setVisibility(View.VISIBLE);
					}else if(body.getMessage().contains("播主回来了")){
						hosterOnline = true;
						waitingPanel.setVisibility(View.GONE);
					}
					
					int tipType = 0;
					try {
						tipType = Integer.parseInt(message.getStringAttribute("TID"));
					} catch (Exception e) {
					}
					// TID 1 with this user's id in UID closes the room for this user; TID 2 adds
					// the UID value to both charm counters.
					if(tipType==1){
						int kickId = 0;
						try {
							kickId = Integer.parseInt(message.getStringAttribute("UID"));
						} catch (Exception e) {
						}
						if(kickId==mUserId){
							showKickDialog();
						}
					}else if(tipType==2){
						
						int delta = 0;
						try {
							delta = Integer.parseInt(message.getStringAttribute("UID"));
						} catch (Exception e) {
						}
						
						totalCharm+=delta;
						currentCharm+=delta;
					}
				}else if(msgType!=0&&msgType!=3){
					return;
				}
				
				if(chatAdapter!=null){
					chatAdapter.addMessage(message);
				}
			}			
		});
	}
		
	/**
	 * Lane 1 is tried first, then lane 2; if both are busy, the message waits in pendingMessages
	 * until a lane's animation ends.
	 */
	private void showDanmuOrQueue(EMMessage message) {
		if(danmu1Idle){
			showDanmu1(message);
		}else if(danmu2Idle){
			showDanmu2(message);
		}
		else{
			pendingMessages.add(message);
		}
	}
	private void showDanmu1(EMMessage message) {
		try {
			danmuUserId1 = Integer.parseInt(message.getStringAttribute("UserID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			danmuNickname1.setText(EmojiUtils.buildEmojiSpans(mContext, danmuNickname1, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		try {
			if(!isFinishing())Glide.with(mContext).load(message.getStringAttribute("Face")).asBitmap().dontAnimate().dontTransform().into(danmuHead1);
		} catch (Exception e) {
		}
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		// Smiley spans are applied over the emoji spans built from the body text.
		Spannable span = SmileUtils.getSmiledText(mContext, danmuMsg1, EmojiUtils.buildEmojiSpans(mContext, danmuMsg1, txtBody.getMessage()));
		danmuMsg1.setText(span, TextView.BufferType.SPANNABLE);
		danmu1Idle = false;
		danmuPanel1.setVisibility(View.VISIBLE);
		// A new slide animator is built for every message, so it reads the panel's current
		// measured width.
		danmuAnimator1 = createDanmuAnimator(danmuPanel1);		
		danmuAnimator1.addListener(danmuListener1);
		danmuAnimator1.start();
	}
	private void showDanmu2(EMMessage message) {
		try {
			danmuUserId2 = Integer.parseInt(message.getStringAttribute("UserID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			danmuNickname2.setText(EmojiUtils.buildEmojiSpans(mContext, danmuNickname2, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		try {
			if(!isFinishing())Glide.with(mContext).load(message.getStringAttribute("Face")).asBitmap().dontAnimate().dontTransform().into(danmuHead2);
		} catch (Exception e) {
		}
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		Spannable span = SmileUtils.getSmiledText(mContext, danmuMsg2, EmojiUtils.buildEmojiSpans(mContext, danmuMsg2, txtBody.getMessage()));
		danmuMsg2.setText(span, TextView.BufferType.SPANNABLE);
		danmu2Idle = false;
		danmuPanel2.setVisibility(View.VISIBLE);
		danmuAnimator2 = createDanmuAnimator(danmuPanel2);
		danmuAnimator2.addListener(danmuListener2);
		danmuAnimator2.start();
	}
	/**
	 * Adds the gift's charm and picks a banner lane. A message with AniID is also queued for a
	 * full-screen animation. Combo messages (GNum above 1) join the queueSide lane when its last
	 * message has the same sender; anything else goes to the shorter queue, lane 1 on a tie.
	 * Either idle lane then starts. Example: both empty, A sends GNum 1, which goes to lane 1 and
	 * sets queueSide 0; A's GNum 2 then appends to lane 1.
	 */
	private void queueGiftMessage(EMMessage message) {
		int aniId = 0;
		try {
			aniId = Integer.parseInt(message.getStringAttribute("AniID"));
		} catch (Exception e) {
		}
		if (aniId > 0) {
			//说明是角色上屏的礼物 需要加入队列播放 
			animQueue.add(message);
			playNextGiftAnimation();
		}
		//增加魅力值
		int currCharm = 0;
		try {
			currCharm = Integer.parseInt(message.getStringAttribute("GCharm"));
		} catch (Exception e) {
		}
		currentCharm += currCharm;
		totalCharm += currCharm;
		//检查消息 若用户相同则保存到相应队列，若不同则检查空队列
		int senderId = 0;
		try {
			senderId = Integer.parseInt(message.getStringAttribute("UserID"));
		} catch (Exception e) {
		}
		int giftCount = 1;
		try {
			giftCount = Integer.parseInt(message.getStringAttribute("GNum"));
		} catch (Exception e) {
		}
		boolean queued = false;
		if(giftCount>1){
			//只有点击超过1次 才有机会参与队列
			if(queueSide==0&&giftQueue1.size()>0){
				EMMessage lastMessage1 = giftQueue1.get(giftQueue1.size()-1);
				int lastId1 = 0;
				try {
					lastId1 = Integer.parseInt(lastMessage1.getStringAttribute("UserID"));
				} catch (Exception e) {
				}
				if(senderId==lastId1){
					queued = true;
					giftQueue1.add(message); 
				}
			}else if(queueSide==1&&giftQueue2.size()>0){
				EMMessage lastMessage2 = giftQueue2.get(giftQueue2.size()-1);
				int lastId2 = 0;
				try {
					lastId2 = Integer.parseInt(lastMessage2.getStringAttribute("UserID"));
				} catch (Exception e) {
				}
				if(senderId==lastId2){
					queued = true;
					giftQueue2.add(message); 
				}
			}
		}
		//如果没加入过而且右侧更长或两侧等长，则挂到左侧，同时标记左侧
	    if(!queued){
	    	// queueSide is updated only here, so it always points at the lane that took the last
	    	// new banner.
	    	if(giftQueue1.size()<=giftQueue2.size()){
				queueSide = 0;
				giftQueue1.add(message); 
			}else{
				queueSide = 1;
				giftQueue2.add(message); 
			}
	    }
		//队列消息进入展示队伍
		if(giftIdle1&&giftQueue1.size()>0){
			showGiftDanmu1(giftQueue1.get(0));
		}
		if(giftIdle2&&giftQueue2.size()>0){
			showGiftDanmu2(giftQueue2.get(0));
		}
	}

	private void showGiftDanmu1(EMMessage message){
		// The lane is marked busy before anything else; it stays busy until its fade-out ends with
		// an empty queue.
		giftIdle1 = false;
		try {
			giftDanmuNickname1.setText(EmojiUtils.buildEmojiSpans(mContext, giftDanmuNickname1, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		
		try {
			giftSenderId1 = message.getStringAttribute("UserID");
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		
		try {
			if(!isFinishing())Glide.with(mContext).load(message.getStringAttribute("Face")).asBitmap().dontAnimate().dontTransform().into(giftDanmuHead1);
		}catch (Exception e){}
		
		try {
			if(!isFinishing())Glide.with(mContext).load(message.getStringAttribute("GPic")).asBitmap().dontAnimate().dontTransform().into(giftDanmuPic1);
		}catch (Exception e){}

		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		// When the body is longer than four characters, the first four are dropped; a body of six
		// characters shows its last two.
		if(txtBody.getMessage().length()>4) giftDanmuMsg1.setText(txtBody.getMessage().substring(4));
		else giftDanmuMsg1.setText(txtBody.getMessage());
		
		int giftCount = 1;
		try {
			giftCount = Integer.parseInt(message.getStringAttribute("GNum"));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		digitPanel1 = updateDigitPanel(digitPanel1, giftCount);
		giftDanmuPanel1.setVisibility(View.VISIBLE);
		digitPanel1.setVisibility(View.VISIBLE);
		// The pulse end listener decides next whether this banner counts up a combo or fades out.
		digitAnim1.start();
	}
	
	private void showGiftDanmu2(EMMessage message){
		giftIdle2 = false;
		try {
			giftSenderId2 = message.getStringAttribute("UserID");
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
				
		try {
			giftDanmuNickname2.setText(EmojiUtils.buildEmojiSpans(mContext, giftDanmuNickname2, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		try {
			if(!isFinishing()){
				Glide.with(mContext).load(message.getStringAttribute("Face")).asBitmap().dontAnimate().dontTransform().into(giftDanmuHead2);
				Glide.with(mContext).load(message.getStringAttribute("GPic")).asBitmap().dontAnimate().dontTransform().into(giftDanmuPic2);
			}
		} catch (Exception e) {
		}
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		if(txtBody.getMessage().length()>4) giftDanmuMsg2.setText(txtBody.getMessage().substring(4));
		else giftDanmuMsg2.setText(txtBody.getMessage());
		int giftCount = 1;
		try {
			giftCount = Integer.parseInt(message.getStringAttribute("GNum"));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		digitPanel2 = updateDigitPanel(digitPanel2, giftCount);
		giftDanmuPanel2.setVisibility(View.VISIBLE);
		digitPanel2.setVisibility(View.VISIBLE);
		digitAnim2.start();
	}
	
	/**
	 * Starts the head of animQueue when nothing is playing. AniID picks the animation: 16 masa, 15
	 * sea heart, 14 diamond, 13 and 12 blue, 11 kiss, 9 rose heart, 10 ring. Any other id is
	 * dropped and the next one tried. The head stays in the queue until the chosen animation's end
	 * listener removes it.
	 */
	private void playNextGiftAnimation(){
		if(animQueue.size()>0&&animIdle){
			animIdle = false;
			EMMessage message = animQueue.get(0);
			int animationId = 0;
			try {
				animationId = Integer.parseInt(message.getStringAttribute("AniID"));
			} catch (Exception e) {
			}
			if(animationId==16){
				playMasaGift(message);
			}else if(animationId==15){
				playSeaHeartGift(message);
			}else if(animationId==14){
				playDiamondGift(message);
			}else if(animationId==13){
				playBlueGift(message);
			}else if(animationId==11){
				playKissGift(message);
			}else if(animationId==9){
				playRoseHeartGift(message);
			}else if(animationId==10){
				playRingGift(message);
			}else if(animationId==12){
				playBlueGift(message);
			}else{
				animQueue.remove(0);
				animIdle = true;
				playNextGiftAnimation();
			}
		}
	}
	
	private void playMasaGift(final EMMessage message){
		// The work is posted to the panel's queue, and the animator built there reads the panel's
		// measured width and height at that moment.
		masaGiftPanel.post(new Runnable(){
			@Override
			public void run() {
				LiveActivity.this.runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						try {
							masaNickname.setText(EmojiUtils.buildEmojiSpans(mContext, masaNickname, message.getStringAttribute("NickName")));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						masaAnim = createGiftEnterAnimator(masaGiftPanel);
						masaAnim.start();
						masaGiftPanel.setVisibility(View.VISIBLE);
						// The listener is added just after start; it still receives the end, which
						// removes the head and moves the queue on.
						masaAnim.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								//排列播放下一个
								animQueue.remove(0);
								masaGiftPanel.setVisibility(View.INVISIBLE);
								animIdle = true;
								playNextGiftAnimation();
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
								
							}
						});
					}
				});
			}
		});
	}
	
	private void playBlueGift(EMMessage message){
		try {
			blueNickname.setText(EmojiUtils.buildEmojiSpans(mContext, blueNickname, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		// A fresh XML animation is loaded for each gift, so the listener below belongs only to
		// this run.
		blueAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_gift_blue_alpha);
		blueGiftPanel.startAnimation(blueAnim);
		blueGiftPanel.setVisibility(View.VISIBLE);
		blueAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {	
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//排列播放下一个
				animQueue.remove(0);
				blueGiftPanel.setVisibility(View.GONE);
				animIdle = true;
				playNextGiftAnimation();
			}
		});
	}
	
	private void playKissGift(EMMessage message){
		try {
			kissNickname.setText(EmojiUtils.buildEmojiSpans(mContext, kissNickname, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		kissAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_gift_kiss_alpha);
		kissGiftPanel.startAnimation(kissAnim);
		kissGiftPanel.setVisibility(View.VISIBLE);
		kissAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {	
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//排列播放下一个
				animQueue.remove(0);
				kissGiftPanel.setVisibility(View.GONE);
				animIdle = true;
				playNextGiftAnimation();
			}
		});
	}
	
	private void playRoseHeartGift(EMMessage message){
		try {
			roseHeartNickname.setText(EmojiUtils.buildEmojiSpans(mContext, roseHeartNickname, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		roseHeartAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_gift_rose_heart_scale);
		roseHeartGiftPanel.startAnimation(roseHeartAnim);
		roseHeartGiftPanel.setVisibility(View.VISIBLE);
		roseHeartAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {	
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//排列播放下一个
				animQueue.remove(0);
				roseHeartGiftPanel.setVisibility(View.GONE);
				animIdle = true;
				playNextGiftAnimation();
			}
		});
	}
	
	private void playDiamondGift(EMMessage message){
		try {
			diamondNickname.setText(EmojiUtils.buildEmojiSpans(mContext, diamondNickname, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		diamondAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_gift_diamond_translate);
		diamondGiftPanel.startAnimation(diamondAnim);
		diamondGiftPanel.setVisibility(View.VISIBLE);
		diamondAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {	
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//排列播放下一个
				animQueue.remove(0);
				diamondGiftPanel.setVisibility(View.GONE);
				animIdle = true;
				playNextGiftAnimation();
			}
		});
	}
	
	private void playRingGift(final EMMessage message){
		ringGiftPanel.post(new Runnable(){
			@Override
			public void run() {
				LiveActivity.this.runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						try {
							ringNickname.setText(EmojiUtils.buildEmojiSpans(mContext, ringNickname, message.getStringAttribute("NickName")));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						ringAnim = createGiftExitAnimator(ringGiftPanel);
						ringAnim.start();
						ringGiftPanel.setVisibility(View.VISIBLE);
						ringAnim.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								//排列播放下一个
								animQueue.remove(0);
								ringGiftPanel.setVisibility(View.INVISIBLE);
								animIdle = true;
								playNextGiftAnimation();
							}
							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
					}
				});
			}
		});
	}

	private void playSeaHeartGift(EMMessage message){
		try {
			seaHeartNickname.setText(EmojiUtils.buildEmojiSpans(mContext, seaHeartNickname, message.getStringAttribute("NickName")));
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		seaHeartAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_gift_sea_heart_alpha);
		seaHeartGiftPanel.startAnimation(seaHeartAnim);
		seaHeartGiftPanel.setVisibility(View.VISIBLE);
		seaHeartAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {	
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//排列播放下一个
				animQueue.remove(0);
				seaHeartGiftPanel.setVisibility(View.GONE);
				animIdle = true;
				playNextGiftAnimation();
			}
		});
	}
		
	/**
	 * Sends the first pending gift as a type 5 message, then calls itself again after 200 ms until
	 * the list is empty. selectedGift is set before sending because sendChatMessage reads it.
	 * Example: three picks send at 0, 200 and 400 ms; at 600 ms the list is empty and giftSending
	 * becomes true.
	 */
	private void processGiftQueue(){
		if(pendingGifts.size()>0){
			giftSending = false;
			selectedGift = pendingGifts.remove(0);
			sendChatMessage(5, selectedGift.getUnit()+selectedGift.getName());
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LiveActivity.this.runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								processGiftQueue();
							}
						});						 
					}
				}, 200);
			
		}else{
			giftSending = true;
		}
	}
	
	
	/**
	 * Rebuilds the panel as digit images named present_0 to present_9, taking the lowest digit
	 * first and inserting each at the front, so 120 shows 1, 2, 0. A leading ImageView with no
	 * image is then inserted before the digits. A count of 0 leaves only that empty view.
	 */
	private LinearLayout updateDigitPanel(LinearLayout panel, int giftCount) {
		panel.removeAllViews();
		int number = giftCount;
		while (number != 0) {
			int last = number % 10;
			ImageView imageView = new ImageView(mContext);				
			imageView.setImageResource(getResources().getIdentifier("present_" + last, "drawable", getPackageName()));
			panel.addView(imageView, 0);
			number = number / 10;
		}
		ImageView imageViewX = new ImageView(mContext);
		panel.addView(imageViewX, 0);
		return panel;
	}
	
	private class CreateLiveTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			// targetPersonId is 0 unless a person-targeted live or an admin action has set it.
			createLiveRequest = WebApi.addLive(mUserId, targetPersonId, liveTitle);
			return createLiveRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On success the server's room id, chat group, publish URL, video settings, counters
			// and share texts replace the defaults, and publishing starts. The outcome arrives
			// later as publisher events, which close the progress dialog.
			if (result>0) {
				LiveCreateInfo liveCreateInfo = createLiveRequest.getInfo();
				chatRoomId = liveCreateInfo.getChatID();
				hChatId = liveCreateInfo.getHChatID();
				publishUrl = liveCreateInfo.getPubUrl();
				videoHeight = liveCreateInfo.getRph();
				videoWidth = liveCreateInfo.getRpw();
				videoKbps = liveCreateInfo.getKbps();
				videoFps = liveCreateInfo.getRate();
				level = liveCreateInfo.getLevel();
				totalCharm = liveCreateInfo.getCharm();
				gold = liveCreateInfo.getGold();
				heartbeatInterval = liveCreateInfo.getHeartTime();
				notice = liveCreateInfo.getNotice();
				shareDesc = liveCreateInfo.getShareDes();
				shareTitle = liveCreateInfo.getShareTitle();
				shareUrl = liveCreateInfo.getShareUrl();
				sharePicUrl = liveCreateInfo.getSharePic();
				LivePublisher.setVideoParam(videoWidth, videoHeight, videoFps, videoKbps * 1000, 1);
				if(!TextUtils.isEmpty(publishUrl)) LivePublisher.startPublish(publishUrl);
				 
				if(TextUtils.isEmpty(shareDesc)) shareDesc = "脱单摇摇-脱单神器，13天告别单身";
				if(TextUtils.isEmpty(shareTitle)) shareTitle = mContext.getResources().getString(R.string.app_name);
				// Sharing is held until the share image arrives; the callback then runs the share
				// for any channel picked on the create panel.
				shareReady = false;
				Glide.with(mContext).load(sharePicUrl).asBitmap().into(new SimpleTarget<Bitmap>(){
				    @Override
				    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				    	shareReady = true;
				    	shareBitmap = resource;
				    	if(shareChannel==1){				    		
				    		shareWeChatFriends();
				    	}else if(shareChannel==4){
				    		shareWeChatTimeline();
				    	}else if(shareChannel==2){
				    		shareWeibo();
				    	}else if(shareChannel==5){
				    		shareQq();
				    	}else if(shareChannel==3){
				    		shareQZone();
				    	}
				    }
				});
			} else {
				CommonUtils.dismissDialog(progressDialog);
				showMessageDialog(createLiveRequest.resultDes);
			}
		}
	}

	private class SendChatTask extends AsyncTask<String, Void, Integer> {
		private String text;
				
		@Override
		protected Integer doInBackground(String... params) {
			// The text is kept in the task, because the input box is cleared as soon as the task
			// starts.
			text = params[0];
			sendChatRequest = WebApi.sendLiveFlyWord(mUserId, chatRoomId, text);
			return sendChatRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result>0) {
				// The server returns the new gold balance after charging for the fly word.
				gold = sendChatRequest.getInfo();
				sendChatMessage(4, text);
			} else {
				if(!TextUtils.isEmpty(sendChatRequest.resultDes)){
					CommonUtils.showToast(mContext, sendChatRequest.resultDes);
				}
			}
		}
	}
	
	private class LoadLiveInfoTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread: it enters the room, loads its details and fetches the gift
			// list for this host.
			liveDetailRequest = WebApi.enterLive(mUserId, chatRoomId);
			liveDetail = liveDetailRequest.getInfo();
			giftList = WebApi.getGiftList(mUserId, 0, hosterId).getListInfo();
			return liveDetailRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Results are ignored if the screen is already closing.
			if(isFinishing()) return;
			if (result>0) {
				liveInfoPanel.setVisibility(View.VISIBLE);
				visitors = liveDetail.getVisitorInfos();
				visitorAdapter.setItems(visitors);
				viewerCount = liveDetail.getUserView();
				onlineCount = liveDetail.getUserOnline();
				totalCharm = liveDetail.getCharm();		
				gold = liveDetail.getUserGold();
				level = liveDetail.getUserLevel();
				exitFlag = liveDetail.getExitFlag();
				notice = liveDetail.getNotice();
				shareDesc = liveDetail.getShareDes();
				shareTitle = liveDetail.getShareTitle();
				wechatGold = liveDetail.getWeChatGold();
				sinaGold = liveDetail.getSinaGold();
				qzoneGold = liveDetail.getQZoneGold();
				inContact = liveDetail.getIsInContact();
				shareUrl = liveDetail.getShareUrl();
				sharePicUrl = liveDetail.getSharePic();
				if(liveDetail.getIsGift()==1){
					//显示礼物icon
					giftIcon.setVisibility(View.VISIBLE);
					giftPopup.setGifts(chatRoomId, giftList);
				}else{					
					giftIcon.setVisibility(View.GONE);
				}			
				// Called after liveDetail is stored, because joinChatRoom reads its EnterDes text.
				joinChatRoom();
				if(viewerCount>0){
					liveCountView.setVisibility(View.VISIBLE);
					liveCountView.setText(LiveActivity.this.getString(R.string.live_count, ""+viewerCount));
				}else{
					liveCountView.setVisibility(View.GONE);
				}	
				
				if(TextUtils.isEmpty(shareDesc)) shareDesc = "脱单摇摇-脱单神器，13天告别单身";
				if(TextUtils.isEmpty(shareTitle)) shareTitle = mContext.getResources().getString(R.string.app_name);
			} else {
				// On failure the player is stopped. A finish dialog is shown only when the server
				// gave a description and the code is not -999.
				try {
					LivePlayer.stopPlay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(result!=-999){
					if(!TextUtils.isEmpty(liveDetailRequest.resultDes)){
						showFinishDialog(liveDetailRequest.resultDes);
					}
				}
				
			}
		}
	}

	private class ExitLiveTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			// Tells the server this user left the room; the result is not used.
			return WebApi.exitLive(mUserId, chatRoomId).resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
		}
	}
	
	private class HeartbeatTask extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			// Sends the running like total with each beat; the result is not used.
			return WebApi.sendLiveHeartbeat(mUserId, chatRoomId, liveLikes).resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}
	
	private class AdminActionTask extends AsyncTask<String, Void, Integer> {
		private int actionType;
		
		public AdminActionTask(int type){
			this.actionType = type;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// Sends the action code chosen in adminClickListener for targetPersonId; the result is
			// not used.
			adminRequest = WebApi.liveAdmin(mUserId, chatRoomId, targetPersonId, actionType);
			return adminRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}
	
	/**
	 * Scales both axes from 2.0 to 0.8 over 200 ms, then back to 1.0 over 100 ms, giving a 300 ms
	 * pulse. Its end drives the combo check in initAnimations.
	 */
	private AnimatorSet createPulseAnimator(View target){
		ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(target, "scaleX", 2.0f, 0.8f);
		scaleXOut.setDuration(200);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(target, "scaleY", 2.0f, 0.8f);
        scaleYOut.setDuration(200);
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(target, "scaleX", 0.8f, 1.0f);
        scaleXIn.setDuration(100);
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(target, "scaleY", 0.8f, 1.0f);
        scaleYIn.setDuration(100);
        //合并
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new LinearInterpolator());
        animSet.playTogether(scaleXOut, scaleYOut);
        animSet.play(scaleXIn).after(scaleYOut);
        animSet.play(scaleYIn).after(scaleYOut);
        return animSet;
	}
	
	/**
	 * Slides from the panel's own width to minus the screen width over 5000 ms at constant speed,
	 * so longer text crosses at the same duration.
	 */
	private ObjectAnimator createDanmuAnimator(View target){
		ObjectAnimator translationX = ObjectAnimator.ofFloat(target, "translationX", new float[]{target.getMeasuredWidth(), -CommonUtils.getScreenWidth(mContext)});
		translationX.setDuration(5000);
		translationX.setInterpolator(new LinearInterpolator());
		return translationX;
	}
	
	/**
	 * Enters over 1000 ms from the panel width to the screen centre while dropping by half its
	 * height. It holds for 5500 ms through an alpha animator that stays at 1.0, then leaves to the
	 * left over 500 ms, about 7000 ms in total. Example: on a 1080-wide screen with a 400-wide
	 * panel, X goes 400, then -340, then -1080.
	 */
	private AnimatorSet createGiftEnterAnimator(View target){
		ObjectAnimator translationX1 = ObjectAnimator.ofFloat(target, "translationX", new float[]{target.getMeasuredWidth(), -CommonUtils.getScreenWidth(mContext)/2+target.getMeasuredWidth()/2});
		translationX1.setDuration(1000);
		ObjectAnimator translationY1 = ObjectAnimator.ofFloat(target, "translationY", new float[]{0, target.getMeasuredHeight()/2});
		translationY1.setDuration(1000);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", new float[]{1.0f, 1.0f});
		alpha.setDuration(5500);
		ObjectAnimator translationX2 = ObjectAnimator.ofFloat(target, "translationX", new float[]{-CommonUtils.getScreenWidth(mContext)/2+target.getMeasuredWidth()/2, -CommonUtils.getScreenWidth(mContext)});
		translationX2.setDuration(500);
		ObjectAnimator translationY2 = ObjectAnimator.ofFloat(target, "translationY", new float[]{target.getMeasuredHeight()/2, target.getMeasuredHeight()});
		translationY2.setDuration(500);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationX1, translationY1);
		animatorSet.playTogether(translationX2, translationY2);
		animatorSet.play(alpha).after(translationX1);
		animatorSet.play(translationX2).after(alpha);
        return animatorSet;
	}
	/**
	 * Enters from the left over 1000 ms to the centre, holds for 3500 ms through a constant alpha
	 * animator, then exits right over 500 ms. Example: with a 400-wide panel on a 1080 screen, X
	 * goes -400, then 340, then 1080.
	 */
	private AnimatorSet createGiftExitAnimator(View target){
		ObjectAnimator translationX1 = ObjectAnimator.ofFloat(target, "translationX", new float[]{-target.getMeasuredWidth(), CommonUtils.getScreenWidth(mContext)/2-target.getMeasuredWidth()/2});
		translationX1.setDuration(1000);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", new float[]{1.0f, 1.0f});
		alpha.setDuration(3500);
		ObjectAnimator translationX2 = ObjectAnimator.ofFloat(target, "translationX", new float[]{CommonUtils.getScreenWidth(mContext)/2-target.getMeasuredWidth()/2, CommonUtils.getScreenWidth(mContext)});
		translationX2.setDuration(500);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(alpha).after(translationX1);
		animatorSet.play(translationX2).after(alpha);
        return animatorSet;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back press is handled; repeats go to the superclass. A viewer who is
		// playing reports the exit before leaving. A live host must confirm. Anyone else just
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(liveType==2){
				if (playing) {
					exitLive();
				} else {
					finish();
				}
			}else{
				if(liveStarted){
					showExitDialog();
				}else{
					finish();
				}			
			}	
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reports a completed share for one channel and shows the server's text. On success, it adds
	 * that channel's one-time reward once. Example: gold 100 and wechatGold 20 give 120, and
	 * wechatGold becomes 0, so a second share adds nothing. Channels 4 and 5 are reported but add
	 * no local gold.
	 */
	private class ShareRewardTask extends AsyncTask<String, Void, Integer> {
		
		private int channel;
		
		public ShareRewardTask(int channelType){
			channel = channelType;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			shareRewardRequest = WebApi.addUserShare(mUserId, channel, chatRoomId, 1, "");			
			return shareRewardRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);	
			if(!TextUtils.isEmpty(shareRewardRequest.resultDes)){
				CommonUtils.showToast(mContext, shareRewardRequest.resultDes);
			}
			if(result>0){
				int reward = (Integer) shareRewardRequest.getInfo();
				if(channel==1){
					if(reward>0) gold += wechatGold;
					wechatGold = 0;
				}else if(channel==2){
					if(reward>0) gold += sinaGold;
					sinaGold = 0;
				}else if(channel==3){
					if(reward>0) gold += qzoneGold;
					qzoneGold = 0;
				}
			}
		}
	}
	
	/**
	 * Shows exactly one pressed icon for the selected channel, or none when the channel is 0.
	 */
	private void updateShareIcons(){
		if(shareChannel==0){
			shareWxFriendsIcon.setImageResource(R.drawable.ico_share_wxgroup_normal);
			shareWxIcon.setImageResource(R.drawable.ico_share_wx_normal);
			shareWeiboIcon.setImageResource(R.drawable.ico_share_weibo_normal);
			shareQqIcon.setImageResource(R.drawable.ico_share_qq_normal);
			shareQZoneIcon.setImageResource(R.drawable.ico_share_qzone_normal);
		}else if(shareChannel==1){
			shareWxFriendsIcon.setImageResource(R.drawable.ico_share_wxgroup_pressed);
			shareWxIcon.setImageResource(R.drawable.ico_share_wx_normal);
			shareWeiboIcon.setImageResource(R.drawable.ico_share_weibo_normal);
			shareQqIcon.setImageResource(R.drawable.ico_share_qq_normal);
			shareQZoneIcon.setImageResource(R.drawable.ico_share_qzone_normal);
		}else if(shareChannel==4){
			shareWxFriendsIcon.setImageResource(R.drawable.ico_share_wxgroup_normal);
			shareWxIcon.setImageResource(R.drawable.ico_share_wx_pressed);
			shareWeiboIcon.setImageResource(R.drawable.ico_share_weibo_normal);
			shareQqIcon.setImageResource(R.drawable.ico_share_qq_normal);
			shareQZoneIcon.setImageResource(R.drawable.ico_share_qzone_normal);
		}else if(shareChannel==2){
			shareWxFriendsIcon.setImageResource(R.drawable.ico_share_wxgroup_normal);
			shareWxIcon.setImageResource(R.drawable.ico_share_wx_normal);
			shareWeiboIcon.setImageResource(R.drawable.ico_share_weibo_pressed);
			shareQqIcon.setImageResource(R.drawable.ico_share_qq_normal);
			shareQZoneIcon.setImageResource(R.drawable.ico_share_qzone_normal);
		}else if(shareChannel==5){
			shareWxFriendsIcon.setImageResource(R.drawable.ico_share_wxgroup_normal);
			shareWxIcon.setImageResource(R.drawable.ico_share_wx_normal);
			shareWeiboIcon.setImageResource(R.drawable.ico_share_weibo_normal);
			shareQqIcon.setImageResource(R.drawable.ico_share_qq_pressed);
			shareQZoneIcon.setImageResource(R.drawable.ico_share_qzone_normal);
		}else if(shareChannel==3){
			shareWxFriendsIcon.setImageResource(R.drawable.ico_share_wxgroup_normal);
			shareWxIcon.setImageResource(R.drawable.ico_share_wx_normal);
			shareWeiboIcon.setImageResource(R.drawable.ico_share_weibo_normal);
			shareQqIcon.setImageResource(R.drawable.ico_share_qq_normal);
			shareQZoneIcon.setImageResource(R.drawable.ico_share_qzone_pressed);
		}
	}
	
	/**
	 * Shares to the WeChat timeline scene, with shareDesc as the title. The thumbnail is
	 * shareBitmap scaled and cropped to 180x180 when a picture URL exists, otherwise the launcher
	 * icon. shareChannel is set to 1 so the result callback reports this channel.
	 */
	private void shareWeChatFriends() {
		if(shareReady){
			//微信分享
			if (!wxApi.isWXAppInstalled()) {
				CommonUtils.showToast(mContext, getResources().getString(R.string.wx_no_installed));
			} else {
				WXEntryActivity.currentType = WXEntryActivity.TYPE_OTHER;
				shareChannel = 1;
				Bitmap bitmap = null;
				if(!TextUtils.isEmpty(sharePicUrl)){
					bitmap = CommonUtils.compressBitmap(Bitmap.createBitmap(BitmapUtil.scaleToFit(shareBitmap, 180, 180), 0, 0, 180, 180));
				}else{
					bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				}
				// 初始化WXWebpageObject，填写url
				WXWebpageObject webPage = new WXWebpageObject();
				webPage.webpageUrl = shareUrl;
				// 用WXWebPageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webPage);
				msg.title = shareDesc; //朋友圈显示分享的描述
				// 设置缩略图
				msg.setThumbImage(bitmap);
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = newTransactionId("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
			}		
		}
	}
	
	/**
	 * Shares to the WeChat chat scene with title and description, and marks channel 4 for the
	 * result callback.
	 */
	private void shareWeChatTimeline() {
		if(shareReady){
			//微信分享
			if (!wxApi.isWXAppInstalled()) {
				CommonUtils.showToast(mContext, getResources().getString(R.string.wx_no_installed));
			} else {		
				shareChannel = 4;
				WXEntryActivity.currentType = WXEntryActivity.TYPE_OTHER;
				Bitmap bitmap = null;
				if(!TextUtils.isEmpty(sharePicUrl)){
					bitmap = CommonUtils.compressBitmap(Bitmap.createBitmap(BitmapUtil.scaleToFit(shareBitmap, 180, 180), 0, 0, 180, 180));
				}else{
					bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				}
				// 初始化WXWebpageObject，填写url
				WXWebpageObject webPage = new WXWebpageObject();
				webPage.webpageUrl = shareUrl;
				// 用WXWebPageObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage(webPage);
				msg.title = shareTitle;

				msg.description = shareDesc;
				// 设置缩略图
				msg.setThumbImage(bitmap);
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = newTransactionId("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(req);
			}		
		}
	}
	/**
	 * Hands the share bitmap over through BitmapCache2 and opens the Weibo share screen; its
	 * result comes back through the callback set in initShare.
	 */
	private void shareWeibo(){
		if(shareReady){
			//微博分享
			shareChannel = 2;
			Intent shareWeiboIntent = new Intent(mContext,	WeiboShareActivity.class);
			shareWeiboIntent.putExtra("ShareSubject", shareDesc);
			shareWeiboIntent.putExtra("ShareUrl", shareUrl);
			BitmapCache2.setImage(shareBitmap);
			startActivity(shareWeiboIntent);
		}
	}
	/**
	 * Does not wait for shareReady: QQ gets the picture URL, or a saved app icon when there is
	 * none, instead of the loaded bitmap. Completion reports channel 5.
	 */
	private void shareQq(){
		shareChannel = 5;
		// 分享
		Bundle params = new Bundle();
		// 分享的类型，图文分享
		params.putInt("req_type", 1);
		// 分享的标题
		params.putString("title", shareTitle); //QQ分享显示这个标题
		// 分享的消息摘要
		params.putString("summary", shareDesc); //QQ分享显示摘要文字
		// 这条分享消息被好友点击后的跳转URL。
		params.putString("targetUrl", shareUrl);
		// 分享的图片URL
		if(!TextUtils.isEmpty(sharePicUrl)){
			params.putString("imageUrl", sharePicUrl);
		}else{
			params.putString("imageUrl", CommonUtils.saveShareIcon(mContext));
		}
		params.putString("appName", getResources().getString(R.string.app_name));
						
		tencentAuth.shareToQQ(LiveActivity.this, params, new com.tencent.tauth.IUiListener()
		{
			@Override
			public void onComplete(Object arg0)
			{
				new ShareRewardTask(shareChannel).execute();	
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public void onError(com.tencent.tauth.UiError arg0) {
				
			}

		});
	
	}
	/**
	 * Like shareQq, but QZone takes the image as a one-item list; completion reports channel 3.
	 */
	private void shareQZone(){
		shareChannel = 3;
		// 分享
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// 分享的标题
		params.putString("title", shareTitle); //空间显示标题
		// 分享的消息摘要
		params.putString("summary", shareDesc); //空间显示描述
		// 这条分享消息被好友点击后的跳转URL。
		
		params.putString("targetUrl", shareUrl);
							
		String imgUrlStr = null;

		if(!TextUtils.isEmpty(sharePicUrl)){
			imgUrlStr = sharePicUrl;
		}else{
			imgUrlStr = CommonUtils.saveShareIcon(mContext);
		}
		
		ArrayList<String> imgUrlList = new ArrayList<String>();
		imgUrlList.add(imgUrlStr);
		params.putStringArrayList("imageUrl", imgUrlList);
		
		tencentAuth.shareToQzone(LiveActivity.this, params, new com.tencent.tauth.IUiListener(){

			@Override
			public void onComplete(Object arg0) {
				new ShareRewardTask(shareChannel).execute();
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public void onError(com.tencent.tauth.UiError arg0) {
				
			}			
		});
	}

	/**
	 * Builds a WeChat transaction id from the type followed by the current milliseconds, or just
	 * the milliseconds when the type is null.
	 */
	private String newTransactionId(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

}
