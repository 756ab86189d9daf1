// Stands in for Google Play services' fused location provider (com.google.android.gms:play-services-location):
// the real client asks the Play services app, which a JVM host has not got. Only the members the app calls.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

/** The device's position, as its location hardware reports it (see {@link LocationServices}). */
public interface FusedLocationProviderClient {

    Task<Location> getLastLocation();

    Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper);

    Task<Void> removeLocationUpdates(LocationCallback callback);
}
