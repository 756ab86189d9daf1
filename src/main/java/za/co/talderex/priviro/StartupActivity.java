/*
 * Runs the first registration screen: it collects a preferred name, a local cell number and an ID
 * number, checks them on the device, then posts a gzipped JSON OTP request and routes on the error
 * code in the reply. onCreate wires everything in order: theme, views, result launchers, the
 * location-permission disclosure flow, FCM token storage, the register button and a keyboard-aware
 * layout listener. onResume refreshes the version and environment labels. The activity instance,
 * its context and the loading mask sit in static fields, which the inner GenerateOTP task and the
 * dialogs reach through. The reRequest flag carries state between askPermissions and the
 * permission launcher callback, deciding which disclosure dialog comes next and when the activity
 * closes.
 */
package za.co.talderex.priviro;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.otp.SendOtpRequest;
import za.co.torbeto.phoenix.common.global.otp.SendOtpResponse;

/**
 * Implements the navigation listener, but onNavigationItemSelected only logs the item and closes
 * the drawer. All the screen's behaviour is set up in onCreate and onResume.
 */
public class StartupActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String TAG = "StartupActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    String[] countryArray;
    /**
     * Assigned in onCreate to the running instance. GenerateOTP, the dialogs and several Toasts
     * reach the activity through this static, so it points at whichever instance ran onCreate
     * last.
     */
    public static StartupActivity thisActivity;
    private TextInputEditText preferredName;
    private TextInputEditText cellNo;
    private TextInputEditText idNumber;
    private ImageView addressBookPerson;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    /**
     * Set in onCreate next to thisActivity. The offline Toast in the register handler and the font
     * lookups in the permission-result dialog use it.
     */
    public static Context context;
    /*Appbar colors*/
    private int colorImgTint;
    /**
     * This text tint and the icon tint above are chosen from the theme in onCreate. The
     * permission-result dialog also reuses colorTextTint for its row and footer text, so those
     * rows follow the toolbar colour.
     */
    private int colorTextTint;
    //Form background
    private ImageView formImage;
    private Menu menu;
    /**
     * Overlay shown while an OTP request is in flight. It is static so GenerateOTP can show it
     * from its constructor and hide it after the reply. onResume hides it again whenever the
     * screen returns.
     */
    public static RelativeLayout loadingMask;
    /**
     * Filled in onCreate with one TypeOfCountry per index of the country resource arrays, holding
     * name, flag drawable id and numeric IDD.
     */
    private List<TypeOfCountry> countries;
    String[] countryIDDs;
    TypedArray flagArray;
    private OkHttpClient client;
    private ValueAnimator mCurrentAnimator;
    private final int GOOGLE_API_CLIENT_ID = 0;
    private final int RESOLVE_HINT = 2;
    private static final int PICK_CONTACT = 1;
    /**
     * Tells the shared resultActivityLauncher which request it is serving. The contacts click sets
     * it to PICK_CONTACT just before launch, and the launcher callback hands it to
     * onNewActivityResult and then resets it to -1.
     */
    private int REQUEST_CODE = -1;
    private ActivityResultLauncher<IntentSenderRequest> resultIntentHandler = null; // for Google API Client
    private ActivityResultLauncher<Intent> resultActivityLauncher = null;
    private ActivityResultLauncher<Intent> phoneNumberHintResultLauncher;
    private int requestCode = -1;

    /**
     * Default preferences, assigned at the start of onCreate. This activity reads and writes the
     * keys theme, MAIN_URL, URL_NAME, CUSTOM_URL, FIREBASEID and cert in it.
     */
    private static SharedPreferences sharedPreferences;

    private static final int DURATION = 45000;
    private float mScaleFactor;
    private static final int RightToLeft = 1;
    private static final int LeftToRight = 2;
    private static final int TopToBottom = 3;
    private static final int BottomToTop = 4;
    private final Matrix mMatrix = new Matrix();
    private int mDirection = TopToBottom;
    private RectF mDisplayRect = new RectF();

    //Permissions required
    final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x0A;

    /**
     * The permissions askPermissions checks with hasPermissions and asks for through
     * multiplePermissionLauncher. The disclosure dialogs keep coming back until every one of the
     * three is granted or the user cancels.
     */
    private String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_NETWORK_STATE
    };
    /**
     * False on entry. askPermissions sets it to true when it shows the first disclosure. The
     * second disclosure (from the launcher callback) and the third (from askPermissions) each
     * clear it before re-requesting, and a denial while it is false closes the activity.
     */
    private boolean reRequest = false;

    //Opens the contacts picker for a phone number
    View.OnClickListener clickOnAddressBook = view -> {
        // ACTION_PICK with the phone content type lets the user choose a single phone entry. When
        // no app can handle the intent, resolveActivity returns null and the click does nothing.
        // Setting REQUEST_CODE first routes the result to the PICK_CONTACT case.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            REQUEST_CODE = PICK_CONTACT;
            resultActivityLauncher.launch(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*UI Changes*/
        // ####################################################
        //Settings for theme..set
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // LIGHT is written just before the read below, and apply() updates the in-memory
        // preferences at once, so the read returns LIGHT and the light theme and tints are chosen.
        // setTheme must run before setContentView so the inflated views use that theme.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("theme", "LIGHT");
        editor.apply();
        String theme = sharedPreferences.getString("theme", "DARK");
        if(theme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this,R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this,R.color.colorToolbarTextLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this,R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this,R.color.colorToolbarTextDark);
        }
        // ####################################################
        setContentView(R.layout.activity_startup);

        Toolbar toolbar = findViewById(R.id.startup_toolbar);
        formImage = findViewById(R.id.form_background);

        //UI input controls
        loadingMask = findViewById(R.id.loadingPanelOTP);
        preferredName = findViewById(R.id.editName);
        cellNo = findViewById(R.id.editPhone);
        idNumber = findViewById(R.id.editIDNumber);


        // Returning true consumes every touch that lands on the overlay, so while it is visible,
        // taps never reach the form fields or the Register button beneath it.
        loadingMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Clearing the transformation method shows the number and ID digits exactly as typed, with
        // no masking.
        cellNo.setTransformationMethod(null);
        idNumber.setTransformationMethod(null);
        // Each watcher is bound to one field and restores that field's layout hint, error,
        // background and hint colour as soon as the user types, undoing the error styling that a
        // failed Register press applied.
        cellNo.addTextChangedListener(new ClearErrors(cellNo));
        idNumber.addTextChangedListener(new ClearErrors(idNumber));
        preferredName.addTextChangedListener(new ClearErrors(preferredName));

        // Both statics must be set before anything that reaches through them runs. askPermissions,
        // called later in onCreate, builds its dialogs from thisActivity.
        context=StartupActivity.this;
        thisActivity = this;
        //Firebase Analytics

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.isLowRamDevice();
        //Low density screens get a compact layout when the keypad is shown
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        // This flag is true when densityDpi is below 300; for example, 240 dpi gives true and 420
        // dpi gives false. The layout listener at the end of onCreate uses it to decide whether
        // the compact layout applies while the keyboard is open.
        boolean isLowRamDevice = density < 300;
        setSupportActionBar(toolbar);

        //New Location Listener Service
        try {
            // The location service is started only when it reports no running instance. Any
            // exception from the check or from startService is printed and onCreate carries on.
            if(LocationService.instance() == null) {
                Intent serviceIntent = new Intent(StartupActivity.this,LocationService.class);
                startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace(); //Ignore error, null instance
        }

        // Focus starts on the phone field, the first value the register checks rely on.
        cellNo.requestFocus();
        //Activity callback
        resultActivityLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The result object carries no request code, so the REQUEST_CODE value saved
                    // at launch tells onNewActivityResult which case to run. Resetting it to -1
                    // keeps a later result from reusing it. Android only accepts
                    // registerForActivityResult before the activity is started, which is why it is
                    // called in onCreate.
                    onNewActivityResult(REQUEST_CODE, result.getResultCode(), result.getData());
                    REQUEST_CODE = -1;
                });
        //----------------------------------------------------
        //New ToolBar Controls
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        // The toolbar function button opens ProofOfPaymentActivity as a new document, the same
        // action as the validate menu item in onOptionsItemSelected.
        ImageView funcBtn = toolbar.findViewById(R.id.func_button);
        getSupportActionBar().setTitle("Welcome");
        title.setText("Welcome");
        funcBtn.setOnClickListener((view) -> {
            Log.d("MENU", "Validate proof of payment");
            Intent intent = new Intent(thisActivity,ProofOfPaymentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        });
        //Font typeface
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Bold.ttf");
        // The title uses the bundled bold Roboto asset and the theme's toolbar text colour picked
        // at the top of onCreate.
        title.setTypeface(typeface);
        title.setTextColor(colorTextTint);
        //Drawable for icons
        Drawable iconBack = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable iconValidate = ContextCompat.getDrawable(this, R.drawable.ic_validate_shield);
        Drawable iconOut = ContextCompat.getDrawable(this, R.drawable.ic_person_outline);
        DrawableCompat.wrap(iconBack);
        DrawableCompat.wrap(iconValidate);
        DrawableCompat.wrap(iconOut);

        //Set colours
        DrawableCompat.setTint(iconBack, colorImgTint);
        DrawableCompat.setTint(iconValidate, colorImgTint);
        DrawableCompat.setTint(iconOut, colorImgTint);
        // The tinted back arrow becomes the home indicator. Tapping it arrives in
        // onOptionsItemSelected as android.R.id.home, which finishes the activity.
        getSupportActionBar().setHomeAsUpIndicator(iconBack); //set back button using drawable resource
        funcBtn.setImageDrawable(iconValidate);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //----------------------------------------------------
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // The launcher callback receives a map from permission to granted flag. The branches below
        // decide between the second disclosure, closing the activity, or returning to
        // askPermissions, based on any false value, the fine-location rationale flag and
        // reRequest.
        multiplePermissionLauncher =
                registerForActivityResult(multiplePermissionsContract,
                        result -> {
                            Log.d("PERMISSIONS","Launcher result: " + result.toString());
                            Log.i("PERMISSIONS","Show rationale? " + ActivityCompat.shouldShowRequestPermissionRationale(StartupActivity.this,android.Manifest.permission.ACCESS_FINE_LOCATION));
                            // Case: something was denied, Android would still show a rationale for
                            // fine location, and reRequest is true (set by the first disclosure).
                            // The second disclosure text is shown. CONTINUE clears reRequest and
                            // requests again; CANCEL closes the activity.
                            if(result.containsValue(false) && ActivityCompat.shouldShowRequestPermissionRationale(StartupActivity.this,android.Manifest.permission.ACCESS_FINE_LOCATION) && StartupActivity.this.reRequest) {
                                Log.d("PERMISSIONS","At least one of the permissions was not granted, launching again...");
                                AlertDialog.Builder bld = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                                LayoutInflater alertDialogView = LayoutInflater.from(thisActivity);
                                View popView = alertDialogView.inflate(R.layout.layout_prominent_disclosure,null);
                                WebView toEnjoy = popView.findViewById(R.id.content);
                                toEnjoy.setBackgroundColor(ContextCompat.getColor(thisActivity,R.color.transparent));
                                toEnjoy.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text_again), "text/html", "utf-8", null);
                                bld.setCancelable(false)
                                        .setTitle("Your location data")
                                        .setIcon(R.drawable.ic_exclamation_amber)
                                        .setView(popView)
                                        .setNegativeButton("CANCEL", (dialog, which) -> {
                                            dialog.dismiss();
                                            StartupActivity.this.finish();
                                        })
                                        .setPositiveButton("CONTINUE", (dialog, which) -> {
                                            StartupActivity.this.reRequest = false;
                                            multiplePermissionLauncher.launch(PERMISSIONS);
                                        });
                                bld.show();
                                // Returning here leaves the next step to the dialog buttons, so
                                // askPermissions is not called on this path.
                                return;
                            } else if(result.containsValue(false) && !StartupActivity.this.reRequest) {
                                // A denial arriving after either follow-up dialog cleared
                                // reRequest ends the activity, so the form is never usable without
                                // the permissions.
                                this.finish(); //----> Don't allow user into the app
                            } else {
                                // Reached when everything is granted, or when something is denied
                                // with no rationale while reRequest is still true. askPermissions
                                // then only logs if all are granted, and otherwise shows the third
                                // dialog.
                                askPermissions(multiplePermissionLauncher);
                            }
                        });
        // First entry into the permission flow. reRequest starts false, so any missing permission
        // brings up the first disclosure dialog.
        askPermissions(multiplePermissionLauncher);

        /*FCM Token*/
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token fetch is only logged. Nothing is stored under FIREBASEID
                        // and the rest of the screen works as usual.
                        if (!task.isSuccessful()) {
                            Log.w("FBC_TOKEN", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // Save off
                        sharedPreferences.edit().putString("FIREBASEID",token).apply();
                        // The token was saved under FIREBASEID just above, for code that reads the
                        // same default preferences.
                        Log.i("FBC_TOKEN", "Firebase token: " + token);
                    }
                });

        // The three resource arrays are read by the same index, so they must have the same length
        // and order. An IDD entry that is not a whole number makes Integer.parseInt throw and
        // stops onCreate.
        String[] countries = getResources().getStringArray(R.array.countries);
        TypedArray flags = getResources().obtainTypedArray(R.array.country_flags);
        String[] idds = getResources().getStringArray(R.array.country_idds);

        this.countries = new ArrayList<>();
        for (int idx=0;idx<countries.length;idx++) {
            TypeOfCountry country = new TypeOfCountry();
            country.setCountryText(countries[idx]);
            country.setFlagResourceID(flags.getResourceId(idx,0)); //no default required, index is always correct
            country.setIdd(Integer.parseInt(idds[idx]));
            this.countries.add(country);
        }
        Log.i(TAG, "Init CountryFlagOnlyAdapter");
        //Read APPID
        AppHashCalculator appHashCalculator = new AppHashCalculator(thisActivity);
        // The first signature string from AppHashCalculator is captured by the register click
        // handler and sent in the OTP request as the appId argument.
        String appSignature = appHashCalculator.getAppSignatures().get(0);
        Log.w(TAG, "APPID: " + appSignature);

        Button cmdReg = findViewById(R.id.btnRegister);

        // Done on the name field clicks Register only when checkPlayServices passes, and that
        // check can itself show a dialog or finish the activity. Returning false leaves the
        // keyboard free to handle the action as well.
        preferredName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE && checkPlayServices()) {
                    cmdReg.performClick();
                }
                return false;
            }
        });

        // The Register and ID-field handlers, the version label and the change-URL link are set up
        // only when Play Services is usable. Otherwise a warning Snackbar appears and Register
        // gets no click handler.
        if (checkPlayServices()) {
            cmdReg.setOnClickListener(v -> {
                Log.e(TAG,"Register button clicked!");
                // The first gate needs a checksum-valid ID number and a non-empty preferred name.
                // Failing it marks the ID field when a name is present and the name field when it
                // is empty.
                if((isValidIDNumber(idNumber.getText().toString())) && !(preferredName.getText().toString().isEmpty())) {

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    Log.w("STARTUP","User wants to Register");
                    //Here the user is in need of full registration
                    //Validations
                    if ((cellNo.getText().toString().length() > 9 && cellNo.getText().toString().startsWith("0")) && isValidIDNumber(idNumber.getText().toString())) {
                        String prefName = preferredName.getText().toString();
                        // substring(0) returns the whole text, so the number is sent exactly as
                        // typed, with its leading 0 and without an IDD.
                        String phoneNo = cellNo.getText().toString().substring(0);
                        String idNumberNew = idNumber.getText().toString();
                        //Show the loading panel
                        loadingMask = findViewById(R.id.loadingPanelOTP);
                        loadingMask.setVisibility(View.VISIBLE);
                        //Block touches behind the loading panel
                        loadingMask.setOnTouchListener((v1, event) -> true);
                        // Sending needs an active network with a VPN, Wi-Fi or cellular transport
                        // (any non-zero result from isConnectedToInternet) and no error currently
                        // shown on the phone field.
                        if((isConnectedToInternet(thisActivity) > 0) && cellNo.getError() == null) {
                            //Firebase Analytics crash log
                            FirebaseCrashlytics.getInstance().setCustomKey("User",preferredName.getText().toString());
                            FirebaseCrashlytics.getInstance().setCustomKey("PhoneNumber",cellNo.getText().toString());
                            mFirebaseAnalytics.setUserId(cellNo.getText().toString());

                            // Uses the stored MAIN_URL when it is non-empty and the bundled base
                            // URL resource otherwise. onResume resets MAIN_URL to the production
                            // URL on every resume.
                            String mURL = sharedPreferences.getString("MAIN_URL","");
                            if (mURL.length() > 0)
                                mURL = sharedPreferences.getString("MAIN_URL","");
                            else
                                mURL = getResources().getString(R.string.service_baseURL);
                            // The base URL is mapped by case-insensitive substring to one of the
                            // phoenix endpoints, and the first match wins. A URL that matches none
                            // is kept as it is. The OTP request path resource is appended in every
                            // case.
                            if(mURL.toLowerCase().contains("dev02.")) {
                                mURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                            } else if(mURL.toLowerCase().contains("api-qa.")) {
                                mURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                            } else if(mURL.toLowerCase().contains("api.")) {
                                mURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                            } else if(mURL.toLowerCase().contains("int01.")) {
                                mURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                            }
                            mURL += getResources().getString(R.string.fstOTPOnPhoenixRequest);

                            // A self-signed key pair is created under the alias bzero, and its
                            // encoded public key is sent as base64. java.util.Base64 exists only
                            // from API 26, so older devices use android.util.Base64 with NO_WRAP
                            // to get the same single-line text.
                            CertKeyPairGenerator.generateSelfSigned("bzero");
                            String pubKey = "";
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //Android O
                                pubKey = Base64.getEncoder().encodeToString(CertKeyPairGenerator.getPublicKey("bzero").getEncoded());
                            else
                                pubKey = android.util.Base64.encodeToString(CertKeyPairGenerator.getPublicKey("bzero").getEncoded(), android.util.Base64.NO_WRAP);


                            // startInBackground reads the eight arguments by position: URL,
                            // request mode, IDD, cell number, ID number, app signature, preferred
                            // name, public key. Any change to this order needs the same change
                            // there.
                            new GenerateOTP(thisActivity).execute(mURL,
                                        "za.co.talderex.pairnewcustomer",
                                        "27",
                                        phoneNo, //cellnumber without country code prefix (idd)
                                        idNumberNew,
                                        appSignature,
                                        prefName,
                                        pubKey);
                        } else {
                            // With no transport at all the user gets a connectivity Toast. In both
                            // branches the mask is hidden, since no request was started.
                            if(isConnectedToInternet(thisActivity) == 0) {
                                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                loadingMask.setVisibility(View.GONE);
                            }
                            else {
                                // Online, but the phone field already shows an error: the mask is
                                // hidden and nothing is sent.
                                loadingMask.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        int cellNoLength = cellNo.getText().length();
                        // A ten-character number starting with 0 puts the error on the ID layout;
                        // any other number puts it on the phone layout through the branch below.
                        if (cellNoLength == 10 && cellNo.getText().toString().startsWith("0")) {
                            TextInputLayout parentInput = findViewById(R.id.edit_idnumber_layout);
                            parentInput.setErrorEnabled(true);
                            parentInput.setHintTextColor(getResources().getColorStateList(R.color.floatinghinterrorcolor,getTheme()));
                            parentInput.setHint("Invalid input!");
                            parentInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));
                            // The shake animation and a 200 ms vibration at amplitude 255 (the
                            // highest value VibrationEffect accepts) draw attention to the field
                            // marked in error.
                            final Animation animationShake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                            parentInput.startAnimation(animationShake);
                            Vibrator vibrator;
                            // From Android S the default vibrator is obtained through
                            // VibratorManager; earlier releases return it directly from
                            // VIBRATOR_SERVICE.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                vibrator = ((VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
                            } else {
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            // VibrationEffect exists only from API 26, so older devices use the
                            // plain duration overload.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //deprecation message is when the API is < 26, we are checking
                                vibrator.vibrate(VibrationEffect.createOneShot(200, 255));
                            } else {
                                vibrator.vibrate(200); //deprecation message is when the API is < 26, we are checking
                            }

                            loadingMask.setVisibility(View.GONE);
                        } else {
                            Log.w(TAG, "Inside error trap!");
                            // Unlike the ID branch, this path uses setError on the phone layout,
                            // so cellNo.getError checks and the ClearErrors watcher both react to
                            // it.
                            final TextInputLayout parentInput = findViewById(R.id.edit_phone_layout);
                            parentInput.setError("Invalid intput!");
                            parentInput.setHintTextColor(getResources().getColorStateList(R.color.floatinghinterrorcolor,getTheme()));
                            parentInput.setHint("Invalid intput!");
                            parentInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));
                            final Animation animationShake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                            parentInput.startAnimation(animationShake);
                            Vibrator vibrator;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                vibrator = ((VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
                            } else {
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //deprecation message is when the API is < 26, we are checking
                                vibrator.vibrate(VibrationEffect.createOneShot(200, 255));
                            } else {
                                vibrator.vibrate(200); //deprecation message is when the API is < 26, we are checking
                            }
                        }
                    }
                } else {
                    // The name is filled in, so the first gate failed on the ID number: the ID
                    // layout is marked in error and shaken.
                    if (!preferredName.getText().toString().isEmpty()) {
                        TextInputLayout parentInput = (TextInputLayout) findViewById(R.id.edit_idnumber_layout);
                        parentInput.setError("Invalid input!");
                        parentInput.setHintTextColor(getResources().getColorStateList(R.color.floatinghinterrorcolor,getTheme()));
                        parentInput.setHint("Invalid input!");
                        parentInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));
                        final Animation animationShake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                        parentInput.startAnimation(animationShake);
                        Vibrator vibrator;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            vibrator = ((VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
                        } else {
                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //deprecation message is when the API is < 26, we are checking
                            vibrator.vibrate(VibrationEffect.createOneShot(200, 255));
                        } else {
                            vibrator.vibrate(200); //deprecation message is when the API is < 26, we are checking
                        }

                        loadingMask.setVisibility(View.GONE);
                    } else {
                        Log.w(TAG, "Inside startup error!");
                        // Empty name: the name layout shows Input required!, and the ClearErrors
                        // watcher on editName restores its hint once the user types.
                        final TextInputLayout parentInput = findViewById(R.id.edit_name_layout);
                        parentInput.setError("Input required!");
                        parentInput.setHintTextColor(getResources().getColorStateList(R.color.floatinghinterrorcolor,getTheme()));
                        parentInput.setHint("Input required!");
                        parentInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));
                        final Animation animationShake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                        parentInput.startAnimation(animationShake);
                        Vibrator vibrator;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            vibrator = ((VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
                        } else {
                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //deprecation message is when the API is < 26, we are checking
                            vibrator.vibrate(VibrationEffect.createOneShot(200, 255));
                        } else {
                            vibrator.vibrate(200); //deprecation message is when the API is < 26, we are checking
                        }

                        loadingMask.setVisibility(View.GONE);
                    }
                }
            });

            // Done on the ID field clicks Register with no extra Play Services check, since this
            // listener is only attached after that check passed.
            idNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        cmdReg.performClick();
                    }
                    return false;
                }
            });


            //Build visuals
            TextView appVersion = findViewById(R.id.appVersion);
            // The installed package's versionName is shown. onResume sets it again and colours it
            // red when Remote Config reports a newer version.
            PackageManager manager = getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(getPackageName(), 0);
                appVersion.setText(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Wraps the link text in an UnderlineSpan that covers its full length, so it reads as
            // a tappable link.
            TextView urlShift = findViewById(R.id.changeURL);
            String url = urlShift.getText().toString();
            SpannableString mySpannableString = new SpannableString(url);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            mySpannableString.setSpan(underlineSpan, 0, mySpannableString.length(), 0);
            urlShift.setText(mySpannableString);

            // Opens ServiceURLActivity with the action fromStartup in a new task, then finishes
            // this screen, so the user returns through that activity.
            urlShift.setOnClickListener((view) -> {
                Intent startIntent = new Intent(StartupActivity.this, ServiceURLActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.setAction("fromStartup");
                startActivity(startIntent);
                this.finish();
            });

        } else {
            // Without Play Services the user gets a long Snackbar in the warning colour with white
            // text, and the mask is hidden.
            String primaryRefusedPlayServicesMsg = "Can't find Play Store on device. Please make sure you can access Google Play Store from this device";
            Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), primaryRefusedPlayServicesMsg, Snackbar.LENGTH_LONG);
            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.setBackgroundColor(ContextCompat.getColor(StartupActivity.thisActivity, R.color.appWarnings));
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            loadingMask.setVisibility(View.GONE);
        }

        final ConstraintLayout layout = findViewById(R.id.primary_content);
        // Runs on every layout pass of the main content, including when the soft keyboard opens or
        // closes, and re-applies the layout params of the input block and the Register button.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            layout.getWindowVisibleDisplayFrame(r);
            int screenHeight = layout.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - (r.bottom - r.top);

            ConstraintLayout inputText = findViewById(R.id.inputs);
            ConstraintLayout.LayoutParams guidelineParms = (ConstraintLayout.LayoutParams) inputText.getLayoutParams();

            ConstraintLayout.LayoutParams btnRegisterParams = (ConstraintLayout.LayoutParams) cmdReg.getLayoutParams();

            // Example: a root 2000 px tall with a visible frame from 0 to 1200 gives a keypad
            // height of 800. That is above 100, so on a screen under 300 dpi the inputs rise (bias
            // 0.12) and the button margin shrinks from 35 dp to 5 dp.
            if (keypadHeight > 100 && isLowRamDevice) {
                guidelineParms.verticalBias = 0.12f;
                btnRegisterParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            } else {
                guidelineParms.verticalBias = 0.4f;
                btnRegisterParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            }
            // The params objects are edited in place; setting them back on the views is what asks
            // for a new layout with the changed bias and margin.
            inputText.setLayoutParams(guidelineParms);
            cmdReg.setLayoutParams(btnRegisterParams);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the package info again so the version text is current and info is available for
        // the version-code comparison below.
        PackageManager manager = getPackageManager();
        TextView appVersion = (TextView) findViewById(R.id.appVersion);
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            appVersion.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Hides the overlay whenever the screen returns, for example after coming back from the
        // OTP or pair screens it was left showing for.
        RelativeLayout loadingMask = (RelativeLayout) findViewById(R.id.loadingPanelOTP);
        loadingMask.setVisibility(View.GONE);

        // Maps each entry of url_names to its endpoint by the same index, with keys 0 to n-1, so
        // urls.get(i) below lines up with urlNames[i].
        SparseArray<String> urls = new SparseArray<>();
        String[] urlNames = thisActivity.getResources().getStringArray(R.array.url_names);
        String[] urlValues = thisActivity.getResources().getStringArray(R.array.url_endpoints);

        // Both values are read before MAIN_URL is overwritten below, so the environment match
        // compares against the value stored earlier.
        String mURL = sharedPreferences.getString("MAIN_URL","");
        String urlName = sharedPreferences.getString("URL_NAME","");
        //Get latest versions on products
        FirebaseRemoteConfig firebaseRemoteConfig =  FirebaseRemoteConfig.getInstance();
        // Every resume resets MAIN_URL to the production URL and hides the environment label and
        // the change-URL link. The register handler then starts from the production URL.
        sharedPreferences.edit().putString("MAIN_URL",getResources().getString(R.string.service_prodURL)).apply();
        findViewById(R.id.environment).setVisibility(View.GONE);
        findViewById(R.id.changeURL).setVisibility(View.GONE);
        Log.w(TAG,String.format("Latest version: %s", firebaseRemoteConfig.getLong("latest_version_prod")));
        // getLongVersionCode exists only from API 28 (P), so older devices compare the int
        // versionCode. A version below the Remote Config value latest_version_prod turns the
        // version text red.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (info.versionCode < firebaseRemoteConfig.getLong("latest_version_prod"))
                appVersion.setTextColor(ContextCompat.getColor(StartupActivity.thisActivity, R.color.colorRed));
        } else {
            if (info.getLongVersionCode() < firebaseRemoteConfig.getLong("latest_version_prod"))
                appVersion.setTextColor(ContextCompat.getColor(StartupActivity.thisActivity, R.color.colorRed));
        }

        for (int i = 0; i < urlNames.length; i++) {
            // The entry named exactly "Custom - For Dev Only" uses CUSTOM_URL from preferences
            // when that is non-empty, and falls back to its resource endpoint otherwise.
            if (!urlNames[i].equals("Custom - For Dev Only")) {
                urls.put(i, urlValues[i]);
            } else {
                if (sharedPreferences.getString("CUSTOM_URL", "").length() > 0)
                    urls.put(i, sharedPreferences.getString("CUSTOM_URL", ""));
                else
                    urls.put(i, urlValues[i]); //Add default urls...
            }
        }

        // Takes the first index whose URL equals the earlier MAIN_URL and labels the environment
        // with the first word of that entry's name in lower case. For example, a name "Production
        // Server" gives "production".
        for (int i = 0; i < urls.size(); i++) {
            String urlVal = urls.get(i);
            if (urlVal.equals(mURL)) {
                TextView environmentLabel =
                        (TextView) findViewById(R.id.environment);
                environmentLabel.setText(urlNames[i].split("\\s")[0].toLowerCase());

                break;
            }
        }

        TextView environmentLabel =
                (TextView) findViewById(R.id.environment);
        // A non-empty URL_NAME overrides the label from the loop above, using the same first-word,
        // lower-case rule.
        if(urlName.length() > 0) {

            environmentLabel.setText(urlName.split("\\s")[0].toLowerCase());
        }
    }

    @Override
    public void onBackPressed() {
        Log.w("STARTUP","Back was pressed");
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the validate item opens ProofOfPaymentActivity as a new
        // document.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Log.w("Startup", "Home selected");
                this.finish();
                break;
            case R.id.mnu_login_validate:
                Log.d("MENU", "Validate proof of payment");
                Intent intent = new Intent(thisActivity,ProofOfPaymentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
                break;
        }
        // Both handled items break out of the switch and still reach the settings check and the
        // super call below. Only action_settings returns true here.
        Log.w("STARTUP","Item selected: " + id);
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Log.d(TAG, id + " selected");
        // Closes the drawer from the start edge and returns true to mark the item as handled. No
        // item starts any action.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Routes a picker result to its case by the request code saved at launch. Only RESULT_OK is
     * handled, so a cancelled pick leaves every field as it was.
     */
    void onNewActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ACTIVITY","ResultCode: " + resultCode + " RequestCode: " + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESOLVE_HINT:
                    // The hint result carries a Credential. Its id becomes the cell number after
                    // normalizeNumber, and focus moves on to the ID field.
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if(credential.getId().length() > 0) {
                        cellNo.setText(normalizeNumber(credential.getId()));
                        //Move down to input id number
                        idNumber.requestFocus();
                    }
                    // Only the first space-separated word of the credential name is used, and only
                    // when the name field is still empty, so a typed name is never replaced.
                    if((credential.getName() != null) && preferredName.getText().toString().isEmpty()) {
                        preferredName.setText(credential.getName().split("\\s")[0]);
                    }
                    break;
                case PICK_CONTACT:
                    Uri contactData = data.getData();
                    String[] phoneNoName={ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                    // Queries the chosen contact URI for just the number and display-name columns.
                    Cursor c = getContentResolver().query(contactData, phoneNoName, null, null, null);
                    // Only the first row is read. The number goes through normalizeNumber, and the
                    // display name's first word fills the name field only when it is empty.
                    if (c != null && c.moveToFirst()) {

                        int phoneNo = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int contactName = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                        String finalNumber = normalizeNumber(c.getString(phoneNo));
                        cellNo.setText(finalNumber);
                        if(preferredName.getText().toString().isEmpty()) {
                            preferredName.setText(c.getString(contactName).split("\\s")[0]);
                        }
                    }

                    // The cursor is closed whether or not it had a row.
                    if (c != null) c.close();

                    break;

            }
        }
    }

    /**
     * Keeps the digits, drops a leading 27 and makes sure the result starts with 0. For example,
     * "+27 82 555 0100" gives digits 27825550100, then 825550100, then 0825550100. An empty input
     * gives "0".
     */
    private String normalizeNumber(String phoneNumber) {
        String countryCode = String.valueOf(27);
        String[] regionInUse = new String[] {};
        if(phoneNumber.length() > 0)
            regionInUse = Arrays.copyOfRange(phoneNumber.split(""),1, phoneNumber.split("").length);
        StringBuilder builderPhoneNumber = new StringBuilder();
        // isDigitsOnly drops spaces, '+', dashes and brackets. A piece with no characters also
        // passes the check but adds nothing to the builder.
        for (String digit : regionInUse) {
            //Keep digits only
            if(TextUtils.isDigitsOnly(digit)) builderPhoneNumber.append(digit);
        }
        String finalNumber = builderPhoneNumber.toString();
        //Remove country code if inserted
        if(finalNumber.startsWith(countryCode))
            finalNumber = finalNumber.substring(countryCode.length(),finalNumber.length());
        //Add local prefix
        if(!finalNumber.startsWith("0")) finalNumber = "0" + finalNumber;
        return finalNumber;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "Permission callback called-------");
        Log.e(TAG, "RequestCode == MULTIPLE_PERMISSIONS? " + (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS));
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Holds one entry per denied permission, keyed by the permission name, for the six
                // permissions the switch below knows. Other denied permissions get no entry.
                Map<String,String> perms = new HashMap<>();
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for(int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            switch (permissions[i]) {
                                case android.Manifest.permission.READ_EXTERNAL_STORAGE -> perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, getResources().getString(R.string.permission_storage_and_media));
                                case android.Manifest.permission.WRITE_EXTERNAL_STORAGE -> perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getResources().getString(R.string.permission_storage_and_media));
                                case android.Manifest.permission.ACCESS_FINE_LOCATION -> perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, getResources().getString(R.string.permission_location));
                                case android.Manifest.permission.ACCESS_COARSE_LOCATION -> perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, getResources().getString(R.string.permission_location));
                                case android.Manifest.permission.USE_FINGERPRINT -> perms.put(android.Manifest.permission.USE_FINGERPRINT, "Fingerprint:- Simplify login process");
                                case android.Manifest.permission.USE_BIOMETRIC -> perms.put(android.Manifest.permission.USE_BIOMETRIC, "Biometrics:- Simplify login process");
                            }
                        }
                    }

                    // No dialog appears when everything was granted or none of the denied
                    // permissions is among the six known ones.
                    if(perms.size() > 0 && grantResults.length > 0) {
                        //Show dialog info
                        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                        StringBuilder fullStringMessage = new StringBuilder(getResources().getString(R.string.registration_permission_fst_line));
                        builder.setTitle(getResources().getString(R.string.registration_permission_title))
                                .setMessage(fullStringMessage)
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_exclamation_amber)
                                .setPositiveButton("OK", (dialog, which) -> {
                                    //Do nothing
                                }).setNegativeButton("CANCEL", (dialog, which) ->
                                {
                                    Toast.makeText(this, "Cannot continue without requested permissions. To continue, please relaunch the app", Toast.LENGTH_LONG).show();
                                    this.finish();
                                });
                        AlertDialog alert = builder.create();
                        TextView alertView = new TextView(alert.getContext());
                        ForegroundColorSpan textColor = new ForegroundColorSpan(Color.RED);
                        ForegroundColorSpan normalColor = new ForegroundColorSpan(colorTextTint);
                        // Bold, regular and italic Roboto faces are loaded once and used both as
                        // view typefaces and, wrapped in CustomTypefaceSpan, as spans inside each
                        // row's text.
                        Typeface roboto = Typeface.create(ResourcesCompat.getFont(context, R.font.roboto_bold), Typeface.BOLD);
                        Typeface regular = Typeface.create(ResourcesCompat.getFont(context, R.font.roboto_regular), Typeface.NORMAL);
                        Typeface italic = Typeface.create(ResourcesCompat.getFont(context, R.font.roboto_italic), Typeface.ITALIC);
                        CustomTypefaceSpan roboto_bold = new CustomTypefaceSpan("roboto_bold.ttf", roboto);
                        CustomTypefaceSpan regular_translation = new CustomTypefaceSpan("roboto_regular.ttf", regular);
                        CustomTypefaceSpan italics = new CustomTypefaceSpan("roboto_italic.ttf", italic);

                        // HashMap iteration follows no fixed order, so the rows can appear in any
                        // order, not the order the permissions were requested.
                        Iterator it = perms.entrySet().iterator();
                        // Read and write storage share one text. This flag lets only the first
                        // storage entry met get the storage title and text.
                        boolean storagePassed = false;
                        LinearLayout parentLayout = new LinearLayout(alert.getContext());
                        LinearLayout.LayoutParams lParent = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        parentLayout.setOrientation(LinearLayout.VERTICAL);
                        parentLayout.setLayoutParams(lParent);
                        // Generated ids give each built view a unique id within the dialog's
                        // hierarchy.
                        parentLayout.setId(View.generateViewId());
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();
                            LinearLayout contentWrapper = new LinearLayout(alert.getContext());
                            LinearLayout.LayoutParams lpContentWrapper = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            contentWrapper.setOrientation(LinearLayout.HORIZONTAL);
                            lpContentWrapper.setMarginStart(30);
                            lpContentWrapper.setMarginEnd(30);
                            contentWrapper.setLayoutParams(lpContentWrapper);
                            contentWrapper.setId(View.generateViewId());
                            TextView bulletText = new TextView(alert.getContext());
                            LinearLayout.LayoutParams stringDetailTV = new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            // With widths of 0 and weights 0.3 and 9.7, the bullet gets 0.3/10, or
                            // 3 percent, of the row width, and the permission text gets the
                            // remaining 97 percent.
                            stringDetailTV.weight = 0.3f;
                            stringDetailTV.leftMargin = 10;
                            bulletText.setLayoutParams(stringDetailTV);
                            bulletText.setTextColor(colorTextTint);
                            bulletText.setTextSize(12.0f);
                            bulletText.setTypeface(roboto);
                            bulletText.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                            TextView permissionText = new TextView(alert.getContext());
                            LinearLayout.LayoutParams stringDetail = new LinearLayout.LayoutParams(
                                    0,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            stringDetail.weight = 9.7f;
                            permissionText.setLayoutParams(stringDetail);
                            permissionText.setTextColor(colorTextTint);
                            permissionText.setTextSize(12.0f);
                            permissionText.setTypeface(regular);
                            permissionText.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);


                            // Each branch builds the row text as title, space, description. The
                            // title is spanned bold from 0 to its length and the rest regular. For
                            // example, an 8-character title is bold over 0 to 8, and the regular
                            // span starts at 8 and covers the space.
                            if (pair.getKey().toString().equals(android.Manifest.permission.RECEIVE_SMS)) {
                                SpannableStringBuilder allow_smsbuilder = new SpannableStringBuilder();
                                allow_smsbuilder.append(String.format("\u2022"));
                                bulletText.setText(allow_smsbuilder);
                                SpannableStringBuilder allow_smstext = new SpannableStringBuilder();
                                allow_smstext.append(alert.getContext().getResources().getString(R.string.registration_sms_permission_title));
                                allow_smstext.setSpan(roboto_bold, 0, allow_smstext.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                allow_smstext.append(" ").append(alert.getContext().getResources().getString(R.string.registration_sms_permission_text));
                                allow_smstext.setSpan(regular_translation, alert.getContext().getResources().getString(R.string.registration_sms_permission_title).length(), allow_smstext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                permissionText.setText(allow_smstext);
                            } else if (pair.getKey().toString().equals(android.Manifest.permission.CAMERA)) {
                                SpannableStringBuilder allow_smsbuilder = new SpannableStringBuilder();
                                allow_smsbuilder.append(String.format("\u2022"));
                                bulletText.setText(allow_smsbuilder);
                                SpannableStringBuilder allow_smstext = new SpannableStringBuilder();
                                allow_smstext.append(alert.getContext().getResources().getString(R.string.registration_video_permission_title));
                                allow_smstext.setSpan(roboto_bold, 0, allow_smstext.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                allow_smstext.append(" ").append(alert.getContext().getResources().getString(R.string.registration_video_permission_text));
                                allow_smstext.setSpan(regular_translation, alert.getContext().getResources().getString(R.string.registration_video_permission_title).length(), allow_smstext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                permissionText.setText(allow_smstext);
                            } else if(pair.getKey().toString().equals(android.Manifest.permission.RECORD_AUDIO)) {
                                SpannableStringBuilder allow_smsbuilder = new SpannableStringBuilder();
                                allow_smsbuilder.append(String.format("\u2022"));
                                bulletText.setText(allow_smsbuilder);
                                SpannableStringBuilder allow_smstext = new SpannableStringBuilder();
                                allow_smstext.append(alert.getContext().getResources().getString(R.string.registration_audio_permission_title));
                                allow_smstext.setSpan(roboto_bold, 0, allow_smstext.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                allow_smstext.append(" ").append(alert.getContext().getResources().getString(R.string.registration_audio_permission_text));
                                allow_smstext.setSpan(regular_translation, alert.getContext().getResources().getString(R.string.registration_audio_permission_title).length(), allow_smstext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                permissionText.setText(allow_smstext);
                            } else if(pair.getKey().toString().equals(android.Manifest.permission.ACCESS_FINE_LOCATION)
                                    || pair.getKey().toString().equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                SpannableStringBuilder allow_smsbuilder = new SpannableStringBuilder();
                                allow_smsbuilder.append(String.format("\u2022"));
                                bulletText.setText(allow_smsbuilder);
                                SpannableStringBuilder allow_smstext = new SpannableStringBuilder();
                                allow_smstext.append(alert.getContext().getResources().getString(R.string.registration_location_permission_title));
                                allow_smstext.setSpan(roboto_bold, 0, allow_smstext.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                allow_smstext.append(" ").append(alert.getContext().getResources().getString(R.string.registration_location_permission_text));
                                allow_smstext.setSpan(regular_translation, alert.getContext().getResources().getString(R.string.registration_location_permission_title).length(), allow_smstext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                permissionText.setText(allow_smstext);
                            } else if((pair.getKey().toString().equals(android.Manifest.permission.READ_EXTERNAL_STORAGE) || pair.getKey().toString().equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) && !storagePassed) {
                                SpannableStringBuilder allow_smsbuilder = new SpannableStringBuilder();
                                allow_smsbuilder.append(String.format("\u2022"));
                                bulletText.setText(allow_smsbuilder);
                                SpannableStringBuilder allow_smstext = new SpannableStringBuilder();
                                allow_smstext.append(alert.getContext().getResources().getString(R.string.registration_externalstorage_permission_title));
                                allow_smstext.setSpan(roboto_bold, 0, allow_smstext.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                allow_smstext.append(" ").append(alert.getContext().getResources().getString(R.string.registration_externalstorage_permission_text));
                                allow_smstext.setSpan(regular_translation, alert.getContext().getResources().getString(R.string.registration_externalstorage_permission_title).length(), allow_smstext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                permissionText.setText(allow_smstext);
                                storagePassed = true;
                            } else if(pair.getKey().toString().equals(android.Manifest.permission.READ_CONTACTS)) {
                                SpannableStringBuilder allow_smsbuilder = new SpannableStringBuilder();
                                allow_smsbuilder.append(String.format("\u2022"));
                                bulletText.setText(allow_smsbuilder);
                                SpannableStringBuilder allow_smstext = new SpannableStringBuilder();
                                allow_smstext.append(alert.getContext().getResources().getString(R.string.registration_contacts_permission_title));
                                allow_smstext.setSpan(roboto_bold, 0, allow_smstext.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                allow_smstext.append(" ").append(alert.getContext().getResources().getString(R.string.registration_contacts_permission_text));
                                allow_smstext.setSpan(regular_translation, alert.getContext().getResources().getString(R.string.registration_contacts_permission_title).length(), allow_smstext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                permissionText.setText(allow_smstext);
                            }
                            contentWrapper.addView(bulletText);
                            contentWrapper.addView(permissionText);
                            parentLayout.addView(contentWrapper);
                        }
                        //Add italic style
                        SpannableStringBuilder italicFooterText = new SpannableStringBuilder();
                        italicFooterText.append(alert.getContext().getResources().getString(R.string.registration_permission_final_text));
                        italicFooterText.setSpan(italics, 0, italicFooterText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        //Create italic text control
                        LinearLayout footerTodoView = new LinearLayout(alert.getContext());
                        // Generate the layout_params for the view
                        LinearLayout.LayoutParams lpFooterTodoView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        footerTodoView.setOrientation(LinearLayout.HORIZONTAL);
                        lpFooterTodoView.setMarginStart(30);
                        lpFooterTodoView.setMarginEnd(30);
                        footerTodoView.setLayoutParams(lpFooterTodoView);
                        footerTodoView.setId(View.generateViewId());
                        TextView footerTextView = new TextView(alert.getContext());
                        LinearLayout.LayoutParams footerTextViewLP = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        footerTextViewLP.setMargins(10, 20, 10, 0);
                        footerTextView.setLayoutParams(footerTextViewLP);
                        footerTextView.setTextColor(colorTextTint);
                        footerTextView.setTextSize(12.0f);
                        footerTextView.setTypeface(italic);
                        footerTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        footerTextView.setText(italicFooterText);
                        footerTodoView.addView(footerTextView);
                        parentLayout.addView(footerTodoView);
                        //Add to main view
                        alert.setView(parentLayout);
                        alert.show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Checks each permission in array order and returns false at the first one not granted. A null
     * array returns false, while an empty array returns true because the loop has nothing to
     * refuse.
     */
    private boolean hasPermissions(String[] permissions) {
        int result;
        if (permissions != null) {
            for (String perms : permissions) {

                result = ContextCompat.checkSelfPermission(this, perms);

                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + perms);
                    return false;
                } else {
                    Log.d("PERMISSIONS", "Permission already granted: " + perms);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Anything other than SUCCESS returns false. A user-resolvable error shows Google's error
     * dialog; any other error shows a Toast, hides the mask and finishes. SUCCESS is passed on to
     * checkPlayService, which returns true for it.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(thisActivity, "This device is not supported", Toast.LENGTH_LONG).show();
                loadingMask.setVisibility(View.GONE);
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        } else {
            return checkPlayService(result);
        }
    }

    /**
     * SUCCESS logs the client and APK versions and returns true. The five listed failure codes log
     * and return false, and API_UNAVAILABLE also asks Google to make Play Services available. Any
     * other code falls through and returns true.
     */
    private boolean checkPlayService(int playServiceResultCode) {
        if(playServiceResultCode != ConnectionResult.SUCCESS){
            switch (playServiceResultCode) {
                case ConnectionResult.API_UNAVAILABLE:
                    Log.d(TAG, "API is not available - take action!");
                    GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
                        .addOnCompleteListener(this, task -> {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "onComplete: Play Services OKAY");
                            }
                        });

                    return false;
                case ConnectionResult.NETWORK_ERROR:
                    Log.d(TAG, "Network error - take action!");
                    return false;
                case ConnectionResult.SIGN_IN_REQUIRED:
                    Log.d(TAG, "You need to be signed in to your Google account on this phone");
                    return false;
                case ConnectionResult.RESTRICTED_PROFILE:
                    Log.d(TAG, "Profile is restricted by google and can not be used for play services!");
                    return false;
                case ConnectionResult.SERVICE_MISSING:
                    Log.d(TAG, "Service is not installed");
                    return false;
                }
        } else {
            Log.w(TAG, "Client version: " + GoogleApiAvailability.getInstance().getClientVersion(thisActivity));
            Log.w(TAG, "Client version: " + GoogleApiAvailability.getInstance().getApkVersion(thisActivity));
            //Lets go!
            Log.d(TAG, "OK to go ahead!");
            return true;
        }
        return true;
    }

    /********************************************** HELPER METHODS - START *************************************************/

    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        // First pass: with a permission missing and reRequest false, it sets reRequest and shows
        // the first disclosure. CONTINUE starts the system request, whose result goes to the
        // launcher callback in onCreate; CANCEL closes the activity.
        if (!hasPermissions(PERMISSIONS) && !StartupActivity.this.reRequest) {
            StartupActivity.this.reRequest = true;
            Log.d("PERMISSIONS","Launching multiple contract permission launcher for ALL required permissions");
            AlertDialog.Builder bd = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
            LayoutInflater alertDialogView = LayoutInflater.from(thisActivity);
            View popView = alertDialogView.inflate(R.layout.layout_prominent_disclosure,null);
            WebView toEnjoy = popView.findViewById(R.id.content);
            toEnjoy.setBackgroundColor(ContextCompat.getColor(thisActivity,R.color.transparent));
            toEnjoy.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);
            bd.setCancelable(false)
                    .setTitle("Your location data")
                    .setIcon(R.drawable.ic_exclamation_amber)
                    .setView(popView)
                    .setNegativeButton("CANCEL", (dialog, which) -> {
                dialog.dismiss();
                StartupActivity.this.finish();
            })
            .setPositiveButton("CONTINUE", (dialog, which) -> {
                // Keeps reRequest true, so a denial with rationale in the launcher callback leads
                // to the second disclosure and not to closing the activity.
                StartupActivity.this.reRequest = true;
                //1st launch request
                multiplePermissionLauncher.launch(PERMISSIONS);
            });
            bd.show();
        } else if (!hasPermissions(PERMISSIONS) && StartupActivity.this.reRequest) {
            // Third dialog: a permission is still missing and reRequest is still true. This
            // happens after a denial when Android shows no rationale, or when the launcher
            // callback calls back in. NO closes the activity.
            Log.e(TAG,"Launching permission without dialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
            LayoutInflater alertDialogView = LayoutInflater.from(thisActivity);
            View popView = alertDialogView.inflate(R.layout.layout_prominent_disclosure,null);
            WebView toEnjoy = popView.findViewById(R.id.content);
            toEnjoy.setBackgroundColor(ContextCompat.getColor(thisActivity,R.color.transparent));
            toEnjoy.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text_againx2), "text/html", "utf-8", null);
            builder.setCancelable(false)
                    .setTitle("Location data permission")
                    .setIcon(R.drawable.ic_question_amber)
                    .setView(popView)
                    .setNegativeButton("NO", (dialog, which) -> {
                        dialog.dismiss();
                        StartupActivity.this.finish();
                    })
                    .setPositiveButton("YES", (dialog, which) -> {
                        // Clearing reRequest means the next denial closes the activity in the
                        // launcher callback. The request is posted 500 ms later through the phone
                        // field's handler.
                        StartupActivity.this.reRequest = false;

                        //After 500mS launch
                        cellNo.postDelayed(() -> multiplePermissionLauncher.launch(PERMISSIONS),500); //wait for 500m sec
                    });
            builder.show();
        } else {
            // With all three granted this path only logs. It is also where the launcher callback
            // ends once the user grants everything.
            Log.d("PERMISSIONS","All permissions are already granted");
        }
    }

    //Returns 0 when offline, 1 for cellular, 2 for wifi and 3 for VPN
    public static int isConnectedToInternet(Context context) {
        // Starts at 0 and keeps that value when there is no ConnectivityManager, no active network
        // capabilities, or none of the three transports.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = 0;
        if (connectivityManager != null) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null) {
                // VPN is tested first, so a VPN running over Wi-Fi reports 3, not 2. Wi-Fi is
                // tested before cellular when both are present.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    result = 3;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    result = 2;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Does one OTP request. The constructor shows the mask, startInBackground builds and posts the
     * gzipped JSON and returns response text, and onPostExecute turns the reply into navigation or
     * field errors.
     */
    private class GenerateOTP extends BackgroundTask {

        private String url;
        private String mode,prefName,cellNumber,idd,idNumber,appId,appKey;
        private Context context;
        private SendOtpRequest req;

        protected GenerateOTP(Context context) {
            super(context);
            this.context = context;
            req = new SendOtpRequest();
            // Shows the shared mask as soon as the task is created, before execute is called.
            StartupActivity.loadingMask.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object startInBackground(Object... params) {
            // Arguments are read in the order the register handler passes them. The mode, IDD,
            // cell number, ID number, app id and name are kept in fields so onPostExecute can put
            // them into the next intents.
            url = params[0].toString();
            String service_request = params[1].toString();
            mode = service_request;
            idd = params[2].toString();
            cellNumber = params[3].toString();
            idNumber = params[4].toString();
            appId = params[5].toString();
            prefName = params[6].toString();
            appKey = params[7].toString();
            req.setIdNumber(idNumber);
            req.setPreferredName(prefName);
            req.setAppId(appId);
            req.setAppKey(appKey);
            // Device info combines the cell number and IDD with whatever ZeroPreferences gathers
            // for this activity, and goes into the request next to the ID, name, app id and public
            // key.
            req.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(cellNumber, idd, thisActivity));
            String messageJson = GsonHelper.customGson.toJson(req);
            Log.d(TAG, "Connecting to " + params[0].toString());
            HttpsURLConnection conn = null;
            StringBuilder response = new StringBuilder();
            try {
                URL obj = new URL(params[0].toString());

                conn = (HttpsURLConnection) obj.openConnection();
                //Set header values
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment", "android");
                // Wraps the platform default hostname verifier: the result is the default
                // decision, logged each time.
                conn.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV","HostNameVerifier! " + verified);
                    return verified;
                });

                conn.setRequestProperty("Content-Encoding", "gzip");

                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                // try-with-resources closes the GZIPOutputStream before toByteArray, which writes
                // the gzip trailer. Reading the bytes before closing would produce a truncated
                // body.
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(messageJson.trim().getBytes(StandardCharsets.UTF_8));
                }
                byte[] postData = zipped.toByteArray();
                int postDataLength = postData.length;
                // The length is the byte count of the gzipped trimmed UTF-8 JSON, as Content-Encoding
                // says, which is exactly what is written below.
                conn.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                // Timeouts of 20 seconds each for connecting and reading. A timeout surfaces as
                // SocketTimeoutException and is caught below.
                conn.setRequestMethod("POST");
                //20 seconds connect, read timeout
                conn.setConnectTimeout(20*1000);
                conn.setReadTimeout(20*1000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // The compressed bytes are written and flushed, and reading the response code then
                // waits for the server's reply.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.flush();

                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) //200
                {
                    // The reply is gunzipped only when the server labels it gzip. Any other or
                    // missing encoding is read as plain text.
                    Reader in;
                    //Check if response zipped or not!
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....1070");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(conn.getInputStream());
                    }

                    //Read data into buffer
                    int data;
                    // Reads one char at a time from the reader and appends it, so the whole body
                    // ends up in response before the stream is closed.
                    while ((data = in.read()) != -1) {
                        char theChar = (char) data;
                        response.append(theChar);
                    }

                    in.close(); //close data stream

                } else { //Response not OK

                    // A non-200 status becomes a SendOtpResponse with NETWORK_ERROR, serialized
                    // with the same Gson instance, so onPostExecute parses one shape. For example,
                    // 503 Service Unavailable gives the message "{581} [503] Service Unavailable".
                    SendOtpResponse resp = new SendOtpResponse(ErrorCode.NETWORK_ERROR,"");
                    resp.setErrorCodeMessage(String.format("{%s} [%s] %s", 581, conn.getResponseCode(), conn.getResponseMessage()));
                    response = new StringBuilder(GsonHelper.customGson.toJson(resp));
                }
                conn.disconnect(); //close the connection
            }
            catch (SocketTimeoutException e) { //Communication exception
                // SocketTimeoutException is a subclass of IOException, so it must be caught first
                // to get its own NETWORK_ERROR reply. Each failure path puts its own fixed number
                // in braces in the message.
                SendOtpResponse resp = new SendOtpResponse(ErrorCode.NETWORK_ERROR,"");
                resp.setErrorCodeMessage(String.format("{%s} %s",587,e.getLocalizedMessage()));
                response = new StringBuilder(GsonHelper.customGson.toJson(resp));
            }
            catch (IOException e) { //Please check your connection
                // Any other IOException, such as a failed connect or write, becomes an IO_ERROR
                // reply with the exception text, and the stack trace is printed.
                SendOtpResponse resp = new SendOtpResponse(ErrorCode.IO_ERROR,"");
                resp.setErrorCodeMessage(String.format("{%s} %s",591,e.getLocalizedMessage()));
                response = new StringBuilder(GsonHelper.customGson.toJson(resp));
                e.printStackTrace();
            }
            // Returns the server body on HTTP 200, or one of the synthesized error replies above.
            return response.toString();
        }

        @Override
        protected void onPostExecute(Object result) {
            String finalResult = result.toString();
            Log.d(TAG, finalResult);
            // Parses the text as a SendOtpResponse and branches on its error code, checking the
            // branches in order.
            SendOtpResponse res = GsonHelper.customGson.fromJson(finalResult, SendOtpResponse.class);
            // SUCCESS and MAX_OTP both open the OTP confirmation screen with the entered details,
            // the parsed reply and the request mode as the intent action.
            if (res.getErrorCode() == ErrorCode.SUCCESS.ordinal() || res.getErrorCode() == ErrorCode.MAX_OTP.ordinal()) {
                //Go to next page
                Intent confirmOtpIntent = new Intent(StartupActivity.thisActivity, ConfirmRegisterOTP.class);
                // CLEAR_TOP with NEW_TASK starts the confirmation screen from the static activity
                // reference, which is not itself changed by this call.
                confirmOtpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                confirmOtpIntent.putExtra("cellNumber", cellNumber);
                confirmOtpIntent.putExtra("preferredName", prefName);
                confirmOtpIntent.putExtra("idd", idd);
                confirmOtpIntent.putExtra("idNumber", idNumber);
                confirmOtpIntent.putExtra("response", res);
                confirmOtpIntent.putExtra("appId", appId);
                confirmOtpIntent.setAction(mode);

                StartupActivity.thisActivity.startActivity(confirmOtpIntent);
                // The mask stays up for 500 ms after the next screen is started, posted through
                // the ID field's handler. onResume also hides it if this screen comes back.
                StartupActivity.this.idNumber.postDelayed(() -> StartupActivity.loadingMask.setVisibility(View.GONE),500);

                //Store the sharedPreferences
                sharedPreferences.edit().putString("cert",res.getBackendKey()).apply();
                // The backend key from the reply was saved under cert just above and is logged
                // here.
                Log.e(TAG,res.getBackendKey());
            } else if (res.getErrorCode() == ErrorCode.PHONE_ALREADY_INUSE.ordinal()) {
                //Find phone number belong to which customer first
                Log.d(TAG, "Launching Pairdevice... device is already loaded/registered");
                // A phone number already in use opens PairDevice with the entered details, the
                // backend key, the user id from the reply and a fixed action.
                Intent startIntent = new Intent(StartupActivity.thisActivity, PairDevice.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("cellNumber", cellNumber)
                        .putExtra("idd", idd)
                        .putExtra("appId", appId)
                        .putExtra("cert", res.getBackendKey())
                        .putExtra("preferredName", prefName)
                        .putExtra("userId", res.getUserId())
                        .setAction("za.co.talderex.priviro.existing_new")
                        .putExtra("idNumber", idNumber);
                StartupActivity.thisActivity.startActivity(startIntent);
                StartupActivity.this.idNumber.postDelayed(() -> StartupActivity.loadingMask.setVisibility(View.GONE),500);
            } else if (res.getErrorCode() == ErrorCode.ID_NUMBER_ALREADY_IN_USE.getCode()) {
                // The server's message becomes the error and hint of the ID layout, with the same
                // shake and vibration used by the local checks.
                TextInputLayout parentInput = findViewById(R.id.edit_idnumber_layout);
                parentInput.setError(res.getErrorCodeMessage());
                parentInput.setHintTextColor(getResources().getColorStateList(R.color.floatinghinterrorcolor,getTheme()));
                parentInput.setHint(res.getErrorCodeMessage());
                parentInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));
                final Animation animationShake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                parentInput.startAnimation(animationShake);
                Vibrator vibrator;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    vibrator = ((VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
                } else {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //deprecation message is when the API is < 26, we are checking
                    vibrator.vibrate(VibrationEffect.createOneShot(200, 255));
                } else {
                    vibrator.vibrate(200); //deprecation message is when the API is < 26, we are checking
                }
                loadingMask.setVisibility(View.GONE);
            } else if (res.getErrorCode() == ErrorCode.POSSIBLE_INVALID_PHONE.getCode()) {
                // Same handling as above, but on the phone layout, and the server's message shown
                // as error and hint.
                TextInputLayout parentInput = findViewById(R.id.edit_phone_layout);
                parentInput.setError(res.getErrorCodeMessage());
                parentInput.setHintTextColor(getResources().getColorStateList(R.color.floatinghinterrorcolor,getTheme()));
                parentInput.setHint(res.getErrorCodeMessage());
                parentInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));
                final Animation animationShake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                parentInput.startAnimation(animationShake);
                Vibrator vibrator;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    vibrator = ((VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
                } else {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //deprecation message is when the API is < 26, we are checking
                    vibrator.vibrate(VibrationEffect.createOneShot(200, 255));
                } else {
                    vibrator.vibrate(200); //deprecation message is when the API is < 26, we are checking
                }
                loadingMask.setVisibility(View.GONE);
            } else if (res.getErrorCode() == ErrorCode.MINOR_NO_INVITE.ordinal()) {
                // Shows the MINOR_NO_INVITE HTML in a WebView dialog that cannot be cancelled; OK
                // closes the dialog and finishes this activity.
                android.app.AlertDialog.Builder bdx = new android.app.AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                WebView output = new WebView(StartupActivity.thisActivity);
                output.loadDataWithBaseURL(null, getResources().getString(R.string.MINOR_NO_INVITE), "text/html", "utf-8", null);
                output.setBackgroundColor(ContextCompat.getColor(StartupActivity.thisActivity,android.R.color.transparent));
                bdx.setCancelable(false)
                        .setView(output)
                        .setTitle("Minor registration")
                        .setNeutralButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            StartupActivity.thisActivity.finish();
                        }).show();

                loadingMask.setVisibility(View.GONE);
            } else {
                // Any other code shows the server message with the numeric code in brackets as a
                // long Toast and hides the mask.
                Log.i("ASYNCRESULT", res.getErrorCodeMessage() + ": " + res.getErrorCode());

                Toast.makeText(context,res.getErrorCodeMessage() + " (" + res.getErrorCode() + ")",Toast.LENGTH_LONG).show();
                loadingMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Watches one input field and clears its error styling as the user types. Only the three ids
     * in the switch are handled, and each maps to its own layout and default hint.
     */
    private class ClearErrors implements TextWatcher {

        private TextInputEditText control;
        private TextInputLayout parent;

        public ClearErrors(TextInputEditText control) {
            this.control = control;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Picks the layout and default hint for the watched field's id. The styling after the
            // switch then applies to that layout.
            switch(control.getId()) {
                case R.id.editPhone : {
                    parent = StartupActivity.this.findViewById(R.id.edit_phone_layout);
                    parent.setHint(StartupActivity.this.getResources().getText(R.string.pair_existingcustomer_cellno_hint));
                    break;
                }
                case R.id.editIDNumber : {
                    parent = StartupActivity.this.findViewById(R.id.edit_idnumber_layout);
                    parent.setHint(StartupActivity.this.getResources().getText(R.string.pair_existingcustomer_idno_hint));
                    break;
                }
                case R.id.editName : {
                    parent = StartupActivity.this.findViewById(R.id.edit_name_layout);
                    parent.setHint(StartupActivity.this.getResources().getText(R.string.pair_existingcustomer_preferredname_hint));
                    break;
                }
            }
            // Clearing the error and restoring the normal background and hint colour undoes what
            // the failed-validation and server-error branches set.
            parent.setError(null);
            parent.setBackground(ResourcesCompat.getDrawable(StartupActivity.this.getResources(), R.drawable.background_multiple_inputtexts, getTheme()));
            parent.setHintTextColor(getResources().getColorStateList(R.color.floatinghintcolor,getTheme()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Checks a 13-digit ID by checksum. Non-digits, too few characters or overflow throw inside
     * the try and give false. Example: "1234567890123" expects 8 as the last digit, so it fails,
     * while "1234567890128" passes.
     */
    private boolean isValidIDNumber(String idNumber) {
        Log.w(TAG, "ID Number: " + idNumber);
        boolean validIDNumber = false;
        try {
            if (!idNumber.isEmpty()) {
                // The lookahead splits before every character except the first, giving one string
                // per character with no empty leading piece.
                String[] idNumberWOSplitLength = idNumber.trim().split("(?!^)");
                Log.w(TAG, "ID Number length: " + idNumberWOSplitLength.length);

                //Lets process for valid dbo id number
                //Sum off odd places i.e: 1st digit + 3rd digit + 5th digit + ..
                String oddsString = "";
                int evensValue = 0;
                // The loop stops before the last character, the check digit. Digits at even
                // indexes are added up, and digits at odd indexes are joined into a string. For
                // "1234567890123": evens 1,3,5,7,9,1 sum to 26, and odds give "246802".
                for (int x = 0; x < idNumberWOSplitLength.length - 1; x++) {
                    Log.i(TAG, "ID digit: " + idNumberWOSplitLength[x]);
                    if (x % 2 > 0) { //odds
                        oddsString = oddsString + idNumberWOSplitLength[x];
                    } else {
                        evensValue += Integer.parseInt(idNumberWOSplitLength[x]); //get evens values
                    }
                }
                //We now have the odds in 1 string, 1 int for evens, and the checkDigit
                oddsString = String.valueOf(Integer.parseInt(oddsString) * 2); //Times 2 to the odds string

                // The doubled odd string is split into digits and summed. For example, 246802 × 2
                // = 493604, whose digits sum to 26, and adding the evens gives 52.
                String[] evenStr = oddsString.trim().split("(?!^)"); //Convert to string array now
                int evenCheck = 0;
                for (String val : evenStr) {
                    evenCheck += Integer.parseInt(val);
                }

                evenCheck = evenCheck + evensValue;
                String evensCheck = String.valueOf(evenCheck); //Convert to string for ease

                Log.e("IDCHECK", "evensCheck: " + evensCheck);

                // Drops the first character of the total and subtracts the rest from 10. For 52
                // that gives 10 − 2 = 8, for 40 it gives 10. A single-digit total leaves an empty
                // string, and parseInt then throws.
                String lastDigit = String.valueOf(10 - (Integer.parseInt(evensCheck.substring(1))));

                // A two-character result such as 10 keeps only its last character, so a total
                // ending in 0 expects check digit 0.
                if(lastDigit.length() == 2) lastDigit = lastDigit.substring(1);

                Log.e("IDCHECK", "lastDigit: " + lastDigit);
                Log.e("IDCHECK", "compare with: " + idNumberWOSplitLength[idNumberWOSplitLength.length - 1]);

                boolean isValidDBOID = true;

                // The ID is valid only when the computed digit matches the last character of the
                // input.
                isValidDBOID &= (lastDigit.equalsIgnoreCase(idNumberWOSplitLength[idNumberWOSplitLength.length - 1]));

                // These fields are only logged. Input shorter than 11 characters makes the
                // substring or index calls throw, and the catch then returns false.
                String dobi = idNumber.substring(0, 6); //6 POSITIONS
                String ZeroGender = Integer.parseInt(idNumberWOSplitLength[6]) < 5 ? "Female" : "Male";
                String seqno = idNumber.substring(7, 10);
                boolean saCit = Integer.parseInt(idNumberWOSplitLength[10]) == 0;
                Log.e("IDCHECK", "dobi: " + dobi);
                Log.e("IDCHECK", "ZeroGender: " + ZeroGender);
                Log.e("IDCHECK", "seqNo: " + seqno);
                Log.e("IDCHECK", "saCit: " + saCit);
                Log.e("IDCHECK", "Valid: " + isValidDBOID);

                Log.e(TAG, "dobFormat Length: " + getResources().getString(R.string.date_format).split("[-/]").length);
                Log.e("IDCHECK", "Valid: " + isValidDBOID);
                // The result depends only on the check digit. The birth-date, gender, sequence and
                // citizenship parts above do not affect it.
                return isValidDBOID;
            }
        } catch (Exception e) {
            // Any exception here, including parse errors from non-digit input, is printed, and the
            // method falls back to false.
            e.printStackTrace();
        }

        return validIDNumber;
    }

    /********************************************** HELPER METHODS - END *************************************************/
}
