package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's platform keys: keeps what the app sets.
 */
public class PlatformConfig {

    public static String weixinId, weixinSecret, qqZoneId, qqZoneKey;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }
}
