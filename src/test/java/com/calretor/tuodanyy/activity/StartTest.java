package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TabHost;

import com.calretor.tuodanyy.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the splash fetches the server stamp and opens login-or-register or the main tabs. */
public class StartTest extends AppTestBase {

    private static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = nextStarted()) != null) {
            names.add(intent.getComponent().getShortClassName());
        }
        return names;
    }

    @Test
    public void freshStartOpensLoginOrRegisterWithTheServerStamp() {
        open(launcherIntent());
        run(2500);
        List<String> screens = startedScreens();
        assertTrue(screens.toString(), screens.contains(".activity.LoginOrRegisterActivity"));
        // The seed has a guide picture, so the guide opens on top.
        assertTrue(screens.toString(), screens.contains(".activity.Guide2Activity"));
        SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        assertEquals(server.baseUrl(), settings.getString("ServerAPIWeb", ""));
        assertTrue(settings.getLong("ServerStamp", 0) > 0);
    }

    @Test
    public void savedUserOpensTheFourMainTabs() {
        registerAndSave("13800000001", "小明");
        open(launcherIntent());
        run(2500);
        List<String> screens = startedScreens();
        assertTrue(screens.toString(), screens.contains(".activity.MainTabActivity"));
        Activity tabs = open(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        run(500);
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        String[][] expected = {{"dynamic", "ShowDynamicFragmentActivity"}, {"online", "NearbyActivity"},
                {"conversation", "ConversationActivity"}, {"mine", "MyInfoActivity"}};
        for (String[] tab : expected) {
            TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tab[0]);
            assertNotNull(tab[0], spec);
            assertEquals(".activity." + tab[1], shadowOf(spec).getContentAsIntent().getComponent().getShortClassName());
        }
        assertEquals("dynamic", tabHost.getCurrentTabTag());
        screenshot(tabs, "start-main-tabs");
    }
}
