package com.pelvotix.eddmapspro.location;

import android.content.Context;
import android.location.Location;

/**
 * A source of location fixes for the walk-polygon mode: init once, then start and stop updates at
 * a given interval. Fixes reach the listener on the main thread.
 */
public interface LocationProvider {

    void init(Context context, OnLocationChangedListener listener);

    void startLocationUpdates(int intervalInMilliSec);

    /** Safe to call when updates were never started. */
    void stopLocationUpdates();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
