package org.renreria.crash;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * Counts an approximate online time in seconds on its own looper. The first tick comes 2 s after
 * the looper is ready.
 */
public class OnLineThread extends HandlerThread implements Handler.Callback {
    volatile Handler mHandler;
    long onlineTime = 0;


    /**
     * Creates a new HandlerThread.
     *
     * @param name
     */
    public OnLineThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        mHandler = new Handler(Looper.myLooper(), this);
        mHandler.sendEmptyMessageDelayed(Msg.MSG_TIME_PUSH_MIDDLE, TimeUnit.SECONDS.toMillis(2));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each tick adds 15, including the first one at 2 s. Ticks at 2, 17 and 32 s give 45.
        onlineTime += 15;
        // The tick reschedules itself through its own handler, so ticks continue until remove().
        msg.getTarget().sendEmptyMessageDelayed(Msg.MSG_TIME_PUSH_MIDDLE, TimeUnit.SECONDS.toMillis(15));
        return true;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    /**
     * Repeat calls do nothing. quit() waits for the looper, so a call before onLooperPrepared
     * still ends the thread.
     */
    public void remove() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        quit();
    }


    @Retention(RetentionPolicy.CLASS)
    public @interface Msg {
        int MSG_TIME_PUSH_LOW = 1;
        int MSG_TIME_PUSH_MIDDLE = 2;
        int MSG_TIME_PUSH_HIGH = 3;
    }
}
