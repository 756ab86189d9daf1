/*
 * Shows the confirmation step of an account-to-account transfer and, on confirm, posts the
 * transfer to a remote service and swaps in a thank-you screen. onCreate applies the stored theme,
 * sets up the toolbar confirm button, asks for location permissions and loads
 * TransferConfirmFragment with values copied from the launching intent. A location fix has to
 * exist before submitting: onClick checks that a provider is usable and permissions are held,
 * fetches the last known location, and only then starts TransferMoney. Static fields (the
 * activity, buttons, mask, current location and current fragment id) are shared with fragments and
 * the background task, so onCreate must run before loadFragment or backToFragment is used.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.transfer.dto.TransferRequest;
import za.co.torbeto.phoenix.common.global.transfer.dto.TransferResponse;

/**
 * Acts as its own click listener; onClick branches on the clicked view id, and only the toolbar
 * confirm button is registered here.
 */
public class TransferConfirmActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Public and static so fragments can reach the toolbar controls; each onCreate rebinds them to
     * the views of the newest instance.
     */
    public static ImageButton authButton;
    public static Button confirmButton;
    /**
     * Overlay shown while the transfer request is in flight and hidden again on success or on a
     * limit error.
     */
    public static RelativeLayout mask;
    /**
     * Last known fix, written by every location success listener in this class and read by
     * TransferMoney for the device latitude and longitude; it stays null until a non-null location
     * arrives.
     */
    static LatLng currentLocation;
    private static TypeOfUser loggedInUser;
    /**
     * Set in onCreate; the static loadFragment and backToFragment and all listeners use it as
     * their context.
     */
    private static TransferConfirmActivity thisActivity;
    /**
     * Holds a layout resource id, not a fragment; it starts as the intent's content_view extra and
     * becomes fragment_thankyou after a successful transfer, which onBackPressed and onClick check
     * to decide whether to close TransferActivity too.
     */
    private static int currentFragment;
    /**
     * Static, so the list outlives a single activity instance; onCreate creates an empty list only
     * when none exists yet.
     */
    private static List<AttachmentFile> attachments;
    private static String accessToken;
    private static Intent thisIntent;
    private ProfileAccount fromAccount, toAccount;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TransferConfirmFragment mConfirmFragment;
    private TransferThankyouFragment mTransferThankyouFragment;
    /**
     * Same key used to read the intent extra and to write the fragment bundle.
     */
    private String PARAM_CONTENT_VIEW = "content_view";
    private SharedPreferences sharedPreferences;
    private FusedLocationProviderClient mFusedLocationClient;
    private long tokenExpiry;
    /**
     * The three tint colours are chosen from the theme in onCreate; colorImageOrange resolves to
     * the same colour under both themes.
     */
    private int colorImgTint;
    private int colorFormImgTint;
    private int colorImageOrange;

    //Permissions requests
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    /**
     * Fine and coarse location; this same array is checked by hasPermissions and relaunched from
     * the disclosure dialog.
     */
    private String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Can return null if called before any instance has run onCreate.
     */
    public static List<AttachmentFile> getAttachments() {
        return attachments;
    }

    /**
     * Replaces the static list, so every instance sees the new one.
     */
    public void setAttachments(List<AttachmentFile> attachments) {
        TransferConfirmActivity.attachments = attachments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read and applied before setContentView below, since a theme set after the
        // layout is inflated would not style it.
        super.onCreate(savedInstanceState);
        thisActivity = this;
        thisIntent = getIntent();

        //region Theme
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to DARK; any stored value other than exactly LIGHT selects the dark theme.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
            colorImageOrange = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrangeSemi);
            colorImageOrange = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        }
        //endregion

        setContentView(R.layout.layout_transferconfirm);
        // Copied from AccountsActivity's static field; it must be non-null here, because its idd
        // goes into the fragment bundle and its phone number and ids go into the transfer request.
        loggedInUser = AccountsActivity.loggedInUser;
        fromAccount = (ProfileAccount) getIntent().getSerializableExtra("profileAccount");
        accessToken = getIntent().getStringExtra("accessToken");
        // Falls back to 0 when the intent carries no expiry extra.
        tokenExpiry = getIntent().getLongExtra("tokenExpiry", 0);
        toolbar = findViewById(R.id.transactions_toolbar);
        Drawable mUpArrowDrawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        Drawable shieldDrawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_validate_shield);
        DrawableCompat.wrap(mUpArrowDrawable);
        DrawableCompat.wrap(shieldDrawable);
        DrawableCompat.setTint(mUpArrowDrawable, colorImgTint);
        DrawableCompat.setTint(shieldDrawable, colorImgTint);
        authButton = toolbar.findViewById(R.id.pay_shield);
        authButton.setImageDrawable(shieldDrawable);
        authButton.setVisibility(View.GONE);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        confirmButton = toolbar.findViewById(R.id.btnConfirm);
        mask = findViewById(R.id.popup_mask);

        // The toolbar button starts as Confirm and is relabelled Finish once the thank-you screen
        // is shown.
        toolbarTitle.setText("Transfer");
        confirmButton.setOnClickListener(this);
        // Density converts dp to pixels; the + 0.5f rounds to the nearest pixel, e.g. 85 dp at
        // density 2.0 gives 170.5, cast down to 170 px.
        final float scale = this.getResources().getDisplayMetrics().density;

        confirmButton.setLayoutParams(new LinearLayout.LayoutParams((int) (85 * scale + 0.5f), (int) (33 * scale + 0.5f)));
        confirmButton.setText("Confirm");
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
        confirmButton.setOnClickListener(this);
        // With the toolbar as action bar, a tap on the tinted up arrow reaches
        // onOptionsItemSelected, which routes it to onBackPressed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(mUpArrowDrawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Single client reused by every last-location fetch in this class.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(thisActivity);

        //region Permissions
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

        // Must be registered during onCreate, before the activity starts; the callback gets a map
        // from each requested permission to whether it was granted and takes one of three paths.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, isGranted -> {
            Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
            // Boxed false so containsValue can detect whether any permission in the result map was
            // denied.
            Boolean isDenied = false;

            boolean showRational = false;
            // showRational ends true if any permission still allows a rationale, which is false
            // when the user chose not to be asked again; once true it is never reset within the
            // loop.
            for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                String permissionName = entry.getKey();
                Boolean permissionGranted = entry.getValue();

                Log.w("PERMISSIONS", permissionName + ": " + permissionGranted);
                Log.i("PERMISSIONS", permissionName + ": " + ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permissionName));
                if (!showRational) {
                    showRational = ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permissionName);
                }
            }

            //Location permission denied and "Don't ask again" not checked. Show prominent disclosure again.
            if (isGranted.containsValue(isDenied) && showRational) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                // Confirm stays disabled while a location permission is missing; hasPermissions
                // re-enables it on a later check that finds everything granted.
                confirmButton.setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                View layout = LayoutInflater.from(thisActivity).inflate(R.layout.layout_prominent_disclosure, null);
                WebView wv = layout.findViewById(R.id.content);
                wv.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                // The disclosure text is an HTML string resource rendered with no base URL.
                wv.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);
                Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower);
                DrawableCompat.wrap(drawable).setTint(ContextCompat.getColor(thisActivity, android.R.color.black));

                // Not cancelable, so the user must pick a button; CONTINUE relaunches the same
                // request, so this dialog can recur until the permissions are granted or
                // permanently denied, while DECLINE leaves confirm disabled.
                builder.setCancelable(false)
                        .setTitle("Location permissions")
                        .setIcon(drawable)
                        .setView(layout)
                        .setNegativeButton("DECLINE", (dialog, id1) -> dialog.dismiss())
                        .setPositiveButton("CONTINUE", ((dialog, id) -> multiplePermissionLauncher.launch(PERMISSIONS)));

                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (isGranted.containsValue(isDenied)) {
                //Location permission denied and "Don't ask again" checked. Show prominent disclosure again.
                confirmButton.setEnabled(false);
                // Permanent-denial path: only an OK button and no relaunch, since the system would
                // not show the prompt again.
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                View layout = LayoutInflater.from(thisActivity).inflate(R.layout.layout_prominent_disclosure, null);
                WebView wv = layout.findViewById(R.id.content);
                wv.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                wv.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text_again), "text/html", "utf-8", null);
                Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, colorImageOrange);

                builder.setCancelable(false)
                        .setTitle("Location permissions")
                        .setIcon(drawable)
                        .setView(layout)
                        .setNeutralButton("OK", (dialog, id1) -> dialog.dismiss());

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                //Location permission was granted.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(thisActivity, location -> {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                // Coordinates are cached both in the static field and as strings
                                // in preferences under latitude and longitude.
                                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                sharedPreferences.edit()
                                        .putString("latitude", String.valueOf(location.getLatitude()))
                                        .putString("longitude", String.valueOf(location.getLongitude()))
                                        .apply();
                            }
                        });
                // Enabled immediately, before the asynchronous location fetch completes, so
                // currentLocation may still be null at this point.
                confirmButton.setEnabled(true);
                // Deletes any preference stored under each permission's name once the request
                // succeeded.
                for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                    sharedPreferences.edit()
                            .remove(entry.getKey())
                            .apply();
                }
            }
        });

        // Runs once per creation; onResume and onClick repeat the permission check later.
        askPermissions(multiplePermissionLauncher);

        //endregion

        Fragment fragment;
        Bundle bundle = new Bundle();
        // An existing list from an earlier instance is kept rather than replaced.
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        bundle.putString("TAG", "interacc_transfer");
        // Missing extras fall back to 0, null or false, so the fragment always receives each key.
        bundle.putLong("fromAccountNo", getIntent().getLongExtra("fromAccountNo", 0));
        bundle.putLong("toAccountNo", getIntent().getLongExtra("toAccountNo", 0));
        BZApplication application = (BZApplication) this.getApplicationContext();
        bundle.putString("fromAccountTitle", getIntent().getStringExtra("fromAccountTitle"));
        bundle.putString("toAccountTitle", getIntent().getStringExtra("toAccountTitle"));

        bundle.putInt(PARAM_CONTENT_VIEW, getIntent().getIntExtra(PARAM_CONTENT_VIEW, 0));
        bundle.putString("reference", getIntent().getStringExtra("reference"));
        bundle.putDouble("amount", getIntent().getDoubleExtra("amount", 0));
        bundle.putSerializable("fees",
                getIntent().getSerializableExtra("fees"));
        bundle.putBoolean("noPinTransaction", getIntent().getBooleanExtra("noPinTransaction", false));
        // Fails with a NullPointerException if no user is logged in.
        bundle.putInt("idd", loggedInUser.getIdd());
        mConfirmFragment = TransferConfirmFragment.create(bundle);
        fragment = mConfirmFragment;
        // Taken from the same extra passed to the fragment, so a launch without it stores 0 and
        // the thank-you checks do not match.
        currentFragment = getIntent().getIntExtra(PARAM_CONTENT_VIEW, 0);
        loadFragment(fragment);
    }

    /**
     * If any location permission is missing, the system request is launched and the callback above
     * takes over; otherwise confirm is enabled and a fresh location is fetched.
     */
    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        if (!hasPermissions(PERMISSIONS)) {
            multiplePermissionLauncher.launch(PERMISSIONS);
        } else {
            // When both are granted, hasPermissions has already started one fetch per permission
            // it checked and this branch starts one more; each success writes the same fields.
            Log.d("PERMISSIONS", "All permissions are already granted");
            confirmButton.setEnabled(true);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(thisActivity, location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            sharedPreferences.edit()
                                    .putString("latitude", String.valueOf(location.getLatitude()))
                                    .putString("longitude", String.valueOf(location.getLongitude()))
                                    .apply();
                        }
                    });
        }
    }

    /**
     * Returns false at the first permission not granted, true only if every entry is granted,
     * false for a null array and true for an empty one; for each granted permission it meets
     * first, it also enables confirm and starts a location fetch, so with fine granted and coarse
     * denied it does that once and still returns false.
     */
    private boolean hasPermissions(String[] PERMISSIONS) {
        if (PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
                confirmButton.setEnabled(true);
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(thisActivity, location -> {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                sharedPreferences.edit()
                                        .putString("latitude", String.valueOf(location.getLatitude()))
                                        .putString("longitude", String.valueOf(location.getLongitude()))
                                        .apply();
                            }
                        });
            }
            return true;
        }
        return false;
    }

    /**
     * Static, so it depends on thisActivity from the latest onCreate; a null fragment is ignored.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            // load fragment
            FragmentTransaction transaction = thisActivity.getSupportFragmentManager().beginTransaction();
            // Replaces whatever is in the container and records a back-stack entry named by the
            // fragment's class name, which backToFragment uses to find it.
            transaction.replace(R.id.container, fragment);
            Log.w("FRAGMENT", fragment.getClass().getName());
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }

    /**
     * Pops every entry above the newest one named after this fragment's class and keeps that entry
     * itself, since the flag is 0 rather than inclusive.
     */
    public static void backToFragment(Fragment fragment) {
        thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity in both cases; on the thank-you screen TransferActivity's static
        // instance is closed as well, so the user does not land back on the transfer form.
        finish();
        if (currentFragment == R.layout.fragment_thankyou) {
            TransferActivity.thisActivity.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Rechecks location availability on every resume, including the return from the system
        // location settings opened by the dialog.
        super.onResume();
        Drawable drawable;
        //Ensure location is on before proceeding.
        Criteria crit = new Criteria();
        LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        crit.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly false the best matching provider is returned even if it is switched
        // off; fine accuracy is tried first and coarse only when none matches.
        String best = mLocationManager.getBestProvider(crit, false);
        Log.w("ZPREF", "Best provider is null? " + (best == null));
        // The coarse retry is only logged; no dialog or fetch follows in this branch.
        if (best == null) {
            crit.setAccuracy(Criteria.ACCURACY_COARSE);
            best = mLocationManager.getBestProvider(crit, false);
            Log.w("ZPREF", "Best provider course is null? " + (best == null));
        } else if (best.equals(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
            drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
            DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, colorImageOrange);

            // OK opens the system location settings; Cancel just closes the dialog, leaving the
            // state unchanged.
            builder.setCancelable(false)
                    .setIcon(drawable)
                    .setTitle("Finvale Requirement")
                    .setMessage("Location must be enabled. Please enable your location setting to be able to track the location of this transaction.")
                    .setPositiveButton("OK", (dialog, whichButton) -> {
                        Intent dialogIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        thisActivity.startActivity(dialogIntent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel()).create().show();
        } else if (hasPermissions(PERMISSIONS)) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(thisActivity, location -> {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            Log.e("TRANSFER", "LOCATION RECEIVED!");
                            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            sharedPreferences.edit()
                                    .putString("latitude", String.valueOf(location.getLatitude()))
                                    .putString("longitude", String.valueOf(location.getLongitude()))
                                    .apply();
                        }
                    });
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Both shared timestamps are refreshed on any touch or key, keeping the inactivity timers
        // in AccountsActivity and LocationService from expiring while the user is on this screen.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Consumes every menu item, not only home.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnConfirm) {
            // On the thank-you screen the toolbar button acts as Finish and closes both this
            // activity and TransferActivity.
            if (currentFragment == R.layout.fragment_thankyou) {
                finish();
                TransferActivity.thisActivity.finish();
            } else {
                Drawable drawable;
                //Ensure location is on before proceeding.
                Criteria crit = new Criteria();
                LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                crit.setAccuracy(Criteria.ACCURACY_FINE);
                String best = mLocationManager.getBestProvider(crit, false);
                Log.w("ZPREF", "Best provider is null? " + (best == null));
                if (best == null) {
                    crit.setAccuracy(Criteria.ACCURACY_COARSE);
                    best = mLocationManager.getBestProvider(crit, false);
                    Log.w("ZPREF", "Best provider course is null? " + (best == null));
                } else if (best.equals(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                    drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                    DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(drawable, colorImageOrange);

                    builder.setCancelable(false)
                            .setIcon(drawable)
                            .setTitle("Finvale Requirement")
                            .setMessage("Location must be enabled. Please enable your location setting to be able to track the location of this transaction.")
                            .setPositiveButton("OK", (dialog, whichButton) -> {
                                Intent dialogIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                thisActivity.startActivity(dialogIntent);
                            })
                            .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel()).create().show();
                } else if (hasPermissions(PERMISSIONS)) {
                    // The submission lives inside the success callback, so it starts only after a
                    // non-null location has just been stored in currentLocation, which
                    // TransferMoney relies on; a null location does nothing and confirm stays
                    // enabled.
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(thisActivity, location -> {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    Log.e("TRANSFER", "LOCATION RECEIVED!!");
                                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                    sharedPreferences.edit()
                                            .putString("latitude", String.valueOf(location.getLatitude()))
                                            .putString("longitude", String.valueOf(location.getLongitude()))
                                            .apply();
                                    // Disabling the button and showing the mask prevents a second
                                    // submission while the request runs.
                                    confirmButton.setEnabled(false);
                                    mask.setVisibility(View.VISIBLE);
                                    // Argument order is fixed: from id, to id, no-pin flag,
                                    // amount, reference, from title, to title; startInBackground
                                    // reads them by index, so both sides must change together.
                                    new TransferMoney(thisActivity).execute(getIntent().getLongExtra("fromAccountNo", 0),
                                            getIntent().getLongExtra("toAccountNo", 0),
                                            getIntent().getBooleanExtra("noPinTransaction", false),
                                            getIntent().getDoubleExtra("amount", 0),
                                            getIntent().getStringExtra("reference"),
                                            getIntent().getStringExtra("fromAccountTitle"),
                                            getIntent().getStringExtra("toAccountTitle"));
                                }
                            }).addOnFailureListener(thisActivity, e -> {
                        // The button turns to Finish and stays enabled, but currentFragment is
                        // unchanged, so the next tap runs the location checks again rather than
                        // closing.
                        Toast.makeText(thisActivity, "Failed to get location of device. Please make sure all location permissions has been granted/enabled.", Toast.LENGTH_LONG).show();
                        confirmButton.setText("Finish");
                        confirmButton.setEnabled(true);
                    });
                }
            }
        }
    }

    /**
     * startInBackground always ends by returning a JSON string in TransferResponse form, whether
     * from the server or built locally for an error; onPostExecute parses its result as a
     * TransferResponse and acts on the error code.
     */
    private class TransferMoney extends BackgroundTask {
        final String TAG = "TRANSFER_ASYNC";
        private String fromAccount;
        private String toAccount;
        private long fromAccId;
        private String reference;
        private double amount;

        TransferMoney(Context c) {
            super(c);
        }

        @Override
        protected String startInBackground(Object... args) {
            String phoenixURL = "";
            String urlString = "";

            // The MAIN_URL preference overrides the resource base URL only when it is non-empty.
            if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                phoenixURL = sharedPreferences.getString("MAIN_URL", "");
            } else {
                phoenixURL = thisActivity.getResources().getString(R.string.service_baseURL);
            }

            // Checks are case-insensitive and tried in order, so the first marker found picks the
            // matching resource URL; a URL with none of them is used unchanged.
            if (phoenixURL.toLowerCase().contains("dev02.")) {
                phoenixURL = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (phoenixURL.toLowerCase().contains("api-qa.")) {
                phoenixURL = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (phoenixURL.toLowerCase().contains("api.")) {
                phoenixURL = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (phoenixURL.toLowerCase().contains("int01.")) {
                phoenixURL = getResources().getString(R.string.service_phoenix_intURL);
            }
            urlString = phoenixURL + getResources().getString(R.string.url_phoenix_transfer_money);
            TransferRequest transferRequest = new TransferRequest();
            // Device info is built from the user's phone number and idd, then stamped with
            // currentLocation, which must be non-null here.
            transferRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), TransferConfirmActivity.thisActivity));
            transferRequest.getDeviceInfo().setLatitude(currentLocation.latitude);
            transferRequest.getDeviceInfo().setLongitude(currentLocation.longitude);
            transferRequest.setUserId(loggedInUser.getUserID());
            // Arguments go through toString and Long.parseLong, so the ids may arrive as any type
            // whose text is a valid long.
            transferRequest.setAccountId(Long.parseLong(args[0].toString()));
            transferRequest.setToAccountId(Long.parseLong(args[1].toString()));
            transferRequest.setNoPinTransaction((Boolean) args[2]);
            // Going through String.valueOf keeps the decimal the user saw, e.g. 150.5 becomes
            // BigDecimal 150.5 rather than the double's binary expansion.
            transferRequest.setAmount(new BigDecimal(String.valueOf(args[3])));
            amount = transferRequest.getAmount().doubleValue();
            fromAccId = transferRequest.getAccountId();

            transferRequest.setDescription(String.valueOf(args[4]));
            reference = args[4].toString();
            fromAccount = args[5].toString();
            toAccount = args[6].toString();

            StringBuilder r = new StringBuilder();
            URL url = null;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // The same shared Gson instance serialises the request, the locally built error
            // responses and parses the result in onPostExecute.
            Gson gson = GsonHelper.customGson;
            String jsonRequest = gson.toJson(transferRequest);

            try {
                url = new URL(urlString);
                int responseCode = 0;
                Log.d(TAG, "Connecting to: " + urlString);
                Log.v(TAG, "Submitting   : " + jsonRequest);

                // The cast requires an https URL; a plain http URL would throw ClassCastException,
                // which the IOException handler below does not catch.
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(urlString).openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");
                // Certificate is checked against the requested host name
                urlConnection.setHostnameVerifier((hostname, session) -> {
                    final HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    final boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                urlConnection.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length is the UTF-8 byte count of the trimmed JSON, not its character
                // count, e.g. a single é counts as 2 bytes.
                byte[] compressedBytes = jsonRequest.trim().getBytes(StandardCharsets.UTF_8);
                final int compressSize = compressedBytes.length;
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(compressSize));
                // Uses the static token held by AccountsActivity, not the accessToken extra read
                // in onCreate.
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // A timeout raises SocketTimeoutException, an IOException, and so ends in an
                // IO_ERROR response.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                // Write data
                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                outputStream.write(compressedBytes);
                outputStream.flush();

                //Get Response
                responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader gzipReader;
                    // The body is unzipped only when the server declares gzip encoding, then read
                    // one character at a time into r.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        gzipReader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        gzipReader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    int ch;
                    while ((ch = gzipReader.read()) != -1) {
                        r.append((char) ch);
                    }
                    gzipReader.close();
                } else {
                    // 502 maps to BAD_GATEWAY and every other non-200 code to NETWORK_ERROR, with
                    // a message like [502] Bad Gateway, so onPostExecute still receives parseable
                    // JSON.
                    if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                        TransferResponse transferResponse = new TransferResponse();
                        transferResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
                        transferResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        r.append(gson.toJson(transferResponse));
                    } else {
                        TransferResponse transferResponse = new TransferResponse();
                        transferResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        transferResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        r.append(gson.toJson(transferResponse));
                    }
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                TransferResponse transferResponse = new TransferResponse();
                transferResponse.setErrorCode(ErrorCode.IO_ERROR);
                transferResponse.setErrorCodeMessage(String.format("[%s] %s", 578, e.getLocalizedMessage()));
                r.append(gson.toJson(transferResponse));
            }
            return r.toString();
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.d(TAG, result.toString());
            TransferResponse response = GsonHelper.customGson.fromJson(result.toString(), TransferResponse.class);

            try {
                // Error codes are ints compared with ErrorCode ordinals; a code greater than the
                // number of constants is treated as an authentication failure, e.g. with 20
                // constants, 21 sends the user to login while 20 falls through to the generic
                // dialog.
                if (response.getErrorCode() > ErrorCode.values().length) {
                    Toast.makeText(thisActivity,
                            "Auth Error: " + response.getErrorCodeMessage() + " [" + response.getErrorCode() + "]",
                            Toast.LENGTH_LONG).show();
                    Intent i = new Intent(thisActivity, LoginActivity.class);
                    // Single-top reuses a LoginActivity already on top instead of creating
                    // another.
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                } else if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    confirmButton.setEnabled(true);
                    ((BZApplication) thisActivity.getApplicationContext()).shouldExecuteOnResume = true;
                    // A null name with the inclusive flag pops the whole back stack, so back
                    // cannot return to the confirm fragment.
                    thisActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Fragment fragment;
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", "interacc_transfer");
                    bundle.putLong("fromAccountNo", getIntent().getLongExtra("fromAccountNo", 0));
                    bundle.putLong("toAccountNo", getIntent().getLongExtra("toAccountNo", 0));
                    bundle.putString("fromAccountTitle", getIntent().getStringExtra("fromAccountTitle"));
                    bundle.putString("toAccountTitle", getIntent().getStringExtra("toAccountTitle"));
                    bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_transfer_thankyou);
                    bundle.putString("reference", getIntent().getStringExtra("reference"));
                    bundle.putDouble("amount", getIntent().getDoubleExtra("amount", 0));
                    bundle.putSerializable("fees",
                            getIntent().getSerializableExtra("fees"));
                    bundle.putSerializable("toAccount", getIntent().getSerializableExtra("toAccount"));
                    bundle.putBoolean("noPinTransaction", getIntent().getBooleanExtra("noPinTransaction", false));
                    bundle.putInt("idd", loggedInUser.getIdd());
                    mTransferThankyouFragment = TransferThankyouFragment.create(bundle);
                    fragment = mTransferThankyouFragment;
                    // This id, not the bundle's layout value, is what onBackPressed and onClick
                    // check to treat the screen as finished.
                    currentFragment = R.layout.fragment_thankyou;

                    ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark);
                    // Hiding the up arrow leaves the Finish button and the back key as the only
                    // ways out.
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    toolbarTitle.setText("Thank you");
                    toolbar.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                    mask.setVisibility(View.GONE);
                    loadFragment(fragment);
                    confirmButton.setText("Finish");
                } else if (response.getErrorCode() == ErrorCode.CUSTOMER_LIMIT_OR_AVAILABLE_BALANCE_EXCEEDED.ordinal()) {
                    Toast.makeText(thisActivity, String.format("%s [%s]", response.getErrorCodeMessage(), response.getErrorCode()), Toast.LENGTH_LONG).show();
                    mask.setVisibility(View.GONE);
                    confirmButton.setEnabled(true);
                } else {
                    // Both themes use the same dialog style; the mask stays visible behind the
                    // dialog and Ok finishes the activity.
                    AlertDialog.Builder builder;
                    if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
                        builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                    } else {
                        builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                    }
                    builder.setCancelable(false)
                            .setMessage("System responded with: " + response.getErrorCodeMessage())
                            .setTitle("System Notification")
                            .setIcon(R.drawable.ic_exclamation_amber)
                            .setNeutralButton("Ok", (dialog, id) -> {
                                dialog.dismiss();
                                thisActivity.finish();
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    confirmButton.setEnabled(true);
                }
            } catch (Exception e) {
                // Any exception while acting on the response is only printed, leaving the mask and
                // button as they were.
                e.printStackTrace();
            }
        }
    }

}
