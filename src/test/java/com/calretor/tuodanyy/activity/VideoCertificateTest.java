/*
 * Walks the video certificate screen through recording, review, deletion and upload, on a device
 * whose media player, surface and metadata retriever are faked. record drives the recorder that
 * the certificate screen starts. It creates the surface, starts recording, gives the recorder's
 * chosen path bytes and metadata, waits three seconds, stops, and hands the result back. The file
 * it returns is what the tests check for existence after submit, back or delete. Upload success is
 * read from the user's VID and stored file entries on the test server.
 */
package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calretor.tuodanyy.AppTestBase;
import com.calretor.tuodanyy.MediaStoreProvider;
import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.calretor.tuodanyy.activity.EditMyInfoTest.clickStarts;
import static com.calretor.tuodanyy.activity.EditMyInfoTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: certify me by video: record, look at it, upload; the clip is kept until the user gives it up. */
public class VideoCertificateTest extends AppTestBase {

    @Before
    public void device() {
        prepareDevice();
        // Every media source reports a 3000 ms duration, matching the three-second clip that
        // record makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Records a three-second clip in the recorder that the certificate screen opens; answers its file. */
    static File record(Activity video) throws Exception {
        Activity recorder = open(clickStarts(video, R.id.iv_video_thumbnail));
        // This extra tells the recorder it is recording for the certificate.
        assertTrue(recorder.getIntent().getBooleanExtra("Video_cetificate", false));
        VideoView preview = recorder.findViewById(R.id.mVideoView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // Iterates over a copy so a callback that changes the holder's list does not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The first click starts recording; the second click on the same button stops it.
        recorder.findViewById(R.id.iv_start).performClick();
        // The test device's recorder writes nothing: the clip gets some bytes and a frame.
        String path = ReflectionHelpers.getField(recorder, "videoPath");
        // Reads the recorder's private videoPath and fills that file with 2048 bytes, the size the
        // upload test later checks on the server.
        Files.write(new File(path).toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // One frame at 1.5 s, given in microseconds, sits at the clip's midpoint and serves as the
        // thumbnail source.
        ShadowMediaMetadataRetriever.addFrame(path, 1500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Advances the main looper three seconds, so the recording reaches its 3000 ms length
        // before it is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        recorder.findViewById(R.id.iv_start).performClick();
        // The recorder's result is passed back to the certificate screen, which then shows the
        // play icon.
        result(video, recorder);
        assertEquals(View.VISIBLE, video.findViewById(R.id.iv_play_video).getVisibility());
        return new File(path);
    }

    @Test
    public void recordedVideoIsUploadedAndCertifiesMe() throws Exception {
        UserInfo user = registerAndSave("13800001220", "视频");
        Activity video = open(clickStarts(openTab("mine"), R.id.tv_video_certificate));
        File clip = record(video);
        video.findViewById(R.id.btn_submit).performClick();
        run(2000);
        assertTrue(video.isFinishing());
        // A successful upload deletes the local clip.
        assertFalse(clip.exists());
        Map<String, Object> stored = server.user(user.getUserID());
        // VID 1 marks the user as certified; VedioFile must hold exactly the 2048 bytes record
        // wrote, and VedioPic must name the stored thumbnail.
        assertEquals(1, stored.get("VID"));
        assertEquals(2048, server.file((String) stored.get("VedioFile")).length);
        assertNotNull(server.file((String) stored.get("VedioPic")));
        ImageView videoIcon = openTab("mine").findViewById(R.id.iv_certificate1);
        // The mine tab's first certificate icon switches to ic_checked.
        assertEquals(R.drawable.ic_checked, shadowOf(videoIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clipIsKeptUntilTheUserConfirmsGivingItUp() throws Exception {
        registerAndSave("13800001221", "视频二");
        Activity edit = open(clickStarts(openTab("mine"), R.id.tv_edit_user_data));
        run(1000);
        Activity video = open(clickStarts(edit, R.id.tv_video_cerficate_tip));
        assertEquals("录制一段本人视频，通过认证后可获得认证标识", text(video, R.id.tv_summary));
        File clip = record(video);
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cancelling the dialog shown on back keeps both the clip and the screen.
        ShadowDialog.getLatestDialog().cancel();
        run(300);
        assertTrue(clip.exists());
        assertFalse(video.isFinishing());

        // Deleting it in the player resets the screen.
        Intent playIntent = clickStarts(video, R.id.iv_video_thumbnail);
        // With a clip present, the thumbnail opens the player with the clip's path instead of the
        // recorder.
        assertEquals(clip.getPath(), playIntent.getStringExtra("Video_path"));
        Activity player = open(playIntent);
        // The player's right toolbar button deletes the clip; once confirmed, its result resets
        // the certificate screen.
        player.findViewById(R.id.top_tv_right).performClick();
        confirm();
        result(video, player);
        assertFalse(clip.exists());
        assertEquals(View.GONE, video.findViewById(R.id.iv_play_video).getVisibility());

        clip = record(video);
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirming the dialog on back discards the clip and closes the screen.
        confirm();
        assertFalse(clip.exists());
        assertTrue(video.isFinishing());
    }

    @Test
    public void clipTheMediaStoreRefusesIsSentFromItsFileAndAFailedUploadClosesItsDialog() throws Exception {
        UserInfo user = registerAndSave("13800001222", "视频三");
        Activity video = open(clickStarts(openTab("mine"), R.id.tv_video_certificate));
        // With media store inserts refused, the clip stays a plain file that the submit must
        // upload from its path.
        MediaStoreProvider.refuseInserts = true;
        File clip = record(video);

        // The real upload token is kept so it can be restored after the failing attempt.
        String token = video.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).getString("UpToken", "");
        video.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).edit().putString("UpToken", "bad").commit();
        video.findViewById(R.id.btn_submit).performClick();
        run(1500);
        Dialog upload = ShadowDialog.getLatestDialog();
        // A failed upload closes its dialog and shows a toast; it also keeps the clip and leaves
        // VID at 0.
        assertFalse(upload.isShowing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        assertEquals(0, server.user(user.getUserID()).get("VID"));

        // With the token restored, the same clip uploads and the user is certified.
        video.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).edit().putString("UpToken", token).commit();
        video.findViewById(R.id.btn_submit).performClick();
        run(2000);
        assertTrue(video.isFinishing());
        assertEquals(1, server.user(user.getUserID()).get("VID"));
    }
}
