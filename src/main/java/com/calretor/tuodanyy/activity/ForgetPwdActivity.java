/*
 * Drives a password-reset screen that reuses the registration layout, with the nickname field
 * hidden and the title and submit button relabelled. The phone input is grouped with spaces as the
 * user types. The user then asks for a verification code through SendCodeTask, and submits the
 * code and new password through RegisterTask, which calls the password-recovery API and closes the
 * screen on success. Both tasks read the phone, code and password fields that the click handlers
 * fill just before starting them. A shared countdown timer keeps the code button disabled while it
 * runs, and its listener is detached in onDestroy.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 忘记密码页面
 */
@SuppressLint("NewApi")
public class ForgetPwdActivity extends Activity {
    /**
     * Seconds handed to the shared countdown after a code request succeeds; static, so every
     * instance uses the same length.
     */
    private static long countdownSeconds = 60;//倒计时秒数
    /**
     * The click handlers copy the inputs into this field and those below just before starting a
     * task, and the tasks then read them from their background threads.
     */
    private String phone = "";
    private String code = "";
    private String password = "";
    private String confirmPassword = "";
    private String nickname = "";
    private Context context;
    private ProgressDialog progressDialog = null;
    /**
     * Starts at 1, so submission is allowed until the user taps the checkbox to clear it.
     */
    private int agreed = 1;//0：不同意用户协议，1：同意
	private EditText phoneEdit;// 手机号码
	private EditText nicknameEdit;//昵称
    private EditText setPwdEdit;//设置密码
    private EditText confirmPwdEdit;//确认密码
	private EditText codeEdit;// 验证码
	private Button getCodeButton,registerButton;// 获取验证码、提交
	private TextView userAgreementView,privacyView,titleView;// 用户协议、隐私政策、标题栏
	private ImageView agreeIcon,backIcon;// 同意的图标、返回
    /**
     * Written by SendCodeTask on its background thread and read afterwards in its handleResult on
     * the UI thread.
     */
    private CxrRequestInfo<String> sendCodeResult;
    /**
     * Taken from the "RegisterType" extra, defaulting to 0, and sent along with the code request.
     */
    private int registerType;//注册类型
    private CountdownTimer2 countdown;//倒计时功能类，单例
    /**
     * Kept so that onDestroy can remove the same listener object that bindListeners registered.
     */
    private CountdownTimer2.CountdownListener countdownListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
		registerType = getIntent().getIntExtra("RegisterType", 0);
        // initViews must run first, because bindListeners attaches to the views it looks up and to
        // the countdown instance it obtains.
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener registered in bindListeners from the shared timer instance.
        countdown.removeListener(countdownListener);
        super.onDestroy();
    }
    /**
     * 初始化views
     */
    private void initViews() {
    	countdown = CountdownTimer2.getInstance();
    	backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backIcon.setVisibility(View.VISIBLE);
		phoneEdit = (EditText) findViewById(R.id.et_phonenum);
		codeEdit = (EditText) findViewById(R.id.et_code);
		confirmPwdEdit = (EditText) findViewById(R.id.et_conpwd);
		setPwdEdit = (EditText) findViewById(R.id.et_setpwd);
		nicknameEdit = (EditText) findViewById(R.id.et_nickname);
		registerButton = (Button) findViewById(R.id.btn_register);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		agreeIcon = (ImageView) findViewById(R.id.iv_checked);
		userAgreementView = (TextView) findViewById(R.id.tv_use);
		privacyView = (TextView) findViewById(R.id.tv_privacy_policy);
		titleView.setText(R.string.forget_password);
		registerButton.setText(R.string.submit);
		// The reset flow asks for no nickname, so the reused registration field is hidden.
		nicknameEdit.setVisibility(View.GONE);
	}
    /**
     * Bind listeners.
     */
    private void bindListeners() {
    	//格式化手机号码输入框，中间加空格
    	phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A count of 1 means one character was inserted. Typing the fourth digit into
				// "138" gives "1381", which is rewritten as "138 1" with the cursor at 5; the
				// ninth character in "138 12345" gives "138 1234 5" with the cursor at 10. This
				// yields a 3-4-4 grouping.
				if (count == 1) {// 添加字符的情况
	                if (s.length() == 4) {
	                	phoneEdit.setText(s.subSequence(0, 3) + " " + s.charAt(3));
	                	phoneEdit.setSelection(5);
	                }
	                if (s.length() == 9) {
	                	phoneEdit.setText(s.subSequence(0, 8) + " " + s.charAt(8));
	                	phoneEdit.setSelection(10);
	                }
	            }else if (count == 0) {// 删除字符的情况
	                // A count of 0 means a character was removed. Deleting the digit after a
	                // space, as in "138 1" to "138 ", leaves a length of 4, so the trailing space
	                // is dropped to give "138". In the same way, "138 1234 " becomes "138 1234".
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
    	
    	// 点击返回按钮，模拟系统返回事件
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a first-press back event with a repeat count of 0, so the toolbar icon
				// goes through the same confirm-or-close logic as the hardware back key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		// 同意用户协议按钮点击事件
		agreeIcon.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View v) {
                    	 // Toggles between 0 and 1 and swaps the icon in the same step, so the
                    	 // image always matches the flag.
                    	 if(agreed == 0){
                    		 agreed = 1;
                    		 agreeIcon.setImageResource(R.drawable.ico_box_checked);
                    	 }else{
                    		 agreed = 0;
                    		 agreeIcon.setImageResource(R.drawable.ico_box);
                    	 }
                     }
               });
		userAgreementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	//隐藏键盘
            	CommonUtils.hideSoftInput(ForgetPwdActivity.this);
            	//打开url界面
        		Intent intent = new Intent(context, WebViewActivity.class);
        		// The page title, the address and a false Is_url_checked flag are passed to
        		// WebViewActivity as extras.
        		intent.putExtra("Title", getResources().getString(R.string.user_agreement));
        		intent.putExtra("Url", "http://www.app.example/m/protocol.html");
        		intent.putExtra("Is_url_checked", false);
        		startActivity(intent);
            }
      });
		privacyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	//隐藏键盘
            	CommonUtils.hideSoftInput(ForgetPwdActivity.this);
            	//打开url界面
        		Intent intent = new Intent(context, WebViewActivity.class);
        		intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
        		intent.putExtra("Url", "http://www.app.example/m/privacy.html");
        		intent.putExtra("Is_url_checked", false);
        		startActivity(intent);
            }
      });
		// 获取验证码按钮的点击事件
		getCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = phoneEdit.getText().toString();
				//去除输入框中的空格
				phone = phone.replace(" ", "");
				if (TextUtils.isEmpty(phone.trim())) {
					CommonUtils.showToast(context, R.string.input_phonenum);
					return;
				}
				// An empty String[] is passed so that the cast to String[] in doInBackground
				// succeeds; the task ignores it and reads the phone field instead.
				new SendCodeTask().execute(new String[0]);
			}
		});
		// 提交按钮的点击事件
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The agreement check runs before any input is read.
				if(agreed == 0){
					CommonUtils.showToast(context, R.string.register_first);
					return;
				}
				phone = phoneEdit.getText().toString();
				//去除输入框中的空格
				phone = phone.replace(" ", "");
				if (TextUtils.isEmpty(phone.trim())){
					CommonUtils.showToast(context, R.string.input_phonenum);
					return;
				}
                code = codeEdit.getText().toString();
				if (TextUtils.isEmpty(code.trim())){
					CommonUtils.showToast(context, R.string.input_code);
					return;
				}
                nickname = nicknameEdit.getText().toString();
                if ((registerType == 0) && TextUtils.isEmpty(nickname.trim())){
					CommonUtils.showToast(context, R.string.set_nickname);
					return;
				}
                password = setPwdEdit.getText().toString();
                if (TextUtils.isEmpty(password.trim())){
					CommonUtils.showToast(context, R.string.please_set_pwd);
					return;
				}
                // The trimmed length is checked, so " 12345 " counts as 5 characters and is
                // rejected. The confirmation check below compares the untrimmed strings, so any
                // surrounding spaces must match exactly.
                if (password.trim().length() < 6){
					CommonUtils.showToast(context, R.string.pwd_length_less);
					return;
				}
                confirmPassword = confirmPwdEdit.getText().toString();
                if(!password.equals(confirmPassword)){
					CommonUtils.showToast(context, R.string.pwd_not_same);
					return;
				}
                // As with the code task, the array is only there for the cast; register reads the
                // phone, password and code fields.
                new RegisterTask().execute(new String[0]);
			}//onClick
		});//setOnClickListener

    	// The assignment inside the call keeps a reference to the listener so that onDestroy can
    	// remove it.
    	countdown.setListener(countdownListener = new CountdownTimer2.CountdownListener() {
			@Override
			public void onTick(final long secondsUntilFinished) {
				// The UI changes are posted to the main thread, so they run there whichever thread
				// the timer calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With 42 seconds left, for example, the label reads the get-code text
						// followed by "(42)".
						getCodeButton.setText(getResources().getString(R.string.get_code)
								+ "("
								+ secondsUntilFinished + ")");
						// The button is disabled on every tick, so it stays off for as long as the
						// countdown runs.
						getCodeButton.setEnabled(false);
					}
				});
			}
			@Override
			public void onFinish() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getCodeButton.setText(getResources().getString(R.string.get_code));
						getCodeButton.setEnabled(true);
					}
				});
			}
		});
		
	}// bindListeners
    
    /**
     * 监听系统返回按钮的点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
        	// The screen closes at once only when all five inputs are blank, including the hidden
        	// nickname field; otherwise the user is asked to confirm.
        	if (phoneEdit.getText().toString().trim().equals("")
        			&& codeEdit.getText().toString().trim().equals("")
        			&& nicknameEdit.getText().toString().trim().equals("")
        			&& setPwdEdit.getText().toString().trim().equals("")
        			&& confirmPwdEdit.getText().toString().trim().equals("")) {
				finish();
				return true;
			}else {
				showCancelDialog();
			}

        	// The key is consumed in both branches, so the default back handling does not also
        	// close the screen while the dialog is open.
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 显示取消的对话框
     */
    private void showCancelDialog(){
        // Confirm dismisses the dialog and closes the screen, while cancel only dismisses it and
        // keeps what was typed.
        AlertDialog.Builder dialog = CommonUtils.createAlertDialogBuilder(context);
        dialog.setMessage(R.string.dialog_register_cancel)
       .setTitle(R.string.tip)
       .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialogInterface, int id) {
        	   dialogInterface.dismiss();
        	   finish();
           }
       })
       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialogInterface, int id) {
			        dialogInterface.dismiss();
           }
       });
        dialog.create().show();
    }
    /**
     * 获取验证码
     */
    private class SendCodeTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button stays disabled until the result arrives, which blocks a second request in
			// the meantime.
			getCodeButton.setEnabled(false);
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchCode((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread; the Integer returned by fetchCode is unboxed for the
			// comparisons in handleResult.
			handleResult((Integer)result);
		}
		
		protected Integer fetchCode(String...params) {
			sendCodeResult = 
					WebApi.sendMobileCode(phone, registerType);
			// Only the code is returned; the full response stays in sendCodeResult so that
			// handleResult can show its message.
			return sendCodeResult.resultCode;
		}
		
		protected void handleResult(Integer result) {
			// A positive resultCode starts the countdown, any other result enables the button again.
			if (!"".equals(sendCodeResult.resultDes)) {
				// The server message is shown on success and on failure alike.
				CommonUtils.showToast(context, sendCodeResult.resultDes);
			}
			if (result > 0) {
				// The listener registered in bindListeners then relabels the button on each tick
				// and enables it again at the end.
				countdown.start(countdownSeconds);
			} else {
				getCodeButton.setEnabled(true);
			}

		}

	}
    /**
     * 提交重置的密码
     */
    private class RegisterTask extends AsyncTask {
    	/**
    	 * Written on the background thread in register and read in handleResult after the request
    	 * completes.
    	 */
    	private CxrRequestInfo<String> response;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request and dismissed at the start of handleResult, whatever the
			// outcome.
			progressDialog = CommonUtils.showProgressDialog(context, 
					 getResources().getString(R.string.being_submitted), false);
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return register((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer)result);
		}
		
		protected Integer register(String...params) {
			response = 
					WebApi.recoverPassword(phone, password, code);
			return response.resultCode;
		}
		
		protected void handleResult(Integer result) {
			try {
				// The dismissal is wrapped in a try block, so an exception while dismissing does
				// not stop the result from being reported.
				CommonUtils.dismissDialog(progressDialog, ForgetPwdActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A positive code means success: the server message is shown and the screen closes. A
			// code of -999 is reported as a connection error with a local string, and any other
			// code shows the server's text.
			if (result > 0) {
				if (!"".equals(response.resultDes)) {
					CommonUtils.showToast(context, response.resultDes);
				}
				finish();
			}else if(result == -999){
				CommonUtils.showToast(context, R.string.connct_error);
			}else{
				if (!"".equals(response.resultDes)) {
					CommonUtils.showToast(context, response.resultDes);
				}
			}

		}

	}
    
}
