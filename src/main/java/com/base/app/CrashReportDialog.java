/*
 * The whole UI is built in code. A vertical layout holding the prompt and an EditText becomes the
 * custom view of an AlertDialog, and every text comes from the application's @ReportsCrashes
 * resources. The report path arrives in the AppBootstrap.EXTRA_REPORT_FILE extra. Every way of
 * dismissing the dialog finishes the activity.
 */
package com.base.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.acra.annotation.ReportsCrashes;

import java.io.File;
import java.io.IOException;

/**
 * Opened from the crash notification: the @ReportsCrashes dialog with a comment field. OK adds the
 * comment to the report file and shows the OK toast.
 */
public class CrashReportDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same annotation lookup as AppBootstrap. Without the annotation or a path there
        // is nothing to show, so the activity closes at once.
        final ReportsCrashes config = getApplication().getClass().getAnnotation(ReportsCrashes.class);
        final String reportPath = getIntent().getStringExtra(AppBootstrap.EXTRA_REPORT_FILE);
        if (config == null || reportPath == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(config.resDialogCommentPrompt());
        final EditText comment = new EditText(this);
        layout.addView(label);
        layout.addView(comment);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(config.resDialogTitle())
                .setIcon(config.resDialogIcon())
                .setMessage(config.resDialogText())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = comment.getText().toString();
                        try {
                            // An empty comment leaves the file untouched, but the OK toast still
                            // shows.
                            if (!TextUtils.isEmpty(text)) {
                                // Goes after the trace: typing "hi" adds a line break, then
                                // "comment: hi" and a newline.
                                AppBootstrap.appendToFile(new File(reportPath), "\ncomment: " + text + "\n");
                            }
                        } catch (IOException e) {
                            // A write failure only prints its trace; the toast below runs
                            // regardless.
                            e.printStackTrace();
                        }
                        // Uses the application context because the activity finishes as soon as
                        // the dialog closes.
                        Toast.makeText(getApplicationContext(), config.resDialogOkToast(), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // OK, Cancel, back and an outside tap all end here, so the activity never stays open
        // behind a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
