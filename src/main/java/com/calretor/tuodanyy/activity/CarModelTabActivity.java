/*
 * Hosts a single tab that embeds CarModelActivity, passing the caller's "Carmodel_type" extra on
 * to it, under a toolbar with a back arrow and a right-hand text action. onCreate builds the tab,
 * then looks up the toolbar views, then attaches the click handlers. The handlers use fields that
 * initToolbar sets, so that order must stay.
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

public class CarModelTabActivity extends TabActivity {

	private TextView titleText;
	private ImageView backImage;
	private TextView rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		setupTabs();
		initToolbar();
		bindListeners();
	}

	private void initToolbar() {
		titleText = (TextView) findViewById(R.id.toolbar_title);
		backImage = (ImageView) findViewById(R.id.toolbar_iv_left);
		
		backImage.setVisibility(View.VISIBLE);
		titleText.setText(R.string.select_car_model);
		
		rightText = (TextView) findViewById(R.id.toolbar_tv_right);
		rightText.setText(R.string.no_carmodel);
		rightText.setVisibility(View.VISIBLE);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 16dp.
		rightText.setTextSize(1,16);
	}

	private void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a back key press so the arrow goes through the same onKeyDown logic as the
				// hardware key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarModelTabActivity.this, AdviceActivity.class); 
				intent.putExtra("Type", 2);
				startActivity(intent);
			}
		});
	}

	private void setupTabs() {
		TabHost tabHost = getTabHost();
		Intent carModelIntent = new Intent().setClass(this, CarModelActivity.class);
		Intent intent = getIntent();
		// A missing extra defaults to 0 and is passed on unchanged to the embedded activity.
		int carModelType = intent.getIntExtra("Carmodel_type", 0);
		carModelIntent.putExtra("Carmodel_type", carModelType);

		tabHost.addTab(tabHost.newTabSpec("type").setIndicator("type").setContent(carModelIntent));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes; auto-repeated presses go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
