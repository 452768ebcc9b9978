package com.quavafen.webview.message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Message names a page registers, mapped to bus ids, and the script that hands a message to the page.
 */
public class MessageUtils {

    // Names of messages the app itself sends with a fixed id.
    private static final HashMap<String, Integer> FIXED_IDS = new HashMap<String, Integer>();
    static {
        FIXED_IDS.put("enter_foreground", 110001); // QuavafenApplication: app back in the foreground
    }

    /** A fixed id for the app's own messages, else a stable id from the name (1000000 - 1999999). */
    public static int getMessageId(String name) {
        Integer id = FIXED_IDS.get(name);
        if (id != null) {
            return id;
        }
        return 1000000 + (name.hashCode() & Integer.MAX_VALUE) % 1000000;
    }

    /** "javascript:handleMessage()" -> javascript:handleMessage("name", obj) with obj as a JS value. */
    public static String buildMessageScript(String function, String messageName, Object obj) {
        String call = function.endsWith("()") ? function.substring(0, function.length() - 2) : function;
        String arg;
        if (obj == null) {
            arg = "null";
        } else if (obj instanceof JSONObject || obj instanceof JSONArray || obj instanceof Number
                || obj instanceof Boolean) {
            arg = obj.toString();
        } else {
            arg = JSONObject.quote(String.valueOf(obj));
        }
        return call + "(" + JSONObject.quote(messageName) + "," + arg + ")";
    }
}
