/*
 * Second registration step: it shows the masked phone number, starts a 60-second countdown on the
 * shared CountdownTimer2 when created, and checks the code the user types with the server. A
 * successful check opens RegisterActivity3 with the number and the entered code. While the
 * countdown runs, the resend button stays disabled, and after 20 seconds a "no code received" link
 * appears that can request a video code. That request sends codeToken, which starts as the "Code"
 * extra and is replaced by each resend. Back asks for confirmation and then reopens
 * RegisterActivity1 with the same number.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

@SuppressLint("NewApi")
public class RegisterActivity2 extends Activity {

	private Context context;
	/** 电话号码 */
	private String phoneNum;
	/** 输入的验证码 */
	private String code;
	private ImageView backIcon;// 返回键
	private TextView titleView;// 顶部标题
	private TextView tipView;// 提示,重新获取验证码显示文字
	private Button getCodeButton;// 重新获取验证码按钮
	private Button confirmButton;// 下一步
	private EditText codeEdit;// 验证码输入框
	private TextView noCodeView;// 收不到验证码

	/** 验证码一全局接收 */
	private CxrRequestInfo<String> sendCodeInfo;
	/** 验证验证码 */
	private CxrRequestInfo<String> verifyInfo;

	private CxrRequestInfo<String> videoCodeInfo;// 保存请求视频验证码返回的结果
	/**
	 * Holds the "Code" extra at first, then the info returned by each resend; it is only sent with
	 * the video-code request.
	 */
	private String codeToken = "";// 默认空串
	private CountdownTimer2 countdownHelper;
	/**
	 * Static, so every instance of this screen starts the countdown with the same 60 seconds.
	 */
	private static long countdownSeconds = 60;
	private CountdownTimer2.CountdownListener countdownListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		context = this;
		phoneNum = getIntent().getStringExtra("PhoneNum");
		codeToken = getIntent().getStringExtra("Code");
		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the singleton timer so it stops touching this activity's views after
		// destruction.
		countdownHelper.removeListener(countdownListener);
		super.onDestroy();
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		countdownHelper = CountdownTimer2.getInstance();
		// The countdown starts as soon as the screen opens, on the assumption that the previous
		// screen's request already sent a code.
		countdownHelper.start(countdownSeconds);
		backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backIcon.setVisibility(View.VISIBLE);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		// Stays disabled until onFinish or a failed resend enables it.
		getCodeButton.setEnabled(false);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		codeEdit = (EditText) findViewById(R.id.et_code);
		noCodeView = (TextView) findViewById(R.id.tv_no_code);
		tipView = (TextView) findViewById(R.id.tv_code_tip);
		titleView.setText(getResources().getString(R.string.register));
		// 对手机号进行处理:隐藏第4到第7位
		String maskedNum = phoneNum.substring(0, 3) + "****"
				+ phoneNum.substring(7);
		// 设置提示语
		tipView.setText(getResources().getString(R.string.code_tip_before)
				+ maskedNum
				+ getResources().getString(R.string.code_tip_after));
	}

	/**
	 * 监听设置
	 */
	private void setListeners() {
		// 退出
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				RegisterActivity2.this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});

		// 重新获取验证码
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新请求发送验证码
				new SendCodeTask().execute();
				// 启动计时器
				countdownHelper.start(countdownSeconds);
				// 隐藏--收不到验证码--显示
				noCodeView.setVisibility(View.GONE);
				// Hidden until the new countdown passes 20 seconds, and enabled so a video code
				// can be requested again after an earlier one.
				noCodeView.setEnabled(true);
			}
		});

		// 收不到验证码
		noCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVideoCodeDialog();
			}
		});

		// 下一步
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				code = codeEdit.getText().toString();
				// Only emptiness is checked; any non-blank text is sent to the server as entered.
				if (TextUtils.isEmpty(code.trim())) {// 未输入
					// 提示str_input_code
					CommonUtils.showToast(context, R.string.input_code);
				} else {
					// 请求验证验证码
					new VerifyCodeTask().execute();
				}
			}
		});

		countdownHelper.setListener(countdownListener = new CountdownTimer2.CountdownListener() {

			@Override
			public void onTick(final long seconds) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getCodeButton.setText(getResources().getString(
								R.string.get_code_again)
								+ "(" + seconds + ")");
						// With the 60-second start, values below 40 mean at least 20 seconds have
						// passed, and then the "no code received" link is shown.
						if (seconds < 40) {
							noCodeView.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 计时结束
						getCodeButton.setText(getResources().getString(
								R.string.get_code_again));
						getCodeButton.setEnabled(true);
					}
				});
			}

		});

	}

	/**
	 * 收不到验证码，弹窗提示
	 */
	private void showVideoCodeDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(context);
		builder.setMessage(R.string.dialog_video_code)
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 关闭当前窗口
								dialog.dismiss();
								// 请求视频验证码
								new VideoCodeTask().execute();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * 返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Back does not leave directly; the dialog decides whether registration is abandoned.
			showCancelDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹窗提示是否放弃注册.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(context);
		builder.setMessage(R.string.dialog_register_cancel)
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 关闭当前窗口
								dialog.dismiss();
								// 跳转到上一个输入电话号码的界面
								Intent intent = new Intent(context,
										RegisterActivity1.class);
								// Reopens the first step with the number so it is prefilled there.
								intent.putExtra("PhoneNum", phoneNum);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * 验证验证码异步
	 */
	private class VerifyCodeTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return verifyCode(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onVerifyDone(result);
		}

		protected Integer verifyCode(String... params) {
			// 返回全局变量
			verifyInfo = WebApi.verifyMobileCode(phoneNum, code);
			return verifyInfo.resultCode;
		}

		protected void onVerifyDone(Integer resultCode) {
			if (!"".equals(verifyInfo.resultDes)) {
				CommonUtils.showToast(context, verifyInfo.resultDes);
			}
			// The confirm button is never disabled, so on failure the user can simply retry after
			// the toast.
			if (resultCode > 0) {
				// 跳转到下一个设置密码界面
				Intent intent = new Intent(context, RegisterActivity3.class);
				intent.putExtra("PhoneNum", phoneNum);
				intent.putExtra("Code", code);
				startActivity(intent);
				finish();// 关闭当前activity
			}

		}
	}

	/**
	 * 发送验证码异步
	 */
	private class SendCodeTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return sendCode(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSendDone(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled during the request; on success the countdown keeps it disabled, on failure
			// onSendDone enables it.
			getCodeButton.setEnabled(false);
		}

		protected Integer sendCode(String... params) {
			sendCodeInfo = WebApi.sendMobileCode(phoneNum, 0);
			// 验证码2
			codeToken = sendCodeInfo.getInfo();
			return sendCodeInfo.resultCode;
		}

		protected void onSendDone(Integer resultCode) {
			if (!"".equals(sendCodeInfo.resultDes)) {
				CommonUtils.showToast(context, sendCodeInfo.resultDes);
			}
				// 根据请求结果跳转相关页面
				if (resultCode > 0) {
					// 启动计时器
					countdownHelper.start(countdownSeconds);
				} else {
					getCodeButton.setEnabled(true);
				}
		}
	}

	/**
	 * 请求视频验证码异步
	 */
	private class VideoCodeTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return requestVideoCode(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onVideoCodeDone(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled during the request; it stays disabled after success, so the video code is
			// not requested twice until a resend enables it again.
			noCodeView.setEnabled(false);
		}

		protected Integer requestVideoCode(String... params) {
			videoCodeInfo = WebApi.setVideoCode(phoneNum, codeToken);
			return videoCodeInfo.resultCode;
		}

		protected void onVideoCodeDone(Integer resultCode) {
			// 请求失败时恢复可点击
			if (resultCode <= 0) {
				noCodeView.setEnabled(true);
			}
		}
	}


}
