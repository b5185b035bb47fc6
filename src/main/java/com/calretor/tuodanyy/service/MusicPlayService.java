/*
 * Plays one online song in the background and shows a floating, spinning icon over other apps
 * while it plays. Commands arrive as start intents with a "PlayStatus" extra: PLAYING with a
 * MusicInfo, PAUSE, RESUME or IDLE. Other components reach the running service through the static
 * instance. The player is prepared and started on a worker thread, after which animationHandler
 * marks the state PLAYING and starts the spin. A Timer then fires every second and posts to
 * progressHandler, which pushes duration and position to the music search screen when that screen
 * exists.
 */
package com.calretor.tuodanyy.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.MusicSearchActivity;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.util.CommonUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"HandlerLeak", "InflateParams", "RtlHardcoded"})
public class MusicPlayService extends Service {
	public static final int IDLE = 0;
	public static final int PLAYING = 1;
	public static final int PAUSE = 2;
	public static final int RESUME = 3;

	// Records the last command applied, not the MediaPlayer's own state. RESUME counts as playing
	// for the pause check and for the overlay click.
	private int playStatus = IDLE;

	private Context context;
	// Set in onCreate and cleared in onDestroy, so null means no running service; the phone
	// receiver checks it before sending commands.
	private static MusicPlayService instance;
	public MediaPlayer mediaPlayer;
	// Static and null-checked in addSuspendView, so only one overlay is added however many songs
	// are started; removeSuspendView clears it so it can be added again.
	private static View floatView;
	private static WindowManager.LayoutParams floatLayoutParams;
	private ImageView suspendIcon;
	private WindowManager windowManager;
	private boolean showSuspend;
	
	private MusicInfo musicInfo = new MusicInfo();
	// songUrl and songId identify the current song for isSameSong. They are reset when playback
	// fails or ends, so the same song can be requested again.
	private String songUrl = "";
	private int songId = -1;
	
	/* TimerTask 定时刷新播放进度 */
	private Timer timer = new Timer();

	/* 播放旋转动画 */
	private Animation rotateAnimation;
	private TimerTask progressTask;
	// Created while the service is being constructed, so its messages run on the main thread,
	// where the overlay icon may be touched.
	private Handler animationHandler = new Handler() {
		public void handleMessage(Message msg) {
			playStatus = PLAYING;
			if (suspendIcon != null) {
				suspendIcon.startAnimation(rotateAnimation);
			}
		}
	};
	
	public static MusicPlayService getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		instance = this;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.suspend_music_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		// An intent without the extra defaults to IDLE, which stops playback and the service.
		int status = intent.getIntExtra("PlayStatus", IDLE);
		if (status == PLAYING) {
			musicInfo = intent.getParcelableExtra("MusicInfo");
			if (musicInfo == null) {
				return super.onStartCommand(intent, flags, startId);
			}
			// A repeat request for the current song is ignored, so that song keeps playing instead
			// of restarting.
			if (isSameSong(musicInfo.getSongUrl(), musicInfo.getSongID())) {
				return super.onStartCommand(intent, flags, startId);
			}
			
			// The identity is set before the worker starts, so a quick duplicate request is
			// already caught by isSameSong.
			songUrl = musicInfo.getSongUrl();
			songId = musicInfo.getSongID();
			
			showSuspend = intent.getBooleanExtra("IS_show_Suspend", true);

			/* 启动一个新线程播放歌曲 */
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (startPlayback()) {
						animationHandler.sendEmptyMessage(0);
					}
				}
			}).start();
			// The overlay is added at once on the main thread, while the worker thread may still
			// be preparing the song.
			addSuspendView();
		} else if (status == PAUSE){
			// A pause is applied only from PLAYING or RESUME, so a pause that arrives before
			// preparation finishes is ignored.
			if (playStatus == PLAYING || playStatus == RESUME) {
				pausePlayback();
				if (suspendIcon != null) {
					suspendIcon.clearAnimation();
				}
				if (MusicSearchActivity.getInstance() != null){
					MusicSearchActivity.getInstance().showPaused();
				}
				playStatus = PAUSE;
			}
		} else if (status == RESUME){
			resumePlayback();
			if (suspendIcon != null) {
				suspendIcon.startAnimation(rotateAnimation);
			}
			playStatus = RESUME;
		} else if (status == IDLE){
			// stopSelf leads to onDestroy, which calls stopPlayback and removes the overlay.
			stopPlayback();
			stopSelf();
			if (MusicSearchActivity.getInstance() != null){
				MusicSearchActivity.getInstance().hideMusicPanel();
			}
			playStatus = IDLE;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The instance is cleared first, so senders such as the phone receiver treat the service
		// as gone.
		instance = null;
		stopPlayback();
		mediaPlayer = null;
		removeSuspendView();
	}

	/** 播放当前歌曲并定时刷新播放进度 */
	public boolean startPlayback() {

		boolean started = false;
		try {
			// reset lets the one player take a new source. prepare blocks until the stream is
			// ready, which is why this runs on a worker thread.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(musicInfo.getSongUrl());
			mediaPlayer.prepare();
			mediaPlayer.start();
			started = true;
			if (MusicSearchActivity.getInstance() != null){
				MusicSearchActivity.getInstance().showPlayingMusic(musicInfo, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The previous song's progress timer is always cancelled, whether or not this start
		// succeeded.
		timer.cancel();
		if (!started) {
			songUrl = "";
			songId = -1;
			return false;
		}

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				timer.cancel();
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				songUrl = "";
				songId = 0;
				playStatus = IDLE;
				if (suspendIcon != null) {
					suspendIcon.clearAnimation();
				}
				if (MusicSearchActivity.getInstance() != null){
					MusicSearchActivity.getInstance().showIdle();
				}
			}
		});
		// A cancelled Timer cannot be reused, so a new one is created. Ticks start after 1 s and
		// repeat every 1 s.
		timer = new Timer();
		progressTask = new ProgressTask();
		timer.schedule(progressTask, 1000, 1000);
		return true;
	}

	public void resumePlayback() {
		try {
			mediaPlayer.start();
			// Like startPlayback, this swaps in a fresh Timer because the one cancelled on pause
			// cannot be rescheduled.
			timer.cancel();
			timer = new Timer();
			progressTask = new ProgressTask();
			timer.schedule(progressTask, 1000, 1000);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void pausePlayback() {
		timer.cancel();
		mediaPlayer.pause();
	}
	
	public void stopPlayback() {
		timer.cancel();
		musicInfo = new MusicInfo();
		try {
			if (mediaPlayer != null){
				 mediaPlayer.stop();
				 mediaPlayer.release();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public boolean isSameSong(String playUrl, int playId) {
		// Songs match by URL, or by id only when the id is positive; for example, an id of 0 or -1
		// never matches by id.
		return playUrl.equals(songUrl) || (playId > 0 && songId == playId);
	}
	
	private void addSuspendView() {
		if (floatView == null) {
			floatView = LayoutInflater.from(MusicPlayService.this).inflate(
					R.layout.view_suspend_music, null);
			suspendIcon = (ImageView) floatView.findViewById(R.id.iv_suspend_music);
			if (showSuspend) {
				suspendIcon.setVisibility(View.VISIBLE);
			} else {
				suspendIcon.setVisibility(View.GONE);
			}
			/* 设置点击事件 */
			suspendIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap while idle does nothing. Otherwise it opens the search screen with the
					// current status, song, duration and position.
					if (playStatus != IDLE) {
						Intent intent = new Intent(context, MusicSearchActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("PlayStatus", playStatus);
						intent.putExtra("MusicInfo", musicInfo);
						intent.putExtra("MusicDuration", mediaPlayer.getDuration());
						intent.putExtra("MusicProgress", mediaPlayer.getCurrentPosition());
						context.startActivity(intent);
					}
				}
			});
			if (floatLayoutParams == null) {
				floatLayoutParams = new WindowManager.LayoutParams();
				// The overlay takes no focus and lets touches outside it pass through. It is
				// placed at the bottom right, raised 80 dp.
				floatLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				floatLayoutParams.format = 1;
				floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				floatLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				floatLayoutParams.y = CommonUtils.dpToPx(context, 80.0F);
			}
			windowManager.addView(floatView, floatLayoutParams);
		}
	}
	
	public void removeSuspendView() {
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
	}
	
	public void hideSuspendIcon(){
		if (suspendIcon != null) {
			suspendIcon.setVisibility(View.GONE);
		}
	}
	
	public void showSuspendIcon(){
		if (suspendIcon != null) {
			suspendIcon.setVisibility(View.VISIBLE);
		}
	}
	
	Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// Any exception is caught because the player may already have been stopped or
				// released when the message arrives.
				int progress = mediaPlayer.getCurrentPosition(); 
				int duration = mediaPlayer.getDuration(); 
				if (duration > 0 && MusicSearchActivity.getInstance() != null) {
					MusicSearchActivity.getInstance().showPlayingMusic(musicInfo, duration, progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private class ProgressTask extends TimerTask{
		
		public void run() {
			// isPlaying is false while the player is paused, so no progress updates are posted
			// during a pause.
			boolean isplaying = false;
			if (mediaPlayer != null){
				try {
					isplaying = mediaPlayer.isPlaying();
				} catch (IllegalStateException e) {
					// player not in a playable state; treat as not playing
				}
				if (isplaying) {
					progressHandler.sendEmptyMessage(0);
				}
			}
		}
	}
}
