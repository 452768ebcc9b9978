package com.growingio.android.sdk.agent;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for GrowingIO's VdsAgent, the hooks its build plugin weaves into clicks, toasts and
 * dialogs. It records nothing; the show calls show what they are given, as the real hooks do.
 */
public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void showToast(Toast toast) {
        toast.show();
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }
}
