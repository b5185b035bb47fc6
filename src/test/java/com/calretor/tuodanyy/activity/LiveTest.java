/*
 * Drives the live-streaming screens against the test server: a host starts LiveActivity from the
 * dynamics popup, a chat or directly, and a viewer enters through a profile. Checks cover both the
 * screens and the server's recorded state. Other users' actions are simulated with WebApi calls or
 * by posting group chat messages through relay, then run gives the app time to react. said, lids
 * and room read the server's "messages" and "lives" state, and grid finds the gift grid inside a
 * popup.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.bean.LiveCreateInfo;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: going live from the dynamics tab or a chat, and watching a live from a profile. */
public class LiveTest extends AppTestBase {

    /** Going live asks for camera and microphone. */
    @Before
    public void device() {
        // Runs before every test in this class.
        prepareDevice();
    }

    /** What another user's phone sends in the live room, through the chat relay. */
    private static void sendFrom(UserInfo user, String group, String lid) throws Exception {
        // The relay body is itself a JSON string: a group text message whose attributes carry the
        // LID kind and the sender's UserID as strings.
        relay("chat/send", "from", "" + user.getUserID(), "to", group, "chatType", "group", "body",
                JSONObject.toJSONString(JSONObject.parseObject("{type:'TXT',chatType:'GroupChat',body:{text:'来了'}}")
                .fluentPut("attributes", new JSONObject().fluentPut("LID", lid).fluentPut("UserID", "" + user.getUserID()))));
    }

    /** The attributes of the messages the relay passed in the group, oldest first. */
    private static List<JSONObject> said(String group, UserInfo from) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Each relay record has "to", "from" and the serialized "body", and is filtered here by
        // group and by the sender's ID as a string.
        for (Object o : (JSONArray) server.state("messages")) {
            JSONObject m = (JSONObject) o;
            if (group.equals(m.getString("to")) && m.getString("from").equals("" + from.getUserID())) {
                JSONObject body = JSONObject.parseObject(m.getString("body"));
                // The attributes come from a fresh parse of each body, with the text added, so
                // tests can check both the kind and the words.
                out.add(body.getJSONObject("attributes").fluentPut("text", body.getJSONObject("body").getString("text")));
            }
        }
        return out;
    }

    /** The kinds (LID) of what a user said in the group, in order of kind (messages are sent in parallel). */
    private static String lids(String group, UserInfo from) throws Exception {
        List<Integer> kinds = new ArrayList<>();
        for (JSONObject m : said(group, from)) {
            kinds.add(m.getIntValue("LID"));
        }
        // Sorting makes the result independent of send order, while duplicates stay; for example,
        // three kinds give "[0, 1, 2]".
        java.util.Collections.sort(kinds);
        return kinds.toString();
    }

    /** The server's live room where key has the value (the last one). */
    private static JSONObject room(String key, int value) throws Exception {
        JSONObject found = null;
        for (Object o : (JSONArray) server.state("lives")) {
            // Keeps the last matching room, so a later room replaces an earlier one. If none
            // matches, null is returned.
            found = ((JSONObject) o).getIntValue(key) == value ? (JSONObject) o : found;
        }
        return found;
    }

    private static GridView grid(View v) {
        // A depth-first search that stops descending at a GridView and returns the first one found
        // in child order, or null if there is none.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof GridView) && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return v instanceof GridView ? (GridView) v : null;
    }

    /** The viewer's way in: the host's profile shows the live entry, which opens the live room. */
    private static Activity watch(UserInfo host) {
        // Opens the host's profile directly with PersonID, the same extra the find screens send.
        Activity profile = open(new Intent(app(), UserInfoActivity.class).putExtra("PersonID", host.getUserID()));
        run(1500);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_live).getVisibility());
        profile.findViewById(R.id.ll_live).performClick();
        run(1000);
        Intent intent = nextStarted();
        // The profile's live entry sends Live_type 2, where the host paths below send 1.
        assertEquals(2, intent.getIntExtra("Live_type", 0));
        Activity live = open(intent);
        run(1500);
        return live;
    }

    private static void giveGift(Activity live, int index) {
        live.findViewById(R.id.iv_live_gift).performClick();
        run(300);
        GridView gifts = grid(shadowOf(app()).getLatestPopupWindow().getContentView());
        // The item view is the grid child at index, so that cell must be laid out on screen.
        gifts.performItemClick(gifts.getChildAt(index), index, index);
        popup(R.id.btn_send_gift).performClick();
        run(1500);
    }

    @Test
    public void hostGoesLiveFromTheDynamicsTabAndEndsWithTheServersFigures() throws Exception {
        UserInfo viewer = registerAndSave("13800001801", "观众");
        UserInfo host = registerAndSave("13800001802", "主播");
        Activity dynamic = openTab("dynamic");
        dynamic.findViewById(R.id.toolbar_iv_right).performClick();
        View liveRow = popup(R.id.ll_live);
        assertEquals(View.VISIBLE, liveRow.getVisibility());
        liveRow.performClick();
        run(300);
        Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("Live_type", 0));
        // Keeps the controller so the lifecycle can be stepped to destroy at the end of the test.
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        LiveActivity live = controller.get();
        type(live, R.id.et_title, "今晚聊聊");
        live.findViewById(R.id.btn_start_live).performClick();
        run(1500);
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_live_panel).getVisibility());
        JSONObject room = room("UserID", host.getUserID());
        assertEquals("今晚聊聊", room.getString("Title"));
        // The start sets a heartbeat time on the server's room.
        assertTrue("heartbeat", room.getLongValue("LastHeart") > 0);
        // HChatID is the group that viewers' and the host's live messages go through.
        String group = room.getString("HChatID");
        live.findViewById(R.id.iv_live_song).performClick();
        assertEquals(1, nextStarted().getIntExtra("TypeId", 0));

        // A viewer comes in and gives a rose: the host sees the count; the server tells the charm.
        WebApi.enterLive(viewer.getUserID(), room.getIntValue("ChatID"));
        sendFrom(viewer, group, "1");
        // A resultCode of 1 means the gift was accepted.
        assertEquals(1, WebApi.sendLiveGift(viewer.getUserID(), room.getIntValue("ChatID"), 1).resultCode);
        run(2000);
        assertEquals("1人在看", text(live, R.id.tv_live_count));

        live.findViewById(R.id.iv_live_close).performClick();
        // Confirms the end-of-live dialog that the close button raises.
        confirm();
        Intent finish = nextStarted();
        assertEquals(1, finish.getIntExtra("UserView", 0));
        // The finish intent carries the server's view count and total charm, which the summary
        // shows as "↑1".
        assertEquals(1, finish.getIntExtra("Total_charm", 0));
        Activity summary = open(finish);
        assertEquals("↑1", text(summary, R.id.tv_curr_charm));
        assertTrue(live.isFinishing());
        // Open drops to 0 once the host ends the live.
        assertEquals(0, room("ChatID", room.getIntValue("ChatID")).getIntValue("Open"));
        // The host sends only kind 7 to the group when ending.
        assertEquals("the viewers are told the live ended", "[7]", lids(group, host));

        // The publish stops for good: it is not restarted, so the host says nothing more.
        controller.pause().stop().destroy();
        run(1000);
        assertEquals("[7]", lids(group, host));
        assertNull(nextStarted());
    }

    @Test
    public void viewerWatchesFromAProfileLikesChatsSendsFlyWordsAndGiftsAndLeaves() throws Exception {
        UserInfo host = registerAndSave("13800001811", "主播");
        // The room is made on the server first, and the viewer registers after the host as the
        // account that watches.
        LiveCreateInfo created = WebApi.addLive(host.getUserID(), 0, "一起聊").getInfo();
        UserInfo viewer = registerAndSave("13800001812", "观众");
        mainTabs();
        Activity live = watch(host);
        assertTrue(room("ChatID", created.getChatID()).getJSONArray("Viewers").contains(viewer.getUserID()));
        long now = android.os.SystemClock.uptimeMillis();
        // A tap on the live screen, which accounts for the like kind among the final kinds.
        live.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        live.findViewById(R.id.iv_live_reply).performClick();
        type(live, R.id.et_sendmsg, "你好主播");
        live.findViewById(R.id.btn_send).performClick();
        // Switches the input to fly words, so this second send is charged gold, unlike the plain
        // chat before it.
        live.findViewById(R.id.iv_danmu).performClick();
        type(live, R.id.et_sendmsg, "弹幕来了");
        live.findViewById(R.id.btn_send).performClick();
        run(1000);
        // Gold starts at 100, as the short-of-gold test checks, so one fly word leaves 99.
        assertEquals("a fly word costs a gold", 99, server.user(viewer.getUserID()).getIntValue("Gold"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_live_gift).getVisibility());
        giveGift(live, 0);
        // Gift 0 costs one more gold, 99 to 98, and adds 1 to the host's charm.
        assertEquals(98, server.user(viewer.getUserID()).getIntValue("Gold"));
        assertEquals(app().getString(R.string.live_gold, "98"), shown(popup(R.id.tv_gold), R.id.tv_gold));
        assertEquals(1, server.user(host.getUserID()).getIntValue("Charm"));

        // The back key leaves the room, removing the viewer from the server's Viewers.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(1000);
        assertTrue(live.isFinishing());
        assertFalse(room("ChatID", created.getChatID()).getJSONArray("Viewers").contains(viewer.getUserID()));
        // chat, enter, like, fly word, gift, leave, and the server's charm notice
        assertEquals("[0, 1, 2, 4, 5, 6, 99]", lids(created.getHChatID(), viewer));
        assertTrue(said(created.getHChatID(), viewer).toString().contains("你好主播"));
    }

    @Test
    public void hostPutsAViewerOutThroughTheAdminPanel() throws Exception {
        UserInfo viewer = registerAndSave("13800001831", "观众");
        UserInfo host = registerAndSave("13800001832", "主播");
        mainTabs();
        // Started directly with Live_type 1 and no title typed.
        LiveActivity live = open(new Intent(app(), LiveActivity.class).putExtra("Live_type", 1));
        live.findViewById(R.id.btn_start_live).performClick();
        run(1500);
        JSONObject room = room("UserID", host.getUserID());
        WebApi.enterLive(viewer.getUserID(), room.getIntValue("ChatID"));
        sendFrom(viewer, room.getString("HChatID"), "1");
        run(1500);

        ((ViewGroup) ((ViewGroup) live.findViewById(R.id.hlv_visitor)).getChildAt(0)).getChildAt(0).performClick();
        run(1000);
        View admin = popup(R.id.tv_live_admin);
        assertEquals(View.VISIBLE, admin.getVisibility());
        admin.performClick();
        popup(R.id.ll_kick).performClick();
        run(1000);
        assertFalse(room("ChatID", room.getIntValue("ChatID")).getJSONArray("Viewers").contains(viewer.getUserID()));
        // The kick is the first message the host said in the group, with TID "1" and the target's
        // ID in UID.
        JSONObject kick = said(room.getString("HChatID"), host).get(0);
        assertEquals("1", kick.getString("TID"));
        assertEquals("" + viewer.getUserID(), kick.getString("UID"));
    }

    @Test
    public void viewerShortOfGoldPutOutOrLeftByTheHostIsToldAndLeaves() throws Exception {
        UserInfo host = registerAndSave("13800001841", "主播");
        LiveCreateInfo created = WebApi.addLive(host.getUserID(), 0, "").getInfo();
        UserInfo viewer = registerAndSave("13800001842", "观众");
        mainTabs();
        Activity live = watch(host);
        // The ring costs 520 gold: the panel asks to recharge and nothing is charged or said.
        giveGift(live, 2);
        // Gift index 2 is out of reach, so the short-of-gold dialog shows.
        assertEquals(app().getString(R.string.dialog_live_gold_short), dialogMessage());
        assertEquals(100, server.user(viewer.getUserID()).getIntValue("Gold"));
        // Only the enter message was sent, so the failed gift added no kind.
        assertEquals("[1]", lids(created.getHChatID(), viewer));
        assertEquals("a viewer may not put anyone out", -1, WebApi.liveAdmin(viewer.getUserID(), created.getChatID(), host.getUserID(), 4).resultCode);
        // The host's admin action on the viewer succeeds with 1, and run lets the viewer's app get
        // the kick dialog.
        assertEquals(1, WebApi.liveAdmin(host.getUserID(), created.getChatID(), viewer.getUserID(), 3).resultCode);
        run(1500);
        assertEquals(app().getString(R.string.dialog_member_kick), dialogMessage());
        confirm();
        assertTrue(live.isFinishing());

        // Re-enters the same room for the second way out.
        live = watch(host);
        // The host leaving from the server side makes the viewer's app show the host-left dialog.
        WebApi.exitLive(host.getUserID(), created.getChatID());
        run(1500);
        assertEquals(app().getString(R.string.dialog_live_hoster_leave), dialogMessage());
        confirm();
        assertTrue(live.isFinishing());
    }

    @Test
    public void aLiveFromAChatIsForThePeerAlone() throws Exception {
        UserInfo peer = registerAndSave("13800001851", "朋友");
        UserInfo host = registerAndSave("13800001852", "主播");
        mainTabs();
        Activity chat = open(new Intent(app(), ChatActivity.class)
                .putExtra("userId", "" + peer.getUserID()).putExtra("NickName", "朋友"));
        run(1000);
        chat.findViewById(R.id.btn_live).performClick();
        run(300);
        Intent intent;
        // Skips started intents until the LiveActivity one. If none is left, nextStarted returns
        // null and the loop fails on it.
        while (!(intent = nextStarted()).getComponent().getClassName().equals(LiveActivity.class.getName())) {
        }
        // Live_for 1 marks a live started from a chat.
        assertEquals(1, intent.getIntExtra("Live_for", 0));
        Activity live = open(intent);
        // The share button is hidden for a live meant for one peer.
        assertEquals(View.GONE, live.findViewById(R.id.iv_live_share).getVisibility());
        live.findViewById(R.id.btn_start_live).performClick();
        run(1500);
        JSONObject room = room("UserID", host.getUserID());
        // The server stores the peer as TargetID, and the peer's own query sees live type 1.
        assertEquals(peer.getUserID(), room.getIntValue("TargetID"));
        assertEquals(1, WebApi.getLiveInfo(peer.getUserID(), room.getIntValue("ChatID")).getInfo().getLiveType());
    }
}
