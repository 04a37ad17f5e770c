/*
 * Holds the device's latest longitude and latitude in one process-wide listener. init must run
 * before startListen, which otherwise returns without doing anything. startListen seeds the values
 * from the provider's cached fix, then registers the same instance for periodic updates on the
 * main looper. There onLocationChanged overwrites both values.
 */
package com.ak.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.ak.common.AppContext;

/**
 * Last known device location. Longitude and latitude read "0.0" until a location is known.
 */
public final class LocationInfo implements LocationListener {
    private static final LocationInfo instance = new LocationInfo();
    /**
     * Static and set by init; both static methods lock on the class, so init and startListen do
     * not overlap.
     */
    private static LocationManager locationManager;

    /**
     * Volatile because updates arrive on the main thread while the getters may run on other
     * threads.
     */
    private volatile double longitude = 0.0;
    private volatile double latitude = 0.0;

    private LocationInfo() {
    }

    public static LocationInfo getInstance() {
        return instance;
    }

    public static synchronized void init() {
        locationManager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Takes the last known location of the provider, then listens for updates every 10 minutes or
     * 1000 m. Without permission or with an unknown provider nothing happens.
     */
    public static synchronized void startListen(String provider) {
        if (locationManager == null) {
            return;
        }
        try {
            // A null last-known location leaves the previous values, at first 0.0, in place.
            instance.update(locationManager.getLastKnownLocation(provider));
            // The interval is 10 * 60 * 1000 = 600000 ms and the minimum distance is 1000 m;
            // callbacks go to the main looper whatever thread calls this.
            locationManager.requestLocationUpdates(provider, 10 * 60 * 1000L, 1000f, instance, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
    }

    private void update(Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
    }

    public String getLongitude() {
        // Formatted with String.valueOf, so for example -122.084 becomes "-122.084".
        return String.valueOf(longitude);
    }

    public String getLatitude() {
        return String.valueOf(latitude);
    }

    @Override
    public void onLocationChanged(Location location) {
        update(location);
    }
}
