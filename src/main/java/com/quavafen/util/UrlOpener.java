package com.quavafen.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.quavafen.launch.LaunchInitializer;
import com.quavafen.webview.ContentWebViewActivity;
import com.util.log.Logger;

import java.util.List;

/**
 * Process, package and activity-start helpers.
 */
public class UrlOpener {

    /** Name of the process this code runs in, or null when the system does not list it. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Version code of an installed package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void openUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, ContentWebViewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        startActivity(context, intent);
    }

    /** True while the app has a live activity (tracked by LaunchInitializer). */
    public static boolean isAppAlive(Context context, String packageName) {
        return context.getPackageName().equals(packageName) && LaunchInitializer.hasLiveActivity();
    }

    /** Starts the intent; an intent with no target (no component, no action) is skipped. */
    public static void startActivity(Context context, Intent intent) {
        if (intent.getComponent() == null && intent.getAction() == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }
}
