/*
 * Installs a default uncaught-exception handler, but only when the Application subclass carries
 * @ReportsCrashes. The handler reads that annotation for the report folder, the mode and the
 * notification resources. The report is written first, and its path travels in the notification's
 * intent. CrashReportDialog reads that path back under EXTRA_REPORT_FILE and appends to the file
 * through appendToFile. The handler keeps the Application instance for package info and system
 * services.
 */
package com.base.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash reporting as the application class's @ReportsCrashes says: an uncaught exception writes a
 * report file (time, app version, stack trace) under reportFileSDCardDir on external storage,
 * posts a notification that opens CrashReportDialog (NOTIFICATION mode), then runs the handler that
 * was installed before.
 */
public class AppBootstrap {

    /**
     * The intent extra key shared with CrashReportDialog. It carries report.getPath() from the
     * notification to the dialog.
     */
    static final String EXTRA_REPORT_FILE = "extra_report_file";
    private static final String CHANNEL_ID = "crash_report";
    /**
     * A fixed id, so a later crash notification replaces an earlier one that is still showing.
     */
    private static final int NOTIFICATION_ID = 666;
    private static final String TAG = "AppBootstrap";

    public static void init(Application app) {
        // Reads the annotation from the concrete application class. Without it no handler is
        // installed, and crashes go to whatever handler was already set.
        ReportsCrashes config = app.getClass().getAnnotation(ReportsCrashes.class);
        if (config == null) {
            return;
        }
        // Kept so the new handler can pass the crash on after writing its report.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second init replaces the first handler instead of chaining to it.
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app, config, previous));
    }

    /**
     * Opens the file in append mode, so a comment from the dialog lands after the stack trace; the
     * file is created if it is absent. The finally block closes the writer even when write throws,
     * and the IOException goes to the caller.
     */
    static void appendToFile(File file, String text) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        final Application app;
        final ReportsCrashes config;
        final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Application app, ReportsCrashes config, Thread.UncaughtExceptionHandler previous) {
            this.app = app;
            this.config = config;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Any failure while writing or notifying is logged and swallowed, so the previous
            // handler still runs. A failed write also skips the notification, since there is no
            // file to point at.
            try {
                File report = writeReport(ex);
                if (config.mode() == ReportingInteractionMode.NOTIFICATION) {
                    notify(report);
                }
            } catch (Exception e) {
                Log.e(TAG, "crash report failed", e);
            }
            // Chaining last lets the earlier handler deal with the crash in its usual way. With no
            // previous handler, the method just returns.
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }

        private File writeReport(Throwable ex) throws Exception {
            // The folder is relative to the external storage root. The result of mkdirs is
            // ignored; if the folder is missing, the writer throws and the catch in
            // uncaughtException takes over.
            File dir = new File(Environment.getExternalStorageDirectory(), config.reportFileSDCardDir());
            dir.mkdirs();
            Date now = new Date();
            // The millisecond timestamp gives each crash its own file. Two crashes in the same
            // millisecond would share one file, and append mode keeps both.
            File file = new File(dir, "crash-" + now.getTime() + ".txt");
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            StringBuilder text = new StringBuilder();
            // Locale.US keeps the date digits ASCII whatever the device locale is.
            text.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append('\n');
            text.append("version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n\n");
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            text.append(trace);
            appendToFile(file, text.toString());
            return file;
        }

        private void notify(File report) {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26. Creating the same channel id on every
            // crash is allowed and keeps a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        app.getString(config.resNotifTitle()), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(app, CrashReportDialog.class);
            intent.putExtra(EXTRA_REPORT_FILE, report.getPath());
            // Needed because the activity is started from an application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and the same target make the PendingIntent reused.
            // FLAG_UPDATE_CURRENT swaps in the newest report path.
            PendingIntent tap = PendingIntent.getActivity(app, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            nm.notify(NOTIFICATION_ID, new NotificationCompat.Builder(app, CHANNEL_ID)
                    .setSmallIcon(config.resNotifIcon())
                    .setTicker(app.getString(config.resNotifTickerText()))
                    .setContentTitle(app.getString(config.resNotifTitle()))
                    .setContentText(app.getString(config.resNotifText()))
                    .setContentIntent(tap)
                    .setAutoCancel(true)
                    .build());
        }
    }
}
