/*
 * Lists emoji packs from WebApi.getEmojiList and opens EmojiDetailActivity for a tapped pack.
 * onCreate creates the pool and ResultHandler, builds the views, shows a loading dialog and
 * submits one LoadRunnable. The runnable writes the response and its list into the activity fields
 * response and emojiTypes and posts only the result code; ResultHandler then reads those fields on
 * the main thread. Coming back from the detail screen with RESULT_OK makes the adapter reload its
 * emojis locally, without a new request.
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
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.EmojiTypeAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.EmojiTypeInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 表情列表界面
 */
public class ShowEmojiActivity extends BaseActivity {
	/** 默认线程池大小 */
	private static int THREAD_POOL_SIZE = 4;
	/** 数据 */
	private List<EmojiTypeInfo> emojiTypes;
	/**
	 * Starts with null items and is filled by ResultHandler after a successful load.
	 */
	private EmojiTypeAdapter adapter;

	/** 控件 */
	private ListView listView;
	private ImageView backButton;	//返回按钮
	private TextView titleView;		//标题
	private Dialog loadingDialog;
	
	private Handler handler;
	private ExecutorService executor;
	/** 请求数据 */
	private CxrRequestInfo<EmojiTypeInfo> response;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emoji);
		
		// 使用线程池后台加载
		executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		// A Handler made with no arguments is bound to the looper of the thread that creates it,
		// here the main thread, so handleMessage runs there.
		handler = new ResultHandler();
		
		initViews();
		initListeners();
		
		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new LoadRunnable());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			// shutdown lets a running load finish but accepts no new tasks.
			executor.shutdown();
		}
	}
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.lv_emoji);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		
		titleView.setText(R.string.expression);
		backButton.setVisibility(View.VISIBLE);
		// 设置适配器
		adapter = new EmojiTypeAdapter(mContext, null);
		listView.setAdapter(adapter);
	}
	
	private void initListeners(){
		// 返回按钮的点击
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		// 每一条的点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 每一个条目的单击事件的监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmojiTypeInfo emojiTypeInfo = (EmojiTypeInfo) adapter.getItem(position);
				Intent intent = new Intent(mContext, EmojiDetailActivity.class);
				intent.putExtra("Title", emojiTypeInfo.getPackName());
				intent.putExtra("PackageId", emojiTypeInfo.getPackID());
				intent.putExtra("IsDownload", emojiTypeInfo.getIsDownLoad());
				// 142 is the request code that onActivityResult checks for.
				startActivityForResult(intent, 142);
			}
			
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 142:
			if(resultCode == RESULT_OK){
				// 本地重新刷新
				adapter.reloadEmojis();
			}
			break;
		default:
			break;
		}
	}
	
	// 请求成功失败处理
	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				CommonUtils.dismissDialog(loadingDialog, ShowEmojiActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// resultDes is shown whenever it is not empty, on success as well as on failure.
			if(!TextUtils.isEmpty(response.resultDes)){
				CommonUtils.showToast(mContext, response.resultDes);
			}
			
			// Only a positive code updates the list; after a failure the adapter keeps the items
			// it already had.
			if(msg.what > 0){
				adapter.setItems(emojiTypes);
			} 
		}
	}
	
	class LoadRunnable implements Runnable {
		@Override
		public void run() {
			// response and emojiTypes are written here on the pool thread, and ResultHandler reads
			// them once this message arrives.
			response = WebApi.getEmojiList(mUserId);
			emojiTypes = response.getListInfo();
			Message msg = handler.obtainMessage();
			// Only the result code goes in the message; the data travels through the fields.
			msg.what = response.resultCode;
			handler.sendMessage(msg);
		}
	}
}
