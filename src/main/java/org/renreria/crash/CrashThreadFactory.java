/*
 * Makes worker threads in the thread group of whichever thread built the factory, named with the
 * class name and a counter from 1, at normal priority, and with a handler that only logs an
 * uncaught exception's message.
 */
package org.renreria.crash;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CrashThreadFactory implements ThreadFactory {

    // 自增的安全值
    private AtomicInteger threadCount = new AtomicInteger(0);
    // 线程组
    private final ThreadGroup group;

    public CrashThreadFactory() {
        group = Thread.currentThread().getThreadGroup();
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // 重写线程名称
        Thread thread = new Thread(group, runnable,
                getClass().getName() + "'s thread " + threadCount.incrementAndGet(),
                0);
        // String.valueOf turns a null message into "null"; this per-thread handler replaces the
        // default one, so the exception goes no further.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.i(CrashThreadFactory.class.getSimpleName(), String.valueOf(e.getLocalizedMessage()));
            }
        });
        if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        return thread;
    }
}
