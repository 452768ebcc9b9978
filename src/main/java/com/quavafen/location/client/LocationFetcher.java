/*
 * Uses only cached fixes and never requests new ones. It picks the most recent cached fix across
 * enabled providers and turns it into an address with Geocoder. Because that lookup blocks, it
 * stays off the main thread. Any failure just ends the task, so a caller may get no callback and
 * must keep whatever value it already had.
 */
package com.quavafen.location.client;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.quavafen.push.thread.LooperManager;
import com.util.log.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Answers with the newest last known fix of the enabled providers, reverse-geocoded. The lookup
 * runs on LooperManager's thread; the callback runs on the main thread, and only when both the fix
 * and its address were found.
 */
public class LocationFetcher {

    public interface LocationCallback {
        void onLocation(LocationInfo data);
    }

    private static LocationFetcher instance;

    private final Context context;
    /**
     * Bound at construction to LooperManager's looper, so lookups are queued there and run one at
     * a time.
     */
    private final Handler worker = new Handler(LooperManager.getInstance().getLooper());
    private final Handler main = new Handler(Looper.getMainLooper());

    private LocationFetcher(Context context) {
        this.context = context;
    }

    /** Made anew when the app starts (LocationService.init). */
    public static synchronized void init(Context context) {
        // Replaces any earlier instance; getInstance creates one only when none exists yet.
        instance = new LocationFetcher(context.getApplicationContext());
    }

    public static synchronized LocationFetcher getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    public void requestLocation(final LocationCallback callback) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                final LocationInfo info = locate();
                if (info != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocation(info);
                        }
                    });
                }
            }
        });
    }

    private LocationInfo locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. For example, a gps fix at time 1000
            // and a network fix at 2000 picks the network fix.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing; this is treated the same as having no
            // fix.
            Logger.error(e);
            return null;
        }
        if (best == null) {
            return null;
        }
        try {
            // Asks for a single address, and the geocoder may use the network to answer.
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : new LocationInfo(list.get(0));
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
    }
}
