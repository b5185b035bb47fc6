package com.calretor.tuodanyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.calretor.tuodanyy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class Explore3Test extends DynamicsTestBase {
    @Test
    public void explore() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File video = new File(app.getExternalCacheDir(), "walk.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        Media.videos.add(new Object[]{1, "walk", video.getPath(), 5000, 2048});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        DataSource ds = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(ds, 2500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        registerAndSave("13800000103", "小美");
        Activity tabs = open(new Intent(app, MainTabActivity.class));
        run(500);
        TabHost tabHost = tabs.findViewById(android.R.id.tabhost);
        Activity feed = open(shadowOf(shadowOf(tabHost).getSpecByTag("dynamic")).getContentAsIntent());
        run(1500);
        feed.findViewById(R.id.toolbar_iv_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_dynamic_video).performClick();
        Intent add = nextStarted();
        Activity post = open(add);
        run(1500);
        post.findViewById(R.id.iv_video_thumbnail).performClick();
        run(300);
        Intent grid = nextStarted();
        System.out.println("grid " + grid + grid.getExtras());
        Activity gridAct = open(grid);
        run(500);
        GridView gv = gridAct.findViewById(R.id.gridView);
        System.out.println("cells " + gv.getCount());
        screenshot(gridAct, "z-grid");
        gv.performItemClick(null, 1, 1);
        shadowOf(post).receiveResult(grid, shadowOf(gridAct).getResultCode(), shadowOf(gridAct).getResultIntent());
        run(1500);
        screenshot(post, "z-add");
        ((EditText) post.findViewById(R.id.et_dynamic_content)).setText("散步");
        post.findViewById(R.id.toolbar_tv_right).performClick();
        run(3000);
        System.out.println("finishing " + post.isFinishing() + " " + shadowOf(post).getResultCode() + " toast " + ShadowToast.getTextOfLatestToast());
        shadowOf(feed).receiveResult(add, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        run(2000);
        screenshot(feed, "z-feed");
        ListView fl = feed.findViewById(R.id.lv_dynamic);
        View row = rowWith(fl, R.id.iv_pop);
        row.findViewById(R.id.iv_topic_pic_1).performClick();
        Intent play = nextStarted();
        System.out.println("play " + play + play.getExtras());
        Activity player = open(play);
        run(1000);
        screenshot(player, "z-play");
    }
}
