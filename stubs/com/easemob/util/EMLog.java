// Stands in for the Easemob chat SDK 2.x (a small replacement): the SDK's log.
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
