/*
 * Runs the confirm step of a purchase and then the thank-you step, as two fragments swapped inside
 * one activity. onCreate applies the theme, reads the intent extras (JSON lists kept as strings
 * plus serialized request, item and account), asks for location permission and loads the confirm
 * fragment. Tapping Confirm gets the device's last location, picks a service base URL and posts
 * the request through DoBuyItem, whose result loads the thank-you fragment. The shield button
 * saves a PDF of the screen. Static fields share the live activity, views and page bundle with the
 * fragments, so the static helpers work only after onCreate has run.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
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
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.ZFees;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyResponse;
import za.co.torbeto.phoenix.common.global.buy.dto.ListBuyItemResponse;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Hosts both fragments in R.id.container and handles clicks on the toolbar's Confirm and shield
 * buttons itself.
 */
public class BuyConfirmAndThankyouActivity extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = "BUYCONFIRM";
    /**
     * Bundle key under which pageData carries the layout id of the page a fragment should show.
     */
    private static String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Set at the start of onCreate so that static helpers, dialogs and callbacks can reach the
     * current activity; they fail if called before any instance is created.
     */
    private static BuyConfirmAndThankyouActivity thisActivity;
    private static Intent thisIntent;

    private SharedPreferences sharedPreferences;
    /**
     * Icon tint colours chosen in onCreate from the theme preference and reused for toolbar icons
     * and warning dialog icons.
     */
    private int colorImgTint, colorFormImgTint, toolbarImgTint, colorImageOrange;


    private static ProfileAccount fromAccount;

    private static FragmentManager fm;
    /**
     * Kept static, like mThankyouFragment, so the fragment instances outlive the method that
     * creates them.
     */
    private static BuyConfirmFragment mConfirmFragment;
    private static BuyThankyouFragment mThankyouFragment;

    /**
     * Public and hidden at start, so it only appears if other code makes it visible; its click
     * saves a PDF of the screen.
     */
    public static ImageButton authButton;
    /**
     * Its label decides what a click does: "Confirm" starts the purchase and "Finish" closes the
     * purchase screens.
     */
    static Button confirmButton;

    static TextView toolbarTitle;
    static ImageView toolbarImage;
    static RelativeLayout mask;
    private static Toolbar toolbar;

    /**
     * The outgoing purchase request from the intent; DoBuyItem fills in its reference and device
     * info just before sending it.
     */
    private BuyItemRequest request;

    private static BuyItem buyItem;
    private static List<AttachmentFile> attachments;
    private static List<ZFees> fees;
    private static List<BuyProduct> buyProducts;
    private static List<BuyProductItem> buyProductItems;
    private static List<BuyProvider> buyProviders;
    private static List<BuyItem> buyItems;

    public static List<AttachmentFile> getAttachments() {
        return attachments;
    }

    public static void setAttachments(List<AttachmentFile> attachments) {
        BuyConfirmAndThankyouActivity.attachments = attachments;
    }



    /**
     * Layout id of the page currently treated as shown; onBackPressed uses it, and it switches to
     * the thank-you layout as soon as the purchase is sent, before any response arrives.
     */
    private static int currentFragment;

    private static boolean mode;
    /**
     * A single bundle reused for both fragments; it is filled for the confirm page in onCreate and
     * has the thank-you keys and the "result" added later.
     */
    private static Bundle pageData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        thisIntent = getIntent();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Any stored theme value other than "LIGHT", including a missing one (default "DARK"),
        // gives the dark theme and its tints.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
            toolbarImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            colorImageOrange = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        }
        else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrangeSemi);
            toolbarImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            colorImageOrange = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        }
        // Inflated after setTheme so the views pick up the chosen theme's attributes.
        setContentView(R.layout.layout_buy_confirm_thankyou);

        Bundle bundle = new Bundle();
        bundle.putString("fromActivity", "BuyActivity");

        // From Android 13 the typed getSerializableExtra overload is used; older versions need the
        // untyped call and a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fromAccount = getIntent().getSerializableExtra("fromAccount", ProfileAccount.class);

        } else {
            fromAccount = (ProfileAccount)getIntent().getSerializableExtra("fromAccount");
        }

        toolbar = (Toolbar) findViewById(R.id.transactions_toolbar);
        Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        Drawable drawableShield = ContextCompat.getDrawable(thisActivity, R.drawable.ic_validate_shield);
        Locale preferredUserLocale = Locale.getDefault();
        // When the logged-in user's idd is 27 the currency format uses the en-ZA locale; otherwise
        // it uses the device default.
        if(AccountsActivity.loggedInUser.getIdd() == 27){
            preferredUserLocale = new Locale("en", "ZA");
        }
        NumberFormat nf = NumberFormat.getCurrencyInstance(preferredUserLocale);
        // Whole currency units only, rounded down, so 1234.99 would format as the currency symbol
        // with 1,234.
        nf.setMaximumFractionDigits(0);
        nf.setMinimumFractionDigits(0);
        nf.setRoundingMode(RoundingMode.FLOOR);
        TextView entityName = (TextView) findViewById(R.id.entity_name);
        TextView accountName = (TextView) findViewById(R.id.account_name);
        TextView accountBalance = (TextView) findViewById(R.id.account_balance);
        TileImageView entityLogo = (TileImageView) findViewById(R.id.entity_logo);
        DrawableCompat.wrap(drawable);
        DrawableCompat.wrap(drawableShield);
        DrawableCompat.setTint(drawable, colorImgTint);
        DrawableCompat.setTint(drawableShield, colorImgTint);

        authButton = (ImageButton) toolbar.findViewById(R.id.pay_shield);
        authButton.setImageDrawable(drawableShield);
        authButton.setVisibility(View.GONE);
        authButton.setOnClickListener(this);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarImage = (ImageView) toolbar.findViewById(R.id.logo);
        confirmButton = (Button) toolbar.findViewById(R.id.btnConfirm);
        mask = (RelativeLayout) findViewById(R.id.popup_mask);

        toolbarTitle.setText("");

        confirmButton.setOnClickListener(this);

        // Converts dp to pixels, rounding to nearest: at density 2.0, 78 dp gives 156.5 and
        // becomes 156 px, and 33 dp becomes 66 px.
        float density = getResources().getDisplayMetrics().density;
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams((int)(78 * density + 0.5f), (int)(33 * density + 0.5f)));
        confirmButton.setText("Confirm");
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
        confirmButton.setOnClickListener(this);


        // The launcher must be registered here in onCreate, because registerForActivityResult is
        // not allowed once the activity is started.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(thisActivity);
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract,
                permissionsResult -> {
                    Log.d("PERMISSIONS", "Launcher result: " + permissionsResult.toString());
                    boolean permissionsCheck = true;
                    boolean permanentlyDenied = false;
                    // permanentlyDenied starts false and becomes true once
                    // shouldShowRequestPermissionRationale returns true for any permission in the
                    // result; after that the loop no longer changes it.
                    for(Map.Entry<String, Boolean> entry : permissionsResult.entrySet()){
                        String permissionName = entry.getKey();
                        Boolean isPermissionGranted = entry.getValue();
                        Log.w("PERMISSIONS", permissionName + ": " + isPermissionGranted);
                        Log.i("PERMISSIONS", permissionName + ": " + ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permissionName));
                        if (!permanentlyDenied){
                            permanentlyDenied = ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permissionName);
                        }
                    }

                    // A refusal with a rationale available shows a dialog whose CONTINUE button
                    // launches the same permission request again; Confirm stays disabled until a
                    // later result grants everything.
                    if (permissionsResult.containsValue(false) && permanentlyDenied) {
                        Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                        confirmButton.setEnabled(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                        LayoutInflater inflater = LayoutInflater.from(thisActivity);
                        View viewOK = inflater.inflate(R.layout.layout_prominent_disclosure, null);
                        WebView webView = viewOK.findViewById(R.id.content);
                        webView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                        webView.loadDataWithBaseURL(null, this.getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);
                        Drawable logo = ContextCompat.getDrawable(thisActivity, R.drawable.ic_bank_flower);
                        DrawableCompat.wrap(logo).setTint(ContextCompat.getColor(thisActivity, android.R.color.black));

                        builder.setCancelable(false)
                                .setTitle("Location permissions")
                                .setIcon(logo)
                                .setView(viewOK)
                                .setNegativeButton("DECLINE", (dialog, id) -> dialog.dismiss())
                                .setPositiveButton("CONTINUE", (dialog, id) -> multiplePermissionLauncher.launch(PERMISSIONS));

                        AlertDialog alertifyOK = builder.create();
                        alertifyOK.show();
                    } else if(permissionsResult.containsValue(false)){
                        confirmButton.setEnabled(false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                        LayoutInflater inflater = LayoutInflater.from(thisActivity);
                        View viewOK = inflater.inflate(R.layout.layout_prominent_disclosure, null);
                        WebView webView = viewOK.findViewById(R.id.content);
                        webView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
                        webView.loadDataWithBaseURL(null, this.getResources().getString(R.string.startup_prominent_text_again), "text/html", "utf-8", null);
                        Drawable logo = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                        DrawableCompat.wrap(logo);
                        DrawableCompat.setTint(logo, colorImageOrange);
                        builder.setCancelable(false)
                                .setTitle("Location permissions")
                                .setIcon(logo)
                                .setView(viewOK)
                                .setNeutralButton("OK", (dialog, id) -> dialog.dismiss());

                        AlertDialog alertifyOK = builder.create();
                        alertifyOK.show();
                    } else {
                        mFusedLocationClient.getLastLocation()
                                .addOnSuccessListener(thisActivity, location -> {
                                    if (location != null) {
                                        Log.e(TAG, "Location received!");
                                        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                        sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                                    }
                                });
                        confirmButton.setEnabled(true);
                        // Clears any preference entry stored under each permission name now that
                        // all have been granted.
                        for(Map.Entry<String, Boolean> entry : permissionsResult.entrySet()){
                            String permissionName = entry.getKey();
                            sharedPreferences.edit().remove(permissionName).apply();
                        }
                    }
                });
        // Runs after the launcher and confirmButton are set up, since askPermissions uses both.
        askPermissions(multiplePermissionLauncher);

        fm = getSupportFragmentManager();

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only an intent with this action fills pageData and loads the confirm fragment; with any
        // other action the container is left empty.
        if(getIntent().getAction().equals("za.co.talderex.buy")){

            // Each list arrives as a JSON string; a TypeToken is needed so Gson knows the element
            // type that generics erase.
            Type listFees = new TypeToken<ArrayList<ZFees>>() {}.getType();
            fees = GsonHelper.customGson.fromJson(getIntent().getStringExtra("fees"), listFees);

            Type listProductItems = new TypeToken<ArrayList<BuyProductItem>>() {}.getType();
            buyProductItems = GsonHelper.customGson.fromJson(getIntent().getStringExtra("buyProductItems"), listProductItems);

            Type listProviders = new TypeToken<ArrayList<BuyProvider>>() {}.getType();
            buyProviders = GsonHelper.customGson.fromJson(getIntent().getStringExtra("buyProviders"), listProviders);

            Type listProducts = new TypeToken<ArrayList<BuyProduct>>() {}.getType();
            buyProducts = GsonHelper.customGson.fromJson(getIntent().getStringExtra("buyProducts"), listProducts);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                request = getIntent().getSerializableExtra("request", BuyItemRequest.class);
                buyItem = getIntent().getSerializableExtra("buyItem", BuyItem.class);

            } else {

                request = (BuyItemRequest)getIntent().getSerializableExtra("request");
                buyItem = (BuyItem)getIntent().getSerializableExtra("buyItem");

            }
            // Characters 2-4 of the product item id hold the product code
            String productCodeSubstring = buyItem.getBuyProductItemId().substring(2, 4);
            // The first product whose code matches sets the toolbar title; if none match, the
            // title stays the empty string set earlier.
            for(BuyProduct buyProduct : buyProducts){
                if(buyProduct.getProductCode().equals(productCodeSubstring)){
                    toolbarTitle.setText(String.format("Buy %s", buyProduct.getName()));
                    break;
                }
            }

            pageData = new Bundle();
            pageData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_buy_confirm);
            currentFragment = R.layout.fragment_buy_confirm;

            // The list extras are passed on as the original JSON strings, so the fragment parses
            // them itself.
            pageData.putString("fees", getIntent().getStringExtra("fees"));
            pageData.putString("buyProductItems", getIntent().getStringExtra("buyProductItems"));
            pageData.putString("buyProducts", getIntent().getStringExtra("buyProducts"));
            pageData.putString("buyProviders", getIntent().getStringExtra("buyProviders"));


            pageData.putSerializable("request", request);
            pageData.putSerializable("buyItem", buyItem);
            pageData.putSerializable("fromAccount", fromAccount);

            mConfirmFragment = BuyConfirmFragment.create(pageData);
            loadFragment(mConfirmFragment);
            // The mask is shown while the confirm page is first loaded; DoBuyItem's result hides
            // it again.
            mask.setVisibility(View.VISIBLE);
        }
    } //END OF ONCREATE

    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    /**
     * Fine and coarse location are requested together through the launcher and are checked one by
     * one in hasPermissions.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Last device position, shared statically; it stays null until a location callback has
     * delivered a non-null location, and DoBuyItem reads it when it builds the request.
     */
    static LatLng currentLocation;

    @SuppressLint("MissingPermission")
    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher){
        if (!hasPermissions(PERMISSIONS)) {
            confirmButton.setEnabled(false);
            multiplePermissionLauncher.launch(PERMISSIONS);
        } else {
            Log.d("PERMISSIONS", "All permissions are already granted");
            confirmButton.setEnabled(true);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(thisActivity, location -> {
                        if (location != null) {
                            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                        }
                    });
        }
    }

    /**
     * Returns false on the first permission not granted, false for a null array, and true when
     * every entry is granted, including an empty array. For each granted permission checked, it
     * also starts a last-location request that enables Confirm and caches the position when it
     * gets one.
     */
    private boolean hasPermissions(String[] permissions){
        if (permissions != null){

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(thisActivity, location -> {
                            if (location != null) {
                                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                confirmButton.setEnabled(true);
                                sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                            }
                        });

            }
            return true;
        }
        return false;
    }

    public static void showMask(boolean show) {
        // Uses the static mask from the latest onCreate, so fragments can toggle it without
        // holding the activity.
        mask.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the container content and records the transaction on the back stack under the
     * fragment's class name, which is the name backToFragment pops to; a null fragment is ignored.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            final FragmentTransaction ft = thisActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }




    public static void backToFragment(Fragment fragment) {
        // Flag 0 pops everything above the newest entry named after the fragment's class and keeps
        // that entry itself.
        thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    @Override
    public void onBackPressed() {
        int selectedFragment = currentFragment;

        if (selectedFragment == R.layout.fragment_buy_confirm) {
            super.onBackPressed();
            finish();
        } else if (selectedFragment == R.layout.fragment_buy_thankyou) {
            BuyActivity.thisActivity.finish();
            thisActivity.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.pay_shield) {

            // hh is a 12-hour clock, so a click at 14:05:09 gives a name ending in 02:05:09; the
            // name becomes the PDF file name.
            String timeStamp = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date()).toString();
            savePop(timeStamp);

        } else if (viewId == R.id.btnConfirm) {
            if (confirmButton.getText().equals("Confirm")) {
                // Asks for the best provider with fine accuracy, including disabled providers, and
                // then for coarse accuracy if none matches. If both return null, the click does
                // nothing further.
                Criteria criteria = new Criteria();
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String bestCheck = locationManager.getBestProvider(criteria, false);
                Log.w("ZPREF", "Best provider is null on 411? " + (bestCheck == null));
                if (bestCheck == null) {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    bestCheck = locationManager.getBestProvider(criteria, false);
                    Log.w("ZPREF", "Best provider course is null? " + (bestCheck == null));
                } else {
                    // When the best provider is GPS and it is switched off, a dialog offers the
                    // location settings screen and the purchase is not started.
                    if (bestCheck.equals("gps") && !locationManager.isProviderEnabled("gps")) {
                        Log.w(TAG, "We are here on 417 but with permissions already granted...");
                        AlertDialog.Builder alertifyGooglePlayServices = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                        Drawable drawLocation = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                        DrawableCompat.wrap(drawLocation);
                        DrawableCompat.setTint(drawLocation, colorImageOrange);
                        alertifyGooglePlayServices.setCancelable(false)
                                .setIcon(drawLocation)
                                .setTitle("Acme Requirement")
                                .setMessage("GPS must be enabled. Please enable GPS for us to be able to track the location of this transaction.")
                                .setPositiveButton("OK", (dialog, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    thisActivity.startActivity(intent);
                                })
                                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                                .create().show();
                        return;
                    }

                    if (hasPermissions(PERMISSIONS)) {
                        Log.w(TAG, "We are here on 434 but with permissions already granted...");
                        // The purchase is only sent from inside this success callback, and only
                        // when the platform returns a non-null last location.
                        mFusedLocationClient.getLastLocation()
                                .addOnSuccessListener(thisActivity, location -> {
                                    if (location != null) {
                                        Log.e("TRANSFER", "LOCATION RECEIVED!!");
                                        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                        sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                                        // Disabling Confirm and showing the mask keep a second tap
                                        // from sending the purchase again while the request runs.
                                        confirmButton.setEnabled(false);
                                        showMask(true);

                                        String baseURL, url;
                                        // A non-empty MAIN_URL preference overrides the base URL
                                        // from resources.
                                        if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                                            baseURL = sharedPreferences.getString("MAIN_URL", "");
                                        } else {
                                            baseURL = thisActivity.getResources().getString(R.string.service_baseURL);
                                        }

                                        // The base URL is mapped by the first marker it contains:
                                        // "dev02.", then "api-qa.", then "api.", then "int01.",
                                        // each to its own resource URL; a base with none of these
                                        // markers is used unchanged.
                                        if (baseURL.toLowerCase().contains("dev02.")) {
                                            baseURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                                        } else
                                        {
                                            if (baseURL.toLowerCase().contains("api-qa.")) {
                                                baseURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                                            } else
                                            {
                                                if (baseURL.toLowerCase().contains("api.")) {
                                                    baseURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                                                } else
                                                {
                                                    if (baseURL.toLowerCase().contains("int01.")) {
                                                        baseURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                                                    }
                                                }
                                            }
                                        }

                                        url = baseURL + getResources().getString(R.string.url_buy_item);
                                        // The thank-you keys are set before the request is sent;
                                        // "products" and "providers" are used here instead of the
                                        // confirm page's "buyProducts" and "buyProviders".
                                        currentFragment = R.layout.fragment_buy_thankyou;
                                        pageData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_buy_thankyou);

                                        pageData.putString("fees", getIntent().getStringExtra("fees"));
                                        pageData.putString("buyProductItems", getIntent().getStringExtra("buyProductItems"));
                                        pageData.putString("products", getIntent().getStringExtra("buyProducts"));
                                        pageData.putString("providers", getIntent().getStringExtra("buyProviders"));

                                        pageData.putSerializable("request", request);
                                        pageData.putSerializable("buyItem", buyItem);
                                        pageData.putSerializable("fromAccount", fromAccount);

                                        // The URL is passed as params[0] and the request as
                                        // params[1], the order DoBuyItem reads them in.
                                        new DoBuyItem(thisActivity).execute(url, request);
                                    } else {
                                        Log.e(TAG, "Location received is null!");
                                        // With no location available, the code only logs if GPS or
                                        // network is enabled; the dialog appears only when neither
                                        // provider is enabled.
                                        LocationManager locationManager2 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                        if(locationManager2.isProviderEnabled("gps")){
                                            Log.d(TAG, "Get location from GPS");
                                        } else if(locationManager2.isProviderEnabled("network")){
                                            Log.d(TAG, "Get location from Network");
                                        } else {
                                            Log.e(TAG, "Unable to locate device");
                                            Log.w(TAG, "We are here on 417 but with permissions already granted...");
                                            AlertDialog.Builder alertifyGooglePlayServices = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                                            Drawable drawLocation = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                                            DrawableCompat.wrap(drawLocation);
                                            DrawableCompat.setTint(drawLocation, colorImageOrange);
                                            alertifyGooglePlayServices.setCancelable(false)
                                                    .setTitle("Device location")
                                                    .setIcon(drawLocation)
                                                    .setMessage("Location must be enabled. Please enable Location access before trying this transaction again.")
                                                    .setPositiveButton("OK", (dialog, which) -> {
                                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        thisActivity.startActivity(intent);
                                                    })
                                                    .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                                                    .create().show();

                                        }

                                    }
                                })
                                .addOnFailureListener(thisActivity, e -> {
                                    // On a location failure the button becomes "Finish", so the
                                    // next tap closes both BuyActivity and this activity without
                                    // buying.
                                    Toast.makeText(thisActivity, "Failed to get location of device. Please make sure all location permissions has been granted/enabled.", Toast.LENGTH_LONG).show();
                                    confirmButton.setText("Finish");
                                    confirmButton.setEnabled(true);
                                });



                    } else {
                        // Without permissions the click only logs and does nothing else.
                        Log.w(TAG, "Give location error here...");
                    }
                }
            } else if (confirmButton.getText().equals("Finish")) {
                //close activity
                BuyActivity.thisActivity.finish();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs the same provider check on every resume, including a return from the location
        // settings screen, and refreshes the cached location when permission is held.
        super.onResume();

        Criteria criteria = new Criteria();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String bestCheck = locationManager.getBestProvider(criteria, false);
        Log.w("ZPREF", "Best provider is null on 584? "  + (bestCheck==null));
        if (bestCheck == null) {
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            bestCheck = locationManager.getBestProvider(criteria, false);
            Log.w("ZPREF", "Best provider course is null? "  + (bestCheck==null));
        }  else {

            // Shows the same settings dialog as the Confirm path when the best provider is a
            // disabled GPS, then skips the location refresh.
            if (bestCheck.equals("gps") && !locationManager.isProviderEnabled("gps")) {

                AlertDialog.Builder alertifyGooglePlayServices = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                Drawable drawLocation = ContextCompat.getDrawable(thisActivity, R.drawable.ic_warning);
                DrawableCompat.wrap(drawLocation);
                DrawableCompat.setTint(drawLocation, colorImageOrange);
                alertifyGooglePlayServices.setCancelable(false)
                        .setIcon(drawLocation)
                        .setTitle("Acme Requirement")
                        .setMessage("Location must be enabled. Please enable your location setting to be able to track the location of this transaction.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            thisActivity.startActivity(intent);
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                        .create().show();

                return;
            }

            if (hasPermissions(PERMISSIONS)) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(thisActivity, location -> {
                            if (location != null) {
                                Log.e("TRANSFER", "LOCATION RECEIVED!");
                                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude())).putString("longitude", String.valueOf(location.getLongitude())).apply();
                            }
                        });
            }
        }
    }


    /**
     * Captures the whole window as a bitmap and writes it as a single-page PDF of the same size
     * into the app's external Documents directory. Any error is printed and swallowed, and the
     * document is closed in every case.
     */
    private static void savePop(String fileName) {

        DisplayMetrics dm = new DisplayMetrics();
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        PdfDocument document = new PdfDocument();
        try {
            fileName = fileName + ".pdf";

            File file = new File(thisActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), fileName);

            View content = thisActivity.getWindow().getDecorView().getRootView();

            String path = file.getAbsolutePath();

            Bitmap bitmap;
            content.setDrawingCacheEnabled(true);
            content.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Copies the drawing cache because disabling the cache on the next line releases the
            // view's own bitmap.
            bitmap = Bitmap.createBitmap(content.getDrawingCache());
            content.setDrawingCacheEnabled(false);

            // create a page description
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            // Fills the page with white first, so transparent parts of the capture print as white.
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);

            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            paint.setColor(Color.BLUE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);
            document.writeTo(new FileOutputStream(file));
            bitmap.recycle();

            Toast.makeText(thisActivity, "File saved as " + path, Toast.LENGTH_LONG).show();

        } catch(Throwable e) {
            e.printStackTrace();
        } finally {
            document.close();
        }
    }

    /**
     * Sends the purchase request as JSON over HTTPS and returns a StringBuilder holding either the
     * response body or a ListBuyItemResponse error serialized to JSON. onPostExecute parses that
     * text as a BuyResponse and loads the thank-you page.
     */
    private class DoBuyItem extends BackgroundTask {

        private Context context;
        private BuyItemRequest request;

        DoBuyItem(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        protected Object startInBackground(Object... params) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Takes the request from params[1]; this field shadows the activity's request, and
            // onPostExecute uses this one.
            request = (BuyItemRequest)params[1];
            // A null reference is replaced by a single space before serializing.
            if (request.getReference() == null) {
                request.setReference(" ");
            }

            // Attaches device info and the cached position; currentLocation has been set in the
            // callback that started this task.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            request.getDeviceInfo().setLatitude(currentLocation.latitude);
            request.getDeviceInfo().setLongitude(currentLocation.longitude);
            String jsonBuyItemRequest = GsonHelper.customGson.toJson(request);
            System.out.println(jsonBuyItemRequest);
            InputStreamReader inStrRead = null;
            StringBuilder urlContent = new StringBuilder();

            // Start POST of the buy item request:
            HttpsURLConnection httpCon = null;
            DataOutputStream oStream = null;


            try {
                // An empty JSON string sends zero bytes, and Content-Length below is then "0".
                if (!jsonBuyItemRequest.isEmpty()) {
                    baos.write(jsonBuyItemRequest.trim().getBytes(StandardCharsets.UTF_8));
                }

                URL urlInfo = new URL(params[0].toString());
                httpCon = (HttpsURLConnection) urlInfo.openConnection();


                httpCon.setInstanceFollowRedirects(true);
                httpCon.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpCon.setRequestProperty("Content-Encoding", "gzip");
                httpCon.setRequestProperty("Accept-Encoding", "gzip");
                httpCon.setRequestProperty("Content-Length", String.valueOf(baos.toByteArray().length));
                httpCon.setRequestMethod("POST");
                // Uses the access token held statically by AccountsActivity as a bearer token.
                httpCon.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                httpCon.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                httpCon.setRequestProperty("accept-encoding", "gzip,deflate");
                httpCon.setRequestProperty("X-Environment", "android");
                // Delegates to the platform's default hostname verifier and only adds a log line
                // with its verdict.
                httpCon.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier m_hnVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = m_hnVerifier.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });

                // Waits up to 60 seconds to connect and up to 60 seconds between reads; a timeout
                // lands in the SocketTimeoutException branch.
                httpCon.setConnectTimeout(60000);  //Time out before connecting
                httpCon.setReadTimeout(60000); // Time out when nothing is read
                httpCon.setUseCaches(false);

                httpCon.setDoInput(true);
                httpCon.setDoOutput(true);  //Setting data post to true - this will force a post
                //Start connection
                httpCon.connect();

                //Create an output stream that will write the json
                oStream = new DataOutputStream(httpCon.getOutputStream());
                oStream.write(baos.toByteArray());

                //Send the data
                oStream.flush();

                //Start the input stream and read a response
                if (httpCon.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                    // Check if the response is compressed

                    if ("gzip".equals(httpCon.getContentEncoding())) {
                        // uncompress response
                        inStrRead = new InputStreamReader(new GZIPInputStream(httpCon.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    }
                    else {
                        System.out.println("Reading not zipped data...");
                        inStrRead = new InputStreamReader((httpCon.getInputStream()));
                    }

                    // Reads one character at a time until end of stream, using the reader's
                    // default charset.
                    int data = inStrRead.read();
                    while (data != -1) {
                        char current = (char) data;
                        urlContent.append(current);
                        data = inStrRead.read();
                    }

                    inStrRead.close();
                } else {
                    // Any status other than 200 becomes an error response with message and code,
                    // for example "Not Found [404]", so the caller always receives JSON.
                    ListBuyItemResponse listBuyItemResponse = new ListBuyItemResponse();
                    listBuyItemResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    listBuyItemResponse.setErrorCodeMessage(String.format("%s [%s]", httpCon.getResponseMessage(), httpCon.getResponseCode()));
                    urlContent.append(GsonHelper.customGson.toJson(listBuyItemResponse));

                }

                httpCon.disconnect();
            } catch (SocketTimeoutException ex) {
                ListBuyItemResponse remitResponse = new ListBuyItemResponse();

                remitResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                remitResponse.setErrorCodeMessage(String.format("%s [%s]", ex.getMessage(), "373"));
                urlContent.append(GsonHelper.customGson.toJson(remitResponse));

            } catch (Exception ex) {
                ListBuyItemResponse remitResponse = new ListBuyItemResponse();
                remitResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                remitResponse.setErrorCodeMessage(String.format("%s [%s]", ex.getMessage(), "366"));
                urlContent.append(GsonHelper.customGson.toJson(remitResponse));
            }
            return urlContent;
        }

        @Override
        protected void onPostExecute(Object result) {
            System.out.println();
            System.out.println(result.toString());
            BuyResponse buyItemResponse = GsonHelper.customGson.fromJson(result.toString(), BuyResponse.class);
            ((BZApplication) thisActivity.getApplicationContext()).shouldExecuteOnResume = true;
            currentFragment = R.layout.fragment_buy_thankyou;

            pageData.putSerializable("result", buyItemResponse);

            pageData.putString("fees", getIntent().getStringExtra("fees"));
            pageData.putString("buyProductItems", getIntent().getStringExtra("buyProductItems"));
            pageData.putString("products", getIntent().getStringExtra("buyProducts"));
            pageData.putString("providers", getIntent().getStringExtra("buyProviders"));

            pageData.putSerializable("request", request);
            pageData.putSerializable("buyItem", buyItem);
            pageData.putSerializable("fromAccount", fromAccount);

            mThankyouFragment = BuyThankyouFragment.create(pageData);
            // Loads the thank-you page on the back stack, then hides the mask and re-enables
            // Confirm that were set before the request.
            loadFragment(mThankyouFragment);
            mask.setVisibility(View.GONE);
            confirmButton.setEnabled(true);


        }
    }

    /**
     * Only logs each intent it receives.
     */
    private class ReceiveConfirmation extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.w(TAG, intent.toString());
        }

    }
}
