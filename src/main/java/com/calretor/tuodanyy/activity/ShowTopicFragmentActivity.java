/*
 * Shows a tabbed pager of DynamicFragment pages, one page per row of tabData; here tabData holds
 * exactly one row, built from the "Title" extra (or a string resource when it is empty) with tag
 * id "1". onCreate must call initViews, initTabs, initFragments and initListeners in that order,
 * because tabData is built in initViews and the tabs, pages and listeners all read it.
 * currentPosition is the shared selection: it is restored from the saved state, used to mark the
 * first tab and page, and updated by the page listener. The toolbar's add button and the popup
 * entries start the posting screens with request code 117, and every result is handed on to
 * DynamicFragment.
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
import android.text.TextUtils;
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
import com.calretor.tuodanyy.view.popup.DynamicSelectDialog;

import java.util.ArrayList;

/**
 * 动态标签页
 */
@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShowTopicFragmentActivity extends BaseActivity {

    /**
     * Assigned in onCreate to the most recently created instance; cleared in onDestroy.
     */
    private static ShowTopicFragmentActivity instance = null;
    /**
     * Horizontal strip holding tabContainer that scrolls so the selected tab sits in the middle;
     * set up in initTabs with the screen width and both shade views.
     */
    private ColumnHorizontalScrollView columnScrollView;
    private ViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;
    //左阴影部分
    public ImageView shadeLeft;
    //右阴影部分
    public ImageView shadeRight;
    private LinearLayout tabContainer;
    /**
     * Page fragments in tab order; the adapter holds this same list, so the fragments it swaps in
     * through instantiateItem show up here too.
     */
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ImageView toolbarRight;
    private ImageView toolbarLeft;
    /**
     * Dismissed by popupClickListener before it starts the chosen screen, but only when it is not
     * null.
     */
    private DynamicSelectDialog popupSheet;
    private View.OnClickListener popupClickListener;
    private int screenWidth = 0;
    /**
     * Width given to every tab; it equals the screen width, so each tab fills the strip, e.g. 1080
     * px on a 1080 px wide screen.
     */
    private int tabWidth = 0;
    /**
     * Index of the selected tab and page; saved under "position" and restored in onCreate, 0 on a
     * fresh start.
     */
    private int currentPosition = 0;
    private String title;
    /**
     * Rows of {label, tag id}; initFragments parses the tag id with Integer.parseInt, so it must
     * be a decimal integer string.
     */
    private String[][] tabData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_dynamic);
        instance = this;
        title = getIntent().getStringExtra("Title");
        // Read before initTabs, which sizes the strip and each tab from it.
        screenWidth = CommonUtils.getScreenWidth(this);
        tabWidth = screenWidth;
        // Only a recreated activity has a saved position; a new one keeps 0.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("position", 0);
        }
        initViews();
        initTabs();
        initFragments();
        initListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", currentPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only the instance that set the static reference clears it, so an older activity
        // destroyed after a newer one was created leaves the newer one in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        tabContainer = (LinearLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.vp_dynamic);
        shadeLeft = (ImageView) findViewById(R.id.shade_left);
        shadeRight = (ImageView) findViewById(R.id.shade_right);
        toolbarLeft = (ImageView) findViewById(R.id.toolbar_iv_left);
        toolbarLeft.setVisibility(View.VISIBLE);
        toolbarRight = (ImageView) findViewById(R.id.toolbar_iv_right);
        toolbarRight.setVisibility(View.VISIBLE);
        toolbarRight.setImageResource(R.drawable.add_pic);
        // An empty or missing "Title" extra falls back to the string resource, so the single tab
        // always has a label.
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.sex_topic);
        }
        tabData = new String[][]{{title, "1"}};
    }

    private void initTabs() {
        // Cleared first so that calling this again does not stack duplicate tabs.
        tabContainer.removeAllViews();
        columnScrollView.setup(this, screenWidth, tabContainer, shadeLeft, shadeRight, findViewById(R.id.rl_column));
        // Shared by every tab: width from tabWidth, height filling the container.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < tabData.length; i++) {
            RelativeLayout tabLayout = new RelativeLayout(this);
            tabLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView title = new TextView(this);
            title.setText(tabData[i][0]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setTextColor(getResources().getColor(R.color.white));
            // The id lets the tip's RelativeLayout rules refer to the title, and lets both
            // selection handlers find the title inside each tab.
            title.setId(R.id.tv_dynamic_tab_title);
            title.setLayoutParams(textParams);
            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the tip dot at the title's top right; it starts hidden.
            tipParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_dynamic_tab_title);
            tipParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_dynamic_tab_title);

            ImageView tipPoint = new ImageView(mContext);
            tipPoint.setImageResource(R.drawable.ico_circle_small_tip);
            tipPoint.setId(R.id.iv_dynamic_tab_tip);
            tipPoint.setAlpha(0x99);
            tipPoint.setVisibility(View.GONE);
            tipPoint.setLayoutParams(tipParams);
            // A 5 px bar pinned to the tab's bottom whose drawable follows the selected state; it
            // starts hidden.
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 5);
            lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            TextView underline = new TextView(mContext);
            underline.setBackgroundResource(R.drawable.fragment_dynamic_underline_selector);
            underline.setLayoutParams(lineParams);
            underline.setVisibility(View.GONE);

            // The saved tab starts selected with a 20 dip title while the others keep 16 dip, the
            // same sizes the click and page handlers apply.
            if (currentPosition == i) {
                tabLayout.setSelected(true);
                title.setSelected(true);
                underline.setSelected(true);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }
            tabLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks every tab and compares it with the clicked view: the match is
                    // selected, enlarged and its page shown without animation, and the rest are
                    // reset; when the page changes, onPageSelected also runs and updates
                    // currentPosition.
                    for (int i = 0; i < tabContainer.getChildCount(); i++) {
                        View tabView = tabContainer.getChildAt(i);
                        TextView tab = (TextView) tabView.findViewById(R.id.tv_dynamic_tab_title);
                        if (tabView != v) {
                            tabView.setSelected(false);
                            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        } else {
                            tabView.setSelected(true);
                            if (currentPosition == i) {
                            }
                            viewPager.setCurrentItem(i, false);
                            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        }
                    }
                }
            });
            // The order of addView sets drawing order: title, then tip dot, then underline on top.
            tabLayout.addView(title);
            tabLayout.addView(tipPoint);
            tabLayout.addView(underline);
            tabContainer.addView(tabLayout);
        }
    }

    private void initFragments() {
        // One fragment per tabData row, each given its tag id as the "Tagid" argument; the row
        // {title, "1"} gives Tagid 1.
        for (int i = 0; i < tabData.length; i++) {
            DynamicFragment fragment = new DynamicFragment();
            fragment.setViewPager(viewPager);
            Bundle args = new Bundle();
            args.putInt("Tagid", Integer.parseInt(tabData[i][1]));
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // The adapter receives the fragments list itself, not a copy.
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive once it has been created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(tabData.length);
        // Shows the restored page without animation; the page listener is not attached until
        // initListeners, so no onPageSelected runs for this call.
        viewPager.setCurrentItem(currentPosition, false);
    }

    private void initListeners() {
        toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a back key press and passes it to onKeyDown, so the toolbar arrow behaves
                // like the device back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Recorded first so that a later onSaveInstanceState stores the new page.
                currentPosition = position;
                // Posted so the tab's measured width and left edge are read after layout has run.
                columnScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        View tabView = tabContainer.getChildAt(position);
                        int tabViewWidth = tabView.getMeasuredWidth();
                        // 将选中的标签滚动到中间
                        int offsetX = tabView.getLeft() + tabViewWidth / 2 - columnScrollView.getWidth() / 2;
                        // A tab at left 0 and 1080 px wide in a 1080 px wide strip gives 0 + 540 -
                        // 540 = 0, so the strip stays where it is.
                        columnScrollView.smoothScrollTo(offsetX, 0);
                    }
                });
                // Same rule as a tab click: 20 dip and selected for the chosen tab, 16 dip and
                // unselected for the rest, so swiping and tapping leave the tabs in the same
                // state.
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    View tabView = tabContainer.getChildAt(i);
                    boolean isCheck;
                    TextView checkView = (TextView) tabView.findViewById(R.id.tv_dynamic_tab_title);
                    if (i == position) {
                        checkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        isCheck = true;
                    } else {
                        checkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        isCheck = false;
                    }
                    tabView.setSelected(isCheck);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        toolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar and both popup entries share request code 117. onActivityResult
                // forwards every result to DynamicFragment.
                Intent intent = new Intent(mContext, AddDynamicActivity.class);
                intent.putExtra("Show_type", 1);
                ShowTopicFragmentActivity.this.startActivityForResult(intent, 117);
            }
        });
        popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupSheet != null) {
                    popupSheet.dismiss();
                }
                Intent intent = new Intent();
                // Picks the screen from the clicked entry's id; any other id starts nothing.
                switch (v.getId()) {
                    case R.id.ll_dynamic_pic:// 添加图片
                        intent.setClass(mContext, AddDynamicActivity.class);
                        intent.putExtra("Show_type", 1);
                        ShowTopicFragmentActivity.this.startActivityForResult(intent, 117);
                        break;
                    case R.id.ll_dynamic_video:// 拍摄视频
                        intent.setClass(mContext, AddDynamicVideoActivity.class);
                        intent.putExtra("Show_type", 1);
                        ShowTopicFragmentActivity.this.startActivityForResult(intent, 117);
                        break;
                }
            }
        };
    }


    /**
     * Serves the fragments list to the pager by index; the list passed to the constructor replaces
     * the empty one created with the field.
     */
    public class TopicPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> items = new ArrayList<Fragment>();

        public TopicPagerAdapter(FragmentManager fm, ArrayList<Fragment> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the FragmentManager may hand back a restored
            // fragment instead of the one from getItem, so it is given the pager again and stored
            // in its slot; because items is the activity's fragments list, both keep pointing at
            // the live instance.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof DynamicFragment) {
                ((DynamicFragment) obj).setViewPager(viewPager);
                items.set(position, (Fragment) obj);
            }
            return obj;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The base class calls this only when the FragmentManager holds no fragment for the
            // position yet.
            return items.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request code, goes to DynamicFragment's static instance when one
        // exists. Otherwise it is dropped.
        if (DynamicFragment.getInstance() != null) {
            DynamicFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }


}
