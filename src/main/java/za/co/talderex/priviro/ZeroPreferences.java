/*
 * Gathers device and user details into a payload for server calls, either as a JSONObject or as a
 * DeviceInfo object. Each builder combines the phone number and country code passed in with an
 * install id from UniqueInstallID. It adds the messaging token and the "latitude"/"longitude"
 * strings from default shared preferences, Build model and OS values, and the Settings device
 * name. getDeviceInfo and getPhoenixDeviceInfo store their context in a static field that the
 * no-argument getDeviceSerial reads later, so one of them must run first.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class ZeroPreferences {

    public static final long locationExpiry = 60000;
    public static final long loginTimeout = 480000;
    public static final String shared_secret = "SHARED_SECRET_PLACEHOLDER";
    public static final String salt = "SALT_PLACEHOLDER";

    /**
     * Preference key that holds the messaging registration token. Every builder reads it with ""
     * as the default, so an unregistered device sends an empty token.
     */
    public static final String FBM_REGISTRATION_CODE = "FIREBASEID";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * The static builders never read or fill these instance fields.
     */
    private String applicationVersion;
    private String deviceModel;
    private String osVersion;
    private String fbcId;

    /**
     * Reassigned to the default preferences on each builder call rather than kept from a single
     * setup.
     */
    private static SharedPreferences sharedPreferences;

    private static Handler mHandler;
    /**
     * Set by getDeviceInfo and getPhoenixDeviceInfo and read by the no-argument getDeviceSerial;
     * getDeviceInfoPost leaves it unchanged.
     */
    private static Context context;

    private static Dialog dialog;

    /**
     * Request code passed to requestPermissions in getDeviceInfoPost, so the activity's
     * permission-result callback can match the reply.
     */
    static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 512;

    public ZeroPreferences() {

    }

    /**
     * Fills a flat JSON object and also nests it under "deviceInfo" in a wrapper, but returns the
     * flat object.
     */
    public static JSONObject getDeviceInfo(final Activity _context, final String phoneNumber, final String phoneCountryCode) {

        final JSONObject jsonObj = new JSONObject();
        final JSONObject deviceInfoJson = new JSONObject();

        context = _context;

        mHandler = new Handler(Looper.getMainLooper());

        try {

            // Only JSONException is caught. A null phoneNumber here, or a non-numeric stored
            // coordinate below, throws to the caller.
            deviceInfoJson.put("phoneNumber", phoneNumber.trim());
            deviceInfoJson.put("phoneCountryCode", phoneCountryCode);

            final UniqueInstallID installation = new UniqueInstallID();
            final String deviceId = installation.id(_context);

            deviceInfoJson.put("deviceSerialNumber", deviceId);

            ZeroPreferences.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

            deviceInfoJson.put("gcmIdOrToken", ZeroPreferences.sharedPreferences.getString(FBM_REGISTRATION_CODE, ""));

            deviceInfoJson.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);

            // Settings.Global.DEVICE_NAME can be unset. org.json's put with a null value removes
            // the key, so "deviceName" is then left out.
            deviceInfoJson.put("deviceName", Settings.Global.getString(_context.getContentResolver(), Settings.Global.DEVICE_NAME));

            final String iseAndroid = " (" + Build.VERSION.RELEASE + ")";
            final String andrVersion = String.valueOf(Build.VERSION.SDK_INT);

            // For SDK level 34 on release "14", this gives "34 (14)".
            deviceInfoJson.put("osVersion", andrVersion + iseAndroid);
            deviceInfoJson.put("applicationVersion", "0.9.9.23"); // hard coded application version

            // Coordinates are stored as strings; when they are absent, the "0" default gives 0.0.
            final double lat = Double.parseDouble(ZeroPreferences.sharedPreferences.getString("latitude", "0"));
            final double lon = Double.parseDouble(ZeroPreferences.sharedPreferences.getString("longitude", "0"));

            deviceInfoJson.put("latitude", lat);
            deviceInfoJson.put("longitude", lon);

            jsonObj.put("deviceInfo", deviceInfoJson);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return deviceInfoJson;
    }

    /**
     * Fills the same fields as getDeviceInfo, but into a DeviceInfo object instead of JSON.
     */
    public static DeviceInfo getPhoenixDeviceInfo(final String phoneNumber, final String phoneCountryCode, final Context context) {

        DeviceInfo deviceInfo = new DeviceInfo();

        ZeroPreferences.context = context;

        mHandler = new Handler(Looper.getMainLooper());

        // Every exception is caught here. A null phoneNumber or a bad stored coordinate keeps the
        // fields set so far, and the object is still returned.
        try {
            final String deviceId = new UniqueInstallID().id(context);

            ZeroPreferences.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            final String iseAndroid = " (" + Build.VERSION.RELEASE + ")";
            final String andrVersion = String.valueOf(Build.VERSION.SDK_INT);

            final double lat = Double.parseDouble(ZeroPreferences.sharedPreferences.getString("latitude", "0"));
            deviceInfo.setLatitude(lat);
            final double lon = Double.parseDouble(ZeroPreferences.sharedPreferences.getString("longitude", "0"));
            deviceInfo.setLongitude(lon);
            deviceInfo.setApplicationVersion("0.9.9.23");

            deviceInfo.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
            deviceInfo.setDeviceSerialNumber(deviceId);

            deviceInfo.setDeviceName(Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME));

            deviceInfo.setGcmIdOrToken(ZeroPreferences.sharedPreferences.getString(FBM_REGISTRATION_CODE, ""));

            deviceInfo.setOsVersion(andrVersion + iseAndroid);

            deviceInfo.setPhoneCountryCode(phoneCountryCode);
            deviceInfo.setPhoneNumber(phoneNumber.trim());

            // This second run of setters writes the same values as the block above, so the result
            // does not change.
            deviceInfo.setApplicationVersion("0.9.9.23"); // hard coded application version

            deviceInfo.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
            deviceInfo.setDeviceSerialNumber(deviceId);

            deviceInfo.setDeviceName(Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME));

            deviceInfo.setGcmIdOrToken(ZeroPreferences.sharedPreferences.getString(FBM_REGISTRATION_CODE, ""));

            deviceInfo.setOsVersion(andrVersion + iseAndroid);

            deviceInfo.setPhoneCountryCode(phoneCountryCode);
            deviceInfo.setPhoneNumber(phoneNumber.trim());


        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    /**
     * Builds the same flat JSON as getDeviceInfo, without the wrapper and without storing the
     * context, and may ask for READ_PHONE_STATE along the way.
     */
    public static JSONObject getDeviceInfoPost(final Activity _context, final String phoneNumber, final String phoneCountryCode) {

        final JSONObject postDeviceInfo = new JSONObject();

        mHandler = new Handler(Looper.getMainLooper());

        try {

            postDeviceInfo.put("phoneNumber", phoneNumber.trim());
            postDeviceInfo.put("phoneCountryCode", phoneCountryCode);

            final UniqueInstallID installation = new UniqueInstallID();
            final String deviceId = installation.id(_context);

            postDeviceInfo.put("deviceSerialNumber", deviceId);

            // A request is made only when the permission is missing and the rationale check
            // returns true, which happens after an earlier denial. The request is asynchronous,
            // and nothing in the payload depends on its outcome.
            if (ContextCompat.checkSelfPermission(_context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.shouldShowRequestPermissionRationale(_context, Manifest.permission.READ_PHONE_STATE)) {

                final List<String> permissionsList = new ArrayList<String>();
                permissionsList.add("android.permission.READ_PHONE_STATE");

                //apply for the PHONE_STATE permission
                ActivityCompat.requestPermissions(_context, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
                final TelephonyManager telephonyManager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
            }

            ZeroPreferences.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);

            postDeviceInfo.put("gcmIdOrToken", ZeroPreferences.sharedPreferences.getString(FBM_REGISTRATION_CODE, ""));

            postDeviceInfo.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);

            postDeviceInfo.put("deviceName", Settings.Global.getString(_context.getContentResolver(), Settings.Global.DEVICE_NAME));

            final String iseAndroid = " (" + Build.VERSION.RELEASE + ")";
            final String andrVersion = String.valueOf(Build.VERSION.SDK_INT);

            postDeviceInfo.put("osVersion", andrVersion + iseAndroid);
            postDeviceInfo.put("applicationVersion", "0.9.9.23"); // hard coded application version

            final double lat = Double.parseDouble(ZeroPreferences.sharedPreferences.getString("latitude", "0"));
            final double lon = Double.parseDouble(ZeroPreferences.sharedPreferences.getString("longitude", "0"));

            postDeviceInfo.put("latitude", lat);
            postDeviceInfo.put("longitude", lon);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postDeviceInfo;
    }

    /**
     * Uses the static context, so getDeviceInfo or getPhoenixDeviceInfo must have run before for
     * it to hold one.
     */
    public static String getDeviceSerial() {
        final UniqueInstallID installation = new UniqueInstallID();
        return installation.id(ZeroPreferences.context);
    }

    /**
     * Prefer this overload when a context is at hand, since it does not depend on earlier calls.
     */
    public static String getDeviceSerial(Context context) {
        final UniqueInstallID installation = new UniqueInstallID();
        return installation.id(context);
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    private class PostalCodes implements Serializable {

        String lowerLimit;
        String upperLimit;
        String province;

        PostalCodes() {}

    }

}
