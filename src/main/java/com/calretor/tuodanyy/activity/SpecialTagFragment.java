/*
 * Shows a paged list of tags loaded from WebApi; tapping one opens DynamicHotActivity for that
 * tag. A refresh or load-more sets page and submits a TagLoader to a single-thread executor. The
 * loader sends its result, tagged with the requested page, to TagHandler on the UI thread. There,
 * the requested page decides whether the items replace or extend the list. As in the dynamic list,
 * the first load waits until the fragment is visible, using pendingLoad.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.DynamicTagAdapter2;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.DynamicTagInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({"NewApi" , "InflateParams"})
public class SpecialTagFragment extends Fragment implements XListViewByAutoLoad.XListViewListener {

	/** 主界面 */
	private Activity activity;
	
	private SharedPreferences prefs;
	private int userId = 0;
	private int page = 0;
	private XListViewByAutoLoad listView;
	private DynamicTagAdapter2 adapter;
	private static int poolSize = 4;
	private ExecutorService executor;
	private Handler resultHandler;
	private CxrRequestInfo<DynamicTagInfo> result;
	private List<DynamicTagInfo> topics;
	
	// Set only in onActivityCreated when the page is hidden; cleared when it first becomes visible
	// and the deferred load runs.
	private boolean pendingLoad = false;
	private boolean visible = false;
	public static SpecialTagFragment instance;
	
	public static SpecialTagFragment getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getArguments();
		prefs = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = prefs.getInt("UserID", 0);
		page = 0;
		// One thread runs the loaders one at a time, in the order they were submitted.
		executor = Executors.newSingleThreadExecutor();
		resultHandler = new TagHandler();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visible = isVisibleToUser;
		if(isVisibleToUser) {
			// Performs the load that onActivityCreated postponed while the page was hidden.
			if(pendingLoad) {
				scrollToTop();
				pendingLoad = false;
			}
			instance = this;
		}else {
			instance = null;
			if(VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null)
				VoicePlayer.currentPlayer.stop();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(visible) {
			instance = this;
		}
	}
	
	@Override
	public void onDestroy() {
		if(VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null)
			VoicePlayer.currentPlayer.stop();
		// Interrupts a running loader and discards any queued ones.
		executor.shutdownNow();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void scrollToTop() {
		listView.post(new Runnable() {
			public void run() {
				listView.setSelection(0);
				listView.startRefresh();
			}
		});
	}
	
	// Scrolls to the top and refreshes, except while a deferred load is pending, because the first
	// visibility will do that anyway.
	public void scrollToTopIfIdle() {
		if(!pendingLoad) {
			listView.post(new Runnable() {
				public void run() {
					listView.setSelection(0);
					listView.startRefresh();
				}
			});
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_special_tag, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initViews(getView());
		bindItemClick();
		if(visible) {
			scrollToTop();
			pendingLoad = false;
		}else {
			pendingLoad = true;
		}
	}
	
	/**
	 * 初始化控件
	 *
	 */
	private void initViews(View rootView) {
		listView = (XListViewByAutoLoad) rootView.findViewById(R.id.lv_specaial_tag);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		adapter = new DynamicTagAdapter2(activity, topics);
		listView.setAdapter(adapter);
	}

	/**
	 * 列表条目点击事件
	 */
	private void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 is not a tag row, so the index is shifted down by one.
				int clickedPosition = position - 1;
				if(clickedPosition >= 0) {
					DynamicTagInfo tag = (DynamicTagInfo) adapter.getItem(clickedPosition);
					Intent intent = new Intent(activity, DynamicHotActivity.class);
					intent.putExtra("Tagid", tag.getTagID());
					intent.putExtra("Title", tag.getTagName());
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
		page = 0;
		executor.submit(new TagLoader());
	}

	@Override
	public void onLoadMore() {
		page++;
		executor.submit(new TagLoader());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@SuppressLint("HandlerLeak")
	class TagHandler extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			result = (CxrRequestInfo<DynamicTagInfo>) msg.obj;
			topics = result.getListInfo();
			if(msg.what > 0) {
				listView.setPullLoadEnable(true);
				// arg1 is the page the loader asked for: page 0 replaces the items and later pages
				// are appended.
				if(msg.arg1 == 0) {
					adapter.setItems(topics);
					listView.stopRefresh();
				}else {
					adapter.addItems(topics);
					listView.stopLoadMore();
				}
			}else {
				if(msg.what == 0) {
					listView.setPullLoadEnable(false);
				}
				// The page counter is rolled back only if it still equals the failed request. For
				// example, a failed page-2 load moves page from 2 to 1, but leaves it at 0 if a
				// refresh already reset it.
				if(msg.arg1 > 0) {
					if(page == msg.arg1)
						page--;
				}else if(msg.what == 0) {
					adapter.setItems(null);
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				if(msg.what == -999) {
					CommonUtils.showToast(activity, R.string.connct_error);
				}else {
					if(!"".equals(result.resultDes))
						CommonUtils.showToast(activity, result.resultDes);
				}
			}			
		}
	}
	
	// Runs on the executor thread. The result and its page travel in the message to TagHandler on
	// the UI thread.
	class TagLoader implements Runnable {

		/**
		 * Captured at construction on the UI thread, after onRefresh or onLoadMore has updated
		 * page.
		 */
		private final int requestPage = page;

		@Override
		public void run() {
			CxrRequestInfo<DynamicTagInfo> loaded = WebApi.getTagList(userId, 0, 0, requestPage, 0);
			Message msg = resultHandler.obtainMessage();
			msg.what = loaded.resultCode;
			msg.arg1 = requestPage;
			msg.obj = loaded;
			resultHandler.sendMessage(msg);
		}
		
	}
	
}
