/*
 * Lets a signed-in user pick one of the saved purchase items for an account, checks a typed or
 * fixed amount against fees and limits fetched from the server, and passes the finished request to
 * a confirmation screen. onCreate finds the paying account from the intent, shows its balance and
 * starts two background jobs. GetBuyItems loads the saved items and groups them into the spinner.
 * GeneralFeesLimitsEnquiry loads fees, then starts a second copy of itself for limits. Selecting a
 * row runs selectBuyItem, which sets up the form for that product code, and onClick opens the add
 * or edit screens or builds the BuyItemRequest. Most state is held in static fields that the
 * tasks, the listener and the click handler all read and write, and add or edit results come back
 * through resultHandler, which reloads the list.
 */
package za.co.talderex.priviro;

import static za.co.talderex.priviro.AccountsActivity.loggedInUser;
import static za.co.talderex.priviro.GsonHelper.customGson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.RelationshipBankerRoleType;
import za.co.talderex.priviro.types.SharedRelationshipBankerAccountViewModel;
import za.co.talderex.priviro.types.SharedRelationshipBankerAvailableViewModel;
import za.co.talderex.priviro.types.SharedRelationshipBankerSelectedViewModel;
import za.co.talderex.priviro.types.ZFees;
import za.co.talderex.priviro.types.ZTileListItem;
import za.co.talderex.priviro.types.ZeroBuyProductItem;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.buy.dto.AddOrEditBuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.dto.ListBuyItemResponse;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeStringDetails;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeRequest;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.limits.dto.LimitDetails;
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsRequest;
import za.co.torbeto.phoenix.common.global.limits.dto.external.GeneralLimitsResponse;
import za.co.torbeto.phoenix.common.global.limits.enums.LimitApplicableType;
import za.co.torbeto.phoenix.common.global.limits.enums.LimitsAccrualType;
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;

/**
 * Implements View.OnClickListener so one onClick method serves the toolbar add and submit buttons,
 * the "to" tile, its mask and the edit pencil, telling them apart by view id.
 */
public class BuyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag for most messages written by this screen; the background tasks also use their own
     * tags such as SMEQ, SMENQ, BUYITEM and LIMITS.
     */
    final String TAG = "BUY";

    public BuyActivity() { }

    /**
     * Registered in onCreate, because AndroidX only accepts result registrations before the
     * activity is started. The edit and add flows launch it, and its callback reloads the item
     * list and reselects the item that came back.
     */
    private ActivityResultLauncher<Intent> resultHandler = null;
    /**
     * Static and shared by every task. onCreate only assigns it when an account in the customer
     * profile has the id passed in the intent; otherwise it keeps whatever value it held before.
     */
    private static ProfileAccount fromAccount;
    /**
     * Set to 1001 before an edit screen is launched and to 1002 before the add screen is launched.
     */
    private int requestCode = -1;
    /**
     * Bound in onCreate; its observer replaces availableRBRoles with each list it publishes.
     */
    private SharedRelationshipBankerAvailableViewModel availableStaffViewModel;
    private SharedRelationshipBankerSelectedViewModel selectedStaffViewModel;
    /**
     * Bound in onCreate; its observer replaces relationshipBankers with each list it publishes and
     * logs the update.
     */
    private SharedRelationshipBankerAccountViewModel selectedRelationshipBankers;
    /**
     * Rebuilt by GetBuyItems from the distinct staff types in the list response, and also replaced
     * by the view model observer. The instance that runs last wins.
     */
    private List<RelationshipBankerRoleType> availableRBRoles = new ArrayList<>();
    /**
     * Staff entries from the list response; they are serialized to JSON under
     * "relationshipBankers" for the add and edit screens.
     */
    private List<AccountStaffAndAccount> relationshipBankers;
    /**
     * Product matched to the selected item's two-character product code in selectBuyItem. If no
     * product has that code, it is an empty BuyProduct rather than null.
     */
    private BuyProduct product;

    /**
     * Flat list behind the spinner that mixes header rows and detail rows. Spinner positions are
     * indices into this list, which is how GetBuyItems finds the position to reselect.
     */
    private static List<ListItem> listItems;
    /**
     * Raw limit entries from the limits response; the values used for checks are copied out into
     * the BigDecimal fields further down.
     */
    private static List<LimitDetails> limitDetailsList;
    /**
     * Serialized to JSON under the "fees" extra whenever the add or edit screens are opened.
     */
    private static List<String> fees;
    /**
     * Role names from the list response, sorted in natural String order before they are passed on
     * to the add and edit screens.
     */
    static List<String> relationshipBankerRoles;
    /**
     * Saved items for the account. GetBuyItems replaces a null list with an empty one and sorts it
     * by name.
     */
    private static List<BuyItem> buyItems;
    private static List<BuyProduct> buyProducts;
    private static List<BuyProvider> buyProviders;
    private static List<FeeStringDetails> feesInformation;
    /**
     * Product items copied into ZeroBuyProductItem objects. They supply fixed prices and the
     * "expired" test, which applies when no product item id matches the selected item.
     */
    private static List<BuyProductItem> buyProductItems;

    /**
     * A new adapter is created on each list load and replaces the old one.
     */
    private static BuyItemByGroupAdapter buyItemAdapter;

    private TileImageView fromAccImageBG, tileImage;
    private FrameLayout toTileImageMask;
    private TextView fromAccTitle, fromAccBalance, notifyCell, notifyEmail;
    private ImageView fromAccIcon, pencilView, scheduleIndicator;

    /**
     * amount and buyAmount are bound to the same view (R.id.amount), so clearing, filling or
     * disabling either one changes the single amount box.
     */
    private static EditText amount, buyAmount, reference;
    private static Spinner buyItemSelector;
    private static TextView selectedProductType, redoLastAmount;
    /**
     * Shown on the loading panel; onCreate sets it to "Loading..." and nothing in this class
     * changes it afterwards.
     */
    private TextView wagBietjieMessage;
    private static ImageView addButton, searchButton, historyButton, deleteButton;
    private static LinearLayout toActionBar, productTypeLayout, redoLastTransaction;
    private Button submitButton;
    /**
     * Loading overlay. It is shown before network calls and hidden when GetBuyItems or
     * GeneralFeesLimitsEnquiry finishes.
     */
    private static RelativeLayout wagnBietjie;
    private RelativeLayout editPencilBtn;


    /**
     * Spinner row currently selected, header or detail. It is null until the first selection, and
     * onCreate resets it because static values outlive a previous instance of this screen.
     */
    private static ListItem buyItem;
    /**
     * Set to the newest instance in onCreate; the static task classes use it for toasts,
     * snackbars, colours and fonts.
     */
    private static Context context;

    /**
     * Default preferences. They supply the "theme" key and the "MAIN_URL" key, which chooses the
     * backend service point.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Set to the newest instance in onCreate. The static task class and the lambdas use it to find
     * views and resources, so they always act on the screen created last.
     */
    public static BuyActivity thisActivity;
    private Intent thisIntent;

    /**
     * Largest amount per purchase, from the BUY / PER_TRANSACTION limit. It stays zero until the
     * limits response arrives, and zero means no limit message is shown.
     */
    private static BigDecimal perTransactionMax = BigDecimal.ZERO;
    /**
     * Smallest electricity amount, taken from the limitValueMax of the BUY_ELECTRICITY / MINIMUM
     * entry.
     */
    private static BigDecimal elecPerTransactionMin = BigDecimal.ZERO;
    /**
     * Daily purchase cap from the BUY / DAILY entry. Together with dailyAccrual it drives the
     * "used / available" text.
     */
    private static BigDecimal dailyLimitMax = BigDecimal.ZERO;
    /**
     * Smallest airtime amount, taken from the limitValueMax of the BUY_AIRTIME / MINIMUM entry. It
     * is checked both while typing and on submit.
     */
    private static BigDecimal atTransactionLimitMin = BigDecimal.ZERO;
    /**
     * Amount already used today, as returned with the daily limit; it is added to the typed amount
     * to test the daily cap.
     */
    private static BigDecimal dailyAccrual = BigDecimal.ZERO;
    private static boolean validDailyLimit;

    /**
     * The order of steps matters here. The theme is applied before setContentView so the layout
     * inflates with it. Views are bound and tinted next, then the result handler is registered,
     * the paying account is resolved and its balance shown, and finally the list and fee requests
     * start. Those requests read fromAccount, so it must be resolved first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisActivity = this;
        context = this;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);

        int toolbarIconColor, toolbarColor, chevronColor, textItemsColor, toolbarCircleColor, primaryText;

        // Set the right theme
        String chosenTheme = sharedPreferences.getString("theme", "DARK");

        // Only the exact value "LIGHT" selects the light theme. A missing key (read as "DARK") or
        // any other value gives the dark theme. textItemsColor, toolbarCircleColor and primaryText
        // resolve to the same resources in both branches.
        if (chosenTheme.equals("LIGHT")) {

            setTheme(R.style.AppTheme_Light);

            toolbarIconColor = ContextCompat.getColor(BuyActivity.this, R.color.colorToolbarIconsBrightLight);
            toolbarColor = ContextCompat.getColor(BuyActivity.this, R.color.colorToolbarIconsLight);
            chevronColor = ContextCompat.getColor(BuyActivity.this, R.color.colorToolbarTextLight);
            textItemsColor = ContextCompat.getColor(BuyActivity.this, R.color.colorToolbarIconsLight);
            toolbarCircleColor = ContextCompat.getColor(BuyActivity.this, R.color.colorPrimaryOrange);
            primaryText = ContextCompat.getColor(BuyActivity.this, R.color.colorPrimaryDarkText);

        } else {

            setTheme(R.style.AppTheme_Dark);

            toolbarIconColor = ContextCompat.getColor(BuyActivity.this, R.color.colorToolbarIconsBrightDark);
            toolbarColor = ContextCompat.getColor(BuyActivity.this, R.color.colorToolbarIconsDark);
            chevronColor = ContextCompat.getColor(BuyActivity.this, R.color.colorToolbarTextDark);
            textItemsColor = ContextCompat.getColor(BuyActivity.this, R.color.colorToolbarIconsLight);
            toolbarCircleColor = ContextCompat.getColor(BuyActivity.this, R.color.colorPrimaryOrange);
            primaryText = ContextCompat.getColor(BuyActivity.this, R.color.colorPrimaryDarkText);
        }
        // Inflated after setTheme so the theme's attributes apply to the views.
        setContentView(R.layout.layout_buy);

        // inflate toolbar
        Toolbar tb = findViewById(R.id.buy_toolbar);

        // Inflate controls
        wagnBietjie = findViewById(R.id.loadingPanelonBuy);
        // Hidden at first and shown again just before the list and fee requests start at the end
        // of onCreate.
        wagnBietjie.setVisibility(View.GONE);

        wagBietjieMessage = findViewById(R.id.progressonbuy_message);
        wagBietjieMessage.setText("Loading...");

        // setup the toolbar
        setSupportActionBar(tb);

        // Hidden here, then resized and made visible but disabled further down, and enabled once a
        // spinner position above zero is picked.
        tb.findViewById(R.id.btnSubmit).setVisibility(View.GONE);

        // set the title in the toolbar
        TextView tvTitle = tb.findViewById(R.id.toolbar_title);
        tvTitle.setText("Quick Buy");

        // handle results from the add and edit screens
        resultHandler = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK is handled, so backing out of the add or edit screen leaves
                    // the current list and selection alone. The returned data must carry an
                    // AddOrEditBuyItemRequest under "request".
                    if (result.getResultCode() == RESULT_OK) {
                        AddOrEditBuyItemRequest addBuyItemRequest = null;
                        // API 33 (TIRAMISU) and later use the typed getSerializableExtra; older
                        // releases use the untyped form with a cast. Both read the same "request"
                        // extra.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            addBuyItemRequest =
                                    result.getData().getSerializableExtra("request", AddOrEditBuyItemRequest.class);

                        } else {
                            addBuyItemRequest = (AddOrEditBuyItemRequest)
                                    result.getData().getSerializableExtra("request");

                        }
                        // Buy item returned from the add or edit screen
                        BuyItem newBuyItem = addBuyItemRequest.getBuyItem();

                        // This mapping differs from the one in onCreate: a missing MAIN_URL falls
                        // back to service_baseURL, and any address matching none of the markers,
                        // including "dev02.", goes to service_phoenix_baseURL through the final
                        // else. The checks run in order, so "api-qa." is tested before the broader
                        // "api.".
                        String servicePoint = sharedPreferences.getString("MAIN_URL",
                                getResources().getString(R.string.service_baseURL));

                        // SWITCH FOR DEV RELEASE VS UAT
                        if (servicePoint.toLowerCase().contains("api-qa.")) {
                            servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                        } else if (servicePoint.toLowerCase().contains("api.")) {
                            servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                        } else if (servicePoint.toLowerCase().contains("int01.")) {
                            servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                        } else {
                            servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                        }

                        wagnBietjie.setVisibility(View.VISIBLE);

                        String finalServicePoint = servicePoint + getResources().getString(R.string.url_buy_list);

                        GenericAccountRequest genericAccountRequest = new GenericAccountRequest();
                        // The request uses the same account, user and device data as the first
                        // load in onCreate, so the reload returns the same account's list.
                        genericAccountRequest.setAccountId(fromAccount.getAccountid());
                        genericAccountRequest.setUserId(loggedInUser.getUserID());
                        genericAccountRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()),
                                BuyActivity.thisActivity));

                        // Prefills the notify fields from the returned item. The reselection after
                        // the reload triggers onItemSelected, which rewrites both fields.
                        notifyCell.setText(newBuyItem.getNotifyPhoneNumber());
                        notifyEmail.setText(newBuyItem.getNotifyEmail());

                        // The three-argument form: URL, request, and the item to reselect.
                        new GetBuyItems(BuyActivity.thisActivity).execute(finalServicePoint, genericAccountRequest, newBuyItem);

                    }
                });


        // The four menu icons and the submit button belong to the toolbar's own layout, so they
        // are looked up on tb rather than on the activity.
        addButton = tb.findViewById(R.id.mnu_top_1);
        searchButton = tb.findViewById(R.id.mnu_top_2);
        historyButton = tb.findViewById(R.id.mnu_top_3);
        deleteButton = tb.findViewById(R.id.mnu_top_4);
        submitButton = tb.findViewById(R.id.btnSubmit);


        // Set toolbar icon colors based on app theme
        Drawable homeIndicator, upIcon, upIconSelected, dropdownIndicator, dropdownIndicatorDarkTheme, searchIcon, historyIcon, deleteIcon, editBuyIcon;
        // Black fills the light dropdown arrow and white fills the dark-theme arrow and the
        // selected add icon.
        int fillColor = ContextCompat.getColor(BuyActivity.this, R.color.colorBlack);
        int clearColor = ContextCompat.getColor(BuyActivity.this, R.color.colorWhite);

        upIcon = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_backopen_white);
        homeIndicator = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_add_white);
        upIconSelected = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_add_white);
        dropdownIndicator = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_dropdown_arrow_white);
        dropdownIndicatorDarkTheme = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_dropdown_arrow_white);

        searchIcon = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_search_magnifier);
        historyIcon = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_history_white);
        deleteIcon = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_delete_wc_bin);
        editBuyIcon = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_edit_pencil_white);
        Drawable redoIcon = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_redo);


        // Tint drawables
        DrawableCompat.wrap(dropdownIndicatorDarkTheme);
        DrawableCompat.wrap(dropdownIndicator);
        DrawableCompat.wrap(upIcon);
        DrawableCompat.wrap(homeIndicator);
        DrawableCompat.wrap(upIconSelected);
        DrawableCompat.wrap(searchIcon);
        DrawableCompat.wrap(historyIcon);
        DrawableCompat.wrap(deleteIcon);
        DrawableCompat.wrap(editBuyIcon);
        DrawableCompat.wrap(redoIcon);

        DrawableCompat.setTint(dropdownIndicatorDarkTheme, clearColor);
        DrawableCompat.setTint(dropdownIndicator, fillColor);
        // Toolbar icons use toolbarColor, the redo arrow uses primaryText, and upIconSelected is
        // tinted white because it is drawn on the "to" tile as the add prompt.
        DrawableCompat.setTint(upIcon, toolbarColor);
        DrawableCompat.setTint(homeIndicator, toolbarColor);
        DrawableCompat.setTint(upIconSelected, clearColor);
        DrawableCompat.setTint(searchIcon, toolbarColor);
        DrawableCompat.setTint(historyIcon, toolbarColor);
        DrawableCompat.setTint(deleteIcon, toolbarColor);
        DrawableCompat.setTint(editBuyIcon, toolbarColor);
        DrawableCompat.setTint(redoIcon, primaryText);

        // Set the toolbar with the selected icons
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upIcon);

        // redo icon
        ImageView redoImage = findViewById(R.id.redo_image);
        redoImage.setImageDrawable(redoIcon);

        LinearLayout payAndClearLayout = findViewById(R.id.pay_and_clear_now);
        LinearLayout relBankerLayout = findViewById(R.id.refnamount_layout);
        RelativeLayout no_tile_message = findViewById(R.id.to_actionbar);
        RelativeLayout DropdownLayout = findViewById(R.id.selector);
        LinearLayout contactLayout = findViewById(R.id.to_contactsbar);
        TextView defaultToText = findViewById(R.id.to_title);
        ImageView dropdownBtnView = findViewById(R.id._arrow);

        fromAccImageBG = findViewById(R.id.tile_from_image);
        tileImage = findViewById(R.id.tile_to_image);
        fromAccTitle = findViewById(R.id.from_title);
        fromAccBalance = findViewById(R.id.from_tile_balance);
        buyItemSelector = findViewById(R.id._list);

        FrameLayout tileFromMask = findViewById(R.id.tile_from_mask);
        toTileImageMask = findViewById(R.id.tile_to_mask);
        editPencilBtn = findViewById(R.id.edit_recipient);
        fromAccIcon = findViewById(R.id.from_tile_icon);
        pencilView = findViewById(R.id.edit_note);
        notifyCell = findViewById(R.id.account_number);
        notifyEmail = findViewById(R.id.notify_data);
        amount = findViewById(R.id.amount);
        // Same id as amount, so both fields hold the same EditText.
        buyAmount = findViewById(R.id.amount);
        reference = findViewById(R.id.reference);
        productTypeLayout = findViewById(R.id.product_type_layout);
        scheduleIndicator = findViewById(R.id.schedule_indicator);
        selectedProductType = findViewById(R.id.product_type);
        redoLastTransaction = findViewById(R.id.redo_lasttransaction);
        redoLastAmount = findViewById(R.id.redo_amount);


        // set toolbar inflated controls to field correct colours
        pencilView.setImageDrawable(editBuyIcon);
        addButton.setImageDrawable(homeIndicator);
        searchButton.setImageDrawable(searchIcon);
        historyButton.setImageDrawable(historyIcon);
        deleteButton.setImageDrawable(deleteIcon);

        // Setup buttons
        searchButton.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        // Tinted with primaryText and shown as the account icon only for CHECK accounts.
        Drawable flowerImage = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_bank_flower);
        DrawableCompat.wrap(flowerImage);
        DrawableCompat.setTint(flowerImage, primaryText);

        // Set the dropdownBtnView button
        dropdownBtnView.setImageDrawable(dropdownIndicatorDarkTheme);

        // Hide this until 'From' account selected
        payAndClearLayout.setVisibility(View.GONE);
        relBankerLayout.setVisibility(View.GONE);

        // Set default "To Title"
        no_tile_message.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);
        defaultToText.setVisibility(View.GONE);
        // Only the item dropdown shows at first. The contacts bar, edit pencil and reference field
        // appear once an item is selected.
        DropdownLayout.setVisibility(View.VISIBLE);
        editPencilBtn.setVisibility(View.GONE);
        findViewById(R.id.reference_layout).setVisibility(View.GONE);


        RelativeLayout accountLayout = findViewById(R.id.from_actionbar);
        toActionBar = findViewById(R.id.to_contactsbar);

        // Cleared because the field is static and could still hold a row from an earlier instance
        // of this screen.
        buyItem = null;

        // Show the add icon until a buy item is selected
        tileImage.setImageDrawable(upIconSelected);
        tileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tileImage.setScaleX(0.4f);
        tileImage.setScaleY(0.4f);
        // Both tile masks are drawn at 10% opacity over their images.
        tileFromMask.setAlpha(0.1f);
        toTileImageMask.setAlpha(0.1f);

        ImageView transferArrow = findViewById(R.id.transferArrow);
        Drawable transfer = ContextCompat.getDrawable(BuyActivity.this, R.drawable.ic_transactions_fromtoarrow);
        DrawableCompat.wrap(transfer);
        DrawableCompat.setTint(transfer, toolbarCircleColor);
        transferArrow.setImageDrawable(transfer);

        selectedStaffViewModel = new ViewModelProvider(BuyActivity.this).get(SharedRelationshipBankerSelectedViewModel.class);

        availableStaffViewModel = new ViewModelProvider(BuyActivity.this).get(SharedRelationshipBankerAvailableViewModel.class);
        // The observer replaces the list rather than merging, so only the latest published roles
        // are kept.
        availableStaffViewModel.getRequest().observe(BuyActivity.this, staff -> {
            availableRBRoles = staff;
        });

        selectedRelationshipBankers = new ViewModelProvider(BuyActivity.this).get(SharedRelationshipBankerAccountViewModel.class);
        selectedRelationshipBankers.getRequest().observe(BuyActivity.this, staff -> {
            relationshipBankers = staff;
            Log.w(TAG, "Updating RB's in BuyActivity!");
        });



        // Get the passed in intent
        if (getIntent() != null) {

            thisIntent = getIntent();

            // Locate the account in the customerprofile's profileaccounts
            long targetAccountId = getIntent().getLongExtra("profileAccount", 0);

            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount
                    : ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
                if (profileAccount.getAccountid().equals(targetAccountId)) {
                    // convert to regular ProfileAccount
                    fromAccount = new ProfileAccount(profileAccount, new byte[0], loggedInUser.getUserID());
                    break;
                }
            }

            // Setup 'From' header
            fromAccTitle.setText(fromAccount.getName());
            fromAccImageBG.setImageURL(BuyActivity.thisActivity,
                    fromAccount.getImage().getImageId(), fromAccount.getImage().isFace(),
                    true, null);
            // The enum is compared by ordinal with the stored int account type, so reordering
            // AccountType would change which accounts get the flower icon.
            if (fromAccount.getAccounttype() == AccountType.CHECK.ordinal()) {
                fromAccIcon.setImageDrawable(flowerImage);
            }

            // Format the 'From' balance
            BigDecimal balance = fromAccount.getDisplayBalance();

            fromAccBalance.setTextColor(primaryText);

            // A user whose idd is 27 gets the en-ZA locale; everyone else gets the device locale.
            // The formatter shows whole units only and rounds down, so a balance of 1234.99 is
            // shown as 1234, never 1235.
            Locale defaultLocale = Locale.getDefault();
            if (loggedInUser.getIdd() == 27) {
                defaultLocale = new Locale("en", "ZA");
            }

            NumberFormat zarCurrencyFormatter = NumberFormat.getCurrencyInstance((defaultLocale));
            zarCurrencyFormatter.setMaximumFractionDigits(0);
            zarCurrencyFormatter.setMinimumFractionDigits(0);
            zarCurrencyFormatter.setRoundingMode(RoundingMode.FLOOR);
            String viewCurrency = zarCurrencyFormatter.format(balance);

            fromAccBalance.setText(viewCurrency);

            // Tapping the empty "to" tile opens the add flow; selectBuyItem removes this listener
            // once an item is chosen.
            tileImage.setOnClickListener(this);
        }

        // Focus goes to the amount box, but the soft keyboard is hidden straight away so it does
        // not cover the screen on entry.
        amount.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(amount.getWindowToken(), 0);

        buyItemSelector.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        buyItemSelector.setOnItemSelectedListener(selectBuyItem);

        // set the size of the 'Submit' button
        final float scale = getResources().getDisplayMetrics().density;
        submitButton.setLayoutParams(new LinearLayout.LayoutParams((int) ((72 + 6) * scale + 0.5f), (int) (33 * scale + 0.5f)));
        submitButton.setVisibility(View.VISIBLE);
        // Visible but disabled until a spinner position above zero is picked.
        submitButton.setEnabled(false);

        // Add button for buy items
        addButton.setOnClickListener(this);

        // Edit pencil
        editPencilBtn.setOnClickListener(this);

        // Hook up the click listeners for additional buttons
        historyButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // SWITCH FOR DEV RELEASE VS UAT
        String servicePoint;
        // An empty or missing MAIN_URL falls back to service_baseURL. Addresses containing
        // "dev02.", "api-qa.", "api." or "int01." are swapped for the matching service URL,
        // checked in that order, and anything else is used as it is.
        if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
            servicePoint = sharedPreferences.getString("MAIN_URL", "");
        } else {
            servicePoint = getResources().getString(R.string.service_baseURL);
        }

        if (servicePoint.toLowerCase().contains("dev02.")) {
            servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (servicePoint.toLowerCase().contains("api-qa.")) {
            servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (servicePoint.toLowerCase().contains("api.")) {
            servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (servicePoint.toLowerCase().contains("int01.")) {
            servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }

        wagnBietjie.setVisibility(View.VISIBLE);

        // Call the async
        String buyListUrl = servicePoint + getResources().getString(R.string.url_buy_list);

        // Data
        GenericAccountRequest genericAccountRequest = new GenericAccountRequest();
        genericAccountRequest.setAccountId(fromAccount.getAccountid());
        genericAccountRequest.setUserId(loggedInUser.getUserID());
        genericAccountRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()),
                BuyActivity.thisActivity));

        // Two-argument form, so GetBuyItems has no item to reselect on the first load.
        new GetBuyItems(BuyActivity.thisActivity).execute(buyListUrl, genericAccountRequest);

        // Get available fees
        GeneralFeeRequest genericFeeRequest = new GeneralFeeRequest();
        genericFeeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()),
                BuyActivity.thisActivity));
        genericFeeRequest.setCustomerId(fromAccount.getCustomerid());
        genericFeeRequest.setAccountNumber(fromAccount.getAccountid());
        genericFeeRequest.setTransactionProductType(TransactionProductType.BUY);

        String feesUrl = servicePoint + getResources().getString(R.string.url_transactionfees_phoenix);
        new GeneralFeesLimitsEnquiry(BuyActivity.thisActivity).execute(feesUrl, genericFeeRequest);

        // Hidden until selectBuyItem shows it for a spinner position above zero.
        findViewById(R.id.message_space).setVisibility(View.GONE);

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Log.w(TAG, "Back pressed");
        super.onBackPressed();
    }

    /**
     * Accepts both the framework home id and the app's own R.id.home. It returns false even after
     * handling the press, so other handlers may still see the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle arrow click here
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.home) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Row type for the grouped spinner. Header rows report isHeader true; detail rows carry a
     * BuyItem. Code that walks listItems checks getBuyItem() for null before reading names.
     */
    public interface ListItem {
        BuyItem getBuyItem();
        String getName();
        boolean isHeader();
    }

    /**
     * Static task used for two kinds of call. The class of args[1] decides whether it posts a
     * GeneralFeeRequest or a GeneralLimitsRequest and which of feeRequest or limitsRequest is set.
     * onPostExecute then parses the matching response, and a successful fee response starts a new
     * instance for limits.
     */
    private static class GeneralFeesLimitsEnquiry extends BackgroundTask {

        private Context context;
        private GeneralFeeRequest feeRequest;
        private GeneralLimitsRequest limitsRequest;
        private String dataToSubmit;

        GeneralFeesLimitsEnquiry(Context _context) {
            super(_context);
            this.context = _context;
            // Runs in the constructor, on the caller's thread, so the loading panel appears before
            // the background work begins.
            BuyActivity.thisActivity.findViewById(R.id.loadingPanelonBuy).setVisibility(View.VISIBLE);

        }

        /**
         * args[0] is the URL and args[1] the request. The request is serialized with the shared
         * Gson and POSTed with the bearer token and 15-second connect and read timeouts. The reply
         * is read whole into a StringBuilder. A non-200 status or an IOException is turned into a
         * GeneralFeeResponse JSON with NETWORK_ERROR, so onPostExecute receives JSON in every case
         * shown here.
         */
        @Override
        protected Object startInBackground(Object[] args) {

            StringBuilder output = new StringBuilder();

            String servicePointUrl = args[0].toString();

            // The match is by simple class name, ignoring case, so only these two request types
            // set dataToSubmit and a request field.
            if (args[1].getClass().getSimpleName().equalsIgnoreCase("GeneralFeeRequest")) {
                feeRequest = (GeneralFeeRequest) args[1];
                dataToSubmit = GsonHelper.customGson.toJson(feeRequest);
            } else if (args[1].getClass().getSimpleName().equalsIgnoreCase("GeneralLimitsRequest")) {
                limitsRequest = (GeneralLimitsRequest) args[1];
                dataToSubmit = GsonHelper.customGson.toJson(limitsRequest);
            }

            // Setup output stream
            ByteArrayOutputStream dataSubmit = new ByteArrayOutputStream();

            Gson customGson = GsonHelper.customGson;

            try {
                // The body is buffered first so its byte length can be set as Content-Length
                // before connecting.
                if (dataToSubmit.length() > 0) {
                    dataSubmit.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }

                URL url = new URL(servicePointUrl);

                Log.i("SMEQ:", "Connecting to: " + args[0].toString());
                Log.i("SMEQ", "Submitting   : " + dataToSubmit);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");

                // Content-Length counts UTF-8 bytes, not characters, so a character that needs two
                // bytes counts as two.
                int requestSize = dataSubmit.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(requestSize));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

                wr.write(dataSubmit.toByteArray());
                wr.flush();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // handle compressed data
                    Reader reader;
                    // Only an exact "gzip" Content-Encoding is unzipped; any other value,
                    // including "deflate", is read as a plain stream.
                    if ("gzip".equals(connection.getContentEncoding())) {
                        // No charset is passed, so the platform default is used, which is UTF-8 on
                        // Android.
                        reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(connection.getInputStream());
                    }

                    int intValue;

                    // Reads one char at a time until end of stream and appends each to output.
                    while ((intValue = reader.read()) != -1) {
                        output.append((char) intValue);
                    }
                    reader.close();

                } else {
                    GeneralFeeResponse feeResponse = new GeneralFeeResponse();
                    feeResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    // The error message takes the form "Message. [code]", for example "Not Found.
                    // [404]".
                    feeResponse.setErrorCodeMessage(String.format("%s. [%s]", connection.getResponseMessage(), connection.getResponseCode()));
                    output.append(customGson.toJson(feeResponse));
                }

                connection.disconnect();

            } catch (IOException e) {

                e.printStackTrace();

                GeneralFeeResponse feeResponse = new GeneralFeeResponse();
                feeResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                // The exception message is reported with the fixed number 1049 in place of an HTTP
                // status.
                feeResponse.setErrorCodeMessage(String.format("%s. [%s]", e.getMessage(), 1049));
                output.append(customGson.toJson(feeResponse));

            }

            // Returns the StringBuilder itself; onPostExecute calls toString on it before parsing.
            return output;
        }

        /**
         * Runs on the UI thread. Whichever of feeRequest or limitsRequest was set in the
         * background picks the branch. The loading panel is hidden at the end either way.
         */
        @Override
        protected void onPostExecute(Object result) {
            Log.e("SMENQ", result.toString());

            Gson customGson = GsonHelper.customGson;

            // process if fees
            // ----------------------------------------------------------------------------------------------------
            if (feeRequest != null) {
                GeneralFeeResponse feeResponse = customGson.fromJson(result.toString(), GeneralFeeResponse.class);
                if (feeResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {

                    // Same service point mapping as in onCreate, repeated here to build the limits
                    // URL.
                    String servicePoint;
                    // SWITCH FOR DEV RELEASE VS UAT
                    if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                        servicePoint = sharedPreferences.getString("MAIN_URL", "");
                    } else {
                        servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_baseURL);
                    }

                    if (servicePoint.toLowerCase().contains("dev02.")) {
                        servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (servicePoint.toLowerCase().contains("api-qa.")) {
                        servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (servicePoint.toLowerCase().contains("api.")) {
                        servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (servicePoint.toLowerCase().contains("int01.")) {
                        servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    }

                    // Kept for onClick, which prices email and SMS notifications from these
                    // entries.
                    feesInformation = feeResponse.getFeeStringDetailsList();

                    // Get general limits
                    GeneralLimitsRequest genericFeeRequest = new GeneralLimitsRequest();
                    servicePoint = servicePoint + BuyActivity.thisActivity.getResources().getString(R.string.url_transactionlimits_phoenix);
                    genericFeeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()),
                            BuyActivity.thisActivity));
                    genericFeeRequest.setCustomerId(fromAccount.getCustomerid());
                    genericFeeRequest.setAccountNumber(fromAccount.getAccountid());
                    genericFeeRequest.setTransactionProductType(TransactionProductType.BUY);

                    new GeneralFeesLimitsEnquiry(BuyActivity.thisActivity).execute(servicePoint, genericFeeRequest);
                } else {
                    // A failed fee call only shows a toast, so no limits request is made and the
                    // amount watcher below is never added.
                    Toast.makeText(thisActivity, feeResponse.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (limitsRequest != null) {
                GeneralLimitsResponse feeResponse = customGson.fromJson(result.toString(), GeneralLimitsResponse.class);
                if (feeResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    limitDetailsList = feeResponse.getLimitDetailsList();

                    Locale defaultLocale = Locale.getDefault();
                    if (loggedInUser.getIdd() == 27) {
                        defaultLocale = new Locale("en", "ZA");
                    }

                    NumberFormat zarCurrencyFormatter = NumberFormat.getCurrencyInstance((defaultLocale));
                    zarCurrencyFormatter.setMaximumFractionDigits(0);
                    zarCurrencyFormatter.setMinimumFractionDigits(0);
                    zarCurrencyFormatter.setRoundingMode(RoundingMode.FLOOR);

                    TextView limits = thisActivity.findViewById(R.id.message_space);

                    // process limits
                    for (LimitDetails limit : limitDetailsList) {
                        if (limit.getLimitApplicableType().equals(LimitApplicableType.BUY) && limit.getLimitsAccrualType().equals(LimitsAccrualType.PER_TRANSACTION)) {
                            perTransactionMax = limit.getLimitValueMax();
                        } else if (limit.getLimitApplicableType().equals(LimitApplicableType.BUY_ELECTRICITY) && limit.getLimitsAccrualType().equals(LimitsAccrualType.MINIMUM)) {
                            elecPerTransactionMin = limit.getLimitValueMax();
                        } else if (limit.getLimitApplicableType().equals(LimitApplicableType.BUY) && limit.getLimitsAccrualType().equals(LimitsAccrualType.DAILY)) {
                            dailyLimitMax = limit.getLimitValueMax();
                            dailyAccrual = limit.getAccrualValue();
                        } else if (limit.getLimitApplicableType().equals(LimitApplicableType.BUY_AIRTIME) && limit.getLimitsAccrualType().equals(LimitsAccrualType.MINIMUM)) {
                            atTransactionLimitMin = limit.getLimitValueMax();
                        }
                    }

                    TextView displayLimit = thisActivity.findViewById(R.id.limits);

                    Log.e("LIMITS", "Valid? " + validDailyLimit);
                    Log.e("LIMITS", "Limit: " + zarCurrencyFormatter.format(dailyLimitMax));
                    // Shown only when a daily cap above zero exists. This first text uses raw
                    // BigDecimal values: a cap of 5000 with 1200 used reads "1200 used" and "3800
                    // available".
                    if (dailyLimitMax.compareTo(BigDecimal.ZERO) > 0) {
                        displayLimit.setVisibility(View.VISIBLE);
                        displayLimit.setText(String.format("%s used\n%s available", dailyAccrual, dailyLimitMax.subtract(dailyAccrual)));
                    } else {
                        displayLimit.setVisibility(View.GONE);
                    }

                    // Uses the min-and-max message when both the per-purchase maximum and the
                    // electricity minimum are above zero, and the max-only message when just the
                    // maximum is. If the maximum is zero, the text is not changed.
                    if (perTransactionMax.compareTo(BigDecimal.ZERO) > 0 && elecPerTransactionMin.compareTo(BigDecimal.ZERO) > 0) {
                        limits.setText(String.format(BuyActivity.thisActivity.getResources().getString(R.string.buy_item_message_limit_min),
                                zarCurrencyFormatter.format(elecPerTransactionMin).replace(",", "."), zarCurrencyFormatter.format(perTransactionMax).replace(",", ".")));
                    } else if (perTransactionMax.compareTo(BigDecimal.ZERO) > 0) {
                        limits.setText(String.format(BuyActivity.thisActivity.getResources().getString(R.string.buy_item_message_limit),
                                zarCurrencyFormatter.format(perTransactionMax).replace(",", ".")));
                    }
                } else {
                    Toast.makeText(thisActivity, feeResponse.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
                }

                // Added in the limits branch after both success and failure, so it runs with
                // whatever limit values are stored; limits missing from the response stay at zero.
                // Each limits response adds one more watcher.
                BuyActivity.amount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Whitespace is stripped before parsing, so "1 250.50" becomes 1250.5. The
                        // product code is read from characters 2–3 of the selected item's id, so
                        // this assumes a detail row is selected.
                        if (!s.toString().isEmpty()) {
                            Log.w("BUYITEM", buyItem.getBuyItem().getBuyProductItemId());
                            Log.w("BUYITEM", s.toString());
                            BigDecimal buyItemAmount = BigDecimal.valueOf(Double.parseDouble(s.toString().replaceAll("\\s", "")));

                            if (buyItem.getBuyItem().getBuyProductItemId().substring(2, 4).equals("EL")) {

                                // The electricity minimum is tested only once at least two
                                // characters are typed, so a single digit never triggers it. With
                                // a minimum of 100, typing "50" shows the error.
                                if (s.toString().length() > 1 && elecPerTransactionMin.compareTo(buyItemAmount) > 0) {
                                    amount.setError("Transaction limit error");
                                    Snackbar snackBarX = Snackbar.make(amount, "Transaction limit error", Snackbar.LENGTH_LONG);
                                    snackBarX.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarX.getView().getLayoutParams();
                                    params.gravity = Gravity.CENTER_VERTICAL;
                                    params.setMargins(10, 10, 10, 0);
                                    snackBarX.getView().setLayoutParams(params);
                                    snackBarX.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                    TextView tv = snackBarX.getView().findViewById(R.id.snackbar_text);
                                    tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                                    snackBarX.show();
                                }
                            } else if (buyItem.getBuyItem().getBuyProductItemId().substring(2, 4).equals("AT")) {
                                // For airtime the error is cleared when the amount is at or above
                                // the minimum, or while only one character is typed.
                                if (s.toString().length() > 1) {
                                    if (atTransactionLimitMin.compareTo(buyItemAmount) > 0) {
                                        amount.setError("Out of limits");
                                        Snackbar snackBarX = Snackbar.make(amount, "Transaction limit error", Snackbar.LENGTH_LONG);
                                        snackBarX.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarX.getView().getLayoutParams();
                                        params.gravity = Gravity.CENTER_VERTICAL;
                                        params.setMargins(10, 10, 10, 0);
                                        snackBarX.getView().setLayoutParams(params);
                                        snackBarX.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                        TextView tv = snackBarX.getView().findViewById(R.id.snackbar_text);
                                        tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                                        snackBarX.show();
                                    } else {
                                        amount.setError(null);
                                    }
                                } else {
                                    amount.setError(null);
                                }
                            }
                            // Applies to every product and runs after the product checks, so its
                            // error text replaces theirs when both fail. If no per-purchase
                            // maximum was returned it is zero, and any positive amount is flagged.
                            if (buyItemAmount.compareTo(perTransactionMax) > 0) {
                                amount.setError("Transaction limit exceeded");
                                Snackbar snackBarX = Snackbar.make(amount, "Transaction limit exceeded", Snackbar.LENGTH_LONG);
                                snackBarX.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarX.getView().getLayoutParams();
                                params.gravity = Gravity.CENTER_VERTICAL;
                                params.setMargins(10, 10, 10, 0);
                                snackBarX.getView().setLayoutParams(params);
                                snackBarX.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                TextView tv = snackBarX.getView().findViewById(R.id.snackbar_text);
                                tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                                snackBarX.show();
                            }

                            // Adds the typed amount to today's usage and subtracts the total from
                            // the cap. A cap of 3000 with 2500 used and 600 typed gives 3100 used
                            // and -100 available, which raises the daily error.
                            BigDecimal accrual = dailyAccrual.add(buyItemAmount);
                            BigDecimal available = dailyLimitMax.subtract(accrual);
                            if (available.compareTo(BigDecimal.ZERO) < 0) {
                                amount.setError("Daily limit exceeded");
                                Snackbar snackBarX = Snackbar.make(amount, "Daily limit exceeded", Snackbar.LENGTH_LONG);
                                snackBarX.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarX.getView().getLayoutParams();
                                params.gravity = Gravity.CENTER_VERTICAL;
                                params.setMargins(10, 10, 10, 0);
                                snackBarX.getView().setLayoutParams(params);
                                snackBarX.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                TextView tv = snackBarX.getView().findViewById(R.id.snackbar_text);
                                tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                                snackBarX.show();
                            }

                            Locale defaultLocale = Locale.getDefault();
                            if (loggedInUser.getIdd() == 27) {
                                defaultLocale = new Locale("en", "ZA");
                            }
                            NumberFormat zarCurrencyFormatter = NumberFormat.getCurrencyInstance((defaultLocale));
                            zarCurrencyFormatter.setMaximumFractionDigits(0);
                            zarCurrencyFormatter.setMinimumFractionDigits(0);
                            zarCurrencyFormatter.setRoundingMode(RoundingMode.FLOOR);

                            TextView displayLimit = thisActivity.findViewById(R.id.limits);
                            // Amounts are whole units rounded down, with the currency symbol
                            // removed. %n puts "used" and "available" on separate lines.
                            displayLimit.setText(String.format("%s used%n%s available",
                                    zarCurrencyFormatter.format(accrual).replace(zarCurrencyFormatter.getCurrency().getSymbol(), ""),
                                    zarCurrencyFormatter.format(available).replace(zarCurrencyFormatter.getCurrency().getSymbol(), "")));

                        } else {
                            BigDecimal accrual = dailyAccrual.add(BigDecimal.ZERO);
                            BigDecimal available = dailyLimitMax.subtract(dailyAccrual);

                            Locale defaultLocale = Locale.getDefault();
                            if (loggedInUser.getIdd() == 27) {
                                defaultLocale = new Locale("en", "ZA");
                            }
                            NumberFormat zarCurrencyFormatter = NumberFormat.getCurrencyInstance((defaultLocale));
                            zarCurrencyFormatter.setMaximumFractionDigits(0);
                            zarCurrencyFormatter.setMinimumFractionDigits(0);
                            zarCurrencyFormatter.setRoundingMode(RoundingMode.FLOOR);

                            TextView displayLimit = thisActivity.findViewById(R.id.limits);
                            displayLimit.setText(String.format("%s used%n%s available",
                                    zarCurrencyFormatter.format(accrual).replace(zarCurrencyFormatter.getCurrency().getSymbol(), ""),
                                    zarCurrencyFormatter.format(dailyLimitMax.subtract(accrual)).replace(zarCurrencyFormatter.getCurrency().getSymbol(), "")));

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            // Runs after either branch, so the overlay clears even when a call fails.
            thisActivity.findViewById(R.id.loadingPanelonBuy).setVisibility(View.GONE);

        }
    }

    /**
     * Spinner listener that sets up the form for the chosen row. Every selection first empties and
     * disables the amount box, and only the EL and AT cases enable it again. A header row stops
     * after that reset. A detail row sets the product, icon, limit message, amount or expiry
     * prompt, notify text and last purchase.
     */
    AdapterView.OnItemSelectedListener selectBuyItem = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 is left out here, so selecting the first row does not enable submit or
            // show the add button and message.
            if (position > 0) {
                addButton.setVisibility(View.VISIBLE);
                submitButton.setEnabled(true);
                thisActivity.findViewById(R.id.message_space).setVisibility(View.VISIBLE);
            }

            buyAmount.setError(null);
            buyAmount.setEnabled(false);
            buyAmount.setText("");

            // Takes the item from the spinner, not from position, and stores it in the static
            // field that the watcher and onClick read.
            buyItem = (ListItem) parent.getSelectedItem();

            // For a header row the rest is skipped, so views set up for the previous item stay as
            // they were apart from the cleared amount.
            if (!buyItem.isHeader()) {

                if (buyItem != null) {
                    Log.d(TAG, "Item notify c: " + buyItem.getBuyItem().getNotifyPhoneNumber());
                    Log.d(TAG, "Item notify e: " + buyItem.getBuyItem().getNotifyEmail());
                    Log.d(TAG, "Item staff: " + buyItem.getBuyItem().getRoles());
                }

                TextView limits = thisActivity.findViewById(R.id.message_space);

                Locale defaultLocale = Locale.getDefault();
                if (loggedInUser.getIdd() == 27) {
                    defaultLocale = new Locale("en", "ZA");
                }
                NumberFormat zarCurrencyFormatter = NumberFormat.getCurrencyInstance((defaultLocale));

                zarCurrencyFormatter.setMaximumFractionDigits(0);
                zarCurrencyFormatter.setMinimumFractionDigits(0);
                zarCurrencyFormatter.setRoundingMode(RoundingMode.FLOOR);

                submitButton.setVisibility(View.VISIBLE);

                BuyItem thisBuyItem = buyItem.getBuyItem();

                pencilView.setOnClickListener(BuyActivity.this);

                // Characters 0–1 of the product item id are the provider code and 2–3 are the
                // product code; for an id "ABCD12" that gives provider "AB" and product "CD". Ids
                // shorter than four characters throw here.
                String provider = thisBuyItem.getBuyProductItemId().substring(0, 2);
                String productRef = thisBuyItem.getBuyProductItemId().substring(2, 4);

                // Starts as an empty BuyProduct so that later uses such as getName do not run on
                // null when no product code matches.
                product = new BuyProduct();
                for (BuyProduct buyProduct : buyProducts) {
                    if (buyProduct.getProductCode().equals(productRef)) {
                        product = buyProduct;
                        break;
                    }
                }

                Log.e(TAG, "Provider: " + provider);
                Log.e(TAG, "Prod: " + productRef);
                Log.e(TAG, "Product: " + product);

                BitmapDrawable buyItemProviderIcon = null;
                Bitmap bitmapImage;

                // Products other than EL get an icon from a raw resource chosen by provider code.
                // An unknown provider leaves the icon null, so the tile keeps its current image.
                // EL items always use the pylon image.
                if (!productRef.equals("EL")) {
                    switch (provider) {
                        case "CC":      //  Cell-C
                            bitmapImage = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_cellc_logo));
                            buyItemProviderIcon = new BitmapDrawable(getResources(), bitmapImage);
                            break;
                        case "MT":      //  MTN
                            bitmapImage = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_mtn_logo));
                            buyItemProviderIcon = new BitmapDrawable(getResources(), bitmapImage);
                            break;
                        case "VC":      //  Vodacom
                            bitmapImage = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_vodacom_logo));
                            buyItemProviderIcon = new BitmapDrawable(getResources(), bitmapImage);
                            break;
                        case "TK":      //  Telkom
                            bitmapImage = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_telkom_logo));
                            buyItemProviderIcon = new BitmapDrawable(getResources(), bitmapImage);
                            break;
                        default:
                            break;
                    }

                    // For airtime, the min-and-max message is used when the airtime minimum is
                    // above zero, even if the maximum is zero. Otherwise the max-only message is
                    // used when a maximum exists.
                    if (productRef.equalsIgnoreCase("AT")) {

                        // Show message for minimum amount for airtime purchases
                        if (atTransactionLimitMin.compareTo(BigDecimal.ZERO) > 0) {
                            limits.setText(String.format(BuyActivity.thisActivity.getResources().getString(R.string.buy_item_message_limit_min),
                                    zarCurrencyFormatter.format(atTransactionLimitMin).replace(",", "."), zarCurrencyFormatter.format(perTransactionMax).replace(",", ".")));
                        } else {
                            if (perTransactionMax.compareTo(BigDecimal.ZERO) > 0) {
                                limits.setText(String.format(BuyActivity.thisActivity.getResources().getString(R.string.buy_item_message_limit),
                                        zarCurrencyFormatter.format(perTransactionMax).replace(",", ".")));
                            }
                        }
                    } else {
                        if (perTransactionMax.compareTo(BigDecimal.ZERO) > 0) {
                            limits.setText(String.format(BuyActivity.thisActivity.getResources().getString(R.string.buy_item_message_limit),
                                    zarCurrencyFormatter.format(perTransactionMax).replace(",", ".")));
                        }
                    }

                } else {
                    bitmapImage = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_electricity_pylon));
                    buyItemProviderIcon = new BitmapDrawable(getResources(), bitmapImage);

                    // Show message for minimum amount for electricity purchases
                    if (perTransactionMax.compareTo(BigDecimal.ZERO) > 0 && elecPerTransactionMin.compareTo(BigDecimal.ZERO) > 0 && buyItem.getBuyItem().getBuyProductItemId().startsWith("EL")) {
                        limits.setText(String.format(BuyActivity.thisActivity.getResources().getString(R.string.buy_item_message_limit_min),
                                zarCurrencyFormatter.format(elecPerTransactionMin).replace(",", "."), zarCurrencyFormatter.format(perTransactionMax).replace(",", ".")));
                    } else if (perTransactionMax.compareTo(BigDecimal.ZERO) > 0) {
                        limits.setText(String.format(BuyActivity.thisActivity.getResources().getString(R.string.buy_item_message_limit),
                                zarCurrencyFormatter.format(perTransactionMax).replace(",", ".")));
                    }
                }

                // show the provider icon
                if (buyItemProviderIcon != null) {
                    DrawableCompat.wrap(buyItemProviderIcon);
                    tileImage.clearImage();
                    tileImage.setScaleX(1.0f);
                    tileImage.setScaleY(1.0f);
                    tileImage.setImageDrawable(buyItemProviderIcon);
                    tileImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // A plain number format with exactly two decimals and at least one integer digit,
                // so 29 becomes "29.00" and 0.5 becomes "0.50". It is used for fixed prices.
                NumberFormat zarCurrencyFormatter1 = NumberFormat.getNumberInstance(defaultLocale);
                zarCurrencyFormatter1.setMaximumFractionDigits(2);
                zarCurrencyFormatter1.setMinimumFractionDigits(2);
                zarCurrencyFormatter1.setMinimumIntegerDigits(1);
                productTypeLayout.setVisibility(View.VISIBLE);
                scheduleIndicator.setVisibility(View.INVISIBLE);

                // find the product item for the selected buy item
                BuyProductItem buyProductItem = null;

                // Matches on trimmed ids, and the first match wins. A null result means the item's
                // product item no longer exists, which brings up the expired prompt for EL and
                // fixed-price products.
                for (BuyProductItem b : buyProductItems) {
                    Log.w(TAG, b.getName() + " " + b.getAmount());
                    Log.w(TAG, b.getBuyProductItemId() + " " + buyItem.getBuyItem().getBuyProductItemId());
                    if (b.getBuyProductItemId().trim().equals(buyItem.getBuyItem().getBuyProductItemId().trim())) {
                        buyProductItem = b;
                        Log.e(TAG, b.getName() + " " + b.getAmount());
                        break;
                    }
                }

                // Cleared for every product; only the EL case fills it again, with the token
                // destination.
                notifyCell.setText("");

                // EL and AT take a typed amount. SM, BU and DA use the fixed price of the matched
                // product item. Any other code leaves the amount box disabled.
                switch (productRef) {
                    case "EL":
                        amount.setEnabled(true);
                        amount.setText("");
                        amount.setHint("0.00");
                        amount.requestFocus();

                        // A missing product item, or one without a name, shows the product and
                        // meter only and raises a non-cancellable prompt. The "Token to" line
                        // below is still set afterwards.
                        if (buyProductItem == null || buyProductItem.getName() == null) {
                            selectedProductType.setText(String.format("%s for %s", product.getName(), thisBuyItem.getMeterNumber()));
                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                            builder.setCancelable(false)
                                    .setMessage(getResources().getString(R.string.buy_item_message_expired))
                                    .setTitle(getResources().getString(R.string.buy_item_message_expired_title))
                                    .setPositiveButton("Edit", (dialog, which) -> {
                                        dialog.dismiss();

                                        Intent intent = new Intent(thisActivity, AddBuyItemActivity.class);
                                        intent.setAction("za.co.torbeto.editbuyitem")
                                                .putExtra("profileAccount", fromAccount)
                                                .putExtra("buyItem", buyItem.getBuyItem())
                                                .putExtra("item", product)
                                                .putExtra("fees", customGson.toJson(fees))
                                                .putExtra("buyProducts", customGson.toJson(buyProducts))
                                                .putExtra("buyProviders", customGson.toJson(buyProviders))
                                                .putExtra("relationshipBankers", customGson.toJson(relationshipBankers))
                                                .putExtra("relationshipBankerRoles", customGson.toJson(relationshipBankerRoles))
                                                .putExtra("selectedstaff", customGson.toJson(buyItem.getBuyItem().getRoles()))
                                                .putExtra("buyItems", customGson.toJson(buyItems))
                                                .putExtra("buyProductItems", customGson.toJson(buyProductItems));
                                        // In safe mode the edit screen is not opened; a snackbar
                                        // anchored on the notify field shows the safe mode message
                                        // instead.
                                        if ((((BZApplication) getApplicationContext()).getCustomerProfile().isSafeMode())) {
                                            Snackbar snackBar = null;
                                            String safemodeBlurp = context.getResources().getString(R.string.safemode_blurp);
                                            snackBar = Snackbar.make(notifyCell, safemodeBlurp, Snackbar.LENGTH_LONG);
                                            snackBar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBar.getView().getLayoutParams();
                                            params.gravity = Gravity.CENTER_VERTICAL;
                                            params.setMargins(10, 10, 10, 0);
                                            snackBar.getView().setLayoutParams(params);

                                            snackBar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                            TextView tv = snackBar.getView().findViewById(R.id.snackbar_text);
                                            tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                                            snackBar.show();
                                        } else {
                                            requestCode = 1001;
                                            resultHandler.launch(intent);
                                        }
                                    })
                                    .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());

                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            // Shows the product name and meter number, with the product item name
                            // on a second line.
                            selectedProductType.setText(String.format("%s for %s%n%s", product.getName(),
                                    thisBuyItem.getMeterNumber(), buyProductItem.getName()));
                        }
                        notifyCell.setText(String.format("Token to: %s", thisBuyItem.getPhoneNumber()));
                        break;

                    case "SM":      // SMS
                    case "BU":      // Bundle
                    case "DA":      // Data

                        if (buyProductItem != null) {
                            // The fixed price is written with two decimals, commas turned into
                            // dots and spaces removed, for example 29 gives "29.00". The box stays
                            // disabled so the price cannot be changed.
                            buyAmount.setText(zarCurrencyFormatter1.format(buyProductItem.getAmount()).replace(",", ".").replaceAll("\\s", ""));
                            Log.e("AMOUNT_AMOUNT", buyAmount.getText().toString());
                            buyAmount.setEnabled(false);
                            selectedProductType.setText(String.format("%s for %s%n%s", product.getName(), thisBuyItem.getPhoneNumber(), buyProductItem.getName()));
                        } else {

                            // Same expired prompt as for EL, but this edit intent sends no
                            // "selectedstaff" extra.
                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                            builder.setCancelable(false)
                                    .setMessage(getResources().getString(R.string.buy_item_message_expired))
                                    .setTitle(getResources().getString(R.string.buy_item_message_expired_title))
                                    .setPositiveButton("Edit", (dialog, which) -> {
                                        dialog.dismiss();

                                        Intent intent = new Intent(thisActivity, AddBuyItemActivity.class);
                                        intent.setAction("za.co.torbeto.editbuyitem")
                                                .putExtra("profileAccount", fromAccount)
                                                .putExtra("buyItem", buyItem.getBuyItem())
                                                .putExtra("item", product)
                                                .putExtra("fees", customGson.toJson(fees))
                                                .putExtra("buyProducts", customGson.toJson(buyProducts))
                                                .putExtra("buyProviders", customGson.toJson(buyProviders))
                                                .putExtra("buyItems", customGson.toJson(buyItems))
                                                .putExtra("relationshipBankers", customGson.toJson(relationshipBankers))
                                                .putExtra("relationshipBankerRoles", customGson.toJson(relationshipBankerRoles))
                                                .putExtra("buyProductItems", customGson.toJson(buyProductItems));
                                        if ((((BZApplication) getApplicationContext()).getCustomerProfile().isSafeMode())) {
                                            Snackbar snackBar = null;
                                            String safemodeBlurp = context.getResources().getString(R.string.safemode_blurp);
                                            snackBar = Snackbar.make(notifyCell, safemodeBlurp, Snackbar.LENGTH_LONG);
                                            snackBar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBar.getView().getLayoutParams();
                                            params.gravity = Gravity.CENTER_VERTICAL;
                                            params.setMargins(10, 10, 10, 0);
                                            snackBar.getView().setLayoutParams(params);

                                            snackBar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                            TextView tv = snackBar.getView().findViewById(R.id.snackbar_text);
                                            tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                                            snackBar.show();
                                        } else {
                                            requestCode = 1001;
                                            resultHandler.launch(intent);
                                        }
                                    })
                                    .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());

                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                        break;
                    // Airtime clears and enables the amount box for free entry, and the label
                    // shows the product name and phone number.
                    case "AT":
                        amount.setEnabled(true);
                        amount.setText("");
                        amount.setHint("0.00");
                        amount.requestFocus();
                        selectedProductType.setText(String.format("%s for %s", product.getName(), thisBuyItem.getPhoneNumber()));
                        break;
                    default:
                        break;
                }
                thisActivity.findViewById(R.id.reference_layout).setVisibility(View.VISIBLE);



                // Allow editing of existing beneficiary
                toActionBar.setVisibility(View.VISIBLE);
                editPencilBtn.setVisibility(View.VISIBLE);

                // Remove 'addTo' option
                tileImage.setOnClickListener(null);
                toTileImageMask.setOnClickListener(null);

                // With both a notify phone and email the text is "phone, email" and is set
                // selected; with only one, just that value is shown; with neither it is empty.
                // null and empty are treated the same.
                if (buyItem.getBuyItem().getNotifyPhoneNumber() != null && buyItem.getBuyItem().getNotifyEmail() != null &&
                        !buyItem.getBuyItem().getNotifyPhoneNumber().isEmpty() && !buyItem.getBuyItem().getNotifyEmail().isEmpty()) {
                    notifyEmail.setText(String.format("%s, %s", buyItem.getBuyItem().getNotifyPhoneNumber(), buyItem.getBuyItem().getNotifyEmail()));
                    notifyEmail.setSelected(true);
                } else if (buyItem.getBuyItem().getNotifyPhoneNumber() != null && !buyItem.getBuyItem().getNotifyPhoneNumber().isEmpty()) {
                    notifyEmail.setText(String.format("%s", buyItem.getBuyItem().getNotifyPhoneNumber()));
                } else if (buyItem.getBuyItem().getNotifyEmail() != null && !buyItem.getBuyItem().getNotifyEmail().isEmpty()) {
                    notifyEmail.setText(String.format("%s", buyItem.getBuyItem().getNotifyEmail()));
                } else {
                    notifyEmail.setText("");
                }


                thisActivity.findViewById(R.id.refnamount_layout).setVisibility(View.VISIBLE);

                List<ZTileListItem> ZTileListItemList = new ArrayList<>();
                ListView inflateListItems = thisActivity.findViewById(R.id.tilelistitems);


                // The redo row and history need a last transaction with a non-null buy date.
                // Otherwise the redo row becomes INVISIBLE, keeping its space.
                if (buyItem.getBuyItem().getLastTransaction() != null && buyItem.getBuyItem().getLastTransaction().getBuyDate() != null) {

                    Log.e(TAG, "Amount: " + buyItem.getBuyItem().getLastTransaction().getAmount());
                    Log.e(TAG, "ProdId: " + buyItem.getBuyItem().getLastTransaction().getBuyProductItemId());
                    Log.e(TAG, "Date  : " + buyItem.getBuyItem().getLastTransaction().getBuyDate());
                    Log.e(TAG, "Refer : " + (buyItem.getBuyItem().getLastTransaction().getReference() == null ? "NULL" : buyItem.getBuyItem().getLastTransaction().getReference()));

                    ZTileListItem p = new ZTileListItem();

                    String providerX = thisBuyItem.getBuyProductItemId().substring(0, 2);
                    defaultLocale = Locale.getDefault();
                    if (loggedInUser.getIdd() == 27) {
                        defaultLocale = new Locale("en", "ZA");
                    }
                    // Whole units with the formatter's default half-even rounding, so 48.50 shows
                    // as 48 and 49.50 as 50. Commas in the result become dots.
                    NumberFormat zarCurrencyFormatter11 = NumberFormat.getCurrencyInstance(defaultLocale);
                    zarCurrencyFormatter11.setMinimumIntegerDigits(1);
                    zarCurrencyFormatter11.setMinimumFractionDigits(0);
                    zarCurrencyFormatter11.setMaximumFractionDigits(0);

                    redoLastTransaction.setVisibility(View.VISIBLE);
                    redoLastAmount.setText(zarCurrencyFormatter11.format(buyItem.getBuyItem().getLastTransaction().getAmount()).replaceAll(",", "."));

                    // Fills the amount and reference from the last purchase. The amount is
                    // formatted with two decimals, then commas become dots and spaces and every
                    // "R" are removed; if the locale writes "R50,00" the box gets "50.00". Filling
                    // the box also runs the limit watcher.
                    redoLastTransaction.setOnClickListener((view1) -> {
                        Locale defaultLocale1 = Locale.getDefault();
                        if (loggedInUser.getIdd() == 27) {
                            defaultLocale1 = new Locale("en", "ZA");
                        }
                        NumberFormat zarCurrencyFormatterA = NumberFormat.getCurrencyInstance(defaultLocale1);
                        zarCurrencyFormatterA.setMinimumIntegerDigits(1);
                        zarCurrencyFormatterA.setMinimumFractionDigits(2);
                        zarCurrencyFormatterA.setMaximumFractionDigits(2);

                        amount.setText(zarCurrencyFormatterA.format(thisBuyItem.getLastTransaction().getAmount()).replaceAll(",", ".").replaceAll("\\s", "").replaceAll("R", ""));
                        reference.setText(thisBuyItem.getLastTransaction().getReference());

                        amount.requestFocus();
                    });

                    // buyDate is taken as seconds and multiplied by 1000 for Date, so 86400
                    // becomes 86,400,000 ms, one day after the epoch. A date of zero or less hides
                    // the history list.
                    if (buyItem.getBuyItem().getLastTransaction().getBuyDate() > 0) {

                        ZTileListItem ZTileListItem = new ZTileListItem();
                        ZTileListItem.setDate(new Date(buyItem.getBuyItem().getLastTransaction().getBuyDate() * 1000));
                        // Without a stored reference, the history row shows the item's name
                        // instead.
                        if (buyItem.getBuyItem().getLastTransaction().getReference() == null) {
                            ZTileListItem.setDescription(BuyActivity.buyItem.getBuyItem().getName());
                        } else {
                            ZTileListItem.setDescription(buyItem.getBuyItem().getLastTransaction().getReference());
                        }
                        ZTileListItem.setAmount(buyItem.getBuyItem().getLastTransaction().getAmount());
                        ZTileListItemList.add(ZTileListItem);
                        TileTaskListAdapter listItemAdapter = new TileTaskListAdapter(context, R.layout.tile_listview_view, ZTileListItemList);
                        inflateListItems.setAdapter(listItemAdapter);
                        inflateListItems.setVisibility(View.VISIBLE);
                    } else {
                        // A fresh empty adapter replaces the previous item's history before the
                        // list is hidden.
                        ZTileListItemList = new ArrayList<>();
                        TileTaskListAdapter listItemAdapter = new TileTaskListAdapter(context, R.layout.tile_listview_view, ZTileListItemList);
                        inflateListItems.setAdapter(listItemAdapter);
                        inflateListItems.setVisibility(View.GONE);
                    }
                } else {
                    redoLastTransaction.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Inner, non-static task, so it can assign the instance fields relationshipBankers and
     * availableRBRoles. Its own buyItem field is the item to reselect and shadows the static
     * spinner row of the same name inside this class.
     */
    private class GetBuyItems extends BackgroundTask {
        private Context context;
        BuyItem buyItem;

        GetBuyItems(Context _context) {
            super(_context);
            this.context = _context;

        }

        @Override
        protected Object startInBackground(Object[] args) {
            // 0 - url
            // 1 - GenericAccountRequest
            // 2(optional) - BuyItem - in cases where a quick buy item was created or edited
            // Setup output stream
            ByteArrayOutputStream dataSubmit = new ByteArrayOutputStream();
            // args[1] must be a GenericAccountRequest; the cast fails for anything else.
            GenericAccountRequest genericAccountRequest = (GenericAccountRequest) args[1];
            Gson customGson = GsonHelper.customGson;

            String jsonRequest = customGson.toJson(genericAccountRequest);
            System.out.println(jsonRequest);

            StringBuilder output = new StringBuilder();

            // The third argument is only present when the add or edit screen returned an item.
            if (args.length > 2) {
                buyItem = (BuyItem) args[2];
            }

            try {
                if (jsonRequest.length() > 0) {
                    dataSubmit.write(jsonRequest.trim().getBytes(StandardCharsets.UTF_8));
                }

                URL url = new URL(args[0].toString());
                HttpsURLConnection connection;

                // The cast means the URL must use https; a plain http URL gives a connection of
                // another type and the cast throws.
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");

                // Asks the default HttpsURLConnection verifier, logs its verdict and returns that
                // same verdict.
                connection.setHostnameVerifier((hostname, sslSession) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, sslSession);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });

                connection.setRequestProperty("Content-Encoding", "gzip");
                // Measured on the trimmed UTF-8 bytes, which are the exact bytes written to the
                // stream below.
                int requestSize = jsonRequest.trim().getBytes(StandardCharsets.UTF_8).length;

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(requestSize));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

                // post the data
                wr.write(jsonRequest.trim().getBytes(StandardCharsets.UTF_8));
                wr.flush();

                //we check the connection response code
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // handle compressed data
                    Reader reader;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(connection.getInputStream());
                    }

                    int intValue;

                    while ((intValue = reader.read()) != -1) {
                        output.append((char) intValue);
                    }
                    reader.close();
                } else {

                    ListBuyItemResponse listBuyItemResponse = new ListBuyItemResponse();
                    listBuyItemResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    listBuyItemResponse.setErrorCodeMessage(String.format("%s [%s]", connection.getResponseMessage(), connection.getResponseCode()));
                    output.append(customGson.toJson(listBuyItemResponse));
                }

                connection.disconnect();

            } catch (SocketTimeoutException e) {
                ListBuyItemResponse listBuyItemResponse = new ListBuyItemResponse();
                listBuyItemResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                listBuyItemResponse.setErrorCodeMessage(String.format("%s [%s]", e.getMessage(), 731));
                output.append(customGson.toJson(listBuyItemResponse));

            } catch (IOException e) {
                ListBuyItemResponse listBuyItemResponse = new ListBuyItemResponse();
                listBuyItemResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                listBuyItemResponse.setErrorCodeMessage(String.format("%s [%s]", e.getMessage(), 736));
                output.append(customGson.toJson(listBuyItemResponse));
            }

            return output;
        }

        /**
         * Runs on the UI thread. It rebuilds every shared list from the response, groups the saved
         * items into the spinner, reselects the returned item if there is one, and hides the
         * loading panel. A NullPointerException anywhere in this processing sends the user back to
         * the login screen.
         */
        @Override
        protected void onPostExecute(Object result) {

            Log.d("BUYLISTITEMS", result.toString());

            ListBuyItemResponse listBuyItemResponse = GsonHelper.customGson.fromJson(result.toString(), ListBuyItemResponse.class);
            try {
                // Success is tested against the ordinal of ErrorCode.SUCCESS; other codes only
                // show a toast with the message and code.
                if (listBuyItemResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    buyItems = listBuyItemResponse.getBuyItems();
                    // A missing list is replaced with an empty one so the sorting and grouping
                    // below still run.
                    if (buyItems == null) {
                        buyItems = new ArrayList<>();
                    }
                    buyProducts = listBuyItemResponse.getBuyProducts();
                    buyProviders = listBuyItemResponse.getBuyProviders();

                    relationshipBankers = listBuyItemResponse.getStaffAndAccountList();
                    relationshipBankerRoles = listBuyItemResponse.getAvailableStaffRoleTypes();

                    // Role names are sorted in natural String order, so uppercase names come
                    // before lowercase ones.
                    Collections.sort(relationshipBankerRoles, (roleA, roleB) -> roleA.compareTo(roleB));

                    System.out.println("Available RB's");
                    System.out.println("--------------");
                    System.out.println("\n\n");
                    // Staff types are deduplicated through a HashSet, so staff typed A, B and A
                    // give two unselected roles. Their order follows the set and is not fixed.
                    HashSet<String> availableRoles = new HashSet<>();
                    for (AccountStaffAndAccount account : relationshipBankers) {
                        System.out.println(String.format("%s, %s, %s", account.getStaffNames(), account.getPhoneNumber(), account.getStaffType()));
                        availableRoles.add(account.getStaffType());
                    }
                    availableRBRoles = new ArrayList<>();
                    for (String roles : availableRoles) {
                        RelationshipBankerRoleType role = new RelationshipBankerRoleType();
                        role.setRole(roles);
                        role.setSelected(false);
                        availableRBRoles.add(role);
                    }

                    Log.d(TAG, "AVAILABLE_ROLES " + customGson.toJson(availableRBRoles));
                    Log.d(TAG, "DROPDOWN_ROLES " + customGson.toJson(relationshipBankerRoles));


                    List<BuyProductItem> productItemList = listBuyItemResponse.getBuyProductItems();
                    // Each product item is copied into a ZeroBuyProductItem with the same id,
                    // name, amount and active flag.
                    buyProductItems = new ArrayList<>();

                    for (BuyProductItem productItem : productItemList) {
                        buyProductItems.add(new ZeroBuyProductItem(productItem.getBuyProductItemId(), productItem.getName(), productItem.getAmount(), productItem.isActive()));
                    }

                    // Sorted by name with case-sensitive compareTo, so "Zulu" comes before
                    // "alpha". Because of this sort, items inside each group below stay in name
                    // order.
                    Collections.sort(buyItems, new Comparator<BuyItem>() {
                        @Override
                        public int compare(BuyItem o1, BuyItem o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });

                    System.out.println("Products");
                    System.out.println("--------");
                    System.out.println("\n\n");
                    for (BuyProduct product : buyProducts) {
                        System.out.println(product.getProductCode() + ", " + product.getName());
                    }


                    System.out.println("Providers");
                    System.out.println("--------");
                    System.out.println("\n\n");
                    for (BuyProvider provider : buyProviders) {
                        System.out.println(provider.getCode() + ", " + provider.getText() + ", " + provider.getVpsName());
                    }

                    System.out.println("BuyItems");
                    System.out.println("---------");
                    for (BuyItem item : buyItems) {
                        System.out.println(item.getBuyProductItemId() + ", " + item.getName() + ", " + ((item.getAmount() != null ? Double.valueOf(item.getAmount().doubleValue()) : "NULL")));
                    }
                    System.out.println("\n\n");

                    System.out.println("BuyProductItems");
                    System.out.println("---------------");
                    System.out.println("\n\n");

                    for (BuyProductItem item : buyProductItems) {
                        System.out.println(item.getBuyProductItemId() + ", " + item.getName() + " = " + ((item.getAmount() == null ? 0 : item.getAmount().doubleValue())));
                    }

                    listItems = new ArrayList<ListItem>();

                    // A TreeMap keyed by product name, or by the raw two-character code when no
                    // product matches, so groups come out in key order. The first pass creates an
                    // empty list per key and the second fills it, so get never returns null in the
                    // second pass.
                    Map<String, List<BuyItem>> productsMap = new TreeMap<>();
                    if (!buyItems.isEmpty()) {

                        for (BuyItem buyItem : buyItems) {
                            String productRef = buyItem.getBuyProductItemId().substring(2, 4);
                            for (BuyProduct buyProduct : buyProducts) {
                                if (buyProduct.getProductCode().equals(productRef)) {
                                    productRef = buyProduct.getName();
                                    break;
                                }
                            }
                            List<BuyItem> flexibleList = new ArrayList<>();
                            productsMap.put(productRef, flexibleList);
                        }

                        for (BuyItem buyItem : buyItems) {
                            String productRef = buyItem.getBuyProductItemId().substring(2, 4);
                            for (BuyProduct buyProduct : buyProducts) {
                                if (buyProduct.getProductCode().equals(productRef)) {
                                    productRef = buyProduct.getName();
                                    break;
                                }
                            }

                            productsMap.get(productRef).add(buyItem);
                        }
                    }

                    // Keys in the map are distinct, but the header test ignores case, so a key
                    // differing from the one before only by case gets no header of its own.
                    String currentHeader = "";
                    Iterator it = productsMap.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        if (!currentHeader.equalsIgnoreCase(pair.getKey().toString())) {
                            currentHeader = pair.getKey().toString();

                            BuyItemHeader header = new BuyItemHeader();
                            header.setHeader(currentHeader);
                            listItems.add(header);
                        }

                        List<BuyItem> items = (ArrayList) pair.getValue();
                        for (BuyItem item : items) {
                            BuyItemDetail detailItem = new BuyItemDetail();
                            detailItem.setItem(item);
                            listItems.add(detailItem);
                        }
                        // Empties the local map entry by entry as it is read.
                        it.remove();
                    }

                    buyItemAdapter = new BuyItemByGroupAdapter(thisActivity, listItems);
                    buyItemSelector.setAdapter(buyItemAdapter);
                    buyItemAdapter.notifyDataSetChanged();

                    Log.e("ITEMS", "Buy Items count: " + buyItemAdapter.getCount());
                    // The dropdown and its container are hidden when there are no rows at all.
                    if (buyItemAdapter.getCount() > 0) {
                        buyItemSelector.setVisibility(View.VISIBLE);
                        thisActivity.findViewById(R.id.selector).setVisibility(View.VISIBLE);
                    } else {
                        buyItemSelector.setVisibility(View.GONE);
                        thisActivity.findViewById(R.id.selector).setVisibility(View.GONE);
                    }

                    // select the incoming item
                    if (buyItem != null && buyItem.getBuyItemId() != null) {
                        Log.e("BUYITEM", "Should find! " + buyItem.getName());
                        for (int size = 0; size < listItems.size(); size++) {
                            if (listItems.get(size).getBuyItem() != null && listItems.get(size).getBuyItem().getName().equals(buyItem.getName())) {
                                buyItemSelector.setSelection(size);
                                break;
                            }
                        }
                    } else {
                        if (buyItem != null) {
                            for (int size = 0; size < listItems.size(); size++) {
                                if (listItems.get(size).getBuyItem() != null && listItems.get(size).getBuyItem().getName().equals(buyItem.getName()) &&
                                        listItems.get(size).getBuyItem().getBuyProductItemId().equals(buyItem.getBuyProductItemId())) {
                                    buyItemSelector.setSelection(size);
                                    break;
                                }
                            }
                        }
                    }

                    // Fee information from the list response is only logged here.
                    List<FeeInformation> feesList = listBuyItemResponse.getFeeInformation();
                    if (feesList.size() > 0) {
                        for (FeeInformation feeInformation : feesList) {
                            Log.d("FEEINFO", String.format("Info: %s", feeInformation.printDetails()));
                        }
                    } else {
                        Log.d("FEEINFO", "Fees is empty!");
                    }
                } else {
                    Toast.makeText(context, "Error: " + String.format("%s [%s]", listBuyItemResponse.getErrorCodeMessage(), listBuyItemResponse.getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Toast.makeText(context, "You logon timed out - please log on again", Toast.LENGTH_SHORT).show();
                BuyActivity.thisActivity.finish();
            }

            // Runs after success, error or the login redirect alike.
            wagnBietjie.setVisibility(View.GONE);
            Log.e("BUYACTIVITY", "Exiting Async");
        }
    }

    @Override
    public void onClick(View view) {

        Log.w(TAG, "OnClick " + view.getId());

        switch (view.getId()) {
            // The toolbar add button, the "to" tile and its mask all open the add-option screen.
            // The account id (a long) goes under "fromAccount" along with all loaded lists as
            // JSON. In safe mode a snackbar is shown instead.
            case R.id.mnu_top_1:     // Add item
            case R.id.tile_to_image:
            case R.id.tile_to_mask:

                Intent addBuyItem = new Intent(thisActivity, AddBuyOptionActivity.class);
                addBuyItem.putExtra("fromAccount", fromAccount.getAccountid())
                        .setAction("za.co.torbeto.addbuyitem")
                        .putExtra("fees", customGson.toJson(fees))
                        .putExtra("buyProducts", customGson.toJson(buyProducts))
                        .putExtra("buyProviders", customGson.toJson(buyProviders))
                        .putExtra("buyProductItems", customGson.toJson(buyProductItems))
                        .putExtra("relationshipBankers", customGson.toJson(relationshipBankers))
                        .putExtra("relationshipBankerRoles", customGson.toJson(relationshipBankerRoles))
                        .putExtra("buyItems", customGson.toJson(buyItems));
                if ((((BZApplication) getApplicationContext()).getCustomerProfile().isSafeMode())) {
                    Snackbar snackBar = null;
                    String safemodeBlurp = context.getResources().getString(R.string.safemode_blurp);
                    snackBar = Snackbar.make(notifyCell, safemodeBlurp, Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(10, 10, 10, 0);
                    snackBar.getView().setLayoutParams(params);

                    snackBar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView tv = snackBar.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackBar.show();
                } else {
                    requestCode = 1002;
                    resultHandler.launch(addBuyItem);
                }
                break;

            case R.id.btnSubmit:

                // The selected spinner item is cast to BuyItemDetail; a header row gives a toast
                // and stops the submit.
                BuyItemDetail bitem = (BuyItemDetail) buyItemSelector.getSelectedItem();

                if (bitem.isHeader()) {
                    Toast.makeText(thisActivity, "Please select or add a product to buy", Toast.LENGTH_LONG).show();
                    break;
                }

                BuyItem buyItem = bitem.getBuyItem();
                // Characters 2–3 of the product item id choose how the amount is found below.
                String prodRef = buyItem.getBuyProductItemId().substring(2, 4);

                BuyItemRequest buyItemRequest = new BuyItemRequest();
                buyItemRequest.setBuyItemId(buyItem.getBuyItemId());
                buyItemRequest.setAccountId(fromAccount.getAccountid());
                buyItemRequest.setUserId(loggedInUser.getUserID());
                buyItemRequest.setBuyProductItemId(buyItem.getBuyProductItemId());
                // The reference is set here for every product and set again in the EL and AT
                // branches.
                buyItemRequest.setReference(reference.getText().toString());

                // notifications
                List<ZFees> notifyFees = new ArrayList<>();
                // At most one email fee and one SMS fee are added: the first matching entry in the
                // fee list, email before SMS. No fee is added when the matching notify field is
                // empty or missing, or when the fee list has not been received.
                if (buyItem.getNotifyEmail() != null && !buyItem.getNotifyEmail().isEmpty() && feesInformation != null) {
                    for (FeeStringDetails feeStringDetails : feesInformation) {
                        TransactionProductType transactionProductType = feeStringDetails.getTransactionProductType();
                        if (transactionProductType.equals(TransactionProductType.EMAIL_NOTIFICATION)) {

                            // Each notification fee takes its value from the fee entry's
                            // FeeInformation, under a fixed display name.
                            ZFees emailNotificationFee = new ZFees("Email Notification", feeStringDetails.getFeeInformation().getValue());
                            notifyFees.add(emailNotificationFee);
                            break;
                        }
                    }
                }

                if (buyItem.getNotifyPhoneNumber() != null && !buyItem.getNotifyPhoneNumber().isEmpty() && feesInformation != null) {
                    for (FeeStringDetails feeStringDetails : feesInformation) {
                        TransactionProductType transactionProductType = feeStringDetails.getTransactionProductType();
                        if (transactionProductType.equals(TransactionProductType.SMS_NOTIFICATION)) {

                            ZFees smsNotificationFee = new ZFees("SMS Notification", feeStringDetails.getFeeInformation().getValue());
                            notifyFees.add(smsNotificationFee);
                            break;
                        }
                    }
                }

                buyItemRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()),
                        BuyActivity.thisActivity));

                // EL and AT use the typed amount. Other codes use the price of the product item
                // with the same trimmed id, and if none matches the amount stays null.
                switch (prodRef) {
                    case "EL":
                    case "AT":
                        // An empty box shows a toast, a snackbar and a field error. The break only
                        // leaves the inner switch, so the null-amount check below then shows
                        // "Invalid amount" and ends the submit.
                        if (amount.getText().toString().length() == 0) {
                            Toast.makeText(thisActivity, "Invalid amount. Please correct!", Toast.LENGTH_LONG).show();
                            Snackbar snackBarX = Snackbar.make(amount, "Invalid amount. Please correct!", Snackbar.LENGTH_LONG);
                            snackBarX.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarX.getView().getLayoutParams();
                            params.gravity = Gravity.CENTER_VERTICAL;
                            params.setMargins(10, 10, 10, 0);
                            snackBarX.getView().setLayoutParams(params);
                            snackBarX.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                            TextView tv = snackBarX.getView().findViewById(R.id.snackbar_text);
                            tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                            snackBarX.show();

                            amount.setError("Invalid amount. Please correct");
                            amount.requestFocus();
                            break;
                        }
                        if (prodRef.equals("AT") && amount.getText().toString().length() > 0) {
                            // The trimmed text must be a plain decimal such as "50.00"; BigDecimal
                            // does not accept spaces or grouping characters.
                            buyItemRequest.setAmount(new BigDecimal(amount.getText().toString().trim()));
                            buyItemRequest.setReference(reference.getText() == null ? "" : reference.getText().toString());

                            // An airtime amount below the minimum is cleared to null, so the null
                            // check below blocks the submit. With a minimum of 5, typing 2 shows
                            // the snackbar and then the "Invalid amount" toast.
                            if (buyItemRequest.getAmount().compareTo(atTransactionLimitMin) < 0) {
                                amount.setError("Out of limits");
                                amount.requestFocus();
                                buyItemRequest.setAmount(null);
                                Snackbar snackBarX = Snackbar.make(amount, "Amount out of limits. Please correct!", Snackbar.LENGTH_LONG);
                                snackBarX.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarX.getView().getLayoutParams();
                                params.gravity = Gravity.CENTER_VERTICAL;
                                params.setMargins(10, 10, 10, 0);
                                snackBarX.getView().setLayoutParams(params);
                                snackBarX.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                TextView tv = snackBarX.getView().findViewById(R.id.snackbar_text);
                                tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                                snackBarX.show();
                            }
                        } else {
                            // Electricity amounts are taken as typed; the electricity minimum and
                            // the per-purchase and daily caps are not checked again on submit.
                            buyItemRequest.setAmount(new BigDecimal(amount.getText().toString().trim()));
                            buyItemRequest.setReference(reference.getText() == null ? "" : reference.getText().toString());
                        }

                        break;
                    default:
                        Log.w(TAG, buyItem.getBuyProductItemId());
                        // The first product item with a matching trimmed id supplies the fixed
                        // price.
                        for (BuyProductItem productItem : buyProductItems) {
                            Log.e(TAG, productItem.getBuyProductItemId());
                            if (productItem.getBuyProductItemId().trim().equals(buyItem.getBuyProductItemId().trim())) {
                                Log.e(TAG, "Found product!");
                                buyItemRequest.setAmount(productItem.getAmount());
                                break;
                            }
                        }

                }

                // Stops the submit for every path that left the amount unset.
                if (buyItemRequest.getAmount() == null) {
                    Toast.makeText(thisActivity, "Invalid amount", Toast.LENGTH_LONG).show();
                    break;
                }

                // The amount is compared with the account's display balance; a balance of 100 and
                // an amount of 150 is blocked with a field error and a snackbar.
                if (buyItemRequest.getAmount().compareTo(fromAccount.getDisplayBalance()) > 0) {
                    amount.setError("Insufficient available balance for this transaction");
                    amount.requestFocus();
                    Snackbar snackBarX = Snackbar.make(amount, "Insufficient available balance for this transaction", Snackbar.LENGTH_LONG);
                    snackBarX.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarX.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(10, 10, 10, 0);
                    snackBarX.getView().setLayoutParams(params);
                    snackBarX.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView tv = snackBarX.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackBarX.show();
                    break;
                }

                // Same service point mapping as in onCreate, used to build the buy endpoint URL.
                String servicePoint;
                // SWITCH FOR DEV RELEASE VS UAT

                if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                    servicePoint = sharedPreferences.getString("MAIN_URL", "");
                } else {
                    servicePoint = getResources().getString(R.string.service_baseURL);
                }

                if (servicePoint.toLowerCase().contains("dev02.")) {
                    servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                } else if (servicePoint.toLowerCase().contains("api-qa.")) {
                    servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                } else if (servicePoint.toLowerCase().contains("api.")) {
                    servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                } else if (servicePoint.toLowerCase().contains("int01.")) {
                    servicePoint = BuyActivity.thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                }

                // Hand the request to the confirmation screen
                String finalServicePoint = servicePoint + getResources().getString(R.string.url_buy_item);
                Intent submitAndConfirm = new Intent(thisActivity, BuyConfirmAndThankyouActivity.class);
                submitAndConfirm.setAction("za.co.talderex.buy");

                submitAndConfirm.putExtra("url", finalServicePoint)
                        .putExtra("fromAccount", fromAccount)
                        .putExtra("reference", reference.getText())
                        .putExtra("request", buyItemRequest)
                        .putExtra("buyItem", BuyActivity.buyItem.getBuyItem())
                        .putExtra("item", product)
                        .putExtra("fees", customGson.toJson(notifyFees))
                        .putExtra("buyProducts", customGson.toJson(buyProducts))
                        .putExtra("buyProviders", customGson.toJson(buyProviders))
                        .putExtra("buyProductItems", customGson.toJson(buyProductItems));
                startActivity(submitAndConfirm);
                break;

            // The pencil opens the edit screen for the selected item. The account is sent under
            // "fromAccount" and the item's roles under "selectedstaff". In safe mode a snackbar is
            // shown instead.
            case R.id.edit_note:

                Intent editRecipient = new Intent(thisActivity, AddBuyItemActivity.class);
                Log.e(TAG, "EDITING PRODUCT " + product);
                editRecipient.setAction("za.co.torbeto.editbuyitem")
                        .putExtra("fromAccount", fromAccount)
                        .putExtra("buyItem", BuyActivity.buyItem.getBuyItem())
                        .putExtra("item", product)
                        .putExtra("fees", customGson.toJson(fees))
                        .putExtra("buyProducts", customGson.toJson(buyProducts))
                        .putExtra("buyProviders", customGson.toJson(buyProviders))
                        .putExtra("buyItems", customGson.toJson(buyItems))
                        .putExtra("relationshipBankers", customGson.toJson(relationshipBankers))
                        .putExtra("relationshipBankerRoles", customGson.toJson(relationshipBankerRoles))
                        .putExtra("selectedstaff", customGson.toJson(BuyActivity.buyItem.getBuyItem().getRoles()))
                        .putExtra("buyProductItems", customGson.toJson(buyProductItems));
                if ((((BZApplication) getApplicationContext()).getCustomerProfile().isSafeMode())) {
                    Snackbar snackBar = null;
                    String safemodeBlurp = context.getResources().getString(R.string.safemode_blurp);
                    snackBar = Snackbar.make(notifyCell, safemodeBlurp, Snackbar.LENGTH_LONG);
                    snackBar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(10, 10, 10, 0);
                    snackBar.getView().setLayoutParams(params);

                    snackBar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView tv = snackBar.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackBar.show();
                } else {
                    requestCode = 1001;
                    resultHandler.launch(editRecipient);
                }
                break;

            default:
                break;
        }
    }


}
