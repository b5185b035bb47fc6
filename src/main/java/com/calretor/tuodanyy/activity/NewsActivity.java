/*
 * Shows a paged news feed from WebApi.getNewsList in a pull-to-refresh list titled by the "Title"
 * extra, or by a default string when that extra is empty. autoRefresh is called once on open.
 * onRefresh and onLoadMore start a LoadNewsTask that captures page, fetches off the UI thread,
 * then replaces or appends the adapter's items. Tapping an entry opens its ad URL in
 * WebViewActivity when one is set, otherwise NewsDetailActivity with its id. The toolbar buttons
 * open NewsStoreActivity or act as a back key press.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.NewsListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.NewsInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.popup.DynamicSelectDialog;
import com.calretor.tuodanyy.view.popup.EmptyPopup;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;

public class NewsActivity extends BaseActivity implements XListViewByAutoLoad.LoadListener {

	private static NewsActivity instance = null;

	private ImageView leftImage;
	private TextView titleView;
	private TextView rightText;
	private XListViewByAutoLoad listView;

	private List<NewsInfo> newsList;

	private NewsListAdapter adapter;

	private View.OnClickListener menuClickListener;
	private EmptyPopup menuPopup;
	private DynamicSelectDialog menuDialog;

	private CxrRequestInfo<NewsInfo> response;

	private String title;
	/**
	 * Zero-based page of the latest request: reset by onRefresh, incremented by onLoadMore and
	 * stepped back after a failed load-more.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		title = getIntent().getStringExtra("Title");
		instance = this;
		initToolbar();
		bindListeners();
		// The load is posted so it starts after onCreate returns, with the list at its top.
		scrollToTop();
	}

	@Override
	protected void onDestroy() {

		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	// 左返回，中标题
	private void initToolbar() {

		titleView = (TextView) findViewById(R.id.toolbar_title);
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}else{
			titleView.setText(R.string.community);
		}
		leftImage = (ImageView) findViewById(R.id.toolbar_iv_left);
		leftImage.setVisibility(View.VISIBLE);
		rightText = (TextView) findViewById(R.id.toolbar_tv_right);
		rightText.setText(R.string.store);
		rightText.setVisibility(View.VISIBLE);

		listView = (XListViewByAutoLoad) findViewById(R.id.lv_news);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		// The adapter starts with no items until the first response fills it.
		adapter = new NewsListAdapter(mContext, null);
		listView.setAdapter(adapter);
	}

	private void bindListeners() {

		// 返回
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Routes the toolbar button through onKeyDown so it behaves the same as the
				// hardware back key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the list has a header row, so item positions start at 1
				if (position - 1 >= 0) {
					NewsInfo item = adapter.getItems().get(position - 1);
					Intent intent = new Intent();
					// Entries with an ad URL open as a web page; all others open the news detail
					// screen by NewsID.
					if (!TextUtils.isEmpty(item.getAdUrl())) {
						intent.setClass(mContext, WebViewActivity.class);
						intent.putExtra("Url", item.getAdUrl());
						startActivity(intent);
					} else {
						intent.setClass(mContext, NewsDetailActivity.class);
						intent.putExtra("NewsId", item.getNewsID());
						startActivity(intent);
					}
				}
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, NewsStoreActivity.class);
				startActivity(intent);
			}
		});

		// Dismisses whichever menu popup or dialog is showing, then opens the add screen that
		// matches the tapped view's id. Ids outside the four cases only dismiss.
		menuClickListener = new View.OnClickListener() {

			public void onClick(View v) {

				if (menuPopup != null && menuPopup.isShowing())
					menuPopup.dismiss();
				if (menuDialog != null && menuDialog.isShowing())
					menuDialog.dismiss();
				Intent intent = new Intent();
				switch (v.getId()) {
					case R.id.ll_dynamic_pic:
						intent.setClass(mContext, AddDynamicActivity.class);
						intent.putExtra("Show_type", 0);
						startActivity(intent);
						break;
					case R.id.ll_dynamic_video:
						intent.setClass(mContext, AddDynamicVideoActivity.class);
						intent.putExtra("Show_type", 0);
						startActivity(intent);
						break;
					case R.id.ll_news_pic:
						intent.setClass(mContext, AddNewsArticleActivity.class);
						startActivity(intent);
						break;
					case R.id.ll_news_video:
						intent.setClass(mContext, AddNewsVideoActivity.class);
						intent.putExtra("Show_type", 0);
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		};
	}

	private void scrollToTop() {

		listView.post(new Runnable() {
			@Override
			public void run() {

				listView.setSelection(0);
				listView.autoRefresh();
			}
		});
	}

	@Override
	public void onRefresh() {

		page = 0;
		new LoadNewsTask().execute();
	}

	@Override
	public void onLoadMore() {

		page++;
		new LoadNewsTask().execute();
	}

	private class LoadNewsTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Captured on the UI thread at construction, so later changes to page don't change which
		 * page this task fetches or how its rows are merged.
		 */
		private final int taskPage = page;
		private CxrRequestInfo<NewsInfo> response;
		private List<NewsInfo> newsList;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			return loadNews(params);
		}

		@Override
		protected void onPostExecute(Integer result) {

			showResult(result);
		}

		protected Integer loadNews(String... params) {

			// Runs off the UI thread and uses page as it was when this task was created.
			response = WebApi.getNewsList(mUserId, taskPage);
			newsList = response.getListInfo();
			return response.resultCode;
		}

		protected void showResult(Integer resultCode) {

			// Rows came back: page 0 replaces the list, later pages append, and load-more is
			// turned on.
			if (resultCode > 0) {
				listView.setPullLoadEnable(true);
				if (taskPage == 0) {
					adapter.setItems(newsList);
					listView.stopRefresh();
				} else {
					adapter.addItems(newsList);
					listView.stopLoadMore();
				}
			} else {
				if (resultCode == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				}
				if (!"".equals(response.resultDes)) {
					CommonUtils.showToast(mContext, response.resultDes);
				}
				// A result code of exactly 0 also turns off load-more so no further pages are
				// requested.
				if (resultCode == 0) { // 接口调用成功，却没有数据，说明到尽头了
					listView.setPullLoadEnable(false);
				}

				// Steps page back only if no newer call has moved it. For example, taskPage 3
				// fails while page is still 3, so page becomes 2; a refresh that reset page to 0
				// meanwhile is left alone.
				if (taskPage > 0) {
					if (page == taskPage) {
						page--;
					}
				} else if (resultCode == 0) {
					// An empty first page clears any items shown before.
					adapter.setItems(null);
				}

				// Both indicators are stopped because this request may have been either a refresh
				// or a load-more.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
}
