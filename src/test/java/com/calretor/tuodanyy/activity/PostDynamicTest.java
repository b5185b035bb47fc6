/*
 * Posts dynamics and topics through the post screen and drives each sub-screen: tag picker,
 * camera, picture preview, voice recorder, album, video grid and music search. Each sub-screen's
 * result goes back to its opener through deliver. The tests then check the entry that the server
 * stored and the row that the forum or feed shows. Media comes from files and media-store rows
 * that the tests insert, and Robolectric shadows supply the video's duration, size and frame. next
 * opens the activity that was just started, and popup finds a view in the chooser popup.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: post a dynamic or a topic (text, tag, pictures, voice, video). */
public class PostDynamicTest extends DynamicsTestBase {

    @Test
    public void topicWithTagPictureAndVoiceAppearsInTheForum() throws Exception {
        locate(0, 0, "北京市", "北京市");
        int me = registerAndSave("13500012001", "小刚").getUserID();
        Activity mine = openTab("mine");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_sex_topic).getVisibility());
        mine.findViewById(R.id.rl_sex_topic).performClick();
        Activity forum = next();
        forum.findViewById(R.id.toolbar_iv_right).performClick();
        Activity post = next();

        // the tag chip: 最近浏览 -> the first tag
        post.findViewById(R.id.fl_dynamic_tag).performClick();
        Activity tags = next();
        tags.findViewById(R.id.rl_goods_browse).performClick();
        Activity pick = next();
        ((ListView) pick.findViewById(R.id.lv_dynamic_tag)).performItemClick(null, 1, 0);
        // Results go back one screen at a time: the picked tag goes to the tag screen, then from
        // the tag screen to the post form.
        deliver(tags, pick);
        deliver(post, tags);
        assertEquals("#同城话题#", text(post, R.id.tv_dynamic_tag));

        // a picture from the camera: the last cell of the picture row opens the source chooser
        ViewGroup cells = (ViewGroup) ((ViewGroup) post.findViewById(R.id.hlv_dynamic_pics)).getChildAt(0);
        // The last cell of the picture row is the add cell; takePicture supplies the camera's
        // result to the form.
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        popup(R.id.ll_camera).performClick();
        run(200);
        takePicture(post);
        // deleting the only picture in the preview hands back none
        cells.getChildAt(0).performClick();
        Activity preview = next();
        preview.findViewById(R.id.iv_delete).performClick();
        confirm();
        assertTrue(preview.isFinishing());
        deliver(post, preview);
        cells = (ViewGroup) ((ViewGroup) post.findViewById(R.id.hlv_dynamic_pics)).getChildAt(0);
        // With its only picture deleted, the row holds just the add cell, so child 0 is the add
        // cell again.
        assertEquals(1, cells.getChildCount());
        cells.getChildAt(0).performClick();
        popup(R.id.ll_camera).performClick();
        run(200);
        takePicture(post);

        // a voice; deleting it and cancelling keeps it
        post.findViewById(R.id.rl_voice_or_music).performClick();
        popup(R.id.ll_voice).performClick();
        run(200);
        recordVoice(post.findViewById(R.id.iv_recorder_start_voice));
        post.findViewById(R.id.tv_voice_confirm).performClick();
        post.findViewById(R.id.iv_voice_or_music_delete).performClick();
        // The negative button cancels the delete, so the voice is kept and must be stored as
        // AudioFile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        type(post, R.id.et_dynamic_content, "周末去爬山");
        post.findViewById(R.id.toolbar_tv_right).performClick();
        run(3000);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        JSONObject topic = lastStored("topics");
        assertEquals(me, topic.getIntValue("UserID"));
        // TagID 11 is the id stored for the tag picked from the list.
        assertEquals(11, topic.getIntValue("TagID"));
        assertEquals("周末去爬山", topic.getString("Summary"));
        assertEquals(1, topic.getJSONArray("Pics").size());
        assertFalse(topic.getString("AudioFile").isEmpty());

        // The forum receives the post's result and reloads, and the new topic's row must show its
        // summary.
        deliver(forum, post);
        run(1500);
        View row = rowWith((ViewGroup) forum.findViewById(R.id.lv_dynamic), R.id.iv_pop, 0);
        assertEquals("周末去爬山", text(row, R.id.tv_summary));
    }

    @Test
    public void videoFromThePhoneAppearsInTheFeedAndPlays() throws Exception {
        File video = new File(app().getExternalCacheDir(), "walk.mp4");
        // The file holds 2048 zero bytes; the size limit is checked against the SIZE column of the
        // media-store row, not the file.
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "walk");
        values.put(MediaStore.Video.Media.DATA, video.getPath());
        values.put(MediaStore.Video.Media.DURATION, 5000);
        // a film of 4 GB and 2 KB, then the 2 KB walk
        values.put(MediaStore.Video.Media.SIZE, (1L << 32) + 2048);
        // The same values are inserted twice with only SIZE changed; (1L << 32) + 2048 is
        // 4294969344 bytes, whose low 32 bits alone read as 2048, so refusing it needs the full
        // long.
        app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        values.put(MediaStore.Video.Media.SIZE, 2048);
        app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        DataSource source = DataSource.toDataSource(video.getPath());
        // The shadows give the video a 5000 ms duration, a 64 by 48 size and a frame at 2500000
        // microseconds, half the duration.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(source, 2500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        registerAndSave("13500012002", "小美");
        Activity feed = openTab("dynamic");
        Activity post = open(plus(feed, R.id.ll_dynamic_video));
        run(1000);
        post.findViewById(R.id.iv_video_thumbnail).performClick();
        run(200);
        Activity grid = next();
        assertEquals(ImageVideoGridActivity.class.getName(), grid.getIntent().getComponent().getClassName());
        // cell 0 records a video, cells 1 and 2 are the phone's videos, newest first
        ((GridView) grid.findViewById(R.id.gridView)).performItemClick(null, 2, 2);
        assertEquals("视频不能超过20M", ShadowToast.getTextOfLatestToast());
        assertFalse(grid.isFinishing());
        ((GridView) grid.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        deliver(post, grid);
        run(1000);
        type(post, R.id.et_dynamic_content, "散步");
        post.findViewById(R.id.toolbar_tv_right).performClick();
        run(3000);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        JSONObject topic = lastStored("topics");
        assertEquals("散步", topic.getString("Summary"));
        // VedioFile holds the stored video name, and it must come back as the Video_path extra
        // when the row's picture is tapped.
        assertTrue(topic.getString("VedioFile").endsWith(".mp4"));
        assertFalse(topic.getString("Cover").isEmpty());

        deliver(feed, post);
        run(1500);
        View row = rowWith((ViewGroup) feed.findViewById(R.id.lv_dynamic), R.id.iv_pop, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_play_video).getVisibility());
        assertTrue(row.findViewById(R.id.iv_topic_pic_1).isShown());
        row.findViewById(R.id.iv_topic_pic_1).performClick();
        Intent play = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(topic.getString("VedioFile"), play.getStringExtra("Video_path"));
    }

    @Test
    public void emptyPostIsRefusedAndTheScreenStays() {
        registerAndSave("13500012003", "小白");
        Activity feed = openTab("dynamic");
        Activity post = open(plus(feed, R.id.ll_dynamic_pic));
        run(1000);
        // Stored topics are counted before the tap, so the check shows that the refused post added
        // nothing.
        int stored = server.dynamics("topics").size();
        post.findViewById(R.id.toolbar_tv_right).performClick();
        run(1500);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        assertEquals(stored, server.dynamics("topics").size());
    }

    @Test
    public void picturesFromTheAlbumWithPreviewAndASong() throws Exception {
        MediaStoreProvider.addPicture("a.jpg", 0);
        MediaStoreProvider.addPicture("b.jpg", 0);
        registerAndSave("13500012004", "小方");
        Activity feed = openTab("dynamic");
        Activity post = open(plus(feed, R.id.ll_dynamic_pic));
        run(1000);
        ViewGroup cells = (ViewGroup) ((ViewGroup) post.findViewById(R.id.hlv_dynamic_pics)).getChildAt(0);
        cells.getChildAt(0).performClick();
        popup(R.id.ll_photo).performClick();
        run(200);
        Activity album = next();
        GridView grid = album.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        album.findViewById(R.id.toolbar_tv_right).performClick();
        deliver(post, album);
        cells = (ViewGroup) ((ViewGroup) post.findViewById(R.id.hlv_dynamic_pics)).getChildAt(0);
        // Two picked pictures plus the add cell make three cells.
        assertEquals(3, cells.getChildCount());

        // the preview removes the first picture
        cells.getChildAt(0).performClick();
        Activity preview = next();
        preview.findViewById(R.id.iv_delete).performClick();
        confirm();
        // Leaving the preview with the back icon still hands back the shortened list.
        preview.findViewById(R.id.toolbar_iv_left).performClick();
        deliver(post, preview);
        cells = (ViewGroup) ((ViewGroup) post.findViewById(R.id.hlv_dynamic_pics)).getChildAt(0);
        assertEquals(2, cells.getChildCount());

        // a song from the music search
        post.findViewById(R.id.rl_voice_or_music).performClick();
        popup(R.id.ll_music).performClick();
        Activity music = next();
        // The music screen gets Type true on its intent.
        assertTrue(music.getIntent().getBooleanExtra("Type", false));
        ((ListView) music.findViewById(R.id.lv_search)).performItemClick(null, 1, 0);
        run(1500);
        deliver(post, music);
        EditText text = post.findViewById(R.id.et_dynamic_content);
        // The picked song enters the text as #name#; text typed in front is kept, and the stored
        // Summary holds both parts.
        assertEquals("#月亮代表我的心#", text.getText().toString());
        text.getText().insert(0, "推荐一首歌");
        post.findViewById(R.id.toolbar_tv_right).performClick();
        run(3000);
        JSONObject topic = lastStored("topics");
        assertEquals("推荐一首歌#月亮代表我的心#", topic.getString("Summary"));
        assertEquals(1, topic.getJSONArray("Pics").size());
        assertEquals("月亮代表我的心", topic.getString("SongName"));
        assertFalse(topic.getString("SongUrl").isEmpty());
    }
}
