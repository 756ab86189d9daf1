/*
 * Shows and edits the card settings of one account. onCreate applies the stored theme, finds the
 * profile account whose id came in the intent and fills the header. For three launch actions it
 * starts GetCardSettings, which POSTs to the card-settings endpoint, copies the reply into the
 * shared UpdateCardSettingsRequest, publishes it through SharedCardUpdateModel and loads
 * CardSettingsFragment. The Update button copies the subscription checkboxes into that request and
 * UpdateCardSettings POSTs it, then shows either the thank-you fragment or a failure toolbar.
 * addButtonClicked sets a two-factor designate, and FindImageIdTask looks that person up by phone
 * to fill a support row and store their image. State is shared through static fields, and
 * currentFragment decides what back does.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedCardUpdateModel;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.card.dto.CardSubscription;
import za.co.torbeto.phoenix.common.global.card.dto.GetCardSettingsResponse;
import za.co.torbeto.phoenix.common.global.card.dto.TwoFactorAuthoriserDesignate;
import za.co.torbeto.phoenix.common.global.card.dto.UpdateCardSettingsRequest;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.Friend;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class CardSettingsActivity extends AppCompatActivity implements View.OnClickListener, AddOwnerInterface {

    /**
     * Bundle key under which each fragment receives the layout id that currentFragment holds when
     * the fragment is created.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Set first thing in onCreate. The static helpers and the background tasks reach the activity,
     * its fragment manager and its resources through this field, so none of them may run before
     * onCreate.
     */
    public static CardSettingsActivity thisActivity;
    public static List<ProfileAccount> profileAccounts;
    static ImageView cardFront, cardBack;
    static ImageView toolbarLogo;
    static RelativeLayout loadingMask;
    static TextView loadingMessage;
    static Button submitButton;
    static TextView toolbarTitle;
    private static CardSettingsThankyouFragment thankyouFragment;
    /**
     * The one request object for the screen. The fetch fills it, fragments replace it through the
     * model observer, and onClick, addButtonClicked and UpdateCardSettings all read or change this
     * same instance.
     */
    private static UpdateCardSettingsRequest cardSettingsUpdateRequest;
    private static int colorTextTint;
    /**
     * Toolbar image tint picked by the theme branch in onCreate and used to tint the back arrow.
     */
    private static int colorImgTint;
    private static ActionBar actionBar;
    /**
     * Layout id of the fragment on screen: fragment_cardsettings after a successful fetch,
     * fragment_cardsettings_thankyou after a successful update, otherwise whatever it already
     * held. onBackPressed and updateIndicators branch on it.
     */
    private static int currentFragment;
    private static TextView accountBalance;
    private static ProfileAccount profileAccount;
    private static TextView accountName;
    private static ImageView zero_top, one_top, two_top, three_top;
    /**
     * ViewModel scoped to this activity, so fragments that ask for it with the activity as owner
     * get the same instance and the same request.
     */
    private static SharedCardUpdateModel model;
    /**
     * The four top page dots in index order 0 to 3, matching the page numbers that
     * updateIndicators receives.
     */
    private static ImageView[] topIndicators;
    private static SharedPreferences sharedPreferences;
    private TypeOfAccountStaffAndStatus authoriser;
    /**
     * Package-visible flag read only by onBackPressed. When it is true on the settings fragment,
     * back opens the unsaved-changes dialog instead of closing.
     */
    boolean dirty;
    private TextView entityName;
    private TileImageView accountImage;
    private CardSettingsFragment cardSettingsFragment;

    /**
     * Order matters here: the theme must be set before setContentView, and the model and its
     * observer exist before any fragment is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("CARDSETTINGS", "Inside onCreate of CardSettingsActivity");
        super.onCreate(savedInstanceState);

        // Assigned before anything else so loadFragment and the tasks started below have an
        // activity to use.
        thisActivity = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Only the exact stored value "LIGHT" selects the light style. A missing key or any other
        // value falls back to the dark style and dark toolbar colours.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            @ColorInt int colorIconsAlternate = ContextCompat.getColor(this, R.color.colorToolbarIconsBrightLight);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            @ColorInt int colorIconsPrimary = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            @ColorInt int colorIconsSecondary = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            @ColorInt int colorText = ContextCompat.getColor(this, R.color.colorPrimaryDarkText);

        } else {
            setTheme(R.style.AppTheme_Dark);
            @ColorInt int colorIconsAlternate = ContextCompat.getColor(this, R.color.colorToolbarIconsBrightDark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            @ColorInt int colorIconsPrimary = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            @ColorInt int colorIconsSecondary = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            @ColorInt int colorText = ContextCompat.getColor(this, R.color.colorPrimaryDarkText);
        }

        // A fresh, empty request is published before any network call, so the model already holds
        // an object when the fetch later fills it in.
        model = new ViewModelProvider(thisActivity).get(SharedCardUpdateModel.class);
        cardSettingsUpdateRequest = new UpdateCardSettingsRequest();
        model.select(cardSettingsUpdateRequest);
        // Whenever a fragment publishes a request through the model, the static field is pointed
        // at that object, so the next submit sends the fragment's version. The observer is tied to
        // this activity's lifecycle.
        model.getData().observe(thisActivity, item -> {
            cardSettingsUpdateRequest = item;
            Log.e("CARDSETTINGS", "object updated!");
        });
        setContentView(R.layout.layout_cardsettings);

        Toolbar toolbar = findViewById(R.id.accountsettings_toolbar);
        loadingMask = findViewById(R.id.popup_mask);
        // The mask stays up until a fetch or update finishes or the safe-mode branch in onClick
        // hides it. onBackPressed ignores back while it is visible and no fragment is known.
        loadingMask.setVisibility(View.VISIBLE);
        loadingMessage = findViewById(R.id.progress_message);
        loadingMessage.setText("Loading...");
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        toolbarLogo = toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogo.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        toolbarTitle.setText(getResources().getString(R.string.cardsettings_form_title));

        // Add the back arrow
        Drawable icon = ContextCompat.getDrawable(CardSettingsActivity.this, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, colorImgTint);

        actionBar.setHomeAsUpIndicator(icon);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Searches the customer profile's accounts for the id passed as the "profileAccount" long
        // extra, which defaults to 0 when absent. The first match is wrapped with empty image
        // bytes and the logged-in user's id. If nothing matches, the static field keeps the value
        // it already had.
        try {
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount pa
                    : ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
                if (pa.getAccountid().equals(getIntent().getLongExtra("profileAccount", 0L))) {
                    profileAccount = new ProfileAccount(pa, new byte[0], AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(thisActivity, "An error occurred.  Please close the app and try again", Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        submitButton = findViewById(R.id.submit_btn);
        accountImage = findViewById(R.id.entity_logo);
        entityName = findViewById(R.id.entity_name);
        accountName = findViewById(R.id.account_name);
        accountBalance = findViewById(R.id.account_balance);
        zero_top = findViewById(R.id.page_indicator_top_0);
        one_top = findViewById(R.id.page_indicator_top_1);
        two_top = findViewById(R.id.page_indicator_top_2);
        three_top = findViewById(R.id.page_indicator_top_3);
        // Array order is the page index order, so topIndicators[1] is the dot for page 1.
        topIndicators = new ImageView[]{zero_top, one_top, two_top, three_top};


        // Fills the header from the matched account: logo image, account name and customer name.
        accountImage.setImageURL(thisActivity, profileAccount.getImage().getImageId(), profileAccount.getImage().isFace(), true, null);
        accountName.setText(profileAccount.getName());
        entityName.setText(profileAccount.getCustomerName());

        Locale locale = Locale.getDefault();
        // When the user's idd is 27 the balance uses the en-ZA currency locale, otherwise the
        // device locale.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : locale);
        // Zero fraction digits with FLOOR rounding show whole units only, so 99.99 becomes 99.
        // Every comma in the result is then replaced by a dot, so a locale that writes 1,234 shows
        // 1.234.
        numberFormat.setMinimumIntegerDigits(1);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);
        accountBalance.setText(numberFormat.format(profileAccount.getAvailablebalance()).replaceAll(",", "."));

        // Only these three actions trigger a fetch. The launching intent must carry an action,
        // because equalsIgnoreCase is called on getAction()'s result.
        if (getIntent().getAction().equalsIgnoreCase("za.co.talderex.fromtxhistory.settings")
                || getIntent().getAction().equalsIgnoreCase("za.co.talderex.fromtcanvas.settings")
                || getIntent().getAction().equalsIgnoreCase("za.co.talderex.fromnewcard")) {

            String cardSettingsUrl;
            // The base URL is the MAIN_URL preference when it is non-empty, otherwise the
            // service_baseURL resource. A host marker then swaps it for the matching phoenix base.
            // The first marker that matches wins, and a URL containing none of them is used as it
            // is.
            if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                cardSettingsUrl = sharedPreferences.getString("MAIN_URL", "");
            } else {
                cardSettingsUrl = getResources().getString(R.string.service_baseURL);
            }
            if (cardSettingsUrl.toLowerCase().contains("dev02.")) {
                cardSettingsUrl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (cardSettingsUrl.toLowerCase().contains("api-qa.")) {
                cardSettingsUrl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (cardSettingsUrl.toLowerCase().contains("api.")) {
                cardSettingsUrl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (cardSettingsUrl.toLowerCase().contains("int01.")) {
                cardSettingsUrl = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
            }
            // The card-settings path is appended after the base has been mapped, so it always sits
            // behind the chosen phoenix base.
            cardSettingsUrl += getResources().getString(R.string.url_card_settings);
            GetCardSettings getCardSettings = new GetCardSettings(thisActivity);
            // Argument order matters: startInBackground reads the URL from objects[0] and the
            // account id from objects[1].
            getCardSettings.execute(cardSettingsUrl, profileAccount.getAccountid());
        }
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces whatever is in R.id.container and records the transaction under the fragment's
     * class name, which is the name backToFragment pops to. A null fragment is ignored.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = thisActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }

    /**
     * Pops back-stack entries down to the newest one recorded for this fragment's class. Flag 0
     * keeps that entry on screen. If no entry has that name, nothing is popped.
     */
    public static void backToFragment(Fragment backToFragment) {
        FragmentManager fm = thisActivity.getSupportFragmentManager();
        fm.popBackStackImmediate(backToFragment.getClass().getName(), 0);
    }

    /**
     * Marks dot i as selected and the rest as unselected. Example: i=1 makes dots 0 and 1 visible
     * and selects dot 1, while dots 2 and 3 keep their visibility. If i is 2 or the settings
     * fragment is current, all four dots are hidden afterwards.
     */
    public static void updateIndicators(int i) {

        for (int j = 0; j < topIndicators.length; j++) {
            // Only dots 0 and 1 are forced visible here. Dots 2 and 3 change only their
            // background, so they stay in whatever visibility they had.
            if (j < 2) {
                // The first 2 are always visible
                topIndicators[j].setVisibility(View.VISIBLE);
            }
            topIndicators[j].setBackgroundResource(i == j ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }

        // Runs after the loop so that it overrides the visibility the loop set.
        if (i == 2 || currentFragment == R.layout.fragment_cardsettings) {
            // Hide top indicators on card fragment
            for (int j = 0; j < topIndicators.length; j++) {
                topIndicators[j].setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            // Up goes through onBackPressed, so the unsaved-changes prompt and the loading guard
            // apply to it as well.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the settings fragment can prompt on back. For any other value of currentFragment the
     * press is consumed while settings are still loading, and the screen closes once the fetch has
     * ended without loading them.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == R.layout.fragment_cardsettings ||
                currentFragment == R.layout.fragment_cardsettings_thankyou) {
            if (currentFragment == R.layout.fragment_cardsettings) {
                // Check for changes
                if (dirty) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                    AlertDialog.Builder alert = new AlertDialog.Builder
                            (thisActivity, R.style.ZeroAlertDialogStyleNew);
                    alert.setCancelable(false)
                            .setMessage("Your changes will be lost. " +
                                    "Click on Exit then Update to Save, " +
                                    "or Don't Save to exit without saving.")
                            .setTitle("Unsaved changes")
                            .setIcon(ContextCompat.getDrawable(thisActivity, R.drawable.ic_question_amber))
                            .setNegativeButton("Don't save", (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                thisActivity.finish();
                            }).setPositiveButton("Exit", (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                            });
                    alert.create().show();
                } else { // Nothing changed
                    finish();
                }
            } else {
                // On the thank-you fragment, back closes the screen immediately.
                finish();
            }
        } else if (loadingMask.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    /**
     * The button's current label decides the action: "Finish" closes the screen, "Update" submits.
     * Any other label does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == submitButton.getId()) {
            if (submitButton.getText().equals("Finish")) {
                finish();
            } else if (submitButton.getText().equals("Update")) {
                // The button is disabled and the mask shown so a second tap cannot start another
                // submit. UpdateCardSettings.onPostExecute turns both back.
                submitButton.setEnabled(false);
                loadingMask.setVisibility(View.VISIBLE);

                // Collect the subscription states from the list into the update request
                ListView listViewCardSubscription = findViewById(R.id.subscriptions);
                // Each row's view is built anew by the adapter with no view to recycle. The
                // checkbox state therefore comes from what the adapter binds for that position.
                SubscriptionsAdapter subscriptionsAdapter = (SubscriptionsAdapter) listViewCardSubscription.getAdapter();

                List<CardSubscription> subscriptionList = new ArrayList<>();
                for (int i = 0; i < subscriptionsAdapter.getCount(); i++) {
                    CardSubscription cardSubscription = subscriptionsAdapter.getItem(i);
                    View viewAtRow = subscriptionsAdapter.getView(i, null, listViewCardSubscription);
                    CheckBox checkBox = viewAtRow.findViewById(R.id.selected);

                    // Overwrites each subscription's active flag with its checkbox. The new list,
                    // in adapter order, replaces the request's subscriptions.
                    cardSubscription.setActive(checkBox.isChecked());
                    Log.e("CARD", cardSubscription.getMerchantName() + " " + cardSubscription.isActive());
                    subscriptionList.add(cardSubscription);
                }
                cardSettingsUpdateRequest.setCardSubscriptions(subscriptionList);

                // Republishes the request so observers, including this activity's, see the
                // collected subscriptions before it is sent.
                model.select(cardSettingsUpdateRequest);
                String url;

                // Same base-URL choice and host mapping as in onCreate, but with the update
                // endpoint appended.
                if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                    url = sharedPreferences.getString("MAIN_URL", "");
                } else {
                    url = getResources().getString(R.string.service_baseURL);
                }

                if (url.toLowerCase().contains("dev02.")) {
                    url = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                } else if (url.toLowerCase().contains("api-qa.")) {
                    url = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                } else if (url.toLowerCase().contains("api.")) {
                    url = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                } else if (url.toLowerCase().contains("int01.")) {
                    url = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                }
                url += getResources().getString(R.string.url_card_settings_update);

                // In safe mode nothing is sent. An orange snackbar is pinned to the top with
                // 10-pixel margins, white Roboto text and the safe-mode message, and the mask is
                // hidden again.
                if (((BZApplication) getApplicationContext()).getCustomerProfile().isSafeMode()) {
                    String msg = getResources().getString(R.string.safemode_blurp);
                    Snackbar mSnackbar = Snackbar.make(submitButton, msg, Snackbar.LENGTH_LONG);
                    mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSnackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10, 10, 10, 0);
                    mSnackbar.getView().setLayoutParams(params);
                    mSnackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    TextView mainTextView = mSnackbar.getView().findViewById(R.id.snackbar_text);
                    mainTextView.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                    loadingMask.setVisibility(View.GONE);
                    mSnackbar.show();
                } else {
                    // Outside safe mode the request is POSTed. The arguments are the URL and the
                    // account id, in the order startInBackground reads them.
                    UpdateCardSettings updateCardSettings = new UpdateCardSettings(thisActivity);
                    updateCardSettings.execute(url, profileAccount.getAccountid());
                }
            }
        }
    }

    /**
     * Builds a designate from the intent's designate_name, designate_idd and designate_phone
     * extras and puts it in place of the request's designate. It then republishes the request and
     * looks the phone number up, so FindImageIdTask finds the designate set when it fills the
     * support row.
     */
    @Override
    public void addButtonClicked(Intent intent) {

        TwoFactorAuthoriserDesignate designate = new TwoFactorAuthoriserDesignate();
        designate.setName(intent.getStringExtra("designate_name"));
        designate.setPhoneCountryCode(intent.getStringExtra("designate_idd"));
        designate.setPhoneNumber(intent.getStringExtra("designate_phone"));
        cardSettingsUpdateRequest.setTwoFactorAuthoriserDesignate(designate);

        model.select(cardSettingsUpdateRequest);

        FindImageIdTask findImageIdTask = new FindImageIdTask(thisActivity);
        findImageIdTask.execute(intent.getStringExtra("designate_idd"), intent.getStringExtra("designate_phone"));
    }

    /**
     * Inner class, so onPostExecute can store the created fragment in the activity's
     * cardSettingsFragment field.
     */
    private class GetCardSettings extends BackgroundTask {
        private String TAG = "GETCARDSETTINGS_ASYNC";
        private Context context;
        private GenericAccountRequest gRequest;

        GetCardSettings(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Builds a GenericAccountRequest from the logged-in user and the account id, parsing
         * objects[1] with Long.valueOf, and POSTs it as JSON. Both a non-200 reply and an I/O
         * failure are turned into a serialized GetCardSettingsResponse with BAD_REQUEST, so
         * onPostExecute parses the same type in every outcome.
         */
        @Override
        protected Object startInBackground(Object[] objects) {
            // This is the static HttpURLConnection setting, so it applies to every connection in
            // the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder response = new StringBuilder();

            try {
                URL u = new URL(objects[0].toString());
                gRequest = new GenericAccountRequest();
                gRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(
                        AccountsActivity.loggedInUser.getTelNumber(),
                        String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                        this.context));
                gRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                gRequest.setAccountId(Long.valueOf(objects[1].toString()));

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                Gson gson = GsonHelper.customGson;
                String parcel = gson.toJson(gRequest);

                // The Content-Length header uses the UTF-8 byte count, not the character count, so
                // a two-byte character such as é counts as 2.
                if (parcel.length() > 0) {
                    byte[] rBytes = parcel.trim().getBytes(StandardCharsets.UTF_8);
                    outStream.write(rBytes);
                }

                System.out.println("Connecting to: " + objects[0].toString());
                System.out.println("Submitting   : " + parcel);

                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The request asks for gzip or deflate. The reply is unzipped only when
                // Content-Encoding is exactly "gzip"; any other encoding is read as it is.
                c.setRequestProperty("Accept-Encoding", "gzip,deflate");
                final byte[] outputInBytes = outStream.toByteArray();
                int postDataLength = outputInBytes.length;
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Language", "en-US");
                c.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                c.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                // Connect and read each time out after 15 seconds. The resulting exception is an
                // IOException, so it ends up in the catch below.
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                c.setUseCaches(false);
                c.setDoInput(true);
                c.setDoOutput(true);
                // The body is written after connect, and getResponseCode then blocks until the
                // server replies.
                c.connect();

                DataOutputStream wr = new DataOutputStream(c.getOutputStream());
                wr.write(outputInBytes);
                wr.flush();

                int responseCode = c.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader reader;
                    if ("gzip".equals(c.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(c.getInputStream()));
                    } else {
                        reader = new InputStreamReader(c.getInputStream());
                    }
                    int i;
                    // Reads one char at a time through an InputStreamReader that uses the platform
                    // default charset.
                    while ((i = reader.read()) != -1) {
                        response.append((char) i);
                    }
                    reader.close();
                } else {

                    // For a non-200 reply, the message holds the HTTP reason phrase and the status
                    // code, for example "Not Found [404]".
                    GetCardSettingsResponse getCardSettingsResponse = new GetCardSettingsResponse();
                    getCardSettingsResponse.setErrorCode(ErrorCode.BAD_REQUEST);
                    getCardSettingsResponse.setErrorCodeMessage(String.format("%s [%s]", c.getResponseMessage(), responseCode));
                    response.append(gson.toJson(getCardSettingsResponse));
                }

                c.disconnect();
            } catch (IOException e) {

                GetCardSettingsResponse getCardSettingsResponse = new GetCardSettingsResponse();
                getCardSettingsResponse.setErrorCode(ErrorCode.BAD_REQUEST);
                getCardSettingsResponse.setErrorCodeMessage(String.format("%s [%s]", e.getLocalizedMessage(), 354));
                response.append(GsonHelper.customGson.toJson(getCardSettingsResponse));
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object responseStr) {
            Log.e(TAG, responseStr.toString());
            // The error code is compared with the ordinal of ErrorCode.SUCCESS, so the parsed code
            // must use enum ordinal numbering.
            GetCardSettingsResponse getCardSettingsResponse = GsonHelper.customGson.fromJson(responseStr.toString(), GetCardSettingsResponse.class);

            if (getCardSettingsResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                Bundle bundle;
                CardSubscription cardSubscription;

                bundle = new Bundle();
                // Set before the fragment loads, so from now on back follows the settings-fragment
                // rules in onBackPressed.
                currentFragment = R.layout.fragment_cardsettings;
                bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
                bundle.putLong("profileAccount", profileAccount.getAccountid());
                // The system maxima and the remaining daily ATM cash amounts travel to the
                // fragment as Serializable bundle extras under these keys.
                bundle.putSerializable("localDailyATMCashSystemMax", getCardSettingsResponse.getLocalDailyATMCashSystemMax());
                bundle.putSerializable("globalDailyATMCashSystemMax", getCardSettingsResponse.getGlobalDailyATMCashSystemMax());
                bundle.putSerializable("localDailyATMCashAvailable", getCardSettingsResponse.getLocalDailyATMCashAvailable());
                bundle.putSerializable("globalDailyATMCashAvailable", getCardSettingsResponse.getGlobalDailyATMCashAvailable());
                bundle.putSerializable("onlinePurchaseSystemMax", getCardSettingsResponse.getOnlinePerPuchaseSystemMax());
                bundle.putSerializable("globalPurchaseSystemMax", getCardSettingsResponse.getGlobalPerPuchaseSystemMax());
                // The request takes the response's card object itself, so later changes to the
                // card through the request change that same object.
                cardSettingsUpdateRequest.setCard(getCardSettingsResponse.getCard());

                // This loop only logs each subscription's merchant and state; the list itself is
                // copied further down.
                for (Iterator<CardSubscription> csIter = getCardSettingsResponse.getCardSubscriptions().iterator(); csIter.hasNext(); ) {
                    cardSubscription = csIter.next();
                    Log.e(TAG, "CARD: " + cardSubscription.getMerchantName() + " " + cardSubscription.isActive());
                }
                Log.e(TAG, "Secure with PIN: " + getCardSettingsResponse.getCard().getSecureTapWithPin());
                // A missing secure-tap-with-PIN value becomes true before it is copied into the
                // request, so an unset value is treated as PIN required.
                if (getCardSettingsResponse.getCard().getSecureTapWithPin() == null) {
                    getCardSettingsResponse.getCard().setSecureTapWithPin(true);
                }
                cardSettingsUpdateRequest.setSecureTapWithPin(getCardSettingsResponse.getCard().getSecureTapWithPin());
                Log.e(TAG, "Secure with PIN " + getCardSettingsResponse.getCard().getSecureTapWithPin());
                // Copies the current limits, the two-factor exclusion list, the subscriptions and
                // the designate into the shared request, which the fragment then edits.
                cardSettingsUpdateRequest.setGlobalDailyATMCashLimit(getCardSettingsResponse.getGlobalDailyATMCashLimit());
                cardSettingsUpdateRequest.setGlobalPerPurchaseLimit(getCardSettingsResponse.getGlobalPerPurchaseLimit());
                cardSettingsUpdateRequest.setOnlinePerPurchaseLimit(getCardSettingsResponse.getOnlinePerPurchaseLimit());
                cardSettingsUpdateRequest.setLocalDailyATMCashLimit(getCardSettingsResponse.getLocalDailyATMCashLimit());
                cardSettingsUpdateRequest.setLocalPerPurchaseLimit(getCardSettingsResponse.getLocalPerPurchaseLimit());
                cardSettingsUpdateRequest.setCardTwoFactorExclusionList(getCardSettingsResponse.getCardTwoFactorExclusionList());
                cardSettingsUpdateRequest.setCardSubscriptions(getCardSettingsResponse.getCardSubscriptions());
                cardSettingsUpdateRequest.setTwoFactorAuthoriserDesignate(getCardSettingsResponse.getTwoFactorAuthoriserDesignate());

                // Published before the fragment is created, so a fragment that reads the model
                // sees the filled request.
                model.select(cardSettingsUpdateRequest);

                cardSettingsFragment = CardSettingsFragment.create(bundle);
                loadFragment(cardSettingsFragment);
            } else {
                Log.e(TAG, "Not success response:- " + getCardSettingsResponse.getErrorCodeMessage());
            }
            // The mask is hidden on both paths, which lets a back press close the screen after a
            // failed fetch.
            loadingMask.setVisibility(View.GONE);
        }
    }

    /**
     * Static nested class, so it reaches the request, views and account only through the
     * activity's static fields.
     */
    private static class UpdateCardSettings extends BackgroundTask {
        private String TAG = "GETACCSETTINGS_ASYNC";
        private Context context;
        private UpdateCardSettingsRequest gRequest;

        UpdateCardSettings(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        protected Object startInBackground(Object[] objects) {
            HttpURLConnection.setFollowRedirects(true);
            StringBuilder response = new StringBuilder();
            try {

                URL u = new URL(objects[0].toString());
                // The card must already be set, which GetCardSettings.onPostExecute does.
                // Otherwise the NullPointerException is caught by the outer catch and becomes an
                // error response.
                Log.w(TAG, "Card is locked? " + cardSettingsUpdateRequest.getCard().isCardLocked());
                // gRequest is the shared request itself, so the device info, user id, lock state
                // and account id set here remain on it after the call.
                gRequest = cardSettingsUpdateRequest;
                gRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
                gRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                // Copies the card's lock state into the top-level cardLocked field of the request.
                gRequest.setCardLocked(cardSettingsUpdateRequest.getCard().isCardLocked());
                gRequest.setAccountId(Long.valueOf(objects[1].toString()));

                // Pushes the request-level PIN flag down into the card and logs the designate. A
                // failure here, such as no designate yet, is printed and skipped so the request is
                // still sent.
                try {
                    gRequest.getCard().setSecureTapWithPin(cardSettingsUpdateRequest.isSecureTapWithPin());
                    Log.w(TAG, "Secure with PIN: " + gRequest.getCard().getSecureTapWithPin());
                    Log.w(TAG, "Secure with PIN A : " + cardSettingsUpdateRequest.isSecureTapWithPin());
                    Log.w(TAG, "Designate: " + cardSettingsUpdateRequest.getTwoFactorAuthoriserDesignate().getName() + " " + cardSettingsUpdateRequest.getTwoFactorAuthoriserDesignate().getPhoneNumber());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Only logs each exclusion entry's merchant and excluded flag. The list must be
                // non-null, or the outer catch turns the failure into an error response.
                for (int i = 0; i < gRequest.getCardTwoFactorExclusionList().size(); i++) {
                    Log.w("LIST", String.format("Status %s [%s]", gRequest.getCardTwoFactorExclusionList().get(i).getMerchantName(), gRequest.getCardTwoFactorExclusionList().get(i).getExluded()));
                }
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                Gson gson = GsonHelper.customGson;
                String parcel = gson.toJson(gRequest);

                // As in GetCardSettings, the body is the trimmed JSON as UTF-8 and Content-Length
                // is its byte count.
                if (parcel.length() > 0) {
                    byte[] rBytes = parcel.trim().getBytes(StandardCharsets.UTF_8);
                    outStream.write(rBytes);
                }

                System.out.println("Connecting to: " + objects[0].toString());
                System.out.println("Submitting   : " + parcel);

                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                c.setRequestProperty("Accept-Encoding", "gzip,deflate");
                final byte[] outputInBytes = outStream.toByteArray();
                int postDataLength = outputInBytes.length;
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Language", "en-US");
                c.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                c.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                c.setUseCaches(false);
                c.setDoInput(true);
                c.setDoOutput(true);
                c.connect();

                DataOutputStream wr = new DataOutputStream(c.getOutputStream());
                wr.write(outputInBytes);
                wr.flush();

                int responseCode = c.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader reader;
                    if ("gzip".equals(c.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(c.getInputStream()));
                    } else {
                        reader = new InputStreamReader(c.getInputStream());
                    }
                    int i;
                    while ((i = reader.read()) != -1) {
                        response.append((char) i);
                    }
                    reader.close();

                } else {

                    // A non-200 reply becomes a StandardResponse with BAD_REQUEST and "reason,
                    // [status]" as its message.
                    StandardResponse standardResponse = new StandardResponse();
                    standardResponse.setErrorCode(ErrorCode.BAD_REQUEST);
                    standardResponse.setErrorCodeMessage(String.format("%s, [%s]", c.getResponseMessage(), responseCode));
                    response.append(gson.toJson(standardResponse));
                }

                c.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                StandardResponse standardResponse = new StandardResponse();
                standardResponse.setErrorCode(ErrorCode.BAD_REQUEST);
                standardResponse.setErrorCodeMessage(String.format("%s, [%s]", e.getLocalizedMessage(), 472));
                response.append(GsonHelper.customGson.toJson(standardResponse));
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object responseStr) {
            Log.e(TAG, responseStr.toString());
            // On success, currentFragment becomes the thank-you layout and the thank-you fragment
            // loads with the response and the card as sent, and the toolbar shows "Thank you" with
            // a green check. On failure the toolbar shows "Update failed" with a red cross and the
            // settings fragment stays.
            StandardResponse standardResponse = GsonHelper.customGson.fromJson(responseStr.toString(), StandardResponse.class);

            if (standardResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                Bundle bundle;

                bundle = new Bundle();
                // Set before loading, so a later back press on the thank-you screen finishes the
                // activity at once.
                currentFragment = R.layout.fragment_cardsettings_thankyou;
                bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
                bundle.putLong("profileAccount", profileAccount.getAccountid());
                bundle.putSerializable("response", standardResponse);
                // gRequest.getCard() is the card as it was sent, including the PIN flag pushed
                // into it by startInBackground.
                bundle.putSerializable("card", gRequest.getCard());
                thankyouFragment = CardSettingsThankyouFragment.create(bundle);
                loadFragment(thankyouFragment);
                actionBar.setDisplayHomeAsUpEnabled(false);
                toolbarTitle.setText("Thank you");
                toolbarLogo.setVisibility(View.VISIBLE);
                toolbarLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
                toolbarTitle.setText("Update failed");
                toolbarLogo.setVisibility(View.VISIBLE);
                toolbarLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
            }
            // Up is hidden whatever the outcome. The mask is cleared and the button re-enabled so
            // a failed update can be retried.
            actionBar.setDisplayHomeAsUpEnabled(false);
            loadingMask.setVisibility(View.GONE);
            submitButton.setEnabled(true);
        }
    }

    /**
     * Resolves the friend-find URL when constructed. Executed with (idd, phone), it finds the
     * person on the server and fills support row 1 with the designate's details and image.
     */
    class FindImageIdTask extends BackgroundTask {

        private FindFriendResponse mResponse;
        private String phoneNumber, countryCode;
        private String url;
        private GenericPhoneRequest mRequest;

        FindImageIdTask(Context context) {
            super(context);

            // The MAIN_URL default applies only when the key is absent. The same host markers as
            // in onCreate then pick the phoenix base before the friend-find path is added.
            url = CardSettingsActivity.sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
            if (url.contains("dev02.")) {
                url = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                url = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                url = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                url = getResources().getString(R.string.service_phoenix_intURL);
            }
            url += getResources().getString(R.string.url_phoenix_friend_find);
            mRequest = new GenericPhoneRequest();
            // One response object per task. startInBackground fills and serializes it for error
            // replies, and onPostExecute replaces it with the parsed reply.
            mResponse = new FindFriendResponse();
        }

        @Override
        protected Object startInBackground(Object... objects) {
            // Argument order is the one addButtonClicked uses: country code first, then phone
            // number.
            countryCode = objects[0].toString();
            phoneNumber = objects[1].toString();
            mRequest.setPhoneCountryCode(countryCode);
            mRequest.setPhoneNumber(phoneNumber);
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));

            StringBuilder response = new StringBuilder();
            Gson gson = GsonHelper.customGson;
            String parcel = gson.toJson(mRequest);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] outputInBytes;

            try {
                if (parcel.length() > 0) {
                    byte[] byPart = parcel.trim().getBytes(StandardCharsets.UTF_8);
                    outputStream.write(byPart);
                }
                URL webRequestURL = new URL(url);

                System.out.println("Connecting to: " + url);
                System.out.println("Submitting   : " + parcel);

                // The cast means the resolved URL must use https. A plain-http URL would throw
                // ClassCastException, which the IOException catch does not handle.
                HttpsURLConnection urlConnection = (HttpsURLConnection) webRequestURL.openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");


                // Each hostname check is passed to the platform's default verifier, and its
                // verdict is logged.
                urlConnection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });

                urlConnection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = parcel.trim().getBytes().length;
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                outputInBytes = outputStream.toByteArray();
                wr.write(outputInBytes);
                wr.flush();

                int responseCode = urlConnection.getResponseCode();

                // 200 reads the body, gunzipping it when the server says gzip. 502 becomes
                // BAD_GATEWAY, and any other status becomes IO_ERROR with "[status] reason" as its
                // message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Reader reader;
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));

                    } else {
                        reader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    int i;
                    while ((i = reader.read()) != -1) {
                        response.append((char) i);
                    }
                    reader.close();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    mResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
                    mResponse.setErrorCodeMessage(String.format("[%s] %s", responseCode, urlConnection.getResponseMessage()));
                    response.append(GsonHelper.customGson.toJson(mResponse));
                } else {
                    mResponse.setErrorCode(ErrorCode.IO_ERROR);
                    mResponse.setErrorCodeMessage(String.format("[%s] %s", responseCode, urlConnection.getResponseMessage()));
                    response.append(GsonHelper.customGson.toJson(mResponse));
                }

                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                mResponse.setErrorCode(ErrorCode.IO_ERROR);
                mResponse.setErrorCodeMessage(String.format("[%s] %s", 476, e.getLocalizedMessage()));
                response.append(GsonHelper.customGson.toJson(mResponse));
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                mResponse = GsonHelper.customGson.fromJson(o.toString(), FindFriendResponse.class);

                // bd and bdColor wrap the same decoded silhouette bitmap and get the same tint.
                // bdColor's bitmap is used later as the default image.
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                BitmapDrawable bd = new BitmapDrawable(getResources(), b);
                BitmapDrawable bdColor = new BitmapDrawable(getResources(), b);
                DrawableCompat.wrap(bdColor);

                @ColorInt int colorIconsPrimary = ContextCompat.getColor(thisActivity, R.color.colorPrimaryDarkText);
                DrawableCompat.wrap(bd).setTint(colorIconsPrimary);
                bdColor.setTint(colorIconsPrimary);

                TileImageView mainImage;
                TextView mainText, secondText, thirdText;
                ImageView link;
                LinearLayout highlighter;
                RelativeLayout mainRow;

                // All seven views belong to the support1 row, so they must be present in the
                // layout that is currently shown.
                link = findViewById(R.id.delete_support_1);
                mainImage = findViewById(R.id.tile_support_image_1);
                highlighter = findViewById(R.id.greybar_1);
                mainRow = findViewById(R.id.support1);
                mainText = findViewById(R.id.support1_title);
                secondText = findViewById(R.id.support1_phone);
                thirdText = findViewById(R.id.support1_roll);

                mainImage.clearImage();
                mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mainImage.setAdjustViewBounds(true);
                mainImage.setAlpha(0.6f);
                mainImage.setScaleX(1f);
                mainImage.setScaleY(1f);

                Drawable d = ContextCompat.getDrawable(thisActivity, R.drawable.ic_person_silhouette);
                DrawableCompat.wrap(d);
                DrawableCompat.setTint(d, colorIconsPrimary);
                mainImage.setImageDrawable(d);

                // addButtonClicked sets the designate before starting this task, so its name and
                // phone are there when the row is filled.
                String mainString = cardSettingsUpdateRequest.getTwoFactorAuthoriserDesignate().getName();
                String secondString = cardSettingsUpdateRequest.getTwoFactorAuthoriserDesignate().getPhoneNumber();
                String thirdString = "Invite";

                mainText.setText(mainString);
                secondText.setText(secondString);
                thirdText.setText(thirdString);

                // Image handling
                if (mResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    byte[] imageBytes = mResponse.getFriend().getImage().getImageBytes();
                    String imageFilename = mResponse.getFriend().getImage().getImageId();

                    // The file is written only when the friend's image has bytes and a non-empty
                    // id. In either case the image is still passed to setImageURL below.
                    if (imageBytes.length > 0) {
                        if (!imageFilename.isEmpty()) {
                            OutputStream output = null;

                            // Private app directory named by the image_folder resource;
                            // Context.getDir creates it if needed.
                            File fileRoot = getDir(getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);

                            if (!fileRoot.exists()) {
                                fileRoot.mkdirs();
                            }

                            // The file name is the server's image id plus ".bmp", so an id with
                            // path parts could point outside the folder.
                            File imageFile = new File(fileRoot + File.separator + imageFilename + ".bmp");

                            try {
                                // Canonical paths resolve ".." and links. An id like "../x"
                                // resolves to a path that no longer starts with the folder path
                                // plus separator, so the check throws before any write. The catch
                                // below only prints it, and the row is still filled.
                                if (!imageFile.getCanonicalPath().startsWith(fileRoot.getCanonicalPath() + File.separator)) {
                                    throw new IOException("Image file is outside the image folder: " + imageFilename);
                                }
                                output = new BufferedOutputStream(new FileOutputStream(imageFile));
                                output.write(imageBytes);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // Loads the friend's image by id and face flag, passing the tinted silhouette
                    // as the last argument. Crop scaling is set again afterwards.
                    mainImage.setImageURL(thisActivity, mResponse.getFriend().getImage().getImageId(), mResponse.getFriend().getImage().isFace(), true, d);
                    mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    thirdText.setText("Active");
                } else if (mResponse.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.getCode()) {
                    Image af = new Image();
                    af.setFace(false);
                    af.setImageBytes(new byte[]{});
                    af.setImageId("defaultPerson");
                    Bitmap bmp = bdColor.getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    af.setImageBytes(baos.toByteArray());
                    Friend f = new Friend();
                    f.setImage(af);
                    mResponse.setFriend(f);

                    // Store the default image
                    OutputStream output = null;
                    File fileRoot = getDir(getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);

                    if (!fileRoot.exists()) {
                        fileRoot.mkdirs();
                    }

                    // Always the same file name, so each invalid-number lookup overwrites the
                    // previous default image.
                    File imageFile = new File(fileRoot + File.separator + "defaultPerson" + ".jpg");

                    try {
                        output = new BufferedOutputStream(new FileOutputStream(imageFile));
                        output.write(af.getImageBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // For other error codes the parsed friend may be null, so the log only runs when
                // one exists.
                if (mResponse.getFriend() != null) {
                    Log.w("IMAGE", mResponse.getFriend().getImage().getImageId());
                }

                // The grey highlighter is shown on every path that gets this far without throwing.
                highlighter.setVisibility(View.VISIBLE);
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }
}
