/*
 * Shows and edits the owners and authorisers of one business account, picked by the
 * "profileAccount" intent extra. onCreate finds that account in the customer profile, applies the
 * theme, fills the header, and starts two GetOfficials tasks that POST owner and authoriser
 * queries. Whichever task finishes second loads OwnersMandatesAddFragment. Both lists live in a
 * shared OwnersSaveModel, whose observers copy each newly saved list into the activity's fields.
 * The submit button's label and the static currentFragment layout id together act as the page
 * state: on the list page a tap checks the required owner roles and opens the confirm fragment,
 * and on "Confirm" UpdateOfficials sends the owners and, if that succeeds, the authorisers.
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.OwnersSaveModel;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateResponse;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Implements AddOwnerInterface by forwarding to the edit fragment, and View.OnClickListener for
 * the toolbar submit button. Much of its state is static, so loadFragment, backToFragment and both
 * background tasks work through the instance most recently created.
 */
public class OwnersMandatesActivity extends AppCompatActivity implements AddOwnerInterface, View.OnClickListener {
    /**
     * Set in onCreate to the newest instance. The static helpers use it to reach the support
     * fragment manager.
     */
    private static OwnersMandatesActivity thisActivity;
    /**
     * Public and static, so code outside this class can reach the button. Its label ("Finish",
     * "Update" or "Confirm") and its visibility form part of the page state that onBackPressed and
     * onClick test.
     */
    public static Button toolbarSubmit;
    private Toolbar toolbar;
    /**
     * Holds a layout id that names the current page. onResume, onBackPressed and onClick compare
     * it with the list layout and the confirm layout to decide what a tap or a back press does.
     */
    static private int currentFragment;
    private TextView entityName;
    private TextView accountName;
    private TextView accountBalance;
    private RelativeLayout mask;
    private Context context;
    private SharedPreferences sharedPreferences;
    private TileImageView entityImage;
    private OwnersMandatesConfirmFragment confirmOwnerMandatesChanges;
    private Intent thisIntent;
    private OwnersMandatesAddFragment editOwnersFragment;

    /**
     * Toolbar function button. onCreate gives it the tinted pairing icon and makes it visible.
     */
    ImageView addImage;
    private int colorToolbarIconTint;
    private int colorDropDownArrowTint;
    private int formIconColorTint, colorPlusTint;
    private int subToolbarBackground;
    private int toolbarBackground;
    /**
     * Account id taken from the intent extra, or 0 when the extra is absent. With 0 the lookup
     * loop is skipped.
     */
    private long profileAccount;
    /**
     * Replaced by the model observer whenever a new owner list is saved to the model, and also
     * assigned directly by GetOfficials. It holds whichever list was assigned last, and the
     * validation and UpdateOfficials read it.
     */
    private List<TypeOfOwnerRoleAndStatus> owners = new ArrayList<>();
    private List<TypeOfAuthoriser> authorisers = new ArrayList<>();
    /**
     * Shared view model scoped to this activity. It holds the owner and authoriser lists that the
     * observers below mirror into the fields.
     */
    private OwnersSaveModel model;
    private NestedScrollView scrollView;
    private SwipeRefreshLayout refreshLayout;

    private String TAG = "OWNERSMANDATES";
    /**
     * Mode values passed to GetOfficials.execute. UpdateOfficials uses the literals 0 and 1 for
     * the same owner and authoriser split.
     */
    private final int MODE_OWNER = 0;
    private final int MODE_AUTHORISER = 1;

    /**
     * Static copy of the selected account, built in onCreate. Both background tasks, the header
     * and the role validation in onClick read it.
     */
    private static ProfileAccount thisAccount;
    /**
     * Each load task sets its own flag and then checks the other, so whichever of the owner and
     * authoriser queries finishes second loads the edit fragment. These flags are static and are
     * cleared in onCreate.
     */
    private static boolean ownersLoaded = false;
    private static boolean authsLoaded = false;
    /**
     * Stored from a successful owner query and passed to the confirm fragment. onCreate does not
     * clear it, so it keeps the last stored value until another owner query succeeds.
     */
    private static BusinessType businessType;

    /**
     * Sets up in a fixed order: reset the static flags and page, seed and observe the model,
     * resolve the account, apply the theme before inflating the layout, fill the toolbar and
     * header, then start both queries. The header code reads thisAccount, so it relies on the
     * lookup having found a match.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        thisActivity=this;
        // Both flags are static, so a previous instance could have left them true. Clearing them
        // here lets only the second query to finish in this instance load the edit fragment.
        ownersLoaded = false;
        authsLoaded = false;
        currentFragment = R.layout.fragment_ownersmandatesauthorisers;

        thisIntent = getIntent();

        //Setup the shared data
        model = new ViewModelProvider(this).get(OwnersSaveModel.class);
        // Seeds both lists with empty lists before the observers attach, so the fields start from
        // the model's own values.
        model.saveOwners(new ArrayList<>());
        model.saveAuthorisers(new ArrayList<>());

        // Each observer swaps the activity field for the list the model now holds. Any later save
        // to the model therefore replaces what validation and the update task will read.
        Observer<List<TypeOfAuthoriser>> authObserver2 = new Observer<List<TypeOfAuthoriser>>() {
            @Override
            public void onChanged(List<TypeOfAuthoriser> newName) {
                authorisers = newName;
            }
        };

        Observer<List<TypeOfOwnerRoleAndStatus>> ownerObserver2 = new Observer<List<TypeOfOwnerRoleAndStatus>>() {
            @Override
            public void onChanged(List<TypeOfOwnerRoleAndStatus> newName) {
                owners = newName;
            }
        };


        // Observing with this activity as lifecycle owner means callbacks arrive only while the
        // activity is at least started, and they stop when it is destroyed.
        model.getAuthorisersData().observe(this, authObserver2);
        model.getOwnersData().observe(this, ownerObserver2);

        //Get selected profile account
        profileAccount = thisIntent.getLongExtra("profileAccount",0);

        // Scans the profile's accounts for the one whose id equals the extra. It wraps that
        // account in the local ProfileAccount type with an empty byte array and the logged-in user
        // id, and stops at the first match.
        if (profileAccount>0) {
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount ac : ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
                if (ac.getAccountid().equals(profileAccount)) {
                    thisAccount = new za.co.talderex.priviro.types.ProfileAccount(ac, new byte[0], AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }

            Log.e(TAG,"AccountType: " + thisAccount.getCustomerTypeType());
            Log.e(TAG,"Name: " + thisAccount.getCustomerName());
            Log.e(TAG,"BusinessType: " + thisAccount.getBusinessType());


        }

        // The default shared preferences supply the "theme" value here and the "MAIN_URL" base
        // address in both tasks.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity.getApplicationContext());

        String theme = sharedPreferences.getString("theme","DARK");
        // set theme before setting content

        if (theme.equals("LIGHT")) {
            // The light and dark branches pick matching colour resources. The plus tint is the
            // same half-white in both. Any stored value other than "LIGHT", or no value at all,
            // gives the dark theme.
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

        // Inflated only after setTheme, so the views pick up the chosen theme's attributes.
        setContentView(R.layout.layout_ownersmandatesauthorisers);

        toolbar = findViewById(R.id.owners_and_officials_toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarText = toolbar.findViewById(R.id.toolbarTitle);

        toolbarSubmit = findViewById(R.id.submit_btn);

        // These icons get tinted below. The add and arrow icons take the sub-toolbar background
        // colour, and the others take the toolbar icon colour.
        final Drawable iconInfo = ContextCompat.getDrawable(this, R.drawable.ic_question_info);
        final Drawable iconAdd = ContextCompat.getDrawable(this, R.drawable.ic_fat_add);
        final Drawable arrowUp = ContextCompat.getDrawable(this,R.drawable.ic_arrow_auth);
        final Drawable iconBin = ContextCompat.getDrawable(this,R.drawable.ic_rubbish_small);
        final Drawable upArrow = ContextCompat.getDrawable(this,R.drawable.ic_backopen_white);
        final Drawable qrCodeIcon = ContextCompat.getDrawable(context,R.drawable.ic_pair_device);

        mask = findViewById(R.id.popup_mask);

        entityImage = findViewById(R.id.entity_logo);
        entityName = findViewById(R.id.entity_name);
        accountName = findViewById(R.id.account_name);
        accountBalance = findViewById(R.id.account_balance);
        scrollView = findViewById(R.id.nested_scroll);

        addImage = toolbar.findViewById(R.id.function_button_1);

        DrawableCompat.wrap(iconInfo);
        DrawableCompat.wrap(iconAdd);
        DrawableCompat.wrap(arrowUp);
        DrawableCompat.wrap(iconBin);
        DrawableCompat.wrap(upArrow);
        DrawableCompat.wrap(qrCodeIcon);

        DrawableCompat.setTint(iconInfo,colorToolbarIconTint);
        DrawableCompat.setTint(iconAdd,subToolbarBackground);
        DrawableCompat.setTint(arrowUp,subToolbarBackground);
        DrawableCompat.setTint(iconBin,colorToolbarIconTint);
        DrawableCompat.setTint(upArrow,colorToolbarIconTint);
        DrawableCompat.setTint(qrCodeIcon,colorToolbarIconTint);

        //Setup toolbar
        toolbarText.setText("Owners & Authorisers");
        // Uses the tinted back arrow as the up indicator. onOptionsItemSelected routes its taps
        // into onBackPressed.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loads the logo only when the account has an image with a non-empty id. Otherwise the
        // view keeps its layout default.
        if ((thisAccount.getImage()!=null)&&(!thisAccount.getImage().getImageId().isEmpty())) {
            entityImage.setImageURL(thisActivity, thisAccount.getImage().getImageId(), thisAccount.getImage().isFace(), true, null);
        }

        addImage.setImageDrawable(qrCodeIcon);
        addImage.setVisibility(View.VISIBLE);

        // The header shows the customer name and the account name from the resolved account.
        entityName.setText(thisAccount.getCustomerName());
        accountName.setText(thisAccount.getName());

        NumberFormat currencyFormat;
        Locale defaultLocale = Locale.getDefault();
        // A dialling code of 27 selects the en-ZA locale for the currency format. Any other code
        // uses the device locale.
        currencyFormat = NumberFormat.getCurrencyInstance((AccountsActivity.loggedInUser.getIdd()==27)?new Locale("en", "ZA"):defaultLocale);

        // Zero fraction digits with FLOOR rounding drop the cents instead of rounding them. For
        // example, a balance of 1234.99 is shown as 1234 with the locale's currency symbol and
        // grouping.
        currencyFormat.setMaximumFractionDigits(0);
        currencyFormat.setMinimumFractionDigits(0);
        currencyFormat.setRoundingMode(RoundingMode.FLOOR);

        BigDecimal balance = thisAccount.getDisplayBalance();

        String formattedAmount = currencyFormat.format(balance);
        accountBalance.setText(formattedAmount);

        //Get the authorisers and owners of the account
        new GetOfficials(thisActivity).execute(MODE_OWNER);
        // The two tasks start back to back and neither waits for the other, so either one may
        // finish first. The loaded flags handle both orders.
        new GetOfficials(thisActivity).execute(MODE_AUTHORISER);

        // Hidden until something sets it visible. onBackPressed treats a hidden button on the list
        // page the same as "Finish" and closes the activity.
        toolbarSubmit.setVisibility(View.GONE);

        // The activity itself handles clicks, and onClick checks that the view is the submit
        // button.
        toolbarSubmit.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume outside the confirm page resets the page state to the list page with a
        // "Finish" button, including a return from another activity.
        if (currentFragment != R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou) {
            currentFragment = R.layout.fragment_ownersmandatesauthorisers;
            toolbarSubmit.setText("Finish");
        }
        // The listener is set again on every resume. setOnClickListener replaces any earlier
        // listener, so repeated calls leave only one.
        toolbarSubmit.setOnClickListener(this);
    }

    /**
     * Replaces whatever fragment is in R.id.content and records the transaction on the back stack
     * under the fragment's class name. backToFragment later pops to that name. A null fragment is
     * ignored.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment!=null) {
            FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }

    }

    /**
     * Pops every back stack entry above the newest one named after the fragment's class. Flag 0
     * keeps that named entry, so its fragment shows again. If no entry has that name, nothing is
     * popped. The fragment must be non-null because its class is read.
     */
    public static void backToFragment(Fragment fragment) {
        FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(fragment.getClass().getName(),0);
    }

    /**
     * The up arrow takes the same path as the back key, so it gets the same unsaved-changes
     * checks. Every item, including unknown ones, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This ID represents the Home or Up button.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // On the list page, a "Finish" label or a hidden button means nothing is pending, so the
        // activity closes at once.
        if ((currentFragment == R.layout.fragment_ownersmandatesauthorisers)&&(toolbarSubmit.getText().equals("Finish")||(toolbarSubmit.getVisibility()==View.GONE))) {
            finish();
        } else if ((currentFragment == R.layout.fragment_ownersmandatesauthorisers)&&(toolbarSubmit.getText().equals("Update"))&&(toolbarSubmit.getVisibility()==View.VISIBLE)) {
            // On the list page with a visible "Update" label, asks before leaving. "Yes" finishes
            // the activity and "No" only dismisses the dialog. The dialog cannot be cancelled by
            // tapping outside it.
            new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew)
                    .setTitle("Save changes")
                    .setMessage("Do you want to exit without saving changes?")
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_exclamation_amber)
                    .setPositiveButton("Yes", (dialog, arg1) -> finish())
                    .setNegativeButton("No", (dialog, arg1) -> {
                    })
                    .create()
                    .show();
        } else if ((currentFragment == R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou)&&(toolbarSubmit.getText().equals("Confirm"))) {
            // From the confirm page, back pops to the edit fragment's back stack entry and
            // restores the "Update" label. currentFragment then matches neither the list nor the
            // confirm layout, so a further back press reaches super.onBackPressed until onResume
            // resets it.
            currentFragment = R.layout.fragment_addbusiness_page_5;
            backToFragment(editOwnersFragment);
            toolbarSubmit.setText("Update");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * on User interaction
     * Catches when the user interacts wth the app and resets the last user activity time
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Refreshes the static last-activity times in AccountsActivity and LocationService on
        // every touch, key or trackball event this screen receives. The two values come from
        // separate clock reads.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Forwards to the edit fragment. That field is assigned only after both queries have succeeded
     * in this instance.
     */
    @Override
    public void addButtonClicked(Intent intent) {
        editOwnersFragment.addButtonClicked(intent);
    }

    /**
     * Handles only the submit button, acting on page state. On the confirm page "Finish" closes
     * the activity. On the list page it validates the owners and, if they pass, opens the confirm
     * fragment. A "Confirm" label checks permissions and then starts the save chain.
     */
    @Override
    public void onClick(View view) {
        if (view.getId()==toolbarSubmit.getId()) {
            // "Finish" appears on the confirm page only after UpdateOfficials has saved both
            // lists, so this tap ends the flow.
            if ((currentFragment == R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou)&&toolbarSubmit.getText().equals("Finish")) {
                finish();
            } else if (currentFragment == R.layout.fragment_ownersmandatesauthorisers) {
                //Check that the owners cover the roles required for the business type
                boolean validate = true;
                // Counts each role across all owners by splitting every roles string on commas.
                // For example, owners with "A,B" and "B" give {A=1, B=2}. Only whether a key is
                // present is checked below, compared against the text of each OwnerRoleType
                // constant.
                Map<String,Integer> hashMap = new HashMap<>();
                for (TypeOfOwnerRoleAndStatus ownersRoleAndStatus : owners) {
                    String roles = ownersRoleAndStatus.getRoles();
                    for (String role : roles.split(",")) {
                        if (hashMap.containsKey(role)) {
                            hashMap.put(role, hashMap.get(role) + 1);
                        } else {
                            hashMap.put(role, 1);
                        }
                    }
                }

                // A mandated official is required for every business type. If none is present, the
                // keyboard is hidden and an orange snackbar with bold white text explains the
                // problem.
                if (!hashMap.containsKey(OwnerRoleType.A_MANDATED_OFFICIAL.getText())) {
                    validate = false;
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "One of the owners must be a Mandated official. Please correct.", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Bold.ttf"));
                    snackbar.show();
                }


                // The type-specific checks run only if the mandated-official check passed. Each
                // else-if stops at the first missing role, so one message shows per tap. A private
                // company needs a beneficial owner, a shareholder and a director, checked in that
                // order.
                if (thisAccount.getBusinessType().equals(BusinessType.PTY_LTD)&&validate) {
                    if (!hashMap.containsKey(OwnerRoleType.A_BENEFICIAL.getText())) {
                        validate = false;
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Beneficial owner. Please correct.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Bold.ttf"));
                        snackbar.show();

                    } else if (!hashMap.containsKey(OwnerRoleType.PTY_SHAREHOLDER.getText())) {
                        validate = false;
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Shareholder. Please correct.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Bold.ttf"));
                        snackbar.show();

                    } else if (!hashMap.containsKey(OwnerRoleType.PTY_DIRECTOR.getText())) {
                        validate = false;
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Director. Please correct.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Bold.ttf"));
                        snackbar.show();

                    }
                } else if (thisAccount.getBusinessType().equals(BusinessType.CC_CLOSED_CORPORATION)&&validate) {
                    if (!hashMap.containsKey(OwnerRoleType.CC_MEMBER.getText())) {
                        validate = false;
                        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(toolbar.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.recycler_layout), "At least one owner must be a Member. Please correct.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf"));
                        snackbar.show();
                    }
                }

                // Passing validation moves the page state to the confirm layout. The confirm
                // fragment receives the static businessType and the account as serializable
                // arguments.
                if (validate) {
                    currentFragment = R.layout.fragment_update_ownersmandatesstaff_confirm_thankyou;

                    //Setup fragment arguments
                    Bundle args = new Bundle();
                    args.putSerializable("businessType",businessType);
                    args.putSerializable("account",thisAccount);

                    confirmOwnerMandatesChanges = OwnersMandatesConfirmFragment.create(args);

                    // The "Confirm" label is what routes the next tap to the save branch and lets
                    // back return to the edit fragment.
                    toolbarSubmit.setText("Confirm");
                    loadFragment(confirmOwnerMandatesChanges);
                }

            } else if (toolbarSubmit.getText().equals("Confirm")) {

                Log.e(TAG,"Need to do go to update here...");

                String msg;

                // Saving is blocked in safe mode. The message snackbar is moved to the top of its
                // coordinator parent with 10-pixel margins on the left, top and right.
                if (((BZApplication)getApplicationContext()).getCustomerProfile().isSafeMode()) {
                    msg = getResources().getString(R.string.safemode_blurp);
                    Snackbar snackbar = Snackbar.make(toolbarSubmit, msg,Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10,10,10,0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(),"fonts/Roboto-Regular.ttf"));
                    snackbar.show();
                } else if (!thisAccount.isMandatedOfficial()) {
                    msg = getResources().getString(R.string.mandatedofficial_blurp);
                    Snackbar snackbar = Snackbar.make(toolbarSubmit, msg,Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10,10,10,0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(),"fonts/Roboto-Regular.ttf"));
                    snackbar.show();
                } else {
                    //Launch background task to save
                    mask.setVisibility(View.VISIBLE);
                    // Mode 0 sends the owner list, and its success then sends the authorisers.
                    new UpdateOfficials(thisActivity).execute(0);

                }

            }
        }
    }

    /**
     * Queries owners or authorisers for the account, chosen by the mode passed to execute. The
     * background step returns either the response body or a JSON error response it builds itself,
     * so onPostExecute parses the same type for a mode either way.
     */
    class GetOfficials extends BackgroundTask {
        private String urlStr;
        private int mode;
        private String dataToSubmit;
        /**
         * Request body holding device info, account id and user id. It is serialized with the
         * shared custom Gson instance.
         */
        private GenericAccountRequest request = new GenericAccountRequest();

        public GetOfficials(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... params) {
            // The mode arrives as the first execute parameter and is parsed from its string form.
            // It is stored in a field because onPostExecute needs it too.
            mode = Integer.parseInt(params[0].toString());

            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));
            // The base address comes from the "MAIN_URL" preference, falling back to the
            // service_baseURL resource. A host marker found in it selects one of four service base
            // URLs. Any other value is kept as is, and the query path is appended to it.
            urlStr = sharedPreferences.getString("MAIN_URL",context.getResources().getString(R.string.service_baseURL));

            if (urlStr.contains("dev02.")) {
                urlStr = context.getResources().getString(R.string.service_phoenix_baseURL);

            } else if (urlStr.contains("api-qa.")) {
                urlStr = context.getResources().getString(R.string.service_phoenix_qaURL);

            } else if (urlStr.contains("api.")) {
                urlStr = context.getResources().getString(R.string.service_phoenix_prodURL);

            } else if (urlStr.contains("int01.")) {
                urlStr = context.getResources().getString(R.string.service_phoenix_intURL);

            }

            // MODE_OWNER appends the owner query path. Any other mode appends the authoriser path.
            if (mode==MODE_OWNER) {
                urlStr = urlStr + getResources().getString(R.string.url_phoenix_business_request_owners);
            } else {
                urlStr = urlStr + getResources().getString(R.string.url_phoenix_business_request_authorisers);
            }

            Log.d(TAG, "Connect to: " + urlStr);

            Gson gson = GsonHelper.customGson;

            DeviceInfo deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity);

            request.setDeviceInfo(deviceInfo);
            // Identifies the account to query and the user asking. The access token below
            // authorises the call.
            request.setAccountId(thisAccount.getAccountid());
            request.setUserId(AccountsActivity.loggedInUser.getUserID());

            dataToSubmit = gson.toJson(request);

            URL url;

            HttpsURLConnection urlConnection;
            int responseCode;
            StringBuilder str = new StringBuilder();
            int data;
            Reader in;

            try {

                url = new URL(urlStr);
                System.out.println("Connecting to: " + urlStr);
                System.out.println("Submitting   : " + dataToSubmit);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                // Declares a JSON body and accepts gzip or deflate responses. The reading branch
                // below unwraps only gzip.
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");

                // Delegates to the platform's default hostname verifier and logs its verdict. The
                // default verifier is called twice per check: once for the log line and once for
                // the result.
                urlConnection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });

                urlConnection.setRequestProperty("Content-Encoding", "gzip");

                // The length is counted in UTF-8 bytes, not characters. For example, a name
                // containing "é" adds two bytes for one character.
                int contentLength = dataToSubmit.getBytes(StandardCharsets.UTF_8).length;

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));

                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Allows 15 seconds each for connecting and for reading. A timeout raises an
                // IOException, which the catch below turns into an error response.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);

                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                OutputStream outStream = urlConnection.getOutputStream();
                DataOutputStream out = new DataOutputStream(outStream);

                // Sends the trimmed JSON as UTF-8 bytes. getResponseCode below then completes the
                // request and reads the status.
                out.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                out.flush();

                responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    // Wraps the stream in a GZIPInputStream only when the server reports gzip
                    // content encoding.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(urlConnection.getInputStream());
                    }

                    // Reads one char at a time with the platform default charset, appending each
                    // to str until end of stream.
                    while ((data = in.read()) != -1) {
                        str.append((char) data);
                    }

                    in.close();
                } else {
                    // A non-200 status becomes a JSON error response of the mode's type, with
                    // NETWORK_ERROR and a "[status] message" text such as "[401] Unauthorized".
                    // The main thread handles it like any failed reply.
                    if (mode == MODE_OWNER) {
                        OwnerQueryResponse response = new OwnerQueryResponse();
                        response.setErrorCode(ErrorCode.NETWORK_ERROR);
                        response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        str.append(gson.toJson(response));
                    } else {
                        AuthoriserQueryResponse response = new AuthoriserQueryResponse();
                        response.setErrorCode(ErrorCode.NETWORK_ERROR);
                        response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                        str.append(gson.toJson(response));
                    }
                }
                urlConnection.disconnect();

            } catch (IOException e) {
                // An I/O failure, such as a timeout or an unreachable host, becomes an IO_ERROR
                // response whose text joins a fixed number with the exception message.
                if (mode == MODE_OWNER) {
                    OwnerQueryResponse response = new OwnerQueryResponse();
                    response.setErrorCode(ErrorCode.IO_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", 538, e.getLocalizedMessage()));
                    str.append(gson.toJson(response));
                } else {
                    AuthoriserQueryResponse response = new AuthoriserQueryResponse();
                    response.setErrorCode(ErrorCode.IO_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", 543, e.getLocalizedMessage()));
                    str.append(gson.toJson(response));
                }
            }

            return str;

        }

        /**
         * Runs on the main thread with the text returned above. On success it copies the server
         * records into local types and saves them to the model. On failure it shows an error
         * dialog.
         */
        @Override
        protected void onPostExecute(Object s) {
            Log.d(TAG, s.toString());

            Gson gson = GsonHelper.customGson;

            if (mode == MODE_OWNER) {
                OwnerQueryResponse standardResponse = GsonHelper.customGson.fromJson(s.toString(), OwnerQueryResponse.class);

                // Success is decided by comparing the response's error code with the SUCCESS code.
                // Any other code, including the errors built in the background step, goes to the
                // dialog branch.
                if (standardResponse.getErrorCode()==ErrorCode.SUCCESS.getCode()) {
                    // The business type is stored both in the static field and on the account. The
                    // confirm arguments and onClick's role validation read those copies.
                    businessType = standardResponse.getBusinessType();
                    thisAccount.setBusinessType(businessType);
                    List<OwnerRoleAndStatus> ownerList = standardResponse.getOwners();

                    // Builds a fresh list instead of clearing the old one, so the model receives a
                    // new list object.
                    owners = new ArrayList<>();

                    for (OwnerRoleAndStatus ownerRoleAndStatus : ownerList) {
                        // Copies each server owner field by field into the local type, and stamps
                        // the business type from this response on each one.
                        TypeOfOwnerRoleAndStatus ownerToGo = new TypeOfOwnerRoleAndStatus();

                        ownerToGo.setBusinessType(businessType);
                        ownerToGo.setMandatedOffical(ownerRoleAndStatus.getMandatedOffical());
                        ownerToGo.setRoles(ownerRoleAndStatus.getRoles());
                        ownerToGo.setPreferredName(ownerRoleAndStatus.getPreferredName());
                        ownerToGo.setName(ownerRoleAndStatus.getName());
                        ownerToGo.setSurname(ownerRoleAndStatus.getSurname());
                        ownerToGo.setPhoneCountryCode(ownerRoleAndStatus.getPhoneCountryCode());
                        ownerToGo.setPhoneNumber(ownerRoleAndStatus.getPhoneNumber());
                        ownerToGo.setCustomerId(ownerRoleAndStatus.getCustomerId());
                        ownerToGo.setId(ownerRoleAndStatus.getId());
                        ownerToGo.setImage(ownerRoleAndStatus.getImage());
                        ownerToGo.setOrigin(ownerRoleAndStatus.getOrigin());
                        ownerToGo.setStatus(ownerRoleAndStatus.getStatus());
                        ownerToGo.setUserCustomerId(ownerRoleAndStatus.getUserCustomerId());
                        ownerToGo.setUserId(ownerRoleAndStatus.getUserId());
                        ownerToGo.setFudiciary(ownerRoleAndStatus.isFudiciary());
                        ownerToGo.setNationality(ownerRoleAndStatus.getNationality());
                        ownerToGo.setFudiciaryType(ownerRoleAndStatus.getFudiciaryType());
                        ownerToGo.setValidIDNumber(ownerRoleAndStatus.isValidIDNumber());
                        ownerToGo.setIdOrPassportNumber(ownerRoleAndStatus.getIdOrPassportNumber());
                        ownerToGo.setForeigner(ownerRoleAndStatus.isForeigner());
                        ownerToGo.setDateOfBirth(ownerRoleAndStatus.getDateOfBirth());

                        Log.e(TAG,"Owner: " + ownerRoleAndStatus.getName());
                        Log.e(TAG,"Owner: " + ownerRoleAndStatus.getSurname());
                        Log.e(TAG,"Owner: " + ownerRoleAndStatus.getStatus());
                        Log.e(TAG,"Owner: " + ownerRoleAndStatus.getOrigin());

                        //Now add the owner to the owners list
                        owners.add(ownerToGo);
                    }
                    // Sets this query's flag before checking the other one. Whichever of the two
                    // callbacks runs second sees both flags set.
                    ownersLoaded = true;
                    model.saveOwners(owners);

                    // The authoriser query already succeeded, so this callback loads the edit
                    // fragment with the business type and account id, and returns the page state
                    // to the list layout.
                    if (authsLoaded) {
                        Bundle bundle = new Bundle();
                        Log.w(TAG,"BusinessType: " + thisAccount.getBusinessType());
                        bundle.putSerializable("businessType",thisAccount.getBusinessType());
                        bundle.putLong("profileAccount",thisAccount.getAccountid());
                        currentFragment = R.layout.fragment_ownersmandatesauthorisers;
                        editOwnersFragment = OwnersMandatesAddFragment.create(bundle);
                        loadFragment(editOwnersFragment);
                    }

                } else {

                    // On failure the owner flag stays false, so this instance never loads the edit
                    // fragment. The dialog shows the code and the message, and OK only dismisses
                    // it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                    builder.setCancelable(true)
                            .setMessage(String.format("[%s] %s", standardResponse.getErrorCode(), standardResponse.getErrorCodeMessage()))
                            .setTitle("Error!")
                            .setIcon(R.drawable.ic_exclamation_amber)
                            .setNeutralButton("OK", (dialog, id) -> {
                                dialog.dismiss();
                            });

                    builder.create().show();
                }


            } else if (mode==MODE_AUTHORISER) {
                AuthoriserQueryResponse standardResponse = gson.fromJson(s.toString(), AuthoriserQueryResponse.class);

                // Same success test as the owner branch, using the AuthoriserQueryResponse type.
                if (standardResponse.getErrorCode()==ErrorCode.SUCCESS.getCode()) {
                    List<Authoriser> authList = standardResponse.getAuthorisers();

                    authorisers = new ArrayList<>();
                    Map<Object, String> hashMap = new TreeMap<>();

                    for (Authoriser authoriser : authList) {
                        TypeOfAuthoriser toA = new TypeOfAuthoriser();
                        toA.setId(authoriser.getId());
                        toA.setOrigin(authoriser.getOrigin());
                        toA.setStatus(authoriser.getStatus());
                        toA.setCustomerId(authoriser.getCustomerId());
                        toA.setSelected(false);
                        toA.setName(authoriser.getName());
                        // Falls back to the name when the preferred name is null or empty and the
                        // name is present. For example, name "Thabo" with an empty preferred name
                        // gives preferred "Thabo". Otherwise the server's preferred name is copied
                        // as is.
                        if ((authoriser.getName()!=null)&&(!authoriser.getName().isEmpty())&&(authoriser.getPreferredName()==null || authoriser.getPreferredName().isEmpty())) {
                            toA.setPreferredName(authoriser.getName());
                        } else {
                            toA.setPreferredName(authoriser.getPreferredName());
                        }
                        toA.setAuthAmount(authoriser.getAuthAmount());
                        toA.setPhoneCountryCode(authoriser.getPhoneCountryCode());
                        toA.setPhoneNumber(authoriser.getPhoneNumber());
                        toA.setSurname(authoriser.getSurname());
                        toA.setImage(authoriser.getImage());
                        toA.setParameters(authoriser.getParameters());
                        // Position is the text after the first colon of the parameters. For
                        // example, "level:2" gives "2". With no colon, indexOf returns -1, so the
                        // whole string is kept.
                        toA.setPosition(authoriser.getParameters().substring(authoriser.getParameters().indexOf(":")+1));

                        Log.w(TAG,"Authoriser position: " + toA.getPosition());

                        // Takes the static businessType, which holds whatever the owner query last
                        // stored.
                        toA.setBusinessType(businessType);

                        authorisers.add(toA);

                        hashMap.put(toA.getAuthAmount(),"");

                    }
                    // Saved to the model after the flag is set. The model's observer then also
                    // updates the authorisers field.
                    authsLoaded = true;
                    model.saveAuthorisers(authorisers);

                    // The owner query already succeeded, so this callback loads the edit fragment.
                    // Unlike the owner branch, it leaves currentFragment unchanged.
                    if (ownersLoaded) {
                        Bundle bundle = new Bundle();
                        Log.w(TAG,"BusinessType: " + thisAccount.getBusinessType());
                        bundle.putSerializable("businessType",thisAccount.getBusinessType());
                        bundle.putLong("profileAccount",thisAccount.getAccountid());

                        editOwnersFragment = OwnersMandatesAddFragment.create(bundle);
                        loadFragment(editOwnersFragment);
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                    builder.setCancelable(true)
                            .setMessage(String.format("[%s] %s", standardResponse.getErrorCode(), standardResponse.getErrorCodeMessage()))
                            .setTitle("Error!")
                            .setIcon(R.drawable.ic_exclamation_amber)
                            .setNeutralButton("OK", (dialog, id) -> {
                                dialog.dismiss();
                            });

                    builder.create().show();
                }
            }
        }
    }

    /**
     * Saves one list per run: mode 0 sends the owners and mode 1 sends the authorisers.
     * onPostExecute chains a mode 1 run after a successful mode 0, so the authorisers are sent
     * only if the owners were accepted.
     */
    class UpdateOfficials extends BackgroundTask {
        private String urlStr;
        private int mode;
        private String dataToSubmit;
        private OwnerUpdateRequest ownerUpdateRequest;
        private AuthoriserUpdateRequest authoriserUpdateRequest;
        /**
         * Prebuilt response objects. The failure paths fill one in and serialize it, so
         * onPostExecute can parse a failure like a server reply.
         */
        private OwnerUpdateResponse oResponse = new OwnerUpdateResponse();
        private AuthoriserUpdateResponse aResponse = new AuthoriserUpdateResponse();

        public UpdateOfficials (Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... params) {
            // Parsed from the first execute parameter. onClick passes 0 and the success handler
            // passes 1.
            mode = Integer.parseInt(params[0].toString());

            authoriserUpdateRequest = new AuthoriserUpdateRequest();
            ownerUpdateRequest = new OwnerUpdateRequest();

            DeviceInfo deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity);

            //First we get the url from preferences
            urlStr = sharedPreferences.getString("MAIN_URL",context.getResources().getString(R.string.service_baseURL));

            // Same host-marker mapping as GetOfficials. An unmatched "MAIN_URL" value is used
            // unchanged as the base address.
            if (urlStr.contains("dev02.")) {
                urlStr = context.getResources().getString(R.string.service_phoenix_baseURL);

            } else if (urlStr.contains("api-qa.")) {
                urlStr = context.getResources().getString(R.string.service_phoenix_qaURL);

            } else if (urlStr.contains("api.")) {
                urlStr = context.getResources().getString(R.string.service_phoenix_prodURL);

            } else if (urlStr.contains("int01.")) {
                urlStr = context.getResources().getString(R.string.service_phoenix_intURL);

            }

            URL url;

            HttpsURLConnection urlConnection;
            int responseCode;
            StringBuilder str = new StringBuilder();
            int data;
            Reader in;

            // Copies each kept owner from the local type into the server type for the owner update
            // request.
            if (mode==0) {

                List<OwnerRoleAndStatus> ownersToUpdate = new ArrayList<>();

                for (TypeOfOwnerRoleAndStatus ownersRoleAndStatus : owners) {
                    //Skip owners that are neither Active nor Invited and are marked for deletion
                    if ((ownersRoleAndStatus.getStatus().equals("Active") ||(ownersRoleAndStatus.getStatus().equals("Invited")))||(!ownersRoleAndStatus.getUpdateOrAdd().equalsIgnoreCase("Delete"))) {
                        OwnerRoleAndStatus ownerRoleAndStatus = new OwnerRoleAndStatus();
                        // The customer id comes from the account, not from each owner record, and
                        // is converted from a long to a BigInteger.
                        ownerRoleAndStatus.setCustomerId(BigInteger.valueOf(thisAccount.getCustomerid()));
                        ownerRoleAndStatus.setImage(ownersRoleAndStatus.getImage());
                        ownerRoleAndStatus.setId(ownersRoleAndStatus.getId());
                        ownerRoleAndStatus.setUserId(ownersRoleAndStatus.getUserId());
                        ownerRoleAndStatus.setPreferredName(ownersRoleAndStatus.getPreferredName());
                        ownerRoleAndStatus.setName(ownersRoleAndStatus.getName());
                        ownerRoleAndStatus.setSurname(ownersRoleAndStatus.getSurname());
                        ownerRoleAndStatus.setPreferredName(ownersRoleAndStatus.getPreferredName());
                        ownerRoleAndStatus.setDateOfBirth(ownersRoleAndStatus.getDateOfBirth());
                        ownerRoleAndStatus.setForeigner(ownersRoleAndStatus.isForeigner());
                        ownerRoleAndStatus.setFudiciary(ownersRoleAndStatus.isFudiciary());
                        ownerRoleAndStatus.setFudiciaryType(ownersRoleAndStatus.getFudiciaryType());
                        // A missing nationality defaults to "South Africa". The default is written
                        // onto the owner in the activity's list as well as the request copy.
                        if (ownersRoleAndStatus.getNationality()==null) {
                            ownersRoleAndStatus.setNationality("South Africa");
                        }
                        ownerRoleAndStatus.setNationality(ownersRoleAndStatus.getNationality());
                        ownerRoleAndStatus.setIdOrPassportNumber(ownersRoleAndStatus.getIdOrPassportNumber());
                        ownerRoleAndStatus.setOrigin(ownersRoleAndStatus.getOrigin());
                        ownerRoleAndStatus.setPhoneCountryCode(ownersRoleAndStatus.getPhoneCountryCode());
                        ownerRoleAndStatus.setPhoneNumber(ownersRoleAndStatus.getPhoneNumber());
                        ownerRoleAndStatus.setRoles(ownersRoleAndStatus.getRoles());
                        ownerRoleAndStatus.setMandatedOffical(ownersRoleAndStatus.getMandatedOffical());

                        ownerRoleAndStatus.setUserCustomerId(ownersRoleAndStatus.getUserCustomerId());
                        ownerRoleAndStatus.setStatus(ownersRoleAndStatus.getStatus());

                        ownersToUpdate.add(ownerRoleAndStatus);
                    }
                }

                // The request carries the device info, the update path, the account id, the user
                // id and the filtered owner list.
                ownerUpdateRequest.setDeviceInfo(deviceInfo);
                urlStr = urlStr + context.getResources().getString(R.string.url_phoenix_business_update_owners);
                ownerUpdateRequest.setAccountId(thisAccount.getAccountid());
                ownerUpdateRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                ownerUpdateRequest.setOwners(ownersToUpdate);

                Gson gson = GsonHelper.customGson;
                dataToSubmit = gson.toJson(ownerUpdateRequest);

            } else if (mode==1) {

                // The authoriser request sends every authoriser in the current list, with no
                // status filter, each stamped with the account's customer id.
                authoriserUpdateRequest.setDeviceInfo(deviceInfo);
                urlStr = urlStr + context.getResources().getString(R.string.url_phoenix_business_update_authorisers);
                authoriserUpdateRequest.setAccountId(thisAccount.getAccountid());
                authoriserUpdateRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

                // A fresh list is set first, so the loop below can add to the list that
                // getAuthorisers returns.
                authoriserUpdateRequest.setAuthorisers(new ArrayList<>());

                for (TypeOfAuthoriser toA : authorisers) {
                    Authoriser authoriser = new Authoriser();
                    authoriser.setCustomerId(thisAccount.getCustomerid());
                    authoriser.setId(toA.getId());
                    authoriser.setName(toA.getName());
                    authoriser.setSurname(toA.getSurname());
                    authoriser.setPreferredName(toA.getPreferredName());
                    authoriser.setPhoneCountryCode(toA.getPhoneCountryCode());
                    authoriser.setPhoneNumber(toA.getPhoneNumber());
                    authoriser.setImage(toA.getImage());
                    authoriser.setParameters(toA.getParameters());
                    authoriser.setAuthAmount(toA.getAuthAmount());
                    authoriser.setOrigin(toA.getOrigin());
                    authoriser.setStatus(toA.getStatus());
                    authoriser.setParameters(toA.getParameters());

                    authoriserUpdateRequest.getAuthorisers().add(authoriser);
                }

                Gson gson = GsonHelper.customGson;
                dataToSubmit = gson.toJson(authoriserUpdateRequest);

            }

            // Same logging wrapper around the default hostname verifier as in GetOfficials, built
            // once before the connection opens.
            HostnameVerifier hnv = (hostname, session) -> {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                return hv.verify(hostname, session);
            };

            try {

                url = new URL(urlStr);
                System.out.println("Connecting to: " + urlStr);
                System.out.println("Submitting   : " + dataToSubmit);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");

                urlConnection.setHostnameVerifier(hnv);

                urlConnection.setRequestProperty("Content-Encoding", "gzip");

                // The byte length of the UTF-8 encoded JSON, as in the query task.
                int contentLength = dataToSubmit.getBytes(StandardCharsets.UTF_8).length;

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));

                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);

                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                OutputStream outStream = urlConnection.getOutputStream();
                DataOutputStream out = new DataOutputStream(outStream);

                out.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                out.flush();

                responseCode = urlConnection.getResponseCode();

                // Reads the reply body on 200, unwrapping gzip when it is declared. Any other
                // status becomes an error response of the mode's type.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(urlConnection.getInputStream());
                    }

                    while ((data = in.read()) != -1) {
                        str.append((char) data);
                    }

                    in.close();
                } else if (mode==0){
                    oResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    oResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    str.append(GsonHelper.customGson.toJson(oResponse));
                } else {
                    aResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    aResponse.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    str.append(GsonHelper.customGson.toJson(aResponse));
                }
                urlConnection.disconnect();

            } catch (IOException e) {
                // An I/O failure becomes an IO_ERROR response of the mode's type, with a fixed
                // number and the exception message as its text.
                if (mode==0) {
                    oResponse.setErrorCode(ErrorCode.IO_ERROR);
                    oResponse.setErrorCodeMessage(String.format("[%s] %s", 809, e.getLocalizedMessage()));
                    str.append(GsonHelper.customGson.toJson(oResponse));
                } else {
                    aResponse.setErrorCode(ErrorCode.IO_ERROR);
                    aResponse.setErrorCodeMessage(String.format("[%s] %s", 813, e.getLocalizedMessage()));
                    str.append(GsonHelper.customGson.toJson(aResponse));
                }
            }

            return str;

        }

        @Override
        protected void onPostExecute(Object s) {
            Log.d(TAG, s.toString());

            Gson gson = GsonHelper.customGson;
            // The default StandardResponse is replaced for both modes that are ever passed. The
            // success test then reads one common error code field.
            StandardResponse response = new StandardResponse();

            if (mode==0) {
                response = gson.fromJson(s.toString(), OwnerUpdateResponse.class);
            } else if (mode==1) {
                response = gson.fromJson(s.toString(), AuthoriserUpdateResponse.class);
            }

            // An owner success starts the authoriser update. An authoriser success hides the mask,
            // sets "Finish" and removes the up arrow. The next tap on "Finish" in the confirm
            // state then closes the activity. Any other result hides the mask, shows the error
            // and leaves the "Confirm" label in place.
            if (response.getErrorCode()==ErrorCode.SUCCESS.getCode()) {
                if (mode==0) {
                    // A new task instance is needed for the authoriser step. The return skips the
                    // handling below, so the mask stays visible across both requests.
                    new UpdateOfficials(thisActivity).execute(1);
                    return;
                }
                Log.w(TAG,"Update success!");
                mask.setVisibility(View.GONE);

                toolbarSubmit.setText("Finish");
                // Removes the up arrow after a full save. The label is now "Finish" while the page
                // state stays on the confirm layout, so the next tap closes the activity.
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                // Writes the status text if the current view tree has a status view. Any failure,
                // such as a missing view, is ignored.
                try {
                    ((TextView) findViewById((R.id.status))).setText("Update success!");
                } catch (Exception e) {
                    //Not a big deal
                }

            } else {
                // On any failure the mask is hidden and the code and message are shown. The label
                // stays "Confirm", so the user can tap again to retry.
                mask.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(true)
                        .setMessage(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()))
                        .setTitle("Error!")
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setNeutralButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                        });

                builder.create().show();
            }
        }
    }
}
