/*
 * First registration step: it collects a phone number, asks the server to send a code to it, and
 * on success hands the number and the server's returned info to RegisterActivity2 before
 * finishing. The number can arrive prefilled through the "PhoneNum" extra, for example when
 * RegisterActivity2 sends the user back. Input is grouped as 3-4-4 digits while typing, and the
 * spaces are stripped again before sending. The request only runs while the agreement box is
 * ticked. A listener on the shared CountdownTimer2 singleton is added in setListeners and removed
 * in onDestroy, so a countdown that RegisterActivity2 started keeps this button disabled and
 * labelled with the remaining seconds.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.CountdownTimer2;

/**
 * 注册：验证手机号
 * 
 */
public class RegisterActivity1 extends Activity {

	private Context context;
	/**
	 * Filled from the server response's info in the background task and passed on as the "Code"
	 * extra.
	 */
	private String verifyCode;// 验证码
	private ImageView backIcon;// 返回键
	private TextView titleView;// 标题
	private ImageView checkBox;// 同意用户协议复选框
	private Button confirmButton;// 获取验证码按钮
	private TextView userAgreementView;// 用户使用协议
	private TextView privacyPolicyView;// 用户隐私政策
	private EditText phoneEdit;// 电话输入框

	/** 电话号码 */
	private String phoneNum = "";
	/** 是否同意用户使用协议(0未同意,1同意) */
	private int agreeChecked = 1;
	/**
	 * Written on the AsyncTask worker thread and read in onPostExecute on the UI thread; AsyncTask
	 * orders the two, so the response is complete when it is read.
	 */
	private CxrRequestInfo<String> requestInfo;
	/**
	 * Shared singleton; other register screens also drive it, so ticks can arrive from a countdown
	 * started elsewhere.
	 */
	private CountdownTimer2 countdownHelper;
	private CountdownTimer2.CountdownListener countdownListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		// 获取接收到的手机号
		phoneNum = getIntent().getStringExtra("PhoneNum");
		context = this;
		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// The singleton outlives this activity, so the listener must be removed here or it would
		// keep updating this destroyed activity's button.
		countdownHelper.removeListener(countdownListener);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		countdownHelper = CountdownTimer2.getInstance();
		backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backIcon.setVisibility(View.VISIBLE);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		phoneEdit = (EditText) findViewById(R.id.et_phonenum);
		phoneEdit.setText(phoneNum);
		// 同意用户使用协议复选框
		checkBox = (ImageView) findViewById(R.id.iv_checked);
		// 用户使用协议
		userAgreementView = (TextView) findViewById(R.id.tv_use);
		// 用户隐私政策
		privacyPolicyView = (TextView) findViewById(R.id.tv_privacy_policy);
		titleView.setText(getResources().getString(R.string.register));
	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		// 此处监听EditText中文本的变化,用以来实现--手机号格式---
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters just inserted; only single-character typing or
				// deletion is reformatted, so pasted text is left as entered.
				if (count == 1) {
					if (s.length() == 4) {
						// Typing the 4th digit, e.g. "1381", becomes "138 1" with the cursor after
						// it at 5; the 9th character, "138 12345", becomes "138 1234 5" at 10.
						// setText calls this watcher again with count equal to the whole new
						// length (5 or 10), which matches neither branch, so it does not loop.
						phoneEdit.setText(s.subSequence(0, 3) + " "
								+ s.charAt(3));
						phoneEdit.setSelection(5);
					}
					if (s.length() == 9) {
						phoneEdit.setText(s.subSequence(0, 8) + " "
								+ s.charAt(8));
						phoneEdit.setSelection(10);
					}
				} else if (count == 0) {
					// Deleting the character after a space leaves a trailing space, e.g. "138 "
					// (4) or "138 1234 " (9); the space is dropped too and the cursor is put back
					// at 3 or 8.
					if (s.length() == 4) {
						phoneEdit.setText(s.subSequence(0, s.length() - 1));
						phoneEdit.setSelection(3);
					}
					if (s.length() == 9) {
						phoneEdit.setText(s.subSequence(0, s.length() - 1));
						phoneEdit.setSelection(8);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 退出
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A synthetic event has repeat count 0, so onKeyDown treats the back icon like a
				// single back-key press.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				RegisterActivity1.this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});

		// 是否同意用户协议
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggles between 1 (agreed, checked image) and 0 (not agreed); the field starts
				// at 1, so the box starts ticked.
				if (agreeChecked == 0) {// 当前为未同意，则切换为同意
					agreeChecked = 1;
					checkBox.setImageResource(R.drawable.ico_box_checked);
				} else {
					agreeChecked = 0;
					checkBox.setImageResource(R.drawable.ico_box);
				}
			}
		});

		// 显示用户使用协议
		userAgreementView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭软件盘
				CommonUtils.hideSoftInput(RegisterActivity1.this);
				// 跳转到用户使用协议
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("Title", getResources().getString(
						R.string.user_agreement));
				intent.putExtra("Url", "http://dating.example/m/protocol.html");
				intent.putExtra("Is_url_checked", false);
				startActivity(intent);
			}
		});

		// 显示用户隐私政策
		privacyPolicyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭软件盘
				CommonUtils.hideSoftInput(RegisterActivity1.this);
				// 跳转到用户隐私政策
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("Title", getResources().getString(
						R.string.privacy_policy));
				intent.putExtra("Url", "http://dating.example/m/privacy.html");
				intent.putExtra("Is_url_checked", false);
				startActivity(intent);
			}
		});

		// 获取验证码
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreeChecked == 0) {
					CommonUtils
							.showToast(context, R.string.register_first);
				} else {
					// 去掉电话中的空格
					phoneNum = phoneEdit.getText().toString().replace(" ", "");
					if (TextUtils.isEmpty(phoneNum.trim())) {// 未输入电话号码
						CommonUtils.showToast(context,
								R.string.input_phonenum);
					} else {
						new RequestCodeTask().execute();// 请求验证码
					}
				}
			}
		});

		// The listener is kept in a field so onDestroy can unregister exactly this instance.
		countdownHelper.setListener(countdownListener = new CountdownTimer2.CountdownListener() {

			@Override
			public void onTick(final long seconds) {
				// Timer callbacks may come from a non-UI thread, so widget updates are posted to
				// the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						confirmButton.setText(getResources().getString(
								R.string.get_code)
								+ "(" + seconds + ")");
						confirmButton.setEnabled(false);
					}
				});
			}

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						confirmButton.setText(getResources().getString(
								R.string.get_code));
						confirmButton.setEnabled(true);
					}
				});
			}

		});

	}

	/**
	 * 返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 means only the first event of a held key finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();// 关闭当前activity
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求验证码异步
	 */
	private class RequestCodeTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return requestRegister(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onRequestDone(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled so repeated taps cannot start a second request; it is enabled again only
			// when the request fails.
			confirmButton.setEnabled(false);
		}

		protected Integer requestRegister(String... params) {
			requestInfo = WebApi.sendMobileCode(phoneNum, 0);
			// 验证码存储到info中
			verifyCode = requestInfo.getInfo();
			return requestInfo.resultCode;
		}

		protected void onRequestDone(Integer resultCode) {
			// Any server message is toasted on both success and failure; a non-empty text is shown
			// even when the code is sent.
			if (!"".equals(requestInfo.resultDes)) {
				CommonUtils.showToast(context, requestInfo.resultDes);
			}
				// 根据请求结果跳转相关页面
				if (resultCode > 0) {
					// 跳转到验证码输入页面
					Intent intent = new Intent(context, RegisterActivity2.class);
					intent.putExtra("PhoneNum", phoneNum);
					intent.putExtra("Code", verifyCode);// 验证码
					startActivity(intent);
					finish();// 关闭当前activity
				} else {
					// 请求出错判断,设置可点击
					confirmButton.setEnabled(true);
				}
		}
	}

}
