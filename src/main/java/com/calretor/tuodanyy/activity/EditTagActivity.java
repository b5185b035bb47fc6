/*
 * Lets the user edit three tag strings, prefilled from the "Tag1" to "Tag3" intent extras, and
 * returns all three as extras with RESULT_OK when submit is pressed. Each of the three select
 * views records its slot in selectIndex and launches SelectTagActivity with request code 177, and
 * onActivityResult writes the returned "Tag" extra into that slot's field. The back icon and the
 * back key finish without calling setResult, so the caller receives no tag data on that path.
 */
package com.calretor.tuodanyy.activity;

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

public class EditTagActivity extends BaseActivity {

	private ImageView leftIcon;
	private TextView title;
	private Button submitButton;
	private EditText tag1Input, tag2Input, tag3Input;
	private TextView select1Text, select2Text, select3Text;
	/**
	 * Slot picked for the pending tag selection: -1 until a select view is tapped, then 1, 2 or 3;
	 * while it stays -1 a returned tag changes no field.
	 */
	private int selectIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tag);

		initViews();
		bindListeners();
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.toolbar_title);
		title.setText(R.string.tag);
		leftIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		leftIcon.setVisibility(View.VISIBLE);
		submitButton = (Button) findViewById(R.id.btn_submit);
		tag1Input = (EditText) findViewById(R.id.et_tag1);
		tag2Input = (EditText) findViewById(R.id.et_tag2);
		tag3Input = (EditText) findViewById(R.id.et_tag3);
		select1Text = (TextView) findViewById(R.id.tv_select1);
		select2Text = (TextView) findViewById(R.id.tv_select2);
		select3Text = (TextView) findViewById(R.id.tv_select3);

		// A missing or empty extra leaves that field as the layout defines it; setSelection puts
		// the cursor after the prefilled text.
		String tag1 = getIntent().getStringExtra("Tag1");
		String tag2 = getIntent().getStringExtra("Tag2");
		String tag3 = getIntent().getStringExtra("Tag3");
		if (!TextUtils.isEmpty(tag1)) {
			tag1Input.setText(tag1);
			tag1Input.setSelection(tag1Input.length());
		}
		if (!TextUtils.isEmpty(tag2)) {
			tag2Input.setText(tag2);
			tag2Input.setSelection(tag2Input.length());
		}
		if (!TextUtils.isEmpty(tag3)) {
			tag3Input.setText(tag3);
			tag3Input.setSelection(tag3Input.length());
		}

	}

	private void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields are returned as strings even when empty, so the caller gets ""
				// rather than a missing extra.
				Intent result = new Intent();
				result.putExtra("Tag1", tag1Input.getText().toString());
				result.putExtra("Tag2", tag2Input.getText().toString());
				result.putExtra("Tag3", tag3Input.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a synthetic back press with repeat count 0 through onKeyDown, so the icon
				// takes the same path as the hardware back key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		select1Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slot must be stored before launching, because onActivityResult only learns
				// the request code 177, not which select view was tapped.
				selectIndex = 1;
				Intent intent = new Intent(mContext, SelectTagActivity.class);
				startActivityForResult(intent, 177);
			}
		});
		select2Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectIndex = 2;
				Intent intent = new Intent(mContext, SelectTagActivity.class);
				startActivityForResult(intent, 177);
			}
		});
		select3Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectIndex = 3;
				Intent intent = new Intent(mContext, SelectTagActivity.class);
				startActivityForResult(intent, 177);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCOde, KeyEvent event) {
		// Only the first back press (repeat count 0) finishes; auto-repeats of a held key go to
		// the default handling.
		if (keyCOde == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCOde, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 177 with non-null data updates a field; cancelled or
		// unknown results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 177:
					if (data != null) {
						String selectTag = data.getStringExtra("Tag");
						if (selectIndex == 1) {
							tag1Input.setText(selectTag);
							tag1Input.setSelection(tag1Input.length());
						} else if (selectIndex == 2) {
							tag2Input.setText(selectTag);
							tag2Input.setSelection(tag2Input.length());
						} else if (selectIndex == 3) {
							tag3Input.setText(selectTag);
							tag3Input.setSelection(tag3Input.length());
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
