/*
 * Build identity, feature switches, third-party service keys and a network timeout, gathered as
 * public static final constants for the rest of the app to read.
 */
package com.gardetor.loan;

/**
 * App config constants.
 */
public final class AppConfig {
      
    /**
     * Logger.init reads QuavafenApplication.DEBUG, not this field.
     */
    public static final boolean DEBUG = false; 
    
    public static final String PACKAGE_NAME = "com.gardetor.loan";

    public static final String BUILD_TYPE = "release";

    public static final String CHANNEL = "boluodai";

    public static final int VERSION_CODE = 21;    

    public static final String VERSION_NAME = "2.1";

    public static final String APP_NAME = "菠萝贷";

    public static final boolean LOG_ENABLED = false;
    
    public static final String PORT = "8000";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    public static final String UMENG_URL = "http://www.umeng.com";

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    /**
     * This is a boxed Integer, so unlike the primitive and String fields it is not a compile-time
     * constant and is not inlined into callers. 120000 ms is two minutes.
     */
    public static final Integer TIMEOUT_MILLIS = 120000;

}
