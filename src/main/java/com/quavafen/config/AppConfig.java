/*
 * Constants for the shared libraries, plus delegates to com.gardetor.loan.AppConfig.
 */
package com.quavafen.config;

/**
 * Library-side view of the app's settings in com.gardetor.loan.AppConfig.
 */
public final class AppConfig {

    /** Platform code of this Android app; ads carry it in their channel field. */
    public static final int PLAT_CODE = 2;

    /** Host of the loan server; the port is com.gardetor.loan.AppConfig.PORT. */
    public static final String SERVER_HOST = "localhost";

    /**
     * Fixed at false.
     */
    public static boolean isTestServer() {
        return false;
    }

    public static boolean isDebug() {
        // Reads the app's debug flag on every call.
        return com.gardetor.loan.AppConfig.DEBUG;
    }
}
