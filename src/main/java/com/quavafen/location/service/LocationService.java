/*
 * Runs the location setup in order: new fetcher, new city manager, then a first refresh. That
 * refresh therefore uses the new instances and fills in the city asynchronously.
 */
package com.quavafen.location.service;

import android.content.Context;

import com.quavafen.location.client.LocationFetcher;
import com.quavafen.location.manager.CityLocationManager;

/**
 * Starts the location module: a new fetcher and city manager, and a first fix.
 */
public class LocationService {

    public static void init(Context context) {
        LocationFetcher.init(context);
        CityLocationManager.init(context);
        CityLocationManager.getInstance(context).refresh();
    }
}
