/*
 * A "my" hub screen that shows counts of the user's dynamics, the user's own replies and the
 * replies to the user, with each row opening its list screen. The counts and showType all come
 * from the launching intent. showType picks the first row's label and is passed on to every
 * destination.
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;

public class MyDynamicAndReplyActivity extends BaseActivity {
	private RelativeLayout rl_my_dynamic, rl_my_reply, rl_reply_my;
	private TextView tv_reply_my_count, tv_my_reply_count, tv_dynamic_count,
			tv_my_dynamic;
	private ImageView back;

	private TextView title_tv;

	/**
	 * All read from intent extras, defaulting to 0.
	 */
	private int replyCount, myReplyCount, dynamicCount, showType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydynamicandreply);
		showType = getIntent().getIntExtra("Show_type", 0);
		replyCount = getIntent().getIntExtra("ReplyCount", 0);
		myReplyCount = getIntent().getIntExtra("MyReplyCount", 0);
		dynamicCount = getIntent().getIntExtra("DynamicCount", 0);
		initViews();
		setListeners();
	}

	private void initViews() {
		title_tv = (TextView) findViewById(R.id.toolbar_title);
		back = (ImageView) findViewById(R.id.toolbar_iv_left);
		back.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.my);
		rl_my_dynamic = (RelativeLayout) findViewById(R.id.rl_my_dynamic);
		rl_my_reply = (RelativeLayout) findViewById(R.id.rl_my_reply);
		rl_reply_my = (RelativeLayout) findViewById(R.id.rl_reply_my);
		tv_reply_my_count = (TextView) findViewById(R.id.tv_reply_my_count);
		tv_my_reply_count = (TextView) findViewById(R.id.tv_my_reply_count);
		tv_dynamic_count = (TextView) findViewById(R.id.tv_dynamic_count);
		tv_my_dynamic = (TextView) findViewById(R.id.tv_my_dynamic);
		// Any showType other than 0 or 1 keeps the layout's label.
		if (showType == 0) {
			tv_my_dynamic.setText(R.string.my_dynamic);
		} else if (showType == 1) {
			tv_my_dynamic.setText(R.string.my_posts);
		}
		// Zero counts leave the layout's default text in place.
		if (dynamicCount > 0) {
			tv_dynamic_count.setText(dynamicCount + "");
		}
		if (myReplyCount > 0) {
			tv_my_reply_count.setText(myReplyCount + "");
		}
		// The badge is hidden at 0; counts below 99 show exactly, and 99 or more show "99+", e.g.
		// 42 → "42", 99 → "99+", 150 → "99+".
		if (replyCount > 0) {
			tv_reply_my_count.setVisibility(View.VISIBLE);
			if (replyCount < 99) {
				tv_reply_my_count.setText(replyCount + "");
			} else {
				tv_reply_my_count.setText("99+");
			}
		} else {
			tv_reply_my_count.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a synthesized BACK key-down through onKeyDown, so the toolbar arrow takes
				// the same path as the hardware key.
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
		rl_my_dynamic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserDynamicActivity.class);
				intent.putExtra("PersonID", mUserId);
				intent.putExtra("Show_type", showType);
				intent.putExtra("NickName",
						mPreferences_userinfo.getString("NickName", ""));
				startActivity(intent);
			}
		});
		rl_my_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same screen serves both reply rows; Type 1 is used for the user's own
				// replies.
				Intent intent = new Intent(mContext, DynamicReplyMeActivity.class);
				intent.putExtra("Show_type", showType);
				intent.putExtra("Type", 1);
				startActivity(intent);
			}
		});
		rl_reply_my.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 is used for replies to the user.
				Intent intent = new Intent(mContext, DynamicReplyMeActivity.class);
				intent.putExtra("Show_type", showType);
				intent.putExtra("Type", 0);
				startActivity(intent);
				// The badge is cleared as soon as the list opens; the count is not re-read here,
				// so it stays hidden until the screen is recreated.
				tv_reply_my_count.setVisibility(View.GONE);
				tv_reply_my_count.setText("");
			}
		});
	}
}
