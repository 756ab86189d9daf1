/*
 * Lets the user review and change the owners, authorisers and support staff of one business
 * account, then send the changes to the backend. onCreate finds the account from the intent's id,
 * styles the screen and starts three GetOfficials loads; each writes its list into the shared
 * zRequest and sets a loaded flag, and the load that completes the set creates the edit fragment.
 * The toolbar button's label and currentFragment then act as a small state machine: Update
 * validates and moves to a confirm fragment, and Confirm builds three update requests.
 * UpdateOfficials sends them in the order staff, owners, authorisers, and each success starts the
 * next step. Much state is static, so the static helpers work only after onCreate has set
 * thisActivity.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Implements AddOwnerInterface only to pass addButtonClicked on to the edit fragment, and
 * View.OnClickListener so the toolbar submit button can route its clicks to onClick.
 */
public class OwnersMandatesStaffActivity extends AppCompatActivity implements AddOwnerInterface, View.OnClickListener {

    /**
     * Scoped to this activity through ViewModelProvider. onCreate seeds it with an empty request
     * and observes it, which keeps the static zRequest pointing at the request the model holds.
     */
    public static SharedAddBusinessViewModel model;
    /**
     * Written by the three loads (owners, staff, authorisers) and read by onClick, which validates
     * its owners and copies all of its entries into the three update requests when Confirm is
     * pressed.
     */
    public static ZeroAddBusinessRequest zRequest; // Objectified request
    /**
     * Its label (Finish, Update or Confirm) doubles as state: onClick and onBackPressed branch on
     * the exact text, so renaming a label string changes which branch runs.
     */
    public static Button toolbarSubmit;
    /**
     * Filled from a successful staff load with the staff role types the server offers, then sorted
     * alphabetically in place.
     */
    static List<String> relationshipBankerRoles;
    /**
     * Replaced by a new list on each successful owner load; the same list object is then handed to
     * zRequest.
     */
    private static List<TypeOfOwnerRoleAndStatus> owners = new ArrayList<>();
    /**
     * Holds a layout resource id naming the screen on show, compared against the edit layout and
     * the confirm/thank-you layout; it is not a position or index.
     */
    private static int currentFragment = 0;
    /**
     * When true, leaving from the edit screen or the finished screen asks for confirmation instead
     * of closing straight away.
     */
    public static boolean dirty = false;
    /**
     * Set by the owner load and copied into each mapped staff and authoriser entry. Because it is
     * static, a staff or authoriser load that completes before the owner load sees the value left
     * from before, or null.
     */
    private static BusinessType businessType;
    /**
     * Gives the static loadFragment and backToFragment access to the fragment manager and
     * resources; it is valid only after onCreate has assigned it.
     */
    private static OwnersMandatesStaffActivity thisActivity;
    /**
     * Resolved in onCreate from the intent's account id and then used for the title bar, the ids
     * stamped on every request and the business-type validation rules.
     */
    private static ProfileAccount thisAccount;

    /**
     * Reset in onCreate and set to true one by one as each GetOfficials mode succeeds; the edit
     * fragment is created only when all three are true.
     */
    private static boolean ownersLoaded, authsLoaded, staffLoaded;
    /**
     * Mode codes passed to GetOfficials to choose the endpoint, the response type and the branch
     * in onPostExecute; UpdateOfficials works out its mode from the request class instead.
     */
    private final int MODE_OWNER = 0;
    private final int MODE_AUTHORISER = 1;
    private final int MODE_STAFF = 2;
    private Context context;
    private Toolbar toolbar;
    private EditText levelAAmount;
    private EditText levelBAmount;
    private EditText levelCAmount;
    private Intent thisIntent;
    /**
     * Rebuilt from each successful staff load and handed to zRequest.
     */
    private List<TypeOfAccountStaffAndStatus> supportStaff = new ArrayList<>();
    /**
     * Rebuilt from each successful authoriser load and handed to zRequest.
     */
    private List<TypeOfAuthoriser> authorisers = new ArrayList<>();
    /**
     * Created each time the edit screen passes validation; it shows the changes for confirmation
     * and later the outcome.
     */
    private FragmentOwnersMandatesStaffChangesConfirm confirmOwnerMandatesChanges;
    /**
     * Created when the three loads have all succeeded; backToFragment returns to it, and
     * addButtonClicked forwards to it.
     */
    private AddBusinessAccountFragment5 editBusinessFragment;
    private SharedPreferences sharedPreferences;
    private int toolbarBackground;
    private RelativeLayout mask;
    private TileImageView entityImage;
    private TextView entityName, accountName, accountBalance;
    private NestedScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;
    private int colorToolbarIconTint, subToolbarBackground, colorPlusTint, formIconColorTint, colorDropDownArrowTint;
    private TypeOfAuthoriser draggedStaff;
    private String TAG = "OWNERSMANDATES";
    /**
     * Built afresh on each Confirm and kept as fields because every UpdateOfficials step starts
     * the following one with the next request held here.
     */
    private SupportStaffUpdateRequest requestS;
    private OwnerUpdateRequest requestO;
    private AuthoriserUpdateRequest requestA;

    /**
     * Order matters here: the account is found first because the title bar, the balance and the
     * loads all read thisAccount; the theme is set before setContentView so the inflated views use
     * it; the loads start only after the views they will touch exist.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        thisActivity = this; // To access resources etc., in static methods
        ownersLoaded = authsLoaded = staffLoaded = false; // this screen's own three loads

        this.thisIntent = getIntent();

        // select seeds the model with an empty request; the observer then stores whatever request
        // the model holds in zRequest, so the loads write into the same object the model exposes.
        model = new ViewModelProvider(this).get(SharedAddBusinessViewModel.class);
        model.select(new ZeroAddBusinessRequest());
        model.getRequest().observe(this, item -> {
            // Keep the shared request in sync
            zRequest = item;
        });

        if (thisIntent != null) {
            // A missing extra gives 0, which skips the lookup altogether.
            long accId = thisIntent.getLongExtra("profileAccount", 0L);
            if (accId > 0) {
                // Wraps each profile account in the local ProfileAccount type with an empty byte
                // array and the logged-in user id, and stops at the first one whose id matches. If
                // none matches, thisAccount keeps its previous static value, which the logging
                // below and the rest of onCreate then read.
                for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount acc : ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
                    ProfileAccount account = new ProfileAccount(acc, new byte[0], AccountsActivity.loggedInUser.getUserID());
                    if (account.getAccountid() == accId) {
                        thisAccount = account;
                        break;
                    }
                }
            }
            Log.e(TAG, "AccountType: " + thisAccount.getCustomerTypeType());
            Log.e(TAG, "Name: " + thisAccount.getCustomerName());
            Log.e(TAG, "BusinessType: " + thisAccount.getBusinessType());
        } else {
            Log.e(TAG, "THISINTENT IS NULL THISINTENT IS NULL THISINTENT IS NULL THISINTENT IS NULL THISINTENT IS NULL ");
        }

        // The colors for various items
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity.getApplicationContext());
        // Any stored value other than LIGHT, including the DARK default, selects the dark palette.
        // Both branches set the same six tint colours, so the rest of onCreate does not depend on
        // which theme was chosen.
        String value = sharedPreferences.getString("theme", "DARK");
        if (value.equals("LIGHT")) {
            thisActivity.setTheme(R.style.AppTheme_Light);
            colorDropDownArrowTint = ContextCompat.getColor(thisActivity, R.color.colorSpinnerArrowLight);
            formIconColorTint = ContextCompat.getColor(thisActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            subToolbarBackground = ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundLight);
            toolbarBackground = ContextCompat.getColor(thisActivity, R.color.colorToolbarBackgroundLight);
            colorPlusTint = ContextCompat.getColor(thisActivity, R.color.colorWhiteHalf);
        } else {
            thisActivity.setTheme(R.style.AppTheme_Dark);
            colorDropDownArrowTint = ContextCompat.getColor(thisActivity, R.color.colorSpinnerArrowDark);
            formIconColorTint = ContextCompat.getColor(thisActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            subToolbarBackground = ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark);
            toolbarBackground = ContextCompat.getColor(thisActivity, R.color.colorToolbarBackgroundDark);
            colorPlusTint = ContextCompat.getColor(thisActivity, R.color.colorWhiteHalf);
        }

        // Inflated after setTheme so theme attributes in the layout resolve against the chosen
        // theme.
        setContentView(R.layout.layout_ownersmandatesstaff);

        toolbar = findViewById(R.id.owners_and_officials_toolbar);
        // Installs the toolbar as the action bar, which the getSupportActionBar calls further down
        // then configure.
        setSupportActionBar(toolbar);

        final TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        // Found in the activity layout, not the toolbar, and stored statically so other code
        // holding the class can read and change its label.
        toolbarSubmit = findViewById(R.id.submit_btn);

        final Drawable tooltipPromptDrawable = ContextCompat.getDrawable(this, R.drawable.ic_question_info);
        final Drawable addDrawable = ContextCompat.getDrawable(this, R.drawable.ic_fat_add);
        final Drawable authDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_auth);
        final Drawable rubbishDrawable = ContextCompat.getDrawable(this, R.drawable.ic_rubbish_small);
        final Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);

        mask = findViewById(R.id.popup_mask);
        // Title bar info for the account
        entityImage = findViewById(R.id.entity_logo);
        entityName = findViewById(R.id.entity_name);
        accountName = findViewById(R.id.account_name);
        accountBalance = findViewById(R.id.account_balance);
        scrollView = findViewById(R.id.nested_scroll);

        DrawableCompat.wrap(tooltipPromptDrawable);
        DrawableCompat.wrap(addDrawable);
        DrawableCompat.wrap(authDrawable);
        DrawableCompat.wrap(rubbishDrawable);
        DrawableCompat.wrap(backDrawable);

        // Icons that sit on the toolbar take the toolbar icon tint, while the add and auth icons
        // take the sub-toolbar background colour.
        DrawableCompat.setTint(tooltipPromptDrawable, colorToolbarIconTint);
        DrawableCompat.setTint(addDrawable, subToolbarBackground);
        DrawableCompat.setTint(authDrawable, subToolbarBackground);
        DrawableCompat.setTint(rubbishDrawable, colorToolbarIconTint);
        DrawableCompat.setTint(backDrawable, colorToolbarIconTint);

        toolbarTitle.setText("Owners, Authorisers & Staff");
        getSupportActionBar().setHomeAsUpIndicator(backDrawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The arrow
        ContextCompat.getDrawable(this, R.drawable.ic_bank_flower);
        // The scroll hint arrow is tinted half-transparent white whatever the theme.
        Drawable arrowDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down);
        DrawableCompat.wrap(arrowDrawable);
        DrawableCompat.setTint(arrowDrawable, ContextCompat.getColor(this, R.color.colorWhiteHalf));
        ((ImageView) findViewById(R.id.arrow)).setImageDrawable(arrowDrawable);

        // Set the title info
        if (thisAccount.getImage() != null && !thisAccount.getImage().getImageId().isEmpty()) {
            entityImage.setImageURL(thisActivity, thisAccount.getImage().getImageId(), thisAccount.getImage().isFace(), true, null);
        }
        entityName.setText(thisAccount.getCustomerName());
        accountName.setText(thisAccount.getName());

        Locale locale = Locale.getDefault();
        // When the user's getIdd() is 27 the locale is forced to en-ZA; otherwise the device
        // default decides the currency symbol and grouping.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }
        // Whole-unit currency with FLOOR rounding, so a balance of 1234.99 shows as 1234 with the
        // locale's symbol and grouping, and -0.5 floors to -1 rather than rounding to zero.
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        format.setRoundingMode(RoundingMode.FLOOR);
        BigDecimal amt = thisAccount.getDisplayBalance();
        accountBalance.setText(format.format(amt));

        // Set before the loads finish, so a back press or button click during loading already
        // takes the edit-screen branches.
        currentFragment = R.layout.fragment_addbusiness_page_5;

        // Get all the staff etc.
        new GetOfficials(thisActivity).execute(MODE_OWNER);
        new GetOfficials(thisActivity).execute(MODE_STAFF);
        new GetOfficials(thisActivity).execute(MODE_AUTHORISER);

        // With the label Finish, a click closes the screen; the validation path in onClick runs
        // only once the label has been changed to something else.
        toolbarSubmit.setText("Finish");
        toolbarSubmit.setOnClickListener(OwnersMandatesStaffActivity.this);

        // Listen for scroll in nested scroll, and hide arrow if scrolled down
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int totalHeight = scrollView.getChildAt(0).getHeight();
            int scrollY = scrollView.getScrollY();

            if (scrollY > 150) {
                findViewById(R.id.arrow).setVisibility(View.GONE);
                findViewById(R.id.arrow_text).setVisibility(View.GONE);
            } else {
                findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.arrow_text).setVisibility(View.VISIBLE);
            }
            Log.v("position", "totalHeight=" + totalHeight + "scrollY=" + scrollY);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces whatever is in R.id.content and pushes the transaction onto the back stack under
     * the fragment's class name, the same name backToFragment later pops to. A null fragment is
     * ignored. Relies on thisActivity, so it works only after onCreate.
     */
    public static void loadFragment(final Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }

    /**
     * Pops synchronously back to the most recent back-stack entry named after the fragment's
     * class; flags 0 keep that entry, so the named fragment becomes visible again. If no entry has
     * that name nothing is popped.
     */
    public static void backToFragment(Fragment fragment) {
        FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
        // The name is what we used to seed it initially, i.e. class name
        fragmentManager.popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    /**
     * The home arrow behaves like the back button; every menu item reports itself handled by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * Three cases keyed on currentFragment and the button label: on the edit screen, or on the
     * confirm screen after a successful send (label Finish), the activity closes, asking first if
     * dirty is set; on the confirm screen before sending (label Confirm) it returns to the edit
     * fragment and restores the Update label; anything else uses the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == R.layout.fragment_addbusiness_page_5 ||
                (currentFragment == R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou && toolbarSubmit.getText().equals("Finish"))) {
            // If the button is "Finish" then the data have been succesfully sent.
            thisActivity.getSupportFragmentManager().getFragments().remove(editBusinessFragment);
            if (dirty == false) {
                thisActivity.finish();
            } else {
                // Not cancelable, so the user must pick: Don't save dismisses and closes the
                // activity, while Exit only dismisses the dialog and stays on the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(false).setMessage("Your changes will be lost. Click on Exit then Update to Save, or Don't Save to exit without saving.").setTitle("Unsaved changes")
                        .setIcon(ContextCompat.getDrawable(thisActivity, R.drawable.ic_question_amber))
                        .setNegativeButton("Don't save", (dialog, which) -> {
                            dialog.dismiss();
                            thisActivity.finish();
                        }).setPositiveButton("Exit", (dialog, which) -> dialog.dismiss());
                final AlertDialog alert = builder.create();
                alert.show();
            }

        } else if (currentFragment == R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou && toolbarSubmit.getText().equals("Confirm")) {
            // Previous equals the fragment last added to the transaction
            currentFragment = R.layout.fragment_addbusiness_page_5;
            backToFragment(editBusinessFragment);
            findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.arrow_text).setVisibility(View.VISIBLE);
            toolbarSubmit.setText("Update");
        } else {
            Log.w(TAG, "Check for dirty here...");
            super.onBackPressed();
        }
    }

    /**
     * Records the current time in two static last-activity fields on each key, touch or trackball
     * interaction with this screen.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * editBusinessFragment is assigned only after all three loads have succeeded; a call before
     * that has no fragment to reach.
     */
    @Override
    public void addButtonClicked(Intent intent) {
        // This eventually calls the parent fragment's callback
        editBusinessFragment.addButtonClicked(intent);
    }

    /**
     * Only the toolbar button is handled. While its label is Finish the activity closes.
     * Otherwise, on the edit screen the owners and threshold amounts are validated and the confirm
     * fragment is shown; on the confirm screen with label Confirm the three update requests are
     * built and, if the account may change them, sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == toolbarSubmit.getId()) {
            if (currentFragment == R.layout.fragment_addbusiness_page_5 && toolbarSubmit.getText().equals("Finish") || toolbarSubmit.getText().equals("Finish")) {
                OwnersMandatesStaffActivity.this.finish();
            } else {
                if (currentFragment == R.layout.fragment_addbusiness_page_5) {
                    // If on the update screen
                    boolean proceed = true;

                    // An owner must be a mandated official All company types, or Closed Corporation in the case of CC
                    Map<String, Integer> roleMap =
                            new HashMap<>();
                    for (TypeOfOwnerRoleAndStatus owner : zRequest.getBusinessOwners()) {
                        String[] roles = owner.getRoles().split(",");
                        for (String role : roles) {
                            if (roleMap.containsKey(role)) {
                                // If the mandatory role has been selected already, increase the count of mandatory role by 1
                                int increase = roleMap.get(role) + 1;
                                roleMap.put(role, increase);
                            } else {
                                // If the mandatory role has not been selected, set it to 1
                                roleMap.put(role, 1);
                            }
                        }
                    }

                    // The mandated-official rule applies to every business type and runs first; a
                    // failure here suppresses all later messages through proceed.
                    if (!roleMap.containsKey(OwnerRoleType.A_MANDATED_OFFICIAL.getText())) {
                        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Mandated official. Please correct.", Snackbar.LENGTH_LONG);
                        View snackBarView2 = snackbar.getView();
                        snackBarView2.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                        text.setTypeface(face);
                        snackbar.show();
                        proceed = false;
                    }

                    // For PTY_LTD the beneficial-owner, shareholder and director roles are checked
                    // in that order as an else-if chain, so only the first missing role is
                    // reported.
                    if (thisAccount.getBusinessType().equals(BusinessType.PTY_LTD)) {
                        // Wry though, this data come from phoenix. See if they exist...
                        if (proceed && !roleMap.containsKey(OwnerRoleType.A_BENEFICIAL.getText())) {
                            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Beneficial owner. Please correct.", Snackbar.LENGTH_LONG);
                            View snackBarView2 = snackbar.getView();
                            snackBarView2.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                            TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                            text.setTypeface(face);
                            snackbar.show();
                            proceed = false;
                        } else if (proceed && !roleMap.containsKey(OwnerRoleType.PTY_SHAREHOLDER.getText())) {
                            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Shareholder. Please correct.", Snackbar.LENGTH_LONG);
                            View snackBarView2 = snackbar.getView();
                            snackBarView2.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                            TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                            text.setTypeface(face);
                            snackbar.show();
                            proceed = false;
                        } else if (proceed && !roleMap.containsKey(OwnerRoleType.PTY_DIRECTOR.getText())) {
                            // Must be director
                            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Director. Please correct.", Snackbar.LENGTH_LONG);
                            View snackBarView2 = snackbar.getView();
                            snackBarView2.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                            TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                            text.setTypeface(face);
                            snackbar.show();
                            proceed = false;
                        }
                    } else if (thisAccount.getBusinessType().equals(BusinessType.CC_CLOSED_CORPORATION)) {
                        // Wry though, this data come from phoenix. See if they exist...
                        if (proceed && !roleMap.containsKey(OwnerRoleType.CC_MEMBER.getText())) {
                            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Member. Please correct.", Snackbar.LENGTH_LONG);
                            View snackBarView2 = snackbar.getView();
                            snackBarView2.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                            TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                            text.setTypeface(face);
                            snackbar.show();
                            proceed = false;
                        }
                    }

                    // Validate - A > B > C
                    levelAAmount = findViewById(R.id.levelA_intput);
                    levelBAmount = findViewById(R.id.levelB_intput);
                    levelCAmount = findViewById(R.id.levelC_intput);
                    BigDecimal levelA = null, levelB = null, levelC = null;

                    // When any field is empty only one pair is compared, picked in the order A and
                    // B, then B and C, then A and C. With A=5000, B empty and C=1000 the third
                    // pair is used and passes because 5000 > 1000. With one or no field filled
                    // nothing is compared.
                    if (levelAAmount.getText().toString().isEmpty() || levelBAmount.getText().toString().isEmpty() || levelCAmount.getText().toString().isEmpty()) {
                        if (!levelAAmount.getText().toString().isEmpty() && !levelBAmount.getText().toString().isEmpty()) {
                            // Parsing goes through double, so 1000.50 becomes the BigDecimal
                            // 1000.5; compareTo ignores scale, so 1000 and 1000.0 count as equal.
                            levelA = BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString()));
                            levelB = BigDecimal.valueOf(Double.parseDouble(levelBAmount.getText().toString()));
                            // compareTo <= 0 rejects equal amounts as well: A=1000 and B=1000 give
                            // 0, so A is flagged, the keyboard hidden and the field scrolled into
                            // view.
                            if (proceed && levelA.compareTo(levelB) <= 0) {
                                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                                levelAAmount.setError("Amount must be greater than the level below");
                                levelAAmount.requestFocus();
                                scrollView.scrollTo(0, levelAAmount.getTop());
                                proceed = false;
                            }
                        } else if (!levelBAmount.getText().toString().isEmpty() && !levelCAmount.getText().toString().isEmpty()) {
                            levelB = BigDecimal.valueOf(Double.parseDouble(levelBAmount.getText().toString()));
                            levelC = BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString()));
                            if (proceed && levelB.compareTo(levelC) <= 0) {
                                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                                levelBAmount.setError("Amount must be greater than the level below");
                                levelBAmount.requestFocus();
                                scrollView.scrollTo(0, levelBAmount.getTop());
                                proceed = false;
                            }
                        } else if (!levelAAmount.getText().toString().isEmpty() && !levelCAmount.getText().toString().isEmpty()) {
                            levelA = BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString()));
                            levelC = BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString()));
                            if (proceed && levelA.compareTo(levelC) <= 0) {
                                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                                levelAAmount.setError("Amount must be greater than the level below");
                                levelAAmount.requestFocus();
                                scrollView.scrollTo(0, levelAAmount.getTop());
                                proceed = false;
                            }
                        }
                    } else {
                        // All three fields are filled: A must exceed B, then B must exceed C. With
                        // A=500, B=800 and C=100 only A is flagged, because proceed is already
                        // false when B is checked.
                        levelA = BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString()));
                        levelB = BigDecimal.valueOf(Double.parseDouble(levelBAmount.getText().toString()));
                        levelC = BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString()));

                        if (proceed && levelA.compareTo(levelB) <= 0) {
                            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                            levelAAmount.setError("Amount must be greater than the level below");
                            levelAAmount.requestFocus();
                            scrollView.scrollTo(0, levelAAmount.getTop());
                            proceed = false;
                        }
                        if (proceed && levelB.compareTo(levelC) <= 0) {
                            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                            levelBAmount.setError("Amount must be greater than the level below");
                            levelBAmount.requestFocus();
                            scrollView.scrollTo(0, levelBAmount.getTop());
                            proceed = false;
                        }
                    }

                    // Moves to the confirm screen: currentFragment and the Confirm label are set
                    // so the next click and back press take the confirm branches, and the scroll
                    // hint is hidden.
                    if (proceed) {
                        currentFragment = R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou;
                        Bundle args = new Bundle();
                        // The confirm fragment gets the static businessType from the owner load
                        // and the serializable account.
                        args.putSerializable("businessType", businessType);
                        args.putSerializable("account", thisAccount);
                        confirmOwnerMandatesChanges = FragmentOwnersMandatesStaffChangesConfirm.create(args);
                        toolbarSubmit.setText("Confirm");
                        OwnersMandatesStaffActivity.loadFragment(confirmOwnerMandatesChanges);
                        findViewById(R.id.arrow).setVisibility(View.GONE);
                        findViewById(R.id.arrow_text).setVisibility(View.GONE);
                        for (int i = 0; i < zRequest.getBusinessOwners().size(); i++) {
                            Log.w(TAG, "Owner status: " + zRequest.getBusinessOwners().get(i).getName() + ": " + zRequest.getBusinessOwners().get(i).getStatus());
                        }
                    }
                } else if (toolbarSubmit.getText().equals("Confirm")) {
                    // Fresh requests are built from zRequest on every Confirm, so pressing Confirm
                    // again after a failed send rebuilds them from the current edits.
                    Log.e(TAG, "Need to do go to update here...");

                    requestO = new OwnerUpdateRequest();
                    requestS = new SupportStaffUpdateRequest();
                    requestA = new AuthoriserUpdateRequest();

                    // Owners whose getUpdateOrAdd is "Delete" are left out, so the list sent holds
                    // only the owners to keep; getUpdateOrAdd must be non-null for every owner
                    // because equals is called on it.
                    requestO.setOwners(new ArrayList<>());

                    for (TypeOfOwnerRoleAndStatus owner : zRequest.getBusinessOwners()) {
                        if (!owner.getUpdateOrAdd().equals("Delete")) {
                            OwnerRoleAndStatus temp = new OwnerRoleAndStatus();
                            // Each owner is sent under the account's customer id rather than any
                            // id held on the owner entry.
                            temp.setCustomerId(BigInteger.valueOf(thisAccount.getCustomerid()));
                            temp.setImage(owner.getImage());
                            temp.setId(owner.getId());
                            temp.setUserId(owner.getUserId());
                            temp.setPreferredName(owner.getPreferredName());
                            temp.setName(owner.getName());
                            temp.setSurname(owner.getSurname());
                            temp.setPreferredName(owner.getPreferredName());
                            temp.setDateOfBirth(owner.getDateOfBirth());
                            temp.setForeigner(owner.isForeigner());
                            temp.setFudiciary(owner.isFudiciary());
                            temp.setFudiciaryType(owner.getFudiciaryType());
                            // A missing nationality defaults to "South Africa" on the zRequest
                            // entry itself before it is copied, so the edit data keeps the default
                            // too.
                            if (owner.getNationality() == null) {
                                owner.setNationality("South Africa");
                            }
                            temp.setNationality(owner.getNationality());
                            temp.setIdOrPassportNumber(owner.getIdOrPassportNumber());
                            temp.setOrigin(owner.getOrigin());
                            temp.setPhoneCountryCode(owner.getPhoneCountryCode());
                            temp.setPhoneNumber(owner.getPhoneNumber());
                            temp.setRoles(owner.getRoles());
                            temp.setMandatedOffical(owner.getMandatedOffical());
                            temp.setUserCustomerId(owner.getUserCustomerId());
                            temp.setStatus(owner.getStatus());
                            Log.e(TAG, owner.getPreferredName() + ", " + owner.getRoles());
                            requestO.getOwners().add(temp);
                        }
                    }

                    requestS.setSupportStaffList(new ArrayList<>());

                    for (TypeOfAccountStaffAndStatus staff : zRequest.getSupportStaffs()) {

                        // A null staff id is set to 0 on the zRequest entry before copying, so
                        // every staff member sent carries a numeric id.
                        if (staff.getId() == null) {
                            staff.setId(0L);
                        }

                        AccountStaffAndStatus temp = new AccountStaffAndStatus();
                        temp.setCustomerId(staff.getCustomerId());
                        temp.setId(staff.getId());
                        temp.setName(staff.getName());
                        temp.setPhoneCountryCode(staff.getPhoneCountryCode());
                        temp.setPhoneNumber(staff.getPhoneNumber());
                        temp.setStatus(staff.getStatus());
                        temp.setStaffType(staff.getStaffType());
                        // Invited staff are sent without an image; the entry in zRequest keeps its own.
                        temp.setImage(staff.getStatus().equals("Invited") ? null : staff.getImage());
                        requestS.getSupportStaffList().add(temp);
                    }

                    requestA.setAuthorisers(new ArrayList<>());

                    // Authorisers are copied field by field here; their customer id and missing
                    // names are filled in just before the authoriser step is sent.
                    for (TypeOfAuthoriser auth : zRequest.getAuthorisers()) {
                        Authoriser temp = new Authoriser();
                        temp.setId(auth.getId());
                        temp.setCustomerId(auth.getCustomerId());
                        temp.setOrigin(auth.getOrigin());
                        temp.setPreferredName(auth.getPreferredName());
                        temp.setName(auth.getName());
                        temp.setSurname(auth.getSurname());
                        temp.setPhoneNumber(auth.getPhoneNumber());
                        temp.setPhoneCountryCode(auth.getPhoneCountryCode());
                        temp.setParameters(auth.getParameters());
                        temp.setAuthAmount(auth.getAuthAmount());
                        temp.setStatus(auth.getStatus());
                        requestA.getAuthorisers().add(temp);
                    }

                    // Three gates run before anything is sent, in this order: the profile's
                    // isSafeMode flag, the account's mandated-official flag, and the count of
                    // outstanding tasks. Each failing gate only shows a snackbar at the top; the
                    // requests stay built in the fields but nothing is sent.
                    if (((BZApplication) getApplicationContext()).getCustomerProfile().isSafeMode()) {
                        String blurp = getResources().getString(R.string.safemode_blurp);
                        final Snackbar snackbar = Snackbar.make(scrollView, blurp, Snackbar.LENGTH_LONG);
                        View snackBarView2 = snackbar.getView();
                        snackBarView2.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        // The snackbar view's layout params are cast to
                        // CoordinatorLayout.LayoutParams, so the anchor view must sit inside a
                        // CoordinatorLayout; gravity TOP with small margins moves the bar to the
                        // top of the screen.
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView2.getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        snackBarView2.setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                        text.setTypeface(face);
                        snackbar.show();
                    } else {
                        if (!thisAccount.isMandatedOfficial()) {
                            String blurp = getResources().getString(R.string.mandatedofficial_blurp);
                            final Snackbar snackbar = Snackbar.make(toolbarSubmit, blurp, Snackbar.LENGTH_LONG);
                            View snackBarView2 = snackbar.getView();
                            snackBarView2.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView2.getLayoutParams();
                            params.gravity = Gravity.TOP;
                            params.setMargins(10, 10, 10, 0);
                            snackBarView2.setLayoutParams(params);
                            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                            TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                            Typeface face = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                            text.setTypeface(face);
                            snackbar.show();

                        } else {
                            // If no outstanding authchains, we're good.
                            if (thisAccount.getTaskCount() == 0) {
                                findViewById(R.id.arrow).setVisibility(View.GONE);
                                findViewById(R.id.arrow_text).setVisibility(View.GONE);
                                // To process the requests and transactions
                                mask.setVisibility(View.VISIBLE);
                                // The chain starts with staff; the owner and authoriser steps are
                                // started from UpdateOfficials.onPostExecute after each success.
                                new UpdateOfficials(thisActivity).execute(requestS, MODE_STAFF);
                            } else {
                                String blurp = getResources().getString(R.string.authchain_outstanding_auths);
                                final Snackbar snackbar = Snackbar.make(toolbarSubmit, blurp, Snackbar.LENGTH_LONG);
                                View snackBarView2 = snackbar.getView();
                                snackBarView2.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView2.getLayoutParams();
                                params.gravity = Gravity.TOP;
                                params.setMargins(10, 10, 10, 0);
                                snackBarView2.setLayoutParams(params);
                                snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                                TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                                Typeface face = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                                text.setTypeface(face);
                                snackbar.show();
                            }
                        }
                    }
                }
            }
        }
    }

    // For pulling the data
    private class GetOfficials extends BackgroundTask {

        /**
         * Base URL chosen in the constructor, with the mode's path appended in startInBackground;
         * running one instance a second time would append a second path.
         */
        private String url;
        /**
         * Assigned in startInBackground and read in onPostExecute to choose the response class and
         * branch, so onPostExecute depends on startInBackground having run on the same instance.
         */
        private int mode;
        /**
         * One request shape serves all three modes; it carries device info, the logged-in user id
         * and the account id.
         */
        private GenericAccountRequest request = new GenericAccountRequest();

        /**
         * Builds the request and resolves the base URL when the task is created. The stored
         * MAIN_URL, or the default base string, is matched by substring against four markers and
         * replaced by the matching base URL; if none matches, the stored value is used as the
         * base.
         */
        GetOfficials(Context context) {
            super(context);

            this.request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            this.request.setUserId(AccountsActivity.loggedInUser.getUserID());
            this.request.setAccountId(thisAccount.getAccountid());

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(OwnersMandatesStaffActivity.this.getApplicationContext());
            this.url = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));

            // The base phoenix url, with format protocol://hostname:port//
            if (url.contains("dev02.")) {
                this.url = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                this.url = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                this.url = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                this.url = context.getResources().getString(R.string.service_phoenix_intURL);
            }
        }

        @Override
        protected Object startInBackground(final Object... objects) {
            final StringBuilder response = new StringBuilder();
            // The first argument is the mode, parsed from its string form: execute(MODE_STAFF)
            // passes 2, whose toString "2" parses back to 2.
            mode = Integer.parseInt(objects[0].toString());
            if (mode == MODE_OWNER) {
                this.url += getResources().getString(R.string.url_phoenix_business_request_owners);
            }
            else if (mode == MODE_AUTHORISER) {
                url += getResources().getString(R.string.url_phoenix_business_request_authorisers);
            }
            else if (mode == MODE_STAFF) {
                url += getResources().getString(R.string.url_phoenix_business_request_supportstaff);
            }
            
            Log.d(TAG, "Connect to: " + this.url);
            
            InputStreamReader inputStreamReader;
            String jsonString;
            Gson gson = GsonHelper.customGson;
            jsonString = gson.toJson(this.request);

            Log.i(TAG, "Submitting: " + jsonString);
            HttpsURLConnection httpsURLConnection = null;
            try {

                URL url = new URL(this.url);

                httpsURLConnection = (HttpsURLConnection) url.openConnection();

                httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpsURLConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                httpsURLConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                httpsURLConnection.setRequestProperty("X-Environment", "android");

                // Delegates to the platform's default hostname verifier and logs its verdict; the
                // value returned is the default verifier's own result.
                httpsURLConnection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });

                httpsURLConnection.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length is the UTF-8 byte count, not the character count: a name
                // containing "é" adds two bytes for that one character.
                final byte[] outputInBytes = jsonString.getBytes(StandardCharsets.UTF_8);
                int length = outputInBytes.length;

                httpsURLConnection.setRequestMethod("POST");

                httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(length));

                // The bearer token comes from the static access token on AccountsActivity as it
                // stands when the request is sent.
                httpsURLConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                // Connect and read each time out after 15 seconds; a timeout surfaces as
                // SocketTimeoutException and is caught below.
                httpsURLConnection.setConnectTimeout(15000);
                httpsURLConnection.setReadTimeout(15000);
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                // Send request
                httpsURLConnection.connect();

                final DataOutputStream os = new DataOutputStream(httpsURLConnection.getOutputStream());
                os.write(outputInBytes);
                os.flush();
                // Reading the status code completes the request; only 200 is treated as a body to
                // parse, every other status becomes a synthetic error.
                int responseCode = httpsURLConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    // The body is decompressed only when the server reports gzip content encoding;
                    // otherwise the stream is read as it is.
                    if ("gzip".equals(httpsURLConnection.getContentEncoding())) {
                        inputStreamReader = new InputStreamReader(new GZIPInputStream(httpsURLConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        inputStreamReader = new InputStreamReader(httpsURLConnection.getInputStream());
                    }

                    // Reads one character at a time until the end of the stream, building the
                    // whole JSON body in the response builder.
                    int ch;
                    while ((ch = inputStreamReader.read()) != -1) {
                        response.append((char) ch);
                    }
                    inputStreamReader.close();
                } else {
                    // Non-200 statuses become a response object of the mode's query type: 502 is
                    // tagged BAD_GATEWAY and anything else NETWORK_ERROR, with the message
                    // "[status] reason", for example "[500] Internal Server Error".
                    if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                        if (mode == MODE_OWNER) {
                            OwnerQueryResponse error = new OwnerQueryResponse(); // As there isn't a generic response. Just use one from the each state (or other)
                            error.setErrorCode(ErrorCode.BAD_GATEWAY);
                            error.setErrorCodeMessage(String.format("[%s] %s", httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
                            response.append(gson.toJson(error));
                        } else if (mode == MODE_AUTHORISER) {
                            AuthoriserQueryResponse error = new AuthoriserQueryResponse(); // As there isn't a generic response. Just use one from the each state (or other)
                            error.setErrorCode(ErrorCode.BAD_GATEWAY);
                            error.setErrorCodeMessage(String.format("[%s] %s", httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
                            response.append(gson.toJson(error));
                        } else if (mode == MODE_STAFF) {
                            SupportStaffQueryResponse error = new SupportStaffQueryResponse(); // As there isn't a generic response. Just use one from the each state (or other)
                            error.setErrorCode(ErrorCode.BAD_GATEWAY);
                            error.setErrorCodeMessage(String.format("[%s] %s", httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
                            response.append(gson.toJson(error));
                        }
                    } else {
                        if (mode == MODE_OWNER) {
                            OwnerQueryResponse error = new OwnerQueryResponse(); // As there isn't a generic response. Just use one from the each state (or other)
                            error.setErrorCode(ErrorCode.NETWORK_ERROR);
                            error.setErrorCodeMessage(String.format("[%s] %s", httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
                            response.append(gson.toJson(error));
                        } else if (mode == MODE_AUTHORISER) {
                            AuthoriserQueryResponse error = new AuthoriserQueryResponse(); // As there isn't a generic response. Just use one from the each state (or other)
                            error.setErrorCode(ErrorCode.NETWORK_ERROR);
                            error.setErrorCodeMessage(String.format("[%s] %s", httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
                            response.append(gson.toJson(error));
                        } else if (mode == MODE_STAFF) {
                            SupportStaffQueryResponse error = new SupportStaffQueryResponse(); // As there isn't a generic response. Just use one from the each state (or other)
                            error.setErrorCode(ErrorCode.NETWORK_ERROR);
                            error.setErrorCodeMessage(String.format("[%s] %s", httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
                            response.append(gson.toJson(error));
                        }
                    }
                }
                httpsURLConnection.disconnect();
            } catch (SocketTimeoutException e) {
                if (mode == MODE_OWNER) {
                    final OwnerQueryResponse error = new OwnerQueryResponse(); // As there isn't a generic response. Just use one from the each state (or other)
                    error.setErrorCode(ErrorCode.TIMED_OUT);
                    error.setErrorCodeMessage(String.format("[%s] %s", 707, e.getLocalizedMessage()));
                    response.append(gson.toJson(error));
                } else if (mode == MODE_AUTHORISER) {
                    final AuthoriserQueryResponse error = new AuthoriserQueryResponse();
                    error.setErrorCode(ErrorCode.TIMED_OUT);
                    error.setErrorCodeMessage(String.format("[%s] %s", 712, e.getLocalizedMessage()));
                    response.append(gson.toJson(error));
                } else if (mode == MODE_STAFF) {
                    final SupportStaffQueryResponse error = new SupportStaffQueryResponse();
                    error.setErrorCode(ErrorCode.TIMED_OUT);
                    error.setErrorCodeMessage(String.format("[%s] %s", 717, e.getLocalizedMessage()));
                    response.append(gson.toJson(error));
                }
            } catch (IOException e) {
                if (mode == MODE_OWNER) {
                    final OwnerQueryResponse error = new OwnerQueryResponse(); // As there isn't a generic response. Just use one from the each state (or other)
                    error.setErrorCode(ErrorCode.IO_ERROR);
                    error.setErrorCodeMessage(String.format("[%s] %s", 724, e.getLocalizedMessage()));
                    response.append(gson.toJson(error));
                } else if (mode == MODE_AUTHORISER) {
                    final AuthoriserQueryResponse error = new AuthoriserQueryResponse();
                    error.setErrorCode(ErrorCode.IO_ERROR);
                    error.setErrorCodeMessage(String.format("[%s] %s", 729, e.getLocalizedMessage()));
                    response.append(gson.toJson(error));
                } else if (mode == MODE_STAFF) {
                    final SupportStaffQueryResponse error = new SupportStaffQueryResponse();
                    error.setErrorCode(ErrorCode.IO_ERROR);
                    error.setErrorCodeMessage(String.format("[%s] %s", 734, e.getLocalizedMessage()));
                    response.append(gson.toJson(error));
                }
            }
            // The builder holds either the server's JSON or a serialized error of the same
            // response type, so parsing by mode always finds the error code field.
            return response;
        }

        /**
         * Deserializes by mode and, on SUCCESS, maps the DTOs into the local Type* wrappers,
         * stores them in zRequest and sets that mode's loaded flag. Each branch then creates and
         * loads the edit fragment if the other two flags are already set, so the load that
         * completes the set is the one that does it.
         */
        @Override
        protected void onPostExecute(final Object result) {
        
            final String jsonResponse = result.toString();
            Gson gson = GsonHelper.customGson;

            if (mode == MODE_OWNER) {
                // Get the owners
                final OwnerQueryResponse response = gson.fromJson(jsonResponse, OwnerQueryResponse.class);

                Log.e("OWNER", jsonResponse);

                // Only the owner branch shows a dialog on error; a failed staff or authoriser load
                // leaves its flag false without a message, and the edit fragment is then not
                // created.
                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    // Set the business type for all dependent data.
                    businessType = response.getBusinessType();
                    thisAccount.setBusinessType(businessType);

                    List<OwnerRoleAndStatus> ownersList = response.getOwners();
                    owners = new ArrayList<>();
                    for (OwnerRoleAndStatus owner : ownersList) {
                        TypeOfOwnerRoleAndStatus temp = new TypeOfOwnerRoleAndStatus();
                        temp.setBusinessType(businessType);
                        temp.setMandatedOffical(owner.getMandatedOffical());
                        temp.setRoles(owner.getRoles());
                        temp.setPreferredName(owner.getPreferredName());
                        temp.setName(owner.getName());
                        temp.setSurname(owner.getSurname());
                        temp.setPhoneCountryCode(owner.getPhoneCountryCode());
                        temp.setPhoneNumber(owner.getPhoneNumber());
                        // Every owner takes the account's customer id rather than any customer id
                        // sent by the server.
                        temp.setCustomerId(BigInteger.valueOf(thisAccount.getCustomerid()));
                        temp.setId(owner.getId());
                        temp.setImage(owner.getImage());
                        temp.setOrigin(owner.getOrigin());
                        temp.setStatus(owner.getStatus());
                        temp.setUserCustomerId(owner.getUserCustomerId());
                        temp.setUserId(owner.getUserId());
                        temp.setFudiciary(owner.isFudiciary());
                        temp.setNationality(owner.getNationality());
                        temp.setFudiciaryType(owner.getFudiciaryType());
                        temp.setValidIDNumber(owner.isValidIDNumber());
                        temp.setIdOrPassportNumber(owner.getIdOrPassportNumber());
                        temp.setForeigner(owner.isForeigner());
                        temp.setDateOfBirth(owner.getDateOfBirth());
                        owners.add(temp);
                    }
                    zRequest.setBusinessOwners(owners);

                    ownersLoaded = true;
                    if (authsLoaded && staffLoaded) {
                        // The edit fragment gets the business type and the account id; the same
                        // block appears in all three branches so whichever load finishes last
                        // creates it.
                        Bundle args = new Bundle();
                        Log.w(TAG, "BusinessType: " + thisAccount.getBusinessType());
                        args.putSerializable("businessType", thisAccount.getBusinessType());
                        args.putLong("profileAccount", thisAccount.getAccountid());
                        Log.w(TAG, "Setting profileAccount on 791: " + thisAccount.getAccountid());
                        editBusinessFragment = AddBusinessAccountFragment5.create(args);
                        findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_text).setVisibility(View.VISIBLE);
                        loadFragment(editBusinessFragment);
                    }
                } else {
                    // Show error
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                    builder.setCancelable(true).setMessage(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage())).setTitle("Error!")
                            .setIcon(R.drawable.ic_exclamation_amber)
                            .setNeutralButton("OK", (dialog, which) -> dialog.dismiss());
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else if (mode == MODE_STAFF) {
                // Get the support staff
                final SupportStaffQueryResponse response = gson.fromJson(jsonResponse, SupportStaffQueryResponse.class);

                Log.e("STAFF", jsonResponse);
                Log.w("STAFF", gson.toJson(response));

                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    Log.w(TAG, "::::INSIDE SUCCESS::::::");
                    OwnersMandatesStaffActivity.this.supportStaff = new ArrayList<>();
                    final List<AccountStaffAndStatus> staffList = response.getSupportStaffList();
                    Log.w(TAG, "::::OTHER SIDE 1::::::");
                    for (AccountStaffAndStatus staffy : staffList) {
                        TypeOfAccountStaffAndStatus staff = new TypeOfAccountStaffAndStatus();
                        // Any business type other than PTY_LTD, CC_CLOSED_CORPORATION or
                        // SOLE_OWNER, including null when the owner load has not set one yet, maps
                        // to NOT_USED.
                        staff.setBusinessType(businessType == BusinessType.PTY_LTD ? BusinessType.PTY_LTD :
                                businessType == BusinessType.CC_CLOSED_CORPORATION ? BusinessType.CC_CLOSED_CORPORATION :
                                        businessType == BusinessType.SOLE_OWNER ? BusinessType.SOLE_OWNER : BusinessType.NOT_USED);
                        staff.setStaffType(staffy.getStaffType());
                        staff.setPhoneNumber(staffy.getPhoneNumber());
                        staff.setPhoneCountryCode(staffy.getPhoneCountryCode());
                        staff.setName(staffy.getName());
                        // A missing image becomes a placeholder Image with empty bytes and the id
                        // "defaultPerson"; the same Image object is set as both the staff image
                        // and the image.
                        Image img = new Image();
                        if (staffy.getImage() != null) {
                            img.setFace(staffy.getImage().isFace());
                            img.setImageBytes(staffy.getImage().getImageBytes());
                            img.setImageId(staffy.getImage().getImageId());
                        } else {
                            img.setImageBytes(new byte[0]);
                            img.setImageId("defaultPerson");
                        }
                        staff.setStaffImage(img);
                        staff.setCustomerId(staffy.getCustomerId());
                        staff.setId(staffy.getId());
                        staff.setImage(img);
                        staff.setStatus(staffy.getStatus());
                        OwnersMandatesStaffActivity.this.supportStaff.add(staff);
                    }
                    relationshipBankerRoles = response.getAvailableStaffRoleTypes();
                    Log.w(TAG, "Roles inside OWNERS " + response.getAvailableStaffRoleTypes());
                    // Sorts the role names in natural string order, so ["Teller", "Banker"]
                    // becomes ["Banker", "Teller"].
                    Collections.sort(relationshipBankerRoles, (o1, o2) -> o1.compareTo(o2));
                    zRequest.setSupportStaffs(supportStaff);

                    staffLoaded = true;
                    if (authsLoaded && ownersLoaded) {
                        Bundle args = new Bundle();
                        Log.w(TAG, "BusinessType: " + thisAccount.getBusinessType());
                        args.putSerializable("businessType", thisAccount.getBusinessType());
                        Log.w(TAG, "Setting profileAccount on 851: " + thisAccount.getAccountid());
                        args.putLong("profileAccount", thisAccount.getAccountid());
                        editBusinessFragment = AddBusinessAccountFragment5.create(args);
                        findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_text).setVisibility(View.VISIBLE);
                        loadFragment(editBusinessFragment);
                    }
                }
            } else if (mode == MODE_AUTHORISER) {
                // Get the authorisers
                final AuthoriserQueryResponse response = gson.fromJson(jsonResponse, AuthoriserQueryResponse.class);
                Log.e("AUTHORISER", jsonResponse);
                // On success each authoriser starts unselected and takes the current static
                // businessType; a failed load leaves authsLoaded false without any message.
                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    List<Authoriser> authsList = response.getAuthorisers();
                    authorisers = new ArrayList<>();
                    Map<BigDecimal, String> thresholdListMap = new TreeMap<>();
                    for (Authoriser auth : authsList) {
                        TypeOfAuthoriser typeOfAuth = new TypeOfAuthoriser();
                        typeOfAuth.setId(auth.getId());
                        typeOfAuth.setOrigin(auth.getOrigin());
                        typeOfAuth.setStatus(auth.getStatus());
                        typeOfAuth.setCustomerId(auth.getCustomerId());
                        typeOfAuth.setSelected(false);
                        typeOfAuth.setName(auth.getName());
                        // Fall back to the name when no preferred name is given
                        if (auth.getName() != null && !auth.getName().isEmpty() && (auth.getPreferredName() == null || auth.getPreferredName().isEmpty())) {
                            typeOfAuth.setPreferredName(auth.getName());
                        } else {
                            typeOfAuth.setPreferredName(auth.getPreferredName());
                        }
                        typeOfAuth.setAuthAmount(auth.getAuthAmount());
                        typeOfAuth.setPhoneCountryCode(auth.getPhoneCountryCode());
                        typeOfAuth.setPhoneNumber(auth.getPhoneNumber());
                        typeOfAuth.setSurname(auth.getSurname());
                        typeOfAuth.setImage(auth.getImage());
                        typeOfAuth.setBusinessType(businessType);
                        typeOfAuth.setParameters(auth.getParameters());
                        authorisers.add(typeOfAuth);

                        thresholdListMap.put(typeOfAuth.getAuthAmount(), "");
                    }
                    zRequest.setAuthorisers(authorisers);
                    authsLoaded = true;
                    if (staffLoaded && ownersLoaded) {
                        Bundle args = new Bundle();
                        Log.w(TAG, "BusinessType: " + thisAccount.getBusinessType());
                        args.putSerializable("businessType", thisAccount.getBusinessType());
                        Log.w(TAG, "Setting profileAccount on 895: " + thisAccount.getAccountid());
                        args.putLong("profileAccount", thisAccount.getAccountid());
                        editBusinessFragment = AddBusinessAccountFragment5.create(args);
                        findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_text).setVisibility(View.VISIBLE);
                        loadFragment(editBusinessFragment);
                    }
                }
            }
        }
    }

    // Background task for pushing the staff, owner and authoriser updates in turn
    private class UpdateOfficials extends BackgroundTask {
        /**
         * Kept so each step can construct the next UpdateOfficials with the same context and show
         * snackbars in onPostExecute.
         */
        private Context context;
        private GenericAccountRequest request;
        GZIPOutputStream gzipOS = null;
        /**
         * Per-instance buffer for the request bytes; each step is a new task, so the buffer starts
         * empty for every request.
         */
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        /**
         * Set from the request's class in startInBackground and read by onPostExecute to decide
         * how to parse the reply and which step follows.
         */
        private int mode;

        UpdateOfficials(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        protected Object startInBackground(final Object... objects) {
            final StringBuilder response = new StringBuilder();
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(OwnersMandatesStaffActivity.this.getApplicationContext());
            String url, jsonString;

            Log.e(TAG, objects[0].getClass().getCanonicalName());

            // Base url
            url = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));

            // The base phoenix url, with format protocol://hostname:port//
            if (url.contains("dev02.")) {
                url = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                url = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                url = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                url = context.getResources().getString(R.string.service_phoenix_intURL);
            }

            // The first argument's class decides both endpoint and mode by canonical name: passing
            // requestS gives the support-staff update path and MODE_STAFF. The second execute
            // argument is not read here.
            if (Objects.equals(objects[0].getClass().getCanonicalName(), "za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateRequest")) {
                url += getResources().getString(R.string.url_phoenix_business_update_owners);
                request = (OwnerUpdateRequest) objects[0];
                mode = MODE_OWNER;
            } else if (Objects.equals(objects[0].getClass().getCanonicalName(), "za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest")) {
                url += getResources().getString(R.string.url_phoenix_business_update_authorisers);
                request = (AuthoriserUpdateRequest) objects[0];
                mode = MODE_AUTHORISER;
            } else if (Objects.equals(objects[0].getClass().getCanonicalName(), "za.co.torbeto.phoenix.common.global.business.dto.SupportStaffUpdateRequest")) {
                url += getResources().getString(R.string.url_phoenix_business_update_supportstaff);
                request = (SupportStaffUpdateRequest) objects[0];
                mode = MODE_STAFF;
            }

            Log.w(TAG, "Connecting to " + url);
            InputStreamReader inputStreamReader = null;
            StandardResponse error = new StandardResponse();

            Gson gson = GsonHelper.customGson;
            // Ids are stamped just before serializing and overwrite whatever the request already
            // held.
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            request.setAccountId(thisAccount.getAccountid());
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            jsonString = gson.toJson(request);

            System.out.println();
            System.out.println(jsonString);

            HttpsURLConnection httpsURLConnection = null;
            try {
                // An empty JSON string sends nothing and returns an empty builder.
                if (jsonString.length() > 0) {
                    // The JSON is trimmed before encoding, and the length sent as Content-Length
                    // is taken from these same bytes.
                    byte[] inBytes = jsonString.trim().getBytes(StandardCharsets.UTF_8);
                    for (byte inByte : inBytes) {
                        byteArrayOS.write(inByte);
                    }

                    byte[] outputInBytes = byteArrayOS.toByteArray();

                    int length = outputInBytes.length;

                    URL obj = new URL(url);
                    httpsURLConnection = (HttpsURLConnection) obj.openConnection();
                    httpsURLConnection.setInstanceFollowRedirects(true);

                    httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    httpsURLConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                    httpsURLConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                    httpsURLConnection.setRequestProperty("X-Environment", "android");

                    httpsURLConnection.setHostnameVerifier((hostname, session) -> {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                        return hv.verify(hostname, session);
                    });

                    httpsURLConnection.setRequestProperty("Content-Encoding", "gzip");

                    httpsURLConnection.setRequestMethod("POST");

                    httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(length));
                    httpsURLConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                    httpsURLConnection.setConnectTimeout(15000);
                    httpsURLConnection.setReadTimeout(15000);
                    httpsURLConnection.setUseCaches(false);
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(true);

                    // Send request
                    httpsURLConnection.connect();

                    // Writes exactly the bytes the length was computed from, then closes the
                    // stream before asking for the response code.
                    final DataOutputStream os = new DataOutputStream(httpsURLConnection.getOutputStream());
                    os.write(byteArrayOS.toByteArray());
                    os.flush();
                    os.close();

                    int responseCode = httpsURLConnection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {

                        if ("gzip".equals(httpsURLConnection.getContentEncoding())) {
                            inputStreamReader = new InputStreamReader(new GZIPInputStream(httpsURLConnection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        } else {
                            System.out.println("Reading not zipped data...");
                            inputStreamReader = new InputStreamReader(httpsURLConnection.getInputStream());
                        }

                        int ch;
                        while ((ch = inputStreamReader.read()) != -1) {
                            System.out.print((char) ch);
                            response.append((char) ch);
                        }
                        inputStreamReader.close();
                    } else {
                        error.setErrorCode(ErrorCode.NETWORK_ERROR);
                        error.setErrorCodeMessage(String.format("[%s] %s", httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));
                        response.append(gson.toJson(error));
                    }
                }
            } catch (Exception e) {
                error.setErrorCode(ErrorCode.NETWORK_ERROR);
                error.setErrorCodeMessage(String.format("[%s] %s", 921, e.getLocalizedMessage()));
                response.append(gson.toJson(error));
            } finally {
                if (gzipOS != null) {
                    try {
                        gzipOS.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(final Object result) {
            Gson gson = GsonHelper.customGson;
            switch (mode) {
                case MODE_OWNER:{
                    Log.e("OWNERS", result.toString());
                    StandardResponse response = gson.fromJson(result.toString(), OwnerUpdateResponse.class);
                    if (response.getErrorCode() != ErrorCode.SUCCESS.getCode() && response.getErrorCode() != ErrorCode.NO_CHANGES.getCode()) {
                        // Show error message
                        String errorBlurp = String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage());
                        final Snackbar snackbar = Snackbar.make(toolbarSubmit, errorBlurp, Snackbar.LENGTH_LONG);
                        View snackBarView2 = snackbar.getView();
                        snackBarView2.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimaryOrange));
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView2.getLayoutParams();
                        params.gravity = Gravity.CENTER;
                        params.setMargins(10, 10, 10, 0);
                        snackBarView2.setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
                        TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
                        text.setTypeface(face);
                        snackbar.show();
                        mask.setVisibility(View.GONE);
                    } else {
                        // Update the authorisers next

                        for (int i = 0; i < requestA.getAuthorisers().size(); i++) {
                            requestA.getAuthorisers().get(i).setCustomerId(thisAccount.getCustomerid());
                            if ((requestA.getAuthorisers().get(i).getName() == null || requestA.getAuthorisers().get(i).getName().isEmpty()) && requestA.getAuthorisers().get(i).getPreferredName() != null && !requestA.getAuthorisers().get(i).getPreferredName().isEmpty()) {
                                if (requestA.getAuthorisers().get(i).getPreferredName().contains(" ")) {
                                    String name = requestA.getAuthorisers().get(i).getPreferredName().substring(0, requestA.getAuthorisers().get(i).getPreferredName().indexOf(" ")).trim();
                                    requestA.getAuthorisers().get(i).setName(name);
                                } else {
                                    requestA.getAuthorisers().get(i).setName(requestA.getAuthorisers().get(i).getPreferredName().trim());
                                }
                            }
                        }

                        new UpdateOfficials(this.context).execute(requestA, MODE_AUTHORISER);
                    }
                }
                break;
                case MODE_STAFF: {
                    Log.e("STAFF", result.toString());
                    final StandardResponse response = gson.fromJson(result.toString(), SupportStaffQueryResponse.class);
                    if (response.getErrorCode() != ErrorCode.SUCCESS.ordinal() && response.getErrorCode() != ErrorCode.NO_CHANGES.ordinal()) {
                        // Show error message
                        String errorBlurp = String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage());
                        final Snackbar snackbar = Snackbar.make(toolbarSubmit, errorBlurp, Snackbar.LENGTH_LONG);
                        View snackBarView2 = snackbar.getView();
                        snackBarView2.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimaryOrange));
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView2.getLayoutParams();
                        params.gravity = Gravity.CENTER;
                        params.setMargins(10, 10, 10, 0);
                        snackBarView2.setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
                        TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
                        text.setTypeface(face);
                        snackbar.show();
                        mask.setVisibility(View.GONE);
                    } else {
                        // Update the owners next
                        new UpdateOfficials(this.context).execute(requestO, MODE_OWNER);
                    }
                }
                break;
                case MODE_AUTHORISER: {
                    Log.e("AUTHORISER", result.toString());
                    StandardResponse response = gson.fromJson(result.toString(), AuthoriserUpdateResponse.class);
                    if (response.getErrorCode() != ErrorCode.SUCCESS.ordinal() && response.getErrorCode() != ErrorCode.NO_CHANGES.ordinal()) {
                        // Show error message
                        String errorBlurp = String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage());
                        final Snackbar snackbar = Snackbar.make(toolbarSubmit, errorBlurp, Snackbar.LENGTH_LONG);
                        View snackBarView2 = snackbar.getView();
                        snackBarView2.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimaryOrange));
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView2.getLayoutParams();
                        params.gravity = Gravity.CENTER;
                        params.setMargins(10, 10, 10, 0);
                        snackBarView2.setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(this.context, R.color.colorWhite));
                        TextView text = snackBarView2.findViewById(R.id.snackbar_text);
                        Typeface face = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
                        text.setTypeface(face);
                        snackbar.show();
                        mask.setVisibility(View.GONE);
                    } else {
                        // On final success the label becomes Finish and the home arrow is hidden;
                        // currentFragment is still the confirm layout, so a later back press or
                        // click takes the Finish branches. The status text view may be absent, so
                        // any failure setting it is ignored.
                        Log.w(TAG, "Update success!");
                        mask.setVisibility(View.GONE);
                        toolbarSubmit.setText("Finish");
                        getSupportActionBar().setDisplayShowHomeEnabled(false);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        try {
                            ((TextView) findViewById(R.id.status)).setText("Update success!");
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
                break;
            } // switch
        }
    }

}
