/*
 * Shows a paged list of topics for one category under a rotating banner header, loading both from
 * WebApi off the UI thread. A refresh or load-more sets page and submits a TopicLoader to a
 * four-thread pool. The loader sends its result, tagged with the page it asked for, in a Message
 * to TopicHandler. On the UI thread the handler drops replies for a page that is no longer
 * current, replaces or appends items, and steps page back on failure. Loading waits until the
 * fragment is the visible page, through pendingLoad. AdvertLoadTask fetches the banners, and
 * showBanners starts a 5-second loop between rotateTask and rotateHandler.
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
import com.calretor.tuodanyy.adapter.TopicListAdapter2;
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

@SuppressLint({"NewApi" , "InflateParams"})
public class DynamicFragment extends Fragment implements XListViewByAutoLoad.XListViewListener {
	/** 主界面 */
	private Activity activity;
	
	private SharedPreferences prefs;
	private int userId = 0;
	private int page = 0;
	private XListViewByAutoLoad listView;
	private HackyViewPager advPager;
	private CirclePageIndicator indicator;
	private TopicListAdapter2 topicAdapter;
	// Written by AdvertLoadTask on its background thread and read by showBanners on the UI thread.
	private AdvertInfo advert;
	// Several TopicLoaders can run at once in this pool, so replies may arrive out of order;
	// TopicHandler compares each reply's page with page for that reason.
	private static int poolSize = 4;
	private ExecutorService executor;
	private Handler resultHandler;
	private CxrRequestInfo<TopicListInfo> topicResult;
	private CxrRequestInfo<AdvertInfo> advertResult;
	private List<TopicListInfo> topicList;
	private RelativeLayout advPanel;
	private View headerView;
	private List<AdvertInfo> banners;
	// Adapter index of the last tapped topic, with the header rows already subtracted; request 118
	// uses it to update or remove that row.
	private int clickedPosition = 0;
	private AdvertPagerAdapter bannerAdapter;
	
	// Index of the banner page currently shown, advanced by rotateTask and overwritten by
	// BannerPageListener on manual swipes.
	private AtomicInteger bannerIndex = new AtomicInteger(0);
	
	// Set only in onActivityCreated, when the views exist but the page is hidden, so
	// setUserVisibleHint never starts a load before listView exists.
	private boolean pendingLoad = false;
	// Region filter sent with each topic request; replaced from the region picker result (request
	// 114).
	private String province = "";
	private String city = "";
	
	/**
	 * 控制viewpager自动滚动的Handler
	 */
	@SuppressLint("HandlerLeak")
	private final Handler rotateHandler = new Handler() {
		// msg.what carries the banner index to show. Reposting rotateTask keeps the cycle going
		// every 5000 ms until removeCallbacks clears it.
		public void handleMessage(android.os.Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
			rotateHandler.postDelayed(rotateTask, 5000);
		};
	};
	
	private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
        	// Moves bannerIndex on with wrap-around before its value is sent to rotateHandler.
        	advanceBanner();
            
            rotateHandler.sendEmptyMessage(bannerIndex.get());
        }
	};
	
	/** 分类id */
	private int tagId;
	private boolean visible = false;
	// Holds this fragment only while it is the visible page. It is cleared when the page is
	// hidden or destroyed, so no forwarded result reaches the shut-down executor.
	public static DynamicFragment instance;
	
	public static DynamicFragment getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle data = getArguments();
		// Without arguments the category id falls back to 0.
		tagId = data != null ? data.getInt("Tagid") : 0;
		// activity is assigned in onAttach, which the framework calls before onCreate.
		prefs = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = prefs.getInt("UserID", 0);
		page = 0;
		// Created here and shut down in onDestroy, so every loader submission happens between
		// those two calls.
		executor = Executors.newFixedThreadPool(poolSize);
		resultHandler = new TopicHandler();
		
	}
	
	@Override
	public void onStart() {

		super.onStart();
	}


	private ViewPager viewPager;
	// Stored only so showBanners can pass it to the banner pager through setmPager.
	public void setViewPager(ViewPager pager) {
		viewPager = pager;

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onActivityCreated. pendingLoad is still false then, so only the
		// visibility flag is recorded.
		visible = isVisibleToUser;
		if(isVisibleToUser) {
			if(pendingLoad) {
				pendingLoad = false;
				new AdvertLoadTask().execute();
				scrollToTopAndRefresh();
			}
			instance = this;
		}
		else {
			instance = null;
			// Stops any voice playback when the user leaves this page.
			if(VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null)
				VoicePlayer.currentPlayer.stop();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(visible) {
			instance = this;
		}
		
		// Restarts the rotation that onPause cancelled, but only when there is more than one
		// banner to rotate through.
		if(banners != null && banners.size() > 1)		
			rotateHandler.postDelayed(rotateTask, 5000);
	}
	
	@Override
	public void onDestroy() {
		if(VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null)
			VoicePlayer.currentPlayer.stop();
		executor.shutdown();
		if(instance == this)
			instance = null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		rotateHandler.removeCallbacks(rotateTask);
		
	}
	
	private void scrollToTopAndRefresh() {
		// Posting defers the scroll and refresh until the list can handle them; setSelection(0)
		// brings the banner header back into view.
		listView.post(new Runnable() {
			public void run() {
				listView.setSelection(0);
				listView.startRefresh();
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent because initViews adds it to the list as a header row.
		headerView = inflater.inflate(R.layout.view_adv, null);
		return inflater.inflate(R.layout.fragment_dynamic, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initViews(getView());
		bindItemClick();
		if(visible) {
			new AdvertLoadTask().execute();
			scrollToTopAndRefresh();
			pendingLoad = false;
		}else {
			pendingLoad = true;
		}
	}
	
	/**
	 * 初始化控件
	 *
	 */
	private void initViews(View rootView) {
		
		advPanel = (RelativeLayout) headerView.findViewById(R.id.rl_adv_panel);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advPanel.getLayoutParams();
		// Keeps the banner at a 180:720 height-to-width ratio; for example, a 1080 px wide screen
		// gives 1080 * 180 / 720 = 270 px.
		params.height = CommonUtils.getScreenWidth(activity) * 180 / 720;
		advPanel.setLayoutParams(params);
		advPager = (HackyViewPager) headerView.findViewById(R.id.adv_pager);
		indicator = (CirclePageIndicator) headerView.findViewById(R.id.adv_indicator);
		listView = (XListViewByAutoLoad) rootView.findViewById(R.id.lv_dynamic);
		listView.setXListViewListener(this);
		// Load-more stays off until TopicHandler receives a successful page.
		listView.setPullLoadEnable(false);
		listView.addHeaderView(headerView);
		topicAdapter = new TopicListAdapter2(activity, topicList, 0);
		listView.setAdapter(topicAdapter);
	}

	/**
	 * 列表条目点击事件
	 */
	private void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Maps the list position to an adapter index. Positions 0 and 1 become negative
				// and open nothing; for example, position 5 opens item 3.
				clickedPosition = position - 2;
				if(clickedPosition >= 0) {
					TopicListInfo topic = (TopicListInfo) topicAdapter.getItem(clickedPosition);
					Intent intent = new Intent(activity, DynamicDetailActivity.class);
					intent.putExtra("Show_type", 1);
					intent.putExtra("TopicId", topic.getTopicID());
					// Request 118 lets onActivityResult apply a deletion or collect change to the
					// tapped row.
					startActivityForResult(intent, 118);
				}
			}
		});
	}
	
	/**
	 * 显示提示信息对话框
	 * 
	 */
	private void showTipDialog(String tip) {
		// Confirming opens the region picker with request 114, whose result reloads the list for
		// the chosen province and city.
		final AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(activity);
        builder.setMessage(tip).setTitle(R.string.tip)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, AdrTabActivity.class);
                                intent.putExtra("Type", 0);
                                startActivityForResult(intent, 114);
                            }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                    });
        builder.create().show();
	}
	
	@Override
	public void onRefresh() {
		// page must be reset before the loader is constructed, because TopicLoader captures page
		// in its field initializer.
		page = 0;
		executor.submit(new TopicLoader());
	}

	@Override
	public void onLoadMore() {
		// If this page fails, TopicHandler decrements page back.
		page++;
		executor.submit(new TopicLoader());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Region picker result: stores the region and reloads from page 0 without the
		// scroll-to-top.
		case 114:
			if (data != null) {
				province = data.getStringExtra("Province");
				city = data.getStringExtra("City");
				page = 0;
				executor.submit(new TopicLoader());
			}
			break;
		case 117:
			// Result of AddDynamicVideoActivity, started under request 149. Only category 1
			// refreshes after a successful post.
			if(resultCode == Activity.RESULT_OK && tagId == 1) {
				page = 0;
				scrollToTopAndRefresh();
			}
			break;
		case 118:
			// Rescode 1 removes the tapped row, and Rescode 2 copies the new collect flag and
			// count into it. The bounds check guards against the list having shrunk since the tap.
			if(resultCode == Activity.RESULT_OK && data != null) {
				int rescode = data.getIntExtra("Rescode", 0);
				if(rescode == 1) {
					if(clickedPosition != -1 && clickedPosition < topicAdapter.getCount())
						topicAdapter.removeItemAt(clickedPosition);
				}else if(rescode == 2) {
					if(clickedPosition != -1 && clickedPosition < topicAdapter.getCount()) {
						int isliked = data.getIntExtra("Isliked", 0);
						int collectCount = data.getIntExtra("CollectCount", 0);
						topicAdapter.getItems().get(clickedPosition).setTopicIsCollect(isliked);
						topicAdapter.getItems().get(clickedPosition).setCollectCount(collectCount);
						topicAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 132:
			// Copies the summary of the topic at the returned position to the clipboard.
			if(resultCode == 1 && data != null) {
				ClipboardManager clipboard=(ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				int position = data.getIntExtra("position", -1);
				if(position < topicAdapter.getCount())
					clipboard.setText(((TopicListInfo) topicAdapter.getItem(position)).getSummary());
			}
			break;
		case 149:
			// Forwards the returned video uri and title to AddDynamicVideoActivity; its result
			// comes back as request 117.
			if(resultCode == Activity.RESULT_OK) {
				Intent videoIntent = new Intent();
				videoIntent.setClass(activity, AddDynamicVideoActivity.class);
				videoIntent.putExtra("Video_Uri", (Parcelable)data.getParcelableExtra("uri"));
				videoIntent.putExtra("Title", data.getStringExtra("Title"));
				startActivityForResult(videoIntent, 117);
			}
			break;
		default:
			break;
		}
	}
	
	// Wraps the index past the last banner; with 3 banners, index 2 becomes 3, which is greater
	// than 2, so 3 is reduced by 3 to 0.
	private void advanceBanner() {
		bannerIndex.incrementAndGet();
        if (bannerIndex.get() > banners.size() - 1)
                bannerIndex.getAndAdd(-banners.size());
	}	
	
	// Runs on the UI thread from AdvertLoadTask.onPostExecute, after advert has been set.
	private void showBanners() {
		banners = advert.getBannerInfos();
        if(banners != null && banners.size() > 0) {
                advPanel.setVisibility(View.VISIBLE);
                bannerAdapter = new AdvertPagerAdapter(banners, activity, 1);
                advPager.setAdapter(bannerAdapter);
                advPager.setmPager(viewPager);
                indicator.setViewPager(advPager);
                if (banners.size() > 1) {
                        // Removing first leaves at most one rotateTask pending when banners are
                        // loaded again.
                        rotateHandler.removeCallbacks(rotateTask);
                        rotateHandler.postDelayed(rotateTask, 5000);
                        indicator.setOnPageChangeListener(new BannerPageListener());
                        advPager.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Rotation pauses while a finger is down or moving and resumes
                                // after any other action. Returning false lets the pager still
                                // handle the swipe.
                                switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    rotateHandler.removeCallbacks(rotateTask);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    rotateHandler.removeCallbacks(rotateTask);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    rotateHandler.postDelayed(rotateTask, 5000);
                                    break;
                                default:
                                    rotateHandler.postDelayed(rotateTask, 5000);
                                    break;
                                }
                                return false;
                            }
                        });
                } else {
                    // A single banner neither rotates nor shows an indicator.
                    indicator.setVisibility(View.GONE);
                }
        } else {
            advPanel.setVisibility(View.GONE);
        }
	}
	
	@SuppressLint("HandlerLeak")
	class TopicHandler extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			topicResult = (CxrRequestInfo<TopicListInfo>) msg.obj;
			topicList = topicResult.getListInfo();
			// A reply for a page other than the current one only stops its spinner. For example,
			// if load-more asked for page 1 and a refresh then reset page to 0, the page-1 reply
			// is discarded.
			if(msg.arg1 != page) {
				if(msg.arg1 == 0) listView.stopRefresh(); else listView.stopLoadMore();
				return;
			}
			// resultExtra2 holds "province,city"; it is saved to prefs only when both parts are
			// present.
			if (!TextUtils.isEmpty(topicResult.resultExtra2)) {
				String[] proAndCity = topicResult.resultExtra2.split(",");
				if (proAndCity.length >= 2) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("Province", proAndCity[0]);
					edit.putString("City", proAndCity[1]);
					edit.commit();
				}
			}
			// A positive code is success: page 0 replaces the list and later pages are appended.
			if(msg.what > 0) {
				listView.setPullLoadEnable(true);
				if(page == 0) {
					topicAdapter.setItems(topicList);
					listView.stopRefresh();
				}else {
					topicAdapter.addItems(topicList);
					listView.stopLoadMore();
				}

			}else {
				// Code -88 shows the tip dialog that leads to the region picker and undoes the
				// page step.
				if(msg.what == -88) {
					showTipDialog(topicResult.resultDes);
					if(page > 0) page--;
					listView.stopRefresh();
					listView.stopLoadMore();
				}else {
					// Code 0 means no more data, so load-more is switched off. On the first page
					// the list is emptied; on later pages only the page counter is rolled back.
					if(msg.what == 0) {
						listView.setPullLoadEnable(false);
					}
					if(page > 0) {
						page--;
					}else if(msg.what == 0) {
						topicAdapter.setItems(null);
					}
					listView.stopRefresh();
					listView.stopLoadMore();
					// Code -999 shows the fixed connection-error text; other failures show the
					// server's description when it is not empty.
					if(msg.what == -999) {
						CommonUtils.showToast(activity, R.string.connct_error);
					}else {
						if(!"".equals(topicResult.resultDes))
							CommonUtils.showToast(activity, topicResult.resultDes);
					}
				}

			}			
		}
	}
	
	// Runs on a pool thread. The result and the requested page travel in the message, and
	// TopicHandler stores them in topicResult and topicList on the UI thread.
	class TopicLoader implements Runnable {
		/**
		 * Captured on the UI thread at construction, so later changes to page do not alter this
		 * request.
		 */
		private final int loadPage = page;

		@Override
		public void run() {
			CxrRequestInfo<TopicListInfo> result = WebApi.getTopicsByTagAndRegion(userId, loadPage, tagId, province, city);
			// The result code goes into what, the requested page into arg1 and the result object
			// into obj, which is how TopicHandler reads them.
			Message msg = resultHandler.obtainMessage(result.resultCode, loadPage, 0, result);
			resultHandler.sendMessage(msg);
		}
		
	}
	
	private class AdvertLoadTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread; both fields are read back in showBanners after
			// onPostExecute.
			advertResult = WebApi.getBanners(userId, 1);
			advert = advertResult.getInfo();
			return advertResult.resultCode;
		}
		
		protected void onPostExecute(Integer result) {
			// A positive result code is treated as success; anything else leaves the banner panel
			// unchanged.
			if(result > 0)
				showBanners();
		}
	}
	
	/**
	 * 广告条页面滑动监听器
	 * 
	 */
	private final class BannerPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Keeps auto-rotation continuing from the page the user swiped to.
			bannerIndex.getAndSet(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

}
