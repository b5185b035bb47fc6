package com.calretor.tuodanyy.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.calretor.tuodanyy.R;

/**
 * 刚录好的语音的试听按钮：点一下播放，再点一下停止。播放时按钮显示暂停图标，停止或播完后恢复播放图标。
 * isPlaying和currentPlayer是所有实例共用的。
 */
public class VoiceToggle implements View.OnClickListener {

    public static boolean isPlaying = false;
    public static VoiceToggle currentPlayer = null;

    private String filePath;
    private ImageView button;
    private Activity activity;
    private MediaPlayer player;

    public VoiceToggle(String filePath, ImageView button, Activity activity) {
        this.filePath = filePath;
        this.button = button;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying && currentPlayer == this) {
            stop();
            return;
        }
        if (isPlaying && currentPlayer != null) {
            currentPlayer.stop();
        }
        if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
            VoicePlayer.currentPlayer.stop();
        }
        play();
    }

    private void play() {
        try {
            CommonUtils.setMusicMuted(activity, true);
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(filePath);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.start();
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
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
            player = null;
        }
        button.setImageResource(R.drawable.play_voice_selector);
        CommonUtils.setMusicMuted(activity, false);
        if (currentPlayer == this) {
            isPlaying = false;
            currentPlayer = null;
        }
    }
}
