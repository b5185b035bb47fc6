/*
 * Splash screen that waits 2000 ms, then opens the main tabs or the login screen according to the
 * saved user id, and opens a guide page on top when a guide URL has arrived in time. Meanwhile
 * TimestampTask fetches the server time and, when its result code is positive, stores it and
 * starts GuideFetchTask, which writes guideUrl from a background thread. The delayed runnable
 * reads guideUrl at the moment it fires, so a guide fetch still running then is not shown.
 * onCreate also checks the app signature, finishing when the check fails and otherwise starting
 * the device identifier and push services.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.application.MyApplication;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.base.CxrRequestInfo;
import com.calretor.tuodanyy.openudid.OpenUdidHelper;
import com.calretor.tuodanyy.util.SignatureVerifier;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class StartAppActivity extends Activity {

    /**
     * Stays empty unless GuideFetchTask finishes before navigation runs; an empty value means no
     * guide screen.
     */
    private String guideUrl = "";
    private CxrRequestInfo<String> guideRequest;
    protected SharedPreferences prefs;
    private int userId;
    private CxrRequestInfo<Long> timestampRequest;
    private Long serverTimestamp;
    private ImageView splashImage;
    /**
     * Main-thread handler carrying the delayed navigation; onBackPressed clears it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the splash layout extend under the system bars.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_start);
        splashImage = (ImageView) findViewById(R.id.iv_start);
        prefs = getSharedPreferences("userinfo", MODE_PRIVATE);
        userId = prefs.getInt("UserID", 0);
        // Started before navigation is scheduled so that the fetch overlaps the 2000 ms wait.
        new TimestampTask().execute();
        scheduleNavigation();

        // 校验不通过，直接退出应用
        if (!(SignatureVerifier.isSignedByApp(this, getPackageName()))) {
            finish();
        } else {
            // 获取唯一标识
            OpenUdidHelper.init(this);
            PushManager.getInstance().initialize(this.getApplicationContext(), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Creates the app's storage folder on each resume if it is missing and puts a .nomedia
        // file in it so the media scanner skips its files; a failed create is only logged.
        File fileImg = new File(AppPaths.APP_DIR);
        if (!fileImg.exists()) {
            fileImg.mkdirs();
        }
        File file = new File(fileImg, ".nomedia");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // The user left the splash, so the delayed jump to the main or login screen is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    private void scheduleNavigation() {
        // 延时跳转到主页或登录页
        // After 2000 ms, UserID > 0 opens the main tabs and anything else opens login. Preferences
        // are read again here, so a value saved during the wait counts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = StartAppActivity.this.getSharedPreferences("userinfo", MODE_PRIVATE);
                int userID = preferences.getInt("UserID", 0);
                if (userID > 0) {
                    Intent intent1 = new Intent(StartAppActivity.this, MainTabActivity.class);
                    StartAppActivity.this.startActivity(intent1);
                    StartAppActivity.this.overridePendingTransition(0, 0);
                } else {
                    Intent intent1 = new Intent(StartAppActivity.this, LoginOrRegisterActivity.class);
                    StartAppActivity.this.startActivity(intent1);
                    StartAppActivity.this.overridePendingTransition(0, 0);
                }
                if (!TextUtils.isEmpty(guideUrl)) {
                    // Started after the main or login screen, so the guide opens on top of it.
                    Intent guideIntent = new Intent(StartAppActivity.this, Guide2Activity.class);
                    guideIntent.putExtra("Url", guideUrl);
                    StartAppActivity.this.startActivity(guideIntent);
                    StartAppActivity.this.overridePendingTransition(0, 0);
                }

                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                StartAppActivity.this.finish();
            }
        }, 2000);
    }

    private class GuideFetchTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Uses the user id read in onCreate, which is 0 when no id was saved.
            guideRequest = WebApi.getScreenPic(StartAppActivity.this, userId);
            guideUrl = guideRequest.getInfo();
            return guideRequest.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    private class TimestampTask extends AsyncTask<String,Void,Integer>{
        @Override
        protected Integer doInBackground(String... params) {
            timestampRequest = WebApi.fetchServerStamp(StartAppActivity.this);
            serverTimestamp = timestampRequest.getInfo();
            return timestampRequest.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a positive result code stores the stamps and chains the guide fetch; any other
            // result means no guide is requested.
            if (result>0){
                SharedPreferences shared_setting= MyApplication.getInstance().getApplicationContext().getSharedPreferences("shared_key_setting", MODE_PRIVATE);
                SharedPreferences.Editor editor_setting = shared_setting.edit();
                editor_setting.putLong(PreferenceKeys.keyServerStamp,serverTimestamp);
                // Saves the device's current time next to the server time, so both refer to the
                // same moment.
                editor_setting.putLong(PreferenceKeys.keyLocalStamp,new Date().getTime());
                editor_setting.commit();
                new GuideFetchTask().execute();
            }
        }
    }
}
