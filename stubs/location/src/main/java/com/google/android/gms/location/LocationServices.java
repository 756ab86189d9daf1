// Stands in for Google Play services' LocationServices (com.google.android.gms:play-services-location): the fused
// provider is the Play services app, which a JVM host has not got, so the device's own LocationManager answers
// (its fix is whatever the host gives the device). Only the members the app calls.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    /** The device listener that stands for each callback given updates, whichever client asked for them. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return getFusedLocationProviderClient((Context) activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new FusedLocationProviderClient() {
            /** The newest fix of any provider; null when the device has none (as the fused provider gives). */
            @Override
            public Task<Location> getLastLocation() {
                try {
                    Location best = null;
                    for (String provider : manager.getProviders(true)) {
                        Location fix = manager.getLastKnownLocation(provider);
                        if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
                    }
                    return Tasks.forResult(best);
                } catch (SecurityException e) {
                    return Tasks.forException(e);
                }
            }

            @Override
            public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
                LocationListener listener = fix -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                synchronized (LISTENERS) {
                    LocationListener earlier = LISTENERS.put(callback, listener);
                    if (earlier != null) manager.removeUpdates(earlier);
                }
                try {
                    for (String provider : manager.getProviders(true)) {
                        manager.requestLocationUpdates(provider, request.getIntervalMillis(), request.getMinUpdateDistanceMeters(),
                                listener, looper != null ? looper : Looper.getMainLooper());
                    }
                    return Tasks.forResult(null);
                } catch (SecurityException e) {
                    return Tasks.forException(e);
                }
            }

            @Override
            public Task<Void> removeLocationUpdates(LocationCallback callback) {
                LocationListener listener;
                synchronized (LISTENERS) {
                    listener = LISTENERS.remove(callback);
                }
                if (listener != null) manager.removeUpdates(listener);
                return Tasks.forResult(null);
            }
        };
    }
}
