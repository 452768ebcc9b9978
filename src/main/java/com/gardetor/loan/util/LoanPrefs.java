/*
 * Two boolean switches live in the private "loan_prefs" file, and both read false until set. The
 * setters use apply, so the disk write happens in the background while reads in the same process
 * already see the new value.
 */
package com.gardetor.loan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App switches kept in SharedPreferences.
 */
public class LoanPrefs {

    private static final String NAME = "loan_prefs";
    /**
     * Read by TradeOpenHelper to choose how the detail page opens.
     */
    private static final String KEY_FANLI_OPEN = "fanli_open";
    private static final String KEY_TASK_ENABLED = "task_enabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setFanliOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean(KEY_FANLI_OPEN, open).apply();
    }

    public static boolean isFanliOpen(Context context) {
        return prefs(context).getBoolean(KEY_FANLI_OPEN, false);
    }

    public static void setTaskEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_TASK_ENABLED, enabled).apply();
    }

    public static boolean isTaskEnabled(Context context) {
        return prefs(context).getBoolean(KEY_TASK_ENABLED, false);
    }
}
