/*
 * Holds the account service name that AccountController.getServiceName returns. The protocol and
 * privacy page urls are built from it as http, host, port, the service name and the page. The host
 * comes from com.quavafen.config.AppConfig and the port from the loan app's AppConfig.
 */
package com.quavafen.account.controller;

import com.quavafen.config.AppConfig;

public class AccountConsts {

    /** Service name of the account endpoints on the loan server. */
    public static final String SERVICE = "loan_account";

    public static class Urls {
        /**
         * Computed once when Urls is first used, so the two url strings keep the host and port
         * seen at that moment.
         */
        private static final String BASE = "http://" + AppConfig.SERVER_HOST + ":"
                + com.gardetor.loan.AppConfig.PORT + "/" + SERVICE + "/";
        public static final String USER_PROTOCOL = BASE + "protocol";
        public static final String USER_PRIVACY = BASE + "privacy";
    }
}
