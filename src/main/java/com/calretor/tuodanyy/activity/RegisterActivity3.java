/*
 * Third registration step: the user enters a password twice. It checks that the password is not
 * blank, that its trimmed length is at least 6, and that both entries match exactly. It then
 * forwards the phone number, password and the code received from RegisterActivity2 to
 * RegisterActivity4 and finishes. No server call is made here. Back opens a confirmation dialog
 * that simply closes this screen.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;

/**
 * 注册界面三:输入密码
 * 
 */
@SuppressLint("NewApi")
public class RegisterActivity3 extends Activity {

	private Context context;
	private ImageView backIcon;// 返回
	private TextView titleView;// 标题
	private EditText pwdEdit;// 初始密码输入框
	private EditText confirmPwdEdit;// 确认密码输入框
	private Button confirmButton;// 确定按钮
	private String phoneNum;// 电话
	/**
	 * Comes from the "Code" extra set by RegisterActivity2, which is the code the user typed
	 * there.
	 */
	private String code = "";// 验证码
	private String pwd = "";// 密码
	private String confirmPwd = "";// 确认密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register3);
		context = this;
		phoneNum = getIntent().getStringExtra("PhoneNum");
		code = getIntent().getStringExtra("Code");
		initViews();
		setListeners();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backIcon.setVisibility(View.VISIBLE);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.et_conpwd);
		titleView.setText(getResources().getString(R.string.register));
	}

	/**
	 * 控件监听
	 */
	private void setListeners() {
		// 退出
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				// The synthetic event has repeat count 0, so the back icon goes through the same
				// confirmation dialog as the back key.
				RegisterActivity3.this.onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		// 确定
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先检测密码是否为空
				pwd = pwdEdit.getText().toString();
				if (TextUtils.isEmpty(pwd.trim())) {// 未输入
					// 提示str_please_set_pwd
					CommonUtils.showToast(context, R.string.please_set_pwd);
				} else {
					// Length is measured after trimming, but the untrimmed text is compared and
					// forwarded, e.g. " abc123 " passes and the confirmation must then include the
					// same spaces.
					if (pwd.trim().length() < 6) {// 长度小于6
						// 提示str_pwd_length_less
						CommonUtils.showToast(context, R.string.pwd_length_less);
					} else {
						// 密码框不为空,检测密码是否一致
						confirmPwd = confirmPwdEdit.getText().toString();
						// The comparison is exact and case-sensitive, with no trimming of either
						// entry.
						if (pwd.equals(confirmPwd)) {// 密码一致
							// 跳转到下一个完善个人信息界面
							Intent intent = new Intent(context,
									RegisterActivity4.class);
							intent.putExtra("PhoneNum", phoneNum);// 电话号码
							intent.putExtra("UserPwd", pwd);// 密码
							intent.putExtra("Code", code);// 验证码
							startActivity(intent);
							finish();
						} else {// 密码不一致
							// 提示str_pwd_not_same
							CommonUtils.showToast(context,
									R.string.pwd_not_same);
						}
					}
				}
			}
		});
	}

	/**
	 * 返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key opens the dialog, so one press shows one dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			showCancelDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 弹窗提示是否放弃注册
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
								// Unlike RegisterActivity2, this does not reopen an earlier step;
								// the screen just closes.
								finish();// 关闭当前activity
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

}
