/*
 * Checks the main tab screen. The conversation tab label carries the unread count, BACK leaves the
 * tabs open, and opening the tabs a second time still counts a group invite only once. showTabs
 * adds the label views that the tab widget lacks under Robolectric, so that badge can read the
 * third tab's title. Each test registers two accounts, and chatFrom sends from the first to the
 * second, the one in use in the app.
 */
package com.calretor.tuodanyy.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.application.PreferenceKeys;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 6: the main tabs, the unread badge, BACK and the group listener. */
public class MainTabTest extends AppTestBase {

    /** The main tabs with the label views a real tab host has (Robolectric's adds no indicators). */
    private static MainTabActivity showTabs(MainTabActivity tabs) {
        // The four labels follow tab order, so index 2 in badge is the conversation tab; each
        // indicator holds a title view with android.R.id.title, the id the badge lookup searches
        // for.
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

    private static String badge(MainTabActivity tabs) {
        // Index 2 is the third indicator added by showTabs; its text is the label with the unread
        // count appended, for example "(1)" after one message.
        TextView title = tabs.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title);
        return title.getText().toString();
    }

    @Test
    public void aChatMessageRaisesTheBadgeAndReadingItClearsIt() throws Exception {
        UserInfo other = registerAndSave("13800001102", "小红");
        UserInfo me = registerAndSave("13800001101", "阿明");
        MainTabActivity tabs = showTabs((MainTabActivity) startApp());
        assertEquals("消息", badge(tabs));
        chatFrom(other, me, "{\"type\":\"TXT\",\"body\":{\"text\":\"你好\"}}");
        run(2000);
        assertEquals("消息(1)", badge(tabs));

        ConversationActivity conversations = (ConversationActivity) openTab(tabs, "conversation");
        ListView list = conversations.findViewById(R.id.lv_conversation);
        // Position 2 taps a conversation row; no row view is passed, so the list's listener works
        // from the position alone.
        list.performItemClick(null, 2, 0);
        ChatActivity chat = (ChatActivity) open(nextStarted());
        run(500);
        // BACK from the chat returns to the tabs, which must recount unread messages and drop the
        // count from the label.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(1000);
        assertEquals("消息", badge(tabs));
    }

    @Test
    public void backKeepsTheTabsAndTheGroupListenerIsSetUpOnce() throws Exception {
        UserInfo other = registerAndSave("13800001104", "小兰");
        UserInfo me = registerAndSave("13800001103", "阿强");
        MainTabActivity tabs = showTabs((MainTabActivity) startApp());
        // Both the down and the up events are dispatched, so a handler on either one sees a
        // complete BACK press.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(tabs.isFinishing());

        // The tabs open a second time (as after logging in again): a group invite still counts once.
        tabs.finish();
        showTabs(open(new Intent(app(), MainTabActivity.class)));
        // If the group listener were registered again by the second tab activity, this CMD invite
        // would be counted twice and keyNotiCount would read 2.
        chatFrom(other, me, "{\"type\":\"CMD\",\"body\":{\"action\":\"invite\"},\"attributes\":{\"Face\":\"\","
                + "\"Name\":\"小兰\",\"InviteID\":\"" + other.getUserID() + "\",\"InviteWord\":\"来玩\",\"GroupID\":\"100001\"}}");
        run(2000);
        // keyNotiCount in the shared_key_setting preferences holds the pending notice count; the 0
        // default applies when the key is absent.
        assertEquals(1, app().getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE)
                .getInt(PreferenceKeys.keyNotiCount, 0));
    }
}
