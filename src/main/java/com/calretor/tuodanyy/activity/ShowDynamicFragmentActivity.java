/*
 * Hosts a tab strip above a ViewPager of feed fragments, plus toolbar buttons that open a publish
 * menu and a gender filter. onCreate sets each tab's width to one sixth of the screen and restores
 * the saved tab index. It then builds views, tab views, fragments and listeners in that order,
 * because the later steps read the views and the tabs array made by initViews. Tab clicks and page
 * swipes both go through the ViewPager. onPageSelected records the index, enlarges the current
 * title and centres that tab in the strip. Choosing a filter sets genderFilter, which
 * getGenderFilter exposes, and refreshFragment then resets the live list fragment. Results from
 * child screens are forwarded to whichever fragment's static instance exists.
 */
package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.view.ColumnHorizontalScrollView;
import com.calretor.tuodanyy.view.popup.DynamicSelectDialog;
import com.calretor.tuodanyy.view.popup.NearbyFilterDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态Activity
 *
 * 
 */

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShowDynamicFragmentActivity extends BaseActivity{
	private long lastExitTime = 0; //退出时间
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed.
	 */
	private static ShowDynamicFragmentActivity instance; //实例
	private ColumnHorizontalScrollView columnScrollView; //水平滚动视图
	public ImageView shadeLeft; //左阴影
	public ImageView shadeRight; //右阴影
	private LinearLayout tabLayout;  //导航条
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>(); //储存fragment的集合
	private ViewPager viewPager; //切换页面的类
	private ImageView addButton; //添加按钮
	private ImageView moreButton; //更多按钮
	/**
	 * Each row is {title, tag id}; initFragments parses the second column as an integer.
	 */
	private String [][] tabs; //Tab标签
	private DynamicSelectDialog publishPopup; //发布选择框
	private View.OnClickListener publishClickListener; //动态选择点击事件
	private NearbyFilterDialog filterPopup; //筛选选择框
	private View.OnClickListener filterClickListener; //筛选选择点击事件
	private int screenWidth = 0; //屏幕宽度
	/**
	 * One sixth of the screen width; on a 1080 px wide screen each tab is 180 px, so six tabs fill
	 * the strip.
	 */
	private int tabWidth = 0; //Tab显示宽度
	private int selectedPosition = 0; //选择的Tab位置
	private TabPagerAdapter pagerAdapter; //ViewPager适配器
	private int pendingPosition = -1; //Pending位置
	/**
	 * 0 means all, 1 men and 2 women, as set by filterClickListener.
	 */
	private int genderFilter; //性别过滤标签值
	private boolean shouldShowTips = true;
	
	/**
	 * 返回实例
	 * 
	 * @return 实例
	 */
	public static ShowDynamicFragmentActivity getInstance() {
		return instance;
	}
	
	/**
	 * 获得性别筛选值
	 * 
	 * @return 筛选值
	 */
	public int getGenderFilter() {
		return genderFilter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity_dynamic);
		// getInstance returns the most recently created activity, and null before any onCreate or
		// after that activity is destroyed.
		this.instance = this;
		
		screenWidth = CommonUtils.getScreenWidth(this);
		tabWidth = screenWidth / 6;
		
		// Restores the tab index saved under "position" in onSaveInstanceState; without saved
		// state the first tab is used.
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("position", 0);
		}
		
		// The order matters: initTabs and initFragments read the views and the tabs array that
		// initViews sets up.
		initViews();
		initTabs();
		initFragments();
		bindListeners();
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
		// Without this check, destroying an older instance would clear a newer one that registered
		// itself afterwards.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化界面显示
	 */
	private void initViews() {
		columnScrollView = (ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.vp_dynamic);
		shadeLeft = (ImageView) findViewById(R.id.shade_left);
		shadeRight = (ImageView) findViewById(R.id.shade_right);
		moreButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		moreButton.setImageResource(R.drawable.ico_more);
		addButton = (ImageView) findViewById(R.id.toolbar_iv_right);
		addButton.setVisibility(View.VISIBLE);
		addButton.setImageResource(R.drawable.add_pic);
		// A single tab whose tag id is "1", so the strip and pager each hold one page.
		tabs = new String[][] {{getResources().getString(R.string.recommend),"1"}};
	}
	
	/**
	 * 初始化Tab
	 */
	private void initTabs() {
		// Clears the strip first so that a repeated call does not add duplicate tabs.
		tabLayout.removeAllViews();
		columnScrollView.setup(this,screenWidth, tabLayout, shadeLeft, shadeRight, findViewById(R.id.rl_column));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		for(int i = 0; i< tabs.length; i++) {
			final RelativeLayout view = new RelativeLayout(this);
			view.setLayoutParams(layoutParams);
			
			RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			title_params.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView title = new TextView(this);
			title.setText(tabs[i][0]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			title.setTextColor(getResources().getColor(R.color.white));
			// Every tab reuses the same ids; each lookup goes through tabView.findViewById, which
			// searches only that tab, and the RelativeLayout rules below resolve the id within the
			// same parent.
			title.setId(R.id.tv_dynamic_tab_title);
			title.setLayoutParams(title_params);
			
			RelativeLayout.LayoutParams tip_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			tip_params.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_dynamic_tab_title);
			tip_params.addRule(RelativeLayout.RIGHT_OF, R.id.tv_dynamic_tab_title);
			ImageView tip = new ImageView(mContext);
			tip.setImageResource(R.drawable.ico_circle_small_tip);
			tip.setId(R.id.iv_dynamic_tab_tip);
			// An alpha of 153 out of 255 draws the tip dot at about 60% opacity; the dot starts
			// hidden.
			tip.setAlpha(153);
			tip.setVisibility(View.GONE);
			tip.setLayoutParams(tip_params);
			
			// A 5 px underline pinned to the bottom, hidden, whose selected state drives its
			// selector background.
			RelativeLayout.LayoutParams selected_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,5);
			selected_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			TextView selected_line = new TextView(mContext);
			selected_line.setBackgroundResource(R.drawable.fragment_dynamic_underline_selector);
			selected_line.setLayoutParams(selected_params);
			selected_line.setVisibility(View.GONE);
			
			// Marks the restored tab as selected and draws its title at 20 dip instead of 16.
			if(selectedPosition == i) {
				view.setSelected(true);
				title.setSelected(true);
				selected_line.setSelected(true);
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finds the clicked tab's index by comparing each child with v. setCurrentItem
					// jumps without animation and, when the page changes, fires onPageSelected,
					// which updates selectedPosition.
					for (int j = 0; j < tabLayout.getChildCount(); j++) {
						View tabView = tabLayout.getChildAt(j);
						TextView tabTitle = (TextView) tabView.findViewById(R.id.tv_dynamic_tab_title);
						if (tabView != v) {
							tabView.setSelected(false);
							tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						} else {
							tabView.setSelected(true);
							if(selectedPosition == j) {
							}
							viewPager.setCurrentItem(j, false);
							tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
						}
					}
					
				}
			});
			view.addView(title);
			view.addView(tip);
			view.addView(selected_line);
			tabLayout.addView(view);
		}
	}
	
	/**
	 * Only one fragment is refreshed: the list fragment if its static instance exists, otherwise
	 * the special-tag fragment.
	 */
	public void refreshFragment() {
		if(DynamicListFragment.getInstance() != null) {
			DynamicListFragment.getInstance().resetList();
		} else if(SpecialTagFragment.getInstance() != null) {
			SpecialTagFragment.getInstance().scrollToTopIfIdle();
		}
	}
	
	
	/**
	 * 初始化Fragment
	 */
	private void initFragments() {
		// The city comes from the "BDLocation" preferences, or is empty when none is stored, and
		// goes to every list fragment.
		String currentCity = mContext.getSharedPreferences("BDLocation", Activity.MODE_PRIVATE).getString("City", "");
		for(int i= 0; i< tabs.length; i++) {
			// The first three tabs get list fragments and any later tab gets a SpecialTagFragment.
			if(i < 3) {
				DynamicListFragment listfragment = new DynamicListFragment();
				listfragment.setPager(viewPager);
				Bundle listbundle = new Bundle();
				// A tag id that is not numeric makes parseInt throw NumberFormatException here.
				listbundle.putInt("Tagid", Integer.parseInt(tabs[i][1]));
				listbundle.putString("City", currentCity);
				listfragment.setArguments(listbundle);
				fragments.add(listfragment);
			} else {
				SpecialTagFragment specialTagFragment = new SpecialTagFragment();
				Bundle specialbundle = new Bundle();
				specialTagFragment.setArguments(specialbundle);
				fragments.add(specialTagFragment);
			}
		}

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Setting the offscreen limit to the tab count keeps every page alive instead of letting
		// the pager destroy off-screen ones.
		viewPager.setOffscreenPageLimit(tabs.length);
		viewPager.setCurrentItem(selectedPosition, false);
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(final int position) {
				selectedPosition = position;
				// Posted so that it runs after layout, when getLeft and getMeasuredWidth hold real
				// values.
				columnScrollView.post(new Runnable() {

					@Override
					public void run() {
						View tabView = tabLayout.getChildAt(position);
						final int left = tabView.getLeft();
						int tabViewWidth = tabView.getMeasuredWidth();
						int stripWidth = columnScrollView.getMeasuredWidth();
						// Centres the tab: with left 360, width 180 and a 1080 px strip, the
						// offset is 360+90-540 = -90, and a negative target leaves the strip at
						// its start.
						int offset = left + tabViewWidth / 2 - stripWidth / 2;
						columnScrollView.smoothScrollTo(offset, 0);
					}
				});
				
				// Syncs the selected state and title size of every tab with the page the pager now
				// shows.
				for (int j = 0; j < tabLayout.getChildCount(); j++) {
					boolean isCurrent = j == position ? true : false;
					View tabView = tabLayout.getChildAt(j);
					TextView tabTitle = (TextView) tabView.findViewById(R.id.tv_dynamic_tab_title);
					if(isCurrent){
						tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					} else {
						tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					}
					tabView.setSelected(isCurrent);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
						
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// publishClickListener is read when the button is clicked, so assigning it further
				// down in this method still reaches the popup.
				publishPopup = new DynamicSelectDialog(MainTabActivity.getInstance(), true, publishClickListener);
				publishPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				filterPopup = new NearbyFilterDialog(mContext, filterClickListener);
				filterPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		publishClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Null only if this listener fires before any popup has been built.
				if(publishPopup != null) {
					publishPopup.dismiss();
				}
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.ll_dynamic_pic:
					intent.setClass(mContext, AddDynamicActivity.class);
					intent.putExtra("Show_type", 0);
					// Both publish screens use request code 117; onActivityResult passes their
					// results on to the fragment.
					startActivityForResult(intent, 117);
					break;
				case R.id.ll_dynamic_video:
					intent.setClass(mContext, AddDynamicVideoActivity.class);
					intent.putExtra("Show_type", 0);
					startActivityForResult(intent, 117);
					break;
				case R.id.ll_live:			
					// LiveActivity starts only after both camera and audio permissions are
					// granted; on denial nothing more happens in this code.
					com.mylhyl.acp.Acp.getInstance(mContext)
					.request(new com.mylhyl.acp.AcpOptions.Builder()
					.setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
					.setDeniedMessage(mContext.getString(R.string.denied_msg_camera_audio))
					.setRationalMessage(mContext.getString(R.string.ration_msg_camera_audio)).build(),

							new com.mylhyl.acp.AcpListener() {
								@Override
								public void onGranted() {
									Intent liveIntent = new Intent();
									liveIntent.setClass(mContext, LiveActivity.class);
									liveIntent.putExtra("Live_type", 1);
									startActivity(liveIntent);

								}

								@Override
								public void onDenied(List<String> permissions) {
					
								}
					});
					break;
				default:
					break;
				}
			}
		};
		
		filterClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (filterPopup != null){
					filterPopup.dismiss();
				}
				switch (v.getId()) {
				case R.id.ll_nearby_filter_all:
					// Each filter choice stores its code and then resets the list so it reloads
					// with the new value.
					genderFilter = 0;
					refreshFragment();
					break;
				case R.id.ll_nearby_filter_man:
					genderFilter = 1;
					refreshFragment();
					break;
				case R.id.ll_nearby_filter_woman:
					genderFilter = 2;
					refreshFragment();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Fragment处理
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * The constructor replaces this list with the activity's own list object, so both refer to
		 * the same fragments.
		 */
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();  
		
		public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {  
			super(fm);  
			this.fragments = fragments;  
		}   
		
		@Override  
		public Object instantiateItem(ViewGroup container, int position) {  
			// After recreation, super can return a fragment restored by the FragmentManager rather
			// than the one in the list, so that fragment is linked to the pager again and stored
			// back at its index.
			Object obj = super.instantiateItem(container, position);
			if (obj instanceof DynamicListFragment) {
				((DynamicListFragment) obj).setPager(viewPager);
				fragments.set(position, (Fragment) obj);
			}
			return obj;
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
			// The inherited result is POSITION_UNCHANGED, so existing pages are kept when the data
			// set changes.
			return super.getItemPosition(object);
		}   
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the list fragment's instance if one exists, and to the special-tag
		// fragment only otherwise.
		if(DynamicListFragment.getInstance()!= null)
			DynamicListFragment.getInstance().onActivityResult(requestCode, resultCode, data);
		else if (SpecialTagFragment.getInstance() != null) {
			SpecialTagFragment.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
}
