/*
 * Is the process-wide Application. It exposes itself through a static getInstance, applies the
 * saved chat notification settings at startup, and reads the logged-in user ID from the "userinfo"
 * preferences. A lifecycle callback counts started activities and writes the foreground and
 * background flags in AppPaths, which other code reads.
 */
package com.calretor.tuodanyy.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calretor.tuodanyy.util.CommonUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

/**
 * 应用入口。启动时初始化图片加载工具和聊天的提醒设置，并记录应用是否在前台。
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs. Code calling getInstance before the Application is created gets
     * null.
     */
    private static MyApplication instance;

    /** 已启动（onStart之后、onStop之前）的界面数 */
    private int startedCount = 0;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initializers run, so anything they call can already use getInstance.
        instance = this;

        // 初始化图片加载工具
        CommonUtils.initImageLoader(this);
        // 按设置恢复聊天的新消息提醒方式
        initChatOptions();

        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
    }

    private void initChatOptions() {
        // The same three switches SettingActivity writes, with the same defaults (all on).
        SharedPreferences settings = getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
        chatOptions.setNotificationEnable(settings.getBoolean(PreferenceKeys.keyNewMsg, true));
        chatOptions.setNoticeBySound(settings.getBoolean(PreferenceKeys.keySound, true));
        chatOptions.setNoticedByVibrate(settings.getBoolean(PreferenceKeys.keyVibrate, true));
    }

    /**
     * 当前登录用户的ID，未登录时为0
     */
    public int getUserId() {
        // Logged out and never logged in look the same: both give 0, because clearUserInfo empties
        // the whole "userinfo" file.
        return getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("UserID", 0);
    }

    public String getUserIdString() {
        // For example a user ID of 10086 gives "10086", and a logged-out state gives "0".
        return String.valueOf(getUserId());
    }

    /**
     * 登录ID，与getUserIdString相同
     */
    public String getLoginId() {
        return getUserIdString();
    }

    /**
     * 退出登录时清除保存的用户信息
     */
    public void clearUserInfo() {
        // StartAppActivity decides between login and the main screen from UserID, so it has to go.
        getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().clear().commit();
        // 退出聊天账号
        EMChatManager.getInstance().logout();
    }

    /**
     * Counts started activities: the app is in the foreground while at least one is started.
     */
    private class ForegroundCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            // Moving between screens starts the new activity before the old one stops, so the
            // count never reaches 0 in between and the app is never reported as backgrounded.
            startedCount++;
            AppPaths.isAppForeground = true;
            AppPaths.isInBackground = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going negative if a stop arrives without a matching
            // start.
            if (startedCount > 0) {
                startedCount--;
            }
            // The count decides both flags. For example, with two screens started, one stopping
            // leaves 1, which is still foreground. The next stop reaches 0 and sets
            // isInBackground.
            AppPaths.isAppForeground = startedCount > 0;
            AppPaths.isInBackground = startedCount == 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
