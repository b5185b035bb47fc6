package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 22: edit my profile from the "me" tab; each change is stored on the server and shown again. */
public class EditMyInfoTest extends AppTestBase {

    @Before
    public void device() {
        prepareDevice();
    }

    /** A device with a media store, mounted storage, media that plays, and the permissions the screens ask for. */
    static void prepareDevice() {
        MediaStoreProvider.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /** The "me" tab of the main screen. */
    static Activity meTab() {
        TabHost tabHost = open(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class))
                .findViewById(android.R.id.tabhost);
        Activity me = open(shadowOf(shadowOf(tabHost).getSpecByTag("mine")).getContentAsIntent());
        run(500);
        while (nextStarted() != null) {
        }
        return me;
    }

    static Activity editScreen(Activity me) {
        Activity edit = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);
        return edit;
    }

    /** Clicks a view and answers the intent of the screen the click started. */
    static Intent clickStarts(Activity on, int id) {
        return clickStarts(on.findViewById(id));
    }

    static Intent clickStarts(View view) {
        view.performClick();
        run(300);
        Intent started = nextStarted();
        assertNotNull("nothing started", started);
        return started;
    }

    /** The screen of a TabActivity's tab, hosted by it (Robolectric keeps tabs without starting them). */
    static Activity tabChild(Activity host, String tag) throws Exception {
        Intent content = shadowOf(shadowOf(((TabActivity) host).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup();
        shadowOf(c.get()).setParent(host);
        run(500);
        return c.get();
    }

    /** Hands the result a screen (or its tab host) set back to the screen that started it. */
    static void result(Activity caller, Intent started, Activity child) {
        assertTrue(child.isFinishing() || child instanceof TabActivity);
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        run(1000);
    }

    static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        run(500);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers the dialog shown last with its positive button. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(1000);
    }

    /** A view of the popup window shown last. */
    static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Takes a photo through the camera popup of a row; the camera writes where the screen asked. */
    static void photograph(Activity screen, int row, int color) throws Exception {
        screen.findViewById(row).performClick();
        Intent camera = clickStarts(popup(R.id.ll_camera));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = MediaStoreProvider.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.copy(new File(MediaStoreProvider.addPicture("photo.jpg", color)).toPath(), photo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        run(1500);
    }

    /** Confirms the crop screen the profile screen opened and hands its picture back. */
    static void crop(Activity edit) {
        Intent cropIntent = nextStarted();
        Activity crop = open(cropIntent);
        crop.findViewById(R.id.toolbar_tv_right).performClick();
        run(1000);
        result(edit, cropIntent, crop);
        run(1000);
    }

    @Test
    public void textsFromTheirScreensAreStoredAndShownAfterReopening() throws Exception {
        int user = registerAndSave("13800001201", "小明").getUserID();
        Activity me = meTab();
        Activity edit = editScreen(me);
        assertEquals("小明", text(edit, R.id.tv_nickname));

        Intent nickIntent = clickStarts(edit, R.id.ll_nickName);
        Activity nick = open(nickIntent);
        ((EditText) nick.findViewById(R.id.er_nickname)).setText("大明");
        nick.findViewById(R.id.btn_submit).performClick();
        result(edit, nickIntent, nick);

        Intent signIntent = clickStarts(edit, R.id.ll_sign);
        Activity sign = open(signIntent);
        pick((AdapterView<?>) sign.findViewById(R.id.lv_declaration), 1);
        sign.findViewById(R.id.btn_submit).performClick();
        result(edit, signIntent, sign);

        Intent jobIntent = clickStarts(edit, R.id.ll_job);
        Activity job = open(jobIntent);
        Intent selectJobIntent = clickStarts(job, R.id.tv_select_job);
        Activity selectJob = open(selectJobIntent);
        pick((AdapterView<?>) selectJob.findViewById(R.id.lv_select_tag), 2);
        result(job, selectJobIntent, selectJob);
        job.findViewById(R.id.btn_submit).performClick();
        result(edit, jobIntent, job);

        Intent tagIntent = clickStarts(edit, R.id.ll_tag);
        Activity tag = open(tagIntent);
        ((EditText) tag.findViewById(R.id.et_tag1)).setText("爱猫");
        Intent selectTagIntent = clickStarts(tag, R.id.tv_select3);
        Activity selectTag = open(selectTagIntent);
        pick((AdapterView<?>) selectTag.findViewById(R.id.lv_select_tag), 0);
        result(tag, selectTagIntent, selectTag);
        tag.findViewById(R.id.btn_submit).performClick();
        result(edit, tagIntent, tag);

        Intent adrIntent = clickStarts(edit, R.id.ll_adr);
        Activity adrTab = open(adrIntent);
        Activity adr = tabChild(adrTab, "adr");
        pick((AdapterView<?>) adr.findViewById(R.id.lv_province), 2);
        pick((AdapterView<?>) adr.findViewById(R.id.lv_city), 2);
        result(edit, adrIntent, adrTab);

        // The partner's region: a whole province may be picked.
        Intent nAdrIntent = clickStarts(edit, R.id.ll_n_adr);
        Activity nAdrTab = open(nAdrIntent);
        AdapterView<?> provinces = tabChild(nAdrTab, "adr").findViewById(R.id.lv_province);
        provinces.getAdapter().getView(3, null, provinces).findViewById(R.id.tv_select).performClick();
        result(edit, nAdrIntent, nAdrTab);

        Map<String, Object> stored = server.user(user);
        assertEquals("大明", stored.get("NickName"));
        assertEquals("平平淡淡才是真", stored.get("Sign"));
        assertEquals("金融", stored.get("Job"));
        assertEquals("爱猫,阳光", stored.get("Tag"));
        assertEquals("北京 朝阳", stored.get("Province") + " " + stored.get("City"));
        assertEquals("天津", stored.get("NProvince"));
        Activity again = editScreen(me);
        assertEquals("大明", text(again, R.id.tv_nickname));
        assertEquals("平平淡淡才是真", text(again, R.id.tv_sign));
        assertEquals("金融", text(again, R.id.tv_job));
        assertEquals("北京 朝阳", text(again, R.id.tv_adr));
        assertEquals("天津 ", text(again, R.id.tv_n_adr));
        ViewGroup tags = again.findViewById(R.id.ll_tag_panel);
        assertEquals(2, tags.getChildCount());
        assertEquals("阳光", ((TextView) tags.getChildAt(1).findViewById(R.id.tv_user_tag)).getText().toString());
    }

    @Test
    public void photosFromAlbumFoldersAndCameraAreCroppedUploadedSavedAndDeleted() throws Exception {
        int user = registerAndSave("13800001203", "小兰").getUserID();
        Activity edit = editScreen(meTab());
        MediaStoreProvider.addPicture("a.jpg", Color.RED);
        String beach = MediaStoreProvider.addPicture("beach/b.jpg", Color.YELLOW);
        edit.findViewById(R.id.iv_head1).performClick();
        Intent albumIntent = clickStarts(popup(R.id.ll_photo));
        Activity album = open(albumIntent);
        AdapterView<?> grid = album.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // All pictures, then a folder a picture, newest first: "beach" and the cache folder.
        album.findViewById(R.id.toolbar_title).performClick();
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, folders.getListView().getAdapter().getCount());
        shadowOf(folders).clickOnItem(1);
        run(300);
        assertEquals("beach", text(album, R.id.toolbar_title));
        assertEquals(1, grid.getAdapter().getCount());
        pick(grid, 0);
        result(edit, albumIntent, album);
        assertEquals(beach, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("path"));
        crop(edit);
        assertNotNull(server.file((String) server.user(user).get("Face1")));

        photograph(edit, R.id.iv_head0, Color.BLUE);
        crop(edit);
        String face = server.baseUrl() + "files/" + server.user(user).get("Face");
        assertNotNull(server.file(face));
        assertEquals(face, edit.getSharedPreferences("userinfo", 0).getString("Face", ""));

        // A stored photo opens full screen and saves itself to the album, or is deleted.
        edit.findViewById(R.id.iv_head0).performClick();
        Intent preview = clickStarts(popup(R.id.ll_preview));
        assertEquals(face, preview.getStringExtra("ImageUrl"));
        Activity picture = open(preview);
        run(1000);
        picture.findViewById(R.id.iv_download).performClick();
        run(1500);
        assertEquals("已保存到相册!", ShadowToast.getTextOfLatestToast());
        try (Cursor saved = edit.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            saved.moveToFirst();
            assertEquals("CXR_" + server.user(user).get("Face"), saved.getString(0));
        }
        edit.findViewById(R.id.iv_head1).performClick();
        popup(R.id.ll_delete).performClick();
        run(1000);
        assertEquals("", server.user(user).get("Face1"));
    }

    @Test
    public void voiceIntroIsRecordedUploadedAndDeleted() throws Exception {
        int user = registerAndSave("13800001204", "小刚").getUserID();
        Activity edit = editScreen(meTab());
        edit.findViewById(R.id.ll_voice).performClick();
        View record = edit.findViewById(R.id.iv_recorder_start_voice);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        run(300);
        // The recorder of the test device writes no sound: give the recording some bytes.
        for (File f : new File(edit.getFilesDir(), "easemob/voice").listFiles()) {
            Files.write(f.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        }
        edit.findViewById(R.id.tv_voice_confirm).performClick();
        run(1500);
        Map<String, Object> stored = server.user(user);
        int seconds = (Integer) stored.get("UserAudioSec");
        assertTrue(seconds > 0);
        assertNotNull(server.file((String) stored.get("UserAudioFile")));
        assertEquals(seconds + "\"", text(edit, R.id.tv_show_voice_length));
        assertEquals(View.GONE, edit.findViewById(R.id.ll_recorder_voice).getVisibility());

        edit.findViewById(R.id.iv_voice_delete).performClick();
        confirm();
        assertEquals("", server.user(user).get("UserAudioFile"));
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.ll_show_voice).getVisibility());
    }

    @Test
    public void songIsSearchedPlayedPickedAndShownAfterReopeningAndDeleted() {
        int user = registerAndSave("13800001205", "小丽").getUserID();
        Activity me = meTab();
        Activity edit = editScreen(me);
        Intent musicIntent = clickStarts(edit, R.id.ll_music);
        Activity music = open(musicIntent);
        EditText query = music.findViewById(R.id.et_query);
        query.setText("甜蜜");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(1000);
        AdapterView<?> songs = music.findViewById(R.id.lv_search);
        assertEquals(2, songs.getAdapter().getCount()); // the search bar and the song

        // Listening first: the music service plays it and the panel shows it.
        songs.getAdapter().getView(1, null, songs).findViewById(R.id.tv_audition).performClick();
        run(1000);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MusicPlayService.class, play).create().startCommand(0, 1);
        run(1000);
        assertEquals(View.VISIBLE, music.findViewById(R.id.ll_music_panel).getVisibility());
        assertEquals("甜蜜蜜", text(music, R.id.tv_music_song));

        pick(songs, 1);
        result(edit, musicIntent, music);
        assertEquals("甜蜜蜜", server.user(user).get("SongName"));
        Activity again = editScreen(me);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_music_play).getVisibility());
        assertEquals("03:30", text(again, R.id.tv_music_length));
        again.findViewById(R.id.iv_music_delete).performClick();
        confirm();
        assertEquals("", server.user(user).get("SongName"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_choose_song).getVisibility());
    }

    @Test
    public void pickedValuesAndPartnerConditionsAreStoredAndShownAfterReopening() {
        int user = registerAndSave("13800001206", "小芳").getUserID();
        Activity me = meTab();
        Activity edit = editScreen(me);
        edit.findViewById(R.id.ll_sex).performClick();
        confirm();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        run(1000);
        edit.findViewById(R.id.ll_income).performClick();
        choose(2);
        edit.findViewById(R.id.ll_n_monthly_income).performClick();
        choose(0);
        edit.findViewById(R.id.ll_n_age).performClick();
        choose(13, 0); // 30, any
        edit.findViewById(R.id.ll_education).performClick();
        choose(1);

        Map<String, Object> stored = server.user(user);
        assertEquals(2, stored.get("Sex"));
        assertEquals("5000-10000元", stored.get("Income"));
        assertEquals("不限", stored.get("NIncome"));
        assertEquals("30 0", stored.get("NAgeFrom") + " " + stored.get("NAgeTo"));
        String education = edit.getResources().getStringArray(R.array.education)[1];
        assertEquals(education, stored.get("Education"));
        Activity again = editScreen(me);
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("5000-10000元", text(again, R.id.tv_income));
        assertEquals("不限", text(again, R.id.tv_n_monthly_income));
        assertEquals("30岁 - 不限", text(again, R.id.tv_n_age));
        assertEquals(education, text(again, R.id.tv_education));
    }

    /** Turns the wheels of the picker shown last to the given items and confirms. */
    static void choose(int... items) {
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.length; i++) {
            ((WheelView) ((ViewGroup) root.getChildAt(1)).getChildAt(i)).setCurrentItem(items[i]);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        run(1000);
    }
}
