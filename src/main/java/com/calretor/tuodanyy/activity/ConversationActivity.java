/*
 * Builds the chat conversation list from the conversations the EMChatManager SDK holds, newest
 * first, and fills each entry's nick, face, VIP flag and group id from the local UserDao cache.
 * Ids the cache lacks are sent in one comma-joined request through UserInfoTask, and the answer is
 * merged, saved to the cache and shown. Full loads, single-entry refreshes and removals run in the
 * order they are queued on one background worker. Each of these tasks hands the adapter a clone of
 * the working list on the UI thread. The static instance is set in onCreate and cleared in
 * onDestroy, so other screens can request these updates while the activity is alive.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.ConversationAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.database.UserDao;
import com.calretor.tuodanyy.emoji.EmojiParser;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({"NewApi", "InflateParams"})
public class ConversationActivity extends BaseActivity implements XListView.OnXListListener {

	private XListView listView;
	private ConversationAdapter adapter;
	// Working list, replaced by each full load and changed in place by refresh, remove and merge
	// tasks; the adapter only ever receives clones of it through setItems.
	private List<UserInfo> conversations = new ArrayList<UserInfo>();
	// Set by a long click and read by the delete dialog's confirm button.
	private UserInfo selectedUser;
	private EditText searchEdit;
	private ImageButton clearButton;
	private View searchBar;
	// Null before onCreate and after onDestroy, so callers of getInstance must check for null.
	private static ConversationActivity instance;
	public RelativeLayout errorLayout;
	public TextView errorText;
	private SharedPreferences settings;
	private UserDao userCache;
	private TextView titleText;
	private TextView rightText;
	private ImageView rightIcon;
	private CxrRequestInfo<UserInfo> response;
	private List<UserInfo> serverUsers = new ArrayList<UserInfo>();
	private ImageView progressIcon;
	// 0表示本地加载，1表示下拉刷新后重新加载
	private int refreshMode = 0;
	// Set from the caller's argument at the start of each refreshConversation task.
	private boolean needsRemoteSync = false;
	// 会话列表的加载、刷新和移除依次在这一个线程里执行
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	public static ConversationActivity getInstance() {
		return instance;
	}

	// Views are built before listeners and the first load because the worker's posted runnables
	// touch listView, adapter and titleText.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);
		instance = this;
		userCache = new UserDao(mContext);

		settings = getSharedPreferences("shared_key_setting",
				Context.MODE_PRIVATE);

		initViews();

		initListeners();

		loadConversations();

		// The load's final UI runnable is posted from the worker and runs only after onCreate
		// returns, so it hides this spinner after it is shown.
		progressIcon.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.ay_rotate);
		anim.setInterpolator(new LinearInterpolator());
		progressIcon.startAnimation(anim);
		titleText.setText(R.string.get_msg);
	}

	@Override
	protected void onDestroy() {
		// After shutdown, tasks already queued still run but new ones are rejected, which is why
		// applyUserInfo checks isShutdown before submitting.
		super.onDestroy();
		instance = null;
		worker.shutdown();
	}


	// 异步加载本地聊天列表
	public void loadConversations() {
		MainTabActivity.getInstance().updateUnreadBadge();

		worker.execute(new Runnable() {

			@Override
			public void run() {
				conversations = fetchConversations();
				// Collects ids to request from the server, each followed by a comma, with group
				// ids prefixed "Q". For example, with alice cached and bob and group 123 uncached,
				// it becomes "bob,Q123,".
				StringBuffer users = new StringBuffer();
				if (conversations != null && conversations.size() > 0) {
					// 本地重新加载
					if (refreshMode==0) {
						for (UserInfo u : conversations) {
							UserInfo user = userCache.getUser(u.getUsername());
							if (user != null) {
								try {
									u.setNick(user.getNick());
									u.setFace(user.getFace());
									u.setUserVip(user.getUserVip());
									u.setGroupID(user.getGroupID());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								if (u.getIsGroup()) {
									users.append("Q").append(u.getUsername())
											.append(",");
								} else {
									users.append(u.getUsername()).append(",");
								}
							}
						}
					} else {
						for (UserInfo u : conversations) {
							if (u.getIsGroup()) {
								users.append("Q").append(u.getUsername())
										.append(",");
							} else {
								users.append(u.getUsername()).append(",");
							}
						}
					}

					// Resets to local mode so only a new pull refresh requests every entry again.
					refreshMode = 0;
					// 获得用户信息
					if (TextUtils.isEmpty(users.toString())) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listView.stopRefresh();
								adapter.setItems((ArrayList<UserInfo>) ((ArrayList<UserInfo>) conversations)
										.clone());
							}
						});

					} else {
						// Drops the trailing comma, so "bob,Q123," becomes "bob,Q123".
						String uids = users == null || users.length() <= 0 ? ""
								: users.substring(0, users.length() - 1);
						// The pull-refresh indicator is stopped later, when this task's result is
						// applied.
						new UserInfoTask().execute(uids);
					}

				} else {
					// No conversations: publishes the empty list and stops any pull refresh.
					refreshMode = 0;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.stopRefresh();
							adapter.setItems((ArrayList<UserInfo>) ((ArrayList<UserInfo>) conversations)
									.clone());
						}
					});
				}

				// Runs after every load on either branch, restoring the title that onCreate
				// replaced with the loading text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressIcon.setVisibility(View.GONE);
						progressIcon.clearAnimation();
						titleText.setText(R.string.conversation);
					}
				});
			}
		});
	}

	// 异步刷新对应的用户聊天列表项
	public void refreshConversation(final String userName,
			final boolean needsUpdated) {
		MainTabActivity.getInstance().updateUnreadBadge();
		// Three outcomes. If the conversation's last message is at least as new as the current
		// head entry, the entry moves to the top. Otherwise, if an update was requested, the
		// existing entry is updated in place, or removed when the conversation has no messages.
		// Otherwise nothing changes.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Kept in a field; the worker runs one call at a time.
				needsRemoteSync = needsUpdated;
				final EMConversation conversation = EMChatManager.getInstance()
						.getConversation(userName);
				// The head entry holds the newest time, or 0 when the list is empty, so any
				// conversation with a message then goes to the top.
				Long lastMsgTime = (long) 0;
				if (conversations != null && conversations.size() > 0) {
					lastMsgTime = conversations.get(0).getMsgLastTime();
				}
				if (conversation != null
						&& conversation.getLastMessage() != null
						&& conversation.getLastMessage().getMsgTime() >= lastMsgTime) {
					needsRemoteSync = false;

					UserInfo foundUser = null;
					for (UserInfo u : conversations) {
						if (userName.equals(u.getUsername())) {
							foundUser = u;
							break;
						}
					}
					// If the user was not listed, foundUser is null and no entry is removed.
					conversations.remove(foundUser);

					// The fresh entry carries only the name, group flag and time until cache or
					// server data fills it in.
					UserInfo c = new UserInfo();
					c.setUsername(conversation.getUserName());
					c.setIsGroup(conversation.isGroup());
					c.setMsgLastTime(conversation.getLastMessage().getMsgTime());
					conversations.add(0, c);
					UserInfo user = userCache.getUser(c.getUsername());
					if (user != null) {
						try {
							c.setNick(user.getNick());
							c.setFace(user.getFace());
							c.setUserVip(user.getUserVip());
							c.setGroupID(user.getGroupID());

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.setItems((ArrayList<UserInfo>) ((ArrayList<UserInfo>) conversations)
											.clone());
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Requests this one id, with the same "Q" prefix for groups as a full
						// load.
						String uids = c.getIsGroup() ? "Q" + c.getUsername()
								: c.getUsername();
						new UserInfoTask().execute(uids);
					}

				} else if (needsRemoteSync) {
					if (conversation != null
							&& conversation.getLastMessage() != null) {
						UserInfo foundUser = null;
						for (UserInfo u : conversations) {
							if (userName.equals(u.getUsername())) {
								foundUser = u;
								break;
							}
						}
						// A user who is not in the list is ignored here rather than added.
						if (foundUser != null) {
							foundUser.setUsername(conversation.getUserName());
							foundUser.setIsGroup(conversation.isGroup());
							foundUser.setMsgLastTime(conversation
									.getLastMessage().getMsgTime());

							UserInfo user = userCache.getUser(foundUser
									.getUsername());
							if (user != null) {
								try {
									foundUser.setNick(user.getNick());
									foundUser.setFace(user.getFace());
									foundUser.setUserVip(user.getUserVip());
									foundUser.setGroupID(user.getGroupID());
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											adapter.setItems((ArrayList<UserInfo>) ((ArrayList<UserInfo>) conversations)
													.clone());
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								String uids = foundUser.getIsGroup() ? "Q"
										+ foundUser.getUsername() : foundUser
										.getUsername();
								new UserInfoTask().execute(uids);
							}
						}
					} else {

						// The conversation has no messages left, so its entry is dropped.
						UserInfo foundUser = null;
						for (UserInfo u : conversations) {
							if (userName.equals(u.getUsername())) {
								foundUser = u;
								break;
							}
						}
						conversations.remove(foundUser);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.setItems((ArrayList<UserInfo>) ((ArrayList<UserInfo>) conversations)
										.clone());
							}
						});
					}
				}
			}
		});
	}

	// 异步移除任意一个聊天项
	public void removeConversation(final String userId) {
		MainTabActivity.getInstance().updateUnreadBadge();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Removing inside the for-each is followed at once by break, so the iterator is
				// never advanced after the change.
				for (UserInfo c : conversations) {
					if (userId.equals(c.getUsername())) {
						conversations.remove(c);
						break;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setItems((ArrayList<UserInfo>) ((ArrayList<UserInfo>) conversations)
								.clone());
					}
				});
			}
		});
	}

	/**
	 * 获取会话列表
	 */
	private List<UserInfo> fetchConversations() {
		// Pairs each entry with its last message time so the list can be sorted before the entries
		// are extracted.
		List<Pair<Long, UserInfo>> sortList = new ArrayList<Pair<Long, UserInfo>>();
		// 获取所有会话
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		synchronized (conversations) {
			// The loop holds the Hashtable's own monitor, which its synchronized methods also use,
			// so the table cannot be changed through them mid-iteration.
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					// Group conversations whose last message has the "ICR" attribute equal to 1
					// are skipped. If reading it throws EaseMobException, the value stays 0 and
					// the conversation is kept.
					int delMute = 0;
					try {
						if (conversation.getLastMessage().getChatType() == EMMessage.ChatType.GroupChat) {
							delMute = Integer.parseInt(conversation.getLastMessage()
									.getStringAttribute("ICR"));
						}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					if (delMute != 1) {
						// 过滤掉临时聊天室
						if (conversation.getLastMessage().getChatType() != EMMessage.ChatType.ChatRoom) {	
							// Conversation names of 18 or more characters are left out.
							if (conversation.getUserName().length() < 18) {								
								UserInfo c = new UserInfo();
								c.setUsername(conversation.getUserName());
								c.setIsGroup(conversation.isGroup());
								c.setMsgLastTime(conversation.getLastMessage().getMsgTime());
								sortList.add(new Pair<Long, UserInfo>(conversation
										.getLastMessage().getMsgTime(), c));
							}
						}

					}

				}
			}
		}
		try {
			// If sorting throws, the error is logged and entries stay in the table's iteration
			// order.
			sortByLastTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<UserInfo> list = new ArrayList<UserInfo>();
		for (Pair<Long, UserInfo> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param sortList
	 */
	private void sortByLastTime(List<Pair<Long, UserInfo>> sortList) {
		// Sorts in descending order of time: pairs at 1000 and 1200 end up as 1200, 1000, and
		// equal times compare as 0.
		Collections.sort(sortList, new Comparator<Pair<Long, UserInfo>>() {
			@Override
			public int compare(Pair<Long, UserInfo> con1,
					Pair<Long, UserInfo> con2) {
				if (con1.first.longValue() == con2.first.longValue()) {
					return 0;
				} else if (con2.first > con1.first) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		searchBar = LayoutInflater.from(mContext).inflate(
				R.layout.view_search_bar, null);
		searchEdit = (EditText) searchBar.findViewById(R.id.et_query);
		clearButton = (ImageButton) searchBar.findViewById(R.id.search_clear);
		listView = (XListView) findViewById(R.id.lv_conversation);
		listView.setXListViewListener(this);
		// Pull refresh stays enabled and calls onRefresh, while load-more is disabled, so
		// onLoadMore stays empty.
		listView.setPullLoadEnable(false);

		// The search bar is a list header, which the click handlers account for by subtracting
		// from the position.
		listView.addHeaderView(searchBar);
		titleText = (TextView) findViewById(R.id.toolbar_title);
		titleText.setText(R.string.conversation);
		rightText = (TextView) findViewById(R.id.toolbar_tv_right);
		rightText.setText(R.string.my_friends);
		rightText.setTextColor(getResources().getColor(R.color.white_trans_0_8));
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		rightText.setVisibility(View.VISIBLE);
		rightIcon = (ImageView) findViewById(R.id.toolbar_iv_right);
		rightIcon.setImageResource(R.drawable.ico_friend);
		// Only the text button is shown, and both it and the hidden icon open ContactActivity.
		rightIcon.setVisibility(View.GONE);

		errorLayout = (RelativeLayout) findViewById(R.id.rl_error_item);
		errorText = (TextView) errorLayout
				.findViewById(R.id.tv_connect_errormsg);
		progressIcon = (ImageView) findViewById(R.id.iv_pb_msg);

		// Starts with no items; setItems fills it once the first load finishes.
		adapter = new ConversationAdapter(mContext, null);
		listView.setSelector(getResources().getDrawable(
				R.drawable.comm_layout_selector));
		listView.setAdapter(adapter);
	}

	private void initListeners() {

		rightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ContactActivity.class);
				startActivity(intent);
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Value 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, so the keyboard closes when
				// the user starts dragging the list.
				if (1 == scrollState) {
					searchEdit.clearFocus();
					CommonUtils.hideSoftInput(mContext, searchEdit);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, ContactActivity.class);
				startActivity(intent);
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Treats the first two rows as headers, so tapping row 3 opens adapter item 1, and
				// taps on the header rows are ignored.
				position = position - 2;
				if (position >= 0) {
					// While the chat connection is down, a tap offers a reconnect instead of
					// opening the chat.
					if (!EMChatManager.getInstance().isConnected()) {
						showReconnectDialog();
					} else {
						CommonUtils.hideSoftInput(mContext);
						UserInfo c = (UserInfo) adapter.getItem(position);
						Intent intent = new Intent(mContext, ChatActivity.class);
						// 群聊
						if (c.getIsGroup()) {
							// Group chats pass the conversation name as "groupId" and the stored
							// group id as "GroupId"; these keys differ only in case.
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", c.getUsername());
							intent.putExtra("GroupId", c.getGroupID());
						} else {
							// 点击进入聊天会话
							intent.putExtra("userId", c.getUsername());
							intent.putExtra("Face", c.getFace());
						}
						intent.putExtra("NickName", c.getNick());
						startActivity(intent);
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same two-row offset as item clicks.
				position = position - 2;
				if (position >= 0) {
					selectedUser = (UserInfo) adapter.getItem(position);
					showDeleteDialog();
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}

		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// The filter sees the text after EmojiParser's replacement; any exception here
					// is swallowed and the list stays unfiltered.
					adapter.getFilter().filter(
							EmojiParser.getInstance(mContext).replaceEmojis(
									s.toString()));
				} catch (Exception e) {
				}

				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				CommonUtils.hideSoftInput(ConversationActivity.this);
				// Clearing the text fires onTextChanged, which resets the filter and hides this
				// button.
				searchEdit.getText().clear();

			}
		});
	}

	// 删除会话对话框
	private void showDeleteDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_delete_cvs).setTitle(R.string.delete)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// 删除会话
								EMChatManager.getInstance().deleteConversation(
										selectedUser.getUsername(),
										selectedUser.getIsGroup(), false);
								adapter.removeItem(selectedUser);
								removeConversation(selectedUser.getUsername());
								MainTabActivity.getInstance()
										.updateUnreadBadge();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		builder.create().show();
	}

	@Override
	public void onRefresh() {
		// Must be set before queuing, because the load task reads refreshMode when it runs on the
		// worker.
		refreshMode = 1;
		loadConversations();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 重新连接聊天对话框
	private void showReconnectDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_chat_reconnect)
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// The reconnect is delegated to MainTabActivity, which is assumed
								// to exist while this screen is shown.
								MainTabActivity.getInstance().loginIm(true,
										mContext);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		builder.create().show();
	}

	// 从服务器获取用户信息并更新会话列表
	private class UserInfoTask extends AsyncTask<String, Void, Integer> {
		// Each task keeps its own answer, so one that finishes later does not apply another's.
		private CxrRequestInfo<UserInfo> response;
		/**
		 * Filled by the background call and read by the merge task that onPostExecute submits.
		 */
		private List<UserInfo> serverUsers;

		@Override
		protected Integer doInBackground(String... params) {
			return fetchUserInfo(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			applyUserInfo(result);
		}

		/**
		 * Runs on the AsyncTask's background thread. A resultCode above 0 is treated as success by
		 * applyUserInfo.
		 */
		protected Integer fetchUserInfo(String... uIds) {
			// Only the first argument is used, and it holds the whole comma-joined id list.
			response = WebApi.getUserArray(mUserId, uIds[0]);
			serverUsers = response.getListInfo();
			return response.resultCode;
		}

		protected void applyUserInfo(Integer result) {
			// Results that arrive after the activity starts finishing or is destroyed are dropped.
			if (!isFinishing() && !worker.isShutdown()) {
				// Stops the pull-refresh indicator on both success and failure.
				listView.stopRefresh();
				if (result > 0) {
					// The merge runs on the worker so it happens in order with other list changes.
					// Each server user updates only the first entry with the same username.
					worker.execute(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < serverUsers.size(); i++) {
								for (int j = 0; j < conversations.size(); j++) {
									if (conversations.get(j).getUsername()
											.equals(serverUsers.get(i).getUsername())) {
										conversations
												.get(j)
												.setNick(serverUsers.get(i).getNick());
										conversations
												.get(j)
												.setFace(serverUsers.get(i).getFace());
										conversations.get(j).setGroupID(
												serverUsers.get(i).getGroupID());
										conversations.get(j).setUserVip(
												serverUsers.get(i).getUserVip());
										break;
									}
								}
							}
							// Caching the fetched users lets later local loads fill these entries
							// without another request.
							userCache.saveUsers(serverUsers);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.setItems((ArrayList<UserInfo>) ((ArrayList<UserInfo>) conversations)
											.clone());
						}
					});
						}
					});
				} else {
					// On failure the list is shown with whatever data it already has, and a toast
					// shows the server's message unless the code is -999 or the message is empty.
					adapter.setItems((ArrayList<UserInfo>) ((ArrayList<UserInfo>) conversations)
							.clone());
					if (result != -999 && !"".equals(response.resultDes)) {
						CommonUtils.showToast(mContext, response.resultDes);
					}
				}
			}
		}
	}

}
