package com.calretor.tuodanyy.util;

import android.util.Log;

/**
 * 调试日志
 */
public class AppLogger {

    private static final String TAG = "tuodanyy";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // Log.d throws on a null message, so null is printed as text.
        Log.d(tag, String.valueOf(msg));
    }
}
