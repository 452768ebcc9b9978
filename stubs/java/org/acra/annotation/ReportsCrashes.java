package org.acra.annotation;

import org.acra.ReportingInteractionMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the ACRA variant's crash-report annotation (real ACRA lacks reportFileSDCardDir).
 * com.base.app.AppBootstrap reads it from the application class and does the reporting.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportsCrashes {

    /**
     * Unlike ACRA's, no element here has a default, so all must be given.
     */
    String reportFileSDCardDir();

    ReportingInteractionMode mode();

    int resDialogText();

    int resNotifTickerText();

    int resNotifTitle();

    int resNotifText();

    int resDialogIcon();

    int resDialogTitle();

    int resNotifIcon();

    int resDialogCommentPrompt();

    int resDialogOkToast();
}
