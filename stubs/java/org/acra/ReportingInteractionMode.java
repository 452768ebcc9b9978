package org.acra;

/**
 * Stand-in for ACRA's interaction mode (the variant the app was built with is not served here).
 */
public enum ReportingInteractionMode {
    /**
     * Only NOTIFICATION; ACRA's own enum also has SILENT, TOAST and DIALOG.
     */
    NOTIFICATION
}
