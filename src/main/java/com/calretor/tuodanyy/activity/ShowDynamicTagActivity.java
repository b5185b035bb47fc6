/*
 * Shows a paged list of tags fetched through WebApi.getTagList, and a tapped tag either opens
 * DynamicHotActivity or is returned to the caller. onCreate reads the intent extras, builds the
 * views, shows a loading dialog and submits a LoadRunnable to a fixed pool; pull-down and pull-up
 * change page and submit another. Each LoadRunnable posts its result with the page it asked for in
 * arg1 to ResultHandler on the main thread. ResultHandler drops results for any page other than
 * the current one, replaces or appends the items, and steps page back after a failed load-more.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.DynamicTagAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.DynamicTagInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.xlist.XListView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowDynamicTagActivity extends BaseActivity implements XListView.OnXListListener{
	/** 查看模式 */
	public static int MODE_VIEW = 0;
	/** 选择模式 */
	public static int MODE_SELECT = 1;
	/** 默认线程池大小 */
	private static int THREAD_POOL_SIZE = 4;
	/** 数据 */
	private List<DynamicTagInfo> tagList;	//话题列表
	/** 视图 */
	protected DynamicTagAdapter adapter;
	private TextView titleView;	//标题
	private ImageView backButton;	//返回按钮
	private XListView listView;	
	private Handler handler;
	private ExecutorService executor;
	private Dialog loadingDialog;
	private int showType = 0;	//页面类型 0话题 1商品
	
	private int tagType;  //标签模式 0 查看 1选择
	private int typeId;  //所属类型
	/**
	 * A refresh sets this to 0 and a load-more adds 1. ResultHandler takes 1 off again after a
	 * failed load-more, so page 0, then a load-more that fails, goes 0 → 1 → 0.
	 */
	private int page=0; //用于分页 默认是0
	private CxrRequestInfo<DynamicTagInfo> response;   //话题列表请求的结果
	
	private String title;	//标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_dynamic_tag);
		showType = getIntent().getIntExtra("Show_type", 0);
		typeId = getIntent().getIntExtra("TypeId", 0);
		//默认为查看模式
		tagType = getIntent().getIntExtra("TypeTag", MODE_VIEW);
		title = getIntent().getStringExtra("Title");
		
		initViews();
		initListeners();
		
		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		// 使用线程池后台加载
		executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		handler = new ResultHandler();
		executor.submit(new LoadRunnable());
	}
	
	@Override
	protected void onDestroy() {
		// shutdownNow interrupts running loads and makes isShutdown true, and ResultHandler checks
		// that to ignore later messages; removeCallbacksAndMessages drops messages already queued.
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initViews(){
		// 设置左上角返回按钮可见
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		// 设置标题
		titleView = (TextView) findViewById(R.id.toolbar_title);
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}else{
			if(showType == 0){
				titleView.setText(getResources().getString(R.string.special_performance));
			}else if(showType == 1){
				titleView.setText(getResources().getString(R.string.goods));
			}
		}
		
		listView = (XListView) findViewById(R.id.lv_dynamic_tag);
		listView.setXListViewListener(this);
		// Load-more stays off until ResultHandler turns it on after a successful load.
		listView.setPullLoadEnable(false);
		// tagList is still null here, and the adapter gets its rows later through setItems and
		// addItems.
		adapter = new DynamicTagAdapter(mContext, tagList,showType);
		listView.setAdapter(adapter);
	}
	
	private void initListeners(){
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击返回按钮时返回
				finish();
			}

		});
		//条目的点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Positions are shifted by one: position 0 is ignored and position n maps to
				// adapter item n - 1.
				if(position - 1 >= 0){
					DynamicTagInfo tagInfo = (DynamicTagInfo) adapter.getItem(position - 1);
					if(tagType == MODE_VIEW)  //查看模式
					{
						Intent intent = new Intent(mContext, DynamicHotActivity.class);
						intent.putExtra("Show_type", showType);
						intent.putExtra("Tagid", tagInfo.getTagID());
						intent.putExtra("Title",tagInfo.getTagName()); //标题
						startActivity(intent);
					}else if(tagType == MODE_SELECT) 
					{
						Intent intent = new Intent();
						intent.putExtra("TagName",tagInfo.getTagName()); //标题
						intent.putExtra("Tagid",tagInfo.getTagID());
						// The caller receives TagName and Tagid with RESULT_OK.
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
			
		});
	}
	
	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		page = 0;
		executor.submit(new LoadRunnable());
	}

	/** 上拉加载更多*/
	@Override
	public void onLoadMore() {
		page++;
		executor.submit(new LoadRunnable());
	}
	
	// 请求成功失败处理
	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(executor.isShutdown()){
				return;
			}
			try {
				CommonUtils.dismissDialog(loadingDialog, ShowDynamicTagActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// msg.arg1 is the page the request asked for; results for another page are stale.
			if(msg.arg1 != page){
				// A stale result still stops its own indicator: arg1 0 came from the first load or
				// a refresh, and any other page came from a load-more.
				if(msg.arg1 == 0){
					listView.stopRefresh();
				} else{
					listView.stopLoadMore();
				}
				return;
			}
			response = (CxrRequestInfo<DynamicTagInfo>) msg.obj;
			tagList = response.getListInfo();      //获取返回的模型数据
			// A result code above 0 is success: page 0 replaces the whole list, and any later page
			// is appended.
			if(msg.what > 0){
				listView.setPullLoadEnable(true);
				if(page == 0){
					adapter.setItems(tagList);
					listView.stopRefresh();
				} else{
					adapter.addItems(tagList);
					listView.stopLoadMore();
				}
			} else{
				// Only a code of exactly 0 turns load-more off; a negative code leaves it as it
				// was.
				if(msg.what == 0){
					listView.setPullLoadEnable(false);
				}
				// Giving the page number back makes the next pull-up ask for the same page: page 3
				// fails, page becomes 2, and the next pull-up requests 3 again.
				if(page > 0){
					page--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				// -999 shows the generic connection error; any other failure shows resultDes when
				// it is not empty.
				if(msg.what == -999){  //服务器未响应
					CommonUtils.showToast(mContext, R.string.connct_error);
				} else if(!"".equals(response.resultDes)){
					CommonUtils.showToast(mContext, response.resultDes);
				}
			}
		}
	}
	
	class LoadRunnable implements Runnable {
		private final int requestPage = page;
		@Override
		public void run() {
			// Runs on a pool thread. page is read when the task is created, and the result is
			// handed to ResultHandler on the main thread through the message.
			CxrRequestInfo<DynamicTagInfo> result = WebApi.getTagList(mUserId,tagType,typeId,requestPage,showType);
			Message msg = handler.obtainMessage();
			msg.what = result.resultCode;       //判断  服务器端返回的result code>0表示操作成功
			// arg1 carries the requested page for the staleness check, and what carries the result
			// code.
			msg.arg1 = requestPage;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
