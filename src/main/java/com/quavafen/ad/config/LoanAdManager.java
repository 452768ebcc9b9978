package com.quavafen.ad.config;

import android.os.Looper;

import com.applog.logger.DebugLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.net.HttpGetDataRequest;
import com.quavafen.base.net.NetManager;
import com.quavafen.config.AppConfig;
import com.quavafen.location.city.CityInfo;
import com.quavafen.location.manager.CityLocationManager;
import com.quavafen.util.UrlOpener;

import java.util.Date;

import org.json.JSONObject;

/**
 * Singleton that fetches loan ads and hands the first one that passes the version, city, channel
 * and time checks to the callback.
 */
public class LoanAdManager extends NetManager {
	private static LoanAdManager instance;

	private LoanAdManager() {

	}

	public synchronized static LoanAdManager getInstance() {
		if (instance == null) {
			instance = new LoanAdManager();
		}

		return instance;
	}

	@Override
	protected String getServiceName() {
		return "loan_utils";
	}

	public void requestAds(final AdCallback callback) {
		JSONObject request = createBaseData();
		HttpGetDataRequest json = new HttpGetDataRequest(getUrl(7), buildPostData(request),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DebugLog.logMessage(response.toString());
						AdBatch batch = AdParser.parseBatch(response);
						AdItem item = findValidItem(batch);
						if (callback != null) {
							if (item != null) {
								callback.onSuccess(item);
							} else {
								callback.onFail("parse sample ad error");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.logError(error);
						if (callback != null) {
							callback.onFail(error.toString());
						}
					}
				});
		// The request gets a 2000 ms timeout, one retry, and no backoff multiplier.
		json.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 0));
		requestQueue.add(json);
	}

	/**
	 * Returns the first valid item in server order. Returns null when context is unset or nothing
	 * matches.
	 */
	private AdItem findValidItem(AdBatch batch) {
		if (context == null) {
			return null;
		}
		int versionCode = UrlOpener.getVersionCode(context, context.getPackageName());
		if (batch.getAds() != null) {
			for (AdItem item : batch.getAds()) {
				if (isItemValid(versionCode, item)) {
					return item;
				}
			}
		}
		return null;
	}

	private boolean isItemValid(int versionCode, AdItem item) {
		boolean result = false;
		if (item == null) {
			return false;
		}
		// Version rule. If both bounds are 0, any version passes. If max is positive, min..max is
		// checked inclusively, and a min of 0 sets no lower bound. Otherwise only a positive min
		// applies. For example, min 5 with max 0 accepts version 5 and above.
		if (item.getMaxVersionCode() == 0 && item.getMinVersionCode() == 0) {
			result = true;
		} else if (item.getMaxVersionCode() > 0) {
			result = versionCode <= item.getMaxVersionCode() && versionCode >= item.getMinVersionCode();
		} else if (item.getMinVersionCode() > 0) {
			result = versionCode >= item.getMinVersionCode();
		}
		boolean result1 = false;
		CityInfo cityInfo = null;
		// The city is looked up only on the main thread or when a CityLocationManager already
		// exists. Otherwise cityInfo stays null and the city check passes.
		if (Looper.myLooper() == Looper.getMainLooper()
				|| CityLocationManager.peekInstance() != null) {

			CityInfo locationCity = CityLocationManager.getInstance(context).getCityInfo();
			cityInfo = locationCity;
		}

		// With no usable location or no city list, the ad applies everywhere.
		if (cityInfo == null || "未知".equals(cityInfo.cityName)) {
			result1 = true;
		} else if (item.getCityIds() == null || item.getCityIds().isEmpty()) {
			result1 = true;
		} else {
			String currentCityCode = cityInfo.cityCode;

			for (String s : item.getCityIds()) {
				// 以 0000 结尾时只比较前两位
				if (s.endsWith("0000")) {
					String shortCode = s.substring(0, 2);
					if (currentCityCode.startsWith(shortCode)) {
						result1 = true;
						break;
					}
				} else {
					if (currentCityCode.equals(s)) {
						result1 = true;
						break;
					}
				}
			}
		}

		boolean result2 = false;
		// Channel 9999 is accepted on every platform. Any other channel must equal
		// AppConfig.PLAT_CODE.
		if (item.getChannel() == 9999
				|| item.getChannel() == AppConfig.PLAT_CODE) {
			result2 = true;
		}

		boolean result3 = false;
		Date curTime = new Date();
		long time = curTime.getTime();
		// Window bounds are inclusive, and a missing bound leaves that side open.
		if (item.getStartTime() == null && item.getEndTime() == null) {
			result3 = true;
		} else if ((item.getStartTime() != null && item.getEndTime() != null)) {
			if (time >= item.getStartTime().getTime() && time <= item.getEndTime().getTime()) {
				result3 = true;
			} else {
				result3 = false;

			}
		} else if (item.getStartTime() != null && item.getEndTime() == null) {
			if (time >= item.getStartTime().getTime()) {
				result3 = true;
			} else {
				result3 = false;

			}
		} else if (item.getStartTime() == null && item.getEndTime() != null) {
			if (time <= item.getEndTime().getTime()) {
				result3 = true;
			} else {
				result3 = false;
			}
		}

		// All four checks (version, city, channel, time) must pass.
		return result && result1 && result2 && result3;
	}
}
