/*
 * Full-screen pager for viewing images from chat messages. It takes the message list and a start
 * index from the intent extras, hands the list to GesturePagerAdapter and opens on that index. A
 * text indicator such as "3/5" is kept in step as pages change, and it is hidden when there is at
 * most one message.
 */
package com.calretor.tuodanyy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.GesturePagerAdapter;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;
import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * 互动界面查看图片界面
 */
public class GestureImageByIMActivity extends BaseActivity {

    private HackyViewPager pager;//查看图片的viewPager
    private TextView indicator;//指示器
	private List<EMMessage> messages;// 消息列表
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 布局铺满整个屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setContentView(R.layout.activity_gesture_im);
		Bundle bundle = getIntent().getExtras();
		messages = bundle.getParcelableArrayList("Messages");
		int pagerPosition = bundle.getInt("position", 0);

		pager = (HackyViewPager) findViewById(R.id.pager);
		//viewPager适配器
		pager.setAdapter(new GesturePagerAdapter(messages, this));
		// The start page is set after the adapter, so the pager has pages to select.
		pager.setCurrentItem(pagerPosition);

		indicator = (TextView) findViewById(R.id.tv_indicator);
		// 如果图片多于1张，显示指示器
		if (messages != null && messages.size() > 1) {
			indicator.setVisibility(View.VISIBLE);
			// A start index of 2 with 5 messages, for example, shows "3/5".
			indicator.setText((pagerPosition + 1) + "/" + messages.size());
		} else {
			indicator.setVisibility(View.GONE);
		}

		// 添加viewPager的滚动监听器
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// position is zero-based, like pagerPosition above, so 1 is added for display.
						indicator.setText((position + 1) + "/" + messages.size());
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
		}); // viewPager事件监听

	}// onCreate

}// class
