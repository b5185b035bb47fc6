/*
 * Click listener that starts MusicPlayService with PlayStatus 1 and the track passed in as the
 * MusicInfo extra. It then asks OverlayPermissionHelper for overlay permission on the same
 * Activity.
 */
package com.calretor.tuodanyy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calretor.tuodanyy.bean.MusicInfo;
import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.OverlayPermissionHelper;

public class MusicPlayClickListener implements View.OnClickListener {
    private Activity activity;
    private MusicInfo musicInfo;


    public MusicPlayClickListener(Activity activity, MusicInfo musicInfo) {
        this.activity = activity;
        this.musicInfo = musicInfo;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, MusicPlayService.class);
        intent.putExtra("PlayStatus", 1);
        intent.putExtra("MusicInfo", musicInfo);
        activity.startService(intent);
        OverlayPermissionHelper.requestOverlayPermission(activity);
    }
}
