package com.calretor.tuodanyy.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.calretor.tuodanyy.R;

/**
 * 刚录好的语音的试听按钮：点一下播放，再点一下停止。播放时按钮显示暂停图标，停止或播完后恢复播放图标。
 * isPlaying和currentPlayer是所有实例共用的。
 */
public class VoiceToggle extends BaseVoicePlayer {

    public static boolean isPlaying = false;
    public static VoiceToggle currentPlayer = null;

    private String filePath;
    private ImageView button;

    public VoiceToggle(String filePath, ImageView button, Activity activity) {
        super(activity);
        this.filePath = filePath;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying && currentPlayer == this) {
            stop();
            return;
        }
        stopPlaying();
        play();
    }

    private void play() {
        try {
            startPlayer(filePath);
            isPlaying = true;
            currentPlayer = this;
            button.setImageResource(R.drawable.m_ico_pause);
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    /**
     * 停止播放并恢复播放图标
     */
    public void stop() {
        stopPlayer();
        button.setImageResource(R.drawable.play_voice_selector);
        if (currentPlayer == this) {
            isPlaying = false;
            currentPlayer = null;
        }
    }
}
