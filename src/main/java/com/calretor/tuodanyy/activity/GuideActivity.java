/*
 * Pages through a fixed array of drawable ids in a ViewPager and leaves the guide on a tap of the
 * last page or on back. When the "Flag" extra is true, which is its default, leaving opens the
 * main tabs if a positive UserID is stored in the "userinfo" preferences and the login-or-register
 * screen otherwise; when it is false the activity just closes. onPageSelected keeps currentPage so
 * the click handler can tell whether the last page is showing.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, OnClickListener {

	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private ArrayList<View> pageViews;
	/**
	 * Each id is decoded into one page, so the page count equals this array's length.
	 */
	private static final int[] guideImages=  new int[]{};
	/**
	 * Set only by onPageSelected, so it stays 0 until the user swipes and the first page counts as
	 * current at start.
	 */
	private int currentPage;
	
	private boolean loginFlag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		loginFlag = getIntent().getBooleanExtra("Flag", true);
		initPager();
	}

	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		pageViews = new ArrayList<View>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each page is a clickable ImageView that reports taps to this activity's onClick.
		for (int i = 0; i < guideImages.length; i++) {
			ImageView imgView = new ImageView(this);
			imgView.setLayoutParams(params);
			imgView.setImageBitmap(CommonUtils.decodeBitmapFromResource(this, guideImages[i]));
			imgView.setOnClickListener(this);
			pageViews.add(imgView);
		}
		pagerAdapter = new GuidePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}
	@Override
	public void onClick(View v) {
		// Taps on earlier pages are ignored; with three pages, only a tap while currentPage is 2
		// leaves the guide.
		if (currentPage == pageViews.size() - 1) {
			if (loginFlag) {
				SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
				int userId = preferences.getInt("UserID", 0);
				// A stored UserID above 0 counts as logged in, while the default 0 sends the user
				// to login or register.
				if (userId > 0) {
					startActivity(new Intent(this, MainTabActivity.class));
				} else {
					startActivity(new Intent(this, LoginOrRegisterActivity.class));
				}
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back leaves the guide from any page, routing just as a last-page tap would, and consumes
		// the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginFlag) {
				SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
				int userId = preferences.getInt("UserID", 0);
				if (userId > 0) {
					startActivity(new Intent(this, MainTabActivity.class));
				} else {
					startActivity(new Intent(this, LoginOrRegisterActivity.class));
				}
			}
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class GuidePagerAdapter extends PagerAdapter {
		
		private ArrayList<View> pageViews;
		
		public GuidePagerAdapter(ArrayList<View> views) {
			pageViews = views;
		}
		
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the views themselves, so an identity check is enough.
			return view == object;
		}
		
		/**
		 * Removes the view that instantiateItem added; the views stay in the list and are added
		 * again when their page comes back.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager)view).removeView(pageViews.get(position));
		}
	
		/**
		 * Adds the stored view for the position and returns it as the page key that
		 * isViewFromObject compares.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager)view).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
	}
}
