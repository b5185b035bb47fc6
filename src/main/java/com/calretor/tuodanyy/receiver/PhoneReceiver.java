/*
 * Pauses in-app audio while a call rings or is active, and resumes music once the phone is idle
 * again. It reaches the music service only through startService intents carrying a "PlayStatus"
 * command, and it stops the two voice players directly. The static pausedByCall flag links the
 * separate call-state broadcasts, so only music that a call interrupted is resumed.
 */
package com.calretor.tuodanyy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calretor.tuodanyy.service.MusicPlayService;
import com.calretor.tuodanyy.util.VoicePlayer;
import com.calretor.tuodanyy.util.VoiceToggle;

public class PhoneReceiver extends BroadcastReceiver {
	// 来电时正在播放、被暂停的音乐；挂断后只恢复它
	private static boolean pausedByCall = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			//来电状态的设置
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE://无任何状态
					// The flag is cleared before RESUME is sent, so a repeated idle broadcast does
					// not resume a second time.
					if (MusicPlayService.getInstance() != null && pausedByCall) {
						pausedByCall = false;
						Intent startIntent = new Intent();
						startIntent.setClass(context, MusicPlayService.class);
						startIntent.setPackage(context.getPackageName());
						startIntent.putExtra("PlayStatus", MusicPlayService.RESUME);
						context.startService(startIntent);
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK://接起电话时
				case TelephonyManager.CALL_STATE_RINGING: //电话响铃时
					if (MusicPlayService.getInstance() != null) {
						try {
							// The |= keeps the flag true across RINGING followed by OFFHOOK. By
							// the second broadcast the player is already paused, and a plain
							// assignment would clear the flag and lose the resume; a player in an
							// invalid state leaves the flag unchanged.
							pausedByCall |= MusicPlayService.getInstance().mediaPlayer.isPlaying();
						} catch (IllegalStateException e) {
							// player not in a playable state; nothing to resume
						}
						Intent startIntent = new Intent();
						startIntent.setClass(context, MusicPlayService.class);
						startIntent.putExtra("PlayStatus", MusicPlayService.PAUSE);
						startIntent.setPackage(context.getPackageName());
						context.startService(startIntent);
					}
					
					if (VoicePlayer.isPlaying && VoicePlayer.currentPlayer != null) {
						VoicePlayer.currentPlayer.stop();
					}
					if (VoiceToggle.isPlaying && VoiceToggle.currentPlayer != null) {
						VoiceToggle.currentPlayer.stop();
					}
					break;
			}
		}
	}
}
