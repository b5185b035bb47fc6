// Stands in for the Easemob chat SDK 2.x (a small replacement): a video body with its thumbnail.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {

	String localThumb;
	String thumbnailUrl;
	private int length;
	private long fileLength;

	VideoMessageBody() {
	}

	public VideoMessageBody(File videoFile, String localThumb, int length, long fileLength) {
		super(videoFile);
		this.localThumb = localThumb;
		this.length = length;
		this.fileLength = fileLength;
	}

	public String getLocalThumb() {
		return localThumb;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/** In seconds. */
	public int getLength() {
		return length;
	}

	/** In bytes. */
	public long getVideoFileLength() {
		return fileLength;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		super.write(json);
		json.put("localThumb", localThumb).put("thumbnailUrl", thumbnailUrl).put("length", length)
				.put("fileLength", fileLength);
	}

	@Override
	VideoMessageBody read(JSONObject json) {
		super.read(json);
		localThumb = json.optString("localThumb", null);
		thumbnailUrl = json.optString("thumbnailUrl", null);
		length = json.optInt("length");
		fileLength = json.optLong("fileLength");
		return this;
	}
}
