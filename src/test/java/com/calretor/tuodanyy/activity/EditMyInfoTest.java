package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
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
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: edit my profile from the "me" tab; each change is stored on the server and shown again. */
public class EditMyInfoTest extends AppTestBase {

    @Before
    public void device() {
        prepareDevice();
    }

    /** A device with a media store, mounted storage and the permissions the screens ask for. */
    static void prepareDevice() {
        MediaStoreProvider.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /** The "me" tab of the main screen. */
    static Activity meTab() {
        Activity tabs = open(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        run(300);
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        Activity me = open(shadowOf(shadowOf(tabHost).getSpecByTag("mine")).getContentAsIntent());
        run(500);
        while (nextStarted() != null) {
        }
        return me;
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

    /** The screen of a TabActivity's only tab, hosted by it. */
    static Activity tabChild(Activity host, String tag) {
        TabHost tabHost = ((TabActivity) host).getTabHost();
        Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
            c.setup();
            shadowOf(c.get()).setParent(host);
            run(500);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Hands the result the screen set back to the screen that started it. */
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

    @Test
    public void nicknameAndAlbumPhotoAreStoredAndShownAfterReopening() {
        UserInfo user = registerAndSave("13800001201", "小明");
        Activity me = meTab();
        Activity edit = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);
        assertEquals("小明", text(edit, R.id.tv_nickname));

        Intent nickIntent = clickStarts(edit, R.id.ll_nickName);
        Activity nick = open(nickIntent);
        ((EditText) nick.findViewById(R.id.er_nickname)).setText("大明");
        nick.findViewById(R.id.btn_submit).performClick();
        result(edit, nickIntent, nick);
        assertEquals("大明", text(edit, R.id.tv_nickname));

        String picture = MediaStoreProvider.addPicture("me.jpg", 0);
        edit.findViewById(R.id.iv_head1).performClick();
        Intent albumIntent = clickStarts(popup(R.id.ll_photo));
        Activity album = open(albumIntent);
        AdapterView<?> grid = album.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        pick(grid, 0);
        result(edit, albumIntent, album);
        Intent cropIntent = nextStarted();
        assertEquals(picture, cropIntent.getStringExtra("path"));
        Activity crop = open(cropIntent);
        crop.findViewById(R.id.toolbar_tv_right).performClick();
        run(1000);
        result(edit, cropIntent, crop);
        run(1000);

        Map<String, Object> stored = server.user(user.getUserID());
        assertEquals("大明", stored.get("NickName"));
        assertNotNull(server.file((String) stored.get("Face1")));
        Activity again = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);
        assertEquals("大明", text(again, R.id.tv_nickname));
    }

    @Test
    public void signJobTagsAndRegionsFromTheirScreensAreStoredAndShownAfterReopening() {
        UserInfo user = registerAndSave("13800001202", "小红");
        Activity me = meTab();
        Activity edit = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);

        Intent signIntent = clickStarts(edit, R.id.ll_sign);
        Activity sign = open(signIntent);
        run(500);
        pick((AdapterView<?>) sign.findViewById(R.id.lv_declaration), 1);
        sign.findViewById(R.id.btn_submit).performClick();
        result(edit, signIntent, sign);

        Intent jobIntent = clickStarts(edit, R.id.ll_job);
        Activity job = open(jobIntent);
        Intent selectJobIntent = clickStarts(job, R.id.tv_select_job);
        Activity selectJob = open(selectJobIntent);
        run(500);
        pick((AdapterView<?>) selectJob.findViewById(R.id.lv_select_tag), 2);
        result(job, selectJobIntent, selectJob);
        job.findViewById(R.id.btn_submit).performClick();
        result(edit, jobIntent, job);

        Intent tagIntent = clickStarts(edit, R.id.ll_tag);
        Activity tag = open(tagIntent);
        ((EditText) tag.findViewById(R.id.et_tag1)).setText("爱猫");
        Intent selectTagIntent = clickStarts(tag, R.id.tv_select3);
        Activity selectTag = open(selectTagIntent);
        run(500);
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
        assertEquals(5, nAdrIntent.getIntExtra("Type", 0));
        Activity nAdrTab = open(nAdrIntent);
        AdapterView<?> provinces = tabChild(nAdrTab, "adr").findViewById(R.id.lv_province);
        provinces.getAdapter().getView(3, null, provinces).findViewById(R.id.tv_select).performClick();
        result(edit, nAdrIntent, nAdrTab);

        Map<String, Object> stored = server.user(user.getUserID());
        assertEquals("平平淡淡才是真", stored.get("Sign"));
        assertEquals("金融", stored.get("Job"));
        assertEquals("爱猫,阳光", stored.get("Tag"));
        assertEquals("北京 朝阳", stored.get("Province") + " " + stored.get("City"));
        assertEquals("天津", stored.get("NProvince"));
        Activity again = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);
        assertEquals("平平淡淡才是真", text(again, R.id.tv_sign));
        assertEquals("金融", text(again, R.id.tv_job));
        assertEquals("北京 朝阳", text(again, R.id.tv_adr));
        assertEquals("天津 ", text(again, R.id.tv_n_adr));
        ViewGroup tags = again.findViewById(R.id.ll_tag_panel);
        assertEquals(2, tags.getChildCount());
        assertEquals("阳光", ((TextView) tags.getChildAt(1).findViewById(R.id.tv_user_tag)).getText().toString());
    }

    @Test
    public void cameraPhotoBecomesTheAvatarAndCanBePreviewedAndDeleted() throws Exception {
        UserInfo user = registerAndSave("13800001203", "小兰");
        Activity edit = open(clickStarts(meTab(), R.id.tv_edit_user_data));
        run(1000);
        edit.findViewById(R.id.iv_head0).performClick();
        Intent camera = clickStarts(popup(R.id.ll_camera));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo where the screen asked.
        File photo = MediaStoreProvider.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.copy(new File(MediaStoreProvider.addPicture("shot.jpg", Color.BLUE)).toPath(), photo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        run(500);
        Intent cropIntent = nextStarted();
        Activity crop = open(cropIntent);
        crop.findViewById(R.id.toolbar_tv_right).performClick();
        run(1000);
        result(edit, cropIntent, crop);
        run(1000);
        String face = (String) server.user(user.getUserID()).get("Face");
        assertNotNull(server.file(face));
        assertEquals(server.baseUrl() + "files/" + face, edit.getSharedPreferences("userinfo", 0).getString("Face", ""));

        edit.findViewById(R.id.iv_head0).performClick();
        Intent preview = clickStarts(popup(R.id.ll_preview));
        assertEquals(server.baseUrl() + "files/" + face, preview.getStringExtra("ImageUrl"));
        // The full-screen picture saves itself to the album.
        Activity picture = open(preview);
        run(1000);
        picture.findViewById(R.id.iv_download).performClick();
        run(1500);
        assertEquals("已保存到相册!", ShadowToast.getTextOfLatestToast());
        try (Cursor saved = edit.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            saved.moveToFirst();
            assertEquals("CXR_" + face, saved.getString(0));
        }
        edit.findViewById(R.id.iv_head0).performClick();
        popup(R.id.ll_delete).performClick();
        run(1000);
        assertEquals("", server.user(user.getUserID()).get("Face"));
    }

    @Test
    public void voiceIntroIsRecordedUploadedAndDeleted() throws Exception {
        UserInfo user = registerAndSave("13800001204", "小刚");
        Activity edit = open(clickStarts(meTab(), R.id.tv_edit_user_data));
        run(1000);
        edit.findViewById(R.id.ll_voice).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_recorder_voice).getVisibility());
        View record = edit.findViewById(R.id.iv_recorder_start_voice);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(2500);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        run(300);
        // The recorder of the test device writes no sound: give the recording some bytes.
        for (File f : new File(edit.getFilesDir(), "easemob/voice").listFiles()) {
            Files.write(f.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        }
        edit.findViewById(R.id.tv_voice_confirm).performClick();
        run(1500);
        Map<String, Object> stored = server.user(user.getUserID());
        int seconds = (Integer) stored.get("UserAudioSec");
        assertTrue(seconds > 0);
        assertNotNull(server.file((String) stored.get("UserAudioFile")));
        assertEquals(seconds + "\"", text(edit, R.id.tv_show_voice_length));
        assertEquals(View.GONE, edit.findViewById(R.id.ll_recorder_voice).getVisibility());

        edit.findViewById(R.id.iv_voice_delete).performClick();
        confirm();
        assertEquals("", server.user(user.getUserID()).get("UserAudioFile"));
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.ll_show_voice).getVisibility());
    }

    @Test
    public void songIsPickedStoredShownAfterReopeningAndDeleted() {
        UserInfo user = registerAndSave("13800001205", "小丽");
        Activity me = meTab();
        Activity edit = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);
        Intent musicIntent = clickStarts(edit, R.id.ll_music);
        Activity music = open(musicIntent);
        run(800);
        EditText query = music.findViewById(R.id.et_query);
        query.setText("甜蜜");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(1000);
        AdapterView<?> songs = music.findViewById(R.id.lv_search);
        assertEquals(2, songs.getAdapter().getCount()); // the search bar and the song
        pick(songs, 1);
        result(edit, musicIntent, music);
        assertEquals("甜蜜蜜", server.user(user.getUserID()).get("SongName"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_music_play).getVisibility());

        Activity again = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_music_play).getVisibility());
        assertEquals("03:30", text(again, R.id.tv_music_length));
        again.findViewById(R.id.iv_music_delete).performClick();
        confirm();
        assertEquals("", server.user(user.getUserID()).get("SongName"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_choose_song).getVisibility());
    }

    @Test
    public void pickedValuesAndPartnerConditionsAreStoredAndShownAfterReopening() {
        UserInfo user = registerAndSave("13800001206", "小芳");
        Activity me = meTab();
        Activity edit = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);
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

        Map<String, Object> stored = server.user(user.getUserID());
        assertEquals(2, stored.get("Sex"));
        assertEquals("5000-10000元", stored.get("Income"));
        assertEquals("不限", stored.get("NIncome"));
        assertEquals("30 0", stored.get("NAgeFrom") + " " + stored.get("NAgeTo"));
        String education = edit.getResources().getStringArray(R.array.education)[1];
        assertEquals(education, stored.get("Education"));
        Activity again = open(clickStarts(me, R.id.tv_edit_user_data));
        run(1000);
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("5000-10000元", text(again, R.id.tv_income));
        assertEquals("不限", text(again, R.id.tv_n_monthly_income));
        assertEquals("30岁 - 不限", text(again, R.id.tv_n_age));
        assertEquals(education, text(again, R.id.tv_education));
    }

    /** Turns the wheels of the picker shown last to the given items and confirms. */
    static void choose(int... items) {
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        for (int i = 0; i < items.length; i++) {
            ((WheelView) wheels.getChildAt(i)).setCurrentItem(items[i]);
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        run(1000);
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
}
