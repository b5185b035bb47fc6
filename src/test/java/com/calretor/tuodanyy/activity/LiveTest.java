package com.calretor.tuodanyy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.HttpUtil;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.LiveCreateInfo;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: going live from the dynamics tab or a chat, and watching a live from a profile. */
public class LiveTest extends AppTestBase {

    /** Logs the saved user in (the main tabs log in to chat) and grants what going live asks for. */
    private static Activity mainTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity tabs = open(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        run(1000);
        while (nextStarted() != null) {
        }
        return tabs;
    }

    /** What another user's phone sends in the live room: a text message with the app's attributes, through the chat relay. */
    private static void sendFrom(int user, String group, String text, String... attributes) throws Exception {
        JSONObject attrs = new JSONObject();
        for (int i = 0; i < attributes.length; i += 2) {
            attrs.put(attributes[i], attributes[i + 1]);
        }
        Map<String, String> form = new HashMap<>();
        form.put("from", "" + user);
        form.put("to", group);
        form.put("chatType", "group");
        form.put("body", new JSONObject().fluentPut("type", "TXT").fluentPut("chatType", "GroupChat")
                .fluentPut("attributes", attrs).fluentPut("body", new JSONObject().fluentPut("text", text)).toJSONString());
        HttpUtil.httpPost(server.baseUrl() + "chat/send", form);
    }

    /** The messages the relay passed to the group, as {from, attributes, text}. */
    private static JSONArray groupMessages(String group) throws Exception {
        JSONArray out = new JSONArray();
        for (Object o : (JSONArray) server.state("messages")) {
            JSONObject m = (JSONObject) o;
            if (group.equals(m.getString("to"))) {
                JSONObject body = JSONObject.parseObject(m.getString("body"));
                out.add(new JSONObject().fluentPut("from", m.getString("from"))
                        .fluentPut("attributes", body.getJSONObject("attributes")).fluentPut("text", body.getJSONObject("body").getString("text")));
            }
        }
        return out;
    }

    private static boolean hasMessage(JSONArray messages, String from, String lid) {
        for (Object o : messages) {
            JSONObject m = (JSONObject) o;
            if ((from == null || from.equals(m.getString("from"))) && lid.equals(m.getJSONObject("attributes").getString("LID"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject room(int chatId) throws Exception {
        return find((JSONArray) server.state("lives"), "ChatID", chatId);
    }

    private static JSONObject roomOf(UserInfo host) throws Exception {
        return find((JSONArray) server.state("lives"), "UserID", host.getUserID());
    }

    private static JSONObject find(JSONArray list, String key, int value) {
        for (Object o : list) {
            if (((JSONObject) o).getIntValue(key) == value) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static int gold(int userId) throws Exception {
        return ((JSONObject) server.state("users")).getJSONObject("" + userId).getIntValue("Gold");
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static GridView firstGrid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView grid = firstGrid(((ViewGroup) v).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    /** The viewer's way in: the host's profile shows the live entry, which opens the live room. */
    private static Activity watch(UserInfo host) {
        Activity profile = open(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("PersonID", host.getUserID()));
        run(1500);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_live).getVisibility());
        profile.findViewById(R.id.ll_live).performClick();
        run(1000);
        Intent intent = nextStarted();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("Live_type", 0));
        Activity live = open(intent);
        run(1500);
        return live;
    }

    @Test
    public void hostGoesLiveFromTheDynamicsTabAndEndsWithTheServersFigures() throws Exception {
        UserInfo viewer = registerAndSave("13800001801", "观众");
        UserInfo host = registerAndSave("13800001802", "主播");
        Activity tabs = mainTabs();
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        Activity dynamic = open(shadowOf(shadowOf(tabHost).getSpecByTag("dynamic")).getContentAsIntent());
        dynamic.findViewById(R.id.toolbar_iv_right).performClick();
        View liveRow = latestPopup().getContentView().findViewById(R.id.ll_live);
        assertEquals(View.VISIBLE, liveRow.getVisibility());
        liveRow.performClick();
        run(300);
        Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("Live_type", 0));
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        LiveActivity live = controller.get();
        ((EditText) live.findViewById(R.id.et_title)).setText("今晚聊聊");
        live.findViewById(R.id.btn_start_live).performClick();
        run(1500);
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_live_panel).getVisibility());
        JSONObject room = roomOf(host);
        assertEquals("今晚聊聊", room.getString("Title"));
        assertEquals(host.getUserID(), room.getIntValue("UserID"));
        assertTrue("heartbeat", room.getLongValue("LastHeart") > 0);
        String group = room.getString("HChatID");

        // The song icon opens the music search for a live.
        live.findViewById(R.id.iv_live_song).performClick();
        assertEquals(1, nextStarted().getIntExtra("TypeId", 0));

        // A viewer comes in and gives a rose: the host sees the count; the server tells the charm.
        WebApi.enterLive(viewer.getUserID(), room.getIntValue("ChatID"));
        sendFrom(viewer.getUserID(), group, "观众 进入了直播间", "LID", "1", "UserID", "" + viewer.getUserID(), "NickName", "观众");
        assertEquals(1, WebApi.sendLiveGift(viewer.getUserID(), room.getIntValue("ChatID"), 1).resultCode);
        run(2000);
        assertEquals("1人在看", ((TextView) live.findViewById(R.id.tv_live_count)).getText().toString());

        live.findViewById(R.id.iv_live_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);
        Intent finish = nextStarted();
        assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(1, finish.getIntExtra("UserView", 0));
        assertEquals(1, finish.getIntExtra("Total_charm", 0));
        assertEquals(1, finish.getIntExtra("Curr_charm", 0));
        Activity summary = open(finish);
        assertEquals("↑1", ((TextView) summary.findViewById(R.id.tv_curr_charm)).getText().toString());
        assertTrue(live.isFinishing());
        assertEquals(0, room(room.getIntValue("ChatID")).getIntValue("Open"));
        assertTrue("the viewers are told the live ended", hasMessage(groupMessages(group), "" + host.getUserID(), "7"));

        // Ending stops the publish for good: it is not restarted, so the host sends nothing more.
        controller.pause().stop().destroy();
        run(1000);
        JSONArray messages = groupMessages(group);
        assertEquals("7", messages.getJSONObject(messages.size() - 1).getJSONObject("attributes").getString("LID"));
        assertEquals(null, nextStarted());
    }

    @Test
    public void viewerWatchesFromAProfileChatsLikesGivesAGiftAndLeaves() throws Exception {
        UserInfo host = registerAndSave("13800001811", "主播");
        LiveCreateInfo created = WebApi.addLive(host.getUserID(), 0, "一起聊").getInfo();
        UserInfo viewer = registerAndSave("13800001812", "观众");
        mainTabs();
        Activity live = watch(host);
        String group = created.getHChatID();
        assertTrue(room(created.getChatID()).getJSONArray("Viewers").contains(viewer.getUserID()));

        long now = android.os.SystemClock.uptimeMillis();
        live.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        live.findViewById(R.id.iv_live_reply).performClick();
        ((EditText) live.findViewById(R.id.et_sendmsg)).setText("你好主播");
        live.findViewById(R.id.btn_send).performClick();

        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_live_gift).getVisibility());
        live.findViewById(R.id.iv_live_gift).performClick();
        run(300);
        View panel = latestPopup().getContentView();
        GridView gifts = firstGrid(panel);
        assertEquals(3, gifts.getCount());
        gifts.performItemClick(gifts.getChildAt(0), 0, 0);
        panel.findViewById(R.id.btn_send_gift).performClick();
        run(1500);
        assertEquals(99, gold(viewer.getUserID()));
        assertEquals(1, ((JSONObject) server.state("users")).getJSONObject("" + host.getUserID()).getIntValue("Charm"));

        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(1000);
        assertTrue(live.isFinishing());
        assertFalse(room(created.getChatID()).getJSONArray("Viewers").contains(viewer.getUserID()));
        JSONArray messages = groupMessages(group);
        String me = "" + viewer.getUserID();
        for (String lid : new String[]{"1", "0", "2", "5", "6"}) {
            assertTrue("LID " + lid + " in " + messages, hasMessage(messages, me, lid));
        }
        assertTrue(messages.toJSONString().contains("你好主播"));
    }

    @Test
    public void flyWordsCostGoldAndAGiftBeyondTheGoldIsNotSent() throws Exception {
        UserInfo host = registerAndSave("13800001821", "主播");
        LiveCreateInfo created = WebApi.addLive(host.getUserID(), 0, "").getInfo();
        UserInfo viewer = registerAndSave("13800001822", "观众");
        mainTabs();
        Activity live = watch(host);
        live.findViewById(R.id.iv_danmu).performClick();
        ((EditText) live.findViewById(R.id.et_sendmsg)).setText("弹幕来了");
        live.findViewById(R.id.btn_send).performClick();
        run(1500);
        assertEquals(99, gold(viewer.getUserID()));
        assertTrue(hasMessage(groupMessages(created.getHChatID()), "" + viewer.getUserID(), "4"));

        // The ring costs 520 gold: the panel asks to recharge and nothing is charged.
        live.findViewById(R.id.iv_live_gift).performClick();
        run(300);
        View panel = latestPopup().getContentView();
        GridView gifts = firstGrid(panel);
        gifts.performItemClick(gifts.getChildAt(2), 2, 2);
        panel.findViewById(R.id.btn_send_gift).performClick();
        run(1000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_live_gold_short),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(99, gold(viewer.getUserID()));
        assertFalse(hasMessage(groupMessages(created.getHChatID()), "" + viewer.getUserID(), "5"));
    }

    @Test
    public void hostPutsAViewerOutThroughTheAdminPanel() throws Exception {
        UserInfo viewer = registerAndSave("13800001831", "观众");
        UserInfo host = registerAndSave("13800001832", "主播");
        mainTabs();
        LiveActivity live = open(new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("Live_type", 1));
        live.findViewById(R.id.btn_start_live).performClick();
        run(1500);
        JSONObject room = roomOf(host);
        WebApi.enterLive(viewer.getUserID(), room.getIntValue("ChatID"));
        sendFrom(viewer.getUserID(), room.getString("HChatID"), "来了", "LID", "1", "UserID", "" + viewer.getUserID());
        run(1500);

        ViewGroup visitors = (ViewGroup) ((ViewGroup) live.findViewById(R.id.hlv_visitor)).getChildAt(0);
        visitors.getChildAt(0).performClick();
        run(1000);
        View admin = latestPopup().getContentView().findViewById(R.id.tv_live_admin);
        assertEquals(View.VISIBLE, admin.getVisibility());
        admin.performClick();
        latestPopup().getContentView().findViewById(R.id.ll_kick).performClick();
        run(1000);
        assertFalse(room(room.getIntValue("ChatID")).getJSONArray("Viewers").contains(viewer.getUserID()));
        JSONObject kick = find(groupMessages(room.getString("HChatID")), "from", host.getUserID());
        assertEquals("1", kick.getJSONObject("attributes").getString("TID"));
        assertEquals("" + viewer.getUserID(), kick.getJSONObject("attributes").getString("UID"));
    }

    @Test
    public void viewerPutOutOrLeftByTheHostIsToldAndLeaves() throws Exception {
        UserInfo host = registerAndSave("13800001841", "主播");
        LiveCreateInfo created = WebApi.addLive(host.getUserID(), 0, "").getInfo();
        UserInfo viewer = registerAndSave("13800001842", "观众");
        mainTabs();
        Activity live = watch(host);
        // A viewer may not put anyone out.
        assertEquals(-1, WebApi.liveAdmin(viewer.getUserID(), created.getChatID(), host.getUserID(), 4).resultCode);
        assertEquals(1, WebApi.liveAdmin(host.getUserID(), created.getChatID(), viewer.getUserID(), 3).resultCode);
        run(1500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_member_kick),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(live.isFinishing());

        live = watch(host);
        WebApi.exitLive(host.getUserID(), created.getChatID());
        run(1500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_live_hoster_leave),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(live.isFinishing());
    }

    @Test
    public void aLiveFromAChatIsForThePeerAlone() throws Exception {
        UserInfo peer = registerAndSave("13800001851", "朋友");
        UserInfo host = registerAndSave("13800001852", "主播");
        mainTabs();
        Activity chat = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", "" + peer.getUserID()).putExtra("NickName", "朋友"));
        run(1000);
        chat.findViewById(R.id.btn_live).performClick();
        run(300);
        Intent intent = nextStarted();
        while (intent != null && !intent.getComponent().getClassName().equals(LiveActivity.class.getName())) {
            intent = nextStarted();
        }
        assertEquals(1, intent.getIntExtra("Live_for", 0));
        Activity live = open(intent);
        assertEquals(View.GONE, live.findViewById(R.id.iv_live_share).getVisibility());
        live.findViewById(R.id.btn_start_live).performClick();
        run(1500);
        JSONObject room = roomOf(host);
        assertEquals(peer.getUserID(), room.getIntValue("TargetID"));
        assertEquals(1, WebApi.getLiveInfo(peer.getUserID(), room.getIntValue("ChatID")).getInfo().getLiveType());
    }
}
