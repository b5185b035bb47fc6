/*
 * Shows a chat video by handing a local file path to VideoPlayActivity, downloading the file first
 * when it is not on disk. onCreate picks one of three paths from the intent extras: play at once,
 * download and then play, or close. The download runs on a separate thread, and its callbacks post
 * every dialog and navigation change back to the UI thread. localFilePath is shared by both paths:
 * the download writes to it, and playVideo then reads it.
 */
package com.calretor.tuodanyy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.util.CommonUtils;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天视频：本地文件存在时直接播放，否则先从聊天服务器下载（extras localpath、secret、remotepath），
 * 再交给VideoPlayActivity播放。
 */
public class ShowVideoActivity extends BaseActivity {

	private String localFilePath;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localFilePath = getIntent().getStringExtra("localpath");
		String remotePath = getIntent().getStringExtra("remotepath");
		String secret = getIntent().getStringExtra("secret");
		// An existing local file wins even when a remote path is also given, so a video that was
		// already saved is never fetched again.
		if (!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()) {
			playVideo();
		} else if (!TextUtils.isEmpty(remotePath)) {
			downloadVideo(remotePath, secret);
		} else {
			finish();
		}
	}

	/**
	 * This activity finishes right after starting the player, so leaving the player goes back to
	 * the screen that opened this one.
	 */
	private void playVideo() {
		Intent intent = new Intent(mContext, VideoPlayActivity.class);
		intent.putExtra("Video_path", localFilePath);
		startActivity(intent);
		finish();
	}

	private void downloadVideo(final String remotePath, String secret) {
		// With no local path given, the name comes from the remote path. For example, a remote
		// path ending in "/abc" saves to videoDir + "abc.mp4". A path with no "/" gives index -1 +
		// 1 = 0, so the whole string is used.
		if (TextUtils.isEmpty(localFilePath)) {
			// Same name as ChatActivity's save: the last segment of the remote URL plus ".mp4".
			localFilePath = AppPaths.videoDir + remotePath.substring(remotePath.lastIndexOf("/") + 1) + ".mp4";
		}
		File parent = new File(localFilePath).getParentFile();
		// The target directory may not exist yet, and the download cannot create the file inside a
		// missing directory.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		final Map<String, String> headers = new HashMap<String, String>();
		// The request carries the chat session's access token, plus the share secret only when the
		// message carried one.
		headers.put("Authorization", "Bearer " + EMChatManager.getInstance().getAccessToken());
		if (!TextUtils.isEmpty(secret)) {
			headers.put("share-secret", secret);
		}
		headers.put("Accept", "application/octet-stream");
		final HttpFileManager httpFileMgr = new HttpFileManager(mContext, EMChatConfig.getInstance().getStorageUrl());
		progressDialog = CommonUtils.showProgressDialog(mContext, getString(R.string.current_progress) + "0%", false);
		// downloadFile is started from this worker thread so the UI thread stays free, which is
		// why each callback below wraps its UI work in runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpFileMgr.downloadFile(remotePath, localFilePath, EMChatConfig.getInstance().APPKEY, headers,
						new CloudOperationCallback() {

							@Override
							public void onSuccess(String result) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CommonUtils.dismissDialog(progressDialog, ShowVideoActivity.this);
										playVideo();
									}
								});
							}

							@Override
							public void onProgress(final int progress) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Replaces the "0%" message with the latest percentage on
										// each progress callback.
										progressDialog.setMessage(getString(R.string.current_progress) + progress + "%");
									}
								});
							}

							@Override
							public void onError(String msg) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A partial file would be taken for the whole video next time.
										new File(localFilePath).delete();
										CommonUtils.dismissDialog(progressDialog, ShowVideoActivity.this);
										CommonUtils.showToast(mContext, R.string.connct_error);
										finish();
									}
								});
							}
						});
			}
		}).start();
	}
}
