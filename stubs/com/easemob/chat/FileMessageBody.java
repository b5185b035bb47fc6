// Stands in for the Easemob chat SDK 2.x (a small replacement): a body with a file.
package com.easemob.chat;

import com.easemob.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * localUrl is the file on this device, remoteUrl where the chat relay keeps it (set when sent,
 * read when received).
 */
public abstract class FileMessageBody extends MessageBody {

	String fileName;
	String localUrl;
	String remoteUrl;
	private EMCallBack downloadCallback;
	/** 0 while a download is pending, 1 when done, -1 when it failed. */
	private int downloadState;
	private String downloadError;

	FileMessageBody() {
	}

	FileMessageBody(File file) {
		fileName = file.getName();
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/** The relay's files need no share secret. */
	public String getSecret() {
		return "";
	}

	/** Told when the download of a received file ends; at once if it has ended already. */
	public synchronized void setDownloadCallback(EMCallBack callback) {
		downloadCallback = callback;
		if (downloadState != 0 && callback != null) {
			tell(callback);
		}
	}

	synchronized void downloadStarted() {
		downloadState = 0;
	}

	void downloadProgress(int progress) {
		EMCallBack callback = downloadCallback;
		if (callback != null) {
			callback.onProgress(progress, null);
		}
	}

	synchronized void downloadEnded(String error) {
		downloadState = error == null ? 1 : -1;
		downloadError = error;
		if (downloadCallback != null) {
			tell(downloadCallback);
		}
	}

	private void tell(EMCallBack callback) {
		if (downloadState > 0) {
			callback.onSuccess();
		} else {
			callback.onError(EMChatManager.ERROR_FILE, downloadError);
		}
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("fileName", fileName).put("localUrl", localUrl).put("remoteUrl", remoteUrl);
	}

	FileMessageBody read(JSONObject json) {
		fileName = json.optString("fileName", null);
		localUrl = json.optString("localUrl", null);
		remoteUrl = json.optString("remoteUrl", null);
		return this;
	}
}
