/*
 * Loads the business details of one selected account from a remote service, lets the user edit
 * them across page fragments, and posts the changes back. Startup is a chain: onCreate starts
 * WhoIsThisQuery. When that succeeds, it keeps both an editable request and a separate snapshot,
 * savedRequest, and then starts AddQuery. When AddQuery succeeds, it loads the first page with the
 * industry code lists. Page state lives in static fields, chiefly currentFragment and the label of
 * the toolbar submit button, and onClick and onBackPressed read these to decide whether to
 * advance, go back, send an update or close. A ViewModel carries the edited request, and comparing
 * it with the snapshot chooses between Next, Update and Finish, with WhoIsThisUpdate sending the
 * final request and opening a result page.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedWhoIsThisUpdateViewModel;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.ZWhoIsThisUpdateRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisUpdateRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.dto.WhoIsThis;
import za.co.torbeto.phoenix.common.global.account.dto.AccountAndBalance;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SICCode;
import za.co.torbeto.phoenix.common.global.business.dto.SICGrouping;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Multi-page activity that queries and updates the business details ("Who is this") of the
 * selected account, showing one fragment per page.
 */

public class WhoIsThisActivity extends AppCompatActivity implements View.OnClickListener {
    public static String accessToken;
    public static CustomerProfile userProfile;
    private static TextView business_Name;
    public static TileImageView business_Image;
    private static List<SICCode> sicIndustries;
    /**
     * Industry groupings and codes that AddQuery stores on success and also hands to the first
     * page through its bundle.
     */
    private static List<SICCode> sicCodesList;
    private static List<SICGrouping> sicGroupingsList;

    /**
     * Layout resource id of the page on screen. onClick, onBackPressed, validate and the observer
     * all switch on it, so every page change must set it before any of those run next.
     */
    private static int currentFragment;
    private int colorImgTint;
    /**
     * Zero-based page index in the form updateIndicators takes, 0 to 2. previousPage records the
     * index the user came from and is set together with it on each move.
     */
    private static int page;
    private static int previousPage;

    private static long tokenExpiry;

    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Working copy of the details that the pages edit. It is replaced whenever the ViewModel
     * publishes a value, and it is what validate checks and WhoIsThisUpdate sends.
     */
    private static ZWhoIsThisUpdateRequest request;
    /**
     * Snapshot of the details as loaded, built on its own WhoIsThis object so setter calls on
     * request leave it as it was. Comparing the two tells whether the user changed anything. It is
     * null until WhoIsThisQuery succeeds.
     */
    private static ZWhoIsThisUpdateRequest savedRequest;

    /**
     * Wrapped copies of every profile account of the customer, rebuilt on each onCreate.
     */
    public static List <ProfileAccount> profileAccounts;
    /**
     * The account whose id matches the launching intent's profileAccount extra. The header image
     * and the first page's bundle are taken from it.
     */
    public static ProfileAccount selectedProfile;
    private static ProfileAccount selectedAccount;
    private BusinessType businessType;

    private AccountTypeAndFee accountTypeAndFee;

    // Reference to this parent activity with which to pass to nested fragments

    private static WhoIsThisActivity thisActivity = null;

    /**
     * Page fragments are kept so that onBackPressed can pop the back stack to the same instance by
     * its class name.
     */
    private static WhoIsThisFragment1 whoIsThisFragment1 = null;
    private static WhoIsThisFragment2 whoIsThisFragment2 = null;
    private static WhoIsThisFragment3 whoIsThisFragment3 = null;
    private static WhoIsThisFragmentThankyou whoIsThisFragmentThankyou = null;

    // List of accounts
    private static List<AccountAndBalance> fromAccounts;
    /**
     * Image id and face flag of the selected account with empty bytes. It is handed to the first
     * page as "image".
     */
    private static Image accountImage;

    static List<LegalEntityAndFees> legalEntityAndFees;

    // Map of fees per account type
    private static HashMap<Long, List<AccountTypeAndFee>> accountAndFees;

    // Top screen indicators
    private ImageView zero_top;
    private static ImageView one_top;
    private ImageView two_top;
    private AutoCompleteTextView physicalSearch;
    private CheckBox sameAsRegisteredAddress;
    /**
     * The three top page dots in order, so index i is the dot for page i; updateIndicators walks
     * this array.
     */
    private static ImageView[] topIndicators;

    /* Toolbar variables for shared elements across fragments */
    public static Button mSubmit = null;
    private static ImageView toolbarLogo = null;
    private static TextView toolbarTitle = null;
    private static Toolbar toolbar = null;

    private TextView pencilText_income;
    /* End of toolbar variables */

    private EditText registeredName;
    private CheckBox freeSavings;
    private EditText emailAddress;
    private AutoCompleteTextView registeredSearch;
    private ImageView businessLogo;
    private EditText registeredAddress1,registeredAddress2;
    private Spinner trustHighCourt;
    private EditText registrationNo;
    private GridView sourceOfFunds;
    private PinView cardPin;

    private Spinner deliveryOption;
    private Spinner industry;
    private PinView cardPinConfirm;
    private Spinner heldBy;
    private ListView staffList;
    private ListView authoriserList;
    private ListView ownerList;
    private Spinner industryGroup;
    private Spinner transferFromAccount;
    private Spinner contactPhoneCountry;
    private Context context;
    /**
     * Default preferences, read for the theme and for the MAIN_URL value that picks the service
     * base URL.
     */
    private static SharedPreferences sharedPreferences;
    private NestedScrollView scrollOn1,scrollOn3;

    private String TAG = "WHOISTHIS";
    private static TypeOfUser loggedInUser;

    // Data passed to the page fragments
    public static Bundle mainData;

    /* Mask to show loading/saving progress */
    public static RelativeLayout loading_Mask;
    public static ProgressBar loading_Bar;
    public static TextView loading_Text;
    private String serial;

    /**
     * Holds the live request. model.select publishes a value to its observers, such as the one set
     * up in onCreate.
     */
    private static SharedWhoIsThisUpdateViewModel model;

    /**
     * Main-looper callback for messages whose data carries a "task" string. Only "manageToken"
     * does any work. It takes the user and the expiry time from the message bundle, not from the
     * static field. A message without a "task" entry makes getString return null, and the equals
     * call then throws.
     */
    Handler handler = new Handler(Looper.getMainLooper(), (Message message) -> {
        Log.w(TAG,"Inside handleMessage");
        Bundle data = message.getData();
        if (data.getString("task").equals("firstSubmit")){

        } else if (data.getString("task").equals("finalSubmit")){

        } else if (data.getString("task").equals("manageToken")){
            long moment = System.currentTimeMillis();
            TypeOfUser user = (TypeOfUser) data.getSerializable("loggedInUser");
            Log.w("TOKENMANAGER","Now is less than expiry: "+tokenExpiry+" now: "+moment);
            // The token is refreshed when its expiry falls within 15 seconds from now. For
            // example, expiry 100000 ms and now 90000 ms gives 90000 + 15000 = 105000, which is
            // past the expiry, so RefreshToken starts. Expiry 200000 would leave it alone. A
            // missing expiry reads as 0 and always triggers a refresh.
            if (data.getLong("tokenExpiry",0l) < (moment + (15*1000L))){
                Log.w("TOKENMANAGER","Now is less than expiry: "+tokenExpiry+" now: "+moment);
                RefreshToken refreshAccessToken = new RefreshToken(thisActivity,user,"");
                // RefreshToken runs on a new thread of its own, so the main looper keeps handling
                // messages while the token is renewed.
                new Thread(refreshAccessToken).start();
            }
        }
        // Returning false marks the message as not handled, so the Handler's own handleMessage
        // also gets it.
        return false;
    });

    /**
     * Sets up shared state, theme, toolbar and views, then finds the selected account and starts
     * the remote load chain. The first page appears only after both remote calls succeed, and the
     * loading mask stays visible until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The static references are set first because the static helpers and the tasks started
        // later in this method read thisActivity and sharedPreferences.
        thisActivity = this;
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //create the observer which updates the UI.
        model = new ViewModelProvider(this).get(SharedWhoIsThisUpdateViewModel.class);
        // Starts with an empty request so the ViewModel holds a value before the service answers.
        request = new ZWhoIsThisUpdateRequest();
        // LiveData calls this only while the activity is at least started, so mSubmit is already
        // set by the first call. It adopts the published value as request. Any difference from
        // savedRequest makes the label Next, while an unchanged request on the address page reads
        // Finish. The log calls sit in try blocks because savedRequest is null until the query
        // returns.
        final Observer<ZWhoIsThisUpdateRequest> observer = (ZWhoIsThisUpdateRequest r) -> {
            // Update the UI, in this case, toggle the Submit button features
            try {
                Log.w("OBSERVE",String.format("%s -> %s",request.getWhoIsThis().getCompanyRegistrationNumber(),savedRequest.getWhoIsThis().getCompanyRegistrationNumber()));
            } catch (Exception ign) {}
            request = r;
            if (!request.equals(savedRequest)){
                mSubmit.setText("Next");
            } else {
                if (currentFragment == R.layout.fragment_whoisthis_page2){
                    mSubmit.setText("Finish");
                }
            }
            try {
                Log.e("OBSERVE",String.format("%s -> %s",request.getWhoIsThis().getCompanyRegistrationNumber(), savedRequest.getWhoIsThis().getCompanyRegistrationNumber()));
            } catch (Exception ign) {}
        };

        // Observe the LiveData, passing in this activity as the LifecycleOwner and the observer.
        model.getRequest().observe(this, observer);
        // Publishing the empty request delivers it to the observer once the activity starts.
        model.select(request);

        // Setup theme controller for UI colors
        String theme = sharedPreferences.getString("theme","DARK");

        // Setup theme controller for UI colors
        if (theme.equals("LIGHT")) {
            // The theme is set before setContentView so the inflated layout uses it. The tint
            // colour chosen here is applied to the toolbar arrow drawables below.
            this.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            this.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
        }

        // The layout must be inflated before the findViewById calls that follow, or they return
        // null.
        setContentView(R.layout.layout_whoisthis);

        /* Unique Serial */
        UniqueInstallID uniqueInstallID = new UniqueInstallID();
        serial = uniqueInstallID.id(thisActivity);

        Intent intent = getIntent();

        setSupportActionBar(toolbar = findViewById(R.id._toolbar));
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable next = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward_notail_white);

        DrawableCompat.wrap(upArrow);
        DrawableCompat.wrap(next);

        DrawableCompat.setTint(upArrow,colorImgTint);
        DrawableCompat.setTint(next,colorImgTint);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // May be null when the launching intent has no such extra. It reaches the pages through
        // mainData.
        businessType = (BusinessType) intent.getSerializableExtra("typeofBusiness");
        Log.e(TAG,"Business Type::: "+ businessType);
        mainData = new Bundle();

        profileAccounts = new ArrayList<>();
        // loggedInUser in AccountsActivity must already be set, because its user id is attached to
        // each wrapped account.
        userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();
        // Wraps each profile account and picks as selectedProfile the one whose account id equals
        // the profileAccount extra, which is 0 when the extra is absent. If none matches, the
        // static keeps its earlier value, so the image lookup below needs a match or a value left
        // from an earlier launch.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount p : userProfile.getProfileAccounts()) {
            profileAccounts.add(new ProfileAccount(p, new byte[]{}, AccountsActivity.loggedInUser.getUserID()));
            Long accountId = intent.getLongExtra("profileAccount", 0);
            if (p.getAccountid().equals(accountId)) {
                selectedProfile = new ProfileAccount(p, new byte[]{}, AccountsActivity.loggedInUser.getUserID());
            }
        }
        // Only the image id and face flag are copied, and the bytes are left empty. The header
        // image below is drawn from that id and flag.
        Image img = new Image();
        img.setImageId(selectedProfile.getImage().getImageId());
        img.setFace(selectedProfile.getImage().isFace());
        img.setImageBytes(new byte[0]);
        accountImage = img;

        // From API 33 the typed getParcelableArrayListExtra is used, while older versions fall
        // back to getSerializableExtra. The extras therefore have to be readable by both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mainData.putSerializable("fromAccounts", intent.getParcelableArrayListExtra("fromAccounts",ProfileAccount.class));
            mainData.putSerializable("profileAccounts",intent.getParcelableArrayListExtra("profileAccounts",ProfileAccount.class));
        } else {
            //noinspection deprecation added version check
            mainData.putSerializable("fromAccounts", intent.getSerializableExtra("fromAccounts"));
            //noinspection deprecation added version check
            mainData.putSerializable("profileAccounts",intent.getSerializableExtra("profileAccounts"));
        }

        mainData.putSerializable("businessType", businessType);
        // The background tasks read the customer id from selectedAccount, not from
        // selectedProfile.
        selectedAccount = selectedProfile;

        toolbarLogo = toolbar.findViewById(R.id.logo);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        mSubmit = toolbar.findViewById(R.id.submit_btn);

        zero_top = findViewById(R.id.page_indicator_top_0);
        one_top = findViewById(R.id.page_indicator_top_1);
        two_top = findViewById(R.id.page_indicator_top_2);

        // The order here matters: the index in this array is the page number that updateIndicators
        // selects.
        topIndicators = new ImageView[] {zero_top, one_top, two_top};

        registeredName = findViewById(R.id.registeredname_input);

        registeredSearch = findViewById(R.id.search_registered_address);
        physicalSearch = findViewById(R.id.search_physical_address);
        transferFromAccount = findViewById(R.id.from_account);
        sameAsRegisteredAddress = findViewById(R.id.physical_checkbox);
        staffList = findViewById(R.id.stafflist_list);
        ownerList = findViewById(R.id.ownerlist_list);

        loading_Mask = findViewById(R.id.popup_mask);
        loading_Bar = findViewById(R.id.progressbar);
        loading_Text = findViewById(R.id.progress_message);
        // The mask starts hidden and is shown again further down while the data loads.
        loading_Mask.setVisibility(View.GONE);
        loading_Bar.setVisibility(View.GONE);
        loading_Text.setVisibility(View.GONE);

        business_Image = findViewById(R.id.entity_logo);
        business_Name = findViewById(R.id.entity_name);

        // Only dots 0 and 1 start visible. onClick shows dot 2 when the details on the first page
        // were changed.
        findViewById(R.id.page_indicator_top_2).setVisibility(View.GONE);
        findViewById(R.id.page_indicator_top_3).setVisibility(View.GONE);

        // Load the data
        if (accountImage != null ) {
            business_Image.setImageURL(thisActivity,
                    selectedAccount.getImage().getImageId(),
                    selectedAccount.getImage().isFace(),
                    true,
                    null);
        }

        loading_Text.setText("Refresh data...");
        loading_Mask.setVisibility(View.VISIBLE);

        // Maps the MAIN_URL preference to one of the service base URLs by testing its lower-cased
        // value for substrings in this order. For example, a value containing "api-qa." fails the
        // "api." test, because "api" is followed by "-", and so picks the QA URL. A value matching
        // none of the tests gets the default base URL.
        String url = "";
        String accountBaseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (accountBaseURL.toLowerCase().contains("api.")){
            accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (accountBaseURL.toLowerCase().contains("api-qa.")){
            accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (accountBaseURL.toLowerCase().contains("int01.")){
            accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        } else {
            accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        }

        url = accountBaseURL +
                getResources().getString(R.string.url_phoenix_whoisthis_query);

        loading_Text.setText("Fetching data...");
        loading_Mask.setVisibility(View.VISIBLE);
        // The query runs startInBackground with the URL as params[0], then onPostExecute. That
        // step continues the chain with AddQuery, which loads the first page.
        WhoIsThisQuery whois = new WhoIsThisQuery(thisActivity);
        whois.execute(url);
        mSubmit.setEnabled(true);
    }

    /**
     * Replaces whatever is in the container and records the change on the back stack under the
     * fragment's class name; backToFragment later uses that name. A null fragment does nothing. It
     * depends on thisActivity having been set in onCreate.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = thisActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }
    /**
     * Pops every back-stack entry above the newest one named after the fragment's class. Flag 0
     * keeps that entry, so its fragment is shown again. If no entry has that name, nothing is
     * popped.
     */
    public static void backToFragment(Fragment fragment) {
        thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(),0);
    }

    /**
     * Each touch or key event refreshes the last-activity timestamps that AccountsActivity and
     * LocationService keep.
     */
    @Override
    public void onUserInteraction() {
    /* This is an implementation to test the timeout against AccountsActivity */
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
        return;
    }

    /**
     * Steps back one page using the current layout id: addresses go back to details, and the
     * confirmation page goes back to addresses. The first page and the thank-you page close the
     * activity. Each step also restores page, previousPage, the content-view entry and the Next
     * label, which onClick needs in order to advance again. Any other value does nothing.
     */
    @Override
    public void onBackPressed() {
        switch (currentFragment){
            case R.layout.fragment_whoisthis_page1:
                finish();
                break;
            case R.layout.fragment_whoisthis_page2:
                currentFragment = R.layout.fragment_whoisthis_page1;
                page = 0;
                previousPage = 1;
                backToFragment(whoIsThisFragment1);
                // Storing the id in mainData means the next fragment created from this bundle gets
                // page 1 as its content view.
                mainData.putInt(PARAM_CONTENT_VIEW, currentFragment);
                mSubmit.setText("Next");
                mSubmit.setEnabled(true);
                break;
            case R.layout.fragment_whoisthis_page3:
                currentFragment = R.layout.fragment_whoisthis_page2;
                page = 1;
                previousPage = 2;
                mainData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_whoisthis_page2);
                backToFragment(whoIsThisFragment2);
                mSubmit.setText("Next");
                mSubmit.setEnabled(true);
                break;
            case R.layout.fragment_whoisthis_thankyou:
                finish();
                break;
            default:
                break;
        }
        return;
    }

    /**
     * Marks the dot at selectedIndex as selected and every other dot as unselected, and sets the
     * toolbar title for indexes 0 to 2. An index outside that range leaves all dots unselected and
     * the title unchanged.
     */
    public static void updateIndicators(int selectedIndex)
    {
        for (int i = 0; i < WhoIsThisActivity.topIndicators.length; i++)
        {
            WhoIsThisActivity.topIndicators[i].setBackgroundResource(
                    i == selectedIndex ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
            if (selectedIndex == 0){
                WhoIsThisActivity.toolbarTitle.setText( thisActivity.getString(R.string.register_business_page1_title) );
            } else if (selectedIndex == 1){
                WhoIsThisActivity.toolbarTitle.setText( thisActivity.getString(R.string.register_business_page2_title) );
            } else if (selectedIndex == 2){
                WhoIsThisActivity.toolbarTitle.setText( thisActivity.getString(R.string.whoisthis_page3_title) );
            }
        }
    }

    /**
     * Checks the current page against the request held by the ViewModel. On the first rule that
     * fails, it marks the field, moves focus and scroll to it, and returns false. Page 1 needs a
     * registered name, an income source, a registration number for most business types, and a
     * valid email if one is given. Page 2 needs street and suburb for both the registered and
     * physical addresses. Other pages pass, and any exception, such as a null request or business
     * type, counts as a failure.
     */
    private boolean validate() {
        // Views are looked up on each call because the fragment in the container changes. Views
        // that are not on the current page come back null, and only the current page's views are
        // touched.
        registeredName = findViewById(R.id.registeredname_input);
        registrationNo = findViewById(R.id.trading_registration_no);
        pencilText_income = findViewById(R.id.sof_penciltext);
        emailAddress = findViewById(R.id.trading_email_address);

        scrollOn1 = findViewById(R.id.scroll_on_1);
        scrollOn3 = findViewById(R.id.scroll_on_3);

        registeredSearch = findViewById(R.id.search_registered_address);
        physicalSearch = findViewById(R.id.search_physical_address);
        ConstraintLayout physical_address_hider = findViewById(R.id.physical_address_hider);
        CheckBox physical_checkbox = findViewById(R.id.physical_checkbox);
        TextView physical_check_title = findViewById(R.id.physical_check_title);

        try {
            request = model.getRequest().getValue();
            switch (currentFragment) {
                case R.layout.fragment_whoisthis_page1:
                    if (request.getWhoIsThis().getRegisteredName() == null || request.getWhoIsThis().getRegisteredName().length() == 0) {
                        scrollOn1.scrollTo(0,registeredName.getTop());
                        registeredName.setError("Please supply a valid entry");
                        registeredName.requestFocus();
                        return false;
                    } else if (!request.getWhoIsThis().getBusinessType().equals(BusinessType.SOLE_OWNER) && !request.getWhoIsThis().getBusinessType().equals(BusinessType.PARTNERSHIP) && TextUtils.isEmpty(request.getWhoIsThis().getCompanyRegistrationNumber()))
                    {
                        registrationNo.setError("Required field for business type. Please provide");
                        registrationNo.requestFocus();
                        scrollOn1.scrollTo(0,registrationNo.getTop());
                        return false;
                    }
                    else if (TextUtils.isEmpty(request.getWhoIsThis().getIncomeSource()))
                    {

                        pencilText_income.setError("Please select valid entry/ies");
                        pencilText_income.setText("Required input - tap to select");
                        pencilText_income.setTextColor(ContextCompat.getColor(context,R.color.appWarnings));
                        pencilText_income.requestFocus();
                        scrollOn1.scrollTo(0,pencilText_income.getTop());
                        return false;
                    }
                    else if (!TextUtils.isEmpty(request.getWhoIsThis().getEmail()) && !isValidEmail(request.getWhoIsThis().getEmail())) {
                        scrollOn1.scrollTo(0,emailAddress.getTop());
                        emailAddress.setError("Please supply a valid entry");
                        emailAddress.requestFocus();
                        return false;
                    }
                    break;
                case R.layout.fragment_whoisthis_page2:
                    if (TextUtils.isEmpty(request.getWhoIsThis().getRegisteredStreet())
                            || TextUtils.isEmpty(request.getWhoIsThis().getRegisteredSuburb())) {
                        registeredSearch.setError("Required field. Please provide");
                        registeredSearch.requestFocus();
                        return false;
                    } else if (TextUtils.isEmpty(request.getWhoIsThis().getPhysicalStreet())
                            || TextUtils.isEmpty(request.getWhoIsThis().getPhysicalSuburb())) {
                        physicalSearch.setError("Required field. Please provide");
                        // When the physical address is missing, its section is expanded and the
                        // same-as-registered box is cleared so the fields can be filled in.
                        physical_address_hider.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        physical_checkbox.setChecked(false);
                        physicalSearch.requestFocus();
                        physical_address_hider.requestLayout();
                        physical_address_hider.invalidate();
                        return false;
                    }
                    break;
            } // end of switch
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static boolean isValidEmail(String email) {
        boolean isGoodEmail =
                (!TextUtils.isEmpty(email));
        return (isGoodEmail & Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches());
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it follows the same page-by-page steps
     * as the Back key. The settings item is consumed with no action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:{
                Log.w("Startup","Home selected");
                onBackPressed();
                return true;
            }
            case R.id.action_settings:
                Log.w("STARTUP","Item selected: "+item.getItemId());
                return true;
        }
        Log.w("STARTUP","Item selected: "+item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the location service if it has no instance yet. The submit listener is attached on
     * every resume, using the static button reference found in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (LocationService.instance() == null) {
            Intent intent = new Intent(this, LocationService.class);
            startService(intent);
        }

        Log.e(TAG,"Inside OnResume...");
        mSubmit.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    private void initMainBundle(){
        mainData.putString("businessType", "");
        mainData.putString("requestId", "");
        mainData.putSerializable("originatingProfile",selectedProfile);
    }

    /**
     * The submit label drives the flow. Next advances from page 1 to 2, or from 2 to 3, once
     * validate passes. Update sends the changes, and Finish closes. Any exception is printed and
     * swallowed, so a failure leaves the screen on the same page.
     */
    @Override
    public void onClick(final View v) {
        try {
        if ( mSubmit.getText().toString().equalsIgnoreCase("Next") ){  // Equivalent of 'first-step' next
            if ((currentFragment == R.layout.fragment_whoisthis_page1) && (validate())){
                loading_Mask.setVisibility(View.VISIBLE);
                loading_Bar.setVisibility(View.VISIBLE);
                loading_Text.setVisibility(View.VISIBLE);

                // Republishing the request runs the observer, which may change the label. The
                // label is set again explicitly further down.
                model.select(request);

                currentFragment = R.layout.fragment_whoisthis_page2;
                // The same mainData bundle is reused for every page. Here it carries the page id
                // and the snapshot into WhoIsThisFragment2.create.
                mainData.putInt(PARAM_CONTENT_VIEW,R.layout.fragment_whoisthis_page2);
                mainData.putSerializable("savedRequest",savedRequest);
                whoIsThisFragment2 = WhoIsThisFragment2.create(mainData);
                previousPage = 0;
                page =1;
                loadFragment(whoIsThisFragment2);
                updateIndicators(page);

                // Unchanged details skip the confirmation page. The label becomes Finish, and the
                // next press closes the activity. Changed details keep Next and reveal the third
                // dot, with the middle dot given a gap after it.
                if (savedRequest.equals(request)){
                    mSubmit.setText("Finish");
                } else {
                    Log.d(TAG, "Setting screen indicators...");
                    mSubmit.setText("Next");
                    two_top.setVisibility(View.VISIBLE);

                    // Sizes go from dp to pixels for the screen density. At density 2.0, 7 dp
                    // gives 14 px dots and 8 dp gives a 16 px gap after the middle dot, while the
                    // last dot gets no margin.
                    int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7,thisActivity.getResources().getDisplayMetrics());
                    int dotMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,thisActivity.getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams(dotSize,dotSize);
                    lpDot.setMargins(0,0,dotMargin,0);
                    one_top.setLayoutParams(lpDot);

                    LinearLayout.LayoutParams lpDot2 = new LinearLayout.LayoutParams(dotSize,dotSize);
                    lpDot2.setMargins(0,0,0,0);
                    two_top.setLayoutParams(lpDot2);
                }

            } else if ((currentFragment == R.layout.fragment_whoisthis_page2) && (validate())){
                loading_Mask.setVisibility(View.VISIBLE);
                loading_Bar.setVisibility(View.VISIBLE);
                loading_Text.setVisibility(View.VISIBLE);

                sameAsRegisteredAddress = findViewById(R.id.physical_checkbox);
                // With same-as-registered ticked, the registered address fields are copied into
                // the physical fields before the request is published and handed to page 3.
                if (sameAsRegisteredAddress.isChecked()) {
                    // copy data and assign it
                    request.getWhoIsThis().setPhysicalAreaCode(request.getWhoIsThis().getRegisteredAreaCode());
                    request.getWhoIsThis().setPhysicalProvince(request.getWhoIsThis().getRegisteredProvince());
                    request.getWhoIsThis().setPhysicalSuburb(request.getWhoIsThis().getRegisteredSuburb());
                    request.getWhoIsThis().setPhysicalStreet(request.getWhoIsThis().getRegisteredStreet());
                    request.getWhoIsThis().setPhysicalComplex(request.getWhoIsThis().getRegisteredComplex());
                    request.getWhoIsThis().setPhysicalLongitude(request.getWhoIsThis().getRegisteredLongitude());
                    request.getWhoIsThis().setPhysicalLatitude(request.getWhoIsThis().getRegisteredLatitude());
                    request.getWhoIsThis().setPhysicalPropertyOwnership(request.getWhoIsThis().getRegisteredPropertyOwnership());
                }

                model.select(request);

                currentFragment = R.layout.fragment_whoisthis_page3;
                previousPage = 1;
                page = 2;
                // The request itself goes into mainData here, so page 3 is built with the values
                // as they stand, copied address included.
                mainData.putSerializable("request", request);
                mainData.putInt(PARAM_CONTENT_VIEW, currentFragment);
                //[Caution], assign to variable before using it, in this case to the fragment which is loaded
                whoIsThisFragment3 = WhoIsThisFragment3.create(mainData);
                loadFragment(whoIsThisFragment3);
                updateIndicators(page);

                loading_Mask.setVisibility(View.GONE);

                // An unchanged request ends with Finish, which closes the activity. A changed one
                // asks for Update, which sends it.
                if (request.equals(savedRequest)){
                    mSubmit.setText("Finish");
                } else {
                    mSubmit.setText("Update");
                }

            } else if (((currentFragment == R.layout.fragment_whoisthis_page3) && (mSubmit.getText().equals("Finish"))) || (currentFragment == R.layout.fragment_whoisthis_thankyou)) {
                finish();
            }

        } else if ((mSubmit.getText().toString().equalsIgnoreCase("Update")) && (validate())){
            // When the customer profile is in safe mode, a notice anchored to the top is shown,
            // nothing is sent, and the page stays as it is.
            if ((((BZApplication) getApplicationContext()).getCustomerProfile()).isSafeMode()) {
                String safemodeMsg = getResources().getString(R.string.safemode_blurp);
                Snackbar snackBar = Snackbar.make(mSubmit, safemodeMsg, Snackbar.LENGTH_LONG);
                snackBar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBar.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10, 10, 10, 0);
                snackBar.getView().setLayoutParams(params);
                snackBar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                TextView mainTextView = (snackBar.getView()).findViewById(R.id.snackbar_text);
                mainTextView.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackBar.show();
            } else {
                // The update task reads request and selectedAccount in its constructor, so it has
                // to be built after the page values are in request.
                WhoIsThisUpdate whoIsThisUpdate = new WhoIsThisUpdate(context);
                String url = "";
                // The base URL is chosen with the same substring tests, in the same order, as in
                // onCreate.
                String accountBaseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                if (accountBaseURL.toLowerCase().contains("api.")) {
                    accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                } else if (accountBaseURL.toLowerCase().contains("api-qa.")) {
                    accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                } else if (accountBaseURL.toLowerCase().contains("int01.")) {
                    accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                } else {
                    accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                }

                url = accountBaseURL +
                        getResources().getString(R.string.url_phoenix_whoisthis_update);

                loading_Mask.setVisibility(View.VISIBLE);
                loading_Bar.setVisibility(View.VISIBLE);
                loading_Text.setText("Finalizing...");
                loading_Text.setVisibility(View.VISIBLE);

                // Both PINs are read from the PinViews and encrypted with the user's cKey on the
                // main thread. The params order is URL, app PIN, card PIN, and startInBackground
                // reads them by those positions.
                PinView appPin = findViewById(R.id.appPin);
                PinView cardPin = findViewById(R.id.cardPin);

                String cKey = AccountsActivity.loggedInUser.getcKey();
                whoIsThisUpdate.execute(url, CertKeyPairGenerator.encryptRSAData(appPin.getPin(), cKey),
                        CertKeyPairGenerator.encryptRSAData(cardPin.getPin(), cKey));
            }
        } else if (mSubmit.getText().toString().equalsIgnoreCase("Finish")) {
            thisActivity.finish();
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return;
    }

    /**
     * Posts a request naming the user and the selected account's customer, then turns the JSON
     * reply into the live request and a snapshot. startInBackground always returns JSON text: the
     * server body on HTTP 200, or else a WhoIsThisResponse built here with NETWORK_ERROR or
     * IO_ERROR. onPostExecute can therefore parse every outcome the same way.
     */
    private static class WhoIsThisQuery extends BackgroundTask {
        private Context context;
        private WhoIsThisRequest witRequest;

        WhoIsThisQuery(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... params) {

            // witRequest is kept as a field so onPostExecute can reuse its user id and customer
            // id.
            witRequest = new WhoIsThisRequest();
            witRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                    context));
            witRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            witRequest.setWhoIsThisCustomerId(selectedAccount.getCustomerid());
            StringBuilder returnData = new StringBuilder();
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            Gson customGson = GsonHelper.customGson;
            String sendData = customGson.toJson(witRequest);
            try {
                // The JSON is buffered first so its byte count can be sent as Content-Length. An
                // empty body writes nothing and sends a length of 0.
                if (sendData.length() > 0) {
                    byteArrayOS.write(sendData.trim().getBytes(StandardCharsets.UTF_8));
                }

        URL passWebService = new URL(params[0].toString());
                System.out.println("Connecting to: "+params[0].toString());
                System.out.println("Submitting   : "+sendData);
        HttpURLConnection urlConnection = (HttpURLConnection) passWebService.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

        // Because gzip is accepted, the reply may come compressed; the Content-Encoding check
        // below picks the matching reader.
        urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        int contentLength = byteArrayOS.toByteArray().length;
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Language", "en-US");
        urlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
        urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
        // Connecting and waiting for data each get 15 seconds. A timeout is an IOException and
        // ends in the IO_ERROR reply.
        urlConnection.setConnectTimeout(15000);
        urlConnection.setReadTimeout(15000);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        urlConnection.connect();

        DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());

        output.write(byteArrayOS.toByteArray());
        output.flush();

        // Any status other than 200, such as 401, becomes a NETWORK_ERROR reply whose message
        // reads like "[401] Unauthorized".
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

            Reader inputreader;
            // The body is read one char at a time with the platform's default charset, which is
            // UTF-8 on Android.
            if ("gzip".equals(urlConnection.getContentEncoding())) {
                inputreader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
            } else {
                inputreader = new InputStreamReader(urlConnection.getInputStream());
            }
            int inputchar = -1;

            while ((inputchar = inputreader.read()) != -1) {
                returnData.append((char) inputchar);
            }
            inputreader.close();
        } else {
            WhoIsThisResponse response = new WhoIsThisResponse();
            response.setErrorCode(ErrorCode.NETWORK_ERROR);
            response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
            returnData.append(customGson.toJson(response));
        }
        urlConnection.disconnect();

    } catch (IOException e) {
        WhoIsThisResponse response = new WhoIsThisResponse();
        response.setErrorCode(ErrorCode.IO_ERROR);
        response.setErrorCodeMessage(String.format("[%s] %s", 676, e.getLocalizedMessage()));
        returnData.append(customGson.toJson(response));
        e.printStackTrace();
    }

        return returnData;
    }

        /**
         * On SUCCESS, the response's details become the new request, which is published. A
         * field-by-field copy into a fresh WhoIsThis becomes savedRequest. The header shows the
         * registered name, or the trading name when that is empty. Any other code shows the code
         * and message in a toast and hides the mask, leaving no page loaded.
         */
        @Override
        protected void onPostExecute (Object o){
            Log.w("WHOISTHIS",o.toString());
            WhoIsThisResponse response = GsonHelper.customGson.fromJson(o.toString(), WhoIsThisResponse.class);
            // Error codes are compared as enum ordinals, so the reply's integer code must match
            // ErrorCode.SUCCESS.ordinal().
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                request = new ZWhoIsThisUpdateRequest();
                request.setUserId(witRequest.getUserId());
                request.setCustomerId(witRequest.getWhoIsThisCustomerId());
                request.setWhoIsThis(response.getWhoIsThis());
                model.select(request);

                savedRequest = new ZWhoIsThisUpdateRequest();
                savedRequest.setUserId(witRequest.getUserId());
                savedRequest.setCustomerId(witRequest.getWhoIsThisCustomerId());
                // Only the fields listed here reach the snapshot. A WhoIsThis field left off this
                // list stays at its default in savedRequest.
                WhoIsThis w = new WhoIsThis();
                w.setBusinessType(request.getWhoIsThis().getBusinessType());
                w.setBusinessPhoneCountryCode(request.getWhoIsThis().getBusinessPhoneCountryCode());
                w.setBusinessPhoneNumber(request.getWhoIsThis().getBusinessPhoneNumber());
                w.setCompanyRegistrationNumber(request.getWhoIsThis().getCompanyRegistrationNumber());
                w.setContractValue(request.getWhoIsThis().getContractValue());
                w.setDeliveryComplex(request.getWhoIsThis().getDeliveryComplex());
                w.setDeliveryStreet(request.getWhoIsThis().getDeliveryStreet());
                w.setDeliverySuburb(request.getWhoIsThis().getDeliverySuburb());
                w.setDeliveryProvince(request.getWhoIsThis().getDeliveryProvince());
                w.setDeliveryAreaCode(request.getWhoIsThis().getDeliveryAreaCode());
                w.setDeliveryLatitude(request.getWhoIsThis().getDeliveryLatitude());
                w.setDeliveryLongitude(request.getWhoIsThis().getDeliveryLongitude());
                w.setDeliveryContactPhone(request.getWhoIsThis().getDeliveryContactPhone());
                w.setDeliveryAddressTypeOf(request.getWhoIsThis().getDeliveryAddressTypeOf());

                w.setPhysicalPropertyOwnership(request.getWhoIsThis().getPhysicalPropertyOwnership());
                w.setPhysicalComplex(request.getWhoIsThis().getPhysicalComplex());
                w.setPhysicalStreet(request.getWhoIsThis().getPhysicalStreet());
                w.setPhysicalSuburb(request.getWhoIsThis().getPhysicalSuburb());
                w.setPhysicalProvince(request.getWhoIsThis().getPhysicalProvince());
                w.setPhysicalAreaCode(request.getWhoIsThis().getPhysicalAreaCode());
                w.setPhysicalLatitude(request.getWhoIsThis().getPhysicalLatitude());
                w.setPhysicalLongitude(request.getWhoIsThis().getPhysicalLongitude());
                w.setPhysicalAddressTypeOf(request.getWhoIsThis().getPhysicalAddressTypeOf());

                w.setRegisteredPropertyOwnership(request.getWhoIsThis().getRegisteredPropertyOwnership());
                w.setRegisteredComplex(request.getWhoIsThis().getRegisteredComplex());
                w.setRegisteredStreet(request.getWhoIsThis().getRegisteredStreet());
                w.setRegisteredSuburb(request.getWhoIsThis().getRegisteredSuburb());
                w.setRegisteredProvince(request.getWhoIsThis().getRegisteredProvince());
                w.setRegisteredAreaCode(request.getWhoIsThis().getRegisteredAreaCode());
                w.setRegisteredLatitude(request.getWhoIsThis().getRegisteredLatitude());
                w.setRegisteredLongitude(request.getWhoIsThis().getRegisteredLongitude());
                w.setRegisteredAddressTypeOf(request.getWhoIsThis().getRegisteredAddressTypeOf());

                w.setPostBox(request.getWhoIsThis().getPostBox());
                w.setPostalSuburb(request.getWhoIsThis().getPostalSuburb());
                w.setPostalProvince(request.getWhoIsThis().getPostalProvince());
                w.setPostalAreaCode(request.getWhoIsThis().getPostalAreaCode());

                w.setEmail(request.getWhoIsThis().getEmail());
                w.setIncomeSource(request.getWhoIsThis().getIncomeSource());
                w.setIndustry(request.getWhoIsThis().getIndustry());
                w.setTaxNumber(request.getWhoIsThis().getTaxNumber());
                w.setVatNumber(request.getWhoIsThis().getVatNumber());
                w.setRegisteredName(request.getWhoIsThis().getRegisteredName());
                w.setTradingAs(request.getWhoIsThis().getTradingAs());

                w.setXeroActive(request.getWhoIsThis().getXeroActive());
                savedRequest.setWhoIsThis(w);

                if (!TextUtils.isEmpty(request.getWhoIsThis().getRegisteredName())) {
                    business_Name.setText(request.getWhoIsThis().getRegisteredName());
                } else if (!TextUtils.isEmpty(request.getWhoIsThis().getTradingAs())) {
                    business_Name.setText(request.getWhoIsThis().getTradingAs());
                }

                // AddQuery is chained from here, so the industry lists are fetched only after the
                // details load. The loading mask stays up until AddQuery finishes.
                AddQuery task = new AddQuery(context);
                task.execute();
            } else {
                Toast.makeText(context,
                        String.format("[%s], %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_SHORT).show();
                loading_Mask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the edited details with the encrypted PINs and opens the result page with the outcome.
     * The URL and both PINs arrive later through params.
     */
    private static class WhoIsThisUpdate extends BackgroundTask {
        private Context context;
        private WhoIsThisUpdateRequest witRequest;

        WhoIsThisUpdate(Context context) {
            super(context);
            this.context = context;
            witRequest = new WhoIsThisUpdateRequest();
            // Reads the static request at construction, so the details sent belong to the request
            // object that is current when onClick builds this task.
            witRequest.setWhoIsThis(request.getWhoIsThis());
            witRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                    context));
            witRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            witRequest.setCustomerId(selectedAccount.getCustomerid());
        }

    /**
     * Uses the same POST and reply handling as WhoIsThisQuery: the server JSON on HTTP 200,
     * otherwise a WhoIsThisResponse built here with NETWORK_ERROR or IO_ERROR. onPostExecute
     * always gets text it can parse.
     */
    @Override
    protected Object startInBackground(Object... params) {
        // params[1] and params[2] are the encrypted app and card PINs
        witRequest.setLoginPin(params[1].toString());
        witRequest.setCardPin(params[2].toString());

        StringBuilder returnData = new StringBuilder();
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        Gson customGson = GsonHelper.customGson;
        String sendData = customGson.toJson(witRequest);

        try {
            if (sendData.length() > 0) {
                byteArrayOS.write(sendData.trim().getBytes(StandardCharsets.UTF_8));
            }
            URL passWebService = new URL(params[0].toString());
            System.out.println("Connecting to: "+params[0].toString());
            HttpURLConnection urlConnection = (HttpURLConnection) passWebService.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            int contentLength = byteArrayOS.toByteArray().length;
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Language", "en-US");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
            // The bearer token is read from AccountsActivity when the request runs, not when the
            // task is built.
            urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.connect();

            DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());

            output.write(byteArrayOS.toByteArray());
            output.flush();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                Reader inputreader;
                if ("gzip".equals(urlConnection.getContentEncoding())) {
                    inputreader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                } else {
                    inputreader = new InputStreamReader(urlConnection.getInputStream());
                }
                int inputchar = -1;

                while ((inputchar = inputreader.read()) != -1) {
                    returnData.append((char) inputchar);
                }
                inputreader.close();
            } else {
                WhoIsThisResponse response = new WhoIsThisResponse();
                response.setErrorCode(ErrorCode.NETWORK_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                returnData.append(customGson.toJson(response));
            }
            urlConnection.disconnect();

        } catch (IOException e) {
            WhoIsThisResponse response = new WhoIsThisResponse();
            response.setErrorCode(ErrorCode.IO_ERROR);
            response.setErrorCodeMessage(String.format("[%s] %s", 943, e.getLocalizedMessage()));
            returnData.append(customGson.toJson(response));
            e.printStackTrace();
        }

        return returnData;
    }

    /**
     * Moves to the result page whatever the outcome. The up arrow is removed, the label is set to
     * Finish and every page dot is hidden. SUCCESS and NO_CHANGES both count as success for the
     * title and check mark. Any other code shows the error title and a red cross, and the fragment
     * gets the full response to show.
     */
    @Override
    protected void onPostExecute(Object o) {
        Log.w("WHOISTHIS",o.toString());
        WhoIsThisResponse response = GsonHelper.customGson.fromJson(o.toString(), WhoIsThisResponse.class);
        Bundle data = new Bundle();
        data.putSerializable("response",response);

        // Setting currentFragment to the thank-you layout makes both Back and the Finish label
        // close the activity from here.
        currentFragment = R.layout.fragment_whoisthis_thankyou;
        data.putInt(PARAM_CONTENT_VIEW, currentFragment);
        whoIsThisFragmentThankyou = new WhoIsThisFragmentThankyou(data);

        // Thankyou page - set functions and look-n-feel
        thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mSubmit.setText("Finish");

        for (int i = 0; i < topIndicators.length; i++)
        {
            topIndicators[i].setVisibility(View.GONE);
        }

        if ((response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) || (response.getErrorCode() == ErrorCode.NO_CHANGES.ordinal())) {
            toolbarTitle.setText("Update success");
            toolbarLogo.setVisibility(View.VISIBLE);
            toolbarLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.green_check_mark));

        } else {
            toolbarTitle.setText("Update error!");
            toolbarLogo.setVisibility(View.VISIBLE);
            toolbarLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_red_x));
        }

        loadFragment(whoIsThisFragmentThankyou);

        loading_Mask.setVisibility(View.GONE);
    }
}

    /**
     * Fetches the industry groupings and codes for the user and, on success, opens the first page
     * with them. It runs last in the startup chain, so the first page appears only after both
     * remote calls succeed.
     */
    private static class AddQuery extends BackgroundTask {
        private String TAG = "ADDQUERY_ASYNC";
        private GZIPOutputStream gzipOS = null;
        private ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        private Context context;

        AddQuery(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected String startInBackground(Object... params) {
            // Picks the base URL by case-sensitive substring tests in the order dev02., api-qa.,
            // api., int01. Unlike onCreate, a value that matches none is used as it is, so a
            // custom host stays unchanged.
            String accountBaseURL = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                    .getString("MAIN_URL", thisActivity.getResources().getString(R.string.service_baseURL));
            if (accountBaseURL.contains("dev02.")) {
                accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (accountBaseURL.contains("api-qa.")) {
                accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (accountBaseURL.contains("api.")) {
                accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (accountBaseURL.contains("int01.")) {
                accountBaseURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
            }
            String url = accountBaseURL + thisActivity.getResources().getString(R.string.url_business_addquery);

            GenericUserRequest genericUserRequest = new GenericUserRequest();
            genericUserRequest.setDeviceInfo(ZeroPreferences
                    .getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                                String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                            thisActivity));
            genericUserRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

            StringBuilder returnData = new StringBuilder();
            Gson customGson = GsonHelper.customGson;

            try {
                String sendData = customGson.toJson(genericUserRequest);
                Log.w("GSON", "" + sendData);
                byteArrayOS.write(sendData.trim().getBytes(StandardCharsets.UTF_8));

                // setFollowRedirects is a static switch. From here on, redirects are off for every
                // later HttpURLConnection in the process, including the other requests in this
                // class.
                HttpURLConnection.setFollowRedirects(false);

                URL passWebService = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) passWebService.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");

                int contentLength = byteArrayOS.toByteArray().length;
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Language", "en-US");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
                Log.e(TAG, "Connection to: " + url);
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                // Unlike the other two requests here, this one allows cached responses.
                urlConnection.setUseCaches(true);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.connect();
                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                outputStream.write(byteArrayOS.toByteArray());
                outputStream.flush();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    Reader inputreader;
                    if (("gzip".equals(urlConnection.getContentEncoding()))) {
                        inputreader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        inputreader = new InputStreamReader(urlConnection.getInputStream());
                    }
                    int inputchar;

                    while ((inputchar = inputreader.read()) != -1) {
                        returnData.append((char) inputchar);
                    }
                    inputreader.close();
                } else {
                    // Any status other than 200 becomes a NETWORK_ERROR AddBusinessQueryResponse
                    // in JSON, so onPostExecute always parses the same shape.
                    System.out.println(urlConnection.getResponseMessage() + " (" + urlConnection.getResponseCode() + ")");
                    AddBusinessQueryResponse addBusinessQueryResponse = new AddBusinessQueryResponse();
                    addBusinessQueryResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    addBusinessQueryResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    returnData.append(customGson.toJson(addBusinessQueryResponse));
                }
                urlConnection.disconnect();

            } catch (IOException e) {
                AddBusinessQueryResponse addBusinessQueryResponse = new AddBusinessQueryResponse();
                addBusinessQueryResponse.setErrorCode(ErrorCode.IO_ERROR);
                addBusinessQueryResponse.setErrorCodeMessage(String.format("[%s] %s", 831, e.getLocalizedMessage()));
                returnData.append(customGson.toJson(addBusinessQueryResponse));
                e.printStackTrace();
            }
            return returnData.toString();
        }

        /**
         * On SUCCESS, the lists go into the static fields and, together with the selected account
         * and its image, into the bundle for the first page, which is loaded with dot 0 selected.
         * The lists are cast to Serializable, so the parsed lists must be serializable types. The
         * mask is hidden in both branches.
         */
        @Override
        protected void onPostExecute(Object o) {
            Log.w(TAG, o.toString());
            AddBusinessQueryResponse response = GsonHelper.customGson.fromJson(o.toString(), AddBusinessQueryResponse.class);
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                WhoIsThisActivity.sicGroupingsList = response.getSicGroupings();
                WhoIsThisActivity.sicCodesList = response.getSicCodes();

                Bundle data = new Bundle();
                data.putSerializable("sicGroupingsList", (Serializable) sicGroupingsList);
                data.putSerializable("sicCodesList", (Serializable) sicCodesList);
                data.putSerializable("currentProfile", selectedAccount);
                data.putSerializable("image", accountImage);

                currentFragment = R.layout.fragment_whoisthis_page1;
                data.putInt(PARAM_CONTENT_VIEW, currentFragment);
                whoIsThisFragment1 = WhoIsThisFragment1.create(data);

                loadFragment(whoIsThisFragment1);
                updateIndicators(0);

                // The middle dot loses its right margin because it is the last visible dot until
                // page 2 reveals the third. At density 2.0, 7 dp gives 14 px square dots.
                int dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7,thisActivity.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams(dotSize,dotSize);
                lpDot.setMargins(0,0,0,0);
                one_top.setLayoutParams(lpDot);
            } else {
                Toast.makeText(context, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            }

            loading_Mask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
