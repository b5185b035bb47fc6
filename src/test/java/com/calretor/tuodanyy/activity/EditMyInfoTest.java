/*
 * Robolectric tests that change the current user's profile through the edit screen reached from
 * the "mine" tab. Each test registers a user and opens the edit screen. It then walks into the
 * screen for one field and hands the finished screen's result back with result(). The change is
 * read from the test server's user record, and usually again from a freshly opened edit screen.
 * clickStarts joins a click to the intent it started. Picture rows go through camera or album,
 * then a crop screen whose result returns to the edit screen.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.service.MusicPlayService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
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
        // Every media source the shadow player sees reports a 3000 ms length and no preparation
        // delay, so playback in the song test can proceed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Opens the profile editor and waits for it to load its fields; called a second time to check
     * that stored values come back on a new screen.
     */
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
        // The short run lets the click's handler start the next screen before the started intent
        // is read.
        run(300);
        Intent started = nextStarted();
        // Fails at once with a readable message when the click started no screen.
        assertNotNull("nothing started", started);
        return started;
    }

    /** Hands the result a screen (or its tab host) set back to the screen that started it. */
    static void result(Activity caller, Activity child) {
        // A tab host is accepted without finishing, as in the region screens where a tab child
        // makes the pick.
        assertTrue(child.isFinishing() || child instanceof TabActivity);
        deliver(caller, child);
        // Gives the caller time to act on the result, such as sending the change to the server.
        run(1000);
    }

    /** Takes a photo through the camera popup of a row. */
    static void photograph(Activity screen, int row) {
        screen.findViewById(row).performClick();
        popup(R.id.ll_camera).performClick();
        // The short run lets the camera entry start its request before takePicture answers it.
        run(300);
        takePicture(screen);
    }

    /** Confirms the crop screen the profile screen opened and hands its picture back. */
    static void crop(Activity edit) {
        // The crop screen is the one started after the picture came back; confirming it finishes
        // it so result() can pass the crop to the edit screen.
        Activity crop = open(nextStarted());
        crop.findViewById(R.id.toolbar_tv_right).performClick();
        run(1000);
        result(edit, crop);
        // Extra wait so the cropped picture reaches the server before the test looks for its file.
        run(1000);
    }

    @Test
    public void textsFromTheirScreensAreStoredAndShownAfterReopening() throws Exception {
        int user = registerAndSave("13500009001", "小明").getUserID();
        Activity me = openTab("mine");
        Activity edit = editScreen(me);
        assertEquals("小明", text(edit, R.id.tv_nickname));

        Activity nick = open(clickStarts(edit, R.id.ll_nickName));
        type(nick, R.id.er_nickname, "大明");
        nick.findViewById(R.id.btn_submit).performClick();
        result(edit, nick);

        Activity sign = open(clickStarts(edit, R.id.ll_sign));
        // Row 1 of the declaration list is the sign checked below, 平平淡淡才是真.
        pick(sign.findViewById(R.id.lv_declaration), 1);
        sign.findViewById(R.id.btn_submit).performClick();
        result(edit, sign);

        Activity job = open(clickStarts(edit, R.id.ll_job));
        Activity selectJob = open(clickStarts(job, R.id.tv_select_job));
        // Row 2 is 金融; the picker returns to the job screen, which then submits to the edit
        // screen.
        pick(selectJob.findViewById(R.id.lv_select_tag), 2);
        result(job, selectJob);
        job.findViewById(R.id.btn_submit).performClick();
        result(edit, job);

        Activity tag = open(clickStarts(edit, R.id.ll_tag));
        type(tag, R.id.et_tag1, "爱猫");
        Activity selectTag = open(clickStarts(tag, R.id.tv_select3));
        // The typed tag fills the first slot and row 0, 阳光, the third; the server keeps them
        // comma-joined in slot order, 爱猫,阳光.
        pick(selectTag.findViewById(R.id.lv_select_tag), 0);
        result(tag, selectTag);
        tag.findViewById(R.id.btn_submit).performClick();
        result(edit, tag);

        Activity adrTab = open(clickStarts(edit, R.id.ll_adr));
        Activity adr = tabChild(adrTab, "adr");
        pick(adr.findViewById(R.id.lv_province), 2);
        // Province row 2 then city row 2 give 北京 朝阳.
        pick(adr.findViewById(R.id.lv_city), 2);
        result(edit, adrTab);

        // The partner's region: a whole province may be picked.
        Activity nAdrTab = open(clickStarts(edit, R.id.ll_n_adr));
        AdapterView<?> provinces = tabChild(nAdrTab, "adr").findViewById(R.id.lv_province);
        // The province row's own select button picks it whole with no city, so the edit screen
        // later shows 天津 followed by a space and an empty city.
        provinces.getAdapter().getView(3, null, provinces).findViewById(R.id.tv_select).performClick();
        result(edit, nAdrTab);

        Map<String, Object> stored = server.user(user);
        assertEquals("大明", stored.get("NickName"));
        assertEquals("平平淡淡才是真", stored.get("Sign"));
        assertEquals("金融", stored.get("Job"));
        assertEquals("爱猫,阳光", stored.get("Tag"));
        assertEquals("北京 朝阳", stored.get("Province") + " " + stored.get("City"));
        assertEquals("天津", stored.get("NProvince"));
        Activity again = editScreen(me);
        assertEquals("大明", text(again, R.id.tv_nickname));
        // The reopened "mine" tab shows the new nickname as well.
        assertEquals("大明", text(openTab("mine"), R.id.tv_nickname));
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
        int user = registerAndSave("13500009003", "小兰").getUserID();
        Activity edit = editScreen(openTab("mine"));
        MediaStoreProvider.addPicture("a.jpg", Color.RED);
        // addPicture answers the picture's path, compared later with what the crop screen
        // receives.
        String beach = MediaStoreProvider.addPicture("beach/b.jpg", Color.YELLOW);
        edit.findViewById(R.id.iv_head1).performClick();
        Activity album = open(clickStarts(popup(R.id.ll_photo)));
        AdapterView<?> grid = album.findViewById(R.id.gridView);
        // The album grid starts with all pictures, both of them.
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
        result(edit, album);
        // The picked path reaches the crop screen under "path"; peeking leaves the intent in place
        // so crop() can still open it.
        assertEquals(beach, shadowOf(app()).peekNextStartedActivity().getStringExtra("path"));
        crop(edit);
        assertNotNull(server.file((String) server.user(user).get("Face1")));

        photograph(edit, R.id.iv_head0);
        crop(edit);
        // The server record keeps a bare file name; the app stores the full URL built from the
        // base URL and "files/", as the preferences check shows.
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
            // The saved picture's name is the CXR_ prefix followed by the server's file name.
            assertEquals("CXR_" + server.user(user).get("Face"), saved.getString(0));
        }
        edit.findViewById(R.id.iv_head1).performClick();
        popup(R.id.ll_delete).performClick();
        run(1000);
        // Deleting the second photo leaves Face1 as an empty string.
        assertEquals("", server.user(user).get("Face1"));
    }

    @Test
    public void voiceIntroIsRecordedUploadedAndDeleted() throws Exception {
        int user = registerAndSave("13500009004", "小刚").getUserID();
        Activity edit = editScreen(openTab("mine"));
        edit.findViewById(R.id.ll_voice).performClick();
        View record = edit.findViewById(R.id.iv_recorder_start_voice);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Holding the record button for three seconds of looper time, then releasing it, makes one
        // recording.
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
        // The length is only checked to be positive, not for an exact value.
        assertTrue(seconds > 0);
        assertNotNull(server.file((String) stored.get("UserAudioFile")));
        // The screen shows the same seconds followed by a double quote.
        assertEquals(seconds + "\"", text(edit, R.id.tv_show_voice_length));
        assertEquals(View.GONE, edit.findViewById(R.id.ll_recorder_voice).getVisibility());

        edit.findViewById(R.id.iv_voice_delete).performClick();
        confirm();
        assertEquals("", server.user(user).get("UserAudioFile"));
        // The voice row turns INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.ll_show_voice).getVisibility());
    }

    @Test
    public void songIsSearchedPlayedPickedAndShownAfterReopeningAndDeleted() {
        int user = registerAndSave("13500009005", "小丽").getUserID();
        Activity me = openTab("mine");
        Activity edit = editScreen(me);
        Activity music = open(clickStarts(edit, R.id.ll_music));
        EditText query = music.findViewById(R.id.et_query);
        query.setText("甜蜜");
        // The search is started through the keyboard's search action rather than a button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(1000);
        AdapterView<?> songs = music.findViewById(R.id.lv_search);
        assertEquals(2, songs.getAdapter().getCount()); // the search bar and the song

        // Listening first: the music service plays it and the panel shows it.
        songs.getAdapter().getView(1, null, songs).findViewById(R.id.tv_audition).performClick();
        run(1000);
        Intent play = shadowOf(app()).getNextStartedService();
        // Robolectric only records started services, so the test builds MusicPlayService from the
        // captured intent and runs its start command by hand.
        Robolectric.buildService(MusicPlayService.class, play).create().startCommand(0, 1);
        run(1000);
        assertEquals(View.VISIBLE, music.findViewById(R.id.ll_music_panel).getVisibility());
        assertEquals("甜蜜蜜", text(music, R.id.tv_music_song));

        pick(songs, 1);
        // Picking the row finishes the music screen; the edit screen then stores the song.
        result(edit, music);
        assertEquals("甜蜜蜜", server.user(user).get("SongName"));
        Activity again = editScreen(me);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_music_play).getVisibility());
        assertEquals("03:30", text(again, R.id.tv_music_length));
        again.findViewById(R.id.iv_music_delete).performClick();
        confirm();
        // After the confirmation SongName is emptied and the prompt to choose a song shows again.
        assertEquals("", server.user(user).get("SongName"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_choose_song).getVisibility());
    }

    @Test
    public void pickedValuesAndPartnerConditionsAreStoredAndShownAfterReopening() {
        int user = registerAndSave("13500009006", "小芳").getUserID();
        Activity me = openTab("mine");
        Activity edit = editScreen(me);
        edit.findViewById(R.id.ll_sex).performClick();
        confirm();
        // The sex row first asks for confirmation, then lists the choices; item 1 is stored as Sex
        // 2 and shown as 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        run(1000);
        edit.findViewById(R.id.ll_income).performClick();
        // choose answers the picker the row opened; index 2 of the incomes is 5000-10000元, index 0
        // below is 不限.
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
        // The upper bound 0 is stored as it is and shown as 不限.
        assertEquals("30 0", stored.get("NAgeFrom") + " " + stored.get("NAgeTo"));
        String education = edit.getResources().getStringArray(R.array.education)[1];
        // Education is compared with the app's own string array rather than a literal.
        assertEquals(education, stored.get("Education"));
        Activity again = editScreen(me);
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("5000-10000元", text(again, R.id.tv_income));
        assertEquals("不限", text(again, R.id.tv_n_monthly_income));
        assertEquals("30岁 - 不限", text(again, R.id.tv_n_age));
        assertEquals(education, text(again, R.id.tv_education));
        // her page shows the details line and the wishes
        Activity page = open(clickStarts(me, R.id.tv_preview_homepage));
        run(2000);
        // The page joins income and education with " | ".
        assertEquals("5000-10000元 | " + education, shown(page, R.id.tv_userinfor));
        // With no upper bound the age wish reads 30岁以上.
        assertEquals("30岁以上", shown(page, R.id.tv_require));
    }
}
