/*
 * Collects the details of a new or edited buy item (airtime, data, SMS, bundle or electricity),
 * validates them and posts an add-or-edit request, then returns that request to the caller as the
 * activity result. onCreate reads the product, providers, existing items and relationship bankers
 * from intent extras, picks a product fragment by product code and fills a shared Bundle that each
 * fragment it creates receives. The toolbar button's text marks the stage for onClick: "Add" or
 * "Update" validates the form and swaps in the confirm fragment, "Confirm" starts the
 * AddBuyProduct upload, and "Finish" returns the result. Static fields such as thisActivity,
 * request, submitButton and mask are shared with the background tasks, so those tasks only reach
 * the most recently created instance. Relationship-banker roles flow through three activity-scoped
 * view models and a popup list; adding a banker chains FindImageId into AddRelationshipBanker,
 * which rebuilds the role lists and the popup.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.RelationshipBankerRoleType;
import za.co.talderex.priviro.types.SharedRelationshipBankerAccountViewModel;
import za.co.talderex.priviro.types.SharedRelationshipBankerAvailableViewModel;
import za.co.talderex.priviro.types.SharedRelationshipBankerSelectedViewModel;
import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.ZeroBuyItem;
import za.co.talderex.priviro.types.ZeroBuyProductItem;
import za.co.talderex.priviro.types.ZeroBuyProviders;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffUpdateRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.AddOrEditBuyItemRequest;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyItem;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProduct;
import za.co.torbeto.phoenix.common.global.buy.dto.BuyProductItem;
import za.co.torbeto.phoenix.common.global.buy.enums.BuyProvider;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleMonthlyOptions;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleWeeklyOptions;

public class AddBuyItemActivity extends AppCompatActivity implements AddOwnerInterface, DatePickerFragmentSchedule.OnDateDataReceived, View.OnClickListener {
    /**
     * Full-screen overlay shown while a request is in flight or the banker popup is open. It is
     * static so the static AddBuyProduct task can hide it again from onPostExecute without an
     * outer instance.
     */
    static private RelativeLayout mask;
    private final String TAG = this.getClass().getSimpleName();
    private Intent thisIntent;
    /**
     * Set to the newest instance in onCreate. The static AddBuyProduct task and several listeners
     * reach views, the action bar, setResult and finish() through it, so it always refers to the
     * last activity that ran onCreate.
     */
    private static AddBuyItemActivity thisActivity;
    private static TextView toolbarTitle;
    /**
     * Its text is the stage marker read by onClick: "Add" or "Update" while the form is shown,
     * "Confirm" once the confirm fragment is showing, "Finish" after a successful upload.
     */
    private static Button submitButton;
    private Context context;
    /**
     * Copied from AccountsActivity when the instance is constructed, before onCreate runs; several
     * methods read AccountsActivity.loggedInUser directly instead of this field.
     */
    private TypeOfUser loggedInUser = AccountsActivity.loggedInUser;
    private static CustomerProfile userProfile;
    private Spinner provider;
    private TextView entityName;
    private TileImageView entityLogo;
    private TextView rbExplanation;
    /**
     * Id of the buy item being edited, taken from the "buyItem" extra; onClick copies it into the
     * request only when updateMode is true.
     */
    private static long updateRequestId;
    private EditText itemName;
    private Spinner cellCountry;
    private EditText cellNumber;
    /**
     * Bordered background applied to the schedule setup area whenever configureScheduleDisplay
     * shows schedule controls, and replaced by null when it hides them.
     */
    private static Drawable border;
    /**
     * Public and static, so code outside this class can read the schedule amount and reference
     * fields; amountTextChanged recalculates the period total on every change to the amount.
     */
    public static EditText scheduleAmount;
    public static EditText scheduleReference;
    private RelativeLayout scheduleWhen;
    private RelativeLayout scheduleSetup;
    private Spinner scheduleWhenDropdown;
    private LinearLayout scheduleFromAccount;
    private LinearLayout fromToLayout;
    private TextView scheduleTitle;
    private TextView scheduleReferenceTitle;
    private RelativeLayout scheduleTypeLayout;
    private LinearLayout scheduleLayout;
    private LinearLayout scheduleClockLayout;
    private TextView scheduleClockInstruct;
    private ImageView scheduleClock;
    private EditText fromDate;
    private EditText toDate;
    private TextView schedulePayCalculation;
    private Spinner fromAccountSpinner;
    private ImageView toFromArrow;
    private TextView scheduleDatesTitle;
    private Spinner scheduleType;
    /**
     * Theme-dependent colours resolved once in onCreate; the LIGHT and DARK branches differ only
     * in the toolbar icon colour and the toolbar text colour.
     */
    private int colorImgTint;
    private int colorDDTint;
    private int colorImgTintDisabled;
    private int colorTextTint;
    private int colorFormImgTint;
    /**
     * Built by onClick just before the confirm fragment is shown, handed to AddBuyProduct, which
     * assigns it again from its parameters, and placed in the result Intent under "request".
     */
    private static AddOrEditBuyItemRequest request;
    /**
     * Account the item is bought from. It is resolved from the "fromAccount" long extra in
     * onCreate and replaced whenever the pay-from spinner changes; its account id goes into every
     * request built in this class.
     */
    private static ProfileAccount fromAccount;
    /**
     * Owners checked by addButtonClicked so a relationship banker cannot share an owner's phone
     * number. GetOwners fills it with the mandated officials of a business cheque account; for any
     * other account onCreate puts the logged-in user in as the only entry.
     */
    static List<TypeOfOwnerRoleAndStatus> owners;
    static List<String> relationshipBankerRoles;
    private static SharedPreferences sharedPreferences;
    private EditText meterNumber;
    private Spinner products;
    /**
     * Lists deserialised from JSON intent extras; buyItems holds the profile's existing items and
     * is the source for the duplicate-name check in onClick.
     */
    private List<BuyProvider> buyProviders;
    private List<ZeroBuyProductItem> buyProductItems;
    private List<ZeroBuyItem> buyItems;
    /**
     * Product being bought. Its code ("AT", "DA", "SM", "BU" or "EL") chooses the fragment, the
     * validation branch in onClick and whether the monthly schedule amount can be edited.
     */
    private BuyProduct buyProduct;
    /**
     * typeOfSchedule is set by scheduleTypeSelected and again by onClick; the two option fields
     * are set by intervalSelected, and monthlyOption also lazily by calculatePeriod.
     */
    private ScheduleType typeOfSchedule;
    private ScheduleMonthlyOptions monthlyOption;
    private ScheduleWeeklyOptions weeklyOption;
    /**
     * Layout id of the fragment currently in R.id.content, used only as a marker:
     * R.layout.fragment_add_buy_item_confirm means the confirm step is showing, which changes what
     * back and submit do.
     */
    private int currentFragment;
    private int previousFragment;
    private EditText notifyCellNo;
    private EditText notifyEmail;
    private Spinner notifyCountry;
    private GridView supportStaffList;
    private ArrayAdapter<String> staffAdapter;
    /**
     * Activity-scoped view models: the selected-roles one feeds the grid observer, the
     * available-roles one backs the popup list, and the account one carries the known relationship
     * bankers.
     */
    private SharedRelationshipBankerSelectedViewModel selectedStaffViewModel;
    private SharedRelationshipBankerAvailableViewModel availableStaffViewModel;
    private SharedRelationshipBankerAccountViewModel selectedRelationshipBankers;
    private RelationshipBankerRolesPopupAdapter availableStaffAdapter;
    /**
     * Known relationship bankers. It is replaced by the "relationshipBankers" extra in onCreate
     * and by the account view model's observer, and AddRelationshipBanker appends to it.
     */
    private List<AccountStaffAndAccount> availableStaffAccounts = new ArrayList<>();
    /**
     * Roles the user has ticked; each distinct role name becomes one of the submitted BuyItem's
     * roles.
     */
    private List<RelationshipBankerRoleType> selectedRBRoles = new ArrayList<>();
    /**
     * Roles offered in the popup; clickOnSupportStaff indexes it by list position, so its order
     * must match the adapter that was built from it.
     */
    private List<RelationshipBankerRoleType> availableRBRoles = new ArrayList<>();
    private ImageView supportStaffEdit;
    private LinearLayout supportStaffLayout;
    /**
     * Bundle passed to every fragment created here. onClick adds the request, the built item, the
     * provider and flags to it, so going back from confirm recreates the product fragment with
     * those values.
     */
    private Bundle fragmentData;
    /**
     * Initial selection index for the monthly and weekly option adapters; position 0 is the entry
     * that validation and calculatePeriod treat as no choice.
     */
    private int recipientDay = 0;
    /**
     * True when a "buyItem" extra was supplied; it decides whether the duplicate-name check skips
     * the item's own name and whether the request carries updateRequestId.
     */
    private static boolean updateMode;
    /**
     * Codes kept in requestCode while a contact picker is open, so the single result callback
     * knows which notify field to fill.
     */
    private final int PICK_SERNO = 0;
    private final int PICK_CELL = 1;
    private final int PICK_EMAIL = 2;
    private LinearLayout supportStaffEditLayout;
    /**
     * Set only by the touch listener on the period dropdown, so intervalSelected acts on the
     * user's pick and ignores selection events raised while no touch has happened; it is cleared
     * after each handled pick.
     */
    private boolean userPeriodSelect = false;
    private ActivityResultLauncher<Intent> resultHandler = null;
    /**
     * -1 means no picker is pending; the result callback resets it after every result, cancelled
     * ones included.
     */
    private int requestCode = -1;


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the screen in a fixed order: theme before setContentView, then view lookups,
     * view-model observers, intent extras, the owners lookup, the product fragment, edit-mode
     * prefill, the schedule and country controls and finally the banker popup. fromAccount must be
     * resolved from the extras before the later steps, since most of them dereference it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisActivity = this;
        this.context = this;
        fragmentData = new Bundle();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity.getApplicationContext());
        // Any stored value other than "LIGHT", including a missing preference, gives the dark
        // theme.
        String theme = sharedPreferences.getString("theme", "DARK");
        // setTheme has to run before setContentView below, otherwise the inflated views are built
        // with the previous theme's attributes.
        if (theme.equals("LIGHT")) {
            this.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorDDTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi);
            colorFormImgTint = ContextCompat.getColor(this, R.color.colorFormImagesLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
        } else {
            this.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorDDTint = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            colorImgTintDisabled = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi);
            colorFormImgTint = ContextCompat.getColor(this, R.color.colorFormImagesLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
        }
        setContentView(R.layout.layout_buy_item);
        Toolbar toolbar = findViewById(R.id.transactions_toolbar);
        setSupportActionBar(toolbar);

        // Registered in onCreate because the Activity Result API only accepts registrations before
        // the activity is started. One launcher serves both contact pickers, and requestCode tells
        // their results apart.
        resultHandler = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    // A RESULT_OK result from ACTION_PICK carries the content URI of the chosen
                    // contact data row.
                    Uri uri = data.getData();

                    if (requestCode == PICK_CELL) {
                        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
                        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                        // Only the first row is read; when the cursor is null or empty the notify
                        // field keeps its current text.
                        if (cursor != null && cursor.moveToFirst()) {
                            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            String number = cursor.getString(numberIndex);
                            // Example: a stored contact number "+27 82 000 1111" is written into
                            // the field as "0820001111".
                            number = normalizeNumber(number);
                            notifyCellNo.setText(number);

                        }
                        // Closed on both paths, whether or not a row was found.
                        if (cursor != null)
                            cursor.close();
                    } else if (requestCode == PICK_EMAIL) {
                        String[] projection = {ContactsContract.CommonDataKinds.Email.ADDRESS};
                        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                            String emailAddress = cursor.getString(emailIndex);
                            notifyEmail.setText(emailAddress);
                        }
                        if (cursor != null)
                            cursor.close();
                    }
                }
                // Reset after every result, successful or not, so a later callback is not routed
                // to the previous picker's field.
                requestCode = -1;

            }

        });
        Drawable arrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        Drawable ddArrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_dropdown_arrow_white);
        Drawable cal = ContextCompat.getDrawable(thisActivity, R.drawable.ic_clock);
        // Kept in a static field because configureScheduleDisplay reuses it as the schedule area
        // background.
        border = ContextCompat.getDrawable(thisActivity, R.drawable.background_multiple_inputtexts);
        Drawable person = ContextCompat.getDrawable(thisActivity, R.drawable.ic_person_outline);
        Drawable envelope = ContextCompat.getDrawable(thisActivity, R.drawable.ic_addressbook_envelope);
        Drawable search = ContextCompat.getDrawable(thisActivity, R.drawable.ic_search_magnifier);

        Drawable add = ContextCompat.getDrawable(thisActivity, R.drawable.ic_add_white);
        Drawable clock = ContextCompat.getDrawable(thisActivity, R.drawable.ic_history_clock);
        Drawable info = ContextCompat.getDrawable(context, R.drawable.ic_question_info);
        Drawable pencil = ContextCompat.getDrawable(context, R.drawable.ic_edit_pencil_outline);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        submitButton = toolbar.findViewById(R.id.btnSubmit);
        entityName = findViewById(R.id.entity_name);
        entityLogo = findViewById(R.id.entity_logo);
        itemName = findViewById(R.id._inputText);
        scheduleType = findViewById(R.id.schedule_type);
        scheduleWhen = findViewById(R.id.schedule_when_dropdown);
        scheduleSetup = findViewById(R.id.schedule_setup);
        scheduleWhenDropdown = findViewById(R.id.schedule_when);
        scheduleDatesTitle = findViewById(R.id.schedule_dates_title);
        scheduleFromAccount = findViewById(R.id.schedule_fromaccount_linear);
        fromToLayout = findViewById(R.id.schedule_fromto);
        scheduleTitle = findViewById(R.id.schedule_title);
        scheduleReferenceTitle = findViewById(R.id.schedule_reference_title);
        scheduleReference = findViewById(R.id.schedule_reference);
        scheduleTypeLayout = findViewById(R.id.schedule_type_layout);
        scheduleLayout = findViewById(R.id.schedule_selectors);
        scheduleClockLayout = findViewById(R.id.schedule_clock);
        scheduleClockInstruct = findViewById(R.id.schedule_clock_instruct);
        scheduleClock = findViewById(R.id.schedule_clock_image);
        fromDate = findViewById(R.id.fromdate);
        toDate = findViewById(R.id.todate);
        fromAccountSpinner = findViewById(R.id.schedule_from_account);
        schedulePayCalculation = findViewById(R.id.schedule_pay_calc);
        toFromArrow = findViewById(R.id.tofrom_arrow);
        scheduleAmount = findViewById(R.id.amount);
        notifyCountry = findViewById(R.id.notifyphone_country);
        notifyCellNo = findViewById(R.id.notify_cellno);
        notifyEmail = findViewById(R.id.notify_email);
        mask = findViewById(R.id.loadingMask);
        rbExplanation = findViewById(R.id.rb_explain);
        supportStaffLayout = findViewById(R.id.support_staff_linear_layout);
        supportStaffList = findViewById(R.id.support_staff_grid);
        supportStaffEdit = findViewById(R.id.support_staff_pencil);
        supportStaffEditLayout = findViewById(R.id.support_staff_edit);

        // ViewModelProvider with the activity as owner returns the same instances for the
        // activity's lifetime, so any fragment that asks with this activity as owner shares these
        // three objects.
        selectedStaffViewModel = new ViewModelProvider(thisActivity).get(SharedRelationshipBankerSelectedViewModel.class);
        availableStaffViewModel = new ViewModelProvider(thisActivity).get(SharedRelationshipBankerAvailableViewModel.class);
        selectedRelationshipBankers = new ViewModelProvider(thisActivity).get(SharedRelationshipBankerAccountViewModel.class);
        // Whenever selected roles are published, the grid is rebuilt from distinct role names in
        // alphabetical order; roles Banker, Advisor, Banker show as Advisor, Banker. The row count
        // adjustRBGrid uses is still taken from the full selectedRBRoles list.
        selectedStaffViewModel.getRequest().observe(thisActivity, item -> {
            selectedRBRoles = item;
            Log.w(TAG, "Do something!!!!!!!!!!!!!!!!! " + selectedRBRoles.size());
            List<String> rbRoleList = new ArrayList<>();
            for (RelationshipBankerRoleType roleItem :
                    selectedRBRoles) {
                Log.d(TAG, roleItem.getRole());
                if (!rbRoleList.contains(roleItem.getRole())) {
                    Log.w(TAG, "Adding " + rbRoleList.size() + ": " + roleItem.getRole());
                    rbRoleList.add(roleItem.getRole());
                }
            }
            Collections.sort(rbRoleList, (s3, s2) -> s3.compareTo(s2));
            staffAdapter = new ArrayAdapter<>(thisActivity, R.layout.income_grid_layout, rbRoleList);
            supportStaffList.setAdapter(staffAdapter);
            supportStaffList.invalidate();
            adjustRBGrid();

        });
        // Keeps availableRBRoles in step with whatever list is published, including the list
        // popupWindowSupportStaffSelect publishes itself.
        availableStaffViewModel.getRequest().observe(thisActivity,
                item -> availableRBRoles = item);
        // This observer is bound to the lifecycle of BuyActivity.thisActivity, so LiveData only
        // delivers to it while that activity is started or resumed.
        selectedRelationshipBankers.getRequest().observe(BuyActivity.thisActivity, item -> availableStaffAccounts = item);

        // Schedule section starts hidden; configureScheduleDisplay is the only method here that
        // reveals its parts.
        findViewById(R.id.schedule_setup).setVisibility(View.GONE);
        findViewById(R.id.schedule_layout).setVisibility(View.GONE);
        rbExplanation.setVisibility(View.GONE);

        DrawableCompat.wrap(arrow);
        DrawableCompat.wrap(ddArrow);
        DrawableCompat.wrap(cal);
        DrawableCompat.wrap(border);
        DrawableCompat.wrap(person);
        DrawableCompat.wrap(envelope);
        DrawableCompat.wrap(add);
        DrawableCompat.wrap(search);
        DrawableCompat.wrap(clock);
        DrawableCompat.wrap(info);
        DrawableCompat.wrap(pencil);

        // Icons take the theme's icon tint; the schedule clock uses the disabled tint and the
        // pencil the form-image tint.
        DrawableCompat.setTint(arrow, colorImgTint);
        DrawableCompat.setTint(ddArrow, colorImgTint);
        DrawableCompat.setTint(cal, colorImgTintDisabled);
        DrawableCompat.setTint(envelope, colorImgTint);
        DrawableCompat.setTint(person, colorImgTint);
        DrawableCompat.setTint(add, colorImgTint);
        DrawableCompat.setTint(search, colorImgTint);
        DrawableCompat.setTint(clock, colorImgTint);
        DrawableCompat.setTint(info, colorImgTint);
        DrawableCompat.setTint(pencil, colorFormImgTint);

        ((ImageView) findViewById(R.id.schedule_type_dd_arrow)).setImageDrawable(ddArrow);
        ((ImageView) findViewById(R.id.schedule_when_dd_arrow)).setImageDrawable(ddArrow);
        ((ImageView) findViewById(R.id.schedule_from_account_dd)).setImageDrawable(ddArrow);
        ((ImageView) findViewById(R.id.schedule_from_account_dd)).setImageDrawable(ddArrow);

        TextView popLabel = findViewById(R.id.popLabel);
        TextView popPhoneLabel = findViewById(R.id.popphoneLabel);

        supportStaffEdit.setImageDrawable(pencil);
        supportStaffEdit.setAlpha(0.8F);

        // The envelope and person icons sit at the right end of the notify labels; tapping a label
        // opens the matching contact picker below.
        popLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, envelope, null);
        popPhoneLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, person, null);

        // The picker is launched only when some installed app can handle the pick intent,
        // otherwise the tap does nothing. requestCode is set before launching so the callback can
        // route the result.
        popLabel.setOnClickListener(item -> {
            Intent pickContact = new Intent(Intent.ACTION_PICK);
            pickContact.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
            if (pickContact.resolveActivity(getPackageManager()) != null) {
                requestCode = PICK_EMAIL;
                resultHandler.launch(pickContact);
            }
        });
        popPhoneLabel.setOnClickListener(item -> {
            Intent pickContact = new Intent(Intent.ACTION_PICK);
            pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            if (pickContact.resolveActivity(getPackageManager()) != null) {
                requestCode = PICK_CELL;
                resultHandler.launch(pickContact);
            }
        });

        // The shared header's name field becomes the buy item name input, while the account name
        // and balance views of the same header are hidden.
        itemName.setVisibility(View.VISIBLE);
        findViewById(R.id.account_name).setVisibility(View.GONE);
        findViewById(R.id.account_balance).setVisibility(View.GONE);
        itemName.setHint(R.string.buy_item_name);
        itemName.setHintTextColor(colorTextTint);

        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(arrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null) {
            thisIntent = getIntent();
            Type concreteType;
            // Each TypeToken subclass keeps the full generic list type, which Gson needs because
            // type parameters are erased at runtime.
            concreteType = new TypeToken<ArrayList<BuyProvider>>() {
            }.getType();
            buyProviders = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("buyProviders"), concreteType);
            concreteType = new TypeToken<ArrayList<BuyProductItem>>() {
            }.getType();
            buyProductItems = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("buyProductItems"), concreteType);
            concreteType = new TypeToken<ArrayList<ZeroBuyItem>>() {
            }.getType();
            buyItems = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("buyItems"), concreteType);
            concreteType = new TypeToken<ArrayList<AccountStaffAndAccount>>() {
            }.getType();
            // If the "relationshipBankers" extra is absent, Gson's fromJson returns null for the
            // null string, which is why the role map below checks for null.
            availableStaffAccounts = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("relationshipBankers"), concreteType);
            Log.w(TAG, "BuyProviders: " + buyProviders);
            concreteType = new TypeToken<ArrayList<String>>() {
            }.getType();
            relationshipBankerRoles = GsonHelper.customGson.fromJson(thisIntent.getStringExtra("relationshipBankerRoles"), concreteType);

            // On API 33 and later the typed getSerializableExtra overload is used; older releases
            // need the untyped call and a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                buyProduct = thisIntent.getSerializableExtra("item", BuyProduct.class);
            } else {
                buyProduct = (BuyProduct) thisIntent.getSerializableExtra("item");
            }
            Log.e(TAG, "Inside AddItem: " + buyProduct);
            // The profile comes from the application object; it supplies the profile accounts and
            // the pay-or-buy permissions used for both account lists built in onCreate.
            userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

            // The first loop finds the profile account whose id equals the "fromAccount" extra
            // (default 0) and asks the profile which account ids that customer may pay or buy
            // from; the second keeps those accounts in profile order. If no account matches, the
            // id list stays empty and so does fromAccounts.
            fromAccounts = new ArrayList<>();
            List<Long> fromAccountIds = new ArrayList<>();
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account :
                    userProfile.getProfileAccounts()) {
                if (account.getAccountid().equals(thisIntent.getLongExtra("fromAccount", 0L))) {
                    fromAccount = new ProfileAccount(account,
                            new byte[0], AccountsActivity.loggedInUser.getUserID());
                    fromAccountIds = userProfile.getCanPayOrBuyFromAccounts(fromAccount.getCustomerid());
                    break;
                }
            }
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account :
                    userProfile.getProfileAccounts()) {
                if (fromAccountIds.contains(account.getAccountid())) {
                    fromAccounts.add(new ProfileAccount(account,
                            new byte[0], loggedInUser.getUserID()));
                }
            }

            // The relationship-banker area is shown only when fromAccount reports
            // isMandatedOfficial.
            supportStaffLayout.setVisibility(fromAccount.isMandatedOfficial() ? View.VISIBLE : View.GONE);

        }

        Log.i(TAG, "RB ROLES TYPES: " + GsonHelper.customGson.toJson(relationshipBankerRoles));
        // Keyed by staff type so each role appears once, unselected: three bankers typed Banker,
        // Banker, Advisor give two roles. HashMap iteration order is unspecified, so the resulting
        // list order is too.
        Map<String, RelationshipBankerRoleType> roleRelationshipBankerRoleTypeMap = new HashMap<>();
        if (Objects.nonNull(availableStaffAccounts)) {
            for (AccountStaffAndAccount item :
                    availableStaffAccounts) {
                RelationshipBankerRoleType roleType = new RelationshipBankerRoleType();
                roleType.setRole(item.getStaffType());
                roleType.setSelected(false);
                roleRelationshipBankerRoleTypeMap.put(item.getStaffType(), roleType);
            }
        }
        this.availableRBRoles = new ArrayList<>(roleRelationshipBankerRoleTypeMap.values());

        float scale = getResources().getDisplayMetrics().density;
        // 80 by 33 dp converted to pixels with round-half-up; at density 2.0 that is 160 by 66 px.
        submitButton.setLayoutParams(new LinearLayout.LayoutParams((int) (80f * scale + 0.5f), (int) (33f * scale + 0.5f)));
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("Add");
        submitButton.setOnClickListener(this);

        // Only business cheque accounts fetch their owners from the server; every other account
        // treats the logged-in user as the sole mandated official.
        if (fromAccount.getAccountTypeType().equals(AccountType.CHECK) &&
                fromAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)) {

            // MAIN_URL picks the environment: the first of the four host fragments it contains
            // selects the matching service base URL resource, and if none match the stored URL is
            // used unchanged.
            String baseUrl = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            if (baseUrl.contains("dev02."))
                baseUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
            else if (baseUrl.contains("api-qa."))
                baseUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
            else if (baseUrl.contains("api."))
                baseUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
            else if (baseUrl.contains("int01."))
                baseUrl = context.getResources().getString(R.string.service_phoenix_intURL);
            String url = baseUrl + this.getResources().getString(R.string.url_phoenix_business_request_owners);

            // Runs asynchronously; owners is only replaced when GetOwners.onPostExecute receives a
            // success response.
            new GetOwners(thisActivity).execute(url);
        } else {
            TypeOfOwnerRoleAndStatus item = new TypeOfOwnerRoleAndStatus();
            item.setCustomerId(BigInteger.valueOf(fromAccount.getCustomerid()));
            item.setUserId(BigInteger.valueOf(loggedInUser.getUserID()));
            item.setName(loggedInUser.getNickName());
            item.setSurname(loggedInUser.getSurName());
            item.setPhoneNumber(loggedInUser.getTelNumber());
            item.setPhoneCountryCode(String.valueOf(loggedInUser.getIdd()));
            item.setRoles("Mandated official");
            owners = new ArrayList<>();
            owners.add(item);
        }
        if (buyProduct != null)
            toolbarTitle.setText(String.format("Add %s item", buyProduct.getName()));
        this.entityName.setText(fromAccount.getCustomerName());
        if (fromAccount != null) {
            this.entityLogo.setImageURL(thisActivity, fromAccount.getImage().getImageId(), fromAccount.getImage().isFace(), true, null);
        }

        // Shared arguments for the product fragment; the lists travel as JSON strings and the
        // product and account as Serializable objects.
        fragmentData.putSerializable("item", buyProduct);
        fragmentData.putString("buyProviders", GsonHelper.customGson.toJson(buyProviders));
        fragmentData.putString("buyProductItems", GsonHelper.customGson.toJson(buyProductItems));
        fragmentData.putSerializable("fromAccount", fromAccount);
        // A "buyItem" extra marks edit mode; it is copied into fragmentData so the product
        // fragment and the prefill and country steps below can read it.
        if (getIntent().hasExtra("buyItem")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fragmentData.putSerializable("buyItem", getIntent().getSerializableExtra("buyItem", BuyItem.class));
            } else
                fragmentData.putSerializable("buyItem", getIntent().getSerializableExtra("buyItem"));
        }


        // An unrecognised product code adds no fragment and leaves currentFragment at 0.
        FragmentTransaction ft = thisActivity.getSupportFragmentManager().beginTransaction();
        switch (buyProduct.getProductCode()) {
            case "AT":
                currentFragment = R.layout.fragment_add_buy_airtime;
                ft.replace(R.id.content, BuyAirtimeFragment.newInstance(fragmentData)).commit();
                break;
            case "DA":
                currentFragment = R.layout.fragment_add_buy_data;
                ft.replace(R.id.content, BuyDataFragment.newInstance(fragmentData)).commit();
                break;
            case "SM":
                currentFragment = R.layout.fragment_add_buy_sms;
                ft.replace(R.id.content, BuySMSFragment.newInstance(fragmentData)).commit();
                break;
            case "BU":
                currentFragment = R.layout.fragment_add_buy_bundle;
                ft.replace(R.id.content, BuyBundleFragment.newInstance(fragmentData)).commit();
                break;
            case "EL":
                currentFragment = R.layout.fragment_add_buy_electricity;
                ft.replace(R.id.content, BuyElectricityFragment.newInstance(fragmentData)).commit();
                break;
            default:
                break;
        }

        // Edit mode prefills the name and notify fields, switches the button to "Update" and
        // remembers the item id. Saved role names become selected roles, deduplicated by the map.
        if (fragmentData.containsKey("buyItem")) {
            BuyItem requestUpdate;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestUpdate = fragmentData.getSerializable("buyItem", BuyItem.class);
            } else
                requestUpdate = (BuyItem) fragmentData.getSerializable("buyItem");

            itemName.setText(requestUpdate.getName());
            notifyEmail.setText(requestUpdate.getNotifyEmail());
            notifyCellNo.setText(requestUpdate.getNotifyPhoneNumber());
            submitButton.setText("Update");
            toolbarTitle.setText(String.format("Edit %s item", buyProduct.getName()));
            updateMode = true;
            updateRequestId = requestUpdate.getBuyItemId();
            Log.e(TAG, "Item id: " + requestUpdate.getBuyItemId());
            if (!requestUpdate.getRoles().isEmpty()) {
                Map<String, RelationshipBankerRoleType> roleTypeHashMap = new HashMap<>();
                for (String s :
                        requestUpdate.getRoles()) {
                    RelationshipBankerRoleType roleType = new RelationshipBankerRoleType();
                    roleType.setRole(s);
                    roleType.setSelected(true);
                    roleTypeHashMap.put(s, roleType);
                }
                List<RelationshipBankerRoleType> items = new ArrayList<>(roleTypeHashMap.values());

                selectedRBRoles = items;
                // Publishing the roles triggers the observer registered above, which rebuilds and
                // resizes the role grid.
                selectedStaffViewModel.select(items);
            }

        } else {
            submitButton.setText("Add");
            updateMode = false;
        }

        // The initial schedule state matches configureScheduleDisplay's default branch: only the
        // clock row is visible.
        scheduleWhen.setVisibility(View.GONE);
        fromToLayout.setVisibility(View.INVISIBLE);
        scheduleAmount.setVisibility(View.GONE);
        scheduleTypeLayout.setVisibility(View.GONE);
        scheduleFromAccount.setVisibility(View.GONE);
        schedulePayCalculation.setVisibility(View.GONE);
        scheduleReference.setVisibility(View.GONE);
        scheduleReferenceTitle.setVisibility(View.GONE);
        scheduleSetup.setBackground(null);
        scheduleClockLayout.setVisibility(View.VISIBLE);
        scheduleClock.setImageDrawable(cal);

        findViewById(R.id.line1).setVisibility(View.INVISIBLE);
        findViewById(R.id.line2).setVisibility(View.INVISIBLE);
        findViewById(R.id.line3).setVisibility(View.INVISIBLE);
        findViewById(R.id.line4).setVisibility(View.INVISIBLE);
        findViewById(R.id.lineH1).setVisibility(View.GONE);

        // Tapping the clock row only shows a long toast and leaves the schedule controls hidden.
        scheduleClockLayout.setOnClickListener(item -> {
            Toast.makeText(thisActivity, "Decommissioned until further notice", Toast.LENGTH_LONG).show();
        });
        // Returning true consumes every touch, so the spinner opens only through performClick on
        // ACTION_UP; setting the flag first lets intervalSelected know the following selection
        // came from the user.
        scheduleWhenDropdown.setOnTouchListener((v, event) -> {
            userPeriodSelect = true;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        });
        // One entry per ScheduleType constant, in declaration order.
        List<ScheduleType> listTypes = new ArrayList<>(Arrays.asList(ScheduleType.values()));
        RecipientScheduleTypeAdapter adapter = new RecipientScheduleTypeAdapter(context, R.layout.layout_custom_spinner, android.R.id.text1, listTypes);
        scheduleType.setAdapter(adapter);
        scheduleType.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        scheduleType.setOnItemSelectedListener(scheduleTypeSelected);
        scheduleWhenDropdown.setOnItemSelectedListener(intervalSelected);

        scheduleClockInstruct.setTextColor(colorFormImgTint);
        final SpannableString st = new SpannableString(getResources().getString(R.string.buy_schedule_title));
        st.setSpan(new StyleSpan(Typeface.BOLD), 0, st.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scheduleTitle.setText(st);

        // Date fields open the picker both on focus gain and on click; the chosen date is written
        // back by onDateSelected.
        fromDate.setOnFocusChangeListener(datesFocusChanged);
        toDate.setOnFocusChangeListener(datesFocusChanged);
        fromDate.setOnClickListener(datesClicked);
        toDate.setOnClickListener(datesClicked);
        scheduleAmount.addTextChangedListener(amountTextChanged);

        // Same filtering as the fromAccounts loop, plus the index of the current account in the
        // filtered list. With profile accounts A, B and C, allowed ids A and C, and fromAccount C,
        // the spinner holds A and C and selects position 1.
        List<Long> fromAccountIDs = userProfile.getCanPayOrBuyFromAccounts(fromAccount.getCustomerid());
        List<ProfileAccount> payFromAccounts = new ArrayList<>();
        int selectedPayFrom = -1;
        for (int i = 0; i < userProfile.getProfileAccounts().size(); i++) {
            if (fromAccountIDs.contains(userProfile.getProfileAccounts().get(i).getAccountid())) {
                payFromAccounts.add(new ProfileAccount(userProfile.getProfileAccounts().get(i),
                        new byte[0], AccountsActivity.loggedInUser.getUserID()));
                if (userProfile.getProfileAccounts().get(i).getAccountid().equals(fromAccount.getAccountid())
                        && selectedPayFrom == -1)
                    selectedPayFrom = payFromAccounts.size() - 1;

            }

        }

        SchedulePayFromAccountAdapter adapter1 = new SchedulePayFromAccountAdapter(thisActivity, R.layout.list_schedule_fromaccount, payFromAccounts);
        fromAccountSpinner.setAdapter(adapter1);
        if (selectedPayFrom > -1)
            fromAccountSpinner.setSelection(selectedPayFrom);
        fromAccountSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);
        // Picking another account replaces fromAccount, which the request, the owner check and the
        // banker lists use from then on.
        fromAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fromAccount = (ProfileAccount) parent.getSelectedItem();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Two-decimal number format rounded down, using the en-ZA locale when the user's IDD is
        // 27; 12.349 would format as 12.34.
        Locale locale = Locale.getDefault();
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        nf.setMinimumIntegerDigits(1);
        nf.setRoundingMode(RoundingMode.FLOOR);

        // Parallel resource arrays: index i of the names, flags and IDDs describes the same
        // country, so the three must stay equal in length and order.
        final String COUNTRY_NAME_LIST[] = getResources().getStringArray(R.array.countries);
        final TypedArray COUNTRY_FLAG_LIST = getResources().obtainTypedArray(R.array.country_flags);
        final String[] COUNTRY_IDD_LIST = getResources().getStringArray(R.array.country_idds);

        int defIDD = AccountsActivity.loggedInUser.getIdd();
        if (fragmentData.containsKey("buyItem")) {
            BuyItem thisBuyItem;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                thisBuyItem = fragmentData.getSerializable("buyItem", BuyItem.class);
            } else
                thisBuyItem = (BuyItem) fragmentData.getSerializable("buyItem");
            // For items whose product item id has "EL" at zero-based positions 2 and 3, the stored
            // phone country code is not used; for any other item its code becomes the default IDD,
            // and a non-numeric code makes parseInt throw.
            if (!thisBuyItem.getBuyProductItemId().substring(2, 4).equals("EL"))
                defIDD = Integer.parseInt(thisBuyItem.getPhoneCountryCode());

        }
        List<TypeOfCountry> listCountries = new ArrayList<>();
        int selectedCountry = 0;
        // selectedCountry ends as the last index whose IDD equals defIDD, or 0 when none does.
        for (int i = 0; i < COUNTRY_NAME_LIST.length; i++) {
            TypeOfCountry myCountry = new TypeOfCountry();
            myCountry.setCountryText(COUNTRY_NAME_LIST[i]);
            myCountry.setFlagResourceID(COUNTRY_FLAG_LIST.getResourceId(i, 0));
            myCountry.setIdd(Integer.valueOf(COUNTRY_IDD_LIST[i]));
            listCountries.add(myCountry);
            if (myCountry.getIdd() == defIDD)
                selectedCountry = i;

        }
        CountryFlagOnlyAdapter adapter1c = new CountryFlagOnlyAdapter(thisActivity, R.layout.layout_country_spinner, listCountries);
        // The flag resource ids have already been copied into the country objects, so the
        // TypedArray can be recycled here.
        COUNTRY_FLAG_LIST.recycle();

        notifyCountry.setAdapter(adapter1c);
        notifyCountry.setSelection(selectedCountry);
        // Hidden, yet onClick still reads its selection for the notify country code, so the
        // default IDD chosen above is what gets sent.
        notifyCountry.setVisibility(View.GONE);

        if (fragmentData.containsKey("buyItem")) {
            BuyItem requestUpdate;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestUpdate = fragmentData.getSerializable("buyItem", BuyItem.class);
            } else
                requestUpdate = (BuyItem) fragmentData.getSerializable("buyItem");
            // Clears the flag so selection events raised during setup are not taken as the user's
            // period choice.
            this.userPeriodSelect = false;
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
        }

        supportStaffEditLayout.setOnClickListener(clickOnEditStaff);
        // Built now from the role lists as they stand; AddRelationshipBanker builds it again after
        // the banker list changes.
        popupWindow = popupWindowSupportStaffSelect();

    }

    /**
     * From the confirm step, back recreates the product fragment from fragmentData, which now
     * includes what onClick stored, instead of leaving; from any other step the default back
     * behaviour applies.
     */
    @Override
    public void onBackPressed() {
        Log.w(TAG, "Back pressed");
        if (currentFragment == R.layout.fragment_add_buy_item_confirm) {
            FragmentTransaction ft = thisActivity.getSupportFragmentManager().beginTransaction();
            // previousFragment is assigned first, then the switch overwrites currentFragment with
            // the product fragment's layout id.
            currentFragment = previousFragment;
            switch (buyProduct.getProductCode()) {
                case "AT":
                    currentFragment = R.layout.fragment_add_buy_airtime;
                    ft.replace(R.id.content, BuyAirtimeFragment.newInstance(fragmentData)).commit();
                    break;
                case "DA":
                    currentFragment = R.layout.fragment_add_buy_data;
                    ft.replace(R.id.content, BuyDataFragment.newInstance(fragmentData)).commit();
                    break;
                case "SM":
                    currentFragment = R.layout.fragment_add_buy_sms;
                    ft.replace(R.id.content, BuySMSFragment.newInstance(fragmentData)).commit();
                    break;
                case "BU":
                    currentFragment = R.layout.fragment_add_buy_bundle;
                    ft.replace(R.id.content, BuyBundleFragment.newInstance(fragmentData)).commit();
                    break;
                case "EL":
                    currentFragment = R.layout.fragment_add_buy_electricity;
                    ft.replace(R.id.content, BuyElectricityFragment.newInstance(fragmentData)).commit();
                    break;
                default:
                    break;
            }
            // Runs the replacement at once rather than later, so the view lookups below see the
            // resulting view tree.
            getSupportFragmentManager().executePendingTransactions();
            itemName.setVisibility(View.VISIBLE);
            itemName.setEnabled(true);


            // Undoes the confirm-step changes to the banker area: restores the bordered grid and
            // its edit controls, clears the role listing onClick added to confirm_content and
            // resizes the grid for the current selection.
            if (fromAccount.isMandatedOfficial()) {
                RelativeLayout gridLayout = findViewById(R.id.gridlayout);
                LinearLayout linearLayout = findViewById(R.id.confirm_content);
                findViewById(R.id.support_staff_edit).setVisibility(View.GONE);
                findViewById(R.id.gridview_layout).setVisibility(View.GONE);
                gridLayout.setBackground(ContextCompat.getDrawable(thisActivity, R.drawable.background_multiple_inputtexts));
                findViewById(R.id.support_staff_edit).setVisibility(View.VISIBLE);
                findViewById(R.id.gridview_layout).setVisibility(View.VISIBLE);
                if (!selectedRBRoles.isEmpty()) {

                    rbExplanation.setText(getResources().getString(R.string.addrecipient_relationshipbanker_explain));
                }
                linearLayout.removeAllViews();
                adjustRBGrid();
            }

            // After a confirm step, fragmentData's "buyItem" is the item onClick built, whose id
            // was set to 0 when unset, so its id decides between "Update" and "Add".
            if (fragmentData.containsKey("buyItem")) {
                BuyItem buyItemForFragment;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    buyItemForFragment = fragmentData.getSerializable("buyItem", BuyItem.class);
                } else
                    buyItemForFragment = (BuyItem) fragmentData.getSerializable("buyItem");
                if (buyItemForFragment.getBuyItemId() > 0)
                    submitButton.setText("Update");
                else submitButton.setText("Add");
            } else
                submitButton.setText("Add");
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up or home ids are handled, by delegating to onBackPressed; false is returned
        // either way.
        if (item.getItemId() != R.id.home && item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return false;
    }


    /**
     * Receives a new banker's name, phone and role in an Intent and builds an invited staff entry
     * with id 0 under the from-account's customer, using the logged-in user's IDD as its country
     * code.
     */
    @Override
    public void addButtonClicked(Intent intent) {
        AccountStaffAndStatus item = new AccountStaffAndStatus();
        item.setCustomerId(fromAccount.getCustomerid());
        item.setName(intent.getStringExtra("staff_name"));
        item.setPhoneNumber(intent.getStringExtra("staff_phone"));
        item.setStaffType(intent.getStringExtra("staff_role"));
        item.setPhoneCountryCode(String.valueOf(loggedInUser.getIdd()));
        item.setId(0L);
        item.setStatus("Invited");

        // Numbers are compared as "code-number": with IDD 27 and number 0820001111 the key is
        // "27-0820001111". The owner's number is trimmed, the new banker's is not.
        String value = String.format("%s-%s", item.getPhoneCountryCode().trim(), item.getPhoneNumber());

        boolean isOwner = false;
        for (TypeOfOwnerRoleAndStatus owner :
                owners) {
            String valCompare = String.format("%s-%s", owner.getPhoneCountryCode().trim(), owner.getPhoneNumber().trim());
            if (Objects.equals(value, valCompare)) {
                isOwner = true;
                break;
            }
        }
        // A number that matches no owner goes on to FindImageId, which looks up the image and
        // submits the staff list; an owner's number is refused with a snackbar.
        if (!isOwner) {
            new FindImageId(thisActivity).execute(item);
        } else {
            String msg = getResources().getString(R.string.relationshipbanker_is_owner);
            Snackbar snack = Snackbar.make(submitButton, msg, Snackbar.LENGTH_LONG);
            View view = snack.getView();
            view.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));

            // The cast expects the snackbar's root view to carry FrameLayout parameters; the
            // gravity and margins move it away from the bottom edge.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(10, 10, 10, 0);
            view.setLayoutParams(params);
            snack.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
            TextView tv = view.findViewById(R.id.snackbar_text);
            tv.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
            snack.show();
        }
    }

    //Methods for schedule payments
    public void configureScheduleDisplay() {
        // typeOfSchedule must be set before this runs, because the switch dereferences it. Monthly
        // and weekly show the full period form, once-off a single date, and any other type
        // collapses the section back to the clock row.
        switch (typeOfSchedule) {
            case MONTHLY:
                scheduleClockLayout.setVisibility(View.GONE);
                scheduleLayout.setVisibility(View.VISIBLE);
                scheduleTypeLayout.setVisibility(View.VISIBLE);
                scheduleWhen.setVisibility(View.VISIBLE);
                fromToLayout.setVisibility(View.VISIBLE);
                scheduleFromAccount.setVisibility(View.VISIBLE);
                scheduleAmount.setVisibility(View.VISIBLE);
                // For monthly schedules the amount is editable only for airtime and electricity;
                // the weekly and once-off branches leave its enabled state as it was.
                if (buyProduct.getProductCode().equals("AT") ||
                        buyProduct.getProductCode().equals("EL"))
                    scheduleAmount.setEnabled(true);
                else
                    scheduleAmount.setEnabled(false);
                toFromArrow.setVisibility(View.VISIBLE);
                toDate.setVisibility(View.VISIBLE);
                scheduleSetup.setBackground(border);
                fromDate.setHint("From date");
                scheduleDatesTitle.setText("Period");
                schedulePayCalculation.setVisibility(View.VISIBLE);
                scheduleReference.setVisibility(View.VISIBLE);
                scheduleReferenceTitle.setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_dates_title).setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_from_account_title).setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_amount_title).setVisibility(View.VISIBLE);

                findViewById(R.id.line1).setVisibility(View.VISIBLE);
                findViewById(R.id.line2).setVisibility(View.VISIBLE);
                findViewById(R.id.line3).setVisibility(View.VISIBLE);
                findViewById(R.id.line4).setVisibility(View.VISIBLE);
                findViewById(R.id.line1).bringToFront();
                break;
            case WEEKLY:
                scheduleClockLayout.setVisibility(View.GONE);

                scheduleLayout.setVisibility(View.VISIBLE);
                scheduleTypeLayout.setVisibility(View.VISIBLE);
                scheduleWhen.setVisibility(View.VISIBLE);
                fromToLayout.setVisibility(View.VISIBLE);
                scheduleFromAccount.setVisibility(View.VISIBLE);
                scheduleAmount.setVisibility(View.VISIBLE);
                toFromArrow.setVisibility(View.VISIBLE);
                toDate.setVisibility(View.VISIBLE);
                scheduleSetup.setBackground(border);
                fromDate.setHint("From date");
                scheduleDatesTitle.setText("Period");
                schedulePayCalculation.setVisibility(View.VISIBLE);
                scheduleReference.setVisibility(View.VISIBLE);
                scheduleReferenceTitle.setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_dates_title).setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_from_account_title).setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_amount_title).setVisibility(View.VISIBLE);

                findViewById(R.id.line1).setVisibility(View.VISIBLE);
                findViewById(R.id.line2).setVisibility(View.VISIBLE);
                findViewById(R.id.line3).setVisibility(View.VISIBLE);
                findViewById(R.id.line4).setVisibility(View.VISIBLE);

                break;

            case ONCE_OFF:
                scheduleClockLayout.setVisibility(View.GONE);
                scheduleWhen.setVisibility(View.GONE);
                scheduleLayout.setVisibility(View.VISIBLE);
                scheduleTypeLayout.setVisibility(View.VISIBLE);
                fromToLayout.setVisibility(View.VISIBLE);
                scheduleFromAccount.setVisibility(View.VISIBLE);
                scheduleAmount.setVisibility(View.VISIBLE);
                // Once-off hides the to-date and the arrow and relabels the from-date as "On
                // date".
                toDate.setVisibility(View.GONE);
                scheduleSetup.setBackground(border);
                fromDate.setHint("On date");
                scheduleDatesTitle.setText("On date");
                toFromArrow.setVisibility(View.GONE);
                scheduleReference.setVisibility(View.VISIBLE);
                scheduleReferenceTitle.setVisibility(View.VISIBLE);
                schedulePayCalculation.setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_dates_title).setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_from_account_title).setVisibility(View.VISIBLE);
                findViewById(R.id.schedule_amount_title).setVisibility(View.VISIBLE);

                findViewById(R.id.line1).setVisibility(View.VISIBLE);
                findViewById(R.id.line2).setVisibility(View.VISIBLE);
                findViewById(R.id.line3).setVisibility(View.VISIBLE);
                findViewById(R.id.line4).setVisibility(View.VISIBLE);
                break;
            default:
                scheduleClockLayout.setVisibility(View.VISIBLE);

                scheduleLayout.setVisibility(View.GONE);
                scheduleTypeLayout.setVisibility(View.GONE);
                scheduleWhen.setVisibility(View.GONE);
                fromToLayout.setVisibility(View.INVISIBLE);
                scheduleAmount.setVisibility(View.GONE);
                scheduleFromAccount.setVisibility(View.GONE);
                schedulePayCalculation.setVisibility(View.GONE);
                scheduleReference.setVisibility(View.GONE);
                scheduleReferenceTitle.setVisibility(View.GONE);
                scheduleSetup.setBackground(null);

                findViewById(R.id.schedule_dates_title).setVisibility(View.GONE);
                findViewById(R.id.schedule_from_account_title).setVisibility(View.GONE);
                findViewById(R.id.schedule_amount_title).setVisibility(View.GONE);

                findViewById(R.id.line1).setVisibility(View.INVISIBLE);
                findViewById(R.id.line2).setVisibility(View.INVISIBLE);
                findViewById(R.id.line3).setVisibility(View.INVISIBLE);
                findViewById(R.id.line4).setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Stamps the current time into the last-activity fields of AccountsActivity and
     * LocationService on every key, touch or trackball event delivered to this activity.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Date picker callback. The action string equals the fragment tag used when the picker was
     * shown, which selects the field to fill. The month goes to Calendar.set unchanged, so it must
     * be zero-based; missing extras default to year 2018, month 1, day 1.
     */
    @Override
    public void onDateSelected(Intent data) {
        int year = data.getIntExtra("dateY", 2018);
        int month = data.getIntExtra("dateM", 1);
        int day = data.getIntExtra("dateD", 1);
        // getInstance supplies the current time of day and set keeps it, so the stored Date is the
        // chosen day at the moment of picking; onClick's "must be after now" checks compare that
        // full timestamp.
        Calendar aDate = Calendar.getInstance();
        aDate.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
        if (data.getAction().equals("za.co.talderex.addpayee.fromdatepicker")) {
            fromDate.setText(sdf.format(aDate.getTime()));
            // The tag holds the Date that validation and calculatePeriod read; the text is only
            // its formatted display.
            fromDate.setTag(aDate.getTime());
            fromDate.setError(null);
            calculatePeriod();
        } else if (data.getAction().equals("za.co.talderex.addpayee.todatepicker")) {
            toDate.setText(sdf.format(aDate.getTime()));
            toDate.setTag(aDate.getTime());
            toDate.setError(null);
            calculatePeriod();
        }
    }

    /**
     * Handles only the toolbar submit button and branches on its text: the confirm stage uploads,
     * "finish" returns the result, and any other text validates the form and builds the request.
     * An empty or duplicate name stops all three stages.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            Log.e(TAG, "SubmitClicked!");
            if (itemName.getText().length() == 0) {
                itemName.setError("Required field");
                itemName.requestFocus();
            } else {
                // New items must not match any existing item name, ignoring case; an edited item
                // is checked only when its name changed, so keeping the same name passes.
                if (!updateMode) {
                    for (BuyItem v :
                            buyItems) {
                        if (itemName.getText().toString().equalsIgnoreCase(v.getName())) {
                            itemName.setError("Duplicate! A buy item with this name already exist for your profile.");
                            itemName.requestFocus();
                            break;
                        }
                    }
                } else {
                    BuyItem thisBuyItem;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        thisBuyItem = fragmentData.getSerializable("buyItem", BuyItem.class);
                    } else
                        thisBuyItem = (BuyItem) fragmentData.getSerializable("buyItem");
                    if (!thisBuyItem.getName().equalsIgnoreCase(itemName.getText().toString())) {
                        for (BuyItem v :
                                buyItems) {
                            if (itemName.getText().toString().equalsIgnoreCase(v.getName())) {
                                itemName.setError("Duplicate! A buy item with this name already exist for your profile.");
                                itemName.requestFocus();
                                break;
                            }
                        }
                    }
                }
                // The error set by the duplicate loops is the only signal they leave, so this
                // check is what stops a duplicate from going further.
                if (itemName.getError() == null) {
                    if (currentFragment == R.layout.fragment_add_buy_item_confirm && submitButton.getText().toString().equalsIgnoreCase("confirm")) {
                        // Unlike the other URL lookups, an empty stored MAIN_URL also falls back
                        // to the default resource here, and the host fragments are matched
                        // case-insensitively.
                        String baseUrl = sharedPreferences.getString("MAIN_URL", "").length() > 0 ? sharedPreferences.getString("MAIN_URL", "") : getResources().getString(R.string.service_baseURL);
                        if (baseUrl.toLowerCase().contains("dev02."))
                            baseUrl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                        else if (baseUrl.toLowerCase().contains("api-qa."))
                            baseUrl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                        else if (baseUrl.toLowerCase().contains("api."))
                            baseUrl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                        else if (baseUrl.toLowerCase().contains("int01."))
                            baseUrl = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                        String url = baseUrl + this.getResources().getString(R.string.url_buy_additem);
                        // The mask stays up until AddBuyProduct.onPostExecute hides it or finishes
                        // the activity.
                        mask.setVisibility(View.VISIBLE);
                        Log.w(TAG, GsonHelper.customGson.toJson(request));
                        if (itemName.getError() == null) {
                            new AddBuyProduct(thisActivity).execute(url, request);
                        }
                    } else if (buyProduct != null && !submitButton.getText().toString().equalsIgnoreCase("finish")) {
                        // The product fragment's views are looked up on each submit because the
                        // fragment is recreated when returning from confirm.
                        this.provider = findViewById(R.id.provider);
                        this.meterNumber = findViewById(R.id.meter_number);

                        cellCountry = findViewById(R.id.recipientphone_country);
                        cellNumber = findViewById(R.id.recipient_phone);
                        products = findViewById(R.id.product);
                        scheduleType = findViewById(R.id.schedule_type);
                        this.typeOfSchedule = (ScheduleType) scheduleType.getSelectedItem();
                        // Phone-based products map the selected provider's code to the BuyProvider
                        // constant with the same code, then check in this order: phone length of
                        // at least 10 characters, provider found, product selected, product id
                        // non-empty. Each failure marks the offending view and returns.
                        if (buyProduct.getProductCode().equals("AT") ||
                                buyProduct.getProductCode().equals("BU") ||
                                buyProduct.getProductCode().equals("DA") ||
                                buyProduct.getProductCode().equals("SM")) {

                            ZeroBuyProviders selectedProvider = (ZeroBuyProviders) this.provider.getSelectedItem();
                            BuyProvider selProvider = null;
                            for (int i = 0; i < BuyProvider.values().length; i++) {
                                if (BuyProvider.values()[i].getCode().equals(selectedProvider.getProviderCode())) {
                                    selProvider = BuyProvider.values()[i];
                                    break;
                                }
                            }
                            ZeroBuyProductItem selProduct = null;
                            if (products.getSelectedItem() != null)
                                selProduct = ((ZeroBuyProductItem) products.getSelectedItem());
                            if (cellNumber.getText().length() < 10) {
                                cellNumber.setError("Invalid. Please correct");
                                return;
                            }
                            if (selProvider == null || selProvider.getCode().length() == 0) {
                                Toast.makeText(thisActivity, "Invalid Provider. Please select.", Toast.LENGTH_LONG).show();
                                View v = this.provider.getSelectedView();
                                if (v != null && v instanceof TextView) {
                                    this.provider.requestFocus();
                                    ((TextView) v).setError("Required. Please select");
                                }
                                return;
                            }
                            if (selProduct == null) {
                                Toast.makeText(thisActivity, "Invalid product/provider. Please select.", Toast.LENGTH_LONG).show();
                                View v = products.getSelectedView();
                                if (v instanceof TextView) {
                                    products.requestFocus();
                                    ((TextView) v).setError("Required. Please select");
                                }
                                return;
                            }
                            if (selProduct.getBuyProductItemId().length() == 0) {
                                Toast.makeText(thisActivity, "Invalid product. Please select.", Toast.LENGTH_LONG).show();
                                View v = products.getSelectedView();
                                if (v != null && v instanceof TextView) {
                                    products.requestFocus();
                                    ((TextView) v).setError("Required. Please select");
                                }
                                return;
                            }
                        } else if (buyProduct.getProductCode().equals("EL")) {
                            // Electricity treats provider position 0 as nothing chosen, then
                            // requires a non-empty meter number and a non-empty token phone
                            // number.
                            if (this.provider.getSelectedItemPosition() == 0) {
                                View v = this.provider.getSelectedView();
                                if (v instanceof TextView) {
                                    this.provider.requestFocus();
                                    ((TextView) v).setError("Required. Please select");
                                }
                                return;
                            }
                            if (this.meterNumber.getText().length() == 0) {
                                this.meterNumber.setError("Required. Please correct");
                                this.meterNumber.requestFocus();
                                return;
                            }
                            EditText tokenPhoneNumber = findViewById(R.id.token_phone_no);
                            if (tokenPhoneNumber.getText().length() == 0) {
                                tokenPhoneNumber.setError("Required. Please correct");
                                tokenPhoneNumber.requestFocus();
                                return;
                            }
                        }

                        // scheduleError starts false, so the validation switch below always runs.
                        boolean scheduleError = false;
                        // With no selection the schedule counts as NEVER, which the switch below
                        // does not validate.
                        if (typeOfSchedule == null)
                            typeOfSchedule = ScheduleType.NEVER;
                        else
                            Log.e(TAG, "Schedule type is not null " + typeOfSchedule.getText());
                        if (!scheduleError) {
                            // Each case stops at its first failure, since break leaves the switch
                            // with scheduleError set. Monthly and weekly need a period choice
                            // other than position 0, from and to dates both after now with to not
                            // before from, and an amount; once-off needs a date and an amount.
                            switch (typeOfSchedule) {
                                case MONTHLY:
                                case WEEKLY:
                                    // The position-0 check only flags an error when the selected
                                    // view is a TextView; otherwise validation moves on to the
                                    // dates.
                                    if (scheduleWhenDropdown.getSelectedItemPosition() == 0) {
                                        View ddtxt = scheduleWhenDropdown.getSelectedView();
                                        if (ddtxt != null && ddtxt instanceof TextView) {
                                            scheduleWhenDropdown.requestFocus();
                                            ((TextView) ddtxt).setError("Select a valid entry!");
                                            scheduleError = true;
                                            break;
                                        }
                                    }
                                    if (fromDate.getText().length() == 0) {
                                        fromDate.setError("Required");
                                        fromDate.requestFocus();
                                        scheduleError = true;
                                        break;
                                    } else {
                                        Date now = new Date(System.currentTimeMillis());

                                        Date dateX = (Date) fromDate.getTag();
                                        // Strictly after the current instant: a date picked for
                                        // today carries the time it was picked, which is already
                                        // past, so it is rejected.
                                        if (dateX.compareTo(now) <= 0) {
                                            fromDate.setError("Invalid. Must be > today");
                                            fromDate.requestFocus();
                                            scheduleError = true;
                                            break;
                                        }
                                        if (toDate.getText().length() == 0) {
                                            toDate.setError("Required");
                                            toDate.requestFocus();
                                            scheduleError = true;
                                            break;
                                        } else {
                                            Date dateY = (Date) toDate.getTag();
                                            if (dateY.compareTo(now) <= 0) {
                                                toDate.setError("Invalid. Must be > today");
                                                toDate.requestFocus();
                                                scheduleError = true;
                                                break;
                                            } else if (dateY.before(dateX)) {
                                                toDate.setError("Invalid. Must be > from date");
                                                toDate.requestFocus();
                                                scheduleError = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (scheduleAmount.getText().length() == 0) {
                                        scheduleAmount.setError("Required");
                                        scheduleError = true;
                                        break;
                                    }
                                    break;
                                case ONCE_OFF:
                                    if (fromDate.getText().length() == 0) {
                                        fromDate.setError("Required");
                                        fromDate.requestFocus();
                                        scheduleError = true;
                                        break;
                                    }
                                    if (scheduleAmount.getText().length() == 0) {
                                        scheduleAmount.setError("Required");
                                        scheduleError = true;
                                        break;
                                    }
                                    break;
                            }
                        }
                        Log.e(TAG, "Check for Schedule error " + typeOfSchedule.getText());
                        if (!scheduleError) {

                            // Several notify numbers may be separated by commas or semicolons;
                            // each trimmed part must be exactly 10 characters starting with "0".
                            // "0821112222; 0831113333" passes and "821112222" fails; a leading
                            // separator yields an empty first part that fails, while trailing
                            // empty parts are dropped by split.
                            if (!TextUtils.isEmpty(notifyCellNo.getText().toString())) {
                                String[] values = notifyCellNo.getText().toString().split("[,;]");
                                for (String val :
                                        values) {
                                    if (val.trim().length() != 10 || !val.trim().startsWith("0")) {
                                        notifyCellNo.setError("Invalid input - please check numbers");
                                        notifyCellNo.requestFocus();
                                        return;
                                    }
                                }
                            }

                            Log.e(TAG, "No error!");
                            // A fresh request on every pass through the form, so returning from
                            // confirm and submitting again replaces the earlier one.
                            request = new AddOrEditBuyItemRequest();
                            Log.w(TAG, "UpdateMode " + updateMode);
                            Log.w(TAG, "updateRequestID: " + updateRequestId);
                            if (updateMode) {
                                request.setBuyItemId(updateRequestId);
                            }
                            request.setAccountId(fromAccount.getAccountid());
                            request.setUserId(AccountsActivity.loggedInUser.getUserID());
                            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                                    thisActivity));

                            BuyItem item = new BuyItem();
                            // Electricity stores the item chosen in the provider spinner plus
                            // meter and token phone; other products use the product spinner and
                            // the recipient phone. "provider" in fragmentData holds the matching
                            // spinner item for the confirm fragment.
                            if (buyProduct.getProductCode().equals("EL")) {
                                item.setBuyProductItemId(((ZeroBuyProductItem) this.provider.getSelectedItem()).getBuyProductItemId());
                                item.setMeterNumber(this.meterNumber.getText().toString());
                                EditText tokenPhoneNumber = findViewById(R.id.token_phone_no);
                                Spinner tokenPhoneCountry = findViewById(R.id.token_phone_country);
                                item.setPhoneCountryCode(String.valueOf(((TypeOfCountry) tokenPhoneCountry.getSelectedItem()).getIdd()));
                                item.setPhoneNumber(tokenPhoneNumber.getText().toString());
                                fragmentData.putParcelable("provider", (ZeroBuyProductItem) this.provider.getSelectedItem());
                            } else {
                                item.setBuyProductItemId(((ZeroBuyProductItem) products.getSelectedItem()).getBuyProductItemId());
                                item.setPhoneCountryCode(String.valueOf(((TypeOfCountry) cellCountry.getSelectedItem()).getIdd()));
                                item.setPhoneNumber(cellNumber.getText().toString());
                                fragmentData.putParcelable("provider", (ZeroBuyProviders) this.provider.getSelectedItem());
                            }
                            item.setName(itemName.getText().toString());
                            item.setNotifyEmail(notifyEmail.getText().toString());
                            item.setNotifyPhoneNumber(notifyCellNo.getText().toString());
                            item.setNotifyPhoneCountryCode(String.valueOf(((TypeOfCountry) notifyCountry.getSelectedItem()).getIdd()));
                            // Values the form has no input for are defaulted: empty reference,
                            // zero amount, empty meter number and item id 0.
                            item.setReference("");
                            item.setAmount(BigDecimal.ZERO);
                            if (item.getMeterNumber() == null)
                                item.setMeterNumber("");
                            if (item.getBuyItemId() == null)
                                item.setBuyItemId(0L);
                            request.setBuyItem(item);

                            request.setAccountId(fromAccount.getAccountid());
                            request.setUserId(AccountsActivity.loggedInUser.getUserID());
                            // Role names are deduplicated through a HashSet, so their order on the
                            // item is unspecified; with no selected roles the item's roles are not
                            // set here.
                            if (!selectedRBRoles.isEmpty()) {
                                Set<String> roles = new HashSet<>();
                                for (RelationshipBankerRoleType roleItem :
                                        selectedRBRoles) {
                                    roles.add(roleItem.getRole());
                                }
                                request.getBuyItem().setRoles(new ArrayList<>());
                                request.getBuyItem().getRoles().addAll(roles);
                            }
                            Log.e(TAG, "Request buyID: " + request.getBuyItemId());
                            if (request.getBuyItemId() == null)
                                request.setBuyItemId(0L);

                            // Everything the confirm fragment needs, and a later trip back to the
                            // product fragment, is stored in fragmentData; "buyItem" now refers to
                            // the freshly built item.
                            fragmentData.putSerializable("request", request);
                            fragmentData.putSerializable("product", buyProduct);
                            fragmentData.putSerializable("buyItem", item);
                            fragmentData.putString("buyProductItems", GsonHelper.customGson.toJson(buyProductItems));
                            fragmentData.putInt("idd", AccountsActivity.loggedInUser.getIdd());
                            fragmentData.putString("schedule", typeOfSchedule.getText());
                            fragmentData.putBoolean("updateMode", updateMode);
                            fragmentData.putSerializable("relationshipBankers", GsonHelper.customGson.toJson(availableStaffAccounts));


                            findViewById(R.id.schedule_layout).setVisibility(View.GONE);
                            findViewById(R.id.schedule_calc).setVisibility(View.GONE);
                            findViewById(R.id.proofOfPurchase).setVisibility(View.GONE);
                            // From here submitButton reads "Confirm", which onClick checks
                            // together with currentFragment before starting the upload.
                            submitButton.setText("Confirm");
                            itemName.setVisibility(View.GONE);
                            previousFragment = currentFragment;
                            currentFragment = R.layout.fragment_add_buy_item_confirm;
                            // Not added to the back stack; onBackPressed rebuilds the product
                            // fragment itself.
                            thisActivity.getSupportFragmentManager().beginTransaction().
                                    replace(R.id.content, BuyAddItemConfirmFragment.newInstance(fragmentData)).
                                    disallowAddToBackStack().commit();

                            RelativeLayout gridLayout = findViewById(R.id.gridlayout);
                            LinearLayout linearLayout = findViewById(R.id.confirm_content);
                            findViewById(R.id.support_staff_edit).setVisibility(View.GONE);
                            findViewById(R.id.gridview_layout).setVisibility(View.GONE);
                            gridLayout.setBackground(null);


                            Typeface roboto_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                            Typeface roboto_normal = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                            Typeface roboto_italic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");

                            // Lists each selected role in alphabetical order with a bold heading,
                            // an italic caption and one line per known banker whose staff type
                            // equals the role, in the form "names from account name".
                            if (request.getBuyItem().getRoles() != null && !request.getBuyItem().getRoles().isEmpty()) {

                                rbExplanation.setVisibility(View.VISIBLE);
                                rbExplanation.setText(getResources().getString(R.string.addrelationshipbanker_explain_on_confirm));

                                Collections.sort(selectedRBRoles, (p1, p2) -> p1.getRole().compareTo(p2.getRole()));
                                for (RelationshipBankerRoleType roleItem :
                                        selectedRBRoles) {

                                    TextView roleview = new TextView(thisActivity);
                                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    headerParams.setMargins(15, 2, 5, 0);
                                    roleview.setLayoutParams(headerParams);
                                    roleview.setTypeface(roboto_bold);
                                    roleview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                                    roleview.setTextColor(colorTextTint);
                                    roleview.setText(roleItem.getRole());
                                    linearLayout.addView(roleview);

                                    TextView rbExplainText = new TextView(thisActivity);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(20, 2, 5, 0);
                                    rbExplainText.setLayoutParams(params);
                                    rbExplainText.setTypeface(roboto_italic);
                                    rbExplainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                                    rbExplainText.setTextColor(colorFormImgTint);
                                    rbExplainText.setText("Relationship bankers associated with this role:-");
                                    linearLayout.addView(rbExplainText);

                                    for (AccountStaffAndAccount staffType :
                                            availableStaffAccounts) {
                                        if (Objects.equals(staffType.getStaffType(), roleItem.getRole())) {
                                            TextView textItem = new TextView(thisActivity);
                                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            textParams.setMargins(20, 2, 5, 0);
                                            textItem.setLayoutParams(textParams);
                                            textItem.setTypeface(roboto_normal);
                                            textItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                                            textItem.setTextColor(colorTextTint);
                                            textItem.setText(String.format("%s from account %s", staffType.getStaffNames(), staffType.getAccountName()));
                                            linearLayout.addView(textItem);

                                        }
                                    }

                                }
                                linearLayout.setVisibility(View.VISIBLE);
                                // Switches the grid from the fixed height adjustRBGrid gave it to
                                // wrap-content, so the role listing fits.
                                ViewGroup.LayoutParams gridParams = gridLayout.getLayoutParams();
                                gridParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                gridLayout.setLayoutParams(gridParams);
                                gridLayout.requestLayout();


                            } else {
                                // With no roles, a mandated official sees the "not added"
                                // explanation in place of the grid and its edit control.
                                if (fromAccount.isMandatedOfficial()) {
                                    findViewById(R.id.support_staff_edit).setVisibility(View.GONE);
                                    findViewById(R.id.gridview_layout).setVisibility(View.GONE);
                                    gridLayout = findViewById(R.id.gridlayout);
                                    gridLayout.setBackground(null);
                                    rbExplanation.setText(getResources().getString(R.string.relationshipbankers_not_added));
                                    rbExplanation.setVisibility(View.VISIBLE);

                                }
                            }

                        }

                    } else if ((submitButton.getText().toString().equalsIgnoreCase("finish"))) {
                        // Finish stage: returns the last request with RESULT_OK, to the parent
                        // activity when this one is embedded, and closes.
                        Intent data = new Intent();
                        data.putExtra("request", request);
                        if (thisActivity.getParent() == null)
                            thisActivity.setResult(Activity.RESULT_OK, data);
                        else
                            thisActivity.getParent().setResult(Activity.RESULT_OK, data);
                        thisActivity.finish();
                    } else {
                        Log.e(TAG, "BuyProduct is null");
                    }
                }
            }
        }
    }

    /**
     * Posts the request JSON and, on success, switches the toolbar to a finished state and returns
     * the request as the activity result. Being static, it works through the static fields rather
     * than an outer instance, so it acts on whichever instance last ran onCreate.
     */
    private static class AddBuyProduct extends BackgroundTask {

        private String urlStr;

        AddBuyProduct(Context context) {
            super(context);
        }

        /**
         * params[0] is the URL and params[1] the request. The result is always a StringBuilder
         * holding either the server's body or a StandardResponse JSON built here, so onPostExecute
         * parses one shape.
         */
        @Override
        protected Object startInBackground(Object... params) {
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            Gson gson = GsonHelper.customGson;
            StringBuilder strBldr = new StringBuilder();

            // The static request field is overwritten with the object passed in, which onClick
            // passes from the same field.
            request = (AddOrEditBuyItemRequest) params[1];
            urlStr = params[0].toString();
            String payload = gson.toJson(request);

            try {
                System.out.println("Connecting to: " + urlStr);
                System.out.println("Submitting   : " + payload);

                URL url = new URL(urlStr);

                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                con.setRequestProperty("accept-encoding", "gzip,deflate");
                con.setRequestProperty("X-Environment", "android");
                // Delegates to the platform's default verifier and only adds a log line with its
                // verdict.
                con.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });

                con.setRequestProperty("Content-Encoding", "gzip");
                // Content-Length counts the bytes of the trimmed payload in the default charset,
                // which are the same bytes written to the stream below.
                int contentLen = payload.trim().getBytes().length;

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Length", String.valueOf(contentLen));
                con.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();

                // Send request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(payload.trim().getBytes());
                wr.flush();

                int responseCode = con.getResponseCode();

                // Get response
                Reader in;
                // The body is read one char at a time, through a gzip stream when the server marks
                // the response as gzip.
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    if ("gzip".equals(con.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(con.getInputStream());
                    }
                    int read = in.read();
                    while (read != -1) {
                        strBldr.append((char) read);
                        read = in.read();
                    }
                    in.close();
                } else {
                    // Non-200 responses become NETWORK_ERROR with "code [message]", such as "500
                    // [Internal Server Error]".
                    StandardResponse thisError = new StandardResponse();
                    thisError.setErrorCodeMessage(String.format("%s [%s]", con.getResponseCode(), con.getResponseMessage()));
                    thisError.setErrorCode(ErrorCode.NETWORK_ERROR);
                    strBldr.append(gson.toJson(thisError));
                }
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                StandardResponse thisError = new StandardResponse();
                thisError.setErrorCode(ErrorCode.IO_ERROR);
                thisError.setErrorCodeMessage(e.getLocalizedMessage());
                // A new builder replaces any partial body read before the failure.
                strBldr = new StringBuilder(gson.toJson(thisError));
            }
            return strBldr;
        }

        /**
         * strBldr is the builder returned by startInBackground. Success is an errorCode equal to
         * the ordinal of ErrorCode.SUCCESS; any other code hides the mask and shows the response's
         * message in a toast.
         */
        @Override
        protected void onPostExecute(Object strBldr) {
            System.out.println(strBldr.toString());
            StandardResponse response = GsonHelper.customGson.fromJson((strBldr.toString()), StandardResponse.class);
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                // The confirm title may not be in the current view tree; any failure to set it is
                // ignored.
                try {
                    ((TextView) thisActivity.findViewById(R.id.confirm_title)).setText("Updated. Thank you.");
                } catch (Exception e) {
                }
                submitButton.setText("Finish");
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toolbarTitle.setText("Thank you");
                ImageView logo = thisActivity.findViewById(R.id.toolbarLogo);

                logo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
                logo.setVisibility(View.VISIBLE);
                mask.setVisibility(View.GONE);
                // The activity finishes right after this, with the request as its RESULT_OK data.
                Intent data = new Intent();
                data.putExtra("request", request);
                if (thisActivity.getParent() == null)
                    thisActivity.setResult(Activity.RESULT_OK, data);
                else
                    thisActivity.getParent().setResult(Activity.RESULT_OK, data);
                thisActivity.finish();

            } else {
                mask.setVisibility(View.GONE);
                Toast.makeText(thisActivity, response.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Counts scheduled purchases between the two picked dates for monthly or weekly schedules and
     * writes the count, next date and total into schedulePayCalculation. Until both date tags are
     * set and the type is monthly or weekly it returns 0 without touching the view.
     */
    private int calculatePeriod() {
        int counter = 0;
        if (fromDate.getTag() != null && toDate.getTag() != null && (typeOfSchedule.equals(ScheduleType.MONTHLY) || typeOfSchedule.equals(ScheduleType.WEEKLY))) {
            Log.e(TAG, "Calculating period..." + typeOfSchedule.getText() + " " + (weeklyOption == null ? " NULL " : weeklyOption.toString()));
            Date dateX = (Date) fromDate.getTag();
            Date dateY = (Date) toDate.getTag();
            Calendar dateC1 = Calendar.getInstance();
            Calendar dateC2 = Calendar.getInstance();
            // The calendars are ordered so dateC1 is the earlier date; if the two dates are equal
            // neither is set and both stay at the current time.
            if (dateX.before(dateY)) {
                dateC1.setTime(dateX);
                dateC2.setTime(dateY);
            } else if (dateY.before(dateX)) {
                dateC2.setTime(dateX);
                dateC1.setTime(dateY);
            }

            Date nextPayment = null;
            if (typeOfSchedule.equals(ScheduleType.MONTHLY)) {
                // When the user never picked an option, it is derived from the dropdown's current
                // position.
                if (monthlyOption == null)
                    monthlyOption = ScheduleMonthlyOptions.getScheduleMonthlyOptionsFromInt(scheduleWhenDropdown.getSelectedItemPosition());
                int dDay = monthlyOption.ordinal();

                System.out.println("MonthlyOption ordinal: " + monthlyOption.ordinal());
                // Ordinal 31 is replaced by the start month's length, for example 30 for a 30-day
                // month or 29 for February in a leap year.
                if (monthlyOption.ordinal() == 31) {
                    dDay = dateC1.getActualMaximum(Calendar.DAY_OF_MONTH);
                    System.out.println("dDay: " + dDay);
                }
                int periodM = dateC1.get(Calendar.MONTH);
                int periodY = dateC1.get(Calendar.YEAR);

                Calendar C3 = Calendar.getInstance();
                // First candidate: that day in the start month, at the current time of day.
                C3.set(periodY, periodM, dDay);
                System.out.println();
                SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
                System.out.println("C3 time   : " + sdf.format(C3.getTime()));
                // today is rebuilt from its own date fields, so it keeps the current time of day.
                Calendar today = Calendar.getInstance();
                dDay = today.get(Calendar.DAY_OF_MONTH);
                periodM = today.get(Calendar.MONTH);
                periodY = today.get(Calendar.YEAR);
                today.set(periodY, periodM, dDay);
                System.out.println("Today time: " + sdf.format(today.getTime()));

                // Moves on a month when the candidate falls before the start. Starting on the
                // 10th, option 15 gives the 15th of the start month, while option 5 gives the 5th,
                // which is earlier, so the 5th of the next month is used.
                if (C3.before(dateC1) || C3.equals(today)) {
                    C3.add(Calendar.MONTH, 1);

                }
                System.out.println("C3 time   : " + sdf.format(C3.getTime()));

                // If even the first candidate lies after the end date, the period is reported
                // invalid and 0 is returned.
                if (C3.before(dateC2) || C3.equals(dateC2)) {
                    counter++;
                    nextPayment = C3.getTime();
                } else {
                    String payErrorText = "Invalid period specified";
                    SpannableStringBuilder builder = new SpannableStringBuilder(payErrorText);
                    ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(Color.RED);
                    StyleSpan biss = new StyleSpan(Typeface.BOLD);
                    // only "Invalid period" is highlighted
                    builder.setSpan(redForegroundColorSpan, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(biss, 0, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    schedulePayCalculation.setText(builder);
                    return counter;
                }
                // Counts each further monthly date up to the end. Start on the 10th, end on the
                // 20th two months later, day 15: the 15th of each of the three months qualifies,
                // giving 3, and the next purchase is the first of them.
                while (C3.before(dateC2)) {
                    C3.add(Calendar.MONTH, 1);
                    if (C3.before(dateC2) || C3.equals(dateC2)) {
                        counter++;
                    }
                }
                SpannableStringBuilder spanSB = null;
                if (counter == 1)
                    spanSB = new SpannableStringBuilder().append("(").append(String.valueOf(counter)).append(" purchase").append(")");
                else
                    spanSB = new SpannableStringBuilder().append("(").append(String.valueOf(counter)).append(" purchases").append(")");

                spanSB.append("\n");
                String formattedSB = String.format("next purchase on %s", nextPayment != null ? sdf.format(nextPayment) : "");
                spanSB.append(formattedSB);
                schedulePayCalculation.setText(spanSB);
            } else if (typeOfSchedule.equals(ScheduleType.WEEKLY)) {
                // Weekly needs a real weekday choice; ordinal 7 maps to Calendar.SUNDAY (1) and
                // any other ordinal n to n + 1, so ordinal 1 is Calendar.MONDAY (2).
                if (weeklyOption != null && weeklyOption.ordinal() > 0) {
                    int dayOfWk = dateC1.get(Calendar.DAY_OF_WEEK);
                    int actualDayOfWeek = weeklyOption.ordinal() == 7 ? 1 : weeklyOption.ordinal() + 1;

                    Calendar today = Calendar.getInstance();

                    // The start is pushed past today one day at a time, then forward to the first
                    // matching weekday; that day is the next purchase and counts if it lies before
                    // the end.
                    while (dateC1.before(today) || dateC1.equals(today)) {
                        dateC1.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    dayOfWk = dateC1.get(Calendar.DAY_OF_WEEK);

                    while (dayOfWk != actualDayOfWeek) {
                        dateC1.add(Calendar.DAY_OF_MONTH, 1);
                        dayOfWk = dateC1.get(Calendar.DAY_OF_WEEK);
                    }
                    if (dateC1.before(dateC2)) {
                        counter++;
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
                    nextPayment = dateC1.getTime();
                    // Steps one day at a time up to the end, counting each matching weekday that
                    // is not after it.
                    while (dateC1.before(dateC2)) {
                        dateC1.add(Calendar.DAY_OF_MONTH, 1);
                        dayOfWk = dateC1.get(Calendar.DAY_OF_WEEK);
                        if ((dateC1.before(dateC2) || dateC1.equals(dateC2)) && actualDayOfWeek == dayOfWk)
                            counter++;
                    }

                    SpannableStringBuilder spanSB = null;
                    if (counter == 1)
                        spanSB = new SpannableStringBuilder().append("(").append(String.valueOf(counter)).append(" purchase").append(")");
                    else
                        spanSB = new SpannableStringBuilder().append("(").append(String.valueOf(counter)).append(" purchases").append(")");

                    spanSB.append("\n");
                    String formattedSB = String.format("next purchase on %s", nextPayment != null ? sdf.format(nextPayment) : "");
                    spanSB.append(formattedSB);
                    schedulePayCalculation.setText(spanSB);
                } else {
                    // With no weekday or the position-0 option selected, the dropdown text turns
                    // red with an error marker instead of showing a count.
                    if ((weeklyOption != null && weeklyOption.ordinal() == 0) ||
                            (monthlyOption != null && monthlyOption.ordinal() == 0)) {
                        TextView ddtxt = (TextView) scheduleWhenDropdown.getSelectedView();
                        ddtxt.setPadding(0, 0, 65, 0);
                        ddtxt.setError("");
                        ddtxt.setTextColor(Color.RED);
                    }

                }
            }
            // The total is the count times the entered amount in the user's currency format (en-ZA
            // for IDD 27), with commas turned into dots and prefixed as "total … "; 3 purchases of
            // "50" give 150.00 in that format. A non-numeric amount leaves the text without a
            // total.
            if (counter > 0 && scheduleAmount.getText().toString().length() > 0) {
                String formattedAmt = "";
                try {
                    double calculatedAmount = counter * Double.parseDouble(scheduleAmount.getText().toString());
                    Locale locale = Locale.getDefault();
                    if (AccountsActivity.loggedInUser.getIdd() == 27) {
                        locale = new Locale("en", "ZA");
                    }
                    NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
                    nf.setMaximumFractionDigits(2);
                    nf.setMinimumFractionDigits(2);
                    nf.setRoundingMode(RoundingMode.FLOOR);
                    formattedAmt = nf.format(calculatedAmount).replace(",", ".");
                } catch (Exception e) {

                }

                if (formattedAmt.length() > 0) {
                    SpannableStringBuilder builderA = new SpannableStringBuilder(schedulePayCalculation.getText());
                    builderA.insert(0, "total " + formattedAmt + " ");
                    schedulePayCalculation.setText(builderA);
                }

            }
        }

        return counter;
    }

    /**
     * Sizes the role grid at three roles per row: height is the item height in dp, converted to
     * pixels, times the row count. With 4 selected roles the grid has more than 3 entries, so 25
     * dp per row over 2 rows, which at density 2 is 100 px; with none, one 38 dp row plus the
     * pencil hint.
     */
    private void adjustRBGrid() {
        //Adjust grid height
        RelativeLayout gridLayout = findViewById(R.id.gridlayout);
        ViewGroup.LayoutParams gridParams = gridLayout.getLayoutParams();
        Resources r = getResources();
        supportStaffEditLayout.setVisibility(View.VISIBLE);
        int heightOfOptionItem = 38;
        int rowsOfOptions = 1;
        if (!selectedRBRoles.isEmpty()) {
            rbExplanation.setVisibility(View.VISIBLE);
            rbExplanation.requestLayout();
            if (supportStaffList.getCount() > 3)
                heightOfOptionItem = 25;
            // Rows are counted from selectedRBRoles itself, not from the grid's deduplicated
            // entries.
            rowsOfOptions = (int) Math.ceil(selectedRBRoles.size() / (double) 3);
            findViewById(R.id.sof_penciltext).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sof_penciltext).setVisibility(View.VISIBLE);
            rbExplanation.setVisibility(View.GONE);
            rbExplanation.requestLayout();
        }
        gridParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightOfOptionItem, r.getDisplayMetrics()) * rowsOfOptions;
        gridLayout.setLayoutParams(gridParams);
        gridLayout.requestLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Keeps only the digit characters, strips one leading "27" and ensures a leading "0": "+27 82
     * 000 1111" gives "0820001111", "082 000 1111" also gives "0820001111", and an empty string
     * gives "0".
     */
    private String normalizeNumber(String number) {
        String normalized = String.valueOf(27);
        String[] numberSplit = new String[0];
        if (number.length() > 0)
            numberSplit = Arrays.copyOfRange(number.split(""), 1, number.split("").length);
        StringBuilder buf = new StringBuilder();
        // isDigitsOnly is applied to each single-character piece, so every non-digit such as "+",
        // a space or a dash is dropped.
        for (String s : numberSplit) {
            if (TextUtils.isDigitsOnly(s))
                buf.append(s);
        }
        String mobile = buf.toString();
        if (mobile.startsWith(normalized))
            mobile = mobile.substring(normalized.length(), mobile.length());
        if (!mobile.startsWith("0")) {
            mobile = "0" + mobile;
        }
        return mobile;
    }

    /**
     * On each type change, reconfigures the display and, for monthly and weekly, installs a fresh
     * options adapter at index recipientDay. Once-off clears the to-date tag so calculatePeriod
     * stops counting; other types clear the calculation text.
     */
    AdapterView.OnItemSelectedListener scheduleTypeSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            typeOfSchedule = (ScheduleType) parent.getItemAtPosition(position);
            configureScheduleDisplay();
            switch (typeOfSchedule) {
                case MONTHLY:
                    ArrayAdapter<ScheduleMonthlyOptions> adapter1 = new ArrayAdapter<>(thisActivity, R.layout.layout_custom_spinner,
                            android.R.id.text1, ScheduleMonthlyOptions.values());
                    // The selection event from installing an adapter is only acted on by
                    // intervalSelected when userPeriodSelect is still set from a touch.
                    scheduleWhenDropdown.setAdapter(adapter1);
                    scheduleWhenDropdown.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                    scheduleWhenDropdown.setSelection(recipientDay);
                    findViewById(R.id.lineH1).setVisibility(View.VISIBLE);
                    break;
                case WEEKLY:
                    ArrayAdapter<ScheduleWeeklyOptions> adapter2 = new ArrayAdapter<>(thisActivity, R.layout.layout_custom_spinner,
                            android.R.id.text1, ScheduleWeeklyOptions.values());
                    scheduleWhenDropdown.setAdapter(adapter2);
                    scheduleWhenDropdown.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                    scheduleWhenDropdown.setSelection(recipientDay);
                    findViewById(R.id.lineH1).setVisibility(View.VISIBLE);
                    break;
                case ONCE_OFF:
                    toDate.setTag(null);
                    findViewById(R.id.lineH1).setVisibility(View.GONE);
                    break;
                default:
                    scheduleSetup.setBackground(null);
                    schedulePayCalculation.setText("");
                    findViewById(R.id.lineH1).setVisibility(View.GONE);
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Stores the picked option for the current schedule type and recounts, but only for
     * user-initiated picks; the flag is then cleared for the next touch.
     */
    AdapterView.OnItemSelectedListener intervalSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (userPeriodSelect) {
                if (typeOfSchedule.equals(ScheduleType.MONTHLY)) {
                    monthlyOption = (ScheduleMonthlyOptions) parent.getItemAtPosition(position);
                } else if (typeOfSchedule.equals(ScheduleType.WEEKLY)) {
                    weeklyOption = (ScheduleWeeklyOptions) parent.getItemAtPosition(position);
                }
                calculatePeriod();
                userPeriodSelect = false;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Opens a fresh picker each time a date field gains focus, pre-set to the stored date if any;
     * the tag string is what onDateSelected later matches.
     */
    View.OnFocusChangeListener datesFocusChanged = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            DialogFragment newFragment = new DatePickerFragmentSchedule();
            if (v.getId() == fromDate.getId() && hasFocus) {
                if (fromDate.getTag() != null) {
                    System.out.println();
                    System.out.println("Pre-loading date");
                    Bundle args = new Bundle();
                    args.putSerializable("date", (Date) fromDate.getTag());
                    newFragment.setArguments(args);
                }
                newFragment.show(getSupportFragmentManager(), "za.co.talderex.addpayee.fromdatepicker");

            } else if (v.getId() == toDate.getId() && hasFocus) {
                if (toDate.getTag() != null) {
                    System.out.println();
                    System.out.println("Pre-loading date");
                    Bundle args = new Bundle();
                    args.putSerializable("date", (Date) toDate.getTag());
                    newFragment.setArguments(args);
                }
                newFragment.show(getSupportFragmentManager(), "za.co.talderex.addpayee.todatepicker");
            }

        }

    };


    /**
     * Same picker launch on click, so a field that already has focus can open the picker again.
     */
    View.OnClickListener datesClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DialogFragment newFragment = new DatePickerFragmentSchedule();
            if (v.getId() == fromDate.getId()) {
                if (fromDate.getTag() != null) {
                    System.out.println();
                    System.out.println("Pre-loading date");
                    Bundle args = new Bundle();
                    args.putSerializable("date", (Date) fromDate.getTag());
                    newFragment.setArguments(args);
                }
                newFragment.show(getSupportFragmentManager(), "za.co.talderex.addpayee.fromdatepicker");

            } else if (v.getId() == toDate.getId()) {
                if (toDate.getTag() != null) {
                    System.out.println();
                    System.out.println("Pre-loading date");
                    Bundle args = new Bundle();
                    args.putSerializable("date", (Date) toDate.getTag());
                    newFragment.setArguments(args);
                }
                newFragment.show(getSupportFragmentManager(), "za.co.talderex.addpayee.todatepicker");
            }

        }

    };

    TextWatcher amountTextChanged = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Every change to the amount recomputes the total; nothing is shown until both dates are
        // set.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calculatePeriod();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private List<ProfileAccount> fromAccounts;


    private PopupWindow popupWindow;
    /**
     * If the popup is already showing or no roles exist, an alert offers to add a banker through
     * AddOwnerStaffFragment with supportStaff 1; otherwise the mask goes up and the prebuilt popup
     * is centred over the grid.
     */
    View.OnClickListener clickOnEditStaff = view -> {
        Log.w(TAG, "availableRBRoles " + GsonHelper.customGson.toJson(availableRBRoles));
        if (popupWindow.isShowing() || availableRBRoles.isEmpty()) {
            String dialogTitle = getResources().getString(R.string.addrelationshipbanker_no_roles_available_title);
            String dialogMsg = String.format(getResources().getString(R.string.addrelationshipbanker_no_roles_explain), fromAccount.getCustomerName());
            new AlertDialog.Builder(
                    thisActivity, R.style.ZeroAlertDialogStyleNew)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMsg)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_exclamation_amber)
                    .setPositiveButton("Add", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(supportStaffEditLayout.getWindowToken(), 0);

                        Bundle bundle = new Bundle();
                        bundle.putInt("content_view", R.layout.layout_addstaff_fragment);
                        bundle.putSerializable("businessType", BusinessType.NOT_USED);
                        bundle.putInt("supportStaff", 1);
                        AddOwnerStaffFragment newDlgFragment = AddOwnerStaffFragment.create(bundle);
                        FragmentManager fm = getSupportFragmentManager();
                        // This result listener only logs the returned result.
                        fm.setFragmentResultListener("add_staff", newDlgFragment, (requestKey, result) -> {
                            Log.w(TAG, "Result was returned - do something here...");
                        });
                        newDlgFragment.show(fm, "add_staff");
                    })
                    .setNegativeButton("CANCEL", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    }).create().show();
            return;
        }
        ProgressBar progressBar = findViewById(R.id.progress_circular);
        mask.setVisibility(View.VISIBLE);
        // The mask consumes every touch, so controls behind the popup cannot be used until
        // dismissPopup hides it.
        mask.setOnTouchListener((view1, motionEvent) -> true);
        progressBar.setVisibility(View.GONE);
        RelativeLayout gridLayout = findViewById(R.id.gridlayout);

        // Measures the grid at its last measured width with unconstrained height before the popup
        // is shown over it.
        gridLayout.measure(View.MeasureSpec.makeMeasureSpec(gridLayout.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setClippingEnabled(false);

        popupWindow.showAtLocation(gridLayout, Gravity.CENTER, 0, 0);

    };

    /**
     * Builds the role-selection popup: a header with add and done buttons over a multiple-choice
     * list of every known role, with selected roles pre-checked. It also reassigns
     * availableRBRoles and publishes it, so calling it changes the shared list.
     */
    private PopupWindow popupWindowSupportStaffSelect() {
        popupWindow = new PopupWindow(thisActivity);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.alertdialog_round_corners));
        int width;
        // Width is the window width less the system bars on API 30 and later, or the display width
        // before that; 50 px are then taken off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            width = windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }

        popupWindow.setWidth(width - 50);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout supportStaffPopupLayout = new LinearLayout(thisActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        supportStaffPopupLayout.setOrientation(LinearLayout.VERTICAL);
        params.setMargins(0, 0, 0, 10);
        supportStaffPopupLayout.setLayoutParams(params);
        supportStaffPopupLayout.setBackgroundDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.alertdialog_round_corners));
        ListView supportStaffOptions = new ListView(thisActivity);
        supportStaffOptions.setDividerHeight(1);
        StateListDrawable selector = new StateListDrawable();
        supportStaffOptions.setSelector(selector);
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.supportstaff_list_header, null, false);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        supportStaffPopupLayout.addView(header);

        // Counts the bankers that belong to this account; the add button shows only while there
        // are fewer than two.
        int count = 0;
        for (AccountStaffAndAccount banker :
                availableStaffAccounts) {
            Log.w(TAG, fromAccount.getAccountid() + " = " + banker.getAccountId());
            if (Objects.equals(fromAccount.getAccountid(), banker.getAccountId())) {
                Log.w(TAG, fromAccount.getAccountid() + " = " + banker.getAccountId());
                count++;
            }
        }

        // The header was added to this layout, so the lookup finds its add button.
        ImageView addBankerView = (ImageView) supportStaffPopupLayout.findViewById(R.id.add_button);
        Log.w(TAG, "Active Relationship bankers..." + count);
        addBankerView.setVisibility(count < 2 ? View.VISIBLE : View.GONE);
        addBankerView.setOnClickListener(item -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(itemName.getWindowToken(), 0);

            Bundle bundle = new Bundle();
            bundle.putInt("content_view", R.layout.layout_addstaff_fragment);
            bundle.putSerializable("businessType", BusinessType.NOT_USED);
            bundle.putInt("supportStaff", 2);
            AddOwnerStaffFragment newDlgFragment = AddOwnerStaffFragment.create(bundle);
            FragmentManager fm = getSupportFragmentManager();
            fm.setFragmentResultListener("add_staff", newDlgFragment, (requestKey, result) -> {
                Log.w(TAG, "Result was returned - do something here...");
            });
            newDlgFragment.show(fm, "add_staff");
            dismissPopup();
        });

        // Role names from the available and selected lists are merged through a set, rebuilt with
        // selected flags and sorted, so list positions follow alphabetical order.
        Set<String> availableRoleTypes = new HashSet<>();
        for (RelationshipBankerRoleType roleType :
                availableRBRoles) {
            availableRoleTypes.add(roleType.getRole());
        }

        for (RelationshipBankerRoleType roleType :
                selectedRBRoles) {
            availableRoleTypes.add(roleType.getRole());
        }

        availableRBRoles = new ArrayList<>();
        for (String item :
                availableRoleTypes) {
            RelationshipBankerRoleType roleType = new RelationshipBankerRoleType();
            roleType.setRole(item);
            for (RelationshipBankerRoleType selRoleType :
                    selectedRBRoles) {
                if (Objects.equals(roleType.getRole(), selRoleType.getRole())) {
                    roleType.setSelected(true);
                    break;
                }

            }
            availableRBRoles.add(roleType);

        }
        Collections.sort(availableRBRoles, (p1, p2) -> p1.getRole().compareTo(p2.getRole()));
        // Publishing makes the observer in onCreate set availableRBRoles to this same list.
        availableStaffViewModel.select(availableRBRoles);

        availableStaffAdapter = new RelationshipBankerRolesPopupAdapter(thisActivity,
                R.layout.list_editrecipient_staff, availableRBRoles, availableStaffAccounts);

        supportStaffOptions.setAdapter(availableStaffAdapter);
        supportStaffOptions.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        supportStaffOptions.setDivider(null);
        // Multiple choice lets several roles be ticked; the ListView keeps the checked state that
        // clickOnSupportStaff reads.
        supportStaffOptions.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        supportStaffOptions.setItemsCanFocus(false);

        supportStaffPopupLayout.addView(supportStaffOptions);
        // Check marks mirror each role's selected flag; this runs after the adapter is set so the
        // positions exist.
        for (int i = 0; i < supportStaffOptions.getCount(); i++) {
            supportStaffOptions.setItemChecked(i, ((RelationshipBankerRoleType) supportStaffOptions.getItemAtPosition(i)).isSelected());
        }
        supportStaffOptions.setOnItemClickListener(clickOnSupportStaff(supportStaffOptions));
        mask.setOnTouchListener((view1, motionEvent) -> {
            return true;
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // The header's done button closes the popup and removes the mask.
        Button doneButton = supportStaffPopupLayout.findViewById(R.id.submit_btn);
        doneButton.setOnClickListener(item -> {
            dismissPopup();
            mask.setVisibility(View.GONE);
        });
        popupWindow.setContentView(supportStaffPopupLayout);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every dismissal, including one triggered outside the done button, runs dismissPopup and
        // hides the mask.
        popupWindow.setOnDismissListener(this::dismissPopup);
        return popupWindow;
    }

    /**
     * Closes the popup and hides the overlay; any exception is ignored.
     */
    private void dismissPopup() {
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
                RelativeLayout mask = findViewById(R.id.loadingMask);
                mask.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * After each tap, selectedRBRoles is rebuilt from the ListView's checked positions, which
     * index availableRBRoles directly, and the grid shows distinct role names in alphabetical
     * order. The selected view model is not updated here.
     */
    private AdapterView.OnItemClickListener clickOnSupportStaff(ViewGroup supportStaffOptions) {
        return (parent1, window, position, id) -> {
            Log.e(TAG, "AdapterView item clicked!");
            CheckedTextView checkedTextView = window.findViewById(R.id.itemselected);
            checkedTextView.setChecked(((ListView) supportStaffOptions).isItemChecked(position));
            selectedRBRoles = new ArrayList<>();
            SparseBooleanArray positions = ((ListView) supportStaffOptions).getCheckedItemPositions();

            // getCheckedItemPositions keeps false entries for items that were once checked, so a
            // non-empty array can still mean nothing is ticked; adjustRBGrid hides the explanation
            // again in that case.
            if (positions.size() > 0) {
                rbExplanation.setVisibility(View.VISIBLE);
                rbExplanation.requestLayout();
            }
            for (int i = 0; i < ((ListView) supportStaffOptions).getCount(); i++) {
                if (positions.get(i)) {
                    availableRBRoles.get(i).setSelected(true);
                    selectedRBRoles.add(availableRBRoles.get(i));
                } else {
                    availableRBRoles.get(i).setSelected(false);
                }
            }

            List<String> filteredList = new ArrayList<>();
            for (RelationshipBankerRoleType roleType :
                    selectedRBRoles) {
                filteredList.add(roleType.getRole());
            }
            Set<String> uniqueRoleTypes = new HashSet<>();
            uniqueRoleTypes.addAll(filteredList);
            filteredList.clear();
            filteredList.addAll(uniqueRoleTypes);
            Collections.sort(filteredList, (s3, s2) -> s3.compareTo(s2));
            staffAdapter = new ArrayAdapter<>(thisActivity, R.layout.income_grid_layout, filteredList);
            supportStaffList.setAdapter(staffAdapter);
            adjustRBGrid();

        };
    }

    /**
     * Posts a support-staff update for the from-account and, on success or no change, merges the
     * returned staff into availableStaffAccounts, recomputes the role lists, publishes all three
     * view models and rebuilds the popup.
     */
    private class AddRelationshipBanker extends BackgroundTask {

        private SupportStaffUpdateRequest request;
        private Context context;
        GZIPOutputStream gzipOS = null;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

        AddRelationshipBanker(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        protected Object startInBackground(Object... params) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AddBuyItemActivity.this.getApplicationContext());
            String url;

            Log.e(TAG, params[0].getClass().getCanonicalName());

            // Same environment selection as onCreate: the first matching host fragment picks the
            // service base URL resource.
            String baseUrl = prefs.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            if (baseUrl.contains("dev02."))
                baseUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
            else if (baseUrl.contains("api-qa."))
                baseUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
            else if (baseUrl.contains("api."))
                baseUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
            else if (baseUrl.contains("int01."))
                baseUrl = context.getResources().getString(R.string.service_phoenix_intURL);

            url = baseUrl + AddBuyItemActivity.this.getResources().getString(R.string.url_phoenix_business_update_supportstaff);

            request = (SupportStaffUpdateRequest) params[0];

            Log.w(TAG, "Connecting to " + url);
            String data = GsonHelper.customGson.toJson(request);
            Log.d(TAG, "Submitting: " + data);

            StringBuilder strBldr = new StringBuilder();

            try {

                URL requestURL = new URL(url);

                HttpsURLConnection con = (HttpsURLConnection) requestURL.openConnection();
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                con.setRequestProperty("accept-encoding", "gzip,deflate");
                con.setRequestProperty("X-Environment", "android");
                con.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                con.setRequestProperty("Content-Encoding", "gzip");
                int contentLen = data.trim().getBytes().length;

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Length", String.valueOf(contentLen));
                con.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();

                // Send request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(data.trim().getBytes());
                wr.flush();

                int responseCode = con.getResponseCode();

                // Get response
                Reader in;
                // 502 maps to BAD_GATEWAY with the server's message, other non-200 codes to
                // NETWORK_ERROR "[code] message", and an IOException to IO_ERROR with a fixed
                // numeric prefix.
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    if ("gzip".equals(con.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        in = new InputStreamReader(con.getInputStream());
                    }

                    int read = in.read();
                    while (read != -1) {
                        strBldr.append((char) read);
                        read = in.read();
                    }
                    in.close();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    SupportStaffQueryResponse thisError = new SupportStaffQueryResponse();
                    thisError.setErrorCode(ErrorCode.BAD_GATEWAY);
                    thisError.setErrorCodeMessage(con.getResponseMessage());
                    strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));

                } else {
                    //HTTP error
                    Log.e(TAG, con.getResponseMessage() + " (" + con.getResponseCode() + ")");
                    SupportStaffQueryResponse thisError = new SupportStaffQueryResponse();
                    thisError.setErrorCode(ErrorCode.NETWORK_ERROR);
                    thisError.setErrorCodeMessage(String.format("[%s] %s", con.getResponseCode(), con.getResponseMessage()));
                    strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));

                }
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                SupportStaffQueryResponse thisError = new SupportStaffQueryResponse();
                thisError.setErrorCode(ErrorCode.IO_ERROR);
                thisError.setErrorCodeMessage(String.format("[%s] %s", 2111, e.getMessage()));
                strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));

            }

            return strBldr.toString();
        }  //END startInBackground

        /**
         * Any code other than SUCCESS or NO_CHANGES leaves the lists and popup unchanged, with
         * nothing shown to the user.
         */
        @Override
        protected void onPostExecute(Object payload) {
            Log.w(TAG, payload.toString());
            SupportStaffQueryResponse response = GsonHelper.customGson.fromJson(payload.toString(), SupportStaffQueryResponse.class);

            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode() || response.getErrorCode() == ErrorCode.NO_CHANGES.getCode()) {
                // existingRoles starts as the currently selected roles and each staff entry added
                // here contributes its role, so a new banker's role ends up selected. If no
                // bankers were known, only the first returned entry is added and the loop stops.
                Set<String> roleTypes = new HashSet<>();
                Set<String> existingRoles = new HashSet<>();
                for (AccountStaffAndStatus item :
                        response.getSupportStaffList()) {
                    AccountStaffAndAccount staff = new AccountStaffAndAccount();
                    staff.setAccountId(fromAccount.getAccountid());
                    staff.setAccountName(fromAccount.getName());
                    staff.setImage(item.getImage());
                    staff.setPhoneNumber(item.getPhoneNumber());
                    staff.setPhoneCountryCode(item.getPhoneCountryCode());
                    staff.setStaffId(item.getId());
                    staff.setStaffNames(item.getName());
                    staff.setStaffType(item.getStaffType());
                    staff.setStatus(item.getStatus());
                    boolean addStaff = false;
                    for (RelationshipBankerRoleType selItem :
                            selectedRBRoles) {
                        existingRoles.add(selItem.getRole());
                    }

                    if (availableStaffAccounts.isEmpty()) {
                        availableStaffAccounts.add(staff);
                        existingRoles.add(staff.getStaffType());
                        break;
                    }
                    // only the first known banker is compared
                    for (AccountStaffAndAccount bankAcc :
                            availableStaffAccounts) {
                        if (!Objects.equals(item.getName(), bankAcc.getStaffNames())) {
                            addStaff = true;
                        } else if (!Objects.equals(item.getPhoneNumber(), bankAcc.getPhoneNumber())) {
                            addStaff = true;
                        } else if (!Objects.equals(item.getStaffType(), bankAcc.getStaffType())) {
                            addStaff = true;
                        } else if (bankAcc.getAccountId() == fromAccount.getAccountid()) {
                            addStaff = true;
                        }

                        if (addStaff) {
                            availableStaffAccounts.add(staff);
                            existingRoles.add(staff.getStaffType());

                        }
                        break;
                    }

                }
                // availableRBRoles becomes every staff type plus the existing roles, each flagged
                // selected when in existingRoles, and selectedRBRoles is exactly existingRoles.
                // Selected Advisor plus a new Banker gives both roles, both selected.
                availableRBRoles = new ArrayList<>();
                for (AccountStaffAndAccount staff :
                        availableStaffAccounts) {
                    roleTypes.add(staff.getStaffType());
                }
                roleTypes.addAll(existingRoles);

                selectedRBRoles = new ArrayList<>();
                for (String item :
                        roleTypes) {
                    Log.i(TAG, "Role: v " + item);
                    availableRBRoles.add(new RelationshipBankerRoleType(item, existingRoles.contains(item)));
                }
                for (String item :
                        existingRoles) {
                    Log.i(TAG, "Role: s " + item);
                    selectedRBRoles.add(new RelationshipBankerRoleType(item, true));
                }
                // Publishing triggers the observers in onCreate, which rebuild the grid and
                // replace the available lists.
                selectedStaffViewModel.select(selectedRBRoles);
                availableStaffViewModel.select(availableRBRoles);
                selectedRelationshipBankers.select(availableStaffAccounts);

                Log.d(TAG, "Bankers  : " + GsonHelper.customGson.toJson(availableStaffAccounts));
                Log.d(TAG, "Selected : " + GsonHelper.customGson.toJson(selectedRBRoles));
                Log.d(TAG, "Available: " + GsonHelper.customGson.toJson(availableRBRoles));

                // Rebuilt so the popup reflects the new lists and the new banker count.
                popupWindow = popupWindowSupportStaffSelect();

            }
        }
    }

    //Looks up the image of a new relationship banker by phone number, then submits the updated staff list
    private class FindImageId extends BackgroundTask {

        /**
         * The new banker, kept from startInBackground so onPostExecute can attach its image and
         * submit it.
         */
        private AccountStaffAndStatus staff;

        private Context context;
        private GenericPhoneRequest mRequest;

        FindImageId(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... params) {
            String baseUrl = sharedPreferences.getString("MAIN_URL", AddBuyItemActivity.this.getResources().getString(R.string.service_baseURL));
            if (baseUrl.contains("dev02."))
                baseUrl = AddBuyItemActivity.this.getResources().getString(R.string.service_phoenix_baseURL);
            else if (baseUrl.contains("api-qa."))
                baseUrl = AddBuyItemActivity.this.getResources().getString(R.string.service_phoenix_qaURL);
            else if (baseUrl.contains("api."))
                baseUrl = AddBuyItemActivity.this.getResources().getString(R.string.service_phoenix_prodURL);
            else if (baseUrl.contains("int01."))
                baseUrl = AddBuyItemActivity.this.getResources().getString(R.string.service_phoenix_intURL);
            // Friend lookup by the banker's phone number and country code, sent with the user's
            // device info and id.
            String url = baseUrl + AddBuyItemActivity.this.getResources().getString(R.string.url_phoenix_friend_find);
            mRequest = new GenericPhoneRequest();
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            staff = (AccountStaffAndStatus) params[0];
            mRequest.setPhoneNumber(staff.getPhoneNumber());
            mRequest.setPhoneCountryCode(String.valueOf(staff.getPhoneCountryCode()));

            Log.w(TAG, "Connecting to " + url);
            String data = GsonHelper.customGson.toJson(mRequest);
            Log.d(TAG, "Submitting: " + data);

            StringBuilder strBldr = new StringBuilder();

            try {

                URL requestURL = new URL(url);

                HttpsURLConnection con = (HttpsURLConnection) requestURL.openConnection();
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                con.setRequestProperty("accept-encoding", "gzip,deflate");
                con.setRequestProperty("X-Environment", "android");
                con.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                con.setRequestProperty("Content-Encoding", "gzip");

                int contentLen = data.trim().getBytes().length;

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Length", String.valueOf(contentLen));
                con.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();

                // Send request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(data.trim().getBytes());
                wr.flush();

                int responseCode = con.getResponseCode();

                // Get response
                Reader in;
                if (responseCode == HttpURLConnection.HTTP_OK) { //success
                    if ("gzip".equals(con.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        in = new InputStreamReader(con.getInputStream());
                    }

                    int read = in.read();
                    while (read != -1) {
                        strBldr.append((char) read);
                        read = in.read();
                    }
                    in.close();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    FindFriendResponse thisError = new FindFriendResponse();
                    thisError.setErrorCode(ErrorCode.BAD_GATEWAY);
                    thisError.setErrorCodeMessage(con.getResponseMessage());
                    strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));

                } else {
                    //HTTP error
                    Log.e(TAG, con.getResponseMessage() + " (" + con.getResponseCode() + ")");
                    FindFriendResponse thisError = new FindFriendResponse();
                    thisError.setErrorCode(ErrorCode.NETWORK_ERROR);
                    thisError.setErrorCodeMessage(String.format("[%s] %s", con.getResponseCode(), con.getResponseMessage()));
                    strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));
                }
                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                FindFriendResponse thisError = new FindFriendResponse();
                thisError.setErrorCode(ErrorCode.IO_ERROR);
                thisError.setErrorCodeMessage(String.format("[%s] %s", 1887, e.getLocalizedMessage()));
                strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));

            }

            return strBldr.toString();
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.v("RELATIONSHIPBANKER", o.toString());
            Gson gson = GsonHelper.customGson;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            FindFriendResponse response = gson.fromJson(o.toString(), FindFriendResponse.class);
            // Success takes the found user's image; an invalid-number reply gets a placeholder
            // image with id "defaultPerson" and no bytes. Any other reply stops here without
            // submitting.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode() || response.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.getCode()) {
                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    Image image = response.getFriend().getImage();
                    staff.setImage(image);
                } else if (response.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.ordinal()) {
                    Image image = new Image();
                    image.setFace(false);
                    image.setImageId("defaultPerson");
                    image.setImageBytes(new byte[0]);
                    staff.setImage(image);
                }
                // The submitted list is every known banker of this account plus the new one.
                SupportStaffUpdateRequest request = new SupportStaffUpdateRequest();
                request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AddBuyItemActivity.this.loggedInUser.getTelNumber(),
                        String.valueOf(AddBuyItemActivity.this.loggedInUser.getIdd()), thisActivity));
                request.setUserId(AddBuyItemActivity.this.loggedInUser.getUserID());
                request.setAccountId(fromAccount.getAccountid());
                request.setSupportStaffList(new ArrayList<>());
                for (AccountStaffAndAccount banker :
                        availableStaffAccounts) {
                    if (Objects.equals(banker.getAccountId(), fromAccount.getAccountid())) {
                        AccountStaffAndStatus staffItem = new AccountStaffAndStatus();
                        staffItem.setStatus(banker.getStatus());
                        staffItem.setName(banker.getStaffNames());
                        staffItem.setStaffType(banker.getStaffType());
                        staffItem.setCustomerId(fromAccount.getCustomerid());
                        staffItem.setPhoneCountryCode(banker.getPhoneCountryCode());
                        staffItem.setPhoneNumber(banker.getPhoneNumber());
                        staffItem.setId(banker.getStaffId());
                        request.getSupportStaffList().add(staffItem);
                    }
                }
                //Add the selected staff to the list
                request.getSupportStaffList().add(this.staff);
                Log.i(TAG, GsonHelper.customGson.toJson(request.getSupportStaffList()));
                Log.i(TAG, GsonHelper.customGson.toJson(availableStaffAccounts));
                // Sent only while the list has fewer than 3 entries, so with two bankers already
                // on the account the addition is not sent.
                if (request.getSupportStaffList().size() < 3)
                    new AddRelationshipBanker(thisActivity).execute(request);
            }
        }
    }

    /**
     * Fetches the business owners of the from-account and keeps only the mandated officials in
     * owners; a failure shows an alert with the code and message.
     */
    private class GetOwners extends BackgroundTask {
        private String TAG = "GET_OWNERS";
        private String url;
        private GenericAccountRequest request = new GenericAccountRequest();

        private BusinessType businessType;

        private int mode;

        /**
         * The request is built in the constructor, so fromAccount must already be resolved when
         * the task is created.
         */
        GetOwners(Context context) {
            super(context);
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            request.setAccountId(fromAccount.getAccountid());
        }

        @Override
        protected Object startInBackground(Object... params) {

            this.url = params[0].toString();

            Log.d(TAG, "Connect to: " + url);
            String data = GsonHelper.customGson.toJson(request);

            StringBuilder strBldr = new StringBuilder();

            try {

                URL requestURL = new URL(url);

                HttpsURLConnection con = (HttpsURLConnection) requestURL.openConnection();
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                con.setRequestProperty("accept-encoding", "gzip,deflate");
                con.setRequestProperty("X-Environment", "android");
                con.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                con.setRequestProperty("Content-Encoding", "gzip");
                // UTF-8 bytes are used for both Content-Length and the written body, so the two
                // agree.
                int contentLen = data.getBytes(StandardCharsets.UTF_8).length;

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Length", String.valueOf(contentLen));
                con.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();

                // Send request
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(data.getBytes(StandardCharsets.UTF_8));
                wr.flush();

                int responseCode = con.getResponseCode();

                // Get response
                Reader in;
                if (responseCode == HttpURLConnection.HTTP_OK) { //success

                    if ("gzip".equals(con.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(con.getInputStream());
                    }
                    int read = in.read();
                    while (read != -1) {
                        strBldr.append((char) read);
                        read = in.read();
                    }
                    in.close();
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    OwnerQueryResponse thisError = new OwnerQueryResponse();
                    thisError.setErrorCode(ErrorCode.BAD_GATEWAY);
                    thisError.setErrorCodeMessage(String.format("[%s] %s", con.getResponseCode(), con.getResponseMessage()));
                    strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));
                } else {
                    //HTTP error
                    OwnerQueryResponse thisError = new OwnerQueryResponse();
                    thisError.setErrorCode(ErrorCode.NETWORK_ERROR);
                    thisError.setErrorCodeMessage(String.format("[%s] %s", con.getResponseCode(), con.getResponseMessage()));
                    strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));
                }
                con.disconnect();
            } catch (SocketTimeoutException e) {
                OwnerQueryResponse thisError = new OwnerQueryResponse();
                thisError.setErrorCode(ErrorCode.TIMED_OUT);
                thisError.setErrorCodeMessage(String.format("[%s] %s", 707, e.getLocalizedMessage()));
                strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));
            } catch (IOException e) {
                OwnerQueryResponse thisError = new OwnerQueryResponse();
                thisError.setErrorCode(ErrorCode.IO_ERROR);
                thisError.setErrorCodeMessage(String.format("[%s] %s", 724, e.getLocalizedMessage()));
                strBldr = new StringBuilder(GsonHelper.customGson.toJson(thisError));

            }
            return strBldr;
        }

        @Override
        protected void onPostExecute(Object o) {
            String value = o.toString();

            OwnerQueryResponse response = GsonHelper.customGson.fromJson(value, OwnerQueryResponse.class);

            Log.i("OWNER", value);
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                businessType = response.getBusinessType();
                List<OwnerRoleAndStatus> ownerList = response.getOwners();
                // Replaced only on success; entries whose mandated-official flag is false or null
                // are skipped.
                owners = new ArrayList<>();
                for (OwnerRoleAndStatus item :
                        ownerList) {
                    TypeOfOwnerRoleAndStatus typeOfOwner = new TypeOfOwnerRoleAndStatus();
                    if (Boolean.TRUE.equals(item.getMandatedOffical())) {
                        typeOfOwner.setBusinessType(businessType);
                        typeOfOwner.setMandatedOffical(item.getMandatedOffical());
                        typeOfOwner.setRoles(item.getRoles());
                        typeOfOwner.setPreferredName(item.getPreferredName());
                        typeOfOwner.setName(item.getName());
                        typeOfOwner.setSurname(item.getSurname());
                        typeOfOwner.setPhoneCountryCode(item.getPhoneCountryCode());
                        typeOfOwner.setPhoneNumber(item.getPhoneNumber());
                        typeOfOwner.setCustomerId(item.getCustomerId());
                        typeOfOwner.setId(item.getId());
                        typeOfOwner.setImage(item.getImage());
                        typeOfOwner.setOrigin(item.getOrigin());
                        typeOfOwner.setStatus(item.getStatus());
                        typeOfOwner.setUserCustomerId(item.getUserCustomerId());
                        typeOfOwner.setUserId(item.getUserId());
                        typeOfOwner.setFudiciary(item.isFudiciary());
                        typeOfOwner.setNationality(item.getNationality());
                        typeOfOwner.setFudiciaryType(item.getFudiciaryType());
                        typeOfOwner.setValidIDNumber(item.isValidIDNumber());
                        typeOfOwner.setIdOrPassportNumber(item.getIdOrPassportNumber());
                        typeOfOwner.setForeigner(item.isForeigner());
                        typeOfOwner.setDateOfBirth(item.getDateOfBirth());
                        owners.add(typeOfOwner);
                    }
                }

            } else {
                // Error dialog with "[code] message", dismissed by its OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddBuyItemActivity.this.context, R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(true)
                        .setMessage(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()))
                        .setTitle("Error!")
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setNeutralButton("OK", (dialog, id) -> {
                                    dialog.dismiss();
                                }
                        );
                builder.create().show();
            }
        }
    }
}
