/*
 * Lets the user bind or change the account phone number in two steps: request an SMS code, then
 * submit the number with that code. Each network call runs in an AsyncTask and stores its reply in
 * a field that the UI-thread callback reads afterwards. A shared countdown timer disables the code
 * button during its cooldown, and this screen's listener must be removed in onDestroy. On a
 * successful update the number is saved to user preferences and the caller gets RESULT_OK.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.calretor.tuodanyy.bean.UpdateUserInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.CountdownTimer2;

@SuppressLint("NewApi")
public class ChangePhoneNumActivity extends BaseActivity {

	private ImageView backImage;
	private TextView titleText;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView currentPhoneText;
	private Button changeButton;
	private Button getCodeButton;
	private ProgressDialog progressDialog = null;
	/**
	 * Written in doInBackground and read in onPostExecute, so it holds the reply from the latest
	 * code request.
	 */
	private CxrRequestInfo<String> codeResult;
	private CxrRequestInfo<UpdateUserInfo> updateResult;

	/**
	 * The "AccountIsPhone" extra; 1 selects the bind title, any other value the change title.
	 */
	private int bindMode;
	private String phoneNum = "";
	private String code = "";
	/**
	 * Cooldown length passed to the shared timer after a code is sent.
	 */
	private static long countdownSeconds = 60L;
	private CountdownTimer2 countdownTimer;
	private CountdownTimer2.CountdownListener countdownListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phonenum);
		Intent i = getIntent();
		bindMode = i.getIntExtra("AccountIsPhone", 0);
		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		// The timer comes from getInstance, so it can outlive this activity; removing the listener
		// stops it from updating this screen's button after destroy.
		countdownTimer.removeListener(countdownListener);
		super.onDestroy();
	}

	private void initViews() {
		countdownTimer = CountdownTimer2.getInstance();
		backImage = (ImageView) findViewById(R.id.toolbar_iv_left);
		titleText = (TextView) findViewById(R.id.toolbar_title);
		
		backImage.setVisibility(View.VISIBLE);
		phoneEdit = (EditText) findViewById(R.id.et_phonenum);
		codeEdit = (EditText) findViewById(R.id.et_code);
		currentPhoneText = (TextView) findViewById(R.id.tv_current_phonenum);
		changeButton = (Button) findViewById(R.id.btn_change_phonenum);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
		
		if (bindMode == 1) {
			titleText.setText(R.string.bind_phonenum);
		} else {
			titleText.setText(R.string.change_phonenum);
		}
		
		// Pre-fills phoneNum from preferences; the label shows only when a number is stored.
		phoneNum = mPreferences_userinfo.getString("PhoneNum", "");
		
		if (!TextUtils.isEmpty(phoneNum)) {
			currentPhoneText.setText(getString(R.string.current_phonenum, phoneNum));
		}
	}

	private void setListeners() {
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Formats the number as 3-4-4 groups while typing. count 1 means one character was
				// typed. For example "1381" (length 4) becomes "138 1" with the cursor at 5, and
				// "138 12345" (length 9) becomes "138 1234 5". count 0 means a deletion. Leaving
				// "138 " (length 4) drops the trailing space to "138". The setText calls re-enter
				// this watcher with count equal to the whole new length (3, 5, 8 or 10), which
				// matches neither branch, so it does not loop.
				if (count == 1) {
					if (s.length() == 4) {
						phoneEdit.setText(s.subSequence(0, 3) + " " + s.charAt(3));
						phoneEdit.setSelection(5);
					}
					if (s.length() == 9) {
						phoneEdit.setText(s.subSequence(0, 8) + " " + s.charAt(8));
						phoneEdit.setSelection(10);
					}
				} else if (count == 0) {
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

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Strips the formatting spaces so the server gets digits only.
				phoneNum = phoneEdit.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(phoneNum.trim())) {
					CommonUtils.showToast(mContext, R.string.input_phonenum);
				} else {
					new SendCodeTask().execute();
				}
			}
		});
		
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneNum = phoneEdit.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(phoneNum.trim())) {
					CommonUtils.showToast(mContext, R.string.input_phonenum);
				} else {
					code = codeEdit.getText().toString();
					if (TextUtils.isEmpty(code.trim())) {
						CommonUtils.showToast(mContext, R.string.input_code);
					} else {
						// Arguments go to updateUserInfo in this order: field name, new number,
						// SMS code, and an empty fourth value.
						new UpdatePhoneTask().execute("phone", phoneNum, code, "");
					}
				}
			}
		});

		countdownTimer.setListener(countdownListener = new CountdownTimer2.CountdownListener() {

			@Override
			public void onTick(final long seconds) {
				// Posts to the UI thread because the view can only be changed there, whatever
				// thread the timer calls from.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Shows the seconds left, e.g. the code label followed by "(42)", and
						// keeps the button disabled during the cooldown.
						getCodeButton.setText(getResources().getString(R.string.get_code) + "(" + seconds + ")");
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
	}

	private class SendCodeTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return requestCode(params);
		}

		protected void onPostExecute(Integer resultCode) {
			handleCodeResult(resultCode);
		}

		protected Integer requestCode(String... params) {
			codeResult = WebApi.sendMobileCode(phoneNum, 0);
			return codeResult.resultCode;
		}

		protected void handleCodeResult(Integer resultCode) {
			// Does nothing once the activity is finishing. The countdown starts only when the
			// description is non-empty and resultCode is positive.
			if (!isFinishing() && !"".equals(codeResult.resultDes)) {
				CommonUtils.showToast(mContext, codeResult.resultDes);
				if (resultCode > 0) {
					getCodeButton.setEnabled(false);
					countdownTimer.start(countdownSeconds);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Exits at once when both fields are blank; otherwise asks the user to confirm before
			// discarding the input.
			if (phoneEdit.getText().toString().trim().equals("") && codeEdit.getText().toString().trim().equals("")) {
				finish();
			} else {
				showCancelDialog();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showCancelDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.dialog_register_cancel).setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}

	private class UpdatePhoneTask extends AsyncTask<String, Integer, Integer> {
		
		@Override
		protected void onPreExecute() {
			// The dialog is non-cancelable (false) and is dismissed in handleUpdateResult.
			progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(R.string.editting), false);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			return updatePhone(params);
		}

		protected void onPostExecute(Integer resultCode) {
			handleUpdateResult(resultCode);
		}

		protected Integer updatePhone(String... params) {
			updateResult = WebApi.updateUserInfo(mUserId,params[0],params[1],params[2],params[3]);
			return updateResult.resultCode;
		}

		protected void handleUpdateResult(Integer resultCode) {
			try {
				// Dismissal can throw if the window is already gone; the error is logged so that
				// the result is still handled.
				CommonUtils.dismissDialog(progressDialog, ChangePhoneNumActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"".equals(updateResult.resultDes)) {
				CommonUtils.showToast(mContext, updateResult.resultDes);
			}
			// A positive code means success: the new digits-only number replaces the stored
			// "PhoneNum" before finishing. -999 gets an extra connection-error toast.
			if (resultCode > 0) {
				mPreferences_userinfo.edit().putString("PhoneNum", phoneNum).commit();
				setResult(RESULT_OK);
				finish();
			} else if (resultCode == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			}
		}
	}
}
