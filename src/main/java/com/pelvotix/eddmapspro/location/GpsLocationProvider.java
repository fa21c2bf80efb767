/*
 * Wraps the platform GPS provider behind LocationProvider. init stores the LocationManager and the
 * listener. startLocationUpdates registers this object with the manager, and each fix that arrives
 * is passed straight on to the stored listener. The started flag is shared by start and stop, so a
 * second start replaces the registration instead of adding one.
 */
package com.pelvotix.eddmapspro.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location fixes from the GPS provider of LocationManager, delivered on the main looper. The
 * caller holds the location permission before starting updates.
 */
public class GpsLocationProvider implements LocationProvider, LocationListener {
    private LocationManager locationManager;
    private OnLocationChangedListener listener;
    private boolean started = false;

    @Override
    public void init(Context context, OnLocationChangedListener listener) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startLocationUpdates(int intervalInMilliSec) {
        // Before init there is no manager, so a start is silently ignored.
        if (locationManager == null) return;
        // A new interval replaces the running request.
        stopLocationUpdates();
        // A minimum distance of 0 makes updates depend only on the interval, and
        // Looper.getMainLooper() puts the callbacks on the main thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInMilliSec, 0f, this, Looper.getMainLooper());
        started = true;
    }

    @Override
    public void stopLocationUpdates() {
        // Because started is only set after a registration, stop is a no-op when nothing was
        // started, and it never reaches the null manager.
        if (!started) return;
        locationManager.removeUpdates(this);
        started = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix that arrives with no listener set is dropped.
        if (listener != null) listener.onLocationChanged(location);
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
}
