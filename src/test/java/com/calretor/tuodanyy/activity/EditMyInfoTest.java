package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: edit my profile from the "me" tab; each change is stored on the server and shown again. */
public class EditMyInfoTest extends AppTestBase {

    @Before
    public void device() {
        MediaStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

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

    /** Clicks a view and opens the screen the click starts. */
    static Activity click(Activity on, int id) {
        on.findViewById(id).performClick();
        run(200);
        Intent started = nextStarted();
        assertNotNull("nothing started", started);
        return open(started);
    }

    static Intent lastIntent;

    static void deliver(Activity caller, Intent started, Activity child) {
        shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        run(800);
    }

    @Test
    public void nicknameAndPhotoSavedAndShownAfterReopening() {
        UserInfo user = registerAndSave("13800001201", "小明");
        Activity me = meTab();
        me.findViewById(R.id.tv_edit_user_data).performClick();
        Intent editIntent = nextStarted();
        Activity edit = open(editIntent);
        run(1000);
        assertEquals("小明", ((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString());

        edit.findViewById(R.id.ll_nickName).performClick();
        Intent nickIntent = nextStarted();
        Activity nick = open(nickIntent);
        ((EditText) nick.findViewById(R.id.er_nickname)).setText("大明");
        nick.findViewById(R.id.btn_submit).performClick();
        deliver(edit, nickIntent, nick);
        assertEquals("大明", ((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString());
        Map<String, Object> stored = server.user(user.getUserID());
        assertEquals("大明", stored.get("NickName"));

        String picture = MediaStoreProvider.addPicture("me.jpg", 0);
        edit.findViewById(R.id.iv_head1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_photo).performClick();
        run(200);
        Intent albumIntent = nextStarted();
        Activity album = open(albumIntent);
        android.widget.GridView grid = album.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        deliver(edit, albumIntent, album);
        Intent cropIntent = nextStarted();
        assertEquals(picture, cropIntent.getStringExtra("path"));
        Activity crop = open(cropIntent);
        run(300);
        crop.findViewById(R.id.toolbar_tv_right).performClick();
        run(1000);
        deliver(edit, cropIntent, crop);
        run(2000);
        String face1 = (String) server.user(user.getUserID()).get("Face1");
        assertTrue(face1, !face1.isEmpty());
        assertNotNull(server.file(face1));
    }
}
