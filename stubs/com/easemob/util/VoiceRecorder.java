// Stands in for the Easemob chat SDK 2.x (a small replacement): records a voice message.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records AMR with MediaRecorder into a new file per recording. While recording, the handler
 * gets an empty message every 100 ms whose what is the loudness, 0 to 13.
 */
public class VoiceRecorder {

	/** stopRecoding's answer when the recorder produced nothing, as when recording is not permitted. */
	private static final int NO_RECORD = -1011;

	private final Handler handler;
	private MediaRecorder recorder;
	private volatile boolean recording;
	private long startWallTime;
	private long startTime;
	private File file;

	public VoiceRecorder(Handler volumeHandler) {
		handler = volumeHandler;
	}

	/** Starts a recording and answers its file path; throws when the recorder cannot start. */
	public String startRecording(String appKey, String toChatUsername, Context context) {
		discardRecording();
		startWallTime = System.currentTimeMillis();
		File dir = new File(context.getFilesDir(), "easemob/voice");
		dir.mkdirs();
		file = new File(dir, getVoiceFileName(toChatUsername));
		try {
			// The path exists from the start; the recorder writes over it.
			file.createNewFile();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(8000);
			recorder.setAudioEncodingBitRate(64);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			discardRecording();
			throw new IllegalStateException("cannot record " + file, e);
		}
		recording = true;
		startTime = SystemClock.elapsedRealtime();
		final MediaRecorder current = recorder;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (recording && current == recorder) {
						handler.sendEmptyMessage(Math.min(13, current.getMaxAmplitude() * 13 / 0x7FFF));
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// the recorder was stopped meanwhile
				}
			}
		}).start();
		return file.getAbsolutePath();
	}

	/**
	 * Stops and answers the length in seconds; 0 (the file is deleted) when shorter than a second,
	 * -1011 when the recorder produced nothing.
	 */
	public int stopRecoding() {
		if (recorder == null) {
			return 0;
		}
		recording = false;
		boolean failed = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			failed = true;
		}
		recorder.release();
		recorder = null;
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		if (seconds <= 0 || failed || !file.exists()) {
			file.delete();
			return seconds <= 0 ? 0 : NO_RECORD;
		}
		return seconds;
	}

	public void discardRecording() {
		recording = false;
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing recorded yet
			}
			recorder.release();
			recorder = null;
			if (file != null) {
				file.delete();
			}
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	/** The name of the recording started last: the chat partner's id and the start time. */
	public String getVoiceFileName(String uid) {
		return uid + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(startWallTime)) + ".amr";
	}
}
