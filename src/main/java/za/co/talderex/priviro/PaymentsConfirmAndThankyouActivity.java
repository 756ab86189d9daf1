/*
 * Drives a single payment to a saved recipient in two steps: a confirm screen, then a thank-you
 * screen. onCreate applies the stored theme, finds the paying account and sets up the toolbar. It
 * then asks for location permission and loads the confirm fragment with the values passed in the
 * launching intent. Pressing Confirm reads the last known location, builds a pay request and posts
 * it with OkHttp, and the returned error code decides between a thank-you fragment and an error
 * snackbar. After a successful payment, the shield button sends a proof-of-payment request through
 * EmailPoPTask. Static fields such as thisActivity, mask, confirmButton, currentFragment and
 * traceId are set during onCreate and the payment callbacks, then read by the static fragment
 * helpers and the network callbacks, so onCreate must run before any of them.
 */
package za.co.talderex.priviro;

import static za.co.talderex.priviro.GsonHelper.customGson;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.SendProofOfPaymentRequest;
import za.co.torbeto.phoenix.common.external.pojo.pop.dto.SendProofOfPaymentResponse;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.callout.dto.MessageAddress;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.pay.dto.PayRecipient;
import za.co.torbeto.phoenix.common.global.pay.dto.PayRecipientRequest;
import za.co.torbeto.phoenix.common.global.pay.dto.PayRecipientResponse;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;

/**
 * The activity is its own click listener for the confirm and shield buttons. It is also the
 * TaskRunner callback that receives the outcome of the proof-of-payment task started from the
 * shield button.
 */
public class PaymentsConfirmAndThankyouActivity extends AppCompatActivity implements View.OnClickListener, TaskRunner.Callback<Object> {

    private static TypeOfUser loggedInUser;
    /**
     * Set in onCreate and read later by the payment response callbacks. They copy the original
     * extras (payFrom, amount, recipient, reference, fees) into the thank-you fragment's
     * arguments.
     */
    private static Intent thisIntent;
    /**
     * Built only after the server reports one of the three success codes. It is kept so the
     * thank-you screen stays reachable from static code.
     */
    private static QuickpayThankyouFragment mThankyouFragment;
    /**
     * Holds the layout resource id of the screen on show: layout_quickpay_confirm or
     * layout_pay_thankyou. onBackPressed and the Finish branch of onClick switch on it, so it must
     * be updated whenever a fragment is loaded.
     */
    private static int currentFragment;
    private SharedPreferences sharedPreferences;
    /**
     * Static handle to the most recently created instance. loadFragment, backToFragment, dialogs
     * and callbacks running off the main thread all use it in place of a direct reference.
     */
    private static PaymentsConfirmAndThankyouActivity thisActivity;
    /**
     * The button's text doubles as its state. "Confirm" runs the payment flow, and any other text
     * (set to "Finish") closes the screens once the thank-you fragment is showing.
     */
    public static Button confirmButton;
    private TextView toolbarTitle;
    Toolbar toolbar;
    private static String accessToken;
    private TextView maskMessage;
    /**
     * Trace id returned by a fully successful payment. The shield button sends a proof-of-payment
     * request only while this is non-null and non-empty.
     */
    private static String traceId;
    /**
     * Full-screen overlay shown during network calls. Each time it is shown, a touch listener that
     * returns true is attached so that touches on it are consumed and do not reach the views
     * below.
     */
    public static RelativeLayout mask;
    /**
     * Shield button in the toolbar. It is hidden at start and made visible only after one of the
     * success responses.
     */
    public static ImageButton authButton;
    /**
     * Tint colors picked in onCreate from the light or dark theme. The orange one is used for
     * warning icons in dialogs.
     */
    private int colorImgTint, colorFormImgTint, colorImageOrange;
    /**
     * Bundle key telling each fragment which layout resource it should inflate.
     */
    private final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Fine and coarse location are requested together. hasPermissions needs every entry granted
     * before a payment can be sent.
     */
    private String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,

    };
    /**
     * The customer-profile account whose id matches the "profileAccount" long extra. It stays null
     * if no account matches, and its id becomes the paying account id in the request.
     */
    private ProfileAccount fromAccount;
    /**
     * Static attachment list with a public getter and setter. The payment request built in onClick
     * reads PaymentsActivity.attachments, not this field.
     */
    private static List<AttachmentFile> attachments;
    /**
     * Kept so backToFragment can pop the back stack down to the entry this fragment was added
     * under.
     */
    private QuickpayConfirmFragment mConfirmFragment;

    public static List<AttachmentFile> getAttachments() {
        return attachments;
    }

    public static void setAttachments(List<AttachmentFile> attachments) {
        PaymentsConfirmAndThankyouActivity.attachments = attachments;
    }

    /**
     * Source of the device's last known location. The payment request needs that location for its
     * device info.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Must be registered in onCreate, before the activity is started, as the Activity Result API
     * requires; registering later throws. Its callback decides whether confirmation is allowed.
     */
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    /**
     * Last location read on any success path. onClick sets it just before building the request, so
     * the device-info latitude and longitude are never taken from a stale null.
     */
    static LatLng currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first because the theme lookups, dialogs and static helpers below all go through
        // thisActivity.
        thisActivity = this;
        thisIntent = getIntent();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to "DARK". Only the exact string "LIGHT" picks the light theme, and any other
        // stored value falls to the dark branch.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            // setTheme has to run before setContentView so the inflated layout picks up this
            // theme's attributes.
            thisActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
            colorImageOrange = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        } else {
            thisActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrangeSemi);
            colorImageOrange = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        }

        // Inflates the shell with the toolbar, the fragment container, the mask and the
        // pop_message text that the later steps look up by id.
        setContentView(R.layout.layout_quickpayconfirm_thankyou);
        Bundle arguments = new Bundle();
        arguments.putString("fromActivity", "PaymentsActivity");
        // Scans the cached customer profile for the paying account. The long extra, defaulting to
        // 0, is boxed to a Long for the equals test, and the loop stops at the first match.
        List<za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount> accounts = ((BZApplication) thisActivity.getApplicationContext()).getCustomerProfile().getProfileAccounts();
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : accounts) {
            if (account.getAccountid().equals(this.getIntent().getLongExtra("profileAccount", 0L))) {
                // Wraps the profile entity in the app's ProfileAccount type with an empty byte
                // array and the logged-in user's id.
                fromAccount = new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        //Get the toolbar in order to show the back button
        toolbar = findViewById(R.id.transactions_toolbar);
        Drawable upArrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        Drawable shieldArrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_validate_shield);
        maskMessage = findViewById(R.id.progress_message);
        DrawableCompat.wrap(upArrow);
        DrawableCompat.wrap(shieldArrow);
        // Both icons are tinted with the theme's toolbar icon color, so they read on either light
        // or dark toolbars.
        DrawableCompat.setTint(upArrow, colorImgTint);
        DrawableCompat.setTint(shieldArrow, colorImgTint);
        // The shield stays hidden on the confirm screen. The payment callbacks make it visible
        // once a success code comes back.
        authButton = toolbar.findViewById(R.id.pay_shield);
        authButton.setImageDrawable(shieldArrow);
        authButton.setVisibility(View.GONE);
        // Acts only on ACTION_DOWN, so one press sends at most one request. Returning false leaves
        // the touch to the view's other handlers, including the click listener attached after a
        // successful payment.
        authButton.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // Shows the busy message on the mask and makes it visible. This blocks further
                // presses until a response or failure hides it again.
                maskMessage.setText("Requesting...");
                mask.setVisibility(View.VISIBLE);
                // Swallow touches while the request is running
                mask.setOnTouchListener((v1, event1) -> {
                    return true;
                });
                ((TextView) this.findViewById(R.id.pop_message)).setText("");

                // traceId is set only by a plain SUCCESS payment. After a pending result, or
                // before any payment, the press just restores the default mask text and hides the
                // mask.
                if (traceId != null && !traceId.isEmpty()) {
                    // The task runs through TaskRunner. Its HTTP call is itself enqueued, so the
                    // UI updates come from the OkHttp callbacks inside the task, while onComplete
                    // only logs.
                    EmailPoPTask emailPoPTask = new EmailPoPTask(traceId);
                    TaskRunner taskRunner = new TaskRunner();
                    taskRunner.executeAsync(emailPoPTask, PaymentsConfirmAndThankyouActivity.this);
                } else {
                    maskMessage.setText("Please wait...");
                    mask.setVisibility(View.GONE);
                }

            }
            return false;

        });

        //Get the title
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The Confirm button lives in the toolbar, so its clicks come to onClick here and not to
        // the fragment.
        confirmButton = toolbar.findViewById(R.id.btnConfirm);
        mask = findViewById(R.id.popup_mask);
        toolbarTitle.setText("Quick Pay");
        confirmButton.setOnClickListener(this);
        float density = getResources().getDisplayMetrics().density;
        // Converts a 95 x 35 dp size to pixels with rounding. At density 2.0 that is 95*2+0.5 =
        // 190.5, cut to 190 px wide, and 35*2+0.5 = 70.5, cut to 70 px high.
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams((int) ((95 * density) + 0.5f), (int) ((35 * density) + 0.5f)));
        confirmButton.setText("Confirm");
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
        confirmButton.setOnClickListener(this);

        // The toolbar becomes the action bar so the tinted back arrow shows. A press on it arrives
        // in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must exist before askPermissions, because the already-granted path reads the last
        // location at once.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(thisActivity);

        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // The result map has one entry per requested permission, with true for granted. The three
        // branches below cover: denied with a rationale allowed, denied without one, and all
        // granted.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract,
                isGranted -> {
                    Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());

                    // shouldShowRequestPermissionRationale is true when the user has turned the
                    // permission down before but the system will still show the request again.
                    // Once any permission reports true, the flag stays true.
                    boolean shouldRequest = false;
                    for (Map.Entry<String, Boolean> x : isGranted.entrySet()) {
                        String permission = x.getKey();
                        Log.w("PERMISSIONS", permission + ": " + x.getValue());
                        Log.i("PERMISSIONS", permission + ": " + ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permission));
                        if (!shouldRequest)
                            shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permission);
                    }
                    // Some permission was refused but can still be asked for. Confirm is disabled
                    // and a disclosure dialog is shown, and CONTINUE relaunches the same request,
                    // which comes back to this callback.
                    if (isGranted.containsValue(false) && shouldRequest) {
                        Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                        confirmButton.setEnabled(false);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentsConfirmAndThankyouActivity.thisActivity, R.style.ZeroAlertDialogStyleNew);
                        View view = LayoutInflater.from(PaymentsConfirmAndThankyouActivity.thisActivity).inflate(R.layout.layout_prominent_disclosure, null);
                        WebView webView = view.findViewById(R.id.content);
                        webView.setBackgroundColor(ContextCompat.getColor(PaymentsConfirmAndThankyouActivity.thisActivity, R.color.transparent));
                        webView.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);
                        Drawable ll_privacy_drawable = ContextCompat.getDrawable(PaymentsConfirmAndThankyouActivity.thisActivity, R.drawable.ic_bank_flower);
                        Drawable wrappedDrawable2 = DrawableCompat.wrap(ll_privacy_drawable);
                        DrawableCompat.setTint(wrappedDrawable2, ContextCompat.getColor(thisActivity, android.R.color.black));


                        alertDialog.setCancelable(false)
                                .setTitle("Location permissions")
                                .setIcon(ll_privacy_drawable)
                                .setView(view)
                                .setNegativeButton("DECLINE",
                                        (dialog, which) -> dialog.dismiss()
                                )
                                .setPositiveButton("CONTINUE",
                                        (dialog, which) -> multiplePermissionLauncher.launch(PERMISSIONS)
                                );
                        AlertDialog alert = alertDialog.create();
                        alert.show();

                    } else if (isGranted.containsValue(false)) {
                        confirmButton.setEnabled(false);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentsConfirmAndThankyouActivity.thisActivity, R.style.ZeroAlertDialogStyleNew);
                        View view = LayoutInflater.from(PaymentsConfirmAndThankyouActivity.thisActivity).inflate(R.layout.layout_prominent_disclosure, null);
                        WebView webView = view.findViewById(R.id.content);
                        webView.setBackgroundColor(ContextCompat.getColor(PaymentsConfirmAndThankyouActivity.thisActivity, R.color.transparent));
                        webView.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text_again), "text/html", "utf-8", null);
                        Drawable ll_privacy_drawable = ContextCompat.getDrawable(PaymentsConfirmAndThankyouActivity.thisActivity, R.drawable.ic_warning);
                        DrawableCompat.wrap(ll_privacy_drawable);
                        DrawableCompat.setTint(ll_privacy_drawable, colorImageOrange);
                        alertDialog.setCancelable(false)
                                .setTitle("Location permissions")
                                .setIcon(ll_privacy_drawable)
                                .setView(view)
                                .setNeutralButton("OK",
                                        (dialog, which) -> dialog.dismiss()
                                );
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    } else {
                        confirmButton.setEnabled(true);
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(thisActivity, location -> {
                            if (location != null) {
                                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                            }
                        });
                        // Removes any preference entries keyed by the permission names once they
                        // are all granted.
                        for (Map.Entry<String, Boolean> value : isGranted.entrySet()) {
                            sharedPreferences.edit().remove(value.getKey()).apply();
                        }
                    }
                });
        // Either launches the request, with the answer going to the callback above, or finds both
        // permissions already granted and reads the location right away.
        askPermissions(multiplePermissionLauncher);
        arguments.putInt(PARAM_CONTENT_VIEW, R.layout.layout_quickpay_confirm);
        // The confirm layout is the starting screen. Back and Finish rely on this value until a
        // payment response replaces it.
        currentFragment = R.layout.layout_quickpay_confirm;
        arguments.putString("payFrom", this.getIntent().getStringExtra("payFrom"));
        arguments.putInt("idd", AccountsActivity.loggedInUser.getIdd());
        // From API 33 (TIRAMISU) the typed getSerializableExtra overload is used. Older versions
        // use the untyped one, whose result is put into the bundle as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.putSerializable("profileAccount", this.getIntent().getSerializableExtra("profileAccount", ProfileAccount.class));
            arguments.putSerializable("recipient", this.getIntent().getSerializableExtra("recipient", RecipientListItem.class));
            arguments.putSerializable("fees", this.getIntent().getParcelableArrayListExtra("fees", TransactionFee.class));
        } else {
            arguments.putSerializable("profileAccount", this.getIntent().getSerializableExtra("profileAccount"));
            arguments.putSerializable("recipient", this.getIntent().getSerializableExtra("recipient"));
            arguments.putSerializable("fees", this.getIntent().getSerializableExtra("fees"));
        }
        // An amount that is missing from the intent comes through as 0.
        arguments.putDouble("payAmount", this.getIntent().getDoubleExtra("payAmount", 0));
        arguments.putString("reference", this.getIntent().getStringExtra("reference"));
        arguments.putString("recipientImageId", this.getIntent().getStringExtra("recipientImageId"));
        arguments.putString("recipientDisplayName", this.getIntent().getStringExtra("recipientDisplayName"));
        arguments.putString("recipientDisplayTitle", this.getIntent().getStringExtra("recipientDisplayName"));


        mConfirmFragment = QuickpayConfirmFragment.create(arguments);
        Log.w("Fragment", String.format("%s", arguments.getDouble("payAmount", 0)));
        // The first fragment is also added to the back stack, under its class name, so
        // backToFragment can return to it later.
        loadFragment(mConfirmFragment);

    }


    /**
     * Launching the request hands the result to the launcher's callback, so confirmation is only
     * enabled there once the user has answered.
     */
    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        if (!hasPermissions(PERMISSIONS)) {
            multiplePermissionLauncher.launch(PERMISSIONS);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
            confirmButton.setEnabled(true);
            mFusedLocationClient.getLastLocation().addOnSuccessListener(thisActivity, location -> {
                if (location != null) {
                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                }
            });
        }
    }


    /**
     * Returns false at the first permission not granted, and false for a null array. For each
     * granted permission it passes on the way, it also enables Confirm and starts a last-location
     * read, so with both granted it starts two such reads.
     */
    private boolean hasPermissions(String[] PERMISSIONS) {
        if (PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                } else {
                    Log.d("PERMISSIONS", "Permission already granted: " + permission);
                    confirmButton.setEnabled(true);
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(thisActivity, location -> {
                        if (location != null) {
                            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                        }
                    });
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Replaces whatever is in the container and records the transaction under the fragment's class
     * name, which backToFragment pops by. A null fragment is ignored. commit only schedules the
     * change, so the new fragment is not attached when this returns.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            final FragmentTransaction fragmentTransaction = thisActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }

    /**
     * Pops every back-stack entry added after the one named by the fragment's class. Flag 0 keeps
     * that entry, so the target fragment ends up on show again.
     */
    public static void backToFragment(Fragment backToThisFragment) {
        thisActivity.getSupportFragmentManager().popBackStackImmediate(backToThisFragment.getClass().getName(), 0);
    }

    @Override
    public void onBackPressed() {
        // On the confirm screen, back closes this activity. On the thank-you screen it also
        // finishes PaymentsActivity, so the user does not land back on the payment form after
        // paying.
        if (currentFragment == R.layout.layout_quickpay_confirm) {
            super.onBackPressed();
            this.finish();
        } else if (currentFragment == R.layout.layout_pay_thankyou) {
            PaymentsActivity.thisActivity.finish();
            this.finish();
        } else {
            // Any other value resets the state to the confirm screen before popping back to it.
            currentFragment = R.layout.layout_quickpay_confirm;
            backToFragment(mConfirmFragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled, and it behaves exactly like the system back key. Returning
        // true marks every item as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key event stamps the current time into two static fields owned by
        // AccountsActivity and LocationService.
        AccountsActivity.lastUserActivity = (System.currentTimeMillis());
        LocationService.lastUserActivity = (System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        // The shield button also has this activity as its click listener but is not matched here,
        // so its clicks do nothing in this method.
        if (v.getId() == R.id.btnConfirm) {

            if (confirmButton.getText().equals("Confirm")) {
                // getBestProvider with enabledOnly false names the best provider even when it is
                // switched off. That is why the GPS check below tests isProviderEnabled
                // separately.
                Criteria criteria = new Criteria();
                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String best = locationManager.getBestProvider(criteria, false);
                Log.w("ZPREF", "Best provider is null? " + (best == null));
                // With no fine-accuracy provider, a coarse one is looked up and only logged. No
                // payment is sent on this path, and the user can press Confirm again.
                if (best == null) {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    String another = locationManager.getBestProvider(criteria, false);
                    Log.w("ZPREF", "Best provider course is null? " + (another == null));
                } else {
                    // The GPS provider is best but turned off. The dialog's OK opens the system
                    // location settings, and the payment is only attempted when Confirm is pressed
                    // again afterwards.
                    if (best.equals(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentsConfirmAndThankyouActivity.thisActivity, R.style.ZeroAlertDialogStyleNew);

                        Drawable ll_success_drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                        DrawableCompat.wrap(ll_success_drawable);
                        DrawableCompat.setTint(ll_success_drawable, colorImageOrange);

                        alertDialog.setCancelable(false).setIcon(ll_success_drawable)
                                .setTitle("Bank Zero Requirement")
                                .setMessage("Location must be enabled. Please enable your location setting to be able to track the location of this transaction.")
                                .setPositiveButton("OK",
                                        (dialog, which) -> {
                                            thisActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                )
                                .setNegativeButton("Cancel",
                                        (dialog, which) -> dialog.cancel()
                                );
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    } else {
                        // Without both permissions granted, the press does nothing. The launcher
                        // callback is what re-enables or disables Confirm.
                        if (hasPermissions(PERMISSIONS)) {
                            // A null last location skips the whole request. The button stays
                            // enabled and the mask stays hidden, so the user can try again.
                            mFusedLocationClient.getLastLocation().addOnSuccessListener(thisActivity, location -> {
                                        if (location != null) {
                                            Log.e("PAYMENTS", "LOCATION RECEIVED!");
                                            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                            sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                                            // Disabling the button and blocking touches through
                                            // the mask before the request goes out keeps a double
                                            // press from sending the payment twice.
                                            confirmButton.setEnabled(false);
                                            mask.setVisibility(View.VISIBLE);
                                            mask.setOnTouchListener((v1, event1) -> {
                                                        return true;
                                                    }

                                            );

                                            String mainURL;
                                            // Reloads preferences so the base URL reflects a
                                            // MAIN_URL override stored since onCreate. An empty
                                            // stored value falls back to the built-in service URL.
                                            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                                            if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                                                mainURL = sharedPreferences.getString("MAIN_URL", "");
                                            } else {
                                                mainURL = getResources().getString(R.string.service_baseURL);
                                            }
                                            PayRecipient payRecipient = new PayRecipient();
                                            // The recipient is read back from the launching
                                            // intent, so the request uses the same recipient the
                                            // confirm fragment was given.
                                            RecipientListItem chosenRecipient = null;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                chosenRecipient = getIntent().getSerializableExtra("recipient", RecipientListItem.class);
                                            } else {
                                                chosenRecipient = (RecipientListItem) getIntent().getSerializableExtra("recipient");
                                            }
                                            payRecipient.setRecipientId(chosenRecipient.getRecipientId());
                                            payRecipient.setRecipientType(chosenRecipient.getRecipientType());
                                            // BigDecimal.valueOf goes through Double.toString, so
                                            // an amount of 150.1 is sent as 150.1. new
                                            // BigDecimal(150.1) would give the long binary
                                            // expansion of the double.
                                            payRecipient.setAmount(BigDecimal.valueOf(getIntent().getDoubleExtra("payAmount", 0)));
                                            payRecipient.setReference(getIntent().getStringExtra("reference"));
                                            payRecipient.setNotificationEmail(chosenRecipient.getNotifyEmail());
                                            payRecipient.setNotificationPhoneCountryCode(chosenRecipient.getNotifyCountryCode());
                                            payRecipient.setNotificationPhone(chosenRecipient.getNotifyPhoneNumber());
                                            // Marks the payment as one that requires the user's
                                            // PIN.
                                            payRecipient.setNoPinTransaction(false);

                                            // Turns the picked AttachmentFile entries into request
                                            // Attachment objects, with the name taken from the
                                            // underlying file. A null or empty list leaves the
                                            // payment with no attachments.
                                            List<Attachment> files = new ArrayList<>();
                                            List<AttachmentFile> attachmentFiles = PaymentsActivity.attachments;
                                            if (attachmentFiles != null) {
                                                Log.e("PAY", "Files is not null - creating attachmentFiles");
                                                if (!attachmentFiles.isEmpty()) {
                                                    for (AttachmentFile attachmentFile : attachmentFiles) {
                                                        Attachment thisFile = new Attachment();
                                                        thisFile.setImageBytes(attachmentFile.getImageData());
                                                        thisFile.setThumbNail(attachmentFile.getThumbNail());
                                                        thisFile.setName(attachmentFile.getFile().getName());
                                                        files.add(thisFile);
                                                    }
                                                }
                                            } else {
                                                Log.e("PAY", "Files is null!");
                                            }

                                            //Copy attachments one for one
                                            List<Attachment> copiedAttachments = new ArrayList<>();

                                            for (Attachment anAttachment : files) {
                                                Attachment copy = new Attachment();
                                                copy.setImageBytes(anAttachment.getImageBytes());
                                                copy.setName(anAttachment.getName());
                                                copy.setThumbNail(anAttachment.getThumbNail());
                                                copiedAttachments.add(copy);
                                            }
                                            payRecipient.setAttachments(copiedAttachments);

                                            PayRecipientRequest payRecipientRequest = new PayRecipientRequest();

                                            // Maps the configured base URL to the matching
                                            // payment-service host by substring. The first match
                                            // wins, and a URL matching none of the four is used
                                            // unchanged as the base. For example, a base
                                            // containing "api-qa." selects service_phoenix_qaURL
                                            // before the pay path is appended.
                                            String phoenixURLToUse = mainURL;
                                            if (phoenixURLToUse.toLowerCase().contains("dev02.")) {
                                                phoenixURLToUse = getResources().getString(R.string.service_phoenix_baseURL);
                                            } else if (phoenixURLToUse.toLowerCase().contains("api-qa.")) {
                                                phoenixURLToUse = getResources().getString(R.string.service_phoenix_qaURL);
                                            } else if (phoenixURLToUse.toLowerCase().contains("api.")) {
                                                phoenixURLToUse = getResources().getString(R.string.service_phoenix_prodURL);
                                            } else if (phoenixURLToUse.toLowerCase().contains("int01.")) {
                                                phoenixURLToUse = getResources().getString(R.string.service_phoenix_intURL);
                                            }
                                            phoenixURLToUse = phoenixURLToUse + getResources().getString(R.string.url_phoenix_recipient_pay);


                                            // Device info is built from the logged-in user's phone
                                            // number and idd. The location just read is then
                                            // added, so currentLocation cannot be null here.
                                            payRecipientRequest.setDeviceInfo(za.co.talderex.priviro.ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), PaymentsConfirmAndThankyouActivity.thisActivity));
                                            payRecipientRequest.getDeviceInfo().setLatitude(currentLocation.latitude);
                                            payRecipientRequest.getDeviceInfo().setLongitude(currentLocation.longitude);
                                            // Uses the account matched in onCreate. If no profile
                                            // account had the intent's id, fromAccount is null at
                                            // this point.
                                            payRecipientRequest.setAccountId(fromAccount.getAccountid());
                                            payRecipientRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

                                            // The pay-now flag comes from the "payAndClearNow"
                                            // extra, which defaults to false.
                                            if (getIntent().getBooleanExtra("payAndClearNow", false)) {
                                                payRecipient.setPayNow(true);
                                            } else {
                                                payRecipient.setPayNow(false);
                                            }
                                            payRecipientRequest.setPayRecipient(payRecipient);
                                            // Sends the request asynchronously. The mask stays up
                                            // until one of the response or failure paths hides it.
                                            PayRecipient(phoenixURLToUse, payRecipientRequest);
                                        }
                                    }

                            ).addOnFailureListener(thisActivity, new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(thisActivity, "Failed to get location of device. Please make sure all location permissions has been granted/enabled.", Toast.LENGTH_LONG).show();
                                    confirmButton.setText("Finish");
                                    confirmButton.setEnabled(true);
                                }
                            });

                        }
                    }
                }
            } else {
                // After a payment, Finish closes both this activity and the PaymentsActivity that
                // launched it.
                if (currentFragment == R.layout.layout_pay_thankyou) {
                    PaymentsActivity.thisActivity.finish();
                    this.finish();
                }
            }


        }

    }

    @Override
    public void onComplete(Object result) {
        // Receives the object TaskRunner hands back for the proof-of-payment task. The user-facing
        // results are shown by that task's own HTTP callbacks; this method only logs the status.
        SendProofOfPaymentResponse response = (SendProofOfPaymentResponse) result;
        Log.e("POP", "Result " + response.getStatus());
    }

    /**
     * Serializes the request with the shared customGson, posts it as JSON with the stored bearer
     * token, and handles the outcome on OkHttp's callback thread. Every UI change is pushed back
     * with runOnUiThread.
     */
    private void PayRecipient(String URL, PayRecipientRequest request) {
        PayRecipientResponse payRecipientResponse = new PayRecipientResponse();
        String json = customGson.toJson(request);
        System.out.println("Connecting to: " + URL);

        System.out.println("Submitting   : " + json);

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(URL).addHeader("accept-encoding", "gzip,deflate")
                .addHeader("content-type", "application/json; charset=UTF-8")
                .addHeader("content-encoding", "gzip")
                .addHeader("content-language", "en-US")
                .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                .post(RequestBody.create(json.getBytes()));
        okhttp3.Request okRequest = builder.build();

        // A new client per call, with 30-second connect, write and read timeouts. The gzip
        // interceptors compress the request body and unpack the response, which the
        // content-encoding header announces.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new GZipRequestInterceptor())
                .addInterceptor(new GZipResponseInterceptor())
                .build();
        client.newCall(okRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                // On a network failure, a toast shows the message and the mask is hidden. Confirm
                // was disabled before the call and stays that way on this path.
                runOnUiThread(() -> {
                    Log.e("PaymentsConfirm", "Failure!!");
                    Toast.makeText(thisActivity, e.getMessage() + " on 443", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    mask.setVisibility(View.GONE);
                });


            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) {
                try {
                    // Reads the whole body. A missing body or unparseable JSON throws into the
                    // catch below, which shows a snackbar and re-enables the button as "Finish".
                    String bodyString = new String(response.body().bytes());
                    Log.w("PAYRECIPIENT", bodyString);
                    PayRecipientResponse payResponse = customGson.fromJson(bodyString, PayRecipientResponse.class);

                    // The server's numeric error code is compared with enum ordinals. The branches
                    // therefore hold only while the server numbers its codes in the same order as
                    // ErrorCode is declared.
                    if (payResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                        runOnUiThread(() -> {
                            ((BZApplication) thisActivity.getApplicationContext()).shouldExecuteOnResume = true;

                            Log.d("PAYRECIPIENT", "Payment OK - success!");
                            Bundle arguments = new Bundle();
                            // Builds the thank-you arguments from the original intent plus the
                            // server's stamp rotation and stamp date. A missing stamp date falls
                            // back to the current time.
                            arguments.putInt(PARAM_CONTENT_VIEW, R.layout.layout_pay_thankyou);
                            arguments.putInt("statusCode", payResponse.getErrorCode());
                            arguments.putString("statusMessage", payResponse.getErrorCodeMessage());
                            arguments.putString("payFrom", thisIntent.getStringExtra("payFrom"));
                            arguments.putInt("idd", AccountsActivity.loggedInUser.getIdd());
                            arguments.putLong("profileAccount", thisIntent.getLongExtra("profileAccount", 0));
                            arguments.putDouble("payAmount", thisIntent.getDoubleExtra("payAmount", 0.0));
                            arguments.putSerializable("recipient", thisIntent.getSerializableExtra("recipient"));
                            arguments.putString("reference", thisIntent.getStringExtra("reference"));
                            arguments.putSerializable("files", thisIntent.getSerializableExtra("attachment"));
                            arguments.putSerializable("fees", thisIntent.getSerializableExtra("fees"));
                            arguments.putInt("angle", payResponse.getStampRotation());
                            if (payResponse.getStampDate() != null) {
                                arguments.putLong("stamptime", payResponse.getStampDate().getTime());
                            } else {
                                arguments.putLong("stamptime", new Date().getTime());
                            }
                            // Only this fully successful branch keeps a trace id. The shield press
                            // depends on it, so after pending results the shield does nothing
                            // useful.
                            traceId = payResponse.getTraceId();
                            mThankyouFragment = QuickpayThankyouFragment.create(arguments);
                            // currentFragment is updated before the fragment is loaded, so a back
                            // or Finish press right after already uses the thank-you rules.
                            PaymentsConfirmAndThankyouActivity.currentFragment = R.layout.layout_pay_thankyou;
                            loadFragment(mThankyouFragment);

                            confirmButton.setText("Finish");
                            confirmButton.setEnabled(true);
                            // The up arrow is hidden so the user cannot go back to the confirm
                            // screen after paying; back now closes both activities.
                            thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                            thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            // Shows the shield so the user can ask for proof of payment to be sent
                            // for this trace id.
                            authButton.setVisibility(View.VISIBLE);
                            authButton.setOnClickListener(thisActivity);
                            authButton.setClickable(true);
                            authButton.setFocusableInTouchMode(true);
                            thisActivity.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            mask.setVisibility(View.GONE);
                        });
                    } else if (payResponse.getErrorCode() == ErrorCode.SUCCESS_PENDING_RELEASE.ordinal()) {
                        runOnUiThread(() -> {
                            Log.d("PAYRECIPIENT", "Payment OK - success pending release!");
                            Bundle arguments = new Bundle();
                            arguments.putInt(PARAM_CONTENT_VIEW, R.layout.layout_pay_thankyou);
                            arguments.putString("payFrom", thisIntent.getStringExtra("payFrom"));
                            arguments.putInt("statusCode", payResponse.getErrorCode());
                            arguments.putString("statusMessage", payResponse.getErrorCodeMessage());
                            arguments.putInt("idd", AccountsActivity.loggedInUser.getIdd());
                            arguments.putSerializable("profileAccount", thisIntent.getSerializableExtra("profileAccount"));
                            arguments.putDouble("payAmount", thisIntent.getDoubleExtra("payAmount", 0.0));
                            arguments.putSerializable("recipient", thisIntent.getSerializableExtra("recipient"));
                            arguments.putString("reference", thisIntent.getStringExtra("reference"));
                            arguments.putSerializable("files", thisIntent.getSerializableExtra("attachment"));
                            arguments.putSerializable("fees", thisIntent.getSerializableExtra("fees"));
                            arguments.putInt("angle", payResponse.getStampRotation());
                            if (payResponse.getStampDate() != null) {
                                arguments.putLong("stamptime", payResponse.getStampDate().getTime());
                            } else {
                                arguments.putLong("stamptime", 0L);
                            }
                            mThankyouFragment = QuickpayThankyouFragment.create(arguments);
                            PaymentsConfirmAndThankyouActivity.currentFragment = R.layout.layout_pay_thankyou;
                            loadFragment(mThankyouFragment);

                            confirmButton.setText("Finish");
                            toolbarTitle.setText("Pending authorisation");
                            ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark);

                            thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                            thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                            toolbar.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            confirmButton.setEnabled(true);
                            thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                            thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                            authButton.setVisibility(View.VISIBLE);
                            thisActivity.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            mask.setVisibility(View.GONE);
                        });
                    } else if (payResponse.getErrorCode() == ErrorCode.SUCCESSFUL_PENDING_AUTH.ordinal()) {
                        runOnUiThread(() -> {
                            Log.d("PAYRECIPIENT", "Payment OK - success pending release!");
                            Bundle arguments = new Bundle();
                            arguments.putInt(PARAM_CONTENT_VIEW, R.layout.layout_pay_thankyou);
                            arguments.putString("payFrom", thisIntent.getStringExtra("payFrom"));
                            arguments.putInt("statusCode", payResponse.getErrorCode());
                            arguments.putString("statusMessage", payResponse.getErrorCodeMessage());
                            arguments.putInt("idd", AccountsActivity.loggedInUser.getIdd());
                            arguments.putSerializable("profileAccount", thisIntent.getSerializableExtra("profileAccount"));
                            arguments.putDouble("payAmount", thisIntent.getDoubleExtra("payAmount", 0.0));
                            arguments.putSerializable("recipient", thisIntent.getSerializableExtra("recipient"));
                            arguments.putString("reference", thisIntent.getStringExtra("reference"));
                            arguments.putSerializable("files", thisIntent.getSerializableExtra("attachment"));
                            arguments.putSerializable("fees", thisIntent.getSerializableExtra("fees"));
                            mThankyouFragment = QuickpayThankyouFragment.create(arguments);
                            PaymentsConfirmAndThankyouActivity.currentFragment = R.layout.layout_pay_thankyou;
                            loadFragment(mThankyouFragment);

                            confirmButton.setText("Finish");
                            confirmButton.setEnabled(true);
                            thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                            thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            authButton.setVisibility(View.VISIBLE);
                            thisActivity.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                            mask.setVisibility(View.GONE);
                        });
                    } else {
                        runOnUiThread(() -> {
                            Snackbar snackbar = Snackbar.make(confirmButton, String.format("Payment error: (%s) %s", payResponse.getErrorCode(), payResponse.getErrorCodeMessage()), Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                            params.gravity = Gravity.CENTER_VERTICAL;
                            params.setMargins(10, 10, 10, 0);
                            snackbar.getView().setLayoutParams(params);
                            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                            snackbar.show();
                            // A code of 401 ends this screen and starts the login activity in a
                            // new task.
                            if (payResponse.getErrorCode() == 401) {
                                thisActivity.finish();

                                Intent intent = new Intent(thisActivity, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                thisActivity.startActivity(intent);
                            }
                            mask.setVisibility(View.GONE);
                        });
                    }


                } catch (Exception e) {
                    Log.e("getWeb", "Error during get body");
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        Snackbar snackbar = Snackbar.make(confirmButton, String.format("Payment error: (%s) %s", 589, e.getLocalizedMessage()), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.setMargins(10, 10, 10, 0);
                        snackbar.getView().setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                        snackbar.show();
                        confirmButton.setText("Finish");
                        confirmButton.setEnabled(true);
                        mask.setVisibility(View.GONE);
                    });
                } finally {
                    // The response is always closed so its connection is released, whichever
                    // branch ran.
                    response.close();
                }
            }
        });

    }

    /**
     * An inner class, so it reads the activity's sharedPreferences, resources, mask and
     * maskMessage directly. Its own traceId field hides the activity's static one.
     */
    class EmailPoPTask implements Callable<Object> {


        /**
         * The trace id captured when the task was made, so a later change to the static field does
         * not affect this request.
         */
        String traceId;
        /**
         * Starts as an empty response. The HTTP callbacks fill it in or replace it after call has
         * already returned it.
         */
        private SendProofOfPaymentResponse popResponse;

        EmailPoPTask(String traceId) {
            this.traceId = traceId;
            this.popResponse = new SendProofOfPaymentResponse();
        }

        @Override
        public Object call() throws Exception {
            // Shorter 15-second connect and write timeouts than the payment call, with a 30-second
            // read timeout.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new GZipRequestInterceptor())
                    .addInterceptor(new GZipResponseInterceptor())
                    .build();

            SendProofOfPaymentRequest request = new SendProofOfPaymentRequest();
            request.setDeviceInfo(za.co.talderex.priviro.ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), PaymentsConfirmAndThankyouActivity.thisActivity));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            request.setTransactionTraceId(this.traceId);
            // Unlike the payment path, a stored MAIN_URL is used even when empty, because
            // getString only falls back to the default when the key is missing.
            String phoenixURLToUse = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
            if (phoenixURLToUse.toLowerCase().contains("dev02.")) {
                phoenixURLToUse = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (phoenixURLToUse.toLowerCase().contains("api-qa.")) {
                phoenixURLToUse = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (phoenixURLToUse.toLowerCase().contains("api.")) {
                phoenixURLToUse = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (phoenixURLToUse.toLowerCase().contains("int01.")) {
                phoenixURLToUse = getResources().getString(R.string.service_phoenix_intURL);
            } else {
                // Unknown environment: no base URL
                phoenixURLToUse = "";
            }
            // The proof-of-payment path is appended to whichever base was chosen. In the
            // unknown-environment case that leaves the path alone.
            phoenixURLToUse = phoenixURLToUse + getResources().getString(R.string.url_download_pop);

            String json = customGson.toJson(request);

            if (!json.isEmpty()) {

                okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(phoenixURLToUse)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                        .post(RequestBody.create(json.getBytes()));
                okhttp3.Request okRequest = builder.build();

                // Enqueued on OkHttp's threads, so every view change in these callbacks goes
                // through runOnUiThread.
                httpClient.newCall(okRequest).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                        // A network failure is recorded on popResponse, and the mask is hidden on
                        // the UI thread.
                        popResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        // The message carries a fixed number in brackets ahead of the exception
                        // text.
                        popResponse.setErrorCodeMessage(String.format("[%s] %s", 349, e.getMessage()));
                        e.printStackTrace();
                        PaymentsConfirmAndThankyouActivity.this.runOnUiThread(() -> { maskMessage.setText("Please wait..."); mask.setVisibility(View.GONE); });
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) {
                        try {
                            // The body is logged and then parsed on the UI thread inside the block
                            // below.
                            String bodyString = new String(response.body().bytes());
                            Log.e("TASKCOUNT", bodyString);

                            // An empty body produces no message; only the mask is hidden.
                            if (bodyString.length() > 0) {

                                PaymentsConfirmAndThankyouActivity.this.runOnUiThread(() ->
                                {
                                    try {
                                        TextView popMessage = PaymentsConfirmAndThankyouActivity.this.findViewById(R.id.pop_message);

                                        // Replaces the task's response with the parsed one, so the
                                        // error fields written on failure do not apply here.
                                        popResponse = customGson.fromJson(bodyString, SendProofOfPaymentResponse.class);
                                        if (popResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                            Log.e("POP", "Sent to " + popResponse.getStatus() + " " + popResponse.getSentTo());

                                            // Writes the status text once per address, so when
                                            // there are several, the text shows the last one.
                                            for (MessageAddress messageAddress : popResponse.getSentTo()) {
                                                popMessage.setText(String.format(getResources().getString(R.string.proof_of_payment_status), messageAddress.getValue()));
                                            }
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentsConfirmAndThankyouActivity.thisActivity, R.style.ZeroAlertDialogStyleNew);
                                            // The dialog names only the first address. An empty
                                            // sentTo list throws here, and the catch below only
                                            // prints it, which skips hiding the mask at the end of
                                            // the block.
                                            List<Object> messages = new ArrayList<>(Arrays.asList(popResponse.getSentTo().toArray()));
                                            alertDialog.setCancelable(false)
                                                    .setIcon(R.drawable.ic_green_check)
                                                    .setMessage(
                                                            String.format("Email sent to %s at %s", ((MessageAddress) messages.get(0)).getDisplay(), ((MessageAddress) messages.get(0)).getValue())
                                                    )
                                                    .setTitle("Proof of payment")
                                                    .setNeutralButton("Ok",
                                                            (dialog, which) -> {
                                                                dialog.dismiss();
                                                            }
                                                    );
                                            alertDialog.create().show();


                                        } else {
                                            Log.i("ASYNCRESULT", popResponse.getErrorCodeMessage() + ": " + popResponse.getErrorCode());
                                            Toast.makeText(thisActivity, popResponse.getErrorCodeMessage() + " (" + popResponse.getErrorCode() + ")", Toast.LENGTH_LONG).show();
                                            popMessage.setText(String.format("System error [%s] %s", popResponse.getErrorCode(), popResponse.getErrorCodeMessage()));
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentsConfirmAndThankyouActivity.thisActivity, R.style.ZeroAlertDialogStyleNew);
                                            alertDialog.setCancelable(false)
                                                    .setIcon(R.drawable.ic_red_x)
                                                    .setMessage(
                                                            String.format("Error: %s", popResponse.getErrorCodeMessage())
                                                    )
                                                    .setTitle("Proof of payment")
                                                    .setNeutralButton("Done",
                                                            (dialog, which) -> {
                                                                dialog.dismiss();
                                                            }
                                                    );
                                            alertDialog.create().show();
                                        }

                                        // Restores the default mask text, which the shield press
                                        // replaced with "Requesting...", then hides the mask.
                                        maskMessage.setText("Please wait...");
                                        mask.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });
                            } else {
                                PaymentsConfirmAndThankyouActivity.this.runOnUiThread(() -> { maskMessage.setText("Please wait..."); mask.setVisibility(View.GONE); });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failures while reading the body are recorded with a different fixed
                            // number from the network-failure path, and the mask is hidden.
                            popResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                            popResponse.setErrorCodeMessage(String.format("[%s] %s", 376, e.getMessage()));
                            PaymentsConfirmAndThankyouActivity.this.runOnUiThread(() -> { maskMessage.setText("Please wait..."); mask.setVisibility(View.GONE); });
                        } finally {
                            // The response is closed whether or not the body was read.
                            response.close();
                        }
                    }
                });
            }

            // Returns the response object as it stands when call finishes, which may still be the
            // empty one from the constructor.
            return popResponse;
        }
    }


    /**
     * Saves a screenshot of the whole window as a one-page PDF named after profileNum in the
     * public Documents folder, then shows the file path in a toast. Any error is only printed, and
     * the document is closed in every case.
     */
    private void savePop(String profileNum) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        PdfDocument document = new PdfDocument();
        try {
            String filename = profileNum + ".pdf";
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), filename);
            View v1 = getWindow().getDecorView().getRootView();
            String path = file.getAbsolutePath();
            // The drawing cache is turned on just long enough to copy the rendered root view into
            // a new bitmap, then turned off again.
            v1.setDrawingCacheEnabled(true);
            v1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            // The page is sized to the bitmap, so the PDF matches the screen's pixel size.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();

            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            // Fills the page with white first so transparent areas of the screenshot do not come
            // out as the PDF viewer's background.
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);

            paint.setColor(Color.BLUE);
            // Scales to the bitmap's own width and height, so the size does not change. The bitmap
            // is drawn at the page origin.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);

            // write the document content
            document.writeTo(new FileOutputStream(file));
            // Recycled only after writeTo, because the page content must be written before the
            // bitmap's memory is freed.
            bitmap.recycle();

            Toast.makeText(PaymentsConfirmAndThankyouActivity.thisActivity, "File saved as " + path, Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            document.close();
        }
    }
}
