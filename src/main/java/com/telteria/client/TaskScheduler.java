package com.telteria.client;

import java.util.concurrent.ScheduledFuture;

/**
 * Runs tasks after a delay or right away, and can be shut down and restarted.
 */
public interface TaskScheduler {

    /**
     * Schedules a task to run after the given delay.
     */
    ScheduledFuture schedule(Runnable task, long delay);

    void shutdown();

    void execute(Runnable task);

    void restart();

}
