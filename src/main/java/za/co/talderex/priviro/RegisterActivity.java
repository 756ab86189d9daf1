/*
 * Runs a multi-page customer sign-up inside one activity. The toolbar's single submit button
 * validates the page on screen and then moves on. NewCustomerFragment0 to 7 are swapped into
 * content_frame, and the static currentFragment holds the layout id of the page in view. One
 * RegistrationRequest is shared with the fragments through SharedRegisterUserViewModel and saved
 * as JSON under MAIN_REG_POJO in the default preferences, so an unfinished sign-up resumes with
 * the earlier answers. Page 2 checks that the e-mail is unique, page 3a starts a background
 * details post, page 5 encrypts the app PIN and posts the request with its image files, and page 6
 * confirms the terms. Fragments and helpers reach the activity through getInstance and static
 * views, so onCreate must have run before any of them is used.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.RegistrationDocument;
import za.co.talderex.priviro.types.SharedRegisterUserViewModel;
import za.co.torbeto.phoenix.common.external.pojo.registration.LexisNexisRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegisterConfirmRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegisterConfirmResponse;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationDocuments;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationResponse;
import za.co.torbeto.phoenix.common.external.pojo.user.CheckEmailRequest;
import za.co.torbeto.phoenix.common.external.pojo.user.CheckEmailResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.fee.enums.PostingFeeType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Acts as the click listener for submitButton and as the TaskRunner callback for the Callable
 * tasks below, whose return values arrive in onComplete.
 */
public class RegisterActivity extends AppCompatActivity
        implements View.OnClickListener, TaskRunner.Callback<Object>
{
    /**
     * Holds the result of the last validate call. Each call resets it to true and any failed check
     * lowers it, so it only describes the page most recently checked.
     */
    boolean validated = false;
    /**
     * Working copy of the registration. The view-model observer in onCreate replaces it with each
     * new value, and edits made here are pushed back with model.select so the fragments see them.
     */
    private RegistrationRequest request;
    private String TAG = "REGISTER";

    /**
     * Default preferences, assigned in onCreate. They are static so the inner tasks can read keys
     * such as MAIN_URL, cert, USER_ID, IDD, CELL_NUMBER and expiryDate without a context.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * These progress and overlay views are shared with the fragments and looked up in onCreate.
     * While screenMask is visible it consumes every touch, so each path that shows it has to hide
     * it again when it ends without moving on, or the form stays blocked.
     */
    static TextView progressMessage;
    static ProgressBar progressBar;
    static RelativeLayout screenMask;
    /**
     * The one toolbar button used on every page. Page changes, validate on page 5 and
     * onBackPressed all rewrite its text, colour and enabled state.
     */
    public static Button submitButton;
    /**
     * Values taken from the launching intent's extras. They are read into the Crashlytics keys,
     * into a fresh request, and into the shared argument bundle.
     */
    private static String cellNumber;
    private static String idd;
    private static String idNumber;
    private static String prefNameString;
    /**
     * Pages 4 to 7 are kept static, while pages 0 to 3 are instance fields. onCreate creates all
     * eight afresh, and the page-change code later replaces pages 0 and 1 with new instances built
     * from dataToLoad.
     */
    private static NewCustomerFragment4 mNewCustomerFragment4;
    private static NewCustomerFragment5 mNewCustomerFragment5;
    private static NewCustomerFragment6 mNewCustomerFragment6;
    private static NewCustomerFragment7 mNewCustomerFragment7;
    private FirebaseAnalytics mFirebaseAnalytics;
    private NewCustomerFragment0 mNewCustomerFragment0;
    private NewCustomerFragment1 mNewCustomerFragment1;
    private NewCustomerFragment2 mNewCustomerFragment2;
    private NewCustomerFragment3 mNewCustomerFragment3;
    private String readoutString;
    private int currentPage = 0;
    /**
     * True for a child sign-up. Once set, it is kept in preferences under child_register. It skips
     * the residential address checks, the ID-document requirement and the additional tax country
     * fields.
     */
    private boolean childRegistration = false;
    /**
     * Statement sent with the final confirmation. It is set from outside through setTermsStatement
     * and read when SubmitFinalRegister is constructed on page 6.
     */
    private String termsStatement;

    /**
     * Writes through the static instance, so it only works once onCreate has set instance. A value
     * written to a previous instance is not carried over to a recreated activity.
     */
    public static void setTermsStatement(String termsStatement) {
        RegisterActivity.getInstance().termsStatement = termsStatement;
    }

    /**
     * Activity-result request codes. onActivityResult forwards PICK_CELL, PICK_CELL_CONFIRM,
     * PICK_EMAIL and 5002 to page 5, and RESOLVE_HINT and ATTACH_ID to page 2.
     */
    private final int RESOLVE_HINT = 4;
    private static final int PICK_CELL = 1;
    private static final int PICK_CELL_CONFIRM = 2;
    private static final int PICK_EMAIL = 3;
    /**
     * Bundle key for the layout id a fragment should show. It is written into the arguments before
     * each fragment is loaded or returned to.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    public static String summaryText;
    /**
     * Layout id of the page in view. onClick, onBackPressed, validate and the saved-state methods
     * all branch on it. Because it is static, it keeps its value across activity recreation within
     * the same process.
     */
    static int currentFragment;
    /**
     * Install id from UniqueInstallID, assigned in onCreate.
     */
    public static String serial;
    public static String finalText;
    /**
     * Red warning colour, resolved in onCreate through getInstance for both themes.
     */
    private static int colourWarn;
    public static Toolbar toolbar;
    public static TextView pageTitle;
    public static NestedScrollView scrollView;
    public static LinearLayout pageIndicators;
    public static LatLng currentPosition;
    private ImageView page_0_icon, page_1_icon, page_2_icon, page_3_icon, page_4_icon, page_5_icon;
    private ImageView[] topIndicators;

    /**
     * Argument bundle shared by most pages. Each forward step adds keys to it, so values such as
     * response and childRegistration stay present for later pages.
     */
    private static Bundle dataToLoad;
    /**
     * Image file names in the image folder under the app's files directory. The code elsewhere
     * addresses them by index, so reordering the array changes which file each document type
     * reads. Entries 2 and 3 name the same file.
     */
    final String[] fileNames = new String[]{
            "right_profile.jpg", "left_profile.jpg", "smile_profile.jpg", "smile_profile.jpg",
            "selfie.jpg", "savingsimage.jpg",
            "id_front.jpg", "id_back.jpg",
            "drivers_front.jpg", "drivers_back.jpg",
            "id_book.jpg", "passport.jpg",
            "proof_of_address.jpg", "proof_of_res2.jpg", "proof_of_res3.jpg",
            "cardImage001.jpg"
    };
    /**
     * Fee entries parsed from the FEES preference in onCreate. The list is static, so it outlives
     * the activity instance that filled it.
     */
    static List<FeeInformation> feeInformations = new ArrayList<>();
    private RegisterActivity thisActivity;
    final int ATTACH_ID = 22;

    /**
     * Replaces the shared bundle. onCreate assigns a new empty bundle, so a value set here before
     * onCreate is discarded.
     */
    public static void setDataToLoad(Bundle dataToLoad) {
        RegisterActivity.dataToLoad = dataToLoad;
    }

    public static Bundle getDataToLoad() {
        return RegisterActivity.dataToLoad;
    }

    /**
     * Most recently created activity, set first thing in onCreate. Static helpers, fragments and
     * inner tasks use it for the fragment manager, views and resources.
     */
    private static RegisterActivity instance;

    public static RegisterActivity getInstance() {
        return instance;
    }

    /**
     * Shared view model through which the fragments and this activity exchange the same
     * RegistrationRequest.
     */
    private SharedRegisterUserViewModel model;
    private WhoAmI whoAmI;

    /**
     * Order matters here. instance is set first because theme colours and later helpers call
     * getInstance. The request is restored or built and then published with model.select before
     * setContentView. Fragments are only loaded after all views and dataToLoad are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        thisActivity = this;
        new LocationHelper(thisActivity);
        model = new ViewModelProvider(this).get(SharedRegisterUserViewModel.class);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The observer adopts each request the fragments publish and saves it as JSON under
        // MAIN_REG_POJO. A later onCreate reads that key, which lets an interrupted sign-up resume
        // with the same answers.
        model.getRequest().observe(this, registrationRequest -> {
            request = registrationRequest;
            sharedPreferences.edit().putString("MAIN_REG_POJO", GsonHelper.customGson.toJson(request)).apply();
        });
        // Logs each preference key with the simple class name of its value, as a debugging aid
        // before the flow starts.
        Map<String, ?> allEntries = sharedPreferences.getAll();
        Log.w("SHAREDPREF", "Listing values:::");
        for (String key : allEntries.keySet()) {
            Log.d("PREFS", key + "<" + allEntries.get(key).getClass().getSimpleName() + ">");
        }
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // A stored child_register flag wins. The intent extra is only consulted, and then stored,
        // while the preference is false or absent. For example, a stored true with an extra of
        // false stays true, and a stored false with an extra of true becomes true and is saved.
        childRegistration = sharedPreferences.getBoolean("child_register", false);
        Log.w(TAG, "Child registration on 152: " + childRegistration);
        if (!childRegistration && getIntent().hasExtra("childRegistration")) {
            childRegistration = getIntent().getBooleanExtra("childRegistration", false);
            sharedPreferences.edit().putBoolean("child_register", childRegistration).apply();
        }
        Log.w(TAG, "Child registration on 157: " + childRegistration);
        Drawable backOpen;
        Drawable confirmArrow;
        Drawable helpIcon;
        Drawable brandIcon;
        int icons;
        int titles;
        // Any theme value other than LIGHT, including the DARK default when the key is missing,
        // selects the dark style. Both branches set colourWarn to the same red.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            this.setTheme(R.style.AppTheme_Light);
            icons = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            titles = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colourWarn = ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorRed);
        } else {
            this.setTheme(R.style.AppTheme_Dark);
            icons = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            titles = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colourWarn = ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorRed);
        }
        // These toolbar icons are tinted below with the theme's icon colour before being used as
        // the up indicator.
        backOpen = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        confirmArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward_notail_white);
        helpIcon = ContextCompat.getDrawable(this, R.drawable.ic_hollow_help);
        brandIcon = ContextCompat.getDrawable(this, R.drawable.ic_bank_flower);
        Log.v(TAG, "*****************************************SHARED PREFERENCES******************************************");
        allEntries = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String value = entry.getValue() + "";
            Log.i(TAG, String.format("%s: %s", entry.getKey(), value));
        }
        // FEES holds a JSON object that maps fee names to amounts. Each entry becomes a flat fee
        // whose id is its position in iteration order. For example, {"Card  fee": 25} yields id 0,
        // name "Card fee" and value 25. A malformed object is logged, but each amount must parse
        // as a number.
        if (sharedPreferences.contains("FEES")) {
            try {
                String fees = sharedPreferences.getString("FEES", "");
                JSONObject jsonObject = new JSONObject(fees);
                Iterator<String> keys = jsonObject.keys();
                int i = 0;
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object obj = jsonObject.get(key);
                    Log.w("FEES", key + ": " + obj);
                    // Each pair of whitespace characters in the name is folded into one space. The
                    // three trailing arguments are fixed at 0, 0 and BigDecimal.ZERO for every
                    // entry.
                    FeeInformation feeInformation = new FeeInformation(
                            i,
                            key.replaceAll("\\s\\s", " "),
                            PostingFeeType.FLAT_VALUE,
                            BigDecimal.valueOf(Double.parseDouble(obj.toString())),
                            0L,
                            0L,
                            BigDecimal.ZERO
                    );
                    feeInformations.add(feeInformation);
                    i++;
                }
                for (FeeInformation fee : feeInformations) {
                    Log.w(TAG, String.format("%s: %s", fee.getFeeName(), fee.getValue()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The intent extras feed the Crashlytics user id and keys. When no saved draft exists,
        // they also seed the new request.
        cellNumber = getIntent().getStringExtra("cellNumber");
        idd = getIntent().getStringExtra("idd");
        idNumber = getIntent().getStringExtra("idNumber");
        prefNameString = getIntent().getStringExtra("preferredName");
        // The cell number doubles as the Crashlytics user id, so crash reports from this screen
        // are grouped per phone number.
        FirebaseCrashlytics.getInstance().setCustomKey("phoneNumber", cellNumber);
        FirebaseCrashlytics.getInstance().setUserId(cellNumber);
        FirebaseCrashlytics.getInstance().setCustomKey("preferredName", prefNameString);
        if (sharedPreferences.contains("MAIN_REG_POJO")) { // If an unfinished instance of the POJO exist, read that
            Log.e(TAG, "Generating request from sharedprefs");
            // A saved draft may lack its card or the card's delivery address. Both are filled in
            // below, so later pages can call getCard().getDeliveryAddress() directly.
            request = GsonHelper.customGson.fromJson(
                    sharedPreferences.getString("MAIN_REG_POJO", ""),
                    RegistrationRequest.class
            );
            Log.e(TAG, "First name: " + request.getFirstName());
            Log.e(TAG, "IS CARD NULL? " + (request.getCard() == null));
            // A draft saved before the card page was reached may have no card. A fresh Card is
            // created in that case so the PIN and card lines can be written on page 1.
            if (request.getCard() == null) {
                request.setCard(new Card());
                Log.e(TAG, "Start with a new card");
            }
            if (request.getCard().getDeliveryAddress() == null) {
                request.getCard().setDeliveryAddress(new Address());
                Log.e(TAG, "Start with a new Address");
            }
        } else {
            Log.e(TAG, "Generating request from new");
            // A fresh request starts with a card, a card delivery address and a residential
            // address. The isEmpty checks below expect all four extras to be present, because each
            // is dereferenced before being saved to preferences.
            request = new RegistrationRequest();
            request.setCard(new Card());
            request.getCard().setDeliveryAddress(new Address());
            request.setAddress(new Address());
            // Save form values
            if (!cellNumber.isEmpty())
                sharedPreferences.edit().putString("CELL_NUMBER", cellNumber).apply();
            if (!idNumber.isEmpty())
                sharedPreferences.edit().putString("ID_NUMBER", idNumber).apply();
            if (!idd.isEmpty())
                sharedPreferences.edit().putString("IDD", idd).apply();
            if (!prefNameString.isEmpty())
                sharedPreferences.edit().putString("PREFERRED_NAME", prefNameString).apply();
            // These same four values are also kept in preferences, where the address page later
            // reads IDD and CELL_NUMBER back.
            request.setPhoneCountryCode(idd);
            request.setIdNumber(idNumber);
            request.setNickName(prefNameString);

            request.setThirdPartyOverride(false);
        }
        // Extras present on this launch overwrite whatever a restored draft held, so the details
        // passed from the previous screen take precedence.
        if (cellNumber != null) {
            request.setPhoneNumber(cellNumber);
        }
        if (idd != null) {
            request.setPhoneCountryCode(idd);
        }

        if (idNumber != null) {
            request.setIdNumber(idNumber);
        }
        if (prefNameString != null) {
            request.setNickName(prefNameString);
        }
        // Publishes the completed request, so fragments observing the model start from a non-null
        // card and delivery address.
        model.select(request);
        DrawableCompat.wrap(backOpen);
        DrawableCompat.wrap(confirmArrow);
        DrawableCompat.wrap(helpIcon);
        DrawableCompat.wrap(brandIcon);
        // Each icon is tinted with the colour chosen for the current theme before being set as the
        // toolbar's up indicator.
        DrawableCompat.setTint(backOpen, icons);
        DrawableCompat.setTint(confirmArrow, icons);
        DrawableCompat.setTint(helpIcon, icons);
        DrawableCompat.setTint(brandIcon, icons);
        // setContentView runs after setTheme, so the layout is inflated with the chosen style.
        setContentView(R.layout.layout_newcustomer);
        // Keeps the screen awake for the whole sign-up, including the long uploads on pages 5 and
        // 6.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        toolbar = findViewById(R.id.register_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is routed through onOptionsItemSelected to onBackPressed, so it steps back
        // one page instead of leaving the activity.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(backOpen);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backOpen);
        screenMask = findViewById(R.id.popup_mask);
        progressMessage = findViewById(R.id.progress_message);
        progressBar = findViewById(R.id.progressbar);
        // The submit button lives inside the toolbar and is looked up there. This one listener
        // drives every forward step.
        submitButton = toolbar.findViewById(R.id.submit_btn);
        page_0_icon = findViewById(R.id.page_indicator_top_0);
        page_1_icon = findViewById(R.id.page_indicator_top_1);
        page_2_icon = findViewById(R.id.page_indicator_top_2);
        page_3_icon = findViewById(R.id.page_indicator_top_3);
        page_4_icon = findViewById(R.id.page_indicator_top_4);
        page_5_icon = findViewById(R.id.page_indicator_top_5);
        pageTitle = toolbar.findViewById(R.id.toolbarTitle);
        // Array position equals page number, which is what updateIndicators uses to pick the
        // highlighted dot.
        topIndicators = new ImageView[]{page_0_icon,
                page_1_icon,
                page_2_icon,
                page_3_icon,
                page_4_icon,
                page_5_icon};
        pageIndicators = findViewById(R.id.page_indicators);
        scrollView = findViewById(R.id.scrollview);
        // Fresh fragment objects are created for every onCreate. Pages 2 to 7 keep these instances
        // and only receive new arguments before each visit.
        mNewCustomerFragment0 = new NewCustomerFragment0();
        mNewCustomerFragment1 = new NewCustomerFragment1();
        mNewCustomerFragment2 = new NewCustomerFragment2();
        mNewCustomerFragment3 = new NewCustomerFragment3();
        mNewCustomerFragment4 = new NewCustomerFragment4();
        mNewCustomerFragment5 = new NewCustomerFragment5();
        mNewCustomerFragment6 = new NewCustomerFragment6();
        mNewCustomerFragment7 = new NewCustomerFragment7();
        submitButton.setOnClickListener(this);
        pageTitle.setTextColor(titles);

        progressMessage.setText("Please wait...");

        // Returning true consumes every touch, so nothing under the mask reacts while it is shown.
        screenMask.setOnTouchListener((view, motionEvent) -> true);

        // The mask and progress views start hidden and are shown by onClick when submit is
        // pressed.
        screenMask.setVisibility(View.GONE);
        progressMessage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        serial = new UniqueInstallID().id(this);

        // A new bundle is created here, so anything set through setDataToLoad before this point is
        // lost.
        dataToLoad = new Bundle();

        cellNumber = getIntent().getStringExtra("cellNumber");
        idd = getIntent().getStringExtra("idd");
        idNumber = getIntent().getStringExtra("idNumber");
        prefNameString = getIntent().getStringExtra("preferredName");

        // These extras travel to each page that receives dataToLoad as its arguments.
        dataToLoad.putString("cellNumber", cellNumber);
        dataToLoad.putString("idd", idd);
        dataToLoad.putString("idNumber", idNumber);
        dataToLoad.putString("preferredName", prefNameString);
        // cert here is the raw intent extra. Page 1 falls back to the cert preference when it is
        // missing.
        dataToLoad.putString("cert", getIntent().getStringExtra("cert"));
        dataToLoad.putSerializable("fees", getIntent().getSerializableExtra("fees"));

        dataToLoad.putBoolean("childRegistration", childRegistration);

        // When saved state carries lastFragment, the fragment manager restores the page on its
        // own, so only a fresh start loads page 0. onRestoreInstanceState later sets
        // currentFragment from the same key.
        if (!Objects.isNull(savedInstanceState) && savedInstanceState.containsKey("lastFragment")) {
            Log.e(TAG, "LastFragment: " + savedInstanceState.getString("lastFragment"));
        } else {
            // A fresh start always begins on page 0 with submit disabled.
            RegisterActivity.currentFragment = R.layout.fragment_registercustomer_0;
            dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_0);
            mNewCustomerFragment0 = NewCustomerFragment0.newInstance(dataToLoad);
            loadFragment(mNewCustomerFragment0);
            pageTitle.setText(getResources().getText(R.string.registercustomer_page0_title));
            submitButton.setEnabled(false);
        }
        Log.e(TAG, "End of onCreate = CARD > " + (request.getCard() == null));
    }

    /**
     * Replaces whatever is in content_frame and records the step on the back stack under the
     * fragment's class name, which is the name backToFragment pops to. A null fragment is ignored.
     * The commit runs asynchronously, so the new page's views cannot be found right after this
     * returns; that is why some callers validate after a 500 ms delay.
     */
    public static void loadFragment(Fragment fragmentToLoad) {
        if (fragmentToLoad == null) {
            return;
        }

        FragmentManager fm = RegisterActivity.getInstance().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragmentToLoad);
        ft.addToBackStack(fragmentToLoad.getClass().getName());
        ft.commit();
    }

    /**
     * Pops synchronously back to the newest back-stack entry named after the fragment's class,
     * keeping that entry because the flag is 0. If no entry has that name, nothing is popped. A
     * null argument throws.
     */
    public static void backToFragment(Fragment fragmentToGoBackTo) {
        FragmentManager fm = RegisterActivity.getInstance().getSupportFragmentManager();
        fm.popBackStackImmediate(fragmentToGoBackTo.getClass().getName(), 0);
    }

    /**
     * Highlights the dot whose index equals current and clears the rest. A value outside 0 to 5
     * leaves all six unselected.
     */
    void updateIndicators(int current) {
        for (int index = 0; index < topIndicators.length; index++) {
            Log.w(TAG, "Indicator " + index);
            topIndicators[index].setBackgroundResource(
                    (index == current) ?
                            R.drawable.indicator_selected
                            : R.drawable.indicator_unselected
            );
        }
    }

    private void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Every touch or key press stores the current time in the lastUserActivity fields of
     * AccountsActivity and LocationService.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Both timestamps use the same clock reading method, so readers can compare them with
        // System.currentTimeMillis() directly.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Checks the page with the given layout id and returns the result, also storing it in
     * validated. Most checks stop at the first failing field by breaking out of the switch, so
     * only one error is shown at a time. Any layout without a case, such as pages 0, 6 and 7,
     * returns true. The checks read views through findViewById, so they must run after the page's
     * views exist.
     */
    public boolean validate(int fragmentInView) {

        validated = true;
        switch (fragmentInView) {
            case R.layout.fragment_registercustomer_1:
                PinView pinView = findViewById(R.id.cardPin);
                PinView confirmView = findViewById(R.id.cardPinConfirm);
                validated = !pinView.getPin().isEmpty() && !confirmView.getPin().isEmpty();
                AutoCompleteTextView card_line1_edit = findViewById(R.id.card_line1_edit);
                if (card_line1_edit.getText() == null || card_line1_edit.getText().length() == 0) {
                    validated = false;
                    card_line1_edit.setError("Line1 is compulsory. Please correct!");
                    card_line1_edit.requestFocus();
                }

                break;
            case R.layout.fragment_registercustomer_2:
                RecyclerView idAttachmentView = findViewById(R.id.idAttachmentView);
                EditText prefName = findViewById(R.id.preferredname);
                EditText names = findViewById(R.id.fullNames);
                EditText surname = findViewById(R.id.surname);
                EditText idNumber = findViewById(R.id.rsa_idNo);
                EditText emailAddress = findViewById(R.id.emailaddress);
                EditText emailAddressConfirm = findViewById(R.id.emailaddress_confirm);
                // getChildCount counts the attachment rows currently laid out, not the adapter's
                // items, so the result depends on the rows being attached.
                int idAttachmentCount = idAttachmentView.getChildCount();
                // On the first call after landing on page 2, firstLand is still true, so the field
                // checks are skipped and only the attachment count can fail; the flag is cleared
                // at the end. The field checks read the request, not the views, so they see only
                // what the fragment has already copied into the model.
                if (!firstLand) {
                    validated = !TextUtils.isEmpty(request.getLastName());
                    if (!validated) {
                        setAsError(surname, "Please correct");
                        break;
                    } else {
                        validated = !TextUtils.isEmpty(request.getFirstName());
                        if (!validated) {
                            setAsError(names, "Please correct");
                            break;
                        }
                    }
                    // The preferred name and ID number are checked in that order after the names,
                    // each stopping at its own field.
                    validated = !TextUtils.isEmpty(request.getNickName());
                    if (!validated) {
                        setAsError(prefName, "Please correct");
                        break;
                    }
                    validated = !TextUtils.isEmpty(request.getIdNumber());
                    if (!validated) {
                        setAsError(idNumber, "Please correct");
                        break;
                    }
                    // Needs a stored e-mail and some text in the confirm field. Whether the two
                    // addresses match is checked later, in onClick.
                    validated = !TextUtils.isEmpty(request.getEmail()) && !TextUtils.isEmpty(emailAddressConfirm.getText().toString()) && !firstLand;
                    if (!validated) {
                        setAsError(emailAddress, "Please correct");
                        break;
                    }
                    // The funds and wealth rows are not EditTexts, so setAsError only turns their
                    // text red and shakes them. The message passed here is empty.
                    validated = !TextUtils.isEmpty(request.getIncomeSource());
                    if (!validated) {
                        setAsError(findViewById(R.id.taptoedit_funds_text), "");
                        break;
                    }
                    validated = !TextUtils.isEmpty(request.getSourceOfWealth());
                    if (!validated) {
                        setAsError(findViewById(R.id.taptoedit_wealth_text), "");
                        break;
                    }
                }
                Log.i(TAG, "Valid on page 2a " + validated);
                // An adult sign-up also needs at least one attachment row, while a child sign-up
                // passes with none. Example: adult, all fields filled, zero rows gives false.
                if (!childRegistration && validated) {
                    validated = idAttachmentCount > 0;
                }
                Log.i(TAG, "Valid on page 2b " + validated);

                // Cleared after the first check, so every later validation of page 2 checks all
                // fields.
                firstLand = false;
                break;
            // Residential checks run first and are each skipped for a child sign-up. The card
            // delivery checks apply to everyone. For each spinner, position 0 counts as nothing
            // chosen.
            case R.layout.fragment_registercustomer_3a:
                Log.e(TAG, "VALIDATING ADDRESSES");
                Spinner res_dwelling = findViewById(R.id.res_dwelling_option);
                Spinner res_province = findViewById(R.id.res_province);
                Spinner del_option = findViewById(R.id.cardDeliveryOption);
                Spinner del_type = findViewById(R.id.cardDeliveryAddressType);
                Spinner del_province = findViewById(R.id.del_province);
                EditText res_add1 = findViewById(R.id.selected_res_address_1);
                EditText res_add2 = findViewById(R.id.selected_res_address_2);
                EditText res_add3 = findViewById(R.id.selected_res_address_3);
                EditText res_add4 = findViewById(R.id.selected_res_address_4);
                EditText del_add1 = findViewById(R.id.selected_delivery_address_1);
                EditText del_add2 = findViewById(R.id.selected_delivery_address_2);
                EditText del_add3 = findViewById(R.id.selected_delivery_address_3);
                EditText del_add4 = findViewById(R.id.selected_delivery_address_4);
                // Each failing check here marks its field, shakes it, vibrates and hides the mask,
                // then breaks. From Android 12 the default vibrator comes from VibratorManager.
                // From Android 8 a one-shot 400 ms effect at amplitude 255 is used, and the plain
                // 400 ms call before that.
                if (res_dwelling.getSelectedItemPosition() == 0 && !childRegistration) {
                    ConstraintLayout res_dwelling_type = findViewById(R.id.res_dwelling_type);
                    TextView res_dwelling_selected = res_dwelling.findViewById(android.R.id.text1);
                    res_dwelling_selected.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorRed));
                    res_dwelling_type.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    // VIBRATOR_SERVICE is fetched first and replaced on newer versions, so v holds
                    // a vibrator on every supported version.
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    // Hiding the mask lets the user correct the field, since onClick showed the
                    // mask before calling validate.
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                if (!res_dwelling.getSelectedItem().equals("House") && !childRegistration && res_add1.getText().toString().isEmpty()) {
                    res_add1.setError("Required for dwelling type");
                    res_add1.requestFocus();
                    res_add1.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                if (res_add2.getText().toString().isEmpty() && !childRegistration) {
                    res_add2.setError("Required. Please correct");
                    res_add2.requestFocus();
                    res_add2.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                if (res_add3.getText().toString().isEmpty() && !childRegistration) {
                    res_add3.setError("Required. Please correct");
                    res_add3.requestFocus();
                    res_add3.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                // Position 0 of the province spinner is the placeholder, so choosing nothing fails
                // here.
                if (res_province.getSelectedItemPosition() == 0 && !childRegistration) {
                    ConstraintLayout resaddress_province = findViewById(R.id.resaddress_province);
                    TextView res_province_selected = res_province.findViewById(android.R.id.text1);
                    res_province_selected.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorRed));
                    resaddress_province.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                if (res_add4.getText().toString().isEmpty() && !childRegistration) {
                    res_add4.setError("Required. Please correct");
                    res_add4.requestFocus();
                    res_add4.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                if (!res_add4.getText().toString().isEmpty() && !childRegistration
                        && (res_add4.getText().toString().length() < 4 || !TextUtils.isDigitsOnly(res_add4.getText().toString()))) {
                    res_add4.setError("Invalid. Please correct");
                    res_add4.requestFocus();
                    res_add4.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                // The delivery option must be chosen. Position 0 is the placeholder.
                if (del_option.getSelectedItemPosition() == 0) {
                    ConstraintLayout card_delivery_option_layout = findViewById(R.id.card_delivery_option_layout);
                    TextView card_delivery_option_type = del_option.findViewById(android.R.id.text1);
                    card_delivery_option_type.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorRed));
                    card_delivery_option_layout.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                // Option positions above 1 mean delivery to an address, and position 1 means the
                // collection-point option checked at the end. Each address rule below applies only
                // to positions above 1.
                Log.w(TAG, "Validating cardDeliveryOption...." + del_option.getSelectedItemPosition() + ":" + del_type.getSelectedItemPosition());
                if (del_option.getSelectedItemPosition() > 1 && del_type.getSelectedItemPosition() == 0) {
                    ConstraintLayout cardDeliveryAddressType_layout = findViewById(R.id.cardDeliveryAddressType_layout);
                    TextView cardDeliveryAddressType_type = del_type.findViewById(android.R.id.text1);
                    cardDeliveryAddressType_type.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorRed));
                    cardDeliveryAddressType_layout.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                if (!del_type.getSelectedItem().equals("House") && del_type.getSelectedItemPosition() > 0 && validated
                        && del_add1.getText().toString().isEmpty()) {
                    del_add1.setError("Required for dwelling type");
                    del_add1.requestFocus();
                    del_add1.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                if (del_option.getSelectedItemPosition() > 1 && validated && del_add2.getText().toString().isEmpty()) {
                    del_add2.setError("Required. Please correct");
                    del_add2.requestFocus();
                    del_add2.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                if (del_option.getSelectedItemPosition() > 1 && validated && del_add3.getText().toString().isEmpty()) {
                    del_add3.setError("Required. Please correct");
                    del_add3.requestFocus();
                    del_add3.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                // The delivery province must be chosen for address delivery. It is framed by a
                // RelativeLayout rather than a ConstraintLayout.
                if (del_province.getSelectedItemPosition() == 0 && del_option.getSelectedItemPosition() > 1 && validated) {
                    RelativeLayout deladdress_province = findViewById(R.id.deladdress_province);
                    TextView deladdress_selected_province = del_province.findViewById(android.R.id.text1);
                    deladdress_selected_province.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorRed));
                    deladdress_province.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                // The delivery postal code is required and must be four or more digits. Example:
                // "0001" passes, while an empty value or "12a4" fails.
                if (del_option.getSelectedItemPosition() > 1 && validated
                        && (del_add4.getText().toString().isEmpty() || del_add4.getText().toString().length() < 4 || !TextUtils.isDigitsOnly(del_add4.getText().toString()))) {
                    del_add4.setError("Invalid. Please correct");
                    del_add4.requestFocus();
                    del_add4.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                    break;
                }
                Log.e(TAG, "We are on line 815!");
                // For the collection-point option the choice is not a form field. It must already
                // be stored as a non-empty point code on the request's card delivery address. A
                // missing code puts an error on the spinner's text without shaking or vibrating.
                if (del_option.getSelectedItemPosition() == 1 && validated) {
                    validated = validated && request.getCard().getDeliveryAddress().getPargoPointCode() != null && !request.getCard().getDeliveryAddress().getPargoPointCode().isEmpty();
                    if (!validated) {
                        ((TextView) del_option.findViewById(android.R.id.text1)).setError("No collection point selected. Please correct");
                        screenMask.setVisibility(ConstraintLayout.GONE);
                    }
                }
                Log.e(TAG, "We are on line 820! Valid? " + validated);
                break;
            case R.layout.fragment_registercustomer_4:
                // The savings goal page needs a non-empty goal name and an amount above zero, both
                // read from the request. Example: goal set with amount 0 gives false.
                String savingsGoal = request.getSavingsGoal();
                double savingsGoalAmount = request.getSavingsGoalAmount();
                validated = savingsGoal != null && !savingsGoal.isEmpty();
                validated = validated && (savingsGoalAmount > 0);
                break;
            case R.layout.fragment_registercustomer_5:
                // The recovery number fields and app PIN views belong to page 5's layout.
                EditText cellNo = findViewById(R.id.recovery_cellno);
                EditText cellNoConfirm = findViewById(R.id.recovery_cellno_confirm);
                View view = findViewById(R.id.appPin);
                PinView appPin = (PinView) view;
                view = findViewById(R.id.appPinConfirm);
                PinView appPinConfirm = (PinView) view;

                // A filled recovery number must be exactly 10 characters and start with 0.
                // Example: "0123456789" passes, while "123456789" or "01234" fails. An empty field
                // fails without a field error.
                if (cellNo.getText().length() > 0 && (cellNo.getText().length() != 10 || !cellNo.getText().toString().startsWith("0"))) {
                    validated = false;
                    cellNo.setError("Invalid number - please correct");
                    cellNo.requestFocus();
                    cellNo.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                } else if (cellNo.getText().toString().isEmpty()) {
                    // An empty number fails quietly, with no error shown on the field.
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                }
                // The confirm field follows the same format rule, but only if the first field
                // passed.
                if (validated && cellNoConfirm.getText().length() > 0 && (cellNoConfirm.getText().length() != 10 || !cellNoConfirm.getText().toString().startsWith("0"))) {
                    validated = false;
                    cellNoConfirm.setError("Invalid number - please correct");
                    cellNoConfirm.requestFocus();
                    cellNoConfirm.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                } else if (validated && cellNoConfirm.getText().toString().isEmpty()) {
                    screenMask.setVisibility(ConstraintLayout.GONE);
                    validated = false;
                }
                // The two numbers are compared after trimming surrounding spaces.
                if (validated && !cellNo.getText().toString().trim().equals(cellNoConfirm.getText().toString().trim())) {
                    validated = false;
                    cellNoConfirm.setError("Doesn't match - please correct");
                    cellNoConfirm.requestFocus();
                    cellNoConfirm.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        v = vibratorManager.getDefaultVibrator();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        v.vibrate(400);
                    }
                    screenMask.setVisibility(ConstraintLayout.GONE);
                }
                // Submit is enabled by its own test, separate from the value this method returns.
                // Both app PINs must have length 5 and be equal, and the two numbers must be equal
                // as typed and longer than 9 characters.
                if (appPin.getPin().length() == 5 &&
                        appPinConfirm.getPin().length() == 5 &&
                        appPin.getPin().equals(appPinConfirm.getPin()) &&
                        cellNo.getText().toString().equals(cellNoConfirm.getText().toString()) && cellNo.getText().toString().length() > 9
                ) {
                    submitButton.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    submitButton.setText("Submit");
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.darker_gray));
                    submitButton.setText("Submit");
                    submitButton.setEnabled(false);
                }
                break;
            default:
                break;
        }
        return validated;
    }

    /**
     * Shakes the view and vibrates for 400 ms. An EditText receives the message as its error, and
     * any other TextView only turns red, ignoring the message. A view of another kind just shakes.
     */
    private void setAsError(View errorView, String error) {
        errorView.startAnimation(AnimationUtils.loadAnimation(RegisterActivity.getInstance(), R.anim.animation_shake));
        if (errorView instanceof EditText) {
            ((EditText) errorView).setError(error);
        } else if (errorView instanceof TextView) {
            ((TextView) errorView).setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorRed));
        }
        // The vibrator choice follows the same version rules as the inline blocks in validate.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
        } else {
            vibrator.vibrate(400);
        }
    }

    /**
     * Steps one page back by popping to that page's fragment and restoring its title, dot and
     * button text. From page 0 or page 7 it closes the activity instead. Every path ends by
     * enabling the submit button and turning it white, so a page reached by going back starts with
     * submit active.
     */
    @Override
    public void onBackPressed() {
        Log.w(TAG, "Back pressed!!");
        Bundle bundle = new Bundle();
        bundle.putBoolean("childRegistration", childRegistration);
        // After the final page, back closes the activity rather than returning to the
        // confirmation.
        if (currentFragment == R.layout.fragment_registercustomer_7) {
            finish();
        } else if (currentFragment == R.layout.fragment_registercustomer_6) {
            // Going from page 6 back to page 5 restores the Submit label and clears the button's
            // tag.
            pageTitle.setText(getResources().getString(R.string.registercustomer_page5_title));
            currentFragment = R.layout.fragment_registercustomer_5;
            bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_5);
            mNewCustomerFragment5.setArguments(bundle);
            backToFragment(mNewCustomerFragment5);
            submitButton.setText("Submit");
            submitButton.setTag(null);
            updateIndicators(5);
        } else if (currentFragment == R.layout.fragment_registercustomer_5) {
            pageTitle.setText(getResources().getString(R.string.registercustomer_page4_title));
            submitButton.setText("Next");
            currentFragment = R.layout.fragment_registercustomer_4;
            bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_4);
            mNewCustomerFragment4.setArguments(bundle);
            backToFragment(mNewCustomerFragment4);
            updateIndicators(4);
        } else if (currentFragment == R.layout.fragment_registercustomer_4) {
            pageTitle.setText(getResources().getString(R.string.registercustomer_page3_title));
            currentFragment = R.layout.fragment_registercustomer_3a;
            bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_3a);
            mNewCustomerFragment3.setArguments(bundle);
            // Returning to the address page sets NewCustomerFragment3.firstLoad to true, as the
            // forward path from the e-mail check does.
            NewCustomerFragment3.firstLoad = true;
            backToFragment(mNewCustomerFragment3);
            updateIndicators(3);
        } else if (currentFragment == R.layout.fragment_registercustomer_3a) {
            pageTitle.setText(getResources().getString(R.string.registercustomer_page2_title));
            currentFragment = R.layout.fragment_registercustomer_2;
            bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_2);
            mNewCustomerFragment2.setArguments(bundle);
            backToFragment(mNewCustomerFragment2);
            updateIndicators(2);
        } else if (currentFragment == R.layout.fragment_registercustomer_2) {
            pageTitle.setText(getResources().getString(R.string.registercustomer_page1_title));
            currentFragment = R.layout.fragment_registercustomer_1;
            bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_1);
            mNewCustomerFragment1.setArguments(bundle);
            backToFragment(mNewCustomerFragment1);
            updateIndicators(1);
        } else if (currentFragment == R.layout.fragment_registercustomer_1) {
            pageTitle.setText(getResources().getString(R.string.registercustomer_page0_title));
            currentFragment = R.layout.fragment_registercustomer_0;
            bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_0);
            mNewCustomerFragment0.setArguments(bundle);
            backToFragment(mNewCustomerFragment0);
            // redo_text is looked up in the current view tree and hidden when returning to page 0.
            TextView redo_text = findViewById(R.id.redo_text);
            redo_text.setVisibility(View.GONE);
            updateIndicators(0);
        } else if (currentFragment == R.layout.fragment_registercustomer_0) {
            Log.i("MainActivity", "nothing on backstack, calling super");
            finish();
        }
        // These run after every branch, including the ones that call finish.
        submitButton.setEnabled(true);
        submitButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * True until page 2 has been validated once; see validate. Nothing sets it back to true, so a
     * later return to page 2 checks all fields immediately.
     */
    private boolean firstLand = true;

    /**
     * Handles a tap on submit for the page in view. It first shows the mask and progress text.
     * Each branch then either starts a task, loads the next page, or reports a problem and hides
     * the mask.
     */
    @Override
    public void onClick(View v) {
        Log.e("REGISTER", "Inside onClick: ");
        if (request.getCard() != null) {
            if (request.getCard().getImage() != null) {
                if (request.getCard().getImage().getImageBytes().length > 0) {
                    Log.e("REGISTER", "Card Image: " + request.getCard().getImage().getImageBytes().length);
                }
            }
        }
        if (v.getId() == R.id.submit_btn) {
            Log.w("REGISTER", "register validation");

            // The mask is shown before validation, so double taps during checks or uploads are
            // blocked.
            screenMask.setVisibility(View.VISIBLE);
            progressMessage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressMessage.setText("Loading...");
            // Page 0 only moves on if the first four profile images exist and are non-empty. The
            // first one that is missing or empty stops the step and is reported in a snackbar at
            // the top of the screen.
            if (currentFragment == R.layout.fragment_registercustomer_0) {
                //DO some checks for files here, before this fragment can continue
                File filePath = new File(this.getFilesDir(), getResources().getString(R.string.image_folder));
                // The four checks are identical apart from the index, and each throws IOException
                // so the shared catch shows the message.
                try {
                    // readFile loads the whole image just to check its length is above zero. A
                    // file that exists but is empty counts as invalid.
                    if (!new File(filePath, fileNames[0]).exists() || readFile(new File(filePath, fileNames[0])).length <= 0) {
                        FirebaseCrashlytics.getInstance().recordException(new IOException(String.format("Invalid %s file during registration", fileNames[0])));
                        throw new IOException(String.format("Invalid %s file", fileNames[0]));
                    }
                    if (!new File(filePath, fileNames[1]).exists() || readFile(new File(filePath, fileNames[1])).length <= 0) {
                        FirebaseCrashlytics.getInstance().recordException(new IOException(String.format("Invalid %s file during registration", fileNames[1])));
                        throw new IOException(String.format("Invalid %s file", fileNames[1]));
                    }
                    if (!new File(filePath, fileNames[2]).exists() || readFile(new File(filePath, fileNames[2])).length <= 0) {
                        FirebaseCrashlytics.getInstance().recordException(new IOException(String.format("Invalid %s file during registration", fileNames[2])));
                        throw new IOException(String.format("Invalid %s file", fileNames[2]));
                    }
                    if (!new File(filePath, fileNames[3]).exists() || readFile(new File(filePath, fileNames[3])).length <= 0) {
                        FirebaseCrashlytics.getInstance().recordException(new IOException(String.format("Invalid %s file during registration", fileNames[3])));
                        throw new IOException(String.format("Invalid %s file", fileNames[3]));
                    }
                    Log.e(TAG, "Loading Fragment1");
                    Log.e(TAG, "Model card null? " + (model.getRequest().getValue().getCard() == null));
                    submitButton.setEnabled(false);
                    currentFragment = R.layout.fragment_registercustomer_1;
                    dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_1);
                    mNewCustomerFragment1 = NewCustomerFragment1.create(dataToLoad);
                    loadFragment(mNewCustomerFragment1);
                    pageTitle.setText(getResources().getString(R.string.registercustomer_page1_title));
                    updateIndicators(1);
                } catch (IOException e) {
                    // The same problem is recorded here as well as in the check that threw it.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    String missingText = String.format(
                            "%s Please restart the process or contact our support with this message",
                            e.getMessage()
                    );
                    // The snackbar is anchored to submitButton and moved to the top with 10 pixel
                    // margins.
                    Snackbar snackbar = Snackbar.make(submitButton, missingText, Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams templateParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                    templateParams.gravity = Gravity.TOP;
                    templateParams.setMargins(10, 10, 10, 0);
                    snackbarView.setLayoutParams(templateParams);
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbar.show();
                }
            } else if (currentFragment == R.layout.fragment_registercustomer_1) {
                if (validate(currentFragment)) {
                    Log.e(TAG, "Loading Fragment2");
                    View view = findViewById(R.id.cardPin);
                    PinView pinView = (PinView) view;
                    AutoCompleteTextView card_line1_edit = findViewById(R.id.card_line1_edit);
                    AutoCompleteTextView card_line2_edit = findViewById(R.id.card_line2_edit);
                    // The encryption key comes from the cert extra, falling back to the cert
                    // preference. With neither, the user is asked to pair again and the page does
                    // not change.
                    String cert = getIntent().getStringExtra("cert");
                    if (cert == null || cert.isEmpty()) {
                        cert = sharedPreferences.getString("cert", "");
                    }
                    Log.w(TAG + " 481", cert);
                    if (cert.isEmpty()) {
                        screenMask.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "No encryption key. Please pair again", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorWhite));
                        TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
                        snackbar.show();
                        FirebaseCrashlytics.getInstance().recordException(new Exception("No encryption key. Please pair again"));
                        return;
                    }
                    // Only the encrypted card PIN is stored on the request, using the cert through
                    // CertKeyPairGenerator. The card lines are then copied from the fields, and
                    // the request is published.
                    request.getCard().setPin(CertKeyPairGenerator.encryptRSAData(pinView.getPin(), cert));
                    request.getCard().setCardLine1(card_line1_edit.getText().toString());
                    request.getCard().setCardLine2(card_line2_edit.getText().toString());
                    // Publishing here also saves the draft through the observer in onCreate.
                    model.select(request);
                    submitButton.setEnabled(false);
                    currentFragment = R.layout.fragment_registercustomer_2;
                    dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_2);
                    dataToLoad.putBoolean("childRegistration", childRegistration);
                    mNewCustomerFragment2.setArguments(dataToLoad);
                    loadFragment(mNewCustomerFragment2);
                    pageTitle.setText(getResources().getString(R.string.registercustomer_page2_title));
                    updateIndicators(2);
                    // The page 2 views do not exist until the transaction runs, so its first
                    // validation waits 500 ms. That first call is also the one firstLand lets
                    // through without field errors.
                    pageTitle.postDelayed(() -> {
                        boolean validTest = validate(currentFragment);
                        if (validTest) {
                            submitButton.setEnabled(true);
                            submitButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                        } else {
                            submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.darker_gray));
                            submitButton.setEnabled(false);
                        }
                    }, 500L);
                } else {
                    screenMask.setVisibility(View.GONE);
                }
            } else if (currentFragment == R.layout.fragment_registercustomer_2) {
                // Collects the attached documents from the adapter's items, not just the visible
                // rows, and records tax residence. It then checks the ID documents and the e-mail
                // address.
                List<RegistrationDocument> documents = new ArrayList<>();
                // Collect the attached ID documents to check that the correct ones have been added
                if (!childRegistration) {
                    // Only adult sign-ups have the attachment list and tax fields.
                    RecyclerView idAttachmentView = findViewById(R.id.idAttachmentView);
                    RegisterIDDocumentAdapter adapter = (RegisterIDDocumentAdapter) idAttachmentView.getAdapter();
                    if (adapter != null) {
                        // Each adapter item is copied in order, so documents.size() matches the
                        // adapter's item count.
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            documents.add(adapter.getData(i));
                            Log.e(TAG, adapter.getData(i).getDocumentType().getText());
                        }
                        Log.e(TAG, "Documents size: " + documents.size());
                    }
                    // TAX ADDITIONAL COUNTRY
                    Spinner taxationCountry = findViewById(R.id.taxationCountry);
                    TextView internationalTaxNumber = findViewById(R.id.international_tax_nr);
                    // If the spinner has no selection or the views are absent, the defaults below
                    // are used and the exception is sent to Crashlytics.
                    try {
                        request.setTaxAdditionalCountry(taxationCountry.getSelectedItem().toString());
                        request.setTaxAdditionalCountryRefNumber(internationalTaxNumber.getText().toString());
                    } catch (Exception e) {
                        // Setup defaults
                        FirebaseCrashlytics.getInstance().recordException(e);
                        request.setTaxAdditionalCountry("South Africa");
                        request.setTaxAdditionalCountryRefNumber("");
                    }
                    // END TAX section
                } else {
                    // Child sign-ups always use South Africa with an empty reference number.
                    request.setTaxAdditionalCountry("South Africa");
                    request.setTaxAdditionalCountryRefNumber("");
                }
                // Publishing here saves the tax fields before the e-mail check can move the flow
                // on.
                model.select(request);
                // A single attachment that is only one side of an ID card or licence is refused.
                // Two documents, or one of any other type, pass this check. Example: only
                // ID_CARD_FRONT attached shows the front-and-back message.
                if (documents.size() == 1 && !childRegistration &&
                        (
                                documents.get(0).getDocumentType().equals(DocumentType.ID_CARD_FRONT) ||
                                        documents.get(0).getDocumentType().equals(DocumentType.ID_CARD_BACK) ||
                                        documents.get(0).getDocumentType().equals(DocumentType.DRIVERS_LICENSE_FRONT) ||
                                        documents.get(0).getDocumentType().equals(DocumentType.DRIVERS_LICENSE_BACK)
                        )) {
                    screenMask.setVisibility(View.GONE);
                    ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "Front and back of cards are required. Please correct", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorPrimaryOrange));
                    snackbar.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorWhite));
                    TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
                    snackbar.show();
                } else {
                    // Adults need at least one document, while child sign-ups go straight to the
                    // e-mail check.
                    if (!documents.isEmpty() || childRegistration) {
                        screenMask.setVisibility(View.VISIBLE);
                        progressMessage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressMessage.setText("Please wait...");
                        // This local CheckEmailRequest shadows the request field inside this
                        // block.
                        CheckEmailRequest request = new CheckEmailRequest();
                        TextView emailAddress = RegisterActivity.getInstance().findViewById(R.id.emailaddress);
                        TextView emailAddressConfirm = RegisterActivity.getInstance().findViewById(R.id.emailaddress_confirm);
                        request.setEmail(emailAddress.getText().toString().trim());
                        // Both addresses must be valid e-mail addresses and equal, ignoring case,
                        // after trimming. Only then is uniqueness checked. Navigation to page 3a
                        // happens in VerifyEmailAddress's response callback, not here.
                        if (isValidEmail(emailAddress.getText().toString().trim()) &&
                                isValidEmail(emailAddressConfirm.getText().toString().trim()) &&
                                emailAddress.getText().toString().trim().toLowerCase(Locale.ROOT).equalsIgnoreCase(emailAddressConfirm.getText().toString().trim().toLowerCase(Locale.ROOT))) {
                            // The task goes to TaskRunner with this activity as its callback.
                            VerifyEmailAddress verifyEmailAddress = new VerifyEmailAddress(request);
                            new TaskRunner().executeAsync(verifyEmailAddress, RegisterActivity.getInstance());
                        } else {
                            // An invalid or mismatched address hides the mask and shows a top
                            // snackbar.
                            screenMask.setVisibility(View.GONE);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "Invalid email address - please correct", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorPrimaryOrange));
                            snackbar.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorWhite));
                            FrameLayout.LayoutParams templateParams = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                            templateParams.gravity = Gravity.TOP;
                            templateParams.setMargins(10, 10, 10, 0);
                            snackbar.getView().setLayoutParams(templateParams);
                            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
                            snackbar.show();
                            // Focus goes to the first field that fails the pattern. If both are
                            // well formed, the confirm field gets focus because the two differ.
                            if (!isValidEmail(emailAddress.getText().toString().trim())) {
                                emailAddress.requestFocus();
                            } else {
                                emailAddressConfirm.requestFocus();
                            }
                        }
                    } else {
                        // An adult with no attached document is stopped here.
                        screenMask.setVisibility(View.GONE);
                        ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "ID document required. Please correct", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorWhite));
                        TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
                        snackbar.show();
                    }
                }
            } else if (currentFragment == R.layout.fragment_registercustomer_3a) {
                // Once the address page validates, the details post is started and page 4 is
                // loaded without waiting for its answer. onComplete only logs that answer.
                if (validate(currentFragment)) {
                    Log.e(TAG, "Inside 3rd fragment");
                    // The mask stays up while page 4 loads. This branch does not hide it, so
                    // clearing it is left to later steps.
                    screenMask.setVisibility(View.VISIBLE);
                    progressMessage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressMessage.setText("Please wait...");
                    // Submit data for LexisNexis here.
                    List<Callable<Object>> tasks = new ArrayList<>();
                    Log.e(TAG, "Loading Fragment4");
                    String baseURL;
                    // The base URL comes from MAIN_URL when set, otherwise from service_baseURL. A
                    // host fragment in it then selects a service URL, tested in this order. A URL
                    // containing both dev02. and api. maps to service_phoenix_baseURL. With no
                    // match, the base URL is kept unchanged.
                    if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                        baseURL = sharedPreferences.getString("MAIN_URL", "");
                    } else {
                        baseURL = getResources().getString(R.string.service_baseURL);
                    }
                    // The same mapping is repeated on pages 5 and 6.
                    if (baseURL.toLowerCase().contains("dev02.")) {
                        baseURL = getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (baseURL.toLowerCase().contains("api-qa.")) {
                        baseURL = getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (baseURL.toLowerCase().contains("api.")) {
                        baseURL = getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (baseURL.toLowerCase().contains("int01.")) {
                        baseURL = getResources().getString(R.string.service_phoenix_intURL);
                    }
                    // The endpoint path comes from url_registerOn2 and is appended to the chosen
                    // base.
                    String urlStr = baseURL + getResources().getString(R.string.url_registerOn2);
                    LexisNexisRequest lexisNexisRequest = new LexisNexisRequest();
                    // Phone details and user id are taken from the values saved in preferences,
                    // with IDD defaulting to 27 and USER_ID to 0. They overwrite what the request
                    // held.
                    this.request.setPhoneCountryCode(sharedPreferences.getString("IDD", "27"));
                    this.request.setPhoneNumber(sharedPreferences.getString("CELL_NUMBER", ""));
                    this.request.setUserId(sharedPreferences.getLong("USER_ID", 0));
                    model.select(this.request); // Make sure it is on time
                    new LocationHelper(thisActivity); // get current location
                    // Device info is built from the request's phone number and country code as
                    // just set.
                    lexisNexisRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(this.request.getPhoneNumber(), this.request.getPhoneCountryCode(), RegisterActivity.getInstance()));
                    lexisNexisRequest.setAddress(this.request.getAddress());
                    lexisNexisRequest.setFirstName(this.request.getFirstName());
                    lexisNexisRequest.setIdNumber(this.request.getIdNumber());
                    lexisNexisRequest.setLastName(this.request.getLastName());
                    lexisNexisRequest.setUserId(this.request.getUserId());
                    lexisNexisRequest.setNationality(this.request.getNationality());
                    // Only identity and address fields are copied into the background request, not
                    // the card or images.
                    SubmitDataToLexisNexis submitDataToLexisNexis = new SubmitDataToLexisNexis(urlStr, lexisNexisRequest);
                    // The task runs through TaskRunner, and its StandardResponse reaches
                    // onComplete.
                    new TaskRunner().executeAsync(submitDataToLexisNexis, RegisterActivity.getInstance());

                    Log.w(TAG, "Submitting data to LexisNexis call");
                    // Page 4 is chosen before its arguments are set, so PARAM_CONTENT_VIEW carries
                    // the page 4 layout.
                    currentFragment = R.layout.fragment_registercustomer_4;
                    dataToLoad.putBoolean("childRegistration", childRegistration);
                    dataToLoad.putInt(PARAM_CONTENT_VIEW, currentFragment);
                    mNewCustomerFragment4.setArguments(dataToLoad);
                    pageTitle.setText(getResources().getString(R.string.registercustomer_page4_title));
                    updateIndicators(4);
                    loadFragment(mNewCustomerFragment4);
                    // Page 4's check reads only the request, not views, so it can run straight
                    // after loadFragment without a delay.
                    boolean validTest = validate(currentFragment);
                    if (validTest) {
                        submitButton.setEnabled(true);
                        submitButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                    } else {
                        submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.darker_gray));
                        submitButton.setEnabled(false);
                    }
                }
            } else if (currentFragment == R.layout.fragment_registercustomer_4) {
                // The savings page moves on once a goal and a positive amount are stored.
                if (validate(currentFragment)) {
                    Log.e(TAG, "Loading Fragment5");
                    currentFragment = R.layout.fragment_registercustomer_5;
                    dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_registercustomer_5);
                    mNewCustomerFragment5.setArguments(dataToLoad);
                    pageTitle.setText(getResources().getString(R.string.registercustomer_page5_title));
                    // From here on, the button reads Submit because page 5 triggers the upload.
                    submitButton.setText("Submit");
                    updateIndicators(5);
                    loadFragment(mNewCustomerFragment5);
                    // Page 5's check reads its views, so it is delayed like page 2's to let the
                    // transaction attach them.
                    pageTitle.postDelayed(() -> {
                        boolean validTest = validate(currentFragment);
                        if (validTest) {
                            submitButton.setEnabled(true);
                            submitButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
                        } else {
                            submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.darker_gray));
                            submitButton.setEnabled(false);
                        }
                    }, 500L);
                }
            } else if (currentFragment == R.layout.fragment_registercustomer_5) {
                // Page 5 uploads the registration after validation and a final PIN match.
                if (validate(currentFragment)) {
                    Log.e(TAG, "Loading Fragment6");
                    Log.e(TAG, "Need to submit data here...");
                    View view = findViewById(R.id.appPin);
                    PinView pinView = (PinView) view;
                    view = findViewById(R.id.appPinConfirm);
                    PinView confirmView = (PinView) view;
                    // The two app PINs must be non-empty and equal. The comparison ignores case.
                    if (!pinView.getPin().isEmpty() && !confirmView.getPin().isEmpty() && pinView.getPin().equalsIgnoreCase(confirmView.getPin())) {
                        // Unlike page 1, only the cert preference is used here, not the intent
                        // extra.
                        String cert = sharedPreferences.getString("cert", "");
                        if (!cert.isEmpty()) {
                            Log.e(TAG + " 623", "ENCRYPT: " + cert);
                            // The app PIN is stored on the request only in encrypted form, as the
                            // password.
                            request.setPassword(CertKeyPairGenerator.encryptRSAData(pinView.getPin(), cert));
                            // The keyboard is hidden before the upload starts.
                            InputMethodManager imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                            String urlStr;
                            if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                                urlStr = sharedPreferences.getString("MAIN_URL", "");
                            } else {
                                urlStr = getResources().getString(R.string.service_baseURL);
                            }
                            if (urlStr.toLowerCase().contains("dev02.")) {
                                urlStr = getResources().getString(R.string.service_phoenix_baseURL);
                            } else if (urlStr.toLowerCase().contains("api-qa.")) {
                                urlStr = getResources().getString(R.string.service_phoenix_qaURL);
                            } else if (urlStr.toLowerCase().contains("api.")) {
                                urlStr = getResources().getString(R.string.service_phoenix_prodURL);
                            } else if (urlStr.toLowerCase().contains("int01.")) {
                                urlStr = getResources().getString(R.string.service_phoenix_intURL);
                            }
                            urlStr = urlStr + getResources().getString(R.string.url_registerOn5);
                            // SubmitRegister's constructor prepares the request and shows the mask
                            // before execute starts the upload.
                            new SubmitRegister(thisActivity).execute(urlStr);
                        } else {
                            // Without a key, the mask is hidden and the user is asked to pair
                            // again.
                            screenMask.setVisibility(View.GONE);
                            InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "No encryption key. Please pair again", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorPrimaryOrange));
                            snackbar.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorWhite));
                            TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                            snackTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
                            snackbar.show();
                            FirebaseCrashlytics.getInstance().recordException(new Exception("No encryption key. Please pair again"));
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                        screenMask.setVisibility(View.GONE);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "Please supply a valid PIN", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorWhite));
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
                        snackbar.show();
                        // A mismatch marks both PIN views with an error.
                        pinView.setError("Not matching");
                        pinView.setErrorEnabled(true);
                        confirmView.setErrorEnabled(true);
                    }
                }
            } else if (currentFragment == R.layout.fragment_registercustomer_6) {
                // Page 6 posts the confirmation without any page check of its own.
                WebView confirm_body = findViewById(R.id.confirm_body);
                String urlStr;
                if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                    urlStr = sharedPreferences.getString("MAIN_URL", "");
                } else {
                    urlStr = getResources().getString(R.string.service_baseURL);
                }
                if (urlStr.toLowerCase().contains("dev02.")) {
                    urlStr = getResources().getString(R.string.service_phoenix_baseURL);
                } else if (urlStr.toLowerCase().contains("api-qa.")) {
                    urlStr = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (urlStr.toLowerCase().contains("api.")) {
                    urlStr = getResources().getString(R.string.service_phoenix_prodURL);
                } else if (urlStr.toLowerCase().contains("int01.")) {
                    urlStr = getResources().getString(R.string.service_phoenix_intURL);
                }
                // The endpoint path comes from url_registerOn6.
                urlStr = urlStr + getResources().getString(R.string.url_registerOn6);
                // SubmitFinalRegister builds its confirmation body from the request in its
                // constructor.
                new SubmitFinalRegister(thisActivity).execute(urlStr);
            } else if (currentFragment == R.layout.fragment_registercustomer_7) {
                // Finish closes this activity and, if possible, StartupActivity. It then opens
                // LoginActivity in a new task.
                finish();
                // Any exception from finishing StartupActivity is ignored, so login opens either
                // way.
                try {
                    StartupActivity.thisActivity.finish();
                } catch (Exception e) {
                }
                // FLAG_ACTIVITY_NEW_TASK starts login in its own task.
                Intent registerIntent = new Intent(RegisterActivity.getInstance(), LoginActivity.class);
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(registerIntent);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.w(TAG, "Registration activity is being stopped.");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "Registration activity is being destroyed.");
        super.onDestroy();
    }

    /**
     * Only pages 1, 2, 3a and 4 are recorded. On the other pages lastFragment is absent, and
     * onCreate treats that as a fresh start on page 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.w(TAG, "Inside onSaveInstanceState of activity");
        // Stores a short name rather than the layout id, and onRestoreInstanceState maps the name
        // back.
        if (currentFragment == R.layout.fragment_registercustomer_1) {
            outState.putString("lastFragment", "fragment1");
        } else if (currentFragment == R.layout.fragment_registercustomer_2) {
            outState.putString("lastFragment", "fragment2");
        } else if (currentFragment == R.layout.fragment_registercustomer_3a) {
            outState.putString("lastFragment", "fragment3");
        } else if (currentFragment == R.layout.fragment_registercustomer_4) {
            outState.putString("lastFragment", "fragment4");
        }
    }

    /**
     * Maps the saved page name back to its layout id. Because currentFragment is static, this
     * mostly matters after the process has been recreated, when the static value would otherwise
     * be back to 0.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.w(TAG, "Restoring from saved instance in activity...");
        if (Objects.nonNull(savedInstanceState)) {
            //Check which page was loaded...
            if (savedInstanceState.containsKey("lastFragment")) {
                // The saved name must be present, since containsKey has already been checked.
                if (savedInstanceState.getString("lastFragment").equals("fragment1")) {
                    currentFragment = R.layout.fragment_registercustomer_1;
                } else if (savedInstanceState.getString("lastFragment").equals("fragment2")) {
                    currentFragment = R.layout.fragment_registercustomer_2;
                } else if (savedInstanceState.getString("lastFragment").equals("fragment3")) {
                    currentFragment = R.layout.fragment_registercustomer_3a;
                }
                // This check stands apart from the chain above, but each name matches only one of
                // them.
                if (savedInstanceState.getString("lastFragment").equals("fragment4")) {
                    currentFragment = R.layout.fragment_registercustomer_4;
                }
            }
        }
    }

    /**
     * Receives the return value of each Callable run through TaskRunner. A StandardResponse is
     * logged, and any other result, including null, is ignored. Page changes therefore come from
     * the tasks' own callbacks, not from here.
     */
    @Override
    public void onComplete(Object result) {
        if (result != null && !result.getClass().getSimpleName().isEmpty() && result.getClass().getSimpleName().equalsIgnoreCase("StandardResponse")) {
            // The response is only logged.
            Log.e(TAG, result.toString());
        }
    }


    /**
     * The settings item is consumed with no action. Home and up both go through onBackPressed, so
     * they step back one page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            // Both ids lead to the same one-page step back.
            case android.R.id.home:
            case R.id.homeAsUp:
                Log.w("Startup", "Home selected");
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitRegister(String urlStr) {
        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(request.getPhoneNumber(), request.getPhoneCountryCode(), RegisterActivity.getInstance()));
        // Clean up data
        request.setRegistrationDocuments(new ArrayList<>());
        request.setMaritalStatus("Unknown");
        if (request.getTaxAdditionalCountry().equalsIgnoreCase("South Africa only")) {
            request.setTaxAdditionalCountry("South Africa");
        }
        Log.e(TAG, "Inside submitting - card image size: " + request.getCard().getImage().getImageBytes().length);
        Log.w(TAG, "Firstname: " + request.getFirstName());
        Log.w(TAG, "Nickname: " + request.getNickName());
        Log.w(TAG, "Title: " + request.getTitle());
        Log.w(TAG, "IDNumber: " + request.getIdNumber());
        RegistrationDocuments registrationDocuments = new RegistrationDocuments();
        Log.d(TAG, GsonHelper.customGson.toJson(request));
        try {
            // Empty voice recording entry
            registrationDocuments.setDocumentType(DocumentType.VOICE);
            registrationDocuments.setContent(new byte[0]);
            Log.w(TAG, String.format("File: %s Size: %s", fileNames[0], registrationDocuments.getContent().length));
            request.getRegistrationDocuments().add(registrationDocuments);
            registrationDocuments = new RegistrationDocuments();
            registrationDocuments.setDocumentType(DocumentType.PROFILE_IMAGE_RIGHT);
            registrationDocuments.setContent(readFile(createFile(fileNames[1])));
            Log.w(TAG, String.format("File: %s Size: %s", fileNames[1], registrationDocuments.getContent().length));
            if (registrationDocuments.getContent().length > 0) {
                request.getRegistrationDocuments().add(registrationDocuments);
            }
            registrationDocuments = new RegistrationDocuments();
            registrationDocuments.setDocumentType(DocumentType.PROFILE_IMAGE_LEFT);
            registrationDocuments.setContent(readFile(createFile(fileNames[2])));
            Log.w(TAG, String.format("File: %s Size: %s", fileNames[2], registrationDocuments.getContent().length));
            if (registrationDocuments.getContent().length > 0) {
                request.getRegistrationDocuments().add(registrationDocuments);
            }
            registrationDocuments = new RegistrationDocuments();
            registrationDocuments.setDocumentType(DocumentType.PROFILE_IMAGE_UP);
            registrationDocuments.setContent(readFile(createFile(fileNames[3])));
            Log.w(TAG, String.format("File: %s Size: %s", fileNames[3], registrationDocuments.getContent().length));
            if (registrationDocuments.getContent().length > 0) {
                request.getRegistrationDocuments().add(registrationDocuments);
            }
            registrationDocuments = new RegistrationDocuments();
            registrationDocuments.setDocumentType(DocumentType.PROFILE_IMAGE_SMILE);
            registrationDocuments.setContent(readFile(createFile(fileNames[4])));
            Log.w(TAG, String.format("File: %s Size: %s", fileNames[4], registrationDocuments.getContent().length));
            if (registrationDocuments.getContent().length > 0) {
                request.getRegistrationDocuments().add(registrationDocuments);
            }
            registrationDocuments = new RegistrationDocuments();
            registrationDocuments.setDocumentType(DocumentType.PHOTO);
            registrationDocuments.setContent(readFile(createFile(fileNames[5])));
            Log.w(TAG, String.format("File: %s Size: %s", fileNames[5], registrationDocuments.getContent().length));
            if (registrationDocuments.getContent().length > 0) {
                request.getRegistrationDocuments().add(registrationDocuments);
            }
            registrationDocuments = new RegistrationDocuments();
            registrationDocuments.setDocumentType(DocumentType.GOAL_ACCOUNT_IMAGE);
            registrationDocuments.setContent(readFile(createFile(fileNames[6])));
            Log.w(TAG, String.format("File: %s Size: %s", fileNames[6], registrationDocuments.getContent().length));
            if (registrationDocuments.getContent().length > 0) {
                request.getRegistrationDocuments().add(registrationDocuments);
            }
            registrationDocuments = new RegistrationDocuments();
            registrationDocuments.setDocumentType(DocumentType.ID_CARD_FRONT);
            if (createFile(fileNames[7]).exists()) {
                registrationDocuments.setContent(readFile(createFile(fileNames[7])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[7], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
            }
            if (createFile(fileNames[8]).exists()) {
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.ID_CARD_BACK);
                registrationDocuments.setContent(readFile(createFile(fileNames[8])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[8], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
            }
            if (createFile(fileNames[9]).exists()) {
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.DRIVERS_LICENSE_FRONT);
                registrationDocuments.setContent(readFile(createFile(fileNames[9])));
                if (sharedPreferences.contains("expiryDate"))
                    registrationDocuments.setIdDocumentExpiry(new Date(sharedPreferences.getLong("expiryDate", 0)));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[9], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
            }
            if (createFile(fileNames[10]).exists()) {
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.DRIVERS_LICENSE_BACK);
                registrationDocuments.setContent(readFile(createFile(fileNames[10])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[10], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
            }
            if (createFile(fileNames[11]).exists()) {
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.ID_DOCUMENT);
                registrationDocuments.setContent(readFile(createFile(fileNames[11])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[11], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
            }
            if (createFile(fileNames[12]).exists()) {
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.PASSPORT);
                registrationDocuments.setContent(readFile(createFile(fileNames[12])));
                if (sharedPreferences.contains("expiryDate"))
                    registrationDocuments.setIdDocumentExpiry(new Date(sharedPreferences.getLong("expiryDate", 0)));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[12], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
            }
            if (createFile(fileNames[13]).exists()) {
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.POA);
                registrationDocuments.setContent(readFile(createFile(fileNames[13])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[13], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
            }
            if (createFile(fileNames[14]).exists()) {
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.POA_AFFIDAVIT);
                registrationDocuments.setContent(readFile(createFile(fileNames[14])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[14], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setUserId(sharedPreferences.getLong("USER_ID", 0));
        String strData = GsonHelper.customGson.toJson(request);
        Log.d(TAG, "Submitting: " + strData);
        Log.w(TAG, "Ownership: " + request.getResidentialOwnerStatus());
        Log.w(TAG, "Ownership1: " + request.getAddress().getAddressType());
        try {
            Log.w(TAG, strData);
            Log.d(TAG, "Connecting to " + urlStr);
            if (!strData.isEmpty()) {
                progressMessage.setText("Uploading...");
                progressMessage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                screenMask.setVisibility(View.VISIBLE);
                Request registerRequest = new Request.Builder()
                        .url(urlStr)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .post(RequestBody.create(strData.getBytes()))
                        .build();
                new OkHttpClient.Builder()
                        .connectTimeout(90, TimeUnit.SECONDS)
                        .writeTimeout(90, TimeUnit.SECONDS)
                        .readTimeout(90, TimeUnit.SECONDS)
                        .addInterceptor(new GZipRequestInterceptor())
                        .addInterceptor(new GZipResponseInterceptor())
                        .build()
                        .newCall(registerRequest)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                RegisterActivity.this.runOnUiThread(() -> {
                                    Log.e("getWeb", "Failure!!");
                                    Toast.makeText(RegisterActivity.getInstance(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                    screenMask.setVisibility(View.GONE);
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try {
                                    String res = new String(response.body().bytes());
                                    Log.e("getWeb", res);
                                    RegistrationResponse registrationResponse = GsonHelper.customGson.fromJson(res, RegistrationResponse.class);
                                    if (registrationResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                        RegisterActivity.this.runOnUiThread(() -> {
                                            currentFragment = R.layout.fragment_registercustomer_6;
                                            dataToLoad.putInt(PARAM_CONTENT_VIEW, currentFragment);
                                            dataToLoad.putSerializable("response", registrationResponse);
                                            mNewCustomerFragment6.setArguments(dataToLoad);
                                            loadFragment(mNewCustomerFragment6);
                                            pageTitle.setText(getResources().getString(R.string.registercustomer_page6_title));
                                            pageIndicators.setVisibility(View.GONE);
                                            if (validate(currentFragment)) {
                                                submitButton.setEnabled(true);
                                                submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.white));
                                            } else {
                                                submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.darker_gray));
                                                submitButton.setEnabled(false);
                                            }
                                            screenMask.setVisibility(View.GONE);
                                        });
                                    } else {
                                        RegisterActivity.this.runOnUiThread(() -> {
                                            Toast.makeText(RegisterActivity.getInstance(), String.format("Error %s, %s", registrationResponse.getErrorCode(), registrationResponse.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
                                            screenMask.setVisibility(View.GONE);
                                        });
                                    }
                                } catch (Exception e) {
                                    Log.e("getWeb", "Error during get body");
                                    e.printStackTrace();
                                    RegisterActivity.this.runOnUiThread(() -> {
                                        Toast.makeText(RegisterActivity.getInstance(), String.format("Error 924:, %s", e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                                        screenMask.setVisibility(View.GONE);
                                    });
                                } finally {
                                    response.close();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(RegisterActivity.getInstance(), "Problem encountered: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the full registration from page 5. The constructor runs on the calling thread, before
     * the background step, and resets the request's document list. startInBackground then attaches
     * the image files and posts the JSON, returning the response text. onPostExecute moves to page
     * 6 on success or shows the error.
     */
    @SuppressLint("StaticFieldLeak")
    private class SubmitRegister extends BackgroundTask {

        /**
         * The context given at construction is also passed to BackgroundTask.
         */
        private Context context;

        /**
         * Runs when onClick creates the task, so touching screenMask here happens on the UI
         * thread.
         */
        public SubmitRegister(Context context) {
            super(context);
            this.context = context;
            // Device info comes from the request's phone number and country code.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(request.getPhoneNumber(), request.getPhoneCountryCode(), RegisterActivity.getInstance()));
            // Clean up data
            request.setRegistrationDocuments(new ArrayList<>());
            // The document list is emptied so the background step adds each file exactly once. The
            // marital status is fixed to Unknown.
            request.setMaritalStatus("Unknown");
            // The spinner's "South Africa only" choice is sent as plain "South Africa". This needs
            // the tax country to be set, which page 2 does for every path.
            if (request.getTaxAdditionalCountry().equalsIgnoreCase("South Africa only")) {
                request.setTaxAdditionalCountry("South Africa");
            }
            // The user id is reloaded from preferences, defaulting to 0.
            request.setUserId(sharedPreferences.getLong("USER_ID", 0));
            Log.w(TAG, "Firstname: " + request.getFirstName());
            Log.w(TAG, "Nickname: " + request.getNickName());
            Log.w(TAG, "Title: " + request.getTitle());
            Log.w(TAG, "IDNumber: " + request.getIdNumber());
            // Keeps the form blocked for the whole upload.
            screenMask.setVisibility(View.VISIBLE);
        }

        /**
         * The URL passed to execute is read as urlStr[0]. The return value is the response body,
         * or an error response built locally.
         */
        @Override
        protected Object startInBackground(Object... urlStr) {
            Log.d(TAG, GsonHelper.customGson.toJson(request));

            try {
                // Each image file becomes one document of a fixed type and is added only when it
                // reads as non-empty.
                RegistrationDocuments registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.PROFILE_IMAGE_RIGHT);
                // Files 0 to 5 are read without an exists check. A missing one throws into the
                // shared catch, and every later document, including the card image, is skipped.
                registrationDocuments.setContent(readFile(createFile(fileNames[0])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[0], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.PROFILE_IMAGE_LEFT);
                registrationDocuments.setContent(readFile(createFile(fileNames[1])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[1], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.PROFILE_IMAGE_UP);
                registrationDocuments.setContent(readFile(createFile(fileNames[2])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[2], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.PROFILE_IMAGE_SMILE);
                registrationDocuments.setContent(readFile(createFile(fileNames[3])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[3], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.PHOTO);
                registrationDocuments.setContent(readFile(createFile(fileNames[4])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[4], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }
                registrationDocuments = new RegistrationDocuments();
                registrationDocuments.setDocumentType(DocumentType.GOAL_ACCOUNT_IMAGE);
                registrationDocuments.setContent(readFile(createFile(fileNames[5])));
                Log.w(TAG, String.format("File: %s Size: %s", fileNames[5], registrationDocuments.getContent().length));
                if (registrationDocuments.getContent().length > 0) {
                    request.getRegistrationDocuments().add(registrationDocuments);
                }

                // Start check for ID documents
                registrationDocuments = new RegistrationDocuments();
                // ID-related files are optional: each is read only if it exists, and added only if
                // it is non-empty.
                registrationDocuments.setDocumentType(DocumentType.ID_CARD_FRONT);
                // The ID_CARD_FRONT object is created before the exists check. When the file is
                // absent, it is simply dropped.
                if (createFile(fileNames[6]).exists()) {
                    registrationDocuments.setContent(readFile(createFile(fileNames[6])));
                    Log.w(TAG, String.format("File: %s Size: %s", fileNames[6], registrationDocuments.getContent().length));
                    if (registrationDocuments.getContent().length > 0) {
                        request.getRegistrationDocuments().add(registrationDocuments);
                    }
                }

                if (createFile(fileNames[7]).exists()) {
                    registrationDocuments = new RegistrationDocuments();
                    registrationDocuments.setDocumentType(DocumentType.ID_CARD_BACK);
                    registrationDocuments.setContent(readFile(createFile(fileNames[7])));
                    Log.w(TAG, String.format("File: %s Size: %s", fileNames[7], registrationDocuments.getContent().length));
                    if (registrationDocuments.getContent().length > 0) {
                        request.getRegistrationDocuments().add(registrationDocuments);
                    }
                }

                if (createFile(fileNames[8]).exists()) {
                    registrationDocuments = new RegistrationDocuments();
                    // The expiryDate preference, a millisecond timestamp, is attached to the
                    // driver's licence front and the passport only.
                    registrationDocuments.setDocumentType(DocumentType.DRIVERS_LICENSE_FRONT);
                    registrationDocuments.setContent(readFile(createFile(fileNames[8])));
                    if (sharedPreferences.contains("expiryDate"))
                        registrationDocuments.setIdDocumentExpiry(new Date(sharedPreferences.getLong("expiryDate", 0)));
                    Log.w(TAG, String.format("File: %s Size: %s", fileNames[8], registrationDocuments.getContent().length));
                    if (registrationDocuments.getContent().length > 0) {
                        request.getRegistrationDocuments().add(registrationDocuments);
                    }
                }

                if (createFile(fileNames[9]).exists()) {
                    registrationDocuments = new RegistrationDocuments();
                    registrationDocuments.setDocumentType(DocumentType.DRIVERS_LICENSE_BACK);
                    registrationDocuments.setContent(readFile(createFile(fileNames[9])));
                    Log.w(TAG, String.format("File: %s Size: %s", fileNames[9], registrationDocuments.getContent().length));
                    if (registrationDocuments.getContent().length > 0) {
                        request.getRegistrationDocuments().add(registrationDocuments);
                    }
                }

                if (createFile(fileNames[10]).exists()) {
                    registrationDocuments = new RegistrationDocuments();
                    registrationDocuments.setDocumentType(DocumentType.ID_DOCUMENT);
                    registrationDocuments.setContent(readFile(createFile(fileNames[10])));
                    Log.w(TAG, String.format("File: %s Size: %s", fileNames[10], registrationDocuments.getContent().length));
                    if (registrationDocuments.getContent().length > 0) {
                        request.getRegistrationDocuments().add(registrationDocuments);
                    }
                }

                if (createFile(fileNames[11]).exists()) {
                    registrationDocuments = new RegistrationDocuments();
                    registrationDocuments.setDocumentType(DocumentType.PASSPORT);
                    registrationDocuments.setContent(readFile(createFile(fileNames[11])));
                    if (sharedPreferences.contains("expiryDate"))
                        registrationDocuments.setIdDocumentExpiry(new Date(sharedPreferences.getLong("expiryDate", 0)));
                    Log.w(TAG, String.format("File: %s Size: %s", fileNames[11], registrationDocuments.getContent().length));
                    if (registrationDocuments.getContent().length > 0) {
                        request.getRegistrationDocuments().add(registrationDocuments);
                    }
                }
                // Done check for ID pages
                if (createFile(fileNames[12]).exists()) {
                    registrationDocuments = new RegistrationDocuments();
                    registrationDocuments.setDocumentType(DocumentType.POA);
                    registrationDocuments.setContent(readFile(createFile(fileNames[12])));
                    Log.w(TAG, String.format("File: %s Size: %s", fileNames[12], registrationDocuments.getContent().length));
                    if (registrationDocuments.getContent().length > 0) {
                        request.getRegistrationDocuments().add(registrationDocuments);
                    }
                }

                if (createFile(fileNames[13]).exists()) {
                    registrationDocuments = new RegistrationDocuments();
                    registrationDocuments.setDocumentType(DocumentType.POA_AFFIDAVIT);
                    registrationDocuments.setContent(readFile(createFile(fileNames[13])));
                    Log.w(TAG, String.format("File: %s Size: %s", fileNames[13], registrationDocuments.getContent().length));
                    if (registrationDocuments.getContent().length > 0) {
                        request.getRegistrationDocuments().add(registrationDocuments);
                    }
                }

                Log.w(TAG, "File name 15:" + fileNames[15]);
                // The card image is not sent as a document. It is set on the card itself as a
                // non-face image with id CardImage, and the updated request is published.
                if (createFile(fileNames[15]).exists()) {
                    Log.w(TAG, "Card image exist!");
                    // tempCard is the request's own card object, so these setters change the
                    // request directly.
                    Card tempCard = request.getCard();

                    tempCard.setImage(new Image());
                    tempCard.getImage().setFace(false);
                    tempCard.getImage().setImageId("CardImage");
                    tempCard.getImage().setImageBytes(readFile(createFile(fileNames[15])));
                    Log.w(TAG, "Card image size: " + tempCard.getImage().getImageBytes().length);
                    request.setCard(tempCard);
                    model.select(request);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean someItemsMissing = false;
            boolean hasProfileFront = false, hasProfileTop = false, hasProfileRight = false, hasProfileLeft = false;
            boolean hasIDDoc = false, hasPassport = false, hasFront = false, hasBack = false, hasInsurance = false;
            boolean hasGoalImage = false, hasCardImage = false, hasBirthCertificate = false, hasAddressPoA = false, hasDriversFront = false, hasDriversBack = false;

            for (RegistrationDocuments doc : request.getRegistrationDocuments()) {
                if (doc.getDocumentType().equals(DocumentType.PHOTO) && doc.getContent().length > 0) {
                    hasProfileFront = true;
                }
                if (doc.getDocumentType().equals(DocumentType.PROFILE_IMAGE_LEFT) && doc.getContent().length > 0) {
                    hasProfileLeft = true;
                }
                if (doc.getDocumentType().equals(DocumentType.PROFILE_IMAGE_RIGHT) && doc.getContent().length > 0) {
                    hasProfileRight = true;
                }
                if (doc.getDocumentType().equals(DocumentType.PROFILE_IMAGE_SMILE) && doc.getContent().length > 0) {
                    hasProfileTop = true;
                }
                if (doc.getDocumentType().equals(DocumentType.ID_DOCUMENT) && doc.getContent().length > 0) {
                    hasIDDoc = true;
                }
                if (doc.getDocumentType().equals(DocumentType.ID_CARD_FRONT) && doc.getContent().length > 0) {
                    hasFront = true;
                }
                if (doc.getDocumentType().equals(DocumentType.ID_CARD_BACK) && doc.getContent().length > 0) {
                    hasBack = true;
                }
                if (doc.getDocumentType().equals(DocumentType.DRIVERS_LICENSE_FRONT) && doc.getContent().length > 0) {
                    hasDriversFront = true;
                }
                if (doc.getDocumentType().equals(DocumentType.DRIVERS_LICENSE_BACK) && doc.getContent().length > 0) {
                    hasDriversBack = true;
                }
                if (doc.getDocumentType().equals(DocumentType.PASSPORT) && doc.getContent().length > 0) {
                    hasPassport = true;
                }
                if (doc.getDocumentType().equals(DocumentType.BIRTH_CERTIFICATE) && doc.getContent().length > 0) {
                    hasBirthCertificate = true;
                }
                if (doc.getDocumentType().equals(DocumentType.GOAL_ACCOUNT_IMAGE) && doc.getContent().length > 0) {
                    hasGoalImage = true;
                }
                Log.e(TAG, "Document: " + doc.getDocumentType() + ": size: " + doc.getContent().length);
            }
            // Track which of the required images are present
            if (request.getCard().getImage() != null && request.getCard().getImage().getImageBytes().length > 0) {
                hasCardImage = true;
            }

            StringBuilder sb = new StringBuilder();
            String validationMessage = "";

            if (!hasProfileFront || !hasProfileTop || !hasProfileRight || !hasProfileLeft) {
                someItemsMissing = true;
                validationMessage = String.format("One of your intial images was lost during the initial process of taking photos. Please restart and redo images.");
            }
            if (!hasCardImage && !someItemsMissing) {
                someItemsMissing = true;
                validationMessage = String.format("We are missing your card image. Please step back to the card screen and make sure the image is valid.");
            }
            if (!hasGoalImage && !someItemsMissing) {
                someItemsMissing = true;
                validationMessage = String.format("We are missing your Savings account image. Please step back to the card screen and make sure the image is valid.");
            }
            if (!someItemsMissing) {
                if (!hasIDDoc && !hasInsurance && !hasPassport) {
                    if (!hasDriversFront || !hasDriversBack) {
                        if (!hasBirthCertificate && !childRegistration) {
                            if (!hasFront || !hasBack) {
                                someItemsMissing = true;
                                validationMessage = String.format("We are missing your one of your id card images. Please step back to the WhoAmI and make sure the images are valid.");
                            }
                        }
                    }
                }
            }
            if (!someItemsMissing) {
                if (!hasIDDoc && !hasPassport) {
                    if (!hasFront || !hasBack) {
                        if (!hasBirthCertificate && !childRegistration) {
                            if (!hasDriversFront || !hasDriversBack) {
                                someItemsMissing = true;
                                validationMessage = String.format("We are missing your one of your drivers images. Please step back to the WhoAmI and make sure the images are valid.");
                            }
                        }
                    }
                }
            }
            if (!someItemsMissing) {
                if (!hasPassport && !hasFront && !hasBack) {
                    if (!hasBirthCertificate && !childRegistration) {
                        if (!hasIDDoc) {
                            someItemsMissing = true;
                            validationMessage = String.format("We are missing your id document. Please step back to the WhoAmI and make sure the images are valid.");
                        }
                    }
                }
            }
            if (!someItemsMissing) {
                if (!hasIDDoc && !hasPassport) {
                    if (!hasFront && !hasBack) {
                        if (!hasBirthCertificate && !childRegistration) {
                            someItemsMissing = true;
                            validationMessage = String.format("We are missing your id document. Please step back to the WhoAmI and make sure the images are valid.");
                        }
                    }
                }
            }
            if (!someItemsMissing) {
                if (!hasIDDoc && !hasPassport) {
                    if (!hasFront && !hasBack) {
                        if (!hasBirthCertificate && !childRegistration) {
                            someItemsMissing = true;
                            validationMessage = String.format("We are missing your id document. Please step back to the WhoAmI and make sure the images are valid.");
                        }
                    }
                }
            }
            // End validation

            String strData = GsonHelper.customGson.toJson(request);

            // Verbose listing of every attached document before sending.
            for (RegistrationDocuments doc : request.getRegistrationDocuments()) {
                Log.v(TAG, doc.toString());
            }
            // Logs the target URL and each document type with its byte size.
            Log.d(TAG, "Connecting to " + urlStr[0].toString());
            for (RegistrationDocuments doc : request.getRegistrationDocuments()) {
                Log.w(TAG, String.format("%s, Size: %s", doc.getDocumentType().getText(), doc.getContent().length));
            }
            // The nested try is where every network failure is turned into an error response.
            try {
                try {
                    // Opens an HTTPS connection to the given URL. The cast means the URL must be
                    // https; any other scheme fails with a ClassCastException, which the
                    // IOException handlers below do not catch. The existing comment above the
                    // lambda covers the hostname check.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(urlStr[0].toString()).openConnection();
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                    urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                    urlConnection.setRequestProperty("X-Environment", "android");
                    // The certificate is checked against the host being connected to
                    urlConnection.setHostnameVerifier((hostname, sslSession) -> {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, sslSession));
                        return hv.verify(hostname, sslSession);
                    });
                    urlConnection.setRequestProperty("Content-Encoding", "gzip");

                    // Content-Length is the byte count of the trimmed UTF-8 body, matching exactly
                    // what is written below. Example: a body of 10 ASCII characters gives 10.
                    int length = strData.trim().getBytes(StandardCharsets.UTF_8).length;

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(length));
                    // Allows 90 seconds to connect and 90 to read, because the body carries all
                    // the images.
                    urlConnection.setConnectTimeout(90 * 1000);
                    urlConnection.setReadTimeout(90 * 1000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    // The output is written and flushed after connect, and getResponseCode then
                    // waits for the server's answer.
                    urlConnection.connect();

                    DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                    dataOutputStream.write(strData.trim().getBytes(StandardCharsets.UTF_8));
                    dataOutputStream.flush();

                    // On a 200 status the body is read character by character into sb,
                    // decompressed when the server reports gzip. Any other status becomes a
                    // RegistrationResponse JSON carrying NETWORK_ERROR, so onPostExecute always
                    // has JSON to parse.
                    int status = urlConnection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        Reader reader = null;
                        // Only an exact "gzip" content encoding switches to GZIPInputStream, and
                        // any other value is read as-is.
                        String encoding = urlConnection.getContentEncoding();
                        if ("gzip".equals(encoding)) {
                            reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                            System.out.println("Reading gzip data.....1070");
                        } else {
                            System.out.println("Reading not zipped data...");
                            reader = new InputStreamReader(urlConnection.getInputStream());
                        }
                        int data = 0;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((data = reader.read()) != -1) {
                            sb.append((char) data);
                        }
                        reader.close();
                    } else {
                        // Example: status 503 with message Service Unavailable becomes the error
                        // message "{1790} [503] Service Unavailable".
                        RegistrationResponse errorRes = new RegistrationResponse(ErrorCode.NETWORK_ERROR, "");
                        errorRes.setErrorCodeMessage(String.format("{%s} [%s] %s", 1790, urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        sb = new StringBuilder(GsonHelper.customGson.toJson(errorRes));
                    }
                    urlConnection.disconnect();

                } catch (SocketTimeoutException e) {
                    // A timeout is reported as NETWORK_ERROR with the exception's message, and
                    // other I/O failures below as IO_ERROR.
                    RegistrationResponse erroResponse = new RegistrationResponse(ErrorCode.NETWORK_ERROR, "");
                    erroResponse.setErrorCodeMessage(String.format("{%s} %s", 1796, e.getLocalizedMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(erroResponse));
                } catch (IOException e) {
                    RegistrationResponse erroResponse = new RegistrationResponse(ErrorCode.IO_ERROR, "");
                    erroResponse.setErrorCodeMessage(String.format("{%s} %s", 1897, e.getLocalizedMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(erroResponse));
                    e.printStackTrace();
                }
            } catch (Throwable f) {
                throw f;
            }
            // The result is either the server's body or the locally built error JSON.
            return sb.toString();
        }

        /**
         * Parses the text from startInBackground and compares its code with SUCCESS.ordinal(). The
         * server's numeric code must therefore follow the enum's declaration order.
         */
        @Override
        protected void onPostExecute(Object result) {
            String resultString = result.toString();
            Log.e(TAG, resultString);
            // A result that is not valid RegistrationResponse JSON would fail here, on the UI
            // thread.
            RegistrationResponse response = GsonHelper.customGson.fromJson(resultString, RegistrationResponse.class);
            // Success loads page 6 with the response stored in dataToLoad under response, and
            // hides the page dots.
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) { //SUCCESS > next segment view
                currentFragment = R.layout.fragment_registercustomer_6;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, currentFragment);
                dataToLoad.putSerializable("response", response);
                mNewCustomerFragment6.setArguments(dataToLoad);
                loadFragment(mNewCustomerFragment6);
                pageTitle.setText(getResources().getString(R.string.registercustomer_page6_title));
                pageIndicators.setVisibility(ConstraintLayout.GONE);
                // Page 6 has no case in validate, so this returns true and submit is enabled.
                boolean validTest = validate(currentFragment);
                if (validTest) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.white));
                } else {
                    submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.darker_gray));
                    submitButton.setEnabled(false);
                }
                // The mask is hidden on both outcomes.
                screenMask.setVisibility(ConstraintLayout.GONE);
            } else {
                Toast.makeText(RegisterActivity.getInstance(), String.format("Error %s, %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
                screenMask.setVisibility(ConstraintLayout.GONE);
            }

        }

    }

    /**
     * Posts the terms confirmation from page 6. The constructor builds the body from the request
     * and logs an analytics submit event. startInBackground posts it with 30-second timeouts.
     * onPostExecute moves to the last page and removes the image files on success.
     */
    @SuppressLint("StaticFieldLeak")
    private class SubmitFinalRegister extends BackgroundTask {

        /**
         * Built once in the constructor and serialised in the background step.
         */
        RegisterConfirmRequest confRequest;

        /**
         * Runs when onClick creates the task, before execute.
         */
        protected SubmitFinalRegister(Context context) {
            super(context);
            // Terms acceptance is always sent as true. Tapping submit on page 6 is the acceptance.
            confRequest = new RegisterConfirmRequest();
            confRequest.setTermsAndConditionsAccepted(true);
            confRequest.setIdNumber(request.getIdNumber());
            confRequest.setUserId(request.getUserId());
            confRequest.setDeviceInfo(request.getDeviceInfo());
            // The residential address coordinates are used only when both device coordinates are
            // exactly 0. This needs the request's device info to be set, which SubmitRegister's
            // constructor does on the page 5 path.
            if (confRequest.getDeviceInfo().getLatitude() == 0 && confRequest.getDeviceInfo().getLongitude() == 0) {
                confRequest.getDeviceInfo().setLatitude(request.getAddress().getLatitude());
                confRequest.getDeviceInfo().setLongitude(request.getAddress().getLongitude());
            }
            // Reads the termsStatement set through setTermsStatement. If it was never set, the
            // field is null.
            confRequest.setTermsStatement(termsStatement);
            // sendmoney defaults to true when the preference is absent.
            confRequest.setSendMoney(sharedPreferences.getBoolean("sendmoney", true));
            // The analytics event records the environment name from URL_NAME, defaulting to
            // Production.
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Action");
            params.putString(FirebaseAnalytics.Param.CONTENT, "Submitted");
            params.putString("Environment", sharedPreferences.getString("URL_NAME", "Production"));
            mFirebaseAnalytics.logEvent("app_registration_data_submit", params);
        }

        @Override
        protected Object startInBackground(Object... args) {
            Log.d(TAG, "Connecting to " + args[0].toString());
            ByteArrayOutputStream streamToSend = new ByteArrayOutputStream();
            StringBuilder sb = new StringBuilder();

            // Only the confirmation object is serialised. No images are sent here.
            String strData = GsonHelper.customGson.toJson(confRequest);
            try {
                try {
                    // Header, length and response handling follow SubmitRegister's background
                    // step, but with shorter timeouts.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(args[0].toString()).openConnection();
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                    urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                    urlConnection.setRequestProperty("X-Environment", "android");
                    // The certificate is checked against the host being connected to
                    urlConnection.setHostnameVerifier((hostname, sslSession) -> {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, sslSession));
                        return hv.verify(hostname, sslSession);
                    });
                    urlConnection.setRequestProperty("Content-Encoding", "gzip");

                    int length = strData.trim().getBytes(StandardCharsets.UTF_8).length;

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(length));
                    // Allows 30 seconds each to connect and to read, shorter than the upload's 90,
                    // since the body is small.
                    urlConnection.setConnectTimeout(30 * 1000);
                    urlConnection.setReadTimeout(30 * 1000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.connect();

                    DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                    dataOutputStream.write(strData.trim().getBytes(StandardCharsets.UTF_8));
                    dataOutputStream.flush();

                    // Statuses other than 200 become a NETWORK_ERROR response. Example: status 500
                    // with message Internal Server Error gives "[1793] {500} Internal Server
                    // Error".
                    int status = urlConnection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        Reader reader = null;
                        String encoding = urlConnection.getContentEncoding();
                        if ("gzip".equals(encoding)) {
                            reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                            System.out.println("Reading gzip data.....2154");
                        } else {
                            System.out.println("Reading not zipped data...");
                            reader = new InputStreamReader(urlConnection.getInputStream());
                        }
                        int data = 0;
                        while ((data = reader.read()) != -1) {
                            sb.append((char) data);
                        }
                        reader.close();
                    } else {
                        RegistrationResponse errorRes = new RegistrationResponse(ErrorCode.NETWORK_ERROR, "");
                        errorRes.setErrorCodeMessage(String.format("[%s] {%s} %s", 1793, urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        sb = new StringBuilder(GsonHelper.customGson.toJson(errorRes));
                    }
                    urlConnection.disconnect();

                } catch (IOException e) {
                    // Any I/O failure, including a timeout, is reported as IO_ERROR with the
                    // exception's message.
                    RegistrationResponse erroResponse = new RegistrationResponse(ErrorCode.IO_ERROR, "");
                    erroResponse.setErrorCodeMessage(String.format("[%s] %s", 1798, e.getLocalizedMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(erroResponse));
                    e.printStackTrace();
                }

            } catch (Throwable f) {
                throw f;
            }
            // The result is either the server's body or the locally built error JSON.
            return sb.toString();
        }

        /**
         * Parses the confirmation result. Success moves to page 7 with the button labelled Finish
         * and the up icon replaced by a green check, then deletes every file in fileNames. The
         * mask is hidden on both outcomes.
         */
        @Override
        protected void onPostExecute(Object result) {
            String resultString = result.toString();
            Log.d(TAG, resultString);
            // As with the upload, success is judged against SUCCESS.ordinal().
            RegisterConfirmResponse response = GsonHelper.customGson.fromJson(resultString, RegisterConfirmResponse.class);
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) { //SUCCESS > next segment view
                // A second analytics event marks the successful confirmation, with the same
                // environment parameter.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Status");
                params.putString(FirebaseAnalytics.Param.CONTENT, "Success");
                params.putString("Environment", sharedPreferences.getString("URL_NAME", "Production"));
                mFirebaseAnalytics.logEvent("app_registration_data_success", params);

                // The response is stored in dataToLoad under response, replacing the one stored on
                // page 6.
                currentFragment = R.layout.fragment_registercustomer_7;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, currentFragment);
                dataToLoad.putSerializable("response", response);
                mNewCustomerFragment7.setArguments(dataToLoad);
                loadFragment(mNewCustomerFragment7);
                pageTitle.setText(getResources().getString(R.string.registercustomer_page7_title));
                pageIndicators.setVisibility(ConstraintLayout.GONE);
                // The green check replaces the back arrow, but up still goes through
                // onBackPressed, which closes the activity from page 7.
                Drawable greenCheck = ContextCompat.getDrawable(RegisterActivity.getInstance(), R.drawable.green_check_mark);
                submitButton.setText("Finish");
                submitButton.setEnabled(true);
                submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.white));
                getSupportActionBar().setHomeAsUpIndicator(greenCheck);

                // IF SUCCESS > REMOVE ALL TMP IMAGES STORED!
                try {
                    // The images are removed only after a successful confirmation. A failed
                    // confirmation keeps them, so submitting page 6 again needs no retake.
                    for (String file : fileNames) {
                        if (createFile(file).exists()) {
                            createFile(file).delete();
                        }
                    }
                } catch (Exception e) {
                    // A failure while deleting surfaces as a RuntimeException on the UI thread.
                    throw new RuntimeException(e);
                }
            } else {
                // The error code and message are shown in a toast, and the page stays on 6.
                Toast.makeText(RegisterActivity.getInstance(), String.format("Error %s, %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            }
            screenMask.setVisibility(ConstraintLayout.GONE);
        }
    }

    /**
     * Reads a whole file into memory. A missing file throws FileNotFoundException when opened,
     * before the try. Read failures are wrapped in IOException, and the file is closed in every
     * case once opened.
     */
    private byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // The length must fit in an int. A 3,000,000,000-byte file casts to -1,294,967,296,
            // which differs from the long value, so files of 2 GB or more are refused.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            // readFully fills the whole array or throws, so the returned array is exactly the
            // file's size.
            f.readFully(data);
            return data;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            f.close();
        }
    }

    /**
     * Returns the path of a named file inside the image folder under the app's files directory,
     * creating the folder if needed. The file itself is not created, so callers check exists() or
     * let readFile fail. Every file already in the folder is logged.
     */
    private File createFile(String filename) throws Exception {
        File filePath = new File(this.getFilesDir(), getResources().getString(R.string.image_folder));
        try {
            // mkdirs does nothing when the folder already exists.
            filePath.mkdirs();
            for (File file : filePath.listFiles()) {
                Log.e(TAG, file.getName());
            }
            // The returned path may point to a file that does not exist yet.
            return new File(filePath, filename);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }
    }

    /**
     * Forwards successful results to the page that started them, chosen by request code. Results
     * that are not RESULT_OK are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "Inside OnActivityResult of RegisterActivity");
        if (resultCode == RESULT_OK) {
            // The code 5002 and the three pick codes go to page 5.
            if (requestCode == 5002 ||
                    requestCode == PICK_CELL ||
                    requestCode == PICK_CELL_CONFIRM ||
                    requestCode == PICK_EMAIL) {
                mNewCustomerFragment5.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == RESOLVE_HINT || requestCode == ATTACH_ID) {
                mNewCustomerFragment2.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.e(TAG, "Inside OnActivityResult of RegisterActivity with other result " + resultCode);
            }
        }

    }

    private boolean isValidIDNumber(String idNo) {
        boolean validId = false;
        try {
            // Run through the ID number checks
            if (!idNo.isEmpty()) {
                String[] array = idNo.trim().split("(?!^)");
                int sumEven = 0;
                String sumOdds = "";
                for (int i = 0; i < array.length - 1; i++) {
                    Log.i(TAG, "ID digit: " + array[i]);
                    if (i % 2 > 0) {
                        sumOdds += array[i];
                    } else {
                        sumEven += Integer.parseInt(array[i]);
                    }
                }
                String interim = String.valueOf(Integer.parseInt(sumOdds) * 2);
                String[] array2 = interim.trim().split("(?!^)");
                int sum2 = 0;
                for (int i = 0; i < array2.length; i++) {
                    sum2 += Integer.parseInt(array2[i]);
                }
                String evensCheck = String.valueOf(sum2 + sumEven);
                Log.e("IDCHECK", "evensCheck: " + evensCheck);
                String lastDigit = String.valueOf(10 - Integer.parseInt(evensCheck.substring(1)));
                if (lastDigit.length() == 2) {
                    lastDigit = lastDigit.substring(1);
                }
                Log.e("IDCHECK", "lastDigit: " + lastDigit);
                Log.e("IDCHECK", "compare with: " + array[array.length - 1]);
                validId = lastDigit.equalsIgnoreCase(array[array.length - 1]);

                String dobi = idNo.substring(0, 6);
                Log.e("IDCHECK", "dobi: " + dobi);
                String gender = (Integer.parseInt(array[6]) < 5 ? "Female" : "Male");
                Log.e("IDCHECK", "ZeroGender: " + gender);
                String seqNo = idNo.substring(7, 10);
                Log.e("IDCHECK", "seqNo: " + seqNo);
                boolean saCit = (Integer.parseInt(array[10]) == 0);
                Log.e("IDCHECK", "saCit: " + saCit);
                Log.e("IDCHECK", "Valid: " + validId);
                String dobFormat = getResources().getString(R.string.date_format);
                String[] formatArray = dobFormat.split("[-/]");
                Log.e(TAG, "dobFormat Length: " + formatArray.length);
                Log.e("IDCHECK", "Valid: " + validId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return validId;
    }

    private static boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // Checks that the e-mail address is unique
    class VerifyEmailAddress implements Callable<Object> {
        /**
         * The request to send, whose e-mail onClick has already trimmed.
         */
        private CheckEmailRequest emailRequest;
        /**
         * Written by the network callbacks. Failures store a NETWORK_ERROR response tagged [912]
         * or [1545]; a readable body stores the parsed answer.
         */
        private CheckEmailResponse emailResponse;
        String traceId;

        /**
         * Built in onClick with the trimmed e-mail address.
         */
        VerifyEmailAddress(CheckEmailRequest emailRequest) {
            this.emailRequest = emailRequest;
        }

        /**
         * Builds the uniqueness check and enqueues it. enqueue returns at once, so the value
         * returned is whatever emailResponse held when call finished. The real outcome is handled
         * in the callbacks, which move to page 3a or show an error on the UI thread.
         */
        @Override
        public Object call() throws Exception {
            // This client has its own timeouts: 15 seconds to connect and write, 30 to read.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new GZipRequestInterceptor())
                    .addInterceptor(new GZipResponseInterceptor())
                    .build();//create manually for timeouts

            // Device info is built from the activity's request, not the e-mail request.
            this.emailRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(request.getPhoneNumber(), request.getPhoneCountryCode(), RegisterActivity.getInstance()));
            String baseURL;
            String fullURL;
            // Here MAIN_URL defaults to service_baseURL. With no matching host fragment, the base
            // becomes an empty string, unlike the page-change code, which keeps the original URL.
            if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
                baseURL = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
                baseURL = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
                baseURL = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
                baseURL = getResources().getString(R.string.service_phoenix_intURL);
            } else {
                baseURL = "";
            }
            // The endpoint path comes from url_register_check_unique_email.
            fullURL = baseURL + getResources().getString(R.string.url_register_check_unique_email);

            String updationString = GsonHelper.customGson.toJson(emailRequest);

            // Only a non-empty body is sent. Otherwise nothing is enqueued and call returns
            // straight away.
            if (!updationString.isEmpty()) {
                Request fileAddRequest = new Request.Builder()
                        .url(fullURL)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .post(RequestBody.create(updationString.getBytes()))
                        .build();

                okHttpClient.newCall(fileAddRequest).enqueue(new Callback() {
                    // A network failure stores an error response and hides the mask. No message is
                    // shown to the user.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emailResponse = new CheckEmailResponse(ErrorCode.NETWORK_ERROR, "", false);
                        emailResponse.setErrorCodeMessage(String.format("[%s] %s", 912, e.getMessage()));
                        e.printStackTrace();
                        RegisterActivity.this.runOnUiThread(() -> {
                            screenMask.setVisibility(ConstraintLayout.GONE);
                        });
                    }

                    // The body is read on OkHttp's callback thread. Parsing and all view work then
                    // run inside runOnUiThread.
                    @Override
                    public void onResponse(Call call, Response response) {

                        try {
                            String responseString = new String(response.body().bytes());
                            Log.e("UNIQUEMAIL", responseString);
                            // An empty body leads to no UI change.
                            if (responseString.length() > 0) {
                                RegisterActivity.this.runOnUiThread(() -> {
                                    try {
                                        // Parsing happens on the UI thread, and a parse failure is
                                        // caught below, which hides the mask.
                                        emailResponse = GsonHelper.customGson.fromJson(responseString, CheckEmailResponse.class);
                                        Log.w("RESPONSE", GsonHelper.customGson.toJson(emailResponse));
                                        // The lookup succeeded, so the answer depends only on
                                        // isUnique.
                                        if (emailResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                            Log.i("EMAIL", "Unique " + emailResponse.isUnique());
                                            Log.d("EMAIL", "Validate? " + validate(currentFragment));
                                            // A unique address loads page 3a, enables submit, and
                                            // sets NewCustomerFragment3.firstLoad. The comment
                                            // below marks the success branch.
                                            if (emailResponse.isUnique()) {
                                                // All is fine -- continue
                                                currentFragment = R.layout.fragment_registercustomer_3a;
                                                Log.e(TAG, "Loading Fragment3");
                                                dataToLoad.putInt(PARAM_CONTENT_VIEW, currentFragment);
                                                dataToLoad.putBoolean("childRegistration", childRegistration);
                                                mNewCustomerFragment3.setArguments(dataToLoad);
                                                loadFragment(mNewCustomerFragment3);
                                                pageTitle.setText(getResources().getString(R.string.registercustomer_page3_title));
                                                updateIndicators(3);
                                                submitButton.setEnabled(true);
                                                submitButton.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), android.R.color.white));
                                                NewCustomerFragment3.firstLoad = true;
                                            } else {
                                                // The in-use message is shown only if page 2 still
                                                // validates. firstLand is already false by now, so
                                                // every field is checked.
                                                if (validate(currentFragment)) {
                                                    // The e-mail address is already in use
                                                    TextView emailAddress = RegisterActivity.getInstance().findViewById(R.id.emailaddress);
                                                    // Scrolls the page to the e-mail field before
                                                    // marking it.
                                                    scrollView.smoothScrollTo(0, emailAddress.getTop());
                                                    emailAddress.setError("Not unique - please correct");
                                                    emailAddress.requestFocus();
                                                    // The message text comes from the email_not_unique
                                                    // string resource.
                                                    String errorCodeMessage = RegisterActivity.this.getResources().getString(R.string.email_not_unique);
                                                    Snackbar snackbar = Snackbar.make(submitButton, errorCodeMessage, Snackbar.LENGTH_LONG);
                                                    View snackbarView = snackbar.getView();
                                                    snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorPrimaryOrange));
                                                    FrameLayout.LayoutParams templateParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                                                    templateParams.gravity = Gravity.CENTER;
                                                    templateParams.setMargins(10, 10, 10, 0);
                                                    snackbarView.setLayoutParams(templateParams);
                                                    snackbar.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorWhite));
                                                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                                    textView.setTypeface(Typeface.createFromAsset(RegisterActivity.getInstance().getAssets(), "fonts/Roboto-Regular.ttf"));
                                                    snackbar.show();
                                                    screenMask.setVisibility(ConstraintLayout.GONE);
                                                }

                                            }
                                        } else {
                                            // A non-success code from the service is shown with
                                            // its code and message, and the mask is hidden.
                                            Log.i("ASYNCRESULT", emailResponse.getErrorCodeMessage() + ": " + emailResponse.getErrorCode());
                                            String errorCodeMessage = String.format("Could not validate e-mail address:- [%s] %s", emailResponse.getErrorCode(), emailResponse.getErrorCodeMessage());
                                            screenMask.setVisibility(ConstraintLayout.GONE);
                                            Snackbar snackbar = Snackbar.make(submitButton, errorCodeMessage, Snackbar.LENGTH_LONG);
                                            View snackbarView = snackbar.getView();
                                            snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorPrimaryOrange));
                                            FrameLayout.LayoutParams templateParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                                            templateParams.gravity = Gravity.CENTER;
                                            templateParams.setMargins(10, 10, 10, 0);
                                            snackbarView.setLayoutParams(templateParams);
                                            snackbar.setTextColor(ContextCompat.getColor(RegisterActivity.getInstance(), R.color.colorWhite));
                                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                            textView.setTypeface(Typeface.createFromAsset(RegisterActivity.getInstance().getAssets(), "fonts/Roboto-Regular.ttf"));
                                            snackbar.show();
                                        }
                                        // Restores the default progress text for the next step.
                                        progressMessage.setText("Please wait...");


                                    } catch (Exception e) {
                                        // The surrounding code already runs on the UI thread, so
                                        // this posts the mask change as a later message on that
                                        // thread.
                                        RegisterActivity.this.runOnUiThread(() -> {
                                            screenMask.setVisibility(ConstraintLayout.GONE);
                                        });
                                        e.printStackTrace();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Any failure while reading the body stores a NETWORK_ERROR response
                            // and hides the mask.
                            emailResponse = new CheckEmailResponse(ErrorCode.NETWORK_ERROR, "", false);
                            emailResponse.setErrorCodeMessage(String.format("[%s] %s", 1545, ex.getMessage()));
                            RegisterActivity.this.runOnUiThread(() -> {
                                screenMask.setVisibility(ConstraintLayout.GONE);
                            });
                        } finally {
                            // The response is closed in every case, releasing its connection.
                            response.close();
                        }
                    }
                });
            }

            // Because of enqueue, this is often the value left from an earlier check or null, and
            // onComplete ignores anything that is not a StandardResponse.
            return emailResponse;
        } // End call

    }

    // Submit data for LexisNexis check
    class SubmitDataToLexisNexis implements Callable<Object> {
        /**
         * The request body and target URL, both fixed at construction.
         */
        private LexisNexisRequest req;
        private String urlStr;

        /**
         * The input is cast at construction, so any object of another type throws
         * ClassCastException here, before TaskRunner runs the task.
         */
        public SubmitDataToLexisNexis(String urlStr, Object input) {
            req = (LexisNexisRequest) input;
            this.urlStr = urlStr;
        }

        /**
         * Posts the request as JSON with an explicit content-length header. The client follows
         * redirects and decompresses gzip answers, but has no request interceptor. The answer is
         * only parsed and logged. call returns an empty StandardResponse right away, before the
         * post completes.
         */
        @Override
        public StandardResponse call() {
            // The trimmed bytes of this JSON become the body.
            String strData = GsonHelper.customGson.toJson(req);

            Log.w(TAG, "Data to submit: " + strData);
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

            try {
                // An empty string skips the post, but an empty StandardResponse is still returned.
                if (!strData.isEmpty()) {
                    // Write JSON to stream
                    dataStream.write(strData.trim().getBytes(StandardCharsets.UTF_8));
                    // content-length is the byte count of the trimmed UTF-8 body held in
                    // dataStream.
                    Request fileAddRequest2 = new Request.Builder()
                            .url(urlStr)
                            .addHeader("accept-encoding", "gzip,deflate")
                            .addHeader("content-type", "application/json; charset=UTF-8")
                            .addHeader("content-language", "en-US")
                            .addHeader("content-length", String.valueOf(dataStream.size()))
                            .post(RequestBody.create(dataStream.toByteArray()))
                            .build();
                    // Allows 30 seconds to connect and 90 each to write and read.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(90, TimeUnit.SECONDS)
                            .readTimeout(90, TimeUnit.SECONDS)
                            .followRedirects(true)
                            .followSslRedirects(true)
                            .addInterceptor(new GZipResponseInterceptor())
                            .build();

                    // The answer arrives on OkHttp's callback thread. No view is touched there.
                    okHttpClient.newCall(fileAddRequest2).enqueue(new Callback() {
                        // A failure is only logged, and the sign-up has already moved on to page
                        // 4.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("NEXISCALL", "Failure!!");
                            e.printStackTrace();
                        }

                        // The body is logged and parsed into a StandardResponse that is not kept.
                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                String res = new String(response.body().bytes());
                                Log.e("NexisCall", res);

                                // A body that is not StandardResponse JSON is caught and logged
                                // below.
                                StandardResponse standardResponse = GsonHelper.customGson.fromJson(res, StandardResponse.class);
                                Log.e("NEXISCALL", res);
                            } catch (Exception e) {
                                Log.e("getWeb", "Error during get body");
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This is the value onComplete receives and logs.
            return new StandardResponse();
        }
    }

}
