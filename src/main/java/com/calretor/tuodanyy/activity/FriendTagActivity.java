/*
 * Shows another user's tags in a list. onCreate reads the title and the person ID from the intent,
 * shows a loading dialog and submits LoadTagsTask to a thread pool. The task fetches the tags for
 * the current user and that person, stores the response in a shared field and posts its result
 * code to TagHandler. The handler dismisses the dialog, then either fills the adapter or shows an
 * error message.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.FriendTagDetailAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserTagInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 朋友的标签详情界面
 */
public class FriendTagActivity extends BaseActivity{
	/**
	 * Size of the pool; this screen submits a single task to it.
	 */
	private static int THREAD_COUNT = 4;
	private String title;//标题
	private int personId;//朋友的ID
	private ImageView backButton;
	private TextView titleView;
	private ListView tagList;
	protected FriendTagDetailAdapter tagAdapter;
	private Handler handler;
	private ExecutorService executor;
	/**
	 * Written by LoadTagsTask on a pool thread and read by the handler only after that task's
	 * message arrives.
	 */
	private CxrRequestInfo<UserTagInfo> response;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_tag);
		title = getIntent().getStringExtra("Title");
		personId = getIntent().getIntExtra("PersonID", 0);
		initViews();
		bindListeners();
		// The handler is created before the task is submitted, because run posts its message to
		// it.
		executor = Executors.newFixedThreadPool(THREAD_COUNT);
		handler = new TagHandler();
		progressDialog = CommonUtils.showLoadingDialog(mContext);
		//获取查看朋友的标签
		executor.submit(new LoadTagsTask());
	}

	@Override
	protected void onDestroy() {
		// Stops the pool from accepting new tasks; a request that is already running is not
		// interrupted.
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(title);
		tagList = (ListView) findViewById(R.id.lv_friend_tag);
		// The adapter starts with no items and is filled when the tags arrive.
		tagAdapter = new FriendTagDetailAdapter(mContext, null);
		tagList.setAdapter(tagAdapter);
	}
	/**
	 * Bind listeners.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 获取查看朋友的标签线程类
	 */
	class LoadTagsTask implements Runnable {
		@Override
		public void run() {
			response = WebApi.getUserTags(mUserId, personId);
			Message message = handler.obtainMessage();
			// The result code travels as message.what so that the handler can branch on it; the
			// data itself is read from the response field.
			message.what = response.resultCode;
			handler.sendMessage(message);
		}
	}
	/**
	 * 处理获取标签线程的结果
	 */
	@SuppressLint("HandlerLeak") class TagHandler extends Handler {

		public void handleMessage(Message msg) {
			try {
				// The dismissal is wrapped in a try block, so an exception while dismissing does
				// not skip the result handling below.
				CommonUtils.dismissDialog(progressDialog, FriendTagActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (msg.what > 0) {
				tagAdapter.setItems(response.getListInfo());
			} else if (msg.what == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			}else{
				if (!"".equals(response.resultDes)) {
					CommonUtils.showToast(mContext, response.resultDes);
				}
			}
		}
	}

}
