/*
 * Keeps a running count of activities between onActivityCreated and onActivityDestroyed, fed by
 * lifecycle callbacks that init registers on the Application. hasLiveActivity reports whether that
 * count is above zero, and it is false before init.
 */
package com.quavafen.launch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the app's live activities (created and not yet destroyed), read by UrlOpener.isAppAlive.
 */
public class LaunchInitializer {

    private static ActivityTracker tracker;

    public static void init(Application app) {
        // A new application starts with no live activity.
        tracker = new ActivityTracker();
        // Each call registers another callback; only the tracker assigned last is read.
        app.registerActivityLifecycleCallbacks(tracker);
    }

    public static boolean hasLiveActivity() {
        return tracker != null && tracker.liveCount > 0;
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        int liveCount;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Two creates and one destroy leave 1, which reports a live activity. A recreated
            // activity (destroy then create) leaves the count unchanged.
            liveCount++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            liveCount--;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
