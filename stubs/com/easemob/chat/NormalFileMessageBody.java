// Stands in for the Easemob chat SDK 2.x (a small replacement): a plain file body.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {

	NormalFileMessageBody() {
	}

	public NormalFileMessageBody(File file) {
		super(file);
	}
}
