/*
 * setBadge indexes server badges in memory by type, action and value, and getBadge hides one once
 * markRead has stored a read flag for it. The read flag is keyed by that index plus the badge's
 * type and text, so new text under the same item shows again. All public methods are synchronized
 * on the singleton.
 */
package com.quavafen.carlife.badge;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavafen.kit.core.CoreKit;

import java.util.HashMap;

/**
 * 角标管理：保存服务端下发的角标，已读状态存入 SharedPreferences，读过的角标不再显示
 * （服务端换了新的角标内容会重新显示）。
 */
public class BadgeManager {

    public enum BadgeType {
        MAIN_TAB
    }

    private static final String PREF_NAME = "badge";

    private static BadgeManager instance;

    private final HashMap<String, BadgeInfo> badges = new HashMap<String, BadgeInfo>();

    public static synchronized BadgeManager getInstance() {
        if (instance == null) {
            instance = new BadgeManager();
        }
        return instance;
    }

    /** Keeps the badge the server gave with an item; null removes it. */
    public synchronized void setBadge(BadgeType type, String action, String value, BadgeInfo badge) {
        // For MAIN_TAB, action web and value x, the key is "MAIN_TAB|web|x"; a "|" inside action
        // or value can make two items share a key.
        String key = type + "|" + action + "|" + value;
        if (badge == null) {
            badges.remove(key);
        } else {
            badge.key = key;
            badges.put(key, badge);
        }
    }

    /** The badge to show for the item, or null when it has none or it was read. */
    public synchronized BadgeInfo getBadge(BadgeType type, String action, String value) {
        BadgeInfo badge = badges.get(type + "|" + action + "|" + value);
        // A badge stays hidden only while a flag for its exact key, type and text is stored;
        // nothing here ever clears that flag.
        if (badge == null || getPrefs().getBoolean(readKey(badge), false)) {
            return null;
        }
        return badge;
    }

    /** Marks the badge read and returns the badge to show, which is then none. */
    public synchronized BadgeInfo markRead(BadgeType type, BadgeInfo badge) {
        if (badge != null) {
            getPrefs().edit().putBoolean(readKey(badge), true).apply();
        }
        // Always returns null, so callers can assign the result as the badge now shown.
        return null;
    }

    private String readKey(BadgeInfo badge) {
        // With key "MAIN_TAB|web|x", type 2 and text "3", this gives "MAIN_TAB|web|x|2|3"; new
        // text "4" yields a key with no read flag.
        return badge.key + "|" + badge.getType() + "|" + badge.getText();
    }

    private SharedPreferences getPrefs() {
        // Looked up on each call rather than cached, and needs CoreKit to hold a context.
        return CoreKit.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
