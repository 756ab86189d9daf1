/*
 * Loads, shows and edits the signed-in user's profile data. onCreate applies the saved theme,
 * tints the toolbar icons, reads the token and account from the launching intent, picks a service
 * base URL and starts GetWhoAmIData, which POSTs the user request; on success it fills the static
 * mainData Bundle and builds a two-page ViewPager whose fragments get that Bundle as arguments.
 * Page changes and the upload button copy the visible page's inputs back into mainData through
 * saveCurrentPageData. A result under request code 1 with an AppPIN extra turns mainData into JSON
 * that SubmitDataAsync posts with the PINs; a success code updates the stored user and opens a
 * confirmation screen.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.talderex.priviro.enums.ZeroNoIdDocReason;
import za.co.talderex.priviro.enums.ZeroProofOfIDDocs;
import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.TypeOfIncome;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.enums.ResidentialOwnership;
import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Of the listener methods, only onPageSelected does real work: navigation selection returns false
 * and scroll callbacks only log or do nothing.
 */
public class WhoAmIActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
                                                            ViewPager.OnPageChangeListener {
    private final String TAG = "WHOAMI";

    /**
     * onActivityResult builds and submits the update only when a result arrives under this request
     * code and carries an AppPIN extra.
     */
    private int GETPINS_FOR_UPDATEREQUEST = 1;

    /**
     * Set in onCreate and overwritten by each new instance; the static setupViewPager and
     * GetWhoAmIData reach views and the fragment manager through it.
     */
    public static WhoAmIActivity thisActivity;
    private Context context;
    /**
     * Stays null until the first successful fetch, so saveCurrentPageData returns early before
     * then.
     */
    private static ViewPagerAdapter fragAdapter;

    /**
     * Made visible when the fetch starts and hidden at the end of GetWhoAmIData.onPostExecute
     * whatever the outcome.
     */
    public static RelativeLayout loadingPanel;
    /**
     * Owned by no single adapter: each ViewPagerAdapter constructor replaces it with a new empty
     * list.
     */
    private static List<Fragment> mFragmentList;
    /**
     * colorImgTint depends on the chosen theme; colorWarningTint is the red used to retint the
     * documents icon after loading.
     */
    private static int colorImgTint, colorWarningTint;
    private static Drawable whoAmIDocsIcon;

    /**
     * Holds the profile as key/value pairs: created fresh on each successful fetch, handed to both
     * pager fragments, updated by saveCurrentPageData and turned into the JSON body in
     * onActivityResult.
     */
    private static Bundle mainData;
    private SharedPreferences sharedPreferences;
    private ImageView pairedDevices, uploadUserData;
    private static ImageView uploadKYCDocs;
    private TypeOfUser loggedInUser;
    private String serial;
    /**
     * Static so the static fetch task path and every child-activity intent use the same token
     * passed in at launch.
     */
    private static String accessToken;
    private long accountId, tokenExpiry;
    private CustomerProfile userProfile;

    private static ViewPager viewPager;
    private static TabLayout tabLayout;
    /**
     * Index of the page whose inputs saveCurrentPageData copies; onPageSelected changes it only
     * after saving.
     */
    private int currentPage;

    /**
     * A new receiver is registered in onResume and unregistered in onPause.
     */
    private LocationBroadcastReceiver locationReceiver;

    private static WhoAmIPersonalFragment whoAmIPersonalFragment;
    private static WhoAmIPasspAddressFragment whoAmIPasspAddressFragment;
    private WhoAmIIncomeEmpFragment whoAmIIncomeEmpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisActivity = this;
        context= this;

        // The default shared preferences supply both the theme and the MAIN_URL override.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        colorWarningTint = ContextCompat.getColor(context, R.color.colorRed);

        // The stored theme defaults to DARK, and any value other than exactly LIGHT selects the
        // dark style and colors.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            // setTheme runs before setContentView so the inflated layout uses the chosen style.
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(WhoAmIActivity.this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(WhoAmIActivity.this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(WhoAmIActivity.this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(WhoAmIActivity.this, R.color.colorToolbarIconsDark);
            ContextCompat.getColor(WhoAmIActivity.this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(WhoAmIActivity.this, R.color.colorToolbarIconsLight);
        }

        whoAmIDocsIcon = ContextCompat.getDrawable(context, R.drawable.ic_document_clip);
        Drawable pairedDevicesIcon = ContextCompat.getDrawable(context, R.drawable.ic_device_black);
        Drawable uploadDataIcon = ContextCompat.getDrawable(context, R.drawable.ic_upload);
        Drawable menuIcon = ContextCompat.getDrawable(context, R.drawable.ic_backopen_white);

        Drawable[] drawableArray = new Drawable[]{pairedDevicesIcon, whoAmIDocsIcon, uploadDataIcon, menuIcon};

        for (Drawable drawable : drawableArray) {
            DrawableCompat.wrap(drawable);
        }

        DrawableCompat.setTint(pairedDevicesIcon, colorImgTint);
        DrawableCompat.setTint(whoAmIDocsIcon, colorImgTint);
        DrawableCompat.setTint(uploadDataIcon, colorImgTint);
        DrawableCompat.setTint(menuIcon, colorImgTint);

        setContentView(R.layout.layout_whoami);

        Toolbar toolbar = (Toolbar) findViewById(R.id.whoami_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The tinted menu icon becomes the home indicator; tapping it reaches
        // onOptionsItemSelected as android.R.id.home and leads to onBackPressed.
        actionBar.setHomeAsUpIndicator(menuIcon);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The install ID is later given to UserDataSource when the submitted names are saved
        // locally.
        serial = new UniqueInstallID().id(thisActivity);
        loggedInUser = AccountsActivity.loggedInUser;
        userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

        // Token and expiry come from the launching intent; expiry and account ID default to 0 when
        // the extras are absent, and all are forwarded to child screens.
        accessToken = getIntent().getStringExtra("accessToken");
        tokenExpiry = getIntent().getLongExtra("tokenExpiry", 0);

        accountId = getIntent().getLongExtra("taskAccountId", 0);

        /* Init. all our fragmant instances */
        whoAmIPersonalFragment = new WhoAmIPersonalFragment();
        // The fragments exist before the fetch so setupViewPager can add these same instances once
        // data arrives.
        whoAmIPasspAddressFragment = new WhoAmIPasspAddressFragment();
        whoAmIIncomeEmpFragment = new WhoAmIIncomeEmpFragment();

        pairedDevices = (ImageView) toolbar.findViewById(R.id.mnu_paireddevices);
        pairedDevices.setImageDrawable(pairedDevicesIcon);
        // SINGLE_TOP reuses PairedDevicesActivity if it is already on top; the account is passed
        // under the key account here, not taskAccountId.
        pairedDevices.setOnClickListener(view -> {
            Intent pairedDevices1 = new Intent(thisActivity, PairedDevicesActivity.class);
            pairedDevices1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pairedDevices1.putExtra("loggedInUser", loggedInUser);
            pairedDevices1.putExtra("account", accountId);
            pairedDevices1.putExtra("accessToken", accessToken);
            pairedDevices1.putExtra("tokenExpiry", tokenExpiry);

            startActivity(pairedDevices1);
        });

        uploadKYCDocs = (ImageView) toolbar.findViewById(R.id.mnu_whoamidocuments);
        uploadKYCDocs.setImageDrawable(whoAmIDocsIcon);
        // Opens FICADocsActivity with the profile, user, account and token plus a fixed action
        // string that the receiving screen can check.
        uploadKYCDocs.setOnClickListener(view -> {
            Intent uploadKYCDocs = new Intent(thisActivity, FICADocsActivity.class);
            uploadKYCDocs.putExtra("userProfile", userProfile);
            uploadKYCDocs.putExtra("loggedInUser", loggedInUser);
            uploadKYCDocs.putExtra("taskAccountId", accountId);
            uploadKYCDocs.putExtra("accessToken", accessToken);
            uploadKYCDocs.putExtra("tokenExpiry", tokenExpiry);
            uploadKYCDocs.setAction("za.co.talderex.fromaccount");
            context.startActivity(uploadKYCDocs);
        });

        uploadUserData = (ImageView) toolbar.findViewById(R.id.mnu_uploaddata);
        uploadUserData.setImageDrawable(uploadDataIcon);
        // Only logs whether the income grid is inflated and copies the current page into mainData;
        // no request is sent from this button.
        uploadUserData.setOnClickListener(view -> {
            GridView incomeGrid = (GridView) findViewById(R.id.income_grid);
            if (incomeGrid == null) {
                Log.w(TAG, "Will have to grab the data from the Bundle");
            } else {
                Log.w(TAG, "Income Grid: " + incomeGrid.getCount());
            }
            saveCurrentPageData();
        });

        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanelonwhoami);

        /* Construct the url to request the information from the gateway */
        String MAIN_URL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        // The stored or default URL is swapped for a resource URL by matching a host substring; if
        // none of the four substrings occurs, the stored URL is kept as is, e.g. a URL containing
        // int01. becomes service_phoenix_intURL.
        if (MAIN_URL.contains("dev02.")) {
            MAIN_URL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        }
        else if (MAIN_URL.contains("api-qa.")) {
            MAIN_URL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        }
        else if (MAIN_URL.contains("api.")) {
            MAIN_URL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        }
        else if (MAIN_URL.contains("int01.")) {
            MAIN_URL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }
        // The endpoint path is appended after the host choice, so every branch gets the same path.
        MAIN_URL+= getResources().getString(R.string.url_phoenix_whoami_get);

        /* Asynchronous job to perform the request to the server, and then handle the result */
        GetWhoAmIData getWhoAmIData = new GetWhoAmIData(thisActivity);
        // Parameter order is URL, token, user, matching params[0], params[1] and params[2] in
        // GetWhoAmIData.startInBackground.
        getWhoAmIData.execute(MAIN_URL, accessToken, loggedInUser);
        loadingPanel.setVisibility(View.VISIBLE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The pager has no adapter yet; setupViewPager attaches one only after a successful fetch.
        viewPager.addOnPageChangeListener(this);
        currentPage = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for local ZERO_LOCATION broadcasts only while the activity is in the foreground,
        // paired with the unregister in onPause.
        locationReceiver = new LocationBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ZERO_LOCATION");
        LocalBroadcastManager.getInstance(thisActivity).registerReceiver(locationReceiver, intentFilter);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event stores the current time in both static last-activity fields.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Both the app's R.id.home and the platform's android.R.id.home go back; the method still
        // returns false in every case.
        switch(item.getItemId()){
            case R.id.home:
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // onPause has normally unregistered the same receiver already, so any exception from
            // this second call is ignored.
            LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(locationReceiver);
        }catch(Exception ignored){ }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(locationReceiver);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        Log.w(TAG, "Page " + i + " selected");
        // Saving happens before currentPage changes, so the page being left is saved: swiping from
        // 0 to 1 stores the Personal fields, then sets currentPage to 1.
        saveCurrentPageData();

        /* Need to grab the mainData and save it according to the page we saw on the click */
        currentPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Log.w(TAG,"Scroll changed:- " + i);
    }

    private boolean saveCurrentPageData() {
        // This dispatches on the page title, so the case strings must match the titles given in
        // setupViewPager exactly, including the line break. A title with no matching case saves
        // nothing. Before a successful load, which creates fragAdapter and mainData, it saves
        // nothing. Views are looked up on the activity, so the page's fragment must have its
        // layout inflated.
        if (fragAdapter == null || mainData == null) {
            return false;
        }
        switch (fragAdapter.getPageTitle(currentPage).toString()) {
            case "Personal\n& Roles":
                Log.i(TAG, "Save Personal data here...");
                mainData.putString("firstName", ((TextView) findViewById(R.id.firstNameInput)).getText().toString());
                mainData.putString("lastName", ((TextView) findViewById(R.id.lastNameInput)).getText().toString());
                mainData.putString("middleNames", ((TextView) findViewById(R.id.middleNameInput)).getText().toString());
                mainData.putString("nickName", ((TextView) findViewById(R.id.nickNameInput)).getText().toString());
                mainData.putString("title", ((Spinner) findViewById(R.id.registerTitle)).getSelectedItem().toString());

                mainData.putString("idNumber", ((TextView) findViewById(R.id.rsa_id)).getText().toString());
                mainData.putString("email", ((TextView) findViewById(R.id.emailaddress)).getText().toString());
                mainData.putString("birthDate", ((TextView) findViewById (R.id.dateofbirth)).getText().toString());

                mainData.putString("idDocType", ((Spinner) findViewById (R.id.iddoctype)).getSelectedItem().toString());
                // The same spinner text is read again to map it to a ZeroProofOfIDDocs value
                // through getEnum.
                String idDocType = ((Spinner) findViewById(R.id.iddoctype)).getSelectedItem().toString();

                ZeroProofOfIDDocs zeroProofOfIDDocs = ZeroProofOfIDDocs.getEnum(idDocType);

                // With an ID document, expiry is null, passport is empty and the reason is
                // NOT_USED; any other type stores the expiry and reason, and only PASSPORT also
                // stores the passport number.
                if (zeroProofOfIDDocs == ZeroProofOfIDDocs.ID_DOC) {
                    mainData.putString("idDocumentExpiry", null);
                    mainData.putString("passportNumber", "");
                    mainData.putString("noIdDocumentReason", "NOT_USED");
                }
                else {
                    if (zeroProofOfIDDocs == ZeroProofOfIDDocs.PASSPORT) {
                        mainData.putString("passportNumber", ((TextView) findViewById(R.id.passportnumber)).getText().toString());
                    }
                    mainData.putString("idDocumentExpiry", ((TextView) findViewById(R.id.expirydate)).getText().toString());

                    ZeroNoIdDocReason zeroNoIdDocReason = ZeroNoIdDocReason.getEnum(((Spinner) findViewById(R.id.noidreason)).getSelectedItem().toString());
                    // The no-ID reason is stored as the enum constant's name, taken from the text
                    // of the selected spinner item.
                    mainData.putString("noIdDocumentReason", zeroNoIdDocReason.name());
                }
                mainData.putString("nationality", ((Spinner) findViewById (R.id.countryofbirth)).getSelectedItem().toString());
                break;

            case "Identification\n& Address":
                Log.i(TAG, "Save ID and address data here...");
                mainData.putString("res_addr_1", ((TextView) findViewById(R.id.selected_res_address_1)).getText().toString());
                mainData.putString("res_addr_2", ((TextView) findViewById(R.id.selected_res_address_2)).getText().toString());
                mainData.putString("res_addr_3", ((TextView) findViewById(R.id.selected_res_address_3)).getText().toString());
                mainData.putString("res_addr_4", ((TextView) findViewById(R.id.selected_res_address_4)).getText().toString());
                // Each ResidentialOwnership is compared by toString with the spinner text,
                // ignoring case, and the first match stores its name(); if none matches,
                // res_ownership keeps any earlier value.
                for (ResidentialOwnership ownership : ResidentialOwnership.values()) {
                    if (ownership.toString().equalsIgnoreCase(((Spinner) findViewById(R.id.residence_ownership)).getSelectedItem().toString())) {
                        mainData.putString("res_ownership", ownership.name());
                        break;
                    }
                }

                mainData.putString("recoveryPhone", ((EditText) findViewById(R.id.recovery_cellno)).getText().toString());
                // The spinner's items are TypeOfCountry objects, so the selection is cast and its
                // IDD stored as an int.
                TypeOfCountry deviceCountry = (TypeOfCountry) ((Spinner) findViewById(R.id.recoveryphone_country)).getSelectedItem();

                mainData.putInt("recoveryPhoneCountryCode", deviceCountry.getIdd());

                GridView gridview = (GridView) findViewById(R.id.income_grid);
                StringBuilder incomeSourceStr = new StringBuilder();

                // Walks the grid's current child views and reads the adapter item at the same
                // index, joining each TypeOfIncome text with commas, e.g. items Salary and Rental
                // give Salary,Rental.
                for (int i = 0; i < gridview.getChildCount(); i++) {
                    if (i > 0) incomeSourceStr.append(",");
                    incomeSourceStr.append(((TypeOfIncome) gridview.getItemAtPosition(i)).text);
                }
                mainData.putString("incomeSource", incomeSourceStr.toString());

                Log.e(TAG, mainData.getString("res_ownership"));

                break;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.w("ACTIVITYRESULT","Result: " + requestCode);
        Log.w("ACTIVITYRESULT","OK Res: " + RESULT_OK);

        // Two kinds of result are handled: the PIN result that triggers submission, and a
        // contact-number result under request code 54321.
        if (requestCode == GETPINS_FOR_UPDATEREQUEST && (data != null && data.hasExtra("AppPIN"))) {

            Log.e(TAG, "Result code : " + resultCode);
            Log.e(TAG, "Request code: " + requestCode);
            Log.e(TAG,"Data:- AppPIN and CardPIN received");

             JSONObject jsonData = new JSONObject();
             try {
                 // Every mainData entry becomes a JSON field, with special handling for the
                 // employer phone pair, the no-ID reason and the editable-fields array.
                 for (String key : mainData.keySet()) {
                     Log.d(TAG, "Key: " + key);
                     // Whichever of the two employer keys is met, both fields are written from
                     // employerPhone: an empty phone sends country code JSON null and phone "",
                     // otherwise both values are copied.
                     if (key.equalsIgnoreCase("employerPhone")
                         || key.equalsIgnoreCase("employerPhoneCountryCode")) {
                         if (mainData.get("employerPhone").toString().length() == 0) {
                             jsonData.put("employerPhoneCountryCode", JSONObject.NULL);
                             jsonData.put("employerPhone", "");
                         }
                         else {
                             jsonData.put("employerPhoneCountryCode", mainData.get("employerPhoneCountryCode"));
                             jsonData.put("employerPhone", mainData.get("employerPhone"));
                         }
                     }
                     else if (key.equalsIgnoreCase("noIdDocumentReason")) {
                         Log.w("NO_ID", "Reason: " + mainData.get(key));
                         Log.w("NO_ID", "" + ZeroNoIdDocReason.getEnum(mainData.get(key).toString()));
                         jsonData.put(key, mainData.get(key));
                     }
                     else if (!key.equalsIgnoreCase("editableFields")) {
                         Log.e(TAG, "" + mainData.get(key));
                         if (mainData.get(key) == JSONObject.NULL) {
                             Log.e(TAG, "NULL SENT");
                             jsonData.put(key, JSONObject.NULL);
                         } else {
                             jsonData.put(key, mainData.get(key));
                         }
                     } else {
                         // editableFields is a String array in the Bundle and is converted element
                         // by element into a JSONArray.
                         JSONArray editable = new JSONArray();
                         String[] editableStr = mainData.getStringArray("editableFields");
                         for (String edit : editableStr) {
                             editable.put(edit);
                         }
                         jsonData.put("editableFields", editable);
                     }
                 }

                 Log.i(TAG, "What we are submitting:-");
                 Log.i(TAG, "----------------------------------------------------------------------");
                 System.out.printf(mainData.toString());
                 Log.i(TAG, "----------------------------------------------------------------------");
                 // The update URL uses the stored MAIN_URL when non-empty, else the default
                 // resource, with no host remapping as in onCreate, and then appends the update
                 // path.
                 String BASE_URL = sharedPreferences.getString("MAIN_URL", "").length() > 0 ? sharedPreferences.getString("MAIN_URL", "") : getResources().getString(R.string.service_baseURL);
                 BASE_URL += getResources().getString(R.string.url_whoami_update);

                 SubmitDataAsync submitDataAsync = new SubmitDataAsync(thisActivity);
                 // Parameter order is URL, device info, profile JSON, AppPIN, CardPIN, user ID,
                 // token, matching params[0] to params[6] in SubmitDataAsync.startInBackground.
                 submitDataAsync.execute(BASE_URL, ZeroPreferences.getDeviceInfo(thisActivity, loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd())),
                         jsonData, data.getStringExtra("AppPIN"), data.getStringExtra("CardPIN"), loggedInUser.getUserID(), accessToken);

             } catch (JSONException e) {
                 e.printStackTrace();
             }
        }
        else if (requestCode == 54321) {
            // Results under this code carry a ContactNumber extra; the intent action decides
            // whether it fills the recovery number field or its confirmation field.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            Utils utils = new Utils(context);

            // The number loses a leading plus, a leading country IDD becomes 0, then whitespace is
            // removed; if getCountryIDD returned 27, "+27 12 345 6789" becomes "012 345 6789" and
            // then "0123456789".
            if ((data.getAction()).equalsIgnoreCase("from_whoami_recoveryphone")) {
                String phoneNumber = data.getStringExtra("ContactNumber");
                if (phoneNumber.startsWith("+"))
                    phoneNumber = phoneNumber.substring(1);

                if (phoneNumber.startsWith(String.valueOf(Utils.getCountryIDD()))) {
                    phoneNumber = "0" + phoneNumber.substring(String.valueOf(Utils.getCountryIDD()).length());
                }

                String strippedCell = stripNonNumeric(phoneNumber);
                findViewById(R.id.recovery_cellno).requestFocus();
                ((EditText) findViewById(R.id.recovery_cellno)).setText(strippedCell);
                // Check if no view has focus:
                View view = this.getCurrentFocus();
                // After the text is set, the soft keyboard is hidden from whichever view now has
                // focus.
                if (view != null)
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            else if (data.getAction().equalsIgnoreCase("from_whoami_recoveryphone_confirm")) {
                // Same normalization as the branch above, written into the confirmation field
                // instead.
                String phoneNumber = data.getStringExtra("ContactNumber");
                if (phoneNumber.startsWith("+"))
                    phoneNumber = phoneNumber.substring(1);

                if (phoneNumber.startsWith(String.valueOf(Utils.getCountryIDD()))) {
                    phoneNumber = "0" + phoneNumber.substring(String.valueOf(Utils.getCountryIDD()).length());
                }

                String strippedCell = stripNonNumeric(phoneNumber);
                findViewById(R.id.recovery_cellno_confirm).requestFocus();
                ((EditText) findViewById(R.id.recovery_cellno_confirm)).setText(strippedCell);
                // Check if no view has focus:
                View view = this.getCurrentFocus();
                if (view != null)
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Only whitespace matching \s is removed; digits, dashes and brackets stay, e.g. "082
     * 555-1234" becomes "082555-1234".
     */
    private String stripNonNumeric(final String original) {
        // Pattern for white space characters
        Pattern pattern = Pattern.compile("\\s");
        return pattern.matcher(original).replaceAll("");
    }

    /**
     * Static so the static fetch task can call it; each call makes a new adapter, and the two
     * titles must match the case strings in saveCurrentPageData.
     */
    private static void setupViewPager(ViewPager viewPager) {
        fragAdapter = new ViewPagerAdapter(thisActivity.getSupportFragmentManager());

        fragAdapter.addFragment(whoAmIPersonalFragment, "Personal\n& Roles", mainData);
        fragAdapter.addFragment(whoAmIPasspAddressFragment, "Identification\n& Address", mainData);

        viewPager.setAdapter(fragAdapter);
    }

    /**
     * addFragment appends to the fragment list and the title list together, so a position indexes
     * the same page in both.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            /* Init. our array. */
            mFragmentList = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-created fragment instance at that position instead of building a new
            // one.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title, Bundle bundle) {
            // Both fragments receive the same Bundle passed in, which setupViewPager supplies as
            // mainData.
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before matching; otherwise the whole text must match
        // Android's EMAIL_ADDRESS pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Checks the final digit of a 13-digit number: digits at even indexes except the last are
     * summed, digits at odd indexes are joined, the joined number is doubled and its digits added
     * to the sum, and 10 minus the sum's units digit must equal the last digit. For 8001015009087:
     * evens 8+0+0+5+0+0=13, odds 011098 gives 11098*2=22196 whose digits sum to 20, total 33,
     * 10-3=7, matching the final 7.
     */
    private boolean isValidIDNumber(String rsaId, String dobStr, boolean isZeroUser, boolean isForeignCitizen) {
        boolean res = false;
        try {
            if (!rsaId.isEmpty()) {
                // The (?!^) split yields one string per character, e.g. "800" becomes
                // ["8","0","0"].
                String[] digits = rsaId.trim().split("(?!^)");
                String oddStr = "";
                int sum = 0;
                /* Sum the even digits */
                for (int idx = 0; idx < digits.length - 1; idx++) {
                    Log.i(TAG, "ID digit: " + digits[idx]);
                    if (idx % 2 > 0) {
                        oddStr += digits[idx];
                    } else {
                        sum += Integer.parseInt(digits[idx]);
                    }
                }

                // The joined odd-position digits are parsed as one integer, so leading zeros drop:
                // 011098 becomes 11098.
                int dbl = Integer.parseInt(oddStr) * 2;

                /* Multiply it by 2 */
                String[] dblStr = String.valueOf(dbl).trim().split("(?!^)");


                int dblSum = 0;
                for (String str : dblStr) {
                    dblSum += Integer.parseInt(str);
                }
                sum += dblSum;

                String evensCheck = String.valueOf(sum);
                Log.e("IDCHECK", "evensCheck: " + evensCheck);
                // substring(1) drops the first character of the sum, giving the units digit for a
                // two-digit sum; a sum below 10 makes it empty, parseInt throws and the catch
                // leaves res false.
                String lastDigit = String.valueOf(10 - Integer.parseInt(evensCheck.substring(1)));

                // A units digit of 0 yields 10, which is trimmed to 0 so it can match a final
                // digit of 0.
                if (lastDigit.length() == 2) {
                    lastDigit = lastDigit.substring(1);
                }

                Log.e("IDCHECK", "lastDigit: " + lastDigit);
                Log.e("IDCHECK", "compare with: " + digits[digits.length - 1]);


                // The result is fixed here; later steps only derive and log fields, so an
                // exception after this line still returns this value.
                res = lastDigit.equalsIgnoreCase(digits[digits.length - 1]);

                String dobi = rsaId.substring(0, 6);
                Log.e("IDCHECK", "dobi: " + dobi);

                // The seventh digit below 5 is logged as Female, otherwise Male.
                String sex = Integer.parseInt(digits[6]) < 5 ? "Female" : "Male";
                Log.e("IDCHECK", "ZeroGender: " + sex);

                String seqNo = rsaId.substring(7, 10);
                Log.e("IDCHECK", "seqNo: " + seqNo);

                // The eleventh digit being 0 is logged as true.
                String saCit = String.valueOf(Integer.parseInt(digits[10]) == 0);
                Log.e("IDCHECK", "saCit: " + saCit);

                Log.e("IDCHECK", "Valid: " + res);

                Log.e(TAG, "dobFormat Length: " + getResources().getString(R.string.date_format).split("[-/]").length);

                Log.e("IDCHECK", "Valid: " + res);
            }
        } catch (Exception genericException) {
            genericException.printStackTrace();
        }
        return res;
    }

    /**
     * Static task that reaches the activity only through the static fields and thisActivity, and
     * returns the raw response text for onPostExecute.
     */
    private static class GetWhoAmIData extends BackgroundTask {
        private String TAG = "GETWHOAMI_ASYNC";
        private GenericUserRequest request;
        private Context context;

        final int REQUEST_SUCCESS = 0;
        final int REQUEST_NOTAUTH = 3;
        final int REQUEST_BADGWAY = 502;
        final int REQUEST_UNAUTHO = 401;
        final int REQUEST_NOINUSE = 11;
        final int REQUEST_MAXOTPS = 12;
        final int REQUEST_NETWERR = 13;
        final int REQUEST_CHECKPH = 15;
        final int REQUEST_SUSPECT = 16;
        final int REQUEST_INVALID = 21;

        GetWhoAmIData(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] params) {
            // This static setting changes the redirect default for every HttpURLConnection created
            // afterwards in the process.
            HttpsURLConnection.setFollowRedirects(true);
            StringBuilder response = new StringBuilder();

            try {
                URL url = new URL(params[0].toString());
                request = new GenericUserRequest();

                TypeOfUser user = (TypeOfUser) params[2];
                // The request body holds device info built from the user's phone number and IDD,
                // plus the user ID, serialized with the shared custom Gson.
                request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(user.getTelNumber(), String.valueOf(user.getIdd()), thisActivity));
                request.setUserId(user.getUserID());

                ByteArrayOutputStream postData = new ByteArrayOutputStream();
                String jsonStr = GsonHelper.customGson.toJson(request);
                // The JSON is trimmed and written as UTF-8 bytes only when non-empty, so sentLen
                // can be 0.
                if(jsonStr.length() > 0) {
                    postData.write(jsonStr.trim().getBytes(StandardCharsets.UTF_8));
                }

                System.out.println("Connecting to: " + params[0].toString());
                System.out.println("Submitting   : " + jsonStr);

                HttpsURLConnection httpClient = (HttpsURLConnection) url.openConnection();
                httpClient.setInstanceFollowRedirects(true);
                httpClient.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpClient.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                httpClient.setRequestProperty("accept-encoding", "gzip,deflate");
                httpClient.setRequestProperty("X-Environment", "android");
                // Delegates to the default verifier and logs its verdict, returning it unchanged.
                httpClient.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });

                httpClient.setRequestProperty("Content-Encoding", "gzip");
                int sentLen = postData.toByteArray().length;
                httpClient.setRequestMethod("POST");
                httpClient.setRequestProperty("Content-Length", String.valueOf(sentLen));
                httpClient.setRequestProperty("Authorization", "Bearer " + params[1].toString());

                // Connect and read each time out after 15 seconds, which surfaces as an
                // IOException handled below.
                httpClient.setConnectTimeout(15000);
                httpClient.setReadTimeout(15000);
                httpClient.setUseCaches(false);
                httpClient.setDoInput(true);
                httpClient.setDoOutput(true);

                // The body is written after connect; getResponseCode then waits for the server's
                // reply.
                httpClient.connect();

                DataOutputStream outStream = new DataOutputStream(httpClient.getOutputStream());
                outStream.write(postData.toByteArray());
                outStream.flush();

                int status = httpClient.getResponseCode();
                // Only a 200 response body is read; any other status becomes a NETWORK_ERROR
                // response whose message is status and reason, e.g. "[503], Service Unavailable",
                // so onPostExecute always parses one JSON shape.
                if (status == HttpURLConnection.HTTP_OK) {

                    Reader in;
                    String encoding = httpClient.getContentEncoding();
                    // A gzip-encoded response is unzipped before reading; other responses are read
                    // directly.
                    if ("gzip".equals(encoding)) {
                        in = new InputStreamReader(new GZIPInputStream(httpClient.getInputStream()));
                    } else {
                        in = new InputStreamReader(httpClient.getInputStream());
                    }

                    int c;
                    // Reads one character at a time until end of stream.
                    while((c = in.read()) != -1) {
                        response.append((char)c);
                    }
                    in.close();
                } else {
                    WhoAmIResponse responseRS = new WhoAmIResponse("", ErrorCode.NETWORK_ERROR);
                    responseRS.setErrorCodeMessage(String.format("[%s], %s", status, httpClient.getResponseMessage()));
                    response.append(GsonHelper.customGson.toJson(responseRS));
                }

                httpClient.disconnect();

            } catch (IOException ex) {
                ex.printStackTrace();
                // I/O failures also become a WhoAmIResponse, with IO_ERROR and the fixed value 425
                // in the bracketed position of the message.
                WhoAmIResponse responseRS = new WhoAmIResponse("", ErrorCode.IO_ERROR);
                responseRS.setErrorCodeMessage(String.format("[%s], %s", 425, ex.getLocalizedMessage()));
                response.append(GsonHelper.customGson.toJson(responseRS));
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Parses whichever JSON the background step produced: the server body or a synthetic
            // error response.
            WhoAmIResponse response = GsonHelper.customGson.fromJson(result.toString(), WhoAmIResponse.class);

            // Error codes 3 and 401 both send the user to LoginActivity and close this screen.
            if(response.getErrorCode() == REQUEST_NOTAUTH || response.getErrorCode() == REQUEST_UNAUTHO) {
                Intent backToLogin = new Intent(thisActivity, LoginActivity.class);
                backToLogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(backToLogin);
                thisActivity.finish();
            }
            else if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                // A new Bundle replaces any earlier one; the fragments receive this instance when
                // setupViewPager runs below.
                mainData = new Bundle();
                WhoAmI whoAmI = response.getWhoAmI();

                mainData.putString("registeredGPSLocation", whoAmI.getRegisteredGPSLocation());
                mainData.putString("firstName", whoAmI.getFirstName());
                mainData.putString("lastName", whoAmI.getLastName());
                mainData.putString("middleNames", whoAmI.getMiddleNames());
                mainData.putString("nickName", whoAmI.getNickName());
                mainData.putString("title", whoAmI.getTitle());

                mainData.putString("idNumber", whoAmI.getIdNumber());
                mainData.putString("email", whoAmI.getEmail());
                mainData.putString("idDocType", whoAmI.getIdDocType());
                // A missing expiry is stored as "" and an existing one as its toString form.
                mainData.putString("idDocumentExpiry", whoAmI.getIdDocumentExpiry() == null ? "" : whoAmI.getIdDocumentExpiry().toString());

                mainData.putString("passportNumber", whoAmI.getPassportNumber() != null ? whoAmI.getPassportNumber() : "");

                mainData.putString("noIdDocumentReason", whoAmI.getNoIdDocumentReason().getText());

                mainData.putString("nationality", whoAmI.getNationality());

                mainData.putString("resComplex", whoAmI.getResComplex());
                mainData.putString("resStreet", whoAmI.getResStreet());
                mainData.putString("resSuburb", whoAmI.getResSuburb());
                mainData.putString("resProvince", whoAmI.getResProvince());
                mainData.putString("resAreaCode", whoAmI.getResAreaCode());

                mainData.putString("recoveryPhone", whoAmI.getRecoveryPhone());
                mainData.putSerializable("residentialTypeOf", whoAmI.getResidentialTypeOf());
                // Ownership is always set to NONE here, independent of the response.
                mainData.putSerializable("residentialOwnership", ResidentialOwnership.NONE);

                mainData.putString("taxNumber", whoAmI.getTaxNumber());

                mainData.putInt("recoveryPhoneCountryCode", Integer.valueOf(whoAmI.getRecoveryPhoneCountryCode()));

                mainData.putString("incomeSource", whoAmI.getIncomeSource());

                // The pager and tabs are wired only now, once mainData exists for the fragments'
                // arguments.
                setupViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);

                uploadKYCDocs = (ImageView) thisActivity.findViewById(R.id.mnu_whoamidocuments);
                // A kycStatus of verified, ignoring case, tints the documents icon red; any other
                // value or no value uses the theme tint.
                if("verified".equalsIgnoreCase(mainData.getString("kycStatus"))) {
                    DrawableCompat.setTint(whoAmIDocsIcon, colorWarningTint);
                } else {
                    DrawableCompat.setTint(whoAmIDocsIcon, colorImgTint);
                }
                uploadKYCDocs.setImageDrawable(whoAmIDocsIcon);
            }

            // Runs for every outcome, including after redirecting to login.
            loadingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class so it can read loggedInUser, serial and accessToken and finish the enclosing
     * activity.
     */
    class SubmitDataAsync extends BackgroundTask {
        final int REQUEST_SUCCESS = 0;
        final int REQUEST_NOTAUTH = 3;
        final int REQUEST_BADGWAY = 502;
        final int REQUEST_NOINUSE = 11;
        final int REQUEST_MAXOTPS = 12;
        final int REQUEST_NETWERR = 13;
        final int REQUEST_CHECKPH = 15;
        final int REQUEST_SUSPECT = 16;
        final int REQUEST_INVALID = 21;

        Context context;
        /**
         * Kept as a field so onPostExecute can read the names that were submitted.
         */
        private JSONObject dataToSubmit = new JSONObject();
        private JSONObject deviceData;

        SubmitDataAsync(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object[] params) {
            StringBuilder response = new StringBuilder();

            try {
                URL url = new URL(params[0].toString());

                deviceData = (JSONObject) params[1];

                // Body fields come from the execute parameters: user ID at 5, PINs at 3 and 4,
                // profile JSON at 2 and device info at 1.
                dataToSubmit.put("userId", params[5]).
                        put("loginPin", params[3]).
                        put("cardPin", params[4]).
                        put("whoAmI", params[2]).
                        put("deviceInfo", deviceData);

                HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpClient.setRequestProperty("Accept", "application/json");
                httpClient.setRequestMethod("POST");
                httpClient.setRequestProperty("Content-Language", "en-US");
                httpClient.setRequestProperty("Authorization", "Bearer " + params[6].toString());
                // Connect and read each wait up to 30 seconds, twice the fetch timeouts.
                httpClient.setConnectTimeout(30000);
                httpClient.setReadTimeout(30000);
                httpClient.setUseCaches(false);
                httpClient.setDoInput(true);
                httpClient.setDoOutput(true);
                httpClient.connect();

                // The JSON text is written and flushed before getResponseCode reads the reply.
                OutputStreamWriter wr = new OutputStreamWriter(httpClient.getOutputStream());
                wr.write(dataToSubmit.toString());
                wr.flush();

                int status = httpClient.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpClient.getInputStream(), "utf-8"));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line is re-terminated with a newline before the text is parsed as
                        // JSON.
                        response.append(line+'\n');
                    }

                    reader.close();
                    System.out.println("" + response.toString());
                } else if(status == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    JSONObject innerAuth = new JSONObject();
                    JSONObject badGateway = new JSONObject();
                    badGateway.put("code", status);
                    badGateway.put("message", httpClient.getResponseMessage());
                    innerAuth.put("standardError", badGateway);
                    response.append(innerAuth.toString());
                } else {
                    // Other statuses are only printed, leaving the response empty, so parsing it
                    // in onPostExecute throws a JSONException that is caught there.
                    System.out.println(httpClient.getResponseMessage() + " (" + httpClient.getResponseCode() + ")");
                }

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (JSONException e2) {
                e2.printStackTrace();
            } catch (UnsupportedEncodingException e3) {
                e3.printStackTrace();
            } catch (ProtocolException e4) {
                e4.printStackTrace();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.e(TAG, result.toString());
            try {
                JSONObject res = new JSONObject(result.toString());

                // Only a standardError object is acted on; a response without one does nothing.
                if (res.has("standardError")) {
                    JSONObject standardError = res.getJSONObject("standardError");

                    if (standardError.getInt("code") == REQUEST_NOTAUTH) {
                        Log.e(TAG, "REQUEST_NOTAUTH");
                    }
                    else if (standardError.getInt("code") == REQUEST_SUCCESS) {

                        /* Only time we get error code success is when the request was submitted successfully */
                        UserDataSource userDataSource = new UserDataSource(thisActivity, serial);
                        // The same TypeOfUser object is updated, so its new names are visible
                        // wherever that object is shared.
                        TypeOfUser loggedInVal = loggedInUser;

                        // Names come from the submitted JSON, not the server reply; a missing key
                        // throws a JSONException and skips the update and dialog.
                        JSONObject whoAmI = dataToSubmit.getJSONObject("whoAmI");

                        loggedInVal.setUserName(whoAmI.getString("firstName"));
                        loggedInVal.setMiddleName(whoAmI.getString("middleNames"));
                        loggedInVal.setSurName(whoAmI.getString("lastName"));
                        loggedInVal.setNickName(whoAmI.getString("nickName"));

                        // Persists the updated user through UserDataSource, opened with the
                        // install serial.
                        userDataSource.update(loggedInVal);

                        /* Launch the success dialog only ! */
                        Intent whoAmISaved = new Intent(thisActivity, AlertActivity.class);
                        // The confirmation screen gets a fixed action, title and message plus the
                        // user ID, token, phone and IDD.
                        whoAmISaved.setAction("za.co.talderex.whoamisaved");
                        whoAmISaved.putExtra("Title", "Changes Submitted");
                        whoAmISaved.putExtra("Message", "Changes to your profile was successfully submitted.");
                        whoAmISaved.putExtra("userID", loggedInUser.getUserID());
                        whoAmISaved.putExtra("accessToken", accessToken);
                        whoAmISaved.putExtra("userTel", loggedInUser.getTelNumber());
                        whoAmISaved.putExtra("userIDD", String.valueOf(loggedInUser.getIdd()));
                        Log.w(TAG, "From Transfer: " + String.valueOf(loggedInUser.getIdd()));

                        // NEW_TASK and SINGLE_TOP are set before launching, and this activity
                        // finishes right after.
                        whoAmISaved.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(whoAmISaved);

                        /* Finish this activity */
                        WhoAmIActivity.this.finish();
                    }
                    else if (standardError.getInt("code") == REQUEST_BADGWAY) {
                        // A 502 is only logged; the screen stays open with its data.
                        Log.e(TAG, "BAD GATEWAY");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
