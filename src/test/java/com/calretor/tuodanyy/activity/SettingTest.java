/*
 * Exercises the settings screen that openSettings opens after registerAndSave has made a user.
 * Each test clicks one row and checks its effect on preferences, server state, notifications,
 * started intents or files. The vibrate and sound rows toggle booleans in the shared_key_setting
 * preferences. An incoming chat message then vibrates only while Vibrate is on. The version test
 * binds a VersionService built by Robolectric, so the update download and its notification can run
 * inside the test. Most checks call run first, so background work and toasts have time to finish.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.service.VersionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the settings screen from the "me" tab: notice switches, feedback, update, help, cache. */
public class SettingTest extends AccountTestBase {

    @Test
    public void switchesAreKeptAndTheMessageNoticeObeysThem() throws Exception {
        UserInfo friend = registerAndSave("13800002001", "朋友");
        UserInfo me = registerAndSave("13800002002", "我");
        Activity setting = openSettings();
        setting.findViewById(R.id.rl_vibrate).performClick();
        setting.findViewById(R.id.rl_sound).performClick();
        SharedPreferences prefs = app().getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // The fallback is true, so these asserts pass only if a click actually wrote false to the
        // preferences.
        assertFalse(prefs.getBoolean("Vibrate", true));
        assertFalse(prefs.getBoolean("Sound", true));

        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        chatFrom(friend, me, "{\"type\":\"TXT\",\"body\":{\"text\":\"在吗\"}}");
        run(1500);
        // While Vibrate is off, the incoming message leaves no vibration pattern on the shadow
        // vibrator.
        assertNull(shadowOf(vibrator).getPattern());

        setting.findViewById(R.id.rl_vibrate).performClick();
        // The fallback is false here, so this passes only if the second click wrote true back.
        assertTrue(prefs.getBoolean("Vibrate", false));
        chatFrom(friend, me, "{\"type\":\"TXT\",\"body\":{\"text\":\"在吗\"}}");
        run(1500);
        // With Vibrate on again, the same message records a pattern of four entries.
        assertEquals(4, shadowOf(vibrator).getPattern().length);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        registerAndSave("13800002011", "我");
        Activity setting = openSettings();
        setting.findViewById(R.id.rl_contact_us).performClick();
        Activity advice = open(nextStarted());
        advice.findViewById(R.id.btn_submit).performClick();
        // Submitting empty content only shows the advice_content prompt.
        assertEquals(app().getString(R.string.advice_content), toast());

        type(advice, R.id.ad_content, "希望多一些活动");
        type(advice, R.id.et_contact, "13800002011");
        advice.findViewById(R.id.btn_submit).performClick();
        run(1000);
        JSONArray reports = (JSONArray) server.state("reports");
        // The newest report is the one just sent, taken from the end of the server's reports list.
        JSONObject last = reports.getJSONObject(reports.size() - 1);
        assertEquals("advice", last.getString("Kind"));
        assertEquals("希望多一些活动", last.getString("content"));
        assertEquals("0", last.getString("typeid"));
        assertEquals("感谢您的反馈", toast());
        assertTrue(advice.isFinishing());
    }

    @Test
    public void checkVersionDownloadsTheUpdateWhoseNoticeOpensTheApp() throws Exception {
        registerAndSave("13800002021", "我");
        Activity setting = openSettings();
        assertEquals("脱单摇摇 1.0", text(setting, R.id.tv_versionname));
        // The system binds the update service when the app asks.
        VersionService service = Robolectric.buildService(VersionService.class).create().get();
        // The service's binder is registered with the shadow application, so when the app binds
        // VersionService by this component name it receives this instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), VersionService.class), service.onBind(null));
        setting.findViewById(R.id.rl_version_update).performClick();
        run(1000);
        // Accepting the update dialog starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets queued work post the progress notification before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is unwrapped to its saved intent, which must point at
        // StartAppActivity.
        Intent opens = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(StartAppActivity.class.getName(), opens.getComponent().getClassName());

        run(2000);
        File apk = new File(Environment.getExternalStorageDirectory(), "tuodanyy/tuodanyy.apk");
        // The download is written to tuodanyy/tuodanyy.apk under external storage, and the test
        // server serves 4096 bytes.
        assertEquals(4096, apk.length());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getData().toString());
        // The notification is gone once the download has finished.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void checkVersionWithoutTheServerSaysTheCheckFailed() {
        registerAndSave("13800002022", "我");
        Activity setting = openSettings();
        // Stopping the server makes the version request fail, which the screen reports with a
        // toast.
        server.stop();
        setting.findViewById(R.id.rl_version_update).performClick();
        run(1000);
        assertEquals("检测更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tellFriendsSharesTheServersLink() {
        registerAndSave("13800002041", "我");
        Activity setting = openSettings();
        setting.findViewById(R.id.rl_tell_people).performClick();
        assertTrue(popup(R.id.tv_notice).isShown());
        assertEquals("邀请好友一起来脱单", ((TextView) popup(R.id.tv_notice)).getText().toString());
        popup(R.id.tv_share_weibo).performClick();
        Intent weibo = nextStarted();
        // The share intent carries the server's base URL as ShareUrl.
        assertEquals(server.baseUrl(), weibo.getStringExtra("ShareUrl"));
        assertEquals("我在脱单摇摇找对象，你也来吧", weibo.getStringExtra("ShareSubject"));
    }

    /**
     * Opening help needs no server call; clear cache deletes files in the app's cache directory.
     */
    @Test
    public void helpPageAndClearCache() throws Exception {
        MediaStoreProvider.install();
        registerAndSave("13800002031", "我");
        Activity setting = openSettings();
        setting.findViewById(R.id.rl_novice_guide).performClick();
        Intent help = nextStarted();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(app().getString(R.string.novice_guide), help.getStringExtra("Title"));

        File cached = new File(app().getCacheDir(), "picture.jpg");
        // createNewFile returns true only when it made a new file, so the cache is known to hold
        // this file before clearing.
        assertTrue(cached.createNewFile());
        setting.findViewById(R.id.rl_clear_cache).performClick();
        run(1000);
        assertFalse(cached.exists());
        assertEquals("清除完成", toast());
    }
}
