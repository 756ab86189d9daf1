/*
 * Shows the relationship bankers linked to one profile account, lets the user edit them in a
 * fragment, and posts the edited list back to the server. onCreate applies the stored theme, finds
 * the account whose id came in the intent, fills the header and starts GetRelationshipBankers with
 * the loading mask shown. On success that task rebuilds relationshipBankers and the role list,
 * then loads AddRelationshipBankersFragment through the static loadFragment. The submit button's
 * label carries the screen state: "Finish" closes the screen, while "Update" makes onClick build a
 * SupportStaffUpdateRequest and run UpdateRelationshipBankers.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Implements View.OnClickListener for the submit button, and AddOwnerInterface so add-button
 * events reach the fragment through addButtonClicked.
 */
public class AddRelationshipBankersActivity extends AppCompatActivity implements View.OnClickListener, AddOwnerInterface {
    private BZApplication state;
    private static final String TAG = "RELATIONSHIPBANKERS";
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private static TextView accountName;
    private static ImageView one_top;
    private static ImageView two_top;
    private static ImageView three_top;
    private static ImageView zero_top;

    static TextView toolbarTitle;
    static TextView loadingMessage;
    static ImageView toolbarLogo;
    /**
     * Set to the running instance in onCreate; the static methods loadFragment and backToFragment
     * use it as their fragment manager source, and the dialog and request code use it as context.
     */
    public static AddRelationshipBankersActivity thisActivity;
    /**
     * The account this screen edits, chosen in onCreate by the intent's currentProfile id. Both
     * tasks read its account id, and its customer id goes into every staff entry sent on update.
     * Being static, it keeps its previous value if no account matches.
     */
    private static ProfileAccount thisAccount;
    private static Context context;
    private static SharedPreferences sharedPreferences;
    static RelativeLayout loadingMask;
    /**
     * Layout id put in the fragment's bundle under PARAM_CONTENT_VIEW and stored in
     * currentFragment.
     */
    private final int rbAddFragmentView = R.layout.fragment_add_relationshipbankers;

    /**
     * Holds only the indicators 0 to 2, so updateIndicators walks three positions.
     */
    private static ImageView[] topIndicators;
    static Button submitButton;
    /**
     * Created only when GetRelationshipBankers succeeds; addButtonClicked forwards to it, so that
     * method depends on the query having succeeded first.
     */
    private AddRelationshipBankersFragment rbAddFragment;
    private static int currentFragment;

    private TileImageView accountImage;
    private TextView entityName;
    private TextView accountBalance;

    private BusinessType businessType;

    /**
     * Working list of bankers: GetRelationshipBankers replaces it with a fresh list on success,
     * and onClick copies every entry into the update request.
     */
    public List<TypeOfAccountStaffAndStatus> relationshipBankers = new ArrayList<>();
    /**
     * Role names from the last successful query, sorted in natural String order.
     */
    static List<String> relationshipBankerRoles;
    public boolean dirty;

    /**
     * Theme-dependent colours chosen in onCreate; the orange image tint is the same in both
     * themes, while the text and toolbar icon colours differ.
     */
    private static int colorImgTint;
    private static int colorTextTint;
    private static int colorToolbarImgTint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static handles must be set before anything below calls a static helper or starts a
        // task that reads them.
        thisActivity = this;
        context = this;

        sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(AddRelationshipBankersActivity.this.getApplicationContext());
        state = ((BZApplication) this.getApplicationContext());

        //Set app theme
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            //Initialise application user theme
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
            colorTextTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarTextLight);
            colorToolbarImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            //Initialise application user theme
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorToolbarImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
        }

        // setTheme has already been called above because a theme must be applied before
        // setContentView inflates the layout; calling it afterwards would not restyle views that
        // were already inflated.
        setContentView(R.layout.layout_account_settings);
        Toolbar toolbar = findViewById(R.id.accountsettings_toolbar);

        loadingMask = (RelativeLayout) findViewById(R.id.popup_mask);
        // The mask starts hidden and is shown only while a request is running.
        loadingMask.setVisibility(View.GONE);
        loadingMessage = (TextView) findViewById(R.id.progress_message);
        loadingMessage.setText("Loading...");

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarLogo = toolbar.findViewById(R.id.toolbar_logo);
        submitButton = findViewById(R.id.submit_btn);

        zero_top = findViewById(R.id.page_indicator_top_0);
        one_top = findViewById(R.id.page_indicator_top_1);
        two_top = findViewById(R.id.page_indicator_top_2);
        three_top = findViewById(R.id.page_indicator_top_3);
        accountImage = (TileImageView) findViewById(R.id.entity_logo);
        entityName = (TextView) findViewById(R.id.entity_name);
        accountName = (TextView) findViewById(R.id.account_name);
        accountBalance = (TextView) findViewById(R.id.account_balance);

        // Indicators 0 to 2 start hidden; three_top is looked up but is not part of this array.
        ImageView[] zero = {zero_top, one_top, two_top};
        topIndicators = zero;
        for (ImageView v : topIndicators) {
            v.setVisibility(View.GONE);
        }

        toolbarLogo.setVisibility(View.GONE);
        // The button starts as "Finish", so both back and submit close the screen until the label
        // reads "Update".
        submitButton.setText("Finish");

        // Consuming every touch while the mask is visible stops taps from reaching the views
        // beneath it during a request.
        loadingMask.setOnTouchListener((v, event) -> true);

        setSupportActionBar(toolbar);
        toolbarTitle.setText("Relationship bankers");

        //Toolbar back button formatting
        Drawable upArrow;
        upArrow = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);

        //Set toolbar back button color
        Drawable darrow = DrawableCompat.wrap(upArrow);
        // Tints the back arrow with the toolbar icon colour of the chosen theme.
        DrawableCompat.setTint(darrow, colorToolbarImgTint);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//enable the back functionality

        // A missing extra yields 0, which matches only an account whose id is 0.
        long currentProfile = getIntent().getLongExtra("currentProfile", 0l);
        CustomerProfile customerProfile = ((BZApplication) this.getApplicationContext()).getCustomerProfile();
        // If there is no profile or no account list, the header stays blank, no query runs and the
        // submit button gets no click listener.
        if (customerProfile != null && customerProfile.getProfileAccounts() != null) {
            //Find the account this screen was opened for
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount acct : customerProfile.getProfileAccounts()) {
                // The first account whose id equals currentProfile becomes thisAccount, wrapped
                // with an empty byte array and the logged-in user's id.
                if (acct.getAccountid().equals(currentProfile)) {
                    thisAccount = new ProfileAccount(acct, new byte[0], AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }
            // The header image is loaded by the account image's id and face flag; thisAccount must
            // be set by this point.
            accountImage.setImageURL(thisActivity, thisAccount.getImage().getImageId(), thisAccount.getImage().isFace(), true, null);

            entityName.setText(thisAccount.getCustomerName());
            accountName.setText(thisAccount.getName());

            // The balance is shown in South African rand with exactly two decimals, truncated
            // toward negative infinity: 12.349 shows as 12.34 and -1.001 shows as -1.01. Any comma
            // in the formatted text is then turned into a dot.
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "ZA"));
            format.setMaximumFractionDigits(2);
            format.setMinimumFractionDigits(2);
            format.setRoundingMode(RoundingMode.FLOOR);
            accountBalance.setText(format.format(thisAccount.getDisplayBalance()).replace(",", "."));

            // The mask shown here is hidden again by loadFragment once the query succeeds.
            loadingMask.setVisibility(View.VISIBLE);
            new GetRelationshipBankers(thisActivity).execute();
            submitButton.setOnClickListener(thisActivity);
        }
    }

    /**
     * Replaces whatever is in R.id.container with calledFragment and records the transaction on
     * the back stack under the fragment's class name, which is what backToFragment searches for.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved, as can happen when a task result arrives late. The mask is hidden on each non-null
     * call; a null fragment changes nothing.
     */
    public static void loadFragment(Fragment calledFragment) {
        if (calledFragment != null) {
            FragmentTransaction fragmentTransaction;
            FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, calledFragment);
            fragmentTransaction.addToBackStack(calledFragment.getClass().getName());
            fragmentTransaction.commitAllowingStateLoss();
            loadingMask.setVisibility(View.GONE);
        }
    }

    /**
     * Pops back-stack entries until the one named after calledFragment's class is on top; flag 0
     * keeps that entry itself. If no entry has that name, nothing is popped. calledFragment must
     * be non-null, since its class name is read.
     */
    public static void backToFragment(Fragment calledFragment) {
        FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(calledFragment.getClass().getName(), 0);
    }

    /**
     * Gives the indicator at index pos the selected background and the others the unselected one.
     * For example, pos 1 marks only the middle of the three, and a pos outside 0 to 2 marks none.
     * Each indicator's visibility is set to GONE after its background changes, so none end up
     * shown.
     */
    public static void updateIndicators(int pos) {
        for (int ii = 0; ii < topIndicators.length; ii++) {
            if (ii < 2) topIndicators[ii].setVisibility(View.VISIBLE);
            topIndicators[ii].setBackgroundResource((ii == pos) ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
            topIndicators[ii].setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        // The submit label is read as state: "Finish" leaves at once, "Update" asks for
        // confirmation and leaves only on Yes, and any other label ignores the back press.
        if (submitButton.getText().equals("Finish")) {
            finish();
        } else if (submitButton.getText().equals("Update")){
            AlertDialog.Builder alertDialogBuilder;
            // The dialog style follows the same theme preference as onCreate and defaults to dark.
            if(sharedPreferences.getString("theme", "DARK").equals("LIGHT")) alertDialogBuilder = new AlertDialog.Builder(AddRelationshipBankersActivity.thisActivity, R.style.AlertDialogStyle_Light);
            else alertDialogBuilder = new AlertDialog.Builder(AddRelationshipBankersActivity.thisActivity, R.style.AlertDialogStyle_Dark);
            // Because the dialog is not cancelable, it closes only through its two buttons, not
            // through back or an outside touch.
            alertDialogBuilder
                    .setCancelable(false)
                    .setMessage("Are you sure you want to cancel this update?")
                    .setTitle("Cancel?")
                    .setIcon(R.drawable.ic_question_amber)
                    .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss())
                    .setPositiveButton("Yes", (dialog, id) -> {
                        dialog.dismiss();
                        finish();
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.home:
            // Both the app's R.id.home and the platform's android.R.id.home route through
            // onBackPressed, so the toolbar arrow gets the same Finish and Update handling as the
            // back key.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return false;
    }

    @Override
    public void addButtonClicked(Intent rbAdd) {
        // Passes the intent unchanged to the fragment created after the query succeeded.
        rbAddFragment.addButtonClicked(rbAdd);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the submit button are handled; "Finish" closes the screen and "Update"
        // sends the list.
        if (v.getId() == submitButton.getId()) {
            if (submitButton.getText().equals("Finish")) {
                finish();
            } else if (submitButton.getText().equals("Update")) {
                // The request carries the account id, device info and user id. Its staff list
                // starts empty and stays empty when relationshipBankers is empty, so an empty list
                // is still sent.
                SupportStaffUpdateRequest updateRequest = new SupportStaffUpdateRequest();
                updateRequest.setAccountId(thisAccount.getAccountid());
                updateRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), AddRelationshipBankersActivity.thisActivity));
                updateRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                updateRequest.setSupportStaffList(new ArrayList<>());
                if (!relationshipBankers.isEmpty()) {
                    for (TypeOfAccountStaffAndStatus staffMember : relationshipBankers) {
                        AccountStaffAndStatus supportPerson = new AccountStaffAndStatus();
                        supportPerson.setStaffType(staffMember.getStaffType());
                        supportPerson.setName(staffMember.getName());
                        // The customer id comes from thisAccount rather than from the member, so
                        // every entry is tied to the account being edited.
                        supportPerson.setCustomerId(thisAccount.getCustomerid());
                        supportPerson.setStatus(staffMember.getStatus());
                        supportPerson.setPhoneNumber(staffMember.getPhoneNumber());
                        supportPerson.setPhoneCountryCode(staffMember.getPhoneCountryCode());
                        // A member with a null id is sent with id 0; members that have an id keep
                        // it.
                        if (Objects.nonNull(staffMember.getId())) {
                            supportPerson.setId(staffMember.getId());
                        } else {
                            supportPerson.setId(0L);
                        }
                        supportPerson.setImage(staffMember.getImage());
                        updateRequest.getSupportStaffList().add(supportPerson);
                    }
                }
                // The mask blocks input until UpdateRelationshipBankers finishes; its
                // onPostExecute hides it on both outcomes.
                loadingMask.setVisibility(View.VISIBLE);
                new UpdateRelationshipBankers(AddRelationshipBankersActivity.thisActivity).execute(updateRequest);
            }
        }
    }

    /**
     * Queries the server for the account's support staff and the available role types. The request
     * and URL are fixed in the constructor, startInBackground posts the request and returns the
     * body or a synthesized error as a StringBuilder, and onPostExecute parses that text.
     */
    private class GetRelationshipBankers extends BackgroundTask {
        private GenericAccountRequest request = new GenericAccountRequest();
        private String url;
        private int mode;

        /**
         * thisAccount and AccountsActivity.loggedInUser must be set before construction, since
         * both are read here.
         */
        GetRelationshipBankers(Context context) {
            super(context);
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            request.setAccountId(thisAccount.getAccountid());

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The base comes from the MAIN_URL preference, or else from the service_baseURL
            // resource. Host markers are tested in the order dev02, api-qa, api, int01 to pick a
            // base resource, so a value containing both dev02. and api. takes the dev02 base. With
            // no marker, MAIN_URL itself is used. The support-staff query path is then appended.
            String mainURL = prefs.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            url = mainURL;

            if (mainURL.contains("dev02.")) {
                url = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (mainURL.contains("api-qa.")) {
                url = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (mainURL.contains("api.")) {
                url = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (mainURL.contains("int01.")) {
                url = context.getResources().getString(R.string.service_phoenix_intURL);
            }
            url += getResources().getString(R.string.url_phoenix_business_request_supportstaff);
        }

        @Override
        protected Object startInBackground(Object... parameters) {
            Log.d(TAG, "Connect to: " + url);
            HttpsURLConnection urlConnection;
            // Holds the response text or the JSON of a synthesized error response; it stays empty
            // when the server answers with any code other than 200 or 502.
            StringBuilder hostBuilder = new StringBuilder();
            try {
                Gson gson = GsonHelper.customGson;
                String jsonRequest = gson.toJson(request);
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");
                // The hostname check delegates to the platform default verifier and logs its
                // verdict.
                urlConnection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();;
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });

                urlConnection.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length is the UTF-8 byte count, not the character count: a body
                // containing one é counts it as 2.
                byte[] postDataBytes = jsonRequest.getBytes(StandardCharsets.UTF_8);
                int postDataLength = postDataBytes.length;
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Connecting and reading each give up after 15 seconds, which surfaces as the
                // SocketTimeoutException caught below.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                DataOutputStream wr;
                wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(jsonRequest.getBytes(StandardCharsets.UTF_8));
                wr.flush();
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Reader reader;
                    // The body is decompressed only when the server declares gzip; the bytes are
                    // decoded with the platform default charset, one char at a time.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(urlConnection.getInputStream());
                    }
                    int ch;
                    while ((ch = reader.read()) != -1) {
                        hostBuilder.append((char) ch);
                    }
                    reader.close();
                } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    SupportStaffQueryResponse response = new SupportStaffQueryResponse();
                    response.setErrorCode(ErrorCode.BAD_GATEWAY);
                    response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    hostBuilder = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                urlConnection.disconnect();
            } catch (SocketTimeoutException ste) {
                SupportStaffQueryResponse response = new SupportStaffQueryResponse();
                response.setErrorCode(ErrorCode.TIMED_OUT);
                response.setErrorCodeMessage(String.format("[%s] %s", 717, ste.getLocalizedMessage()));
                hostBuilder = new StringBuilder(GsonHelper.customGson.toJson(response));
            } catch (IOException ie) {
                SupportStaffQueryResponse response = new SupportStaffQueryResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 734, ie.getLocalizedMessage()));
                hostBuilder = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return hostBuilder;
        }

        @Override
        protected void onPostExecute(Object result) {
            Gson gson = GsonHelper.customGson;
            // Gson returns null for an empty string, so a result with no text skips the success
            // branch and leaves the screen as it is.
            SupportStaffQueryResponse response = gson.fromJson(result.toString(), SupportStaffQueryResponse.class);
            Log.e("STAFF", result.toString());
            Log.w("STAFF", GsonHelper.customGson.toJson(response));

            // Any code other than success, including the BAD_GATEWAY, TIMED_OUT and IO_ERROR
            // responses built in startInBackground, leaves the screen unchanged.
            if (response != null && response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Log.w("RELATIONSHIPBANKERS", "::::INSIDE SUCCESS::::::");
                // A new list replaces the old one, so entries from an earlier load are not kept.
                relationshipBankers = new ArrayList<>();
                List<AccountStaffAndStatus> staff = response.getSupportStaffList();
                Log.w("RELATIONSHIPBANKERS", "::::OTHER SIDE 1::::::");
                for (AccountStaffAndStatus staffMember : staff) {
                    TypeOfAccountStaffAndStatus supportPerson = new TypeOfAccountStaffAndStatus();

                    // businessType is copied only when it is PTY_LTD, CC_CLOSED_CORPORATION or
                    // SOLE_OWNER; any other value, null included, becomes NOT_USED.
                    supportPerson.setBusinessType(businessType == BusinessType.PTY_LTD ? BusinessType.PTY_LTD : businessType == BusinessType.CC_CLOSED_CORPORATION ? BusinessType.CC_CLOSED_CORPORATION :
                            businessType == BusinessType.SOLE_OWNER ? BusinessType.SOLE_OWNER :
                                    BusinessType.NOT_USED);

                    supportPerson.setStaffType(staffMember.getStaffType());
                    supportPerson.setPhoneNumber(staffMember.getPhoneNumber());
                    supportPerson.setPhoneCountryCode(staffMember.getPhoneCountryCode());
                    supportPerson.setName(staffMember.getName());
                    // Each staff image is copied into a new Image that serves as both staffImage
                    // and image. Every returned member must have a non-null image, or the getters
                    // throw.
                    Image staffImage = new Image();
                    staffImage.setFace(staffMember.getImage().isFace());
                    staffImage.setImageBytes(staffMember.getImage().getImageBytes());
                    staffImage.setImageId(staffMember.getImage().getImageId());
                    supportPerson.setStaffImage(staffImage);
                    supportPerson.setCustomerId(staffMember.getCustomerId());
                    supportPerson.setId(staffMember.getId());
                    supportPerson.setImage(staffImage);
                    supportPerson.setStatus(staffMember.getStatus());
                    relationshipBankers.add(supportPerson);
                }
                relationshipBankerRoles = response.getAvailableStaffRoleTypes();
                Log.w("RELATIONSHIPBANKERS", "Roles inside OWNERS " + response.getAvailableStaffRoleTypes());
                // The sort uses natural String order, which is case-sensitive: "Zulu" sorts before
                // "agent".
                Collections.sort(relationshipBankerRoles, (o1, o2) -> o1.compareTo(o2));
                Bundle bundle = new Bundle();
                Log.w("RELATIONSHIPBANKERS", "BusinessType: " + thisAccount.getBusinessType());
                // The fragment gets the account's own business type and id plus the layout to use;
                // the businessType field above only affects the staff entries.
                bundle.putSerializable("businessType", thisAccount.getBusinessType());
                bundle.putLong("profileAccount", thisAccount.getAccountid());
                currentFragment = rbAddFragmentView;
                bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
                rbAddFragment = AddRelationshipBankersFragment.create(bundle);
                // loadFragment already hides the mask; the next line sets the same state again.
                loadFragment(rbAddFragment);
                loadingMask.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Posts the SupportStaffUpdateRequest passed to execute and reports the outcome.
     * startInBackground resolves the URL when it runs rather than in the constructor. Non-200
     * replies and exceptions become a NETWORK_ERROR response in JSON, so onPostExecute receives
     * parseable text in those cases.
     */
    private class UpdateRelationshipBankers extends BackgroundTask {
        GZIPOutputStream gzipOS = null;
        private GenericAccountRequest request;
        private Context context;
        private DeviceInfo deviceInfo;

        UpdateRelationshipBankers(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... parameters) {
            StringBuilder hostBuilder = new StringBuilder();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // parameters[0] must be the SupportStaffUpdateRequest given to execute; its class name
            // is logged before the cast below.
            Log.e(TAG, parameters[0].getClass().getCanonicalName());

            URL url;
            // Same MAIN_URL-to-base mapping as GetRelationshipBankers, followed by the update
            // path.
            String mainURL = prefs.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            if (mainURL.contains("dev02.")) {
                mainURL = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (mainURL.contains("api-qa.")) {
                mainURL = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (mainURL.contains("api.")) {
                mainURL = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (mainURL.contains("int01.")) {
                mainURL = context.getResources().getString(R.string.service_phoenix_intURL);
            }
            mainURL += getResources().getString(R.string.url_phoenix_business_update_supportstaff);

            request = (SupportStaffUpdateRequest) parameters[0];

            Log.w(TAG, "Connecting to " + mainURL);
            HttpsURLConnection urlConnection;
            String encoded;
            Gson gson = GsonHelper.customGson;
            encoded = gson.toJson(request);
            System.out.println();
            System.out.println(encoded);
            int length;
            try {
                // With an empty serialised body, nothing is sent and an empty result is returned.
                if (encoded.length() > 0) {
                    byte[] postDataBytes = encoded.getBytes(StandardCharsets.UTF_8);
                    length = postDataBytes.length;

                    url = new URL(mainURL);
                    urlConnection = (HttpsURLConnection) new URL(mainURL).openConnection();

                    urlConnection.setInstanceFollowRedirects(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                    urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                    urlConnection.setRequestProperty("X-Environment", "android");
                    urlConnection.setHostnameVerifier((hostname, session) -> {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                        return hv.verify(hostname, session);
                    });

                    urlConnection.setRequestProperty("Content-Encoding", "gzip");

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(length));
                    urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.connect();
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

                    wr.write(encoded.getBytes(StandardCharsets.UTF_8));
                    wr.flush();
                    // Closing after the flush ends the request body before the response code is
                    // read.
                    wr.close();
                    if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        Reader reader;
                        if ("gzip".equals(urlConnection.getContentEncoding())) {
                            reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        } else {
                            System.out.println("Reading not zipped data...");
                            reader = new InputStreamReader(urlConnection.getInputStream());
                        }
                        int ch;
                        while ((ch = reader.read()) != -1) {
                            System.out.print((char) ch);
                            hostBuilder.append((char) ch);
                        }
                        reader.close();
                    } else {
                        // Any code other than 200 becomes NETWORK_ERROR with the code and reason
                        // in brackets, such as [401] Unauthorized.
                        StandardResponse response = new StandardResponse();
                        response.setErrorCode(ErrorCode.NETWORK_ERROR);
                        response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        hostBuilder.append(gson.toJson(response));
                    }
                }
            } catch (Exception e) {
                // Every exception, not only I/O ones, is folded into a NETWORK_ERROR response with
                // a fixed number in brackets and the exception message.
                StandardResponse response = new StandardResponse();
                response.setErrorCode(ErrorCode.NETWORK_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 469, e.getLocalizedMessage()));
                hostBuilder.append(gson.toJson(response));
            } finally {
                if (gzipOS != null) {
                    try {
                        gzipOS.close();
                    } catch (Exception ex) {/*intentional*/}
                }
            }
            return hostBuilder;
        }

        @Override
        protected void onPostExecute(Object result) {
            Gson gson = GsonHelper.customGson;
            StandardResponse data = new StandardResponse();
            Log.e("RBUPDATE", result.toString());
            // The reply is parsed as SupportStaffQueryResponse but held as a StandardResponse, so
            // only the shared error fields are read.
            data = gson.fromJson(result.toString(), SupportStaffQueryResponse.class);
            // Both SUCCESS and NO_CHANGES, compared by ordinal, count as done: the label returns
            // to "Finish", the back arrow is removed, and a green tick is shown in the toolbar at
            // 60% size.
            if (data.getErrorCode() == ErrorCode.SUCCESS.ordinal() || data.getErrorCode() == ErrorCode.NO_CHANGES.ordinal()) {
                submitButton.setText("Finish");
                getSupportActionBar().setHomeAsUpIndicator(null);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);//disable the back functionality
                toolbarLogo.setVisibility(View.VISIBLE);
                toolbarLogo.setScaleX(0.6f);
                toolbarLogo.setScaleY(0.6f);
                toolbarLogo.setImageDrawable(ContextCompat.getDrawable(AddRelationshipBankersActivity.thisActivity, R.drawable.ic_green_tick));
                loadingMask.setVisibility(View.GONE);
            } else {
                // On failure the label keeps its value, so pressing the button again sends the
                // request again.
                loadingMask.setVisibility(View.GONE);
                Toast.makeText(context, "Could not update relationship bankers", Toast.LENGTH_LONG).show();
            }
        }
    }
}
