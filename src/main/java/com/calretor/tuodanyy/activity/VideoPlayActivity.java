/*
 * Plays one video, a local file or a path that needs the network, through a MediaPlayer drawn into
 * the VideoView's surface. It offers play and pause, switching between portrait and landscape, a
 * countdown of the remaining time and an optional delete action. Playback starts when the surface
 * is created: checkAndPlay checks the network for non-local paths, startPlayer builds the player
 * and prepares it on a worker thread, and stopPlayer releases it on back, on surface loss or on
 * failure. The music service is signalled through CommonUtils.setMusicMuted and a PlayStatus extra
 * whenever the video starts, pauses or stops. A screen wake lock is held from onCreate or onResume
 * until onPause or onDestroy.
 */
package com.calretor.tuodanyy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.CommonUtils;
import com.easemob.util.EMLog;

import java.io.File;
import java.io.IOException;

/** 视频播放 */
@SuppressLint({ "NewApi", "Wakelock" })
public class VideoPlayActivity extends BaseActivity implements OnBufferingUpdateListener, OnPreparedListener,
		SurfaceHolder.Callback, OnClickListener {

	private VideoView videoView;
	private ProgressBar loadingBar;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private ImageView playButton;
	private ImageView pauseButton;
	private ImageView portraitButton;
	private ImageView landscapeButton;
	private RelativeLayout topBar;
	private ImageView backButton;
	private TextView deleteText;
	private Chronometer chronometer;

	// Comes from the "Video_path" extra. It is used as a File to test for a local copy and also as
	// the MediaPlayer data source, so any path that is not an existing file is treated as needing
	// the network.
	String videoPath = "";
	// Set by the landscape button; while true, back returns to portrait instead of closing the
	// screen.
	private boolean isFullScreen;
	// Last known video size. It stays zero until the worker thread has prepared a player, and
	// onConfigurationChanged reads it to size the view.
	private int videoWidth;
	private int videoHeight;
	// Null only while paused, so onResume builds a new lock then and does not acquire the lock
	// from onCreate a second time.
	private PowerManager.WakeLock wakeLock;
	// From the "IsEdit" extra; controls whether the delete action is visible.
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_play);

		// 防止锁屏
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPlayActivity");
		wakeLock.acquire();

		videoPath = getIntent().getStringExtra("Video_path");
		isEdit = getIntent().getBooleanExtra("IsEdit", false);
		initViews();

		// 关闭音乐
		CommonUtils.setMusicMuted(mContext, true);
		if (MusicPlayService.getInstance() != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, MusicPlayService.class);
			intent.setPackage(mContext.getPackageName());
			// PlayStatus 2 is sent when video starts; pausePlayer and stopPlayer send 3.
			intent.putExtra("PlayStatus", 2);
			mContext.startService(intent);
		}
	}

	private void initViews() {
		topBar = (RelativeLayout) findViewById(R.id.rl_top_back);
		backButton = (ImageView) findViewById(R.id.top_back);
		deleteText = (TextView) findViewById(R.id.top_tv_right);
		deleteText.setText(R.string.delete);
		if (isEdit) {
			deleteText.setVisibility(View.VISIBLE);
		} else {
			deleteText.setVisibility(View.GONE);
		}
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		playButton = (ImageView) findViewById(R.id.iv_video_play);
		pauseButton = (ImageView) findViewById(R.id.iv_video_pause);
		landscapeButton = (ImageView) findViewById(R.id.iv_video_lanscape);
		portraitButton = (ImageView) findViewById(R.id.iv_video_portrait);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		landscapeButton.setOnClickListener(this);
		portraitButton.setOnClickListener(this);
		videoView = (VideoView) this.findViewById(R.id.mVideoView);
		surfaceHolder = videoView.getHolder();
		// Playback is driven by this callback: surfaceCreated starts the player and
		// surfaceDestroyed releases it.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		chronometer = (Chronometer) findViewById(R.id.chronometer);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reuses onKeyDown with a synthetic down event whose repeat count is 0, so the
				// on-screen arrow behaves exactly like the hardware back key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		deleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With a live player the size is read fresh; otherwise the values stored by the worker
		// thread are kept.
		if (null != mediaPlayer) {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		int screenWidth = CommonUtils.getScreenWidth(mContext);
		int screenHeight = CommonUtils.getScreenHeight(mContext);

		// Both orientations use the same fit rule; only which controls are visible differs.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			topBar.setVisibility(View.VISIBLE);
			landscapeButton.setVisibility(View.VISIBLE);
			portraitButton.setVisibility(View.GONE);
			// Before any size is known the layout parameters are left untouched.
			if (videoWidth != 0 && videoHeight != 0) {
				// Integer comparison of the video's aspect with the screen's. On a 1080x1920
				// screen, a 1920x1080 video gives 1080*1080/1920 = 607; 1920 > 607, so width
				// becomes 1080 and height 607. A 720x1280 video gives 720 <= 720, so height fills
				// 1920 and width is 720*1920/1280 = 1080.
				if (videoWidth <= videoHeight * screenWidth / screenHeight) {
					params.width = videoWidth * screenHeight / videoHeight;
					params.height = screenHeight;
				} else {
					params.width = screenWidth;
					params.height = screenWidth * videoHeight / videoWidth;
				}
			}
		} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			topBar.setVisibility(View.GONE);
			landscapeButton.setVisibility(View.GONE);
			portraitButton.setVisibility(View.VISIBLE);
			if (videoWidth != 0 && videoHeight != 0) {
				if (videoWidth <= videoHeight * screenWidth / screenHeight) {
					params.width = videoWidth * screenHeight / videoHeight;
					params.height = screenHeight;
				} else {
					params.width = screenWidth;
					params.height = screenWidth * videoHeight / videoWidth;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		// The repeat-count check makes a held back key act only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// In full screen, the first back only restores portrait and its controls; a second
			// back stops playback and closes.
			if (isFullScreen) {
				isFullScreen = false;
				topBar.setVisibility(View.VISIBLE);
				landscapeButton.setVisibility(View.VISIBLE);
				portraitButton.setVisibility(View.GONE);
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				stopPlayer();
				finish();
			}
			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPlayActivity");
			wakeLock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		// pausePlayer keeps the MediaPlayer, so a later play resumes it instead of preparing a new
		// one.
		pausePlayer();
	}

	@Override
	public void onClick(View v) {
		// The orientation buttons only request a change. The control and size updates follow in
		// onConfigurationChanged when the configuration change is delivered to this activity.
		switch (v.getId()) {
		case R.id.iv_video_play:
			checkAndPlay();
			break;
		case R.id.iv_video_pause:
			pausePlayer();
			break;
		case R.id.iv_video_lanscape:
			isFullScreen = true;
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.iv_video_portrait:
			isFullScreen = false;
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player is bound to this holder through setDisplay, so playback can only begin once
		// the surface exists.
		checkAndPlay();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		EMLog.v("video", "surfaceDestroyed");
		// The display is gone, so the player is released; the next surfaceCreated builds a fresh
		// one through checkAndPlay.
		stopPlayer();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		int surfaceWidth = videoView.getWidth();
		int surfaceHeight = videoView.getHeight();

		// The larger of the two ratios decides the scale, which fits the video inside the view and
		// keeps its aspect. A 1920x1080 video in a 1080x1920 view gives ratios 1.78 and 0.56;
		// dividing by 1.78 gives 1080 by ceil(607.5) = 608.
		float max = Math.max((float) videoWidth / (float) surfaceWidth, (float) videoHeight / (float) surfaceHeight);

		int width = (int) Math.ceil((float) videoWidth / max);
		int height = (int) Math.ceil((float) videoHeight / max);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		videoView.setLayoutParams(lp);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Hides the loading bar once the position has moved past zero. The listener is detached
		// during rebuffering (see onInfo), so the bar stays up while the video waits for data.
		if (mp.getCurrentPosition() > 0) {
			loadingBar.setVisibility(View.GONE);
		}
	}

	/** 校验文件，并播放 */
	private void checkAndPlay() {
		// An existing local file plays at once. Any other path needs the network: with no
		// connection a dialog closes the screen, on mobile data the user is asked first, and on
		// Wi-Fi it plays directly.
		File videoFile = new File(videoPath);
		if (videoFile.exists()) {
			startPlayer();
		} else {
			if (!CommonUtils.isNetworkAvailable(mContext)) {
				showNoNetworkDialog();
			} else if (!CommonUtils.isWifiConnected(mContext)) {
				showNoWifiDialog();
			} else {
				startPlayer();
			}
		}
	}

	private void startPlayer() {
		CommonUtils.setMusicMuted(mContext, true);
		if (MusicPlayService.getInstance() != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, MusicPlayService.class);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("PlayStatus", 2);
			mContext.startService(intent);
		}
		pauseButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);

		// A non-null player was only paused, so the else branch resumes it together with the
		// chronometer. stopPlayer nulls the field, so the next start rebuilds everything.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			File videoFile = new File(videoPath);
			// Only non-local paths show the loading bar while preparing.
			if (!videoFile.exists()) {
				loadingBar.setVisibility(View.VISIBLE);
			}
			mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// Detaching the buffering listener here stops onBufferingUpdate from hiding
					// the bar before BUFFERING_END. Rendering start also hides the bar and
					// reattaches the listener.
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { // 缓冲开始
						loadingBar.setVisibility(View.VISIBLE);
						mediaPlayer.setOnBufferingUpdateListener(null);
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { // 缓冲结束
						loadingBar.setVisibility(View.GONE);
						mediaPlayer.setOnBufferingUpdateListener(VideoPlayActivity.this);
					} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

						loadingBar.setVisibility(View.GONE);
						mediaPlayer.setOnBufferingUpdateListener(VideoPlayActivity.this);
					}
					return false;
				}
			});

			// The player is captured in a local so this thread's results apply only while it is
			// still the current one. If stopPlayer or onPlayerFailed replaced or nulled the field
			// meanwhile, the UI updates are skipped.
			final MediaPlayer player = mediaPlayer;
			// setDataSource and the blocking prepare run off the main thread, and start follows
			// straight away, so playback begins as soon as preparing returns.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player.setDataSource(videoPath);
						player.prepare();
						player.start();

						// Kept so onConfigurationChanged can size the view even after the player
						// has been released.
						videoWidth = player.getVideoWidth();
						videoHeight = player.getVideoHeight();
						runOnUiThread(new Runnable() {
							public void run() {
								if (mediaPlayer == player) {
									// The base is reset, but each tick replaces the shown text
									// with the remaining time.
									chronometer.setBase(SystemClock.elapsedRealtime());
									chronometer.start();
								}
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						// Every failure path goes through onPlayerFailed, which moves the cleanup
						// onto the UI thread.
						onPlayerFailed(player);
					} catch (SecurityException e) {
						e.printStackTrace();
						onPlayerFailed(player);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						onPlayerFailed(player);
					} catch (IOException e) {
						e.printStackTrace();
						onPlayerFailed(player);
					}
				}
			}).start();

			OnChronometerTickListener onChronometerTickListener = new OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					// Remaining time is duration minus position; for example, 90000 ms at position
					// 30000 ms shows 00:01:00.
					long time = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
					chronometer.setText(formatTime(time));
				}
			};

			chronometer.setOnChronometerTickListener(onChronometerTickListener);

			// Reaching the end of the video closes the screen.
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
		} else {
			mediaPlayer.start();
			chronometer.start();
		}
	}

	// Each part is padded to two digits and fractions of a second are dropped. For example,
	// 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05". Hours of 100 or more
	// print all their digits.
	private String formatTime(long millis) {
		long seconds = millis / 1000;
		long hour = seconds / 3600;
		long minute = (seconds % 3600) / 60;
		String time = "";
		if (hour >= 10) {
			time += hour;
		} else {
			time += "0" + hour;
		}
		if (minute >= 10) {
			time += ":" + minute;
		} else {
			time += ":0" + minute;
		}
		seconds = seconds % 60;
		if (seconds >= 10) {
			time += ":" + seconds;
		} else {
			time += ":0" + seconds;
		}
		return time;
	}

	// Acts only if the failed player is still current. It releases the player and nulls the field
	// first, so stopPlayer skips stop() and only resets the controls, the chronometer and the
	// music signalling.
	private void onPlayerFailed(final MediaPlayer player) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mediaPlayer == player) {
					player.release();
					mediaPlayer = null;
					loadingBar.setVisibility(View.GONE);
					stopPlayer();
				}
			}
		});
	}

	// Can run several times (back, surfaceDestroyed, onPlayerFailed, onDestroy); after the first
	// run the player is null and only the UI and signalling steps repeat.
	private void stopPlayer() {
		// Undoes the mute applied in onCreate and startPlayer. The service is signalled only if it
		// already exists.
		CommonUtils.setMusicMuted(mContext, false);
		if (MusicPlayService.getInstance() != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, MusicPlayService.class);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("PlayStatus", 3);
			mContext.startService(intent);
		}
		pauseButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		chronometer.stop();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// Unlike stopPlayer, this keeps the player and its position; the chronometer stops only when a
	// player exists.
	private void pausePlayer() {
		CommonUtils.setMusicMuted(mContext, false);
		if (MusicPlayService.getInstance() != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, MusicPlayService.class);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("PlayStatus", 3);
			mContext.startService(intent);
		}
		pauseButton.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			chronometer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The wake lock is released here only if onPause has not already released it.
		stopPlayer();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	// This activity deletes nothing itself. Confirming returns RESULT_OK to whatever started it
	// and closes.
	private void confirmDelete() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setTitle(R.string.delete);
		builder.setMessage(getResources().getString(R.string.dialog_delete_video));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	// Offline with a non-local video, the only button closes the screen.
	private void showNoNetworkDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.video_no_network)
				.setTitle(R.string.tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						VideoPlayActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// On mobile data the user may play anyway, which calls startPlayer directly and skips the
	// network checks, or cancel and close.
	private void showNoWifiDialog() {
		AlertDialog.Builder builder = CommonUtils.createAlertDialogBuilder(mContext);
		builder.setMessage(R.string.video_no_wifi)
				.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						startPlayer();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						VideoPlayActivity.this.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
