/*
 * Shows a paged list of users who viewed the current user, fetched off the UI thread. onCreate
 * builds the views, a four-thread pool and a loading dialog, then submits a LoadUserTask for page
 * 0. Refresh resets pageIndex to 0, and load-more increments it, before each submits another task.
 * Each task posts its page number and result to ResultHandler, which replaces or appends adapter
 * data and rolls pageIndex back after a failed or empty page.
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
import com.calretor.tuodanyy.api.UserApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 看过我
 */
@SuppressLint("InflateParams")
public class SeenMyActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListViewByAutoLoad.OnRefreshListener {

	private ImageView backButton;// 主标题返回按钮
	private TextView titleView;// 主标题
	private XListViewByAutoLoad listView;
	private UserListAdapter adapter;
	private List<UserInfo> userList = new ArrayList<>();
	private CxrRequestInfo<UserInfo> response;// 请求抽象
	private ExecutorService executor;
	private int poolSize = 4;// 线程池初始化线程的个数
	private int pageIndex = 0;// 分页
	private Handler handler;
	private Dialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_user);
		initViews();
		executor = Executors.newFixedThreadPool(poolSize);
		handler = new ResultHandler();
		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new LoadUserTask());
	}

	@Override
	protected void onDestroy() {
		// shutdownNow interrupts running tasks and drops queued ones, and clearing the handler
		// discards results already posted, so handleMessage never updates views of a destroyed
		// activity.
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 接着获取控件，设置监听器
	private void initViews() {
		listView = (XListViewByAutoLoad) findViewById(R.id.lv_common_user);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.see_my);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(android.view.View.VISIBLE);
		// Load-more stays off until the handler receives a non-empty page with a positive code.
		listView.setPullLoadEnable(false);// 不加载更多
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
				SeenMyActivity.this.finish();
			}
		});
	}

	//刷新
	@Override
	public void onRefresh() {
		pageIndex = 0;
		executor.submit(new LoadUserTask());
	}
	
	@Override
	public void onLoadMore() {
		// Incremented before the task is built, since the task copies pageIndex when it is
		// constructed.
		pageIndex++;
		executor.submit(new LoadUserTask());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of adapter indexes, so position 0 opens nothing and
		// position 3 opens adapter item 2.
		if(position >= 1){
			UserInfo info = (UserInfo) adapter.getItem(position - 1);
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			intent.putExtra("PersonID", info.getUserID());
			mContext.startActivity(intent);
		}
			
	}

	// 获取用户列表的线程
	class LoadUserTask implements Runnable {
		/**
		 * Copied on the UI thread when the task is created, so a later refresh or load-more that
		 * changes pageIndex does not alter the page this task requests or reports in arg1.
		 */
		private final int page = pageIndex;
		@Override
		public void run() {
			// This runs on a pool thread, so the result goes to the handler, which
			// updates views on the UI thread.
			CxrRequestInfo<UserInfo> result = UserApi.getSeenMyList(mUserId, page);
			/* 获取Message对象，说明消息来自于其它线程 */
			android.os.Message msg = handler.obtainMessage();
			msg.what = result.resultCode;
			msg.arg1 = page;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			response = (CxrRequestInfo<UserInfo>) msg.obj;
			userList = response.getListInfo();
			int page = msg.arg1;
			try{
				CommonUtils.dismissDialog(loadingDialog, SeenMyActivity.this);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// A positive code is treated as a loaded page: page 0 replaces the adapter data, and
			// later pages are appended.
			if (msg.what > 0) {
				if(userList.size()>0){
					listView.setPullLoadEnable(true);
					if(page==0){
						adapter.setData(userList);
						listView.stopRefresh();	
					}else{
						adapter.addData(userList);
						adapter.notifyDataSetChanged();
						listView.stopLoadMore();
					}
				}else{
					listView.stopRefresh();
					listView.stopLoadMore();
					// Only a load-more page is rolled back. An empty page 2 lowers pageIndex from
					// 2 to 1, so the next load-more asks for page 2 again, while an empty refresh
					// leaves it at 0.
					if(page>0 && pageIndex>0){pageIndex--;}
				}
				
			} else {
				if(msg.what==0){
					// A zero code turns load-more off, while negative codes leave it as it is.
					listView.setPullLoadEnable(false);
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				if (msg.what == -999) {
					if(pageIndex>0){pageIndex--;}
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else{
					if(pageIndex>0){pageIndex--;}
					// An empty description shows no toast; code -999 instead shows the fixed
					// connection-error string.
					if (!"".equals(response.resultDes)){
						CommonUtils.showToast(mContext, response.resultDes);
					} 
				}
			}
		}
	}
}
