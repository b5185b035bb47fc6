// Stands in for the Easemob chat SDK 2.x (a small replacement): an image body.
package com.easemob.chat;

import java.io.File;

/**
 * A received image also gets a small copy beside it, named "th" + its name.
 */
public class ImageMessageBody extends FileMessageBody {

	ImageMessageBody() {
	}

	public ImageMessageBody(File localImage) {
		super(localImage);
	}
}
