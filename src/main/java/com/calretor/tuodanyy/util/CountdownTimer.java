/*
 * Counts down whole seconds on a background Timer and reports each step to a listener on the
 * thread that created the object. start sends an onTick at once with the initial value, then the
 * timer task decrements once per second, posting onTick while time remains and onFinish when it
 * reaches zero. The handler and the task share remainingSeconds, and the listener must be set
 * before start.
 */
package com.calretor.tuodanyy.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    /**
     * Decremented on the timer thread and read by the handler when each message is processed.
     */
    private long remainingSeconds;

    private CountdownListener listener;

    private Timer timer;

    private TimerTask tickTask;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be created on a Looper thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Reads remainingSeconds when the message is handled, not when it was sent.
                    listener.onTick(remainingSeconds);
                    break;
                case 1:
                    listener.onFinish(remainingSeconds);
                    break;
            }
        }
    };

    public void start(long remainingSeconds) {
        // A second call cancels the running countdown and restarts from the new value.
        this.remainingSeconds = remainingSeconds;
        if (timer != null) {
            timer.cancel();
        }
        if (tickTask != null) {
            tickTask.cancel();
        }

        tickTask = new CountdownTask();
        timer = new Timer(true);
        // A daemon timer ticks every second, starting one second after this call. Example:
        // start(3) sends onTick(3) now, onTick(2) and onTick(1) on the next two ticks, then
        // onFinish(0).
        timer.schedule(tickTask,  1000, 1000);

        handler.sendEmptyMessage(0);
    }

    public void stop() {
        // TimerTask.cancel returns true only if it prevented future runs, so a countdown that
        // already finished sends no second onFinish.
        if (timer != null && tickTask.cancel()) {
            timer.cancel();
            // Reports onFinish with the seconds still left, but only while a countdown is running.
            handler.sendEmptyMessage(1);
        }
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public interface CountdownListener {
        void onTick(long remaining);
        void onFinish(long elapsed);
    }

    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // Starting at 0 or less skips every onTick: the first tick goes to -1 or below and
            // sends onFinish with that value.
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                timer.cancel();
                tickTask.cancel();
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    };
}
