/*
 * Singleton NetManager that fetches the ad config from the "loan_utils" service. It parses the
 * response with AdParser and passes the first ad that passes every filter to the caller's
 * callback. A candidate must pass four filters: app version range, current city, platform channel
 * and time window. onFail is called on a request error and also when no item qualifies.
 */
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

public class LoanAdManager extends NetManager {
	private static LoanAdManager instance;

	private LoanAdManager() {

	}

	/**
	 * Lazy singleton; synchronized so that concurrent first calls create only one instance.
	 */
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
		// 2000 ms timeout, one retry and a backoff multiplier of 0, so the retry uses the same
		// 2000 ms timeout.
		json.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 0));
		requestQueue.add(json);
	}

	private AdItem findValidItem(AdBatch batch) {
		// Without a context, the installed version cannot be read, so no item qualifies and the
		// callback receives onFail.
		if (context == null) {
			return null;
		}
		int versionCode = UrlOpener.getVersionCode(context, context.getPackageName());
		if (batch.getAds() != null) {
			// The order of adlist matters: the first qualifying item wins.
			for (AdItem item : batch.getAds()) {
				if (isItemValid(versionCode, item)) {
					return item;
				}
			}
		}
		return null;
	}

	private boolean isItemValid(int versionCode, AdItem item) {
		boolean versionValid = false;
		if (item == null) {
			return false;
		}
		// If both bounds are 0, any version passes. A positive max gives an inclusive range [min,
		// max], and a positive min alone gives a lower bound: min 100, max 0, version 120 passes.
		// Negative bounds match none of these branches, so versionValid stays false.
		if (item.getMaxVersionCode() == 0 && item.getMinVersionCode() == 0) {
			versionValid = true;
		} else if (item.getMaxVersionCode() > 0) {
			versionValid = versionCode <= item.getMaxVersionCode() && versionCode >= item.getMinVersionCode();
		} else if (item.getMinVersionCode() > 0) {
			versionValid = versionCode >= item.getMinVersionCode();
		}
		boolean cityValid = false;
		CityInfo cityInfo = null;
		// The city is read only on the main thread or when the location manager already exists. On
		// other threads, cityInfo stays null and the city check passes.
		if (Looper.myLooper() == Looper.getMainLooper()
				|| CityLocationManager.peekInstance() != null) {

			cityInfo = CityLocationManager.getInstance(context).getCityInfo();
		}

		// A missing city, an unknown city name or an empty city list all pass.
		if (cityInfo == null || "未知".equals(cityInfo.cityName)) {
			cityValid = true;
		} else if (item.getCityIds() == null || item.getCityIds().isEmpty()) {
			cityValid = true;
		} else {
			String currentCityCode = cityInfo.cityCode;

			for (String s : item.getCityIds()) {
				// 以 0000 结尾时只比较前两位
				if (s.endsWith("0000")) {
					String shortCode = s.substring(0, 2);
					if (currentCityCode.startsWith(shortCode)) {
						cityValid = true;
						break;
					}
				} else {
					if (currentCityCode.equals(s)) {
						cityValid = true;
						break;
					}
				}
			}
		}

		boolean channelValid = false;
		// Channel 9999 is accepted regardless of AppConfig.PLAT_CODE. Any other channel must equal
		// it.
		if (item.getChannel() == 9999
				|| item.getChannel() == AppConfig.PLAT_CODE) {
			channelValid = true;
		}

		boolean timeValid = false;
		long time = new Date().getTime();
		// Both time bounds are inclusive, and a missing bound leaves that side open.
		if (item.getStartTime() == null && item.getEndTime() == null) {
			timeValid = true;
		} else if ((item.getStartTime() != null && item.getEndTime() != null)) {
			if (time >= item.getStartTime().getTime() && time <= item.getEndTime().getTime()) {
				timeValid = true;
			} else {
				timeValid = false;

			}
		} else if (item.getStartTime() != null && item.getEndTime() == null) {
			if (time >= item.getStartTime().getTime()) {
				timeValid = true;
			} else {
				timeValid = false;

			}
		} else if (item.getStartTime() == null && item.getEndTime() != null) {
			if (time <= item.getEndTime().getTime()) {
				timeValid = true;
			} else {
				timeValid = false;
			}
		}

		// An item qualifies only when all four checks hold.
		return versionValid && cityValid && channelValid && timeValid;
	}
}
