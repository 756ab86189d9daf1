/*
 * Runs a multi-page wizard that opens a check account for an existing customer profile and, when a
 * card delivery method other than NONE is chosen, orders a card for that account. onCreate reads
 * the chosen profile account, fees, minimums and source accounts from the launching intent and
 * starts a card-fee query. It then runs either a who-is-this, officials and who-am-i chain or
 * who-am-i alone, and the who-am-i result loads page one. The submit button moves forward through
 * the page layouts, checking each with validate, and onBackPressed pops back to the earlier
 * fragment; both keep the page counter and top indicators in step. The request and card object are
 * static and shared with the page fragments through two view models, so a step that edits them
 * selects them into the model again. Confirming on the last page posts the account, then the card
 * and card settings when a card is ordered, and the button becomes Finish.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.DeviceInfo;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedCardViewModel;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfBusinessCheckAccountRequest;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.ZCard;
import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisResponse;
import za.co.torbeto.phoenix.common.global.account.dto.AccountAndBalance;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountResponse;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.SupportStaff;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.enums.CardDeliveryType;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryRequest;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryResponse;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.card.dto.CreateCardRequest;
import za.co.torbeto.phoenix.common.global.card.dto.GetCardSettingsResponse;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Listens for clicks on the toolbar submit button and receives AddOwnerInterface calls, which it
 * passes to the fragment for the page shown. Nearly all state is static, so the page fragments and
 * the inner tasks reach it without holding a reference. Every instance shares that state, and each
 * onCreate sets it again.
 */
public class AddCheckAccountActivity extends AppCompatActivity implements View.OnClickListener, AddOwnerInterface {

    /**
     * Intent action values compared with the launching intent's action. The result picks the
     * start-up calls, part of the page routing and the account type label on the result screen.
     */
    private static final String PERSONAL_ACCOUNT = "za.co.talderex.addCheckToExistingBusiness";
    private static final String BUSINESS_ACCOUNT = "za.co.talderex.addCheckToExistingBusiness";
    /**
     * Bundle key under which dataToLoad carries the layout id of the page being shown. Each page
     * change writes it before the fragment is created or popped back to.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Holds the layout id of the page now shown, not a fragment index. onClick, onBackPressed,
     * validate and addButtonClicked all branch on it. Because it is static, it keeps its value
     * between activity instances until it is set again.
     */
    private static int currentFragment;
    private static AccountTypeAndFee accountTypeAndFee;
    private static List<AccountAndBalance> fromAccounts;
    private static LatLng physicalLocation;
    private static LatLng cardDeliveryLocation;
    /**
     * Set in onCreate so the static helpers (loadFragment, backToFragment, updateIndicators) and
     * the inner tasks can reach the activity. It points at the latest instance created.
     */
    private static AddCheckAccountActivity thisActivity;
    private static BZApplication state;
    public static CustomerProfile userProfile;
    private static ProfileAccount profileAccount;
    private static TypeOfUser loggedInUser;
    private static Context context;

    /**
     * Zero-based position of the current page among the top indicators. Each forward step in
     * onClick increments it and each back step in onBackPressed decrements it, and the new value
     * is passed to updateIndicators.
     */
    private static int page;
    private static int previousPage;
    /**
     * Card delivery fees filled by PreAddCardQuery when it succeeds. The list starts empty, so
     * readers get an empty list while the query is pending or after it fails.
     */
    static List<FeeInformation> feeInformations = new ArrayList<>();
    private static SharedPreferences sharedPreferences;
    /**
     * mainData holds the launch values: fees, profile account id, source accounts as JSON, the
     * intent action and the minimums. It is nested under initData in dataToLoad, and every page
     * fragment is created from dataToLoad.
     */
    private static Bundle mainData;
    static Bundle dataToLoad;
    /**
     * The card being ordered. onCreate creates it with an empty Address and delivery method NONE,
     * and the card view model observer replaces it with each value that model publishes. A method
     * of NONE means no card, and several routing and result decisions test for it.
     */
    static ZCard cardObject;
    public static List<ProfileAccount> profileAccounts;
    private static AddCheckAccountFragment1 mAddCheckAccountFragment1;
    /**
     * The account request built across the pages. The model observer keeps this field pointing at
     * the model's latest value, and code that edits it calls model.select so the fragments see the
     * change.
     */
    static TypeOfBusinessCheckAccountRequest request;
    static SharedAddBusinessCheckModel model;
    static SharedCardViewModel cardModel;
    /**
     * Full-screen overlay shown during network calls. onCreate gives it a touch listener that
     * consumes every touch, so views underneath cannot be used while it is visible.
     */
    static RelativeLayout loading_Mask;
    static TextView mask_text;
    /**
     * Token and expiry read from the launching intent in onCreate. The network tasks in this class
     * send AccountsActivity.accessToken in their Authorization header.
     */
    public static String accessToken;
    private static long tokenExpiry;
    public static LinearLayout pageIndicators;
    public static ImageView one_top;
    public static ImageView zero_top;
    public static ImageView two_top;
    public static ImageView three_top;
    /**
     * The four page dots in order from zero to three. updateIndicators shows only the first ones
     * when fewer pages apply.
     */
    public static ImageView[] topIndicators;
    /**
     * Toolbar button that drives the wizard. onClick and onBackPressed compare its text with
     * "Confirm" and "Finish" to decide what a press does, so those exact strings must be kept when
     * its label changes.
     */
    public static Button submitButton;
    /**
     * Theme colours chosen in onCreate and used for the status text and header when a result
     * summary is built.
     */
    private static int colorTextTint;
    private static int colorHeaderText;
    private static Toolbar toolbar;
    private Spinner cardDeliveryOption;
    private TileImageView entityLogo;
    private TextView entityName;
    private ImageView accountLogo;
    private EditText transferAmount;
    private EditText accountName;
    private PinView cardPin;
    private PinView cardPinConfirm;
    private AutoCompleteTextView deliverySearch;
    private Spinner deliveryOption;
    private TextInputEditText deliveryAddress1;
    private TextInputEditText deliveryAddress2;
    private AutoCompleteTextView deliveryAddress3;
    private TextInputEditText deliveryAddress4;
    private NestedScrollView scrollView;
    private Spinner transferFromAccount;
    private TextView contractAmountLabel;
    private ProgressBar loading_Bar;
    private TextView loading_Text;
    private ImageButton mPreviousBtnTop;
    /**
     * Minimum opening transfer for individual or minor customers and for business customers. They
     * come from the personalAddCheckMin and businessAddCheckMin extras, and a missing extra gives
     * zero.
     */
    private BigDecimal personalCheckMin;
    private BigDecimal businessCheckMin;
    private String TAG = "ADD_CHECKACCOUNT";
    private Uri logoUri;
    private AddCheckAccountFragment2 mAddCheckAccountFragment2;
    private AddCheckAccountFragment3 mAddCheckAccountFragment3;
    private AddCheckAccountFragment4 mAddCheckAccountFragment4;
    private AddCheckAccountFragment3Business mAddCheckAccountBusinessFragment3;

    static int getCurrentFragment() {
        return currentFragment;
    }

    public void setLogoUri(Uri logoUri) {
        this.logoUri = logoUri;
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    /**
     * Taken by reference from AddAccountActivity in onCreate, not copied.
     */
    static List<LegalEntityAndFees> legalEntityAndFees;

    /**
     * Sets up shared state, theme, toolbar and views, then starts the calls whose results load
     * page one. The static fields and the two view models must be ready before any task or
     * fragment runs, because they all read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes sure the image folder exists under the app's files directory and deletes any check
        // image left from an earlier run, so a new account does not start with an old picture.
        // mkdir creates only the last folder level.
        File legacyDirectory = new File(this.getFilesDir(), getResources().getString(R.string.image_folder));
        if (!legacyDirectory.exists()) {
            legacyDirectory.mkdir();
        }
        File file4 = new File(legacyDirectory, "checkimage001.jpg");
        if (file4.exists()) file4.delete();
        File file5 = new File(legacyDirectory, "checkimage001.jpg");
        if (file5.exists()) file5.delete();
        // The static activity and context handles are set first, because the static helpers and
        // every inner task reach the activity through them.
        thisActivity = this;
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        state = (BZApplication) this.getApplicationContext();
        // Clears the account and card pictures held on the application object, so images chosen in
        // an earlier flow do not carry into this one.
        state.setAccountPicture(null);
        state.setCardPicture(null);

        // Seeds the shared model with an empty request and observes it, so the static request
        // follows whatever the fragments publish. Lifecycle observers are not called before the
        // activity is started, so the direct getValue read below is what gives request its first
        // value here.
        model = new ViewModelProvider(this).get(SharedAddBusinessCheckModel.class);
        model.select(new TypeOfBusinessCheckAccountRequest());
        model.getRequest().observe(this, request -> {
            AddCheckAccountActivity.request = request;
            Log.e(TAG, "Request changed!!");
        });

        request = model.getRequest().getValue();

        cardModel = new ViewModelProvider(this).get(SharedCardViewModel.class);
        // Keeps the static cardObject in step with the card view model. Fragments that change the
        // card publish it there, and this class reads it for routing, validation and the AddCard
        // request.
        cardModel.getData().observe(this, cardObject -> {
            AddCheckAccountActivity.cardObject = cardObject;
            Log.e(TAG, "Card object changed");
        });

        // A fresh card with delivery method NONE keeps the flow on the no-card route until a page
        // changes it. The empty Address lets validate read its fields without first checking the
        // address for null.
        cardObject = new ZCard();
        cardObject.setDeliveryAddress(new Address());
        cardObject.setCardDeliveryMethod(CardDeliveryMethod.NONE);

        cardModel.select(cardObject);

        // A source account id of zero means none is chosen yet. Page-one submit, or validate's
        // zero-minimum case, replaces it.
        request.setTransferFromAccountId(0L);
        model.select(request);

        // The theme is set before setContentView so the inflated views take the chosen style. Any
        // stored value other than LIGHT, including a missing one, gives the dark theme.
        String theme = sharedPreferences.getString("theme", "DARK");

        int colorToolbarIconColor;
        if (theme.equals("LIGHT")) {
            this.setTheme(R.style.AppTheme_Light);
            colorToolbarIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorHeaderText = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            this.setTheme(R.style.AppTheme_Dark);
            colorToolbarIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorHeaderText = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }
        this.setContentView(R.layout.layout_add_checkaccount);

        toolbar = findViewById(R.id.add_checkaccount_toolbar);
        setSupportActionBar(toolbar);

        // Tints the back arrow with the theme's icon colour. requireNonNull fails at once if the
        // layout gives the activity no action bar.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, colorToolbarIconColor);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Add Check");

        TextView toolbar_text = toolbar.findViewById(R.id.toolbar_title);
        toolbar_text.setText("Add Check");

        userProfile = state.getCustomerProfile();
        profileAccounts = new ArrayList<>();
        // Wraps each profile account of the logged-in customer and stops at the one whose id
        // equals the profileAccount extra, keeping it in the static field. A missing extra
        // compares against 0. profileAccounts collects the wrapped accounts visited up to and
        // including the match.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : userProfile.getProfileAccounts()) {
            ProfileAccount profileAccount = new ProfileAccount(account, new byte[]{}, AccountsActivity.loggedInUser.getUserID());
            profileAccounts.add(profileAccount);
            if (account.getAccountid().equals(this.getIntent().getLongExtra("profileAccount", 0L))) {
                AddCheckAccountActivity.profileAccount = profileAccount;
                break;
            }
        }
        // The user is read from AccountsActivity's static field. The tasks below read the same
        // field again when they build their requests.
        loggedInUser = AccountsActivity.loggedInUser;

        accessToken = this.getIntent().getStringExtra("accessToken");
        tokenExpiry = this.getIntent().getLongExtra("tokenExpiry", 0L);

        // Fees and source accounts arrive as JSON strings. The TypeToken keeps the generic list
        // type, so Gson builds AccountAndBalance items rather than plain maps.
        Type taftype = new TypeToken<AccountTypeAndFee>() {
        }.getType();
        accountTypeAndFee = GsonHelper.customGson.fromJson(this.getIntent().getStringExtra("accountTypeAndFee"), taftype);

        Type type = new TypeToken<ArrayList<AccountAndBalance>>() {
        }.getType();
        fromAccounts = GsonHelper.customGson.fromJson(this.getIntent().getStringExtra("fromAccounts"), type);
        // The banker roles list is shared with AddAccountActivity by reference, so sorting it here
        // in natural string order also reorders that activity's list.
        relationshipBankerRoles = AddAccountActivity.relationshipBankerRoles;
        Collections.sort(relationshipBankerRoles, (o1, o2) -> o1.compareTo(o2));

        // A stored MAIN_URL is used in preference to the built-in base URL. Its host hint then
        // picks one of the service base URLs, tested in the order dev02., api-qa., api., int01.;
        // the first match wins and a URL with no hint is used as is. This copy compares in lower
        // case, while several later copies compare case-sensitively.
        String apiEndPoints = "";
        if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
            apiEndPoints = sharedPreferences.getString("MAIN_URL", "");
        } else {
            apiEndPoints = this.getResources().getString(R.string.service_baseURL);
        }

        if (apiEndPoints.toLowerCase().contains("dev02.")) {
            apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (apiEndPoints.toLowerCase().contains("api-qa.")) {
            apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (apiEndPoints.toLowerCase().contains("api.")) {
            apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (apiEndPoints.toLowerCase().contains("int01.")) {
            apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }

        // Asks the card query endpoint for delivery fees, always with account type CHECK and
        // customer type BUSINESS. The result only fills feeInformations; the pages do not wait for
        // it.
        String url = apiEndPoints + getResources().getString(R.string.url_card_addcardquery);
        AddCardQueryRequest addCardQueryRequest = new AddCardQueryRequest();
        addCardQueryRequest.setAccountType(AccountType.CHECK);
        addCardQueryRequest.setCustomerType(CustomerType.BUSINESS);
        addCardQueryRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
        new PreAddCardQuery(thisActivity).execute(url, addCardQueryRequest);


        legalEntityAndFees = AddAccountActivity.legalEntityAndFees;

        // Minor and individual customers are both sent as INDIVIDUAL and every other type becomes
        // BUSINESS. validate uses the same split to choose between the personal and business
        // minimum.
        request.setAccountType(AccountType.CHECK);
        request.setUserId(AccountsActivity.loggedInUser.getUserID());
        request.setCustomerId(profileAccount.getCustomerid());
        if (profileAccount.getCustomerTypeType().equals(CustomerType.MINOR) || profileAccount.getCustomerTypeType().equals(CustomerType.INDIVIDUAL)) {
            request.setCustomerType(CustomerType.INDIVIDUAL);
        } else {
            request.setCustomerType(CustomerType.BUSINESS);
        }
        model.select(request);

        // Values the fragments read from initData. Double extras that are missing default to zero.
        mainData = new Bundle();
        mainData.putSerializable("accountTypeAndFees", accountTypeAndFee);
        mainData.putLong("profileAccount", profileAccount.getAccountid());
        mainData.putString("fromAccounts", GsonHelper.customGson.toJson(fromAccounts));
        mainData.putString("action", this.getIntent().getAction());

        mainData.putDouble("businessCheckMin", this.getIntent().getDoubleExtra("businessCheckMin", 0));
        mainData.putDouble("personalCheckMin", this.getIntent().getDoubleExtra("personalCheckMin", 0));

        mainData.putDouble("personalAddCheckMin", this.getIntent().getDoubleExtra("personalAddCheckMin", 0));
        mainData.putDouble("businessAddCheckMin", this.getIntent().getDoubleExtra("businessAddCheckMin", 0));

        // BigDecimal.valueOf takes the double's shortest decimal text, so an extra of 500.0
        // becomes 500.0 rather than a long binary expansion. That keeps the minimum comparison in
        // validate exact for ordinary amounts.
        personalCheckMin = BigDecimal.valueOf(this.getIntent().getDoubleExtra("personalAddCheckMin", 0.0));
        businessCheckMin = BigDecimal.valueOf(this.getIntent().getDoubleExtra("businessAddCheckMin", 0.0));

        mPreviousBtnTop = findViewById(R.id.addcheck_btn_top_previous);
        mPreviousBtnTop.setVisibility(View.GONE);
        zero_top = findViewById(R.id.addcheck_indicator_top_0);
        one_top = findViewById(R.id.addcheck_indicator_top_1);
        two_top = findViewById(R.id.addcheck_indicator_top_2);
        three_top = findViewById(R.id.addcheck_indicator_top_3);
        entityLogo = findViewById(R.id.entity_logo);
        entityName = findViewById(R.id.entity_name);
        pageIndicators = findViewById(R.id.page_indicators);
        submitButton = toolbar.findViewById(R.id.submit_btn);
        accountName = findViewById(R.id._inputText);
        transferAmount = findViewById(R.id.input_transfer_amount);
        transferFromAccount = findViewById(R.id.from_account);
        loading_Mask = findViewById(R.id.popup_mask);
        mask_text = findViewById(R.id.progress_message);
        scrollView = findViewById(R.id.scroll);

        // Returning true consumes every touch, so nothing beneath the mask can be pressed while it
        // is visible.
        loading_Mask.setOnTouchListener((v, event) -> true);

        topIndicators = new ImageView[]{zero_top, one_top, two_top, three_top};

        accountName.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
        submitButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
        submitButton.setText("Next");
        // The button starts disabled, so pressing it does nothing until it is enabled.
        submitButton.setEnabled(false);
        accountName.setHintTextColor(ContextCompat.getColor(thisActivity, R.color.colorEditTextHintDark));
        accountName.setHint(getResources().getString(R.string.addcheck_account_name));

        dataToLoad = new Bundle();
        dataToLoad.putBundle("initData", mainData);
        // Indicator two starts hidden. updateIndicators later sets the visibility of all four dots
        // from the page count.
        two_top.setVisibility(View.GONE);

        // When the action equals BUSINESS_ACCOUNT, customer details load through who-is-this,
        // which chains to officials and then who-am-i; otherwise who-am-i runs at once. In both
        // cases page one is only loaded once who-am-i succeeds. The launching intent must carry an
        // action, or the equals call throws.
        if (this.getIntent().getAction().equals(BUSINESS_ACCOUNT)) {
            Log.e(TAG, "Getting whoIsThis data");
            apiEndPoints = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
            if (apiEndPoints.contains("dev02.")) {
                apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (apiEndPoints.contains("api-qa.")) {
                apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (apiEndPoints.contains("api.")) {
                apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (apiEndPoints.contains("int01.")) {
                apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
            }
            url = apiEndPoints + context.getResources().getString(R.string.url_phoenix_whoisthis_query);
            mask_text.setText("Refresh data...");
            loading_Mask.setVisibility(View.VISIBLE);
            new GetWhoIsThis(thisActivity).execute(url, profileAccount.getCustomerid());
        } else {
            apiEndPoints = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
            if (apiEndPoints.contains("dev02.")) {
                apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (apiEndPoints.contains("api-qa.")) {
                apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (apiEndPoints.contains("api.")) {
                apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (apiEndPoints.contains("int01.")) {
                apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
            }
            url = apiEndPoints + getResources().getString(R.string.url_phoenix_whoami_get);
            mask_text.setText("Refresh data...");
            loading_Mask.setVisibility(View.VISIBLE);
            new GetWhoAmI(thisActivity).execute(url);
        }
        // The short customer name is used when the full name is null or empty.
        entityLogo.setImageURL(thisActivity, profileAccount.getImage().getImageId(), profileAccount.getImage().isFace(), true, null);
        entityName.setText((profileAccount.getCustomerFullName() == null || profileAccount.getCustomerFullName().isEmpty()) ? profileAccount.getCustomerName() : profileAccount.getCustomerFullName());
    }

    /**
     * Pops the back stack down to the entry named by the fragment's class name and leaves that
     * fragment on top, because flag 0 keeps the named entry. This depends on loadFragment naming
     * each entry after the class. If no entry has that name nothing is popped. The fragment must
     * not be null.
     */
    public static void backToFragment(Fragment fragment) {
        FragmentManager fm = thisActivity.getSupportFragmentManager();
        fm.popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    /**
     * Shows one dot per page that applies and highlights the one at position. It starts from four
     * pages, subtracts one when the action is not BUSINESS_ACCOUNT and the card method is not
     * METRO, and subtracts one more when the delivery option is empty or the card method is NONE.
     * For example, a non-business action with method NONE gives 2 dots, and position 1 highlights
     * the second. All dots are hidden first, so a position at or past the count leaves none
     * visible.
     */
    static void updateIndicators(int position) {
        for (ImageView iv : topIndicators) {
            iv.setVisibility(View.GONE);
        }
        int numberOfPages = topIndicators.length;

        if (!thisActivity.getIntent().getAction().equals(BUSINESS_ACCOUNT)) {
            if (cardObject != null && !cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.METRO)) {
                numberOfPages--;
            }
        }

        // The cardObject null test above does not cover this line, so cardObject and its delivery
        // method must be set by the time this runs. An empty or null delivery option counts the
        // same as method NONE.
        if (TextUtils.isEmpty(request.getCardDeliveryOption()) || cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
            numberOfPages--;
        }

        if (position >= numberOfPages) {
            return;
        }

        for (int y = 0; y < numberOfPages; y++) {
            topIndicators[y].setVisibility(View.VISIBLE);
        }

        // Only visible dots get a background, so hidden ones keep whatever they showed before.
        for (int y = 0; y < topIndicators.length; y++) {
            if (topIndicators[y].getVisibility() == View.VISIBLE) {
                topIndicators[y].setBackgroundResource(y == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
            }
        }
    }

    /**
     * Stores the current time in the lastUserActivity fields of AccountsActivity and
     * LocationService on every touch, key or trackball event this activity receives.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Replaces the content frame and records the step on the back stack under the fragment's class
     * name, which backToFragment later pops to by name. A null fragment is ignored. commit is
     * asynchronous, so the new fragment's views do not exist yet when this returns.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the card_option preference. The same key is also cleared on every add-account
        // outcome.
        AddCheckAccountActivity.sharedPreferences.edit().remove("card_option").apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Steps back one page. It reads currentFragment, sets it to the earlier layout, puts that id
     * into dataToLoad, pops the back stack to the earlier fragment and moves page and the dots
     * back. Views are looked up fresh each time because the page fragments replace one another.
     */
    @Override
    public void onBackPressed() {
        EditText account_name_edit;
        LinearLayout tsnc_hider;
        TextView account_name_text;
        TextView account_balance_text;

        tsnc_hider = findViewById(R.id.tsnc_hider);
        account_name_edit = findViewById(R.id._inputText);
        account_name_text = findViewById(R.id.account_name);
        account_balance_text = findViewById(R.id.account_balance);
        // Resets the page-one summary first: the name input shows again and the name and balance
        // labels are emptied, whatever page is shown.
        account_name_edit.setVisibility(View.VISIBLE);
        account_name_text.setText("");
        account_balance_text.setText("");
        submitButton.setText("Next");
        submitButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
        switch (currentFragment) {
            // On page one, back closes the activity and clears the pictures held on the
            // application object.
            case R.layout.fragment_addcheck_page_1: {
                finish();
                state.setCardPicture(null);
                state.setAccountPicture(null);
                break;
            }
            // Back to page one. Name editing is turned on again, since page-one submit disabled
            // it. The terms area is collapsed to zero height so it takes no space on that page.
            case R.layout.fragment_addcheck_page_2: {
                page--;
                updateIndicators(page);
                currentFragment = R.layout.fragment_addcheck_page_1;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_1);
                backToFragment(mAddCheckAccountFragment1);

                account_name_edit = findViewById(R.id._inputText);
                account_name_text = findViewById(R.id.account_name);
                account_balance_text = findViewById(R.id.account_balance);
                account_name_edit.setVisibility(View.VISIBLE);
                account_name_text.setText("");
                account_balance_text.setText("");
                accountName.setEnabled(true);
                accountName.requestFocus();

                tsnc_hider.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = tsnc_hider.getLayoutParams();
                params.height = 0;
                tsnc_hider.setLayoutParams(params);

                submitButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
                break;
            }
            // Page three always goes back to page two, with Next restored and the terms area
            // collapsed.
            case R.layout.fragment_addcheck_page_3: {
                currentFragment = R.layout.fragment_addcheck_page_2;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_2);
                backToFragment(mAddCheckAccountFragment2);
                page--;
                updateIndicators(page);
                submitButton.setText("Next");
                tsnc_hider.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = tsnc_hider.getLayoutParams();
                params.height = 0;
                tsnc_hider.setLayoutParams(params);
                submitButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
                break;
            }
            // From the authoriser page, back returns to page three when the card method is not
            // NONE, otherwise to page two.
            case R.layout.fragment_addcheck_page_3_business: {
                page--;
                updateIndicators(page);
                submitButton.setText("Next");
                tsnc_hider.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = tsnc_hider.getLayoutParams();
                params.height = 0;
                tsnc_hider.setLayoutParams(params);

                if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
                    currentFragment = R.layout.fragment_addcheck_page_3;
                    dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_3);
                    backToFragment(mAddCheckAccountFragment3);
                } else {
                    currentFragment = R.layout.fragment_addcheck_page_2;
                    dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_2);
                    backToFragment(mAddCheckAccountFragment2);
                }
                submitButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
                break;
            }
            // Covers page four and any other layout. Once a result is shown the button reads
            // Finish, and back closes both this activity and AddAccountActivity. Otherwise the
            // route back depends on the action and on whether a card is ordered, and the button is
            // enabled again because arriving on page four disabled it.
            default: {
                if (submitButton.getText().equals("Finish")) {
                    finish();
                    state.setCardPicture(null);
                    state.setAccountPicture(null);
                    AddAccountActivity.thisActivity.finish();
                } else {
                    page--;
                    updateIndicators(page);
                    tsnc_hider.setVisibility(View.GONE);
                    submitButton.setText("Next");
                    // When the action equals PERSONAL_ACCOUNT the step back goes to the authoriser
                    // page. Otherwise it goes to page three if a card is ordered, else to page
                    // two.
                    if (this.getIntent().getAction().equals(PERSONAL_ACCOUNT)) {
                        currentFragment = R.layout.fragment_addcheck_page_3_business;
                        dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_3_business);
                        backToFragment(mAddCheckAccountBusinessFragment3);
                    } else {
                        if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
                            currentFragment = R.layout.fragment_addcheck_page_3;
                            dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_3);
                            backToFragment(mAddCheckAccountFragment3);
                        } else {
                            currentFragment = R.layout.fragment_addcheck_page_2;
                            dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_2);
                            backToFragment(mAddCheckAccountFragment2);
                        }
                    }
                    tsnc_hider.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams params = tsnc_hider.getLayoutParams();
                    params.height = 0;
                    tsnc_hider.setLayoutParams(params);
                    submitButton.setEnabled(true);
                }
                submitButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
            }
            break;
        }
    }

    /**
     * Both the app's own home id and the platform's home id go to onBackPressed, so the toolbar
     * arrow follows the same page logic as the back key. Returning false still reports the item as
     * not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home || item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Moves forward one page when the submit button is pressed. The branches are tested in order,
     * each needing the current layout, sometimes the card method and the intent action, and a
     * passing validate; the first match wins. When validate fails, no branch acts and the press
     * only leaves the error marks that validate set.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit_btn) {
            // This log call already runs validate, so any error marks, shaking or vibration it
            // causes happen before the branches below call it again.
            Log.e(TAG, "VALIDATE: " + validate(currentFragment));
            // Fields are looked up again on each press, since the page shown can change between
            // presses.
            accountName = findViewById(R.id._inputText);
            transferAmount = findViewById(R.id.input_transfer_amount);
            transferFromAccount = findViewById(R.id.from_account);

            LinearLayout tsnc_hider = findViewById(R.id.tsnc_hider);

            // Page one stores the name, locks the name field, shows name and amount in the summary
            // row, then records source account and amount. The amount label uses en-ZA currency
            // format rounded down to whole units, so 1499.99 shows as 1499 with the locale's
            // symbol and grouping.
            if (currentFragment == R.layout.fragment_addcheck_page_1 && validate(R.layout.fragment_addcheck_page_1)) {
                Log.i(TAG, "Add frag 1");
                request.setName(accountName.getText().toString());
                accountName.setEnabled(false);

                TextView accountNameText = findViewById(R.id._inputText);
                TextView name = findViewById(R.id.account_name);
                TextView balance = findViewById(R.id.account_balance);
                NumberFormat numberFormat = NumberFormat.getCurrencyInstance(new Locale("EN", "ZA"));
                numberFormat.setRoundingMode(RoundingMode.FLOOR);
                numberFormat.setMinimumFractionDigits(0);
                numberFormat.setMaximumFractionDigits(0);
                numberFormat.setMinimumIntegerDigits(1);

                accountNameText.setVisibility(View.GONE);
                name.setText(accountName.getText().toString());
                balance.setText(numberFormat.format(Double.parseDouble(transferAmount.getText().toString())));
                // The Please select placeholder leaves the source id unchanged. validate may
                // already have set it to a primary check account when both the minimum and the
                // amount are zero.
                if (!((ProfileAccount) transferFromAccount.getSelectedItem()).getName().equalsIgnoreCase("Please select")) {
                    request.setTransferFromAccountId(((ProfileAccount) transferFromAccount.getSelectedItem()).getAccountid());
                }
                // validate has already parsed the same text successfully, so this parse succeeds.
                // For example, "250.5" becomes 250.5.
                request.setTransferAmount(BigDecimal.valueOf(Double.valueOf(transferAmount.getText().toString())));
                model.select(request);

                // currentFragment and the layout id in dataToLoad are set before the fragment is
                // created from dataToLoad, so the new page reads its own id.
                currentFragment = R.layout.fragment_addcheck_page_2;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_2);
                mAddCheckAccountFragment2 = AddCheckAccountFragment2.create(dataToLoad);
                submitButton.setText("Next");
                Log.d(TAG, "Loading next frag on 537");
                loadFragment(mAddCheckAccountFragment2);
                page++;
                updateIndicators(page);
            } else if (currentFragment == R.layout.fragment_addcheck_page_2 && !cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE) && validate(currentFragment)) {

                TextView cardLine1 = findViewById(R.id.card_line1_edit);
                if (cardLine1.getText().toString().isEmpty()) {
                    cardLine1.setError("Compulsory input");
                    cardLine1.requestFocus();
                } else {
                    // matches() needs the whole text to fit the class, so "FLAT 4B" passes and
                    // "Flat 4b" fails on the lower-case letters.
                    Pattern cardLine1Pattern = Pattern.compile("[A-Z0-9&\\-\\/. ]+");
                    Matcher cardLine1Matcher = cardLine1Pattern.matcher(cardLine1.getText().toString());

                    if (!cardLine1Matcher.matches()) {
                        // The snackbar is moved to the top with small margins. The cast to
                        // FrameLayout params holds only while the snackbar's parent lays it out as
                        // a FrameLayout.
                        Snackbar snackbar = Snackbar.make(cardLine1, String.format(getResources().getString(R.string.card_invalid_characters), "1"), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        snackbar.getView().setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                        snackbar.show();
                        cardLine1.requestFocus();
                    } else {
                        TextView cardLine2 = findViewById(R.id.card_line2_edit);
                        if (!cardLine2.getText().toString().isEmpty()) {
                            Pattern cardLine2Pattern = Pattern.compile("[A-Z0-9&\\-\\/. ]+");
                            Matcher cardLine2Matcher = cardLine2Pattern.matcher(cardLine2.getText().toString());

                            if (!cardLine2Matcher.matches()) {
                                Snackbar snackbar = Snackbar.make(cardLine1, String.format(getResources().getString(R.string.card_invalid_characters), "2"), Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                                params.gravity = Gravity.TOP;
                                params.setMargins(10, 10, 10, 0);
                                snackbar.getView().setLayoutParams(params);
                                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                                snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                                snackbar.show();
                                cardLine2.requestFocus();
                            } else {
                                Log.e(TAG, "Validate on 675!!!");
                                // The staff list is made non-null before the model is updated,
                                // because AddAccount loops over it when it builds the request.
                                if (request.getStaffList() == null) {
                                    request.setStaffList(new ArrayList<>());
                                }

                                model.select(request);
                                currentFragment = R.layout.fragment_addcheck_page_3;
                                dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_3);
                                mAddCheckAccountFragment3 = AddCheckAccountFragment3.create(dataToLoad);
                                submitButton.setText("Next");
                                loadFragment(mAddCheckAccountFragment3);
                                page++;
                                updateIndicators(page);
                            }
                        } else { // If Line 2 is empty
                            Log.e(TAG, "Validate on 686!!!");
                            if (request.getStaffList() == null) {
                                request.setStaffList(new ArrayList<>());
                            }

                            model.select(request);
                            currentFragment = R.layout.fragment_addcheck_page_3;
                            dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_3);
                            mAddCheckAccountFragment3 = AddCheckAccountFragment3.create(dataToLoad);
                            submitButton.setText("Next");
                            loadFragment(mAddCheckAccountFragment3);
                            page++;
                            updateIndicators(page);
                        }
                    }
                }
            } else if (currentFragment == R.layout.fragment_addcheck_page_2 && cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE) && !this.getIntent().getAction().equals(BUSINESS_ACCOUNT) && validate(currentFragment)) {
                if (request.getStaffList() == null) {
                    request.setStaffList(new ArrayList<>());
                }

                model.select(request);
                currentFragment = R.layout.fragment_addcheck_page_4;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_4);
                submitButton.setText("Confirm");
                submitButton.setEnabled(false);
                mAddCheckAccountFragment4 = AddCheckAccountFragment4.create(dataToLoad);
                loadFragment(mAddCheckAccountFragment4);
                page++;
                updateIndicators(page);
            } else if ((currentFragment == R.layout.fragment_addcheck_page_2 || (currentFragment == R.layout.fragment_addcheck_page_3 && this.getIntent().getAction().equals(BUSINESS_ACCOUNT))) && validate(currentFragment)) {
                Log.e(TAG, "Inside after validate 714");

                if (request.getStaffList() == null) {
                    request.setStaffList(new ArrayList<>());
                }
                model.select(request);
                currentFragment = R.layout.fragment_addcheck_page_3_business;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_3_business);
                submitButton.setText("Next");
                submitButton.setEnabled(true);
                mAddCheckAccountBusinessFragment3 = AddCheckAccountFragment3Business.create(dataToLoad);
                loadFragment(mAddCheckAccountBusinessFragment3);
                page++;
                updateIndicators(page);
            } else if (currentFragment == R.layout.fragment_addcheck_page_3 && !this.getIntent().getAction().equals(BUSINESS_ACCOUNT) && validate(currentFragment)) {
                cardPin = findViewById(R.id.cardPin);
                deliverySearch = findViewById(R.id.search_delivery_address);
                deliveryAddress1 = findViewById(R.id.selected_delivery_address_1);
                deliveryAddress2 = findViewById(R.id.selected_delivery_address_2);
                deliveryAddress3 = findViewById(R.id.selected_delivery_address_3);
                deliveryAddress4 = findViewById(R.id.selected_delivery_address_4);
                if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
                    // validate has already required a PIN of at least five characters that matches
                    // its confirmation. parseInt keeps only the numeric value, so a PIN of 01234
                    // is stored as 1234.
                    request.setCardPin(Integer.parseInt(cardPin.getPin()));
                    request.setCardDeliverySearch(deliverySearch.getText().toString());
                    request.setDelComplex(deliveryAddress1.getText().toString());
                    request.setDelStreet(deliveryAddress2.getText().toString());
                    request.setDelSuburb(deliveryAddress3.getText().toString());
                    // An empty fourth address line leaves the code and province already in the
                    // request unchanged.
                    if (!TextUtils.isEmpty(deliveryAddress4.getText())) {
                        // The last address line holds "code, province"
                        if (deliveryAddress4.getText().toString().contains(",")) {
                            // For example, "2001, Gauteng" gives code 2001 and province Gauteng.
                            // With more than one comma, only the first two parts are used.
                            String[] codeAndProvince = deliveryAddress4.getText().toString().split(",");
                            request.setDelCode(codeAndProvince[0].trim());
                            request.setDelProvince(codeAndProvince[1].trim());
                        } else {
                            request.setDelCode(deliveryAddress4.getText().toString());
                            request.setDelProvince("");
                        }
                    }
                } else {
                    request.setCardPin(0);
                    request.setCardDeliverySearch("");
                    request.setDelComplex("");
                    request.setDelStreet("");
                    request.setDelSuburb("");
                    request.setDelCode("");
                    request.setDelProvince("");
                }
                if (request.getStaffList() == null) {
                    request.setStaffList(new ArrayList<>());
                }

                model.select(request);
                currentFragment = R.layout.fragment_addcheck_page_4;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_4);
                submitButton.setText("Confirm");
                submitButton.setEnabled(false);
                mAddCheckAccountFragment4 = AddCheckAccountFragment4.create(dataToLoad);
                loadFragment(mAddCheckAccountFragment4);
                page++;
                updateIndicators(page);
                Log.e(TAG, "TnC supposed to be visible");
                // Setting the height back to wrap content is what shows the terms area again,
                // since back steps collapse it to zero height.
                tsnc_hider.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = tsnc_hider.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tsnc_hider.setLayoutParams(params);
                tsnc_hider.requestLayout();
            } else if ((currentFragment == R.layout.fragment_addcheck_page_3 || currentFragment == R.layout.fragment_addcheck_page_3_business) && validate(currentFragment)) {
                model.select(request);
                currentFragment = R.layout.fragment_addcheck_page_4;
                dataToLoad.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addcheck_page_4);
                submitButton.setText("Confirm");
                submitButton.setEnabled(false);
                mAddCheckAccountFragment4 = AddCheckAccountFragment4.create(dataToLoad);
                loadFragment(mAddCheckAccountFragment4);
                page++;
                updateIndicators(page);
                Log.e(TAG, "TnC supposed to be visible");
                tsnc_hider.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = tsnc_hider.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tsnc_hider.setLayoutParams(params);
                tsnc_hider.requestLayout();
            } else if (currentFragment == R.layout.fragment_addcheck_page_4) {
                if (submitButton.getText().equals("Confirm") && submitButton.isEnabled()) {
                    // Disabled before the call so a second tap cannot send a second request;
                    // AddAccount, or AddCard when a card is ordered, enables it again when done.
                    submitButton.setEnabled(false);
                    loading_Mask.setVisibility(View.VISIBLE);

                    // This copy of the URL mapping compares the host hints case-sensitively.
                    String apiEndPoints = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                    if (apiEndPoints.contains("dev02.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (apiEndPoints.contains("api-qa.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (apiEndPoints.contains("api.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (apiEndPoints.contains("int01.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    }

                    String url = apiEndPoints + getResources().getString(R.string.url_add_account);

                    // AddAccount reads the static request, and later AddCard reads cardObject, on
                    // a background thread. Neither should change until those tasks have returned.
                    new AddAccount(thisActivity).execute(url);
                } else if (submitButton.getText().equals("Finish")) {
                    loading_Mask.setVisibility(View.GONE);
                    state.setCardPicture(null);
                    state.setAccountPicture(null);
                    finish();
                    AddAccountActivity.thisActivity.finish();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static setters for locations chosen on the pages. The values are kept only in this class's
     * static fields.
     */
    public static void setRegLocation(LatLng placeLocation) {
        registrationLocation = placeLocation;
    }

    public static void setPhysLocation(LatLng placeLocation) {
        physicalLocation = placeLocation;
    }

    public static void setCDelLocation(LatLng placeLocation) {
        cardDeliveryLocation = placeLocation;
    }

    private static LatLng registrationLocation;

    /**
     * Passes the AddOwnerInterface callback to the fragment for the page shown, either page one or
     * the authoriser page. On any other page the intent is ignored.
     */
    @Override
    public void addButtonClicked(Intent data) {
        if (currentFragment == R.layout.fragment_addcheck_page_1) {
            mAddCheckAccountFragment1.addButtonClicked(data);
        } else if (currentFragment == R.layout.fragment_addcheck_page_3_business) {
            mAddCheckAccountBusinessFragment3.addButtonClicked(data);
        }
    }

    /**
     * Checks the page whose layout id is given and returns false at the first problem, after
     * marking the faulty view with an error, focus, shaking or vibration. Layouts without a case
     * pass. It can also write the request, as page one does when it picks a default source
     * account.
     */
    private boolean validate(int fragment) {
        Log.w(TAG, "VALIDATING!!!");
        AccountSelectAdapter accountAdapter;

        transferAmount = findViewById(R.id.input_transfer_amount);
        Spinner tsp = findViewById(R.id.from_account);
        TextView transfer_heading = findViewById(R.id.transfer_header);
        InputMethodManager imm;

        switch (fragment) {
            // Page 1 needs a name, an amount at or above the minimum for the customer type, a
            // source account that is not the placeholder, and a source balance that covers the
            // amount. Amount text that does not parse as a number is refused.
            case R.layout.fragment_addcheck_page_1:
                if (accountName.getText().length() == 0) {
                    accountName.setError("Required field!");
                    accountName.requestFocus();
                    return false;
                } else {
                    BigDecimal minTx = BigDecimal.ZERO;
                    // The name totalFees holds the minimum transfer for the customer type, not a
                    // sum of fees.
                    BigDecimal totalFees = profileAccount.getCustomerTypeType().equals(CustomerType.MINOR) || profileAccount.getCustomerTypeType().equals(CustomerType.INDIVIDUAL) ? personalCheckMin : businessCheckMin;
                    try {
                        minTx = BigDecimal.valueOf(Double.parseDouble(transferAmount.getText().toString()));
                    } catch (NumberFormatException e) {
                        transferAmount.setError("Required field!");
                        transferAmount.requestFocus();
                        return false;
                    }

                    Log.i("TRANSFER", "MinTx " + minTx);
                    Log.i("TRANSFER", "TotalFees " + totalFees);
                    Log.i("TRANSFER_COMPARE", "CompareTo: " + totalFees.compareTo(minTx));

                    // For example, with a minimum of 100 and an amount of 99.99, compareTo gives 1
                    // and the amount is refused. An amount of exactly 100 passes, because
                    // compareTo ignores scale, so 100 and 100.0 are equal here.
                    if (totalFees.compareTo(minTx) > 0) {
                        transferAmount.setError("Amount less than minimum required!");
                        transferAmount.requestFocus();
                        return false;
                    } else if (totalFees.equals(BigDecimal.valueOf(0.0)) && minTx.equals(BigDecimal.valueOf(0.0)) && ((ProfileAccount) tsp.getSelectedItem()).getName().equalsIgnoreCase("Please select")) {
                        accountAdapter = (AccountSelectAdapter) tsp.getAdapter();
                        for (int x = 1; x < accountAdapter.getCount(); x++) {
                            if (accountAdapter.getItem(x).isPrimaryAccount() && accountAdapter.getItem(x).getAccounttype() == AccountType.CHECK.ordinal()) {
                                request.setTransferFromAccountId(accountAdapter.getItem(x).getAccountid());
                                break;
                            }
                        }
                        return true;
                    } else if (((ProfileAccount) tsp.getSelectedItem()).getName().equalsIgnoreCase("Please select")) {
                        TextView txt = ((TextView) tsp.getSelectedView().findViewById(R.id.accountName));
                        txt.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                        txt.setPadding(10, 5, 50, 5);
                        txt.setFocusable(true);
                        txt.setFocusableInTouchMode(true);
                        txt.setError("Please select valid account");
                        Animation shake = AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake);
                        tsp.startAnimation(shake); // starts animation

                        // VibratorManager exists from API 31 and VibrationEffect from API 26, so
                        // each device takes the newest call it has. Older devices fall back to the
                        // duration-only vibrate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            VibratorManager v = (VibratorManager) this.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                            v.getDefaultVibrator().vibrate(VibrationEffect.createOneShot(400, 255));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(VibrationEffect.createOneShot(400, 255));
                        } else {
                            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(400);
                        }
                        scrollView.fullScroll(View.FOCUS_DOWN);
                        imm = (InputMethodManager) this.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((TextView) tsp.getSelectedView().findViewById(R.id.accountName)).getWindowToken(), 0);
                        ((TextView) tsp.getSelectedView().findViewById(R.id.accountName)).setFocusable(true);
                        ((TextView) tsp.getSelectedView().findViewById(R.id.accountName)).requestFocus();
                        return false;
                    } else if ((((ProfileAccount) tsp.getSelectedItem()).getDisplayBalance().compareTo(minTx) < 0)) {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                        transferAmount.setError("Insufficient funds in selected account");
                        transferAmount.requestFocus();
                        return false;
                    } else {
                        return true;
                    }
                }
            // Page two checks the card lines only when the delivery option differs from NONE's
            // text, ignoring case. The option must not be null here; who-am-i sets it to NONE's
            // text before page one loads.
            case R.layout.fragment_addcheck_page_2:
                Log.w(TAG, request.getCardDeliveryOption());
                if (!request.getCardDeliveryOption().equalsIgnoreCase(CardDeliveryMethod.NONE.getText())) {
                    Log.e(TAG, "Suppose to be checking cardLine1");
                    AutoCompleteTextView line1 = findViewById(R.id.card_line1_edit);
                    AutoCompleteTextView line2 = findViewById(R.id.card_line2_edit);
                    if (line1.getText().toString().isEmpty()) {
                        line1.setError("Required");
                        line1.requestFocus();
                        return false;
                    }

                    Pattern cardLineCheckPattern = Pattern.compile("[A-Z0-9&\\-\\/. ]+");
                    Matcher cardLine1CheckMatcher = cardLineCheckPattern.matcher(line1.getText().toString());
                    Matcher cardLine2CheckMatcher;
                    // Each matches() call checks the whole text again, so the log and the test
                    // below get the same result. groupCount is 0 because the pattern has no
                    // capturing groups.
                    Log.e(TAG, "MATCHER matches " + cardLine1CheckMatcher.matches());
                    Log.e(TAG, "Matcher groups " + cardLine1CheckMatcher.groupCount());
                    if (!cardLine1CheckMatcher.matches()) {
                        Toast.makeText(thisActivity, "Your selection has some invalid characters. Please manually correct", Toast.LENGTH_LONG).show();
                        line1.requestFocus();
                        return false;
                    } else if (!line2.getText().toString().isEmpty()) {
                        cardLine2CheckMatcher = cardLineCheckPattern.matcher(line2.getText().toString());
                        Log.e(TAG, "MATCHER matches " + cardLine2CheckMatcher.matches());
                        Log.e(TAG, "Matcher groups " + cardLine2CheckMatcher.groupCount());

                        if (!cardLine2CheckMatcher.matches()) {
                            Toast.makeText(thisActivity, "Your selection has some invalid characters. Please manually correct", Toast.LENGTH_LONG).show();
                            line2.requestFocus();
                            return false;
                        }
                    }
                }
                return true;
            // For each authoriser whose position text contains a or b, in any case, the amount for
            // that level is required. When both amounts are filled, level A must be strictly
            // greater than level B, so A 5000 with B 5000 is refused. The authoriser list must not
            // be null, and with no authorisers the page passes.
            case R.layout.fragment_addcheck_page_3_business:
                Log.e(TAG, "Inside validate of fragment_addcheck_page3_business!!");
                EditText levelA_input = findViewById(R.id.levelA_intput);
                EditText levelB_input = findViewById(R.id.levelB_intput);
                if (!request.getAuthorisers().isEmpty()) {
                    for (TypeOfAuthoriser auth : request.getAuthorisers()) {
                        if (auth.getPosition().toLowerCase().contains("a") && levelA_input.getText().length() == 0) {
                            levelA_input.setError("Valid amount for auth level required");
                            levelA_input.requestFocus();
                            return false;
                        } else if (auth.getPosition().toLowerCase().contains("b") && levelB_input.getText().length() == 0) {
                            levelB_input.setError("Valid amount for auth level required");
                            levelB_input.requestFocus();
                            return false;
                        }
                    }

                    if (levelA_input.getText().length() > 0 && levelB_input.getText().length() > 0 && Double.parseDouble(levelA_input.getText().toString()) <= Double.parseDouble(levelB_input.getText().toString())) {
                        levelA_input.setError("Amount must be greater than level B amount. Please correct");
                        levelA_input.requestFocus();
                        return false;
                    }
                }
                return true;
            // A PICKUP card first needs a collection point code. Every method except NONE then
            // needs street, suburb, province and code in the card's address, and both PIN fields
            // need at least five characters and must be equal. With NONE the page passes.
            case R.layout.fragment_addcheck_page_3:
                Log.w(TAG, "IFZERO");

                Spinner cardDeliverySpinner = findViewById(R.id.cardDeliveryOption);
                if (cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP) && TextUtils.isEmpty(cardObject.getDeliveryAddress().getPargoPointCode())) {
                    Log.w(TAG, "IFONE");
                    TextView textView = cardDeliverySpinner.findViewById(android.R.id.text1);
                    textView.setError("No collection point selected. Please correct");
                    cardDeliverySpinner.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    vibrate();
                    return false;
                } else if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE) && (TextUtils.isEmpty(cardObject.getDeliveryAddress().getStreet()) || TextUtils.isEmpty(cardObject.getDeliveryAddress().getSuburb()) || TextUtils.isEmpty(cardObject.getDeliveryAddress().getProvince()) || TextUtils.isEmpty(cardObject.getDeliveryAddress().getCode()))) {
                    Log.w(TAG, "IFTOO");

                    // The error always goes on the second address field, the one copied to the
                    // street, whichever part of the address is missing.
                    TextInputEditText deliveryAddress1 = findViewById(R.id.selected_delivery_address_2);
                    deliveryAddress1.setError("Not completely captured. Please correct");
                    deliveryAddress1.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    deliveryAddress1.requestFocus();
                    vibrate();
                    return false;
                }
                cardPin = findViewById(R.id.cardPin);
                cardPinConfirm = findViewById(R.id.cardPinConfirm);
                // For example, 12345 with confirmation 12345 passes, while 1234, or 12345 with
                // 12354, fails and marks both PIN views.
                if (!cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE) && (cardPin.getPin().length() < 5 || cardPinConfirm.getPin().length() < 5 || !cardPin.getPin().equals(cardPinConfirm.getPin()))) {
                    cardPin.setErrorEnabled(true);
                    cardPin.setError("Invalid. Please correct.");
                    cardPinConfirm.setErrorEnabled(true);

                    cardPin.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    cardPinConfirm.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    vibrate();
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * One 400 ms buzz at amplitude 255, using the newest vibration API the device offers.
     */
    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager v = (VibratorManager) this.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            v.getDefaultVibrator().vibrate(VibrationEffect.createOneShot(400, 255));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VibrationEffect.createOneShot(400, 255));
        } else {
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(400);
        }
    }

    /**
     * Reads a whole file into a byte array and closes it on every path. A Java array length is an
     * int, so the cast check refuses files of 2 GB or more; for example, 3,000,000,000 bytes casts
     * to a negative int that differs from the long. Any failure, including that size error,
     * reaches the caller wrapped in an IOException.
     */
    private byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            f.close();
        }
    }

    /**
     * Shared with AddAccountActivity and sorted in onCreate.
     */
    static List<String> relationshipBankerRoles;

    private boolean validateButton() {
        return true;
    }

    /**
     * Posts the add-card query and keeps the delivery fees it returns. startInBackground returns
     * the raw body, or a serialised error response when the status is not 200 or anything throws,
     * so onPostExecute always parses JSON of the same shape.
     */
    private class PreAddCardQuery extends BackgroundTask {
        private String urlStr;
        private AddCardQueryRequest req;
        private AddCardQueryResponse response = new AddCardQueryResponse();

        PreAddCardQuery(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object[] params) {
            urlStr = params[0].toString();
            req = (AddCardQueryRequest) params[1];
            String json = GsonHelper.customGson.toJson(req);
            // The body is the trimmed JSON in UTF-8, and its byte length, not its character count,
            // goes into Content-Length.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringBuilder connectionResponse = new StringBuilder();
            try {
                baos.write(json.trim().getBytes(StandardCharsets.UTF_8));
                int postDataLength = baos.toByteArray().length;

                HttpURLConnection connection = (HttpURLConnection) new URL(params[0].toString()).openConnection();
                Log.i(TAG, "Connecting to: " + params[0].toString());
                Log.i(TAG, "Submitting   : " + json);

                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // gzip is accepted in the request, but only a gzip Content-Encoding is unpacked
                // below; any other encoding is read as plain text.
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Connect and read each time out after 15 seconds. A timeout throws and becomes an
                // IO_ERROR response in the catch below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                // The body is written before the response code is read, because reading the code
                // completes the request and no more output can be sent after it.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(baos.toByteArray());
                wr.flush();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader rawConnectionResponse;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        rawConnectionResponse = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        rawConnectionResponse = new InputStreamReader(connection.getInputStream());
                    }

                    // Reads one char at a time. The reader uses the platform default charset,
                    // which on Android is UTF-8.
                    int result;
                    while ((result = rawConnectionResponse.read()) != -1) {
                        char c = (char) result;
                        connectionResponse.append(c);
                    }
                    rawConnectionResponse.close();
                } else {
                    // A status other than 200 becomes a NETWORK_ERROR body carrying the status
                    // code and message, for example "[500] Internal Server Error".
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    connectionResponse = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (Exception e) {
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 2070, e.getLocalizedMessage()));
                connectionResponse = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return connectionResponse;
        }

        @Override
        protected void onPostExecute(Object result) {
            Gson customGson = GsonHelper.customGson;
            try {
                String str = result.toString();
                response = customGson.fromJson(str, AddCardQueryResponse.class);
                // Error codes arrive as integers and are compared with the enum's ordinal, so the
                // enum order must match the server's numbering. Only SUCCESS replaces
                // feeInformations; any other code keeps the old list and shows the code and
                // message in a centred snackbar.
                if (response != null && response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    feeInformations = response.getCardDeliveryFees();
                } else {
                    String errorMessage = String.format("An error occured. Reference : [%s] %s", response.getErrorCode(), response.getErrorCodeMessage());
                    Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbarText.setTextSize(15);
                    snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorMessage = String.format("An error occured. Reference : [%s] %s", 2102, e.getLocalizedMessage());
                Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackbarText.setTextSize(15);
                snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                snackbar.show();
            }
        }
    }

    /**
     * Fetches the who-is-this record for the customer id passed. On success it stores the record
     * in the request and starts GetOfficials, which leads to who-am-i and page one. On a failure
     * code it shows the error and hides the mask, and the chain stops.
     */
    private class GetWhoIsThis extends BackgroundTask {
        private String urlStr;
        private long customerId;
        private WhoIsThisResponse response = new WhoIsThisResponse();
        private WhoIsThisRequest witRequest;

        GetWhoIsThis(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object[] params) {
            Gson customGson = GsonHelper.customGson;
            urlStr = params[0].toString();
            // The customer id arrives as an Object and is parsed from its text, so a long value
            // passes through unchanged.
            customerId = Long.parseLong(params[1].toString());
            witRequest = new WhoIsThisRequest();
            witRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            witRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            witRequest.setWhoIsThisCustomerId(customerId);
            String stringRequest = customGson.toJson(witRequest);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringBuilder conn_response = new StringBuilder();
            try {
                baos.write(stringRequest.trim().getBytes(StandardCharsets.UTF_8));
                int postDataLength = baos.toByteArray().length;
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0].toString()).openConnection();
                Log.i(TAG, "Connecting to: " + params[0].toString());
                Log.i(TAG, "Submitting   : " + stringRequest);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(baos.toByteArray());
                wr.flush();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader isr;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        isr = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        isr = new InputStreamReader(connection.getInputStream());
                    }
                    int c;
                    while ((c = isr.read()) != -1) {
                        conn_response.append((char) c);
                    }
                    isr.close();
                } else {
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (Exception e) {
                response.setErrorCode(ErrorCode.NETWORK_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1710, e.getLocalizedMessage()));
                conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return conn_response;
        }

        @Override
        protected void onPostExecute(Object result) {
            Gson customGson = GsonHelper.customGson;
            try {
                String str = result.toString();
                Log.e(TAG, str);
                response = customGson.fromJson(str, WhoIsThisResponse.class);
                // The record is stored in the request before GetOfficials starts, so it is in
                // place for the later pages.
                if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    request.setWhoIsThisResponse(response);
                    new GetOfficials(AddCheckAccountActivity.thisActivity).execute();
                } else {
                    String errorMessage = String.format("An error occured. Reference : [%s] %s", response.getErrorCode(), response.getErrorCodeMessage());
                    Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbarText.setTextSize(15);
                    snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    snackbar.show();
                    loading_Mask.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorMessage = String.format("An error occured. Reference : [%s] %s", 1745, e.getLocalizedMessage());
                Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackbarText.setTextSize(15);
                snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                snackbar.show();
            }
        }
    }

    /**
     * Loads the logged-in user's data. When it succeeds, it resets the request for a new account
     * and loads page one. The request is built in the constructor from the user fields in
     * AccountsActivity, and only the URL comes in as a parameter.
     */
    private class GetWhoAmI extends BackgroundTask {
        private GenericUserRequest mRequest = new GenericUserRequest();
        private WhoAmIResponse response;
        private String url;

        GetWhoAmI(Context context) {
            super(context);
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            response = new WhoAmIResponse("", ErrorCode.NETWORK_ERROR);
        }

        @Override
        protected Object startInBackground(Object[] params) {
            Gson customGson = GsonHelper.customGson;
            url = params[0].toString();
            String stringRequest = customGson.toJson(mRequest);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringBuilder conn_response = new StringBuilder();
            try {
                baos.write(stringRequest.trim().getBytes(StandardCharsets.UTF_8));
                int postDataLength = baos.toByteArray().length;
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0].toString()).openConnection();
                Log.i(TAG, "Connecting to: " + params[0].toString());
                Log.i(TAG, "Submitting   : " + stringRequest);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(baos.toByteArray());
                wr.flush();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader isr;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        isr = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        isr = new InputStreamReader(connection.getInputStream());
                    }
                    int c;
                    while ((c = isr.read()) != -1) {
                        conn_response.append((char) c);
                    }
                    isr.close();
                } else {
                    // A fresh response is built here because the constructor's default is a
                    // NETWORK_ERROR with no message, and this one adds the status code and
                    // message.
                    response = new WhoAmIResponse("", ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (Exception e) {
                response = new WhoAmIResponse("", ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1974, e.getLocalizedMessage()));
                conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return conn_response;
        }

        @Override
        protected void onPostExecute(Object result) {
            Gson customGson = GsonHelper.customGson;
            try {
                String str = result.toString();
                Log.e(TAG, str);
                response = customGson.fromJson(str, WhoAmIResponse.class);
                if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    request.setWhoAmIResponse(response);
                    // Setting the delivery option to NONE's text means page two skips the
                    // card-line checks until a page changes the option. The user and customer ids
                    // are written again so the request matches the chosen profile account.
                    request.setCardDeliveryOption(CardDeliveryMethod.NONE.getText());
                    request.setUserId(AccountsActivity.loggedInUser.getUserID());
                    request.setCustomerId(profileAccount.getCustomerid());
                    model.select(request);

                    // dataToLoad is rebuilt, so any keys added to the old bundle are dropped.
                    // initData still refers to the same mainData.
                    dataToLoad = new Bundle();
                    dataToLoad.putBundle("initData", mainData);

                    updateIndicators(0);
                    // currentFragment is set before the layout id goes into dataToLoad and before
                    // page one is created, so the fragment reads its own id.
                    currentFragment = R.layout.fragment_addcheck_page_1;

                    dataToLoad.putInt(PARAM_CONTENT_VIEW, currentFragment);
                    mAddCheckAccountFragment1 = AddCheckAccountFragment1.create(dataToLoad);
                    loadFragment(mAddCheckAccountFragment1);
                    updateIndicators(0);
                } else {
                    String errorMessage = String.format("An error occured. Reference : [%s] %s", response.getErrorCode(), response.getErrorCodeMessage());
                    Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbarText.setTextSize(15);
                    snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorMessage = String.format("An error occured. Reference : [%s] %s", 1860, e.getLocalizedMessage());
                Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackbarText.setTextSize(15);
                snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                snackbar.show();
            } finally {
                // The mask is hidden on every outcome, including a parse failure caught above.
                loading_Mask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the add-account request from the static request and posts it. Most fields come from
     * the request. The card delivery option is NONE's text, the card method is NONE, the goal
     * amount is zero and the owner and authoriser lists are empty. onPostExecute shows the result
     * or, when the account succeeds and the card method is not NONE, starts AddCard with the new
     * account id.
     */
    private class AddAccount extends BackgroundTask {
        private String urlStr;
        private AddAccountRequest sRequest = new AddAccountRequest();
        private AddAccountResponse response = new AddAccountResponse();

        AddAccount(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object[] params) {
            urlStr = params[0].toString();
            Gson customGson = GsonHelper.customGson;
            sRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            sRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            sRequest.setCustomerId(request.getCustomerId());
            sRequest.setAccountType(request.getAccountType());
            sRequest.setCustomerType(request.getCustomerType());
            sRequest.setAccountPicture(request.getAccountPicture());
            sRequest.setAutoPay(request.isAutoPay());
            sRequest.setShowErrorOrCancelledTransactions(request.isShowErrorOrCancelledTransactions());
            sRequest.setName(request.getName());
            sRequest.setRegisteredComplex(request.getRegisteredComplex());
            sRequest.setRegisteredStreet(request.getRegisteredStreet());
            sRequest.setRegisteredSuburb(request.getRegisteredSuburb());
            sRequest.setRegisteredProvince(request.getRegisteredProvince());
            sRequest.setRegisteredCode(request.getRegisteredCode());
            sRequest.setRegisteredLatitude(request.getRegisteredLatitude());
            sRequest.setRegisteredLongitude(request.getRegisteredLongitude());
            sRequest.setRegisteredPropertyOwnership(request.getRegisteredPropertyOwnership());
            sRequest.setPhysicalComplex(request.getRegisteredComplex());
            sRequest.setPhysicalStreet(request.getRegisteredStreet());
            sRequest.setPhysicalSuburb(request.getPhysicalSuburb());
            sRequest.setPhysicalProvince(request.getPhysicalProvince());
            sRequest.setPhysicalCode(request.getPhysicalCode());
            sRequest.setPhysicalLatitude(request.getPhysicalLatitude());
            sRequest.setPhysicalLongitude(request.getPhysicalLongitude());
            sRequest.setPhysicalPropertyOwnership(request.getPhysicalPropertyOwnership());
            sRequest.setDelContactPhone(request.getDelContactPhone());
            sRequest.setCardDeliveryOption(CardDeliveryType.NONE.getText());

            sRequest.setOwnerRoles(new ArrayList<>());
            sRequest.setAddBusinessAuthorisers(new ArrayList<>());
            sRequest.setSupportStaffList(new ArrayList<>());
            // Each staff entry becomes an active support-staff item. The list must not be null;
            // onClick sets it to an empty list on the way to confirmation when it is still unset.
            for (TypeOfAccountStaffAndStatus staff : AddCheckAccountActivity.request.getStaffList()) {
                SupportStaff supp = new SupportStaff();
                supp.setActive(true);
                supp.setPhoneCountryCode(staff.getPhoneCountryCode());
                supp.setPhoneNumber(staff.getPhoneNumber());
                supp.setName(staff.getName());
                supp.setStaffType(staff.getStaffType());
                sRequest.getSupportStaffList().add(supp);
            }

            Log.w(TAG, GsonHelper.customGson.toJson(sRequest.getSupportStaffList()));

            sRequest.setTransferFromAccountId(request.getTransferFromAccountId());
            sRequest.setTransferAmount(request.getTransferAmount());
            // Zero passes through a double, so the goal amount is sent as 0.0.
            sRequest.setGoalAmount(BigDecimal.valueOf(BigDecimal.ZERO.doubleValue()));
            // The account request carries an empty card with method NONE. A card, if ordered, is
            // created by the separate AddCard call once the account exists.
            sRequest.setCard(new Card());
            sRequest.getCard().setCardDeliveryMethod(CardDeliveryMethod.NONE);
            String stringRequest = customGson.toJson(sRequest);
            Log.w(TAG, "Submitting Card Delivery option: " + sRequest.getCardDeliveryOption());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringBuilder conn_response = new StringBuilder();
            try {
                baos.write(stringRequest.trim().getBytes(StandardCharsets.UTF_8));
                int postDataLength = baos.toByteArray().length;
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0].toString()).openConnection();
                Log.i(TAG, "Connecting to: " + params[0].toString());
                Log.i(TAG, "Submitting   : " + stringRequest);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(baos.toByteArray());
                wr.flush();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader isr;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        isr = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        isr = new InputStreamReader(connection.getInputStream());
                    }
                    int c;
                    while ((c = isr.read()) != -1) {
                        conn_response.append((char) c);
                    }
                    isr.close();
                } else {
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (IOException e) {
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1084, e.getLocalizedMessage()));
                conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return conn_response;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Records whether AddCard took over. Only then does the finally block leave the mask
            // and the button for AddCard to reset.
            boolean cardStarted = false;
            try {
                String str = result.toString();
                Log.e(TAG, str);
                response = GsonHelper.customGson.fromJson(str, AddAccountResponse.class);
                AddAccountResponse accountResponse = GsonHelper.customGson.fromJson(str, AddAccountResponse.class);
                Typeface roboto = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                Typeface roboto_bold = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Bold.ttf");

                // The terms area is cleared and reused as the status panel: a bold Status header
                // followed by one message line.
                LinearLayout checkOut = thisActivity.findViewById(R.id.tsnc_hider);
                checkOut.removeAllViews();
                TextView textViewHeader = new TextView(thisActivity);
                ViewGroup.LayoutParams textViewHeaderLayoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                textViewHeader.setTextColor(colorHeaderText);
                textViewHeader.setTypeface(roboto_bold);
                textViewHeader.setTextSize(15);
                textViewHeader.setText("Status");

                ImageView toolbarIcon = (ImageView) thisActivity.findViewById(R.id.toolbarIcon);
                TextView toolbar_title = (TextView) thisActivity.findViewById(R.id.toolbar_title);
                toolbarIcon.setVisibility(View.VISIBLE);
                LinearLayout summaryLayout = new LinearLayout(thisActivity);
                summaryLayout.setOrientation(LinearLayout.VERTICAL);
                summaryLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));

                summaryLayout.addView(textViewHeader);
                TextView view = new TextView(thisActivity);

                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                view.setTextColor(colorTextTint);
                view.setTextSize(12);
                view.setTypeface(roboto);
                view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                // There are three outcomes. Success without a card shows the account details and a
                // QR code. Success with a card starts AddCard. Any other code shows the error
                // text. All three clear card_option.
                if (accountResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal() && cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
                    sharedPreferences.edit().remove("card_option").apply();
                    state.setAccountPicture(new byte[]{});

                    SpannableStringBuilder ssb = new SpannableStringBuilder("Account successfully added.  You can access this account from your canvas.");
                    view.setText(ssb);
                    toolbar_title.setText("Thank you");
                    toolbarIcon.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));

                    summaryLayout.addView(view);
                    checkOut.addView(summaryLayout);
                    checkOut.requestLayout();
                    checkOut.invalidate();

                    LinearLayout summary = thisActivity.findViewById(R.id.tsnc_hider);
                    summary.setVisibility(View.VISIBLE);
                    LinearLayout barcodeName = thisActivity.findViewById(R.id.barcode_name);
                    barcodeName.setVisibility(View.VISIBLE);
                    TextView accountType = thisActivity.findViewById(R.id.account_type);
                    TextView accountNumber = thisActivity.findViewById(R.id.account_number);
                    TextView backAccountNumber = thisActivity.findViewById(R.id.back_acc_number);
                    TextView accountBCBranch = thisActivity.findViewById(R.id.account_bc_branch);
                    TextView accountBranch = thisActivity.findViewById(R.id.account_branch);
                    TextView accountBCOpened = thisActivity.findViewById(R.id.account_bc_opened);
                    ImageView bcQRcode = thisActivity.findViewById(R.id.qrcode_bc_display);
                    ImageView qRcode = thisActivity.findViewById(R.id.qrcode_display);

                    accountNumber.setText(String.format("Account no: %s", accountResponse.getAccountId()));
                    accountNumber.setVisibility(View.VISIBLE);
                    backAccountNumber.setText(String.format("%s", accountResponse.getAccountId()));
                    backAccountNumber.setVisibility(View.VISIBLE);
                    // The fixed value 888000 is shown as the branch code on both the front and the
                    // back views.
                    accountBCBranch.setText(String.format("Branch code: %s", "888000"));
                    accountBCBranch.setVisibility(View.VISIBLE);
                    accountBranch.setText(String.format("%s", "888000"));
                    accountBranch.setVisibility(View.VISIBLE);
                    RelativeLayout barcodeLayout = thisActivity.findViewById(R.id.barcode_layout);
                    barcodeLayout.setVisibility(View.VISIBLE);
                    LinearLayout linearLayout = thisActivity.findViewById(R.id.account_detail);
                    ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    linearLayout.setLayoutParams(params);
                    Locale locale = Locale.getDefault();

                    // Dates use the en-ZA locale when the user's idd equals 27, otherwise the
                    // device default. The pattern comes from the date_transaction_format resource.
                    if (AccountsActivity.loggedInUser.getIdd() == 27) {
                        locale = new Locale("en", "ZA");
                    }
                    accountBCOpened.setText(String.format("opened on %s", new SimpleDateFormat(thisActivity.getResources().getString(R.string.date_transaction_format), locale).format(new Date())));

                    StringBuilder accountQR = new StringBuilder();

                    if (thisActivity.getIntent().getAction().equals(BUSINESS_ACCOUNT)) {
                        accountType.setText("Business Check Account");
                        accountQR.append("t:Business");
                    } else {
                        accountType.setText("Individual Check Account");
                        accountQR.append("t:Individual");
                    }
                    // The QR text joins the type, the account id and the name with semicolons. For
                    // example, account 1234 named Main for a non-business action gives
                    // t:Individual;a:1234;nMain.
                    accountQR.append(";").append("a:").append(accountResponse.getAccountId()).append(";").append("n").append(sRequest.getName());

                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        Map<EncodeHintType, Object> hints = new HashMap<>();
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                        // Encodes a 160 by 160 QR code at error correction level H, which can
                        // recover about 30 percent damage. The same bitmap goes into both QR
                        // views. An encoding failure is only printed and leaves the views empty.
                        BitMatrix bitMatrix = multiFormatWriter.encode(accountQR.toString(), BarcodeFormat.QR_CODE, 160, 160, hints);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        bcQRcode.setImageBitmap(bitmap);
                        bcQRcode.setScaleType(ImageView.ScaleType.FIT_XY);
                        qRcode.setImageBitmap(bitmap);
                        qRcode.setScaleType(ImageView.ScaleType.FIT_XY);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    // Finish makes the next press close both activities. The up arrow is hidden,
                    // so only Finish or the back key remain, and both close the flow.
                    submitButton.setText("Finish");
                    thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                    thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    loading_Mask.setVisibility(View.GONE);
                } else if (accountResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal() && !cardObject.getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
                    sharedPreferences.edit().remove("card_option").apply();
                    loading_Mask.setVisibility(View.VISIBLE);
                    String url = "";
                    String apiEndPoints = "";
                    if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                        apiEndPoints = sharedPreferences.getString("MAIN_URL", "");
                    } else {
                        apiEndPoints = context.getResources().getString(R.string.service_baseURL);
                    }
                    if (apiEndPoints.toLowerCase().contains("dev02.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (apiEndPoints.toLowerCase().contains("api-qa.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (apiEndPoints.toLowerCase().contains("api.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (apiEndPoints.toLowerCase().contains("int01.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    }
                    url = apiEndPoints + context.getResources().getString(R.string.url_card_new_card);
                    if (accountResponse.getAccountId() != null) {
                        new AddCard(AddCheckAccountActivity.thisActivity).execute(url, accountResponse.getAccountId());
                        cardStarted = true;
                    } else {
                        SpannableStringBuilder ssb1 = new SpannableStringBuilder("Card could not be created.\n");
                        ssb1.append(String.format("[%s] %s", accountResponse.getErrorCode(), accountResponse.getErrorCodeMessage()));
                        view.setText(ssb1);
                        toolbar_title.setText("Error");
                        toolbarIcon.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));

                        summaryLayout.addView(view);
                        checkOut.addView(summaryLayout);
                        checkOut.requestLayout();
                        checkOut.invalidate();

                        LinearLayout summary = thisActivity.findViewById(R.id.tsnc_hider);
                        summary.setVisibility(View.VISIBLE);

                        submitButton.setText("Finish");
                        thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                        thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        loading_Mask.setVisibility(View.GONE);
                    }
                } else {
                    sharedPreferences.edit().remove("card_option").apply();
                    SpannableStringBuilder ssb1 = new SpannableStringBuilder("Account could not be added.\n");
                    ssb1.append(String.format("[%s] %s", accountResponse.getErrorCode(), accountResponse.getErrorCodeMessage()));
                    view.setText(ssb1);
                    toolbar_title.setText("Error");
                    toolbarIcon.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));

                    summaryLayout.addView(view);
                    checkOut.addView(summaryLayout);
                    checkOut.requestLayout();
                    checkOut.invalidate();

                    LinearLayout summary = thisActivity.findViewById(R.id.tsnc_hider);
                    summary.setVisibility(View.VISIBLE);
                    submitButton.setText("Finish");
                    thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                    thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    loading_Mask.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A failure while showing the result is printed and recorded in response as
                // ADD_CARD_ERROR. Nothing more is shown, and the finally block still hides the
                // mask and enables the button.
                e.printStackTrace();
                sharedPreferences.edit().remove("card_option").apply();
                response = new AddAccountResponse();
                response.setErrorCode(ErrorCode.ADD_CARD_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1266, e.getLocalizedMessage()));
            } finally {
                // Runs on every outcome that does not hand over to AddCard and enables the button
                // that was disabled before the submit, so "Finish" can be pressed.
                if (!cardStarted) {
                    loading_Mask.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Fetches the owners of the chosen profile account. On success it stores them in the request
     * and starts GetWhoAmI. The URL and request are built in the constructor, using a
     * case-sensitive copy of the host-hint mapping. The finally block hides the mask on every
     * outcome.
     */
    private class GetOfficials extends BackgroundTask {
        private String url;
        private OwnerQueryResponse response = new OwnerQueryResponse();
        private DeviceInfo deviceInfo;
        private GenericAccountRequest mRequest;

        GetOfficials(Context context) {
            super(context);
            url = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            if (url.contains("dev02.")) {
                url = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                url = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                url = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                url = context.getResources().getString(R.string.service_phoenix_intURL);
            }
            url = url + context.getResources().getString(R.string.url_phoenix_business_request_owners);
            mRequest = new GenericAccountRequest();
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));

            mRequest.setAccountId(profileAccount.getAccountid());
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
        }

        @Override
        protected Object startInBackground(Object[] params) {
            String stringRequest = GsonHelper.customGson.toJson(mRequest);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringBuilder conn_response = new StringBuilder();
            try {
                baos.write(stringRequest.trim().getBytes(StandardCharsets.UTF_8));
                int postDataLength = baos.toByteArray().length;
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                Log.i(TAG, "Connecting to: " + url);
                Log.i(TAG, "Submitting   : " + stringRequest);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(baos.toByteArray());
                wr.flush();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader isr;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        isr = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        isr = new InputStreamReader(connection.getInputStream());
                    }
                    int c;
                    while ((c = isr.read()) != -1) {
                        conn_response.append((char) c);
                    }
                    isr.close();
                } else {
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (Exception e) {
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s], %s", 1839, e.getLocalizedMessage()));
                conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return conn_response;
        }

        @Override
        protected void onPostExecute(Object result) {
            Gson customGson = GsonHelper.customGson;
            try {
                String str = result.toString();
                Log.i(TAG, str);
                response = customGson.fromJson(str, OwnerQueryResponse.class);
                if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    // The owner list is selected into the model so the pages see it before
                    // who-am-i loads page one.
                    request.setOwnerResponse(response);
                    model.select(request);
                    String apiEndPoints = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                    if (apiEndPoints.contains("dev02.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (apiEndPoints.contains("api-qa.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (apiEndPoints.contains("api.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (apiEndPoints.contains("int01.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    }
                    String url = apiEndPoints + context.getResources().getString(R.string.url_phoenix_whoami_get);
                    mask_text.setText("Refreshing data...");
                    loading_Mask.setVisibility(View.VISIBLE);
                    new GetWhoAmI(AddCheckAccountActivity.thisActivity).execute(url);
                } else {
                    String errorMessage = String.format("An error occured. Reference : [%s] %s", response.getErrorCode(), response.getErrorCodeMessage());
                    Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbarText.setTextSize(15);
                    snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorMessage = String.format("An error occured. Reference : [%s] %s", 1884, e.getLocalizedMessage());
                Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackbarText.setTextSize(15);
                snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                snackbar.show();
            } finally {
                loading_Mask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the new card's settings to show its number and expiry. The constructor already
     * touches views to show the mask with "Updating...", so the task must be created on the main
     * thread. onPostExecute hides the mask on every outcome.
     */
    private class GetCardSettings extends BackgroundTask {
        private String url;
        private long accountId;
        private GetCardSettingsResponse response = new GetCardSettingsResponse();
        private GenericAccountRequest gRequest;

        GetCardSettings(Context context) {
            super(context);
            loading_Mask.setVisibility(View.VISIBLE);
            mask_text.setText("Updating...");
        }

        @Override
        protected Object startInBackground(Object[] params) {
            Gson customGson = GsonHelper.customGson;
            url = params[0].toString();
            accountId = Long.parseLong(params[1].toString());
            gRequest = new GenericAccountRequest();
            gRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            gRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            gRequest.setAccountId(accountId);

            String stringRequest = customGson.toJson(gRequest);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringBuilder conn_response = new StringBuilder();
            try {
                baos.write(stringRequest.trim().getBytes(StandardCharsets.UTF_8));
                int postDataLength = baos.toByteArray().length;
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0].toString()).openConnection();
                Log.i(TAG, "Connecting to: " + params[0].toString());
                Log.i(TAG, "Submitting   : " + stringRequest);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(baos.toByteArray());
                wr.flush();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader isr;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        isr = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        isr = new InputStreamReader(connection.getInputStream());
                    }
                    int c;
                    while ((c = isr.read()) != -1) {
                        conn_response.append((char) c);
                    }
                    isr.close();
                } else {
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (Exception e) {
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1396, e.getLocalizedMessage()));
                conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return conn_response;
        }

        @Override
        protected void onPostExecute(Object result) {
            TextView cardPan = AddCheckAccountActivity.thisActivity.findViewById(R.id.card_pan);
            TextView cardExpire = AddCheckAccountActivity.thisActivity.findViewById(R.id.card_expire);

            try {
                String str = result.toString();
                GetCardSettingsResponse cardResponse = GsonHelper.customGson.fromJson(str, GetCardSettingsResponse.class);
                if (cardResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {

                    // Show the card number in groups of four digits
                    String outputString = cardResponse.getCard().getCardFrontPAN();
                    // For example, 1234567812345678 becomes 1234 5678 1234 5678: a space goes
                    // before each index that is a positive multiple of four. A card number with no
                    // digits shows as empty.
                    StringBuilder finalCardNumber = new StringBuilder();
                    for (int y = 0; y < outputString.length(); y++) {
                        if (y % 4 == 0 && y > 0) {
                            finalCardNumber.append(" ");
                        }
                        finalCardNumber.append(outputString.charAt(y));
                    }
                    cardPan.setText(finalCardNumber);
                    // The expiry must be exactly six characters, and characters four to five and
                    // two to three are shown with a slash between them, so 202612 shows as 12/26.
                    // A null value or any other length shows 99/99.
                    if (cardResponse.getCard().getCardExpiry() == null || cardResponse.getCard().getCardExpiry().length() != 6) {
                        cardExpire.setText("99/99");
                    } else {
                        cardExpire.setText(String.format("%s/%s", cardResponse.getCard().getCardExpiry().substring(4, 6), cardResponse.getCard().getCardExpiry().substring(2, 4)));
                    }
                } else {
                    // A failure code shows placeholder card number and expiry instead of an error
                    // message.
                    cardPan.setText("0000 0000 0000 0000");
                    cardExpire.setText("99/99");
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorMessage = String.format("An error occured. Reference : [%s] %s", 1431, e.getLocalizedMessage());
                Snackbar snackbar = Snackbar.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorSubToolbarBackgroundDark));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.CENTER;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackbarText.setTextSize(15);
                snackbarText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                snackbar.show();
            } finally {
                loading_Mask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the card for the account just added. It copies the static cardObject's image,
     * delivery method, address, card lines and PIN, with issueNewPan false and card id 0. On
     * success it starts GetCardSettings and shows the account details, a QR code and the
     * collection-point images; on a failure code it reports that the account was added without the
     * card.
     */
    private class AddCard extends BackgroundTask {
        private String urlStr;
        private CreateCardRequest cRequest;
        private Long accountId;
        private StandardResponse response = new StandardResponse();

        AddCard(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object[] params) {
            urlStr = params[0].toString();
            Gson customGson = GsonHelper.customGson;
            // The account id arrives as an Object and is parsed from its text.
            accountId = Long.parseLong(params[1].toString());
            cRequest = new CreateCardRequest();
            cRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            cRequest.setAccountId(accountId);
            cRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            cRequest.setIssueNewPan(false);
            // The local copy shadows the static field, so every card value below comes from the
            // one object read at this point.
            ZCard cardObject = AddCheckAccountActivity.cardObject;
            cRequest.setCard(new Card());
            cRequest.getCard().setImage(cardObject.getImage());
            cRequest.getCard().setCardDeliveryMethod(cardObject.getCardDeliveryMethod());

            cRequest.getCard().setDeliveryAddress(cardObject.getDeliveryAddress());
            cRequest.getCard().setCardId(0L);
            cRequest.getCard().setCardLine1(cardObject.getCardLine1());
            cRequest.getCard().setCardLine2(cardObject.getCardLine2());
            cRequest.getCard().setPin(cardObject.getPin());
            String stringRequest = customGson.toJson(cRequest);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StringBuilder conn_response = new StringBuilder();

            try {
                baos.write(stringRequest.trim().getBytes(StandardCharsets.UTF_8));
                int postDataLength = baos.toByteArray().length;
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0].toString()).openConnection();
                // The request body, which contains the PIN, is not written to the log here.
                Log.i(TAG, "Connecting to: " + params[0].toString());
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(baos.toByteArray());
                wr.flush();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader isr;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        isr = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        isr = new InputStreamReader(connection.getInputStream());
                    }
                    int c;
                    while ((c = isr.read()) != -1) {
                        conn_response.append((char) c);
                    }
                    isr.close();
                } else {
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (Exception e) {
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1177, e.getLocalizedMessage()));
                conn_response = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return conn_response;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                String str = result.toString();
                Log.e(TAG, str);
                Gson customGson = GsonHelper.customGson;
                response = customGson.fromJson(str, StandardResponse.class);
                Typeface roboto = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                Typeface roboto_bold = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Bold.ttf");
                LinearLayout tnc_layout = thisActivity.findViewById(R.id.tsnc_hider);
                tnc_layout.removeAllViews();
                TextView textViewHeader = new TextView(thisActivity);
                textViewHeader.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                textViewHeader.setTextColor(colorHeaderText);
                textViewHeader.setTypeface(roboto_bold);
                textViewHeader.setTextSize(15);
                textViewHeader.setText("Status");

                ImageView toolbarIcon = (ImageView) thisActivity.findViewById(R.id.toolbarIcon);
                TextView toolbar_title = (TextView) thisActivity.findViewById(R.id.toolbar_title);
                toolbarIcon.setVisibility(View.VISIBLE);
                tnc_layout.removeAllViews();
                LinearLayout summaryLayout = new LinearLayout(thisActivity);
                summaryLayout.setOrientation(LinearLayout.VERTICAL);
                summaryLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                summaryLayout.addView(textViewHeader);

                TextView view = new TextView(thisActivity);

                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                view.setTextColor(colorTextTint);
                view.setTextSize(12);
                view.setTypeface(roboto);
                view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                // On success the card picture is replaced with an empty array, and GetCardSettings
                // is started to fill in the card number and expiry when it returns.
                if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    state.setCardPicture(new byte[]{});

                    String url = "";
                    String apiEndPoints = "";
                    if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                        apiEndPoints = sharedPreferences.getString("MAIN_URL", "");
                    } else {
                        apiEndPoints = context.getResources().getString(R.string.service_baseURL);
                    }
                    if (apiEndPoints.toLowerCase().contains("dev02.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (apiEndPoints.toLowerCase().contains("api-qa.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (apiEndPoints.toLowerCase().contains("api.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (apiEndPoints.toLowerCase().contains("int01.")) {
                        apiEndPoints = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    }
                    url = apiEndPoints + context.getResources().getString(R.string.url_card_settings);
                    new GetCardSettings(AddCheckAccountActivity.thisActivity).execute(url, accountId);
                    SpannableStringBuilder ssb = new SpannableStringBuilder("Account and card successfully added.  You can access this account from your canvas.");
                    view.setText(ssb);
                    toolbar_title.setText("Thank you");
                    toolbarIcon.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
                    LinearLayout barcodeName = thisActivity.findViewById(R.id.barcode_name);
                    barcodeName.setVisibility(View.VISIBLE);
                    TextView accountNumber = thisActivity.findViewById(R.id.account_number);
                    TextView backAccountNumber = thisActivity.findViewById(R.id.back_acc_number);
                    TextView accountBCBranch = thisActivity.findViewById(R.id.account_bc_branch);
                    TextView accountBranch = thisActivity.findViewById(R.id.account_branch);
                    TextView accountBCOpened = thisActivity.findViewById(R.id.account_bc_opened);
                    ImageView bcQRcode = thisActivity.findViewById(R.id.qrcode_bc_display);
                    ImageView qRcode = thisActivity.findViewById(R.id.qrcode_display);
                    ImageView pargoCodeDisplay = thisActivity.findViewById(R.id.flower_display);
                    ImageView bcPargoCodeDisplay = thisActivity.findViewById(R.id.flower_bc_display);
                    accountNumber.setText(String.format("Account no: %s", cRequest.getAccountId()));
                    backAccountNumber.setText(String.format("%s", cRequest.getAccountId()));
                    accountBCBranch.setText(String.format("Branch code: %s", "888000"));
                    accountBranch.setText(String.format("%s", "888000"));
                    barcodeName.setVisibility(View.VISIBLE);
                    accountNumber.setVisibility(View.VISIBLE);
                    backAccountNumber.setVisibility(View.VISIBLE);
                    accountBCBranch.setVisibility(View.VISIBLE);
                    accountBranch.setVisibility(View.VISIBLE);
                    RelativeLayout barcodeLayout = thisActivity.findViewById(R.id.barcode_layout);
                    barcodeLayout.setVisibility(View.VISIBLE);
                    LinearLayout linearLayout = thisActivity.findViewById(R.id.account_detail);
                    ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    linearLayout.setLayoutParams(params);
                    Locale locale = Locale.getDefault();
                    if (AccountsActivity.loggedInUser.getIdd() == 27) {
                        locale = new Locale("en", "ZA");
                    }
                    accountBCOpened.setText(String.format("opened on %s", new SimpleDateFormat(thisActivity.getResources().getString(R.string.date_transaction_format), locale).format(new Date())));

                    StringBuilder accPargoCode = new StringBuilder();
                    // The QR text holds the account id and the fixed 888000 value, for example
                    // a:1234;b:888000. MARGIN 0 leaves no quiet zone around the code.
                    accPargoCode.append("a:").append(accountId).append(";").append("b:").append("888000");

                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        Map<EncodeHintType, Object> hints = new HashMap<>();
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                        hints.put(EncodeHintType.MARGIN, 0);
                        BitMatrix bitMatrix = multiFormatWriter.encode(accPargoCode.toString(), BarcodeFormat.QR_CODE, 160, 160, hints);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        bcQRcode.setImageBitmap(bitmap);
                        bcQRcode.setScaleType(ImageView.ScaleType.FIT_XY);
                        qRcode.setImageBitmap(bitmap);
                        qRcode.setScaleType(ImageView.ScaleType.FIT_XY);
                        bcQRcode.setVisibility(View.VISIBLE);
                        qRcode.setVisibility(View.VISIBLE);
                        pargoCodeDisplay.setVisibility(View.VISIBLE);
                        bcPargoCodeDisplay.setVisibility(View.VISIBLE);
                    } catch (WriterException e) {
                        e.printStackTrace();

                    }
                } else {
                    // The failure text shows only the response's message, not its code, and tells
                    // the user the account itself exists.
                    SpannableStringBuilder ssb = new SpannableStringBuilder("Account was successfully added but the card could not be added.\n");
                    ssb.append(String.format("The process failed with %s", response.getErrorCodeMessage())).append("\n").append("You can access this account from your canvas.");
                    view.setText(ssb);
                    toolbar_title.setText("Partial submit");
                    toolbarIcon.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
                }
                summaryLayout.addView(view);
                LinearLayout summary = thisActivity.findViewById(R.id.tsnc_hider);
                summary.setVisibility(View.VISIBLE);
                tnc_layout.addView(summaryLayout);
                tnc_layout.requestLayout();
                tnc_layout.invalidate();
                // Finish and the hidden up arrow match the end state AddAccount sets when no card
                // is ordered.
                submitButton.setText("Finish");
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // AddAccount left the mask and the button to this task, so they are reset here on
                // every outcome. The card_disclaimer view may be missing from the shown layout;
                // findViewById then returns null and the empty catch lets the finally block
                // complete.
                loading_Mask.setVisibility(View.GONE);
                submitButton.setEnabled(true);
                try {
                    thisActivity.findViewById(R.id.card_disclaimer).setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
