/*
 * Turns incoming chat messages and group notices into status-bar notifications, plus sound and
 * vibration, according to switches in the shared_key_setting preferences. handleMessage and
 * handleMessages update a shared unread count and a set of chat ids under the instance lock.
 * notifyMessage then posts under one fixed id, so each new notification replaces the last and
 * summarises everything since start(). Notifications appear only while AppPaths.isAppForeground is
 * false, but alert() runs either way, at most once per second. start() cancels both notifications
 * and zeroes the shared counters.
 */
package com.calretor.tuodanyy.group;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.ChatActivity;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.InviteMessage;
import com.calretor.tuodanyy.bean.InviteMessage.InviteMesageStatus;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 新消息提醒：应用在后台时在通知栏显示新消息，并按设置里的开关响铃、震动。
 * 界面回到前台时调用start()清除通知，可以重复调用。
 */
public class MessageHandler {

	/**
	 * Each kind of notification has one fixed id. Posting again under the same id updates that
	 * notification instead of adding another. The id also serves as the PendingIntent request
	 * code, so message and invite intents never replace each other.
	 */
	private static final int NOTIFY_ID_MESSAGE = 341;
	private static final int NOTIFY_ID_INVITE = 342;
	/** 两次响铃、震动之间的最短间隔 */
	private static final long MIN_ALERT_INTERVAL = 1000;

	private static MessageHandler instance = null;
	private Context context;
	private NotificationManager notificationManager;

	/** 上次清除通知以来收到的消息数 */
	private int unreadCount = 0;
	/** 上次清除通知以来发来消息的会话 */
	private Set<String> unreadChats = new HashSet<String>();
	/**
	 * It starts at 0, so the very first alert always passes the interval check.
	 */
	private long lastAlertTime = 0;

	private MessageHandler(Context c) {
		// The application context is kept so that this long-lived singleton does not hold on to
		// whichever activity or service first asked for it.
		this.context = c.getApplicationContext();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized MessageHandler getInstance(Context c) {
		if (instance == null) {
			instance = new MessageHandler(c);
		}
		return instance;
	}

	/**
	 * 清除新消息通知和计数
	 */
	public synchronized void start() {
		notificationManager.cancel(NOTIFY_ID_MESSAGE);
		notificationManager.cancel(NOTIFY_ID_INVITE);
		unreadCount = 0;
		unreadChats.clear();
	}

	/**
	 * 收到一条新消息
	 */
	public void handleMessage(EMMessage message) {
		// Filtered messages never reach the counters. A chat-room message, or one with
		// em_ignore_notification set, neither counts nor alerts.
		if (message == null || !isNotifiable(message)) {
			return;
		}
		// Only the counter update is locked. notifyMessage runs outside the lock, so building a
		// notification does not block other threads delivering messages.
		synchronized (this) {
			unreadCount++;
			unreadChats.add(getChatId(message));
		}
		notifyMessage(message);
	}

	/**
	 * 收到一批离线消息，只提醒一次
	 */
	public void handleMessages(List<EMMessage> messages) {
		if (messages == null) {
			return;
		}
		// last ends as the final notifiable message, and its sender and content fill the single
		// notification. For example, three notifiable messages in a batch raise unreadCount by 3
		// but cause only one alert.
		EMMessage last = null;
		synchronized (this) {
			for (EMMessage message : messages) {
				if (message != null && isNotifiable(message)) {
					unreadCount++;
					unreadChats.add(getChatId(message));
					last = message;
				}
			}
		}
		if (last != null) {
			notifyMessage(last);
		}
	}

	/**
	 * 收到群邀请、入群申请等群通知
	 */
	public void handleInviteMessage(InviteMessage message) {
		// Group notices use the same new-message switch as chats but leave the unread counters
		// untouched. They appear under their own id and open the app at its start screen.
		if (!getSettings().getBoolean(PreferenceKeys.keyNewMsg, true)) {
			return;
		}
		if (!AppPaths.isAppForeground) {
			String text = getInviteText(message.getStatus());
			showNotification(NOTIFY_ID_INVITE, text, text, getLauncherIntent());
		}
		alert();
	}

	private boolean isNotifiable(EMMessage message) {
		if (!getSettings().getBoolean(PreferenceKeys.keyNewMsg, true)) {
			return false;
		}
		// 直播间的消息不提醒
		if (message.getChatType() == ChatType.ChatRoom) {
			return false;
		}
		// A message without the em_ignore_notification attribute counts as not ignored.
		return !message.getBooleanAttribute("em_ignore_notification", false);
	}

	private void notifyMessage(EMMessage message) {
		if (!AppPaths.isAppForeground) {
			// The sender id is used when the message carries no NickName attribute.
			String nickName = message.getFrom();
			try {
				nickName = message.getStringAttribute("NickName");
			} catch (EaseMobException e) {
			}
			String ticker = nickName + ": " + getDigest(message);
			int count;
			int chats;
			// Both values are read under the lock so that count and chats describe the same
			// moment.
			synchronized (this) {
				count = unreadCount;
				chats = unreadChats.size();
			}
			String text;
			Intent intent;
			// For example, two messages from one chat give nick followed by "发来2条消息" and open that
			// chat. Messages from three chats give the multi-contact summary and open the app
			// instead.
			if (chats <= 1) {
				// 只有一个会话时直接打开这个会话
				text = count > 1 ? nickName + "发来" + count + "条消息" : ticker;
				intent = getChatIntent(message, nickName);
			} else {
				text = chats + "个联系人发来" + count + "条消息";
				intent = getLauncherIntent();
			}
			showNotification(NOTIFY_ID_MESSAGE, ticker, text, intent);
		}
		alert();
	}

	private void showNotification(int id, String ticker, String text, Intent intent) {
		// With FLAG_UPDATE_CURRENT and the notification id as request code, a newer notification
		// refreshes the extras of the existing PendingIntent for that id, so a tap opens the most
		// recent chat.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// setAutoCancel only removes the notification when it is tapped. The unread counters are
		// reset only by start().
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setTicker(ticker)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent);
		notificationManager.notify(id, builder.build());
	}

	// 按设置响铃、震动
	private void alert() {
		long now = System.currentTimeMillis();
		// A call within MIN_ALERT_INTERVAL of the previous alert stays silent. For example, a
		// message 400 ms after another neither rings nor vibrates, although its notification is
		// still updated.
		if (now - lastAlertTime < MIN_ALERT_INTERVAL) {
			return;
		}
		lastAlertTime = now;
		SharedPreferences settings = getSettings();
		// Any failure from the vibrator or the ringtone is only logged, so it cannot interrupt
		// message handling.
		try {
			if (settings.getBoolean(PreferenceKeys.keyVibrate, true)) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				// The pattern in ms is: wait 0, vibrate 180, pause 80, vibrate 120. A repeat index
				// of -1 plays it once.
				vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
			}
			if (settings.getBoolean(PreferenceKeys.keySound, true)) {
				Ringtone ringtone = RingtoneManager.getRingtone(context,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (ringtone != null) {
					ringtone.play();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private SharedPreferences getSettings() {
		return context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
	}

	// 会话ID：群聊是群ID，单聊是对方ID
	private String getChatId(EMMessage message) {
		return message.getChatType() == ChatType.GroupChat ? message.getTo() : message.getFrom();
	}

	/**
	 * 消息的摘要：文字消息是文字本身，其他是"[图片]"等
	 */
	public static String getDigest(EMMessage message) {
		// Any message type not listed, including files, falls through to "[文件]".
		switch (message.getType()) {
			case TXT:
				return ((TextMessageBody) message.getBody()).getMessage();
			case IMAGE:
				return "[图片]";
			case VOICE:
				return "[语音]";
			case VIDEO:
				return "[视频]";
			case LOCATION:
				return "[位置]";
			default:
				return "[文件]";
		}
	}

	private String getInviteText(InviteMesageStatus status) {
		if (status == InviteMesageStatus.BEINVITEED) {
			return "有人邀请你加入群聊";
		} else if (status == InviteMesageStatus.BEAPPLYED) {
			return "有人申请加入你的群";
		} else if (status == InviteMesageStatus.BEAGREED) {
			return "群主同意了你的加群申请";
		} else if (status == InviteMesageStatus.BEREFUSED) {
			return "群主拒绝了你的加群申请";
		} else if (status == InviteMesageStatus.KICKED) {
			return "你被移出了群聊";
		} else if (status == InviteMesageStatus.GROUPDELED) {
			return "群已被解散";
		}
		// Statuses not matched above, including null, get the generic group-notice text.
		return "你收到一条群通知";
	}

	private Intent getChatIntent(EMMessage message, String nickName) {
		Intent intent = new Intent(context, ChatActivity.class);
		if (message.getChatType() == ChatType.GroupChat) {
			// chatType 2 together with groupId opens the group conversation. Single chats pass
			// userId instead, plus the sender's Face attribute when the message has one.
			intent.putExtra("chatType", 2);
			intent.putExtra("groupId", message.getTo());
		} else {
			intent.putExtra("userId", message.getFrom());
			try {
				intent.putExtra("Face", message.getStringAttribute("Face"));
			} catch (EaseMobException e) {
			}
		}
		intent.putExtra("NickName", nickName);
		// NEW_TASK is set because the activity is launched through a PendingIntent built from the
		// application context, outside any existing activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	// 打开应用（与推送通知相同，从启动页进入）
	private Intent getLauncherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// SINGLE_TOP reuses the start screen when it is already on top of the task instead of
		// stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setComponent(new ComponentName(context.getPackageName(),
				"com.calretor.tuodanyy.activity.StartAppActivity"));
		return intent;
	}
}
