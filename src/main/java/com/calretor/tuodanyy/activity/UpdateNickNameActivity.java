/*
 * Lets the user edit their nickname, starting from the value passed in the "NickName" extra.
 * Submitting a non-blank value returns it in a "NickName" extra with RESULT_OK and closes the
 * screen. The toolbar back icon and the back key both close the screen without setting a result.
 */
package com.calretor.tuodanyy.activity;

import android.content.Context;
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
 * 修改个人昵称页面
 */
public class UpdateNickNameActivity extends BaseActivity {

	private Context context;
	private EditText nickEdit;
	private ImageView leftIcon;
	private TextView titleView;
	private Button submitButton;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_update_nickname);
		nickName = getIntent().getStringExtra("NickName");
		initViews();
	}

	void initViews() {
		nickEdit = (EditText) findViewById(R.id.er_nickname);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		leftIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		leftIcon.setVisibility(View.VISIBLE);
		titleView.setText(R.string.nickname);
		submitButton = (Button) findViewById(R.id.btn_submit);

		nickEdit.setText(nickName);
		// The caller must supply the NickName extra, because its length is used to place the
		// cursor after the last character.
		nickEdit.setSelection(nickName.length());

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes an entry of only spaces count as empty, so it takes the toast
				// branch instead of being returned.
				nickName = nickEdit.getText().toString().trim();
				if (TextUtils.isEmpty(nickName)) {
					CommonUtils.showToast(context,
							getResources().getString(R.string.nickname_not_null));
					// Clearing the field removes any leftover whitespace, so the user starts again
					// from an empty box.
					nickEdit.setText("");
				} else {
					Intent data = new Intent();
					data.putExtra("NickName", nickName);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon builds a back-key press with repeat count 0, so onKeyDown takes its
				// finish branch just as a real first back press would.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
