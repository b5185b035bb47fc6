/*
 * Shared playback for the two voice-message views. startPlayer mutes background music through
 * CommonUtils, plays a local file with MediaPlayer, and calls the subclass's stop() when the file
 * ends. stopPlayer releases the player and unmutes. stopPlaying stops any VoicePlayer or
 * VoiceToggle that its class marks as playing.
 */
package com.calretor.tuodanyy.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

/**
 * VoicePlayer和VoiceToggle共用的部分：播放本地的语音文件，播放时让背景音乐静音，播完时调用stop()。
 * 同一时间只有一个在播放。
 */
abstract class BaseVoicePlayer implements View.OnClickListener {

    protected Activity activity;
    private MediaPlayer player;

    BaseVoicePlayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * 停止播放并恢复界面
     */
    public abstract void stop();

    // 停止正在播放的VoicePlayer和VoiceToggle
    static void stopPlaying() {
        // Each subclass's static flag and current instance are checked, so a single call can stop
        // the clip in either kind of view.
        if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
            VoicePlayer.currentPlayer.stop();
        }
        if (VoiceToggle.isPlaying && VoiceToggle.currentPlayer != null) {
            VoiceToggle.currentPlayer.stop();
        }
    }

    // 静音背景音乐后播放本地文件，播完时stop()
    protected void startPlayer(String filePath) throws IOException {
        // Music is muted before the file is opened. If setDataSource or prepare then throws, the
        // caller still needs stopPlayer to unmute.
        CommonUtils.setMusicMuted(activity, true);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDataSource(filePath);
        // prepare is synchronous, so the file is ready before start runs.
        player.prepare();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player.start();
    }

    // 释放播放器，恢复背景音乐
    protected void stopPlayer() {
        if (player != null) {
            try {
                // stop can throw IllegalStateException depending on the player's state. It is
                // ignored so that release still runs.
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
            player = null;
        }
        // Unmuting happens even when no player exists, so stopPlayer also undoes the mute left by
        // a startPlayer that failed.
        CommonUtils.setMusicMuted(activity, false);
    }
}
