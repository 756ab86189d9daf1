/*
 * Runs the two-step send-money screen: a confirm step that submits a payment request, then a
 * thank-you step that shows the server's answer. onCreate picks the theme, sets up the toolbar,
 * asks for location permission, copies the intent extras into the shared pageData bundle and loads
 * the confirm fragment. Tapping Confirm checks the location provider and permissions, takes the
 * last known location and builds a token request from the extras, account and attachments. The
 * inner SendMoney task posts it, and its onPostExecute swaps in the thank-you fragment on success.
 * Most state is static and shared by the static helpers, the callbacks and the task, and
 * currentFragment decides what Back and the toolbar button do.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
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

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireRequest;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenEnquireResponse;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenRequest;
import za.co.torbeto.phoenix.common.global.shoprite.dto.internal.ShopriteTokenResponse;

public class SendMoneyConfirmAndThankyouActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Set in onCreate and used by the static helpers, the dialogs and the task callbacks, so they
     * all act on whichever instance ran onCreate last.
     */
    private static SendMoneyConfirmAndThankyouActivity thisActivity;
    private static List<TransactionFee> fees;
    private static List<AttachmentFile> attachments;
    private static Intent thisIntent;
    /**
     * Arguments shared by both fragments. onCreate creates it only when the intent action matches,
     * and SendMoney.onPostExecute adds the server response to it before building the thank-you
     * fragment.
     */
    private static Bundle pageData;
    private ProfileAccount fromAccount;
    private static boolean mode;
    /**
     * Holds the layout id of the step on screen, either the confirm or the thank-you layout;
     * onBackPressed and onClick branch on it and onPostExecute moves it to thank-you.
     */
    private static int currentFragment;
    /**
     * Overlay shown while the send request is in flight; hidden at start and again whenever
     * onPostExecute finishes.
     */
    public static RelativeLayout mask;
    private SharedPreferences sharedPreferences;
    private int colorImgTint;
    private int colorFormImgTint;
    private int colorImageOrange;
    private static int toolbarImgTint;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Toolbar image button; on the confirm step it shows the shield icon and stays hidden, and on
     * success onPostExecute gives it the proof-of-payment icon and a listener that calls savePop.
     */
    public static ImageButton authButton;

    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    /**
     * Fine and coarse location are requested together; hasPermissions needs every entry granted,
     * and the launcher asks for the whole array in one request.
     */
    private String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Key under which the fragment's layout id is stored in pageData.
     */
    private String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Latest position from the fused location client, written by each successful location callback
     * and read when the request is built, so the request uses whichever fix arrived last.
     */
    static LatLng currentLocation;
    private static String TAG = "SENDMONEYCONFIRM";
    private static SendMoneyConfirmFragment mConfirmFragment;
    private static SendMoneyThankyouFragment mThankyouFragment;
    private static FragmentManager fm;
    private static Toolbar toolbar;
    private static TextView toolbarTitle;
    /**
     * Toolbar button whose text picks the click action: while it reads "Confirm" a tap submits,
     * and after it is set to "Finish" a tap only finishes the flow from the thank-you step.
     */
    public static Button confirmButton;

    /**
     * onClick iterates this list with no null check, so setAttachments must have stored a non-null
     * list, possibly empty, before Confirm is pressed.
     */
    public static List<AttachmentFile> getAttachments() {
        return attachments;
    }

    public static void setAttachments(List<AttachmentFile> attachments) {
        SendMoneyConfirmAndThankyouActivity.attachments = attachments;
    }

    /**
     * Sets up the theme, toolbar, location permissions and the confirm fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The static handles are set first because the colour lookups, the permission callback and
        // every static helper reach the activity through thisActivity.
        thisActivity = this;
        thisIntent = getIntent();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //set theme
        int appTheme = R.style.AppTheme_Light;
        // The default is "DARK", so only the exact stored value "LIGHT" gives the light theme.
        // setTheme has to run before setContentView below for the theme to take effect, and each
        // branch also picks the matching icon and form tints.
        if(sharedPreferences.getString("theme", "DARK").equals("LIGHT"))
        {
            appTheme = R.style.AppTheme_Light;
            setTheme(appTheme);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
            toolbarImgTint= ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            colorImageOrange= ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        }
        else
        {
            appTheme = R.style.AppTheme_Dark;
            setTheme(appTheme);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrangeSemi);
            toolbarImgTint= ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            colorImageOrange= ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        }

        // Views are only looked up after this layout is inflated; every findViewById below depends
        // on it.
        setContentView(R.layout.layout_sendmoney_confirm_thankyou);
        Bundle b = new Bundle();
        b.putString("fromActivity", "PaymentsActivity");
        // This value comes from the "profileAccount" extra; the confirm branch below replaces it
        // with the "fromAccount" extra.
        fromAccount = (ProfileAccount)getIntent().getSerializableExtra("profileAccount");
        toolbar = findViewById(R.id.transactions_toolbar);

        Drawable upArrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        Drawable authDr = ContextCompat.getDrawable(thisActivity, R.drawable.ic_validate_shield);
        // Both icons get the theme's icon tint so they match the toolbar.
        DrawableCompat.wrap(upArrow);
        DrawableCompat.wrap(authDr);
        DrawableCompat.setTint(upArrow, colorImgTint);
        DrawableCompat.setTint(authDr, colorImgTint);

        authButton = toolbar.findViewById(R.id.pay_shield);
        authButton.setImageDrawable(authDr);
        // Hidden on the confirm step; onPostExecute sets a new icon and listener on the thank-you
        // step.
        authButton.setVisibility(View.GONE);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        confirmButton = toolbar.findViewById(R.id.btnConfirm);
        mask = findViewById(R.id.popup_mask);

        toolbarTitle.setText("Send money");
        confirmButton.setOnClickListener(this);
        Resources r = getResources();
        // Converts 85 by 33 density-independent pixels to pixels, adding 0.5 before the cast to
        // round to the nearest pixel. At density 2.75 the width is 233.75 + 0.5 = 234.25, giving
        // 234, and the height is 90.75 + 0.5 = 91.25, giving 91.
        float px = 85 * r.getDisplayMetrics().density;
        int pixels=(int)(px+ 0.5f);
        float px2 = 33 * r.getDisplayMetrics().density;
        int pixels2=(int)(px2+ 0.5f);
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams(pixels, pixels2));
        confirmButton.setText("Confirm");
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
        confirmButton.setOnClickListener(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(thisActivity);

        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

        // Registered inside onCreate because the Activity Result API needs launchers registered
        // before the activity starts. The callback gets a map from each requested permission to
        // whether it was granted.
        multiplePermissionLauncher = this.registerForActivityResult(multiplePermissionsContract,
                isGranted -> {
                    Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
                    boolean isFullyComplied = false;
                    boolean shouldRequestRationale = false;

                    for(Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                        String requestedPermission = entry.getKey();
                        Boolean isCompliedAsRequested = entry.getValue();
                        Log.w("PERMISSIONS", requestedPermission + ": " + isCompliedAsRequested);
                        Log.i("PERMISSIONS", requestedPermission + ": " + ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, requestedPermission));

                        // Becomes true once any permission reports that a rationale should be
                        // shown and then stays true.
                        if(!shouldRequestRationale) {
                            shouldRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, requestedPermission);
                        }
                    }
                    // containsValue(false) means at least one permission was denied. If Android
                    // still allows a rationale, a disclosure dialog appears whose CONTINUE button
                    // launches the request again, and DECLINE only closes it. For example {fine:
                    // false, coarse: true}, with a rationale for fine, takes this branch.
                    if (isGranted.containsValue(isFullyComplied) && shouldRequestRationale) {
                        Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");

                        confirmButton.setEnabled(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                        View disclosureView = LayoutInflater.from(thisActivity).inflate(R.layout.layout_prominent_disclosure, null);
                        ((WebView) disclosureView.findViewById(R.id.content)).setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                        ((WebView) disclosureView.findViewById(R.id.content)).loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);

                        final Drawable enabledIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower);
                        Drawable wrappedDrawable = DrawableCompat.wrap(enabledIcon);
                        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(thisActivity, android.R.color.black));

                        builder.setCancelable(false)
                                .setTitle("Location permissions")
                                .setIcon(enabledIcon)
                                .setView(disclosureView)
                                .setNegativeButton("DECLINE", (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .setPositiveButton("CONTINUE", (dialog, which) -> {
                                    multiplePermissionLauncher.launch(PERMISSIONS);
                                });
                        AlertDialog messageBox = builder.create();
                        messageBox.show();
                    } else if (isGranted.containsValue(isFullyComplied)) {
                        confirmButton.setEnabled(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                        View disclosureView = LayoutInflater.from(thisActivity).inflate(R.layout.layout_prominent_disclosure, null);
                        ((WebView) disclosureView.findViewById(R.id.content)).setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                        ((WebView) disclosureView.findViewById(R.id.content)).loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text_again), "text/html", "utf-8", null);

                        final Drawable enabledIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                        Drawable wrappedDrawable = DrawableCompat.wrap(enabledIcon);
                        DrawableCompat.setTint(wrappedDrawable, colorImageOrange);

                        builder.setCancelable(false)
                                .setTitle("Location permissions")
                                .setIcon(enabledIcon)
                                .setView(disclosureView)
                                .setNeutralButton("OK", (dialog, which) -> {
                                    dialog.dismiss();
                                });
                        AlertDialog messageBox = builder.create();
                        messageBox.show();
                    } else {
                        // All permissions granted: fetch the last location, enable Confirm and
                        // remove any preference entry stored under each permission name.
                        mFusedLocationClient.getLastLocation()
                                .addOnSuccessListener(thisActivity, location -> {
                                    // Got last known location. In some rare situations, this can be null.
                                    if (location != null) {
                                        currentLocation = (new LatLng(location.getLatitude(), location.getLongitude()));
                                        sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                                        Log.e(TAG, "Valid location received!");
                                    }
                                });
                        confirmButton.setEnabled(true);
                        for(Map.Entry<String, Boolean> entry : isGranted.entrySet())
                        {
                            sharedPreferences.edit().remove(entry.getKey()).apply();
                        }
                    }
                });
        // Runs after the launcher is registered, because askPermissions may launch it at once.
        askPermissions(multiplePermissionLauncher);
        fm = getSupportFragmentManager();

        // The toolbar becomes the action bar so the tinted up arrow works as home;
        // onOptionsItemSelected sends that tap to onBackPressed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only this action builds the confirm page; with any other action the container stays
        // empty. The intent must carry an action, since equals is called on it.
        if(getIntent().getAction().equals("za.co.talderex.confirmsendmoney"))
        {
            ShopriteTokenEnquireResponse confirmResponse = (ShopriteTokenEnquireResponse)getIntent().getSerializableExtra("response");
            ShopriteTokenEnquireRequest shopriteTokenEnquireRequest = (ShopriteTokenEnquireRequest)getIntent().getSerializableExtra("request");
            Image shopriteImage =  (Image)getIntent().getSerializableExtra("image");
            fromAccount = (ProfileAccount)getIntent().getSerializableExtra("fromAccount");

            pageData = new Bundle();
            // The fragment reads its layout id and the enquiry's error code (as sendMoneyStatus)
            // from this bundle, together with the request, account, response, recipient and image.
            pageData.putInt(PARAM_CONTENT_VIEW, R.layout.layout_sendmoney_confirm);
            pageData.putInt("sendMoneyStatus", confirmResponse.getErrorCode());
            pageData.putSerializable("request", shopriteTokenEnquireRequest);
            pageData.putSerializable("fromAccount", fromAccount);
            pageData.putString("sendToIdd", "27");
            pageData.putSerializable("response", confirmResponse);
            pageData.putSerializable("recipient", getIntent().getSerializableExtra("recipient"));
            pageData.putSerializable("image", shopriteImage);
            mask.setVisibility(View.GONE);

            // Set before the fragment loads so Back treats the screen as the confirm step.
            currentFragment = R.layout.layout_sendmoney_confirm;
            mConfirmFragment = SendMoneyConfirmFragment.create(pageData);
            loadFragment(mConfirmFragment);
        }
    }

    /**
     * Runs every time the screen comes back, including from the location settings screen opened by
     * the dialog below, so the provider check and location refresh happen again.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Criteria criteria = new Criteria();
        LocationManager locProv = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // enabledOnly is false, so a provider is returned even when it is switched off; that is
        // why the gps branch below asks isProviderEnabled separately.
        String providerFine = locProv.getBestProvider(criteria, false);
        Log.w("ZPREF", "Best provider is null? " + (providerFine == null));

        // No fine provider: the coarse lookup is only logged, and no location is fetched on this
        // pass.
        if(providerFine == null)
        {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            String providerCourse = locProv.getBestProvider(criteria, false);
            Log.w("ZPREF", "Best provider course is null? " + (providerCourse == null));
        }
        else if(providerFine.equals("gps") && !locProv.isProviderEnabled("gps"))
        {
            //LOCATION IS DISABLED
            final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
            final Drawable enabledIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
            Drawable wrappedDrawable = DrawableCompat.wrap(enabledIcon);
            DrawableCompat.setTint(wrappedDrawable, colorImageOrange);
            builder.setCancelable(false)
                    .setIcon(enabledIcon);
            builder.setTitle("Northwind Requirement");
            builder.setMessage("Location must be enabled. Please enable your location setting to be able to track the location of this transaction.");

            // OK opens the system location settings; returning from there triggers onResume again.
            builder.setPositiveButton("OK", (dialog, which) -> thisActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            AlertDialog locationDisabledAlert = builder.create();
            locationDisabledAlert.show();
        }
        else if(hasPermissions(PERMISSIONS))
        {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(thisActivity, location -> {
                        // Got last known location. In some rare situations, this can be null.
                        if (location != null)
                        {
                            Log.e("TRANSFER", "LOCATION RECEIVED!");
                            currentLocation = (new LatLng(location.getLatitude(), location.getLongitude()));
                            sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                        }
                    });
        }
    }

    /**
     * If any permission is missing, the request starts and its result arrives in the callback
     * registered in onCreate; otherwise Confirm is enabled and a location fetch begins.
     */
    private void askPermissions(ActivityResultLauncher<String[]> launcher) {
        if (!hasPermissions(PERMISSIONS))
        {
            launcher.launch(PERMISSIONS);
        } else
        {
            Log.d("PERMISSIONS", "All permissions are already granted");
            confirmButton.setEnabled(true);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(thisActivity, location -> {
                        // Got last known location. In some rare situations, this can be null.
                        if (location != null)
                        {
                            currentLocation = (new LatLng(location.getLatitude(), location.getLongitude()));
                            sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                        }
                    });
        }
    }

    /**
     * Returns true only if every permission is granted and stops at the first missing one. Each
     * granted permission checked along the way also enables Confirm and starts a location fetch. A
     * null array gives false; an empty array gives true with no side effects.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
                confirmButton.setEnabled(true);
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(thisActivity, location -> {
                            // Got last known location. In some rare situations, this can be null.
                            if (location != null)
                            {
                                currentLocation = (new LatLng(location.getLatitude(), location.getLongitude()));
                                sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                            }
                        });
            }
            return true;
        }
        return false;
    }

    /*
 * @method to instantiate fragment
 * */
    public static void loadFragment(Fragment fragment)
    {
        // load fragment

        if (fragment != null)
        {
            // The back stack entry is named by the fragment's class name so backToFragment can
            // return to it by that name. commit is asynchronous, so the swap happens after this
            // method returns; a null fragment is ignored.
            FragmentManager fm = thisActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }

    public static void backToFragment(Fragment fragment) {
        FragmentManager fm = thisActivity.getSupportFragmentManager();
        // With flags 0 this pops every entry above the newest one named after the fragment's
        // class, leaving that fragment showing; if no entry has that name, nothing is popped.
        fm.popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    public void onBackPressed()
    {
        // On the confirm step Back leaves this screen only. On the thank-you step it also finishes
        // the SendMoneyActivity instance underneath, so the whole send flow closes. Any other
        // value resets to the confirm step.
        if(currentFragment == R.layout.layout_sendmoney_confirm)
        {
            super.onBackPressed();
            finish();
        }
        else if(currentFragment == R.layout.layout_sendmoney_thankyou)
        {
            SendMoneyActivity.thisActivity.finish();
            thisActivity.finish();
        }
        else
        {
            currentFragment = R.layout.layout_sendmoney_confirm;
            backToFragment(mConfirmFragment);
        }
    }

    /**
     * The up arrow follows the same back logic. Returning true for every item marks any menu tap
     * as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Stamps the current time into the lastUserActivity fields of AccountsActivity and
        // LocationService on every touch or key event.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /*
 * @implemented onClick to handle the behaviour of the user views when clicked by a user on the device
 * @param v is an instantiation of the class View which will hold the view.
 * */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btnConfirm)
        {
            // Matches on the button text rather than on currentFragment, so once onPostExecute or
            // the failure handler sets "Finish", later taps skip submitting.
            if(confirmButton.getText().equals("Confirm"))
            {
                Criteria criteria = new Criteria();
                LocationManager locProv = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                // Same provider check as onResume; with no fine provider the tap only logs and
                // nothing is sent.
                String providerFine = locProv.getBestProvider(criteria, false);
                Log.w("ZPREF", "Best provider is null? " + (providerFine == null));

                if(providerFine == null)
                {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    String providerCourse = locProv.getBestProvider(criteria, false);
                    Log.w("ZPREF", "Best provider course is null? " + (providerCourse == null));
                }
                else if(providerFine.equals("gps") && !locProv.isProviderEnabled("gps"))
                {
                    //LOCATION IS DISABLED
                    final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                    final Drawable enabledIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                    Drawable wrappedDrawable = DrawableCompat.wrap(enabledIcon);
                    DrawableCompat.setTint(wrappedDrawable, colorImageOrange);
                    builder.setCancelable(false)
                            .setTitle("Location permissions")
                            .setIcon(enabledIcon);
                    builder.setTitle("Northwind Requirement");
                    builder.setMessage("GPS must be enabled. Please enable GPS for us to be able to track the location of this transaction.");

                    builder.setPositiveButton("OK", (dialog, which) -> thisActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                    AlertDialog locationDisabledAlert = builder.create();
                    locationDisabledAlert.show();
                }
                else if(hasPermissions(PERMISSIONS))
                {
                    // Only a non-null last location goes on to submit; a null result ends the tap
                    // with no message and the button still enabled.
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(thisActivity, location -> {
                                // Got last known location. In some rare situations, this can be null.
                                if (location != null)
                                {
                                // Disabling the button and showing the mask blocks a second submit
                                // while the request runs; onPostExecute re-enables both.
                                confirmButton.setEnabled(false);
                                mask.setVisibility(View.VISIBLE);
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                String MAIN_URL = "";

                                // A non-empty MAIN_URL preference overrides the base URL from
                                // resources.
                                if(sharedPreferences.getString("MAIN_URL", "").length() > 0)
                                {
                                    MAIN_URL= sharedPreferences.getString("MAIN_URL", "");
                                }
                                else
                                {
                                    MAIN_URL= getResources().getString(R.string.service_baseURL);
                                }

                                final String sendMoneyUrl;

                                // The first marker found in the lowercased base URL picks the
                                // matching service base, and a URL with none of these markers is
                                // used unchanged. A base containing "api-qa." maps to the qa URL.
                                if(MAIN_URL.toLowerCase().contains("dev02."))
                                {
                                    MAIN_URL= thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                                }
                                else if(MAIN_URL.toLowerCase().contains("api-qa."))
                                {
                                    MAIN_URL= thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                                }
                                else if(MAIN_URL.toLowerCase().contains("api."))
                                {
                                    MAIN_URL= thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                                }
                                else if(MAIN_URL.toLowerCase().contains("int01."))
                                {
                                    MAIN_URL= thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                                }

                                sendMoneyUrl = MAIN_URL + getResources().getString(R.string.url_sendmoney_phoenix);
                                ShopriteTokenRequest request = new ShopriteTokenRequest();
                                ShopriteTokenEnquireRequest shopriteTokenEnquireRequest;
                                ShopriteTokenEnquireResponse confirmResponse;
                                RecipientListItem recipient;

                                // From API 33 the typed getSerializableExtra overload is used;
                                // older versions use the untyped call with a cast.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                {
                                    shopriteTokenEnquireRequest = getIntent().getSerializableExtra("request", ShopriteTokenEnquireRequest.class);
                                    confirmResponse = getIntent().getSerializableExtra("response", ShopriteTokenEnquireResponse.class);
                                    recipient = getIntent().getSerializableExtra("recipient", RecipientListItem.class);
                                }
                                else
                                {
                                    shopriteTokenEnquireRequest = (ShopriteTokenEnquireRequest)getIntent().getSerializableExtra("request");
                                    confirmResponse = (ShopriteTokenEnquireResponse)getIntent().getSerializableExtra("response");
                                    recipient = (RecipientListItem)getIntent().getSerializableExtra("recipient");
                                }

                                // Name, phone, amount and reference come from the enquiry request
                                // and the trace id from its response. The enquiry's device info is
                                // reused, although startInBackground later replaces the device
                                // info object before sending.
                                request.setName(shopriteTokenEnquireRequest.getName());
                                request.setPhoneNumber(shopriteTokenEnquireRequest.getPhoneNumber());
                                request.setDeviceInfo(shopriteTokenEnquireRequest.getDeviceInfo());
                                // The coordinates come from the static currentLocation, which an
                                // earlier callback set, not from the location handed to this
                                // callback.
                                request.getDeviceInfo().setLatitude(currentLocation.latitude);
                                request.getDeviceInfo().setLongitude(currentLocation.longitude);
                                request.setAmount(shopriteTokenEnquireRequest.getAmount());
                                request.setReference(shopriteTokenEnquireRequest.getReference());
                                request.setRecipientId(recipient.getRecipientId());
                                request.setTraceId(confirmResponse.getTraceId());
                                request.setCurrency("ZAR");
                                request.setCustomerId(fromAccount.getCustomerid());
                                request.setAccountId(fromAccount.getAccountid());
                                request.setUserId(AccountsActivity.loggedInUser.getUserID());
                                List<Attachment> attachments = new ArrayList<>();

                                // Each attachment becomes an Attachment carrying its file name,
                                // image bytes and thumbnail.
                                for(AttachmentFile attachmentFile : getAttachments())
                                {
                                    Attachment attachment = new Attachment();
                                    attachment.setName(attachmentFile.getFile().getName());
                                    attachment.setImageBytes(attachmentFile.getImageData());
                                    attachment.setThumbNail(attachmentFile.getThumbNail());
                                    attachments.add(attachment);
                                }

                                request.setAttachments(attachments);

                                SendMoney sendMoney = new SendMoney(thisActivity);
                                // SendMoney expects the URL as params[0] and the request as
                                // params[1].
                                sendMoney.execute(sendMoneyUrl, request);
                            }
                            })
                            .addOnFailureListener(thisActivity, e -> {
                                // If the location lookup fails, the button text becomes "Finish"
                                // and the button is enabled again, so later taps no longer take
                                // the submit branch.
                                Toast.makeText(thisActivity, "Failed to get location of device. Please make sure all location permissions has been granted/enabled.", Toast.LENGTH_LONG).show();
                                confirmButton.setText("Finish");
                                confirmButton.setEnabled(true);
                            });
                }
            }
            else if(currentFragment == R.layout.layout_sendmoney_thankyou)
            {
                // Finishing the SendMoneyActivity instance as well as this screen closes the whole
                // send flow.
                SendMoneyActivity.thisActivity.finish();
                finish();
            }
        }
        else if (id == R.drawable.ic_validate_shield)
        {
            // The formatted time becomes the PDF file name; hh is the 12-hour clock, so morning
            // and afternoon times of the same hour give the same name.
            String POPDate = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date()).toString();
            savePop(POPDate);
        }
    }

    @SuppressLint({"Range", "LongLogTag"})
    private static void savePop(String POPDate) {
        // Draws the window's root view into a bitmap, puts it on a single PDF page of the same
        // size and writes it to the app's external Documents folder as the date string plus
        // ".pdf". Any Throwable is only printed, and close in finally releases the document on
        // every path.
        PdfDocument document = new PdfDocument();
        DisplayMetrics displaymetrics = new DisplayMetrics();

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        try
        {
            String fileName = POPDate +".pdf";
            File pdfFile = new File(thisActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);

            View v1 = thisActivity.getWindow().getDecorView().getRootView();
            String filePath = pdfFile.getAbsolutePath();

            Bitmap bitmap;
            Bitmap.Config config;

            ActivityManager activityManager = (ActivityManager) thisActivity.getSystemService( ACTIVITY_SERVICE );
            // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, so a 1080 by 2340 capture
            // needs 5,054,400 bytes instead of 10,108,800.
            if (activityManager.isLowRamDevice())
            {
                config = Bitmap.Config.RGB_565;    //lower memory usage, but lower quality
            }
            else
            {
                config = Bitmap.Config.ARGB_8888;    //higher quality
            }
            bitmap = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), config);

            Canvas canvas1 = new Canvas(bitmap);
            v1.draw(canvas1);

            // The page size equals the bitmap size, with page number 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            // The page is filled white first so transparent parts of the capture come out white.
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0 , null);
            document.finishPage(page);
            document.writeTo(new FileOutputStream(pdfFile));

            bitmap.recycle();

            Toast.makeText(thisActivity, "File saved as "+filePath, Toast.LENGTH_LONG).show();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        finally
        {
            document.close();
        }
    }

    /**
     * Posts the token request as JSON and always returns a body for onPostExecute to parse: the
     * server's reply on HTTP 200, otherwise an error response built here.
     */
    private class SendMoney extends BackgroundTask
    {
        String url;
        ShopriteTokenRequest request;

        public SendMoney(Context context)
        {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... params)
        {
            request = (ShopriteTokenRequest)params[1];
            url = params[0].toString();

            // The device info is rebuilt from the logged-in user's phone number and idd, replacing
            // whatever the request carried.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));

            final String POST_PARAMS = GsonHelper.customGson.toJson(request);
            StringBuilder data = new StringBuilder();

            Log.d(TAG, "Connecting  to: " + url);
            System.out.println("Submitting   : " + POST_PARAMS);

            // Expiry is now plus five hours as epoch milliseconds, which the locale does not
            // change. If the clock reads T ms, the expiry is T + 18,000,000; the serial adds the
            // recipient id, so with id 42 it is T + 18,000,042.
            Locale locale = new Locale("en", "ZA");
            Calendar cal = Calendar.getInstance(locale);
            Date date = new Date();
            cal.setTimeInMillis(date.getTime());
            cal.add(Calendar.HOUR, 5);
            long serial = cal.getTimeInMillis()+request.getRecipientId();

            String token = AccountsActivity.loggedInUser.getcKey();
            // The phone number must contain digits only; any other character makes parseLong throw
            // a NumberFormatException, which is outside the try block.
            long serialA = serial + Long.parseLong(request.getPhoneNumber());
            String encToken ="", encrSerial="",encSerialA="";

            try
            {
                // Each value is encrypted with encryptRSAData and the user's cKey, and sent in the
                // Token, Token-Serial and Token-Serial-A headers.
                encToken = CertKeyPairGenerator.encryptRSAData("ShopriteTokenRequest", token);
                encrSerial = CertKeyPairGenerator.encryptRSAData(String.valueOf(serial), token);
                encSerialA = CertKeyPairGenerator.encryptRSAData(String.valueOf(serialA), token);


                URL urlX = new URL(url);

                HttpsURLConnection connection = (HttpsURLConnection) urlX.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length counts UTF-8 bytes, not characters: "Zoë" is 3 characters but 4
                // bytes.
                int  postDataLength = POST_PARAMS.getBytes(StandardCharsets.UTF_8).length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setRequestProperty("Expiry-Date", String.valueOf(cal.getTimeInMillis()));
                connection.setRequestProperty("Token", encToken);
                connection.setRequestProperty("Token-Serial", encrSerial);
                connection.setRequestProperty("Token-Serial-A", encSerialA);

                // 30-second connect and read limits; running out of either throws
                // SocketTimeoutException, which is caught below.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.connect();

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(POST_PARAMS.getBytes(StandardCharsets.UTF_8));
                wr.flush();

                int responseCode = connection.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK)
                {
                    BufferedReader br;

                    // The body is decompressed only when the server declares gzip; it is then read
                    // one character at a time into data.
                    if ("gzip".equals(connection.getContentEncoding()))
                    {
                        InputStream input = connection.getInputStream();
                        GZIPInputStream gzipInput = new GZIPInputStream(input);
                        br = new BufferedReader(new InputStreamReader(gzipInput));
                        System.out.println("Reading gzip data.....");
                    }
                    else
                    {
                        System.out.println("Reading not zipped data...");
                        br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    }

                    int mData;
                    while((mData = br.read()) != -1)
                    {
                        data.append((char)mData);
                    }

                    br.close();
                }
                else if(responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY)
                {
                    SupportStaffQueryResponse errorResp = new SupportStaffQueryResponse();
                    errorResp.setErrorCode(ErrorCode.BAD_GATEWAY);
                    errorResp.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    data = new StringBuilder(GsonHelper.customGson.toJson(errorResp));
                }
                else
                {
                    SupportStaffQueryResponse errorResp = new SupportStaffQueryResponse();
                    errorResp.setErrorCode(ErrorCode.NETWORK_ERROR);
                    errorResp.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    data = new StringBuilder(GsonHelper.customGson.toJson(errorResp));
                }

                connection.disconnect();
            }
            catch (SocketTimeoutException stout)
            {
                SupportStaffQueryResponse errorResp = new SupportStaffQueryResponse();
                errorResp.setErrorCode(ErrorCode.TIMED_OUT);
                errorResp.setErrorCodeMessage(String.format("[%s] %s", 585, stout.getLocalizedMessage()));
                data = new StringBuilder(GsonHelper.customGson.toJson(errorResp));
            }
            catch (IOException ioException)
            {
                SupportStaffQueryResponse errorResp = new SupportStaffQueryResponse();
                errorResp.setErrorCode(ErrorCode.IO_ERROR);
                errorResp.setErrorCodeMessage(String.format("[%s] %s", 590, ioException.getLocalizedMessage()));
                data = new StringBuilder(GsonHelper.customGson.toJson(errorResp));
            }

            // onPostExecute calls toString on this StringBuilder and parses the result as a token
            // response, whether it came from the server or from an error branch.
            return data;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            String dataString = result.toString();

            Log.w(TAG, dataString);

            ShopriteTokenResponse response = GsonHelper.customGson.fromJson(dataString, ShopriteTokenResponse.class);

            // Success is either SUCCESS compared by ordinal or SUCCESSFUL_PENDING_AUTH compared by
            // its code; anything else counts as failure.
            if(response.getErrorCode() == ErrorCode.SUCCESS.ordinal() || response.getErrorCode() == ErrorCode.SUCCESSFUL_PENDING_AUTH.getCode())
            {
                ((BZApplication) thisActivity.getApplicationContext()).shouldExecuteOnResume = true;

                Log.d(TAG, "SendMoney OK - success!");
                PARAM_CONTENT_VIEW = "content_view";
                // pageData gets the thank-you layout, the response and the sent request.
                // currentFragment is switched so Back and the Finish button close the flow.
                pageData.putInt(PARAM_CONTENT_VIEW, R.layout.layout_sendmoney_thankyou);
                currentFragment = R.layout.layout_sendmoney_thankyou;
                pageData.putSerializable("tResponse", response);
                pageData.putSerializable("tRequest", request);
                pageData.putString("sendToIdd", "27");
                mThankyouFragment = SendMoneyThankyouFragment.create(pageData);
                loadFragment(mThankyouFragment);
                // The new text sends later taps past the submit branch in onClick.
                confirmButton.setText("Finish");

                Drawable wrappedDrawable;
                Drawable finishImg = ContextCompat.getDrawable(thisActivity, R.drawable.ic_green_check);
                wrappedDrawable = DrawableCompat.wrap(finishImg);

                // A pending-authorisation result gets its own title and amber check icon; a plain
                // success gets "Thank you".
                if(response.getErrorCode() == ErrorCode.SUCCESSFUL_PENDING_AUTH.getCode())
                {
                    toolbarTitle.setText("Pending authorisation");
                    finishImg = ContextCompat.getDrawable(thisActivity, R.drawable.amber_check_mark);
                    wrappedDrawable = DrawableCompat.wrap(finishImg);
                }
                else
                {
                    toolbarTitle.setText("Thank you");
                }

                // The up arrow is hidden so the user leaves through Finish or Back.
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                thisActivity.getSupportActionBar().setHomeAsUpIndicator(finishImg);
                toolbar.findViewById(R.id.logo).setVisibility(View.VISIBLE);

                Drawable POPImg = ContextCompat.getDrawable(thisActivity, R.drawable.ic_pop_download);
                wrappedDrawable = DrawableCompat.wrap(POPImg);
                DrawableCompat.setTint(wrappedDrawable, toolbarImgTint);
                authButton.setImageDrawable(POPImg);

                SimpleDateFormat dateFormat = new SimpleDateFormat(thisActivity.getResources().getString(R.string.date_format) + " HH:mm:ss", Locale.getDefault());
                // getLong returns 0 when "stamptime" is absent, which formats as the start of the
                // epoch.
                long stampTime = pageData.getLong("stamptime");
                String transactionDate = dateFormat.format(new Date(stampTime));
                authButton.setVisibility(View.GONE);
                // The listener builds the PDF name from the transaction date instead of the
                // current time.
                authButton.setOnClickListener(v -> savePop(transactionDate));

                mask.setVisibility(View.GONE);
                loadFragment(mThankyouFragment);
            }
            else
            {
                // On failure the confirm step stays on screen and the toast shows the code and
                // message.
                Toast.makeText(thisActivity, "Error: " + response.getErrorCode() + ": "+ response.getErrorCodeMessage(), Toast.LENGTH_SHORT).show();

            }

            // Runs for both outcomes, so the mask is cleared and the button works again whether or
            // not the send succeeded.
            mask.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
        }
    }
}
