/*
 * Shows the end-of-broadcast summary: the host's avatar and nickname plus charm, viewer, like and
 * duration figures, all taken from the launching intent. Views are looked up first, then
 * loadIntentData reads the extras and writes them into those views. The confirm button just
 * finishes.
 */
package com.calretor.tuodanyy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.EmojiUtils;

public class LiveFinishActivity extends BaseActivity {
	
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView totalCharmView;
	private TextView currentCharmView;
	private TextView visitorView;
	private TextView likeView;
	private TextView timeView;
	private Button confirmButton;
	private String nickname;
	private String avatarUrl;
	private int level;
	private int totalCharm;
	private int currentCharm;
	private int viewerCount;
	private int likeCount;
	private long liveTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_finish);
		// Must run before loadIntentData, which writes into the views found here.
		initViews();
		loadIntentData();
		initListeners();
	}

	private void initViews() {
		avatarView=(ImageView) findViewById(R.id.iv_hoster_head);
		nicknameView=(TextView) findViewById(R.id.tv_nickname);
		totalCharmView=(TextView) findViewById(R.id.tv_total_charm);
		currentCharmView=(TextView) findViewById(R.id.tv_curr_charm);
		visitorView=(TextView) findViewById(R.id.tv_live_visitor);
		likeView=(TextView) findViewById(R.id.tv_live_like);
		timeView=(TextView) findViewById(R.id.tv_live_time);
		confirmButton=(Button) findViewById(R.id.btn_confirm);
	}

	private void loadIntentData() {
		nickname = getIntent().getStringExtra("NickName");
		avatarUrl = getIntent().getStringExtra("Face");
		level = getIntent().getIntExtra("Level", 1);
		totalCharm = getIntent().getIntExtra("Total_charm", 0);
		currentCharm = getIntent().getIntExtra("Curr_charm", 0);
		viewerCount = getIntent().getIntExtra("UserView", 0);
		likeCount = getIntent().getIntExtra("Live_like", 0);
		// Milliseconds; formatDuration turns the value into the text shown inside the live time
		// string.
		liveTime = getIntent().getLongExtra("Live_TIME", 0);
		if(!isFinishing()){
			// Skips the avatar load once the activity is finishing.
			Glide.with(mContext).load(avatarUrl).asBitmap().dontAnimate().dontTransform().into(avatarView);
		}
		nicknameView.setText(EmojiUtils.buildEmojiSpans(mContext, nicknameView, nickname));
		totalCharmView.setText(totalCharm+"");
		// The arrow is prefixed to the current charm, e.g. 25 shows as "↑25".
		currentCharmView.setText("↑"+currentCharm);
		visitorView.setText(viewerCount+"");
		likeView.setText(likeCount+"");
		timeView.setText (getResources().getString(R.string.live_time,formatDuration(liveTime)));
	}

	private void initListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// 将毫秒格式化为 HH:mm:ss
	private String formatDuration(long callDuration) {
		// Integer division gives whole seconds, then hours, the remainder's minutes and seconds.
		// For example, 3725000 ms is 3725 s, giving 1, 2 and 5, formatted as "01:02:05".
		long totalSeconds = callDuration / 1000;
		long callHour = totalSeconds / 3600;
		long callMinute = (totalSeconds % 3600) / 60;
		long callSecond = totalSeconds % 60;
		// Each part is zero-padded to two digits when it is below 10. Hours of 100 or more print
		// all their digits, e.g. "100:00:00".
		String strHour = (callHour >= 10) ? callHour + "" : "0" + callHour;
		String strMinute = (callMinute >= 10) ? callMinute + "" : "0" + callMinute;
		String strSecond = (callSecond >= 10) ? callSecond + "" : "0" + callSecond;
		return strHour+":"+strMinute+":"+strSecond;
	}

}
