/*
 * Hosts a news screen with two tabs whose titles, underlines and selection state are built in code
 * inside a horizontal scroll view above a ViewPager of NewsFragment pages. Tab clicks move the
 * pager, and page changes restyle every tab and scroll the selected one toward the middle of the
 * strip. The selected index is saved and restored across recreation, so onCreate must run
 * initViews, initTabs, initFragments and initListeners in that order. The activity keeps a static
 * reference to itself while alive and passes activity results on to DynamicFragment's current
 * instance.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.ColumnHorizontalScrollView;

import java.util.ArrayList;

/**
 * 新鲜事界面
 */
@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewsFragmentActivity extends BaseActivity {
	/**
	 * Built in initFragments over the shared fragments list and set as the pager's adapter.
	 */
	private NewsFragmentActivity.TabPagerAdapter pagerAdapter;
	private ColumnHorizontalScrollView scrollView;
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Each row is {title, tag id as text}; the second column is parsed to an int for the fragment
	 * arguments.
	 */
	private String[][] tabs;

	/**
	 * The same list object is handed to the adapter, so the adapter's pages are these fragments.
	 */
	public ArrayList<Fragment> fragments = new ArrayList<>();
	public ImageView shadeLeft;
	public ImageView shadeRight;
	private int screenWidth = 0;
	/**
	 * Half the screen width, so the two tabs together span the screen, e.g. 1080 px gives 540 px
	 * per tab.
	 */
	private int tabWidth = 0;
	/**
	 * Index of the current tab, restored from the saved state, kept in step by onPageSelected and
	 * written back in onSaveInstanceState.
	 */
	private int selectedPosition = 0;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
	 * newer instance's reference is not wiped.
	 */
	private static NewsFragmentActivity instance;

	private ImageView toolbarLeftIcon;
	private TextView toolbarRightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity_dynamic);
		instance = this;

		screenWidth = CommonUtils.getScreenWidth(this);
		tabWidth = screenWidth / 2;

		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("position", 0);
		}

		// initViews fills tabs and the view fields that the later steps read, so this order must
		// stay.
		initViews();
		initTabs();
		initFragments();
		initListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", selectedPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initViews(){
		scrollView = (ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
		tabLayout = (LinearLayout)findViewById(R.id.tab_layout);
		viewPager = (ViewPager)findViewById(R.id.vp_dynamic);
		shadeLeft = (ImageView)findViewById(R.id.shade_left);
		shadeRight = (ImageView)findViewById(R.id.shade_right);

		toolbarLeftIcon = (ImageView)findViewById(R.id.toolbar_iv_left);
		toolbarLeftIcon.setVisibility(View.VISIBLE);
		toolbarRightText = (TextView)findViewById(R.id.toolbar_tv_right);
		toolbarRightText.setText(R.string.store);
		toolbarRightText.setVisibility(View.VISIBLE);

		// The row count here sets how many tabs, fragments and offscreen pages are created.
		tabs = new String[][] {
				{ getResources().getString(R.string.sex_appeal), "0" },
				{ getResources().getString(R.string.article), "1" }
		};
	}

	private void initTabs() {

		// Clears any earlier tabs so a rebuild does not add duplicates.
		tabLayout.removeAllViews();
		scrollView.setup(this, screenWidth, tabLayout, shadeLeft, shadeRight, findViewById(R.id
				.rl_column));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, ViewGroup
				.LayoutParams.MATCH_PARENT);

		// Each tab is a RelativeLayout of fixed tabWidth holding a centred title, a hidden tip
		// icon above and to the right of the title, and a 5 px underline at the bottom.
		for(int i = 0; i < tabs.length; i++){
			RelativeLayout rl = new RelativeLayout(this);
			rl.setLayoutParams(params);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup
					.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);

			TextView tabTitle = new TextView(this);
			tabTitle.setText(tabs[i][0]);
			tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tabTitle.setTextColor(getResources().getColorStateList(R.color
					.fragment_dynamic_text_selector));
			// Every title gets the same id; lookups go through each tab's own findViewById, and
			// the tip's RIGHT_OF and ALIGN_TOP rules resolve to the title within the same tab.
			tabTitle.setId(R.id.tv_dynamic_tab_title);
			tabTitle.setLayoutParams(lp);

			RelativeLayout.LayoutParams lp_tip = new RelativeLayout.LayoutParams(ViewGroup
					.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_tip.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_dynamic_tab_title);
			lp_tip.addRule(RelativeLayout.RIGHT_OF, R.id.tv_dynamic_tab_title);

			ImageView imgTip = new ImageView(this.mContext);
			imgTip.setImageResource(R.drawable.ico_circle_small_tip);
			imgTip.setId(R.id.iv_dynamic_tab_tip);
			// The int alpha runs from 0 to 255, so 153 draws the icon at 60% opacity.
			imgTip.setAlpha(153);
			imgTip.setVisibility(View.GONE);
			imgTip.setLayoutParams(lp_tip);

			RelativeLayout.LayoutParams lp_line = new RelativeLayout.LayoutParams(ViewGroup
					.LayoutParams.MATCH_PARENT, 5);
			lp_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			TextView tv_line = new TextView(this.mContext);
			tv_line.setBackgroundResource(R.drawable.fragment_dynamic_underline_selector);
			tv_line.setLayoutParams(lp_line);

			// Marks the restored tab as selected and enlarges its title from 16 to 20 dip.
			if (selectedPosition == i) {
				rl.setSelected(true);
				tabTitle.setSelected(true);
				tv_line.setSelected(true);
				tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}

			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Walks every tab: the clicked one is selected at 20 dip and the pager jumps
					// to it without animation, and all others drop to 16 dip.
					for (int j = 0; j < tabLayout.getChildCount(); j++) {
						View childView = tabLayout.getChildAt(j);
						TextView childTitle = (TextView) childView.findViewById(R.id
								.tv_dynamic_tab_title);// 获取到标签内部的文字
						if (childView != v) {
							childView.setSelected(false);
							childTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						} else {
							childView.setSelected(true);
							if (selectedPosition == j) {
							}
							// When this changes the page, onPageSelected also records the new
							// index and scrolls the strip.
							viewPager.setCurrentItem(j, false);
							childTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						}
					}
				}
			});

			rl.addView(tabTitle);
			rl.addView(imgTip);
			rl.addView(tv_line);
			tabLayout.addView(rl);
		}
	}

	private void initFragments(){
		for(int i = 0; i < tabs.length; i++){
			NewsFragment fragment = new NewsFragment();
			Bundle bundle = new Bundle();
			// Passes the tag column as an int, e.g. "1" becomes Tagid 1.
			bundle.putInt("Tagid", Integer.parseInt(tabs[i][1]));
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}

		pagerAdapter = new NewsFragmentActivity.TabPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// With the limit equal to the tab count, both pages stay alive when off-screen.
		viewPager.setOffscreenPageLimit(tabs.length);
		viewPager.setCurrentItem(this.selectedPosition, false);
	}

	private void initListeners(){
		toolbarLeftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Feeds a synthetic back key press to onKeyDown so the toolbar icon acts like the
				// back key.
				final KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, ke);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				selectedPosition = position;

				// Posted so the tab's position and width are read after layout; the offset centres
				// the tab, e.g. left 540, width 540 and view width 1080 give 540 + 270 - 540 =
				// 270.
				scrollView.post(new Runnable() { // 将选中的标签滚动到中间
					@Override
					public void run() {
						View rl = tabLayout.getChildAt(position);
						int left = rl.getLeft();
						int measuredWidth = rl.getMeasuredWidth();
						int offset = left + measuredWidth / 2 - scrollView.getWidth() / 2;
						scrollView.smoothScrollTo(offset, 0);
					}
				});

				for (int i = 0; i < tabLayout.getChildCount(); i++) {
					View rl = tabLayout.getChildAt(i);
					TextView tv = (TextView) rl.findViewById(R.id.tv_dynamic_tab_title);
					boolean isSelected = (i == position);
					if (isSelected) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					}
					// A ViewGroup passes its selected state to its children, so the title colour
					// and underline selectors follow the tab.
					rl.setSelected(isSelected);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		toolbarRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_fss = new Intent(mContext, NewsStoreActivity.class);
				startActivity(intent_fss);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to DynamicFragment's static instance, and only when one exists.
		if (DynamicFragment.getInstance() != null){
			DynamicFragment.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Serves the prebuilt fragments by index; getCount tracks the size of the shared list.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
}
