/*
 * A lazily created singleton counts a value down once per second on a daemon Timer and passes each
 * tick and the finish to one listener through a Handler. start resets the count and replaces any
 * running timer, and removeListener clears the listener only if it is still the current one.
 */
package com.calretor.tuodanyy.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer2 {
	
	private static CountdownTimer2 instance = null;
	private long remaining;
	private Timer timer;
	private TimerTask tickTask;
	private CountdownListener listener;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(listener == null){
				return;
			}
			switch (msg.what) {
			case 0:
				listener.onTick(remaining);
				break;
			case 1:
				listener.onFinish();
				break;
			}
			
		}
	};
	
	public static CountdownTimer2 getInstance(){
		if(instance == null){
			instance = new CountdownTimer2();
		}
		
		return instance;
	}
	
	/** 开始计时
	 * @param timerLimit 计时器值，为0时下一秒将终止．
	 */
	public void start(long timerLimit){
		this.remaining = timerLimit;
		if(timer != null){
			timer.cancel();
		}
		
		if(tickTask != null){
			tickTask.cancel();
		}
		
		tickTask = new CountdownTickTask();
		timer = new Timer(true);
		timer.schedule(tickTask, 1000, 1000);
		// Reports the starting value at once. With start(3) the listener sees 3 now, then 2 and 1
		// a second apart, then onFinish at the third second.
		handler.sendEmptyMessage(0);
	}
	
	/** 注册监听器，接收计时器信息 
	 * @param listener 监听器
	 */
	public void setListener(CountdownListener listener){
		this.listener = listener;
	}

	/** 注销监听器：仅当它仍是当前监听器时移除，之后注册的界面不受影响
	 * @param listener 要注销的监听器
	 */
	public void removeListener(CountdownListener listener){
		if(this.listener == listener){
			this.listener = null;
		}
	}

	private class CountdownTickTask extends TimerTask{
		@Override
		public void run() {
			// start(0) reaches -1 here on the first tick, so the <= test still finishes the count
			// after one second.
			remaining--;
			if(remaining <= 0){
				timer.cancel();
				tickTask.cancel();
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(0);
			}
			
		}
		
	}
	
	public interface CountdownListener{
		public void onTick(long elapsed);
		public void onFinish();
	}

}
