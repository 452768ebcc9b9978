/*
 * show and hide pair up per activity through a static map. A second show before hide does nothing,
 * and hide after the dialog has already closed just forgets the entry.
 */
package com.gardetor.loan.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/** One progress dialog per activity. */
public class LoadingDialogHelper {

    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<Activity, ProgressDialog>();

    public static void show(Activity activity) {
        // Skips finishing activities, because a dialog shown on them would have no window to live
        // in.
        if (activity.isFinishing() || dialogs.containsKey(activity)) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        // Outside taps can't close the dialog. Back still can, and the entry then stays until
        // hide.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogs.put(activity, dialog);
    }

    public static void hide(Activity activity) {
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
