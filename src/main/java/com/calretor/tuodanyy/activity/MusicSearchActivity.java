/*
 * A music search screen that queries the server for tracks and, when opened in selection mode,
 * hands the chosen track back to the caller. It also has a playback panel that sends commands to
 * MusicPlayService. Searches run on a single-thread executor: SearchTask calls WebApi.searchMusic
 * with the current musicId, typeId and static keyword, stores the list in the static
 * searchResults, and posts the response to SearchResultHandler. That handler refreshes the adapter
 * and shows any error text on the UI thread. The panel's state lives in playStatus, and the public
 * show and hide methods, reached through the static getInstance, update it from outside.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.MusicListAdapter;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.util.EmojiUtils;
import com.calretor.tuodanyy.util.OverlayPermissionHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("InflateParams")
public class MusicSearchActivity extends BaseActivity {
	private ListView listView;
	private MusicListAdapter adapter;

	/**
	 * Static, so it outlives a single screen; a reopened screen builds its adapter from the last
	 * results until a new search replaces them.
	 */
	private static List<MusicInfo> searchResults;

	private Dialog dialog;

	private Handler handler;

	/**
	 * Taken from the "MusicID" extra and sent only with the first search; SearchResultHandler
	 * resets it to 0 after any response, so later searches are keyword-only.
	 */
	private int musicId;

	/**
	 * Static so the last query survives reopening; initList restores it into the box and reuses
	 * the old results unless a fresh search is needed.
	 */
	private static String keyword = "";
	private String musicName;

	private ExecutorService executor;
	private static int poolSize = 4;

	private View searchBar;

	private EditText et_query;
	private ImageButton clearButton;
	private ImageView back;
	private TextView title_tv;

	/**
	 * From the "Type" extra; tapping a result fetches and returns it only when this is true.
	 */
	private boolean isSelect;
	private int typeId;
	private MusicInfo minfo;

	/**
	 * crf_add holds AddMusicTask's response between the background step and onPostExecute, which
	 * reads the detailed MusicInfo from it.
	 */
	private CxrRequestInfo<MusicInfo> crf_search, crf_add;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no screen is
	 * alive.
	 */
	private static MusicSearchActivity instance;

	public static MusicSearchActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_search);
		instance = this;
		isSelect = getIntent().getBooleanExtra("Type", false);
		musicId = getIntent().getIntExtra("MusicID", 0);
		musicName = getIntent().getStringExtra("MusicName");
		typeId = getIntent().getIntExtra("TypeId", 0);
		// Must exist before initList, which may submit the first search.
		executor = Executors.newSingleThreadExecutor();
		// Created on the UI thread, so handleMessage runs there and may touch views.
		handler = new SearchResultHandler();
		initList();
		initMusicPanel();
		bindSearchListeners();
		playStatus = getIntent().getIntExtra("PlayStatus", 0);
		music = getIntent().getParcelableExtra("MusicInfo");
		// Restores the panel for a track already playing; e.g. PlayStatus 2, duration 180000 and
		// progress 60000 show the panel with the bar at one third. The check below then swaps the
		// pause icon for play. A non-zero status needs the "MusicInfo" extra, because music is
		// dereferenced here.
		if (playStatus != 0) {
			int duration = getIntent().getIntExtra("MusicDuration", 0);
			int progress = getIntent().getIntExtra("MusicProgress", 0);
			iv_play.setImageResource(R.drawable.m_ico_pause);
			tv_singer.setText(music.getArtistName());
			tv_song.setText(music.getSongName());
			pb_music.setMax(duration);
			ll_panel.setVisibility(View.VISIBLE);
			pb_music.setProgress(progress);
		}

		// The pause icon means "tap to pause", so only the paused state (2) shows the play icon.
		if (playStatus == 2) {
			iv_play.setImageResource(R.drawable.m_ico_play);
		} else {
			iv_play.setImageResource(R.drawable.m_ico_pause);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the service's floating icon while this screen is in front.
		if (MusicPlayService.getInstance() != null) {
			MusicPlayService.getInstance().hideSuspendIcon();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets a queued search finish but accepts no new tasks.
		executor.shutdown();
		instance = null;
	}

	private void initList() {
		title_tv = (TextView) findViewById(R.id.toolbar_title);
		back = (ImageView) findViewById(R.id.toolbar_iv_left);
		back.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.music);
		// Inflated without a parent and added as list header 0, so it scrolls with the results and
		// shifts every item position by one.
		searchBar = LayoutInflater.from(mContext).inflate(
				R.layout.view_search_music_bar, null);
		et_query = (EditText) searchBar.findViewById(R.id.et_query);
		clearButton = (ImageButton) searchBar.findViewById(R.id.search_clear);
		listView = (ListView) findViewById(R.id.lv_search);
		// searchResults may still be null on the first open, or hold the previous screen's
		// results.
		adapter = new MusicListAdapter(mContext, searchResults);
		listView.addHeaderView(searchBar);
		listView.setAdapter(adapter);
		// Searches when opened for a specific musicId or when no query is saved; the keyword is
		// cleared, so such a search sends an empty keyword. With a saved keyword and musicId 0, no
		// request is made and the old results stay.
		if (musicId > 0 || TextUtils.isEmpty(keyword)) {
			keyword = "";
			executor.submit(new SearchTask());
		}
		if (!TextUtils.isEmpty(musicName)) {
			title_tv.setText(musicName);
		}
		et_query.setText(keyword);
	}

	private void bindSearchListeners() {
		et_query.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the IME search action starts a query; other actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					CommonUtils.hideSoftInput(MusicSearchActivity.this);
					// Dismissed by SearchResultHandler when the response arrives.
					dialog = CommonUtils.showLoadingDialog(mContext);
					// Scrolls back to the header so new results are seen from the top.
					listView.setSelection(0);
					keyword = et_query.getText().toString();
					keyword = EmojiUtils.replaceEmojiCodes(mContext, keyword);
					executor.submit(new SearchTask());
					handled = true;
				}
				return handled;
			}
		});
		et_query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// INVISIBLE keeps the button's space, so the text field does not shift as text
				// comes and goes.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideSoftInput(MusicSearchActivity.this);
				// Clears only the box; keyword and the shown results stay until the next search.
				et_query.getText().clear();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicSearchActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the search bar is list header 0
				position = position - 1;
				// A tap on the header gives -1 and is ignored; tapping the first song (position 1)
				// reads adapter item 0.
				if (position >= 0) {
					if (isSelect) {
						minfo = (MusicInfo) adapter.getItem(position);
						// AddMusicTask reads minfo, which is set just before.
						new AddMusicTask().execute();
					}
				}
			}
		});
	}

	class SearchResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Cleared after the first response, so later keyword searches don't carry the original
			// musicId.
			musicId = 0;
			try {
				// The first search from initList opens no dialog, so dialog can still be null
				// here; any exception from dismissal is logged and ignored.
				CommonUtils.dismissDialog(dialog, MusicSearchActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A positive code means success, but both branches load whatever searchResults holds.
			// Code -999 shows the connection-error toast; other failures show the server's
			// resultDes unless it is empty.
			if (msg.what > 0) {
				adapter.setItems(searchResults);
			} else {
				adapter.setItems(searchResults);
				if (msg.what == -999)
					CommonUtils.showToast(mContext, R.string.connct_error);
				else if (!"".equals(((CxrRequestInfo<?>) msg.obj).resultDes)) {
					CommonUtils.showToast(mContext, ((CxrRequestInfo<?>) msg.obj).resultDes);
				}
			}
		}
	}

	/**
	 * Runs on the single executor thread, so searches finish in submit order. It writes
	 * searchResults, which the handler reads, and sends its response as msg.obj.
	 */
	class SearchTask implements Runnable {
		@Override
		public void run() {

			CxrRequestInfo<MusicInfo> result = WebApi.searchMusic(
					mUserId, musicId, typeId,
					keyword);

			// Written on the executor thread and read by the handler on the UI thread after the
			// message below is sent.
			searchResults = result.getListInfo();

			Message msg = handler.obtainMessage();
			// The code travels as what, so the handler can branch without casting obj.
			msg.what = result.resultCode;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	private class AddMusicTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			return requestAdd(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleAddResult(result);
		}

		protected Integer requestAdd(String... params) {
			// The user id comes from the "userinfo" preferences here rather than from mUserId.
			int userId = mContext.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE).getInt("UserID", 0);
			crf_add = WebApi.getMusicDetail(userId, minfo);
			return crf_add.resultCode;
		}

		protected void handleAddResult(Integer result) {
			// On a non-positive code the screen simply stays open, with no message.
			if (result > 0) {
				Intent intent = new Intent();
				// The server's detailed record replaces the tapped item and goes back to the
				// caller as the "MusicInfo" extra with RESULT_OK.
				minfo = crf_add.getInfo();
				intent.putExtra("MusicInfo", minfo);
				MusicSearchActivity.this.setResult(Activity.RESULT_OK, intent);
				MusicSearchActivity.this.finish();
			}
		}
	}

	private LinearLayout ll_panel;
	private ImageView iv_play, iv_stop;
	private TextView tv_singer, tv_song;
	private ProgressBar pb_music;
	private int playStatus = 0;// 0表示没有播放，1播放中，2暂停，3继续播放，4播放结束
	private MusicInfo music;

	private void initMusicPanel() {
		ll_panel = (LinearLayout) findViewById(R.id.ll_music_panel);
		iv_play = (ImageView) findViewById(R.id.iv_music_play);
		iv_stop = (ImageView) findViewById(R.id.iv_music_stop);
		tv_singer = (TextView) findViewById(R.id.tv_music_singer);
		tv_song = (TextView) findViewById(R.id.tv_music_song);
		pb_music = (ProgressBar) findViewById(R.id.pb_music);
		if (playStatus != 0) {
		}
		// One Intent is shared by both buttons, so extras persist between clicks; e.g. the
		// MusicInfo added when replaying at status 4 is still attached on a later stop.
		final Intent intent = new Intent();
		iv_stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop resets the local state, removes the floating view and sends PlayStatus 0 to
				// the service.
				playStatus = 0;
				iv_play.setImageResource(R.drawable.m_ico_play);
				if (MusicPlayService.getInstance() != null) {
					MusicPlayService.getInstance().removeSuspendView();
				}
				intent.setClass(mContext, MusicPlayService.class);
				intent.setPackage(mContext.getPackageName());
				// 重新设置包名
				intent.putExtra("PlayStatus", 0);
				mContext.startService(intent);
			}
		});

		iv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Transitions: 4 resends the track as PlayStatus 1 without changing the local
				// state; 1 and 3 pause (2); 2 resumes (3) and requests the overlay permission. At
				// 0 no branch runs, and the intent goes out with whatever extras earlier clicks
				// left.
				intent.setClass(mContext, MusicPlayService.class);
				intent.setPackage(mContext.getPackageName());
				// 重新设置包名
				if (playStatus == 4) {
					// 播放
					intent.putExtra("PlayStatus", 1);
					intent.putExtra("MusicInfo", music);
				} else if (playStatus == 1) {
					// 播放中 按钮变播放图标，暂停
					playStatus = 2;
					intent.putExtra("PlayStatus", 2);
					iv_play.setImageResource(R.drawable.m_ico_play);
				} else if (playStatus == 2) {
					// 暂停时点击，继续播放
					playStatus = 3;
					intent.putExtra("PlayStatus", 3);
					iv_play.setImageResource(R.drawable.m_ico_pause);
					OverlayPermissionHelper.requestOverlayPermission(mContext);
				} else if (playStatus == 3) {
					playStatus = 2;
					intent.putExtra("PlayStatus", 2);
					iv_play.setImageResource(R.drawable.m_ico_play);
				}
				mContext.startService(intent);
			}
		});
	}

	/** 显示播放的歌曲 */
	public void showPlayingMusic(final MusicInfo music, final int duration,
			final int progress) {
		// Kept so a play click at status 4 can resend this track.
		this.music = music;
		// Sets playStatus on a worker thread and posts the view changes through runOnUiThread, so
		// callers on any thread can use it; e.g. duration 200 and progress 50 show the bar a
		// quarter full.
		new Thread(new Runnable() {
			public void run() {
				playStatus = 1;
				runOnUiThread(new Runnable() {
					public void run() {
						iv_play.setImageResource(R.drawable.m_ico_pause);
						tv_singer.setText(music.getArtistName());
						tv_song.setText(music.getSongName());
						pb_music.setMax(duration);
						ll_panel.setVisibility(View.VISIBLE);
						pb_music.setProgress(progress);
					}
				});
			}
		}).start();
	}

	/** 空闲 */
	public void showIdle() {
		// Status 4 shows the play icon but keeps the panel visible, so the track can be replayed.
		new Thread(new Runnable() {
			public void run() {
				playStatus = 4;
				runOnUiThread(new Runnable() {
					public void run() {
						iv_play.setImageResource(R.drawable.m_ico_play);
					}
				});
			}
		}).start();
	}

	/** 停止，隐藏界面 */
	public void hideMusicPanel() {
		// Status 0 hides the whole panel; onCreate shows it again only when PlayStatus is
		// non-zero.
		new Thread(new Runnable() {
			public void run() {
				playStatus = 0;
				runOnUiThread(new Runnable() {
					public void run() {
						iv_play.setImageResource(R.drawable.m_ico_play);
						ll_panel.setVisibility(View.GONE);
					}
				});
			}
		}).start();

	}

	/** 显示暂停 */
	public void showPaused() {
		// Status 2 makes the next play click resume (3).
		new Thread(new Runnable() {
			public void run() {
				playStatus = 2;
				runOnUiThread(new Runnable() {
					public void run() {
						iv_play.setImageResource(R.drawable.m_ico_play);
					}
				});
			}
		}).start();
	}
}
