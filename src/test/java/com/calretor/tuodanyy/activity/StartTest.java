/*
 * Drives the app from its launcher intent through the splash and checks three things: which
 * screens the splash starts, what it writes to shared preferences, and what the first tab's resume
 * sends to the test server. Each test opens the launcher and advances simulated time so the
 * splash's pending work and server calls complete. It then drains the queue of started intents
 * into short class names. Saved-user state comes from registerAndSave in the base class. The tests
 * that register no user expect the login-or-register screen.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TabHost;

import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.bean.UserInfo;
import com.igexin.sdk.PushManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the splash fetches the server stamp and opens login-or-register or the main tabs; a screen's resume keeps the session. */
public class StartTest extends AppTestBase {

    /**
     * Calls nextStarted until it returns null, so the queue is emptied and a later call sees only
     * screens started after this one; names keep queue order.
     */
    private static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = nextStarted()) != null) {
            // Short class names are relative to the app package, hence the leading ".activity." in
            // every assertion below.
            names.add(intent.getComponent().getShortClassName());
        }
        return names;
    }

    @Test
    public void freshStartOpensLoginOrRegisterWithTheServerStamp() {
        open(launcherIntent());
        // Advances simulated time so the splash's delayed hand-off and its server call have run
        // before the queue is read.
        run(2500);
        List<String> screens = startedScreens();
        assertTrue(screens.toString(), screens.contains(".activity.LoginOrRegisterActivity"));
        // The seed has a guide picture, so the guide opens on top.
        assertTrue(screens.toString(), screens.contains(".activity.Guide2Activity"));
        SharedPreferences settings = app()
                .getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // The splash records the server address it used and a stamp; 0 is the default for a
        // missing key, so a value above 0 proves the fetch wrote it.
        assertEquals(server.baseUrl(), settings.getString("ServerAPIWeb", ""));
        assertTrue(settings.getLong("ServerStamp", 0) > 0);
    }

    @Test
    public void backOnTheSplashOpensNoOtherScreen() {
        Activity splash = open(launcherIntent());
        // Back is pressed before any simulated time passes, so the later run checks that the
        // splash's pending hand-off never starts the next screen.
        splash.onBackPressed();
        run(2500);
        List<String> screens = startedScreens();
        assertFalse(screens.toString(), screens.contains(".activity.LoginOrRegisterActivity"));
    }

    @Test
    public void savedUserOpensTheFourMainTabs() {
        registerAndSave("13800000001", "小明");
        open(launcherIntent());
        run(2500);
        List<String> screens = startedScreens();
        assertTrue(screens.toString(), screens.contains(".activity.MainTabActivity"));
        Activity tabs = mainTabs();
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        // Each pair is a tab tag and the activity its content intent must name; only the tags are
        // looked up, so tab order is not checked.
        String[][] expected = {{"dynamic", "ShowDynamicFragmentActivity"}, {"online", "NearbyActivity"},
                {"conversation", "ConversationActivity"}, {"mine", "MyInfoActivity"}};
        for (String[] tab : expected) {
            TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tab[0]);
            assertNotNull(tab[0], spec);
            assertEquals(".activity." + tab[1], shadowOf(spec).getContentAsIntent().getComponent().getShortClassName());
        }
        // The first tab, "dynamic", is the one selected on arrival.
        assertEquals("dynamic", tabHost.getCurrentTabTag());
        screenshot(tabs, "start-main-tabs");
    }

    /** The first tab's screen, as the main tabs show it after the splash. */
    private static Activity startToFirstTab() {
        open(launcherIntent());
        run(2500);
        // Discards the splash's own started intents so a test's later drain sees only screens
        // started from the tab.
        startedScreens();
        // The main tabs are opened directly and switched to "dynamic"; the resume of the returned
        // screen is what talks to the server.
        return openTab(open(new Intent(app(), MainTabActivity.class)), "dynamic");
    }

    @Test
    public void resumeReportsTheLocationAndThePushClientIdToTheServer() {
        UserInfo user = registerAndSave("13800000002", "小红");
        locate(22.54, 113.95, "广东省", "深圳市");
        AppPaths.initialized = false; // the app comes to the foreground

        startToFirstTab();
        run(2000);
        JSONObject stored = server.user(user.getUserID());
        // The stored province and city lack the 省 and 市 suffixes passed to locate; the coordinate
        // is stored longitude first, so 22.54 and 113.95 become "113.95,22.54".
        assertEquals("广东", stored.getString("LocProvince"));
        assertEquals("深圳", stored.getString("LocCity"));
        assertEquals("113.95,22.54", stored.getString("Coordinate"));
        assertEquals(PushManager.getInstance().getClientid(app()), stored.getString("GtClientID"));
        // PicPress reads as 60 after the resume, where 0 would mean it was never written.
        assertEquals(60, app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("PicPress", 0));
    }

    @Test
    public void resumeWithAUserTheServerDoesNotKnowLogsOut() {
        SharedPreferences userinfo = app().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // An ID the test server never registered; commit writes synchronously, so the values are
        // in place before the screen reads them.
        userinfo.edit().putInt("UserID", 99999).putString("UserSecret", "gone").commit();
        AppPaths.initialized = false;
        startToFirstTab();
        run(2000);
        assertTrue(startedScreens().contains(".activity.LoginOrRegisterActivity"));
        // Logging out resets the saved UserID to the default 0.
        assertEquals(0, userinfo.getInt("UserID", 0));
    }
}
