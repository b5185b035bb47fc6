/*
 * Lists the user's delivery addresses loaded from the server and lets the user pick one or open
 * one for editing. onCreate reads the list mode and gift flag from the Intent, shows a loading
 * dialog and submits a LoadAdrTask to a thread pool. The task stores the response and list in
 * fields and posts the result code to ResultHandler, which runs on the main thread, dismisses the
 * dialog and either fills the adapter or shows an error. Any screen started with request code 147
 * that returns RESULT_OK triggers a fresh load. In mode 0 a tap returns the chosen address as the
 * "DeliveryInfo" extra, first asking for confirmation in the gift flow; in mode 1 a tap opens the
 * address for editing.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.DeliveryAdrAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.DeliveryAdrInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class ShowDeliveryAdrActivity extends BaseActivity{
	private ImageView backButton; //返回按钮
	private TextView addButton; //添加按钮
	private TextView titleText; //标题
	private ListView adrListView; //地址列表
	private DeliveryAdrAdapter adapter; //地址列表适配器
	private Dialog loadingDialog; //加载框
	/**
	 * onItemClick only handles 0 and 1; with any other value a tap on a row does nothing.
	 */
	private int type; //列表类型 0:普通地址列表; 1:可修改地址列表
	/**
	 * Kept in a field because the confirm dialog's button runs later than the tap that chose the
	 * row.
	 */
	private int selectedPosition; //选择的序号
	private boolean isReceiveGift; //是否收礼物跳转到本页面
	
	/**
	 * Both fields are written by LoadAdrTask on a pool thread and read by ResultHandler on the
	 * main thread once its message arrives.
	 */
	private List<DeliveryAdrInfo> adrList; //服务端返回地址信息集合
	private CxrRequestInfo<DeliveryAdrInfo> response; //服务端返回等

	//多线程操作
	private Handler handler;
	private static int threadCount = 4;
	private ExecutorService executor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_delivery_adr);
		
		// Defaults to 0, the pick-and-return mode, when the caller passes no "TypeId".
		type = getIntent().getIntExtra("TypeId", 0);
		isReceiveGift = getIntent().getBooleanExtra("IsReceiveGift", false);
		initViews();
		bindListeners();
		
		executor = Executors.newFixedThreadPool(threadCount);
		handler = new ResultHandler();
		
		// The dialog stays up until ResultHandler dismisses it.
		loadingDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new LoadAdrTask());
	}
	
	/**
	 * 初始化界面显示
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.toolbar_title);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.delivery_address);
		addButton = (TextView) findViewById(R.id.toolbar_tv_right);
		addButton.setText(R.string.add);
		addButton.setVisibility(View.VISIBLE);
		
		adrListView = (ListView) findViewById(R.id.lv_delivery_adr);
		// adrList is still null here because no load has run yet; rows arrive later through
		// adapter.setData.
		adapter = new DeliveryAdrAdapter(mContext, adrList, type);
		adrListView.setAdapter(adapter);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a back key-down and routes it through onKeyDown so the toolbar arrow
				// behaves like the hardware back key.
				KeyEvent backEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, backEvent);
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent addIntent = new Intent(mContext,DeliveryAddressActivity.class);
				// Request code 147 is shared with the edit path, so adding and editing both end in
				// a reload.
				startActivityForResult(addIntent, 147);
			}
		});

		adrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				DeliveryAdrInfo adrInfo = (DeliveryAdrInfo) adapter.getItem(position);
				if(type == 0) {
					if(isReceiveGift) {
						selectedPosition = position;
						showConfirmDialog();
					} else {
						intent.putExtra("DeliveryInfo", adrInfo);
						setResult(RESULT_OK, intent);
						finish();
					}
				}else if(type == 1) {
					intent.setClass(mContext, DeliveryAddressActivity.class);
					intent.putExtra("Type", 1);
					intent.putExtra("DeliveryInfo", adrInfo);
					startActivityForResult(intent, 147);
				}
			}
		});
	}
	
	/**
	 * 接受收货地址回调消息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case 147: //收货地址添加
				executor.submit(new LoadAdrTask());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 展示确认更换收货地址对话框
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dlg_select_delivery_adr).setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Reads the row by the position stored at tap time, since the dialog
						// callback has no position of its own.
						DeliveryAdrInfo adrInfo = (DeliveryAdrInfo) adapter.getItem(selectedPosition);
						Intent intent = new Intent();
						intent.putExtra("DeliveryInfo", adrInfo);
						setResult(RESULT_OK, intent);
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow drops queued load tasks and interrupts one that is running.
		executor.shutdownNow();
	}
	
	/**
	 * 线程处理类
	 * 
	 *
	 */
	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				CommonUtils.dismissDialog(loadingDialog, ShowDeliveryAdrActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A non-empty resultExtra is formatted into the title through attention_and_count.
			if(!TextUtils.isEmpty(response.resultExtra)) {
				titleText.setText(getString(R.string.attention_and_count, response.resultExtra));
			}
			
			// msg.what carries the server resultCode: a positive code shows the list, -999 shows
			// the connection-error toast, and any other code shows resultDes unless it is empty.
			if (msg.what > 0) {
				adapter.setData(adrList);
			} else if(msg.what == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if(!"".equals(response.resultDes)) {
				CommonUtils.showToast(mContext, response.resultDes);
			}
		}

	}
	
	/**
	 * 加载收货地址
	 * 
	 *
	 */
	class LoadAdrTask implements Runnable {

		@Override
		public void run() {
			// Runs on a pool thread, so the network call does not block the UI.
			response = WebApi.getDeliveryAddresses(mUserId);
			adrList = response.getListInfo();
			Message msg = handler.obtainMessage();
			msg.what = response.resultCode;
			handler.sendMessage(msg);
		}
	}

}
