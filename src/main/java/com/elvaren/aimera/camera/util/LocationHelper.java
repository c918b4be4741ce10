/*
 * Asks the platform location service for a single network-based fix and passes it to a callback.
 * requestLocation stores the callback and registers the shared listener, which forwards the first
 * update and then unregisters itself.
 */
package com.elvaren.aimera.camera.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper {

    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    LocationManager locationManager;
    LocationCallback callback;
    /**
     * Because it removes itself after the first update, each request is one-shot.
     */
    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            callback.onLocation(location);
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public LocationHelper() {

    }

    public abstract static class LocationCallback {
        public abstract void onLocation(Location location);
    }

    /**
     * Returns false without registering when no provider flag is set; otherwise it asks for
     * network updates with zero minimum time and distance. If the enabled check throws,
     * networkEnabled keeps its earlier value.
     */
    public boolean requestLocation(Context context, LocationCallback callback) {
        this.callback = callback;

        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {

        }

        if (!gpsEnabled && !networkEnabled) {
            return false;
        } else {
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, listener);
            }
        }

        return true;
    }
}
