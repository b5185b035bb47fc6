/*
 * Shows a paged list of the user's goods, either liked or bought depending on the "TypeId" intent
 * extra, and opens a goods detail screen when an item is tapped. onCreate builds the views and
 * submits a RequestTask to a fixed thread pool. Each task snapshots pageIndex, calls
 * WebApi.getMyGoods off the main thread and posts the reply to ResultHandler. On a positive code
 * the handler replaces the list for page 0 or appends later pages. On any other code it steps
 * pageIndex back so the next load-more asks for the same page again.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.GoodsListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.GoodsInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我喜欢的 / 我购买的 商品列表
 */
public class MyGoodsDetailActivity extends BaseActivity implements XListViewByAutoLoad.LoadListener {

	private XListViewByAutoLoad listView;
	private GoodsListAdapter adapter;
	private List<GoodsInfo> goodsList;

	/**
	 * Set from the intent before initView, which reads it to pick the title; a value other than 0
	 * or 1 leaves the title unset.
	 */
	private int typeId;
	/**
	 * Zero-based page for the next request; ResultHandler lowers it again after a non-positive
	 * reply, but never below 0.
	 */
	private int pageIndex = 0;

	private ExecutorService executor;
	private static int threadCount = 4;// 线程池大小
	private Handler handler;
	private ProgressDialog progressDialog = null;
    private Dialog loadingDialog;

	private ImageView backButton;
    private TextView titleView;
    private CxrRequestInfo<GoodsInfo> response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygoods_detail);

		// 0: 喜欢的商品, 1: 购买的商品
		typeId = getIntent().getIntExtra("TypeId", 0);

		// initView must run first because initListener attaches listeners to backButton and
		// listView, which initView assigns.
		initView();
		initListener();

		// 线程池
		executor = Executors.newFixedThreadPool(threadCount);

		handler = new ResultHandler();
        // ResultHandler dismisses this dialog on every reply, whatever its result code.
        loadingDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new RequestTask());
	}

	private void initView() {
        // title
        titleView = (TextView) findViewById(R.id.toolbar_title);

		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);

		if (typeId == 0) {
			titleView.setText(R.string.my_like_goods);

		} else if (typeId == 1) {
			titleView.setText(R.string.my_buy_goods);

		}

		listView = (XListViewByAutoLoad) findViewById(R.id.lv_mygoodsdetail);
		listView.setXListViewListener(this);

		// Both gestures start disabled; load-more is turned on only after a reply with a positive
		// code.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		// goodsList is still null at this point, so the adapter starts without data until the
		// handler calls setItems.
		adapter = new GoodsListAdapter(mContext, goodsList);
		listView.setAdapter(adapter);
	}

	private void initListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a back key press so the toolbar button takes the same onKeyDown path as
				// the hardware back key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			                        long id) {
				// 第一项是列表头部
				int index = position - 1;
				// For example, position 1 maps to adapter item 0, while position 0 (the header)
				// gives -1 and is ignored.
				if (index >= 0) {
					GoodsInfo info = adapter.getItems().get(index);
					Intent intent = new Intent(mContext,
							GoodsDetailActivity.class);
					intent.putExtra("GoodsID", info.getGoodsID());
					mContext.startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		pageIndex = 0;
		executor.submit(new RequestTask());

	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多
		pageIndex += 1;
		executor.submit(new RequestTask());
	}

	@Override
	protected void onDestroy() {
		// Stops the pool so no queued request starts after the screen is destroyed.
		executor.shutdownNow();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			response = (CxrRequestInfo<GoodsInfo>) msg.obj;
			goodsList = response.getListInfo();
            try{
                CommonUtils.dismissDialog(loadingDialog,MyGoodsDetailActivity.this);
            }catch(Exception e){
                e.printStackTrace();
            }
			// Positive codes count as success: arg1 of 0 marks a first page and replaces the list,
			// while any other page is appended.
			if (msg.what > 0) {
				listView.setPullLoadEnable(true);

				if (msg.arg1 == 0) {
					adapter.setItems(goodsList);
					listView.stopRefresh();
				} else {
					adapter.addItems(goodsList);
					listView.stopLoadMore();
				}
			} else {
				// Only a code of exactly 0 disables load-more; other non-positive codes, such as
				// -999, leave it as it was.
				if (msg.what == 0) {
					listView.setPullLoadEnable(false);

				}
				listView.stopRefresh();
				listView.stopLoadMore();

				// For example, a load-more moves pageIndex from 2 to 3; if page 3 fails it drops
				// back to 2, so the next load-more requests page 3 again.
				if (pageIndex > 0)
					pageIndex--;

				// -999: 网络请求失败
				if (msg.what == -999) {
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else if (!"".equals(response.resultDes)) {
					CommonUtils.showToast(mContext, response.resultDes);
				}
			}
		}
	}

	class RequestTask implements Runnable {
		/**
		 * Copied when the task is constructed on the main thread, so later changes to pageIndex do
		 * not alter the page this task requests.
		 */
		private final int page = pageIndex;
		@Override
		public void run() {
			// Runs on a pool thread with the page read when the task was created; the reply goes
			// to ResultHandler as msg.obj and the page as msg.arg1.
			CxrRequestInfo<GoodsInfo> result = WebApi.getMyGoods(
					mUserId, typeId, page);

			Message msg = handler.obtainMessage();
			msg.what = result.resultCode;
			msg.arg1 = page;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

}
