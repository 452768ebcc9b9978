package com.quavafen.task;

/**
 * A repeating task and its interval.
 */
public class TaskConfig {

    final long intervalMillis;
    final Runnable task;

    public TaskConfig(long intervalMillis, Runnable task) {
        this.intervalMillis = intervalMillis;
        this.task = task;
    }
}
