/*
 * Counts seconds upward from a start value on a daemon Timer and posts ticks and the finish to one
 * listener through a Handler. A limit of zero or less means it never finishes on its own, and stop
 * ends it early.
 */
package com.calretor.tuodanyy.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class ElapsedTimer {
	private static ElapsedTimer instance = null;
	private long elapsed;
	private Timer timer;
	private TimerTask tickTask;
	private long limit;
	private ElapsedListener listener;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The listener is called without a null check, so setListener must come before start
			// or stop.
			switch (msg.what) {
			case 0:
				listener.onTick(elapsed);
				break;
			case 1:
				listener.onFinish();
				break;
			}
			
		}
	};
	
	public static ElapsedTimer getInstance(){
		if(instance == null){
			instance = new ElapsedTimer();
		}
		
		return instance;
	}
	
	public void start(long startElapsed, long limit){
		this.elapsed = startElapsed;
		this.limit = limit;
		if(timer != null){
			timer.cancel();
		}
		
		if(tickTask != null){
			tickTask.cancel();
		}
		
		timer = new Timer(true);
		// The task keeps its own Timer, so a task left from an earlier start cancels only that
		// timer.
		tickTask = new ElapsedTickTask(timer);
		// start(5, 8) ticks 6 and 7, then finishes when elapsed reaches 8, three seconds in. No
		// tick is sent at once.
		timer.schedule(tickTask, 1000, 1000);
	}
	
	public void stop(){
		if(timer != null){
			timer.cancel();
			timer = null;
			handler.sendEmptyMessage(1);
		}
	}
	
	/** 注册监听器，接收计时器信息 
	 * @param listener 监听器
	 */
	public void setListener(ElapsedListener listener){
		this.listener = listener;
	}
	
	private class ElapsedTickTask extends TimerTask{
		private final Timer owner;
		
		ElapsedTickTask(Timer owner){
			this.owner = owner;
		}
		
		@Override
		public void run() {
			elapsed++;
			if(limit <= 0){
				handler.sendEmptyMessage(0);
			}else{
				if(elapsed>=limit){
					owner.cancel();
					cancel();
					// The field is cleared only if no newer start has replaced it. Because timer
					// is null afterwards, a later stop sends no second onFinish.
					if(timer == owner){
						timer = null;
					}
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
			
		}
	}
	
	public interface ElapsedListener{
		public void onTick(long elapsed);
		public void onFinish();
	}

}
