/*
 * Hosts a single tab whose content is AdrActivity. It passes on this screen's "Type" extra,
 * defaulting to 0, and gives a toolbar titled "select" whose back arrow and the hardware back key
 * both close the screen.
 */
package com.calretor.tuodanyy.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calretor.tuodanyy.R;

public class AdrTabActivity extends TabActivity {
	private TextView toolbarTitle;
	private ImageView leftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		setupTabs();
		initViews();
		setListeners();
	}

	private void initViews() {
		toolbarTitle=(TextView) findViewById(R.id.toolbar_title);
		leftButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		leftButton.setVisibility(View.VISIBLE);
		toolbarTitle.setText(R.string.select);
	}

	private void setListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A synthetic back key-down with repeat count 0 reaches the branch of onKeyDown
				// that calls finish().
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, event);
			}
		});
	}

	private void setupTabs() {
		TabHost tabHost = getTabHost();
		// The "Type" extra is copied onto the intent so the embedded activity receives the same
		// value this screen was launched with.
		Intent adrIntent = new Intent().setClass(this, AdrActivity.class);
		int type=getIntent().getIntExtra("Type", 0);
		adrIntent.putExtra("Type", type);
		TabHost.TabSpec adrTab=tabHost.newTabSpec("adr").setIndicator("adr")
		         .setContent(adrIntent);
		tabHost.addTab(adrTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFinish;
		// Only the first back event, with repeat count 0, finishes the screen; held-key repeats
		// and other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			 finish();
			 returnFinish = true;
		}else{
			returnFinish = super.onKeyDown(keyCode, event);
		}
		return returnFinish;
	}
	
	
}
