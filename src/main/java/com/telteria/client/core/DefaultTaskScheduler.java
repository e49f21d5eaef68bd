/*
 * Wraps one single-thread scheduled executor, so scheduled and immediate tasks run one at a time
 * on a thread named telteria-worker. shutdown stops it at once, interrupting running work, and
 * restart makes a new executor only if none exists or the old one is shut down. Every method holds
 * the instance lock, so no call sees the executor while it is being replaced. Tasks submitted
 * between shutdown and restart are rejected by the executor.
 */
package com.telteria.client.core;

import com.telteria.client.TaskScheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the client's work one task at a time on its own thread.
 */
public class DefaultTaskScheduler implements TaskScheduler {

    private ScheduledExecutorService executor;

    public DefaultTaskScheduler() {
        restart();
    }

    @Override
    public synchronized ScheduledFuture schedule(Runnable task, long delay) {
        return executor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void shutdown() {
        executor.shutdownNow();
    }

    @Override
    public synchronized void execute(Runnable task) {
        executor.execute(task);
    }

    @Override
    public synchronized void restart() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "telteria-worker");
                    // A daemon thread does not keep the JVM alive when only it remains.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }
}
