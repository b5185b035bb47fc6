/*
 * Shows another member's profile: their photos and details, a paged list of their topics, and the
 * actions a viewer can take on them. onCreate starts two loads at once: UserInfoTask fills the
 * header and buttons from the `user` field, and TopicLoadRunnable runs on a fixed thread pool and
 * posts each page to TopicLoadHandler on the main thread. Both load paths dismiss the same loading
 * dialog, so it closes on whichever finishes first. Taps on the header and footer lead to chat,
 * greeting or invite requests, report/share, friend deletion, live viewing and a VIP screen. Other
 * screens report back through onActivityResult, which edits the topic list in place or reloads the
 * profile.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.AdPagerAdapter;
import com.calretor.tuodanyy.adapter.TopicListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.LiveVideoInfo;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.UserTagInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.database.UserDao;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.view.popup.ReportShareDialog;
import com.calretor.tuodanyy.view.popup.SharePopup;
import com.calretor.tuodanyy.view.viewpagerindicator.CirclePageIndicator;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoadAndImgScale;
import com.easemob.chat.EMChatManager;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements OnLoadMoreListener so the topic list's auto-load calls onLoadMore, which moves to the
 * next page.
 */
@SuppressLint({"NewApi", "InflateParams"})
public class UserInfoActivity extends BaseActivity implements
        XListViewByAutoLoadAndImgScale.OnLoadMoreListener {
    // Id of the profile being shown, taken from the "PersonID" extra and 0 when absent. Code
    // compares it with mUserId to detect the viewer's own profile.
    private int personId = 0;

    private XListViewByAutoLoadAndImgScale topicListView;

    private ImageView backButton;
    private ImageView moreIcon;

    private TextView inviteButton;

    private HackyViewPager picPager;
    private CirclePageIndicator picIndicator;
    private AdPagerAdapter picAdapter;

    private LinearLayout infoPanel;
    private LinearLayout operationPanel;
    private LinearLayout morePanel;
    private FrameLayout startTalkPanel;
    private LinearLayout greetPanel;
    private ImageView greetIcon;
    private RelativeLayout picPanel;
    private TextView startTalkText;
    private TextView greetText;

    // Overwritten with each page the handler receives. The rows on screen are whatever the adapter
    // has built up through setItems and addItems.
    private List<TopicListInfo> topics;
    private TopicListAdapter topicAdapter;
    private Handler handler;
    private ExecutorService executor;

    private View headerView;
    private LinearLayout user_id_panel;
    private ImageView sex_icon;
    private ImageView iv_v_certificate;
    private LinearLayout sex_panel;
    private TextView age_tv;
    private TextView svip_tv;
    private ImageView avatar_icon;
    private ImageView member_icon;
    private TextView nickname_tv;
    private TextView distance_tv;
    private LinearLayout nickname_panel;
    private LinearLayout live_panel;
    private TextView user_id_tv;
    private TextView require_tv;
    private TextView sign_tv;
    private TextView user_info_tv;
    private TextView friend_tag_tv;
    private ImageView forbid_icon;
    private LinearLayout tag_panel;
    private LinearLayout tag_chips_panel;
    private LinearLayout require_panel;
    private LinearLayout tag_friend_panel;
    private ImageView iv_show_voice;
    private LinearLayout ll_show_voice;
    private TextView tv_show_voice_length;

    // Zero-based page of the topic list. onLoadMore raises it before it submits a load, and the
    // handler lowers it again when that load fails.
    private int pageIndex = 0;
    // Starts as an empty UserInfo so listeners can read it before the first response arrives.
    // fetchUserInfo replaces it on a background thread.
    private UserInfo user = new UserInfo();
    private CxrRequestInfo<UserInfo> userRequest;
    private CxrRequestInfo<String> greetRequest;
    private CxrRequestInfo<String> deleteRequest;
    private CxrRequestInfo<TopicListInfo> topicRequest;
    private LiveVideoInfo liveInfo;
    private CxrRequestInfo<LiveVideoInfo> liveRequest;
    private Dialog loadingDialog;
    private Dialog vipDialog;
    private Dialog editDialog;
    private String inputContent;
    // Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
    private static UserInfoActivity instance;
    // Number of worker threads in the topic-loading pool.
    private static int threadPoolSize = 4;
    private String userName;
    private String mobilePhone;
    private ReportShareDialog morePopup;
    private String marketType;

    // Read from the "IsFromCvs" extra. When true, the start-talk action goes back instead of
    // opening another ChatActivity.
    private boolean isFromCvs;
    // Adapter index of the topic last opened from the list. Request code 118 in onActivityResult
    // uses it to update or remove that row.
    private int selectedPosition = 0;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        instance = this;
        // The executor and the handler must exist before the first TopicLoadRunnable is submitted.
        // The handler is built here on the main thread, so its messages are handled there.
        executor = Executors.newFixedThreadPool(threadPoolSize);
        handler = new TopicLoadHandler();
        
        // A missing extra gives personId 0 and isFromCvs false.
        personId = getIntent().getIntExtra("PersonID", 0);
        isFromCvs = getIntent().getBooleanExtra("IsFromCvs", false);
        
        // initListeners attaches to views that initViews looks up, so the two must run in this
        // order.
        initViews();
        initListeners();
        // Both UserInfoTask and TopicLoadHandler dismiss this dialog, and both wrap the call in
        // try/catch because the second dismissal may find it already gone.
        loadingDialog = CommonUtils.showLoadingDialog(mContext);
        new UserInfoTask().execute(); 
        executor.submit(new TopicLoadRunnable());
    }

    // Only delegates to the base class.
    @Override
    protected void onResume() {
        super.onResume();
    }

    // Header views are looked up on the inflated headerView, while the top bar, the operation bar
    // and the list are looked up on the activity layout.
    private void initViews() {
         
        // Inflated with no parent, so the root's layout params come from the list once the view is
        // added as a header.
        headerView = LayoutInflater.from(mContext).inflate(
                R.layout.view_user_info_header, null);
        
        infoPanel = (LinearLayout) headerView
                .findViewById(R.id.ll_userinfo_panel);
        user_id_panel = (LinearLayout) headerView.findViewById(R.id.ll_userid);
        sex_icon = (ImageView) headerView.findViewById(R.id.iv_sex);
        iv_v_certificate = (ImageView) headerView.findViewById(R.id.iv_v_certificate);
        avatar_icon = (ImageView) headerView
                .findViewById(R.id.user_info_head_avatar);
        member_icon = (ImageView) headerView.findViewById(R.id.iv_member);
        nickname_tv = (TextView) headerView.findViewById(R.id.tv_nickname);
        distance_tv = (TextView) headerView.findViewById(R.id.tv_distance);
        nickname_panel = (LinearLayout) headerView
                .findViewById(R.id.ll_nickname);
        live_panel = (LinearLayout) headerView.findViewById(R.id.ll_live);
        user_id_tv = (TextView) headerView.findViewById(R.id.tv_userid);
        require_tv = (TextView) headerView.findViewById(R.id.tv_require);
        sign_tv = (TextView) headerView.findViewById(R.id.tv_sign);
        tag_panel = (LinearLayout) headerView.findViewById(R.id.ll_tag);
        tag_chips_panel = (LinearLayout) headerView.findViewById(R.id.ll_tag_panel);
        require_panel = (LinearLayout) headerView.findViewById(R.id.ll_require);
        tag_friend_panel = (LinearLayout) headerView.findViewById(R.id.ll_friend_tag);
        sex_panel = (LinearLayout) headerView.findViewById(R.id.ll_sex_panel);
        age_tv = (TextView) headerView.findViewById(R.id.tv_age);
        svip_tv = (TextView) headerView.findViewById(R.id.tv_svip_des);
        friend_tag_tv = (TextView) headerView.findViewById(R.id.tv_friend_tag);
        user_info_tv = (TextView) headerView.findViewById(R.id.tv_userinfor);
        iv_show_voice = (ImageView) headerView.findViewById(R.id.iv_show_voice);
        ll_show_voice = (LinearLayout) headerView.findViewById(R.id.ll_show_voice);
        tv_show_voice_length = (TextView) headerView.findViewById(R.id.tv_show_voice_length);
        
        moreIcon = (ImageView) findViewById(R.id.iv_userinfo_more);
        operationPanel = (LinearLayout) findViewById(R.id.ll_user_operation);
        morePanel = (LinearLayout) findViewById(R.id.ll_userinfo_more);
        backButton = (ImageView) findViewById(R.id.top_back);
        startTalkPanel = (FrameLayout) findViewById(R.id.fl_start_talk);
        greetPanel = (LinearLayout) findViewById(R.id.ll_operation_greet);
        greetIcon = (ImageView) findViewById(R.id.iv_greet);
        forbid_icon = (ImageView) findViewById(R.id.iv_forbid_talk);
        greetText = (TextView) findViewById(R.id.tv_greet);
        startTalkText = (TextView) findViewById(R.id.tv_start_talk);
        inviteButton = (TextView) findViewById(R.id.tv_invite_meet);
        picPanel = (RelativeLayout) headerView.findViewById(R.id.rl_pic_panel);
        // The cast requires picPanel's layout params to be FrameLayout.LayoutParams. The same
        // instance is then set on infoPanel, so both panels are square, with height equal to the
        // screen width; on a 1080-pixel-wide screen both are 1080 pixels tall.
        LayoutParams params = (LayoutParams) picPanel
                .getLayoutParams();
        params.height = CommonUtils.getScreenWidth(this);
        picPanel.setLayoutParams(params);
        infoPanel.setLayoutParams(params);
        picPager = (HackyViewPager) headerView.findViewById(R.id.pic_pager);
        picIndicator = (CirclePageIndicator) headerView.findViewById(R.id.pic_indicator);

        // Pull-to-refresh and load-more start off. The handler turns load-more on after the first
        // successful page and off when the server reports no more data.
        topicListView = (XListViewByAutoLoadAndImgScale) findViewById(R.id.lv_dynamic);
        topicListView.setXListViewListener(this);
        topicListView.setPullLoadEnable(false);
        topicListView.setPullRefreshEnable(false);
        topicAdapter = new TopicListAdapter(mContext, topics,1);
        
        // The header is added before setAdapter, because ListView on older Android versions
        // rejects headers added after an adapter is set.
        topicListView.addHeaderView(headerView);
        topicListView.setAdapter(topicAdapter);
        
        // fetchUserInfo sends market "1" only when this resource equals "oppo".
        marketType = getResources().getString(
	          R.string.market_type);
    }

    private void initListeners() {
        // Builds a back key-down with repeat count 0 and passes it to onKeyDown, so the toolbar
        // button closes the screen the same way the hardware back key does.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final KeyEvent kevent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, kevent);
            }
        });
        moreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// An IsInContact value of 2 is the case the report/share dialog receives as true.
            	final boolean isFriend = user.getIsInContact()==2;
            	morePopup = new ReportShareDialog(mContext,isFriend,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup is dismissed before the click is dispatched by view id.
						if(morePopup != null ){
							morePopup.dismiss();
						}
						switch(v.getId()){
						case R.id.ll_report:
							Intent intent = new Intent(mContext, ReportUserActivity.class);
	                        intent.putExtra("PersonID", personId);
	                        startActivity(intent);
							break;
						case R.id.ll_delete_friends:
							showDeleteFriendDialog();
							break;
						// Opens the share sheet from the profile's share fields; the trailing "",
						// personId and 4 are passed as they stand.
						case R.id.ll_share:
							  new SharePopup(mContext, mUserId,  
				                        user.getShareTitle(),user.getShareDes(),
				                        user.getSharePic(), user.getShareUrl(),"",personId,4).showAtLocation(v,
				                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
				});
            	morePopup.showAtLocation(v,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        startTalkPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping on one's own profile only shows a toast. Otherwise a non-empty chat
                // description blocks chat with a dialog before the IM connection is checked, and
                // only a connected client reaches the chat itself.
                if(mUserId == personId){
                    CommonUtils.showToast(mContext, R.string.can_not_talk_myself);
                }else{
                    // 跳到和某人的对话页面
                    if(!TextUtils.isEmpty(user.getChatDes())){
                        showChatForbiddenDialog();
                    }else if(!EMChatManager.getInstance().isConnected()) { 
                        showReconnectDialog();
                    }else{ 
                    	// When this screen was opened from a conversation, backing out returns to
                    	// it. Otherwise any existing ChatActivity is finished first, so that only
                    	// one is open, before a new one starts with personId as the user id.
                    	if(isFromCvs){
        		   		    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        	                onKeyDown(KeyEvent.KEYCODE_BACK, event);
                    	}else{
                    		 if (ChatActivity.instance != null){
                             	ChatActivity.instance.finish();
                             }
                             Intent intent = new Intent(mContext, ChatActivity.class);
                             intent.putExtra("userId", "" + personId);
                             intent.putExtra("Face", user.getFace());
                             intent.putExtra("NickName", user.getNick());
                             startActivity(intent);
                    	}  
                    }
                }
            }
        });
        
        // The friend-tag panel opens a web page only when the tag title is non-empty; the URL
        // comes from getFriendTagUrl.
        tag_friend_panel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(!TextUtils.isEmpty(user.getFriendTagTitle())){
					 Intent intent = new Intent(mContext, WebViewActivity.class);
		              intent.putExtra("Url", user.getFriendTagUrl());
		              startActivity(intent);
				 }
			}
		});

        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored on the viewer's own profile. A contact state of 2 leads to chat. If a
                // ChatActivity already exists, this screen finishes and returns to it; otherwise a
                // new chat opens, keyed by getUsername rather than personId.
                if(mUserId != personId){
                    if(user.getIsInContact() == 2){
                        if(ChatActivity.instance != null){
                            finish();
                        }else{
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("userId", user.getUsername());
                            intent.putExtra("NickName", user.getNick());
                            intent.putExtra("Face", user.getFace());
                            startActivity(intent);
                        }
                    }else if(user.getType()==1){ 
                    	// For non-contacts the profile's type picks the flow: 1 asks for
                    	// certification, 2 offers VIP, 3 asks for greeting text, and any other
                    	// value sends the invite at once.
                    	showCertificateDialog();
                    }else if(user.getType()==2){ 
                    	showOpenVipDialog();
                    }else if(user.getType()==3){ 
                    	showGreetInputDialog();
                    }else{
                    	// Clears inputContent so InviteTask does not resend text left from an
                    	// earlier greeting dialog.
                    	inputContent = "";
                        new InviteTask().execute();
                    }
                }
            }
        });

        live_panel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// LiveTask disables this panel until its request returns, so repeat taps in the
            	// meantime do nothing.
            	new LiveTask().execute();
            }
        });
        nickname_panel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Shows the full nickname in a dialog.
            	showNicknameDialog(user.getNick());
            }
        });
        
        
        topicListView.setOnItemClickListener(new OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
        		 // the list has two header rows before the first topic
        		 selectedPosition = position - 2;
        		 // For example, position 2 gives selectedPosition 0, the first topic. Positions 0
        		 // and 1 give negative values and are ignored.
        		 if(selectedPosition >= 0){
        			   TopicListInfo info = (TopicListInfo) topicAdapter
                               .getItem(selectedPosition);
                       Intent intent = new Intent(mContext,
                               DynamicDetailActivity.class);
                       intent.putExtra("Show_type", 0);
                       intent.putExtra("TopicId", info.getTopicID());
                       // Request code 118 is handled in onActivityResult, which applies a deletion
                       // or a like change from the detail screen to this row.
                       startActivityForResult(intent, 118);
        		 } 
            }
		});
        
        // The admin entry is attached only if the user field reports admin flag 1 at the moment
        // listeners are installed. Its request code 134 has no branch in onActivityResult, so its
        // result is ignored.
        if (user.getIsAdmin()==1){
    		user_id_panel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent(mContext, AdminActivity.class);
    		        intent.putExtra("PersonID", user.getUserID());
    		        intent.putExtra("Show_type", 0);
    		        startActivityForResult(intent, 134);
                }
            });
    	}   
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Handles three request codes: 132 copies a topic summary to the clipboard, 118 applies
    	// changes from the topic detail screen, and 185 reloads the profile after the VIP screen.
    	switch(requestCode){
    	case 132:
  		   if (resultCode == 1 && data != null){
  			    ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
  	            int position = data.getIntExtra("position", -1);
  	            // Only a returned position below the adapter's count is read.
  	            if(position < topicAdapter.getCount()){
  	            	TopicListInfo info = (TopicListInfo)topicAdapter.getItem(position);
  	            	 cm.setText(info.getSummary());
  	            }  
			} 
  		   break;
    	case 118:
    		// A "Rescode" of 1 means the topic is gone and its row is removed. A value of 2
    		// carries a new like state in "Isliked"; other values change nothing.
    		if (resultCode == RESULT_OK && data!=null){
    			int rescode = data.getIntExtra("Rescode", 0);
    			
    			if(rescode == 1){
    				 // The bounds check guards against the list having shrunk since the row was
    				 // opened.
    				 if(selectedPosition != -1 && selectedPosition < topicAdapter.getCount()){ 
    	    				topicAdapter.removeItemAt(selectedPosition); 
    	    			} 
    			}else if(rescode == 2){
    				if(selectedPosition != -1 && selectedPosition < topicAdapter.getCount()){  
    	    			int collectCount = topicAdapter.getItems().get(selectedPosition).getCollectCount(); 
      	 			    int isLiked  = data.getIntExtra("Isliked", 0);
      	 			    // An Isliked of 1 adds one to the count and 0 subtracts one; for example,
      	 			    // a count of 5 becomes 6 or 4. Any other value leaves the count alone but
      	 			    // is still stored as the collect flag.
      	 			    if(isLiked == 1){
      	 				   collectCount++;
      	 			    }else if (isLiked == 0){
      	 				   collectCount--;
      	 			    } 
      	 			    topicAdapter.getItems().get(selectedPosition).setTopicIsCollect(isLiked);
      	 			    topicAdapter.getItems().get(selectedPosition).setCollectCount(collectCount);
      	 			    topicAdapter.notifyDataSetChanged(); 
    	    		}
    			}
    		} 
    		break;
    	case 185:
    		// Reloads the whole profile so the type, the buttons and the VIP state reflect what
    		// changed on the VIP screen.
    		if (resultCode == RESULT_OK){
				new UserInfoTask().execute(); 
			}
    		break;
    	}
    }
    
    private void showNicknameDialog(String content){
   	 AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        // This TextView is never shown; it is only handed to EmojiUtils.buildEmojiSpans along with
        // the 16dip text size.
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        builder.setMessage(EmojiUtils.buildEmojiSpans(mContext, textView, content))
             .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) { 
                     dialog.dismiss();
                 }
             });
         AlertDialog dialog = builder.create();
         dialog.show();
    }
    
    private void showReconnectDialog(){
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_chat_reconnect)
             .setTitle(R.string.tip)
             .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) { 
                     dialog.dismiss();
                     // Reconnection goes through MainTabActivity's shared instance, so that
                     // activity must still exist when the user confirms.
                     MainTabActivity.getInstance().loginIm(true,mContext);
                 }
             })
             .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) { 
                     dialog.dismiss();
                 }
             }); 
         AlertDialog dialog = builder.create();
         dialog.show();
    }
    
    // Shows the server-supplied reason that chat with this user is not allowed.
    private void showChatForbiddenDialog(){
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(user.getChatDes())
             .setTitle(R.string.tip)
             .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) { 
                     dialog.dismiss();
                 }
             });
         AlertDialog dialog = builder.create();
         dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts topic loads that are still running. Voice playback started from
        // the profile's voice panel is stopped if it is still playing.
        executor.shutdownNow();
        instance = null; 
        if(VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null){
        	VoicePlayer.currentPlayer.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down closes the screen; repeats from a held key go to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore() {
        // TopicLoadRunnable captures pageIndex when it is constructed, so it loads the page just
        // reached. For example, after page 0 the value 1 becomes msg.arg1 = 1, and the handler
        // appends the rows.
        pageIndex++;
        executor.submit(new TopicLoadRunnable());
    }

    // Created on the main thread, so handleMessage runs there. msg.what is the server result code,
    // msg.arg1 is the page that was requested, and msg.obj is the full response.
    @SuppressLint("HandlerLeak")
    class TopicLoadHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The response is stored before success is checked, so on failure topics holds the
            // failed response's list.
            topicRequest = (CxrRequestInfo<TopicListInfo>) msg.obj;
            topics = topicRequest.getListInfo();

            try {
                CommonUtils.dismissDialog(loadingDialog, UserInfoActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (msg.what > 0) { // 数据获取成功
                topicListView.setPullLoadEnable(true);
                // Page 0 replaces the adapter's rows and ends the refresh; later pages append and
                // end the load-more state.
                if (msg.arg1 == 0) {
                    topicAdapter.setItems(topics);
                    topicListView.stopRefresh();
                } else {
                    topicAdapter.addItems(topics);
                    topicListView.stopLoadMore();
                }
            } else {
                // A result code of 0 turns load-more off. Every non-positive code also ends both
                // the refresh and load-more indicators.
                if (msg.what == 0) { // count=0 ，没有更多数据了
                    topicListView.setPullLoadEnable(false);
                }
                topicListView.stopRefresh();
                topicListView.stopLoadMore();
                if (msg.what == -999) { // 网络错误
                    // Rolling the page back means the next load-more retries the same page. For
                    // example, a failed page 2 puts pageIndex back to 1, and the next scroll asks
                    // for 2 again.
                    if (pageIndex > 0){
                        pageIndex--;
                    }
                    CommonUtils.showToast(mContext,
                            R.string.connct_error);
                } else { // 其他错误
                    if (pageIndex > 0){
                        pageIndex--;
                    }
                    // A toast is shown only when the server's description is not an empty string.
                    if (!"".equals(topicRequest.resultDes)) {
                        CommonUtils.showToast(mContext,
                                topicRequest.resultDes);
                    }
                }
            }

        }
    }

    // Runs on an executor thread with the page read when the task was created. The response goes
    // to the handler as msg.obj and the page as msg.arg1.
    class TopicLoadRunnable implements Runnable {
        /**
         * Field initialisers run in the constructor on the thread that creates the runnable, so
         * later changes to pageIndex do not affect a request already queued.
         */
        private final int page = pageIndex;
        @Override
        public void run() {
            CxrRequestInfo<TopicListInfo> result = WebApi.getTopicListByPerson(
                    mUserId, personId,
                    page,0);

            // obtainMessage takes a message from Android's pool, and sendMessage queues it on the
            // main thread for TopicLoadHandler.
            Message msg = handler.obtainMessage();
            msg.what = result.resultCode;
            msg.arg1 = page;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    // A one-button tip dialog, used by LiveTask to show the server's failure text.
    private void showTipDialog(String message){ 
    	CommonUtils.createAlertDialogBuilder(mContext)
        .setTitle(R.string.tip)
        .setMessage(message)
        .setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) { 
                    	dialog.dismiss();
                    }
                })
        .show();
    }


    // Fetches the profile in doInBackground and applies it to the views in onPostExecute on the
    // main thread. The same task runs on start, after the VIP screen returns OK and after a
    // successful friend deletion.
    private class UserInfoTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return fetchUserInfo(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
        	handleUserInfo(result); 
        }

        protected Integer fetchUserInfo(String... params) {
        	// The market parameter is "1" for the "oppo" build and an empty string otherwise.
        	String market =  "oppo".equals(marketType) ? "1":"";
            userRequest = WebApi.getUserInfo(mUserId, personId+"",market);
            // Replaces the shared user field from the background thread; click handlers read this
            // field later on the main thread.
            user = userRequest.getInfo();
            return userRequest.resultCode;
        } 
        protected void handleUserInfo(Integer result) {
            try {
                CommonUtils.dismissDialog(loadingDialog, UserInfoActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any description from the server is shown whether the request succeeded or not.
            if (!"".equals(userRequest.resultDes)) {
                CommonUtils.showToast(mContext, userRequest.resultDes);
            }
            // A positive code fills the header and the buttons. Any other code closes the screen,
            // after a connection-error toast for -999.
            if (result > 0) {
            	userName = user.getUserName();
            	mobilePhone = user.getMobilePhone();
            	
            	Glide.with(mContext)
                .load(user.getFace())
                .asBitmap() 
                .dontAnimate() 
                .dontTransform()
                .placeholder(R.drawable.user_face)
                .into(avatar_icon);
            	// A positive VIP level shows the member badge and the member text colour on the
            	// nickname; otherwise the badge is hidden and the normal colour is used.
            	if(user.getUserVip() > 0){
            		member_icon.setVisibility(View.VISIBLE); 
            		nickname_tv.setTextColor(mContext.getResources().getColor(R.color.text_member_color));
            	}else{
            		nickname_tv.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
            		member_icon.setVisibility(View.GONE); 
            	}
            	
            	if(!TextUtils.isEmpty(user.getUserSVipDes())){
            		svip_tv.setText(user.getUserSVipDes());
            		svip_tv.setVisibility(View.VISIBLE); 
            	}else{
            		svip_tv.setVisibility(View.GONE); 
            	}
            	
            	if(!TextUtils.isEmpty(user.getTag())){
            		tag_panel.setVisibility(View.VISIBLE);
            		// Tag names and tag colours are two comma lists paired by index, and names
            		// without a matching colour are dropped. For example, "a,b,c" with "#f00,#0f0"
            		// yields two chips.
            		String[] tags = user.getTag().split(",");
            		String[] tagColors = user.getTagColor().split(",");
            		
            		if(tags.length > 0){
            			// Clearing first keeps a reload from duplicating the chips.
            			tag_chips_panel.removeAllViews();
            			for(int i=0; i<tags.length; i++){
            				if(i < tagColors.length){
            					tag_chips_panel.addView(createTagView(new UserTagInfo(tags[i], tagColors[i])));
            				}
            			}
            		}
            	}else{
            		tag_panel.setVisibility(View.GONE);
            	} 
            	
            	// The forbid icon marks profiles that have a chat-restriction description, the
            	// same text the start-talk action shows in a dialog.
            	if(!TextUtils.isEmpty(user.getChatDes())){
            		forbid_icon.setVisibility(View.VISIBLE);
            	}else{
            		forbid_icon.setVisibility(View.GONE);
            	}

                // Each successful load also stores the fetched user through UserDao.
                new UserDao(mContext).saveUser(user);
                nickname_tv.setText(EmojiUtils.buildEmojiSpans(mContext,nickname_tv,user.getNick()));
                distance_tv.setText(user.getDistance());
                user_info_tv.setText(user.getUserInfor());
                if(TextUtils.isEmpty(user.getSign())){
                    sign_tv.setVisibility(View.GONE);
                }else{
                    sign_tv.setVisibility(View.VISIBLE);
                    sign_tv.setText(EmojiUtils.buildEmojiSpans(mContext, sign_tv, user.getSign()));
                }
                if(TextUtils.isEmpty(user.getLover())){
                    require_panel.setVisibility(View.GONE);
                }else{
                    require_panel.setVisibility(View.VISIBLE);
                    require_tv.setText(user.getLover());
                }
                user_id_tv.setText(user.getUserID() + "");
                // An age of 0 hides the age label.
                if(user.getAge() != 0){
                    age_tv.setText(user.getAge() + "");
                    age_tv.setVisibility(View.VISIBLE);
                }else{
                    age_tv.setVisibility(View.GONE);
                }
                // A sex value of 2 uses the girl icon and background and 1 uses the boy ones; any
                // other value hides the sex panel.
                if(user.getSex() == 2){
                    sex_icon.setImageResource(R.drawable.ico_girl);
                    sex_panel.setBackgroundResource(R.drawable.sex_girl_bg_shape);
                    sex_panel.setVisibility(View.VISIBLE);
                }else if(user.getSex() == 1){
                    sex_icon.setImageResource(R.drawable.ico_boy);
                    sex_panel.setBackgroundResource(R.drawable.sex_boy_bg_shape);
                    sex_panel.setVisibility(View.VISIBLE);
                }else{
                    sex_panel.setVisibility(View.GONE);
                }
            	if(user.getVID() == 1){
                    iv_v_certificate.setVisibility(View.VISIBLE);
                }else{
                    iv_v_certificate.setVisibility(View.GONE);
                }
                // The action bar is hidden on one's own profile. When mUserId is 0 this check
                // never matches, and visibility depends only on whether getButton is non-empty.
                if(mUserId != 0 && mUserId == personId){
                    operationPanel.setVisibility(View.GONE);
                }else{
                	if(!TextUtils.isEmpty(user.getButton())){
                		operationPanel.setVisibility(View.VISIBLE);
                	}else{
                		operationPanel.setVisibility(View.GONE);
                	}
                }
                // Contact state 1 shows the disabled Button1 label and colour, which is the same
                // state InviteTask sets after a successful send. Any other state shows the enabled
                // Button label and colour. The button background must be a GradientDrawable for
                // the cast to succeed.
                if(user.getIsInContact() == 1){ 
                    inviteButton.setEnabled(false); 
                    GradientDrawable myGrad = (GradientDrawable)inviteButton.getBackground();
                    myGrad.setColor(CommonUtils.parseColor(user.getButtonColor1())); 
                    inviteButton.setText(user.getButton1());
                }else{
                	 GradientDrawable myGrad = (GradientDrawable)inviteButton.getBackground();
                     myGrad.setColor(CommonUtils.parseColor(user.getButtonColor())); 
                     inviteButton.setEnabled(true); 
                     inviteButton.setText(user.getButton()); 
                } 
                // The pager shows every face URL; the dot indicator appears only when there is
                // more than one picture.
                picAdapter = new AdPagerAdapter(user.getFaces(),
                        mContext);

                picPager.setAdapter(picAdapter);
                picIndicator.setViewPager(picPager);
                if(user.getFaces().length > 1){
                    picIndicator.setVisibility(View.VISIBLE);
                }else{
                    picIndicator.setVisibility(View.GONE);
                }
                
                // A positive chat id shows the live panel and skips the voice intro. Otherwise, a
                // non-empty audio file shows the voice panel with a VoicePlayer as its click
                // listener.
                if(user.getChatID() >0 ){
                	live_panel.setVisibility(View.VISIBLE);
                }else{
                	if(!TextUtils.isEmpty(user.getUserAudioFile())){
                		ll_show_voice.setVisibility(View.VISIBLE);  
                		ll_show_voice.setOnClickListener(new VoicePlayer(user.getUserAudioFile(), iv_show_voice, new TextView(mContext), user.getUserAudioSec(),
                				(Activity)mContext));
                		// The length label is the audio seconds followed by a double quote; for
                		// example, 12 shows as 12".
                		tv_show_voice_length.setText(user.getUserAudioSec()+"\"");
                	}
                }
            } else { 
                if (result == -999) { 
                    CommonUtils.showToast(mContext,
                            R.string.connct_error);
                } 
                UserInfoActivity.this.finish();
            }
        }
    }
 
    // Inflates one tag chip and colours its background, which must be a GradientDrawable, from the
    // tag's colour string.
    private View createTagView(UserTagInfo tagInfo){
    	View tagView = LayoutInflater.from(mContext).inflate(
                R.layout.view_user_tag, null);
    	TextView tv = (TextView)tagView.findViewById(R.id.tv_user_tag);
    	tv.setText(tagInfo.getName()); 
    	GradientDrawable myGrad = (GradientDrawable)tv.getBackground();
        myGrad.setColor(CommonUtils.parseColor(tagInfo.getColor())); 
    	return tagView;
    }
    
    // Fetches live-room details for the profile's chat id, with the panel disabled during the
    // request. On success it asks for camera and microphone permission, and only after they are
    // granted opens LiveActivity as a viewer.
    private class LiveTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return fetchLiveInfo(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
        	handleLiveResult(result); 
        }
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	live_panel.setEnabled(false);
        }
        protected Integer fetchLiveInfo(String... params) {
        	// liveInfo is stored as a field because the permission callback reads it later, after
        	// this method has returned.
        	liveRequest = WebApi.getLiveInfo(mUserId, user.getChatID()); 
        	liveInfo = liveRequest.getInfo();
            return liveRequest.resultCode;
        }
        protected void handleLiveResult(Integer result) {
        	live_panel.setEnabled(true);
            if (result > 0) {
            	// Acp requests CAMERA and RECORD_AUDIO together. onGranted runs only when both are
            	// allowed; onDenied does nothing here.
            	Acp.getInstance(mContext)
				.request(new AcpOptions.Builder()
						.setPermissions(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
						.setDeniedMessage(
								mContext.getString(R.string.denied_msg_camera_audio))
						.setRationalMessage(
								mContext.getString(R.string.ration_msg_camera_audio))
						.build(), new AcpListener() {
					
					@Override
					public void onGranted() {
						Intent intent = new Intent(mContext, LiveActivity.class); 
		                intent.putExtra("Live_type", 2); //观看直播
		                intent.putExtra("Play_url", liveInfo.getPlayUrl());
		                intent.putExtra("PersonID", liveInfo.getUserID());
		                intent.putExtra("Face", liveInfo.getFace()); 
		                intent.putExtra("HChatID", liveInfo.getHChatID());
		                intent.putExtra("ChatRoomID", liveInfo.getChatID());
		                intent.putExtra("NickName", liveInfo.getNickName());  
		                intent.putExtra("BufferTime", liveInfo.getBufferTime());
		                intent.putExtra("MaxBufferTime", liveInfo.getMaxBufferTime());
		                intent.putExtra("TimeOut", liveInfo.getTimeOut());
		                intent.putExtra("Live_for", liveInfo.getLiveType());  
		                startActivity(intent);
					}
					
					@Override
					public void onDenied(List<String> permissions) {
						
					}
				});
            }else if (result == -999) { 
                // A -999 result shows the connection toast; other failures show the server's
                // description in a tip dialog when it is non-empty.
                CommonUtils.showToast(mContext,
                        R.string.connct_error);
            }else{
            	if (!TextUtils.isEmpty(liveRequest.resultDes)) {
            		showTipDialog(liveRequest.resultDes);
                }
            } 
        }
    }
    
    // Sends inputContent to the profile owner through sendUserSay, with the invite button disabled
    // during the request. Success leaves the button disabled and switches it to the Button1 text
    // and colour; failure re-enables it.
    private class InviteTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return sendInvite(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleInviteResult(result); 
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            inviteButton.setEnabled(false);
        }
        protected Integer sendInvite(String... params) {
            greetRequest = WebApi.sendUserSay(
                    mUserId, personId, inputContent);
            return greetRequest.resultCode;
        }
        protected void handleInviteResult(Integer result) { 
            // The server's description is toasted on both success and failure.
            if(!TextUtils.isEmpty(greetRequest.resultDes)){
                CommonUtils.showToast(mContext, greetRequest.resultDes);
            }
            if (result > 0) {  
                inviteButton.setEnabled(false);
                GradientDrawable myGrad = (GradientDrawable)inviteButton.getBackground();
                myGrad.setColor(CommonUtils.parseColor(user.getButtonColor1())); 
                inviteButton.setText(user.getButton1()); 
            } else {
                inviteButton.setEnabled(true);
            }
        }
    }

    // Removes this user from the viewer's contacts. Success reloads the profile so the contact
    // state and buttons refresh, and also closes any open ChatActivity; failure changes nothing on
    // screen.
    private class DeleteFriendTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleDeleteResult(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Integer requestDelete(String... params) {
            deleteRequest = WebApi.deleteUser(mUserId, personId);
            return deleteRequest.resultCode;
        }
        protected void handleDeleteResult(Integer result) { 
            if (result > 0) {
                new UserInfoTask().execute();
                if(ChatActivity.instance != null){
                	ChatActivity.instance.finish();
                }
            }
        }
    }
    
    private void showDeleteFriendDialog(){
       AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
       builder.setMessage(R.string.dialog_delete_friend)
            .setTitle(R.string.delete)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { 
                    dialog.dismiss();
                    // The delete request starts only after the user confirms.
                    new DeleteFriendTask().execute();
                }
            })
            .setNegativeButton(R.string.cancel, 
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { 
                    dialog.dismiss();
                }
            }); 
        AlertDialog dialog = builder.create();
        dialog.show();
   }

    // vipDialog is a field because the button listeners dismiss it. It is assigned before show(),
    // so it is set before any button can be tapped.
    private void showOpenVipDialog(){
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        View dialog = LayoutInflater.from(mContext).inflate(R.layout.view_dlg_edit_panel, null);
        builder.setView(dialog);
        
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView sub_title = (TextView) dialog.findViewById(R.id.tv_sub_title);
        // The dialog's title and subtitle come from the profile's title and notice fields.
        title.setText(user.getTitle());
        sub_title.setText(user.getNotice());
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(
                new OnClickListener() {
            @Override
            public void onClick(View v) {
                vipDialog.dismiss();
            }
        });
        Button confirmBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        confirmBtn.setText(R.string.open_vip);
        confirmBtn.setOnClickListener(
                new OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIPTypeActivity is started with request code 185, which reloads the profile when
                // it returns RESULT_OK.
                vipDialog.dismiss();
                Intent intent = new Intent(mContext, VIPTypeActivity.class);
               startActivityForResult(intent, 185);
            }
        });
        vipDialog = builder.create();
        vipDialog.show();
    }
    
    // The greeting text box is pre-filled with the profile's notice, the cursor is placed at the
    // end and the soft keyboard is opened. Confirm hands the edited text to InviteTask through
    // inputContent.
    private void showGreetInputDialog(){
        AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        final View dialog = LayoutInflater.from(mContext).inflate(R.layout.view_dlg_content_panel, null);
        builder.setView(dialog);
    	((TextView) dialog.findViewById(R.id.tv_title)).setText(user.getTitle());
        final EditText editText = (EditText) dialog.findViewById(R.id.et_content);
        editText.setText(user.getNotice());
        editText.setSelection(editText.length());
        editText.setVisibility(View.VISIBLE);
        CommonUtils.showSoftInput2(editText);
        
        Button confirm_btn = ((Button) dialog.findViewById(R.id.btn_confirm));
        Button cancel_btn = ((Button) dialog.findViewById(R.id.btn_cancel));
        // Custom colours are applied to the confirm and cancel buttons only when the profile
        // supplies them.
        if(!TextUtils.isEmpty(user.getButtonColor3())){
        	GradientDrawable myGrad = (GradientDrawable)confirm_btn.getBackground();
        	myGrad.setColor(CommonUtils.parseColor(user.getButtonColor3()));
        }
        if(!TextUtils.isEmpty(user.getButtonColor4())){
        	GradientDrawable myGrad = (GradientDrawable)cancel_btn.getBackground();
        	myGrad.setColor(CommonUtils.parseColor(user.getButtonColor4()));
        }
        
        cancel_btn.setOnClickListener(
                new OnClickListener() {
            @Override
            public void onClick(View v) {
            	editDialog.dismiss();
            }
        });
        confirm_btn.setOnClickListener(
                new OnClickListener() {
            @Override
            public void onClick(View v) {
            	editDialog.dismiss();
            	// inputContent is set on the main thread before InviteTask starts, and sendInvite
            	// reads it in the background.
            	inputContent = ((EditText) dialog.findViewById(R.id.et_content)).getText().toString();
                // Emoji codes in the entered text are converted by EmojiUtils.replaceEmojiCodes
                // before sending.
                inputContent = EmojiUtils.replaceEmojiCodes(mContext, inputContent);
                new InviteTask().execute();
            }
        });
        // editDialog is assigned before show() so that both buttons can dismiss it.
        editDialog = builder.create();
        editDialog.show();
    }
    
    private void showCertificateDialog(){
   	 AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(user.getNotice())
             .setTitle(R.string.tip)
             .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) { 
                     dialog.dismiss();
                 }
             })
             .setNegativeButton(R.string.go_certificate, 
                     new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) { 
                      dialog.dismiss();
                      Intent intent = new Intent(mContext, EditMyInfoActivity.class); 
              	      startActivity(intent);
                 }
             });
         AlertDialog dialog = builder.create();
         dialog.show();
    }
   
}
