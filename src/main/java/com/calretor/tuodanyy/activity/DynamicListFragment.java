/*
 * Shows one tag's topic list under a banner header, fetching pages on a fixed thread pool and
 * applying them on the main thread. Loading waits until the fragment is both created and visible:
 * onActivityCreated starts it when the page is visible, otherwise pendingLoad defers it to
 * setUserVisibleHint. Each FetchTopicsTask records the page it was made for and sends its response
 * to TopicsResultHandler, which drops responses for a page other than pageIndex and then replaces,
 * appends or rolls back the list. Banners load through LoadAdvertTask and rotate every five
 * seconds through bannerHandler while the fragment is resumed.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.AdvertPagerAdapter;
import com.calretor.tuodanyy.adapter.TopicListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.AdvertInfo;
import com.calretor.tuodanyy.bean.TopicListInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.view.viewpagerindicator.CirclePageIndicator;
import com.calretor.tuodanyy.view.viewpagerindicator.HackyViewPager;
import com.calretor.tuodanyy.view.xlist.XListViewByAutoLoad;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 此Fragment用于显示对应tagid下的动态列表。
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class DynamicListFragment extends Fragment implements XListViewByAutoLoad.LoadListener {
	
	// Set in onAttach, which runs before onCreate, so onCreate can already read preferences
	// through it.
	private Activity hostActivity;
	// 动态列表的标识
	private int tagId;
	// 用户ID
	private int userId = 0;
	
	private XListViewByAutoLoad listView;
	private TopicListAdapter topicAdapter;
	// Page most recently requested, 0 being the first. Refresh and region reloads reset it,
	// load-more raises it, and a failed later page lowers it again.
	private int pageIndex = 0;
	// 线程数
	private static int threadCount = 4;
	
	// Created in onCreate and shut down in onDestroy; runs every FetchTopicsTask.
	private ExecutorService executor;
	private Handler resultHandler;
	private CxrRequestInfo<TopicListInfo> topicResult;
	private List<TopicListInfo> topics;
	private SharedPreferences prefs;
	
	// Inflated in onCreateView and added to the list as a header row in initViews, so the banners
	// scroll with the topics.
	private View advView;
	private RelativeLayout advPanel;
	private HackyViewPager bannerPager;
	private CirclePageIndicator bannerIndicator;
	
	private CxrRequestInfo<AdvertInfo> advertResult;
	private AdvertInfo advert;
	
	// Holds an adapter index, not a list row: item clicks store the row minus two, and case 118
	// stores the index of the adapter's menu topic.
	private int clickedPosition = 0;
	
	// 外层的ViewPager
	private ViewPager pager;
	// 当前轮播banner的索引
	private AtomicInteger bannerIndex = new AtomicInteger(0);
	// Null until the first successful banner load; onResume checks it for null before restarting
	// rotation.
	private List<AdvertInfo> banners;
	private AdvertPagerAdapter bannerAdapter;
    // 首次加载时，如果当前UI不可见，先暂停加载，等可见时再加载
	private boolean pendingLoad = false;

	/**
	 * 省
	 */
	private String province = "";
	/**
	 * 市
	 */
	private String city = "";
	
	/** 跟用户是否可见关联在一起的布尔值 **/
	private boolean visibleToUser = false;
	
	private boolean isFirstLoad = true;

	// Static handle to whichever instance the user can currently see; set when the page becomes
	// visible or resumes while visible, and cleared when it is hidden.
	public static DynamicListFragment instance;
	
	public static DynamicListFragment getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the tag id falls back to 0.
		tagId = args != null ? args.getInt("Tagid") : 0;
		prefs = hostActivity.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		// 0 when no user id has been stored.
		userId = prefs.getInt("UserID", 0);
		pageIndex = 0;
		// Refresh, load-more and region reloads all run on this pool and hand their result to
		// resultHandler in the message.
		executor = Executors.newFixedThreadPool(threadCount);
		// Created on the main thread, so its messages are handled on the main looper and may
		// update the list views.
		resultHandler = new TopicsResultHandler();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	// The value is handed to bannerPager.setmPager when banners are bound.
	public void setPager(ViewPager value) {
		pager = value;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		if (isVisibleToUser) {
			// Clearing pendingLoad before loading makes the deferred first load run once, not on
			// every later show.
			if (pendingLoad) {
				pendingLoad = false;
				new LoadAdvertTask().execute();
				refreshTopics();
			}
		}
		if (isVisibleToUser) {
			instance = this;
		} else {
			instance = null;
			
			// 界面切换，如果正在播放语音，终止播放
			if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
				VoicePlayer.currentPlayer.stop();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (visibleToUser) {
			instance = this;
		}
		
		if (banners != null && banners.size() > 1) {
			// Restarts the rotation that onPause stopped; with one banner or none nothing rotates.
			bannerHandler.postDelayed(autoScrollTask, 5000);
		}
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts running fetches and drops queued ones.
		executor.shutdownNow();
		if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
			VoicePlayer.currentPlayer.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		bannerHandler.removeCallbacks(autoScrollTask);
	}
	
	// Posting to the list view runs the scroll and refresh on the main thread after the current
	// callback returns, for example after onActivityCreated has finished setting up the list.
	private void refreshTopics() {
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				listView.setSelection(0);
				listView.startRefresh();
			}
		});
	}

	// Public form of refreshTopics; while a first load is still pending it does nothing, because
	// that load refreshes the list when the page becomes visible.
	public void resetList() {
		// 刷新不可见的页面需要暂停刷新
		if (pendingLoad == false) {
			listView.post(new Runnable() {

				@Override
				public void run() {
					// 滚动到顶部
					listView.setSelection(0);
					listView.startRefresh();
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent because it becomes a list header rather than a child of the
		// fragment layout.
		advView = inflater.inflate(R.layout.view_adv, null);
		return inflater.inflate(R.layout.fragment_dynamic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		setupItemClick();
		
		if (visibleToUser) {
			new LoadAdvertTask().execute();
			refreshTopics();
			pendingLoad = false;
		} else {
			pendingLoad = true;
		}
	}
	
	private void initViews(View view) {
		advPanel = (RelativeLayout) advView.findViewById(R.id.rl_adv_panel);
		// The cast assumes a LinearLayout parent inside view_adv; on a 1080-pixel-wide screen the
		// height below comes to 1080 * 180 / 720 = 270 pixels.
		ViewGroup.LayoutParams params = (LinearLayout.LayoutParams) advPanel.getLayoutParams();
		// 按720:180的宽高比计算高度
		params.height = CommonUtils.getScreenWidth(hostActivity) * 180 / 720;
		advPanel.setLayoutParams(params);

		bannerPager = (HackyViewPager) advView.findViewById(R.id.adv_pager);
		bannerIndicator = (CirclePageIndicator) advView.findViewById(R.id.adv_indicator);

		listView = (XListViewByAutoLoad) view.findViewById(R.id.lv_dynamic);
		listView.setXListViewListener(this);
		// Load-more stays off until a page arrives; TopicsResultHandler turns it on or off by
		// result code.
		listView.setPullLoadEnable(false);
		// 添加广告页
		listView.addHeaderView(advView);
		// topics is still null here; the adapter receives rows later through setItems and
		// addItems.
		topicAdapter = new TopicListAdapter(hostActivity, topics, 0);
		listView.setAdapter(topicAdapter);
	}

	private void setupItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Two list rows come before the first topic; clicks on them give a negative index
				// and are ignored.
				clickedPosition = position - 2;
				if (clickedPosition >= 0) {
					TopicListInfo topic = (TopicListInfo) topicAdapter.getItem(clickedPosition);
					
					// 列表点击，切换到个人主页
					Intent intent = new Intent(hostActivity,UserInfoActivity.class);
				    intent.putExtra("PersonID", topic.getUserID());
				    startActivity(intent);
				}
			}
		});
	}
	
	// Shown for result code -88 with the server's description; confirming opens AdrTabActivity
	// with request code 114, whose result is handled in onActivityResult to reload by the chosen
	// province and city.
	private void showConfirmDialog(String confirmTip) {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(hostActivity);
		builder.setMessage(confirmTip).setTitle(R.string.tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent intent = new Intent(hostActivity, AdrTabActivity.class);
				intent.putExtra("Type", 0);
				startActivityForResult(intent, 114);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onRefresh() {
		pageIndex = 0;
		executor.submit(new FetchTopicsTask());
	}

	@Override
	public void onLoadMore() {
		// Raised before the task is built, because FetchTopicsTask captures pageIndex when
		// constructed.
		pageIndex++;
		executor.submit(new FetchTopicsTask());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 地区选择返回，按省市重新加载
		case 114:
			if (data != null) {
				province = data.getStringExtra("Province");
				city = data.getStringExtra("City");
				// The region reload fetches page 0 directly on the pool, without the list's
				// refresh animation; the new province and city are read by the task when it runs.
				pageIndex = 0;
				executor.submit(new FetchTopicsTask());
			}
			break;
		// 到发布页回退
		case 117:
			if (resultCode == Activity.RESULT_OK) {
				// 仅tagId为1时进行刷新
				if (tagId == 1) {
					pageIndex = 0;
					refreshTopics();
				}
			}
			break;
		case 118:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The detail was opened from the row menu (TopicListAdapter) of this topic.
				clickedPosition = topicAdapter.getItems().indexOf(topicAdapter.getMenuTopic());
				int rescode = data.getIntExtra("Rescode", 0);
				// Rescode 1 removes the topic's row; rescode 2 copies back its like flag and
				// count. indexOf gives -1 when the topic is no longer listed, and both branches
				// then skip.
				if (rescode == 1) {
					if (clickedPosition != -1 && clickedPosition < topicAdapter.getCount()) {
						topicAdapter.removeItemAt(clickedPosition);
					}
				} 
				// 返回的是点赞操作
				else if (rescode == 2) {
					if (clickedPosition != -1 && clickedPosition < topicAdapter.getCount()) {
						int islike = data.getIntExtra("Isliked", 0);
						int likecount = data.getIntExtra("CollectCount", 0);
						
						topicAdapter.getItems().get(clickedPosition).setTopicIsCollect(islike);
						topicAdapter.getItems().get(clickedPosition).setCollectCount(likecount);
						topicAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 132:
			if (resultCode == 1 && data != null) {
				// 复制动态文案到剪贴板
				ClipboardManager clipboard = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				int position = data.getIntExtra("position", -1);
				if (position < topicAdapter.getCount()) {
					clipboard.setText(((TopicListInfo) topicAdapter.getItem(position)).getSummary());
				}
			}
			break;
		case 149:
			if (resultCode == Activity.RESULT_OK) {

				// The recorded video is forwarded to the publish page under request code 117,
				// whose OK result refreshes the list when tagId is 1.
				Intent topicIntent = new Intent();
				topicIntent.setClass(hostActivity, AddDynamicVideoActivity.class);

				// 传递视频URL到发布页
				topicIntent.putExtra("Video_Uri", (Parcelable) data.getParcelableExtra("uri"));
				// 传递标题到发布页
				topicIntent.putExtra("Title", data.getStringExtra("Title"));
				startActivityForResult(topicIntent, 117);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 自动滚动到下一张banner
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			// The message's what carries the new index; bannerHandler shows that page and
			// schedules this task again, so rotation continues until the callbacks are removed.
			nextBanner();
			bannerHandler.sendEmptyMessage(bannerIndex.get());
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler bannerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);

			bannerHandler.postDelayed(autoScrollTask, 5000);
		}
	};

	// Wraps past the last banner: with 3 banners, index 2 becomes 3, which exceeds 2, so 3 is
	// subtracted and it returns to 0. Only reached while banners holds more than one entry.
	private void nextBanner() {
		bannerIndex.incrementAndGet();
		if (bannerIndex.get() > banners.size() - 1) {
			bannerIndex.getAndAdd(-banners.size());
		}
	}

	// Keeps bannerIndex on the page the user swiped to, so the next automatic step continues from
	// there instead of jumping back.
	private final class BannerPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			bannerIndex.getAndSet(position);
		}
	}

	// Fetches banners off the main thread into advertResult and advert; onPostExecute binds them
	// on the main thread only when the result code is positive.
	private class LoadAdvertTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			advertResult = WebApi.getBanners(userId, 0);
			advert = advertResult.getInfo();
			return advertResult.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) {
				bindBanners();
				
			}
		}
	}

	// No banners hides the header panel; one banner shows it without indicator or rotation; more
	// than one starts rotation and swipe tracking.
	private void bindBanners() {
		banners = advert.getBannerInfos();
		if (banners != null && banners.size() > 0) {
			advPanel.setVisibility(View.VISIBLE);

			bannerAdapter = new AdvertPagerAdapter(banners, hostActivity, 0);
			bannerPager.setAdapter(bannerAdapter);
			bannerPager.setmPager(pager);
			bannerIndicator.setViewPager(bannerPager);

			// 只包含一个banner，不需要自动滚动和显示指示器
			if (banners.size() > 1) {
				// Removing first keeps a repeated load from stacking a second rotation timer.
				bannerHandler.removeCallbacks(autoScrollTask);
				bannerHandler.postDelayed(autoScrollTask, 5000);
				bannerIndicator.setOnPageChangeListener(new BannerPageListener());

				bannerPager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching pauses rotation; lifting the finger or any other action resumes
						// it five seconds later. Returning false leaves the touch to the pager so
						// swiping still works.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							bannerHandler.removeCallbacks(autoScrollTask);
							break;
						// 结束和取消
						case MotionEvent.ACTION_UP:
							bannerHandler.postDelayed(autoScrollTask, 5000);
							break;
						default:
							bannerHandler.postDelayed(autoScrollTask, 5000);
							break;
						}
						return false;
					}
				});
			} else {
				bannerIndicator.setVisibility(View.GONE);
			}
		} else {
            advPanel.setVisibility(View.GONE);
        }
	}
	/**
	 * 查询内容异步处理Handler
	 */
	@SuppressLint("HandlerLeak")
	class TopicsResultHandler extends Handler {
		/**
		 * Runs on the main thread; msg.what is the result code, msg.arg1 the page the request was
		 * made for and msg.obj the response.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A result for a page other than the current one is stale and is dropped.
			if (msg.arg1 != pageIndex) {
				listView.stopLoadMore();
				return;
			}
			topicResult = (CxrRequestInfo<TopicListInfo>) msg.obj;
			topics = topicResult.getListInfo();
			// The response may carry a comma-separated province and city: "A,B" stores Province A
			// and City B, while fewer than two parts changes nothing.
			if (TextUtils.isEmpty(topicResult.resultExtra2) == false) {
				String[] addresses = topicResult.resultExtra2.split(",");
				if (addresses.length >= 2) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("Province", addresses[0]);
					editor.putString("City", addresses[1]);
					editor.commit();
				}
			}

			// Above 0 is success; -88 shows the confirm dialog; any other code stops the loading
			// indicators, with 0 also disabling load-more and -999 showing the connection error.
			if (msg.what > 0) {
				listView.setPullLoadEnable(true);
				// 第一页生成新的列表项，否则追加数据
				if (pageIndex == 0) {
					topicAdapter.setItems(topics);
					listView.stopRefresh();
				} else {
					topicAdapter.addItems(topics);
					listView.stopLoadMore();
				}
			} else {
				// 弹出提示框
				if (msg.what == -88) {
					showConfirmDialog(topicResult.resultDes);
					return;
				} else {
					if (msg.what == 0) {
						listView.setPullLoadEnable(false);
					}
					// 页索引回退1，允许重试
					if (pageIndex > 0) {
						// Example: after pages 0 to 2 have loaded, load-more asks for page 3; if
						// that returns 0, pageIndex drops back to 2 and load-more is switched off.
						pageIndex--;
					} else {
						// 对于第一页，清空之前的数据
						if (msg.what == 0) {
							topicAdapter.setItems(null);
						}
					}
					// 结束刷新和加载状态
					listView.stopRefresh();
					listView.stopLoadMore();
					
					if (msg.what == -999) {
						CommonUtils.showToast(hostActivity, R.string.connct_error);
					} else if (!"".equals(topicResult.resultDes)) {
						CommonUtils.showToast(hostActivity, topicResult.resultDes);
					}
				}
			}
		}
	}

	// Runs on the executor. page is fixed when the task is constructed, so a later change to
	// pageIndex does not change which page it requests and reports.
	class FetchTopicsTask implements Runnable {
		private final int page = pageIndex;

		@Override
		public void run() {
			// 性别标志
			int genderFlag = 0;
			// Only a ShowDynamicFragmentActivity host supplies a gender filter; any other host
			// sends 0.
			if (hostActivity instanceof ShowDynamicFragmentActivity) {
				genderFlag = ((ShowDynamicFragmentActivity) hostActivity).getGenderFilter();
			}

			CxrRequestInfo<TopicListInfo> result = WebApi.getTopicList(userId, page, tagId, genderFlag, province, city);
			// obtainMessage ties the message to resultHandler, and sendMessage hands it to the
			// main thread, where the list is updated.
			Message msg = resultHandler.obtainMessage();
			msg.what = result.resultCode;
			msg.arg1 = page;
			msg.obj = result;
			resultHandler.sendMessage(msg);
		}
	}
}
