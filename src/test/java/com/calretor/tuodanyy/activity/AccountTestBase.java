package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account job tests (start, register, login, WeChat, password and phone). */
abstract class AccountTestBase extends AppTestBase {

    /** Starts the app from the launcher and opens the screen the splash starts under the guide picture. */
    static Activity startApp() {
        open(launcherIntent());
        run(2500);
        Intent screen = null;
        for (Intent intent; (intent = nextStarted()) != null; ) {
            screen = intent.getComponent().getClassName().equals(Guide2Activity.class.getName()) ? screen : intent;
        }
        return open(screen);
    }

    /** From the start with a saved user: the main tabs, the "mine" tab, then its setting row. */
    static SettingActivity openSettings() {
        startApp();
        TabHost tabHost = MainTabActivity.getInstance().findViewById(android.R.id.tabhost);
        Activity mine = open(shadowOf(shadowOf(tabHost).getSpecByTag("mine")).getContentAsIntent());
        run(1500);
        click(mine, R.id.rl_setting);
        return (SettingActivity) open(nextStarted());
    }

    /** A user registered on another device: on the server, not saved here. */
    static UserInfo registerElsewhere(String phone) {
        UserInfo user = registerAndSave(phone, "别人");
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().clear().commit();
        return user;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int savedUserId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getInt("UserID", 0);
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }
}
