/*
 * Runs a multi-page wizard that collects a business registration, keeps it as a local draft,
 * submits it to a backend and can then order a card for the new account. onCreate builds the
 * shared state: a static request kept in step with a ViewModel, and a bundle of arguments for the
 * page fragments. It then starts a card-fee query and a who-am-I lookup, and that reply decides
 * whether a saved draft or a new request opens page 1. The toolbar button moves forward by
 * checking currentFragment, calling validate() and swapping fragments, while back navigation saves
 * the draft and reverses the moves. On page 5 the request is posted; on success page 6 asks for
 * the terms, and Confirm sends a confirmation whose success can start card creation and a
 * card-settings fetch. Most state is static and shared between the activity, its nested tasks and
 * the fragments, so nothing else may run before onCreate has set it up.
 */
package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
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
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedCardViewModel;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZCard;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIResponse;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.SupportStaff;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessAuthoriser;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessConfirmRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessConfirmResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessRequest;
import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRole;
import za.co.torbeto.phoenix.common.global.business.dto.SICCode;
import za.co.torbeto.phoenix.common.global.business.dto.SICGrouping;
import za.co.torbeto.phoenix.common.global.business.enums.CardDeliveryType;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryRequest;
import za.co.torbeto.phoenix.common.global.card.dto.AddCardQueryResponse;
import za.co.torbeto.phoenix.common.global.card.dto.Card;
import za.co.torbeto.phoenix.common.global.card.dto.CreateCardRequest;
import za.co.torbeto.phoenix.common.global.card.dto.GetCardSettingsResponse;
import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessAddressOwnership;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.AddressCategory;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

/**
 * Acts as the AddOwnerInterface target by passing add-owner results to the page-5 fragment. It is
 * also the TaskRunner callback for PreAddCardQuery, AddCardTask and GetCardSettingsTask;
 * onComplete is empty, so those tasks report through their own OkHttp callbacks instead.
 */
public class AddBusinessAccountActivity extends AppCompatActivity implements AddOwnerInterface, TaskRunner.Callback<Object> {
    /**
     * Bundle key for the layout id of the page being shown. It is written into mainData before a
     * page fragment is created or restored, so the fragment can read which page it is.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Set first thing in onCreate. The static helpers loadFragment, backToFragment,
     * updateIndicators and mapServiceBase, and the static SubmitBusiness task, reach views and
     * resources only through this reference, so none of them may run before onCreate.
     */
    private static AddBusinessAccountActivity thisActivity;
    private Context context;
    private ImageView zero_top;
    private ImageView one_top;
    private ImageView two_top;
    private ImageView three_top;
    private ImageView four_top;
    private ImageView five_top;
    /**
     * Static so that the confirmation result handler can hide it and post the delayed draft
     * deletion on its message queue.
     */
    private static ImageButton mDeleteButton;
    private RefreshTokenBroadcast tokenRefresher;


    /**
     * Icon tint picked in onCreate from the saved theme and applied to the toolbar drawables.
     */
    private int colorImgTint;
    /**
     * Text colour for the saved theme. It is static because the result screens built by
     * FinalSubmit and AddCardTask colour their generated text with it.
     */
    private static int colorTextTint;

    private String TAG = "ADD_BUSINESS";
    /**
     * Local broadcast actions handled by RefreshTokenBroadcast. After a token refresh, action ONE
     * repeats the business submission and action TWO repeats the confirmation.
     */
    private String SECURITY_REFRESH_ONE = "za.co.talderex.refreshtoken_one";
    private String SECURITY_REFRESH_TWO = "za.co.talderex.refreshtoken_two";
    /**
     * Customer profile read from the application object in onCreate; each of its profile accounts
     * is wrapped into profileAccounts.
     */
    public static CustomerProfile userProfile;
    private static SharedPreferences sharedPreferences;
    public static List<ProfileAccount> profileAccounts;

    private static BZApplication state;

    /**
     * Account the flow starts from: the one whose id came in the currentProfile extra, or the
     * primary check account when no id was passed. Its id goes into mainData, and its customer id
     * becomes the holder of a newly started request.
     */
    public static ProfileAccount selectedProfile;
    /**
     * Argument bundle shared by every page fragment. It starts with serial, businessType,
     * fromAccounts and businessCheckMin, and later gains whoAmIResponse, customerIdNew, logoId,
     * termsStatement and businessId, which FinalSubmit reads back.
     */
    public static Bundle mainData;

    /**
     * Loading overlay parts, static so that the background tasks can hide them. Most network steps
     * show the mask and their completion handler hides it again.
     */
    public static TextView loading_Text;
    public static RelativeLayout loading_Mask;
    public static ProgressBar loading_Bar;

    /**
     * Its label is the flow state: Next walks the pages, Confirm sends the final confirmation and
     * Finish closes the activity. Every place that changes the label also changes what the next
     * click does.
     */
    static Button mCreateBtn;
    private static TextView toolbarTitle;

    private EditText registeredName;
    private EditText registrationNumber;
    private TextView pencilText_income;
    private TextView pencilText_wealth;
    private EditText emailAddress;
    private AutoCompleteTextView registeredSearch;
    private AutoCompleteTextView deliverySearch;
    private CheckBox sameAsRegisteredAddress;
    private AutoCompleteTextView physicalSearch;
    private EditText contactPhone;
    private ListView ownerList;
    private ListView staffList;
    private ListView authoriserList;
    private NestedScrollView scroll;
    private EditText taxNumber;
    private EditText transferAmount;
    private PinView cardPin;
    private PinView cardPinConfirm;

    /**
     * Created only in GetWhoAmIData, after the who-am-I reply is stored in mainData; the other
     * pages are created in onCreate.
     */
    private static AddBusinessAccountFragment1 addBusinessAccountFragment1;
    private AddBusinessAccountFragment2 addBusinessAccountFragment2;
    private AddBusinessAccountFragment3 addBusinessAccountFragment3;
    private AddBusinessAccountFragment4 addBusinessAccountFragment4;
    private AddBusinessAccountFragment5 addBusinessAccountFragment5;
    private static AddBusinessAccountFragment6 addBusinessAccountFragment6;
    private EditText levelAAmount;
    private EditText levelBAmount;
    /**
     * Install id from UniqueInstallID. Every AddNewBusinessDataSource in this class is opened with
     * it.
     */
    private static String serial;

    /**
     * Layout resource id of the visible page, not a page number. The click handler, validate and
     * onBackPressed all branch on comparisons with R.layout.fragment_addbusiness_page_N.
     */
    private static int  currentFragment;
    /**
     * Zero-based indicator index passed to updateIndicators; previousPage is set together with it
     * on every move.
     */
    private static int page;
    private static int previousPage;

    private BusinessType businessType;
    private AccountTypeAndFee accountTypeAndFee;
    /**
     * Shared with the page fragments. The observer registered in onCreate assigns each value the
     * model publishes to request, so the activity works on whatever was last published.
     */
    static SharedAddBusinessViewModel model;
    /**
     * Working request for the whole flow. It is set to null when the flow is cancelled, deleted or
     * finished.
     */
    static ZeroAddBusinessRequest request;

    /**
     * Taken from the static lists of AddAccountActivity in onCreate.
     */
    static List<LegalEntityAndFees> legalEntityAndFees;
    /**
     * Card delivery fees, filled in by PreAddCardQuery when its reply arrives; they keep their
     * earlier value until then.
     */
    static List<FeeInformation> feeInformations;
    static List<String> relationshipBankerRoles;

    /**
     * Card ViewModel. Its observer stores each published card here and attaches it to request,
     * which is where the page-3 and page-4 checks read delivery details.
     */
    static SharedCardViewModel cardModel;
    static ZCard cardRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG,"Inside onCreate");
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context = this;
        // Theme choice and the MAIN_URL service setting are both read from the default shared
        // preferences held here.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        state = (BZApplication) getApplicationContext();

        // The theme is applied before setContentView, which the layout needs in order to pick it
        // up. Any stored value other than LIGHT, and a missing value, select the dark theme.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }
        // The model first publishes an empty request. The observer then keeps the static request
        // in step with later publications, including the one made after the defaults below are
        // set.
        model = new ViewModelProvider(this).get(SharedAddBusinessViewModel.class);
        model.select(new ZeroAddBusinessRequest());
        model.getRequest().observe(this, updatedRequest -> {
            request = updatedRequest;
        });
        // A second request is built here and given defaults, then published by the later select
        // call, which makes it the shared value.
        request = new ZeroAddBusinessRequest();

        cardModel = new ViewModelProvider(this).get(SharedCardViewModel.class);
        // May be null when no card has been published yet; the observer below replaces it when a
        // card arrives.
        cardRequest = cardModel.getData().getValue();
        // The lambda parameter hides the static field of the same name, so the assignment goes
        // through the class name.
        cardModel.getData().observe(this, cardRequest -> {
            AddBusinessAccountActivity.cardRequest = cardRequest;
            request.setCard(cardRequest);
        });
        // Defaults for a new request: no card delivery, the logged-in user, and account id 0 until
        // page 1 picks a source account.
        request.setCardDeliveryOption(CardDeliveryType.NONE.getText());
        request.setUserId(AccountsActivity.loggedInUser.getUserID());
        request.setAccountId(0L);

        final Intent parentIntent = getIntent();
        // The business type comes from the caller as a serializable extra and is later written
        // onto the request when leaving page 1.
        this.businessType = (BusinessType) parentIntent.getSerializableExtra("typeofBusiness");
        model.select(request);


        setContentView(R.layout.layout_add_business);
        serial = new UniqueInstallID().id(thisActivity);
        Toolbar toolbar = findViewById(R.id.add_business_toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);

        // Each icon is tinted with the theme's icon colour before being set on the toolbar, so the
        // icons follow the chosen theme.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable delete = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward_notail_white);
        Drawable delete_btn = ContextCompat.getDrawable(this, R.drawable.ic_delete_wc_bin);

        DrawableCompat.wrap(upArrow);
        DrawableCompat.wrap(delete);
        DrawableCompat.wrap(delete_btn);
        DrawableCompat.setTint(upArrow, colorImgTint);
        DrawableCompat.setTint(delete, colorImgTint);
        DrawableCompat.setTint(delete_btn, colorImgTint);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        Log.e(TAG,"Business Type::: "+ this.businessType);
        mainData = new Bundle();

        initMainBundle();
        profileAccounts = new ArrayList<>();
        userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();
        // Zero when the caller passed no account id, which makes the loop below select the primary
        // check account.
        long currentProfileId = getIntent().getLongExtra("currentProfile", 0L);
        // Every profile account is wrapped with an empty byte array and the user id. With an id
        // given, only the matching account is selected, and if none matches this loop leaves
        // selectedProfile as it was. With no id, each pass selects the primary check account, so
        // the order of the accounts does not matter.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : userProfile.getProfileAccounts()) {
            ProfileAccount acc = new ProfileAccount(profileAccount, new byte[0], AccountsActivity.loggedInUser.getUserID());
            profileAccounts.add(acc);

            if (currentProfileId > 0 && profileAccount.getAccountid().equals(currentProfileId)) {
                selectedProfile = acc;
            } else if (currentProfileId == 0) {
                selectedProfile = new ProfileAccount(userProfile.getIndividualPrimaryCheckAccount(), new byte[0], AccountsActivity.loggedInUser.getUserID());
            }
        }

        // The page fragments read the starting account id, the origin screen and the business type
        // from these keys.
        mainData.putSerializable("currentProfile", selectedProfile.getAccountid());
        mainData.putString("fromAccounts", parentIntent.getStringExtra("fromAccounts"));
        // Replaces the empty string that initMainBundle stored under the same key, so fragments
        // see the enum.
        mainData.putSerializable("businessType", businessType);
        legalEntityAndFees = AddAccountActivity.legalEntityAndFees;
        relationshipBankerRoles = AddAccountActivity.relationshipBankerRoles;
        // Sorts the shared role list in place, in natural string order; for example Manager,
        // Banker becomes Banker, Manager. The list object is the one held by AddAccountActivity,
        // so that list is sorted too.
        Collections.sort(relationshipBankerRoles,(s2, s3)-> s2.compareTo(s3));
        mainData.putString("serial", serial);
        // Minimum amount from the caller, 0 when absent; fragments read it from mainData.
        mainData.putDouble("businessCheckMin", getIntent().getDoubleExtra("businessCheckMin", 0));
        Log.w(TAG + "-234", "BusinessCheckMin: " + getIntent().getDoubleExtra("businessCheckMin", 0));
        mDeleteButton = toolbar.findViewById(R.id.addbusiness_deleteSaved);
        mDeleteButton.setImageDrawable(delete_btn);
        // Deleting asks for confirmation in a dialog that cannot be cancelled by tapping outside.
        // On confirm the draft is removed from the local store, the stored account picture is
        // cleared, the request is dropped and the activity closes.
        mDeleteButton.setOnClickListener(v -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,
                    R.style.ZeroAlertDialogStyleNew);
            AddNewBusinessDataSource source = new AddNewBusinessDataSource(context,serial);


            alertDialogBuilder.setTitle("Delete Record")
                    .setMessage("This action will delete the saved business and close the current process. Please confirm.")
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_exclamation_amber)
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        source.deleteRecord(request);
                        source.close();
                        state.setAccountPicture(null);
                        request = null;
                        finish();
                    }).
                    setNegativeButton("Cancel", (dialog, which) -> dialog.cancel()).create().show();
        });
        // Pages 2 to 6 are built now from mainData. Page 1 waits for the who-am-I reply, and pages
        // 3 and 6 are built again later, once mainData holds newer values.
        addBusinessAccountFragment2 = AddBusinessAccountFragment2.create(mainData);
        addBusinessAccountFragment3 = AddBusinessAccountFragment3.create(mainData);
        addBusinessAccountFragment4 = AddBusinessAccountFragment4.create(mainData);
        addBusinessAccountFragment5 = AddBusinessAccountFragment5.create(mainData);
        addBusinessAccountFragment6 = AddBusinessAccountFragment6.create(mainData);
        mCreateBtn = toolbar.findViewById(R.id.submit_btn);
        zero_top =  findViewById(R.id.addbusiness_indicator_top_0);
        one_top =  findViewById(R.id.addbusiness_indicator_top_1);
        two_top =  findViewById(R.id.addbusiness_indicator_top_2);
        three_top = findViewById(R.id.addbusiness_indicator_top_3);
        four_top = findViewById(R.id.addbusiness_indicator_top_4);
        five_top =  findViewById(R.id.addbusiness_indicator_top_5);

        // Index i is the dot for page i, the order that updateIndicators relies on.
        topIndicators = new ImageView[]{
                zero_top,
                one_top,
                two_top,
                three_top,
                four_top,
                five_top
        };


        registeredName = findViewById(R.id.registeredname_input);

        registeredSearch = findViewById(R.id.search_registered_address);
        physicalSearch = findViewById(R.id.search_physical_address);
        deliverySearch = findViewById(R.id.search_delivery_address);
        sameAsRegisteredAddress = findViewById(R.id.physical_checkbox);

        staffList = findViewById(R.id.stafflist_list);
        ownerList = findViewById(R.id.ownerlist_list);
        loading_Mask = findViewById(R.id.popup_mask);
        loading_Bar = findViewById(R.id.progressbaronaddbusiness);
        loading_Text = findViewById(R.id.progressonaddbusiness_message);

        // All overlay parts start hidden; the mask is shown again before the who-am-I request at
        // the end of onCreate.
        loading_Mask.setVisibility(View.GONE);
        loading_Bar.setVisibility(View.GONE);
        loading_Text.setVisibility(View.GONE);
        tokenRefresher = new RefreshTokenBroadcast();
        // The result callback only logs.
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Log.w(TAG, "Inside Activity launcher...");
                });

        // Base URL: the saved MAIN_URL when it is non-empty, else the bundled default. It is then
        // replaced by a service base chosen by the first host marker it contains (dev02., api-qa.,
        // api., int01.), compared in lower case here, or kept as it is when none matches.
        String urlStr = sharedPreferences.getString("MAIN_URL", "").length() > 0 ? sharedPreferences.getString("MAIN_URL", "") : getResources().getString(R.string.service_baseURL);
        if (urlStr.toLowerCase().contains("dev02.")) {
            urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (urlStr.toLowerCase().contains("api-qa.")) {
            urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (urlStr.toLowerCase().contains("api.")) {
            urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (urlStr.toLowerCase().contains("int01.")) {
            urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }
        urlStr = urlStr + getResources().getString(R.string.url_card_addcardquery);
        // Asks for the fees of a business check card. The reply arrives on an OkHttp thread and
        // lands in feeInformations, while the value TaskRunner hands to onComplete is ignored.
        AddCardQueryRequest qRequest = new AddCardQueryRequest();
        qRequest.setAccountType(AccountType.CHECK);
        qRequest.setCustomerType(CustomerType.BUSINESS);

        qRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));

        PreAddCardQuery preAddCardQuery = new PreAddCardQuery(urlStr,qRequest);

        new TaskRunner().executeAsync(preAddCardQuery,this);

        // One handler serves every step, and the button label picks Next, Confirm or Finish. Any
        // exception inside is only printed, which leaves the page unchanged.
        mCreateBtn.setOnClickListener(view -> {
            AddNewBusinessDataSource source = new AddNewBusinessDataSource(thisActivity, serial);

            try {
                // In the Next branch at most one page move happens per click. Each test checks
                // currentFragment before validate(), and && stops early, so validate() only runs
                // for the page actually shown.
                if((mCreateBtn.getText().toString().equalsIgnoreCase("Next"))) {
                    loading_Mask.setVisibility(View.GONE);
                    mCreateBtn.setEnabled(true);
                    if(currentFragment== R.layout.fragment_addbusiness_page_1 && validate()) {

                        // Page 1 to 2: the business type from the intent and a contract value of
                        // zero are set before the draft is saved.
                        request.setBusinessType(this.businessType);
                        request.setContractValue(BigDecimal.ZERO);
                        // When no card exists, a placeholder card is attached with delivery NONE,
                        // an empty image and an empty address. Later checks of
                        // getCard().getCardDeliveryMethod() then always find a value.
                        if(request.getCard() == null){
                            request.setCard(new ZCard());
                            request.getCard().setCardDeliveryMethod(CardDeliveryMethod.NONE);
                            request.getCard().setImage(new Image());
                            request.getCard().setDeliveryAddress(new Address());
                            model.select(request);
                        }
                        // The draft is written to the local store before the page changes, so
                        // page-1 input is kept if the user leaves now.
                        source.update(request);
                        loading_Mask.setVisibility(View.VISIBLE);
                        loading_Bar.setVisibility(View.VISIBLE);
                        loading_Text.setVisibility(View.VISIBLE);
                        model.select(request);
                        // currentFragment changes before the fragment loads. updateIndicators runs
                        // last because it reads the card's delivery method from request.
                        currentFragment = R.layout.fragment_addbusiness_page_2;

                        previousPage = 0;
                        page = 1;
                        loadFragment(addBusinessAccountFragment2);
                        updateIndicators(page);
                    }
                    else if(currentFragment== R.layout.fragment_addbusiness_page_2 && validate()) {

                        // Page 2 to 3. With the same-as-registered box ticked, every physical
                        // address field, the coordinates, the ownership and the address type are
                        // copied from the registered address.
                        sameAsRegisteredAddress = findViewById(R.id.physical_checkbox);
                        if (sameAsRegisteredAddress.isChecked()) {
                            request.setPhysicalAreaCode(request.getRegisteredAreaCode());
                            request.setPhysicalProvince(request.getRegisteredProvince());
                            request.setPhysicalSuburb(request.getRegisteredSuburb());
                            request.setPhysicalStreet(request.getRegisteredStreet());
                            request.setPhysicalComplex(request.getRegisteredComplex());
                            request.setPhysicalLongitude(request.getRegisteredLongitude());
                            request.setPhysicalLatitude(request.getRegisteredLatitude());
                            request.setPhysicalPropertyOwnership(request.getRegisteredPropertyOwnership());
                            request.setPhysicalAddressTypeOf(request.getRegisteredAddressTypeOf());
                        }

                        // A sole owner without a physical address uses the registered address
                        if (request.getBusinessType().equals(BusinessType.SOLE_OWNER)
                                && TextUtils.isEmpty(request.getPhysicalAreaCode())
                                && TextUtils.isEmpty(request.getPhysicalProvince())) {

                            // Emptiness is judged by area code and province only; if either is
                            // filled, the physical address is left as entered.
                            request.setPhysicalComplex(request.getRegisteredComplex());
                            request.setPhysicalStreet(request.getRegisteredStreet());
                            request.setPhysicalSuburb(request.getRegisteredSuburb());
                            request.setPhysicalProvince(request.getRegisteredProvince());
                            request.setPhysicalAreaCode(request.getRegisteredAreaCode());
                            request.setPhysicalLatitude(request.getRegisteredLatitude());
                            request.setPhysicalLongitude(request.getRegisteredLongitude());
                            request.setPhysicalPropertyOwnership(request.getRegisteredPropertyOwnership());
                            request.setPhysicalAddressTypeOf(request.getRegisteredAddressTypeOf());

                        }
                        // Fragment 3 is rebuilt so it receives mainData with the new content-view
                        // key, and Next is disabled on arrival at page 3.
                        currentFragment = R.layout.fragment_addbusiness_page_3;

                        previousPage = 1;
                        page = 2;
                        source.update(request);
                        mainData.putInt(PARAM_CONTENT_VIEW, currentFragment);
                        addBusinessAccountFragment3 = AddBusinessAccountFragment3.create(mainData);
                        loadFragment(addBusinessAccountFragment3);
                        mCreateBtn.setEnabled(false);
                        updateIndicators(page);
                    }else if(currentFragment== R.layout.fragment_addbusiness_page_3 &&
                            !request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE) && validate()){
                        Log.w("TAG TAG","Setting up for fragment 4!!!");
                        currentFragment = R.layout.fragment_addbusiness_page_4;
                        previousPage = 2;
                        page = 3;
                        mainData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_4);

                        loadFragment(addBusinessAccountFragment4);
                        updateIndicators(page);
                    }else if((currentFragment== R.layout.fragment_addbusiness_page_3 && request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) ||
                            (currentFragment== R.layout.fragment_addbusiness_page_4) &&  validate()){
                        currentFragment = R.layout.fragment_addbusiness_page_5;

                        previousPage = 3;
                        page = 4;
                        mainData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_5);
                        Log.w(TAG,"Setting up page 5");
                        loadFragment(addBusinessAccountFragment5);
                        updateIndicators(page);
                    }else if((currentFragment== R.layout.fragment_addbusiness_page_5) && validate()){
                        loading_Mask.setVisibility(View.VISIBLE);
                        loading_Bar.setVisibility(View.VISIBLE);
                        loading_Text.setVisibility(View.VISIBLE);
                        // Positions are tested for "a" before "b", case-sensitively, so a position
                        // containing both letters gets the level A amount. The text is parsed as a
                        // double; empty text throws, the outer catch prints it, and nothing is
                        // submitted on that click.
                        if(request.getAuthorisers()!=null && !request.getAuthorisers().isEmpty()){
                            for (int i =0; i < request.getAuthorisers().size(); i++){
                                if( request.getAuthorisers().get(i).getPosition().contains("a")){
                                    request.getAuthorisers().get(i).setAuthAmount( BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString())));
                                }else if(request.getAuthorisers().get(i).getPosition().contains("b")){
                                    request.getAuthorisers().get(i).setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelBAmount.getText().toString())));
                                }
                            }
                        }
                        loading_Text.setText("Validating...");
                        // The label changes before the reply arrives. SubmitBusiness sets it back
                        // to Next only for the THROWN_ERROR reply.
                        mCreateBtn.setText("Confirm");

                        previousPage = 4;
                        page=5;
                        updateIndicators(5);
                        loading_Mask.setVisibility(View.VISIBLE);
                        // actualTokenExpiry is an absolute time in epoch milliseconds, set by
                        // RefreshTokenBroadcast. Once it has passed, the user is sent to
                        // LoginActivity and this flow is closed.
                        if(AccountsActivity.actualTokenExpiry > System.currentTimeMillis()) {
                            SubmitBusiness business = new SubmitBusiness(context);
                            // The service base is found by the same host-marker mapping as in
                            // onCreate, but compared without lower-casing, and the add-business
                            // path is appended.
                            String testURLStr = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                            if (testURLStr.contains("dev02.")) {
                                testURLStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                            } else if (testURLStr.contains("api-qa.")) {
                                testURLStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                            } else if (testURLStr.contains("api.")) {
                                testURLStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                            } else if (testURLStr.contains("int01.")) {
                                testURLStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                            }

                            business.execute(testURLStr + context.getResources().getString(R.string.url_business_add), request);
                        }else{
                            // FLAG_ACTIVITY_NEW_TASK starts the login screen as a new task; the
                            // request is cleared and this activity finishes.
                            Intent intent = new Intent(thisActivity, LoginActivity.class);
                            intent.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                            Toast.makeText(thisActivity,"Login timed out. Please login again", Toast.LENGTH_LONG).show();
                            request = null;
                            finish();
                        }

                    }
                    // After every Next click the terms checkbox is looked up in the current view
                    // tree and given a listener: ticking enables the button and unticking disables
                    // it.
                    CheckBox tncCheckBox = (CheckBox) thisActivity.findViewById(R.id.tnc_checkbox);
                    tncCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        mCreateBtn.setEnabled((isChecked));
                    });

                }
                else if((mCreateBtn.getText().toString().equalsIgnoreCase("Confirm"))){


                    // On page 6 validate() only looks up the terms checkbox and returns true, so
                    // Confirm goes ahead whenever the button is enabled.
                    if(validate()) {
                        loading_Mask.setVisibility(View.VISIBLE);
                        loading_Bar.setVisibility(View.VISIBLE);
                        loading_Text.setText("Finalizing...");
                        loading_Text.setVisibility(View.VISIBLE);
                        if(AccountsActivity.actualTokenExpiry > System.currentTimeMillis()) {
                            FinalSubmit finalSubmit = new FinalSubmit(context);
                            String testURLStr = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                            if (testURLStr.contains("dev02.")) {
                                testURLStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                            } else if (testURLStr.contains("api-qa.")) {
                                testURLStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                            } else if (testURLStr.contains("api.")) {
                                testURLStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                            } else if (testURLStr.contains("int01.")) {
                                testURLStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                            }

                            // FinalSubmit receives the draft's business id as its second parameter
                            // and parses it back to an int.
                            finalSubmit.execute(testURLStr + context.getResources().getString(R.string.url_business_confirm), request.getBusinessId());
                        }else{
                            Intent intent = new Intent(thisActivity, LoginActivity.class);
                            intent.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                            Toast.makeText(thisActivity,"Login timed out. Please login again", Toast.LENGTH_LONG).show();
                            request = null;
                            finish();
                        }

                    }
                }
                else if((mCreateBtn.getText().toString().equalsIgnoreCase("Finish"))){
                    // finishActivity(0) on AddAccountActivity closes the activity that
                    // AddAccountActivity started with request code 0. The shared request and model
                    // are then cleared before this activity closes.
                    AddAccountActivity.thisActivity.finishActivity(0);
                    request = null;
                    model = null;
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The who-am-I URL uses the same mapping. getString returns a stored empty MAIN_URL as it
        // is and uses the default only when the key is missing.
        String whoAmIUrlStr = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (whoAmIUrlStr.contains("dev02.")) {
            whoAmIUrlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (whoAmIUrlStr.contains("api-qa.")) {
            whoAmIUrlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (whoAmIUrlStr.contains("api.")) {
            whoAmIUrlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (whoAmIUrlStr.contains("int01.")) {
            whoAmIUrlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }
        whoAmIUrlStr = whoAmIUrlStr + getResources().getString(R.string.url_phoenix_whoami_get);

        // The mask stays up until GetWhoAmIData finishes, and its reply decides whether a saved
        // draft or a new request opens page 1.
        loading_Text.setText("Please wait...");
        loading_Mask.setVisibility(View.VISIBLE);
        new GetWhoAmIData(thisActivity).execute(whoAmIUrlStr);
    }

    private Runnable logout = () -> finish();

    /**
     * Replaces the page in content_frame and records the transaction on the back stack under the
     * fragment's class name, which is the name backToFragment pops to. Null fragments are ignored,
     * and commit() applies the change asynchronously.
     */
    public static void loadFragment(Fragment fragment) {
        // load fragment
        if (fragment != null) {
            FragmentTransaction transaction = thisActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }

    }

    /**
     * popBackStackImmediate with flag 0 pops every entry above the newest one named after the
     * fragment's class, which leaves that page on top. When no entry has that name, nothing is
     * popped.
     */
    public static void backToFragment(Fragment fragment) {
        FragmentManager fms = thisActivity.getSupportFragmentManager();
        fms.popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    private static ImageView[] topIndicators;

    /**
     * Sets the toolbar title for the page at position and redraws the dots. All six are hidden
     * first, then the first size dots are shown with the one at position marked; size drops by one
     * when no card is delivered.
     */
    public static void updateIndicators(int position) {
        int size = topIndicators.length;
        for (int i = 0; i < size; i++) {
            topIndicators[i].setVisibility(View.GONE);
        }

        // Positions 0 to 5 map to the titles for pages 1 to 6; any other value keeps the current
        // title.
        switch (position) {
            case 0:
                toolbarTitle.setText(thisActivity.getString(R.string.register_business_page1_title));
                break;
            case 1:
                toolbarTitle.setText(thisActivity.getString(R.string.register_business_page2_title));
                break;
            case 2:
                toolbarTitle.setText(thisActivity.getString(R.string.register_business_page3_title));
                break;
            case 3:
                toolbarTitle.setText(thisActivity.getString(R.string.register_business_page4_title));
                break;
            case 4:
                toolbarTitle.setText(thisActivity.getString(R.string.register_business_page5_title));
                break;
            case 5:
                toolbarTitle.setText(thisActivity.getString(R.string.register_business_page6_title));
                break;
            default:
                break;

        }

        // Without card delivery the delivery page is skipped, so one indicator less
        if ((request.getCard() == null || request.getCard().getCardDeliveryMethod() == null || request.getCard().getCardDeliveryMethod() == CardDeliveryMethod.NONE)) {
            size--;
        }
        // Example: with no delivery, position 4 gives size 5, so dots 0 to 4 show and dot 4 is
        // marked. With delivery, position 5 gives size 6 and dot 5 is marked.
        for (int i = 0; i < size; i++) {
            topIndicators[i].setVisibility(View.VISIBLE);
            topIndicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected
                            : R.drawable.indicator_unselected);
        }
        // When position has no visible dot, as with position 5 and size 5, the loop marked
        // nothing, so dot 2 is marked instead. Positions 0 to 2 never take this path.
        if (position >= size && position > 2) {
            topIndicators[2].setBackgroundResource(R.drawable.indicator_selected);
        }

        Log.w("PAGER", String.format("Pos: %s, P: %s", position, size));
    }

    // Track the time of the last user interaction
    @Override
    public void onUserInteraction() {
        // Both static timestamps get the current epoch milliseconds, so the account and location
        // code see the latest touch or key press.
        super.onUserInteraction();
        AccountsActivity.lastUserActivity =
                System.currentTimeMillis();
        LocationService.lastUserActivity =
                System.currentTimeMillis();
    }

    /**
     * Checks the page named by currentFragment and returns false at the first failure, after
     * giving the field an error, focus and scroll, and sometimes a shake and a vibration. Views
     * are looked up again on every call because pages swap in and out of one container; a view
     * belonging to another page comes back null.
     */
    private boolean validate() {

        registeredName = findViewById(R.id.registeredname_input);
        registrationNumber = findViewById(R.id.trading_registration_no);
        pencilText_income = findViewById(R.id.sof_penciltext);
        pencilText_wealth = findViewById(R.id.sow_penciltext);
        emailAddress = findViewById(R.id.trading_email_address);
        registeredSearch = findViewById(R.id.search_registered_address);

        cardPin = findViewById(R.id.cardPin);
        cardPinConfirm = findViewById(R.id.cardPinConfirm);
        deliverySearch = findViewById(R.id.search_delivery_address);
        taxNumber = findViewById(R.id.trading_tax_number);

        emailAddress = findViewById(R.id.trading_email_address);
        scroll = findViewById(R.id.scroll);
        levelAAmount = findViewById(R.id.levelA_intput);
        levelBAmount = findViewById(R.id.levelB_intput);
        transferAmount = findViewById(R.id.input_transfer_amount);

        final Spinner sicGroupsSpinner = (Spinner) findViewById(R.id.sic_groups_input);
        final Spinner sicCodesSpinner = (Spinner) findViewById(R.id.industry_sic_input);
        final Spinner fromAccounts = (Spinner) findViewById(R.id.from_account);

        final GridView sourceOfFunds = findViewById(R.id.source_of_funds_grid);
        final GridView sourceOfWealth = findViewById(R.id.source_of_wealth_grid);


        // request is replaced by the model's current value, so the checks and the later submit use
        // what the fragments last published. Any exception inside a check makes the method return
        // false.
        ZeroAddBusinessRequest storedRequest = model.getRequest().getValue();
        request = storedRequest;
        try {

            switch (currentFragment) {
                case R.layout.fragment_addbusiness_page_1:
                    // Page 1 checks, in this order: name, registration number, SIC group and code,
                    // income and wealth sources, email, source account and transfer amount.
                    if (storedRequest.getRegisteredName() == null || request.getRegisteredName().length() == 0) {
                        scroll.scrollTo(0, registeredName.getTop());
                        registeredName.setError("Please supply a valid entry");
                        registeredName.requestFocus();
                        return false;
                    }

                    // Closed corporations, private companies and trusts need a registration number
                    // of at least 14 characters.
                    if ((request.getBusinessType().equals(BusinessType.CC_CLOSED_CORPORATION) || request.getBusinessType().equals(BusinessType.PTY_LTD)
                            || request.getBusinessType().equals(BusinessType.TRUST)) && (request.getCompanyRegistrationNumber() == null || request.getCompanyRegistrationNumber().length() < 14)) {
                        registrationNumber.setError("Invalid input. Please correct.");
                        scroll.scrollTo(0, registrationNumber.getTop());
                        registrationNumber.requestFocus();
                        return false;
                    }

                    if (request.getBusinessType().equals(BusinessType.CC_CLOSED_CORPORATION) || request.getBusinessType().equals(BusinessType.PTY_LTD)) {

                        // For closed corporations and private companies the number must be four
                        // digits, a slash, six or seven digits, a slash and two digits, which
                        // gives 14 or 15 characters.
                        if (!Pattern.compile("^\\d{4}\\/\\d{6}\\/\\d{2}$").matcher(request.getCompanyRegistrationNumber()).matches()
                                && !Pattern.compile("^\\d{4}\\/\\d{7}\\/\\d{2}$").matcher(request.getCompanyRegistrationNumber()).matches()) {
                            registrationNumber.setError("Invalid input. Please correct..");
                            scroll.scrollTo(0, registrationNumber.getTop());
                            registrationNumber.requestFocus();
                            return false;
                        }

                        // The first four digits, read as a year, must be at least 1900 and,
                        // checked further down, not later than the current calendar year.
                        if (Integer.parseInt(request.getCompanyRegistrationNumber().substring(0, 4)) < 1900) {
                            registrationNumber.setError("Invalid input. Please correct..");
                            scroll.scrollTo(0, registrationNumber.getTop());
                            registrationNumber.requestFocus();
                            return false;
                        }

                        // The two-digit suffix must be 23 for a closed corporation and 06, 07 or
                        // 09 for a private company. A number ending in /07 therefore fits a
                        // private company but not a closed corporation.
                        if (request.getBusinessType().equals(BusinessType.CC_CLOSED_CORPORATION)) {
                            if (!request.getCompanyRegistrationNumber().endsWith("23")) {
                                registrationNumber.setError("Invalid input. Please correct...");
                                scroll.scrollTo(0, registrationNumber.getTop());
                                registrationNumber.requestFocus();
                                return false;
                            }
                        } else if (request.getBusinessType().equals(BusinessType.PTY_LTD)) {
                            if (!request.getCompanyRegistrationNumber().endsWith("06") && !request.getCompanyRegistrationNumber().endsWith("07") && !request.getCompanyRegistrationNumber().endsWith("09")) {
                                registrationNumber.setError("Invalid input. Please correct...");
                                scroll.scrollTo(0, registrationNumber.getTop());
                                registrationNumber.requestFocus();
                                return false;
                            }
                        }
                        // The current year comes from the device clock and is the upper limit for
                        // the year prefix.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        Log.w("CALENDAR","YEAR YEAR YEAR YEAR YEAR YEAR YEAR YEAR YEAR "+ cal.get(Calendar.YEAR));
                        if (Integer.parseInt(request.getCompanyRegistrationNumber().substring(0, 4)) > cal.get(Calendar.YEAR)) {
                            registrationNumber.setError("Invalid input. Please correct...");
                            scroll.scrollTo(0, registrationNumber.getTop());
                            registrationNumber.requestFocus();
                            return false;
                        }

                    }

                    // Placeholder items are recognised by the grouping PleaseSelect and by the
                    // code PSELECT, ignoring case. Choosing either fails with red bold error text,
                    // a shake and a vibration.
                    if (((SICGrouping) sicGroupsSpinner.getSelectedItem()).getGrouping().equals("PleaseSelect")) {
                        TextView mSpinner = (TextView) sicGroupsSpinner.getSelectedView();
                        mSpinner.setError("Please select a valid entry!");
                        mSpinner.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                        mSpinner.setTypeface(mSpinner.getTypeface(), Typeface.BOLD);
                        mSpinner.setPadding(10, 5, 50, 5);
                        mSpinner.requestFocus();
                        sicGroupsSpinner.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        vibrate();
                        scroll.scrollTo(0, sicGroupsSpinner.getTop());
                        return false;
                    }

                    if (((SICCode) sicCodesSpinner.getSelectedItem()).getCode().equalsIgnoreCase("PSELECT")) {
                        TextView mSpinner = (TextView) sicCodesSpinner.getSelectedView();
                        mSpinner.setError("Please select a valid entry!");
                        mSpinner.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                        mSpinner.setTypeface(mSpinner.getTypeface(), Typeface.BOLD);
                        mSpinner.setPadding(10, 5, 50, 5);
                        mSpinner.requestFocus();
                        sicCodesSpinner.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        vibrate();
                        scroll.scrollTo(0, sicCodesSpinner.getTop());
                        return false;
                    }

                    // Income and wealth sources must be non-empty strings. Until something is
                    // picked, the prompt text turns into a warning.
                    if (request.getIncomeSource() == null || request.getIncomeSource().length() == 0) {
                        pencilText_income.setError("Please select valid entry/ies");
                        pencilText_income.setText("Required input - tap to select");
                        pencilText_income.setTextColor(ContextCompat.getColor(context, R.color.appWarnings));
                        pencilText_income.requestFocus();
                        scroll.scrollTo(0, pencilText_income.getTop());

                        return false;
                    }
                    if (request.getWealthSource() == null || request.getWealthSource().length() == 0) {
                        pencilText_wealth.setError("Please select valid entry/ies");
                        pencilText_wealth.setText("Required input - tap to select");
                        pencilText_wealth.setTextColor(ContextCompat.getColor(context, R.color.appWarnings));
                        pencilText_wealth.requestFocus();
                        scroll.scrollTo(0, pencilText_wealth.getTop());
                        return false;
                    }

                    // The condition comes down to failing whenever the email is empty or not a
                    // valid address.
                    if ((request.getEmail() != null && request.getEmail().length() > 0 && !isValidEmail(request.getEmail())) || (request.getEmail() == null || request.getEmail().length() == 0)) {
                        scroll.scrollTo(0, emailAddress.getTop());
                        emailAddress.setError("Please supply a valid entry");
                        emailAddress.requestFocus();
                        return false;
                    }

                    // The placeholder account "Please select" is accepted only when nothing has to
                    // be paid. The transfer header's tag holds the total fees as text; with no
                    // tag, the selection fails.
                    if (((ProfileAccount) fromAccounts.getSelectedItem()).getName().equalsIgnoreCase("Please select")) {
                        TextView transfer_header = thisActivity.findViewById(R.id.transfer_header);

                        TextView medium = (TextView) fromAccounts.getSelectedView().findViewById(R.id.accountName);
                        if (transfer_header.getTag() == null) {
                            medium.setError("Please select a valid entry!");
                            medium.setPadding(10, 5, 50, 5);
                            medium.requestFocus();
                            fromAccounts.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                            vibrate();
                            findViewById(R.id.input_transfer_amount).requestFocus();
                            scroll.scrollTo(0, fromAccounts.getTop());
                            return false;
                        }

                        // Both values go through BigDecimal.valueOf(double), so "0" and "0.00"
                        // both become 0.0 and equal BigDecimal.valueOf(0.00). Any non-zero fee or
                        // transfer makes the placeholder invalid.
                        BigDecimal totalFees = BigDecimal.valueOf(Double.parseDouble(transfer_header.getTag().toString()));
                        BigDecimal transferred = BigDecimal.valueOf(Double.parseDouble(transferAmount.getText().toString()));
                        Log.e(TAG, "TOTAL FEES = 0 " + totalFees.equals(BigDecimal.valueOf(0.00)));
                        Log.e(TAG, "Transfer = 0 " + transferred.equals(BigDecimal.valueOf(0.00)));
                        if (!(totalFees.equals(BigDecimal.valueOf(0.00))) ||
                                !(transferred.equals(BigDecimal.valueOf(0.00)))) {

                            medium.setError("Please select a valid account!");
                            findViewById(R.id.input_transfer_amount).requestFocus();
                            medium.setPadding(10, 5, 50, 5);
                            medium.requestFocus();
                            fromAccounts.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                            vibrate();
                            scroll.scrollTo(0, fromAccounts.getTop());
                            return false;
                        }

                        // Nothing to pay: pick the first account with a positive balance
                        AccountSelectAdapter mAdapter = (AccountSelectAdapter) fromAccounts.getAdapter();
                        // The search starts at index 1 because index 0 is the placeholder; account
                        // stays null only when the adapter holds nothing after it.
                        ProfileAccount account = null;
                        for (int i = 1; i < mAdapter.getCount(); i++) {
                            account = mAdapter.getItem(i);
                            if (account.getDisplayBalance().compareTo(BigDecimal.ZERO) > 0) {
                                fromAccounts.setSelection(i);
                                break;
                            }
                        }
                        // The chosen account id is stored in request and published through the
                        // model so the fragments see it.
                        if (account != null) {
                            request.setAccountId(account.getAccountid());
                            model.select(request);
                        }

                    }
                    // The transfer must not exceed the display balance of the selected account.
                    // Empty or unparseable text resets the request's transfer amount to 0.00 and
                    // marks the field invalid.
                    try {
                        ProfileAccount account = (ProfileAccount) fromAccounts.getSelectedItem();
                        BigDecimal amount = BigDecimal.valueOf(Double.parseDouble(transferAmount.getText().toString()));
                        if (amount.compareTo(account.getDisplayBalance()) > 0) {
                            transferAmount.setError("Insufficient from account balance");
                            transferAmount.requestFocus();
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        request.setTransferAmount(BigDecimal.valueOf(0.00));
                        transferAmount.setError("Invalid amount");
                        transferAmount.requestFocus();
                        scroll.scrollTo(0, transferAmount.getBottom());
                        return false;
                    }
                    // When fees are known, the transfer must cover them: fees of 150.00 with a
                    // transfer of 100 fail, and an equal transfer passes.
                    TextView transfer_header = thisActivity.findViewById(R.id.transfer_header);
                    if (transfer_header.getTag() != null) {
                        try {
                            BigDecimal totalFees = BigDecimal.valueOf(Double.parseDouble(transfer_header.getTag().toString()));
                            BigDecimal transferred = BigDecimal.valueOf(Double.parseDouble(transferAmount.getText().toString()));

                            if (totalFees.compareTo(transferred) > 0) {
                                transferAmount.setError("Please provide an amount greater than the transfer required");
                                transferAmount.requestFocus();
                                scroll.scrollTo(0, transferAmount.getBottom());
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            request.setTransferAmount(BigDecimal.valueOf(0.00));
                            transferAmount.setError("Invalid amount");
                            transferAmount.requestFocus();
                            scroll.scrollTo(0, transferAmount.getBottom());
                            return false;
                        }
                    }
                    break;
                // Page 2: the keyboard is hidden first. Then each registered address part is
                // required both in the request and in its on-screen field, and spinner position 0
                // counts as no province chosen.
                case R.layout.fragment_addbusiness_page_2:

                    final CheckBox regBox = findViewById(R.id.physical_checkbox);
                    AutoCompleteTextView physicalSearch = findViewById(R.id.search_physical_address);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(regBox.getWindowToken(), 0);
                    View addressLayout;
                    // A complex line is required only for the COMPOUND and FARM address types.
                    if (request.getRegisteredAddressTypeOf().equals(AddressCategory.COMPOUND) || request.getRegisteredAddressTypeOf().equals(AddressCategory.FARM)) {
                        TextInputEditText registered_address_2 = findViewById(R.id.selected_registered_address_1);
                        if (TextUtils.isEmpty(request.getRegisteredComplex()) ||
                                TextUtils.isEmpty(registered_address_2.getText().toString())) {
                            registered_address_2.setError("Required for selected Address type. Please correct.");
                            scroll.scrollTo(0, registered_address_2.getTop());
                            registered_address_2.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                            registered_address_2.requestFocus();
                            vibrate();
                            return false;
                        }
                    }
                    TextInputEditText registered_address_3 = findViewById(R.id.selected_registered_address_2);
                    if (TextUtils.isEmpty(request.getRegisteredStreet()) || TextUtils.isEmpty(registered_address_3.getText().toString())) {
                        registered_address_3.setError("Required for selected Address type. Please correct.");
                        scroll.scrollTo(0, registered_address_3.getTop());
                        registered_address_3.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        registered_address_3.requestFocus();
                        vibrate();
                        return false;
                    }

                    AutoCompleteTextView registered_address_4 = findViewById(R.id.selected_registered_address_3);
                    if (TextUtils.isEmpty(request.getRegisteredSuburb()) || TextUtils.isEmpty(registered_address_4.getText().toString())) {
                        registered_address_4.setError("Required for selected Address type. Please correct.");
                        scroll.scrollTo(0, registered_address_4.getTop());
                        registered_address_4.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        registered_address_4.requestFocus();
                        vibrate();
                        return false;
                    }
                    TextInputEditText registered_address_5 = findViewById(R.id.selected_registered_address_4);
                    if (TextUtils.isEmpty(request.getRegisteredAreaCode()) || TextUtils.isEmpty(registered_address_5.getText().toString())) {
                        registered_address_5.setError("Required for selected Address type. Please correct.");
                        scroll.scrollTo(0, registered_address_5.getTop());
                        registered_address_5.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        registered_address_5.requestFocus();
                        vibrate();
                        return false;
                    }


                    Spinner registered_address_6 = findViewById(R.id.registered_province);
                    if (TextUtils.isEmpty(request.getRegisteredProvince()) || registered_address_6.getSelectedItemPosition() == 0) {
                        scroll.scrollTo(0, registered_address_6.getTop());
                        AppCompatTextView mSpinner = (AppCompatTextView) registered_address_6.findViewById(android.R.id.text1);
                        mSpinner.setError("Required for selected Address type. Please correct.");
                        registered_address_6.requestFocus();
                        registered_address_6.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        vibrate();
                        return false;
                    }

                    // The physical-address checks below apply only while
                    // request.isDifferentPhysical() returns false. An address type of NONE then
                    // fails first, with the type spinner shaken.
                    if (!request.isDifferentPhysical() && (request.getPhysicalAddressTypeOf().equals(AddressCategory.NONE))) {
                        addressLayout = findViewById(R.id.physical_AddressType_layout);
                        Spinner addressType  = (Spinner)findViewById(R.id.physicalAddressType);
                        TextView mSpinner = (TextView) addressType.findViewById(android.R.id.text1);
                        mSpinner.setError("Required!");

                        addressLayout.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        vibrate();
                        return false;
                    }


                    if (!request.isDifferentPhysical() && (request.getPhysicalAddressTypeOf().equals(AddressCategory.COMPOUND) || request.getPhysicalAddressTypeOf().equals(AddressCategory.FARM))) {

                        // A failing physical check also makes the physical address section
                        // visible, so the marked field can be seen.
                        TextInputEditText physical_address_2 = findViewById(R.id.selected_physical_address_1);
                        if (TextUtils.isEmpty(request.getPhysicalComplex()) ||
                                TextUtils.isEmpty(physical_address_2.getText().toString())) {
                            addressLayout = findViewById(R.id.physical_address_hider);
                            addressLayout.setVisibility(View.VISIBLE);
                            physical_address_2.setError("Required for selected Address type. Please correct.");
                            scroll.scrollTo(0, physical_address_2.getTop());
                            physical_address_2.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                            physical_address_2.requestFocus();
                            vibrate();
                            return false;
                        }
                    }
                    TextInputEditText physical_address_3 = findViewById(R.id.selected_physical_address_2);
                    if ((TextUtils.isEmpty(request.getPhysicalStreet()) || TextUtils.isEmpty(physical_address_3.getText().toString())) && !request.isDifferentPhysical()) {
                        Log.w(TAG, "Different physical is not checked!");
                        addressLayout = findViewById(R.id.physical_address_hider);
                        addressLayout.setVisibility(View.VISIBLE);
                        physical_address_3.setError("Required for selected Address type. Please correct.");
                        scroll.scrollTo(0, physical_address_3.getTop());
                        physical_address_3.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        physical_address_3.requestFocus();
                        vibrate();
                        return false;
                    }
                    AutoCompleteTextView physicalSearch_3 = findViewById(R.id.selected_physical_address_3);
                    if ((TextUtils.isEmpty(request.getPhysicalSuburb()) || TextUtils.isEmpty(physicalSearch_3.getText().toString())) && !request.isDifferentPhysical()) {
                        addressLayout = findViewById(R.id.physical_address_hider);
                        addressLayout.setVisibility(View.VISIBLE);
                        physicalSearch_3.setError("Required for selected Address type. Please correct.");
                        scroll.scrollTo(0, physicalSearch_3.getTop());
                        physicalSearch_3.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        physicalSearch_3.requestFocus();
                        vibrate();
                        return false;
                    }
                    TextInputEditText physical_address_5 = findViewById(R.id.selected_physical_address_4);
                    if ((TextUtils.isEmpty(request.getPhysicalAreaCode()) || TextUtils.isEmpty(physical_address_5.getText().toString())) && !request.isDifferentPhysical()) {
                        addressLayout = findViewById(R.id.physical_address_hider);
                        addressLayout.setVisibility(View.VISIBLE);
                        physical_address_5.setError("Required for selected Address type. Please correct.");
                        scroll.scrollTo(0, physical_address_5.getTop());
                        physical_address_5.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        physical_address_5.requestFocus();
                        vibrate();
                        return false;
                    }
                    Spinner physical_address_6 = findViewById(R.id.physical_province);
                    if ((TextUtils.isEmpty(request.getPhysicalProvince()) || physical_address_6.getSelectedItemPosition() == 0) && !request.isDifferentPhysical()) {
                        scroll.scrollTo(0, physical_address_6.getTop());
                        AppCompatTextView mSpinner = (AppCompatTextView) physical_address_6.findViewById(android.R.id.text1);
                        mSpinner.setError("Required for selected Address type. Please correct.");
                        physical_address_6.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                        physical_address_6.requestFocus();
                        vibrate();
                        return false;
                    }

                    // A missing registered ownership is accepted only for a sole owner, whose
                    // ownership is then stored as an empty string. This test uses the activity's
                    // businessType field, not the request's.
                    Spinner registeredOwnership = findViewById(R.id.registeredOwnership);
                    if (registeredOwnership.getSelectedItem().equals(BusinessAddressOwnership.NO_SELECTION)) {

                        if (!businessType.equals(BusinessType.SOLE_OWNER)) {
                            TextView innerView2 = ((TextView) registeredOwnership.getSelectedView());
                            innerView2.setError("Please select a valid entry!");
                            innerView2.requestFocus();
                            scroll.scrollTo(0, registeredOwnership.getTop());
                            registeredOwnership.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                            vibrate();
                            return false;
                        } else
                            request.setRegisteredPropertyOwnership("");
                    }
                    break;

                // Page 3: the card lines are checked only when a card is being delivered.
                case R.layout.fragment_addbusiness_page_3:

                    Log.e(TAG,"Suppose to be checking cardLine1");

                    if (!request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)) {
                        AutoCompleteTextView line1 = thisActivity.findViewById(R.id.card_line1_edit);
                        AutoCompleteTextView line2 = thisActivity.findViewById(R.id.card_line2_edit);

                        if (line1.getText().toString().isEmpty()) {
                            line1.setError("Required");
                            line1.requestFocus();
                            return false;
                        } else {
                            Pattern p = Pattern.compile("[A-Z0-9&\\-\\/. ]+");
                            Matcher m = p.matcher(line1.getText().toString());
                            Log.e(TAG, "MATCHER matches " + m.matches());
                            Log.e(TAG, "Matcher groups " + m.groupCount());
                            if (!m.matches()) {
                                Toast.makeText(thisActivity, "Your selection has some invalid characters. Please manually correct", Toast.LENGTH_LONG).show();
                                line1.requestFocus();
                                return false;
                            }
                        }

                        if (!line2.getText().toString().isEmpty()) {
                            Pattern p = Pattern.compile("[A-Z0-9&\\-\\/. ]+");
                            Matcher m = p.matcher(line2.getText().toString());
                            Log.e(TAG, "MATCHER matches " + m.matches());
                            Log.e(TAG, "Matcher groups " + m.groupCount());
                            if (!m.matches()) {
                                Toast.makeText(thisActivity, "Your selection has some invalid characters. Please manually correct", Toast.LENGTH_LONG).show();
                                line2.requestFocus();
                                return false;
                            }
                        }
                    }
                    break;
                // Page 4 checks the delivery address, the pickup point, the province and postal
                // code, and then the card PIN.
                case R.layout.fragment_addbusiness_page_4:

                    AutoCompleteTextView digitofficeSearch = findViewById(R.id.search_delivery_address);
                    // A street is always required, and a suburb is required as well for METRO and
                    // RURAL delivery.
                    if (TextUtils.isEmpty(request.getCard().getDeliveryAddress().getStreet()) ||
                            ((TextUtils.isEmpty(request.getCard().getDeliveryAddress().getSuburb())) &&
                                    (request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.METRO) ||
                                            request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.RURAL)))) {
                        scroll.scrollTo(0, digitofficeSearch.getTop());
                        digitofficeSearch.setError("Please supply a valid entry");
                        digitofficeSearch.requestFocus();
                        return false;
                    }

                    // Pickup delivery needs a pickup point code in the delivery address.
                    if (request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP) &&
                            TextUtils.isEmpty(request.getCard().getDeliveryAddress().getPargoPointCode())
                    ) {
                        scroll.scrollTo(0, digitofficeSearch.getTop());
                        digitofficeSearch.setError("No pickup point selected. Please correct");
                        digitofficeSearch.requestFocus();
                        return false;
                    }

                    TextView selectedDeliveryAddress = findViewById(R.id.selected_delivery_address_4);
                    Spinner deliveryProvince = findViewById(R.id.del_province);
                    // Province and postal code are required for every method except NONE and
                    // PICKUP.
                    if (TextUtils.isEmpty(request.getCard().getDeliveryAddress().getProvince()) ||
                            TextUtils.isEmpty(request.getCard().getDeliveryAddress().getCode()) ){
                        if(!(request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE) ||
                                request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.PICKUP))) {
                            selectedDeliveryAddress.setError("Valid postalcode and province required");
                            selectedDeliveryAddress.setPadding(5, 0, 80, 0);
                            selectedDeliveryAddress.requestFocus();
                            // imm is the variable declared in the page-2 case. All cases share one
                            // switch scope, so the name is declared here but still has to be
                            // assigned.
                            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(selectedDeliveryAddress.getWindowToken(), 0);
                            return false;
                        }
                    }

                    // Both PIN entries must have at least five characters and be equal; for
                    // example 12345 and 12354 pass the length test but fail the match.
                    if (cardPin.getPin().length() < 5
                            || cardPinConfirm.getPin().length() < 5
                            || !cardPin.getPin().equals(cardPinConfirm.getPin())) {
                        cardPin.setErrorEnabled(true);
                        cardPinConfirm.setErrorEnabled(true);
                        cardPin.requestFocus();
                        return false;
                    }

                    break;

                // Page 5 checks the owner roles by business type, then the authoriser amounts.
                case R.layout.fragment_addbusiness_page_5:

                    if(storedRequest.getBusinessType().equals(BusinessType.PTY_LTD)){
                        boolean dFound= false;
                        boolean bFound= false;
                        boolean sFound= false;

                        // Placeholder owners, whose preferred names start with "who owns ",
                        // "directors of " or "members of ", are skipped. Each flag stays true once
                        // set, so the director, shareholder and beneficial owner may be different
                        // people, but the director must not be a fiduciary.
                        for (TypeOfOwnerRoleAndStatus ownerRoleAndStatus: request.getBusinessOwners()) {
                            if(!ownerRoleAndStatus.getPreferredName().startsWith("who owns ")
                                    && !ownerRoleAndStatus.getPreferredName().startsWith("directors of ")
                                    && !ownerRoleAndStatus.getPreferredName().startsWith("members of ")
                            ){
                                Log.e(TAG,"Preferred name: "+ ownerRoleAndStatus.getPreferredName());
                                if(!dFound){dFound = (!ownerRoleAndStatus.isFudiciary()) && ownerRoleAndStatus.getRoles().contains("Director");
                                }
                                if(!sFound){sFound =  ownerRoleAndStatus.getRoles().contains("Shareholder");
                                }
                                if(!bFound){bFound = ownerRoleAndStatus.getRoles().contains("Beneficial owner");}
                            }
                        }
                        // If any of the three roles is missing, the error text is shown for 8000
                        // ms before it fades.
                        if(!dFound || !bFound || !sFound){
                            showToast(findViewById(R.id.toast_textview),getResources().getString(R.string.register_business_pty_owners_roles_error), 8000);
                            return false;
                        }
                    }else if (request.getBusinessType().equals(BusinessType.CC_CLOSED_CORPORATION)){

                        boolean bFound= false;
                        boolean mFound= false;

                        // A closed corporation needs at least one owner with the Member role;
                        // owners with null roles are passed over.
                        for (TypeOfOwnerRoleAndStatus ownerRoleAndStatus: request.getBusinessOwners()) {
                            if(ownerRoleAndStatus.isFudiciary()){
                                bFound = ownerRoleAndStatus.getRoles().contains("Beneficial owner");
                            }
                            if(!mFound){
                                if(ownerRoleAndStatus.getRoles()!=null){
                                    mFound =  ownerRoleAndStatus.getRoles().contains("Member");
                                }
                            }

                        }
                        if(!mFound){
                            // A member has to be there
                            showToast(findViewById(R.id.toast_textview),"At least one owner must be a Member. Please correct.",2500);
                            return false;
                        }
                    }
                            // Each authoriser whose lower-cased position contains a or b needs the
                            // matching level amount filled in. When both amounts are given, level
                            // A 5000 with level B 5000 fails and 5001 passes.
                            if(!request.getAuthorisers().isEmpty()) {
                                for (TypeOfAuthoriser authoriser : request.getAuthorisers()) {
                                    if (authoriser.getPosition().toLowerCase().contains("a")) {
                                        if (levelAAmount.getText().length() == 0) {
                                            levelAAmount.setError("Valid amount for auth level required");
                                            levelAAmount.requestFocus();
                                            return false;
                                        }
                                    }
                                    if (authoriser.getPosition().toLowerCase().contains("b")) {
                                        if (levelBAmount.getText().length() == 0) {
                                            levelBAmount.setError("Valid amount for auth level required");
                                            levelBAmount.requestFocus();
                                            return false;
                                        }
                                    }
                                }

                                // Level A amount must exceed level B amount

                                if (levelAAmount.getText().length() > 0 && levelBAmount.getText().length() > 0 && Double.parseDouble(levelAAmount.getText().toString()) <= Double.parseDouble(levelBAmount.getText().toString())) {
                                    levelAAmount.setError("Amount must be greater than level B amount. Please correct");
                                    levelAAmount.requestFocus();
                                    return false;
                                }
                            }
                    break;
                // Page 6 has nothing to check here; the terms checkbox controls the button
                // instead.
                case R.layout.fragment_addbusiness_page_6:
                    CheckBox tncCheckBox = (CheckBox) findViewById(R.id.termsandConditions_checkbox);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            // Anything thrown by a check, such as a missing view or a number that cannot be
            // parsed, counts as a failed check.
            e.printStackTrace();
            return false;

        }
        return true;
    }

    /**
     * Vibrates for 400 ms at amplitude 255, the highest level. It uses VibratorManager from API
     * level S on, VibrationEffect from API level O on, and the millisecond overload before that.
     */
    private void vibrate() {
        Vibrator v; // Vibrate when a user tries to enter wrong data into a field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) getSystemService(VIBRATOR_MANAGER_SERVICE);
            v = vibratorManager.getDefaultVibrator();
            v.vibrate(VibrationEffect.createOneShot(400, 255));
        } else {
            v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(400, 255));
            } else {
                //deprecated in API 26
                v.vibrate(400);
            }
        }
    }

    /**
     * True when the text is non-empty and, once trimmed, matches the EMAIL_ADDRESS pattern of the
     * Android Patterns class. Its caller checks for empty text first.
     */
    private static boolean isValidEmail(String email) {
        boolean check = !TextUtils.isEmpty(email);

        check &= Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();

        return check;
    }

    /**
     * Saves the draft, then steps back one page. From page 1, or from page 6 once the label is
     * Finish, it clears the shared request and model and closes the activity.
     */
    @Override
    public void onBackPressed() {

        loading_Mask.setVisibility(View.VISIBLE);
        loading_Bar.setVisibility(View.VISIBLE);
        loading_Text.setVisibility(View.VISIBLE);
        LinearLayout tncDisclaimerLayout = (LinearLayout) findViewById(R.id.tnc_hider);

        // The button is enabled again because page 3 and the terms step may have disabled it.
        mCreateBtn.setEnabled(true);
        AddNewBusinessDataSource source = new AddNewBusinessDataSource(thisActivity, serial);
        try {
            Log.w(TAG, "DB_SAVE " + request.getBusinessId());
            Log.w(TAG, "DB_SAVE " + request.getUserId());
            // An existing draft for this business and user is updated. Otherwise a new one is
            // created only when a registered or trading name is present and an income source is
            // set. Failures while saving are ignored, so the back move still happens.
            boolean row = source.exist(request.getBusinessId(), request.getUserId());
            if (row) {
                source.update(request);
                Log.e(TAG, "Database thread exit!");
            } else {
                if ((!request.getRegisteredName().isEmpty() || !request.getTradingAs().isEmpty())
                        && request.getIncomeSource() != null
                        && !request.getIncomeSource().isEmpty()) {

                    try {
                        source.createDBRecord(request);
                    } catch (AddNewBusinessDataSource.UserException e) {
                        e.printStackTrace();
                    } finally {
                        Log.e(TAG, "Database thread exit!");
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            // The store is closed whether saving worked or not.
            source.close();
        }

        // Every page except page 1 and the finished page 6 steps back one page.
        if ((currentFragment != R.layout.fragment_addbusiness_page_1) &&
                (currentFragment != R.layout.fragment_addbusiness_page_6 ||
                        !mCreateBtn.getText().toString().equalsIgnoreCase("Finish"))
        ) {

            if (currentFragment == R.layout.fragment_addbusiness_page_2) {

                currentFragment = R.layout.fragment_addbusiness_page_1;
                mainData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_1);
                addBusinessAccountFragment1.setArguments(mainData);
                page = 0;
                previousPage = 1;
                backToFragment(addBusinessAccountFragment1);
                mCreateBtn.setText("Next");
                updateIndicators(page);
            } else if ((currentFragment == R.layout.fragment_addbusiness_page_3)
                    || ((currentFragment == R.layout.fragment_addbusiness_page_5) &&
                    request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE))) {
                Log.w(TAG, "Right place!");
                currentFragment = R.layout.fragment_addbusiness_page_2;
                mainData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_2);
                addBusinessAccountFragment2.setArguments(mainData);
                page = 1;
                previousPage = 2;
                backToFragment(addBusinessAccountFragment2);
                mCreateBtn.setText("Next");
                updateIndicators(page);
            } else if ((currentFragment == R.layout.fragment_addbusiness_page_4)) {
                currentFragment = R.layout.fragment_addbusiness_page_3;
                mainData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_3);
                addBusinessAccountFragment3.setArguments(mainData);
                page = 2;
                previousPage = 3;
                backToFragment(addBusinessAccountFragment3);
                mCreateBtn.setText("Next");
                updateIndicators(page);
            } else if ((currentFragment == R.layout.fragment_addbusiness_page_5)) {
                currentFragment = R.layout.fragment_addbusiness_page_4;
                mainData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_4);
                addBusinessAccountFragment4.setArguments(mainData);
                page = 3;
                previousPage = 4;
                backToFragment(addBusinessAccountFragment4);
                mCreateBtn.setText("Next");
                updateIndicators(page);
            } else if ((currentFragment == R.layout.fragment_addbusiness_page_6)) {
                // Leaving page 6 before the account is finished hides the terms section, restores
                // the Next label and enables the button. The checkbox listener is removed before
                // unchecking, so unchecking cannot disable the button again.
                if (!mCreateBtn.getText().toString().equalsIgnoreCase("Finish")) {
                    tncDisclaimerLayout.setVisibility(View.GONE);
                    currentFragment = R.layout.fragment_addbusiness_page_5;
                    mainData.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_addbusiness_page_5);
                    addBusinessAccountFragment5.setArguments(mainData);
                    page = 4;
                    previousPage = 5;
                    mCreateBtn.setText("Next");
                    mCreateBtn.setEnabled(true);
                    updateIndicators(page);
                    CheckBox tncCheckBox = (CheckBox) thisActivity.findViewById(R.id.tnc_checkbox);
                    tncCheckBox.setOnCheckedChangeListener(null);
                    tncCheckBox.setChecked(false);
                    backToFragment(addBusinessAccountFragment5);
                }
            }
        } else {
            // From page 1 or the finished page 6 the flow ends, and the shared request and model
            // are cleared.
            request = null;
            model = null;
            finish();
        }
        Log.e(TAG, "Exit!!!");
    }

    /**
     * The toolbar up arrow behaves like the back button. The settings item is consumed, and
     * anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Log.w("Startup", "Home selected");
                onBackPressed();
                return true;
            default:
                Log.w("STARTUP", "Item selected: " + id);
                break;
        }
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts LocationService when instance() returns null, then listens for the location action
     * and both token-refresh actions. The receiver is removed in onPause, so these broadcasts only
     * act while the activity is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (LocationService.instance() == null) {
            startService(new Intent(this, LocationService.class));
        }
        Log.e(TAG,"Inside OnResume...");
        IntentFilter filter = new IntentFilter();
        filter.addAction("ZERO_LOCATION");
        filter.addAction(SECURITY_REFRESH_ONE);
        filter.addAction(SECURITY_REFRESH_TWO);

        LocalBroadcastManager.getInstance(thisActivity).registerReceiver(tokenRefresher, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(tokenRefresher);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

    }

    /**
     * Results from the add-owner screen go straight to the page-5 fragment.
     */
    @Override
    public void addButtonClicked(Intent result) {
        addBusinessAccountFragment5.addButtonClicked(result);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Reacts to token-refresh broadcasts by recording the new expiry and repeating the request
     * that needed a fresh token. Other actions in the filter, such as ZERO_LOCATION, have no
     * effect here.
     */
    private class RefreshTokenBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals(SECURITY_REFRESH_ONE) || intent.getAction().equals(SECURITY_REFRESH_TWO)) {
                Log.e(TAG, "Refreshing token");
                // The expire extra is a duration in milliseconds, 299000 (4 min 59 s) when
                // missing. actualTokenExpiry becomes now plus that duration, while
                // accessTokenExpiry keeps the duration itself.
                AccountsActivity.actualTokenExpiry = System.currentTimeMillis() + intent.getLongExtra("expire", 299000);
                AccountsActivity.accessTokenExpiry = intent.getLongExtra("expire", 299000);
                if (intent.getAction().equals(SECURITY_REFRESH_ONE)) {
                    // Action ONE posts the business submission again, with reset as an extra third
                    // parameter. Action TWO posts the confirmation again for the current business
                    // id.
                    SubmitBusiness business = new SubmitBusiness(context);
                    String testURLStr = mapServiceBase(sharedPreferences.getString("MAIN_URL", "").length() > 0 ? sharedPreferences.getString("MAIN_URL", "") : context.getResources().getString(R.string.service_baseURL));
                    business.execute(testURLStr + context.getResources().getString(R.string.url_business_add), request, "reset");
                } else if (intent.getAction().equals(SECURITY_REFRESH_TWO)) {
                    FinalSubmit finalSubmit = new FinalSubmit(context);
                    String testURLStr = mapServiceBase(sharedPreferences.getString("MAIN_URL", "").length() > 0 ? sharedPreferences.getString("MAIN_URL", "") : context.getResources().getString(R.string.service_baseURL));
                    finalSubmit.execute(testURLStr + context.getResources().getString(R.string.url_business_confirm), request.getBusinessId());
                }

            }
        }
    }

    /**
     * Turns the wizard's request into an AddBusinessRequest, posts it as JSON and returns the
     * reply text. Transport failures and non-200 statuses are turned into a JSON error response,
     * so onPostExecute always has something to parse.
     */
    private static class SubmitBusiness extends BackgroundTask {

        /**
         * Static and overwritten by every new instance, so it holds the context of the latest
         * task.
         */
        private static Context context;

        GZIPOutputStream gzipOS = null;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

        private ZeroAddBusinessRequest zRequest;
        private AddBusinessRequest req;
        /**
         * Set when the request carries a card whose delivery method is not NONE.
         */
        private boolean getCard;
        private int tries;
        private String TAG = "AddBusiness_FIRSTSUBMIT";

        SubmitBusiness(Context context) {
            super(context);
            SubmitBusiness.context = context;
        }

        @Override
        protected Object startInBackground(Object... params) {
            // setFollowRedirects is a static switch that affects every HttpURLConnection in the
            // process.
            HttpURLConnection.setFollowRedirects(true);

            StringBuilder sb = new StringBuilder();
            String url = params[0].toString();
            zRequest = (ZeroAddBusinessRequest) params[1];

            req = new AddBusinessRequest();

            req.setUserId(AccountsActivity.loggedInUser.getUserID());
            req.setVatNumber(zRequest.getVatNumber());
            req.setTaxNumber(zRequest.getTaxNumber());
            req.setBusinessType(zRequest.getBusinessType());
            req.setCompanyRegistrationNumber(zRequest.getCompanyRegistrationNumber());
            req.setRegisteredName(zRequest.getRegisteredName());
            req.setTradingAs(zRequest.getTradingAs());
            // The logo file is read into memory. If reading fails the logo is sent as an empty
            // byte array, and with no file name no logo is set.
            if (zRequest.getLogoFile() != null && !zRequest.getLogoFile().isEmpty()) {
                try {
                    req.setLogo(readFile(new File(zRequest.getLogoFile())));
                } catch (IOException e) {
                    req.setLogo(new byte[0]);
                    e.printStackTrace();
                }
            }
            req.setPhoneCountryCode(zRequest.getPhoneCountryCode());
            req.setPhoneNumber(zRequest.getPhoneNumber());
            req.setHeldByCustomerId(zRequest.getHeldByCustomerId());
            req.setIndustry(zRequest.getIndustry());
            req.setDeliveryContactPhone(zRequest.getDeliveryContactPhone());
            req.setDeliveryContactCountry(zRequest.getPhoneCountryCode());
            req.setEmail(zRequest.getEmail());
            req.setIncomeSource(zRequest.getIncomeSource());
            req.setWealthSource(zRequest.getWealthSource());
            req.setContractValue(BigDecimal.ZERO);
            req.setPosLimit(BigDecimal.ZERO);
            req.setAccountId(zRequest.getAccountId());
            Log.w("CustomerId", String.format("CustomerId, %s", zRequest.getCustomerId()));
            // A customer id is sent only when it is positive, which is the case after an earlier
            // successful submit stored one.
            if (zRequest.getCustomerId() != null && zRequest.getCustomerId() > 0)
                req.setCustomerId(zRequest.getCustomerId());
            req.setTransferAmount(zRequest.getTransferAmount());

            req.setRegisteredComplex(zRequest.getRegisteredComplex());
            req.setRegisteredStreet(zRequest.getRegisteredStreet());
            req.setRegisteredSuburb(zRequest.getRegisteredSuburb());
            req.setRegisteredProvince(zRequest.getRegisteredProvince());
            req.setRegisteredAreaCode(zRequest.getRegisteredAreaCode());
            req.setRegisteredLatitude(zRequest.getRegisteredLatitude());
            req.setRegisteredLongitude(zRequest.getRegisteredLongitude());
            req.setRegisteredPropertyOwnership(zRequest.getRegisteredPropertyOwnership());

            req.setPhysicalComplex(zRequest.getPhysicalComplex());
            req.setPhysicalStreet(zRequest.getPhysicalStreet());
            req.setPhysicalSuburb(zRequest.getPhysicalSuburb());
            req.setPhysicalProvince(zRequest.getPhysicalProvince());
            req.setPhysicalAreaCode(zRequest.getPhysicalAreaCode());
            req.setPhysicalLatitude(zRequest.getPhysicalLatitude());
            req.setPhysicalLongitude(zRequest.getPhysicalLongitude());
            req.setPhysicalPropertyOwnership(zRequest.getPhysicalPropertyOwnership());

            // The card is not part of this request: the delivery option is always NONE here, and
            // AddCardTask creates the card after confirmation.
            if (!zRequest.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE))
                getCard = true;
            req.setCardDeliveryOption(CardDeliveryType.NONE.getText());

            req.setDeliveryComplex(zRequest.getDeliveryComplex());
            req.setDeliveryStreet(zRequest.getDeliveryStreet());
            req.setDeliverySuburb(zRequest.getDeliverySuburb());
            req.setDeliveryProvince(zRequest.getDeliveryProvince());
            req.setDeliveryCode(zRequest.getDeliveryCode());
            req.setDeliveryLatitude(zRequest.getDeliveryLatitude());
            req.setDeliveryLongitude(zRequest.getDeliveryLongitude());

            req.setCourtComplex(zRequest.getCourtComplex());
            req.setCourtStreet(zRequest.getCourtStreet());
            req.setCourtSuburb(zRequest.getCourtSuburb());
            req.setCourtProvince(zRequest.getCourtProvince());
            req.setCourtCode(zRequest.getCourtCode());
            req.setCardPin(zRequest.getCardPin());
            req.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));

            // Owners are converted one by one, skipping placeholders. The roles text is split on
            // commas and each trimmed name is mapped to an OwnerRoleType, so "Director,
            // Shareholder" gives two role types.
            List<OwnerRole> ownerRoles = new ArrayList<>();
            if (!zRequest.getBusinessOwners().isEmpty())
                for (TypeOfOwnerRoleAndStatus ownerRoleAndStatus : zRequest.getBusinessOwners()) {
                    OwnerRole ownerRole = new OwnerRole();
                    // Placeholder entries are not sent
                    if (!ownerRoleAndStatus.getPreferredName().startsWith("directors of ") &&
                            !ownerRoleAndStatus.getPreferredName().startsWith("who owns ") &&
                            !ownerRoleAndStatus.getPreferredName().startsWith("members of ")) {

                        ownerRole.setPreferredName(ownerRoleAndStatus.getPreferredName());
                        ownerRole.setName(ownerRoleAndStatus.getName());
                        ownerRole.setSurname(ownerRoleAndStatus.getSurname());
                        ownerRole.setOwnerPhoneCountryCode(ownerRoleAndStatus.getPhoneCountryCode());
                        ownerRole.setOwnerPhoneNumber(ownerRoleAndStatus.getPhoneNumber());
                        ownerRole.setDateOfBirth(ownerRoleAndStatus.getDateOfBirth());
                        ownerRole.setForeigner(ownerRoleAndStatus.isForeigner());
                        ownerRole.setFuditiary(ownerRoleAndStatus.isFudiciary());
                        ownerRole.setFuditiaryType(ownerRoleAndStatus.getFudiciaryType());
                        ownerRole.setIdOrRegistrationNumber(ownerRoleAndStatus.getIdOrPassportNumber());
                        ownerRole.setNationality(ownerRoleAndStatus.getNationality());
                        String[] roleStrings = ownerRoleAndStatus.getRoles().split(",");
                        List<OwnerRoleType> ownerRoleTypes = new ArrayList<>();
                        for (String ownerRolecode : roleStrings) {
                            ownerRoleTypes.add(OwnerRoleType.getOwnerRoleTypeFromString(ownerRolecode.trim()));
                        }
                        ownerRole.setOwnerRoleTypes(ownerRoleTypes);
                        ownerRole.setMandatedOfficial(ownerRoleAndStatus.getMandatedOffical());
                        ownerRoles.add(ownerRole);
                    }
                }

            req.setOwnerRoles(ownerRoles);

            // Each authoriser's preferred name becomes the authoriser name; the phone, the
            // parameters and the level amount filled in on page 5 are copied with it.
            List<AddBusinessAuthoriser> authoriserList = new ArrayList<>();
            if (zRequest.getAuthorisers() != null && !zRequest.getAuthorisers().isEmpty()) {
                for (TypeOfAuthoriser auth : zRequest.getAuthorisers()) {
                    AddBusinessAuthoriser authorizer = new AddBusinessAuthoriser();
                    authorizer.setAuthoriserName(auth.getPreferredName());
                    Log.w("AUTHORISER_NAME", authorizer.getAuthoriserName());
                    authorizer.setAuthoriserCountryCode(auth.getPhoneCountryCode());
                    authorizer.setAuthoriserPhoneNumber(auth.getPhoneNumber());
                    authorizer.setParameter(auth.getParameters());
                    authorizer.setAuthorizeAmount(auth.getAuthAmount());

                    authoriserList.add(authorizer);
                }
            }
            req.setAddBusinessAuthorisers(authoriserList);
            // Support staff entries are copied field by field; a null or empty list is sent as an
            // empty list.
            List<SupportStaff> supportStaffList = new ArrayList<>();
            if (zRequest.getSupportStaffs() != null && !zRequest.getSupportStaffs().isEmpty()) {
                for (int i = 0; i < zRequest.getSupportStaffs().size(); i++) {
                    SupportStaff staff = new SupportStaff();
                    staff.setStaffType(zRequest.getSupportStaffs().get(i).getStaffType());
                    staff.setName(zRequest.getSupportStaffs().get(i).getName());
                    staff.setPhoneCountryCode(zRequest.getSupportStaffs().get(i).getPhoneCountryCode());
                    staff.setPhoneNumber(zRequest.getSupportStaffs().get(i).getPhoneNumber());
                    supportStaffList.add(staff);
                }
            }
            req.setSupportStaffList(supportStaffList);
            req.setAutoPay(zRequest.isAutoPay());
            req.setShowErrorOrCancelledTransactions(zRequest.isShowErrorOrCancelledTransactions());

            Gson gson = GsonHelper.customGson;
            // Serialised with GsonHelper.customGson, the same instance that parses the replies.
            String data = gson.toJson(req);

            try {
                if (data.length() > 0) {
                    byteArrayOS.write(data.trim().getBytes(StandardCharsets.UTF_8));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (gzipOS != null)
                        gzipOS.close();
                    gzipOS = null;
                } catch (Exception ex) {
                }
            }
            // Content-Length is the UTF-8 byte count, which differs from the character count
            // whenever a value holds non-ASCII text.
            int dataLen = byteArrayOS.toByteArray().length;

            try {
                URL urlRequest = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlRequest.openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Content-Length", String.valueOf(dataLen));
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", "Bearer " + (AccountsActivity.accessToken));

                // Connecting and reading each time out after 15 s; a timeout surfaces as an
                // IOException and becomes an IO_ERROR response.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(byteArrayOS.toByteArray());
                dos.flush();
                dos.close();

                int response = conn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    Reader in;
                    // The body is inflated only when the server marks it as gzip. Characters are
                    // appended one at a time until the end of the stream.
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(conn.getInputStream());
                    }

                    for (int c; (c = in.read()) >= 0; ) {
                        sb.append((char) c);
                    }
                    in.close();
                } else {
                    // A non-200 status becomes a RegistrationResponse with NETWORK_ERROR and the
                    // text "[status] message", for example "[500] Internal Server Error".
                    RegistrationResponse response1 = new RegistrationResponse(ErrorCode.NETWORK_ERROR, "");
                    response1.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
                    sb.append(gson.toJson(response1));
                }

            } catch (IOException e) {
                RegistrationResponse response1 = new RegistrationResponse(ErrorCode.IO_ERROR, "");
                response1.setErrorCodeMessage(String.format("[%s] %s", 1491, e.getLocalizedMessage()));
                sb.append(gson.toJson(response1));
            }

            return sb.toString();
        }

        /**
         * Parses the reply as AddBusinessResponse and branches on its error code: SUCCESS moves to
         * page 6, THROWN_ERROR returns to page 5, 401 goes to login, and anything else is shown in
         * a toast. The overlay is hidden in every case.
         */
        @Override
        protected void onPostExecute(Object result) {

            Log.w(TAG, result.toString());
            AddBusinessResponse response = GsonHelper.customGson.fromJson(result.toString(), AddBusinessResponse.class);

            try {
                // The error code is an int compared with the ordinal of ErrorCode.SUCCESS.
                if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {

                    currentFragment = R.layout.fragment_addbusiness_page_6;
                    AddNewBusinessDataSource source = new AddNewBusinessDataSource(thisActivity, serial);
                    Log.w("FIRST RESPONSE", "New customerId: " + response.getCustomerId());
                    // The new customer id is saved in both request objects and in the draft, so a
                    // repeated submit carries it, and it is put into mainData for FinalSubmit.
                    req.setCustomerId(response.getCustomerId());
                    zRequest.setCustomerId(response.getCustomerId());
                    source.update(zRequest);
                    source.close();
                    mainData.putLong("customerIdNew", response.getCustomerId());
                    mainData.putString("logoId", response.getLogoId());
                    mainData.putString("termsStatement", response.getTermsStatement());
                    mainData.putInt("businessId", zRequest.getBusinessId());
                    mainData.putInt(PARAM_CONTENT_VIEW, currentFragment);
                    LinearLayout tncHider = thisActivity.findViewById(R.id.tnc_hider);
                    LinearLayout tncLinear = thisActivity.findViewById(R.id.tnc_layout);
                    tncHider.setVisibility(View.VISIBLE);
                    TextView tnc_text = thisActivity.findViewById(R.id.tnc_text);
                    String checkboxText = thisActivity.getResources().getString(R.string.cardsettings_confirm_checkbox_text);
                    SpannableString content = new SpannableString(checkboxText);
                    // The underline runs from the first "terms", ignoring case, to the end of the
                    // checkbox text. Tapping the text opens the terms URL in a viewer.
                    content.setSpan(new UnderlineSpan(), checkboxText.toLowerCase().indexOf("terms"), checkboxText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    tnc_text.setText(content);
                    tnc_text.setOnClickListener(v -> {
                        try {
                            String url = thisActivity.getResources().getString(R.string.url_terms_and_conditions);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            thisActivity.startActivity(i);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                    // Confirm stays disabled until the terms box is ticked.
                    mCreateBtn.setEnabled(false);
                    CheckBox tncCheckBox = (CheckBox) thisActivity.findViewById(R.id.tnc_checkbox);
                    tncCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        mCreateBtn.setEnabled((tncCheckBox.isChecked()));
                    });
                    TileImageView mLayoutImage = (TileImageView) thisActivity.findViewById(R.id.entity_logo);
                    TextView mLayoutName = (TextView) thisActivity.findViewById(R.id.entity_name);
                    TextView mLayoutAccountName = (TextView) thisActivity.findViewById(R.id.account_name);
                    TextView mLayoutBalance = (TextView) thisActivity.findViewById(R.id.account_balance);
                    // If a logo file was chosen and still exists, it is decoded and shown
                    // centre-cropped in the summary.
                    File file = zRequest.getLogoFile() == null ? null : new File(zRequest.getLogoFile());
                    if (file != null && file.exists()) {
                        try {
                            byte[] bFile = readFile(file);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bFile, 0, bFile.length);
                            mLayoutImage.setImageBitmap(bitmap);
                            mLayoutImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The trading name is shown unless it is empty, in which case the registered
                    // name is shown.
                    mLayoutName.setText(zRequest.getTradingAs().isEmpty() ? zRequest.getRegisteredName() : zRequest.getTradingAs());
                    Locale locale = Locale.getDefault();
                    // When loggedInUser.getIdd() is 27 the en-ZA locale is used, otherwise the
                    // device locale. Amounts show exactly two decimals, rounded down, and every
                    // comma in the formatted text is replaced by a dot.
                    if (AccountsActivity.loggedInUser.getIdd() == 27) locale = new Locale("en", "ZA");
                    NumberFormat currencyFormatter;
                    currencyFormatter = NumberFormat.getCurrencyInstance(locale);
                    currencyFormatter.setMaximumFractionDigits(2);
                    currencyFormatter.setMinimumFractionDigits(2);
                    currencyFormatter.setRoundingMode(RoundingMode.FLOOR);

                    mLayoutBalance.setText(String.format("%s", currencyFormatter.format(zRequest.getTransferAmount()).replaceAll(",", ".")));
                    // Page 6 is rebuilt so it sees the customer id, logo id and terms statement
                    // just added to mainData.
                    addBusinessAccountFragment6 = AddBusinessAccountFragment6.create(mainData);
                    previousPage = 2;
                    page = 3;
                    loadFragment(addBusinessAccountFragment6);

                } else if (response.getErrorCode() == ErrorCode.THROWN_ERROR.getCode()) {
                    // THROWN_ERROR is reported as a likely duplicate registration number, and the
                    // flow returns to page 5 with the Next label.
                    Toast.makeText(thisActivity, String.format("Backend constraint violation - possible duplicate %s registration number", zRequest.getBusinessType().getText()), Toast.LENGTH_LONG).show();
                    response.getErrorCodeMessage();
                    currentFragment = R.layout.fragment_addbusiness_page_5;
                    previousPage = 2;
                    page = 3;
                    mCreateBtn.setText("Next");
                    updateIndicators(page);
                } else if (response.getErrorCode() == 401) {
                    // A 401 code in the reply body sends the user to login and closes this
                    // activity.
                    Intent intent = new Intent(thisActivity, LoginActivity.class);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                    thisActivity.startActivity(intent);
                    Toast.makeText(thisActivity, "Login timed out. Please login again", Toast.LENGTH_LONG).show();
                    thisActivity.finish();
                } else {
                    Toast.makeText(context, String.format("Error: [%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                loading_Mask.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Results delivered by TaskRunner are ignored; the tasks update the screen from their own
     * callbacks.
     */
    @Override
    public void onComplete(Object result) {
    }

    /**
     * Posts the confirmation with the customer id and terms statement that SubmitBusiness saved in
     * mainData, then builds the result screen from the reply.
     */
    private class FinalSubmit extends BackgroundTask {

        private AddBusinessConfirmRequest nRequest;
        private Context context;
        private int businessId;
        GZIPOutputStream gzipOS = null;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

        FinalSubmit(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... params) {

            this.nRequest = new AddBusinessConfirmRequest();

            HttpURLConnection.setFollowRedirects(true);

            StringBuilder sb = new StringBuilder();
            String url = params[0].toString();
            // The business id is kept for the delayed draft deletion after success.
            this.businessId = Integer.parseInt(params[1].toString());
            try {
                URL urlRequest = new URL(url);
                nRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));
                // getLong returns 0 when SubmitBusiness has not stored customerIdNew.
                nRequest.setCustomerId(mainData.getLong("customerIdNew"));
                nRequest.setTermStatement(mainData.getString("termsStatement"));
                nRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                Gson gson = GsonHelper.customGson;
                String data = gson.toJson(nRequest);
                Log.w("SUBMIT", data);
                try {
                    if (data.length() > 0) {
                        byteArrayOS.write(data.trim().getBytes(StandardCharsets.UTF_8));
                    }

                } catch(Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if(gzipOS != null) gzipOS.close();
                        gzipOS = null;
                    } catch(Exception ex) { }
                }

                HttpURLConnection conn = (HttpURLConnection) urlRequest.openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int dataLen = byteArrayOS.toByteArray().length;
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestProperty("Authorization", "Bearer " + (AccountsActivity.accessToken));
                conn.setRequestProperty("Content-Length", String.valueOf(dataLen));
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(byteArrayOS.toByteArray());
                Log.e("UPLOAD SIZE","SIZE: "+ byteArrayOS.toByteArray().length);
                dos.flush();

                // The reply is read the same way as in SubmitBusiness: inflated when marked gzip,
                // then read one character at a time.
                int response = conn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    Reader in;
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(conn.getInputStream());
                    }

                    for (int c; (c = in.read()) >= 0; ) {
                        sb.append((char) c);
                    }
                    in.close();
                    System.out.println("" + sb.toString());
                } else {
                    // Any other reply becomes a NETWORK_ERROR response with the HTTP status and
                    // message.
                    AddBusinessConfirmResponse response1 = new AddBusinessConfirmResponse();
                    response1.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response1.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
                    sb.append(gson.toJson(response1));
                }

            } catch (IOException e) {
                // An IOException from connecting, writing or reading becomes an IO_ERROR response.
                AddBusinessConfirmResponse response = new AddBusinessConfirmResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1718, e.getLocalizedMessage()));
                sb.append(GsonHelper.customGson.toJson(response));
                e.printStackTrace();
            }

            return sb.toString();
        }

        /**
         * Builds a status line in tnc_linear. On success it also shows the new account's details
         * and QR code, removes the draft and may start card creation. In both outcomes the up
         * arrow is hidden and the label becomes Finish, so the next click ends the flow.
         */
        @Override
        protected void onPostExecute(Object result) {

            Log.e(TAG, result.toString());
            AddBusinessConfirmResponse response = GsonHelper.customGson.fromJson(result.toString(), AddBusinessConfirmResponse.class);

            // The result containers are prepared before the outcome is known, and both branches
            // fill the same text view.
            ImageView zero_app_logo = (ImageView) thisActivity.findViewById(R.id.logo);
            LinearLayout tncLinear = (LinearLayout) thisActivity.findViewById(R.id.tnc_linear);
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
            ForegroundColorSpan fcsText = new ForegroundColorSpan(colorTextTint);
            ForegroundColorSpan fcsDark = new ForegroundColorSpan(colorTextTint);
            Typeface robotoBold = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Bold.ttf");
            Typeface robotoRegular = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            tncLinear.setVisibility(View.VISIBLE);
            tncLinear.removeAllViews();
            LinearLayout middleLinear = new LinearLayout(thisActivity);
            LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            middleLinear.setOrientation(LinearLayout.VERTICAL);
            middleLinear.setLayoutParams(llP);

            LinearLayout linearMoneyToggleLayout = new LinearLayout(thisActivity);
            LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            matchParams.setMargins(45, 5, 45, 15);
            linearMoneyToggleLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearMoneyToggleLayout.setLayoutParams(matchParams);
            linearMoneyToggleLayout.setId(View.generateViewId());

            LinearLayout.LayoutParams matchParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView mAccounts = new TextView(thisActivity);
            mAccounts.setLayoutParams(matchParams2);
            mAccounts.setTextColor(colorTextTint);
            mAccounts.setTextSize(13);
            mAccounts.setTypeface(robotoBold);
            mAccounts.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mAccounts.setId(View.generateViewId());
            SpannableStringBuilder builder = new SpannableStringBuilder();


        thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Success is again the ordinal of ErrorCode.SUCCESS.
        if(response.getErrorCode()==ErrorCode.SUCCESS.ordinal()){

            // Account id of the new business account, used for the displayed number, the QR code
            // and card creation.
            long accountId = response.getAccountId();
            Log.e(TAG,"Delete business "+request.getBusinessId());
            AddNewBusinessDataSource source = new AddNewBusinessDataSource(thisActivity,serial);

            // The draft is deleted one second later on the main thread, through the delete
            // button's handler, using a request that carries only the business id and the user id.
            // The store is closed after the delete.
            boolean row = source.exist(request.getBusinessId(),request.getUserId());
            if(row) {
                Log.e(TAG, "Delete Existing business " + request.getBusinessId());

                ZeroAddBusinessRequest tRequest = new ZeroAddBusinessRequest();
                tRequest.setBusinessId(businessId);
                tRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                mDeleteButton.postDelayed(() -> {
                    source.deleteRecord(tRequest);
                    source.close();
                    if(Objects.nonNull(tRequest)
                    && Objects.nonNull(tRequest.getLogoFile())) {
                        File f = new File(tRequest.getLogoFile());
                        if (f.exists())
                            f.delete();
                    }
                }, 1000);
            }
            // With the account created, the delete button and the page dots are removed.
            mDeleteButton.setVisibility(View.GONE);

            for (int i = 0; i < topIndicators.length; i++) {
                topIndicators[i].setVisibility(View.GONE);
            }

            // A card is ordered only when one is attached with a delivery method other than NONE
            // and the account id is positive. When no card is to be delivered the overlay is
            // hidden here; on the card path, AddCardTask and GetCardSettingsTask hide it.
            if( request.getCard() !=null && !request.getCard().getCardDeliveryMethod().equals(CardDeliveryMethod.NONE)){

                String urlStr =  sharedPreferences.getString("MAIN_URL", "").length()>0?sharedPreferences.getString("MAIN_URL", ""):context.getResources().getString(R.string.service_baseURL);
                if(urlStr.toLowerCase().contains("dev02.")) {
                    urlStr  = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                }
                else if(urlStr.toLowerCase().contains("api-qa.")) {
                    urlStr  = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                }
                else if(urlStr.toLowerCase().contains("api.")) {
                    urlStr  =  thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                }
                else if(urlStr.toLowerCase().contains("int01.")) {
                    urlStr  =  thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                }

                urlStr = urlStr+context.getResources().getString(R.string.url_card_new_card);
                if(accountId > 0.0) {
                    AddCardTask addCardTask = new AddCardTask(urlStr, accountId, request.getCard());
                    new TaskRunner().executeAsync(addCardTask, thisActivity);

                }
            } else{
                loading_Mask.setVisibility(View.GONE);
            }

            LinearLayout barCodeNameLayout = (LinearLayout) thisActivity.findViewById(R.id.barcode_name);
            barCodeNameLayout.setVisibility(View.VISIBLE);
            TextView accType = (TextView) thisActivity.findViewById(R.id.account_type);
            TextView accountNumber = (TextView) thisActivity.findViewById(R.id.account_number);
            TextView branchCode = (TextView) thisActivity.findViewById(R.id.account_bc_branch);

            TextView backAccNo = (TextView) thisActivity.findViewById(R.id.back_acc_number);
            TextView branchNo = (TextView) thisActivity.findViewById(R.id.account_branch);
            TextView bcOpened = (TextView) thisActivity.findViewById(R.id.account_bc_opened);

            TextView cvv = (TextView) thisActivity.findViewById(R.id.cvv);

            ImageView qrCode = (ImageView) thisActivity.findViewById(R.id.qrcode_display);
            ImageView qrCodebackside = (ImageView) thisActivity.findViewById(R.id.qrcode_bc_display);

            LinearLayout cardInfoBar = (LinearLayout) thisActivity.findViewById(R.id.infobar_business_5);

            TextView mailSentTo = (TextView) thisActivity.findViewById(R.id.mail_sent_to_text);
            TextView ficaDocsRequired = (TextView) thisActivity.findViewById(R.id.fica_docs_required_text);
            LinearLayout confirmationHeader = (LinearLayout) thisActivity.findViewById(R.id.confirmation_header);

            // The account, mail and document blocks of page 6 are made visible.
            thisActivity.findViewById(R.id.infobar_business_2).setVisibility(View.VISIBLE);
            thisActivity.findViewById(R.id.barcode_name).setVisibility(View.VISIBLE);

            thisActivity.findViewById(R.id.mail_sent_to_block).setVisibility(View.VISIBLE);
            thisActivity.findViewById(R.id.fica_docs_required_block).setVisibility(View.VISIBLE);
            thisActivity.findViewById(R.id.fica_docs_required_note_block).setVisibility(View.VISIBLE);



            confirmationHeader.setVisibility(View.VISIBLE);

            // Email addresses are deduplicated in first-seen order and joined with line
            // separators, so x, y, x becomes x and y on two lines. The view's height is then set
            // to wrap its content.
            Set<String> list = new LinkedHashSet<>(response.getEmailAddresses());
            StringBuilder sb2 = new StringBuilder();
            String prefix = "";
            for (String s : list) {
                sb2.append(prefix).append(s);
                prefix = System.lineSeparator();
            }
            Log.w(TAG, sb2.toString());
            mailSentTo.setText(sb2);

            ViewGroup.LayoutParams params = mailSentTo.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mailSentTo.setLayoutParams(params);
            mailSentTo.requestLayout();
            mailSentTo.postInvalidate();

            // The list of required documents is joined the same way.
            Set<String> list1 = new LinkedHashSet<>(response.getDocumentList());
            StringBuilder sb3 = new StringBuilder();
            String prefix1 = "";
            for (String s : list1) {
                sb3.append(prefix1).append(s);
                prefix1 = System.lineSeparator();
            }
            Log.w(TAG, sb3.toString());
            ficaDocsRequired.setText(sb3);
            ViewGroup.LayoutParams params2 = ficaDocsRequired.getLayoutParams();
            params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ficaDocsRequired.setLayoutParams(params2);
            ficaDocsRequired.requestLayout();
            accType.setText("Business check account");

            accountNumber.setText(String.format("%s", accountId));
            backAccNo.setText(String.format("%s", accountId));
            // A fixed branch value is written to both branch fields.
            branchCode.setText("888000");
            branchNo.setText("888000");
            Locale locale = Locale.getDefault();

            // The opened date is today, formatted with the transaction date pattern in the device
            // locale.
            SimpleDateFormat myFormat = new SimpleDateFormat(thisActivity.getResources().getString(R.string.date_transaction_format), locale);
            bcOpened.setText(String.format("%s", myFormat.format(new Date())));
            cvv.setText("XXX");

            // The QR payload is the text t:Business;a:<account id>;b888000, so account 12345 gives
            // t:Business;a:12345;b888000.
            StringBuilder bcString = new StringBuilder();
            bcString.append("t:Business;");
            bcString.append("a:");
            bcString.append(accountId).append(";");
            bcString.append("b888000");

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                Map<EncodeHintType, Object> hintMap;
                hintMap = new HashMap<>();
                // Uses the highest error-correction level, H, and no margin. One 160 by 160 bitmap
                // is used for both the front and back images, and an encoding failure leaves them
                // empty.
                hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                hintMap.put(EncodeHintType.MARGIN, 0);
                BitMatrix bitMatrix = multiFormatWriter.encode(bcString.toString(), BarcodeFormat.QR_CODE, 160, 160, hintMap);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap1 = barcodeEncoder.createBitmap(bitMatrix);
                qrCodebackside.setImageBitmap(bitmap1);
                qrCodebackside.setScaleType(ImageView.ScaleType.FIT_XY);
                qrCode.setImageBitmap(bitmap1);
                qrCode.setScaleType(ImageView.ScaleType.FIT_XY);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            zero_app_logo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
            zero_app_logo.setVisibility(View.VISIBLE);

            // The status line reads "Account created" followed by the reply's message.
            builder.append(String.format("Account created %s", response.getErrorCodeMessage()));
            mAccounts.setText(builder);
            toolbarTitle.setText(AddBusinessAccountActivity.this.getResources().getString(R.string.register_business_page7_title));

        }else{
            // On failure the status line shows the reply's message and code, the title becomes
            // Partial submit and a red cross replaces the logo.
            builder.append(String.format("The process failed with %s [%s]. Your account is available on the canvas.", response.getErrorCodeMessage(), response.getErrorCode()));
            mAccounts.setText(builder);
            toolbarTitle.setText("Partial submit");
            zero_app_logo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
        }
        linearMoneyToggleLayout.addView(mAccounts);
        middleLinear.addView(linearMoneyToggleLayout);
        tncLinear.addView(middleLinear);

        AddBusinessAccountActivity.this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        AddBusinessAccountActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Finish makes the next click close the flow.
        mCreateBtn.setText("Finish");
        mCreateBtn.invalidate();

        }
    }

    /**
     * Fetches who-am-I data for the logged-in user. On success the reply goes into mainData and
     * page 1 opens with either a saved draft or a new request; on failure a toast shows the error.
     * The overlay is hidden afterwards in both cases.
     */
    private class GetWhoAmIData extends BackgroundTask {
        private Context context;
        private GenericUserRequest mRequest;
        private String TAG = "GETWHOAMI_ASYNC";

        GetWhoAmIData(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object[] params) {

            HttpURLConnection.setFollowRedirects(true);

            StringBuilder sb = new StringBuilder();
            try {

                // The body holds only the device information and the user id.
                URL whoAmIURL = new URL(params[0].toString());
                mRequest = new GenericUserRequest();
                mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),context));
                mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

                ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                com.google.gson.Gson Gson = GsonHelper.customGson;
                String data = Gson.toJson(mRequest);
                if (data.length() > 0) {
                    byteArrayOS.write(data.trim().getBytes(StandardCharsets.UTF_8));
                }
                System.out.println("Connecting to: " + params[0].toString());
                System.out.println("Submitting   : " + data);
                HttpURLConnection conn = (HttpURLConnection) whoAmIURL.openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int dataLen = byteArrayOS.toByteArray().length;
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestProperty("Content-Length", String.valueOf(dataLen));
                conn.setRequestProperty("Authorization", "Bearer " + (AccountsActivity.accessToken));
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(byteArrayOS.toByteArray());
                dos.flush();

                // A non-200 status becomes a NETWORK_ERROR WhoAmIResponse with "[status] message";
                // the connection is disconnected after the reply is read.
                int response3 = conn.getResponseCode();
                if (response3 == HttpURLConnection.HTTP_OK) {
                    Reader in;
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                    } else {
                        in = new InputStreamReader(conn.getInputStream());
                    }


                    for (int c; (c = in.read()) >= 0; ) {
                        sb.append((char) c);
                    }
                    in.close();
                } else {
                    WhoAmIResponse response2 = new WhoAmIResponse("", ErrorCode.NETWORK_ERROR);
                    response2.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response2.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
                    sb.append(Gson.toJson(response2));
                }
                conn.disconnect();

            } catch (IOException e) {
                e.printStackTrace();
                WhoAmIResponse response3 = new WhoAmIResponse("", ErrorCode.IO_ERROR);
                response3.setErrorCode(ErrorCode.IO_ERROR);
                response3.setErrorCodeMessage(String.format("[%s] %s", 2051, e.getLocalizedMessage()));
                sb.append(GsonHelper.customGson.toJson(response3));
            }

            // A StringBuilder is returned, and onPostExecute calls toString() on it.
            return sb;
        }

        @Override
        protected void onPostExecute(Object result) {

            Log.e(TAG, result.toString());
            // Success is the ordinal of ErrorCode.SUCCESS.
            WhoAmIResponse response = GsonHelper.customGson.fromJson(result.toString(), WhoAmIResponse.class);
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {

                mainData.putSerializable("whoAmIResponse", response);
                // A caller reopening a saved draft passes openFromSaved and savedBusinessId, which
                // is -1 when absent. The draft is loaded and published, its business type replaces
                // the one from the intent before page 1 is created, and the delete button is
                // shown.
                if (thisActivity.getIntent().getBooleanExtra("openFromSaved", false)) {
                    final String serial = new UniqueInstallID().id(thisActivity);
                    AddNewBusinessDataSource source = new AddNewBusinessDataSource(thisActivity, serial);

                    int businessId = AddBusinessAccountActivity.this.getIntent().getIntExtra("savedBusinessId", -1);
                    request = source.loadRecord(AccountsActivity.loggedInUser.getUserID(), businessId);
                    source.close();
                    Log.e(TAG, "SavedBusinessID " + request.getBusinessId());
                    model.select(request);
                    currentFragment = R.layout.fragment_addbusiness_page_1;
                    businessType = request.getBusinessType();
                    mainData.putSerializable("businessType", businessType);
                    Log.e(TAG, "Maindata businessType: " + businessType);
                    addBusinessAccountFragment1 = AddBusinessAccountFragment1.create(mainData);
                    Log.w(TAG + "-2079", "BusinessCheckMin: " + mainData.getDouble("businessCheckMin", 0));

                    loadFragment(addBusinessAccountFragment1);
                    mDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    AddNewBusinessDataSource source = new AddNewBusinessDataSource(context, serial);
                    // With three or more saved drafts for this user, no new business can be
                    // started and the dialog's OK closes the activity; with two drafts a new one
                    // is still allowed.
                    int count = source.getCount(AccountsActivity.loggedInUser.getUserID());
                    if (count > 2) {
                        new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew)
                                .setTitle(thisActivity.getResources().getString(R.string.add_business_max_prompt_title))
                                .setMessage(thisActivity.getResources().getString(R.string.add_business_max_prompt_message))
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_exclamation_amber)
                                .setNeutralButton("OK", (dialog, which) -> {
                                    dialog.dismiss();
                                    thisActivity.finish();
                                }).create().show();
                    } else {

                        // A new request gets its business id from the store's index count. It also
                        // gets the chosen type, the user, the selected account's customer as
                        // holder, no card delivery and all three owner placeholder flags set.
                        request = new ZeroAddBusinessRequest();
                        Log.e(TAG, "Index: " + source.getIndexCount());
                        request.setBusinessId(source.getIndexCount());
                        request.setBusinessType(businessType);
                        request.setUserId(AccountsActivity.loggedInUser.getUserID());
                        request.setHeldByCustomerId(selectedProfile.getCustomerid());
                        request.setCardDeliveryOption(CardDeliveryType.NONE.getText());
                        request.setOwnerBanner(true);
                        request.setOwnerPlaceholder1(true);
                        request.setOwnerPlaceholder2(true);
                        model.select(request);
                        currentFragment = R.layout.fragment_addbusiness_page_1;

                        Log.w(TAG + "-2109", "BusinessCheckMin: " + mainData.getDouble("businessCheckMin", 0));
                        addBusinessAccountFragment1 = AddBusinessAccountFragment1.create(mainData);
                        loadFragment(addBusinessAccountFragment1);
                    }
                }
            } else {
                Toast.makeText(context, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_SHORT).show();
            }
            // The mask is hidden in every outcome, including after the too-many-drafts dialog.
            loading_Mask.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the card for the new account. The constructor builds the request and sends a local
     * image file's bytes in place of its id. call() posts it and returns at once, and the reply
     * updates the result screen on the main thread.
     */
    class AddCardTask implements Callable<Object> {
        private String urlStr;
        private CreateCardRequest cRequest;

        private Long accountId;
        private StandardResponse response;

        AddCardTask(String urlStr, long accountId, ZCard zCard) {
            this.urlStr = urlStr;
            this.accountId = accountId;
            this.cRequest = new CreateCardRequest();
            // context here is the activity's own field, reached from this inner class.
            this.cRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            this.cRequest.setAccountId(accountId);
            this.cRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            this.cRequest.setIssueNewPan(false);
            // The image id is treated as a file path. When that file exists, its bytes replace the
            // id, the face flag is cleared and the file is set to be deleted when the VM exits.
            File file = new File(zCard.getImage().getImageId());

            try {
                // A local card image is sent as bytes instead of an image id
                if(file.exists()) {
                    byte[] bytes = readFile(file);
                    zCard.getImage().setImageId("");
                    zCard.getImage().setImageBytes(bytes);
                    zCard.getImage().setFace(false);
                    file.deleteOnExit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A new Card with id 0 carries the image, the delivery method and address, both card
            // lines and the PIN.
            this.cRequest.setCard(new Card());

            this.cRequest.getCard().setImage(zCard.getImage());

            this.cRequest.getCard().setCardDeliveryMethod(zCard.getCardDeliveryMethod());
            this.cRequest.getCard().setDeliveryAddress(zCard.getDeliveryAddress());
            this.cRequest.getCard().setCardId(0L);
            this.cRequest.getCard().setCardLine1(zCard.getCardLine1());
            this.cRequest.getCard().setCardLine2(zCard.getCardLine2());
            this.cRequest.getCard().setPin(zCard.getPin());
            response = new StandardResponse();

        }

        /**
         * The request is enqueued, so call() returns the response object before the server
         * answers. onFailure later fills that same object, but TaskRunner's result goes to the
         * empty onComplete.
         */
        @Override
        public Object call() {
            com.google.gson.Gson gson = GsonHelper.customGson;
            String data = gson.toJson(cRequest);

            try {
                if (!data.isEmpty()) {
                    Request request1 = new Request.Builder()
                            .url(urlStr)
                            .addHeader("Accept-Encoding", "gzip,deflate")
                            .header("Content-Type", "application/json; charset=UTF-8")
                            .header("Content-Encoding", "gzip")
                            .header("Content-Language", "en-US")
                            .header("Authorization", "Bearer " + (AccountsActivity.accessToken))
                            .post(RequestBody.create(data.getBytes()))
                            .build();


                    // Timeouts are 30 s for connecting and 90 s each for writing and reading.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(90, TimeUnit.SECONDS)
                            .readTimeout(90, TimeUnit.SECONDS)
                            .addInterceptor(new GZipResponseInterceptor())
                            .addInterceptor(new GZipRequestInterceptor())
                            .build();

                    Call call = client.newCall(request1);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            Log.e(TAG, "Failure!!");
                            e.printStackTrace();
                            response.setErrorCode(ErrorCode.ADD_CARD_ERROR);
                            response.setErrorCodeMessage(e.getMessage());
                            runOnUiThread(() -> {
                                loading_Mask.setVisibility(View.GONE);
                                Toast.makeText(thisActivity, "Account was successfully added but the card could not be added.", Toast.LENGTH_LONG).show();
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response1) {

                            // The whole reply is handled on the main thread, and the body is
                            // closed in finally whatever happens.
                            runOnUiThread(() -> {
                                try {

                                    String jsonData = new String(response1.body().bytes());
                                    Log.e(TAG, jsonData);
                                    StandardResponse response = GsonHelper.customGson.fromJson(jsonData, StandardResponse.class);

                                    ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
                                    ForegroundColorSpan fcsText = new ForegroundColorSpan(colorTextTint);
                                    ForegroundColorSpan fcsDark = new ForegroundColorSpan(colorTextTint);
                                    Typeface robotoBold = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Bold.ttf");
                                    Typeface robotoRegular = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");

                                    ImageView zero_app_logo = (ImageView) thisActivity.findViewById(R.id.logo);
                                    LinearLayout tncLinear = (LinearLayout) thisActivity.findViewById(R.id.tnc_linear);
                                    zero_app_logo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
                                    zero_app_logo.setVisibility(View.VISIBLE);

                                    tncLinear.setVisibility(View.VISIBLE);
                                    tncLinear.removeAllViews();
                                    LinearLayout middleLinear = new LinearLayout(thisActivity);
                                    LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    middleLinear.setOrientation(LinearLayout.VERTICAL);
                                    middleLinear.setLayoutParams(llP);

                                    LinearLayout linearMoneyToggleLayout = new LinearLayout(thisActivity);
                                    LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    matchParams.setMargins(45, 5, 45, 15);
                                    linearMoneyToggleLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    linearMoneyToggleLayout.setLayoutParams(matchParams);
                                    linearMoneyToggleLayout.setId(View.generateViewId());

                                    LinearLayout.LayoutParams matchParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                    TextView mAccounts = new TextView(thisActivity);
                                    mAccounts.setLayoutParams(matchParams2);
                                    mAccounts.setTextColor(colorTextTint);
                                    mAccounts.setTextSize(13);
                                    mAccounts.setTypeface(robotoBold);
                                    mAccounts.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                    mAccounts.setId(View.generateViewId());
                                    SpannableStringBuilder builder = new SpannableStringBuilder();


                                    // On success a card-settings request is started to show the
                                    // new card's number and expiry, and that task hides the
                                    // overlay; on failure the overlay is hidden here.
                                    if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                        String urlStr;
                                        if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                                            urlStr = sharedPreferences.getString("MAIN_URL", "");
                                        } else {
                                            urlStr = context.getResources().getString(R.string.service_baseURL);
                                        }
                                        if (urlStr.toLowerCase().contains("dev02.")) {
                                            urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                                        } else if (urlStr.toLowerCase().contains("api-qa.")) {
                                            urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                                        } else if (urlStr.toLowerCase().contains("api.")) {
                                            urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                                        } else if (urlStr.toLowerCase().contains("int01.")) {
                                            urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                                        }
                                        urlStr = urlStr + context.getResources().getString(R.string.url_card_settings);
                                        GetCardSettingsTask getCardSettings = new GetCardSettingsTask(urlStr,accountId);
                                        new TaskRunner().executeAsync(getCardSettings, thisActivity);

                                        builder.append(String.format("Account and card successfully added.  You can access this account from your canvas."));
                                        mAccounts.setText(builder);
                                        toolbarTitle.setText("Thank you");

                                        zero_app_logo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
                                    } else {
                                        builder.append(String.format("Account was successfully added but the card could not be added.\n"
                                                ));
                                        builder.append(String.format("The process failed with %s [%s]", response.getErrorCodeMessage(), response.getErrorCode()))
                                                .append("\nYou can access this account from your canvas.");

                                        mAccounts.setText(builder);
                                        toolbarTitle.setText("Partial submit");
                                        zero_app_logo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
                                        loading_Mask.setVisibility(View.GONE);
                                    }
                                    middleLinear.addView(mAccounts);
                                    tncLinear.setVisibility(View.VISIBLE);
                                    tncLinear.addView(middleLinear);
                                    tncLinear.requestLayout();
                                    tncLinear.invalidate();

                                    // Both outcomes end with the Finish label, no up arrow and the
                                    // card disclaimer hidden.
                                    mCreateBtn.setText("Finish");
                                    thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                                    thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                    thisActivity.findViewById(R.id.card_disclaimer).setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                } finally {
                                    response1.close();
                                }

                            });
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    /**
     * Fetches the new card's settings and shows its number and expiry on the result screen. The
     * card block becomes visible whatever the reply says.
     */
    class GetCardSettingsTask implements Callable<Object> {

        private String url;
        private GetCardSettingsResponse response;
        private GenericAccountRequest gRequest;
        private DeviceInfo deviceInfo;
        /**
         * The request carries the device information, the user id and the account id.
         */
        GetCardSettingsTask(String urlStr, long accountId) {
            this.url = urlStr;
            this.gRequest = new GenericAccountRequest();
            this.gRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            this.gRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            this.gRequest.setAccountId(accountId);
            this.response = new GetCardSettingsResponse();
        }

        @Override
        public Object call() throws Exception {
            String data = GsonHelper.customGson.toJson(this.gRequest);
            if(data.length()>0) {
                try {
                    Request request2 = new Request.Builder()
                            .url(this.url)
                            .addHeader("Accept-Encoding", "gzip,deflate")
                            .header("Content-Type", "application/json; charset=UTF-8")
                            .header("Content-Encoding", "gzip")
                            .header("Content-Language", "en-US")
                            .header("Authorization", "Bearer " + (AccountsActivity.accessToken))
                            .post(RequestBody.create(data.getBytes()))
                            .build();

                    OkHttpClient client2 = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(90, TimeUnit.SECONDS)
                            .readTimeout(90, TimeUnit.SECONDS)
                            .addInterceptor(new GZipResponseInterceptor())
                            .addInterceptor(new GZipRequestInterceptor())
                            .build();

                    Call call2 = client2.newCall(request2);
                    call2.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, "Failure!!");
                            e.printStackTrace();
                            response.setErrorCode(ErrorCode.NETWORK_ERROR);
                            response.setErrorCodeMessage(String.format("[%s] %s", 2024, e.getLocalizedMessage()));
                        }

                        @Override
                        public void onResponse(Call call2, Response response2) {

                            runOnUiThread(() -> {
                                try {

                                    String jsonData = new String(response2.body().bytes());
                                    GetCardSettingsResponse response = GsonHelper.customGson.fromJson(jsonData, GetCardSettingsResponse.class);

                                    TextView card_pan = (TextView) thisActivity.findViewById(R.id.card_pan);
                                    TextView card_expire = (TextView) thisActivity.findViewById(R.id.card_expire);
                                    LinearLayout cardInfoBar = (LinearLayout) thisActivity.findViewById(R.id.infobar_business_5);
                                    ConstraintLayout cardLayout = (ConstraintLayout) thisActivity.findViewById(R.id.card);
                                    cardInfoBar.setVisibility(View.VISIBLE);
                                    cardLayout.setVisibility(View.VISIBLE);
                                    // On success the number and expiry are shown, otherwise
                                    // placeholder digits.
                                    if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {

                                        // Show the card number in groups of four
                                        String temp;
                                        temp = response.getCard().getCardFrontPAN();
                                        StringBuilder str = new StringBuilder();
                                        // A space goes before every fourth character after the
                                        // first, so 123456789 becomes 1234 5678 9.
                                        for (int i = 0; i < temp.length(); i++) {
                                            if (i % 4 == 0 && i > 0)
                                                str.append(" ");
                                            str.append(temp.substring(i, i + 1));
                                        }
                                        card_pan.setText(str);
                                        // An expiry text of exactly six characters is shown as its
                                        // characters 5 and 6, a slash, then its characters 3 and
                                        // 4, so abcdef becomes ef/cd. Anything else shows 99/99.
                                        if (response.getCard().getCardExpiry() != null && response.getCard().getCardExpiry().length() == 6)
                                            card_expire.setText(response.getCard().getCardExpiry().substring(4, 6) + "/" +
                                                    response.getCard().getCardExpiry().substring(2, 4));
                                        else
                                            card_expire.setText("99/99");
                                    } else {
                                        card_pan.setText("0000 0000 0000 0000");
                                        card_expire.setText("99/99");
                                    }
                                } catch (
                                        NullPointerException | IOException e) {
                                    e.printStackTrace();
                                    GetCardSettingsTask.this.response.setErrorCode(ErrorCode.NETWORK_ERROR);
                                    GetCardSettingsTask.this.response.setErrorCodeMessage(String.format("[%s] %s", 856, e.getLocalizedMessage()));
                                } finally {
                                    response2.close();
                                    loading_Mask.setVisibility(View.GONE);

                                }
                            });
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    this.response.setErrorCodeMessage(String.format("[%s] %s", 2134, ex.getLocalizedMessage()));
                }
            }
            return response;
        }
    }

    /**
     * Asks for the fees of adding a business check card. The reply's card delivery fees are stored
     * in feeInformations, and on a parse error the task's response becomes ADD_CARD_ERROR.
     */
    class PreAddCardQuery implements Callable<Object> {
        private String urlStr;
        private AddCardQueryResponse response;
        private AddCardQueryRequest req;

        /**
         * The request arrives as an Object and is cast to AddCardQueryRequest, so any other type
         * throws ClassCastException here.
         */
        public PreAddCardQuery(String url, Object request) {
            this.req = (AddCardQueryRequest)request;
            this.urlStr = url;
        }

        @Override
        public Object call() {

            com.google.gson.Gson gson = GsonHelper.customGson;
            String data = gson.toJson(req);
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            Log.d(TAG, "Connecting to: " + urlStr);
            Log.d(TAG, "Submit: " + data);

            try {
                if (!data.isEmpty()) {
                    byteArrayOS.write(data.trim().getBytes(StandardCharsets.UTF_8));
                    // The body is the UTF-8 JSON bytes, and Content-Length is set to their count.
                    Request request = new Request.Builder()
                            .url(urlStr)
                            .addHeader("Accept-Encoding", "gzip,deflate")
                            .header("Content-Type", "application/json; charset=UTF-8")
                            .header("Content-Language","en-US")
                            .header("Content-Length",String.valueOf(byteArrayOS.size()))
                            .header("Authorization", "Bearer " + (AccountsActivity.accessToken))
                            .post(RequestBody.create(byteArrayOS.toByteArray()))
                            .build();

                    // Only the response interceptor is added here; the card tasks also add
                    // GZipRequestInterceptor.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(90, TimeUnit.SECONDS)
                            .readTimeout(90, TimeUnit.SECONDS)
                            .addInterceptor(new GZipResponseInterceptor())
                            .build();

                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            // A transport failure is only logged, which leaves feeInformations as
                            // it was.
                            Log.e("FEES 2422", "Failure!!");
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                String jsonData = new String(response.body().bytes());
                                PreAddCardQuery.this.response = GsonHelper.customGson.fromJson(jsonData, AddCardQueryResponse.class);
                                if(PreAddCardQuery.this.response!=null){
                                    feeInformations = PreAddCardQuery.this.response.getCardDeliveryFees();
                                }
                            } catch (Exception e) {
                                Log.e("getWeb 2435", "Error during get body");
                                e.printStackTrace();
                                PreAddCardQuery.this.response = new AddCardQueryResponse();
                                PreAddCardQuery.this.response.setErrorCode(ErrorCode.ADD_CARD_ERROR);
                                PreAddCardQuery.this.response.setErrorCodeMessage(e.getMessage());
                            }

                        }
                    });
                }

            } catch (IOException e) {
                e.printStackTrace();
                // call() returns before the reply arrives, so it returns whatever response holds
                // at that moment, normally null unless writing the body into the buffer threw.
                response = new AddCardQueryResponse();
                response.setErrorCode(ErrorCode.ADD_CARD_ERROR);
                response.setErrorCodeMessage(e.getMessage());
            }
            return response;
        }
    }

    /**
     * Seeds mainData with placeholder entries. onCreate later replaces businessType with the enum
     * under the same key, and originatingProfile holds selectedProfile as it stands when this
     * runs.
     */
    private void initMainBundle() {
        mainData.putString("businessType", "");
        mainData.putString("requestId", "");
        mainData.putSerializable("originatingProfile", selectedProfile);
    }

    /**
     * Picks the service base for a configured URL: the first of dev02., api-qa., api. and int01.
     * found in its lower-cased text selects the matching resource string. A URL containing none of
     * them is returned unchanged.
     */
    private static String mapServiceBase(String urlStr) {
        if (urlStr.toLowerCase().contains("dev02.")) {
            return thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (urlStr.toLowerCase().contains("api-qa.")) {
            return thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (urlStr.toLowerCase().contains("api.")) {
            return thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (urlStr.toLowerCase().contains("int01.")) {
            return thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        }
        return urlStr;
    }


    /**
     * Reads a whole file into one array. A length that does not fit in an int, such as 3000000000
     * bytes, is rejected. Every failure is rethrown as an IOException, and the file is always
     * closed.
     */
    private static byte[] readFile(File file) throws IOException {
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
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            f.close();
        }

    }

    /**
     * Fades the view from opaque to transparent over 5000 ms, keeps the final state, then sets the
     * view to GONE.
     */
    private void hide_ad_hoc_toast(TextView custom_toast) {
        AlphaAnimation animationFade = new AlphaAnimation(1.0f, 0.0f);
        animationFade.setDuration(5000);
        animationFade.setFillAfter(true);
        animationFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                custom_toast.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        custom_toast.startAnimation(animationFade);

    }

    /**
     * Shows a message in a text view inside the layout: it fades in over 300 ms, waits hideIn ms,
     * then fades out over 5 s. With hideIn 8000 the text is fully visible from about 0.3 s to 8.3
     * s and gone at about 13.3 s.
     */
    private void showToast(TextView custom_toast, String message, final int hideIn) {

        custom_toast.setText(message);
        AlphaAnimation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
        animationFadeIn.setDuration(300);
        animationFadeIn.setFillAfter(true);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The timer ticks every millisecond but ignores the ticks; only onFinish does
                // anything.
                new CountDownTimer(hideIn, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        hide_ad_hoc_toast(custom_toast);
                    }
                }.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        custom_toast.setVisibility(View.VISIBLE);
        custom_toast.startAnimation(animationFadeIn);

    }
}
