/*
 * Shows a camera preview on a surface and records it with MediaRecorder into a timestamped MP4
 * under the app's video folder. The camera opens when the surface is created and is released when
 * the surface is destroyed. Recording unlocks the camera and hands it to the recorder, and
 * releaseRecorder locks it back. Recording ends on the second tap or when the recorder reports the
 * maximum duration, and both paths then call returnVideo; leaving the screen mid-recording stops
 * and deletes the file instead. isRecording is checked before each stop, so a clip is stopped at
 * most once.
 */
package com.calretor.tuodanyy.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.util.CommonUtils;
import com.calretor.tuodanyy.video.util.CameraUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 录制视频。Video_upTime 为最长秒数（默认60），Video_cetificate 为视频认证（先用前置摄像头）。
 * The clip is added to MediaStore and returned as the "uri" extra, together with "Video_path",
 * "Duration" (ms) and "Video_size" (bytes).
 */
public class RecorderVideoActivity extends BaseActivity implements SurfaceHolder.Callback,
		MediaRecorder.OnInfoListener {

	private VideoView previewView;
	private SurfaceHolder surfaceHolder;
	private ImageView startButton;
	private ImageView switchButton;
	private Chronometer chronometer;

	private Camera camera;
	private MediaRecorder mediaRecorder;
	// 0 后置摄像头，1 前置摄像头
	private int cameraId = 0;
	private int previewWidth = 640;
	private int previewHeight = 480;
	// 最长录制时间（秒）
	private int maxDuration;
	private String videoPath;
	private boolean isRecording = false;
	private long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_recorder_video);
		maxDuration = getIntent().getIntExtra("Video_upTime", 60);
		// The front camera is used only when the device reports more than one camera; id 1 is
		// taken for it.
		if (getIntent().getBooleanExtra("Video_cetificate", false) && Camera.getNumberOfCameras() > 1) {
			cameraId = 1;
		}
		initViews();
		initListeners();
	}

	private void initViews() {
		previewView = (VideoView) findViewById(R.id.mVideoView);
		startButton = (ImageView) findViewById(R.id.iv_start);
		switchButton = (ImageView) findViewById(R.id.iv_switch_camera);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		if (Camera.getNumberOfCameras() < 2) {
			switchButton.setVisibility(View.GONE);
		}
		surfaceHolder = previewView.getHolder();
		surfaceHolder.addCallback(this);
	}

	private void initListeners() {
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					stopRecording();
					returnVideo();
				} else {
					startRecording();
				}
			}
		});

		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRecording) {
					// Switching is ignored while recording. The current camera is released before
					// the other one is opened.
					cameraId = cameraId == 0 ? 1 : 0;
					releaseCamera();
					openCamera();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An unfinished clip is dropped when the screen is left.
		if (isRecording) {
			stopRecording();
			new File(videoPath).delete();
		}
	}

	private void openCamera() {
		try {
			camera = Camera.open(cameraId);
			Camera.Parameters parameters = camera.getParameters();
			// The smallest preview size at least 480 high, otherwise the largest one.
			List<Camera.Size> sizes = CameraUtils.getPreviewSizes(camera);
			if (sizes != null && sizes.size() > 0) {
				// The loop picks the first size in sorted order with a height of at least 480,
				// falling back to the last size. A sorted list of 320x240, 640x480 and 1280x720
				// yields 640x480.
				Collections.sort(sizes, new CameraUtils.CameraSizeComparator());
				Camera.Size size = sizes.get(sizes.size() - 1);
				for (Camera.Size s : sizes) {
					if (s.height >= 480) {
						size = s;
						break;
					}
				}
				previewWidth = size.width;
				previewHeight = size.height;
				// The same width and height become the recording size in startRecording, so the
				// clip matches the preview.
				parameters.setPreviewSize(previewWidth, previewHeight);
				camera.setParameters(parameters);
			}
			// Turns only the on-screen preview to portrait; the recorded file gets its rotation
			// from setOrientationHint.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			CommonUtils.showToast(mContext, R.string.open_video_equipment_failure);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecording() {
		if (camera == null) {
			CommonUtils.showToast(mContext, R.string.open_video_equipment_failure);
			return;
		}
		File dir = new File(AppPaths.videoDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is the current time in milliseconds, so each clip gets a new file.
		videoPath = AppPaths.videoDir + System.currentTimeMillis() + ".mp4";
		try {
			// The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
			// again so preview and switching work afterwards.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			// These setters follow MediaRecorder's required order: sources, then output format,
			// then encoders and sizes, then output file, then prepare and start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setVideoSize(previewWidth, previewHeight);
			// 384 * 1024 is 393,216 bits per second.
			mediaRecorder.setVideoEncodingBitRate(384 * 1024);
			// The front camera is mirrored, so its clip is turned the other way.
			mediaRecorder.setOrientationHint(cameraId == 1 ? 270 : 90);
			// Seconds become milliseconds, so the default 60 gives 60000; reaching it triggers
			// onInfo.
			mediaRecorder.setMaxDuration(maxDuration * 1000);
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.setOutputFile(videoPath);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			CommonUtils.showToast(mContext, R.string.open_video_equipment_failure);
			return;
		}
		isRecording = true;
		// returnVideo also measures the clip's duration from this start time.
		startTime = SystemClock.elapsedRealtime();
		chronometer.setBase(startTime);
		chronometer.start();
		startButton.setSelected(true);
		switchButton.setEnabled(false);
	}

	private void stopRecording() {
		isRecording = false;
		chronometer.stop();
		startButton.setSelected(false);
		switchButton.setEnabled(true);
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// Thrown when stopped before any frame was written; the file is then unusable.
				e.printStackTrace();
			}
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.lock();
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && isRecording) {
			stopRecording();
			returnVideo();
		}
	}

	private void returnVideo() {
		File file = new File(videoPath);
		// The duration is elapsed time since start, not read from the file; stopping 2.5 s after
		// start gives 2500.
		int duration = (int) (SystemClock.elapsedRealtime() - startTime);
		// Clips under one second, or missing files, are deleted and the screen stays open for
		// another try.
		if (!file.exists() || duration < 1000) {
			file.delete();
			CommonUtils.showToast(mContext, R.string.dynamic_video_too_short);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, videoPath);
		values.put(MediaStore.Video.Media.TITLE, file.getName());
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DURATION, duration);
		values.put(MediaStore.Video.Media.SIZE, file.length());
		Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		// If MediaStore returns no row, a file Uri is returned instead, so the caller still gets a
		// "uri" extra.
		if (uri == null) {
			uri = Uri.fromFile(file);
		}
		// The extras are added to the launching intent itself, which is then sent back as the
		// result.
		Intent intent = getIntent();
		intent.putExtra("uri", uri);
		intent.putExtra("Video_path", videoPath);
		intent.putExtra("Duration", duration);
		intent.putExtra("Video_size", (int) file.length());
		setResult(RESULT_OK, intent);
		finish();
	}
}
