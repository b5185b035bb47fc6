/*
 * Runs one chat screen for a one-to-one chat (chatType 1), a group (2) or a chat room (3). It
 * reads the current user from the "userinfo" preferences, opens the chat SDK conversation for
 * chatUserId, and shows its messages through ChatAdapter in a pull-to-load DropdownListView. Each
 * send method builds an EMMessage with NickName and VIP attributes (plus Face for groups and
 * rooms), adds it to the conversation, refreshes the adapter and sets RESULT_OK. Picker screens
 * report back through onActivityResult by request code, and SDK events reach onEvent between
 * onResume and onStop. For one-to-one chats, two AsyncTasks ask the web API whether chatting is
 * allowed and switch the accept, refuse, blocked and input panels to match.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.ChatAdapter;
import com.calretor.tuodanyy.adapter.VoicePlayer;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.ChatSingleActivityInfo;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.bean.EmoticonBean;
import com.calretor.tuodanyy.bean.PicInfo;
import com.calretor.tuodanyy.bean.UserMeetReply;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.emoji.EmojiPackXml;
import com.calretor.tuodanyy.group.GroupInviteManager;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.FileCopier;
import com.calretor.tuodanyy.util.SmileUtils;
import com.calretor.tuodanyy.util.ThumbnailPaths;
import com.calretor.tuodanyy.view.DropdownListView;
import com.calretor.tuodanyy.view.ResizeLayout;
import com.calretor.tuodanyy.view.emoji.AutoHeightLayout;
import com.calretor.tuodanyy.view.emoji.EmoticonBuilder;
import com.calretor.tuodanyy.view.emoji.EmoticonsIndicatorView;
import com.calretor.tuodanyy.view.emoji.EmoticonsPageView;
import com.calretor.tuodanyy.view.emoji.EmoticonsToolBarView;
import com.calretor.tuodanyy.view.emoji.listener.EmoticonClickListener;
import com.calretor.tuodanyy.view.popup.PlaceholderPopup;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.VoiceRecorder;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi", "HandlerLeak","ClickableViewAccessibility","Wakelock","InflateParams"})
public class ChatActivity extends BaseActivity implements OnClickListener, DropdownListView.RefreshListener,EMEventListener{
	// Delay in milliseconds that loadMoreMessages waits, through Handler.postDelayed, before it
	// reads older messages from the database.
	private static int loadDelay = 100;
	// Set in initData and cleared in onDestroy only while it still points at this activity, so a
	// newer chat screen that has already replaced it is not wiped out.
	public static ChatActivity instance = null;
	 private ImageView emoticonsBtn;
	 private ImageView keyboardBtn;
	 private RelativeLayout emoticonsLayout;
	 private RelativeLayout inputLayout;
	private LinearLayout coverPanel;
	 private LinearLayout cannotChatLayout,chatBottomLayout;
	 private TextView cannotDesText,acceptBtn,refuseBtn;
	 // Guards loadMoreMessages against a second load starting while one is pending. It is reset on
	 // both the success path and the exception path.
	 private boolean isLoadingMore;
	private Button moreBtn;
	private ImageView leftIcon,rightIcon;
	private TextView titleText,reportTipText;
	// peerUserId is parsed from chatUserId in one-to-one chats and stays 0 when that parse fails.
	// groupId comes from the "GroupId" extra and is only passed on to the live screen.
	private int myUserId,peerUserId,groupId;
	private String myNickName,myFace;
	private SharedPreferences userPrefs,settingPrefs;
	private PlaceholderPopup popupMenu;
	private OnClickListener itemClickListener;
	// 1 for accept and -1 for refuse. It must be set before MeetStatusTask runs, because the task
	// sends it to the web API on a background thread and then reads it again to decide whether to
	// clear the history.
	private int operationType;
	// Filled by ChatInfoTask on its background thread. The accept button, the certificate dialog
	// and the VIP dialog all read it, so it is null until that task has run.
	private ChatSingleActivityInfo chatSingleInfo;
	private ImageView emojiNewIcon,chatBgView;
	private AutoHeightLayout autoHeightLayout;
	private EmoticonsPageView emoticonsPage;
	private EmoticonsIndicatorView emoticonsIndicator;
	private EmoticonsToolBarView emoticonsToolBar;
	private String marketType;
	private ProgressDialog progressDialog;
	private WakeLock wakeLock;
	private CxrRequestInfo<String> sendTextCall;
	private CxrRequestInfo<ChatSingleActivityInfo> chatInfoCall;
	private Dialog dialogPanel;
	private UserMeetReply meetReply;
	private CxrRequestInfo<UserMeetReply> meetCall;
	public String draftText;
	private View recordingContainer;
	private ImageView micImage;
	private TextView recordingHint;
	private DropdownListView messageList;
	private EditText messageInput;
	private View keyboardModeBtn,voiceModeBtn, sendBtn, pressToSpeakBtn;
	private TextView talkText;
	private LinearLayout faceContainer;
	private LinearLayout btnContainer;
	private ClipboardManager clipboardManager;
	private InputMethodManager inputMethodManager;
	// Fourteen recording animation frames, indexed directly by the msg.what level that the handler
	// receives from the voice recorder.
	private Drawable[] recordAnimFrames;
	private int chatType;
	private EMConversation conversation;
	// The peer's user id string in one-to-one chats, or the group or room id otherwise. It is the
	// receipt of every outgoing message and the key that onEvent, the room listener and the group
	// listener compare against.
	private String chatUserId;
	private VoiceRecorder voiceRecorder;
	private ChatAdapter chatAdapter;
	private File cameraPhotoFile;
	private GroupRemovedListener groupListener;
	private EMChatRoomChangeListener chatRoomListener;
	// Messages fetched per database page. A load that returns fewer than this turns
	// pull-to-refresh off.
	private final int pageSize = 20;
	// Becomes true when the conversation had unread messages on opening or when a message is
	// deleted. It is passed to ConversationActivity.refreshConversation when the screen is left by
	// the title-bar back icon or the back key.
	private boolean hasUnread = false;
	// Server value for the newest emoticon set. It is written to settings when the emoticon panel
	// is opened, so that applyChatInfo can hide the "new" badge once the stored value matches.
	private int newEmojiFlag = 0;
	// Reads the identity and chat-type extras, then builds the screen. chatType defaults to 1 when
	// the extra is missing.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userPrefs = getSharedPreferences("userinfo",0);
		myUserId = userPrefs.getInt("UserID", 0);
		myNickName = userPrefs.getString("NickName", "");
		myFace = userPrefs.getString("Face", "");
		settingPrefs = getSharedPreferences("shared_key_setting",0);
		chatType = getIntent().getIntExtra("chatType", 1);
		groupId = getIntent().getIntExtra("GroupId", 0);
		marketType = getResources().getString(R.string.market_type);
		// initViews must run first, because loadEmojiBuilder, initData and initListeners all
		// dereference views that it looks up.
		initViews();
		loadEmojiBuilder();
		initData();
		initListeners();
	}
	
	// Attaches listeners to views that already exist: the popup menu items, keyboard resize
	// tracking, the emoticon pager, indicator and toolbar, and the accept and refuse buttons.
	private void initListeners(){
		// Both refuse items dismiss the popup and set operationType to -1 before starting
		// MeetStatusTask. The report variant also opens ReportUserActivity for peerUserId while
		// that task is still running.
		itemClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(popupMenu != null){
					popupMenu.dismiss();
				}
                switch (v.getId()) {
				case R.id.ll_refuse:
					operationType = -1;
					new MeetStatusTask().execute();
					break;
				case R.id.ll_refuse_and_report:
					operationType = -1;
					new MeetStatusTask().execute();
					Intent intent = new Intent(mContext, ReportUserActivity.class);
			        intent.putExtra("PersonID", peerUserId);
			        startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		
		// Keeps the emoticon panel the same height as the soft keyboard. The height is applied
		// through post, so it runs after the resize callback returns instead of inside it.
		autoHeightLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onFirstHeightMatched(final int keyboardHeight) {
				autoHeightLayout.post(new Runnable() {
					public void run() {
						autoHeightLayout.setAutoViewHeight(keyboardHeight);
					}
				});
			}

			@Override
			public void onLastHeightMatched(int height) {
				// emoticonsBtn is visible only while the emoticon panel is not the chosen input,
				// so the panel is hidden only in that case.
				if (emoticonsBtn.getVisibility() == View.VISIBLE) {
					autoHeightLayout.hideAutoView();
				}
			}

			@Override
			public void onHeightChanged(final int keyboardHeight) {
				autoHeightLayout.post(new Runnable() {
					public void run() {
						autoHeightLayout.setAutoViewHeight(keyboardHeight);
					}
				});
			}
		});
		
		// Forwards page selection, page count, and scroll position and offset from the emoticon
		// pager to the dot indicator.
		emoticonsPage.setOnIndicatorListener(new EmoticonsPageView.IndicatorListener() {
			@Override
			public void onIndicatorSelect(int index) {
				emoticonsIndicator.selectIndicator(index);
			}

			@Override
			public void onIndicatorCount(int count) {
				emoticonsIndicator.setIndicatorCount(count);
			}

			@Override
			public void onIndicatorShow(int index) {
				emoticonsIndicator.showIndicator(index);
			}
			@Override
			public void onIndicatorScroll(int index, int offset) {
				emoticonsIndicator.scrollIndicator(index, offset);
			}
		});
		
		// The event type decides the action: 1 is the delete key, 2 is a package emoticon that is
		// sent at once, and any other value is a built-in emoji inserted as text. Focus is moved
		// to messageInput first, so the delete key and insertion act on the input's cursor.
		emoticonsPage.setIViewListener(new EmoticonClickListener() {
				@Override
				public void onEmoticonClick(final EmoticonBean bean) {
					if (messageInput != null) {
						messageInput.setFocusable(true);
					    messageInput.setFocusableInTouchMode(true);
					    messageInput.requestFocus();
					    // Deletes a whole bracketed emoji token when one ends at the cursor. For
					    // example, with text "hi[ab]" and the cursor at 6, "[" is found at 2 and
					    // "[ab]" is removed in one step if SmileUtils knows that key. Otherwise
					    // one DEL key event removes a single character.
					    if((bean.getEventType() == 1)){//删除键的点击事件
					    	 if (!TextUtils.isEmpty(messageInput.getText())) {
						         int selectionStart = messageInput.getSelectionStart();
						         if (selectionStart > 0) {
						             String body = messageInput.getText()
						                 .toString();
						             String textBeforeCursor = body.substring(0, selectionStart);
						             int i = textBeforeCursor.lastIndexOf("[");
						             if (textBeforeCursor.endsWith("]") && i != -1) {
						                 String emoji = textBeforeCursor.substring(i, selectionStart)
						                     .toString();
						                 if (SmileUtils.containsKey(emoji)) 
						                     messageInput.getEditableText()
						                             .delete(i, selectionStart);
						                 else {
						                     KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
										     messageInput.dispatchKeyEvent(event);
						                 }
						             } else {
						                 KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
									     messageInput.dispatchKeyEvent(event);
						             }
						         }
						     }
					    }else if((bean.getEventType() == 2)){//表情包的点击事件
					    	// The message body is always the fixed placeholder text, and the pack
					    	// id and emoticon name travel as the pid and eid attributes.
					    	// Afterwards, if storage can be read, the pack is moved to the front
					    	// of the saved pack list.
					    	sendEmojiMessage("(表情)",bean.getmPkgId() + "",bean.getmName());
					    	Acp.getInstance(mContext).request(new AcpOptions.Builder()
		            				.setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
		            				.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
		            				.setRationalMessage(mContext.getString(R.string.ration_msg_storage))
		            				.build(), new AcpListener() {
		            			@Override
		            			public void onGranted() {
		            				// Finds the pack by id and moves it to position 0. For
		            				// example, a pack at index 3 goes to index 0 and packs 0 to 2
		            				// shift down by one. If no pack matches, the list is not
		            				// saved.
		            				List<EmojiTypeInfo> list = EmojiPackXml.loadPackList();
				    				int index = -1;
				    				for (int i = 0; i < list.size(); i++) {
										if(list.get(i).getPackID() == bean.getmPkgId()){
											index = i;
											break;
										}
									}
				    				if(index != -1){
				    					list.add(0,list.remove(index));
					  					EmojiPackXml.saveXmlFile(mContext, EmojiPackXml.toXml(list));
				    				}
		            			}
			            		@Override
			            		public void onDenied(List<String> permissions) {
			            			
			            		}
			            	});
					    }else{//普通默认emoji表情的点击事件
					    	 // Looks up, by reflection, a public static String field on SmileUtils
					    	 // named after the emoticon, and inserts its value at the cursor. A
					    	 // cursor at the very end (equal to the length) or at -1 falls into
					    	 // the append branch. Any lookup failure is only logged, and the text
					    	 // stays unchanged.
					    	 Field field = null;
								try {
									Class<?> clazz = Class.forName("com.calretor.tuodanyy.util.SmileUtils");
									field = clazz.getField(bean.getmName());
								     int selectionStart = messageInput.getSelectionStart();
								     Editable editable = messageInput.getEditableText();
								     if (selectionStart >= 0 && selectionStart < editable.length()) {
									     editable.insert(selectionStart, (String) field.get(null));
									    } else {
									     editable.append((String) field.get(null));
									    }
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								} catch (NoSuchFieldException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}
					    }
					}
				}

				@Override
				public void onPageChanged(int pageCount) {
					// Keeps the toolbar's selected tab in step with the page the pager reports.
					emoticonsToolBar.setToolBtnSelect(pageCount);
				}
		});
		
		emoticonsToolBar.setOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
				@Override
				public void onToolBarItemClick(int position) {
					emoticonsPage.setPageSelect(position);
				}
		});
		// Sets operationType to accept, then chooses a dialog by the server's type: 1 asks for
		// certification, 2 offers VIP, and anything else asks to confirm. Only the confirm dialog
		// starts MeetStatusTask. The first two lead to other screens instead.
		acceptBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operationType = 1;
				if(chatSingleInfo.getType() == 1){
					showCertificateDialog();
				}else if(chatSingleInfo.getType() == 2){
					showVipDialog();
				}else{
					showAcceptDialog();
				}
			}
		});
		// Sets the refuse value before the dialog, because confirming it starts MeetStatusTask,
		// which reads operationType.
		refuseBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operationType = -1;
				showRefuseDialog();
			}
		});
	}
	
	// Rebuilds the emoticon sets, then refreshes and selects the page at index, so a newly added
	// set can be shown without reopening the chat.
	public void showEmoticonPage(int index){
		loadEmojiBuilder();
		emoticonsPage.refreshPage(index, true);
		emoticonsPage.setPageSelect(index);
	}
	
	// Builds the emoticon sets through CommonUtils.buildEmojiSets and gives the same builder to
	// both the pager and the toolbar. onDenied calls onGranted, so the panel is filled whether or
	// not storage permission is granted.
	private void loadEmojiBuilder(){
		Acp.getInstance(mContext).request(new AcpOptions.Builder().setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
				.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
				.setRationalMessage(mContext.getString(R.string.ration_msg_storage)).build(), new AcpListener() {  
            @Override
            public void onGranted() {
            	EmoticonBuilder builder = CommonUtils.buildEmojiSets(mContext);
        		emoticonsPage.setBuilder(builder);
        		emoticonsToolBar.setBuilder(builder);
            }
            @Override
            public void onDenied(List<String> permissions) {
            	onGranted();
            }  
        });
		
	}
	
	/**
	 * 初始化控件
	 */
	protected void initViews() {
		// Looks up every view and sets up the title bar and the recorder. The title shows the
		// "NickName" extra with emoji spans.
		leftIcon = (ImageView)findViewById(R.id.toolbar_iv_left);
	    titleText = (TextView)findViewById(R.id.toolbar_title);
	    rightIcon = (ImageView)findViewById(R.id.toolbar_iv_right);
	    rightIcon.setImageResource(R.drawable.ico_more);
	    rightIcon.setVisibility(View.VISIBLE);
	    leftIcon.setVisibility(View.VISIBLE);
	    titleText.setText(EmojiUtils.buildEmojiSpans(mContext,titleText,getIntent().getStringExtra("NickName")));
	    reportTipText = (TextView)findViewById(R.id.tv_chat_report_tip);
	    emojiNewIcon = (ImageView)findViewById(R.id.iv_emotions_new);
	    chatBgView = (ImageView)findViewById(R.id.iv_chat_bg);
	    // Tells ConversationActivity, if one exists, to refresh this conversation's row with
	    // hasUnread before the screen closes, just as the back key path does.
	    leftIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ConversationActivity.getInstance() != null) {
		        	  ConversationActivity.getInstance().refreshConversation(chatUserId,hasUnread);
		          }
				ChatActivity.this.finish();
			}
		});
	    
	    // Opens the peer's profile, with IsFromCvs set to true.
	    rightIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
			    intent.putExtra("PersonID", peerUserId);
			    intent.putExtra("IsFromCvs", true);
			    startActivity(intent);
			}
		});
	    
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		messageList = (DropdownListView) findViewById(R.id.list);
		// Pull-down on the list calls back into loadMoreMessages on this activity.
		messageList.setOnRefreshListenerHead(this);
		messageInput = (EditText) findViewById(R.id.et_sendmessage);
		keyboardModeBtn = findViewById(R.id.btn_set_mode_keyboard);
		inputLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		coverPanel = (LinearLayout) findViewById(R.id.ll_cover_panel);
		cannotChatLayout = (LinearLayout) findViewById(R.id.ll_cannot_chat);
		chatBottomLayout = (LinearLayout) findViewById(R.id.ll_chat_bottom);
		cannotDesText = (TextView) findViewById(R.id.tv_cannot_des);
		acceptBtn = (TextView) findViewById(R.id.tv_contact_accept);
		refuseBtn = (TextView) findViewById(R.id.tv_contact_refuse);
		voiceModeBtn = findViewById(R.id.btn_set_mode_voice);
		sendBtn = findViewById(R.id.btn_send);
		pressToSpeakBtn = findViewById(R.id.btn_press_to_speak);
		talkText = (TextView) findViewById(R.id.tv_btntalk);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		emoticonsBtn = (ImageView) findViewById(R.id.iv_emoticons);
		keyboardBtn = (ImageView) findViewById(R.id.iv_keyboard);
		emoticonsLayout = (RelativeLayout) findViewById(R.id.rl_emoticons);
		moreBtn = (Button) findViewById(R.id.btn_more);
		// emoticonsBtn and keyboardBtn act as a pair: exactly one of them is visible, and it shows
		// which input the user can switch to next. Each panel toggle in this class sets both.
		emoticonsBtn.setVisibility(View.VISIBLE);
		keyboardBtn.setVisibility(View.INVISIBLE);
		
		autoHeightLayout = (AutoHeightLayout) findViewById(R.id.aht_chat);
		autoHeightLayout.setAutoHeightLayoutView(faceContainer);
		emoticonsPage = (EmoticonsPageView) findViewById(R.id.view_epv);
		emoticonsIndicator = (EmoticonsIndicatorView) findViewById(R.id.view_eiv);
		emoticonsToolBar = (EmoticonsToolBarView) findViewById(R.id.view_etv);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Extra toolbar button at the right end of the emoticon toolbar that opens
		// ShowEmojiActivity.
		View rightToolView = inflater.inflate(R.layout.view_toolbtn_right, null);
		rightToolView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowEmojiActivity.class);
		        startActivity(intent); 
			}
		});
		emoticonsToolBar.addToolView(rightToolView,true);
				
		recordAnimFrames = new Drawable[]{getResources().getDrawable(R.drawable.record_animate_01),
							getResources().getDrawable(R.drawable.record_animate_02),
							getResources().getDrawable(R.drawable.record_animate_03),
							getResources().getDrawable(R.drawable.record_animate_04),
							getResources().getDrawable(R.drawable.record_animate_05),
							getResources().getDrawable(R.drawable.record_animate_06),
							getResources().getDrawable(R.drawable.record_animate_07),
							getResources().getDrawable(R.drawable.record_animate_08),
							getResources().getDrawable(R.drawable.record_animate_09),
							getResources().getDrawable(R.drawable.record_animate_10),
							getResources().getDrawable(R.drawable.record_animate_11),
							getResources().getDrawable(R.drawable.record_animate_12),
							getResources().getDrawable(R.drawable.record_animate_13),
							getResources().getDrawable(R.drawable.record_animate_14)};

		// The recorder reports volume levels through this handler. Its msg.what values select
		// frames from recordAnimFrames.
		voiceRecorder = new VoiceRecorder(handler);
		pressToSpeakBtn.setOnTouchListener(new VoiceTouchListener());
		// Swaps the more button and the send button: any text shows send, and an empty box shows
		// more. Clearing the box after sending therefore brings the more button back.
		messageInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					moreBtn.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				} else {
					moreBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}
				
				if (before <= 0 && s.length() == 0) {
					
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	// Accepts only levels 0 to 13, matching the 14 frames. Any other value is ignored rather than
	// used as an array index.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 显示音量图片
			if (msg.what >= 0 && msg.what < 14) {
				micImage.setImageDrawable(recordAnimFrames[msg.what]);
			}
		}
	};
	// Sets up system services, decides the conversation id from the chat type, and loads the
	// conversation and adapter.
	private void initData(){
		instance = this;
		emoticonsBtn.setOnClickListener(this);
		keyboardBtn.setOnClickListener(this);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard closed when the window opens. The keyboard appears only when the
		// user asks for it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A screen-dim wake lock that is acquired while a voice message is being recorded and
		// released on release of the button or in onPause.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "chat");
		if(chatType == 1){//单聊
	    	chatUserId = getIntent().getStringExtra("userId");
	    	try {
	    		// A non-numeric userId only logs. peerUserId then stays 0, and ChatInfoTask still
	    		// runs with it.
	    		peerUserId = Integer.parseInt(chatUserId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	    	new ChatInfoTask().execute();
	    }else{//群聊
	    	// Groups and rooms read their id from the "groupId" extra. Only groups (chatType 2)
	    	// get the removal and destruction listener.
	    	chatUserId = getIntent().getStringExtra("groupId");
	    	if(chatType == 2)
				registerGroupListener();
	    }
		// For chat rooms the conversation, adapter and forwarding are not set up here. In that
		// case conversation and chatAdapter stay null for the rest of the screen.
		if(chatType != 3){
			loadConversation();
			initChatAdapter();
			String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
			if(forward_msg_id != null){
				forwardMessage(forward_msg_id);
			}
		}
	}
	
	// Opens the SDK conversation for the chat type and primes it with up to one page of history.
	// If the SDK throws, the activity finishes and returns before touching conversation.
	protected void loadConversation() {
		try {
			if(chatType == 1){
				conversation = EMChatManager.getInstance().getConversationByType(chatUserId,EMConversationType.Chat);
			}else if(chatType == 2){
				conversation = EMChatManager.getInstance().getConversationByType(chatUserId, EMConversationType.GroupChat);
			}else if(chatType == 3){
				conversation = EMChatManager.getInstance().getConversationByType(chatUserId, EMConversationType.ChatRoom);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		// The unread count must be read before markAllMessagesAsRead, which clears it.
		if(conversation.getUnreadMsgCount() > 0){
			hasUnread = true;
		}
		conversation.markAllMessagesAsRead();
		List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		// Pull-to-load is only enabled when some messages are already in memory. loadMoreMessages
		// turns it off again once history runs out.
		if (msgCount > 0) {
			messageList.setPullRefreshEnable(true);
		}
		// Preloads a page when memory holds fewer messages than the database and fewer than one
		// page. For example, with 3 in memory and 50 stored, 20 older messages are loaded before
		// the first one's id. msgId stays null when memory is empty. One-to-one chats use the
		// single-chat loader, and the others use the group loader.
		if(msgCount < conversation.getAllMsgCount() && msgCount < pageSize){
			String msgId = null;
			if(msgs != null && msgs.size()>0){
				msgId = msgs.get(0).getMsgId();
			}
			if(chatType == 1){
				conversation.loadMoreMsgFromDB(msgId, pageSize);
			}else{
				conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
			}
		}
		
		// Closes the screen when this room is destroyed, or when the current user is kicked from
		// it, leaving the room first. It is registered for every chat type that reaches this point
		// and removed in onDestroy.
		chatRoomListener = new EMChatRoomChangeListener(){

			@Override
			public void onChatRoomDestroyed(String roomId, String roomName) {
				if(roomId.equals(chatUserId)){
					finish();
				}
			}

			@Override
			public void onMemberJoined(String roomId, String participant) {
				
			}

			@Override
			public void onMemberExited(String roomId, String roomName,
					String participant) {
				
			}

			@Override
			public void onMemberKicked(String roomId, String roomName,
					String participant) {
				if(roomId.equals(chatUserId)){
					String curUser = EMChatManager.getInstance().getCurrentUser();
					if(curUser.equals(participant)){
						EMChatManager.getInstance().leaveChatRoom(chatUserId);
						finish();
					}
				}
			}
			
		};
		EMChatManager.getInstance().addChatRoomChangeListener(chatRoomListener);
	}

	// The adapter receives the peer's "Face" extra for drawing incoming messages. Touching the
	// list collapses the emoticon and extra-button panels and resets the button pair. It returns
	// false so the list still scrolls and handles clicks.
	protected void initChatAdapter() {
		chatAdapter = new ChatAdapter(ChatActivity.this, chatUserId, myNickName,chatType,getIntent().getStringExtra("Face"));
		messageList.setAdapter(chatAdapter);
		chatAdapter.refreshAndScrollToEnd();
		messageList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				autoHeightLayout.hideAutoView();
				emoticonsBtn.setVisibility(View.VISIBLE);
				keyboardBtn.setVisibility(View.INVISIBLE);
				btnContainer.setVisibility(View.GONE);
				return false;
			}
		});
	}

	// The listener is kept in a field so that onDestroy can remove it.
	protected void registerGroupListener() {
		groupListener = new GroupRemovedListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupListener);
	}

	// Re-sends a stored message by its id. Only text and image messages are handled, and other
	// types are ignored. An image whose local file is gone is sent from its thumbnail path, and an
	// image with no local url is skipped.
	protected void forwardMessage(String forward_msg_id) {
		final EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			sendTextMessage(((TextMessageBody)forward_msg.getBody()).getMessage());
			break;
		case IMAGE:
			ImageMessageBody imageBody = (ImageMessageBody) forward_msg.getBody();
			if (imageBody.getLocalUrl() != null) {
				String filePath = imageBody.getLocalUrl();
				if(!(new File(filePath).exists())){
					filePath = ThumbnailPaths.toThumbnailPath(filePath);
				}
				sendImageMessage(filePath);
			}
			break;
		default:
			break;
		}
	}
	// resultCode 8 from any child screen ends this chat with RESULT_OK, and it is checked before
	// any request code. Request 3 carries message menu actions keyed by the "position" extra. The
	// RESULT_OK block then handles pickers, the camera and the VIP screen.
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 8) {
			setResult(RESULT_OK);
			finish();
		} else {
			if (requestCode == 3) {
				switch (resultCode) {
				case 1: //复制消息 
					// Image messages are copied as "EASEMOBIMG" plus their local path, so that
					// request 11 can recognise the clipboard and resend the image. All other types
					// are copied as the text of a TextMessageBody.
					EMMessage copyMsg = chatAdapter.getMessage(data.getIntExtra("position", -1));
					if(copyMsg.getType() == EMMessage.Type.IMAGE){
						ImageMessageBody imageBody = (ImageMessageBody) copyMsg.getBody();
						clipboardManager.setText("EASEMOBIMG"+imageBody.getLocalUrl());
					}else{
						clipboardManager.setText(((TextMessageBody)copyMsg.getBody()).getMessage());
					}
					break;
				case 2: //删除消息
					// Removes the message from the conversation, scrolls to the row before it, and
					// sets hasUnread so that the conversation list refreshes when the screen
					// closes.
					conversation.removeMessage(chatAdapter.getMessage(data.getIntExtra("position", -1)).getMsgId());
					chatAdapter.scrollToPosition(data.getIntExtra("position", chatAdapter.getCount()) - 1);
					hasUnread = true;
					break;
				case 7:
					// When the video is on disk, it is copied to DCIM/Camera on a worker thread.
					// The dialog, toast and media scan then run back on the UI thread. The
					// substring from the last "/" keeps that slash: "/x/v.mp4" gives "/v.mp4".
					final VideoMessageBody videoBody = (VideoMessageBody) chatAdapter.getMessage(data.getIntExtra("position", -1)).getBody();
					if(new File(videoBody.getLocalUrl()).exists()){
						final String savePath = videoBody.getLocalUrl();
						final String videoName = savePath.substring(savePath.lastIndexOf("/"));
						final String dcimVideoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator+"Camera" + File.separator  + videoName; 
						progressDialog = CommonUtils.showProgressDialog(mContext, R.string.being_save, false);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								FileCopier.copyFile(savePath, dcimVideoPath);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										CommonUtils.dismissDialog(progressDialog);
										CommonUtils.showToast(mContext, "已保存到相册!");
										MediaScannerConnection.scanFile(mContext, new String[]{dcimVideoPath}, null, null);
									}
								});
							}
						}).start();
					}else{
						// When the file is missing, the video is downloaded first. With no local
						// url, the path becomes videoDir plus the URL's last segment plus ".mp4",
						// so ".../abc" becomes videoDir + "abc.mp4". The request sends the SDK
						// access token as a Bearer header, share-secret when the body has one, and
						// an octet-stream Accept header.
						final String video_url = videoBody.getRemoteUrl();
						String vsavePath = videoBody.getLocalUrl();
						if(TextUtils.isEmpty(vsavePath)){
							vsavePath = AppPaths.videoDir + video_url.substring(video_url.lastIndexOf("/")+1) + ".mp4";
						}
						final String videoName = video_url.substring(video_url.lastIndexOf("/"));
						final String dcimVideoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator+"Camera" + File.separator  + videoName+ ".mp4";
						final Map<String, String> maps = new HashMap<String, String>();
						maps.put("Authorization","Bearer " + EMChatManager.getInstance().getAccessToken());
						if(!TextUtils.isEmpty(videoBody.getSecret())){
							maps.put("share-secret",videoBody.getSecret());
						}
						maps.put("Accept", "application/octet-stream");
						final HttpFileManager httpFileMgr = new HttpFileManager(mContext,EMChatConfig.getInstance().getStorageUrl());
						progressDialog = CommonUtils.showProgressDialog(mContext, R.string.being_save, false);
						final String vpath = vsavePath;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// The download starts from the worker thread, so each callback
								// posts its UI steps back with runOnUiThread. On success the file
								// is also copied to DCIM. On error only the progress dialog is
								// dismissed, and no message is shown.
								httpFileMgr.downloadFile(videoBody.getRemoteUrl(), vpath, EMChatConfig.getInstance().APPKEY, maps,new CloudOperationCallback() {
									
									@Override
									public void onSuccess(String result) {
										FileCopier.copyFile(vpath, dcimVideoPath);
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												CommonUtils.dismissDialog(progressDialog);
												CommonUtils.showToast(mContext, "已保存到相册!");
												MediaScannerConnection.scanFile(mContext, new String[]{dcimVideoPath}, null, null);
											}
										});
										
									}
									
									@Override
									public void onProgress(int progress) {
										
									}
									
									@Override
									public void onError(String msg) {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												CommonUtils.dismissDialog(progressDialog);
											}
										});
									}
								});
							}
						}).start();
						
					}
					break;
				default:
					break;
				}
			}

			if (resultCode == RESULT_OK) {
				// Returning from the VIP screen with RESULT_OK reloads the chat permissions, which
				// may unlock the input bar.
				if(requestCode == 185){
					new ChatInfoTask().execute();
				}else if (requestCode == 2) {
					// 清空会话
					EMChatManager.getInstance().clearConversation(chatUserId);
					chatAdapter.refresh(false);		
				} else if (requestCode == 18) { // 发送照片
					// cameraPhotoFile was set by takePhoto before the camera opened. The photo is
					// sent only when the camera actually wrote that file. moreClick then toggles
					// the extra-button panel.
					if (cameraPhotoFile != null && cameraPhotoFile.exists()) {
						sendImageMessage(cameraPhotoFile.getAbsolutePath());
						MediaScannerConnection.scanFile(mContext, new String[]{cameraPhotoFile.getAbsolutePath()}, null, null);
						moreClick(moreBtn);
					}

				} else if (requestCode == 23) { // 发送视频
					// Duration arrives in milliseconds and is sent in whole seconds, so 15500
					// becomes 15. A JPEG thumbnail at quality 100 is written to imageDir as
					// "thvideo" plus the current millis, with the app's video icon used when no
					// frame can be taken. The stream is closed and the bitmap recycled in finally,
					// and the message is sent even if writing the thumbnail failed.
					int duration = data.getIntExtra("Duration", 0);
					String videoFilePath = data.getStringExtra("Video_path");
					File file = new File(AppPaths.imageDir,"thvideo"
							+ System.currentTimeMillis());
					FileOutputStream fos = null;
					Bitmap bitmap = null;
					try {  
						if(!file.getParentFile().exists()){
							file.getParentFile().mkdirs();
						}
						bitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath,
								3);
						if (bitmap == null) {
							 bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_panel_video_icon);
						}
				        fos = new FileOutputStream(file);
				        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);				              
				      
			        } catch (Exception e) {
			                 e.printStackTrace();  
			        }finally{
			        	   if(fos!=null){
			        		   try {
							    fos.close();
			        		   	} catch (IOException e) {
			        		   		e.printStackTrace();
			        		   	}
								}
			        	   if (bitmap != null) {
			        		   bitmap.recycle();
			        	   }
				      }
					sendVideoMessage(videoFilePath,file.getAbsolutePath(), duration/1000);
					moreClick(moreBtn);
				} else if (requestCode == 101) { // 发送本地图片
					Bundle bundle = null;
					// Each selected PicInfo is sent as its own image message. pickAlbumImages asks
					// the album screen for up to 4 pictures.
					if (data != null && (bundle = data.getExtras()) != null){
						ArrayList<PicInfo> imagesList = bundle.getParcelableArrayList("Images");
						if (imagesList != null) {
							sendImageMessages(imagesList);
							moreClick(moreBtn);
						} 
					}
					
				} else if (requestCode == 24) { // 发送选中的文件
					if (data != null) {
						Uri uri = data.getData();
						if (uri != null) {
							sendFileMessage(uri);
							moreClick(moreBtn);
						}
					}
					
				}else if (requestCode == 4) { // 地图
					// Latitude and longitude default to 0 when missing. A location is sent only
					// with a non-empty Address, and otherwise a toast reports that none could be
					// found.
					double latitude = data.getDoubleExtra("Latitude", 0);
					double longitude = data.getDoubleExtra("Longitude", 0);
					String locationAddress = data.getStringExtra("Address");
					if (locationAddress != null && !locationAddress.equals("")) {
						moreClick(moreBtn);
						sendLocationMessage(latitude, longitude,"", locationAddress);
					} else {
						CommonUtils.showToast(mContext, R.string.unable_to_get_loaction);
					}

				} else if (requestCode == 11) { 
					// 粘贴
					if (!TextUtils.isEmpty(clipboardManager.getText())) {
						// Only clipboard text that starts with the image prefix written by the
						// copy action is acted on. The prefix is stripped to leave the local path,
						// which is then resent as an image.
						String pasteText = clipboardManager.getText().toString();
						if (pasteText.startsWith("EASEMOBIMG")) {
							String imagePath = pasteText.replace("EASEMOBIMG", "");
							sendImageMessage(imagePath);
						}
					}
				}else if (requestCode == 25){
					// Blacklists the sender of the message at "position", through blockUser.
					blockUser(chatAdapter.getMessage(data.getIntExtra("position", -1)).getFrom());
				} else {
					// Any other request that returns RESULT_OK refreshes the list and passes
					// RESULT_OK up, but only when the conversation holds messages.
					if (conversation.getMsgCount() > 0) {
						chatAdapter.refresh(false);
						setResult(RESULT_OK);
					}
				}

			}
		}
	}
	
	// Shared click handler for the send, attachment, emoticon, keyboard, video and live buttons.
	// Each attachment button first asks for its runtime permission through Acp, and a denial does
	// nothing.
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_send) {
			// The text is read before sendTextMessage clears the box, so the same content also
			// reaches SendTextTask. That task runs only for peer ids from 100 to 1000 inclusive.
			String content = messageInput.getText().toString();
			sendTextMessage(content);
			if(peerUserId >= 100 && peerUserId <= 1000){
				new SendTextTask().execute(content);
			}
		} else if (id == R.id.btn_take_picture) {
			Acp.getInstance(mContext).request(new AcpOptions.Builder()
    				.setPermissions(new String[]{Manifest.permission.CAMERA})
    				.setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
    				.setRationalMessage(mContext.getString(R.string.ration_msg_camera))
    				.build(), new AcpListener() {
    			@Override
    			public void onGranted() {
    				takePhoto();
    			}
        		@Override
        		public void onDenied(List<String> permissions) {
        			
        		}
        	});
			
		} else if (id == R.id.btn_picture) {
			Acp.getInstance(mContext).request(new AcpOptions.Builder()
    				.setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
    				.setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
    				.setRationalMessage(mContext.getString(R.string.ration_msg_storage))
    				.build(), new AcpListener() {
    			@Override
    			public void onGranted() {
    				pickAlbumImages();
    			}
        		@Override
        		public void onDenied(List<String> permissions) {
        			
        		}
        	});
			
		} else if (id == R.id.btn_location) {
			Acp.getInstance(mContext).request(new AcpOptions.Builder()
    				.setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
    				.setDeniedMessage(getResources().getString(R.string.denied_msg_location))
    				.setRationalMessage(getResources().getString(R.string.ration_msg_location))
    				.build(), new AcpListener() {
    			@Override
    			public void onGranted() {
    				startActivityForResult(new Intent(mContext,LocationActivity.class),4);
    			}
        		@Override
        		public void onDenied(List<String> permissions) {
        			
        		}
        	});
			
		} else if (id == R.id.iv_emoticons) {
			// Opens the emoticon panel in place of the keyboard and hides the "new" badge. The
			// server's newEmojiFlag is stored, so applyChatInfo keeps the badge hidden until the
			// server reports a different value.
			emoticonsBtn.setVisibility(View.INVISIBLE);
			keyboardBtn.setVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.GONE);
			autoHeightLayout.showAutoView();
			CommonUtils.hideSoftInput(mContext);
			emojiNewIcon.setVisibility(View.GONE);
			if(newEmojiFlag != 0){
				settingPrefs.edit().putInt(PreferenceKeys.keyNewEmoji, newEmojiFlag).commit();
			}
		} else if(id == R.id.iv_keyboard) {
			// Switches back to the soft keyboard and closes the extra-button panel.
			emoticonsBtn.setVisibility(View.VISIBLE);
			keyboardBtn.setVisibility(View.INVISIBLE);
			btnContainer.setVisibility(View.GONE);
			CommonUtils.showSoftInput2(messageInput);
		} else if(id == R.id.btn_video) {
			Acp.getInstance(mContext).request(new AcpOptions.Builder()
    				.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    				.setDeniedMessage(mContext.getString(R.string.denied_msg_camera_storage))
    				.setRationalMessage(mContext.getString(R.string.ration_msg_camera_storage))
    				.build(), new AcpListener() {
    				@Override
    				public void onGranted() {
    					// Results come back as request 23, where a thumbnail is made and the video
    					// is sent.
    					Intent videoIntent = new Intent(ChatActivity.this,ImageVideoGridActivity.class);
    					startActivityForResult(videoIntent,23);
    				}
		
    				@Override
    				public void onDenied(List<String> permissions) {}  
			});
			
        } else if(id == R.id.btn_live) {
        	Acp.getInstance(mContext).request(new AcpOptions.Builder()
    				.setPermissions(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
    				.setDeniedMessage(mContext.getString(R.string.denied_msg_camera_audio))
    				.setRationalMessage(mContext.getString(R.string.ration_msg_camera_audio))
    				.build(), new AcpListener() {
    				@Override
    				public void onGranted() {
    					Intent intent = new Intent(mContext, LiveActivity.class);
    					// One-to-one chats pass the peer id and Live_for 1. Groups and rooms pass
    					// groupId instead. Live_type 1 is sent in both cases.
    					if(chatType == 1){
    				        intent.putExtra("PersonID", peerUserId);
    				        intent.putExtra("Live_for", 1);
    					}else{
    						intent.putExtra("GroupId", groupId);
    					}
    					intent.putExtra("Live_type", 1);
        		        startActivity(intent); 
    				}
		
    			@Override
    			public void onDenied(List<String> permissions) {}  
			});
			
        }
	}
	
	// Needs mounted external storage, and otherwise shows a toast. The photo file is named by the
	// current milliseconds under imageDir, and its folder is created first. The camera writes to
	// that file, and request 18 reads it back through cameraPhotoFile.
	public void takePhoto() {
		if (!CommonUtils.isSdCardMounted()) {
			CommonUtils.showToast(mContext, R.string.sd_card_does_not_exist_can_not_photograph);
			return;
		}
		cameraPhotoFile = new File(AppPaths.imageDir,System.currentTimeMillis() + ".jpg");
		cameraPhotoFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraPhotoFile)),
				18);
	}
	
	// PicCount 4 limits the album picker to four images. Its result returns as request 101.
	public void pickAlbumImages() {
		Intent intent = new Intent(mContext,AlbumImageGridActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("PicCount", 4);
		intent.putExtras(bundle);
		startActivityForResult(intent, 101);
	}
	
	// Empty content does nothing. One-to-one messages keep the SDK's default chat type, while
	// groups and rooms set theirs and add the sender's Face. Clearing the input afterwards also
	// swaps the send button back to more, through the text watcher. Any exception posts a "send
	// failed" toast to the UI thread.
	private void sendTextMessage(String content) {
		int length = content.length();
		try {
			if (length > 0) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				if (chatType == 2){
					message.setChatType(ChatType.GroupChat);
					message.setAttribute("Face", myFace);
				}
				else if(chatType == 3){
					message.setChatType(ChatType.ChatRoom);
					message.setAttribute("Face", myFace);
				}
				message.setAttribute("NickName", myNickName);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				TextMessageBody txtBody = new TextMessageBody(content);
				message.addBody(txtBody);
				message.setReceipt(chatUserId);
				conversation.addMessage(message);
				chatAdapter.refreshAndScrollToEnd();
				messageInput.setText("");
				setResult(RESULT_OK);
			}
		} catch (Exception e) {
			 runOnUiThread(new Runnable() {
					public void run() {
					    CommonUtils.showToast(mContext, "发送失败");
					    }
			});
			e.printStackTrace();
		}
	}
	
	// Builds a text message the same way as sendTextMessage, and also attaches the pack id as pid
	// and the emoticon name as eid. Its caller always passes non-empty placeholder text, so the
	// length check passes. It also empties messageInput.
	private void sendEmojiMessage(String content,String pkgId,String eid) {
		int length = content.length();
		try {
			if (length > 0) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				if (chatType == 2){
					message.setChatType(ChatType.GroupChat);
					message.setAttribute("Face", myFace);
				}
				else if(chatType == 3){
					message.setChatType(ChatType.ChatRoom);
					message.setAttribute("Face", myFace);
				}
				message.setAttribute("NickName", myNickName);
				message.setAttribute("pid", pkgId);
				message.setAttribute("eid", eid);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				TextMessageBody txtBody = new TextMessageBody(content);
				message.addBody(txtBody);
				message.setReceipt(chatUserId);
				conversation.addMessage(message);
				chatAdapter.refreshAndScrollToEnd();
				messageInput.setText("");
				setResult(RESULT_OK);
			}
		} catch (Exception e) {
			 runOnUiThread(new Runnable() {
					public void run() {
					    CommonUtils.showToast(mContext, "发送失败");
					    }
			});
			e.printStackTrace();
		}
	}
	
	// Sends only when the recorded file exists. length is the recorder's duration as text, parsed
	// back to an int. A parse failure or an SDK error shows a toast. fileName and isResend do not
	// affect the message built here.
	private void sendVoiceMessage(String filePath, String fileName, String length,boolean isResend) {
		File file = new File(filePath);
		if (file.exists()) {
			try {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
				if (chatType == 2){
					message.setChatType(ChatType.GroupChat);
					message.setAttribute("Face", myFace);
				}
				else if(chatType == 3){
					message.setChatType(ChatType.ChatRoom);
					message.setAttribute("Face", myFace);
				}
				message.setAttribute("NickName", myNickName);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				message.setReceipt(chatUserId);
				int len = Integer.parseInt(length);
				VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
				message.addBody(body);
				conversation.addMessage(message);
				chatAdapter.refreshAndScrollToEnd();
				setResult(RESULT_OK);
			} catch (Exception e) {
				CommonUtils.showToast(mContext, "发送失败");
				e.printStackTrace();
			}

		}
	}
	
	// Only IllegalArgumentException is caught. The adapter is set on the list again before it is
	// refreshed and scrolled to the end.
	private void sendImageMessage(String imagePath) {	
		String toChatUsername = chatUserId;
		try {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
			if (chatType == 2){
				message.setChatType(ChatType.GroupChat);
				message.setAttribute("Face", myFace);
			}
			else if(chatType == 3){
				message.setChatType(ChatType.ChatRoom);
				message.setAttribute("Face", myFace);
			}
			message.setAttribute("NickName", myNickName);
			message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
			message.setReceipt(toChatUsername);
			ImageMessageBody body = new ImageMessageBody(new File(imagePath));
			message.addBody(body);
			conversation.addMessage(message);
			messageList.setAdapter(chatAdapter);
			chatAdapter.refreshAndScrollToEnd();
			setResult(RESULT_OK);
		} catch (IllegalArgumentException e) {
			CommonUtils.showToast(mContext, "发送失败");
			e.printStackTrace();
		}
	}
	
	// All images are created inside one try block. If the second of three throws, the first stays
	// in the conversation, a toast appears, and the refresh and RESULT_OK are skipped.
	private void sendImageMessages(ArrayList<PicInfo> imagesList) {	
		String toChatUsername = chatUserId;
		try {
			for (PicInfo picInfo : imagesList) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
				if (chatType == 2){
					message.setChatType(ChatType.GroupChat);
					message.setAttribute("Face", myFace);
				}
				else if(chatType == 3){
					message.setChatType(ChatType.ChatRoom);
					message.setAttribute("Face", myFace);
				}
				message.setAttribute("NickName", myNickName);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				message.setReceipt(toChatUsername);
				ImageMessageBody body = new ImageMessageBody(new File(picInfo.getPath()));
				message.addBody(body);
				conversation.addMessage(message);
			}
			messageList.setAdapter(chatAdapter);
			chatAdapter.refreshAndScrollToEnd();
			setResult(RESULT_OK);
		} catch (IllegalArgumentException e) {
			CommonUtils.showToast(mContext, "发送失败");
			e.printStackTrace();
		}
	}
	
	// vlen is the duration in seconds, and the size is the video file's length in bytes. Nothing
	// is sent when the video file is missing.
	private void sendVideoMessage(String videoPath, String localThumb,int vlen) {
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
			try {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
				if (chatType == 2){
					message.setChatType(ChatType.GroupChat);
					message.setAttribute("Face", myFace);
				}
				else if(chatType == 3){
					message.setChatType(ChatType.ChatRoom);
					message.setAttribute("Face", myFace);
				}
				message.setAttribute("NickName", myNickName);
				message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
				message.setReceipt(chatUserId);
				VideoMessageBody videoBody = new VideoMessageBody(videoFile, localThumb, vlen, videoFile.length());
				message.addBody(videoBody);
				conversation.addMessage(message);
				messageList.setAdapter(chatAdapter);
				chatAdapter.refreshAndScrollToEnd();
				setResult(RESULT_OK);
			} catch (Exception e) {
				CommonUtils.showToast(mContext, "发送失败");
				e.printStackTrace();
			}

		}
	}

	// Exceptions are only logged, and no toast appears for a failed location send.
	private void sendLocationMessage(double latitude, double longitude,String imagePath, String locationAddress) {
		try {			
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.LOCATION);
			if (chatType == 2){
				message.setChatType(ChatType.GroupChat);
				message.setAttribute("Face", myFace);
			}
			else if(chatType == 3){
				message.setChatType(ChatType.ChatRoom);
				message.setAttribute("Face", myFace);
			}
			message.setAttribute("NickName", myNickName);
			message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
			LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
			message.addBody(locBody);
			message.setReceipt(chatUserId);
			conversation.addMessage(message);
			messageList.setAdapter(chatAdapter);
			chatAdapter.refreshAndScrollToEnd();
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// Content URIs are resolved to a path through the "_data" column, and file URIs use their
	// path. Any other scheme, or a missing file, shows "file does not exist". The size limit is 10
	// * 1024 * 1024 = 10,485,760 bytes, and a larger file is refused with a toast.
	private void sendFileMessage(Uri uri){
		String filePath = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;

            try {
                cursor = getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
		File file = filePath != null ? new File(filePath) : null;
		if (file == null || !file.exists()) {
		    CommonUtils.showToast(mContext, R.string.file_does_not_exist);
			return;
		}
		//大于10M提示
		if (file.length() > 10 * 1024 * 1024) {
		    CommonUtils.showToast(mContext, R.string.the_file_is_not_greater_than_10_m);
			return;
		}
		
		 EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		if (chatType == 2){
			message.setChatType(ChatType.GroupChat);
			message.setAttribute("Face", myFace);
		}
		else if(chatType == 3){
			message.setChatType(ChatType.ChatRoom);
			message.setAttribute("Face", myFace);
		}
		message.setAttribute("NickName", myNickName);
		message.setAttribute("VIP", userPrefs.getInt("VIP", 0) + "");
		String to = chatUserId;
		message.setReceipt(to);
		NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
		message.addBody(body);
		conversation.addMessage(message);
		messageList.setAdapter(chatAdapter);
		chatAdapter.refreshAndScrollToEnd();
		setResult(RESULT_OK);
	}

	// Resets the message at index to the CREATE status and scrolls the adapter to it. It does not
	// call any of the send methods itself.
	public void resendMessage(int index) {
		conversation.getMessage(index).status = EMMessage.Status.CREATE;
		chatAdapter.scrollToPosition(index);
	}

	// Hides the text input and every panel and shows the press-to-speak button. RECORD_AUDIO is
	// requested here, but both callbacks are empty, so recording failures are reported later by
	// VoiceTouchListener.
	public void setModeVoice(View view) {
		inputLayout.setVisibility(View.GONE);
		autoHeightLayout.hideAutoView();
		view.setVisibility(View.GONE);
		emoticonsLayout.setVisibility(View.GONE);
		keyboardModeBtn.setVisibility(View.VISIBLE);
		sendBtn.setVisibility(View.GONE);
		moreBtn.setVisibility(View.VISIBLE);
		pressToSpeakBtn.setVisibility(View.VISIBLE);
		emoticonsBtn.setVisibility(View.VISIBLE);
		keyboardBtn.setVisibility(View.INVISIBLE);
		btnContainer.setVisibility(View.GONE);
		Acp.getInstance(mContext).request(new AcpOptions.Builder()
				.setPermissions(new String[]{Manifest.permission.RECORD_AUDIO})
				.setDeniedMessage(mContext.getString(R.string.denied_msg_audio))
				.setRationalMessage(mContext.getString(R.string.ration_msg_audio))
				.build(), new AcpListener() {  
                 @Override
                 public void onGranted() {

                 }
                 @Override
                 public void onDenied(List<String> permissions) {
                	 
                 }  
             });
	}

	// Restores the text input. Whether send or more shows depends on whether the box still holds
	// text, which matches the text watcher's rule.
	public void setModeKeyboard(View view) {
		emoticonsLayout.setVisibility(View.VISIBLE);
		inputLayout.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
		voiceModeBtn.setVisibility(View.VISIBLE);
		messageInput.requestFocus();
		pressToSpeakBtn.setVisibility(View.GONE);
		if (TextUtils.isEmpty(messageInput.getText())) {
			moreBtn.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.GONE);
		} else {
			moreBtn.setVisibility(View.GONE);
			sendBtn.setVisibility(View.VISIBLE);
		}

	}


	// Toggles the extra-button panel in three cases. If it is hidden, the emoticon view is closed
	// and the panel shown. If it is shown while the face panel is visible, the face panel is
	// closed and the button pair reset. Otherwise the panel is hidden.
	public void moreClick(View view) {
		if (btnContainer.getVisibility() == View.GONE) {
			System.out.println("more gone");
			autoHeightLayout.hideAutoView();
			btnContainer.setVisibility(View.VISIBLE);
		} else {
			if (faceContainer.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.GONE);
				btnContainer.setVisibility(View.VISIBLE);
				emoticonsBtn.setVisibility(View.VISIBLE);
				keyboardBtn.setVisibility(View.INVISIBLE);
			} else {
				btnContainer.setVisibility(View.GONE);
			}
		}

	}

	public void editClick(View v) {
		btnContainer.setVisibility(View.GONE);
		emoticonsBtn.setVisibility(View.VISIBLE);
		keyboardBtn.setVisibility(View.INVISIBLE);
	}

	// Listener removal is wrapped in try so that a failure in the SDK does not break activity
	// teardown. Each listener is removed only if it was created.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		try {
			if (groupListener != null) {
				EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
			}
			if (chatRoomListener != null) {
				EMChatManager.getInstance().removeChatRoomChangeListener(chatRoomListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws messages that changed while the screen was hidden. The event listener registered
		// just after is removed again in onStop.
		if (chatAdapter != null) {
			chatAdapter.refresh(false);
		}
		GroupInviteManager.getInstance(mContext).addActivity(this);
		EMChatManager.getInstance().registerEventListener(this,new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,EMNotifierEvent.Event.EventOfflineMessage,EMNotifierEvent.Event.EventDeliveryAck,EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	protected void onStop() {
		super.onStop();
		GroupInviteManager.getInstance(mContext).removeActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}
	// Releases the wake lock, stops voice playback, and throws away a recording in progress, so
	// that leaving mid-press never sends a partial voice message.
	@Override
	protected void onPause() {
		super.onPause();
		if(wakeLock.isHeld())
			wakeLock.release();
		if(VoicePlayer.playing && VoicePlayer.current != null){
			VoicePlayer.current.stopPlaying();
		}
		if(voiceRecorder.isRecording()){
			voiceRecorder.discardRecording();
			recordingContainer.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 加入到黑名单
	 * @param username
	 */
	private void blockUser(String username){
		// Blacklists the user through the contact manager, with true as the second argument. A
		// failure shows a toast and is logged.
		try {
			EMContactManager.getInstance().addUserToBlackList(username, true);
		} catch (EaseMobException e) {
			CommonUtils.showToast(mContext, R.string.shield_failed);
			e.printStackTrace();
		}
	}
	public void back(View view) {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// Compares the new intent's "userId" with this chat. An intent without that extra, such as
		// one for a group, gives null and so always restarts the screen with the new intent.
		if (chatUserId.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}
	
	/**
	 * 获取当前聊天的id
	 * @return
	 */
	public String getChatUserId(){
		return chatUserId;
	}
	
	/**
	 * 获取聊天列表
	 * @return
	 */
	public ListView getMessageList(){
		return messageList;
	}
	
	/**
	 * 插入@信息
	 * @param name
	 */
	public void insertAtMention(String name){
		// Inserts "@name " at the cursor position, then brings up the keyboard.
		messageInput.getEditableText().insert(messageInput.getSelectionStart(), "@"+name+" ");
		// 弹出键盘
		CommonUtils.showSoftInput2(messageInput);
	}

 // Back closes the emoticon panel first, then the extra-button panel. Only after both are closed
 // does it refresh the conversation list and finish. Key repeats are passed to the default
 // handling.
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
     if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         if (faceContainer.getVisibility() == View.VISIBLE) {
        	    faceContainer.setVisibility(View.GONE);
        	    emoticonsBtn.setVisibility(View.VISIBLE);
        		keyboardBtn.setVisibility(View.INVISIBLE);
	         } else if (btnContainer.getVisibility() == View.VISIBLE) {
	        	 btnContainer.setVisibility(View.GONE);
			 } else {
	            super.onBackPressed();
	            if (ConversationActivity.getInstance() != null) {
		        	  ConversationActivity.getInstance().refreshConversation(chatUserId,hasUnread);
		        }
	            finish();
	        }
             return true;
     }else{
    	 return super.onKeyDown(keyCode, event);
     }
 }
 
	// Handles SDK events that were registered in onResume. Group messages match this chat by
	// recipient and all others by sender. Messages for another chat go to MainTabActivity. The
	// list jumps to the end only when the last or second-to-last row is showing: with 30 rows, a
	// last visible position of 29 or 28. Delivery and read acks redraw without scrolling.
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: 
		{
			EMMessage message = (EMMessage) event.getData();
			String username = null;
			if(message.getChatType() == ChatType.GroupChat){
				username = message.getTo();
			}else{
				username = message.getFrom();
			}
			if (getChatUserId().equals(username)){
				runOnUiThread(new Runnable() {
		            public void run() {
		            	if (messageList.getLastVisiblePosition() == messageList.getCount() - 1 || messageList.getLastVisiblePosition() == messageList.getCount() - 2) {
							chatAdapter.refresh(true);
						}else{
							chatAdapter.refresh(false);
						}
		            }
		        });
			}else{
				if (MainTabActivity.getInstance() != null) {
					MainTabActivity.getInstance().notifyConversation(message);
	            }
			}
			break;
		}
		case EventDeliveryAck:
			runOnUiThread(new Runnable() {
	            public void run() {
					chatAdapter.refresh(false);
	            }
	        });
			break;
		case EventReadAck:
			runOnUiThread(new Runnable() {
	            public void run() {
					chatAdapter.refresh(false);
	            }
	        });
			break;
		default:
			break;
		}
	}
	// Loads only when the first row is visible and no load is pending, and otherwise just ends the
	// refresh spinner. It fetches up to pageSize messages older than the adapter's first message.
	// Scrolling to the number loaded keeps the old top message in place, so after 20 are loaded it
	// sits at position 20. Fewer than a page, or none, turns pull-to-load off.
	@Override
	public void loadMoreMessages() {
		if(messageList.getFirstVisiblePosition()!=0||isLoadingMore){
			messageList.onRefreshComplete();
			return;
		}
		isLoadingMore = true;
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				List<EMMessage> inMessages = null;
				try {
					if(chatType == 1){
						inMessages = conversation.loadMoreMsgFromDB(chatAdapter.getMessage(0).getMsgId(),pageSize);
					}else{
						inMessages = conversation.loadMoreGroupMsgFromDB(chatAdapter.getMessage(0).getMsgId(),pageSize);
					}
				} catch (Exception e1) {
					// Any exception from the loaders clears the flag and stops the spinner, so a
					// later pull can try again.
					isLoadingMore = false;
					messageList.onRefreshComplete();
					return;
				}
				if (inMessages.size() > 0) {
					chatAdapter.scrollToPosition(inMessages.size());
					if (inMessages.size() != pageSize) {
						messageList.setPullRefreshEnable(false);
					}
				} else {
					messageList.setPullRefreshEnable(false);
				}
				isLoadingMore = false;
				messageList.onRefreshComplete();
			}
			
		}, loadDelay);
	}
	
	private void showCertificateDialog(){
		// The message text is the server's notice. The positive button only cancels, and the
		// negative one opens EditMyInfoActivity.
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
	    builder.setMessage(chatSingleInfo.getNotice())
	           .setTitle(R.string.tip)
	           .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	  dialog.dismiss();
	               }
	           })
	           .setNegativeButton(R.string.go_certificate, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.dismiss();
	            	   Intent intent = new Intent(mContext, EditMyInfoActivity.class);
	         	       startActivity(intent);
	               }
	           });
	    builder.create().show();
	}
	
	private void showVipDialog(){
		// Uses a custom layout filled with the server's title and notice. The dialog is stored in
		// dialogPanel so that the button listeners can dismiss it. Opening VIP uses request 185,
		// and a RESULT_OK from that screen reloads the chat permissions.
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View dialogLayout = inflater.inflate(R.layout.view_dlg_edit_panel,null);
		builder.setView(dialogLayout);
		TextView titleText = (TextView)dialogLayout.findViewById(R.id.tv_title);
		TextView subTitleText = (TextView)dialogLayout.findViewById(R.id.tv_sub_title);
		titleText.setText(chatSingleInfo.getTitle());
		subTitleText.setText(chatSingleInfo.getNotice());
		Button confirmBtn = (Button)dialogLayout.findViewById(R.id.btn_confirm);
		confirmBtn.setText(R.string.open_vip);
		confirmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogPanel.dismiss();
				Intent intent = new Intent(mContext, VIPTypeActivity.class);
		        startActivityForResult(intent,185);
			}
		});
		dialogLayout.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogPanel.dismiss();
			}
		});
		dialogPanel = builder.create();
		dialogPanel.show();
	}
	
	/**
     * 显示拒绝对话框
     */
    private void showRefuseDialog() {
    	// The negative button confirms and starts MeetStatusTask. operationType was already set to
    	// -1 by the refuse button.
    	AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
    	builder.setMessage(mContext.getResources().getString(R.string.dialog_refuse))
		        .setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	  dialog.dismiss();
		           }
		        }).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		dialog.dismiss();
		        		new MeetStatusTask().execute();
		        	}
		        });
	    builder.create().show();
    }
    
    /**
     * 显示接受对话框
     */
    private void showAcceptDialog() {
    	// Confirming starts MeetStatusTask with the accept value that the accept button set.
    	AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(mContext.getResources().getString(R.string.dialog_accept))
		        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	  dialog.dismiss();
		           }
		        }).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		dialog.dismiss();
		        		new MeetStatusTask().execute();
		        	}
		        });
	    builder.create().show();
    }
    
    
// Sends the accept or refuse decision for this peer and updates the panels to match. The reply is
// kept in meetReply and meetCall, which the background step fills before onPostExecute reads them.
private class MeetStatusTask extends AsyncTask<String, Void, Integer> {
		
        protected void onPreExecute() {
        	super.onPreExecute();
        }
        
        protected Integer doInBackground(String... params) {
            return requestMeetStatus(params);
        }

        protected void onPostExecute(Integer result) {
        	applyMeetStatus(result);
        }

        protected Integer requestMeetStatus(String...params) {
        	
        	meetCall = WebApi.getUserReply(myUserId, peerUserId, operationType);
        	meetReply = meetCall.getInfo();
	        return meetCall.resultCode;
        }
        
        /**
         * Any positive result hides the accept and refuse buttons. A chat flag of -2 shows the
         * blocked text, 1 opens the input bar, and any other value shows the cover panel. After a
         * refusal, the history is also cleared and the conversation row refreshed with unread set
         * to true.
         */
        protected void applyMeetStatus(Integer result) {
        	if(result > 0){
        		acceptBtn.setVisibility(View.GONE);
    		    refuseBtn.setVisibility(View.GONE);
    		    if(meetReply.getChatFlag() == -2){
	    			cannotChatLayout.setVisibility(View.VISIBLE);
	    			cannotDesText.setText(meetReply.getChatDes());
			    }else if(meetReply.getChatFlag() == 1){
	    			 cannotChatLayout.setVisibility(View.GONE);
			         chatBottomLayout.setVisibility(View.VISIBLE);
			    }else{
			    	coverPanel.setVisibility(View.VISIBLE);
			    }
		        if(operationType == -1){
		        	//删除历史记录
		        	EMChatManager.getInstance().clearConversation(chatUserId);
		        	if (ConversationActivity.getInstance() != null) {
			        	  ConversationActivity.getInstance().refreshConversation(chatUserId,true);
			          	}
				    chatAdapter.refresh(false);
		        }
        	}
        }
        
}

// Asks the web API for this peer's chat permissions. The result sets the input hint, the "new
// emoticon" badge and the panels.
private class ChatInfoTask extends AsyncTask<String, Void, Integer> {
	
    
    protected Integer doInBackground(String... params) {
        return requestChatInfo(params);
    }

    protected void onPostExecute(Integer result) {
    	applyChatInfo(result);
    }

    protected Integer requestChatInfo(String...params) {
    	// type is "1" only when the market_type resource equals the fixed market string here, and
    	// is empty otherwise.
    	String type = ("oppo").equals(marketType)?"1":"";
    	chatInfoCall = WebApi.getUserDistance(myUserId, peerUserId, type);
    	chatSingleInfo = chatInfoCall.getInfo();
        return chatInfoCall.resultCode;
    }
    
    protected void applyChatInfo(Integer result) {
    	// Skipped when the screen is already finishing. A chat flag of -2 shows the blocked text.
    	// -1 also shows the accept and refuse buttons. 1 opens the input bar, and any other value
    	// shows the cover panel. A result of -999 while the network is unavailable closes the
    	// screen.
    	if(!isFinishing()){
	    	if(result > 0){
	    		newEmojiFlag = chatSingleInfo.getNewEmoji();
	    		messageInput.setHint(chatSingleInfo.getRemind());
	    		if(newEmojiFlag == settingPrefs.getInt(PreferenceKeys.keyNewEmoji, 0)){
	    			emojiNewIcon.setVisibility(View.GONE);
	    		}else{
	    			emojiNewIcon.setVisibility(View.VISIBLE);
	    		}
			    if(chatSingleInfo.getChatFlag() == -2){
				    cannotChatLayout.setVisibility(View.VISIBLE);
				    cannotDesText.setText(chatSingleInfo.getChatDes());
			    }else if(chatSingleInfo.getChatFlag() == -1){
	   	        	cannotChatLayout.setVisibility(View.VISIBLE);
	   	        	cannotDesText.setText(chatSingleInfo.getChatDes());
		        	acceptBtn.setVisibility(View.VISIBLE);
		        	refuseBtn.setVisibility(View.VISIBLE);
		        }else if(chatSingleInfo.getChatFlag() == 1){
		        	 cannotChatLayout.setVisibility(View.GONE);
			         chatBottomLayout.setVisibility(View.VISIBLE);
		        }else{
		        	coverPanel.setVisibility(View.VISIBLE);
		        }
	        }else if(result == -999 && !CommonUtils.isNetworkAvailable(mContext)){
	        	ChatActivity.this.finish();
	        }
    	}
    }
	        
}

/**
 * 监听被移出群、群解散
 *
 */
class GroupRemovedListener extends GroupReomveListener {

	/**
	 * Reacts only when the removed group is this chat. It then shows a toast, closes the screen,
	 * and removes the conversation row on the UI thread.
	 */
	@Override
	public void onUserRemoved(final String groupId, String groupName) {
		if (chatUserId.equals(groupId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CommonUtils.showToast(mContext, R.string.you_are_removed_from_group);
					if (chatUserId.equals(groupId)) {
						finish();
					}
					if(ConversationActivity.getInstance() != null){
						ConversationActivity.getInstance().removeConversation(groupId);
					}
				}
			});
		}
	}

	@Override
	public void onGroupDestroy(final String groupId, String groupName) {
		// Same handling as a removal, with a message saying the group was deleted.
		if (chatUserId.equals(groupId)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CommonUtils.showToast(mContext, R.string.the_current_group_is_deleted);
					if (chatUserId.equals(groupId)) {
						finish();
					}
					if(ConversationActivity.getInstance() != null){
						ConversationActivity.getInstance().removeConversation(groupId);
					}
				}
			});
		}
	}

}

// Posts the sent text for this peer to the web API in the background. The result code is returned
// but never shown to the user.
private class SendTextTask extends AsyncTask<String, Void, Integer> {

	@Override
	protected Integer doInBackground(String... params) {
		return requestSendText(params);
	}
	
	protected Integer requestSendText(String... params){
		sendTextCall = WebApi.sendUserSay(myUserId, peerUserId, params[0]);
		return sendTextCall.resultCode;
	}
}

// Unmutes music and, when the music service is running, sends it PlayStatus 3. This undoes what
// ACTION_DOWN in VoiceTouchListener does.
private void restoreMusic() {
	CommonUtils.setMusicMuted(mContext, false);
	if(MusicPlayService.getInstance() != null){
		Intent resumeIntent = new Intent();
		resumeIntent.setClass(mContext, MusicPlayService.class);
		resumeIntent.setPackage(mContext.getPackageName());
		resumeIntent.putExtra("PlayStatus", 3);
		mContext.startService(resumeIntent);
	}
}

class VoiceTouchListener implements OnTouchListener {
	/**
	 * Records while the button is held. A finger above the button's top edge (getY below 0) means
	 * cancel: press, slide up to y -30 and release, and the recording is discarded. Returning
	 * false from ACTION_DOWN, on missing storage or a failed start, tells Android not to send the
	 * rest of the gesture here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Music is muted and the service is sent PlayStatus 2 while recording. The ACTION_UP
			// branch, or a failed start below, unmutes it and sends PlayStatus 3.
			CommonUtils.setMusicMuted(mContext, true);
			if(MusicPlayService.getInstance() != null){
			    Intent pauseIntent = new Intent();
	            pauseIntent.setClass(mContext, MusicPlayService.class);
	            pauseIntent.setPackage(mContext.getPackageName());
	            pauseIntent.putExtra("PlayStatus", 2);
	            mContext.startService(pauseIntent);
			}
			if (!CommonUtils.isSdCardMounted()) {
				CommonUtils.showToast(mContext, R.string.send_voice_need_sdcard_support);
				restoreMusic();
				return false;
			}
			try {
				talkText.setText(R.string.button_releasetotalk);
				v.setPressed(true);
				// Keeps the screen on while recording. Every exit path releases the lock if it is
				// held.
				wakeLock.acquire();
				// Stops any voice message that is playing before the microphone opens.
				if (VoicePlayer.playing) 
			        VoicePlayer.current.stopPlaying();
				recordingContainer.setVisibility(View.VISIBLE);
				recordingHint.setText(getString(R.string.move_up_to_cancel));
				recordingHint.setBackgroundColor(Color.TRANSPARENT);
				voiceRecorder.startRecording(null, chatUserId, getApplicationContext());
				handled = true;
			} catch (Exception e) {
				e.printStackTrace();
				v.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				recordingContainer.setVisibility(View.INVISIBLE);
				CommonUtils.showToast(mContext, R.string.recoding_fail);
				restoreMusic();
				return false;
			}

			break;
		case MotionEvent.ACTION_MOVE: {
			if (event.getY() < 0) {
				talkText.setText(R.string.button_pushtotalk);
				recordingHint.setText(getString(R.string.release_to_cancel));
				recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
			} else {
				talkText.setText(R.string.button_releasetotalk);
				recordingHint.setText(getString(R.string.move_up_to_cancel));
				recordingHint.setBackgroundColor(Color.TRANSPARENT);
			}
			handled = true;
			break;
		}
		case MotionEvent.ACTION_UP:
			restoreMusic();
			v.setPressed(false);
			talkText.setText(R.string.button_pushtotalk);
			recordingContainer.setVisibility(View.INVISIBLE);
			if (wakeLock.isHeld())
				wakeLock.release();
			if (event.getY() < 0) {
				// discard the recorded audio.
				voiceRecorder.discardRecording();

			} else {
				// stop recording and send voice file
				try {
					// A length above 0 is sent. -1011 is reported as recording without permission,
					// and any other value as a recording that is too short.
					int length = voiceRecorder.stopRecoding();
					if (length > 0) {
						sendVoiceMessage(voiceRecorder.getVoiceFilePath(),voiceRecorder.getVoiceFileName(chatUserId),Integer.toString(length), false);				
					} else if (length == -1011) {
						CommonUtils.showToast(mContext, R.string.Recording_without_permission);
					}else {
						CommonUtils.showToast(mContext, R.string.The_recording_time_is_too_short);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(mContext, R.string.send_failure_please);
				}

			}
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}
}

}
