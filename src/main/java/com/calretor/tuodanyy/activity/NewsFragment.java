/*
 * Shows one tag's news list, loading pages with LoadNewsTask and replacing or appending rows as
 * results arrive. Loading waits for visibility: onActivityCreated starts a refresh when the page
 * is visible, otherwise pendingLoad defers it until setUserVisibleHint reports it shown. Each task
 * captures its page at construction and keeps its own response, so its result handling works from
 * that page rather than the shared pageIndex. The static current field is set while this instance
 * is visible and cleared when it is hidden.
 */
package com.calretor.tuodanyy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.NewsListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.NewsInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;

/**
 * 此Fragment用于显示资讯列表。
 */
public class NewsFragment extends Fragment implements XListViewByAutoLoad.LoadListener {
	
	private static NewsFragment current;
	/**
	 * Set in onAttach, which precedes onCreate, where preferences are read through it.
	 */
	private Context context;
	// 列表的标识
	private int tagId;
	// 用户ID
	private int userId = 0;
	
	private XListViewByAutoLoad listView;
	private NewsListAdapter adapter;
	/**
	 * Page most recently requested: reset by refresh, raised by load-more, lowered after a failed
	 * later page.
	 */
	private int pageIndex = 0;
	private CxrRequestInfo<NewsInfo> result;
	private List<NewsInfo> newsList;
	private SharedPreferences prefs;
    // 首次加载时，如果当前UI不可见，先暂停加载，等可见时再加载
	private boolean pendingLoad = false;
	private boolean visibleToUser = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		tagId = args != null ? args.getInt("Tagid") : 0;
		prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = prefs.getInt("UserID", 0);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		if (isVisibleToUser) {
			if (pendingLoad) {
				pendingLoad = false;
				scrollToTop();
			}
		}
		if (isVisibleToUser) {
			current = this;
		} else {
			current = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (visibleToUser) {
			current = this;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		setupItemClick();
		
		if (visibleToUser) {
			scrollToTop();
			pendingLoad = false;
		} else {
			pendingLoad = true;
		}
	}
	
	private void initViews(View view) {
		listView = (XListViewByAutoLoad) view.findViewById(R.id.lv_news);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);

		adapter = new NewsListAdapter(context, null);
		listView.setAdapter(adapter);
	}

	private void setupItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's first row is not an item: row 1 maps to item 0, and row 0 gives -1
				// and is ignored.
				int clickedPosition = position - 1;
				if (clickedPosition >= 0) {
					NewsInfo news = adapter.getItems().get(clickedPosition);
					Intent intent = new Intent();
					// Items with an ad URL open it in WebViewActivity; the others open
					// NewsDetailActivity by news id.
					if (!TextUtils.isEmpty(news.getAdUrl())) {
						intent.setClass(context, WebViewActivity.class);
						intent.putExtra("Url", news.getAdUrl());
						startActivity(intent);
					} else {
						intent.setClass(context, NewsDetailActivity.class);
						intent.putExtra("NewsId", news.getNewsID());
						startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Posted so the scroll and refresh run on the main thread after the current callback has
	 * returned.
	 */
	private void scrollToTop() {
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				listView.setSelection(0);
				listView.startRefresh();
			}
		});
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		new LoadNewsTask().execute();
	}

	@Override
	public void onLoadMore() {
		// Raised before the task is built, because LoadNewsTask captures pageIndex when
		// constructed.
		pageIndex++;
		new LoadNewsTask().execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class LoadNewsTask extends AsyncTask<String, Integer, Integer> {

		private final int page = pageIndex;
		/**
		 * Kept per task, so overlapping loads never overwrite each other's response.
		 */
		private CxrRequestInfo<NewsInfo> taskResult;
		private List<NewsInfo> taskNewsList;

		@Override
		protected Integer doInBackground(String... params) {
			return loadNews(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleNewsResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Integer loadNews(String... params) {
			taskResult = WebApi.getNewsList(userId, tagId, page);
			taskNewsList = taskResult.getListInfo();
			return taskResult.resultCode;
		}

		/**
		 * Runs on the main thread. A positive code shows the rows; otherwise it shows messages,
		 * disables load-more on code 0, and rolls back the page or clears the list.
		 */
		protected void handleNewsResult(Integer resultCode) {
			if (resultCode > 0) {
				listView.setPullLoadEnable(true);
				// 第一页生成新的列表项，否则追加数据
				if (page == 0) {
					adapter.setItems(taskNewsList);
					listView.stopRefresh();
				} else {
					adapter.addItems(taskNewsList);
					listView.stopLoadMore();
				}
			} else {
				if (resultCode == -999) {
					CommonUtils.showToast(context, R.string.connct_error);
				}
				if (!"".equals(taskResult.resultDes)) {
					CommonUtils.showToast(context, taskResult.resultDes);
				}
				if (resultCode == 0) {
					listView.setPullLoadEnable(false);
				}
				// 页索引回退1，允许重试
				if (page > 0) {
					// 刷新已将页索引重置时不再回退
					if (pageIndex == page) {
						// Example: load-more for page 3 fails while pageIndex is still 3, so it
						// returns to 2; if a refresh has already reset pageIndex to 0, it stays 0.
						pageIndex--;
					}
				} else {
					// 对于第一页，清空之前的数据
					if (resultCode == 0) {
						adapter.setItems(null);
					}
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	}
}
