/*
 * A goods hub screen that fetches the user's liked and bought goods counts in the background and
 * shows them. Its rows open the goods detail list, with TypeId 0 for liked and 1 for bought, or
 * the delivery address screen.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;

public class MyGoodsActivity extends BaseActivity {

	private ImageView back;
	private TextView title_tv, like_count_tv, buy_count_tv;
	private RelativeLayout rl_like, rl_buy, rl_address;

	/**
	 * Filled on the background thread and shown only in onPostExecute, on the UI thread.
	 */
	private String like_count, buy_count;

	private CxrRequestInfo<String[]> crf_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygoods);
		initViews();
		setListeners();
		// Started after the views are bound, because onPostExecute writes to them.
		new LoadCountsTask().execute();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.toolbar_iv_left);
		back.setVisibility(View.VISIBLE);

		title_tv = (TextView) findViewById(R.id.toolbar_title);
		title_tv.setText(getResources().getString(R.string.my));

		rl_like = (RelativeLayout) findViewById(R.id.rl_like_goods);
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy_goods);
		rl_address = (RelativeLayout) findViewById(R.id.rl_delivery_address_management);
		like_count_tv = (TextView) findViewById(R.id.tv_like_goods_count);
		buy_count_tv = (TextView) findViewById(R.id.tv_buy_goods_count);
	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				// Routes through onKeyDown as a BACK key-down, so the arrow behaves like the
				// hardware key.
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		rl_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyGoodsDetailActivity.class);
				// TypeId 0 asks the detail screen for liked goods; the buy row below sends 1.
				intent.putExtra("TypeId", 0);
				startActivity(intent);
			}
		});
		rl_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyGoodsDetailActivity.class);
				intent.putExtra("TypeId", 1);
				startActivity(intent);
			}
		});
		rl_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowDeliveryAdrActivity.class);
				// The address screen is also opened with TypeId 1.
				intent.putExtra("TypeId", 1);
				startActivity(intent);
			}
		});

	}

	private class LoadCountsTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return loadCounts(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showCounts(result);
		}

		/**
		 * Expects an array of at least two strings from getInfo: index 0 is the liked count and
		 * index 1 the bought count.
		 */
		protected Integer loadCounts(String... params) {

			crf_count = WebApi.getGoodsUserCount(mUserId);
			String[] strs = crf_count.getInfo();
			like_count = strs[0];
			buy_count = strs[1];
			return crf_count.resultCode;
		}

		protected void showCounts(Integer result) {
			// Only a positive code updates the labels; otherwise they keep the layout's text.
			if (result > 0) {
				like_count_tv.setText(like_count);
				buy_count_tv.setText(buy_count);
			}
		}
	}
}
