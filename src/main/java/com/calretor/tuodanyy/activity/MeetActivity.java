/*
 * Shows one of four meeting lists in a pull-to-refresh list and loads its pages with MeetListTask
 * on a background thread. Each task captures pageIndex when it is created. On completion it either
 * replaces the adapter's items (page 0) or appends them, and it turns load-more on or off from the
 * result code. Refresh, load-more and a successful payment result each set pageIndex and then
 * start a new task; a failed later page steps pageIndex back so the next load-more asks for the
 * same page again.
 */
package com.calretor.tuodanyy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.MeetListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.MeetInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;

/**
 * 约会列表。Meet_type：1 我约的，2 约我的，3 我要赴约，4 我要买单（与MeetListAdapter的mode一致）
 */
public class MeetActivity extends BaseActivity implements XListViewByAutoLoad.LoadListener {

	private XListViewByAutoLoad listView;
	private MeetListAdapter adapter;
	private List<MeetInfo> meetList;

	private int meetType;
	private int pageIndex = 0;

	private Dialog loadingDialog;
	private ImageView backButton;
	private TextView titleView;
	private CxrRequestInfo<MeetInfo> response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meet);
		meetType = getIntent().getIntExtra("Meet_type", 3);

		initView();
		initListener();

		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		new MeetListTask().execute();
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.toolbar_title);
		// Meet_type counts from 1, so type 3 takes the third entry of the meet_type array.
		titleView.setText(getResources().getStringArray(R.array.meet_type)[meetType - 1]);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);

		listView = (XListViewByAutoLoad) findViewById(R.id.lv_meet);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more is switched on once a page arrives.
		listView.setPullLoadEnable(false);

		adapter = new MeetListAdapter(mContext, meetList, meetType);
		listView.setAdapter(adapter);
	}

	private void initListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		pageIndex = 0;
		new MeetListTask().execute();
	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多
		pageIndex += 1;
		new MeetListTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 184: MeetPraiseActivity paid, so the row's state changed and the list is reloaded.
		if (requestCode == 184 && resultCode == RESULT_OK) {
			pageIndex = 0;
			new MeetListTask().execute();
		}
	}

	private class MeetListTask extends AsyncTask<String, Integer, Integer> {

		// Page and result of this request, kept apart from later requests.
		private final int page = pageIndex;
		private List<MeetInfo> pageList;
		private CxrRequestInfo<MeetInfo> pageResponse;

		@Override
		protected Integer doInBackground(String... params) {
			return loadMeets(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showMeets(result);
		}

		protected Integer loadMeets(String... params) {
			// Type 4, and any value outside 1 to 3, uses getSortList.
			if (meetType == 1) {
				pageResponse = WebApi.getMeetList(mUserId, page);
			} else if (meetType == 2) {
				pageResponse = WebApi.getMyMeetList(mUserId, page);
			} else if (meetType == 3) {
				pageResponse = WebApi.getWeMeetList(mUserId, page);
			} else {
				pageResponse = WebApi.getSortList(mUserId, page);
			}
			pageList = pageResponse.getListInfo();
			return pageResponse.resultCode;
		}

		protected void showMeets(Integer resultCode) {
			if (isFinishing()) {
				return;
			}
			CommonUtils.dismissDialog(loadingDialog, MeetActivity.this);
			if (resultCode > 0) {
				listView.setPullLoadEnable(true);
				// Page 0 replaces the list; later pages append.
				if (page == 0) {
					adapter.setItems(pageList);
					listView.stopRefresh();
				} else {
					adapter.addItems(pageList);
					listView.stopLoadMore();
				}
			} else {
				// 0: no more data; on page 0 the list is now empty
				if (resultCode == 0) {
					listView.setPullLoadEnable(false);
					if (page == 0) {
						adapter.setItems(pageList);
					}
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				// Steps back only if no newer request has moved pageIndex: page 2 failing after a
				// refresh reset it to 0 leaves it at 0.
				if (page > 0 && pageIndex == page) {
					pageIndex--;
				}
				// -999: 网络请求失败
				if (resultCode == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else if (!"".equals(pageResponse.resultDes)) {
					CommonUtils.showToast(mContext, pageResponse.resultDes);
				}
			}
		}
	}

}
