/*
 * Wraps a Runnable that asks CityLocationManager to refresh into a TaskConfig with a 300000 ms
 * interval.
 */
package com.gardetor.loan.util;

import android.content.Context;

import com.quavafen.location.manager.CityLocationManager;
import com.quavafen.task.TaskConfig;

/**
 * The tracking task: refreshes the city from a new location fix every five minutes.
 */
public class TaskConfigFactory {

    private static final long TRACK_INTERVAL_MILLIS = 5 * 60 * 1000L;

    public static TaskConfig create(final Context context) {
        return new TaskConfig(TRACK_INTERVAL_MILLIS, new Runnable() {
            @Override
            public void run() {
                // The runnable holds the given context for as long as the task lives.
                CityLocationManager.getInstance(context).refresh();
            }
        });
    }
}
