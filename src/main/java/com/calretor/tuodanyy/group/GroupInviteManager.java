package com.calretor.tuodanyy.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calretor.tuodanyy.activity.MainTabActivity;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.GroupInfo;
import com.calretor.tuodanyy.bean.InviteMessage;
import com.calretor.tuodanyy.bean.InviteMessage.InviteMesageStatus;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.database.InviteDao;
import com.easemob.EMEventListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GroupInviteManager {

	private static GroupInviteManager instance = null;
	private Context context;
	private boolean listenerRegistered;
	
	/**
	 * Non-empty means a chat screen is open, so the event listener leaves new and offline messages
	 * to it.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	
	private GroupInfo group;
	private String groupId;
	private LocalBroadcastManager localBroadcastManager;
	private CxrRequestInfo<GroupInfo> requestInfo;
	
	public void setListenerRegistered(boolean listenerRegistered) {
		this.listenerRegistered = listenerRegistered;
	}

	private GroupInviteManager(Context c) {
		this.context = c;
	}

	protected EMEventListener eventListener = null;
	
	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			// The newest screen goes first, and each screen is kept only once.
			activities.add(0, activity);
		}
		
	}
	
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * The first context passed is kept for the process; contexts given in later calls are ignored.
	 */
	public static GroupInviteManager getInstance(Context c) {
		if (instance == null) {
			instance = new GroupInviteManager(c);
		}
		return instance;
	}

	public void init() {
		registerEventListener2();
		registerGroupListener();
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	public void registerGroupListener() {
		// Prevents adding a second listener; setListenerRegistered(false) lets the next call add
		// another.
		if (!listenerRegistered) {
			EMGroupManager.getInstance().addGroupChangeListener(new GroupChangeListener());
			listenerRegistered = true;
		}
	}

	protected void registerEventListener2() {

		eventListener = new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				// Stays null when the event data is not a single message, as for offline events
				// that carry a list.
				EMMessage message = null;
				if (event.getData() instanceof EMMessage) {
					message = (EMMessage) event.getData();
				}
				switch (event.getEvent()) {
				case EventNewMessage:
					// 没有聊天界面在前台时处理新消息
					if (activities.size() <= 0) {
						MessageHandler.getInstance(context).handleMessage(message);
						if (MainTabActivity.getInstance() != null) {
							MainTabActivity.getInstance().notifyConversation(message);
						}
					}
					break;
				case EventOfflineMessage:
					if (activities.size() <= 0) {
						List<EMMessage> emMsgs = (List<EMMessage>) event.getData();
						MessageHandler.getInstance(context).handleMessages(emMsgs);
					}
					break;
				case EventNewCMDMessage:
					// Expects a command message body here, so message must be non-null for this
					// event.
					String action = ((CmdMessageBody) message.getBody()).action;// 获取自定义action
					
					// 收到入群邀请
					if ("invite".equals(action)) {
						// If any attribute read throws, the invite is neither saved nor counted.
						try {
							String headImg = message.getStringAttribute("Face");
							String nickName = message.getStringAttribute("Name");
							String inviteId = message.getStringAttribute("InviteID");
							String inviteWord = message.getStringAttribute("InviteWord");
							String groupId = message.getStringAttribute("GroupID");
							//保存邀请消息
							InviteMessage msg = new InviteMessage();
							msg.setFrom(groupId);
							msg.setTime(System.currentTimeMillis());
							msg.setGroupId(groupId);
							// Packs the fields as face|name,time|word|inviteId; e.g. "f.png",
							// "Ann", "hi", "7" at time 123 give "f.png|Ann,123|hi|7".
							msg.setReason(headImg+"|"+nickName+","+System.currentTimeMillis()+"|"+inviteWord+"|"+inviteId);
							msg.setStatus(InviteMesageStatus.BEINVITEED);
							saveInviteMessage(msg);
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
					break;
				case EventDeliveryAck:
					message.setDelivered(true);
					break;
				case EventReadAck:
					message.setAcked(true);
					break;
				default:
					break;
				}
			}
		};

		EMChatManager.getInstance().registerEventListener(eventListener);
	}
	/**
	 * 保存并提示消息的邀请消息
	 * 
	 * @param msg
	 */
	private void saveInviteMessage(InviteMessage msg) {
		// 保存邀请消息
		InviteDao dao = new InviteDao(context);
		// Saves the message, passes it to MessageHandler, bumps the unread count, then broadcasts;
		// init must already have set localBroadcastManager.
		dao.saveMessage(msg);
		MessageHandler.getInstance(context).handleInviteMessage(msg);
		SharedPreferences sp = context.getSharedPreferences("shared_key_setting", 0);
		int unreadMsg = sp.getInt(PreferenceKeys.keyNotiCount, 0);
		// The count starts from 0 when unset and grows by one per saved message.
		unreadMsg ++;
		sp.edit().putInt(PreferenceKeys.keyNotiCount, unreadMsg).commit();
		Intent intent = new Intent("action_group_changed");
		intent.putExtra("Status", msg.getStatus().toString());
		intent.putExtra("GroupId", msg.getGroupId());
		localBroadcastManager.sendBroadcast(intent);
		
	}
	private class GroupChangeListener implements EMGroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
			/** 接收到入群邀请 */
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
			//接收到入群申请
			GroupInviteManager.this.groupId = groupId;
			InviteMessage msg = new InviteMessage();
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			msg.setStatus(InviteMesageStatus.BEAPPLYED);
			saveInviteMessage(msg);
			
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			// The field must hold this group before the broadcast below reads it.
			GroupInviteManager.this.groupId = groupId;
			// 插入一条入群通知
			EMMessage msgNotification = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msgNotification.setChatType(ChatType.GroupChat);
			msgNotification.setFrom(accepter);
			msgNotification.setTo(groupId);
			msgNotification.setMsgId(UUID.randomUUID().toString());
			msgNotification.addBody(new TextMessageBody("群主同意了你的加群申请"));
			msgNotification.setAttribute("ShowFace", false);
			EMChatManager.getInstance().saveMessage(msgNotification);
			MessageHandler.getInstance(context).handleMessage(msgNotification);
			Intent intent = new Intent("action_group_changed");
			intent.putExtra("Status", InviteMesageStatus.BEAGREED.toString());
			intent.putExtra("GroupId", GroupInviteManager.this.groupId);
			localBroadcastManager.sendBroadcast(intent);
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
			/** 提示申请被拒 */
			InviteMessage msg = new InviteMessage();
			msg.setFrom(decliner);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setStatus(InviteMesageStatus.BEREFUSED);
			msg.setReason(reason);
			// GroupInfoLoadTask reads this field when it runs, so it must be set before execute.
			GroupInviteManager.this.groupId = groupId;
			new GroupInfoLoadTask(msg).execute();			
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter, String reason) {
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {
			/** 接收方拒绝群邀请 */
		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			/** 被管理员移除出群组 */
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 群被解散
			InviteMessage msg = new InviteMessage();
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setStatus(InviteMesageStatus.GROUPDELED);
			GroupInviteManager.this.groupId = groupId;
			new GroupInfoLoadTask(msg).execute();
		}
	}

	// 加载群信息后保存相应的群通知
	private class GroupInfoLoadTask extends AsyncTask<String, Integer, Integer> {

		private InviteMessage message;

		public GroupInfoLoadTask(InviteMessage message) {
			this.message = message;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Falls back to user id 0 when none is stored.
			int userId = context.getSharedPreferences("userinfo", 0).getInt("UserID", 0);
			// Uses the groupId field at run time; a later callback may have changed it since the
			// task was created.
			requestInfo = WebApi.getGroupById(userId, groupId);
			group = requestInfo.getInfo();
			return requestInfo.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			// Only codes above zero count as success; otherwise, including the default -999,
			// nothing is saved.
			if (result > 0) {
				if (message.getStatus() == InviteMesageStatus.BEREFUSED) {
					if (!TextUtils.isEmpty(message.getReason())) {
						// e.g. face "g.png", name "Club", reason "full" give "g.png|Club|full"; an
						// empty reason gives "g.png|Club".
						message.setReason(group.getGroupFace()+"|"+group.getGroupName()+"|"+message.getReason());
						saveInviteMessage(message);
					} else {
						message.setReason(group.getGroupFace()+"|"+group.getGroupName());
						saveInviteMessage(message);
					}
				} else if (message.getStatus() == InviteMesageStatus.KICKED) {
					message.setReason(group.getGroupFace()+"|"+group.getGroupName());
					saveInviteMessage(message);
				} else if (message.getStatus() == InviteMesageStatus.GROUPDELED) {
				}
			}
		}

	}
	

	
	

	
}
