/*
 * Turns a JSON array of service items into ServiceItemInfo objects, skipping entries that aren't
 * objects and building a BadgeInfo only when a badge object is present.
 */
package com.quavafen.carlife.parser;

import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.bean.ServiceItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务列表：[{"name","icon","af_icon","action","value","badge":{"type","text","clear_on_select"}}]。
 */
public class ServiceItemParser {

    public static ArrayList<ServiceItemInfo> parseList(JSONArray array) {
        ArrayList<ServiceItemInfo> list = new ArrayList<ServiceItemInfo>();
        // A null array gives an empty list rather than null, so callers can iterate directly.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                // Entries such as a string or null are dropped, so the list can be shorter than
                // the array.
                continue;
            }
            BadgeInfo badge = null;
            JSONObject badgeJson = item.optJSONObject("badge");
            if (badgeJson != null) {
                // Missing badge fields default to type 0, empty text and false.
                badge = new BadgeInfo(badgeJson.optInt("type"), badgeJson.optString("text"),
                        badgeJson.optBoolean("clear_on_select"));
            }
            // value is a launch string; a JSON object value is kept as its text.
            list.add(new ServiceItemInfo(item.optString("name"), item.optString("icon"),
                    item.optString("af_icon"), item.optString("action"), item.optString("value"),
                    badge));
        }
        return list;
    }
}
