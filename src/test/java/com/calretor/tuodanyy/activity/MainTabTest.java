package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.HttpUtil;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the main tabs, the unread badge, BACK and the group listener. */
public class MainTabTest extends AppTestBase {

    /** The main tabs as the splash opens them for a saved user. */
    static MainTabActivity startMainTabs() {
        open(launcherIntent());
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            run(200);
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent().getClassName().equals(MainTabActivity.class.getName())) {
                    return showTabs(intent);
                }
            }
        }
        throw new AssertionError("the main tabs did not open");
    }

    private static MainTabActivity showTabs(Intent intent) {
        MainTabActivity tabs = open(intent);
        // Robolectric's TabHost adds no indicators: add the label views a real one has.
        for (int label : new int[]{R.string.dynamic, R.string.online, R.string.conversation, R.string.mine}) {
            TextView title = new TextView(tabs);
            title.setId(android.R.id.title);
            title.setText(label);
            FrameLayout indicator = new FrameLayout(tabs);
            indicator.addView(title);
            tabs.getTabWidget().addView(indicator);
        }
        run(1000);
        return tabs;
    }

    /** Opens a tab's screen as the tab host would. */
    static Activity openTab(MainTabActivity tabs, String tag) {
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag(tag);
        return open(shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent());
    }

    /** Another user sends a message through the chat relay. */
    static void relay(UserInfo from, UserInfo to, String message) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("from", "" + from.getUserID());
        form.put("to", "" + to.getUserID());
        form.put("chatType", "single");
        form.put("body", message);
        HttpUtil.httpPost(server.baseUrl() + "chat/send", form);
    }

    private static String badge(MainTabActivity tabs) {
        TextView title = tabs.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title);
        return title.getText().toString();
    }

    @Test
    public void aChatMessageRaisesTheBadgeAndReadingItClearsIt() throws Exception {
        UserInfo other = registerAndSave("13800001102", "小红");
        UserInfo me = registerAndSave("13800001101", "阿明");
        MainTabActivity tabs = startMainTabs();
        assertEquals("消息", badge(tabs));
        relay(other, me, "{\"type\":\"TXT\",\"body\":{\"text\":\"你好\"}}");
        run(2000);
        assertEquals("消息(1)", badge(tabs));

        ConversationActivity conversations = (ConversationActivity) openTab(tabs, "conversation");
        run(1500);
        ListView list = conversations.findViewById(R.id.lv_conversation);
        list.performItemClick(null, 2, 0);
        ChatActivity chat = (ChatActivity) open(nextStarted());
        run(500);
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(1000);
        assertEquals("消息", badge(tabs));
    }

    @Test
    public void backKeepsTheTabsAndTheGroupListenerIsSetUpOnce() throws Exception {
        UserInfo other = registerAndSave("13800001104", "小兰");
        UserInfo me = registerAndSave("13800001103", "阿强");
        MainTabActivity tabs = startMainTabs();
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(tabs.isFinishing());

        // The tabs open a second time (as after logging in again): a group invite still counts once.
        tabs.finish();
        showTabs(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        relay(other, me, "{\"type\":\"CMD\",\"body\":{\"action\":\"invite\"},\"attributes\":{\"Face\":\"\","
                + "\"Name\":\"小兰\",\"InviteID\":\"" + other.getUserID() + "\",\"InviteWord\":\"来玩\",\"GroupID\":\"100001\"}}");
        run(2000);
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE)
                .getInt(PreferenceKeys.keyNotiCount, 0));
    }
}
