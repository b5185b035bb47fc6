// Stands in for the Easemob chat SDK 2.x (a small replacement): a voice body.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {

	private int length;

	VoiceMessageBody() {
	}

	public VoiceMessageBody(File voiceFile, int length) {
		super(voiceFile);
		this.length = length;
	}

	/** In seconds. */
	public int getLength() {
		return length;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		super.write(json);
		json.put("length", length);
	}

	@Override
	VoiceMessageBody read(JSONObject json) {
		super.read(json);
		length = json.optInt("length");
		return this;
	}
}
