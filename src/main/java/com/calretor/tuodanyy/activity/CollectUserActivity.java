/*
 * Shows a paged list of users fetched for a topic. Loading runs on a fixed thread pool and the
 * results are applied on the main thread. Each LoadUsersTask captures the current page, calls
 * WebApi.getTopicCollectors, and posts the result code, the page and the response to
 * UserListHandler. The handler fills the adapter for page 0, appends for later pages, and steps
 * pageIndex back when a page comes back empty or fails. When a result's page no longer matches
 * pageIndex, the handler only stops that page's indicator. onRefresh and onLoadMore set pageIndex
 * before submitting a task, and onDestroy stops the pool.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.UserListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollectUserActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.OnXListListener {

	private int topicId;
	/**
	 * The page most recently requested; the handler compares each result's page against it and
	 * decrements it after an empty or failed page so the next load-more asks for the same page
	 * again.
	 */
	private int pageIndex = 0;
	private ImageView backButton;
	private TextView titleView;
	private XListView listView;
	private int collectCount;
	private UserListAdapter adapter;
	private ExecutorService executor;
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	/**
	 * Pool size, so up to four loads can run at once and their results can arrive out of order.
	 */
	private int threadCount = 4;
	private Handler handler;
	private Dialog progressDialog;
	/**
	 * Last response applied by the handler; its resultDes supplies the toast text for failures.
	 */
	private CxrRequestInfo<UserInfo> response;
	private int showType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_user);
		this.showType = this.getIntent().getIntExtra("Show_type", 0);
		this.collectCount = this.getIntent().getIntExtra("CollectCount", 0);
		initViews();

		// The pool and handler must exist before the first task is submitted, since each task
		// posts through handler and onRefresh/onLoadMore submit to executor.
		executor = Executors.newFixedThreadPool(threadCount);
		// Created on the main thread, so handleMessage runs there and may touch the list view.
		handler = new UserListHandler();
		progressDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new LoadUsersTask());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupts running loads and drops queued ones that have not started.
		executor.shutdownNow();
	}

	private void initViews() {
		this.topicId = this.getIntent().getIntExtra("TopicId", 0);
		listView = (XListView) findViewById(R.id.lv_common_user);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(getString(R.string.like) + "(" + this.collectCount + "人)");

		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);

		// Load-more stays off until the first non-empty page turns it on.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

		adapter = new UserListAdapter(mContext, userList);
		listView.setAdapter(adapter);

		initListeners();
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		executor.submit(new LoadUsersTask());
	}

	@Override
	public void onLoadMore() {
		// Advanced before submitting so the new task captures the next page: after page 0, this
		// requests page 1.
		pageIndex++;
		executor.submit(new LoadUsersTask());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions sit one above adapter indices, so position 0 has no item and position 3
		// opens adapter item 2.
		if (position < 1) {
			return;
		}

		UserInfo userInfo = (UserInfo) adapter.getItem(position - 1);

		Intent intent = new Intent(mContext, UserInfoActivity.class);
		intent.putExtra("PersonID", userInfo.getUserID());
		mContext.startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	class UserListHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				CommonUtils.dismissDialog(progressDialog, CollectUserActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A result for a page that is no longer current only stops its own indicator.
			if (msg.arg1 != pageIndex) {
				// Page 0 is a refresh, any other page a load-more. For example, if a refresh
				// resets pageIndex while page 2 is still loading, the late page-2 result only
				// stops the load-more indicator.
				if (msg.arg1 == 0) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore();
				}
				return;
			}
			response = (CxrRequestInfo<UserInfo>) msg.obj;
			userList = response.getListInfo();

			// Positive result codes mean success; 0, -999 and other non-positive codes take the
			// failure branch.
			if (msg.what > 0) {
				if (userList.size() > 0) {
					listView.setPullLoadEnable(true);

					if (pageIndex == 0) {
						adapter.setItems(userList);
						listView.stopRefresh();
					} else {
						adapter.addItems(userList);
						adapter.notifyDataSetChanged();
						listView.stopLoadMore();
					}
				} else {
					listView.stopRefresh();
					listView.stopLoadMore();
					// An empty page means there is nothing further: pageIndex 3 becomes 2, so a
					// later load-more requests 3 again.
					if (pageIndex > 0) {
						pageIndex--;
					}
				}
			} else {
				if (msg.what == 0) {
					// Only result code 0 disables load-more; other failures leave it as it was.
					listView.setPullLoadEnable(false);
				}

				listView.stopRefresh();
				listView.stopLoadMore();

				// -999 shows the generic connection-error text; other failures show the server's
				// message when it is non-empty.
				if (msg.what == -999) {
					if (pageIndex > 0) {
						pageIndex--;
					}

					CommonUtils.showToast(mContext, R.string.connct_error);
				} else {
					if (pageIndex > 0) {
						pageIndex--;
					}

					if (!"".equals(response.resultDes)) {
						CommonUtils.showToast(mContext, response.resultDes);
					}
				}
			}

		}
	}

	class LoadUsersTask implements Runnable {
		/**
		 * Fixed when the task is built on the main thread, so later changes to pageIndex do not
		 * change which page this task requests or reports.
		 */
		private final int page = pageIndex;

		@Override
		public void run() {
			// Runs off the main thread. The results travel in the message that handleMessage
			// reads after it is delivered.
			CxrRequestInfo<UserInfo> result = WebApi.getTopicCollectors(mUserId, topicId, page, showType); // 帖子收藏列表

			// The message comes from handler's pool and is queued to the main thread; what carries
			// the result code and arg1 the page.
			Message message = handler.obtainMessage();
			message.what = result.resultCode;
			message.arg1 = page;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

}
