/*
 * Lists the topics posted by one person, one page at a time, in an XListView. Each LoadTopicsTask
 * runs on a four-thread pool, fetches the page that was current when the task was created, and
 * posts the result to MessageHandler on the main thread. The handler replaces the list for page 0,
 * appends for later pages, and steps pageIndex back when a load fails. onActivityResult patches
 * the list after a detail screen reports a deletion or a like change, and reloads from page 0
 * after request 117.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.TopicListAdapter;
import com.calretor.tuodanyy.adapter.TopicListAdapter2;
import com.calretor.tuodanyy.adapter.base.BaseListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserDynamicActivity extends BaseActivity implements XListView.IXListViewListener{

	private static int poolSize = 4;
	
	private int personId = 0;
	private int showType;
	private String nickName = "";
	private BaseListAdapter<TopicListInfo> adapter;
	private XListView listView;
	private TextView titleView;
	private ImageView backView;
	private Dialog loadingDialog;
	
	/**
	 * Zero-based page to request; onLoadMore raises it before a load and the handler lowers it
	 * again when that load fails.
	 */
	private int pageIndex = 0;
	private List<TopicListInfo> topics;
	/**
	 * Adapter index of the row last opened, read back when request 118 returns.
	 */
	private int clickedPosition = 0;
	private CxrRequestInfo<TopicListInfo> response;
	
	private Handler handler;
	private ExecutorService executor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_dynamic);	
		
		// Each LoadTopicsTask passes its response to the handler, which sets the shared response and
		// topics fields on the UI thread.
		executor = Executors.newFixedThreadPool(poolSize);
		handler = new MessageHandler();
		
		// Show_type 0 selects TopicListAdapter and 1 selects TopicListAdapter2; any other value
		// creates no adapter in initViews.
		showType = getIntent().getIntExtra("Show_type", 0);
		personId = getIntent().getIntExtra("PersonID", 0);
		nickName = getIntent().getStringExtra("NickName");
		
		initViews();
		initListeners();

		// The dialog is dismissed by the handler when the first message arrives, whatever its
		// result code.
		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new LoadTopicsTask());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// shutdownNow interrupts running pool threads and drops queued loads when the screen goes
		// away.
		executor.shutdownNow();
		super.onDestroy();
	}
	
	private void initViews(){
		listView = (XListView)findViewById(R.id.xListView);
		backView = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(nickName);
		backView.setVisibility(View.VISIBLE);

		if(showType == 0){
			// topics is still unset at this point; rows arrive later through setItems or addItems
			// in the handler.
			adapter = new TopicListAdapter(mContext, topics, 0);
		}else if(showType == 1){
			adapter = new TopicListAdapter2(mContext, topics, 0);
		}

		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		
		// Load-more stays off until a page returns a positive code (the handler then enables it),
		// and pull-to-refresh is never enabled, which matches the empty onRefresh.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}
	
	private void initListeners(){
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 0 is skipped, and each later position maps to adapter index
				// position - 1; for example, tapping the first topic gives position 1 and index 0.
				if(position > 0){
					clickedPosition = position - 1;
					TopicListInfo info = (TopicListInfo) adapter.getItem(clickedPosition);
					Intent intent = new Intent(mContext, DynamicDetailActivity.class);
					intent.putExtra("TopicId", info.getTopicID());
					intent.putExtra("Show_type", showType);
					startActivityForResult(intent, 118);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Request codes: 149 hands a picked video URI on to AddDynamicVideoActivity under 117. 132
		// copies a topic summary to the clipboard. 118 applies changes from the detail screen. 117
		// reloads the list.
		switch (requestCode) {
		case 149:
			if(resultCode == RESULT_OK){
				intent.setClass(mContext, AddDynamicVideoActivity.class);
				intent.putExtra("Video_Uri", (Parcelable) data.getParcelableExtra("uri"));
				startActivityForResult(intent, 117);
			}
			break;
		case 132:
			if(resultCode == 1 && data != null){
				ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				int position = data.getIntExtra("position", -1);
				// Result code 1 copies the summary of the row named by the returned "position"
				// extra.
				if(position < adapter.getCount()){
					manager.setText(((TopicListInfo) adapter.getItem(position)).getSummary());
				}
			}
			break;
			
		case 118:
			if(resultCode == RESULT_OK && data != null){
				int resCode = data.getIntExtra("Rescode", 0);
				// Rescode 1 removes the opened row; Rescode 2 updates its like state and count.
				if(resCode == 1){
					if(clickedPosition != -1 && clickedPosition < adapter.getCount()){
						adapter.removeItemAt(clickedPosition);
					}
				} else if(resCode == 2){
					if(clickedPosition != -1 && clickedPosition < adapter.getCount()){
						int collectCount = adapter.getItems().get(clickedPosition).getCollectCount();
						int isLiked = data.getIntExtra("Isliked", 0);
						// Isliked 1 adds one to the count and 0 subtracts one; for example, 5
						// becomes 6 after a like. Any other value stores the flag but leaves the
						// count unchanged.
						if(isLiked == 1){
							collectCount ++;
						}else if(isLiked == 0){
							collectCount --;
						}
						adapter.getItems().get(clickedPosition).setTopicIsCollect(isLiked);
						adapter.getItems().get(clickedPosition).setCollectCount(collectCount);
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		case 117:
			if (resultCode == RESULT_OK) {
				// Resetting to page 0 makes the handler replace the items instead of appending to
				// them.
				pageIndex = 0;
				executor.submit(new LoadTopicsTask());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is raised before submitting because the task reads pageIndex when it is
		// constructed.
		pageIndex ++;
		executor.submit(new LoadTopicsTask());
	}
	
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// response and topics are overwritten even when the result is later dropped as stale.
			response = (CxrRequestInfo<TopicListInfo>) msg.obj;
			topics = response.getListInfo();
			try {
				CommonUtils.dismissDialog(loadingDialog, UserDynamicActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// arg1 is the page the request asked for; a result for another page is stale.
			if(msg.arg1 != pageIndex){
				listView.stopLoadMore();
				return;
			}
			
			// msg.what holds the server result code. A positive code is success: page 0 replaces
			// the rows, and any later page appends to them.
			if(msg.what > 0){
				listView.setPullLoadEnable(true);
				if(pageIndex == 0){
					adapter.setItems(topics);
					listView.stopRefresh();
				} else{
					adapter.addItems(topics);
					listView.stopLoadMore();
				}
			} else{
				// A code of 0 turns load-more off. Every non-positive code ends the refresh and
				// load-more animations.
				if(msg.what == 0){
					listView.setPullLoadEnable(false);
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				if(msg.what == -999){
					// Stepping back means the next load-more asks for the same page again; for
					// example, a failed page 2 sets pageIndex to 1, and the next onLoadMore
					// requests 2 once more.
					if(pageIndex > 0) pageIndex --;
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else{
					if(pageIndex > 0) pageIndex --;
					// The server's description is shown only when it is non-empty.
					if(!"".equals(response.resultDes)) CommonUtils.showToast(mContext, response.resultDes);
				}
			}
		}
	}
	
	class LoadTopicsTask implements Runnable{
		private final int page = pageIndex;

		@Override
		public void run() {
			// Runs on a pool thread and uses pageIndex as it stood when the task was submitted.
			CxrRequestInfo<TopicListInfo> result = WebApi.getTopicListByPerson(mUserId, personId, page, showType);
			
			Message msg = handler.obtainMessage();
			// The handler branches on this code: greater than 0 means success, 0 means no more
			// pages, -999 means a connection error, and any other value shows the server message.
			msg.what = result.resultCode;
			msg.obj = result;
			msg.arg1 = page;
			
			handler.sendMessage(msg);
		}
	}
}
