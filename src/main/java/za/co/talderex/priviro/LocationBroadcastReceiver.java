package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Listens for the "ZERO_LOCATION" fixes LocationService broadcasts while a screen is open, and logs
 * each one, as the login screen's own receiver does.
 */
public class LocationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LOCATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("Latitude") && intent.hasExtra("Longitude")) {
            Log.w(TAG, "Lat: " + intent.getDoubleExtra("Latitude", 0));
            Log.w(TAG, "Lon: " + intent.getDoubleExtra("Longitude", 0));
        }
    }
}
