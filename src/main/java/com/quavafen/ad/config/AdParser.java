/*
 * Turns the JSON ad config into an AdBatch of AdItem objects. Missing numeric fields become 0 and
 * missing strings become empty through the opt* getters. Start and end times are parsed with a
 * date-time pattern, and city ids come from a string that holds a JSON array. Parse failures are
 * printed and leave the affected fields unset rather than dropping the item.
 */
package com.quavafen.ad.config;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {
	public static AdBatch parseBatch(JSONObject object) {
		if (object == null) {
			return null;
		}
		AdBatch batch = new AdBatch();
		batch.setTimeStamp(object.optLong("time_stamp"));
		JSONArray array = object.optJSONArray("adlist");
		if (array != null) {
			List<AdItem> list = new ArrayList<AdItem>();
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an entry that is not an object, and parseItem then
				// returns null, so the list can hold null entries.
				list.add(parseItem(array.optJSONObject(i)));
			}
			batch.setAds(list);
		}
		return batch;
	}

	public static AdItem parseItem(JSONObject object) {
		if (object == null) {
			return null;
		}
		AdItem item = new AdItem();
		item.setId(object.optLong("id"));
		item.setChannel(object.optInt("channel"));
		item.setImgUrl(object.optString("imgurl"));
		item.setMaxVersionCode(object.optInt("max_version_code"));
		item.setMinVersionCode(object.optInt("min_version_code"));
		item.setLaunchParams(object.optString("launch_params"));
		item.setPersistTime(object.optInt("persist_time"));
		/* 得到时间 */
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String startTimeStr = object.optString("start_time");
		String endTimeStr = object.optString("end_time");
		// Both dates share one try block, so a malformed start_time also leaves end_time unparsed.
		try {
			if (!TextUtils.isEmpty(startTimeStr)) {

				Date startTime = formatter.parse(startTimeStr);
				item.setStartTime(startTime);
			}

			if (!TextUtils.isEmpty(endTimeStr)) {
				Date endTime = formatter.parse(endTimeStr);
				item.setEndTime(endTime);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		String cityids = object.optString("cityids");

		try {
			// cityids is a string containing a JSON array: "[120000, 123456]" becomes ["120000",
			// "123456"]. A missing or malformed value throws JSONException, and cityIds stays
			// unset.
			JSONArray cityArray = new JSONArray(cityids);
			ArrayList<String> cityid = new ArrayList<String>();
			for (int i = 0; i < cityArray.length(); i++) {
				cityid.add(String.valueOf(cityArray.get(i)));
			}
			item.setCityIds(cityid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;
	}
}
