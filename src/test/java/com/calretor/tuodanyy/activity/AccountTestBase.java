package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Helpers of the account job tests (start, register, login, WeChat, password and phone, settings). */
abstract class AccountTestBase extends AppTestBase {

    /** From the start with a saved user: the main tabs, the "mine" tab, then its setting row. */
    static SettingActivity openSettings() {
        click(openTab(startApp(), "mine"), R.id.rl_setting);
        return (SettingActivity) open(nextStarted());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return app().getString(id);
    }

    static int savedUserId() {
        return app().getSharedPreferences("userinfo", 0).getInt("UserID", 0);
    }

    static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }
}
