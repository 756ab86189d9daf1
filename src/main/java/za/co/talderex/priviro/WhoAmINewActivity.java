/*
 * Runs a multi-page wizard that shows and edits the logged-in user's personal profile, hosted in
 * one activity that swaps page fragments into a single container. On creation it fetches the
 * current record with GetWhoAmIData. The editable record goes into the static request, and a
 * field-by-field snapshot goes into unSavedRequest; then the first page is shown. Each press of
 * the toolbar button goes through onClick, which checks currentFragment, runs validate for that
 * page, may ask the server whether a changed e-mail is unique, and then loads the next page and
 * moves the indicator dots. On the last editing page UpdateWhoAmIData posts request to the server
 * and relabels the button "Finish", after which the button or back closes this activity and
 * WhoAmIOptionsActivity. Most state lives in static fields, so the static helpers and nested tasks
 * reach the current activity, its views and the request without a reference being passed.
 */
package za.co.talderex.priviro;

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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.SharedWhoAmIViewModel;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.ZWhoAmIUpdateRequest;
import za.co.torbeto.phoenix.common.external.pojo.user.CheckEmailRequest;
import za.co.torbeto.phoenix.common.external.pojo.user.CheckEmailResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIUpdateRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.global.customer.enums.ResidentialOwnership;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Implements View.OnClickListener so the toolbar button can be given this activity as its
 * listener; every click is routed through onClick.
 */
public class WhoAmINewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key under which each page's layout resource ID is stored in the argument bundle given to
     * that page's fragment.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * The toolbar's single action button. Its label ("Next", "Done", "Update", "Finish") is also
     * read back as state by onBackPressed and onClick, so changing a label string changes
     * navigation.
     */
    public static Button confirmButton;
    public static RelativeLayout mask;
    /**
     * Number of indicator dots shown. It is reset to 2 in onCreate and passed to every
     * updateIndicators call, so it must stay between 1 and the three dots held in topIndicators.
     */
    static int PAGE_COUNT = 2;
    /**
     * Last label assigned through this field; the e-mail check callback writes it back onto the
     * button when it reports an error.
     */
    public static String buttonText;
    public static SharedWhoAmIViewModel model;
    /**
     * Editable record the pages work on. It is replaced by the view model observer and by
     * GetWhoAmIData after a successful fetch, and it is what UpdateWhoAmIData sends.
     */
    public static ZWhoAmIUpdateRequest request;
    /**
     * Record as fetched, built on a separate WhoAmI copy so edits to request do not reach it.
     * onClick compares against it to choose between "Done" and "Next" and to skip the e-mail
     * uniqueness check when the address is unchanged. It stays null until a fetch succeeds.
     */
    public static ZWhoAmIUpdateRequest unSavedRequest;
    private static WhoAmIPage1Fragment mWhoAmIPage1Fragment;
    private static WhoAmIPage2Fragment mWhoAmIPage2Fragment;
    private static WhoAmIPage3Fragment mWhoAmIPage3Fragment;
    private static WhoAmIPage4Fragment mWhoAmIPage4Fragment;
    private static WhoAmIPage5Fragment mWhoAmIPage5Fragment;
    /**
     * Layout resource ID of the page on screen, not a fragment reference. Every branch in onClick,
     * onBackPressed and validate switches on it, so it must change together with each loadFragment
     * or backToFragment call.
     */
    private static int currentFragment;
    /**
     * Set in onCreate so static methods and the static UpdateWhoAmIData task can reach the
     * activity; they always act on the instance created most recently.
     */
    private static WhoAmINewActivity thisActivity;
    private static String accessToken;
    /**
     * Page indicator dots in screen order; index i is the dot for page position i in
     * updateIndicators.
     */
    private static ImageView[] topIndicators;
    private static TypeOfUser loggedInUser;
    /**
     * Argument bundle for the next page. It is rebuilt for most page changes, but the first page
     * receives the onCreate bundle with the fetched request added.
     */
    private static Bundle data;
    private static Bundle oldData;
    private static Intent thisIntent;
    private static TileImageView tileImageView;
    private static ImageView toolbarLogo;
    private static TextView toolbarTitle;
    private ImageView page_0_icon;
    private ImageView page_1_icon;
    private ImageView page_2_icon;
    private CustomerProfile userProfile;
    private long tokenExpiry;
    private TextView legalEntity;
    /**
     * Toolbar icon tint chosen from the theme in onCreate; it is applied to the back arrow.
     */
    private int colorImgTint;
    private int colorFormImgTint;
    private SharedPreferences sharedPreferences;

    /**
     * Chooses the theme, wires the toolbar, button and indicator views, builds the first page's
     * arguments, and starts the fetch of the current record. No page fragment is loaded here; the
     * first one is loaded only when GetWhoAmIData succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        thisIntent = getIntent();

        // Obtained through ViewModelProvider with this activity as owner, so the same instance
        // survives configuration changes and is returned to anything else asking with this owner.
        model = new ViewModelProvider(this).get(SharedWhoAmIViewModel.class);
        request = new ZWhoAmIUpdateRequest();

        // Keep the static request in sync with the shared view model.
        final Observer<ZWhoAmIUpdateRequest> nameObserver = whoAmIRequest -> {
            // Each value the model's request LiveData emits replaces the static request, so reads
            // of request go to the latest emitted object; a reference taken earlier is not
            // updated.
            request = whoAmIRequest;
            Log.w("WHOAMINEW", "Request changed!");
        };

        // Observation is tied to this activity's lifecycle. Values are delivered only while it is
        // at least started, and the observer is removed when it is destroyed.
        model.getRequest().observe(this, nameObserver);

        // Passes the blank request to the view model before any data exists; once the fetch
        // succeeds, GetWhoAmIData hands over the filled request through setAccountData.
        model.select(request);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to DARK when nothing is stored; any value other than exactly "LIGHT" gets the
        // dark theme and its tints.
        String theme = sharedPreferences.getString("theme", "DARK");

        if (theme.equals("LIGHT")) {
            // setTheme runs before setContentView so the views inflated from the layout take the
            // chosen theme's attributes.
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrangeSemi);
        }

        setContentView(R.layout.layout_whoami_new);
        // Taken from AccountsActivity's static field and dereferenced directly below, so it must
        // be set before this activity starts. It also supplies the phone number and user ID for
        // both server tasks.
        loggedInUser = AccountsActivity.loggedInUser;
        userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

        final Toolbar toolbar = findViewById(R.id._toolbar);
        Drawable backArrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        confirmButton = toolbar.findViewById(R.id.submit_btn);
        toolbarLogo = toolbar.findViewById(R.id.logo);
        tileImageView = findViewById(R.id.entity_logo);
        legalEntity = findViewById(R.id.entity_name);
        mask = findViewById(R.id.popup_mask);

        tileImageView.setImageURL(thisActivity,  loggedInUser.getImageId(), true, true, null);

        // Shows the customer name followed by the telephone number in parentheses, for example
        // "Name (0821234567)".
        legalEntity.setText(String.format("%s (%s)", userProfile.getIndividualPrimaryCheckAccount().getCustomerName(),
                loggedInUser.getTelNumber()));

        toolbarTitle.setText("Who am I");

        confirmButton.setOnClickListener(this);
        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, with the added 0.5 rounding to nearest. At density 2.0 the width
        // is 85*2+0.5 = 170.5, so 170 px, and the height is 30*2+0.5 = 60.5, so 60 px. At density
        // 1.5 they are 128 and 45 px.
        int dpWidthInPx = (int) (85 * scale + 0.5f);
        int dpHeightInPx = (int) (30 * scale + 0.5f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpWidthInPx, dpHeightInPx);
        confirmButton.setLayoutParams(lp);
        buttonText = "Next";
        confirmButton.setText(buttonText);
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
        confirmButton.setOnClickListener(this);

        DrawableCompat.wrap(backArrow);
        // Tints the back arrow with the toolbar icon colour picked for the current theme.
        DrawableCompat.setTint(backArrow, colorImgTint);

        setSupportActionBar(toolbar);
        // The up arrow's press arrives in onOptionsItemSelected as android.R.id.home and is routed
        // to onBackPressed.
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        page_0_icon = findViewById(R.id.indicator_top_0);
        page_1_icon = findViewById(R.id.indicator_top_1);
        page_2_icon = findViewById(R.id.indicator_top_2);

        topIndicators = new ImageView[]{page_0_icon, page_1_icon, page_2_icon};

        Log.e("WHOAMI", "Indicators check 0: " + (page_0_icon == null));
        Log.e("WHOAMI", "Indicators check 1: " + (page_1_icon == null));
        Log.e("WHOAMI", "Indicators check 2: " + (page_2_icon == null));
        Log.e("WHOAMI", "Toolbar           : " + (toolbar == null));

        // Only the first two dots are used by this flow; the third is hidden by updateIndicators.
        PAGE_COUNT = 2;

        // First page's arguments. GetWhoAmIData later adds the fetched request to this same bundle
        // before creating page one, so it must not be replaced in between.
        data = new Bundle();
        data.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_whoami_1);
        data.putSerializable("loggedInUser", loggedInUser);
        data.putString("accessToken", accessToken);

        // Picks the service base URL by substring match on the stored MAIN_URL; the first match
        // wins and the match is case-sensitive here. For example, a stored URL containing "int01."
        // selects the int URL. If nothing matches, the stored value (or the default resource) is
        // used unchanged as the base.
        String service_url = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

        if (service_url.contains("dev02.")) {
            service_url = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (service_url.contains("api-qa.")) {
            service_url = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (service_url.contains("api.")) {
            service_url = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (service_url.contains("int01.")) {
            service_url = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }

        String url = service_url + getResources().getString(R.string.url_phoenix_whoami_get);
        // Runs in the background; its onPostExecute loads page one on success, or opens the login
        // screen on an authentication error.
        new GetWhoAmIData(thisActivity).execute(url, accessToken, loggedInUser);
    }


    /**
     * Replaces whatever fills R.id.container and records the transaction on the back stack under
     * the fragment's class name, which is the name backToFragment looks up. A null fragment is
     * ignored. It uses thisActivity, so it can only run after onCreate has set it.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = thisActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }

    public static void backToFragment(Fragment fragment) {
        // Pops the back-stack entries above the most recent one named after the fragment's class.
        // Flag 0 keeps that entry, so its fragment shows again. The fragment must be non-null
        // because its class is read; if no entry has that name, nothing is popped.
        thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch, key or trackball event refreshes the last-activity timestamps held by
        // AccountsActivity and LocationService.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Steps back through the wizard page by page instead of relying only on the back stack. The
     * pages before page four have no data-changing server call, so going back loses only unsaved
     * navigation, not edits held in request.
     */
    @Override
    public void onBackPressed() {

        // Page one, or any page once an update has completed ("Finish"), closes the wizard. After
        // a completed update WhoAmIOptionsActivity is closed too.
        if (currentFragment == R.layout.fragment_whoami_1 || confirmButton.getText().equals("Finish")) {

            if (confirmButton.getText().equals("Finish")) {
                WhoAmIOptionsActivity.thisActivity.finish();
            }

            this.finish();
        } else {

            // Page four is reached from page two, so back returns there, re-enables the button as
            // "Next" and selects the second dot.
            if (currentFragment == R.layout.fragment_whoami_4) {
                currentFragment = R.layout.fragment_whoami_2;
                backToFragment(mWhoAmIPage2Fragment);
                confirmButton.setEnabled(true);
                buttonText = "Next";
                confirmButton.setText(buttonText);
                updateIndicators(1, PAGE_COUNT);
            } else {
                // Any other page, including page two, returns to page one with the first dot
                // selected.
                currentFragment = R.layout.fragment_whoami_1;
                backToFragment(mWhoAmIPage1Fragment);
                buttonText = "Next";
                confirmButton.setText(buttonText);
                confirmButton.setEnabled(true);
                updateIndicators(0, PAGE_COUNT);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow follows the same page-by-page path as the device back button.
            case android.R.id.home:
                Log.w("Startup", "Home selected");
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the toolbar's submit button acts. The branch is chosen by currentFragment, and on page
     * four also by the button label; the outcome is the next page, a server call, or closing the
     * wizard.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        Log.d("WHOAMI", "Clicked!!!!");

        if (id == R.id.submit_btn) {
            if (currentFragment == R.layout.fragment_whoami_1) {
                // On failure validate has already set the error, focus and feedback, so nothing
                // else happens on this click.
                if (validate()) {

                    EditText emailAddress = findViewById(R.id.emailaddress);
                    if (!emailAddress.getText().toString().equalsIgnoreCase(unSavedRequest.getNewWhoAmI().getEmail())) {

                        CheckEmailRequest checkEmailRequest = new CheckEmailRequest();

                        // Device info is built from the phone number and country code of the
                        // record being edited.
                        checkEmailRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(request.getNewWhoAmI().getPhoneNumber(),
                                request.getNewWhoAmI().getPhoneCountryCode(), thisActivity));

                        checkEmailRequest.setEmail(emailAddress.getText().toString());

                        // Same substring mapping as in onCreate, but lower-cased, and an empty
                        // base is used when nothing matches.
                        String service_url = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

                        if (service_url.toLowerCase().contains("dev02.")) {
                            service_url = getResources().getString(R.string.service_phoenix_baseURL);
                        } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
                            service_url = getResources().getString(R.string.service_phoenix_qaURL);
                        } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
                            service_url = getResources().getString(R.string.service_phoenix_prodURL);
                        } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
                            service_url = getResources().getString(R.string.service_phoenix_intURL);
                        } else {
                            service_url = "";
                        }

                        String url = service_url + getResources().getString(R.string.url_register_check_unique_email);

                        Log.w("EMAILCHECK", "Supposed to be connecting here...");

                        // The request is serialised on the UI thread; the background task receives
                        // it as params[1] and the URL as params[0].
                        String json = GsonHelper.customGson.toJson(checkEmailRequest);

                        new BackgroundTask(thisActivity) {

                            // Holds the error response built when the call fails; onPostExecute
                            // replaces it with whatever is parsed from the returned text.
                            private CheckEmailResponse emailResponse = new CheckEmailResponse();

                            @Override
                            protected Object startInBackground(Object... params) {
                                // setFollowRedirects is static on HttpURLConnection, so it applies
                                // to every connection the process opens afterwards.
                                HttpURLConnection.setFollowRedirects(true);
                                StringBuilder sb = new StringBuilder();
                                try {
                                    URL url = new URL(params[0].toString());
                                    // The body is buffered first so its byte length is known for
                                    // Content-Length before connecting. For example, a
                                    // 58-character ASCII JSON string sends "58".
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    Gson gson = GsonHelper.customGson;
                                    String json = params[1].toString();
                                    out.write(json.trim().getBytes(StandardCharsets.UTF_8));

                                    Log.v("EMAILCHECK", "Connecting to: " + params[0].toString());
                                    Log.i("EMAILCHECK", "Submitting   : " + json);
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                                    connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                                    final int size = out.toByteArray().length;
                                    connection.setRequestMethod("POST");
                                    connection.setRequestProperty("Content-Language", "en-US");
                                    connection.setRequestProperty("Content-Length", String.valueOf(size));
                                    // Ten-second connect and read timeouts; a timeout raises an
                                    // IOException, which is handled below.
                                    connection.setConnectTimeout(10000);
                                    connection.setReadTimeout(10000);
                                    connection.setUseCaches(false);
                                    connection.setDoInput(true);
                                    connection.setDoOutput(true);
                                    connection.connect();
                                    DataOutputStream requestStream = new DataOutputStream(connection.getOutputStream());
                                    requestStream.write(out.toByteArray());
                                    requestStream.flush();
                                    // Only a 200 response body is read, through a GZIP stream when
                                    // the server reports gzip encoding. Characters are read one at
                                    // a time with the platform default charset.
                                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        Reader reader = null;
                                        if ("gzip".equals(connection.getContentEncoding())) {
                                            reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                                        } else {
                                            reader = new InputStreamReader(connection.getInputStream());
                                        }
                                        int ch;
                                        while ((ch = reader.read()) != -1) {
                                            sb.append((char) ch);
                                        }
                                        reader.close();

                                    } else {
                                        // Any other status becomes a NETWORK_ERROR response
                                        // serialised as JSON, so onPostExecute always parses JSON.
                                        // For example, status 503 with message "Service
                                        // Unavailable" gives "[503] Service Unavailable".
                                        emailResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                                        emailResponse.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                                        sb.append(gson.toJson(emailResponse));
                                    }
                                    connection.disconnect();
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                    // Connection failures, timeouts and a malformed URL become an
                                    // IO_ERROR response that carries the exception's message.
                                    emailResponse.setErrorCode(ErrorCode.IO_ERROR);
                                    emailResponse.setErrorCodeMessage(String.format("[%s], %s", 652, ioe.getLocalizedMessage()));
                                    sb.append(GsonHelper.customGson.toJson(emailResponse));
                                }
                                return sb;
                            }

                            @Override
                            protected void onPostExecute(Object object) {
                                // Only a success code leads anywhere below; any other code leaves
                                // the page and button as they are, with no message shown.
                                emailResponse = GsonHelper.customGson.fromJson(object.toString(), CheckEmailResponse.class);

                                Log.i("RESPONSE", GsonHelper.customGson.toJson(emailResponse));

                                if (emailResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                    // The address is already taken: the wizard returns to page one
                                    // and clears the e-mail in request, so the post-click check
                                    // and later validation see it as missing. It marks the field
                                    // and disables the button.
                                    if (!emailResponse.isUnique()) {
                                        currentFragment = R.layout.fragment_whoami_1;
                                        backToFragment(mWhoAmIPage1Fragment);
                                        buttonText = "Next";
                                        confirmButton.setText(buttonText);
                                        confirmButton.setEnabled(false);
                                        updateIndicators(0, PAGE_COUNT);

                                        WhoAmINewActivity.request.getNewWhoAmI().setEmail("");

                                        emailAddress.setError("Not unique on the system. Please correct.");
                                        emailAddress.requestFocus();
                                        confirmButton.setText(buttonText);
                                        confirmButton.setEnabled(false);
                                    } else if (emailAddress.getText().toString().equalsIgnoreCase(WhoAmINewActivity.request.getNewWhoAmI().getRecoveryEmail())) {
                                        WhoAmINewActivity.request.getNewWhoAmI().setEmail("");

                                        emailAddress.setError("Can't be the same as recovery e-mail address. Please correct.");
                                        emailAddress.requestFocus();
                                        confirmButton.setText(buttonText);
                                        confirmButton.setEnabled(false);
                                    } else {

                                        // The address is accepted, so page two loads with a fresh
                                        // bundle holding only its layout ID.
                                        currentFragment = R.layout.fragment_whoami_2;
                                        data = new Bundle();
                                        data.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_whoami_2);

                                        mWhoAmIPage2Fragment = WhoAmIPage2Fragment.create(data);
                                        loadFragment(mWhoAmIPage2Fragment);
                                        updateIndicators(1, PAGE_COUNT);

                                        // When compare returns true for the snapshot and the
                                        // edited record, the label becomes "Done", which on page
                                        // two closes both activities without sending an update;
                                        // otherwise it is "Next".
                                        if (ZWhoAmIUpdateRequest.compare(unSavedRequest.getNewWhoAmI(), WhoAmINewActivity.request.getNewWhoAmI())) {
                                            confirmButton.setText("Done");
                                        } else {
                                            confirmButton.setText("Next");
                                        }
                                    }
                                }
                            }
                        }.execute(url, json);


                        // has error on email address
                        if (emailAddress.getError() != null || TextUtils.isEmpty(request.getNewWhoAmI().getEmail())) {
                            // Evaluated right after the check is queued and before its answer
                            // arrives, so it reacts to the field's error and the request's e-mail
                            // as they stood at the click. The shake and vibration are feedback
                            // only and do not stop navigation.
                            emailAddress.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                            // Chooses the vibration API by SDK level. API 31 and up uses
                            // VibratorManager's default vibrator, 26 to 30 use Vibrator with a
                            // one-shot effect, and older devices use the plain duration call. Each
                            // vibrates for 400 ms, and 255 is the maximum amplitude.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                                Vibrator v = vibratorManager.getDefaultVibrator();
                                v.vibrate(VibrationEffect.createOneShot(400, 255));
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                v.vibrate(VibrationEffect.createOneShot(400, 255));

                            } else {
                                //deprecated in API 26
                                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                v.vibrate(400);
                            }
                        }

                    } else {
                        // The e-mail is unchanged from the snapshot, so there is no server check
                        // and page two opens at once.
                        currentFragment = R.layout.fragment_whoami_2;
                        data = new Bundle();
                        data.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_whoami_2);

                        mWhoAmIPage2Fragment = WhoAmIPage2Fragment.create(data);
                        loadFragment(mWhoAmIPage2Fragment);
                        updateIndicators(1, PAGE_COUNT);

                        if (ZWhoAmIUpdateRequest.compare(unSavedRequest.getNewWhoAmI(), request.getNewWhoAmI())) {
                            confirmButton.setText("Done");
                        } else {
                            confirmButton.setText("Next");
                        }
                    }
                }
            } else if (currentFragment == R.layout.fragment_whoami_2) {

                // "Done" was set when compare matched the snapshot, so both this wizard and
                // WhoAmIOptionsActivity close without an update request.
                if (confirmButton.getText().equals("Done")) {
                    finish();
                    WhoAmIOptionsActivity.thisActivity.finish();

                } else {
                    if (validate()) {

                        // Page two leads straight to page four, which also receives the logged-in
                        // user and the customer profile.
                        currentFragment = R.layout.fragment_whoami_4;
                        data = new Bundle();
                        data.putInt(PARAM_CONTENT_VIEW, currentFragment);
                        data.putSerializable("loggedInUser", loggedInUser);
                        data.putSerializable("userProfile", userProfile);

                        mWhoAmIPage4Fragment = WhoAmIPage4Fragment.create(data);
                        loadFragment(mWhoAmIPage4Fragment);
                        updateIndicators(2, PAGE_COUNT);
                        confirmButton.setText("Update");
                    }
                }
            } else if (currentFragment == R.layout.fragment_whoami_3) {

                // Page three leads to page four with the same user and profile arguments.
                currentFragment = R.layout.fragment_whoami_4;
                data = new Bundle();
                data.putInt(PARAM_CONTENT_VIEW, currentFragment);

                Log.w("WHOAMINEW", "COUnTRY=Country" + request.getNewWhoAmI().getTaxAdditionalCountry());
                data.putSerializable("loggedInUser", loggedInUser);
                data.putSerializable("userProfile", userProfile);

                mWhoAmIPage4Fragment = WhoAmIPage4Fragment.create(data);
                loadFragment(mWhoAmIPage4Fragment);
                updateIndicators(3, PAGE_COUNT);
                confirmButton.setText("Update");

            } else if (currentFragment == R.layout.fragment_whoami_4 && !confirmButton.getText().equals("Finish")) {
                String url;
                // This mapping checks dev02, api-qa and int01; any other stored URL falls back to
                // the production base.
                String serviceURL = sharedPreferences.getString("MAIN_URL",
                        getResources().getString(R.string.service_baseURL));

                if (serviceURL.toLowerCase().contains("dev02.")) {
                    url = getResources().getString(R.string.service_phoenix_baseURL);
                } else if (sharedPreferences.getString("MAIN_URL",
                        getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
                    url = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (sharedPreferences.getString("MAIN_URL",
                        getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
                    url = getResources().getString(R.string.service_phoenix_intURL);
                } else {
                    url = getResources().getString(R.string.service_phoenix_prodURL);
                }

                url += getResources().getString(R.string.url_phoenix_whoami_update);

                // In safe mode no update is sent; a long snackbar pinned to the top of the screen
                // explains why instead.
                CustomerProfile custData = ((BZApplication) thisActivity.getApplicationContext()).getCustomerProfile();

                if (custData.isSafeMode()) {
                    String snackMessage = thisActivity.getResources().getString(R.string.safemode_blurp);
                    Snackbar snackbar = Snackbar.make(confirmButton, snackMessage, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    // setMargins takes raw pixels, so these are 10 px on every density, not dp.
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                    // Applies the bundled Roboto Regular font to the snackbar's message text view.
                    Typeface typeface = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                    //set typeface
                    TextView mainTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                    mainTextView.setTypeface(typeface);

                    snackbar.show();

                } else {
                    // Sends the edited record; its onPostExecute either shows page five or the
                    // no-change state, or reports the error in a toast.
                    new UpdateWhoAmIData(thisActivity).execute(url, accessToken);
                }
            } else if (confirmButton.getText().equals("Finish")) {
                thisActivity.finish();
                WhoAmIOptionsActivity.thisActivity.finish();
            }
        }
    }

    /**
     * Marks the dot at position as selected among the first countOfPages. It shows those dots with
     * an 8 dp right margin, hides the rest, and zeroes the last visible dot's margin. With
     * position 1 and count 2, dot 0 is unselected with an 8 dp margin, dot 1 is selected with
     * margin 0, and dot 2 is hidden. countOfPages must be 1 to 3 or the indexing fails; a position
     * outside 0 to countOfPages-1 selects no dot.
     */
    static void updateIndicators(int position, int countOfPages) {

        for (int i = 0; i < countOfPages; i++) {
            topIndicators[i].setBackgroundResource(i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }

        for (int i = 0; i < topIndicators.length; i++) {

            if (i < countOfPages) {
                topIndicators[i].setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topIndicators[i].getLayoutParams();
                // Converts 8 dp to pixels for the current density; for example, 16 px at density
                // 2.0.
                params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, thisActivity.getResources().getDisplayMetrics());
                topIndicators[i].setLayoutParams(params);

            } else {
                topIndicators[i].setVisibility(View.GONE);
            }

            // The last visible dot gets no right margin, so the row ends without a trailing gap.
            LinearLayout.LayoutParams lastParams = (LinearLayout.LayoutParams) topIndicators[countOfPages - 1].getLayoutParams();
            lastParams.rightMargin = 0;
            topIndicators[countOfPages - 1].setLayoutParams(lastParams);
        }
    }

    /**
     * Checks the fields of the page named by currentFragment. The first failing rule sets an error
     * and focus, gives feedback and returns false; pages other than one and two always pass. It
     * reads request and looks views up by ID, so the page's views must already be in the
     * hierarchy.
     */
    private boolean validate() {
        if (currentFragment == R.layout.fragment_whoami_1) {
            // Rules run in order: a surname is required, then at least one of first name, middle
            // names or preferred name, then an ID number. A record with only a preferred name
            // passes the second rule.
            if (request.getNewWhoAmI().getLastName().isEmpty()) {
                EditText name = findViewById(R.id.surname);
                name.setError("Required. Please supply");
                name.requestFocus();
                return false;
            } else if (request.getNewWhoAmI().getFirstName().isEmpty() && request.getNewWhoAmI().getMiddleNames().isEmpty() && request.getNewWhoAmI().getNickName().isEmpty()) {
                EditText name = findViewById(R.id.preferredname);
                name.setError("Required. Please supply either Names or Preferred Name");
                name.requestFocus();
                return false;
            } else if (request.getNewWhoAmI().getIdNumber().isEmpty()) {
                EditText idnumber = findViewById(R.id.rsa_idNo);
                idnumber.setError("Required. Please supply");
                idnumber.requestFocus();
                return false;
            }

            Log.w("WHOAMI", "" + request.getNewWhoAmI().getResidentialTypeOf());
            // A dwelling type that is null or NONE fails; the spinner's layout is shaken so the
            // user sees where to look.
            if (request.getNewWhoAmI().getResidentialTypeOf() == null || request.getNewWhoAmI().getResidentialTypeOf().equals(AddressCategory.NONE)) {
                // Add animation
                View dwellingTypeLayout = findViewById(R.id.dwelling_type_layout);
                dwellingTypeLayout.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));

                // The error marker goes on the selected item's text view inside the spinner, which
                // is turned red and bold with extra right padding so the error icon fits.
                TextView dwellingTypeText = findViewById(R.id.res_dwelling_option).findViewById(android.R.id.text1);

                dwellingTypeText.setError("Please select a valid entry!");
                dwellingTypeText.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                dwellingTypeText.setTypeface(dwellingTypeText.getTypeface(), Typeface.BOLD);
                dwellingTypeText.setPadding(10, 5, 70, 5);
                dwellingTypeText.requestFocus();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    Vibrator v = vibratorManager.getDefaultVibrator();
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else {
                    //deprecated in API 26
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(400);
                }

                return false;
            } else {
                EditText emailAddress = findViewById(R.id.emailaddress);

                if (TextUtils.isEmpty(emailAddress.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(emailAddress.getText().toString()).matches()) {
                    emailAddress.requestFocus();
                    emailAddress.setError("Invalid email address");
                    emailAddress.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        Vibrator v = vibratorManager.getDefaultVibrator();
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        //deprecated in API 26
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        v.vibrate(400);
                    }

                    return false;
                }
            }
        } else if (currentFragment == R.layout.fragment_whoami_2) {
            // A source of wealth is required; null and empty both fail, and the tap-to-edit label
            // shows the error.
            if (request.getNewWhoAmI().getSourceOfWealth() == null || request.getNewWhoAmI().getSourceOfWealth().isEmpty()) {

                // Add animation
                RelativeLayout wealthTypeview = findViewById(R.id.source_of_wealth_layout);
                TextView wealthMessage = findViewById(R.id.taptoedit_wealth_text);
                wealthMessage.setError("Required - please correct!");

                wealthMessage.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                wealthMessage.setTypeface(wealthMessage.getTypeface(), Typeface.BOLD);
                wealthMessage.setPadding(10, 5, 50, 5);
                wealthMessage.requestFocus();
                wealthTypeview.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    Vibrator v = vibratorManager.getDefaultVibrator();
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else {
                    //deprecated in API 26
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(400);
                }

                return false;
            }

            TextView recoveryAddress = findViewById(R.id.recovery_email_address);

            if (!TextUtils.isEmpty(recoveryAddress.getText().toString())) {
                if (!Patterns.EMAIL_ADDRESS.matcher(recoveryAddress.getText().toString()).matches()) {
                    recoveryAddress.setError("Invalid e-mail address.");
                } else if (recoveryAddress.getText().toString().equalsIgnoreCase(request.getNewWhoAmI().getEmail())) {
                    recoveryAddress.setError("Can't be the same as registered e-mail. Please correct");
                }
            }

            // The decision reads the view's current error, so an error already on the view also
            // blocks moving on.
            if (recoveryAddress.getError() != null) {
                recoveryAddress.requestFocus();
                recoveryAddress.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    Vibrator v = vibratorManager.getDefaultVibrator();
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else {
                    //deprecated in API 26
                    Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(400);
                }

                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the user's current record and, on success, builds request and its snapshot and loads
     * page one. It is an inner class so it can reach the activity's fields. params are the URL, a
     * token and the TypeOfUser.
     */
    private class GetWhoAmIData extends BackgroundTask {


        private String TAG = "GETWHOAMI_ASYNC";
        private Context context;
        private GenericUserRequest g_Request;

        final int REQUEST_NOTAUTH = 3;
        /**
         * A server error code equal to this value is handled as an authentication failure in
         * onPostExecute.
         */
        final int REQUEST_UNAUTHO = 401;

        GetWhoAmIData(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Builds a GenericUserRequest from the user in params[2], with device info from the
         * telephone number and dialling code plus the user ID. It posts it with a bearer token
         * from AccountsActivity.accessToken and 15-second timeouts.
         */
        @Override
        protected Object startInBackground(Object[] params) {
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder sb = new StringBuilder();

            try {
                URL url = new URL(params[0].toString());

                g_Request = new GenericUserRequest();
                TypeOfUser user = (TypeOfUser) params[2];
                g_Request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(user.getTelNumber(), String.valueOf(user.getIdd()), context));
                g_Request.setUserId(user.getUserID());

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Gson gson = GsonHelper.customGson;
                String json = gson.toJson(g_Request);
                // The body is written only when the JSON is non-empty; otherwise Content-Length is
                // sent as 0.
                if (json.length() > 0) {
                    out.write(json.trim().getBytes(StandardCharsets.UTF_8));
                }

                System.out.println("Connecting to: " + params[0].toString());
                System.out.println("Submitting   : " + json);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                final int size = out.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(size));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream requestStream = new DataOutputStream(connection.getOutputStream());
                requestStream.write(out.toByteArray());
                requestStream.flush();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Reader reader = null;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                    } else {
                        reader = new InputStreamReader(connection.getInputStream());
                    }
                    int ch;
                    while ((ch = reader.read()) != -1) {
                        sb.append((char) ch);
                    }
                    reader.close();
                } else {
                    // Non-200 statuses and IO failures are turned into JSON WhoAmIResponse errors,
                    // so onPostExecute always has something to parse.
                    WhoAmIResponse response = new WhoAmIResponse("", ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb.append(gson.toJson(response));
                }
                connection.disconnect();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                WhoAmIResponse response = new WhoAmIResponse("", ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 696, ioe.getLocalizedMessage()));
                sb.append(GsonHelper.customGson.toJson(response));
            }
            return sb;
        }

        /**
         * An authentication error sends the user to login and closes this activity. Success copies
         * the record, fills request and unSavedRequest, and loads page one. Any other code loads
         * no page.
         */
        @Override
        protected void onPostExecute(Object object) {
            Log.e(TAG, object.toString());
            WhoAmIResponse response = GsonHelper.customGson.fromJson(object.toString(), WhoAmIResponse.class);
            if (response.getErrorCode() == ErrorCode.NO_AUTH_FOUND.getCode() || response.getErrorCode() == REQUEST_UNAUTHO){
                Intent intent = new Intent(thisActivity, LoginActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses a LoginActivity instance already at the top of
                // the task instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                thisActivity.finish();

            } else if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                WhoAmI responseWhoAmI = response.getWhoAmI();

                // Copying field by field gives the snapshot its own WhoAmI, so edits made through
                // request, which holds the response object itself, leave it unchanged. A WhoAmI
                // field not copied here stays at its default in the snapshot.
                WhoAmI copy = new WhoAmI();
                copy.setIdDocType(responseWhoAmI.getIdDocType());
                copy.setCustomerImage(responseWhoAmI.getCustomerImage());
                copy.setEmail(responseWhoAmI.getEmail());
                copy.setFirstName(responseWhoAmI.getFirstName());
                copy.setIdDocumentExpiry(responseWhoAmI.getIdDocumentExpiry());
                copy.setIdNumber(responseWhoAmI.getIdNumber());
                copy.setIncomeSource(responseWhoAmI.getIncomeSource());
                copy.setSourceOfWealth(responseWhoAmI.getSourceOfWealth());
                copy.setLastName(responseWhoAmI.getLastName());
                copy.setMiddleNames(responseWhoAmI.getMiddleNames());
                copy.setNationality(responseWhoAmI.getNationality());
                copy.setNoIdDocumentReason(responseWhoAmI.getNoIdDocumentReason());
                copy.setPassportNumber(responseWhoAmI.getPassportNumber());
                copy.setNickName(responseWhoAmI.getNickName());
                copy.setPhoneCountryCode(responseWhoAmI.getPhoneCountryCode());
                copy.setPhoneNumber(responseWhoAmI.getPhoneNumber());
                copy.setRecoveryEmail(responseWhoAmI.getRecoveryEmail());
                copy.setRecoveryPhone(responseWhoAmI.getRecoveryPhone());
                copy.setRecoveryPhoneCountryCode(responseWhoAmI.getRecoveryPhoneCountryCode());
                copy.setRegisteredGPSLocation(responseWhoAmI.getRegisteredGPSLocation());
                copy.setResAreaCode(responseWhoAmI.getResAreaCode());
                copy.setResProvince(responseWhoAmI.getResProvince());
                copy.setResSuburb(responseWhoAmI.getResSuburb());
                copy.setResStreet(responseWhoAmI.getResStreet());
                copy.setResComplex(responseWhoAmI.getResComplex());
                copy.setResLatitude(responseWhoAmI.getResLatitude());
                copy.setResLongitude(responseWhoAmI.getResLongitude());
                copy.setResidentialOwnership(responseWhoAmI.getResidentialOwnership());
                copy.setResidentialTypeOf(responseWhoAmI.getResidentialTypeOf());
                copy.setTaxAdditionalCountry(responseWhoAmI.getTaxAdditionalCountry());
                copy.setTaxAdditionalCountryNumber(responseWhoAmI.getTaxAdditionalCountryNumber());
                copy.setTaxNumber(responseWhoAmI.getTaxNumber());
                copy.setTitle(responseWhoAmI.getTitle());
                copy.setResidentialTypeOf(responseWhoAmI.getResidentialTypeOf());

                // Both wrappers are new objects; the request assigned here is what the pages edit
                // until the model emits a different one.
                request = new ZWhoAmIUpdateRequest();
                unSavedRequest = new ZWhoAmIUpdateRequest();

                request.setUserId(loggedInUser.getUserID());
                request.setNewWhoAmI(responseWhoAmI);
                ZWhoAmIUpdateRequest.compare(responseWhoAmI, copy);

                unSavedRequest.setNewWhoAmI(copy);
                // Hands the filled request to the shared view model so anything observing it gets
                // the fetched data.
                model.setAccountData(request);

                // currentFragment is set before page one loads so that onClick, onBackPressed and
                // validate treat the screen as page one.
                currentFragment = R.layout.fragment_whoami_1;
                // Added to the bundle created in onCreate, so page one also receives the layout
                // ID, the user and the token stored there.
                data.putSerializable("request", request);

                mWhoAmIPage1Fragment = WhoAmIPage1Fragment.create(data);
                loadFragment(mWhoAmIPage1Fragment);

                Log.w("WHOAMI", "Updating page count " + PAGE_COUNT);
                updateIndicators(0, PAGE_COUNT);
            }
            // The overlay is hidden in every outcome, including errors where no page is loaded.
            mask.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the edited record to the update endpoint. As a static nested class it reaches only the
     * static state: loggedInUser, request, thisActivity and the toolbar views. params[0] is the
     * URL.
     */
    private static class UpdateWhoAmIData extends BackgroundTask {

        private WhoAmIUpdateRequest requestR;

        UpdateWhoAmIData(Context context) {
            super(context);
            requestR = new WhoAmIUpdateRequest();
        }

        @Override
        protected Object startInBackground(Object... params) {
            // The payload is assembled when the task runs in the background, from request as it is
            // at that moment.
            requestR.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), thisActivity));

            requestR.setUserId(loggedInUser.getUserID());

            // Residential ownership is set to NONE on the shared record itself, not only on the
            // payload, so the edited request keeps that value afterwards.
            request.getNewWhoAmI().setResidentialOwnership(ResidentialOwnership.NONE);
            requestR.setNewWhoAmI(request.getNewWhoAmI());

            HttpURLConnection.setFollowRedirects(true);
            StringBuilder sb = new StringBuilder();

            try {
                URL url = new URL(params[0].toString());

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Gson gson = GsonHelper.customGson;
                String json = gson.toJson(requestR);
                if (json.length() > 0) {
                    out.write(json.trim().getBytes(StandardCharsets.UTF_8));
                }

                // Logs the target and the full JSON body to standard output.
                System.out.println("Connecting to: " + params[0].toString());
                System.out.println("Submitting   : " + json);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                final int size = out.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(size));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream requestStream = new DataOutputStream(connection.getOutputStream());
                requestStream.write(out.toByteArray());
                requestStream.flush();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Reader reader = null;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                    } else {
                        reader = new InputStreamReader(connection.getInputStream());
                    }
                    int ch;
                    while ((ch = reader.read()) != -1) {
                        sb.append((char) ch);
                    }
                    reader.close();
                } else {
                    WhoAmIResponse response = new WhoAmIResponse("", ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s], %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb.append(gson.toJson(response));
                }
                connection.disconnect();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // An IOException here is reported as NETWORK_ERROR, formatted as "[number],
                // message".
                WhoAmIResponse response = new WhoAmIResponse("", ErrorCode.NETWORK_ERROR);
                response.setErrorCodeMessage(String.format("[%s], %s", 846, ioe.getLocalizedMessage()));
                sb.append(GsonHelper.customGson.toJson(response));
            }
            return sb;
        }

        /**
         * Success and "no changes" both put the wizard in its finished state: logo shown, up arrow
         * hidden, label "Finish". Success opens page five titled "Updated!", while no changes
         * stays on the current page and retitles it. Any other code shows a toast such as "[code]
         * message" and leaves the page and the "Update" label as they are, so the update can be
         * sent again.
         */
        @Override
        protected void onPostExecute(Object object) {
            System.out.println(object);
            StandardResponse response = GsonHelper.customGson.fromJson(object.toString(), StandardResponse.class);

            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode() || response.getErrorCode() == ErrorCode.NO_CHANGES.getCode()) {

                toolbarLogo.setVisibility(View.VISIBLE);
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                confirmButton.setText("Finish");

                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    toolbarTitle.setText("Updated!");

                    currentFragment = R.layout.fragment_whoami_5;
                    data = new Bundle();
                    data.putInt(PARAM_CONTENT_VIEW, currentFragment);

                    mWhoAmIPage5Fragment = WhoAmIPage5Fragment.create(data);
                    loadFragment(mWhoAmIPage5Fragment);
                    updateIndicators(3, PAGE_COUNT);
                    confirmButton.setText("Finish");
                } else {
                    // topTitle is looked up across the whole activity hierarchy, on whichever page
                    // is showing.
                    TextView topTitle = thisActivity.findViewById(R.id.topTitle);
                    topTitle.setText("No changes requested");
                    toolbarTitle.setText("No change");
                    confirmButton.setText("Finish");
                }
            } else {
                // Shows the server or network error code and message for a long toast duration.
                Toast.makeText(thisActivity, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();

            }

        }
    }
}
