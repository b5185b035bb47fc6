/*
 * Shows paged users from WebApi.searchUsers, filtered by the conditions returned from
 * PartnerConditionActivity and by the coordinate stored in the "BDLocation" preferences. Results
 * appear in either a pull-to-refresh list or a pull-to-refresh grid. The toolbar's left icon
 * switches between the two and copies the loaded items across. Each refresh or load-more starts a
 * LoadNearbyTask that captures page when it is created, calls the server off the UI thread, then
 * fills or appends to the visible adapter and settles the paging controls. The static instance
 * lets other code reach refreshList while this activity exists.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.UserGridAdapter;
import com.calretor.tuodanyy.adapter.UserListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshBase;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshGridView;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;

public class NearbyActivity extends BaseActivity implements XListViewByAutoLoad.LoadListener {

	private static NearbyActivity instance = null;

	private ImageView leftImage;
	private TextView titleView;
	private TextView subTitleView;
	private TextView rightText;
	private List<UserInfo> userList;
	private UserListAdapter listAdapter;
	private UserGridAdapter gridAdapter;
	private XListViewByAutoLoad listView;
	private GridView gridView;
	private PullToRefreshGridView pullRefreshGrid;
	private int userSex;
	/**
	 * Zero-based page of the latest request. onRefresh and a new filter reset it to 0, load-more
	 * increments it before the task captures it, and a failed load-more steps it back.
	 */
	private int page = 0;
	/**
	 * 0 shows the list and 1 the grid; only the left icon's click handler changes it after
	 * creation.
	 */
	private int viewMode = 0;

	/**
	 * Each task keeps its own copy of this, written from doInBackground and read back in its
	 * onPostExecute.
	 */
	private CxrRequestInfo<UserInfo> response;

	// 筛选条件
	private int filterSex = -1;
	private String filterMinAge = "";
	private String filterMaxAge = "";
	private String filterMinHeight = "";
	private String filterMaxHeight = "";
	/**
	 * Starts at 0 and keeps its previous value when the condition screen returns no Post_income
	 * extra.
	 */
	private int filterIncome;
	private String filterProvince = "";
	private String filterCity = "";
	private String filterMarry = "";
	private String filterCar = "";
	private String filterHouse = "";
	private String filterHomeProvince = "";
	private String filterHomeCity = "";

	/**
	 * Returns null until onCreate has run and after onDestroy.
	 */
	public static NearbyActivity getInstance() {

		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		instance = this;
		userSex = mPreferences_userinfo.getInt("sex", 0);
		initViews();
		bindListeners();
		// Runs after initViews because the first load needs the list or grid and its adapter to
		// exist.
		reloadData();
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.toolbar_title);
		subTitleView = (TextView) findViewById(R.id.toolbar_sub_title);
		rightText = (TextView) findViewById(R.id.toolbar_tv_right);
		rightText.setText(R.string.look_for);
		rightText.setVisibility(View.VISIBLE);
		leftImage = (ImageView) findViewById(R.id.toolbar_iv_left);
		// viewMode is still 0 on first creation, so the list icon, list view and list adapter are
		// the ones set up here.
		if (viewMode == 1)
			leftImage.setImageResource(R.drawable.ico_nearby_grid);
		else
			leftImage.setImageResource(R.drawable.ico_nearby_list);

		pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_gridView);
		gridView = pullRefreshGrid.getRefreshableView();
		// Only pull-down is allowed until a page of results arrives; showResult then switches to
		// BOTH so pull-up can load more.
		pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		listView = (XListViewByAutoLoad) findViewById(R.id.lv_nearby);
		listView.setXListViewListener(this);
		// Load-more stays off until a response with rows turns it on.
		listView.setPullLoadEnable(false);

		titleView.setText(R.string.online);

		if (viewMode == 1) {
			pullRefreshGrid.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			gridAdapter = new UserGridAdapter(mContext, null);
			gridView.setAdapter(gridAdapter);
		} else {
			listView.setVisibility(View.VISIBLE);
			pullRefreshGrid.setVisibility(View.GONE);
			listAdapter = new UserListAdapter(mContext, null);
			listView.setAdapter(listAdapter);
		}
	}

	private void bindListeners() {

		// 筛选
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, PartnerConditionActivity.class);
				// Request code 180 is matched in onActivityResult to read back the chosen filters.
				startActivityForResult(intent, 180);
			}
		});

		// 视角(列表/网格)
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// After initViews only the starting mode's adapter exists. The other adapter is
				// created on the first switch and then given the current adapter's items, so the
				// loaded pages carry over without a new request.
				if (viewMode == 1) {
					viewMode = 0;
					leftImage.setImageResource(R.drawable.ico_nearby_list);
					if (listAdapter == null) {
						listAdapter = new UserListAdapter(mContext, null);
						listView.setAdapter(listAdapter);
					}
					listAdapter.setItems(gridAdapter.getItems());
					listView.setVisibility(View.VISIBLE);
					pullRefreshGrid.setVisibility(View.GONE);
				} else {
					viewMode = 1;
					leftImage.setImageResource(R.drawable.ico_nearby_grid);
					if (gridAdapter == null) {
						gridAdapter = new UserGridAdapter(mContext, null);
						gridView.setAdapter(gridAdapter);
					}
					gridAdapter.setItems(listAdapter.getItems());
					pullRefreshGrid.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		});

		pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Pull-down restarts paging from the first page.
				page = 0;
				new LoadNearbyTask().execute();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Pull-up asks for the next page; showResult steps page back if that load fails.
				page++;
				new LoadNearbyTask().execute();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(mContext, UserInfoActivity.class);
				// Grid positions map straight to adapter items, unlike the list below, which has a
				// header offset.
				intent.putExtra("PersonID", ((UserInfo) gridAdapter.getItem(position)).getUserID());
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the list has a header row, so item positions start at 1
				if (position - 1 >= 0) {
					Intent intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("PersonID", ((UserInfo) listAdapter.getItem(position - 1)).getUserID());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Stops the shared VoicePlayer when this screen is no longer visible.
		if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null)
			VoicePlayer.currentPlayer.stop();
	}

	@Override
	protected void onDestroy() {

		// Cleared only if it still points here, so a newer instance created meanwhile stays
		// reachable.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	private void reloadData() {

		// In grid mode, setRefreshing shows the pull indicator. The list path is posted to the
		// view's queue, so scrolling to the top and autoRefresh run after onCreate has returned.
		if (viewMode == 1) {
			pullRefreshGrid.setRefreshing();
		} else {
			listView.post(new Runnable() {
				@Override
				public void run() {

					listView.setSelection(0);
					listView.autoRefresh();
				}
			});
		}
	}

	/**
	 * Public so code holding getInstance() can trigger the same reload steps as reloadData.
	 */
	public void refreshList() {

		if (viewMode == 1) {
			pullRefreshGrid.setRefreshing();
		} else {
			listView.post(new Runnable() {
				@Override
				public void run() {

					listView.setSelection(0);
					listView.autoRefresh();
				}
			});
		}
	}

	@Override
	public void onRefresh() {

		page = 0;
		new LoadNearbyTask().execute();
	}

	@Override
	public void onLoadMore() {

		page++;
		new LoadNearbyTask().execute();
	}

	private class LoadNearbyTask extends AsyncTask<String, Void, Integer> {

		private CxrRequestInfo<UserInfo> response;
		private List<UserInfo> userList;
		/**
		 * Captured on the UI thread when the task is constructed. Later changes to page by other
		 * requests don't alter which page this task fetches or whether it replaces or appends.
		 */
		private final int requestPage = page;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			return loadNearby(params);
		}

		@Override
		protected void onPostExecute(Integer result) {

			showResult(result);
		}

		protected Integer loadNearby(String... params) {

			SharedPreferences preferences = mContext.getSharedPreferences("BDLocation",
					MODE_PRIVATE);
			// Empty string when no coordinate has been stored.
			String coordinate = preferences.getString("coordinate", "");
			// Runs on the background thread and reads the page captured when the task was created
			// and the filter fields as they are at this moment.
			response = WebApi.searchUsers(mUserId, filterMinAge, filterMaxAge, filterMinHeight, filterMaxHeight, filterIncome, filterProvince, filterCity, coordinate, filterMarry, filterHouse, filterCar, filterHomeProvince, filterHomeCity, filterSex, requestPage);
			userList = response.getListInfo();
			return response.resultCode;
		}

		protected void showResult(Integer resultCode) {

			// A resultExtra of "1" shows the list/grid toggle icon; any other value hides it.
			if ("1".equals(response.resultExtra)) {
				leftImage.setVisibility(View.VISIBLE);
			} else {
				leftImage.setVisibility(View.GONE);
			}

			// The grid's indicator is closed for every outcome, while the list's indicators are
			// stopped inside the branches below.
			if (viewMode == 1) { // 网格
				pullRefreshGrid.onRefreshComplete();
			}
			if (!TextUtils.isEmpty(response.resultExtra2)) {
				subTitleView.setVisibility(View.VISIBLE);
				subTitleView.setText(response.resultExtra2);
			} else {
				subTitleView.setVisibility(View.GONE);
			}
			// A resultCode above 0 means rows came back: page 0 replaces the items and later pages
			// append to them.
			if (resultCode > 0) {
				if (viewMode == 1) {
					// Having data enables pull-up so the grid can load the next page.
					pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
					if (requestPage == 0)
						gridAdapter.setItems(userList);
					else
						gridAdapter.addItems(userList);
				} else {
					listView.setPullLoadEnable(true);
					if (requestPage == 0) {
						listAdapter.setItems(userList);
						listView.stopRefresh();
					} else {
						listAdapter.addItems(userList);
						listView.stopLoadMore();
					}
				}
			}

			else {
				// -999 marks a connection failure; a non-empty resultDes is also shown as a toast.
				if (resultCode == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				}
				if (!"".equals(response.resultDes)) {
					CommonUtils.showToast(mContext, response.resultDes);
				}
				if (resultCode == 0) { // 接口调用成功，却没有数据，说明到尽头了
					if (viewMode == 1)
						pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					else
						listView.setPullLoadEnable(false);
				}

				// A failed load-more steps page back so the next pull-up asks for the same page
				// again. For example, loading page 3 fails, page returns to 2, and the next
				// onLoadMore requests 3. A page-0 request with no rows empties the adapter
				// instead.
				if (requestPage > 0 && page > 0)
					page--;
				else if (requestPage == 0 && resultCode == 0) {
					if (viewMode == 1)
						gridAdapter.setItems(null);
					else
						listAdapter.setItems(null);
				}

				// Both list indicators are stopped because this request may have been either a
				// refresh or a load-more.
				if (viewMode == 0) {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the current filters and list untouched.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
				case 180:
					if (data != null) {
						filterSex = data.getIntExtra("Post_sex", filterSex);
						filterMinAge = data.getStringExtra("Post_age1");
						filterMaxAge = data.getStringExtra("Post_age2");
						filterMinHeight = data.getStringExtra("Post_height1");
						filterMaxHeight = data.getStringExtra("Post_height2");
						filterIncome = data.getIntExtra("Post_income", filterIncome);
						filterProvince = data.getStringExtra("Post_province");
						filterCity = data.getStringExtra("Post_city");
						filterMarry = data.getStringExtra("Post_marry");
						filterCar = data.getStringExtra("Post_car");
						filterHouse = data.getStringExtra("Post_house");
						filterHomeProvince = data.getStringExtra("Post_hprovince");
						filterHomeCity = data.getStringExtra("Post_hcity");
						// 不限时都为空
						if (getResources().getString(R.string.unlimited).equals(filterProvince)) {
							filterProvince = "";
							filterCity = "";
						}
						if (getResources().getString(R.string.unlimited).equals(filterHomeProvince)) {
							filterHomeProvince = "";
							filterHomeCity = "";
						}

						// A new filter set restarts from the first page before reloading.
						page = 0;
						reloadData();
					}
					break;

				default:
					break;
			}
	}
}
