/*
 * Holds the latest located city for the app. refresh asks LocationFetcher for a fix, and its
 * callback, run on the main thread, replaces cityInfo. Readers on any thread see a placeholder
 * until the first result arrives.
 */
package com.quavafen.location.manager;

import android.content.Context;

import com.quavafen.location.city.CityInfo;
import com.quavafen.location.client.LocationFetcher;
import com.quavafen.location.client.LocationInfo;

/**
 * Keeps the city of the last location fix (read by the ad rules).
 */
public class CityLocationManager {

    private static CityLocationManager instance;

    private final Context context;
    /**
     * volatile because it is written on the main thread and may be read from other threads.
     */
    private volatile CityInfo cityInfo;

    private CityLocationManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null before init and never creates an instance.
     */
    public static CityLocationManager peekInstance() {
        return instance;
    }

    /** Made anew, with no city yet, when the app starts (LocationService.init). */
    public static synchronized void init(Context context) {
        instance = new CityLocationManager(context.getApplicationContext());
    }

    public static synchronized CityLocationManager getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    /** The last located city; cityName "未知" when there is none yet. */
    public CityInfo getCityInfo() {
        CityInfo city = cityInfo;
        // Builds a new placeholder with an empty city code on each call while no city is known.
        return city != null ? city : new CityInfo("未知", "");
    }

    /** Asks for a new fix and keeps its city. */
    public void refresh() {
        LocationFetcher.getInstance(context).requestLocation(new LocationFetcher.LocationCallback() {
            @Override
            public void onLocation(LocationInfo data) {
                // A result without a locality keeps the previous city rather than clearing it.
                if (data.getCityName() != null) {
                    cityInfo = new CityInfo(data.getCityName(), data.getCityCode());
                }
            }
        });
    }
}
