package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;
import com.calretor.tuodanyy.service.MusicPlayService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.calretor.tuodanyy.activity.EditMyInfoTest.clickStarts;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.confirm;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.meTab;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.pick;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.popup;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.result;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the album, the crop screen and the music search as the profile screen uses them. */
public class MediaHelpersTest extends AppTestBase {

    @Before
    public void device() {
        EditMyInfoTest.prepareDevice();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(208000, 0));
    }

    @Test
    public void albumShowsItsFoldersAndACancelledCropUploadsNothing() {
        UserInfo user = registerAndSave("13800001230", "相册");
        Activity edit = open(clickStarts(meTab(), R.id.tv_edit_user_data));
        run(1000);
        MediaStoreProvider.addPicture("a.jpg", Color.RED);
        String beach = MediaStoreProvider.addPicture("beach/b.jpg", Color.YELLOW);
        MediaStoreProvider.addPicture("c.jpg", Color.GRAY);
        edit.findViewById(R.id.iv_head2).performClick();
        Intent albumIntent = clickStarts(popup(R.id.ll_photo));
        Activity album = open(albumIntent);
        AdapterView<?> grid = album.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());

        // All pictures, then one folder a picture: the cache folder and "beach".
        album.findViewById(R.id.toolbar_title).performClick();
        AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, folders.getListView().getAdapter().getCount());
        shadowOf(folders).clickOnItem(2);
        run(300);
        assertEquals("beach", text(album, R.id.toolbar_title));
        assertEquals(1, grid.getAdapter().getCount());
        pick(grid, 0);
        result(edit, albumIntent, album);

        Intent cropIntent = nextStarted();
        assertEquals(beach, cropIntent.getStringExtra("path"));
        Activity crop = open(cropIntent);
        crop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm();
        result(edit, cropIntent, crop);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals("", server.user(user.getUserID()).get("Face2"));
        assertNull(nextStarted());
    }

    @Test
    public void songsAreSearchedAndPlayedThroughTheMusicService() {
        registerAndSave("13800001231", "听歌");
        Activity edit = open(clickStarts(meTab(), R.id.tv_edit_user_data));
        run(1000);
        Activity music = open(clickStarts(edit, R.id.ll_music));
        run(800);
        EditText query = music.findViewById(R.id.et_query);
        query.setText("邓丽君");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(1000);
        AdapterView<?> songs = music.findViewById(R.id.lv_search);
        assertEquals(3, songs.getAdapter().getCount()); // the search bar and two songs

        songs.getAdapter().getView(1, null, songs).findViewById(R.id.tv_audition).performClick();
        run(1000);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1, play.getIntExtra("PlayStatus", 0));
        Robolectric.buildService(MusicPlayService.class, play).create().startCommand(0, 1);
        run(1000);
        assertEquals(View.VISIBLE, music.findViewById(R.id.ll_music_panel).getVisibility());
        assertEquals("月亮代表我的心", text(music, R.id.tv_music_song));
        assertEquals("邓丽君", text(music, R.id.tv_music_singer));

        music.findViewById(R.id.iv_music_play).performClick();
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(2, pause.getIntExtra("PlayStatus", 0));
    }
}
