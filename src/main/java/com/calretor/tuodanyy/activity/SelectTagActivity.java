/*
 * Shows a list of tags fetched from the server and returns the tapped tag to the calling activity.
 * onCreate shows a loading dialog and submits a TagLoader to a thread pool. The loader stores the
 * response in the shared tagResult field and posts its result code to TagHandler, which runs on
 * the main thread, dismisses the dialog and then fills the adapter or shows a toast.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.SelectTagAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectTagActivity extends BaseActivity {

	private CxrRequestInfo<String> tagResult;
	private static int THREAD_POOL_SIZE = 4;
	protected SelectTagAdapter adapter;
	private ListView tagListView;
	private ExecutorService executor;
	private Handler handler;
	private Dialog progressDialog;
	private ImageView leftButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tag);
		initViews();
		initListeners();
		executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		// Created on the main thread, so handleMessage runs there and may touch the dialog,
		// adapter and toasts.
		handler = new TagHandler();
		progressDialog = CommonUtils.showLoadingDialog(mContext);
		executor.submit(new TagLoader());
	}

	@Override
	protected void onDestroy() {
		// shutdown refuses new tasks but lets a TagLoader that is already running finish.
		executor.shutdown();
		super.onDestroy();
	}

	private void initViews() {
		leftButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		leftButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText(R.string.select_tag);
		tagListView = (ListView) findViewById(R.id.lv_select_tag);
		// Starts with no items; TagHandler supplies them once the request returns.
		adapter = new SelectTagAdapter(mContext, null);
		tagListView.setAdapter(adapter);
	}

	private void initListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent();
				// The chosen string goes back under the "Tag" extra with RESULT_OK.
				intent.putExtra("Tag", (String) adapter.getItem(i));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@SuppressLint("HandlerLeak")
	class TagHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			try {
				CommonUtils.dismissDialog(progressDialog, SelectTagActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Positive codes fill the list, -999 shows the connection-error toast, and any other
			// code shows the server's description unless it is empty.
			if (msg.what > 0) {
				adapter.setItems(tagResult.getListInfo());
			} else if (msg.what == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else {
				if (!"".equals(tagResult.resultDes)) {
					CommonUtils.showToast(mContext, tagResult.resultDes);
				}
			}
		}
	}

	class TagLoader implements Runnable {

		@Override
		public void run() {
			// Assigned before the message is sent, so handleMessage reads the response this loader
			// just stored.
			tagResult = WebApi.getTags(mUserId);

			Message msg = handler.obtainMessage();
			msg.what = tagResult.resultCode;
			handler.sendMessage(msg);

		}

	}

}
