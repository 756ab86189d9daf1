/*
 * All the work happens in the constructor, and the object keeps no state. The listener it
 * registers lives on only until the first fresh fix arrives, then unregisters itself.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.util.Date;

/**
 * Brings the stored device location up to date. Creating one publishes the newest last known fix
 * at once and asks for one fresh fix, which is published when it arrives. Publishing stores the
 * position in the preferences that the device info sent with each request reads, and broadcasts
 * it locally as LocationService does. Without location permission it does nothing.
 */
public class LocationHelper {

    public LocationHelper(Context context) {
        // The application context is used so that the listener, which can outlive the caller, does
        // not keep a screen alive.
        Context appContext = context.getApplicationContext();
        // Either permission is enough; the constructor returns early only when both are missing.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        Location newest = null;
        // getProviders(true) lists only enabled providers, and the fix with the latest time wins:
        // a fix timed 2000 beats one timed 1000 whichever provider gave it.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null) {
            publish(appContext, newest);
        }

        // GPS is chosen only when fine permission is granted and GPS is on. Otherwise the network
        // provider is used if it is on; if neither applies, no fresh fix is requested.
        String provider = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider != null) {
            // Zero minimum time and distance take the first fix offered, delivered on the main
            // looper.
            locationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(@NonNull Location location) {
                    // Unregistering at once limits this to a single fresh fix.
                    locationManager.removeUpdates(this);
                    publish(appContext, location);
                }
            }, Looper.getMainLooper());
        }
    }

    private static void publish(Context context, Location location) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The same position is stored as strings under two pairs of keys. locUpdate holds when it
        // was published, in milliseconds, not the time of the fix itself.
        sharedPreferences.edit().putString("lat", String.valueOf(location.getLatitude()))
                .putString("lng", String.valueOf(location.getLongitude()))
                .putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude()))
                .putLong("locUpdate", new Date().getTime()).apply();

        Intent intent = new Intent(LocationService.BROADCAST_ACTION);
        intent.putExtra("latitude", location.getLatitude())
                .putExtra("longitude", location.getLongitude());
        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
