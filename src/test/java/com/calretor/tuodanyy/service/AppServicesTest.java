/*
 * Tests three background parts of the app under Robolectric. The first is a push broadcast that
 * becomes a notification opening the screen it names, plus a second broadcast whose client id is
 * stored. The second is the phone-state receiver pausing MusicPlayService for a call and resuming
 * it afterwards. The third is OpenUDID_service answering a binder call with the stored id.
 * Broadcasts go to the app's own package and are followed by run, so the receivers finish before
 * the checks. Services the app starts are fed by hand into a ServiceController, since Robolectric
 * only records startService calls.
 */
package com.calretor.tuodanyy.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONArray;
import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.DynamicDetailActivity;
import com.calretor.tuodanyy.api.WebApi;
import com.calretor.tuodanyy.application.AppPaths;
import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.openudid.OpenUDID_service;
import com.calretor.tuodanyy.openudid.OpenUdidHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the push receiver, the phone-state receiver with the music service, and the OpenUDID service. */
public class AppServicesTest extends AppTestBase {

    /**
     * Sends one broadcast with action code 10001 and the JSON as payload bytes; code 10002,
     * further down, carries a client id instead.
     */
    private static void push(String payload) {
        app().sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APPID").setPackage(app().getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        run(300);
    }

    @Test
    public void aPushBecomesANoticeThatOpensTheScreenItNames() throws Exception {
        UserInfo me = registerAndSave("13500020001", "我");
        WebApi.addTopic(me.getUserID(), 0, "周末去爬山", "", "", "", 0, "", 0, "", "", "", 0);
        JSONArray topics = (JSONArray) server.state("topics");
        // The last entry in the server's topics is the topic just added, so its id is the one the
        // first push names.
        int topicId = topics.getJSONObject(topics.size() - 1).getIntValue("TopicID");
        AppPaths.isAppForeground = false;
        // With typeid 1, itemid is a topic id; the second push uses typeid 2 with a web URL as
        // itemid.
        push("{\"message\":\"有人回复了你\",\"typeid\":1,\"itemid\":\"" + topicId + "\",\"title\":\"\"}");
        push("{\"message\":\"新活动\",\"typeid\":2,\"itemid\":\"" + server.baseUrl() + "m/event?id=1\",\"title\":\"活动\"}");

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notices = shadowOf(manager).getAllNotifications();
        // The two pushes must give two separate notices rather than one replacing the other.
        assertEquals("each push keeps its own notice", 2, notices.size());
        // The notices are told apart by their text, so the check does not depend on the order in
        // which they were posted.
        Notification notice = notices.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("有人回复了你")
                ? notices.get(0) : notices.get(1);
        // The saved intent is the one the notice's PendingIntent would start when tapped.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(DynamicDetailActivity.class.getName(), opens.getComponent().getClassName());
        Activity detail = open(opens);
        run(1500);
        // The detail screen shows the summary of the topic named by itemid in the first push.
        assertEquals("周末去爬山", text(detail, R.id.tv_summary));

        app().sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APPID").setPackage(app().getPackageName())
                .putExtra("action", 10002).putExtra("clientid", "cid-2101"));
        run(100);
        // The client id from the 10002 broadcast ends up in the userinfo preferences.
        assertEquals("cid-2101", app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("clientid", ""));
    }

    /** The phone rings or hangs up: the receiver asks the music service, which the system then runs. */
    private static void call(int state, ServiceController<MusicPlayService> music) {
        // Only the shadow's call state changes; the receiver reads it when the PHONE_STATE
        // broadcast arrives.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").setPackage(app().getPackageName()));
        run(100);
        Intent asked;
        // The loop empties the recorded service starts, so none is left over for the next call.
        // Each recorded intent goes to the running service through startCommand with start id 1.
        while ((asked = shadowOf(app()).getNextStartedService()) != null) {
            music.withIntent(asked).startCommand(0, 1);
        }
    }

    @Test
    public void aCallPausesTheMusicAndHangingUpResumesOnlyWhatItPaused() {
        registerAndSave("13500020011", "我");
        String song = server.baseUrl() + "files/music/1.mp3";
        // Registers the song URL with ShadowMediaPlayer: a duration of 180000 ms and a preparation
        // delay of 0, without which the shadow does not accept the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(180000, 0));
        MusicInfo info = new MusicInfo();
        info.setSongUrl(song);
        info.setSongID(1);
        ServiceController<MusicPlayService> music = Robolectric.buildService(MusicPlayService.class,
                new Intent().putExtra("PlayStatus", MusicPlayService.PLAYING).putExtra("MusicInfo", info)).create().startCommand(0, 0);
        // Waiting 500 ms lets the player finish preparing and start before isPlaying is checked.
        run(500);
        assertTrue(music.get().mediaPlayer.isPlaying());

        call(TelephonyManager.CALL_STATE_RINGING, music);
        assertFalse(music.get().mediaPlayer.isPlaying());
        call(TelephonyManager.CALL_STATE_IDLE, music);
        assertTrue(music.get().mediaPlayer.isPlaying());

        // Music the user paused stays paused after a call.
        music.withIntent(new Intent().putExtra("PlayStatus", MusicPlayService.PAUSE)).startCommand(0, 2);
        call(TelephonyManager.CALL_STATE_RINGING, music);
        call(TelephonyManager.CALL_STATE_IDLE, music);
        // The call ends but the music stays paused, because only a pause caused by the call is
        // undone.
        assertFalse(music.get().mediaPlayer.isPlaying());
    }

    @Test
    public void openUdidServiceAnswersWithTheStoredId() throws Exception {
        // The splash makes the id once the app's signature checks out (a test build's does not).
        OpenUdidHelper.init(app());
        // init has to write the id under openudid in openudid_prefs before the service can report
        // it.
        String stored = app().getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null);
        assertTrue(stored != null && !stored.isEmpty());
        // The binder comes from onBind, called with the GETUDID action.
        IBinder service = Robolectric.buildService(OpenUDID_service.class).create().get().onBind(new Intent("org.OpenUDID.GETUDID"));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInt(2101);
        // The parcel is rewound so the service reads the int from the start; without this it would
        // read past the written data.
        data.setDataPosition(0);
        service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        // The reply first echoes the int that was sent, then gives the id string.
        assertEquals(2101, reply.readInt());
        assertEquals(stored, reply.readString());
    }
}
