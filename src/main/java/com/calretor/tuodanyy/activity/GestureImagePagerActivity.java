/*
 * Full-screen viewer for the image addresses passed in the "Images" extra. It builds a
 * PhotoPagerAdapter from that array, the user ID and nickname extras and the two download flags,
 * then opens on the requested position. A dot indicator is bound to the pager and is visible only
 * when there are two or more images. The back key closes the screen directly.
 */
package com.calretor.tuodanyy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.PhotoPagerAdapter;
import com.calretor.tuodanyy.view.viewpagerindicator.CirclePageIndicator;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;

/**
 * 全屏查看图片页面
 */
public class GestureImagePagerActivity extends BaseActivity {

	private HackyViewPager pager;//展示照片pager
	private CirclePageIndicator indicator;//指示器 
	private boolean canDownload;//是否可以下载
	private boolean downloadOriginal;//是否下载原图
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//布局铺满整个屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		setContentView(R.layout.activity_gesture_img_paper);
		Bundle bundle = getIntent().getExtras();
		String[] imgList = bundle.getStringArray("Images");
		// Both download flags default to false, so downloading stays off unless the caller sets
		// them.
		downloadOriginal = bundle.getBoolean("Is_Download_orignal", false);
        canDownload =  bundle.getBoolean("Is_can_download", false);
		int pagerPosition = bundle.getInt("position", 0);
		
		pager = (HackyViewPager) findViewById(R.id.pager);
		//viewPager适配器
		pager.setAdapter(new PhotoPagerAdapter(imgList, this,bundle.getString("UserIDNICE"),
				bundle.getString("NickName"),canDownload,downloadOriginal));
		// The start page is set after the adapter, so the pager has pages to select.
		pager.setCurrentItem(pagerPosition);

		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        //如果图片多于1张，显示指示器
        if (imgList != null && imgList.length > 1){
            indicator.setVisibility(View.VISIBLE);
        }else {
            indicator.setVisibility(View.GONE);
        }
		// The indicator is bound even when hidden, and its current item is then set so that the
		// dots start on the same page as the pager.
		indicator.setViewPager(pager);
        indicator.setCurrentItem(pagerPosition);
	}// onCreate
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a back key closes the screen; repeats from a held key fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
        	finish();
        	return true;
        }
		return super.onKeyDown(keyCode, event);	
	}
	
}// class
