/*
 * Collects feedback text and an optional contact and posts them to the server. The launch "Type"
 * extra picks the toolbar title and input hint, and the same value is sent with the request.
 * Submitting with non-blank content starts AdviceSubmitTask, which shows a progress dialog, posts
 * the text and closes the screen when the result is positive.
 */
package com.calretor.tuodanyy.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.calretor.tuodanyy.util.EmojiUtils;

public class AdviceActivity extends BaseActivity {
	private TextView toolbarTitle;
	private Button submitButton;
	private ImageView leftButton;
	private EditText contentInput, contactInput;

	private int type;// 0:意见反馈，1:商务合作，2:添加车型
	private CxrRequestInfo<String> submitRequest;
	private String content = "";
	private String contact = "";
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		type = getIntent().getIntExtra("Type", 0);
		initViews();
		setListeners();
	}

	private void initViews() {
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		leftButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		leftButton.setVisibility(View.VISIBLE);
		submitButton = (Button) findViewById(R.id.btn_submit);
		contentInput = (EditText) findViewById(R.id.ad_content);
		contactInput = (EditText) findViewById(R.id.et_contact);
		// A type other than 0, 1 or 2 leaves the layout's own title and hint unchanged.
		if (type == 1) {
			toolbarTitle.setText(R.string.business_cooperation);
			contentInput.setHint(R.string.cooperation_intention);
		} else if (type == 2) {
			toolbarTitle.setText(R.string.add_carmodel);
			contentInput.setHint(R.string.no_carmodel_hint);
		} else if (type == 0) {
			toolbarTitle.setText(R.string.advice);
			contentInput.setHint(R.string.advice_hint);
		}
	}

	private void setListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = contentInput.getText().toString();
				// Content made only of whitespace is rejected, but content that passes is sent
				// untrimmed.
				if ("".equals(content.trim())) {
					CommonUtils.showToast(mContext, getResources().getString(R.string.advice_content));
				} else {
					// The contact field is optional and may be sent empty.
					contact = contactInput.getText().toString();
					new AdviceSubmitTask().execute();
				}
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
	}

	private class AdviceSubmitTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(R.string.being_submitted),
					false);
		}

		@Override
		protected Integer doInBackground(String... strings) {
			// Both texts are passed through EmojiUtils.replaceEmojiCodes before sending; the type
			// is sent as read from the intent.
			submitRequest = WebApi.postAdvice(mUserId, 200, EmojiUtils.replaceEmojiCodes(mContext, content), type,
					EmojiUtils.replaceEmojiCodes(mContext, contact));
			return submitRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				CommonUtils.dismissDialog(progressDialog, AdviceActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The server message is shown after success and failure alike, when it is not an empty
			// string.
			if (!"".equals(submitRequest.resultDes)) {
				CommonUtils.showToast(mContext, submitRequest.resultDes);
			}
			// The screen is not finished again if it is already finishing. On failure it stays
			// open with the typed text kept, so the user can submit again.
			if(!isFinishing()){
		          if (result > 0) {
		                finish();
		            }
			}
		}
	}
}
