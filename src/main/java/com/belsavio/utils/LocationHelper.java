package com.belsavio.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the device's location is switched on (GPS or network provider).
 */
public class LocationHelper {

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Answers at once through the callback; a missing location service counts as switched off.
     */
    public void checkLocationEnabled(GpsCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        callback.onResult(enabled);
    }

    public interface GpsCallback {
        void onResult(boolean enabled);
    }
}
