/*
 * Shows a list of job categories parsed from the bundled job.txt asset. When a category is tapped,
 * a left sliding menu fills with its sub-jobs. Tapping a sub-job puts its text under "Job" in a
 * result set on the parent activity, then finishes. The activity runs as tab content of
 * JobTabActivity, which is why the result goes to getParent().
 */
package com.calretor.tuodanyy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.JobAdapter;
import com.calretor.tuodanyy.adapter.JobChildAdapter;
import com.calretor.tuodanyy.bean.JobInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.ResponseParser;
import com.calretor.tuodanyy.view.slidingmenu.SlidingMenu;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobActivity extends BaseActivity {

	private ListView jobListView;
	/**
	 * Set once in onCreate; stays null if reading or parsing the asset throws.
	 */
	private List<JobInfo> jobs;
	private JobAdapter jobAdapter;
	private ListView childListView;
	private JobChildAdapter childAdapter;
	private SlidingMenu slidingMenu;
	private String selectedJob="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job);
		try {
			InputStream inputStream = getAssets().open("job.txt");
			jobs = ResponseParser.parseJobList(new JSONObject(CommonUtils.streamToString(inputStream)));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initSlidingMenu();
		initJobList();
		initListeners();
	}

	private void initJobList() {
		jobListView = (ListView) findViewById(R.id.lv_job);
		jobAdapter = new JobAdapter(mContext, jobs);
		jobListView.setAdapter(jobAdapter);
	}

	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// Swipe-to-open stays off until a category has been chosen, so the menu cannot be opened
		// while it is still empty.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// Two thirds of the screen width is passed as the menu's behind offset, e.g. 720 for a
		// 1080-pixel-wide screen.
		slidingMenu.setBehindOffset(CommonUtils.getScreenWidth(this) * 2 / 3);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.slidingmenu_job);
		
		childListView =(ListView) slidingMenu.getMenu().findViewById(R.id.lv_job_child);
		
	}

	private void initListeners() {
		jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				// Each tap swaps in a fresh adapter. childAdapter is kept as a field because the
				// sub-job click handler reads its items from it.
				childAdapter = new JobChildAdapter(mContext,jobs.get(position).getmJobChildInfos());
				childListView.setAdapter(childAdapter);
				
				slidingMenu.showMenu();
			}
		});
		
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedJob = (String) childAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("Job", selectedJob);
				// The result is set on the tab host rather than on this activity, since the host
				// is the activity the caller started.
				getParent().setResult(RESULT_OK, intent);
				finish();
				
			}
		});

	}

	

}
