/*
 * Handles taps on a chat voice message: plays its local audio file with MediaPlayer, animates an
 * icon while playing, and marks a received message as read. The static fields playing and current
 * track the single active player across all instances, so a tap first stops whatever is playing,
 * and tapping the playing message again only stops it. The id of the playing message is also kept
 * in ChatActivity.draftText, so activity must be a ChatActivity. A received message still
 * downloading only shows a toast, and a failed one starts a background fetch followed by an
 * adapter refresh.
 */
package com.calretor.tuodanyy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.calretor.tuodanyy.R;
import com.calretor.tuodanyy.activity.ChatActivity;
import com.easemob.chat.EMChatDB;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

public class VoicePlayer implements View.OnClickListener {

	private BaseAdapter adapter;
	Activity activity;
	/**
	 * Static and shared by every instance, so only one voice message is treated as playing at a
	 * time.
	 */
	public static boolean playing = false;
	public static VoicePlayer current = null;
	private AnimationDrawable animation = null;
	ImageView animIcon;
	ImageView icon;
	MediaPlayer player = null;
	EMMessage message;
	VoiceMessageBody body;
	
	/**
	 * Read in play: group chats skip sending the read receipt.
	 */
	private EMMessage.ChatType chatType;

	public VoicePlayer(EMMessage message, ImageView animIcon,
			ImageView icon, BaseAdapter adapter, Activity activity,
			String username) {
		super();
		this.message = message;
		// The message must carry a VoiceMessageBody, or this cast throws.
		this.body = (VoiceMessageBody) message.getBody();
		this.icon = icon;
		this.adapter = adapter;
		this.animIcon = animIcon;
		this.activity = activity;
		this.chatType = message.getChatType();
	}

	/**
	 * Used for a manual stop, on completion and after a playback error. It resets the icon to the
	 * still image, releases the player, clears the shared state and draftText, and puts audio back
	 * in normal mode.
	 */
	public void stopPlaying() {
		if(animation != null){
			animation.stop();
		}
		if (message.direct == EMMessage.Direct.RECEIVE) {
			animIcon.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
			animIcon.setImageResource(R.drawable.chatto_voice_playing);
		}
		if (player != null) {
			player.stop();
			player.release();
		}
		playing = false;
		((ChatActivity) activity).draftText = null;
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
	}

	public void play(String filePath) {
		// A missing file makes this method do nothing: no toast and no state change.
		if(new File(filePath).exists()){
			((ChatActivity) activity).draftText = message.getMsgId();
	        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	    	player = new MediaPlayer();
	    	// The speaker option picks the route: speakerphone with the music stream, or the
	    	// earpiece through in-call mode with the voice-call stream.
	    	if(EMChatManager.getInstance().getChatOptions().getUseSpeaker()){
	            audioManager.setMode(AudioManager.MODE_NORMAL);
	            audioManager.setSpeakerphoneOn(true);
	    	    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            
	        }else{
	        	audioManager.setSpeakerphoneOn(false);
	            audioManager.setMode(AudioManager.MODE_IN_CALL);
	            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
	        }
	        try {
	        	player.setDataSource(filePath);
	        	player.prepare();
	        	// On completion the player is released and nulled before stopPlaying, so
	        	// stopPlaying skips stop and release on the finished player.
	        	player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        		@Override
	                public void onCompletion(MediaPlayer mp) {
						player.release();
						player = null;
	                	stopPlaying();
	                }

	            });
	            // The shared state is set only after prepare succeeds, so a failed prepare never
	            // marks this instance as current.
	            playing  = true;
	            current = this;
	            player.start();
	            startAnimation();
	            
	            //存到db 更新已读状态
	            try {
	    			// This return only skips the read marking; playback has already started. Sent
	    			// and already-acked messages are not marked.
	    			if(message.isAcked ||  message.direct == EMMessage.Direct.SEND)
	    				return;
	    			// Set before the database and network calls and reverted in the catch if
	    			// either throws.
	    			message.isAcked = true;
	    			
	    			if(icon != null && icon.getVisibility() == View.VISIBLE){
	    				icon.setVisibility(View.INVISIBLE);
	    				//存到db中  更新小红点消失
	    			    EMChatDB.getInstance().updateMessageAck(message.getMsgId(),true);
	    			}
	    			
	    			if(chatType != EMMessage.ChatType.GroupChat)
	    				EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
	    		} catch (Exception e) {
	    			message.isAcked = false;
	    		}
	            
	        } catch (Exception e) {
	        	// Any setup or start failure releases the player, resets state through stopPlaying
	        	// and tells the user playback failed.
	        	if (player != null) {
	        		player.release();
	        		player = null;
	        	}
	        	stopPlaying();
	        	Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
	        }
		}
	}

    private void startAnimation() {
        if (message.direct  == EMMessage.Direct.RECEIVE) {
            animIcon.setImageResource(R.drawable.voice_from_icon);
        } else {
            animIcon.setImageResource(R.drawable.voice_to_icon);
        }
        // Relies on the drawables set just above being AnimationDrawable resources; otherwise this
        // cast throws.
        animation = (AnimationDrawable) animIcon.getDrawable();
        animation.start();
    }

    @Override
    public void onClick(View v) {
        // draftText holds the id of the playing message, which tells a repeat tap on the same
        // message apart from a tap on another one.
        if(VoicePlayer.playing){
        	//如果正在播放的是当前的，则直接停止
        	if(((ChatActivity) activity).draftText != null
        			&& ((ChatActivity) activity).draftText.equals(message.getMsgId())){
        		VoicePlayer.current.stopPlaying();
        		return;
        	}
        	//如果正在播放其他的，先停止
        	VoicePlayer.current.stopPlaying();
        
        }
        
        //如果是发送的消息则直接播放，不考虑是否下载完成
		if(message.direct == EMMessage.Direct.SEND){
            // Sent messages play from their local file whatever their status.
            this.play(body.getLocalUrl());
		}else{
			// A received message plays only once its status is SUCCESS and its local file exists;
			// a missing file is only logged.
			if(message.status == EMMessage.Status.SUCCESS){
				File file = new File(body.getLocalUrl());
				if (file.exists() && file.isFile()) {
                    this.play(body.getLocalUrl());
                }else{
                    System.err.println("file not exist");
		
				}
			}else if(message.status == EMMessage.Status.INPROGRESS){
				Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
			} else if (message.status == EMMessage.Status.FAIL) {
				Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
				// The fetch runs off the main thread, then notifyDataSetChanged on the main thread
				// rebinds the rows so the new status shows.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						EMChatManager.getInstance().asyncFetchMessage(message);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						adapter.notifyDataSetChanged();
					}

				}.execute();
			}
        }
		
     }

}
