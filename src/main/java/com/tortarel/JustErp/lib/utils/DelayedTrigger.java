/*
 * Debounces calls: each trigger removes the pending run and posts it again, so the listener fires
 * once, mDelay ms after the last trigger. For example, with a 1000 ms delay, triggers at 0, 400
 * and 900 ms give one callback near 1900 ms.
 */
package com.tortarel.JustErp.lib.utils;

import android.os.Handler;
import android.util.Log;

/**
 * 触发延迟触发
 */
public class DelayedTrigger {

    public final static String TAG = DelayedTrigger.class.getName();

    private DelayedTriggerListener delayedTriggerListener;

    public void setDelayedTriggerListener(DelayedTriggerListener delayedTriggerListener) {
        this.delayedTriggerListener = delayedTriggerListener;
    }

    private Handler handler;
    private long mDelay = 1000;


    /**
     * The no-argument Handler binds to the constructing thread's Looper, so build this on a Looper
     * thread such as the main thread; callbacks run on that thread.
     */
    public DelayedTrigger(long delay) {
        handler = new Handler();
        this.mDelay = delay;
    }

    public DelayedTrigger() {
        handler = new Handler();

    }


    public void trigger() {
        Log.v(TAG, "trigger: " + System.currentTimeMillis() / 1000);
        handler.removeCallbacks(delayedTriggerRun);
        handler.postDelayed(delayedTriggerRun, mDelay);
    }

    /**
     * 触发器任务
     */
    Runnable delayedTriggerRun = new Runnable() {
        @Override
        public void run() {
            if (delayedTriggerListener != null) {
                Log.v(TAG, "delayedTriggerListener: " + System.currentTimeMillis() / 1000);
                delayedTriggerListener.delayedTriggerCallBack();
            }
        }
    };


    /**
     * 定义接口
     */
    public interface DelayedTriggerListener {
        void delayedTriggerCallBack();
    }
}
