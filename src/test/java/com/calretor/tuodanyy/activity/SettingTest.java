package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.HttpUtil;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.service.VersionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the settings screen from the "me" tab: notice switches, feedback, update, help, cache, logout. */
public class SettingTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main tabs, then the "me" tab's settings row. */
    private static Activity settings() {
        Activity tabs = open(new Intent(app(), MainTabActivity.class));
        run(1000);
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        Activity mine = open(shadowOf(shadowOf(tabHost).getSpecByTag("mine")).getContentAsIntent());
        run(1000);
        while (nextStarted() != null) {
        }
        mine.findViewById(R.id.rl_setting).performClick();
        Intent intent = nextStarted();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** A chat message from another user's phone through the chat relay. */
    private static void chatFrom(UserInfo from, UserInfo to) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("from", "" + from.getUserID());
        form.put("to", "" + to.getUserID());
        form.put("chatType", "single");
        form.put("body", "{\"type\":\"TXT\",\"body\":{\"text\":\"在吗\"}}");
        HttpUtil.httpPost(server.baseUrl() + "chat/send", form);
    }

    @Test
    public void switchesAreKeptAndTheMessageNoticeObeysThem() throws Exception {
        UserInfo friend = registerAndSave("13800002001", "朋友");
        UserInfo me = registerAndSave("13800002002", "我");
        Activity setting = settings();
        setting.findViewById(R.id.rl_vibrate).performClick();
        setting.findViewById(R.id.rl_sound).performClick();
        SharedPreferences prefs = app().getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("Vibrate", true));
        assertFalse(prefs.getBoolean("Sound", true));

        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        chatFrom(friend, me);
        run(1500);
        assertNull(shadowOf(vibrator).getPattern());

        setting.findViewById(R.id.rl_vibrate).performClick();
        assertTrue(prefs.getBoolean("Vibrate", false));
        chatFrom(friend, me);
        run(1500);
        assertEquals(4, shadowOf(vibrator).getPattern().length);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        registerAndSave("13800002011", "我");
        Activity setting = settings();
        setting.findViewById(R.id.rl_contact_us).performClick();
        Activity advice = open(nextStarted());
        advice.findViewById(R.id.btn_submit).performClick();
        assertEquals(app().getString(R.string.advice_content), ShadowToast.getTextOfLatestToast());

        ((EditText) advice.findViewById(R.id.ad_content)).setText("希望多一些活动");
        ((EditText) advice.findViewById(R.id.et_contact)).setText("13800002011");
        advice.findViewById(R.id.btn_submit).performClick();
        run(1000);
        JSONArray reports = (JSONArray) server.state("reports");
        JSONObject last = reports.getJSONObject(reports.size() - 1);
        assertEquals("advice", last.getString("Kind"));
        assertEquals("希望多一些活动", last.getString("content"));
        assertEquals("0", last.getString("typeid"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(advice.isFinishing());
    }

    @Test
    public void checkVersionDownloadsTheUpdateWhoseNoticeOpensTheApp() throws Exception {
        registerAndSave("13800002021", "我");
        Activity setting = settings();
        // The system binds the update service when the app asks.
        VersionService service = Robolectric.buildService(VersionService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), VersionService.class), service.onBind(null));
        setting.findViewById(R.id.rl_version_update).performClick();
        run(1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opens = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(StartAppActivity.class.getName(), opens.getComponent().getClassName());

        run(2000);
        File apk = new File(Environment.getExternalStorageDirectory(), "tuodanyy/tuodanyy.apk");
        assertEquals(4096, apk.length());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getData().toString());
        assertNull(shadowOf(notifications).getNotification(0));
    }

    /** The device's media store, holding none of the app's files (Robolectric's refuses deletes that match nothing). */
    private static void emptyMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void helpPageClearCacheAndLogout() throws Exception {
        emptyMediaStore();
        registerAndSave("13800002031", "我");
        Activity setting = settings();
        setting.findViewById(R.id.rl_novice_guide).performClick();
        Intent help = nextStarted();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(app().getString(R.string.novice_guide), help.getStringExtra("Title"));

        File cached = new File(app().getCacheDir(), "picture.jpg");
        assertTrue(cached.createNewFile());
        setting.findViewById(R.id.rl_clear_cache).performClick();
        run(1000);
        assertFalse(cached.exists());
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.btn_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        assertEquals(LoginOrRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("UserID", 0));
        assertTrue(setting.isFinishing());
    }
}
