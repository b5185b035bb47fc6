/*
 * Hosts four tab pages as child activities and ties them to the chat service. It publishes itself
 * through a static instance, listens for connection changes and local group broadcasts, and keeps
 * an unread count on the third tab's label. New messages, group changes and logins all end in one
 * of two ways: ConversationActivity refreshes itself when that page exists, otherwise
 * updateUnreadBadge recounts. The connection state lives in connectError and is pushed to the
 * conversation page's error banner by showConnectError, both when the state changes and when that
 * tab is selected.
 */
package com.calretor.tuodanyy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.group.GroupInviteManager;
import com.calretor.tuodanyy.util.CommonUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * 主界面：动态、在线、消息、我的 四个标签页，每页是一个子Activity。
 */
public class MainTabActivity extends TabActivity {

	/**
	 * Static so other screens can reach the live tab host; this class alone sets and clears it.
	 */
	private static MainTabActivity instance;
	// GroupInviteManager.init() 每个进程只能调用一次
	private static boolean groupListenerInited = false;

	private TabHost tabHost;
	private ProgressDialog progressDialog;
	private ConnectionStateListener connectionListener;
	// 聊天服务断开时为true，消息页据此显示错误提示
	private boolean connectError = false;

	/**
	 * With a GroupId and a live conversation page, that page refreshes the group's row; otherwise
	 * only the badge is recounted.
	 */
	private BroadcastReceiver groupChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String groupId = intent.getStringExtra("GroupId");
			if (!TextUtils.isEmpty(groupId) && ConversationActivity.getInstance() != null) {
				ConversationActivity.getInstance().refreshConversation(groupId, true);
			} else {
				updateUnreadBadge();
			}
		}
	};

	// Returns null before onCreate and after onDestroy.
	public static MainTabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		// Set before the tabs are added: ConversationActivity calls back into it from onCreate.
		instance = this;
		initViews();
		setupTabs();

		if (!groupListenerInited) {
			GroupInviteManager.getInstance(getApplicationContext()).init();
			groupListenerInited = true;
		}
		// Registered for the lifetime of this instance and unregistered in onDestroy with the same
		// receiver object.
		LocalBroadcastManager.getInstance(this).registerReceiver(groupChangedReceiver,
				new IntentFilter("action_group_changed"));

		connectionListener = new ConnectionStateListener();
		// Held in a field so onDestroy can remove exactly this listener; each new instance adds
		// its own.
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// The login screens open this screen even when the chat login failed, and a restart from
		// the splash screen never logged in.
		if (!EMChatManager.getInstance().isConnected()) {
			loginIm(false, this);
		}
		updateUnreadBadge();
	}

	private void initViews() {
		// The tab children have their own toolbars, so the shared one is hidden and the tab bar
		// shown.
		View toolbar = (View) findViewById(R.id.toolbar_title).getParent();
		toolbar.setVisibility(View.GONE);
		getTabWidget().setVisibility(View.VISIBLE);
	}

	private void setupTabs() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Setting up with the local activity manager is required before adding tabs whose content
		// is an Intent, since each tab's activity runs inside this one.
		tabHost.setup(getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec("dynamic").setIndicator(getString(R.string.dynamic))
				.setContent(new Intent().setClass(this, ShowDynamicFragmentActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("online").setIndicator(getString(R.string.online))
				.setContent(new Intent().setClass(this, NearbyActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("conversation").setIndicator(getString(R.string.conversation))
				.setContent(new Intent().setClass(this, ConversationActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("mine").setIndicator(getString(R.string.mine))
				.setContent(new Intent().setClass(this, MyInfoActivity.class)));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The conversation page is created when first shown, so it gets the current
				// connection state here.
				if ("conversation".equals(tabId)) {
					showConnectError(connectError);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only while it still points here, so a newer instance created before
		// this one is destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(groupChangedReceiver);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
	}

	/**
	 * 有新消息时刷新消息页的会话和未读数。可在任意线程调用。
	 */
	public void notifyConversation(final EMMessage message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Group messages belong to the group conversation (the recipient), others to the
				// sender.
				String username;
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					username = message.getTo();
				} else {
					username = message.getFrom();
				}
				// When the conversation page exists, the refresh is left to it and the badge is
				// not recounted here.
				if (ConversationActivity.getInstance() != null) {
					ConversationActivity.getInstance().refreshConversation(username, true);
				} else {
					updateUnreadBadge();
				}
			}
		});
	}

	/**
	 * 在消息标签上显示未读消息数，不计聊天室（直播间）。可在任意线程调用。
	 */
	public void updateUnreadBadge() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				// The table's lock is held while looping over its values, so a change made from
				// another thread under the same lock cannot happen during the count.
				Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
				synchronized (conversations) {
					for (EMConversation conversation : conversations.values()) {
						EMMessage lastMessage = conversation.getLastMessage();
						// For example, two chats with 3 and 2 unread plus a chat room with 5
						// unread give 5, and the label becomes the conversation title followed by
						// "(5)".
						if (lastMessage != null && lastMessage.getChatType() != EMMessage.ChatType.ChatRoom) {
							count += conversation.getUnreadMsgCount();
						}
					}
				}
				// Index 2 is the conversation tab, the third one added in setupTabs; reordering
				// the tabs means changing this index.
				View tabView = getTabWidget().getChildTabViewAt(2);
				if (tabView != null) {
					TextView title = (TextView) tabView.findViewById(android.R.id.title);
					if (count > 0) {
						title.setText(getString(R.string.conversation) + "(" + count + ")");
					} else {
						title.setText(R.string.conversation);
					}
				}
			}
		});
	}

	/**
	 * 用保存的用户ID和UserSecret重新登录聊天服务，失败时重试一次。
	 *
	 * @param showProgress 是否在context中显示登录进度和失败提示
	 */
	public void loginIm(final boolean showProgress, final Context context) {
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		int userId = sp.getInt("UserID", 0);
		String userSecret = sp.getString("UserSecret", "");
		// With no saved positive UserID nothing is attempted and no dialog is shown.
		if (userId <= 0) {
			return;
		}
		if (showProgress) {
			progressDialog = CommonUtils.showProgressDialog(context, R.string.being_login, false);
		}
		// Attempt 0 marks the first try; loginChat may start one more try before it reports a
		// failure.
		loginChat(userId + "", userSecret, 0, showProgress, context);
	}

	private void loginChat(final String userName, final String userSecret, final int attempt,
			final boolean showProgress, final Context context) {
		EMChatManager.getInstance().login(userName, userSecret, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.dismissDialog(progressDialog);
						progressDialog = null;
						// Groups and conversations are loaded before the conversation page
						// reloads, so it reads the newly loaded data.
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						connectError = false;
						showConnectError(false);
						if (ConversationActivity.getInstance() != null) {
							ConversationActivity.getInstance().loadConversations();
						} else {
							updateUnreadBadge();
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// The first failure starts one immediate retry with the same credentials. Only a
				// second failure marks the connection as broken and, when progress was shown,
				// shows a toast in the given context.
				if (attempt == 0) {
					loginChat(userName, userSecret, 1, showProgress, context);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtils.dismissDialog(progressDialog);
							progressDialog = null;
							connectError = true;
							showConnectError(true);
							if (showProgress) {
								CommonUtils.showToast(context, R.string.connct_error);
							}
						}
					});
				}
			}
		});
	}

	// 消息页顶部的连接错误提示
	private void showConnectError(final boolean show) {
		// Until the conversation page and its errorLayout exist nothing is shown, and the state
		// lives only in connectError until that tab is selected.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConversationActivity conversationActivity = ConversationActivity.getInstance();
				if (conversationActivity != null && conversationActivity.errorLayout != null) {
					if (show) {
						conversationActivity.errorText.setText(R.string.connct_error);
						conversationActivity.errorLayout.setVisibility(View.VISIBLE);
					} else {
						conversationActivity.errorLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private class ConnectionStateListener implements ConnectionListener {
		@Override
		public void onConnecting(String msg) {
		}

		@Override
		public void onConnected() {
			connectError = false;
			showConnectError(false);
		}

		@Override
		public void onDisConnected(String error) {
			// A conflict is handled by BaseActivity, which logs the user out.
			if (error == null || !error.contains("conflict")) {
				connectError = true;
				showConnectError(true);
			}
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onReConnected() {
			connectError = false;
			showConnectError(false);
		}
	}

	/**
	 * 应用在前台时收到的推送：弹窗提示，确定后打开推送指向的页面（与通知栏点击相同）。
	 *
	 * @param data 推送内容 {"message","typeid","itemid","title"}
	 */
	public void showRemindDialog(String data) {
		// Absent keys leave these defaults, and typeid -1 opens no page; JSON that cannot be
		// parsed shows no dialog at all.
		String message = "";
		String title = "";
		int typeid = -1;
		String itemid = "";
		try {
			JSONObject object = new JSONObject(data);
			message = object.optString("message");
			typeid = object.optInt("typeid", -1);
			itemid = object.optString("itemid");
			title = object.optString("title");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		final int type = typeid;
		final String id = itemid;
		final String pageTitle = title;
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(this);
		if (TextUtils.isEmpty(title)) {
			builder.setTitle(R.string.notification);
		} else {
			builder.setTitle(title);
		}
		builder.setMessage(message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openRemindPage(type, id, pageTitle);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void openRemindPage(int typeid, String itemid, String title) {
		Intent intent = null;
		// Types 1 and 3 need a positive numeric itemid; a value that is not a number, or not
		// positive, leaves intent null, so confirming does nothing. Type 2 treats itemid as a URL
		// and appends "&" and the user id, so an itemid ending in "?a=1" with user 42 becomes
		// "...?a=1&42". Any other type opens nothing.
		if (typeid == 1 || typeid == 3) {
			int id = 0;
			try {
				id = Integer.parseInt(itemid);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (id > 0) {
				if (typeid == 1) {
					intent = new Intent(this, DynamicDetailActivity.class);
					intent.putExtra("Show_type", 0);
					intent.putExtra("TopicId", id);
				} else {
					intent = new Intent(this, DynamicHotActivity.class);
					intent.putExtra("Tagid", id);
					intent.putExtra("Title", title);
				}
			}
		} else if (typeid == 2) {
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("Url", itemid + "&" + MyApplication.getInstance().getUserId());
			intent.putExtra("Title", title);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The tab pages finish themselves on BACK (BaseActivity), which would close this screen
		// too; BACK moves the app to the background instead.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first DOWN event acts. Repeats and the UP event are still consumed, so no
			// tab page receives BACK.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				moveTaskToBack(true);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
