/*
 * Lets a logged-in customer pick what to add: an account for one of their verified entities, a new
 * or saved business, a child, a relationship banker, a friend or an invitee. onCreate builds the
 * option rows and spinners from the customer profile held by BZApplication and from saved business
 * drafts in a local data source, then posts a card query whose delivery fees feed the fee panel.
 * onResume either posts the add-account query or, when the access token has lapsed, refreshes it;
 * the refresh result arrives as a local broadcast that reruns the same query. That query fills
 * static state (transfer-from accounts, account types per entity, transfer minimums) that the
 * click handlers later copy into the intents of the follow-up screens. Much of this state is
 * static and reached through thisActivity, so handlers assume onCreate has run and the query has
 * returned.
 */
package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.enums.AddAccounts;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.AddAccountQueryResponse;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountQueryRequest;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryRequest;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryResponse;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.AccountAndBalance;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AddAccountActivity extends AppCompatActivity {
	/**
	 * Set in onCreate and used by listeners, the static PreAddQuery class and the broadcast
	 * receiver to reach the live activity, its views and its application context.
	 */
	public static AddAccountActivity thisActivity;
    /**
     * entityList holds the customer's selectable entities; accountTypes holds the
     * AccountTypeAndFee list for whichever entity is selected, and is refilled each time
     * entityList changes once query data exists.
     */
    public static Spinner entityList, accountTypes;
    /**
     * Full-screen overlay shown while PreAddQuery runs; onCreate gives it a touch listener that
     * consumes every event, so the controls beneath it can't be tapped mid-load.
     */
    public static RelativeLayout loadingMask;
    /**
     * Source-account spinner for the relationship banker flow, filled from the verified primary
     * CHECK accounts the user is a mandated official on.
     */
    public static Spinner rbAccountList;
    /**
     * Source-account spinner for the friend invite flow, filled with verified mandated-official
     * accounts that are neither friend nor relationship banker accounts.
     */
    public static Spinner friendAccountList;
    /**
     * Copied from each successful add-account query response.
     */
    static List<LegalEntityAndFees> legalEntityAndFees;
    /**
     * Card delivery fees from PreAddCardQuery. It starts as an empty list, so until that query
     * succeeds the fee panel finds no card fee names and shows all three card rows at zero.
     */
    static List<FeeInformation> feeInformations = new ArrayList<>();
    /**
     * Staff role types copied from the add-account query response.
     */
    static List<String> relationshipBankerRoles;
    /**
     * Transfer-from accounts from the add-account query; null until it succeeds. Each launch
     * intent serializes it to JSON with GsonHelper under the extra "fromAccounts".
     */
    private static List<AccountAndBalance> fromAccounts;
    /**
     * Count of saved business drafts for the logged-in user, read once in onCreate; zero means no
     * draft rows are added.
     */
    private static int bCount;
    /**
     * Saved business drafts loaded in onCreate; each becomes a tappable row under the business
     * option whose tag is the draft itself.
     */
    private static List<ZeroAddBusinessRequest> savedBusinesses;
    /**
     * Top-level option rows; each has a click listener in onCreate that collapses the other blocks
     * and expands or launches its own flow.
     */
    private static LinearLayout accountOption, businessOption, rbankerOption, childOption,
            friendOption, inviteSomeoneOption;
    /**
     * Container that holds one inflated row per offered business type followed by one row per
     * saved draft; the business option toggles its visibility.
     */
    private static LinearLayout businessTypes;
    private static String nBusiness;
    /**
     * Last item picked in the accountTypes spinner, set by its selection listener before the fee
     * and rate panels are rebuilt.
     */
    private static AccountTypeAndFee accountTypeAndFee;
    /**
     * Account types per legal entity, keyed by customer id. Each list begins with a synthetic
     * NONCURRENT entry added by PreAddQuery, so index 0 of the spinner always means no account
     * type chosen.
     */
    private static HashMap<Long, List<AccountTypeAndFee>> accountAndFees;
    /**
     * Scratch Bundle of values forwarded to later screens. The four transfer minimums in it are
     * only set when the add-account query succeeds; until then Bundle.getDouble returns 0.0 for
     * them.
     */
    private static Bundle formData;
    private static String serial;
    private static FragmentManager fragmentManager;
    /**
     * Entities shown in entityList: the individual primary check account first, then other
     * qualifying accounts, sorted by customer name with an optional "Please select" row at index
     * 0.
     */
    private static List<ProfileAccount> profileAccounts;
    /**
     * Tag used for this screen's log output.
     */
    final String TAG = "AddAccounts";
    /**
     * Action used both in the IntentFilter registered in onResume and as the action handed to
     * RefreshToken, so the refreshed token comes back to this screen's receiver.
     */
    final String SECURITY_REFRESH_ONE = "za.co.talderex.refreshtoken";
    /**
     * Registered in onResume and unregistered in onPause, so it only hears broadcasts while the
     * screen is in front.
     */
    private RefreshTokenBroadcast tokenRefresher = new RefreshTokenBroadcast();
    private TextView inviteFriendText, addBusinessText,
            addAccountText, addChildText, addRelationshipbankerText, inviteSomeoneText;
    private ImageView addAccountImage, functionButton;
    private Context context;
    private BZApplication state;
    /**
     * Shared click handler for every row inside businessTypes; the row's tag decides the path. A
     * BusinessType tag starts a new business form, and a ZeroAddBusinessRequest tag reopens a
     * saved draft.
     */
    private View.OnClickListener clickOnBusinessType = view -> {
        Log.w("VIEW_CLICKED", "" + view.getTag());
        // Only closed corporation, Pty Ltd and sole owner open the form; any other BusinessType
        // tag falls through and the tap does nothing.
        if (view.getTag() instanceof BusinessType) {
            BusinessType btype = (BusinessType) view.getTag();
            if (btype.equals(BusinessType.CC_CLOSED_CORPORATION) ||
                    btype.equals(BusinessType.PTY_LTD) ||
                    btype.equals(BusinessType.SOLE_OWNER)) {
                Log.e("ADDBUSINESS", "Now inside clickedOnChild");
                // Built only to supply the individual primary check account id, which is passed on
                // as "currentProfile".
                ProfileAccount account = new ProfileAccount(
                        ((BZApplication) thisActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount(),
                        new byte[]{}, AccountsActivity.loggedInUser.getUserID());
                Log.e("ADDBUSINESS", "Account selected!");
                Intent addBusinessIntent = new Intent(thisActivity, AddBusinessAccountActivity.class);
                // addFlags ORs into the existing set, so together with the later call the intent
                // ends up with NEW_TASK and SINGLE_TOP.
                addBusinessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The four minimums come from formData, so they are 0.0 if the add-account query
                // has not succeeded before the tap.
                addBusinessIntent.putExtra("fromAccounts", GsonHelper.customGson.toJson(fromAccounts))
                        .putExtra("tokenExpiry", formData.getLong("tokenExpiry"))
                        .putExtra("businessAddCheckMin", formData.getDouble("businessAddCheckMin"))
                        .putExtra("personalAddCheckMin", formData.getDouble("personalAddCheckMin"))
                        .putExtra("businessCheckMin", formData.getDouble("businessCheckMin"))
                        .putExtra("personalCheckMin", formData.getDouble("personalCheckMin"))
                        .putExtra("currentProfile", account.getAccountid());
                // The chosen BusinessType goes as a Serializable extra so the form knows which
                // kind of business to register.
                addBusinessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("typeofBusiness", btype);
                thisActivity.startActivity(addBusinessIntent);
                // Closing this screen after the hand-off means Back from the business form does
                // not return here.
                thisActivity.finish();
            }
        } else if (view.getTag() instanceof ZeroAddBusinessRequest) {
            // A saved draft is resumed by its business id and the "openFromSaved" flag; no
            // business type is sent because the draft already carries its data.
            ZeroAddBusinessRequest addBusinessReq = (ZeroAddBusinessRequest) view.getTag();
            Log.e(TAG, "Business: " + addBusinessReq.getRegisteredName() + " : " + addBusinessReq.getBusinessId());
            Log.e(TAG, GsonHelper.customGson.toJson(addBusinessReq));
            // Unlike the new-business path, no tokenExpiry or currentProfile extra is added for a
            // resumed draft.
            Intent intent = new Intent(thisActivity, AddBusinessAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fromAccounts", GsonHelper.customGson.toJson(fromAccounts))
                    .putExtra("businessAddCheckMin", formData.getDouble("businessAddCheckMin"))
                    .putExtra("personalAddCheckMin", formData.getDouble("personalAddCheckMin"))
                    .putExtra("businessCheckMin", formData.getDouble("businessCheckMin"))
                    .putExtra("personalCheckMin", formData.getDouble("personalCheckMin"))
                    .putExtra("savedBusinessId", addBusinessReq.getBusinessId())
                    .putExtra("openFromSaved", true);
            // Like the new-business path, this screen is finished once the form has been started.
            thisActivity.startActivity(intent);
            thisActivity.finish();
        }
    };
    private SharedPreferences sharedPreferences;
    private Button submitButton, formSubmitButton;
    private int labelColor, editTextColor, editTextEmphasize;
    private TileImageView entityLogo;
    private TextView entityName, toolbarTitle;

    /**
     * Exposes the entity spinner to other classes; it is null until onCreate has run.
     */
    public static Spinner getEntityList() {
        return entityList;
    }

    /**
     * Exposes the account type spinner to other classes; it is null until onCreate has run.
     */
    public static Spinner getAccountTypes() {
        return accountTypes;
    }



    /**
     * Applies the theme, binds views, builds the three account spinners and the business rows from
     * the cached customer profile and saved drafts, wires every option listener, then posts the
     * card query. The add-account query runs later, from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        thisActivity = this;
        int iconColor, btnTxtColor, txtColor, lblColor;

        // The theme must be chosen before setContentView so the inflated views use it; any stored
        // value other than "LIGHT", including a missing one, falls to the dark theme.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            iconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            btnTxtColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            txtColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            editTextColor = ContextCompat.getColor(this, R.color.colorEditTextTextLight);
            labelColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            editTextEmphasize = ContextCompat.getColor(this, R.color.offWhiteLight);
            editTextEmphasize = ContextCompat.getColor(this, R.color.colorBlack);
            lblColor = ContextCompat.getColor(this, R.color.colorEditTextTextLight);
        } else {
            // Dark-theme colours; labelColor and editTextColor are fields because the fee and rate
            // rows built later in the selection listener reuse them.
            setTheme(R.style.AppTheme_Dark);
            iconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            btnTxtColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            txtColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            editTextColor = ContextCompat.getColor(this, R.color.colorEditTextTextDark);
            labelColor = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi);
            editTextEmphasize = ContextCompat.getColor(this, R.color.offWhiteLight);
            lblColor = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
        }

        // Inflated after setTheme so the chosen theme's attributes apply to the layout.
        setContentView(R.layout.layout_add_account);
        // The application object holds the cached customer profile that every spinner below is
        // built from.
        state = ((BZApplication) getApplicationContext());
        fragmentManager = getSupportFragmentManager();
        Toolbar toolbar = findViewById(R.id.addaccounts_toolbar);
        setSupportActionBar(toolbar);
        // Fresh containers on each creation, so state from an earlier instance is dropped until
        // PreAddQuery fills them again.
        formData = new Bundle();
        accountAndFees = new HashMap<>();

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        functionButton = toolbar.findViewById(R.id.func_button);
        submitButton = toolbar.findViewById(R.id.btnConfirm);

        entityList = findViewById(R.id.legalEntity);
        entityLogo = findViewById(R.id.entity_logo);
        entityName = findViewById(R.id.entity_name);
        accountTypes = findViewById(R.id.entityAccount);
        loadingMask = findViewById(R.id.loadingPanel);

        accountOption = findViewById(R.id.add_account_option);
        businessOption = findViewById(R.id.add_business_option);
        rbankerOption = findViewById(R.id.add_relationshipbanker_option);
        childOption = findViewById(R.id.add_child_option);
        friendOption = findViewById(R.id.invite_friend_option);
        inviteSomeoneOption = findViewById(R.id.invite_someone_option);
        businessTypes = findViewById(R.id.business_types);

        addAccountImage = findViewById(R.id.add_account_image);
        addAccountText = findViewById(R.id.add_account_text);
        addBusinessText = findViewById(R.id.add_business_text);
        addRelationshipbankerText = findViewById(R.id.add_relationshipbanker_text);

        rbAccountList = findViewById(R.id.rbFor_legalEntity);
        friendAccountList = findViewById(R.id.friendFor_legalEntity);

        addChildText = findViewById(R.id.add_child_text);
        inviteFriendText = findViewById(R.id.invite_friend_text);
        inviteSomeoneText = findViewById(R.id.invite_someone_text);

        // Icons are loaded and tinted with the theme's icon colour; the drop-down arrow is the one
        // tinted with lblColor instead.
        Drawable bkIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        Drawable downArrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable fromIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_add_account);
        Drawable rbIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_add_staff);
        Drawable childIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_add_child);
        Drawable referIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_add_friendorstaff);
        Drawable inviteSomeonIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_add_friendorstaff);
        Drawable addBuisnessIcon = ContextCompat.getDrawable(thisActivity, R.drawable.ic_add_business);
        // DrawableCompat.wrap returns a tint-aware drawable; the tint is applied through it to the
        // icon that the image views then show.
        DrawableCompat.wrap(fromIcon).setTint(iconColor);
        DrawableCompat.wrap(rbIcon).setTint(iconColor);
        DrawableCompat.wrap(childIcon).setTint(iconColor);
        DrawableCompat.wrap(referIcon).setTint(iconColor);
        DrawableCompat.wrap(addBuisnessIcon).setTint(iconColor);
        // Drop-down arrows use the label colour rather than the icon colour, so they match the
        // spinner text.
        DrawableCompat.wrap(downArrow).setTint(lblColor);
        DrawableCompat.wrap(bkIcon).setTint(iconColor);
        DrawableCompat.wrap(fromIcon).setTint(iconColor);
        DrawableCompat.wrap(inviteSomeonIcon).setTint(iconColor);

        ImageView ddArrow = findViewById(R.id.legalEntity_dd_arrow);
        ImageView eaArrow = findViewById(R.id.entityAccount_dd_arrow);
        ImageView rbArrow = findViewById(R.id.rbfor_legalEntity_dd_arrow);
        ImageView rfArrow = findViewById(R.id.friendfor_legalEntity_dd_arrow);

        ImageView addChild = findViewById(R.id.add_child_image);
        ImageView rbOption = findViewById(R.id.add_relationshipbanker_image);
        ImageView addBOption = findViewById(R.id.add_business_image);
        ImageView referOption = findViewById(R.id.invite_friend_image);
        ImageView inviteSomeoneImage = findViewById(R.id.invite_someone_image);
        addChild.setImageDrawable(childIcon);
        rbOption.setImageDrawable(rbIcon);
        addBOption.setImageDrawable(addBuisnessIcon);
        referOption.setImageDrawable(referIcon);
        addAccountImage.setImageDrawable(fromIcon);
        inviteSomeoneImage.setImageDrawable(referIcon);

        // Every option icon is drawn at 80% size on both axes.
        addBOption.setScaleX(.8f);
        addBOption.setScaleY(.8f);

        addChild.setScaleX(.8f);
        addChild.setScaleY(.8f);

        referOption.setScaleY(.8f);
        referOption.setScaleX(.8f);

        inviteSomeoneImage.setScaleX(.8f);
        inviteSomeoneImage.setScaleY(.8f);

        addAccountImage.setScaleX(.8f);
        addAccountImage.setScaleY(.8f);

        rbOption.setScaleX(.8f);
        rbOption.setScaleY(.8f);

        // Row labels come from the AddAccounts enum's toString values.
        addBusinessText.setText(AddAccounts.BUSINESS.toString());
        addRelationshipbankerText.setText(AddAccounts.STAFF_ACCOUNT.toString());
        inviteFriendText.setText(AddAccounts.FRIEND.toString());
        addChildText.setText(AddAccounts.CHILD_ACCOUNT.toString());
        addAccountText.setText(AddAccounts.ACCOUNT.toString());
        inviteSomeoneText.setText(AddAccounts.INVITE_SOMEONE.toString());
        // The container is hidden and emptied before rows are inflated into it below, so it holds
        // only the rows built in this call.
        businessTypes.setVisibility(View.GONE);
        businessTypes.removeAllViews();

        // Returning true consumes every touch, so the screen beneath the mask is inert while it is
        // shown.
        loadingMask.setOnTouchListener((view, motionEvent) -> true);
        loadingMask.setVisibility(View.GONE);
        toolbarTitle.setText("Add");

        // A child profile loses the business and child options, the business rows and their
        // listeners.
        BZApplication application_ = (BZApplication) thisActivity.getApplicationContext();
        final boolean isChild = application_.getCustomerProfile().isChild();
        Log.w(TAG, "Is this a child? " + isChild);

        // Sized one less than the enum because the loop below skips exactly one constant,
        // SAVED_RECORD; enum constants are distinct, so the array fills exactly.
        int sourceItems = AddAccounts.values().length - 1;
        AddAccounts[] accountsOptions = new AddAccounts[sourceItems];

        if (isChild) {
            businessOption.setVisibility(View.GONE);
            childOption.setVisibility(View.GONE);
        }

        ddArrow.setImageDrawable(downArrow);
        eaArrow.setImageDrawable(downArrow);
        rbArrow.setImageDrawable(downArrow);
        rfArrow.setImageDrawable(downArrow);

        getSupportActionBar().setHomeAsUpIndicator(bkIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts with the individual primary check account so the user's own entity is always
        // listed.
        profileAccounts = new ArrayList<>();
        formData.putString("serial", serial);

        profileAccounts.add(new ProfileAccount(
                state.getCustomerProfile().getIndividualPrimaryCheckAccount(),
                new byte[]{}, AccountsActivity.loggedInUser.getUserID()));

        // Adds each other profile account that is mandated, primary, KYC "Verified" and of CHECK
        // type.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account
                : state.getCustomerProfile().getProfileAccounts()) {
            ProfileAccount acc = new ProfileAccount(account, new byte[]{},
                    AccountsActivity.loggedInUser.getUserID());

            // The stored type is an int compared against AccountType.CHECK.ordinal(), so this
            // depends on the enum order matching the stored code.
            if (account.isMandatedOfficial() && account.isPrimaryAccount() &&
                    account.getKycStatus().equals("Verified") &&
                    account.getAccounttype() == AccountType.CHECK.ordinal()) {
                // Skips the individual primary check account, which was already added first, so it
                // is not listed twice.
                if (acc.getAccountid() != state.getCustomerProfile().getIndividualPrimaryCheckAccount().getAccountid()) {
                    profileAccounts.add(acc);
                }
            }
        }

        // The cast holds because profileAccounts was created as an ArrayList just above.
        formData.putSerializable("profileAccounts", (ArrayList<? extends Serializable>) profileAccounts);
        // The install id and the user id both scope the local draft store, so drafts are per
        // install and per user.
        String uniqueID = new UniqueInstallID().id(thisActivity);

        AddNewBusinessDataSource db = new AddNewBusinessDataSource(thisActivity, uniqueID);
        // Counts first and loads only when the count is above zero; otherwise savedBusinesses
        // stays the empty list created below.
        bCount = db.getCount(AccountsActivity.loggedInUser.getUserID());
        savedBusinesses = new ArrayList<>();
        if (bCount > 0) {
            Log.e("BUSINESS", "BCount: " + bCount +
                    " LoggedInUser: " + AccountsActivity.loggedInUser.getUserID());
            savedBusinesses = db.loadRecords(AccountsActivity.loggedInUser.getUserID());
            Log.e("BUSINESS", "Saved businesses: " + savedBusinesses.size());
        }

        // Closed as soon as the drafts are in memory; nothing below reads the database again.
        db.close();

        // Copies every AddAccounts constant except SAVED_RECORD, keeping enum order.
        int ndx = 0;
        for (int i = 0; i < AddAccounts.values().length; i++) {
            if (!AddAccounts.values()[i].equals(AddAccounts.SAVED_RECORD)) {
                accountsOptions[ndx] = AddAccounts.values()[i];
                ndx++;
            }
        }

        // Maps each AddAccounts name to its business types: BUSINESS gets every BusinessType but
        // NOT_USED, ACCOUNT gets only NOT_USED, and every other option gets null.
        HashMap<String, List<BusinessType>> selectedOptions = new HashMap<>();

        for (AddAccounts addAcc : AddAccounts.values()) {
            List<BusinessType> types = new ArrayList<>();
            if (addAcc.equals(AddAccounts.BUSINESS)) {
                for (BusinessType bType : BusinessType.values()) {
                    if (bType != BusinessType.NOT_USED) {
                        types.add(bType);
                    }
                }
            } else if (addAcc.equals(AddAccounts.ACCOUNT)) {
                types.add(BusinessType.NOT_USED);
            }

            // An empty list is stored as null, so a lookup can't tell a missing name from an
            // option with no types.
            if (!types.isEmpty()) {
                selectedOptions.put(addAcc.name(), types);
            } else {
                selectedOptions.put(addAcc.name(), null);
            }
        }

        // The relationship banker and friend rows start hidden, and the chain below links the
        // visible rows in order: account, business, child, invite someone.
        rbankerOption.setVisibility(View.GONE);
        friendOption.setVisibility(View.GONE);

        ConstraintLayout mainLayout = findViewById(R.id.main_layout);

        // Each layout change clones the live constraints, edits them and applies them back;
        // applying is what moves the views.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainLayout);

        constraintSet.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.add_account_option, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.add_child_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.invite_someone_option, ConstraintSet.TOP, R.id.add_child_option, ConstraintSet.BOTTOM);

        constraintSet.applyTo(mainLayout);

        // Screens denser than 300 dpi get wider left margins. The values are raw pixels, so 110 on
        // a 420 dpi screen and 55 on a 240 dpi screen.
        int deviceDensity = AddAccountActivity.this.getResources().getDisplayMetrics().densityDpi;

        // Business rows and their listeners are only built for non-child profiles; a child sees an
        // empty container.
        if (!isChild) {
            for (BusinessType bT : BusinessType.values()) {
                // Trust, partnership and NOT_USED get no row; every other BusinessType gets one
                // tagged with itself.
                if (!bT.equals(BusinessType.TRUST) && !bT.equals(BusinessType.PARTNERSHIP) &&
                        !bT.equals(BusinessType.NOT_USED)) {
                    // Inflated with no parent, so layout params are set on the text view directly
                    // and the row is then added to businessTypes.
                    View view = LayoutInflater.from(thisActivity).inflate(R.layout.layout_addaccount_option_detail, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                    );
                    if (deviceDensity > 300) {
                        params.setMargins(110, 0, 8, 0);
                    } else {
                        params.setMargins(55, 0, 8, 0);
                    }

                    // The tag on the text view, not on the inflated row, is what
                    // clickOnBusinessType reads.
                    TextView textView = view.findViewById(R.id.expanded_list_text);
                    textView.setLayoutParams(params);
                    textView.setText(bT.getText());
                    textView.setTag(bT);
                    textView.setBackgroundResource(R.drawable.listview_select_background);
                    textView.setOnClickListener(clickOnBusinessType);

                    businessTypes.addView(view);
                }
            }

            // Saved drafts follow the type rows; each row is tagged with the draft so the shared
            // handler reopens it.
            if (bCount > 0) {
                for (ZeroAddBusinessRequest addBusinessReq1 : savedBusinesses) {
                    View view = LayoutInflater.from(thisActivity).inflate(R.layout.layout_addaccount_option_savedbusiness, null);
                    ConstraintLayout smainLayout = view.findViewById(R.id.main_layout);

                    ConstraintSet scs = new ConstraintSet();
                    scs.clone(smainLayout);

                    Log.w(TAG, "Density? " + deviceDensity);
                    // The draft row's save image is pushed from the parent start by 260 on dense
                    // screens and 55 otherwise.
                    if (deviceDensity > 300) {
                        scs.connect(R.id.save_image, ConstraintSet.START,
                                ConstraintSet.PARENT_ID, ConstraintSet.START, 260);
                    } else {
                        scs.connect(R.id.save_image, ConstraintSet.START,
                                ConstraintSet.PARENT_ID, ConstraintSet.START, 55);
                    }
                    // Applied to the draft row's own ConstraintLayout, not the screen's main
                    // layout.
                    scs.applyTo(smainLayout);

                    TextView textView = view.findViewById(R.id.expanded_list_text);
                    // Shows the trading name when there is one, otherwise the registered name.
                    textView.setText(TextUtils.isEmpty(addBusinessReq1.getTradingAs()) ?
                            addBusinessReq1.getRegisteredName() : addBusinessReq1.getTradingAs());
                    textView.setTag(addBusinessReq1);
                    textView.setBackgroundResource(R.drawable.listview_select_background);
                    textView.setOnClickListener(clickOnBusinessType);

                    businessTypes.addView(view);
                }
            }
        }

        // Toggles the account and account-type blocks together and chains them under the account
        // row, moving the business row below them.
        accountOption.setClickable(true);
        accountOption.setOnClickListener(view -> {
            // Each block flips between VISIBLE and GONE on every tap, so two taps return to the
            // starting state.
            findViewById(R.id.account_block).setVisibility(findViewById(R.id.account_block).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            findViewById(R.id.accounttype_block).setVisibility(findViewById(R.id.accounttype_block).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // On collapse, index 0 of accountTypes is the synthetic NONCURRENT entry once data has
            // loaded; its selection hides the existing-account panel.
            if (findViewById(R.id.account_block).getVisibility() != View.VISIBLE) {
                findViewById(R.id.existing_layout).setVisibility(View.GONE);
                accountTypes.setSelection(0);
            }

            // Re-chains the rows so the expanded blocks sit between the account and business rows
            // and later rows follow.
            ConstraintSet constraintSet1 = new ConstraintSet();
            constraintSet1.clone(mainLayout);

            constraintSet1.connect(R.id.account_block, ConstraintSet.TOP, R.id.add_account_option, ConstraintSet.BOTTOM);
            constraintSet1.connect(R.id.accounttype_block, ConstraintSet.TOP, R.id.account_block, ConstraintSet.BOTTOM);
            constraintSet1.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.accounttype_block, ConstraintSet.BOTTOM);
            businessTypes.setVisibility(View.GONE);
            constraintSet1.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
            constraintSet1.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
            constraintSet1.applyTo(mainLayout);

            businessTypes.setVisibility(View.GONE);
            findViewById(R.id.relationshipbankers_block).setVisibility(View.GONE);

        });
        // Business listeners exist only for non-child profiles; for a child the option is also
        // hidden.
        if (!isChild) {
            businessOption.setClickable(true);
            // Collapses every other block and resets the three spinners to index 0 before toggling
            // the business type list.
            businessOption.setOnClickListener(view -> {
                findViewById(R.id.account_block).setVisibility(View.GONE);
                findViewById(R.id.accounttype_block).setVisibility(View.GONE);
                findViewById(R.id.existing_layout).setVisibility(View.GONE);
                findViewById(R.id.relationshipbankers_block).setVisibility(View.GONE);
                findViewById(R.id.invite_friend_block).setVisibility(View.GONE);

                accountTypes.setSelection(0);
                friendAccountList.setSelection(0);
                rbAccountList.setSelection(0);

                ConstraintSet constraintSet1 = new ConstraintSet();
                constraintSet1.clone(mainLayout);

                constraintSet1.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.account_block, ConstraintSet.BOTTOM);

                // When the list is hidden it is chained under the business row and the later rows
                // follow it before it is shown; otherwise the banker row moves back under the
                // business row and the list is hidden.
                if (businessTypes.getVisibility() != View.VISIBLE) {
                    Log.w(TAG, "Business types is visible");
                    constraintSet1.connect(R.id.business_types, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
                    constraintSet1.connect(R.id.business_types, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                    constraintSet1.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.business_types, ConstraintSet.BOTTOM);
                    constraintSet1.connect(R.id.add_child_option, ConstraintSet.TOP, R.id.add_relationshipbanker_option, ConstraintSet.BOTTOM);
                    constraintSet1.connect(R.id.invite_friend_option, ConstraintSet.TOP, R.id.add_child_option, ConstraintSet.BOTTOM);
                    constraintSet1.applyTo(mainLayout);
                    // Shown only after the constraints are applied, so it appears already in
                    // place.
                    businessTypes.setVisibility(View.VISIBLE);
                } else {
                    Log.w(TAG, "Business types is NOT visible");
                    constraintSet1.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
                    constraintSet1.applyTo(mainLayout);
                    businessTypes.setVisibility(View.GONE);
                }

                // Marks the layout for a fresh measure so the re-chained rows are laid out again.
                mainLayout.forceLayout();
            });
        }

        // Shows the relationship banker block with its account spinner; this row is hidden in
        // onCreate, so it only responds once something makes it visible.
        rbankerOption.setClickable(true);
        rbankerOption.setOnClickListener(view -> {
            findViewById(R.id.account_block).setVisibility(View.GONE);
            findViewById(R.id.accounttype_block).setVisibility(View.GONE);
            findViewById(R.id.existing_layout).setVisibility(View.GONE);
            findViewById(R.id.invite_friend_block).setVisibility(View.GONE);
            // Shown, not toggled, so a second tap leaves it open.
            findViewById(R.id.relationshipbankers_block).setVisibility(View.VISIBLE);

            accountTypes.setSelection(0);
            friendAccountList.setSelection(0);

            ConstraintSet constraintSet1 = new ConstraintSet();
            constraintSet1.clone(mainLayout);

            constraintSet1.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.account_block, ConstraintSet.BOTTOM);
            constraintSet1.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
            constraintSet1.applyTo(mainLayout);

            businessTypes.setVisibility(View.GONE);
        });

        // Starts the relationship banker screen for the account picked in rbAccountList, unless
        // the picked entry is "Please select".
        Button addOption = findViewById(R.id.add_rb_addbutton);
        addOption.setOnClickListener(view -> {

            Intent intent = new Intent(thisActivity, AddRelationshipBankersActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The spinner must hold an item here; the selected item is cast and dereferenced at
            // once.
            ProfileAccount fromAccount = (ProfileAccount) rbAccountList.getSelectedItem();
            intent.putExtra("currentProfile", fromAccount.getAccountid())
                    .setAction("za.co.talderex.fromaddaccount");

            // The "Please select" entry is recognised only by its name, compared without case.
            if (fromAccount.getName().equalsIgnoreCase("Please select")) {
                // The spinner's selected view is a TextView, so the error is set on it directly
                // and styled red and bold to draw attention.
                TextView errorText = (TextView) rbAccountList.getSelectedView();
                errorText.setError("Please select a valid entry!");
                errorText.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                errorText.setTypeface(errorText.getTypeface(), Typeface.BOLD);
                errorText.setPadding(10, 5, 50, 5);
                errorText.requestFocus();

                // Shake and a 400 ms vibration accompany the error.
                entityList.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect exists from API 26; older devices fall back to vibrate(long).
                // 255 is the highest amplitude createOneShot accepts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else {
                    v.vibrate(400);
                }
            } else {
                thisActivity.startActivity(intent);
            }
        });

        // Collapses every block, resets all spinners and opens AddChildActivity for the individual
        // primary check account; only non-child profiles get this listener.
        if (!isChild) {
            childOption.setClickable(true);
            childOption.setOnClickListener(view -> {
                findViewById(R.id.account_block).setVisibility(View.GONE);
                findViewById(R.id.accounttype_block).setVisibility(View.GONE);
                findViewById(R.id.existing_layout).setVisibility(View.GONE);
                findViewById(R.id.relationshipbankers_block).setVisibility(View.GONE);
                findViewById(R.id.invite_friend_block).setVisibility(View.GONE);

                accountTypes.setSelection(0);
                rbAccountList.setSelection(0);
                friendAccountList.setSelection(0);

                ConstraintSet constraintSet1 = new ConstraintSet();
                constraintSet1.clone(mainLayout);

                constraintSet1.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.account_block, ConstraintSet.BOTTOM);
                constraintSet1.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
                constraintSet1.applyTo(mainLayout);

                businessTypes.setVisibility(View.GONE);
                // CLEAR_TOP with NEW_TASK; this screen is not finished, so Back from the child
                // flow comes here.
                Intent addChildIntent = new Intent(thisActivity, AddChildActivity.class);
                addChildIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                addChildIntent.putExtra("fromAccounts", GsonHelper.customGson.toJson(fromAccounts))
                        .putExtra("currentProfile", state.getCustomerProfile().getIndividualPrimaryCheckAccount().getAccountid())
                        .setAction("za.co.talderex.fromaddaccount");
                thisActivity.startActivity(addChildIntent);
            });
        }

        // Toggles the friend invite block and collapses the others; like the banker row, this row
        // is hidden in onCreate.
        friendOption.setClickable(true);
        friendOption.setOnClickListener(view -> {
            // Flips between VISIBLE and GONE; the other blocks are forced GONE whatever the
            // current state.
            findViewById(R.id.invite_friend_block).setVisibility(findViewById(R.id.invite_friend_block).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            findViewById(R.id.account_block).setVisibility(View.GONE);
            findViewById(R.id.accounttype_block).setVisibility(View.GONE);
            findViewById(R.id.existing_layout).setVisibility(View.GONE);
            findViewById(R.id.relationshipbankers_block).setVisibility(View.GONE);

            accountTypes.setSelection(0);
            rbAccountList.setSelection(0);

            ConstraintSet constraintSet1 = new ConstraintSet();
            constraintSet1.clone(mainLayout);

            constraintSet1.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.account_block, ConstraintSet.BOTTOM);
            constraintSet1.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
            constraintSet1.applyTo(mainLayout);

            businessTypes.setVisibility(View.GONE);
        });

        // Opens FriendsActivity for the account picked in friendAccountList, with the logged-in
        // user passed as an extra, unless "Please select" is chosen.
        Button fromRefer = findViewById(R.id.add_friend_addbutton);
        fromRefer.setOnClickListener(view -> {
            Intent inviteIntent = new Intent(context, FriendsActivity.class);

            // The spinner must hold an item; the selected item is cast and dereferenced before the
            // "Please select" check.
            ProfileAccount fromAccount = (ProfileAccount) friendAccountList.getSelectedItem();
            inviteIntent.putExtra("loggedInUser", AccountsActivity.loggedInUser)
                    .putExtra("profileAccount", fromAccount.getAccountid())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction("za.co.talderex.fromadd");

            // Same validation as the banker button: the name match, error styling, shake and
            // vibration.
            if (fromAccount.getName().equalsIgnoreCase("Please select")) {
                TextView errorText = (TextView) friendAccountList.getSelectedView();
                errorText.setError("Please select a valid entry!");
                errorText.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                errorText.setTypeface(errorText.getTypeface(), Typeface.BOLD);
                errorText.setPadding(10, 5, 50, 5);
                errorText.requestFocus();

                entityList.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else {
                    v.vibrate(400);
                }
            } else {
                startActivity(inviteIntent);
            }

        });

        // Collapses every block, resets all spinners and goes straight to InviteSomeoneActivity
        // with no selection step.
        inviteSomeoneOption.setClickable(true);
        inviteSomeoneOption.setOnClickListener(view -> {
            findViewById(R.id.account_block).setVisibility(View.GONE);
            findViewById(R.id.accounttype_block).setVisibility(View.GONE);
            findViewById(R.id.existing_layout).setVisibility(View.GONE);
            findViewById(R.id.relationshipbankers_block).setVisibility(View.GONE);
            findViewById(R.id.invite_friend_block).setVisibility(View.GONE);

            accountTypes.setSelection(0);
            rbAccountList.setSelection(0);
            friendAccountList.setSelection(0);

            ConstraintSet constraintSet1 = new ConstraintSet();
            constraintSet1.clone(mainLayout);

            constraintSet1.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.account_block, ConstraintSet.BOTTOM);
            constraintSet1.applyTo(mainLayout);

            businessTypes.setVisibility(View.GONE);

            // Uses the individual primary check account as "currentProfile" regardless of spinner
            // state.
            Intent intent = new Intent(thisActivity, InviteSomeoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fromAccounts", GsonHelper.customGson.toJson(fromAccounts))
                    .putExtra("currentProfile", state.getCustomerProfile().getIndividualPrimaryCheckAccount().getAccountid())
                    .setAction("za.co.talderex.fromaddaccount");
            thisActivity.startActivity(intent);


        });

        // Sorts before the "Please select" entry is inserted so it stays at index 0.
        // Comparator.comparing calls compareTo, so every customer name must be non-null.
        profileAccounts.sort(Comparator.comparing(
                (ProfileAccount profile) -> profile.getCustomerName()));

        // The "Please select" entry appears only when there is a real choice. With one entity it
        // is the only row, is preselected and is valid.
        if (profileAccounts.size() > 1) {
            ProfileAccount account = new ProfileAccount();
            account.setName("Please select");
            account.setCustomerName("Please select");
            profileAccounts.add(0, account);
        }

        // Adapter over the sorted list; it is handed the list itself, so the entity listener sees
        // the same order.
        AddAccountLegalEntitySpinnerAdapter adapter = new AddAccountLegalEntitySpinnerAdapter(this, R.layout.layout_custom_spinner, profileAccounts);
        entityList.setAdapter(adapter);
        entityList.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // Same filter as the entity list but without the individual primary check account or the
        // "Please select" entry.
        List<ProfileAccount> pA = new ArrayList<>();

        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account
                : state.getCustomerProfile().getProfileAccounts()) {
            ProfileAccount acc = new ProfileAccount(account, new byte[]{},
                    AccountsActivity.loggedInUser.getUserID());

            // Mandated, primary, KYC "Verified" and CHECK by ordinal, as in the entity list.
            if (account.isMandatedOfficial() && account.isPrimaryAccount() &&
                    account.getKycStatus().equals("Verified") &&
                    account.getAccounttype() == AccountType.CHECK.ordinal()) {
                pA.add(acc);
            }
        }

        // Sorted by account name, not customer name.
        pA.sort(Comparator.comparing(
                (ProfileAccount profile) -> profile.getName()));

        // With no "Please select" entry, index 0 is a real account and is preselected.
        AddFriendAccountSpinnerAdapter adapter3 = new AddFriendAccountSpinnerAdapter(thisActivity, R.layout.layout_custom_spinner, pA);
        rbAccountList.setAdapter(adapter3);
        rbAccountList.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // Friend sources: any account type, as long as the user is a mandated official, it is
        // neither a friend nor a relationship banker account, and KYC is "Verified".
        List<ProfileAccount> pA1 = new ArrayList<>();

        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account
                : state.getCustomerProfile().getProfileAccounts()) {
            ProfileAccount acc = new ProfileAccount(account, new byte[]{},
                    AccountsActivity.loggedInUser.getUserID());

            // acc's flags come from the ProfileAccount wrapper while KYC status is read from the
            // raw profile entity.
            if (acc.isMandatedOfficial() && !acc.isFriend() &&
                    !acc.isRelationshipBanker() && account.getKycStatus().equals("Verified")) {
                pA1.add(acc);
            }
        }

        pA1.sort(Comparator.comparing(
                (ProfileAccount profile) -> profile.getName()));

        // "Please select" is added only when there are two or more accounts, as for the entity
        // list.
        if (pA1.size() > 1) {
            ProfileAccount account = new ProfileAccount();
            account.setName("Please select");
            account.setCustomerName("Please select");
            pA1.add(0, account);
        }

        // Built with the same adapter class as the banker spinner.
        AddFriendAccountSpinnerAdapter adapter4 = new AddFriendAccountSpinnerAdapter(thisActivity, R.layout.layout_custom_spinner, pA1);
        friendAccountList.setAdapter(adapter4);
        friendAccountList.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // On entity change, shows that entity's logo and name and swaps the account type list to
        // that entity's types.
        entityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

                // The threshold is 0 when a "Please select" entry exists and -1 otherwise. With
                // the entry plus two entities, position 0 takes the else branch and shows the
                // user's own image and name; with one entity, position 0 passes.
                if (position > ((profileAccounts.size() > 1) ? 0 : -1)) {
                    ProfileAccount prAccount = (ProfileAccount) parent.getItemAtPosition(position);
                    // Logo and name are replaced only when the entity has an image id; otherwise
                    // the previous header stays.
                    if (prAccount.getImage() != null && !TextUtils.isEmpty(prAccount.getImage().getImageId())) {

                        entityLogo.clearImage();
                        entityLogo.setImageURL(thisActivity, prAccount.getImage().getImageId().trim(),
                                prAccount.getImage().isFace(), true, null);
                        entityLogo.postInvalidate();
                        entityName.setText(prAccount.getCustomerName());
                    }

                    // Skipped until PreAddQuery has filled the map. After that, requireNonNull
                    // throws if the selected entity's customer id has no entry.
                    if (!accountAndFees.isEmpty()) {
                        AddAccountTypeAndFeeAdapter adapter = new AddAccountTypeAndFeeAdapter(context, R.layout.layout_custom_spinner,
                                Objects.requireNonNull(accountAndFees.get(prAccount.getCustomerid())));
                        accountTypes.setAdapter(adapter);
                        accountTypes.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                    }
                } else {
                    // No real entity is chosen, so the header falls back to the logged-in user's
                    // image and primary account name.
                    entityLogo.clearImage();
                    entityLogo.setImageURL(thisActivity, AccountsActivity.loggedInUser.getImageId(), true, true, null);
                    entityLogo.postInvalidate();
                    entityName.setText(state.getCustomerProfile().getIndividualPrimaryCheckAccount().getCustomerFullName());
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });


        // On each account type pick, rebuilds the fee and rate panels from scratch and re-chains
        // the layout under them.
        accountTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Saved into the static field before the panels are cleared.
                accountTypeAndFee = (AccountTypeAndFee) parent.getItemAtPosition(position);
                LinearLayout fees = findViewById(R.id.fees);
                LinearLayout rates = findViewById(R.id.rates);
                fees.removeAllViews();
                rates.removeAllViews();
                // The synthetic NONCURRENT entry hides the existing-account panel, which holds the
                // fees, rates and add button.
                if (accountTypeAndFee.getAccountType().equals(AccountType.NONCURRENT)) {
                    findViewById(R.id.existing_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.existing_layout).setVisibility(View.VISIBLE);

                    // Same item as accountTypeAndFee, read again as a local for the panel code.
                    AccountTypeAndFee atfee = (AccountTypeAndFee) parent.getItemAtPosition(position);
                    Locale locale = Locale.getDefault();
                    // Uses the en_ZA locale when the user's IDD is 27, else the device locale.
                    NumberFormat fmt = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : locale);
                    // Amounts are shown as whole units rounded down: 12.99 formats as 12 in the
                    // locale's currency.
                    fmt.setMaximumFractionDigits(0);
                    fmt.setMinimumFractionDigits(0);
                    fmt.setRoundingMode(RoundingMode.FLOOR);
                    // ll collects the fee rows and the three card rows, then goes into the fees
                    // container.
                    LinearLayout ll = new LinearLayout(thisActivity);
                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    ll.setLayoutParams(llParams);
                    ll.setId(View.generateViewId());
                    // The three Roboto faces are loaded from assets on every selection.
                    Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                    Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                    Typeface italicTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");

                    // Fee rows are skipped for savings and the three notice deposit types, and
                    // total is summed over the remaining types' fees.
                    BigDecimal total = BigDecimal.valueOf(0.0);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    if (!accountTypeAndFee.getAccountType().equals(AccountType.SAVINGS) &&
                            !accountTypeAndFee.getAccountType().equals(AccountType.NOTICE_DEPOSIT_7DAY) &&
                            !accountTypeAndFee.getAccountType().equals(AccountType.NOTICE_DEPOSIT_32DAY) &&
                            !accountTypeAndFee.getAccountType().equals(AccountType.NOTICE_DEPOSIT_45DAY)) {
                        for (TransactionFee fee : atfee.getFees()) {
                            Log.d(TAG, "Fee: " + fee.getDescription() + " " + fee.getAmount());
                            total = total.add(fee.getAmount());
                        }

                        // The panel is built only when there is at least one fee and their sum is
                        // positive; otherwise the fees message is hidden.
                        if (!atfee.getFees().isEmpty() && total.compareTo(BigDecimal.ZERO) > 0) {
                            findViewById(R.id.feesMessage).setVisibility(View.VISIBLE);
                            // Each fee gets a bullet label and amount row, except zero amounts and
                            // "Courier". Given Monthly 5, Courier 50 and Admin 0, only Monthly
                            // appears.
                            for (TransactionFee fee : atfee.getFees()) {
                                // The one builder is cleared before each row so it holds only that
                                // fee's text.
                                builder.clear();
                                // "Courier" is matched exactly; other spellings are listed.
                                if (fee.getAmount().compareTo(BigDecimal.ZERO) > 0 &&
                                        !fee.getDescription().equals("Courier")) {

                                    LinearLayout lineLayout = new LinearLayout(thisActivity);
                                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                    lineLayout.setOrientation(LinearLayout.HORIZONTAL);

                                    lineParams.setMarginStart(25);
                                    lineParams.setMarginEnd(25);

                                    lineLayout.setLayoutParams(lineParams);
                                    lineLayout.setId(View.generateViewId());

                                    TextView text = new TextView(thisActivity);
                                    LinearLayout.LayoutParams text1Params = new LinearLayout.LayoutParams(
                                            0,
                                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                    text1Params.weight = 7.f;

                                    text.setLayoutParams(text1Params);
                                    text.setTextColor(editTextColor);
                                    text.setTextSize(12);
                                    text.setTypeface(regularTypeface);
                                    text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                                    builder.append("\u2022")
                                            .append(" ")
                                            .append(fee.getDescription());
                                    text.setText(builder);

                                    TextView text2 = new TextView(thisActivity);
                                    LinearLayout.LayoutParams text2Params = new LinearLayout.LayoutParams(
                                            0,
                                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                    text2Params.weight = 3.f;

                                    text2.setLayoutParams(text2Params);
                                    text2.setTextColor(editTextColor);
                                    text2.setTextSize(12);
                                    text2.setTypeface(boldTypeface);
                                    text2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                    // Any comma in the formatted amount, such as a grouping
                                    // separator, becomes a dot.
                                    text2.setText(fmt.format(fee.getAmount()).replace(",", "."));

                                    total = total.add(fee.getAmount());

                                    lineLayout.addView(text);
                                    lineLayout.addView(text2);

                                    ll.addView(lineLayout);
                                }
                            }

                            // Each card fee starts at zero, so a fee the card query didn't return,
                            // or returned as null, shows as zero.
                            BigDecimal fn1 = BigDecimal.ZERO;
                            BigDecimal fn2 = BigDecimal.ZERO;
                            BigDecimal fn3 = BigDecimal.ZERO;

                            // Scans the card delivery fees; a later match for the same row
                            // overwrites an earlier one.
                            for (FeeInformation information : feeInformations) {
                                Log.e(TAG, String.format("%s, %s", information.getFeeName(), information.getValue()));
                                // The retailer pickup fee needs an exact name, ignoring case; the
                                // metro and rural fees only need the fragment "card metro" or
                                // "card rural" anywhere in the name.
                                if (information.getFeeName().equalsIgnoreCase("Card Retailer Pickup Fee Individual")) {
                                    if (information.getValue() != null) {
                                        fn1 = information.getValue();
                                    }
                                } else if (information.getFeeName().toLowerCase().contains("card metro")) {
                                    // A null value keeps the previous figure rather than clearing
                                    // it.
                                    if (information.getValue() != null) {
                                        fn2 = information.getValue();
                                    }
                                } else if (information.getFeeName().toLowerCase().contains("card rural")) {
                                    if (information.getValue() != null) {
                                        fn3 = information.getValue();
                                    }
                                }
                            }

                            // Italic note row placed above the three card delivery rows.
                            SpannableStringBuilder panelBuilder = new SpannableStringBuilder();
                            LinearLayout cardPanel = new LinearLayout(thisActivity);
                            LinearLayout.LayoutParams cardPanelLayout = new LinearLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            cardPanel.setOrientation(LinearLayout.HORIZONTAL);

                            cardPanelLayout.setMargins(25, 25, 25, 25);

                            cardPanel.setLayoutParams(cardPanelLayout);
                            cardPanel.setId(View.generateViewId());

                            TextView tx = new TextView(thisActivity);
                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);

                            tx.setLayoutParams(textParams);
                            tx.setTextColor(editTextColor);
                            tx.setTextSize(12);
                            tx.setTypeface(italicTypeface);
                            tx.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            // The note is written into panelBuilder, which is cleared right after
                            // for the retailer row.
                            panelBuilder.append("Should you want a card, one of these fees will apply");
                            tx.setId(View.generateViewId());
                            tx.setText(panelBuilder);
                            cardPanel.addView(tx);
                            ll.addView(cardPanel);

                            // Retailer pickup row, amount from the retailer fee.
                            panelBuilder.clear();
                            LinearLayout lineLayout1 = new LinearLayout(thisActivity);
                            LinearLayout.LayoutParams lineParams1 = new LinearLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            lineLayout1.setOrientation(LinearLayout.HORIZONTAL);

                            lineParams1.setMarginStart(25);
                            lineParams1.setMarginEnd(25);

                            lineLayout1.setLayoutParams(lineParams1);
                            lineLayout1.setId(View.generateViewId());

                            TextView text1 = new TextView(thisActivity);
                            LinearLayout.LayoutParams text3Params = new LinearLayout.LayoutParams(
                                    0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            text3Params.weight = 7.f;

                            text1.setLayoutParams(text3Params);
                            text1.setTextColor(editTextColor);
                            text1.setTextSize(12);
                            text1.setTypeface(regularTypeface);
                            text1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                            // Same bullet pattern as the fee rows.
                            panelBuilder.append("\u2022")
                                    .append(" ")
                                    .append("Card collect at retailer");
                            text1.setText(panelBuilder);

                            TextView text2 = new TextView(thisActivity);
                            LinearLayout.LayoutParams text4Params = new LinearLayout.LayoutParams(
                                    0,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            text4Params.weight = 3.f;

                            text2.setLayoutParams(text4Params);
                            text2.setTextColor(editTextColor);
                            text2.setTextSize(12);
                            text2.setTypeface(boldTypeface);
                            text2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            // Same whole-unit format and comma swap as the fee rows.
                            text2.setText(fmt.format(fn1).replace(",", "."));

                            total = total.add(fn1);

                            lineLayout1.addView(text1);
                            lineLayout1.addView(text2);

                            ll.addView(lineLayout1);

                            // Metro courier row, built with a new builder.
                            panelBuilder = new SpannableStringBuilder();
                            LinearLayout lineLayout2 = new LinearLayout(thisActivity);
                            LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lineLayout2.setOrientation(LinearLayout.HORIZONTAL);

                            lineParams2.setMarginStart(25);
                            lineParams2.setMarginEnd(25);

                            lineLayout2.setLayoutParams(lineParams2);
                            lineLayout2.setId(View.generateViewId());

                            TextView text5 = new TextView(thisActivity);
                            LinearLayout.LayoutParams text5Params = new LinearLayout.LayoutParams(
                                    0,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            text5Params.weight = 7.f;

                            text5.setLayoutParams(text5Params);
                            text5.setTextColor(editTextColor);
                            text5.setTextSize(12);
                            text5.setTypeface(regularTypeface);
                            text5.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                            // The label is fixed text; only the amount comes from the fee lookup.
                            panelBuilder.append("\u2022")
                                    .append(" ")
                                    .append("Card courier - metro");
                            text5.setText(panelBuilder);

                            TextView text6 = new TextView(thisActivity);
                            LinearLayout.LayoutParams text6Params = new LinearLayout.LayoutParams(
                                    0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            text6Params.weight = 3.f;

                            text6.setLayoutParams(text6Params);
                            text6.setTextColor(editTextColor);
                            text6.setTextSize(12);
                            text6.setTypeface(boldTypeface);
                            text6.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            text6.setText(fmt.format(fn2).replace(",", "."));

                            total = total.add(fn2);

                            lineLayout2.addView(text5);
                            lineLayout2.addView(text6);

                            ll.addView(lineLayout2);

                            // Rural courier row; builder is replaced here, and the rates loop
                            // below clears and reuses this one.
                            builder = new SpannableStringBuilder();

                            LinearLayout lineLayout3 = new LinearLayout(thisActivity);
                            LinearLayout.LayoutParams lineParams3 = new LinearLayout.LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            lineLayout3.setOrientation(LinearLayout.HORIZONTAL);

                            lineParams3.setMarginStart(25);
                            lineParams3.setMarginEnd(25);

                            lineLayout3.setLayoutParams(lineParams3);
                            lineLayout3.setId(View.generateViewId());

                            TextView text7 = new TextView(thisActivity);
                            LinearLayout.LayoutParams text7Params = new LinearLayout.LayoutParams(
                                    0,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            text7Params.weight = 7.f;

                            text7.setLayoutParams(text7Params);
                            text7.setTextColor(editTextColor);
                            text7.setTextSize(12);
                            text7.setTypeface(regularTypeface);
                            text7.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                            // The label is fixed text; only the amount comes from the fee lookup.
                            builder.append("\u2022")
                                    .append(" ")
                                    .append("Card courier - rural");
                            text7.setText(builder);

                            TextView text8 = new TextView(thisActivity);
                            LinearLayout.LayoutParams text8Params = new LinearLayout.LayoutParams(
                                    0,
                                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
                            text8Params.weight = 3.f;

                            text8.setLayoutParams(text8Params);
                            text8.setTextColor(editTextColor);
                            text8.setTextSize(12);
                            text8.setTypeface(boldTypeface);
                            text8.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            text8.setText(fmt.format(fn3).replace(",", "."));
                            total = total.add(fn3);

                            lineLayout3.addView(text7);
                            lineLayout3.addView(text8);

                            ll.addView(lineLayout3);

                            // Only the finished container is added, so the fees view ends up with
                            // one child.
                            fees.addView(ll);

                            // Re-chains the rows so the existing-account panel sits under the
                            // account type block and the business and banker rows move below it.
                            ConstraintSet constraintSet2 = new ConstraintSet();
                            constraintSet2.clone(mainLayout);

                            // The chain runs account row, account block, type block,
                            // existing-account panel, business row, banker row.
                            constraintSet2.connect(R.id.account_block, ConstraintSet.TOP, R.id.add_account_option, ConstraintSet.BOTTOM);
                            constraintSet2.connect(R.id.accounttype_block, ConstraintSet.TOP, R.id.account_block, ConstraintSet.BOTTOM);
                            constraintSet2.connect(R.id.existing_layout, ConstraintSet.TOP, R.id.accounttype_block, ConstraintSet.BOTTOM);
                            constraintSet2.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.existing_layout, ConstraintSet.BOTTOM);
                            constraintSet2.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
                            constraintSet2.applyTo(mainLayout);
                        } else {
                            // The panel exists but no fee has a positive total, so the fees header
                            // is hidden.
                            findViewById(R.id.feesMessage).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.feesMessage).setVisibility(View.GONE);
                    }

                    // Interest rates are listed for every type but CHECK, including the savings
                    // and notice types that skip fees.
                    if (!accountTypeAndFee.getAccountType().equals(AccountType.CHECK)) {
                        LinearLayout ll2 = new LinearLayout(thisActivity);
                        LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.MATCH_PARENT,
                                ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        ll2.setOrientation(LinearLayout.VERTICAL);

                        ll2.setLayoutParams(llParams2);
                        ll2.setId(View.generateViewId());

                        // An empty rates list only hides the rates header.
                        if (!atfee.getRates().isEmpty()) {
                            // Already cleared at the top of the listener; cleared again here
                            // before the new rows are added.
                            rates.removeAllViews();
                            findViewById(R.id.ratesMessage).setVisibility(View.VISIBLE);
                            // Each entry is label and value separated by a comma; "A,B" shows A on
                            // the left and B on the right, so every entry needs a comma.
                            for (String r : atfee.getRates()) {
                                builder.clear();
                                // rateSets[0] is the band label and rateSets[1] the value.
                                String[] rateSets = r.split(",");
                                LinearLayout lineLayout = new LinearLayout(thisActivity);
                                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                lineLayout.setOrientation(LinearLayout.HORIZONTAL);

                                lineParams.setMarginStart(25);
                                lineParams.setMarginEnd(25);

                                lineLayout.setLayoutParams(lineParams);
                                lineLayout.setId(View.generateViewId());

                                TextView text = new TextView(thisActivity);
                                LinearLayout.LayoutParams text1Params = new LinearLayout.LayoutParams(
                                        0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                text1Params.weight = 7.f;

                                text.setLayoutParams(text1Params);
                                text.setTextColor(editTextColor);
                                text.setTextSize(12);
                                text.setTypeface(regularTypeface);
                                text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                                Log.d(TAG, "Rate: " + rateSets[0]);
                                // The top band's text is swapped for "1 000 000 +"; any other band
                                // is shown as given.
                                if (rateSets[0].equals("1 000 000 - 99 999 999")) {
                                    builder.append("\u2022")
                                            .append(" ")
                                            .append("1 000 000 +");
                                } else {
                                    builder.append("\u2022")
                                            .append(" ")
                                            .append(rateSets[0]);
                                }

                                text.setText(builder);

                                TextView text2 = new TextView(thisActivity);
                                LinearLayout.LayoutParams text2Params = new LinearLayout.LayoutParams(
                                        0,
                                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
                                text2Params.weight = 3.f;

                                text2.setLayoutParams(text2Params);
                                text2.setTextColor(editTextColor);
                                text2.setTextSize(12);
                                text2.setTypeface(boldTypeface);
                                text2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                                // The value is shown as sent, with no currency formatting.
                                text2.setText(rateSets[1]);

                                lineLayout.addView(text);
                                lineLayout.addView(text2);

                                ll2.addView(lineLayout);
                            }

                            // All rate rows go in one container added to the rates view.
                            rates.addView(ll2);

                            // Same re-chain as the fee panel, so either panel alone still pushes
                            // the later rows down.
                            ConstraintSet constraintSet2 = new ConstraintSet();
                            constraintSet2.clone(mainLayout);

                            constraintSet2.connect(R.id.account_block, ConstraintSet.TOP, R.id.add_account_option, ConstraintSet.BOTTOM);
                            constraintSet2.connect(R.id.accounttype_block, ConstraintSet.TOP, R.id.account_block, ConstraintSet.BOTTOM);
                            constraintSet2.connect(R.id.existing_layout, ConstraintSet.TOP, R.id.accounttype_block, ConstraintSet.BOTTOM);
                            constraintSet2.connect(R.id.add_business_option, ConstraintSet.TOP, R.id.existing_layout, ConstraintSet.BOTTOM);
                            constraintSet2.connect(R.id.add_relationshipbanker_option, ConstraintSet.TOP, R.id.add_business_option, ConstraintSet.BOTTOM);
                            constraintSet2.applyTo(mainLayout);
                        } else {
                            findViewById(R.id.ratesMessage).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.ratesMessage).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // Reachable only while the existing-account panel is shown, which means a type other than
        // NONCURRENT is selected.
        Button addAccountButton = findViewById(R.id.add_existing_account);
        addAccountButton.setOnClickListener(view -> {
            Intent intent = new Intent();

            // Local that shadows the static accountTypeAndFee; both hold the spinner's current
            // item.
            AccountTypeAndFee accountTypeAndFee = (AccountTypeAndFee) accountTypes.getSelectedItem();
            // Checked against "Please select" before any screen is started.
            ProfileAccount account = (ProfileAccount) entityList.getSelectedItem();

            // Set only after a real entity is picked, and it alone decides whether the intent is
            // started.
            boolean fromExisting = false;
            // Same error display, shake and vibration as the other spinner buttons.
            if (account.getName().equalsIgnoreCase("Please select")) {
                TextView errorText = (TextView) entityList.getSelectedView();
                errorText.setError("Please select a valid entry!");
                errorText.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                errorText.setTypeface(errorText.getTypeface(), Typeface.BOLD);
                errorText.setPadding(10, 5, 50, 5);
                errorText.requestFocus();

                entityList.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(400, 255));
                } else {
                    v.vibrate(400);
                }
            } else {
                // CHECK goes to AddCheckAccountActivity and every other type to
                // AddSavingsOrNoticeAccountActivity; the intent action tells the target which case
                // it is.
                if (accountTypeAndFee.getAccountType().equals(AccountType.CHECK)) {
                    // The customer type text is compared with INDIVIDUAL's text; anything else
                    // counts as a business.
                    if (!account.getCustomertype().equals(CustomerType.INDIVIDUAL.getText())) {
                        intent.setAction("za.co.talderex.addCheckToExistingBusiness");
                    } else {
                        intent.setAction("za.co.talderex.addCheckToExistingIndividual");
                    }
                    // The class is set after the action, and the extras below are common to both
                    // targets.
                    intent.setClass(thisActivity, AddCheckAccountActivity.class);
                    fromExisting = true;
                    Log.w(TAG, "fromAccount: " + account.getName());
                } else {
                    fromExisting = true;
                    // Savings and notice types share one target screen and one action.
                    intent.setAction("za.co.talderex.addSavingsToExisting");
                    intent.setClass(thisActivity, AddSavingsOrNoticeAccountActivity.class);
                }
            }

            // Extras are put even when the entity was invalid, but such an intent is never
            // started. The minimums read 0.0 if the add-account query has not yet succeeded.
            intent.putExtra("fromAccounts", GsonHelper.customGson.toJson(fromAccounts))
                    .putExtra("accountTypeAndFee", GsonHelper.customGson.toJson(accountTypeAndFee))
                    .putExtra("profileAccount", account.getAccountid())
                    .putExtra("businessCheckMin", formData.getDouble("businessCheckMin"))
                    .putExtra("personalCheckMin", formData.getDouble("personalCheckMin"))
                    .putExtra("personalAddCheckMin", formData.getDouble("personalAddCheckMin"))
                    .putExtra("businessAddCheckMin", formData.getDouble("businessAddCheckMin"));
            Log.e(TAG, "businessCheckMin::: " + intent.getDoubleExtra("businessCheckMin", 0));
            // Starts the target only when a real entity was picked.
            if (fromExisting) {
                Log.w(TAG, "Starting existing activity..." + intent.getAction());
                startActivity(intent);
            } else if (fromExisting) {
                Toast.makeText(context, "Selected account has not been KYC'ed. This operation is not allowed.",
                        Toast.LENGTH_LONG).show();
            }
        });

        // Initial header: the logged-in user's image and the primary account's full name, or its
        // customer name when the full name is null or empty.
        ProfileAccount account = new ProfileAccount(
                state.getCustomerProfile().getIndividualPrimaryCheckAccount(),
                new byte[]{}, AccountsActivity.loggedInUser.getUserID());

        // The entity spinner listener later replaces this once a real entity with an image is
        // picked.
        entityLogo.setImageURL(thisActivity, AccountsActivity.loggedInUser.getImageId(), true, true, null);

        entityName.setText((account.getCustomerFullName() != null && !account.getCustomerFullName().isEmpty()) ?
                account.getCustomerFullName() : account.getCustomerName());

        // Base URL: the "MAIN_URL" preference when non-empty, otherwise the packaged service URL.
        String str_URL = "";
        if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
            str_URL = sharedPreferences.getString("MAIN_URL", "");
        } else {
            str_URL = getResources().getString(R.string.service_baseURL);
        }

        // The first substring that matches, compared in lower case, swaps in the matching Phoenix
        // base URL resource; a URL that matches none is used unchanged.
        if (str_URL.toLowerCase().contains("dev02.")) {
            str_URL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (str_URL.toLowerCase().contains("api-qa.")) {
            str_URL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (str_URL.toLowerCase().contains("api.")) {
            str_URL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        } else if(str_URL.toLowerCase().contains("int01.")) {
            str_URL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }

        // The card query path is appended to whichever base URL was chosen.
        String pQUrl =  str_URL + getResources().getString(R.string.url_card_addcardquery);

        // The card query always asks about CHECK accounts; only the customer type depends on the
        // individual primary check account.
        AddCardQueryRequest request = new AddCardQueryRequest();
        request.setAccountType(AccountType.CHECK);
        if (account.getCustomerTypeType().equals(CustomerType.BUSINESS)) {
            request.setCustomerType(CustomerType.BUSINESS);
        } else {
            request.setCustomerType(CustomerType.INDIVIDUAL);
        }

        // The device info is built from the user's telephone number and IDD.
        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));

        // Posted once per creation; its result replaces feeInformations, which the fee panel reads
        // on the next account type pick.
        PreAddCardQuery preAddCardQuery = new PreAddCardQuery(thisActivity);
        preAddCardQuery.execute(pQUrl, request);
    }

    /**
     * Registers the token receiver, then posts the add-account query if the token is still valid,
     * refreshes it if the user was recently active, or sends the user to login.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Listens for both "ZERO_LOCATION" and the refresh action; the receiver only acts on the
        // refresh action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ZERO_LOCATION");
        filter.addAction(SECURITY_REFRESH_ONE);
        LocalBroadcastManager.getInstance(thisActivity).registerReceiver(tokenRefresher, filter);

        // actualTokenExpiry is an absolute time in milliseconds, so the query runs only while it
        // is in the future.
        if (AccountsActivity.actualTokenExpiry > System.currentTimeMillis()) {
            String phoenixQueryUrl;

            // Unlike onCreate, a stored empty "MAIN_URL" is kept as is, and the substring checks
            // below are case-sensitive.
            phoenixQueryUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

            if (phoenixQueryUrl.contains("dev02.")) {
                phoenixQueryUrl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (phoenixQueryUrl.contains("api-qa.")) {
                phoenixQueryUrl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (phoenixQueryUrl.contains("api.")) {
                phoenixQueryUrl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (phoenixQueryUrl.contains("int01.")) {
                phoenixQueryUrl = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
            }

            // The add-account query path is appended after the base URL is chosen.
            phoenixQueryUrl += getResources().getString(R.string.url_add_account_query);
            ((TextView) findViewById(R.id.loading_message)).setText("Fetching data...");
            // The mask stays up until PreAddQuery's onPostExecute hides it.
            loadingMask.setVisibility(View.VISIBLE);


            // A true "accessSavedRecord" extra sends a second argument, which makes PreAddQuery
            // set addNewFromDB; a false or missing extra sends only the URL.
            if (getIntent().hasExtra("accessSavedRecord")) {
                if (getIntent().getBooleanExtra("accessSavedRecord", false)) {
                    new PreAddQuery(context).execute(phoenixQueryUrl, true);
                } else {
                    new PreAddQuery(context).execute(phoenixQueryUrl);
                }
            } else {
                new PreAddQuery(context).execute(phoenixQueryUrl);
            }

        } else { //We're expired
            // Refreshes when the last interaction falls within the token lifetime. With
            // accessTokenExpiry at 299000 ms, a tap two minutes ago (120000 ms) refreshes, while
            // one six minutes ago (360000 ms) goes to login.
            if (AccountsActivity.lastUserActivity > (System.currentTimeMillis() - AccountsActivity.accessTokenExpiry)) {
                RefreshToken refreshToken = new RefreshToken(thisActivity, AccountsActivity.loggedInUser, (SECURITY_REFRESH_ONE));
                ((BZApplication) getApplicationContext()).executorService.execute(refreshToken);
            } else {
                // Login opens in a new task, a toast explains, and this screen is finished.
                Intent loginIntent = new Intent(thisActivity, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                Toast.makeText(thisActivity, "Login timed out. Please login again", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Unregisters the receiver registered in onResume, so each register has a matching unregister.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "Inside onPause of AddAccount");
        LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(tokenRefresher);
    }

    /**
     * Delegates to the default Back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each touch refreshes the timestamps that onResume compares with the token lifetime.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Saves nothing of its own; the screen's state lives in static fields and is rebuilt in
     * onCreate and onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores only what the framework saved.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The toolbar's home arrow acts as Back; the superclass result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "MENU ITEM CLICKED: " + item.getItemId());
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes this screen when a request with code 11 returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Posts an AddCardQueryRequest to the given URL and stores the returned card delivery fees in
     * feeInformations. Its arguments are the URL first and the request second.
     */
    class PreAddCardQuery extends BackgroundTask {
        private String urlStr;
        private AddCardQueryRequest req;
        private AddCardQueryResponse response;

        /**
         * Passes the context to BackgroundTask.
         */
        PreAddCardQuery(Context context) {
            super(context);
        }

        /**
         * Returns a StringBuilder holding either the server's JSON or an AddCardQueryResponse
         * serialized with an error code, so onPostExecute always has JSON to parse.
         */
        @Override
        protected Object startInBackground(Object... objects) {

            // Argument order is fixed: index 0 is the URL, index 1 the request.
            req = (AddCardQueryRequest) objects[1];
            urlStr = objects[0].toString();

            // The request is serialized with GsonHelper, then gzip-compressed below.
            String reqJson = GsonHelper.customGson.toJson(req);

            // Collects the response text; the error branches replace it with a serialized error
            // response.
            StringBuilder builder = new StringBuilder();
            Log.d(TAG, "Connecting to: " + urlStr);
            Log.d(TAG, "Submitting: " + reqJson);

            int responseCode = 0;

            try {
                URL url = new URL(urlStr);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment", "android");

                // The session is checked against the host name of the connection
                conn.setHostnameVerifier((s, sslSession) -> {
                    // Delegates to the platform default verifier and logs its result, which is
                    // returned unchanged.
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(s, sslSession);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });

                // Declares the gzip body written below.
                conn.setRequestProperty("Content-Encoding", "gzip");

                // try-with-resources closes the gzip stream, which writes the trailer before
                // toByteArray reads the buffer.
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(reqJson.getBytes(StandardCharsets.UTF_8));
                }
                // Content-Length below is the compressed size, not the JSON length.
                byte[] postData = zipped.toByteArray();
                int postDataLength = postData.length;

                // POST with the current bearer token and 15-second connect and read timeouts.
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                // Reads the static access token at send time, so a refresh that lands first is
                // used.
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // A timeout surfaces as SocketTimeoutException, handled by its own catch.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Connects explicitly, then writes the compressed body.
                conn.connect();

                // Writes and flushes the body before asking for the status code.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(postData);
                dos.flush();

                // Reading the status code completes the request.
                responseCode = conn.getResponseCode();

                // Only 200 reads the body; a 502 and any other status each become a serialized
                // error response.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Reader reader;
                    String encoding = conn.getContentEncoding();

                    // Decompresses only when the server says gzip. InputStreamReader without a
                    // charset uses the platform default, which is UTF-8 on Android.
                    if ("gzip".equals(encoding)) {
                        reader = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(conn.getInputStream());
                    }

                    // Reads one char at a time until end of stream.
                    int value;
                    while ((value = reader.read()) != -1) {
                        builder.append((char) value);
                    }
                    reader.close();
                } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    response = new AddCardQueryResponse();
                    response.setErrorCode(ErrorCode.BAD_GATEWAY);
                    response.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
                    builder = new StringBuilder(GsonHelper.customGson.toJson(response));
                } else {
                    // Every other non-200 status is reported as NETWORK_ERROR.
                    response = new AddCardQueryResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
                    builder = new StringBuilder(GsonHelper.customGson.toJson(response));
                }

                // Disconnects only on paths that got this far; the catch blocks don't reach this
                // call.
                conn.disconnect();
            } catch (SocketTimeoutException e) {
                response = new AddCardQueryResponse();
                response.setErrorCode(ErrorCode.TIMED_OUT);
                // The bracket holds the literal 1177 rather than an HTTP status, so the message
                // shows which catch produced it.
                response.setErrorCodeMessage(String.format("[%s] %s", 1177, e.getLocalizedMessage()));
                builder = new StringBuilder(GsonHelper.customGson.toJson(response));
            } catch (IOException e) {
                response = new AddCardQueryResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1182, e.getLocalizedMessage()));
                builder = new StringBuilder(GsonHelper.customGson.toJson(response));
            }

            // One return covers every path, so the result is never null.
            return builder;
        }

        /**
         * Parses the JSON and either stores the card fees or shows the error code and message in a
         * long toast.
         */
        @Override
        protected void onPostExecute(Object o) {
            Log.i(TAG, "Response: " + o.toString());
            String responseS = o.toString();

            // The error paths produce the same response type, so the parse works on every outcome.
            response = GsonHelper.customGson.fromJson(responseS, AddCardQueryResponse.class);

            // Success is tested against ErrorCode.SUCCESS.getCode().
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                // Replaces the list; the fee panel picks it up the next time an account type is
                // selected.
                feeInformations = response.getCardDeliveryFees();
            } else {
                // On failure the fees keep their previous value and the user is asked to restart.
                Toast.makeText(thisActivity,
                        String.format("An error occurred: [%s], %s. Please restart this process",
                                response.getErrorCode(), response.getErrorCodeMessage()),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static nested task that posts an AddAccountQueryRequest and, on success, fills the
     * activity's static state: transfer-from accounts, minimums, account types per entity and
     * staff roles. It reaches the screen only through static fields.
     */
    private static class PreAddQuery extends BackgroundTask {
        String dataToSubmit;
        private AddAccountQueryRequest request;
        private boolean addNewFromDB;
        private Context context;

        /**
         * The context is kept for resources, toasts and adapters.
         */
        PreAddQuery(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Arguments are the URL first and, optionally, a second value whose presence alone sets
         * addNewFromDB.
         */
        @Override
        protected Object startInBackground(Object... params) {
            StringBuilder builder = new StringBuilder();

            // Built fresh per run from the logged-in user: device info, user id and currency code.
            request = new AddAccountQueryRequest();

            // Only the argument count matters; the second value itself is never read.
            if (params.length == 2) {
                addNewFromDB = true;
            }

            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());

            // Each resource entry is "idd,code"; the first entry whose part before the comma
            // equals the user's IDD, such as 27, supplies the part after it.
            String currencyCode = "";
            String[] currencyCodes = context.getResources().getStringArray(R.array.currency_codes);

            // Splits each entry twice; an entry without a comma throws when index 1 is read.
            for (String code : currencyCodes) {
                if (code.split(",")[0].equals(String.valueOf(AccountsActivity.loggedInUser.getIdd()))) {
                    currencyCode = code.split(",")[1];
                    break;
                }
            }

            // An IDD with no entry leaves the currency code as the empty string.
            request.setCurrencyCode(currencyCode);

            // The URL is read after the request is built; it is only opened below.
            String urlStr = params[0].toString();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            dataToSubmit = GsonHelper.customGson.toJson(request);
            try {
                // The body is compressed only if the JSON is non-empty; otherwise an empty body is
                // sent.
                if (dataToSubmit.length() > 0) {
                    byte[] originalData = dataToSubmit.trim().getBytes(StandardCharsets.UTF_8);
                    // Closing the gzip stream writes its trailer before baos is read.
                    try (GZIPOutputStream gzip = new GZIPOutputStream(baos)) {
                        gzip.write(originalData);
                    }
                }
                // Opened after compression, so a compression failure and a connection failure both
                // land in the same catch.
                URL url = new URL(urlStr);
                System.out.println("Connecting to: " + params[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                // Redirects are followed for this connection.
                urlConnection.setInstanceFollowRedirects(true);

                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");

                // The session is checked against the host name of the connection
                urlConnection.setHostnameVerifier((s, sslSession) -> {
                    // Same delegation to the default verifier as the card query.
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(s, sslSession);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });

                // Marks the body as gzip, matching what was compressed above.
                urlConnection.setRequestProperty("Content-Encoding", "gzip");
                byte[] postData = baos.toByteArray();
                int postDataLength = postData.length;

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                // Sends the static access token current at send time.
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Connects explicitly, then writes the compressed body.
                urlConnection.connect();

                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                // Writes the same compressed bytes whose length was set as Content-Length.
                dos.write(baos.toByteArray());
                dos.flush();

                // 200 reads the body; any other status becomes a NETWORK_ERROR response, with the
                // status and message in brackets.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    Reader in;
                    String ce = urlConnection.getContentEncoding();
                    // Decompresses only when the server answers gzip, as in the card query.
                    if ("gzip".equals(ce)) {
                        in = new InputStreamReader(
                                new GZIPInputStream(
                                        urlConnection.getInputStream()));

                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(urlConnection.getInputStream());
                    }

                    // Reads one char at a time until end of stream.
                    int data;
                    while ((data = in.read()) != -1) {
                        builder.append((char) data);
                    }

                    in.close();
                } else {
                    // The response is built by hand so onPostExecute parses the same type on every
                    // path.
                    AddAccountQueryResponse response = new AddAccountQueryResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    builder.append(GsonHelper.customGson.toJson(response));
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                // Every I/O failure, timeouts included, becomes IO_ERROR with the literal 990 in
                // the bracket.
                AddAccountQueryResponse response = new AddAccountQueryResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s",
                        990, e.getLocalizedMessage()));
                builder.append(GsonHelper.customGson.toJson(response));
                // Also prints the stack trace to the log.
                e.printStackTrace();
            }
            // Always returns JSON text, so the parse in onPostExecute has input on every path.
            return builder;
        }

        /**
         * On success, fills the static state the click handlers forward and loads the account type
         * spinner; on failure it shows a toast. Either way the loading mask is hidden at the end.
         */
        @Override
        protected void onPostExecute(Object o) {
            System.out.println(o.toString());
            // Parses whichever JSON the background step produced.
            AddAccountQueryResponse response = GsonHelper.customGson.fromJson(o.toString(),
                    AddAccountQueryResponse.class);

            // Success here is tested against ErrorCode.SUCCESS.ordinal().
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                // After this, the business, child, invite and add-account handlers have real
                // transfer-from accounts to serialize.
                fromAccounts = response.getTransferFromAccounts();
                legalEntityAndFees = response.getLegalEntityAndFees();
                // Stored as a JSON string, while the intents serialize the list themselves.
                formData.putSerializable("fromAccounts", GsonHelper.customGson.toJson(fromAccounts));
                // Records the entity selected at the moment the response arrives.
                formData.putSerializable("currentProfile", ((ProfileAccount) entityList.getSelectedItem()));
                formData.putSerializable("profileAccounts", (ArrayList<? extends Serializable>) profileAccounts);
                // The four minimums are read with doubleValue, so the response must include each
                // one; they back every getDouble in the launch handlers.
                formData.putDouble("personalCheckMin",
                        response.getMinimumIndividualTransferAmount().doubleValue());
                formData.putDouble("businessCheckMin",
                        response.getMinimumBusinessTransferAmount().doubleValue());
                formData.putDouble("personalAddCheckMin",
                        response.getMinimumIndividualAdditionalTransferAmount().doubleValue());
                formData.putDouble("businessAddCheckMin",
                        response.getMinimumBusinessAdditionalTransferAmount().doubleValue());

                Log.w("BusinessAddAccount", "Minimum: " +
                        response.getMinimumBusinessAdditionalTransferAmount().doubleValue());
                Log.w("PERSONSLADDACCOUNT", "Minimum: " +
                        response.getMinimumIndividualAdditionalTransferAmount().doubleValue());
                Log.w("personalCheckMin", "Minimum: " +
                        response.getMinimumIndividualTransferAmount().doubleValue());
                Log.w("businessCheckMin", "Minimum: " +
                        response.getMinimumBusinessTransferAmount().doubleValue());

                // Rebuilt on each success. Each entity's list is a NONCURRENT entry with empty
                // fees and rates followed by its own types; an entity offering CHECK and SAVINGS
                // gets [NONCURRENT, CHECK, SAVINGS].
                accountAndFees = new HashMap<>();
                for (LegalEntityAndFees leaf : response.getLegalEntityAndFees()) {
                    Log.d("LEAF___", leaf.getName());
                    for (AccountTypeAndFee atf : leaf.getAccountTypeAndFees()) {
                        Log.i("ATF++++gT", atf.getAccountType().getText());
                        Log.i("ATF++++tS", atf.getAccountType().toString());
                    }

                    // The empty fee and rate lists keep the selection listener from touching null
                    // lists if this entry is picked.
                    AccountTypeAndFee fee = new AccountTypeAndFee();
                    List<AccountTypeAndFee> afes = new ArrayList<>();
                    fee.setAccountType(AccountType.NONCURRENT);
                    fee.setFees(new ArrayList<>());
                    fee.setRates(new ArrayList<>());
                    afes.add(fee);
                    afes.addAll(leaf.getAccountTypeAndFees());

                    // Keyed by customer id; a second entity with the same id replaces the first.
                    accountAndFees.put(leaf.getCustomerId(), afes);
                }

                // Fills the account type spinner for the individual primary check account's
                // customer; requireNonNull throws if the response lacks that customer.
                if (!accountAndFees.isEmpty()) {
                    BZApplication application = (BZApplication) AddAccountActivity.thisActivity
                            .getApplicationContext();
                    CustomerProfile customerProfile = application.getCustomerProfile();
                    ProfileAccount account = new ProfileAccount(
                            customerProfile.getIndividualPrimaryCheckAccount(),
                            new byte[]{}, AccountsActivity.loggedInUser.getUserID());
                    // The same lookup the entity listener does, run here so types show before any
                    // entity is picked.
                    AddAccountTypeAndFeeAdapter adapter = new AddAccountTypeAndFeeAdapter(context, R.layout.layout_custom_spinner,
                            Objects.requireNonNull(accountAndFees.get(account.getCustomerid())));
                    accountTypes.setAdapter(adapter);
                    accountTypes.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                }

                // Staff roles are stored as sent, null included.
                relationshipBankerRoles = response.getAvailableStaffRoleTypes();
            } else {
                // The toast shows the error code and message; the earlier static state is kept.
                Toast.makeText(context, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            }
            // Hidden on both success and failure, so the screen is usable again either way.
            loadingMask.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the refreshed token from RefreshToken, stores it in AccountsActivity's static
     * fields and reruns the add-account query, just as onResume does with a valid token.
     */
    private class RefreshTokenBroadcast extends BroadcastReceiver {
        /**
         * Also registered for "ZERO_LOCATION", which the action check below ignores.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("BROADCAST", intent.getAction());

            // Only the refresh action is handled.
            if (intent.getAction().equals(SECURITY_REFRESH_ONE)) {
                Log.e(TAG, "Refreshing token");
                // The new token is read by the next request's Authorization header.
                AccountsActivity.accessToken = intent.getStringExtra("accessToken");
                // Absolute expiry is now plus the lifetime, which is 299000 ms if the extra is
                // missing, so a refresh with no lifetime lasts about five minutes.
                AccountsActivity.actualTokenExpiry = (System.currentTimeMillis() + intent.getLongExtra("expire", 299000));
                // The relative lifetime is what onResume uses to judge recent activity.
                AccountsActivity.accessTokenExpiry = intent.getLongExtra("expire", 299000);

                if (intent.getAction().equals(SECURITY_REFRESH_ONE)) {
                    String phoenixQueryUrl;

                    // Same URL choice as onResume: the preference with the resource as default,
                    // and case-sensitive substring checks.
                    phoenixQueryUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

                    if (phoenixQueryUrl.contains("dev02.")) {
                        phoenixQueryUrl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (phoenixQueryUrl.contains("api-qa.")) {
                        phoenixQueryUrl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (phoenixQueryUrl.contains("api.")) {
                        phoenixQueryUrl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (phoenixQueryUrl.contains("int01.")) {
                        phoenixQueryUrl = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    }

                    // The same add-account query path as in onResume.
                    phoenixQueryUrl += getResources().getString(R.string.url_add_account_query);
                    ((TextView) findViewById(R.id.loading_message)).setText("Fetching data...");
                    // The mask is shown before the query, which hides it again when done.
                    loadingMask.setVisibility(View.VISIBLE);

                    // Same "accessSavedRecord" handling as onResume, with the activity as the
                    // task's context.
                    if (getIntent().hasExtra("accessSavedRecord")) {
                        if (getIntent().getBooleanExtra("accessSavedRecord", false)) {
                            new PreAddQuery(thisActivity).execute(phoenixQueryUrl, true);
                        } else {
                            new PreAddQuery(thisActivity).execute(phoenixQueryUrl);
                        }
                    } else {
                        new PreAddQuery(thisActivity).execute(phoenixQueryUrl);
                    }
                }
            }
        }
    }

}
