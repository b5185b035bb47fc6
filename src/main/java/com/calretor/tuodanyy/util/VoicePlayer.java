package com.calretor.tuodanyy.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.tuodanyy.R;

import java.io.File;

/**
 * 语音介绍、动态和回复里的语音的点击播放。网络地址先下载到本地再播放，播放时图标做动画，时长倒数。
 * 同一时间只有一个在播放：isPlaying和currentPlayer是所有实例共用的。
 */
public class VoicePlayer extends BaseVoicePlayer {

    public static boolean isPlaying = false;
    public static VoicePlayer currentPlayer = null;

    private String voiceUrl;
    private ImageView icon;
    private TextView lengthText;
    private int seconds;

    private CountdownTimer countdown;
    private Drawable iconDrawable;
    private CharSequence lengthTextValue;

    /**
     * @param voiceUrl   语音的网络地址或本地路径
     * @param icon       播放时做动画的图标
     * @param lengthText 显示时长的文字，播放时倒数
     * @param seconds    语音时长（秒）
     */
    public VoicePlayer(String voiceUrl, ImageView icon, TextView lengthText, int seconds, Activity activity) {
        super(activity);
        this.voiceUrl = voiceUrl;
        this.icon = icon;
        this.lengthText = lengthText;
        this.seconds = seconds;
    }

    @Override
    public void onClick(View v) {
        // 点的是正在播放的这条，则停止
        if (isPlaying && currentPlayer == this) {
            stop();
            return;
        }
        // 正在播放其他的，先停止
        stopPlaying();
        isPlaying = true;
        currentPlayer = this;
        startAnimation();
        new LoadVoiceTask().execute();
    }

    /**
     * 停止播放，恢复图标和时长文字
     */
    public void stop() {
        if (countdown != null) {
            countdown.stop();
            countdown = null;
        }
        stopPlayer();
        if (iconDrawable != null) {
            Drawable playing = icon.getDrawable();
            if (playing instanceof AnimationDrawable) {
                ((AnimationDrawable) playing).stop();
            }
            icon.setImageDrawable(iconDrawable);
            iconDrawable = null;
        }
        if (lengthTextValue != null) {
            lengthText.setText(lengthTextValue);
            lengthTextValue = null;
        }
        if (currentPlayer == this) {
            isPlaying = false;
            currentPlayer = null;
        }
    }

    private void startAnimation() {
        iconDrawable = icon.getDrawable();
        icon.setImageResource(R.drawable.voice_to_icon);
        Drawable playing = icon.getDrawable();
        if (playing instanceof AnimationDrawable) {
            ((AnimationDrawable) playing).start();
        }
    }

    private void play(String filePath) {
        try {
            startPlayer(filePath);
            startCountdown();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    private void startCountdown() {
        if (seconds <= 0) {
            return;
        }
        lengthTextValue = lengthText.getText();
        countdown = new CountdownTimer();
        countdown.setListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(long remaining) {
                // A tick already queued when the player stopped must not overwrite the restored text.
                if (countdown != null) {
                    lengthText.setText(remaining + "\"");
                }
            }

            @Override
            public void onFinish(long elapsed) {
            }
        });
        countdown.start(seconds);
    }

    // 下载（或找到本地的）语音文件后播放
    private class LoadVoiceTask extends AsyncTask<Void, Void, File> {
        @Override
        protected File doInBackground(Void... params) {
            if (voiceUrl == null) {
                return null;
            }
            File local = new File(voiceUrl);
            if (local.exists() && local.length() > 0) {
                return local;
            }
            return VoiceFileManager.downloadVoiceFile(activity, voiceUrl);
        }

        @Override
        protected void onPostExecute(File file) {
            // Stopped (or replaced by another player) while the file was loading.
            if (currentPlayer != VoicePlayer.this || activity.isFinishing()) {
                return;
            }
            if (file == null) {
                CommonUtils.showToast(activity, R.string.file_not_found);
                stop();
            } else {
                play(file.getAbsolutePath());
            }
        }
    }
}
