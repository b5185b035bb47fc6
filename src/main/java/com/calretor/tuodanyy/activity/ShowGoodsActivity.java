/*
 * Shows a grid of goods filtered by a class picked from a second grid, with pull-up paging and a
 * button to MyGoodsActivity. onCreate starts two loads side by side: a LoadRunnable on the pool
 * for the goods, and a ClassLoadTask AsyncTask for the classes, which also sets selectedClassId to
 * the class named in resultExtra. Each LoadRunnable takes the next loadSeq number when it is
 * created, and ResultHandler ignores any result whose number is not the latest, so an older
 * request that finishes late cannot overwrite newer goods. Returning from GoodsDetailActivity with
 * Rescode 2 updates the like count of the tapped row in place.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.GoodsAdapter;
import com.calretor.tuodanyy.adapter.GoodsTypeAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.GoodsClassInfo;
import com.calretor.tuodanyy.bean.GoodsInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshBase;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshBase.Mode;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.calretor.tuodanyy.view.pulltorefresh.PullToRefreshScrollView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 商品列表
 */
public class ShowGoodsActivity extends BaseActivity {
	/** 默认线程池大小 */
	private static int THREAD_POOL_SIZE = 4;
	/** 数据 */
	private List<GoodsInfo> goodsList;	//商品列表
	/** 视图 */
	protected GoodsAdapter goodsAdapter;
	
	private TextView titleView;	//标题
	private ImageView backButton;	//返回按钮
	private TextView rightButton;	//右按钮
	private PullToRefreshScrollView refreshScrollView;	
	private GridView goodsGrid;
	private Handler handler;
	private ExecutorService executor;
	private Dialog loadingDialog;
	private LinearLayout goodsContainer;
	
	private GridView classGrid;   //商品分类
	private GoodsTypeAdapter classAdapter;
	private int page = 0;
	private String title;    //标题
	/**
	 * The goods row tapped last; onActivityResult uses it to find the row whose like count it
	 * updates.
	 */
	private int selectedPosition = 0;
	/**
	 * The first goods request is submitted before the class list arrives, so it may run with -1.
	 */
	private int selectedClassId = -1;   //选中的分类id
	private CxrRequestInfo<GoodsInfo> goodsResponse; // 商品的请求类
	private CxrRequestInfo<GoodsClassInfo> classResponse; // 商品分类的请求类
	/**
	 * Raised only on the main thread when a LoadRunnable is constructed, then compared against
	 * each message's arg1.
	 */
	private int loadSeq = 0; // 最近一次提交的商品请求序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_goods);

		// 使用线程池后台加载
		executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		handler = new ResultHandler();

		title = getIntent().getStringExtra("Title");

		initViews();
		initListeners();

		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new LoadRunnable());
		
		// Its result only fills the class grid and sets selectedClassId; it does not start a goods
		// reload.
		new ClassLoadTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts goods loads that are still in flight.
		executor.shutdownNow();
	}

	private void initViews() {
		// 设置左上角返回按钮可见
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		// 设置标题
		titleView = (TextView) findViewById(R.id.toolbar_title);
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			titleView.setText(R.string.canteen);
		}
		rightButton = (TextView) findViewById(R.id.toolbar_tv_right);
		rightButton.setText(getResources().getString(R.string.mine));
		rightButton.setTextColor(getResources().getColor(
				R.color.white_trans_0_8));
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		rightButton.setVisibility(View.VISIBLE);
		goodsContainer = (LinearLayout) findViewById(R.id.ll_goods);
		classGrid = (GridView) findViewById(R.id.gv_goods_type);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pulling stays off until ResultHandler sets PULL_FROM_END after a successful goods load.
		refreshScrollView.setMode(Mode.DISABLED);  //默认禁用下拉刷新
		goodsGrid = (GridView) findViewById(R.id.gv_goods);
		goodsAdapter = new GoodsAdapter(mContext, goodsList);
		goodsGrid.setAdapter(goodsAdapter);

		classAdapter = new GoodsTypeAdapter(mContext, null);
		classGrid.setAdapter(classAdapter);

		// 让容器获取焦点
		goodsContainer.setFocusable(true);
		goodsContainer.setFocusableInTouchMode(true);
		goodsContainer.requestFocus();
	}

	private void initListeners() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button builds a KEYCODE_BACK down event and passes it to onKeyDown, so
				// it takes the same path as the hardware back key.
				KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, key);
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			// 点击我的
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyGoodsActivity.class);
				startActivity(intent);
			}
		});

		goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击某个条目
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembered so that onActivityResult can update this row when the detail screen
				// returns.
				selectedPosition = position;
				GoodsInfo goods = (GoodsInfo) goodsAdapter.getItem(position);
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("GoodsID", goods.getGoodsID());
				intent.putExtra("GoodsID", goods.getGoodsID());
				startActivityForResult(intent, 154);
			}

		});

		refreshScrollView
				.setOnPullUpListener(new PullToRefreshScrollView.OnPullUpListener() {
					@Override
					public void onPullUp() {
						// A pull-up starts a load only when the mode is not DISABLED, that is,
						// after a successful load and not after a 0 result.
						if (refreshScrollView.getMode() != Mode.DISABLED) {
							// 上拉时允许加载更多
							refreshScrollView
									.setCurrentMode(Mode.PULL_FROM_END);
							refreshScrollView.setRefreshing();
						}
					}
					
				});
		refreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					// 下拉刷新事件监听
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						page = 0;
						executor.submit(new LoadRunnable());
					}
					
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The runnable reads page when it runs, not when it is submitted.
						page++;
						executor.submit(new LoadRunnable());
					}

				});

		classGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the class that is already selected does nothing; a new class resets page
				// to 0 and reloads behind a new loading dialog.
				if (classAdapter.getSelectedPosition() != position) {
					selectedClassId = ((GoodsClassInfo) classAdapter.getItem(position)).getClassID();
					classAdapter.setSelectedPosition(position);
					classAdapter.notifyDataSetChanged();
					page = 0;
					// 重新加载商品列表
					loadingDialog = CommonUtils.showLoadingDialog(mContext);
					executor.submit(new LoadRunnable());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 154: {
					// 从商品详情页返回时对收藏数量做修正
					if(data != null){
						int resultCode2 = data.getIntExtra("Rescode", 0);
						// Only Rescode 2 is handled; the bounds check stops a stale position from
						// indexing past a list that has shrunk since the tap.
						if(resultCode2 == 2 
								&& selectedPosition != -1
								&& selectedPosition < goodsAdapter.getCount()){
							int isLiked = data.getIntExtra("Isliked", 0);
							int collectCount = data.getIntExtra("CollectCount", 0);
							// The CollectCount extra becomes the row's like count, and it is 0
							// when the extra is missing.
							goodsAdapter.getItems().get(selectedPosition).setLikeCount(collectCount);
							goodsAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
					
			}
		}
    }
	
	// 商品分类列表的异步加载任务
	private class ClassLoadTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			classResponse = WebApi.getGoodsClasses(mUserId, 0);
			return classResponse.resultCode;
		}

		@Override
		protected void onPostExecute(Integer resultCode) {
			// 更新商品分类列表
			if (resultCode > 0) {
				List<GoodsClassInfo> classInfos = classResponse.getListInfo();
				// resultExtra holds the ID of the class to preselect as text, compared as "" +
				// classID: class ID 7 matches "7".
				String selectedClass = classResponse.resultExtra;
				classAdapter.setItems(classInfos);
				classGrid.setVisibility(View.VISIBLE);
				// 选中
				int selectedIndex = -1;
				for (int i = 0; i < classInfos.size(); i++) {
					if (("" + classInfos.get(i).getClassID()).equals(selectedClass)) {
						selectedClassId = classInfos.get(i).getClassID();
						selectedIndex = i;
						break;
					}
				}
				// When nothing matches, -1 is passed, so no class is selected and selectedClassId
				// keeps its old value.
				classAdapter.setSelectedPosition(selectedIndex);
			} else {
				classGrid.setVisibility(View.GONE);
			}
		}
	}
	// 请求成功失败处理
	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// 只处理最近一次提交的请求结果
			if (msg.arg1 != loadSeq) {
				return;
			}
			goodsResponse = (CxrRequestInfo<GoodsInfo>) msg.obj;
			goodsList = goodsResponse.getListInfo();
			try {
				CommonUtils.dismissDialog(loadingDialog, ShowGoodsActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The refresh indicator is completed on success and on failure alike.
			refreshScrollView.onRefreshComplete();
			if(msg.what > 0){
				refreshScrollView.setMode(Mode.PULL_FROM_END);
				// Page 0 replaces the grid, and any later page is appended.
				if(page == 0){
					goodsAdapter.setItems(goodsList);
				} else{
					goodsAdapter.addItems(goodsList);
				}
			} else{
				// Only a code of exactly 0 turns pulling off; a negative code leaves the mode as
				// it was.
				if(msg.what == 0){
					refreshScrollView.setMode(Mode.DISABLED);
				}
				// A failed load-more gives its page back, while a failed first page empties the
				// grid.
				if(page > 0){
					page--;
				}else{
					goodsAdapter.setItems(null);
				}
				// -999 shows the generic connection error; any other failure shows resultDes when
				// it is not empty.
				if(msg.what == -999){
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else if(!"".equals(goodsResponse.resultDes)){
					CommonUtils.showToast(mContext, goodsResponse.resultDes);
				}
			}
		}
	}
	
	class LoadRunnable implements Runnable {
		/**
		 * Example: tapping class A and then class B creates seq 2 and seq 3; if seq 2 finishes
		 * last, loadSeq is already 3, so its result is dropped.
		 */
		private final int seq = ++loadSeq;
		@Override
		public void run() {
			// page and selectedClassId are read here on the pool thread, so the request uses
			// whatever values they hold at that moment.
			CxrRequestInfo<GoodsInfo> response = WebApi.getGoodsList(mUserId, selectedClassId,page);
			Message msg = handler.obtainMessage();
			msg.what = response.resultCode;     //什么原因失败或者是成功
			// arg1 carries the sequence number that ResultHandler checks against loadSeq.
			msg.arg1 = seq;
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}
}
