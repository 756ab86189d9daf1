/*
 * Runs a background Android service that collects device location from both the fused provider and
 * the platform LocationManager. It rebroadcasts each accepted fix locally under BROADCAST_ACTION
 * and stores fused fixes in the default shared preferences. onCreate sets the static thisService
 * reference, loads remote config and registers a local broadcast receiver. onStartCommand
 * (re)creates the location listeners and a scheduler that polls a task-count endpoint for every
 * stored user and updates the launcher badge, and each updateTaskCount result reschedules that
 * poll. The static scheduler, shared preferences and thisService are state that the static
 * runnables and the nested task all depend on, and onDestroy removes the listeners and schedules a
 * restart two minutes later.
 */
package za.co.talderex.priviro;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import me.leolin.shortcutbadger.ShortcutBadger;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.TaskCountResponse;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Unbound started service: onBind returns null, so other code reaches it only through
 * startService, its static fields and local broadcasts.
 */
public class LocationService extends Service {

    public static String accessToken;
    /**
     * Filled in onCreate from the remote config key latest_version_devqa, so reads before onCreate
     * see 0.
     */
    public static long latest_version_fb;
    public static long lastUserActivity;
    /**
     * Action of the local broadcast that carries latitude and longitude as double extras; both the
     * fused callback and MyLocationListener send it.
     */
    public static final String BROADCAST_ACTION = "ZERO_LOCATION";
    /**
     * Two minutes in milliseconds (1000 * 60 * 2 = 120000), the freshness window isBetterLocation
     * uses.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    public static long tokenExpiryTime;
    public static long tokenExpiryDuration;
    public static Location location;
    /**
     * Set in onCreate and not cleared anywhere in this class, so instance() returns null before
     * the first onCreate and the last created service after it.
     */
    private static LocationService thisService;


    public static LocationService instance() {

        return thisService;
    }

    FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static TimeUnit checkTimeUnit = TimeUnit.MINUTES;
    /**
     * Minutes between task-count polls: the first poll is scheduled 3 checkTimeUnit units after
     * each start, and every later one updateTime minutes after a result arrives.
     */
    private static long checkTime = 15L;
    private static long updateTime = 15L;
    private static String CHANNEL_ID = "Acme Finance";
    /**
     * Highest task count over all stored users, recomputed by updateIconTask; updateCount is added
     * to it for the badge and is only read in this class, so it stays 0.
     */
    private static int taskCount = 0;
    private static int updateCount = 0;
    private static String DOWNLOAD_FOLDER = "downloads";
    private static boolean downloadStarted = false;
    private RefreshToken refreshToken;
    private String TAG = "LOC_SERVICE";
    private static SharedPreferences sharedPreferences;
    private TypeOfUser loggedInUser;
    private static NotificationManager mNotificationManager;
    public TypeOfUser getLoggedInUser() {

        return loggedInUser;
    }
    public void setLoggedInUser(TypeOfUser u) {

        this.loggedInUser = u;
    }

    private Object AsyncTaskLock;
    /**
     * Replaced by a new two-thread pool in onStartCommand and after each task-count result; the
     * old pool is shut down first, which cancels its pending polls and activity checks.
     */
    private static ScheduledExecutorService scheduler;
    /**
     * Created during class initialisation with no looper argument, so it posts to the looper of
     * the thread that initialises this class; updateIconTask posts its delayed badge step through
     * it.
     */
    static Handler handler = new Handler();
    /**
     * Runs on a scheduler thread. It starts one updateTaskCount request per stored user, then
     * waits 60 seconds on the handler before reading the counts back from UserDataSource, because
     * the requests write their results asynchronously in onPostExecute. Example: stored counts 2,
     * 5 and 0 give taskCount 5 and a badge of 5 + updateCount.
     */
    static Runnable updateIconTask = () -> {
        String installUID = new UniqueInstallID().id(thisService);
        UserDataSource dataSource = new UserDataSource(thisService, installUID);

        for (TypeOfUser u : dataSource.getAll()) {
            new updateTaskCount(thisService).execute(u);
        }

        // Give AsyncTask chance to do its thing.
        handler.postDelayed(() -> {
            UserDataSource dataSource2 = new UserDataSource(thisService, installUID);

            // Reset before the scan so a user whose count dropped lowers the badge; with no users,
            // or all counts at 0, taskCount stays 0.
            taskCount = 0;
            for (TypeOfUser u : dataSource2.getAll()) {
                if (u.getTaskCount() > taskCount) {
                    taskCount = u.getTaskCount();
                }
            }
            dataSource.close();

            Log.w("LOC_SERVICE", "Attempt to update badger taskcount: " + taskCount);

            if (taskCount > 0) {

                if (Build.VERSION.SDK_INT < 26) {

                    ShortcutBadger.applyCount(thisService, taskCount + updateCount);
                }
            }

            // Applied on every pass, including when taskCount is 0, which sets the badge to
            // updateCount alone.
            ShortcutBadger.applyCount(thisService, taskCount + updateCount);

        }, 1000 * 60);

    };
    /**
     * Scheduled every 3 minutes after a 3-minute initial delay. It only logs AccountsActivity's
     * token expiry values, its last activity time and the time elapsed since then.
     */
    static Runnable checkUserActivity = () -> {

        if (AccountsActivity.loaded) {

            Log.w("LOC_SERVICE", "AccountsActivity Loaded!");
            Log.w("LOC_SERVICE", "Actual Expiry        : " + AccountsActivity.actualTokenExpiry);
            Log.w("LOC_SERVICE", "Token Expiry         : " + AccountsActivity.accessTokenExpiry);
            Log.w("LOC_SERVICE", "Last user activity   : " + AccountsActivity.lastUserActivity);
            Log.w("LOC_SERVICE", "Last active duration : " + (System.currentTimeMillis() - AccountsActivity.lastUserActivity));
            Log.w("LOC_SERVICE", "Time Now             : " + System.currentTimeMillis());
        } else {

            Log.w("LOC_SERVICE", "AccountsActivity NOT Loaded!");
        }
    };
    public LocationManager locationManager;
    public MyLocationListener listener;
    private LocationCallback fusedCallback;
    public Location previousBestLocation = null;
    private Context context;


    private static String getDownloadFilePath() {

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * Reassigned by MyLocationListener on each accepted fix; the fused callback builds its own
     * local intent instead.
     */
    Intent intent;

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(BROADCAST_ACTION);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Must be set before any static runnable, downloadUpdate or updateTaskCount runs, since
        // they all dereference thisService.
        thisService = this;
        context = this;

        // Fetches may be throttled to one every 5 minutes and time out after 30 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(5 * 60)
                .setFetchTimeoutInSeconds(30)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Asks for values no older than an hour. None of these calls is awaited, so the getLong
        // reads below may see values from an earlier activation or from the XML defaults instead
        // of this fetch.
        mFirebaseRemoteConfig.fetch(3600);

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.activate();

        Log.w(TAG, "Service is starting...");
        Log.w(TAG, "Latest version devqa..." + mFirebaseRemoteConfig.getLong("latest_version_devqa"));

        latest_version_fb = mFirebaseRemoteConfig.getLong("latest_version_devqa");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // If either check returns true, System.exit ends the whole process, so the receiver below
        // is never registered.
        if (MyStuff.secCheck1()) {

            System.exit(0);
        }

        if (MyStuff.secCheck2()) {

            Log.e(TAG, "Device is compromised!");
            System.exit(0);  // exit the app
        }

        // LocalBroadcastManager delivers only intents sent through LocalBroadcastManager in this
        // process, so the download-complete action reaches this receiver only when the app
        // re-sends it locally.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction("za.co.talderex.refreshtoken");
        filter.addAction("za.co.talderex.updatefbmessage");
        lbm.registerReceiver(localBroadcastReceiver, filter);

        lastUserActivity = System.currentTimeMillis();
    }

    /**
     * A null current fix always loses to the new one; a new fix more than two minutes newer wins
     * and one more than two minutes older loses. Otherwise the new fix wins when its accuracy
     * radius is smaller, or when it is newer and not less accurate. Example: a fix 30 s newer with
     * 20 m accuracy against 25 m gives accuracyDelta -5, so it is accepted; with 30 m it is
     * rejected.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {

        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location,
        // use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;

        boolean isNotGreatlyLessAccurate = isLessAccurate;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness
        // and accuracy
        return isMoreAccurate
                || isNewer && !isNotGreatlyLessAccurate;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {

        // Null-safe equality: two null providers match, while a null and a non-null provider do
        // not.
        if (provider1 == null) {

            return provider2 == null;
        }

        return provider1.equals(provider2);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.v("STOP_SERVICE", "DONE");

        // When neither location permission is still granted, it returns without removing
        // listeners, unregistering the receiver or scheduling a restart.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        try {

            // locationManager and listener are set only in onStartCommand; if the service is
            // destroyed before that, the exception is caught below and no restart is scheduled.
            locationManager.removeUpdates(listener);
            if (fusedCallback != null) {
                LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(fusedCallback);
                fusedCallback = null;
            }

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.unregisterReceiver(localBroadcastReceiver);

            // The restart runs on the static scheduler two minutes later, using restartOnScheduler
            // from this destroyed instance; the scheduler is not shut down here, so the task
            // outlives onDestroy.
            scheduler.schedule(restartOnScheduler, 2, TimeUnit.MINUTES);

            Log.w(TAG, "Token refresh scheduled " + scheduler.isShutdown());

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Starts the service again with the extra sstate=powerup, calling startService and reading
     * context through the instance that scheduled it; the new LocationService object is only used
     * to get the class.
     */
    Runnable restartOnScheduler = () -> {
        LocationService mYourService = new LocationService();
        Intent mServiceIntent = new Intent(context, mYourService.getClass());
        mServiceIntent.putExtra("sstate", "powerup");
        startService(mServiceIntent);

    };

    /**
     * Can run many times for one created service. Each call removes the previous listener, fused
     * callback and scheduler before creating new ones, so repeated starts do not stack location
     * updates or poll chains.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.w(TAG, "Inside onStartCommand of LocationService");

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        PackageManager packageManager = getPackageManager();
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        if (fusedCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(fusedCallback);
            fusedCallback = null;
        }
        listener = new LocationService.MyLocationListener();

        mNotificationManager = getSystemService(NotificationManager.class);

        // On the first start scheduler is null, so shutdownNow throws and the exception is
        // ignored; on later starts it cancels the pending poll and activity checks.
        try {

            scheduler.shutdownNow();

        } catch (Exception e) {

            // IGNORE
        }
        scheduler = Executors.newScheduledThreadPool(2);
        // The first badge refresh comes 3 minutes (checkTimeUnit) after each start.
        scheduler.schedule(updateIconTask, 3, checkTimeUnit);
        scheduler.scheduleAtFixedRate(checkUserActivity, 3, 3, TimeUnit.MINUTES);


        // Without either location permission the scheduler still runs, but no location updates are
        // requested, and the base class's default start mode is returned.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return super.onStartCommand(intent, flags, startId);
        }

        LocationCallback mLocationCallback;
        // Fused updates come every 90 seconds at balanced power accuracy; these fixes skip
        // isBetterLocation and are all accepted.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(90 * 1000);
        locationRequest.setFastestInterval(90 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        mLocationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {

                    return;
                }

                // Every non-null fix in a batch is broadcast and stored in order, so the last one
                // is what remains in previousBestLocation and preferences.
                for (Location location : locationResult.getLocations()) {

                    if (location != null) {

                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                        previousBestLocation = location;
                        Intent intent = new Intent(BROADCAST_ACTION);
                        intent.putExtra("latitude", latLng.latitude)
                                .putExtra("longitude", latLng.longitude);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        // Stored under both lat/lng and latitude/longitude as decimal strings,
                        // plus locUpdate as epoch milliseconds; apply writes asynchronously.
                        sharedPreferences.edit().putString("lat", String.valueOf(latLng.latitude))
                                                .putString("lng", String.valueOf(latLng.longitude))
                                                .putString("latitude", String.valueOf(latLng.latitude))
                                                .putString("longitude", String.valueOf(latLng.longitude))
                                                .putLong("locUpdate", (new Date()).getTime()).apply();

                        Log.i(TAG, "::Location received in service and updated!");
                    }

                }
            }

        };

        FusedLocationProviderClient fused;
        fused = LocationServices.getFusedLocationProviderClient(thisService);
        // A null looper makes callbacks arrive on the calling thread's looper, here the main
        // thread that runs onStartCommand.
        fused.requestLocationUpdates(locationRequest, mLocationCallback, null);
        fusedCallback = mLocationCallback;

        // The same listener is registered with the passive provider, the network provider and,
        // when the device has GPS and fine permission, the GPS provider. The minimum interval is
        // 90 s, with a minimum distance of 1 m (5 m for GPS).
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 90 * 1000, 1, listener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 90 * 1000, 1, listener);
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // if exists, initialize the provider
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 90 * 1000, 5, listener);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless start intents are pending.
        return Service.START_NOT_STICKY;
    }

    private java.util.logging.Handler mHandler;
    /**
     * Accepts a fix only when isBetterLocation prefers it to previousBestLocation. The fused
     * callback also overwrites that field, so both sources share one reference point.
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(final Location loc) {
            Log.w(TAG, "Inside onLocationChanged of LocationService!");
            if (isBetterLocation(loc, previousBestLocation)) {

                LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                previousBestLocation = loc;

                // Overwrites the service-level intent field instead of using a local before
                // broadcasting latitude and longitude.
                intent = new Intent(BROADCAST_ACTION);
                intent.putExtra("latitude", latLng.latitude)
                        .putExtra("longitude", latLng.longitude);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Shown for any provider, not only GPS, because the same listener is registered with
            // several providers.
            Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    /**
     * Requests one user's task count. startInBackground posts a JSON GenericUserRequest and
     * returns the raw response text or a serialized TaskCountResponse error. onPostExecute parses
     * it, saves the count and last-active date through UserDataSource and reschedules the next
     * poll.
     */
    private static class updateTaskCount extends BackgroundTask {

        private TypeOfUser activeUser;

        public updateTaskCount(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... obj) {

            // Expects the TypeOfUser passed by updateIconTask as the first argument and keeps it
            // in activeUser for onPostExecute.
            activeUser = (TypeOfUser) obj[0];
            GenericUserRequest request = new GenericUserRequest();
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(activeUser.getTelNumber(), String.valueOf(activeUser.getIdd()), thisService));
            request.setUserId(activeUser.getUserID());

            // Picks the endpoint by substring of the stored MAIN_URL, falling back to the
            // service_baseURL resource, and tests dev02., api-qa., api. and int01. in that order.
            // A URL containing int01. gets service_phoenix_intURL only if it contains none of the
            // earlier three; with no match serviceURL is empty.
            String serviceURL = sharedPreferences.getString("MAIN_URL", thisService.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.") ? thisService.getResources().getString(R.string.service_phoenix_baseURL) :
                    sharedPreferences.getString("MAIN_URL", thisService.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.") ? thisService.getResources().getString(R.string.service_phoenix_qaURL) :
                            sharedPreferences.getString("MAIN_URL", thisService.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.") ? thisService.getResources().getString(R.string.service_phoenix_prodURL) :
                                    sharedPreferences.getString("MAIN_URL", thisService.getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.") ? thisService.getResources().getString(R.string.service_phoenix_intURL) : "";

            String target = serviceURL + thisService.getResources().getString(R.string.url_phoenix_taskcount);

            StringBuilder result = new StringBuilder();
            URL u;
            HttpsURLConnection urlConnection = null;
            String requestBody = GsonHelper.customGson.toJson(request);

            try {
                u = new URL(target);
                urlConnection = (HttpsURLConnection) u.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                // Counts body bytes in the platform default charset, the same getBytes() used when
                // the body is written below.
                urlConnection.setRequestProperty("Content-Length", String.valueOf(requestBody.getBytes().length));
                urlConnection.setRequestProperty("X-Environment", "android");
                // Delegates to the default hostname verifier and only adds a log line, so verify
                // runs twice per check.
                urlConnection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });

                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                DataOutputStream requestStream = new DataOutputStream(urlConnection.getOutputStream());
                requestStream.write(requestBody.getBytes());
                requestStream.flush();
                requestStream.close();

                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // Si es gzip, lo trato como tal.
                    Reader rd;
                    // Only a gzip Content-Encoding is decompressed; any other encoding, deflate
                    // included, is read as it arrives.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        rd = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    }
                    // Si no, leo directamente
                    else {
                        System.out.println("Reading not zipped data...");
                        rd = new InputStreamReader(urlConnection.getInputStream());
                    }

                    // Reads one char at a time in the platform default charset and appends each
                    // one to result.
                    int ch;
                    while ((ch = rd.read()) != -1) {
                        result.append((char) ch);
                    }
                    rd.close();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {

                    // A 502 is reported as NETWORK_ERROR and any other non-200 code as IO_ERROR,
                    // each with a message like "[502] Bad Gateway". Both are serialized so
                    // onPostExecute parses every outcome the same way.
                    TaskCountResponse response = new TaskCountResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));

                    result = new StringBuilder(GsonHelper.customGson.toJson(response));

                } else {

                    TaskCountResponse response = new TaskCountResponse();
                    response.setErrorCode(ErrorCode.IO_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));

                    result = new StringBuilder(GsonHelper.customGson.toJson(response));
                }

                urlConnection.disconnect();

            } catch (IOException e) {

                TaskCountResponse response = new TaskCountResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                // Connection failures become IO_ERROR with a message prefixed [493]; onPostExecute
                // looks for that prefix followed by Hostname to log hostname-verification
                // failures.
                response.setErrorCodeMessage(String.format("[%s] %s", 493, e.getLocalizedMessage()));

                result = new StringBuilder(GsonHelper.customGson.toJson(response));

            } finally {
                // Runs on every path, so the connection is also released when an exception skips
                // the disconnect above.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return result;
        }

        /**
         * An empty result skips both parsing and the rescheduling in finally. With several users,
         * each task shuts down the pool the previous task created, so only the last finished
         * task's schedule remains.
         */
        @Override
        protected void onPostExecute(Object result) {
            String jsonResult = result.toString();
            Log.d("TASKCOUNT4LOC", jsonResult);
            if (jsonResult.length() > 0) {

                try {
                    TaskCountResponse response = GsonHelper.customGson.fromJson(jsonResult, TaskCountResponse.class);
                    // On success, the last-active time and count are written into activeUser and
                    // saved. updateIconTask reads the counts 60 seconds after starting the
                    // requests, so a slower response shows up only on the next pass.
                    if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {

                        String installUID = new UniqueInstallID().id(thisService);
                        UserDataSource dataSource = new UserDataSource(thisService, installUID);
                        activeUser.setLastActiveDate(response.getLastActive().getTime());
                        activeUser.setTaskCount(response.getCount());
                        dataSource.update(activeUser);
                        dataSource.close();

                    } else if (response.getErrorCode() == ErrorCode.IO_ERROR.getCode()) {
                        if (response.getErrorCodeMessage().startsWith("[493] Hostname")) {
                            Log.e("IO_ERROR", "Certificate hostname verification error! Connection closed.");
                        }
                    } else {
                        Log.i("ASYNCRESULT", response.getErrorCodeMessage() + ": " + response.getErrorCode());
                        // Any other error code, including NETWORK_ERROR from a 502, is shown to
                        // the user as a long toast with message and code.
                        Toast.makeText(thisService, response.getErrorCodeMessage() + " (" + response.getErrorCode() + ")", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {
                    // Reschedule
                    try {
                        scheduler.shutdownNow();
                    } catch (Exception e) {

                    }
                    // Rescheduling uses a fresh pool: the next badge refresh comes in updateTime
                    // (15) minutes, alongside the 3-minute activity log.
                    scheduler = Executors.newScheduledThreadPool(2);
                    scheduler.schedule(updateIconTask, updateTime, TimeUnit.MINUTES);
                    try {
                        scheduler.scheduleAtFixedRate(checkUserActivity, 3, 3, TimeUnit.MINUTES);
                    } catch (Exception e) {

                    }
                }
            }
        }


    }

    /**
     * Binding is not supported; the service runs only in started mode.
     */
    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    /**
     * Enqueues a DownloadManager request that saves the file under the public Downloads directory,
     * using the version string as its file name, with a notification shown during and after the
     * download. It needs thisService, so onCreate must have run first.
     */
    public static void downloadUpdate(String url, String version) {

        String outputFileName = version;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading Acme Finance update...");
        request.setTitle("Acme Finance");

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, outputFileName);

        DownloadManager manager = (DownloadManager) thisService.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Handles the three actions registered in onCreate: download completion, a token-refresh
     * action that is only logged, and a message action that plays a sound and may open
     * SplashActivity.
     */
    private BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "LocalBroadcastReceived..." + intent);

            String notificationType;
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager.Query query = new DownloadManager.Query();

                // Looks up the download whose id came in the intent; only its status is inspected,
                // and success just logs the local file path.
                query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                Cursor cursor = manager.query(query);
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // Here you can get downloaded file in this variable
                            String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            Log.d(TAG, "File " + filePath + " downloaded successfully");

                        } else {

                            int message = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        }
                    }
                }
            } else if (action.equals("za.co.talderex.refreshtoken")) {

                Log.e(TAG, "Token broadcast received by service");
            } else if (action.equals("za.co.talderex.updatefbmessage")) {

                Log.e(TAG, "Token handle FB message here");
                MediaPlayer mPlayer;
                // Creates a new player for each message, and the completion listener releases it
                // once playback ends.
                mPlayer = MediaPlayer.create(thisService, R.raw.ping);
                mPlayer.setLooping(false);

                mPlayer.start();
                mPlayer.setOnCompletionListener(mp -> mp.release());

                if (intent.hasExtra("notificationType")) {
                    // Only notificationType Authorisation opens SplashActivity, with the
                    // authorisation fields copied as strings and google.sent_time set to the
                    // current time. NEW_TASK is needed because a Service context starts the
                    // activity, and CLEAR_TOP reuses an existing SplashActivity in the task.
                    if (intent.getStringExtra("notificationType").equals("Authorisation")) {
                        Intent intentAuth = new Intent(thisService, SplashActivity.class);
                        intentAuth.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        notificationType = intent.getStringExtra("notificationType");
                        intentAuth.putExtra("notificationType", notificationType)
                                .putExtra("accountId", intent.getStringExtra("accountId"))
                                .putExtra("amount", intent.getStringExtra("amount"))
                                .putExtra("terminal", intent.getStringExtra("terminal"))
                                .putExtra("traceId", intent.getStringExtra("traceId"))
                                .putExtra("userId", intent.getStringExtra("userId"))
                                .putExtra("timeout", intent.getStringExtra("timeout"))
                                .putExtra("timeCreated", intent.getStringExtra("timeCreated"))
                                .putExtra("google.sent_time", System.currentTimeMillis())
                                .putExtra("location", intent.getStringExtra("location"));

                        startActivity(intentAuth);
                    }
                }

            }

            Log.d(TAG, "Received broadcast : " + action);
        }
    };


}
