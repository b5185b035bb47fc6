/*
 * Hosts JobActivity as the single "job" tab under a toolbar titled with the job string, and closes
 * on back. onCreate builds the tab before wiring the toolbar. Both the toolbar arrow and the
 * hardware back key end in onKeyDown, which finishes this activity.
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

public class JobTabActivity extends TabActivity  {
	
	private TextView titleView;
	private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        initTabs();
        initViews();
        initListeners();
    }
    
	private void initViews() {
		titleView =(TextView) findViewById(R.id.toolbar_title);
		backButton =(ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.job);
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The synthetic event has a repeat count of 0, so onKeyDown below finishes the
				// activity.
				KeyEvent keyEven = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEven);
			}
		});
		
	}

	private void initTabs() {
		TabHost tabHost = getTabHost(); // The activity TabHost

        TabHost.TabSpec spec;

        Intent intent;

        // Create an Intent to launch an Activity for the tab
        intent = new Intent().setClass(this, JobActivity.class);

        // Initialize a TabSpec for the tab and add it to the TabHost
        spec = tabHost.newTabSpec("job").setIndicator("job").setContent(intent);
        tabHost.addTab(spec);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeats from a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
