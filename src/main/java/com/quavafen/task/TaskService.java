package com.quavafen.task;

import android.content.Context;
import android.os.Handler;

import com.quavafen.push.thread.LooperManager;

/**
 * Runs one task on LooperManager's thread: at once, then every interval until stop().
 */
public class TaskService {

    private static TaskService instance;

    private final Handler handler = new Handler(LooperManager.getInstance().getLooper());
    private Runnable loop;

    public static synchronized TaskService getInstance(Context context) {
        if (instance == null) {
            instance = new TaskService();
        }
        return instance;
    }

    public synchronized void start(final TaskConfig config) {
        stop();
        loop = new Runnable() {
            @Override
            public void run() {
                config.task.run();
                synchronized (TaskService.this) {
                    if (loop == this) {
                        handler.postDelayed(this, config.intervalMillis);
                    }
                }
            }
        };
        handler.post(loop);
    }

    public synchronized void stop() {
        if (loop != null) {
            handler.removeCallbacks(loop);
            loop = null;
        }
    }
}
