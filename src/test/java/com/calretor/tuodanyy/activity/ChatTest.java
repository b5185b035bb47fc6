/*
 * Runs chats between the app's user and a second user whom the test plays through the test
 * server's chat relay. The relay's login, send and poll calls do the other phone's part. start
 * registers both users, opens the main tabs, and waits until the chat client is connected. The
 * fields me and other are set there, and tests reassign other to switch whom the relay speaks as.
 * texts and withText walk a view tree to read or find text, rows picks one kind of view out of a
 * message list, and get downloads a URL's bytes.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.adapter.VoicePlayer;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.database.DbOpenHelper;
import com.calretor.tuodanyy.util.DigestUtil;
import com.easemob.chat.EMChatManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 11 and 19: two users chat, one through the app's screens, the other through the server's chat
 * relay; the emoji store.
 */
public class ChatTest extends AppTestBase {

    /**
     * Set by start. Tests reassign other so that otherSends and otherReceived act as another
     * registered user.
     */
    private UserInfo me, other;

    @Before
    public void device() {
        prepareDevice();
    }

    /** Registers the other user and then me (the app's user), and starts the app up to its main tabs. */
    private Activity start(String phone) {
        // The other user is registered first, so that me, registered last, is the user the app
        // starts with.
        other = registerAndSave(phone + "1", "小红");
        me = registerAndSave(phone + "0", "小明");
        Activity tabs = startApp();
        run(1000);
        // The chat client has to be connected before relay messages can reach the app.
        assertTrue(EMChatManager.getInstance().isConnected());
        return tabs;
    }

    /** Opens the chat from the other user's profile, as its chat button does. */
    private ChatActivity chatFromProfile() {
        // Opens the profile directly by intent with the other user's id.
        Activity profile = open(new Intent(app(), UserInfoActivity.class)
                .putExtra("PersonID", other.getUserID()));
        run(1500);
        profile.findViewById(R.id.fl_start_talk).performClick();
        ChatActivity chat = open(nextStarted());
        run(1500);
        return chat;
    }

    /** The other user logs in to the relay and sends a message of that type and body to me. */
    private JSONObject otherSends(String type, JSONObject body, String... attributes) throws Exception {
        String id = String.valueOf(other.getUserID());
        // Each send logs in first. A code of 1 means the relay accepted the login.
        assertEquals(1, relay("chat/login", "username", id, "password", other.getUserSecret()).getInt("code"));
        JSONObject attrs = new JSONObject().put("NickName", other.getNick());
        // Attributes come in name and value pairs. For example, ("pid", "1", "eid", "b1.png") adds
        // pid=1 and eid=b1.png next to NickName.
        for (int i = 0; i < attributes.length; i += 2) {
            attrs.put(attributes[i], attributes[i + 1]);
        }
        // nanoTime gives each send in a test its own msgId.
        JSONObject msg = new JSONObject().put("type", type).put("msgId", "o" + System.nanoTime())
                .put("attributes", attrs).put("body", body);
        return relay("chat/send", "from", id, "to", String.valueOf(me.getUserID()), "chatType", "single", "body", msg.toString());
    }

    /** The messages of a type that reached the other user through the relay. */
    private List<JSONObject> otherReceived(String type) throws Exception {
        // Polls everything the other user received since 0. Each entry's body is JSON text that
        // holds type, attributes and body.
        JSONArray list = relay("chat/poll", "username", String.valueOf(other.getUserID()), "since", "0").getJSONArray("messages");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject msg = new JSONObject(list.getJSONObject(i).getString("body"));
            if (type.equals(msg.optString("type"))) {
                found.add(msg);
            }
        }
        return found;
    }

    /** Every text a screen shows, in order. */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // isShown is false for a view that is hidden itself or has a hidden ancestor, so text in
        // hidden parts of the tree is skipped.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        // The walk is depth first, parent before children, so the list follows layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static View withText(View view, String text) {
        // Unlike texts, this also matches hidden views. It returns the first match in depth-first
        // order, or null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole response, so the size of what the server serves can be checked.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void twoUsersExchangeATextThroughTheRealScreens() throws Exception {
        Activity tabs = start("1380000002");
        ConversationActivity conversations = (ConversationActivity) openTab(tabs, "conversation");
        // A code of 1 from chat/send means the relay took the message. The run lets the client
        // receive it and the list refresh.
        assertEquals(1, otherSends("TXT", new JSONObject().put("text", "你好")).getInt("code"));
        run(2500);
        // the row: the other user's name from the server, the last text, one unread
        ListView list = conversations.findViewById(R.id.lv_conversation);
        List<String> row = texts(list);
        // The row texts serve as the failure message, so a failure shows what was listed.
        assertTrue(row.toString(), row.contains("小红") && row.contains("你好") && row.contains("1"));

        // Position 2 is the first conversation row, as in the long-press test below.
        list.performItemClick(null, 2, 0);
        Intent intent = nextStarted();
        assertEquals(String.valueOf(other.getUserID()), intent.getStringExtra("userId"));
        ChatActivity chat = open(intent);
        run(1500);
        assertTrue(texts(chat.getMessageList()).contains("你好"));
        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.setText("你好呀");
        // The cursor goes after the third character, the end of 你好呀, so the emoji is inserted
        // there.
        input.setSelection(3);
        // the first emoji of the panel joins the text
        chat.findViewById(R.id.iv_emoticons).performClick();
        run(300);
        // The emoji pager's first page is a grid. Its first cell is built from the adapter and
        // clicked, which adds [微笑] at the cursor.
        android.widget.GridView page = (android.widget.GridView) ((ViewGroup) chat.findViewById(R.id.view_epv)).getChildAt(0);
        page.getAdapter().getView(0, null, page).performClick();
        chat.findViewById(R.id.btn_send).performClick();
        run(1500);
        screenshot(chat, "chat-text");
        List<JSONObject> received = otherReceived("TXT");
        // The other user receives the emoji as its text code, and my nickname travels in the
        // attributes.
        assertEquals("你好呀[微笑]", received.get(0).getJSONObject("body").getString("text"));
        assertEquals("小明", received.get(0).getJSONObject("attributes").getString("NickName"));

        // back to the list: read now
        chat.findViewById(R.id.toolbar_iv_left).performClick();
        run(1500);
        assertFalse(texts(list).contains("1"));
        assertTrue(texts(list).toString(), texts(list).contains("你好呀[微笑]"));
    }

    @Test
    public void conversationListFiltersAndDeletes() throws Exception {
        // A third user is registered before start, so the app's saved user is still me.
        UserInfo third = registerAndSave("13800000039", "阿强");
        Activity tabs = start("1380000003");
        ConversationActivity conversations = (ConversationActivity) openTab(tabs, "conversation");
        otherSends("TXT", new JSONObject().put("text", "在吗"));
        // The second user is kept for the checks below, and other switches to the third user so
        // the next message comes from 阿强.
        UserInfo second = other;
        other = third;
        otherSends("TXT", new JSONObject().put("text", "哈喽"));
        run(2500);
        ListView list = conversations.findViewById(R.id.lv_conversation);
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("小红", "阿强")));

        // A name typed into the query box leaves only that name's row. The empty query then
        // restores both rows.
        type(list, R.id.et_query, "小红");
        run(500);
        assertTrue(texts(list).contains("小红"));
        assertFalse(texts(list).contains("阿强"));
        type(list, R.id.et_query, "");
        run(500);

        // long press the first row (the newest): delete it
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        confirm();
        assertFalse(texts(list).contains("阿强"));
        assertTrue(texts(list).contains("小红"));
        // Deleting removes the conversation from the chat client as well.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(String.valueOf(third.getUserID())));
        conversations.onRefresh();
        run(1500);
        // The refresh does not bring the deleted conversation back, and the other conversation
        // stays in the client.
        assertFalse(texts(list).contains("阿强"));
        assertTrue(EMChatManager.getInstance().getAllConversations().containsKey(String.valueOf(second.getUserID())));
    }

    @Test
    public void voicePictureAndLocationReachTheOtherUser() throws Exception {
        // The device fix is placed near Tiananmen, so the nearest place the location screen picks
        // is 天安门.
        locate(39.9087, 116.3975, "北京市", "北京市");
        start("1380000004");
        ChatActivity chat = chatFromProfile();

        // hold to talk for two seconds
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        recordVoice(chat.findViewById(R.id.btn_press_to_speak));
        // Sending the voice uploads it, and the run lets that finish before the camera is used.
        run(1500);

        // the camera writes its photo where the app asked
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_take_picture).performClick();
        run(300);
        // takePicture writes the photo that the chat sends. Its length is later compared with the
        // downloaded copy.
        File photo = takePicture(chat);

        // the place nearest the device's fix, picked on LocationActivity
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_location).performClick();
        run(300);
        Activity location = open(nextStarted());
        run(2000);
        // The right toolbar button confirms the place. deliver returns the result to the chat,
        // which sends a LOCATION message.
        location.findViewById(R.id.toolbar_tv_right).performClick();
        deliver(chat, location);
        run(2000);
        screenshot(chat, "chat-media");

        // Each sent message reaches the other user with a remoteUrl the server serves.
        JSONObject voice = otherReceived("VOICE").get(0).getJSONObject("body");
        assertTrue(voice.toString(), voice.getInt("length") >= 2);
        assertNotNull(get(voice.getString("remoteUrl")));
        JSONObject image = otherReceived("IMAGE").get(0).getJSONObject("body");
        // The downloaded image is exactly as long as the photo on the device.
        assertEquals(photo.length(), get(image.getString("remoteUrl")).length);
        JSONObject place = otherReceived("LOCATION").get(0).getJSONObject("body");
        assertEquals("天安门", place.getString("address"));
        // The location carries the picked address and a latitude that matches to six places.
        assertEquals(39.908692, place.getDouble("latitude"), 1e-6);
        assertTrue(texts(chat.getMessageList()).contains("天安门"));
    }

    /** The row of the list that shows a view with that id, in message order. */
    private static List<View> rows(ListView list, int id) {
        // Only shown views count, so hidden parts of a row layout add no entries.
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) {
                found.add(view);
            }
        }
        return found;
    }

    /**
     * The taller screen lets all received messages be list children at once, which rows needs
     * because it only reads children.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void picturesPlacesVoiceAndVideoTheOtherSendsOpenTheirViewers() throws Exception {
        // Every media file reports a 2000 ms length, so the shadow player can play the voice
        // message.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        start("1380000005");
        ChatActivity chat = chatFromProfile();
        // The messages point at files that the test server serves from its seed folder.
        String files = server.baseUrl() + "files/seed/";
        otherSends("IMAGE", new JSONObject().put("fileName", "p.png").put("remoteUrl", files + "p.png"));
        otherSends("LOCATION", new JSONObject().put("address", "王府井百货").put("latitude", 39.914129).put("longitude", 116.410877));
        otherSends("VOICE", new JSONObject().put("fileName", "v.amr").put("remoteUrl", files + "v.amr").put("length", 2));
        otherSends("VIDEO", new JSONObject().put("fileName", "m.mp4").put("remoteUrl", files + "m.mp4")
                .put("thumbnailUrl", files + "m.png").put("length", 3).put("fileLength", 4096));
        // A text with pid 1 and eid b1.png is a sticker of pack 1. It is drawn as a picture, the
        // second iv_sendPicture after the image.
        otherSends("TXT", new JSONObject().put("text", "(表情)"), "pid", "1", "eid", "b1.png");
        run(3000);
        ListView list = chat.getMessageList();
        screenshot(chat, "chat-received");

        // a sticker of the store's pack 1 shows its picture, fetched from the server
        assertNotNull(((android.widget.ImageView) rows(list, R.id.iv_sendPicture).get(1)).getDrawable());
        // Tapping the first picture opens the IM gallery at position 0, which then loads the
        // picture.
        rows(list, R.id.iv_sendPicture).get(0).performClick();
        Intent viewer = nextStarted();
        assertEquals(GestureImageByIMActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("position", -1));
        Activity gallery = open(viewer);
        run(1500);
        assertNotNull(((android.widget.ImageView) gallery.findViewById(R.id.image)).getDrawable());

        rows(list, R.id.tv_location).get(0).performClick();
        Intent map = nextStarted();
        // Tapping the location starts the map screen with the message's address and coordinates.
        assertEquals("王府井百货", map.getStringExtra("Address"));
        assertEquals(39.914129, map.getDoubleExtra("Latitude", 0), 1e-6);
        open(map);

        rows(list, R.id.iv_voice).get(0).performClick();
        // Tapping the voice starts VoicePlayer.
        assertTrue(VoicePlayer.playing);

        // the video plays from the file fetched from the relay
        rows(list, R.id.chatting_content_iv).get(0).performClick();
        // Opening the first started screen makes it start the player as a second screen. The
        // player's path names a 4096-byte file, the fileLength that the message declared.
        open(nextStarted());
        Intent player = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(4096, new File(player.getStringExtra("Video_path")).length());

        // long press the video: save it to the phone's album
        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // The album folder is made ahead of time because the save is checked by listing its files.
        camera.mkdirs();
        rows(list, R.id.chatting_content_iv).get(0).performLongClick();
        ContextMenu contextMenu = open(nextStarted());
        // The menu item is found by its label. Its result is delivered back to the chat, which
        // does the saving.
        withText(contextMenu.getWindow().getDecorView(), "保存到相册").performClick();
        deliver(chat, contextMenu);
        run(1500);
        assertEquals(4096, camera.listFiles()[0].length());
    }

    @Test
    public void longPressMenuCopiesAndDeletes() throws Exception {
        start("1380000006");
        ChatActivity chat = chatFromProfile();
        otherSends("TXT", new JSONObject().put("text", "记下这个号码"));
        otherSends("TXT", new JSONObject().put("text", "第二句"));
        run(2000);
        ListView list = chat.getMessageList();
        withText(list, "记下这个号码").performLongClick();
        // The long-press menu is a screen of its own. The chosen item returns as a result to the
        // chat, which puts the text on the clipboard.
        ContextMenu copyMenu = open(nextStarted());
        withText(copyMenu.getWindow().getDecorView(), "复制消息").performClick();
        deliver(chat, copyMenu);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("记下这个号码", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        withText(list, "记下这个号码").performLongClick();
        ContextMenu deleteMenu = open(nextStarted());
        withText(deleteMenu.getWindow().getDecorView(), "删除消息").performClick();
        deliver(chat, deleteMenu);
        run(500);
        assertFalse(texts(list).contains("记下这个号码"));
        assertTrue(texts(list).contains("第二句"));
        // Only the second message remains in the client's stored conversation, not just on screen.
        assertEquals(1, EMChatManager.getInstance().getConversation(String.valueOf(other.getUserID())).getAllMessages().size());
    }

    @Test
    public void aFirstContactIsRefusedOrAcceptedAndABlockedOneCannotChat() throws Exception {
        UserInfo third = registerAndSave("13800000089", "阿强");
        Activity tabs = start("1380000008");
        // Both other users greet me through the server before either chat opens, so each chat
        // starts in the waiting state.
        WebApi.sendUserSay(other.getUserID(), me.getUserID(), "交个朋友吧");
        WebApi.sendUserSay(third.getUserID(), me.getUserID(), "在吗");

        // the greeting waits for an answer: refuse it
        ChatActivity chat = chatFromProfile();
        assertTrue(chat.findViewById(R.id.ll_cannot_chat).isShown());
        assertEquals("小红：交个朋友吧", text(chat, R.id.tv_cannot_des));
        chat.findViewById(R.id.tv_contact_refuse).performClick();
        // For both refuse and accept, the dialog's negative button is the one that goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(1500);
        assertEquals("你已拒绝对方", text(chat, R.id.tv_cannot_des));
        // After a refusal, the accept button is no longer shown.
        assertFalse(chat.findViewById(R.id.tv_contact_accept).isShown());

        // accept the other greeting: the input bar opens and the two are friends
        UserInfo refused = other;
        other = third;
        chat = chatFromProfile();
        chat.findViewById(R.id.tv_contact_accept).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(1500);
        assertFalse(chat.findViewById(R.id.ll_cannot_chat).isShown());
        assertTrue(chat.findViewById(R.id.et_sendmessage).isShown());
        ConversationActivity conversations = (ConversationActivity) openTab(tabs, "conversation");
        conversations.findViewById(R.id.toolbar_tv_right).performClick();
        Activity contacts = open(nextStarted());
        run(1500);
        List<String> friends = texts(contacts.findViewById(R.id.lv_contact));
        // Only the accepted user appears in the contact list.
        assertTrue(friends.toString(), friends.contains("阿强") && !friends.contains("小红"));

        // a user who blocked me: no chat, no answer buttons
        other = refused;
        // The refused user blacklists me through the server, so the chat shows the blocked message
        // and no answer buttons.
        WebApi.setUserMessage(other.getUserID(), 0, me.getUserID(), 1);
        chat = chatFromProfile();
        assertEquals("对方已将你加入黑名单", text(chat, R.id.tv_cannot_des));
        assertFalse(chat.findViewById(R.id.tv_contact_accept).isShown());
        assertTrue(chat.findViewById(R.id.ll_cannot_chat).isShown());
    }

    @Test
    public void aGroupInviteIsKeptAndTheGroupChats() throws Exception {
        Activity tabs = start("1380000009");
        ConversationActivity conversations = (ConversationActivity) openTab(tabs, "conversation");
        String otherId = String.valueOf(other.getUserID()), myId = String.valueOf(me.getUserID());
        // The other user creates a group through the relay, with me as its member.
        String groupId = relay("chat/group/create", "owner", otherId, "name", "周末骑行", "members", myId).getString("groupId");
        // The invite arrives as a CMD message with action invite, and its attributes carry the
        // inviter, the invite word, the InviteID and the group.
        otherSends("CMD", new JSONObject().put("action", "invite"), "Face", "", "Name", "小红", "InviteID", "7",
                "InviteWord", "一起来骑车", "GroupID", groupId);
        JSONObject msg = new JSONObject().put("type", "TXT").put("msgId", "g1")
                .put("attributes", new JSONObject().put("NickName", "小红")).put("body", new JSONObject().put("text", "周六见"));
        relay("chat/send", "from", otherId, "to", groupId, "chatType", "group", "body", msg.toString());
        run(2500);

        android.database.Cursor invite = DbOpenHelper.getInstance(conversations).getReadableDatabase()
                .rawQuery("select groupid, reason, status from invite_messages", null);
        assertTrue(invite.moveToFirst());
        assertEquals(groupId, invite.getString(0));
        // The stored reason joins fields with a bar. It begins with |小红, and ends with the invite
        // word and InviteID 7.
        assertTrue(invite.getString(1), invite.getString(1).startsWith("|小红,") && invite.getString(1).endsWith("|一起来骑车|7"));
        assertEquals("BEINVITEED", invite.getString(2));
        // The invite also raises the notification count to 1.
        assertEquals(1, conversations.getSharedPreferences("shared_key_setting", 0).getInt("NotiCount", 0));

        // the group's row carries its name; in its chat my text goes to the group
        ListView list = conversations.findViewById(R.id.lv_conversation);
        assertTrue(texts(list).toString(), texts(list).contains("周末骑行") && texts(list).contains("周六见"));
        list.performItemClick(null, 2, 0);
        Intent intent = nextStarted();
        // chatType 2 marks the chat as a group chat.
        assertEquals(2, intent.getIntExtra("chatType", 0));
        ChatActivity chat = open(intent);
        run(1000);
        type(chat, R.id.et_sendmessage, "好的");
        chat.findViewById(R.id.btn_send).performClick();
        run(1500);
        // The first message polled for the other user is my reply, addressed to the group's id.
        JSONObject mine = relay("chat/poll", "username", otherId, "since", "0").getJSONArray("messages").getJSONObject(0);
        assertEquals(groupId, mine.getString("to"));
        assertEquals("group", mine.getString("chatType"));
        assertEquals("好的", new JSONObject(mine.getString("body")).getJSONObject("body").getString("text"));
    }

    @Test
    public void theEmojiStoreDownloadsAndDeletesAPack() throws Exception {
        start("1380000010");
        ChatActivity chat = chatFromProfile();
        chat.findViewById(R.id.iv_emoticons).performClick();
        ViewGroup bar = chat.findViewById(R.id.view_etv);
        // The last item of the emoji tab bar opens the emoji store.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Activity store = open(nextStarted());
        run(1500);
        ListView packs = store.findViewById(R.id.lv_emoji);
        assertTrue(texts(packs).toString(), texts(packs).containsAll(List.of("小兔子", "会员专属")));

        // a members' pack cannot be downloaded by a plain user
        packs.performItemClick(null, 1, 1);
        Activity vipPack = open(nextStarted());
        run(1500);
        assertEquals("会员专享", text(vipPack, R.id.btn_download));
        assertFalse(vipPack.findViewById(R.id.btn_download).isEnabled());

        packs.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(1, intent.getIntExtra("PackageId", 0));
        Activity detail = open(intent);
        run(1500);
        TextView download = detail.findViewById(R.id.btn_download);
        // Before download, the button shows the pack's size in KB.
        assertTrue(download.getText().toString(), download.getText().toString().matches("下载\\(\\d+KB\\)"));
        assertEquals("萌萌的小兔子", text(detail, R.id.tv_emoji_desc));
        download.performClick();
        run(3000);
        // The pack is unpacked under a folder named by the digest of tdyy_ plus my user id,
        // followed by the pack id 1.
        File pack = new File(AppPaths.EMOJI_DIR + DigestUtil.digest("tdyy_" + me.getUserID()) + "/1");
        assertTrue(new File(pack, "b4.png").length() > 0 && new File(pack, "s1.png").exists());
        assertEquals("已下载", download.getText().toString());
        assertTrue(detail.findViewById(R.id.toolbar_tv_right).isShown());

        // The right toolbar button, shown once the pack is downloaded, deletes the pack after
        // confirmation and removes its folder.
        detail.findViewById(R.id.toolbar_tv_right).performClick();
        run(300);
        confirm();
        assertFalse(pack.exists());
    }
}
