/*
 * Drives the screen where a user enters a cellphone number, an ID number and a preferred name to
 * pair this device or register, and asks the backend to send a one-time PIN. onCreate wires the
 * fields, theme colours and environment label. onClick validates the ID check digit and the
 * number, checks the local user store for the number, then resolves the service URL and hands
 * eight positional values to the RequestOTP task. RequestOTP posts them as JSON over HTTPS, then
 * opens the OTP confirmation screen, opens device pairing, or marks the field at fault. The static
 * context, thisActivity, loadingMask and sharedPreferences fields are filled in onCreate and read
 * by the listeners and the inner classes, so onCreate must run first.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.CellphoneNumber;
import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.otp.SendOtpRequest;
import za.co.torbeto.phoenix.common.global.otp.SendOtpResponse;

public class PairRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int BottomToTop = 4;
    private static final int LeftToRight = 2;
    private static final int RightToLeft = 1;
    private static final int TopToBottom = 3;
    /**
     * Request code matched in onActivityResult for the phone-number hint result; its value differs
     * from PICK_CONTACT (1) and PLAY_SERVICES_RESOLUTION_REQUEST (9000), so the switch there can
     * tell the results apart.
     */
    private final int RESOLVE_HINT = 2;
    private static final String TAG = "PairRegisterActivity";
    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private int mDirection = TopToBottom;
    /**
     * Request code for a contact pick; onActivityResult reads the phone number of the picked row.
     */
    private static final int PICK_CONTACT = 1;
    private static final int DURATION = 45000;
    /**
     * Icon and title tints chosen in onCreate from the active theme and applied to the toolbar
     * drawables and title.
     */
    private int colorImgTint;
    private int colorTextTint;
    /**
     * Static so the RequestOTP task can read the network timeouts; it is assigned at the top of
     * onCreate, before any other use.
     */
    private static SharedPreferences sharedPreferences;
    private ImageView formImage;
    TypedArray flagArray;
    String[] countryArray, countryIDDs;
    /**
     * Touch-blocking overlay shown while the OTP request is in flight; onResume and each path that
     * stays on this screen hide it again.
     */
    public static RelativeLayout loadingMask;
    private Spinner countrySpinner;
    private TextInputEditText cellNo, idNumber, preferredName;
    /**
     * context and thisActivity are both set to this activity in onCreate and serve as the Context
     * for the listeners, RequestOTP and the helper classes.
     */
    public static Context context;
    public static PairRegisterActivity thisActivity;
    /**
     * Country entries built in onCreate from three parallel resource arrays; index i in each array
     * describes the same country.
     */
    private List<TypeOfCountry> countries;
    /**
     * First app signature hash from AppHashCalculator, sent with the OTP request and forwarded to
     * the next screen.
     */
    private String appId;

    /**
     * Sets the theme, inflates the layout, then wires the toolbar, input fields and their
     * listeners and works out the environment label. setTheme must come before setContentView,
     * because views take their styling when the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the theme choice, the timeouts and later RequestOTP all read it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Seeds both timeouts read by RequestOTP (connect from IO_TIMEOUT, read from
        // WRITE_TIMEOUT) with 15000 ms whenever the IO_DURATION key is absent.
        if (!sharedPreferences.contains("IO_DURATION")) {
            sharedPreferences.edit().putInt("IO_TIMEOUT", 15000).apply();
            sharedPreferences.edit().putInt("WRITE_TIMEOUT", 15000).apply();
        }

        // The theme key is written as LIGHT just before it is read, so the light style here and
        // the light toolbar colours below are the branches taken.
        sharedPreferences.edit().putString("theme", "LIGHT").apply();
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) setTheme(R.style.AppTheme_Light);
        else setTheme(R.style.AppTheme_Dark);

        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
        } else {
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
        }

        setContentView(R.layout.activity_startup);

        Toolbar startupToolbar = (Toolbar) findViewById(R.id.startup_toolbar);
        formImage = (ImageView) findViewById(R.id.form_background);
        loadingMask = (RelativeLayout) findViewById(R.id.loadingPanelOTP);

        // The static references are set here, before any listener that uses them can fire.
        context = this;
        thisActivity = this;
        setSupportActionBar(startupToolbar);

        /**
         * Google Hint API request for the device number
         */
        final HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        TextView mTitle = (TextView) startupToolbar.findViewById(R.id.toolbar_title);
        ImageView funcButton = (ImageView) startupToolbar.findViewById(R.id.func_button);

        // Both the action bar title and the custom title view get the same text; the custom view
        // is the one styled with the bundled bold font and the theme text colour.
        getSupportActionBar().setTitle("Pair/Register");
        mTitle.setText("Pair/Register");
        mTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        mTitle.setTextColor(colorTextTint);

        Drawable homeAsUp = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable ivForgotPin = ContextCompat.getDrawable(this, R.drawable.ic_validate_shield);

        // Each drawable is tinted with the theme icon colour before it is placed in the toolbar.
        DrawableCompat.wrap(homeAsUp);
        DrawableCompat.wrap(ivForgotPin);
        DrawableCompat.setTint(homeAsUp, colorImgTint);
        DrawableCompat.setTint(ivForgotPin, colorImgTint);

        getSupportActionBar().setHomeAsUpIndicator(homeAsUp);
        funcButton.setImageDrawable(ivForgotPin);

        // Taps on this label reach onClick, which acts only on the register button id.
        TextView btnCellNo = (TextView) findViewById(R.id.startup_cellNoTextview);

        btnCellNo.setOnClickListener(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Builds one TypeOfCountry per name. The flags and IDD arrays must be at least as long as
        // the names array, and each IDD entry must parse as an integer or Integer.valueOf throws.
        String[] countryNames = getResources().getStringArray(R.array.countries);
        TypedArray flags = getResources().obtainTypedArray(R.array.country_flags);
        String[] countryIDDs = getResources().getStringArray(R.array.country_idds);
        countries = new ArrayList<>();

        for (int i = 0; i < countryNames.length; i++) {
            TypeOfCountry toc = new TypeOfCountry();
            toc.setCountryText(countryNames[i]);
            // getResourceId falls back to 0 when the index holds no resource.
            toc.setFlagResourceID(flags.getResourceId(i, 0));
            toc.setIdd(Integer.valueOf(countryIDDs[i]));
            countries.add(toc);

            int countryIDD = toc.getIdd();
        }

        Log.i(TAG, "Init CountryFlagOnlyAdapter");
        CountryFlagOnlyAdapter cfoa = new CountryFlagOnlyAdapter(context, R.layout.layout_country_spinner, countries);

        cellNo = (TextInputEditText) findViewById(R.id.editPhone);
        idNumber = (TextInputEditText) findViewById(R.id.editIDNumber);

        // get(0) throws if AppHashCalculator returns an empty list, so at least one signature hash
        // is needed here.
        appId = new AppHashCalculator(thisActivity).getAppSignatures().get(0);

        preferredName = (TextInputEditText) findViewById(R.id.editName);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(this);

        // Pressing Done on the keyboard submits through the same onClick path as the button.
        // Returning false leaves the action unconsumed, so the default handling still runs.
        cellNo.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnRegister.performClick();
            }
            return false;
        });

        idNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnRegister.performClick();
            }
            return false;
        });

        preferredName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnRegister.performClick();
            }
            return false;
        });

        /**
         * Check if this cellphone number is already on device
         */
        cellNo.setOnFocusChangeListener((v, hasFocus) -> {
            // Runs only when the cell field loses focus. Unlike onClick, this lookup passes the
            // field text as typed with IDD 27, without normalizeNumber.
            if (!hasFocus){

                Log.w(TAG, "Inside OnFocusChanged");

                // The install id keys the local user store; the data source is opened for this one
                // check and closed at the end of this branch.
                final String macID = new UniqueInstallID().id(thisActivity);
                UserDataSource userDataSource = new UserDataSource(thisActivity, macID);
                CellphoneNumber cpn = new CellphoneNumber(27, cellNo.getText().toString());
                int countCP = userDataSource.count(cpn);

                // A match only marks the field and warns; it does not clear the text or stop
                // further typing.
                if (countCP > 0){

                    TextInputLayout editCell = (TextInputLayout) findViewById(R.id.edit_phone_layout);
                    editCell.setError("Already on device");

                    // The hint colour and background switch to their error versions; ClearErrors
                    // switches them back on the next edit.
                    ColorStateList csl = getResources().getColorStateList(R.color.floatinghinterrorcolor, getTheme());
                    editCell.setHintTextColor(csl);
                    editCell.setHint("Already on device");
                    editCell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));

                    Animation shake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                    editCell.startAnimation(shake);
                    Vibrator vibratorReg;
                    // VibratorManager exists from Android 12 (S); older releases get the vibrator
                    // directly from the system service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        vibratorReg = vibratorManager.getDefaultVibrator();
                    } else {
                        vibratorReg = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }

                    // One-shot effects need Android 8 (O). Both paths vibrate for 200 ms; the
                    // newer call also sets amplitude 255, the maximum.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int amplitude = 255;
                        vibratorReg.vibrate(VibrationEffect.createOneShot(200, amplitude));
                    } else {
                        vibratorReg.vibrate(200);
                    }

                    // Orange snackbar with white Roboto text, centred vertically with small
                    // margins; the cast requires the snackbar view's layout params to be
                    // FrameLayout params.
                    Snackbar snackbar = Snackbar.make(editCell, "Number already registered on device", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(10,10,10,0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView tvSnack = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tvSnack.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbar.show();
                }

                userDataSource.close();
            }
        });

        // Each field gets its own watcher, so typing clears only that field's error look.
        cellNo.addTextChangedListener(new ClearErrors(cellNo));
        idNumber.addTextChangedListener(new ClearErrors(idNumber));
        preferredName.addTextChangedListener(new ClearErrors(preferredName));

        TextView appVersion = (TextView) findViewById(R.id.appVersion);
        PackageManager manager = getPackageManager();

        // A missing package name only prints the trace and leaves the version label unchanged.
        try {
            appVersion.setText(manager.getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The screen starts with the soft keyboard hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cellNo.getWindowToken(), 0);
        // Index-keyed map from each environment name to its URL, filled from two parallel arrays;
        // the endpoints array must be at least as long as the names array.
        SparseArray<String> urls = new SparseArray<>();

        String[] urlNames = getResources().getStringArray(R.array.url_names);
        String[] urlValues = getResources().getStringArray(R.array.url_endpoints);

        // mainURL is read before MAIN_URL is overwritten with the production URL below, so the
        // label matches the previously stored URL while later requests read the production one.
        String mainURL = sharedPreferences.getString("MAIN_URL", "");
        String urlName = sharedPreferences.getString("URL_NAME", "");

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        sharedPreferences.edit().putString("MAIN_URL", getResources().getString(R.string.service_prodURL)).apply();
        findViewById(R.id.environment).setVisibility(View.GONE);
        // Logs whatever value the remote config instance currently holds; nothing here fetches or
        // activates config.
        Log.w("PairRegisterActivity", String.format("Latest version: %s", remoteConfig.getLong("latest_version_prod")));
        findViewById(R.id.changeURL).setVisibility(View.GONE);

        for (int i = 0; i < urlNames.length; i++) {
            // The dev custom entry prefers a non-empty CUSTOM_URL preference over its resource
            // value.
            if (urlNames[i].equals("Custom - For Dev Only")) {
                if (sharedPreferences.getString("CUSTOM_URL", "").length() > 0)
                    urls.put(i, sharedPreferences.getString("CUSTOM_URL", ""));
                else
                    urls.put(i, urlValues[i]);
            } else {
                urls.put(i, urlValues[i]);
            }
        }

        // Keys run from 0 to size-1 with no gaps, so get(i) is defined for each i. The label is
        // the first word of the matching name, lower-cased: a name such as "Production Server"
        // gives "production". Only the first match is used.
        for (int i = 0; i < urls.size(); i++) {
            if (urls.get(i).equals(mainURL)) {
                ((TextView) findViewById(R.id.environment)).setText(urlNames[i].split("\\s")[0].toLowerCase());
                break;
            }
        }

        // A non-empty stored URL_NAME overrides the label taken from the URL match.
        if (urlName.length() > 0) {
            String str = urlName.split("\\s")[0].toLowerCase();
            ((TextView) findViewById(R.id.environment)).setText(str);
        }
    }

    /**
     * Back goes to LoginActivity and finishes this screen when the local store already holds at
     * least one user; with no users the default back behaviour applies. The data source is closed
     * before either branch runs.
     */
    @Override
    public void onBackPressed() {
        Log.w(TAG, "Back pressed");
        final String macID = new UniqueInstallID().id(thisActivity);
        UserDataSource uds = new UserDataSource(thisActivity, macID);
        List<TypeOfUser> existingUsers = uds.getAll();
        uds.close();

        if (existingUsers.size() > 0) {
            Intent intent = new Intent(thisActivity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both the app's own home id and the platform home id route through onBackPressed; false is
     * returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.home:
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }

    /**
     * Hides the loading overlay each time the screen comes to the foreground, so a mask left from
     * an earlier request does not keep blocking touches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.loadingPanelOTP);
        rl.setVisibility(View.GONE);
    }

    /**
     * Every touch or key event stamps the current time into the idle trackers of AccountsActivity
     * and LocationService.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();

        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Keeps only the digits of a number, drops a leading 27 IDD and makes sure it starts with 0
     */
    private String normalizeNumber(String number) {
        // Only the 27 prefix is recognised; no country selection plays a part. Example: "+27 82
        // 123 4567" keeps the digits "27821234567", loses the leading 27 to give "821234567", then
        // gains a 0 to give "0821234567".
        String cNo = String.valueOf(27);
        String[] tempCNo = new String[0];

        // The input is split into single-character pieces and the first element of the split array
        // is skipped; empty input leaves the array empty.
        if (number.length() > 0)
            tempCNo = Arrays.copyOfRange(number.split(""), 1, number.split("").length);

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < tempCNo.length; i++) {
            // Spaces, '+', dashes and brackets fail isDigitsOnly and are dropped; an empty piece
            // passes but appends nothing.
            if (TextUtils.isDigitsOnly(tempCNo[i])) {
                builder.append(tempCNo[i]);
            }
        }

        number = builder.toString();

        // Any digit string that starts with 27 loses those two digits, whether or not they were a
        // dialling code.
        if (number.startsWith(cNo))
            number = number.substring(cNo.length(), number.length());

        // Empty input comes out as "0".
        if (!number.startsWith("0"))
            number = "0" + number;

        return number;
    }

    /**
     * Checks the control digit of an ID number and logs its parts
     */
    private boolean isValidIDNumber(String input) {
        // Any exception below leaves this false: a non-digit character, fewer than 11 characters,
        // or input too short to give any odd-position digits.
        boolean valid = false;

        try {
            if (!input.isEmpty()) {
                // Splits at every position except the start, giving one string per character of
                // the trimmed input.
                String[] converted = input.trim().split("(?!^)");
                String evensCheck;
                int evenCheckTemp = 0;
                String alterEvenCheck = "";
                String doubled = "";
                int firstEvenSum = 0;
                int lastDigit;     // The last digit is the check or control digit

                // The last character is left out because it is the digit being checked. Characters
                // at even positions are summed; those at odd positions are joined into one number
                // string.
                for (int i = 0; i < converted.length - 1; i++) {
                    Log.i(TAG, "ID digit: " + converted[i]);

                    if (i % 2 > 0) {
                        alterEvenCheck += converted[i];
                    } else {
                        firstEvenSum += Integer.parseInt(converted[i]);
                    }
                }

                // The joined odd-position digits are doubled as one integer and the digits of the
                // product summed. For "1234567890128": even positions 1,3,5,7,9,1 sum to 26; odd
                // positions form 246802, doubled 493604, whose digits sum to 26; the total is 52.
                // A joined string too large for an int makes parseInt throw.
                doubled = String.valueOf(Integer.parseInt(alterEvenCheck) * 2).trim();

                for (String value : doubled.split("(?!^)")) {
                    evenCheckTemp += Integer.parseInt(value);
                }

                evensCheck = String.valueOf(evenCheckTemp + firstEvenSum);
                Log.e("IDCHECK", "evensCheck: " + evensCheck);

                // Takes every character of the total after the first, so a total of 52 gives 10 -
                // 2 = 8, matching the final 8 of the example. A single-digit total leaves an empty
                // string, parseInt throws and the method returns false.
                lastDigit = 10 - Integer.parseInt(evensCheck.substring(1));

                String strLastDigit = String.valueOf(lastDigit);

                // A total ending in 0 gives 10; keeping only the last character turns that into 0.
                if (strLastDigit.length()==2){
                    strLastDigit = strLastDigit.substring(1);
                }

                Log.e("IDCHECK", "lastDigit: " + strLastDigit);
                Log.e("IDCHECK", "compare with: " + converted[converted.length-1]);

                boolean checkDigitValid = strLastDigit.equalsIgnoreCase(converted[converted.length-1]);

                // These log lines read fixed positions and need at least 11 characters; shorter
                // input throws here and the method returns false even when the check digit
                // matched.
                Log.e("IDCHECK", "dobi: " + input.substring(0, 6));
                Log.e("IDCHECK", "ZeroGender: " + (Integer.parseInt(converted[6]) < 5 ? "Female" : "Male"));
                Log.e("IDCHECK", "seqNo: " + input.substring(7, 10));
                // Zero is SA Citizen
                Log.e("IDCHECK", "saCit: " + (Integer.parseInt(converted[10]) == 0));
                Log.e("IDCHECK", "Valid: " + checkDigitValid);
                Log.e("PairRegisterActivity", "dobFormat Length: " + getResources().getString(R.string.date_format).split("[-/]").length);
                return checkDigitValid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * Classifies the active network by transport, tested in the order ethernet, Wi-Fi, cellular,
     * so a network with several transports gets the first match. Anything else, including null
     * capabilities, gives 0, which onClick treats as offline.
     */
    public static int isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = 0; // Returns connection type. 0: none; 1: mobile data; 2: wifi; 3: ethernet

        if (connectivityManager != null) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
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
     * Returns true only when Play services report SUCCESS. A resolvable problem shows the system
     * dialog; an unresolvable one finishes this activity. Both failures return false, and onClick
     * then just hides the overlay.
     */
    private boolean checkPlayServices(){
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Requests an OTP for registration, after checking the local database for the number
     */
    @Override
    public void onClick(final View v) {

        // Only the register button is handled; clicks from any other view end here with no action.
        if (v.getId() == R.id.btnRegister) {

            // The ID check digit is tested first; a failure skips every other check and marks only
            // the ID field.
            if (this.isValidIDNumber(idNumber.getText().toString())){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                Log.w("STARTUP", "User wants to Register");

                // The number must be longer than nine characters and start with 0, as typed; "082
                // 123 4567" passes, while "+27821234567" does not. No other characters are checked
                // here.
                if (cellNo.getText().toString().length() > 9 &&
                        cellNo.getText().toString().startsWith("0") &&
                        isValidIDNumber(idNumber.getText().toString())) {

                    // Holds the field text as typed; the request sends it unchanged, and
                    // normalizeNumber is applied only for the local lookup below.
                    final String normalizedNumber = cellNo.getText().toString().substring(0);
                    final String inputIDNumber = idNumber.getText().toString();

                    final String macID = new UniqueInstallID().id(thisActivity);
                    // Opened here and closed after the name check, on every path through this
                    // block.
                    UserDataSource ds = new UserDataSource(thisActivity, macID);

                    // good2go gathers the local checks; any failure keeps the overlay hidden and
                    // sends nothing.
                    boolean good2go = true;
                    // The lookup uses IDD 27 and the normalized form, so "082 123 4567" is looked
                    // up as "0821234567".
                    int numbersFound = ds.count(new CellphoneNumber(
                            Integer.parseInt(String.valueOf(27)),
                            normalizeNumber(normalizedNumber)
                    ));

                    // A number already in the local store stops the request.
                    if (numbersFound > 0){
                        good2go = false;
                        TextInputLayout editCell = (TextInputLayout) findViewById(R.id.edit_phone_layout);
                        editCell.setError("Already registered");

                        ColorStateList csl = getResources().getColorStateList(R.color.floatinghinterrorcolor, getTheme());
                        editCell.setHintTextColor(csl);
                        editCell.setHint("Already registered");
                        editCell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));

                        Animation shake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                        editCell.startAnimation(shake);
                        Vibrator vibratorReg;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                            vibratorReg = vibratorManager.getDefaultVibrator();
                        } else {
                            vibratorReg = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int amplitude = 255;
                            vibratorReg.vibrate(VibrationEffect.createOneShot(200, amplitude));
                        } else {
                            vibratorReg.vibrate(200);
                        }

                        Snackbar snackbar = Snackbar.make(editCell, "Number already registered on device", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.setMargins(10,10,10,0);
                        snackbar.getView().setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        TextView tvSnack = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        tvSnack.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                        snackbar.show();
                    }

                    // The name is checked only when the number passed, so at most one of these two
                    // fields is flagged per click.
                    if (preferredName.getText().toString().isEmpty() && good2go){
                        TextInputLayout editName = (TextInputLayout) findViewById(R.id.edit_name_layout);
                        editName.setError("Input required!");

                        ColorStateList csl = getResources().getColorStateList(R.color.floatinghinterrorcolor, getTheme());
                        editName.setHintTextColor(csl);
                        editName.setHint("Input required!");
                        editName.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));

                        Animation shake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                        editName.startAnimation(shake);
                        Vibrator vibratorReg;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                            vibratorReg = vibratorManager.getDefaultVibrator();
                        } else {
                            vibratorReg = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int amplitude = 255;
                            vibratorReg.vibrate(VibrationEffect.createOneShot(200, amplitude));
                        } else {
                            vibratorReg.vibrate(200);
                        }

                        good2go = false;
                    }

                    ds.close();

                    // The overlay swallows every touch until onResume, a failure branch below, or
                    // the error handling in RequestOTP hides it.
                    if (good2go) {
                        loadingMask = (RelativeLayout) findViewById(R.id.loadingPanelOTP);
                        loadingMask.setVisibility(View.VISIBLE);
                        loadingMask.setOnTouchListener((view, motionEvent) -> true);


                        // The request goes out only when online, Play services are usable and
                        // neither edit text carries an error set with setError. checkPlayServices
                        // has already shown its dialog or finished the activity when it returns
                        // false.
                        if (isConnectedToInternet(thisActivity) > 0 && this.checkPlayServices()
                                && cellNo.getError() == null && preferredName.getError() == null) {
                            String mainUrl;

                            // An empty MAIN_URL falls back to the base URL resource.
                            if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                                mainUrl = sharedPreferences.getString("MAIN_URL", "");
                            } else {
                                mainUrl = getResources().getString(R.string.service_baseURL);
                            }

                            // The stored URL is mapped to a service URL by a marker it contains;
                            // the first marker found in this order wins, and a URL with none is
                            // used as it stands.
                            if (mainUrl.toLowerCase().contains("dev02.")) {
                                mainUrl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                            } else if (mainUrl.toLowerCase().contains("api-qa.")) {
                                mainUrl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                            } else if (mainUrl.toLowerCase().contains("api.")) {
                                mainUrl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                            } else if (mainUrl.toLowerCase().contains("int01.")) {
                                mainUrl = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                            }


                            // The OTP endpoint path is appended to the chosen base URL.
                            String urlStr = mainUrl + getResources().getString(R.string.fstOTPOnPhoenixRequest);
                            String baseCert = "";
                            // java.util.Base64 needs Android 8 (O); both branches yield the same
                            // single-line Base64 text of the public key stored under the alias
                            // "bzero".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                baseCert = Base64.getEncoder().encodeToString(CertKeyPairGenerator.getPublicKey("bzero").getEncoded());
                            else
                                baseCert = android.util.Base64.encodeToString(CertKeyPairGenerator.getPublicKey("bzero").getEncoded(), android.util.Base64.NO_WRAP);

                            // Order matters: startInBackground reads these by position as URL,
                            // mode, IDD, number, ID number, app id, preferred name and key. The
                            // mode string later becomes the action of the OTP screen intent.
                            Object[] bundle = new Object[]{urlStr, "za.co.talderex.pairnewcustomer", String.valueOf(27), normalizedNumber, inputIDNumber, appId, preferredName.getText().toString(), baseCert};

                            RequestOTP requestOTP = new RequestOTP(thisActivity);
                            requestOTP.execute(bundle);
                        } else if (isConnectedToInternet(thisActivity) == 0) {
                            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            loadingMask.setVisibility(View.GONE);
                        } else {
                            loadingMask.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The number failed the length or leading-0 rule. The error goes on the edit
                    // text itself, which is what the cellNo.getError() test in the request check
                    // reads.
                    TextInputLayout editCell = (TextInputLayout) findViewById(R.id.edit_phone_layout);
                    cellNo.setError("Invalid input");

                    ColorStateList csl = getResources().getColorStateList(R.color.floatinghinterrorcolor, getTheme());
                    editCell.setHintTextColor(csl);
                    editCell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));

                    Animation shake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                    editCell.startAnimation(shake);
                    Vibrator vibratorReg;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        vibratorReg = vibratorManager.getDefaultVibrator();
                    } else {
                        vibratorReg = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int amplitude = 255;
                        vibratorReg.vibrate(VibrationEffect.createOneShot(200, amplitude));
                    } else {
                        vibratorReg.vibrate(200);
                    }
                }

            } else {
                // The ID failure enables the layout's error state and replaces its hint;
                // ClearErrors restores the hint once the ID text changes.
                TextInputLayout editID = (TextInputLayout) findViewById(R.id.edit_idnumber_layout);
                editID.setErrorEnabled(true);

                ColorStateList csl = getResources().getColorStateList(R.color.floatinghinterrorcolor, getTheme());
                editID.setHintTextColor(csl);
                editID.setHint("Invalid input!");
                editID.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));

                Animation shake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                editID.startAnimation(shake);
                Vibrator vibratorReg;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    vibratorReg = vibratorManager.getDefaultVibrator();
                } else {
                    vibratorReg = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int amplitude = 255;
                    vibratorReg.vibrate(VibrationEffect.createOneShot(200, amplitude));
                } else {
                    vibratorReg.vibrate(200);
                }
            }
        }
    }

    /**
     * Acts only on RESULT_OK. A picked contact or a hint credential fills the cell field through
     * normalizeNumber, so the field shows a 0-prefixed local number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ACTIVITY", "ResultCode: " + resultCode + " RequestCode: " + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_CONTACT:
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

                    // Only the phone number column is queried; the cursor is closed whether or not
                    // it had a row.
                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String msisdn = c.getString(column);
                        cellNo.setText(normalizeNumber(msisdn));
                    }
                    if (c != null)
                        c.close();
                    break;
                case RESOLVE_HINT:
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);

                    // An empty credential id leaves the field untouched.
                    if(credential.getId().length()>0)
                        cellNo.setText(normalizeNumber(credential.getId()));

                    break;

            }
        }
    }

    /**
     * Posts the OTP request built from the bundle and turns the reply into the next screen or a
     * field error. The fields keep the bundle values because onPostExecute forwards them as intent
     * extras.
     */
    private class RequestOTP extends BackgroundTask {
        String mode, urlStr, idd, cellNumber, id, appKey, appId, prefName;
        final String TAG = "REQUESTOTPCLASS";
        SendOtpRequest req = new SendOtpRequest();

        public RequestOTP(Context context) {
            super(context);
        }

        /**
         * Returns the reply body as a StringBuilder. A non-200 status or an IO failure becomes a
         * serialized LoginResponse with NETWORK_ERROR instead of an exception, so the result is
         * JSON text in every case.
         */
        @Override
        protected Object startInBackground(Object... params) {
            // Positions match the bundle built in onClick; index 7 is the Base64 public key, sent
            // as the app key.
            urlStr = params[0].toString();
            this.mode = params[1].toString();
            this.idd = params[2].toString();
            this.cellNumber = params[3].toString();
            this.id = params[4].toString();
            this.appId = params[5].toString();
            this.prefName = params[6].toString();
            this.appKey = params[7].toString();

            req.setAppKey(this.appKey);
            req.setIdNumber(this.id);
            req.setPreferredName(this.prefName);
            req.setAppId(this.appId);
            req.setAppKey(this.appKey);
            // The device info combines the number and IDD with details gathered by
            // ZeroPreferences.
            req.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(this.cellNumber, this.idd, thisActivity));

            // The body is the request serialized with the shared Gson instance.
            String params2Send = GsonHelper.customGson.toJson(req);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StringBuilder response = new StringBuilder();
            Log.v(TAG, "Connecting to: " + urlStr);
            Log.i(TAG, "Submitting: " + params2Send);

            try {
                URL url = new URL(urlStr);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                // Delegates to the platform default verifier and only logs its verdict, so the
                // outcome is the default one.
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                connection.setRequestProperty("Content-Encoding", "gzip");
                // The length counts UTF-8 bytes, which is exactly what is written below, not the
                // character count.
                connection.setRequestProperty("Content-Length", String.valueOf(params2Send.getBytes(StandardCharsets.UTF_8).length));
                connection.setRequestMethod("POST");
                // Connect and read timeouts come from the preferences seeded in onCreate, 15000 ms
                // when absent.
                connection.setConnectTimeout(sharedPreferences.getInt("IO_TIMEOUT", 15000));
                connection.setReadTimeout(sharedPreferences.getInt("WRITE_TIMEOUT", 15000));
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();


                // The body is written and the stream closed before getResponseCode, which waits
                // for the reply.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(params2Send.getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                int HttpResult = connection.getResponseCode();

                if (HttpResult == HttpsURLConnection.HTTP_OK) {
                    Reader rd;

                    // Decompresses only when the server labels its reply gzip; either way the
                    // reader uses the platform default charset.
                    if ("gzip".equals(connection.getContentEncoding())) {
                        rd = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        rd = new InputStreamReader(connection.getInputStream());
                    }

                    int c;

                    // Reads one char at a time until end of stream.
                    while ((c = rd.read()) != -1) {
                        response.append((char) c);
                    }

                    rd.close();

                    System.out.println("--------------------------------------------AFTER_SUBMIT--------------------------------------------");
                    System.out.println(response + "");
                } else {
                    // A non-200 status becomes an error object whose message carries the code and
                    // reason, for example "[500] Internal Server Error".
                    LoginResponse loginResponse = new LoginResponse();
                    loginResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    loginResponse.setErrorCodeMessage(String.format("[%s] %s", HttpResult, connection.getResponseMessage()));

                    response = new StringBuilder(GsonHelper.customGson.toJson(loginResponse));
                }
            } catch (org.apache.http.conn.HttpHostConnectException ce) {
                LoginResponse loginResponse = new LoginResponse();
                loginResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                loginResponse.setErrorCodeMessage(String.format("[%s] %s", 0x0317, ce.getLocalizedMessage()));
                response = new StringBuilder(GsonHelper.customGson.toJson(loginResponse));
            } catch (IOException e) {
                LoginResponse loginResponse = new LoginResponse();
                loginResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                loginResponse.setErrorCodeMessage(String.format("[%s] %s", 0x031D, e.getLocalizedMessage()));
                response = new StringBuilder(GsonHelper.customGson.toJson(loginResponse));
            }

            return response;
        }

        /**
         * Compares the reply's numeric error code against ErrorCode ordinals, so the backend's
         * numbers must follow the enum's declaration order. SUCCESS and MAX_OTP both lead to the
         * OTP screen and PHONE_ALREADY_INUSE leads to pairing; any other code keeps the user here.
         */
        @Override
        protected void onPostExecute(Object responseFromServer) {
            String response = responseFromServer.toString();
            Log.e("RequestOTP", response);

            SendOtpResponse responseOTP;

            responseOTP = GsonHelper.customGson.fromJson(response, SendOtpResponse.class);

            if (responseOTP.getErrorCode() == ErrorCode.SUCCESS.ordinal() || responseOTP.getErrorCode() == ErrorCode.MAX_OTP.ordinal()) {

                Intent nextInt = new Intent(thisActivity, ConfirmRegisterOTP.class);
                // The backend key is saved under "cert" before this screen finishes.
                sharedPreferences.edit().putString("cert", responseOTP.getBackendKey()).apply();

                // FLAG_ACTIVITY_NEW_TASK together with finish() leaves this screen off the back
                // stack; the action is the mode value from the bundle.
                nextInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("cellNumber", cellNumber)
                        .putExtra("preferredName", prefName)
                        .putExtra("idd", idd)
                        .putExtra("idNumber", id)
                        .putExtra("response", responseOTP)
                        .putExtra("appId",appId)
                        .setAction(mode);

                thisActivity.startActivity(nextInt);
                thisActivity.finish();
            } else {

                // The number is already in use, so pairing is offered instead, with the backend
                // key and user id passed as extras.
                if (responseOTP.getErrorCode() == ErrorCode.PHONE_ALREADY_INUSE.ordinal()) {
                    Log.d(TAG, "Launching Pairdevice... device is already loaded/registered");
                    Intent intent = new Intent(thisActivity, PairDevice.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("cellNumber", cellNumber)
                            .putExtra("idd", idd)
                            .putExtra("appId", appId)
                            .putExtra("cert", responseOTP.getBackendKey())
                            .putExtra("preferredName", prefName)
                            .putExtra("userId", responseOTP.getUserId())
                            .setAction("za.co.talderex.priviro.existing_new")
                            .putExtra("idNumber", id);

                    thisActivity.startActivity(intent);
                    thisActivity.finish();
                } else if (responseOTP.getErrorCode() == ErrorCode.ID_NUMBER_ALREADY_IN_USE.ordinal()) {

                    // The server message becomes both the error and the hint of the ID field, and
                    // focus then moves to the cell field.
                    TextInputLayout editIDNumber = (TextInputLayout) findViewById(R.id.edit_idnumber_layout);
                    editIDNumber.setError(responseOTP.getErrorCodeMessage());

                    ColorStateList csl = getResources().getColorStateList(R.color.floatinghinterrorcolor, getTheme());
                    editIDNumber.setHintTextColor(csl);
                    editIDNumber.setHint(responseOTP.getErrorCodeMessage());
                    editIDNumber.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));

                    Animation shake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                    editIDNumber.startAnimation(shake);
                    Vibrator vibratorReg;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        vibratorReg = vibratorManager.getDefaultVibrator();
                    } else {
                        vibratorReg = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int amplitude = 255;
                        vibratorReg.vibrate(VibrationEffect.createOneShot(200, amplitude));
                    } else {
                        vibratorReg.vibrate(200);
                    }

                    cellNo.requestFocus();

                    // The overlay is hidden only on the paths that stay on this screen; the two
                    // navigation paths finish the activity instead.
                    loadingMask.setVisibility(View.GONE);
                } else if (responseOTP.getErrorCode() == ErrorCode.POSSIBLE_INVALID_PHONE.ordinal()) {
                    // The server message becomes both the error and the hint of the phone field.
                    TextInputLayout editPhone = (TextInputLayout) findViewById(R.id.edit_phone_layout);
                    editPhone.setError(responseOTP.getErrorCodeMessage());

                    ColorStateList csl = getResources().getColorStateList(R.color.floatinghinterrorcolor, getTheme());
                    editPhone.setHintTextColor(csl);
                    editPhone.setHint(responseOTP.getErrorCodeMessage());
                    editPhone.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts_error, getTheme()));

                    Animation shake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                    editPhone.startAnimation(shake);
                    Vibrator vibratorReg;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        vibratorReg = vibratorManager.getDefaultVibrator();
                    } else {
                        vibratorReg = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int amplitude = 255;
                        vibratorReg.vibrate(VibrationEffect.createOneShot(200, amplitude));
                    } else {
                        vibratorReg.vibrate(200);
                    }

                    cellNo.requestFocus();

                    loadingMask.setVisibility(View.GONE);
                } else {
                    // Any other code shows the server message in a centred snackbar anchored on
                    // the cell field.
                    Log.i("ASYNCRESULT", responseOTP.getErrorCodeMessage() + ": " + responseOTP.getErrorCode());
                    loadingMask.setVisibility(View.GONE);
                    String thisText = responseOTP.getErrorCodeMessage();

                    Snackbar snackbar = Snackbar.make(cellNo, thisText, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(PairRegisterActivity.context, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    params.setMargins(10,10,10,0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    TextView tvSnack = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tvSnack.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbar.show();
                }
            }
        }
    }

    /**
     * Restores a field's normal look as soon as its text changes: default hint, no error, normal
     * background and hint colour.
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
            // parent is chosen from the watched control's id; each of the three fields wired in
            // onCreate hits a case, so parent is set before it is used.
            switch (control.getId()){
                case R.id.editPhone:
                    parent = (TextInputLayout) findViewById(R.id.edit_phone_layout);
                    parent.setHint(getResources().getText(R.string.pair_existingcustomer_cellno_hint));

                    break;
                case R.id.editIDNumber:
                    parent = (TextInputLayout) findViewById(R.id.edit_idnumber_layout);
                    parent.setHint(getResources().getText(R.string.pair_existingcustomer_idno_hint));

                    break;
                case R.id.editName:
                    parent = (TextInputLayout) findViewById(R.id.edit_name_layout);
                    parent.setHint(getResources().getText(R.string.pair_existingcustomer_preferredname_hint));
                    break;
            }

            // Clears the layout's error, undoing the error and hint changes made by onClick and
            // RequestOTP.
            parent.setError(null);
            parent.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background_multiple_inputtexts, getTheme()));
            ColorStateList csl = getResources().getColorStateList(R.color.floatinghintcolor, getTheme());
            parent.setHintTextColor(csl);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
