package za.co.talderex.priviro;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static za.co.talderex.priviro.AccountsActivity.accessToken;
import static za.co.talderex.priviro.AccountsActivity.accessTokenExpiry;
import static za.co.talderex.priviro.AccountsActivity.lastUserActivity;
import static za.co.talderex.priviro.AccountsActivity.loggedInUser;
import static za.co.talderex.priviro.ZeroPreferences.getPhoenixDeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.overviewproject.mime_types.GetBytesException;
import org.overviewproject.mime_types.MimeTypeDetector;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.PayRecipientSaveModel;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.RelationshipBankerRoleType;
import za.co.talderex.priviro.types.SharedRelationshipBankerAccountViewModel;
import za.co.talderex.priviro.types.SharedRelationshipBankerAvailableViewModel;
import za.co.talderex.priviro.types.SharedRelationshipBankerSelectedViewModel;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.dto.GenericCustomerAndUserRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.document.dto.Attached;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.public_recipient.dto.PublicRecipientAccount;
import za.co.torbeto.phoenix.common.global.public_recipient.dto.PublicRecipientRefValidatorRequest;
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;
import za.co.torbeto.phoenix.common.global.recipients.AddRecipientQueryResponse;
import za.co.torbeto.phoenix.common.global.recipients.AddRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.Bank;
import za.co.torbeto.phoenix.common.global.recipients.NewRecipient;
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.QueryRecipientResponse;
import za.co.torbeto.phoenix.common.global.recipients.RecipientListItem;
import za.co.torbeto.phoenix.common.global.recipients.UpdateRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.UpdateRecipientResponse;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;

/**
 * The activity is also the callback target for AddOwnerInterface, whose addButtonClicked adds a
 * relationship banker, and for DatePickerFragmentSchedule.OnDateDataReceived, whose dates are
 * forwarded to the details fragment. Most state lives in static fields so that the static fragment
 * helpers, the inner background tasks and the fragments can all reach it; each new instance
 * overwrites much of that state in onCreate.
 */
public class AddPayeeDetailsActivity extends AppCompatActivity implements AddOwnerInterface, DatePickerFragmentSchedule.OnDateDataReceived {

    /**
     * Log tag shared by the activity and by the inner tasks, except GetOwners, which declares its
     * own tag of the same name.
     */
    private static final String TAG = "ContentValues";
    /**
     * Bundle key under which PreAddRecipientQuery passes the layout id of the fragment to show to
     * AddPayeeDetailsFragment.newInstance.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Set in onCreate to the newest instance. loadFragment, backToFragment and the background
     * tasks reach the activity through it, so they act on whichever instance was created last.
     */
    public static AddPayeeDetailsActivity thisActivity;
    /**
     * Static name input. GetRecipientForEdit fills it with the loaded recipient's name, and the
     * save handler reads it for the required and duplicate checks before copying it into the
     * request.
     */
    static EditText recipientName;
    /**
     * Recipient group names from the pre-add query, passed through a TreeSet so repeated names are
     * dropped and the rest are kept in natural string order.
     */
    public static List<String> groupList;
    /**
     * Banks from the pre-add query, sorted by name, with the first bank whose name contains "zero"
     * moved to the front.
     */
    public static List<Bank> bankList;
    /**
     * Owners of the source customer; addButtonClicked refuses a new relationship banker whose
     * phone number matches one of these. It holds either the mandated officials returned by
     * GetOwners or, for other accounts, one entry built from the logged-in user.
     */
    static List<TypeOfOwnerRoleAndStatus> owners;
    /**
     * Public recipients from the pre-add query, sorted by name ignoring case; the SARS spinner
     * choice is cast to this element type.
     */
    static List<PublicRecipientAccount> publicRecipientAccountList;
    /**
     * Staff role type names from the pre-add query, sorted in natural order when the response has
     * any.
     */
    static List<String> relationshipBankerRoles;
    /**
     * Selects which fields the save handler checks and which RecipientType is sent: "BANK" sends
     * PAY_RECIPIENT and any other value PUBLIC_RECIPIENT, while "SARS" enables the
     * public-recipient checks. This class only reads it, so the "BANK" start value holds unless
     * other code assigns it.
     */
    static String modeRecipient = "BANK";
    /**
     * Relationship banker accounts. The pre-add response and the banker account view model
     * observer replace this list, AddRelationshipBanker extends it, and FindImageId scans it for
     * bankers already on the source account.
     */
    private static List<AccountStaffAndAccount> availableStaffAccounts = new ArrayList<>();
    /**
     * Roles currently chosen for the recipient. When the role lists are rebuilt, each role here is
     * also flagged selected in availableRBRoles.
     */
    private static List<RelationshipBankerRoleType> selectedRBRoles = new ArrayList<>();
    /**
     * Every role that can be chosen, each with a selected flag. PreAddRecipientQuery and
     * AddRelationshipBanker rebuild it and push it to the available view model.
     */
    private static List<RelationshipBankerRoleType> availableRBRoles = new ArrayList<>();
    /**
     * Taken from PaymentsActivity in onCreate. The save handler compares the entered name with
     * these active and deleted recipients, ignoring case, to block duplicates when adding.
     */
    private static List<RecipientListItem> activeRecipients;
    /**
     * Account the recipient is saved under, found in onCreate from the "profileAccount" extra. Its
     * customer id, account id and name feed the requests this class builds, so most methods need
     * it set.
     */
    private static ProfileAccount fromInitialAccount;
    /**
     * Transaction fees taken from PaymentsActivity and passed to the details fragment under
     * "fees".
     */
    private static List<TransactionFee> fees;
    /**
     * Name of the bank that PreAddRecipientQuery moved to the front of bankList.
     */
    private static String priviRo;
    private static List<RecipientListItem> deletedRecipients;
    /**
     * Edit-mode request holding the recipient loaded by GetRecipientForEdit; the edit observer
     * keeps it equal to the model's latest posted value.
     */
    private static UpdateRecipientRequest requestUpdate;
    /**
     * Add-mode request created by PreAddRecipientQuery; the add observer keeps it equal to the
     * model's latest posted value.
     */
    private static AddRecipientRequest requestAdd;
    /**
     * Attachments shown for the recipient. Entries with an image id come from the server's
     * attached list; entries without one are new files whose bytes go out with the save request.
     */
    private static List<AttachmentFile> attachments;
    /**
     * Layout id of the fragment on screen. The save button and the back-press finish act only when
     * it equals fragment_addpayee_details.
     */
    private static int currentFragment;
    /**
     * Details fragment created by PreAddRecipientQuery. Date picker results are forwarded to it,
     * so a date must not arrive before that fragment has been loaded.
     */
    private static AddPayeeDetailsFragment detailsFragment;
    private static SharedRelationshipBankerSelectedViewModel selectedStaffViewModel;
    /**
     * Shared save model. selectAdd and selectEdit post the request, so fragments and this activity
     * work on the same object.
     */
    private static PayRecipientSaveModel model;

    /**
     * Loading panel shown while a save is in flight and hidden when AddRecipientSave handles the
     * response.
     */
    private static RelativeLayout wagBietjie;
    private static RelativeLayout wagnBietjie;
    private Context context;
    private TextView toolbarTitle;
    /**
     * The toolbar's first menu icon, used as the delete button and shown only in edit mode.
     */
    private ImageView deleteRecipient;
    /**
     * Launching intent, kept so that the save paths can read its action.
     */
    private Intent thisIntent;
    private TileImageView entityLogo;
    private TextView entityName;
    private Button saveButton;
    private ScrollView scrollView;
    private SharedPreferences sharedPreferences;
    private RelativeLayout attachmentsLayout;
    private EditText referenceInput;
    /**
     * ImageId list handed to the download worker; view rebuilds it with a single entry for each
     * download it starts.
     */
    private ArrayList<ImageId> images;
    private List<ProfileAccount> fromAccounts;
    private SharedRelationshipBankerAvailableViewModel availableStaffViewModel;
    private SharedRelationshipBankerAccountViewModel selectedRelationshipBankersViewModel;
    private AddPayeeConfirmFragment confirmFragment;
    /**
     * Action value sent to DownloadAttachmentsWorker to request the full image.
     */
    private final String DOWNLOAD_FULL_IMAGE = "download_full_image";
    /**
     * Action value the worker reports in its output once the files are downloaded; view opens the
     * file only when the output matches it.
     */
    private final String IMAGES_DOWNLOADED = "ATTACHMENTS_DONE_LOADED";
    private ActivityResultLauncher<Intent> resultHandler = null;
    private int requestCode = -1;

    /**
     * Returns the static list itself, so callers that add to or remove from it change what the
     * save paths will upload.
     */
    public static List<AttachmentFile> getAttachments() {
        return attachments;
    }

    /**
     * Replaces the static list that the save paths read; onCreate and GetRecipientForEdit also
     * assign the field directly.
     */
    public static void setAttachments(List<AttachmentFile> attachments) {
        AddPayeeDetailsActivity.attachments = attachments;
    }

    /**
     * ViewModels and their observers are wired first. The theme is then set before setContentView,
     * so the layout inflates with it. Then the source account is found and the first server query
     * is started. The header, the title and the owner setup all read fromInitialAccount, so that
     * lookup must come before them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        thisActivity = this;
        // Obtained with the activity as owner, so fragments that request PayRecipientSaveModel
        // with this activity as owner get the same instance and see the same LiveData.
        model = new ViewModelProvider(thisActivity).get(PayRecipientSaveModel.class);
        // The launching intent must carry an action. "za.co.torbeto.editrecipient", in any
        // case, means edit and anything else means add. The model's current value is taken before
        // the observers below are attached.
        if (getIntent().getAction().equalsIgnoreCase("za.co.torbeto.editrecipient"))
            requestUpdate = model.getEditData().getValue();
        else requestAdd = model.getAddData().getValue();

        // LiveData delivers to this observer only while the activity is at least started, and it
        // redelivers the current value on start, so requestAdd follows every selectAdd post.
        model.getAddData().observe(this, itemAdd -> {
            requestAdd = itemAdd;
            Log.e(TAG, "AddRequest changed!!");
        });

        // Besides tracking the request, this relabels the save button "Update". In edit mode
        // onCreate first labels it "Finish", which the save handler ignores, so saving is possible
        // only after GetRecipientForEdit or a fragment posts an edit value.
        model.getEditData().observe(this, itemEdit -> {
            requestUpdate = itemEdit;
            Log.e(TAG, "UpdateRequest changed!!");
            saveButton.setText("Update");
        });

        // The three banker view models share role and banker lists with the fragments; the
        // observers below mirror each new value into the static fields that the tasks use.
        selectedStaffViewModel = new ViewModelProvider(thisActivity).get(SharedRelationshipBankerSelectedViewModel.class);
        availableStaffViewModel = new ViewModelProvider(thisActivity).get(SharedRelationshipBankerAvailableViewModel.class);
        selectedRelationshipBankersViewModel = new ViewModelProvider(thisActivity).get(SharedRelationshipBankerAccountViewModel.class);

        selectedStaffViewModel.getRequest().observe(thisActivity, item -> selectedRBRoles = item);
        availableStaffViewModel.getRequest().observe(thisActivity, item -> availableRBRoles = item);
        selectedRelationshipBankersViewModel.getRequest().observe(thisActivity, item -> availableStaffAccounts = item);

        int statusBarColor;
        // Every stored preference key and value is printed to standard output before the theme
        // setting is read.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity.getApplicationContext());
        Map<String, ?> keys = sharedPreferences.getAll();
        Log.w("SHAREDPREF", "Listing values:::");
        for (Map.Entry<String, ?> entry : keys.entrySet()) System.out.println(entry.getKey() + ": " + entry.getValue());

        // Only the exact value "LIGHT" selects the light theme. A missing key reads as "DARK", and
        // any other value also gives the dark theme. statusBarColor later tints the toolbar icons
        // and the name hint.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            statusBarColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            statusBarColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
        }

        setContentView(R.layout.layout_add_payee_details);

        Toolbar toolbar = findViewById(R.id.transactions_toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // The toolbar layout supplies three menu icons; the first becomes the delete button and
        // the other two are hidden.
        deleteRecipient = toolbar.findViewById(R.id.mnu_top_1);
        toolbar.findViewById(R.id.mnu_top_2).setVisibility(GONE);
        toolbar.findViewById(R.id.mnu_top_3).setVisibility(GONE);

        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable deletePayee = ContextCompat.getDrawable(context, R.drawable.ic_delete_wc_bin);

        recipientName = findViewById(R.id._inputText);
        entityLogo = findViewById(R.id.entity_logo);
        entityName = findViewById(R.id.entity_name);

        // The save button is found in the toolbar, not in the content layout. Its label doubles as
        // state, because the save handler acts only while it reads "Add" or "Update".
        saveButton = toolbar.findViewById(R.id.btnSubmit);
        wagBietjie = findViewById(R.id.loadingPanelonAddPayeeDetails);
        scrollView = findViewById(R.id._scroll);

        referenceInput = findViewById(R.id.reference);

        // Wrap the drawable and tint it
        DrawableCompat.wrap(icon);
        DrawableCompat.wrap(deletePayee);
        DrawableCompat.setTint(icon, statusBarColor);
        DrawableCompat.setTint(deletePayee, statusBarColor);

        thisIntent = getIntent();
        // These are the PaymentsActivity list objects themselves, so later changes to their
        // contents are seen here. A later reassignment of the PaymentsActivity fields is not seen.
        fees = PaymentsActivity.transactionFees;

        deletedRecipients = PaymentsActivity.deletedRecipients;
        activeRecipients = PaymentsActivity.activeRecipients;
        // Starts empty for every new instance; in edit mode GetRecipientForEdit replaces it with
        // the recipient's stored attachments.
        attachments = new ArrayList<>();

        recipientName.setVisibility(VISIBLE);
        recipientName.setHint(R.string.addrecipient_recipientname);
        recipientName.setHintTextColor(statusBarColor);

        BZApplication bzApplication = (BZApplication) getApplicationContext();
        // A missing extra reads as 0. The loop compares boxed Long values with equals and stops at
        // the first match, wrapping the entity in a ProfileAccount with empty image bytes and the
        // logged-in user's id.
        Long accountId = getIntent().getLongExtra("profileAccount", 0L);
        try {
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : bzApplication.getCustomerProfile().getProfileAccounts()) {
                if (profileAccount.getAccountid().equals(accountId)) {
                    fromInitialAccount = new ProfileAccount(profileAccount, new byte[0], loggedInUser.getUserID());
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a missing customer profile, is reported with a toast, and
            // onCreate carries on with whatever fromInitialAccount already held.
            e.printStackTrace();
            Toast.makeText(thisActivity, "We ran into a problem.  Please restart your application and try again.", Toast.LENGTH_LONG).show();
        }

        // Add mode queries the lookup lists straight away. Edit mode first fetches the recipient,
        // and GetRecipientForEdit starts the same pre-add query on success, so the fragment opens
        // only after requestUpdate is set.
        if (!getIntent().getAction().equalsIgnoreCase("za.co.torbeto.editrecipient")) {
            Log.w(TAG, "Doing pre-add without a recipient!");
            new PreAddRecipientQuery(thisActivity).execute(getIntent().getAction(), fromInitialAccount);
        } else {
            Log.w(TAG, "Doing pre-add WITH a recipient!");
            QueryRecipientRequest request;
            // The typed getSerializableExtra overload exists from API 33; older versions need the
            // cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                request = getIntent().getSerializableExtra("request", QueryRecipientRequest.class);
            else request = (QueryRecipientRequest) getIntent().getSerializableExtra("request");

            String urlStr = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
            if (urlStr.toLowerCase().contains("dev02".concat(".")))
                urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
            else if (urlStr.toLowerCase().contains("api-qa.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
            else if (urlStr.toLowerCase().contains("api.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
            else if (urlStr.toLowerCase().contains("int01.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
            // The recipient query path is appended to the chosen base.
            urlStr = urlStr.concat(thisActivity.getResources().getString(R.string.url_recipient_query));
            // Device info and customer id are stamped on the request carried by the intent before
            // it is sent; GetRecipientForEdit sets the device info again in the background.
            request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), thisActivity));
            request.setCustomerId(fromInitialAccount.getCustomerid());
            request.setUserId(request.getUserId());

            new GetRecipientForEdit(thisActivity).execute(urlStr, request);
        }

        // requestUpdate must hold a recipient here, because the dialog reads its name and its id;
        // the icon is visible only in edit mode. The delete task is posted to run 100 ms later, so
        // the dialog is dismissed before the request starts.
        deleteRecipient.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
            builder.setCancelable(false)
                    .setIcon(R.drawable.ic_delete_bin)
                    .setMessage(String.format("Confirm deleting recipient %s?", requestUpdate.getRecipient().getName()))
                    .setTitle("Delete recipient?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        deleteRecipient.postDelayed(() -> new DeleteRecipient(thisActivity).execute(fromInitialAccount.getCustomerid(), requestUpdate.getRecipient().getId()), 100);
                        dialog.dismiss();
                    }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        });

        // getSupportActionBar is non-null after setSupportActionBar; requireNonNull turns a
        // missing bar into an immediate exception.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        saveButton.setVisibility(VISIBLE);
        saveButton.setOnClickListener(onSaveButtonClick);
        // Converts 90 by 30 dp to pixels, with the +0.5f rounding to the nearest pixel. At density
        // 2.75 that gives 247.5 + 0.5 = 248 by 82.5 + 0.5 = 83 pixels.
        float scale = this.getResources().getDisplayMetrics().density;
        saveButton.setLayoutParams(new LinearLayout.LayoutParams((int) (90 * scale + 0.5f), (int) (30 * scale + 0.5f)));
        // The header shows the source account's customer name and image, so fromInitialAccount
        // must be set by this point.
        entityLogo.setCacheFlag(false);
        entityName.setText(fromInitialAccount.getCustomerName());
        entityLogo.setImageURL(thisActivity, fromInitialAccount.getImage().getImageId(), fromInitialAccount.getImage().isFace(), false, ContextCompat.getDrawable(this, R.drawable.ic_black_flower));

        // Edit mode titles the screen "Recipient", shows the delete icon and labels the button
        // "Finish". Add mode hides delete and labels the button "Add".
        if (getIntent().getAction().equalsIgnoreCase("za.co.torbeto.editrecipient")) {
            toolbarTitle.setText("Recipient");
            Objects.requireNonNull(getSupportActionBar()).setTitle("Recipient");
            deleteRecipient.setImageDrawable(deletePayee);
            deleteRecipient.setVisibility(VISIBLE);
            saveButton.setText("Finish");
        } else {
            toolbarTitle.setText("Add recipient");
            Objects.requireNonNull(getSupportActionBar()).setTitle("Add recipient");
            deleteRecipient.setVisibility(GONE);
            saveButton.setText("Add");
        }

        // Starts with no chosen roles and publishes the empty list; in edit mode
        // GetRecipientForEdit later replaces it with the recipient's roles.
        selectedRBRoles = new ArrayList<>();
        selectedStaffViewModel.select(selectedRBRoles);
        Log.d(TAG, "From main activity RBRolesSelected: " + selectedRBRoles.size());

        // Only business cheque accounts fetch their owners from the server. Here the MAIN_URL
        // match is case-sensitive, unlike the copies that lowercase the URL first.
        if (fromInitialAccount.getAccountTypeType().equals(AccountType.CHECK)
                && fromInitialAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)) {
            String urlStr = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            if (urlStr.contains("dev02".concat(".")))
                urlStr = context.getResources().getString(R.string.service_phoenix_baseURL);
            else if (urlStr.contains("api-qa.")) urlStr = context.getResources().getString(R.string.service_phoenix_qaURL);
            else if (urlStr.contains("api.")) urlStr = context.getResources().getString(R.string.service_phoenix_prodURL);
            else if (urlStr.contains("int01.")) urlStr = context.getResources().getString(R.string.service_phoenix_intURL);
            urlStr = urlStr.concat(getResources().getString(R.string.url_phoenix_business_request_owners));
            // Runs alongside the pre-add or edit query, so owners holds its previous content, null
            // on first use, until this task finishes.
            new GetOwners(thisActivity).execute(urlStr);
        } else {
            // Other accounts get one owner built from the logged-in user with the role "Mandated
            // official"; addButtonClicked checks new bankers against it.
            TypeOfOwnerRoleAndStatus ownerRoleAndStatus = new TypeOfOwnerRoleAndStatus();
            ownerRoleAndStatus.setCustomerId(BigInteger.valueOf(fromInitialAccount.getCustomerid()));
            ownerRoleAndStatus.setUserId(BigInteger.valueOf(loggedInUser.getUserID()));
            ownerRoleAndStatus.setName(loggedInUser.getNickName());
            ownerRoleAndStatus.setSurname(loggedInUser.getSurName());
            ownerRoleAndStatus.setPhoneNumber(loggedInUser.getTelNumber());
            ownerRoleAndStatus.setPhoneCountryCode(String.valueOf(loggedInUser.getIdd()));
            ownerRoleAndStatus.setRoles("Mandated official");
            owners = new ArrayList<>();
            owners.add(ownerRoleAndStatus);
        }
    }

    /**
     * Every touch or key press refreshes the inactivity clock. If more than accessTokenExpiry ms
     * have passed since the last recorded activity, the task is cleared and login opens. For
     * example, with last activity at 1,000,000 ms and a 300,000 ms expiry, any touch after
     * 1,300,000 ms times out.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // LocationService keeps its own activity timestamp and is updated on every interaction,
        // including the one that times out.
        LocationService.lastUserActivity = System.currentTimeMillis();

        if (lastUserActivity + accessTokenExpiry < System.currentTimeMillis()) {    //Login has timed out
            Intent intent = new Intent(thisActivity, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity of the task, so back does
            // not return to this screen after login.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(LoginActivity.thisActivity, "Login timed out. Please login again", Toast.LENGTH_LONG).show();
            finish();
        } else lastUserActivity = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Replaces the content container and records the step on the back stack under the fragment's
     * class name, which is the name backToFragment pops to. A null fragment is ignored, and
     * thisActivity must already be set.
     */
    public static void loadFragment(Fragment frag) {
        if (frag != null) {
            FragmentTransaction transaction = thisActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, frag);
            transaction.addToBackStack(frag.getClass().getName());
            transaction.commit();
        }
    }

    /**
     * Pops to the newest back stack entry named with the given fragment's class and keeps that
     * entry, because the flag is 0; only the argument's class matters. If no entry has that name,
     * nothing is popped.
     */
    public static void backToFragment(Fragment backFragment) {
        thisActivity.getSupportFragmentManager().popBackStackImmediate(backFragment.getClass().getName(), 0);
    }

    /**
     * True only for a non-empty value that matches Android's email pattern as a whole, so
     * surrounding spaces make it fail.
     */
    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "Inside onResume AddPayeeDetailsActivity");
    }

    /**
     * Both the app's own home id and the platform up button close the screen; every item reports
     * itself as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.home || i == android.R.id.home) finish();
        return true;
    }

    /**
     * The details fragment sits on the back stack, so super pops it. The check then finishes the
     * activity, so a single press leaves the screen instead of showing an empty container.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (currentFragment == R.layout.fragment_addpayee_details) finish();
    }

    /**
     * Acts only on the details screen while the button reads "Update" or "Add". Checks run in
     * stages and clear isValid on failure. Many stages still run after a failure, so several
     * fields can show errors at once, while later stages check isValid first. A passing request is
     * sent by AddRecipientSave, or first by ValidateSARSReference when a public-recipient
     * reference must be checked.
     */
    View.OnClickListener onSaveButtonClick = view -> {
        boolean isValid = true;
        boolean isEdit = getIntent().getAction().equalsIgnoreCase("za.co.torbeto.editrecipient");
        if ((currentFragment == R.layout.fragment_addpayee_details) && (saveButton.getText().equals("Update") || saveButton.getText().equals("Add"))) {
            // Branch numbers below 100 are refused: 99 fails and 100 passes. The field shakes and
            // the phone vibrates for 400 ms at amplitude 255. VibratorManager is used from API 31,
            // VibrationEffect from API 26, and the plain duration call before that.
            if (Objects.equals(modeRecipient, "BANK") && isEdit) {
                Log.w(TAG, "Branch: " + requestUpdate.getRecipient().getBranchNumber());
                if (requestUpdate.getRecipient().getBranchNumber() < 100) {
                    TextView textView = findViewById(R.id.branch_input);
                    textView.setError("Invalid input");
                    textView.requestFocus();
                    textView.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        Vibrator vibratorAmplitude = vibratorManager.getDefaultVibrator();
                        vibratorAmplitude.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(400);
                    }
                    isValid = false;
                }
            } else if (Objects.equals(modeRecipient, "BANK") && !isEdit) {
                if (requestAdd.getNewRecipient().getBranchNumber() < 100) {
                    TextView textView = findViewById(R.id.branch_input);
                    textView.setError("Invalid input");
                    textView.requestFocus();
                    textView.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        Vibrator vibratorAmplitude = vibratorManager.getDefaultVibrator();
                        vibratorAmplitude.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(400);
                    }
                    isValid = false;
                }
            } else if (Objects.equals(modeRecipient, "SARS") && isEdit) {
                // In SARS mode a public recipient must be chosen; a null or zero id marks the
                // spinner's text view and shakes the spinner.
                if (requestUpdate.getRecipient().getPublicRecipientId() == null || requestUpdate.getRecipient().getPublicRecipientId() == 0) {
                    ((TextView) findViewById(R.id.bank).findViewById(android.R.id.text1)).setError("Please select!");
                    findViewById(R.id.bank).startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        Vibrator vibratorAmplitude = vibratorManager.getDefaultVibrator();
                        vibratorAmplitude.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(400);
                    }
                    isValid = false;
                }
            } else if (Objects.equals(modeRecipient, "SARS") && !isEdit) {
                if (requestAdd.getNewRecipient().getPublicRecipientId() == null || requestAdd.getNewRecipient().getPublicRecipientId() == 0) {
                    ((TextView) findViewById(R.id.bank).findViewById(android.R.id.text1)).setError("Please select!");
                    findViewById(R.id.bank).startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        Vibrator vibratorAmplitude = vibratorManager.getDefaultVibrator();
                        vibratorAmplitude.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(400);
                    }
                    isValid = false;
                }
            }
            // The duplicate checks compare the entered name with each listed recipient, ignoring
            // case, and are skipped while the button reads "Update". Each matching active
            // recipient shows its own dialog and blocks the save.
            if (!recipientName.getText().toString().isEmpty()) {
                if (activeRecipients != null && !activeRecipients.isEmpty())
                    for (RecipientListItem recipient : activeRecipients)
                        if (recipient.getName().equalsIgnoreCase(recipientName.getText().toString()) && !saveButton.getText().equals("Update")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                            builder
                                    .setMessage(String.format("%s will result in a duplicate recipient in your list. Please consider a different option.", recipientName.getText().toString()))
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_info_outline)
                                    .setTitle("Duplicate")
                                    .setNegativeButton("OK", (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            recipientName.setError("Duplicate");
                            recipientName.requestFocus();
                            isValid = false;
                        }
                // A match among deleted recipients offers Reactivate, which starts
                // RestoreRecipient with that recipient's id and name; Change only marks the name
                // field.
                if (deletedRecipients != null && !deletedRecipients.isEmpty()) {
                    for (RecipientListItem recipient : deletedRecipients)
                        if (recipient.getName().equalsIgnoreCase(recipientName.getText().toString()) && !saveButton.getText().equals("Update")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                            builder
                                    .setMessage(String.format("%s already exists as a deactivated recipient. Select Reactivate to activate the inactive recipient, or Change to edit the captured name.", recipientName.getText().toString()))
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_info_outline)
                                    .setTitle("Duplicate")
                                    .setNegativeButton("Change", (dialog, which) -> {
                                        dialog.dismiss();
                                        recipientName.setError("Duplicate");
                                        recipientName.requestFocus();
                                    }).setPositiveButton("Reactivate", (dialog, which) -> {
                                        new RestoreRecipient(thisActivity).execute(recipient.getRecipientId(), recipient.getName());
                                        dialog.dismiss();
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            isValid = false;
                        }
                }
            } else {
                // An empty name is refused with the same shake and vibration as the branch check.
                recipientName.setError("Please select a valid entry!");
                recipientName.requestFocus();
                recipientName.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    Vibrator vibratorAmplitude = vibratorManager.getDefaultVibrator();
                    vibratorAmplitude.vibrate(VibrationEffect.createOneShot(400, 255));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
                } else {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(400);
                }
                isValid = false;
            }
            // Runs only if every check so far has passed and the layout contains a group spinner.
            // The "Please select" entry counts as no choice, and the selected item view is turned
            // red and bold to show the error.
            Spinner groupSpinner = findViewById(R.id.group);
            if (groupSpinner != null && isValid)
                if (groupSpinner.getSelectedItem().equals("Please select")) {
                    TextView errorText = (TextView) groupSpinner.getSelectedView();
                    errorText.setError("Please select a valid entry!");
                    errorText.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                    errorText.setTypeface(errorText.getTypeface(), Typeface.BOLD);
                    errorText.setPadding(10, 5, 50, 5);
                    errorText.requestFocus();
                    groupSpinner.startAnimation(AnimationUtils.loadAnimation(thisActivity, R.anim.animation_shake));
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
                        //deprecated as of API 26
                    else vibrator.vibrate(400);
                    isValid = false;
                }
            // The entered name is copied into the request and posted only while every check has
            // passed, so the model never receives a rejected name.
            if (isEdit) {
                if (isValid) {
                    requestUpdate.getRecipient().setName(recipientName.getText().toString());
                    model.selectEdit(requestUpdate);
                }
                Spinner sarsRecipientSelection = findViewById(R.id.bank);
                // Account numbers below 100 are refused in BANK mode, for example 99. In SARS
                // mode, spinner position 0 counts as no selection.
                if (requestUpdate.getRecipient().getAccountNumber() < 100 && Objects.equals(modeRecipient, "BANK")) {
                    TextView textView = findViewById(R.id.account_code);
                    textView.setError("Invalid input");
                    textView.requestFocus();
                    isValid = false;
                } else if (Objects.equals(modeRecipient, "SARS") && sarsRecipientSelection.getSelectedItemPosition() == 0 && isValid) {
                    TextView textView = sarsRecipientSelection.findViewById(android.R.id.text1);
                    textView.setError("Please select a valid account");
                } else if (Objects.equals(modeRecipient, "SARS") && isValid) {
                    // The selected spinner item is cast to PublicRecipientAccount, so the
                    // spinner's adapter must hold those objects. Its id becomes the request's
                    // public recipient id, and the type is set to PUBLIC_RECIPIENT.
                    PublicRecipientAccount selectedSarsRecipient = (PublicRecipientAccount) sarsRecipientSelection.getSelectedItem();
                    requestUpdate.getRecipient().setRecipientType(RecipientType.PUBLIC_RECIPIENT);
                    requestUpdate.getRecipient().setPublicRecipientId(selectedSarsRecipient.getId());
                    model.selectEdit(requestUpdate);
                }
            } else {
                if (isValid) {
                    requestAdd.getNewRecipient().setName(recipientName.getText().toString());
                    model.selectAdd(requestAdd);
                }
                if (requestAdd.getNewRecipient().getAccountNumber() < 100 && Objects.equals(modeRecipient, "BANK")) {
                    TextView textView = findViewById(R.id.account_code);
                    textView.setError("Invalid input");
                    textView.requestFocus();
                    isValid = false;
                } else if (Objects.equals(modeRecipient, "SARS") && isValid) {
                    Spinner sarsRecipientSelection = findViewById(R.id.bank);
                    if (sarsRecipientSelection.getSelectedItemPosition() == 0) {
                        TextView textView = sarsRecipientSelection.findViewById(android.R.id.text1);
                        textView.setError("Please select a valid account");
                    } else {
                        PublicRecipientAccount selectedSarsRecipient = (PublicRecipientAccount) sarsRecipientSelection.getSelectedItem();
                        requestAdd.getNewRecipient().setRecipientType(RecipientType.PUBLIC_RECIPIENT);
                        requestAdd.getNewRecipient().setPublicRecipientId(selectedSarsRecipient.getId());
                        model.selectAdd(requestAdd);
                    }
                }
            }
            if (isEdit) {
                if (!TextUtils.isEmpty(requestUpdate.getRecipient().getNotifyEmail())) {
                    String[] tokens = requestUpdate.getRecipient().getNotifyEmail().split("[,;]");
                    for (String token : tokens)
                        if (!isValidEmail(token)) {
                            TextView input = findViewById(R.id.notify_email);
                            input.setError("Invalid input");
                            input.requestFocus();
                            isValid = false;
                        }
                }
            } else if (!TextUtils.isEmpty(requestAdd.getNewRecipient().getNotifyEmail())) {
                String[] tokens = requestAdd.getNewRecipient().getNotifyEmail().split("[,;]");
                for (String token : tokens)
                    if (!isValidEmail(token)) {
                        TextView input = findViewById(R.id.notify_email);
                        input.setError("Invalid input");
                        input.requestFocus();
                        isValid = false;
                    }
            }
            // Checked only while the request is still valid. After trimming, each number must have
            // exactly ten characters and start with "0": "0821234567" passes, and "+27821234567"
            // fails on both counts.
            if (isEdit) {
                if (!TextUtils.isEmpty(requestUpdate.getRecipient().getNotifyPhoneNumber()) && isValid) {
                    Log.e(TAG, "Phone: " + requestUpdate.getRecipient().getNotifyPhoneNumber());
                    String[] phoneNos = requestUpdate.getRecipient().getNotifyPhoneNumber().split("[,;]");
                    for (String phoneNo : phoneNos)
                        if ((phoneNo.trim().length() != 10) || !phoneNo.trim().startsWith("0")) {
                            TextView input = findViewById(R.id.notify_cellno);
                            input.setError("Invalid input - please check numbers");
                            input.requestFocus();
                            isValid = false;
                        }
                }
            } else if (!TextUtils.isEmpty(requestAdd.getNewRecipient().getNotifyPhoneNumber()) && isValid) {
                String[] phoneNos = requestAdd.getNewRecipient().getNotifyPhoneNumber().split("[,;]");
                for (String phoneNo : phoneNos) {
                    if ((phoneNo.trim().length() != 10) || !phoneNo.trim().startsWith("0")) {
                        TextView input = findViewById(R.id.notify_cellno);
                        input.setError("Invalid input - please check numbers");
                        input.requestFocus();
                        isValid = false;
                    }
                }
            }
            // Only schedules other than NEVER are checked. Every type except ONCE_OFF needs a
            // non-zero day. ONCE_OFF needs an amount other than zero and a start date strictly
            // after now, and copies that date into the end and next-run dates. MONTHLY and WEEKLY
            // need both a start and an end date. Other types pass through the switch unchecked.
            if (isEdit) {
                if (!requestUpdate.getRecipient().getScheduleType().equals(ScheduleType.NEVER)) {
                    if (!requestUpdate.getRecipient().getScheduleType().equals(ScheduleType.ONCE_OFF)) {
                        if (requestUpdate.getRecipient().getDay() == 0) {
                            TextView textView = findViewById(R.id.schedule_when).findViewById(android.R.id.text1);
                            textView.setError("Invalid input");
                            textView.requestFocus();
                            isValid = false;
                        }
                    }
                    switch (requestUpdate.getRecipient().getScheduleType()) {
                        case ONCE_OFF:
                            if (requestUpdate.getRecipient().getStartDate() == null) {
                                TextView input = findViewById(R.id.fromdate);
                                input.setError("Required input");
                                input.requestFocus();
                                isValid = false;
                            } else {
                                requestUpdate.getRecipient().setEndDate(requestUpdate.getRecipient().getStartDate());
                                requestUpdate.getRecipient().setNextRunDate(requestUpdate.getRecipient().getStartDate());
                            }
                            if (requestUpdate.getRecipient().getAmount() == null || requestUpdate.getRecipient().getAmount().compareTo(BigDecimal.ZERO) == 0) {
                                TextView input = findViewById(R.id.amount);
                                input.setError("Required input");
                                input.requestFocus();
                                isValid = false;
                            }
                            // The start date is compared with the current instant, so a time
                            // earlier today fails even though it falls on today's date.
                            if (requestUpdate.getRecipient().getStartDate() == null || !requestUpdate.getRecipient().getStartDate().after(new Date())) {
                                TextView input = findViewById(R.id.fromdate);
                                input.setError("Invalid input");
                                input.requestFocus();
                                isValid = false;
                            }
                            if (isValid)
                                model.selectEdit(requestUpdate);
                            break;
                        case MONTHLY:
                        case WEEKLY:
                            if (requestUpdate.getRecipient().getStartDate() == null) {
                                TextView input = findViewById(R.id.fromdate);
                                input.setError("Required input");
                                input.requestFocus();
                                isValid = false;
                            }
                            if (isValid && requestUpdate.getRecipient().getEndDate() == null) {
                                TextView input = findViewById(R.id.todate);
                                input.setError("Required input");
                                input.requestFocus();
                                isValid = false;
                            }
                            break;
                    }
                }
            } else {
                // The add path mirrors the edit checks, with two differences: ONCE_OFF sets only
                // the end date, and the MONTHLY and WEEKLY start-date check runs only while the
                // request is still valid.
                if (!requestAdd.getNewRecipient().getScheduleType().equals(ScheduleType.NEVER)) {
                    if (!requestAdd.getNewRecipient().getScheduleType().equals(ScheduleType.ONCE_OFF)) {
                        if (requestAdd.getNewRecipient().getDay() == 0) {
                            TextView textView = findViewById(R.id.schedule_when).findViewById(android.R.id.text1);
                            textView.setError("Invalid input");
                            textView.requestFocus();
                            isValid = false;
                        }
                    }
                    switch (requestAdd.getNewRecipient().getScheduleType()) {
                        case ONCE_OFF:
                            if (requestAdd.getNewRecipient().getStartDate() == null) {
                                TextView input = findViewById(R.id.fromdate);
                                input.setError("Required input");
                                input.requestFocus();
                                isValid = false;
                            } else requestAdd.getNewRecipient().setEndDate(requestAdd.getNewRecipient().getStartDate());
                            if (requestAdd.getNewRecipient().getAmount() == null || requestAdd.getNewRecipient().getAmount().compareTo(BigDecimal.ZERO) == 0) {
                                TextView input = findViewById(R.id.amount);
                                input.setError("Required input");
                                input.requestFocus();
                                isValid = false;
                            }
                            if (requestAdd.getNewRecipient().getStartDate() == null || !requestAdd.getNewRecipient().getStartDate().after(new Date())) {
                                TextView input = findViewById(R.id.fromdate);
                                input.setError("Invalid input");
                                input.requestFocus();
                                isValid = false;
                            }
                            if (isValid)
                                model.selectAdd(requestAdd);
                            break;
                        case MONTHLY:
                        case WEEKLY:
                            if (isValid && requestAdd.getNewRecipient().getStartDate() == null) {
                                TextView input = findViewById(R.id.fromdate);
                                input.setError("Required input");
                                input.requestFocus();
                                isValid = false;
                            }
                            if (isValid && requestAdd.getNewRecipient().getEndDate() == null) {
                                TextView input = findViewById(R.id.todate);
                                input.setError("Required input");
                                input.requestFocus();
                                isValid = false;
                            }
                            break;
                    }
                }
            }
            // A scheduled recipient whose occurrence count is zero is refused with a snackbar, and
            // the keyboard is hidden first. A recipient whose account number equals the source
            // account id is refused as a payment into the same account.
            if (isEdit && isValid) {
                if (!requestUpdate.getRecipient().getScheduleType().equals(ScheduleType.NEVER)) {
                    Log.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<" + requestUpdate.getRecipient().getNumberOfOccurrences() + ">>>>>>>>>>>>>>>>");
                    if (requestUpdate.getRecipient().getNumberOfOccurrences() == 0) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(recipientName.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "Schedule will not produce results. Please correct.", Snackbar.LENGTH_LONG);
                        FrameLayout.LayoutParams flLayoutParams = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        flLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        flLayoutParams.setMargins(10, 50, 10, 0);
                        snackbar.getView().setLayoutParams(flLayoutParams);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
                        snackbar.show();
                        isValid = false;
                    }
                }
                if (requestUpdate.getRecipient().getAccountNumber() == fromInitialAccount.getAccountid()) {
                    String errorMessage = getResources().getString(R.string.pay_to_same_as_from_account);
                    Snackbar snackbar = Snackbar.make(recipientName, errorMessage, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams flLayoutParams = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    flLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    flLayoutParams.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(flLayoutParams);
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
                    snackbar.show();
                    isValid = false;
                }
            } else if (isValid) {
                // In the add path, both the occurrence check and the same-account check sit inside
                // the scheduled branch, so they apply only when the schedule is not NEVER.
                Log.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<" + requestAdd.getNewRecipient().getNumberOfOccurrences() + ">>>>>>>>>>>>>>>>");
                if (!requestAdd.getNewRecipient().getScheduleType().equals(ScheduleType.NEVER)) {
                    if (requestAdd.getNewRecipient().getNumberOfOccurrences() == 0) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(recipientName.getWindowToken(), 0);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "Schedule will not produce results. Please correct.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
                        snackbar.show();
                        isValid = false;
                    }
                    if (requestAdd.getNewRecipient().getAccountNumber() == fromInitialAccount.getAccountid()) {
                        String errorMessage = getResources().getString(R.string.pay_to_same_as_from_account);
                        Snackbar snackbar = Snackbar.make(recipientName, errorMessage, Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams flLayoutParams = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        flLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        flLayoutParams.setMargins(10, 10, 10, 0);
                        snackbar.getView().setLayoutParams(flLayoutParams);
                        snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
                        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
                        snackbar.show();
                        isValid = false;
                    }
                    // For a scheduled public recipient with a reference, isValid is cleared so
                    // this handler stops here, and ValidateSARSReference submits the request
                    // itself once the server accepts the reference. A missing reference marks the
                    // field instead.
                    if (isValid) {
                        if (Objects.nonNull(requestAdd.getNewRecipient().getReference()) && !requestAdd.getNewRecipient().getReference().isEmpty() && requestAdd.getNewRecipient().getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT)) {
                            ValidateSARSReference validator = new ValidateSARSReference(thisActivity);
                            isValid = false;
                            validator.execute("");
                        } else if (requestAdd.getNewRecipient().getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT)) {
                            EditText editText = findViewById(R.id.reference);
                            editText.setError("Required!");
                            editText.requestFocus();
                            isValid = false;
                        }
                    }
                }
            }

            // Final stage. Attachments are collected only for scheduled recipients. Entries that
            // carry an image id are skipped because they came from the server, and each new file
            // contributes its name, bytes and thumbnail.
            if (isValid) {
                SharedPreferences sessionTimeOut = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                List<Attachment> attachments = new ArrayList<>();
                ScheduleType scheduleType = isEdit ? requestUpdate.getRecipient().getScheduleType() : requestAdd.getNewRecipient().getScheduleType();
                if (!scheduleType.equals(ScheduleType.NEVER)) {
                    for (AttachmentFile attachmentFile : getAttachments()) {
                        if (attachmentFile.getImageId() != null && !attachmentFile.getImageId().isEmpty())
                            continue;
                        Attachment attachment = new Attachment();
                        attachment.setName(attachmentFile.getFile().getName());
                        attachment.setImageBytes(attachmentFile.getImageData());
                        attachment.setThumbNail(attachmentFile.getThumbNail());
                        if (attachmentFile.getImageId() == null || attachmentFile.getImageId().isEmpty())
                            attachments.add(attachment);
                    }
                    BZApplication bzApplication = (BZApplication) getApplicationContext();
                    // An empty reference for a non-public recipient gets a default built from the
                    // profile account whose id equals the request's from-account number; for
                    // example, account "Everyday" and recipient "Landlord" give "Everyday payment
                    // to Landlord". A public recipient needs at least 19 characters, so an
                    // 18-character reference is refused. Otherwise, a scheduled public recipient
                    // with text in the field and a spinner choice past position 0 is sent to
                    // ValidateSARSReference.
                    if (isEdit) {
                        referenceInput = findViewById(R.id.reference);
                        if (TextUtils.isEmpty(requestUpdate.getRecipient().getReference()) && !requestUpdate.getRecipient().getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT)) {
                            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : bzApplication.getCustomerProfile().getProfileAccounts()) {
                                if (account.getAccountid().equals(requestUpdate.getRecipient().getFromAccountNumber())) {
                                    requestUpdate.getRecipient().setReference(String.format("%s payment to %s", account.getName(), requestUpdate.getRecipient().getName()));
                                    break;
                                }
                            }
                        } else if (requestUpdate.getRecipient().getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT)
                                && (TextUtils.isEmpty(requestUpdate.getRecipient().getReference())
                                || requestUpdate.getRecipient().getReference().length() < 19)) {
                            referenceInput.setError("Required input!");
                            referenceInput.requestFocus();
                            isValid = false;
                        } else if (requestUpdate.getRecipient().getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT)
                                && !requestUpdate.getRecipient().getScheduleType().equals(ScheduleType.NEVER)) {
                            Spinner sarsRecipientSelection = findViewById(R.id.bank);
                            if (Objects.nonNull(referenceInput.getText()) && referenceInput.getText().toString().length() > 0 &&
                                    sarsRecipientSelection.getSelectedItemPosition() > 0) {
                                new ValidateSARSReference(thisActivity).execute("");
                            } else {
                                referenceInput.setError("Required/invalid input!");
                                referenceInput.requestFocus();
                            }
                        }
                        model.selectEdit(requestUpdate);
                    } else {
                        Spinner sarsRecipientSelection = findViewById(R.id.bank);
                        if (TextUtils.isEmpty(requestAdd.getNewRecipient().getReference()) && !requestAdd.getNewRecipient().getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT)) {
                            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : bzApplication.getCustomerProfile().getProfileAccounts()) {
                                if (account.getAccountid().equals(requestAdd.getNewRecipient().getFromAccountNumber())) {
                                    requestAdd.getNewRecipient().setReference(String.format("%s payment to %s", account.getName(), requestAdd.getNewRecipient().getName()));
                                    break;
                                }
                            }
                        } else if (requestAdd.getNewRecipient().getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT)
                                && (TextUtils.isEmpty(requestAdd.getNewRecipient().getReference())
                                || requestAdd.getNewRecipient().getReference().length() < 19)) {
                            referenceInput.setError("Required input!");
                            referenceInput.requestFocus();
                            isValid = false;
                        } else if (requestAdd.getNewRecipient().getRecipientType().equals(RecipientType.PUBLIC_RECIPIENT)
                                && !requestAdd.getNewRecipient().getScheduleType().equals(ScheduleType.NEVER)) {
                            if (Objects.nonNull(referenceInput.getText()) && referenceInput.getText().toString().length() > 0 &&
                                    sarsRecipientSelection.getSelectedItemPosition() > 0) {
                                new ValidateSARSReference(thisActivity).execute("");
                            } else {
                                referenceInput.setError("Required/invalid input!");
                                referenceInput.requestFocus();
                            }
                        }
                        model.selectAdd(requestAdd);
                    }
                }
                // Sends directly only when the request is still valid and either has no schedule
                // or is not a public recipient; scheduled public recipients are left to
                // ValidateSARSReference.
                if (isValid && (scheduleType.equals(ScheduleType.NEVER) || (isEdit && requestUpdate.getRecipient().getRecipientType() != RecipientType.PUBLIC_RECIPIENT)
                        || !isEdit && requestAdd.getNewRecipient().getRecipientType() != RecipientType.PUBLIC_RECIPIENT)) {
                    String urlStr = sessionTimeOut.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
                    if (urlStr.toLowerCase().contains("dev02".concat(".")))
                        urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    else if (urlStr.toLowerCase().contains("api-qa.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    else if (urlStr.toLowerCase().contains("api.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    else if (urlStr.toLowerCase().contains("int01.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    // The loading panel is shown before the task starts and is hidden by
                    // AddRecipientSave when the response arrives.
                    wagBietjie.setVisibility(VISIBLE);
                    if (!thisIntent.getAction().equalsIgnoreCase("za.co.torbeto.editrecipient")) {
                        urlStr = urlStr.concat(getResources().getString(R.string.url_addrecipient_add));
                        // The recipient type follows modeRecipient: "BANK" sends PAY_RECIPIENT and
                        // any other value sends PUBLIC_RECIPIENT. For an edited public recipient,
                        // the bank id and branch are set to zero.
                        if (Objects.equals(modeRecipient, "BANK"))
                            requestAdd.getNewRecipient().setRecipientType(RecipientType.PAY_RECIPIENT);
                        else requestAdd.getNewRecipient().setRecipientType(RecipientType.PUBLIC_RECIPIENT);
                        model.selectAdd(requestAdd);
                        // The parameters are the URL, the intent action, the request and the list
                        // of new attachments, in the order that AddRecipientSave reads them.
                        new AddRecipientSave(thisActivity).execute(urlStr, getIntent().getAction(), requestAdd, attachments);
                    } else {
                        urlStr = urlStr.concat(getResources().getString(R.string.url_recipient_update));
                        if (Objects.equals(modeRecipient, "BANK"))
                            requestUpdate.getRecipient().setRecipientType(RecipientType.PAY_RECIPIENT);
                        else {
                            requestUpdate.getRecipient().setRecipientType(RecipientType.PUBLIC_RECIPIENT);
                            requestUpdate.getRecipient().setBankId(0L);
                            requestUpdate.getRecipient().setBranchNumber(0);
                            requestUpdate.getRecipient().setPublicRecipientId(requestUpdate.getRecipient().getPublicRecipientId());
                        }
                        model.selectEdit(requestUpdate);
                        new AddRecipientSave(thisActivity).execute(urlStr, getIntent().getAction(), requestUpdate, attachments);
                    }
                }
            }
        }
    };

    /**
     * Opens the attachment with the given image id. If a copy named by the attachment's display
     * name exists in the app's downloads folder, it opens straight away. Otherwise
     * DownloadAttachmentsWorker fetches the full image, and the file opens once the worker reports
     * it is done. A null or empty id does nothing, as does an id that matches no attachment.
     */
    public void view(String imageId) {
        System.out.println("View File Attachment " + imageId);
        Log.w(TAG, "Attachment size: " + attachments.size());
        if (!TextUtils.isEmpty(imageId)) {
            for (AttachmentFile attachmentFile : attachments) {
                if (imageId.equals(attachmentFile.getImageId())) {
                    Log.e(TAG, "This is the image we need to find in downloads:- " + attachmentFile.getDisplayName());
                    File downloadsFolder = new File(getFilesDir(), "downloads");
                    if (!downloadsFolder.exists()) downloadsFolder.mkdirs();
                    File fileToOpen = new File(downloadsFolder, attachmentFile.getDisplayName());
                    if (fileToOpen.exists()) {
                        try {
                            Log.w(TAG, "Physical file exist: " + attachmentFile.getDisplayName());
                            // The FileProvider authority must match the provider declared for this
                            // app; the content URI, together with the granted permission flags,
                            // lets the viewer read a file in private storage.
                            Uri uri = FileProvider.getUriForFile(thisActivity, "za.co.talderex.priviro.fileprovider", fileToOpen);
                            // If the file cannot be read for MIME detection, the GetBytesException
                            // is rethrown as an unchecked exception.
                            String mimeType = new MimeTypeDetector().detectMimeType(fileToOpen.getAbsoluteFile());
                            if (uri != null && downloadsFolder.exists()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(uri, mimeType);
                                // The intent is started only if some installed activity can handle
                                // it; otherwise a toast says that no viewer is available.
                                PackageManager packageManager = getPackageManager();
                                List<ResolveInfo> viewers;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                    viewers = packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
                                else viewers = packageManager.queryIntentActivities(intent, 0);
                                if (!viewers.isEmpty()) startActivity(intent);
                                else Toast.makeText(thisActivity, "No viewer available to view file...", Toast.LENGTH_LONG).show();
                            } else System.out.println("Uri is null");
                        } catch (GetBytesException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        Log.w(TAG, "Full image does not exist for viewing, downloading...");
                        // Asks for the full image rather than information only.
                        ImageId id = new ImageId();
                        id.setImageId(imageId);
                        id.setFullImage(true);
                        id.setInfoOnly(false);
                        Log.w(TAG, "Image adding " + imageId);
                        images = new ArrayList<>();
                        images.add(id);
                        Log.w(TAG, "After adding list size: " + images.size());
                        // The request goes to the worker as a one-element JSON list under
                        // "attachments", serialized with the shared customGson, together with the
                        // download action.
                        String json = GsonHelper.customGson.toJson(images);
                        Log.d(TAG, json);
                        Data data = new Data.Builder()
                                .putString("attachments", json)
                                .putString("action", DOWNLOAD_FULL_IMAGE)
                                .build();
                        WorkRequest request = new OneTimeWorkRequest.Builder(DownloadAttachmentsWorker.class)
                                .setInputData(data)
                                .build();
                        // WorkManager runs the download independently of this screen. The observer
                        // below is tied to the activity's lifecycle and reacts only once the work
                        // reaches a finished state.
                        WorkManager.getInstance(thisActivity).enqueue(request);
                        WorkManager.getInstance(thisActivity).getWorkInfoByIdLiveData(request.getId()).observe(thisActivity, workInfo -> {
                            if (workInfo != null && workInfo.getState().isFinished()) {
                                Log.w(TAG, "Download completed in worker on 454...");
                                String action = workInfo.getOutputData().getString("action");
                                Log.w(TAG, "Action: " + (Objects.isNull(action) ? "NULL" : action));
                                // Only the IMAGES_DOWNLOADED action opens a file; any other
                                // action, or none, leaves the screen unchanged.
                                if (IMAGES_DOWNLOADED.equalsIgnoreCase(action)) {
                                    try {
                                        // The anonymous TypeToken subclass keeps the
                                        // ArrayList<Image> type at run time, so Gson can build
                                        // Image elements.
                                        Type listType = new TypeToken<ArrayList<Image>>() {}.getType();
                                        List<Image> files = GsonHelper.customGson.fromJson(workInfo.getOutputData().getString("files"), listType);
                                        Log.w(TAG, "Files: " + workInfo.getOutputData().getString("files"));
                                        File folder = new File(getFilesDir(), "downloads");
                                        // Opens the first downloaded file. Any exception here,
                                        // including one from an empty list, is printed, and the
                                        // file is not opened.
                                        File downloaded = new File(folder, files.get(0).getFileName());
                                        Log.w(TAG, "FileToOpen " + files.get(0).getFileName());
                                        Log.w(TAG, "Absolute path " + downloaded.getAbsoluteFile());
                                        Log.w(TAG, "FileToOpen exist? " + downloaded.exists());
                                        Uri downloadedUri = FileProvider.getUriForFile(thisActivity, "za.co.talderex.priviro.fileprovider", downloaded);
                                        String downloadedMimeType = new MimeTypeDetector().detectMimeType(downloaded.getAbsoluteFile());
                                        if (downloadedUri != null && downloaded.exists()) {
                                            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            viewIntent.setDataAndType(downloadedUri, downloadedMimeType);
                                            PackageManager manager = thisActivity.getPackageManager();
                                            List<ResolveInfo> handlers;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                                handlers = manager.queryIntentActivities(viewIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
                                            else handlers = manager.queryIntentActivities(viewIntent, 0);
                                            if (!handlers.isEmpty()) startActivity(viewIntent);
                                            else Toast.makeText(thisActivity, "No viewer available to view file...", Toast.LENGTH_LONG).show();
                                        } else System.out.println("Uri is null");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Forwards the picked date to the details fragment, which must already be loaded.
     */
    @Override
    public void onDateSelected(Intent intent) {
        detailsFragment.onDateSelected(intent);
    }

    /**
     * Builds the new banker from the dialog extras, with id 0, status "Invited" and the logged-in
     * user's country code, then refuses anyone who is already an owner.
     */
    @Override
    public void addButtonClicked(Intent data) {
        AccountStaffAndStatus staff = new AccountStaffAndStatus();
        staff.setCustomerId(fromInitialAccount.getCustomerid());
        staff.setName(data.getStringExtra("staff_name"));
        staff.setPhoneNumber(data.getStringExtra("staff_phone"));
        staff.setStaffType(data.getStringExtra("staff_role"));
        staff.setPhoneCountryCode(String.valueOf(loggedInUser.getIdd()));
        staff.setId(0L);
        staff.setStatus("Invited");

        // Numbers are compared in the form "code-number": code "27" with number "821234567" gives
        // "27-821234567". Both country codes and the owner's number are trimmed; the staff number
        // is used as entered.
        String mobile = String.format("%s-%s", staff.getPhoneCountryCode().trim(), staff.getPhoneNumber());
        boolean alreadywasOwner = false;
        // owners is filled synchronously in onCreate or when GetOwners finishes; until then it
        // holds whatever an earlier instance left.
        for (TypeOfOwnerRoleAndStatus owner : owners) {
            String id = String.format("%s-%s", owner.getPhoneCountryCode().trim(), owner.getPhoneNumber().trim());
            if (Objects.equals(mobile, id)) {
                alreadywasOwner = true;
                break;
            }
        }
        // A non-owner goes to FindImageId, which looks up the phone number and then saves the
        // banker; an owner gets an orange snackbar instead.
        if (!alreadywasOwner)
            new FindImageId(thisActivity).execute(staff);
        else {
            String errorMessage = getResources().getString(R.string.relationshipbanker_is_owner);
            Snackbar snackbar = Snackbar.make(saveButton, errorMessage, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
            FrameLayout.LayoutParams flLayoutParams = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
            flLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            flLayoutParams.setMargins(10, 10, 10, 0);
            snackbar.getView().setLayoutParams(flLayoutParams);
            snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
            snackbar.show();
        }
    }

    /**
     * Loads the owners of the source account's business from the URL passed as the only parameter
     * and keeps the mandated officials in owners; a failure shows an error dialog.
     */
    private class GetOwners extends BackgroundTask {
        private final String TAG = "GET_OWNERS";
        private GenericAccountRequest request;
        private String url;
        private int mode;
        private BusinessType businessType;

        /**
         * The request is built on the calling thread from the logged-in user and
         * fromInitialAccount, so both must be set before the task is created.
         */
        GetOwners(final Context context) {
            super(context);
            request = new GenericAccountRequest();
            request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), context));
            request.setUserId(loggedInUser.getUserID());
            request.setAccountId(fromInitialAccount.getAccountid());
        }

        @Override
        protected Object startInBackground(final Object... params) {
            // The URL is the only parameter; onCreate chose its base.
            url = params[0].toString();
            Log.d(TAG, "Connect to: ".concat(url));
            StringBuilder sb = new StringBuilder();
            // The request is serialized in the background with the shared customGson.
            String dataToSend = GsonHelper.customGson.toJson(request);
            try {
                URL urlConnect = new URL(url);
                HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                // Delegates to the platform's default hostname verifier and logs its result, which
                // means the verifier runs twice for each check.
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });
                connection.setRequestProperty("Content-Encoding", "gzip");
                // Content-Length is the UTF-8 byte count of the JSON, which matches exactly the
                // bytes written below.
                int postDataLength = dataToSend.getBytes(StandardCharsets.UTF_8).length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                // Connect and read each time out after 15 seconds. A timeout raises
                // SocketTimeoutException, which is caught before the general IOException because
                // it is a subclass of it.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(dataToSend.getBytes(StandardCharsets.UTF_8));
                wr.flush();
                int responseCode = connection.getResponseCode();
                // On 200 the body is read one character at a time, through a GZIP stream when the
                // server's Content-Encoding is exactly "gzip". The reader uses the platform
                // default charset.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Reader r;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        r = new InputStreamReader(connection.getInputStream());       //not zipped
                    }
                    for (; ; ) {
                        int ch = r.read();
                        if (ch == -1)
                            break;
                        sb.append((char) ch);
                    }
                    r.close();
                } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    OwnerQueryResponse response = new OwnerQueryResponse();
                    response.setErrorCode(ErrorCode.BAD_GATEWAY);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                } else {
                    OwnerQueryResponse response = new OwnerQueryResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (SocketTimeoutException ste) {
                // Timeouts and other I/O failures are reported the same way, as TIMED_OUT or
                // IO_ERROR with the exception message.
                OwnerQueryResponse response = new OwnerQueryResponse();
                response.setErrorCode(ErrorCode.TIMED_OUT);
                response.setErrorCodeMessage(String.format("[%s] %s", 707, ste.getLocalizedMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(response));
            } catch (IOException io) {
                OwnerQueryResponse response = new OwnerQueryResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 724, io.getLocalizedMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            // Returns the builder itself; onPostExecute converts it with toString before parsing.
            return sb;
        }

        @Override
        protected void onPostExecute(final Object mPayload) {
            String response = mPayload.toString();
            OwnerQueryResponse responseObject = GsonHelper.customGson.fromJson(response, OwnerQueryResponse.class);
            Log.i("OWNER", response);
            // Success rebuilds owners from scratch and keeps only owners whose mandated-official
            // flag is TRUE, so null and false are dropped. Each copy also carries the response's
            // business type.
            if (responseObject.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                businessType = responseObject.getBusinessType();
                List<OwnerRoleAndStatus> owns = responseObject.getOwners();
                owners = new ArrayList<>();
                for (OwnerRoleAndStatus owner : owns) {
                    TypeOfOwnerRoleAndStatus ownerType = new TypeOfOwnerRoleAndStatus();
                    if (Boolean.TRUE.equals(owner.getMandatedOffical())) {
                        ownerType.setBusinessType(businessType);
                        ownerType.setMandatedOffical(owner.getMandatedOffical());
                        ownerType.setRoles(owner.getRoles());
                        ownerType.setPreferredName(owner.getPreferredName());
                        ownerType.setName(owner.getName());
                        ownerType.setSurname(owner.getSurname());
                        ownerType.setPhoneCountryCode(owner.getPhoneCountryCode());
                        ownerType.setPhoneNumber(owner.getPhoneNumber());
                        ownerType.setCustomerId(owner.getCustomerId());
                        ownerType.setId(owner.getId());
                        ownerType.setImage(owner.getImage());
                        ownerType.setOrigin(owner.getOrigin());
                        ownerType.setStatus(owner.getStatus());
                        ownerType.setUserCustomerId(owner.getUserCustomerId());
                        ownerType.setUserId(owner.getUserId());
                        ownerType.setFudiciary(owner.isFudiciary());
                        ownerType.setNationality(owner.getNationality());
                        ownerType.setFudiciaryType(owner.getFudiciaryType());
                        ownerType.setValidIDNumber(owner.isValidIDNumber());
                        ownerType.setIdOrPassportNumber(owner.getIdOrPassportNumber());
                        ownerType.setForeigner(owner.isForeigner());
                        ownerType.setDateOfBirth(owner.getDateOfBirth());
                        owners.add(ownerType);
                    }
                }
            } else {
                // Any other code is shown in a dialog as "[code] message", and owners keeps its
                // previous content.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPayeeDetailsActivity.this.context, R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(true)
                        .setMessage(String.format("[%s] %s", responseObject.getErrorCode(), responseObject.getErrorCodeMessage()))
                        .setTitle("Error!")
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setNeutralButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
                AlertDialog alertDialogs = builder.create();
                alertDialogs.show();
            }
        }
    }

    /**
     * Fetches the lookup data for the form: banks, recipient groups, public recipients, staff role
     * types and available relationship bankers. Its success path also prepares the add request and
     * loads the details fragment, so both the add and the edit flow pass through it.
     */
    private class PreAddRecipientQuery extends BackgroundTask {
        private String action;
        private Context context;
        private String urlStr;

        GenericCustomerAndUserRequest request;

        /**
         * The context passed in is the activity, and getPhoenixDeviceInfo uses it.
         */
        PreAddRecipientQuery(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(final Object... params) {
            action = params[0].toString();
            // The request is built in the background from the logged-in user and the source
            // account's customer id.
            request = new GenericCustomerAndUserRequest();
            request.setUserId(loggedInUser.getUserID());
            request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), context));
            request.setCustomerId(fromInitialAccount.getCustomerid());
            String dataToSubmit = GsonHelper.customGson.toJson(request);
            StringBuilder sb = new StringBuilder();
            Log.d(TAG, dataToSubmit);
            try {
                // The background thread reassigns the activity's sharedPreferences field to the
                // same default preferences before reading MAIN_URL.
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                urlStr = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
                if (urlStr.toLowerCase().contains("dev02".concat(".")))
                    urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                else if (urlStr.toLowerCase().contains("api-qa.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                else if (urlStr.toLowerCase().contains("api.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                else if (urlStr.toLowerCase().contains("int01.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                urlStr = urlStr.concat(getResources().getString(R.string.url_addrecipients_query));

                URL urlConnect = new URL(urlStr);
                HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });
                // The length is taken from the same trimmed, default-charset bytes that are
                // written, so the header and the body agree.
                int postDataLength = dataToSubmit.trim().getBytes().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(dataToSubmit.trim().getBytes());
                wr.flush();
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    Reader r;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                        Log.i(TAG, "Reading gzip data.....".concat(1374 + ""));
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        r = new InputStreamReader(connection.getInputStream());       // not zipped
                    }
                    for (; ; ) {
                        int ch = r.read();
                        if (ch == -1)
                            break;
                        sb.append((char) ch);
                    }
                    r.close();
                } else if (connection.getResponseCode() == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    AddRecipientQueryResponse response = new AddRecipientQueryResponse();
                    response.setErrorCode(ErrorCode.BAD_GATEWAY);
                    response.setErrorCodeMessage(connection.getResponseMessage());
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                } else {
                    Log.e(TAG, connection.getResponseMessage() + " " + "(" + connection.getResponseCode() + ")");
                    AddRecipientQueryResponse response = new AddRecipientQueryResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (IOException io) {
                io.printStackTrace();
                AddRecipientQueryResponse response = new AddRecipientQueryResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 1576, io.getMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return sb.toString();
        }

        /**
         * Rebuilds the available role list before checking for success; only the success path
         * touches banks, groups and the fragment.
         */
        @Override
        protected void onPostExecute(final Object mPayload) {
            Log.w(TAG, mPayload.toString());
            AddRecipientQueryResponse response = GsonHelper.customGson.fromJson(mPayload.toString(), AddRecipientQueryResponse.class);
            Log.i("PUBLIC", GsonHelper.customGson.toJson(response.getPublicRecipients()));
            Log.i("BANKS", GsonHelper.customGson.toJson(response.getBanks()));
            Log.i("AVAILABLE_ROLES", GsonHelper.customGson.toJson(response.getAvailableStaffRoleTypes()));
            Log.i("RELATIONSHIP_BANKERS", GsonHelper.customGson.toJson(response.getAvailableRelationshipBankers()));
            // Each staff type among the available bankers becomes one role, flagged selected if it
            // appears in selectedRBRoles, and the HashMap removes repeats. Bankers of types A, B,
            // A with B selected give role A unselected and role B selected, in hash order.
            availableRBRoles = new ArrayList<>();
            Map<String, Boolean> roleMap = new HashMap<>();
            if (Objects.nonNull(response.getAvailableRelationshipBankers())) {
                for (AccountStaffAndAccount sbc : response.getAvailableRelationshipBankers()) {
                    boolean isSelected = false;
                    for (RelationshipBankerRoleType selectedRole : selectedRBRoles) {
                        if (Objects.equals(selectedRole.getRole(), sbc.getStaffType())) {
                            isSelected = true;
                            break;
                        }
                    }
                    roleMap.put(sbc.getStaffType(), isSelected);
                }
                for (String role : roleMap.keySet()) {
                    RelationshipBankerRoleType rb = new RelationshipBankerRoleType();
                    rb.setRole(role);
                    rb.setSelected(Boolean.TRUE.equals(roleMap.get(role)));
                    availableRBRoles.add(rb);
                }
                availableStaffViewModel.select(availableRBRoles);
                Log.i("AVAILABLE_ROLES", GsonHelper.customGson.toJson(availableRBRoles));
                Log.i("SELECTED_ROLES", GsonHelper.customGson.toJson(selectedRBRoles));
            }

            Log.i("ALL_ROLES", GsonHelper.customGson.toJson(response.getAvailableStaffRoleTypes()));
            relationshipBankerRoles = response.getAvailableStaffRoleTypes();
            // Role type names are sorted in natural, case-sensitive order when the response has
            // any.
            if (relationshipBankerRoles != null) Collections.sort(relationshipBankerRoles, String::compareTo);
            // The null check in the loop condition makes a missing public recipient list log
            // nothing.
            for (int i = 0; response.getPublicRecipients() != null && i < response.getPublicRecipients().size(); i++)
                Log.d(TAG, String.format("id: %s, name: %s, description: %s",
                        response.getPublicRecipients().get(i).getId(),
                        response.getPublicRecipients().get(i).getName(),
                        response.getPublicRecipients().get(i).getDescription()));
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                bankList = response.getBanks();
                // Banks are sorted by name, and then the first whose name contains "zero" in any
                // case is moved to the top. priviRo keeps that name.
                Collections.sort(bankList, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                // If no bank name contains "zero", zeroBank stays a fresh empty Bank. Removing it
                // changes nothing, it is still inserted at the front, and priviRo keeps its
                // earlier value.
                Bank zeroBank = new Bank();
                for (Bank bank : bankList) {
                    if (bank.getName().toLowerCase().contains("zero")) {
                        priviRo = bank.getName();
                        zeroBank = bank;
                        break;
                    }
                }
                bankList.remove(zeroBank);
                bankList.add(0, zeroBank);
                groupList = response.getRecipientGroups();
                // The TreeSet drops repeated group names and orders the rest, so ["Rent", "Bills",
                // "Rent"] becomes ["Bills", "Rent"].
                Set<String> groups = new TreeSet<>(groupList);
                groupList = new ArrayList<>();
                groupList.addAll(groups);
                publicRecipientAccountList = response.getPublicRecipients();
                // The banker list from the response replaces whatever the banker view model had
                // mirrored into the field.
                availableStaffAccounts = response.getAvailableRelationshipBankers();
                Log.i("AVAILABLE_ROLES", GsonHelper.customGson.toJson(availableRBRoles));
                Log.i("RELATIONSHIP_BANKERS", GsonHelper.customGson.toJson(availableStaffAccounts));
                Collections.sort(publicRecipientAccountList, (arg0, arg1) -> arg0.getName().compareToIgnoreCase(arg1.getName()));
                // In add mode a fresh request is created as a PAY_RECIPIENT with no schedule and
                // posted, so the fragment starts from empty fields; in edit mode the request
                // posted by GetRecipientForEdit stays.
                if (!getIntent().getAction().equalsIgnoreCase("za.co.torbeto.editrecipient")) {
                    toolbarTitle.setText("Add recipient");
                    Objects.requireNonNull(getSupportActionBar()).setTitle("Add recipient");
                    deleteRecipient.setVisibility(GONE);
                    saveButton.setText("Add");
                    requestAdd = new AddRecipientRequest();
                    requestAdd.setNewRecipient(new NewRecipient());
                    requestAdd.setAttachments(new ArrayList<>());
                    requestAdd.getNewRecipient().setRecipientType(RecipientType.PAY_RECIPIENT);
                    requestAdd.getNewRecipient().setScheduleType(ScheduleType.NEVER);
                    model.selectAdd(requestAdd);
                }
                // The fragment receives the source account id, the banker list and the fees. The
                // "recipient" extra is passed on only when the action is
                // "za.co.torbeto.newrecipient".
                Bundle args = new Bundle();
                args.putLong("fromInitialAccount", fromInitialAccount.getAccountid());
                args.putSerializable("availableRelationshipBankers", (Serializable) availableStaffAccounts);
                args.putSerializable("fees", (Serializable) fees);
                Log.d(TAG, "Loading fragment...........................");
                Log.d(TAG, "Selected rbSize " + selectedRBRoles.size());
                Log.d(TAG, "Available rbRoleSize " + availableRBRoles.size());
                if (getIntent().getAction().equalsIgnoreCase("za.co.torbeto.newrecipient")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        args.putSerializable("recipient", getIntent().getSerializableExtra("recipient", ProfileAccount.class));
                    else args.putSerializable("recipient", getIntent().getSerializableExtra("recipient"));
                }
                // Set before the fragment loads; this value enables the save button and the
                // back-press finish.
                currentFragment = R.layout.fragment_addpayee_details;
                args.putInt(PARAM_CONTENT_VIEW, currentFragment);
                detailsFragment = AddPayeeDetailsFragment.newInstance(args);
                loadFragment(detailsFragment);
            } else Toast.makeText(thisActivity, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the recipient being edited, using the URL and then the QueryRecipientRequest as
     * parameters.
     */
    private class GetRecipientForEdit extends BackgroundTask {
        private QueryRecipientRequest request;
        private Context context;

        GetRecipientForEdit(Context applicationContext) {
            super(applicationContext);
            this.context = applicationContext;
        }

        @Override
        protected Object startInBackground(final Object... params) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            Gson gson = GsonHelper.customGson;
            StringBuilder sb = new StringBuilder();
            request = (QueryRecipientRequest) params[1];
            request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), context));
            String dataToSubmit = gson.toJson(request);
            try {
                // The JSON is encoded once as UTF-8 into a buffer, and both Content-Length and the
                // written body come from that buffer.
                if (dataToSubmit.length() > 0)
                    bos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                URL urlConnect = new URL(params[0].toString());
                Log.i(TAG, "Connecting to: ".concat(params[0].toString()));
                Log.i(TAG, "Submitting   : ".concat(dataToSubmit));
                HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });
                connection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = bos.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(bos.toByteArray());
                wr.flush();

                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    Reader r;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                        System.out.println("Reading gzip data..... 802");
                    } else {
                        System.out.println("Reading not zipped data...");
                        r = new InputStreamReader(connection.getInputStream());       //not zipped
                    }
                    for (; ; ) {
                        int ch = r.read();
                        if (ch == -1)
                            break;
                        sb.append((char) ch);
                    }
                    r.close();
                } else {
                    // Every non-200 reply, 502 included, becomes a NETWORK_ERROR whose message
                    // carries the HTTP code and message.
                    QueryRecipientResponse responseObject = new QueryRecipientResponse();
                    responseObject.setErrorCode(ErrorCode.NETWORK_ERROR);
                    responseObject.setErrorCodeMessage(String.format("[%s] {%s} %s", 938, connection.getResponseCode(), connection.getResponseMessage()));
                    sb = new StringBuilder(gson.toJson(responseObject));
                }
                connection.disconnect();
            } catch (IOException io) {
                io.printStackTrace();
                QueryRecipientResponse responseObject = new QueryRecipientResponse();
                responseObject.setErrorCode(ErrorCode.IO_ERROR);
                responseObject.setErrorCodeMessage(String.format("[%s] %s", 947, io.getMessage()));
                sb = new StringBuilder(gson.toJson(responseObject));
            }
            return sb;
        }

        @Override
        protected void onPostExecute(final Object mPayload) {
            Log.e("QUERYRECIP", mPayload.toString());
            QueryRecipientResponse response = GsonHelper.customGson.fromJson(mPayload.toString(), QueryRecipientResponse.class);
            // On success, the stored attachments become AttachmentFile entries with name, image id
            // and size but no bytes. A new update request wraps the recipient and is posted, the
            // name field is filled, each stored role becomes a selected role, and the pre-add
            // query then loads the form.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                // This local list shadows the static field, which is why the class name is used to
                // reach the static list below.
                List<Attached> attachments = response.getAttachedList();
                // The downloads folder is created if missing; view looks there for full images by
                // display name.
                File downloadsFolder = new File(getFilesDir(), "downloads");
                if (!downloadsFolder.exists()) downloadsFolder.mkdirs();

                requestUpdate = new UpdateRecipientRequest();
                // A null attached list counts as empty.
                if (attachments == null) attachments = new ArrayList<>();
                Log.w("ATTACHMENTS", "SIZE: " + attachments.size());
                // Replaces the attachment list rather than merging into it, so the server's list
                // is the starting point for the edit.
                AddPayeeDetailsActivity.attachments = new ArrayList<>();
                for (Attached attachment : attachments) {
                    AttachmentFile attachmentFile = new AttachmentFile();
                    attachmentFile.setDisplayName(attachment.getFileName());
                    attachmentFile.setImageId(attachment.getImageId());
                    attachmentFile.setDisplaySize(attachment.getFileSize());
                    AddPayeeDetailsActivity.attachments.add(attachmentFile);
                }
                Log.w(TAG, "Recipient: " + response.getRecipient());
                requestUpdate.setRecipient(response.getRecipient());
                // Posting the update request fires the edit observer, which relabels the save
                // button "Update" and so enables saving.
                model.selectEdit(requestUpdate);
                recipientName.setText(requestUpdate.getRecipient().getName());
                selectedRBRoles = new ArrayList<>();
                // Each role string of the recipient becomes a selected RelationshipBankerRoleType,
                // so the recipient must carry a non-null roles list.
                for (String role : response.getRecipient().getRoles()) {
                    Log.w(TAG, ">>>>>>>>>>>>>>>>>>>ROLE<<<<<<<<<<<<<<<<<<<<<<<" + role);
                    RelationshipBankerRoleType type = new RelationshipBankerRoleType();
                    type.setSelected(true);
                    type.setRole(role);
                    selectedRBRoles.add(type);
                }
                selectedStaffViewModel.select(selectedRBRoles);
                // Starts the lookup query that loads the details fragment; only the action
                // parameter is read by it.
                new PreAddRecipientQuery(thisActivity).execute(getIntent().getAction(), fromInitialAccount);
            } else if (response.getErrorCode() == 401) {
                //Timed out processing request. Login again
                Intent token = new Intent(thisActivity, LoginActivity.class);
                // A 401 sends the user to login without the task flags used in onUserInteraction,
                // and then this screen finishes.
                thisActivity.startActivity(token);
                Toast.makeText(thisActivity, String.format("%s", "Login timed out. Please login again."), Toast.LENGTH_LONG).show();
                thisActivity.finish();
            } else Toast.makeText(thisActivity, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the new banker's phone number, attaches the image found, and then sends the updated
     * banker list for the source account through AddRelationshipBanker.
     */
    private class FindImageId extends BackgroundTask {
        private GenericPhoneRequest mRequest;
        private AccountStaffAndStatus staff;
        private Context context;

        FindImageId(final Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(final Object... params) {
            // This copy matches MAIN_URL without lowercasing it first, so the match is
            // case-sensitive.
            String urlStr = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

            if (urlStr.contains("dev02".concat(".")))
                urlStr = getResources().getString(R.string.service_phoenix_baseURL);
            else if (urlStr.contains("api-qa.")) urlStr = getResources().getString(R.string.service_phoenix_qaURL);
            else if (urlStr.contains("api.")) urlStr = getResources().getString(R.string.service_phoenix_prodURL);
            else if (urlStr.contains("int01.")) urlStr = getResources().getString(R.string.service_phoenix_intURL);

            urlStr = urlStr.concat(getResources().getString(R.string.url_phoenix_friend_find));
            // The lookup sends the staff member's phone number and country code together with the
            // logged-in user's id and device info.
            mRequest = new GenericPhoneRequest();
            mRequest.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), context));
            mRequest.setUserId(loggedInUser.getUserID());
            // The only parameter must be the AccountStaffAndStatus built in addButtonClicked; the
            // task keeps it in staff for onPostExecute.
            staff = (AccountStaffAndStatus) params[0];
            mRequest.setPhoneNumber(staff.getPhoneNumber());
            mRequest.setPhoneCountryCode(String.valueOf(staff.getPhoneCountryCode()));
            Log.w(TAG, "Connecting to ".concat(urlStr));
            String dataToSend = GsonHelper.customGson.toJson(mRequest);
            Log.d(TAG, "Submitting: ".concat(dataToSend));
            StringBuilder sb = new StringBuilder();
            try {
                URL urlConnect = new URL(urlStr);
                HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });
                connection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = dataToSend.trim().getBytes().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(dataToSend.trim().getBytes());
                wr.flush();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Reader r;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        r = new InputStreamReader(connection.getInputStream());       // not zipped
                    }
                    for (; ; ) {
                        int ch = r.read();
                        if (ch == -1) break;
                        sb.append((char) ch);
                    }
                    r.close();
                } else if (connection.getResponseCode() == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    SupportStaffQueryResponse response = new SupportStaffQueryResponse();
                    response.setErrorCode(ErrorCode.BAD_GATEWAY);
                    response.setErrorCodeMessage(connection.getResponseMessage());
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                } else {
                    Log.e(TAG, connection.getResponseMessage() + " " + "(" + connection.getResponseCode() + ")");
                    SupportStaffQueryResponse response = new SupportStaffQueryResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (IOException io) {
                io.printStackTrace();
                StandardResponse response = new StandardResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 2185, io.getMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(final Object mPayload) {
            Log.v("RELATIONSHIPBANKER", mPayload.toString());
            Gson gson = GsonHelper.customGson;
            // Reassigns the activity's preferences field from the task's context.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            FindFriendResponse responseObject = gson.fromJson(mPayload.toString(), FindFriendResponse.class);
            // Only success or an invalid phone number goes on; every other result is dropped
            // without a message.
            if (responseObject.getErrorCode() == ErrorCode.SUCCESS.getCode() || responseObject.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.getCode()) {
                if (responseObject.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    // Success copies the found person's image onto the new banker. The second
                    // branch gives a default image marked as not a face, with id "defaultPerson"
                    // and no bytes.
                    Image staffImage = responseObject.getFriend().getImage();
                    staff.setImage(staffImage);
                } else if (responseObject.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.ordinal()) {
                    Image staffImage = new Image();
                    staffImage.setFace(false);
                    staffImage.setImageId("defaultPerson");
                    staffImage.setImageBytes(new byte[0]);
                    staff.setImage(staffImage);
                }
                // The update request lists every banker already on the source account and then the
                // new one. The loop variable shadows the field, which is why the new banker is
                // added through this.staff.
                SupportStaffUpdateRequest request = new SupportStaffUpdateRequest();
                request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(),
                        String.valueOf(loggedInUser.getIdd()), thisActivity));
                request.setUserId(loggedInUser.getUserID());
                request.setAccountId(fromInitialAccount.getAccountid());
                request.setSupportStaffList(new ArrayList<>());
                for (AccountStaffAndAccount sbc : availableStaffAccounts) {
                    if (Objects.equals(sbc.getAccountId(), fromInitialAccount.getAccountid())) {
                        AccountStaffAndStatus staff = new AccountStaffAndStatus();
                        staff.setStatus(sbc.getStatus());
                        staff.setName(sbc.getStaffNames());
                        staff.setStaffType(sbc.getStaffType());
                        staff.setCustomerId(fromInitialAccount.getCustomerid());
                        staff.setPhoneCountryCode(sbc.getPhoneCountryCode());
                        staff.setPhoneNumber(sbc.getPhoneNumber());
                        staff.setId(sbc.getStaffId());
                        request.getSupportStaffList().add(staff);
                    }
                }
                request.getSupportStaffList().add(this.staff);

                Log.i(TAG, GsonHelper.customGson.toJson(request.getSupportStaffList()));
                Log.i(TAG, GsonHelper.customGson.toJson(availableStaffAccounts));

                // The request is sent only when it lists fewer than three bankers. One existing
                // banker plus the new one (2) is sent; two existing plus the new one (3) is not,
                // and nothing is shown in that case.
                if (request.getSupportStaffList().size() < 3)
                    new AddRelationshipBanker(thisActivity).execute(request);
            }
        }
    }

    /**
     * Asks the server whether the public-recipient reference is valid. If it is, the add or update
     * is sent the same way the save handler sends it; if not, the reference field is marked
     * invalid. The execute parameter is ignored.
     */
    private class ValidateSARSReference extends BackgroundTask {
        private Context context;
        private PublicRecipientRefValidatorRequest request;
        private String action;

        /**
         * The request starts with device info and user id; the recipient fields are copied from
         * the current request only when the task runs.
         */
        ValidateSARSReference(Context context) {
            super(context);
            this.context = context;
            request = new PublicRecipientRefValidatorRequest();
            request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), thisActivity));
            request.setUserId(loggedInUser.getUserID());
        }

        @Override
        protected Object startInBackground(final Object... param) {
            // Reads requestUpdate or requestAdd at run time, chosen by the intent action, so it
            // sends whatever the save handler last wrote into them.
            if (getIntent().getAction().equalsIgnoreCase("za.co.torbeto.editrecipient")) {
                request.setRecipientType(requestUpdate.getRecipient().getRecipientType());
                request.setPublicRecipientId(requestUpdate.getRecipient().getPublicRecipientId());
                request.setReference(requestUpdate.getRecipient().getReference());
            } else {
                request.setRecipientType(requestAdd.getNewRecipient().getRecipientType());
                request.setPublicRecipientId(requestAdd.getNewRecipient().getPublicRecipientId());
                request.setReference(requestAdd.getNewRecipient().getReference());
            }
            String dataToSubmit = GsonHelper.customGson.toJson(request);
            StringBuilder sb = new StringBuilder();
            Log.d(TAG, dataToSubmit);
            try {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                String urlStr = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
                if (urlStr.toLowerCase().contains("dev02".concat(".")))
                    urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                else if (urlStr.toLowerCase().contains("api-qa.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                else if (urlStr.toLowerCase().contains("api.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                else if (urlStr.toLowerCase().contains("int01.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                urlStr = urlStr.concat(getResources().getString(R.string.url_phoenix_sars_validate));
                Log.v(TAG, "Connecting to: ".concat(urlStr));

                URL urlConnect = new URL(urlStr);
                HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });
                connection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = dataToSubmit.trim().getBytes().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(dataToSubmit.trim().getBytes());
                wr.flush();
                // Only 200 and 502 fill the result. Any other status is logged and leaves the
                // result empty; onPostExecute then fails to parse it and nothing changes on
                // screen.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Reader r;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        r = new InputStreamReader(connection.getInputStream());       // not zipped
                    }
                    for (; ; ) {
                        int ch = r.read();
                        if (ch == -1) break;
                        sb.append((char) ch);
                    }
                    r.close();
                } else if (connection.getResponseCode() == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    AddRecipientQueryResponse response = new AddRecipientQueryResponse();
                    response.setErrorCode(ErrorCode.BAD_GATEWAY);
                    response.setErrorCodeMessage(connection.getResponseMessage());
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                } else Log.e(TAG, connection.getResponseMessage() + " " + "(" + connection.getResponseCode() + ")");
                connection.disconnect();
            } catch (IOException io) {
                io.printStackTrace();
                AddRecipientQueryResponse response = new AddRecipientQueryResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 2203, io.getMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(final Object mPayload) {
            Log.w(TAG, mPayload.toString());
            Log.w(TAG, mPayload.toString());
            Log.w(TAG, GsonHelper.customGson.toJson(mPayload));
            try {
                // The payload is parsed with org.json rather than Gson, and only errorCode and
                // errorCodeMessage are read.
                String responseBody = mPayload.toString();
                JSONObject jsonObject = new JSONObject(responseBody);
                // Here success is an errorCode of 0. A body without errorCode throws
                // JSONException, which is caught and ignored.
                int error = jsonObject.getInt("errorCode");
                if (error == 0) {
                    SharedPreferences sessionTimeOut = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    List<Attachment> attachments = new ArrayList<>();
                    ScheduleType scheduleType = getIntent().getAction().equalsIgnoreCase("za.co.torbeto.editrecipient")
                            ? requestUpdate.getRecipient().getScheduleType()
                            : requestAdd.getNewRecipient().getScheduleType();
                    // Uses the same attachment rule as the save handler: only scheduled recipients
                    // send attachments, and only the entries without an image id.
                    if (!scheduleType.equals(ScheduleType.NEVER)) {
                        for (AttachmentFile attachmentFile : getAttachments()) {
                            if (attachmentFile.getImageId() != null && !attachmentFile.getImageId().isEmpty())
                                continue;
                            Attachment attachment = new Attachment();
                            attachment.setName(attachmentFile.getFile().getName());
                            attachment.setImageBytes(attachmentFile.getImageData());
                            attachment.setThumbNail(attachmentFile.getThumbNail());
                            if (attachmentFile.getImageId() == null || attachmentFile.getImageId().isEmpty())
                                attachments.add(attachment);
                        }
                    }
                    String urlStr = sessionTimeOut.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
                    if (urlStr.toLowerCase().contains("dev02".concat(".")))
                        urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    else if (urlStr.toLowerCase().contains("api-qa.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    else if (urlStr.toLowerCase().contains("api.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    else if (urlStr.toLowerCase().contains("int01.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    wagBietjie.setVisibility(VISIBLE);
                    // Submits the same way as the save handler: the type follows modeRecipient, an
                    // edited public recipient has its bank and branch zeroed, and the loading
                    // panel stays visible until AddRecipientSave finishes.
                    if (!thisIntent.getAction().equalsIgnoreCase("za.co.torbeto.editrecipient")) {
                        urlStr = urlStr.concat(getResources().getString(R.string.url_addrecipient_add));
                        if (Objects.equals(modeRecipient, "BANK"))
                            requestAdd.getNewRecipient().setRecipientType(RecipientType.PAY_RECIPIENT);
                        else requestAdd.getNewRecipient().setRecipientType(RecipientType.PUBLIC_RECIPIENT);
                        model.selectAdd(requestAdd);
                        new AddRecipientSave(thisActivity).execute(urlStr, getIntent().getAction(), requestAdd, attachments);
                    } else {
                        urlStr = urlStr.concat(getResources().getString(R.string.url_recipient_update));
                        if (Objects.equals(modeRecipient, "BANK"))
                            requestUpdate.getRecipient().setRecipientType(RecipientType.PAY_RECIPIENT);
                        else {
                            requestUpdate.getRecipient().setRecipientType(RecipientType.PUBLIC_RECIPIENT);
                            requestUpdate.getRecipient().setBankId(0L);
                            requestUpdate.getRecipient().setBranchNumber(0);
                            requestUpdate.getRecipient().setPublicRecipientId(requestUpdate.getRecipient().getPublicRecipientId());
                        }
                        model.selectEdit(requestUpdate);
                        new AddRecipientSave(thisActivity).execute(urlStr, getIntent().getAction(), requestUpdate, attachments);
                    }
                } else {
                    Log.e(TAG, String.format("[%s] %s", jsonObject.getInt("errorCode"), jsonObject.getString("errorCodeMessage")));
                    // A rejected reference marks the reference field; the server's code and
                    // message go only to the log.
                    referenceInput = findViewById(R.id.reference);
                    referenceInput.setError("Invalid input");
                    referenceInput.requestFocus();
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Sends the add or the update. The params are URL, intent action, request and new attachments.
     * Only "za.co.torbeto.editrecipient" sends an update; any other action counts as add.
     */
    private class AddRecipientSave extends BackgroundTask {
        /**
         * JSON of the request, built in the background and sent as UTF-8.
         */
        private String dataToSubmit;
        private String urlStr;
        private String mode = "";
        private int tries = 0;
        private Context context;
        /**
         * Name taken from the request at send time and returned in the result intent under
         * "recipientName".
         */
        private String recipientName;

        AddRecipientSave(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(final Object... params) {
            Gson gson = GsonHelper.customGson;
            urlStr = params[0].toString();
            mode = params[1].toString();
            // Either request type gets the same stamping: device info, user id, source customer id
            // and the attachment list. The fourth parameter is cast to ArrayList, so callers must
            // pass one.
            if (!mode.equalsIgnoreCase("za.co.torbeto.editrecipient")) {
                AddRecipientRequest request = (AddRecipientRequest) params[2];
                request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), thisActivity));
                request.setUserId(loggedInUser.getUserID());
                request.setCustomerId(fromInitialAccount.getCustomerid());
                request.setAttachments((ArrayList<Attachment>) params[3]);
                dataToSubmit = gson.toJson(request);
                recipientName = request.getNewRecipient().getName();
            } else {
                UpdateRecipientRequest request = (UpdateRecipientRequest) params[2];
                request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), thisActivity));
                request.setUserId(loggedInUser.getUserID());
                request.setCustomerId(fromInitialAccount.getCustomerid());
                request.setAttachments((ArrayList<Attachment>) params[3]);
                dataToSubmit = gson.toJson(request);
                recipientName = request.getRecipient().getName();
            }
            // The UTF-8 buffer supplies both Content-Length and the body.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Log.v(TAG, "Connecting to: ".concat(urlStr));
            Log.w(mode, dataToSubmit);
            StringBuilder sb = new StringBuilder();
            try {
                if (dataToSubmit.length() > 0)
                    bos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));

                Log.w(TAG, "Submitting: ".concat(dataToSubmit));

                sb = new StringBuilder();
                Log.e("ADD_PAYEE", "Inside connecting ".concat(urlStr));
                URL urlConnect = new URL(urlStr);
                HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });
                connection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = bos.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(bos.toByteArray());
                wr.flush();
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    Reader r;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                        System.out.println("Reading gzip data.....".concat(1070 + ""));
                    } else {
                        System.out.println("Reading not zipped data...");
                        r = new InputStreamReader(connection.getInputStream());       //not zipped

                    }
                    for (; ; ) {
                        int ch = r.read();
                        if (ch == -1) break;
                        sb.append((char) ch);
                    }
                    r.close();
                } else {
                    // Any non-200 reply becomes a NETWORK_ERROR, and an I/O failure becomes an
                    // IO_ERROR with the exception message.
                    UpdateRecipientResponse responseObject = new UpdateRecipientResponse();
                    responseObject.setErrorCode(ErrorCode.NETWORK_ERROR);
                    responseObject.setErrorCodeMessage(String.format("[%s] {%s} %s", 1086, connection.getResponseCode(), connection.getResponseMessage()));
                    sb = new StringBuilder(gson.toJson(responseObject));
                }
                connection.disconnect();
            } catch (IOException io) {
                UpdateRecipientResponse responseObject = new UpdateRecipientResponse();
                responseObject.setErrorCode(ErrorCode.IO_ERROR);
                responseObject.setErrorCodeMessage(String.format("[%s] %s", 1535, io.getMessage()));
                sb = new StringBuilder(gson.toJson(responseObject));
                io.printStackTrace();
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(final Object mPayload) {
            Log.i(TAG, mPayload.toString());
            UpdateRecipientResponse response = GsonHelper.customGson.fromJson(mPayload.toString(), UpdateRecipientResponse.class);
            // Success builds an intent whose action is the launching action, carrying the response
            // and the recipient name. It sets RESULT_OK on the parent activity when this one is
            // embedded, or on this activity otherwise, and then finishes.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Intent returnIntent = new Intent(thisActivity.getIntent().getAction());
                returnIntent.putExtra("response", response);
                returnIntent.putExtra("recipientName", recipientName);
                if (thisActivity.getParent() == null)
                    thisActivity.setResult(Activity.RESULT_OK, returnIntent);
                else thisActivity.getParent().setResult(Activity.RESULT_OK, returnIntent);
                thisActivity.finish();
            } else if (response.getErrorCode() == 401) {
                //Timed out - Must log in again
                Intent token = new Intent(thisActivity, LoginActivity.class);
                // A 401 restarts at login with the task cleared.
                token.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(token);
            } else if (response.getErrorCode() == ErrorCode.INVALID_BRANCH_FOR_BANK.getCode()
                    || response.getErrorCode() == ErrorCode.INVALID_BRANCH.getCode()
                    || response.getErrorCode() == ErrorCode.INVALID_CDV.getCode()) {    //Invalid branch for bank, or invalid account
                // On a branch, bank or check-digit failure, the account field and the matching
                // branch control are marked and an orange snackbar appears at the top. The
                // selected bank is cast to Bank, so the bank spinner must hold Bank items.
                Spinner bank = findViewById(R.id.bank);
                Spinner branch = findViewById(R.id.branch_select);
                Bank selectedBank = (Bank) bank.getSelectedItem();
                EditText accountNo = findViewById(R.id.account_code);
                EditText branchInput = findViewById(R.id.branch_input);
                TextView branchText = branch.findViewById(android.R.id.text1);
                Snackbar snackbar = Snackbar.make(accountNo, getResources().getString(R.string.recipient_cdv_error), Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams flLayoutParams = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                flLayoutParams.gravity = Gravity.TOP;
                flLayoutParams.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(flLayoutParams);
                snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackbar.show();
                accountNo.setError("Invalid account or branch");
                // The watcher clears the account error and both branch errors on the next edit of
                // the account number. Each such failure adds one more watcher to the field.
                accountNo.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            accountNo.setError(null);
                            branchInput.setError(null);
                            branchText.setError(null);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // For a bank with no branches the typed branch field is marked; otherwise the
                // branch spinner's text view is marked.
                if (selectedBank.getBranches().isEmpty()) branchInput.setError("Invalid account or branch");
                else {
                    branchText.setError("Invalid account or branch");
                    branchText.setPadding(8, 0, 8, 0);
                }
            } else Toast.makeText(thisActivity, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            // The loading panel is hidden after whichever branch ran.
            wagBietjie.setVisibility(GONE);
        }
    }

    /**
     * Reactivates a deleted recipient chosen in the duplicate dialog. On success it returns the
     * response and the name as the activity result and finishes.
     */
    private class RestoreRecipient extends BackgroundTask {
        QueryRecipientRequest request;
        String recipientName;
        private Context context;

        RestoreRecipient(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(final Object... params) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The parameters are the recipient id and the name. The id is parsed from its string
            // form, so a value that is not a whole number throws NumberFormatException.
            this.recipientName = params[1].toString();
            request = new QueryRecipientRequest();
            request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()), thisActivity));
            request.setUserId(loggedInUser.getUserID());
            request.setCustomerId(fromInitialAccount.getCustomerid());
            // The restore request is sent with the type SENDMONEY_RECIPIENT.
            request.setRecipientType(RecipientType.SENDMONEY_RECIPIENT);
            request.setRecipientId(Long.parseLong(params[0].toString()));
            String dataToSubmit = GsonHelper.customGson.toJson(request);
            StringBuilder sb = new StringBuilder();
            Log.w("REACTIVATE", dataToSubmit);
            try {
                if (dataToSubmit.length() > 0)
                    bos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                sb = new StringBuilder();
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                String urlStr = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
                if (urlStr.toLowerCase().contains("dev02".concat(".")))
                    urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                else if (urlStr.toLowerCase().contains("api-qa.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                else if (urlStr.toLowerCase().contains("api.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                else if (urlStr.toLowerCase().contains("int01.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                urlStr = urlStr.concat(getResources().getString(R.string.url_recipient_restore));
                URL urlConnect = new URL(urlStr);
                HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });
                connection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = bos.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(bos.toByteArray());
                wr.flush();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Reader r;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                        System.out.println("Reading gzip data.....".concat(1249 + ""));
                    } else {
                        System.out.println("Reading not zipped data...");
                        r = new InputStreamReader(connection.getInputStream());
                    }
                    for (; ; ) {
                        int ch = r.read();
                        if (ch == -1)
                            break;
                        sb.append((char) ch);    //All good with the reply
                    }
                    r.close();
                } else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    // Error replies are appended to the still-empty builder, which has the same
                    // effect as replacing it.
                    QueryRecipientResponse responseObject = new QueryRecipientResponse();
                    responseObject.setErrorCode(ErrorCode.BAD_GATEWAY);
                    responseObject.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb.append(GsonHelper.customGson.toJson(responseObject));
                } else {
                    QueryRecipientResponse responseObject = new QueryRecipientResponse();
                    responseObject.setErrorCode(ErrorCode.IO_ERROR);
                    responseObject.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb.append(GsonHelper.customGson.toJson(responseObject));
                }
                connection.disconnect();
            } catch (IOException io) {
                io.printStackTrace();
                QueryRecipientResponse responseObject = new QueryRecipientResponse();
                responseObject.setErrorCode(ErrorCode.IO_ERROR);
                responseObject.setErrorCodeMessage(String.format("[%s] %s", 1418, io.getLocalizedMessage()));
                sb.append(GsonHelper.customGson.toJson(responseObject));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(final Object mPayload) {
            Log.w(TAG, mPayload.toString());
            QueryRecipientResponse response = GsonHelper.customGson.fromJson(mPayload.toString(), QueryRecipientResponse.class);
            try {
                if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    Intent returnIntent = new Intent(thisActivity.getIntent().getAction());
                    returnIntent.putExtra("response", response);
                    returnIntent.putExtra("recipientName", recipientName);
                    // The result is set on this activity directly; AddRecipientSave instead checks
                    // for a parent first.
                    thisActivity.setResult(Activity.RESULT_OK, returnIntent);
                    thisActivity.finish();
                } else
                    Toast.makeText(thisActivity, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            } catch (NullPointerException ne) {
                // A NullPointerException while reading the response is handled as an expired
                // login: login opens with the name attached, and this screen finishes.
                ne.printStackTrace();
                Intent token = new Intent(thisActivity, LoginActivity.class);
                token.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                token.putExtra("recipientName", recipientName);
                startActivity(token);
                Toast.makeText(thisActivity, "Login timed out. Please log in again", Toast.LENGTH_LONG).show();
                thisActivity.finish();
            }
        }
    }

    /**
     * Deletes the recipient being edited. On success it returns the response as the activity
     * result and finishes.
     */
    private class DeleteRecipient extends BackgroundTask {
        private QueryRecipientRequest request;
        private Context context;

        DeleteRecipient(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(final Object... params) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            request = new QueryRecipientRequest();
            request.setDeviceInfo(getPhoenixDeviceInfo(loggedInUser.getTelNumber(), String.valueOf(loggedInUser.getIdd()),
                    thisActivity));
            // The customer and recipient ids are parsed from their string forms, in that parameter
            // order.
            request.setCustomerId(Long.parseLong(params[0].toString()));
            request.setRecipientId(Long.parseLong(params[1].toString()));
            request.setUserId(loggedInUser.getUserID());
            Gson gson = GsonHelper.customGson;
            String dataToSubmit = gson.toJson(request);
            StringBuilder sb = new StringBuilder();
            Log.w("DELETE_RECIPIENT", dataToSubmit);
            try {
                // Gson output for an object is never empty, so this guard does not stop the
                // request.
                if (dataToSubmit.length() > 0) {
                    bos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                    SharedPreferences sessionTimeOut = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                    String urlStr = sessionTimeOut.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase();
                    if (urlStr.toLowerCase().contains("dev02".concat(".")))
                        urlStr = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                    else if (urlStr.toLowerCase().contains("api-qa.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                    else if (urlStr.toLowerCase().contains("api.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                    else if (urlStr.toLowerCase().contains("int01.")) urlStr = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                    urlStr = urlStr.concat(getResources().getString(R.string.url_recipient_delete));
                    URL urlConnect = new URL(urlStr);
                    HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                    connection.setRequestProperty("accept-encoding", "gzip,deflate");
                    connection.setRequestProperty("X-Environment", "android");
                    connection.setHostnameVerifier((hostname, session) -> {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                        return hv.verify(hostname, session);
                    });
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    int postDataLength = bos.toByteArray().length;
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                    connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.connect();
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(bos.toByteArray());
                    wr.flush();
                    if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        Reader r;
                        if ("gzip".equals(connection.getContentEncoding())) {
                            r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                            System.out.println("Reading gzip data.....".concat(946 + ""));
                        } else {
                            System.out.println("Reading not zipped data...");
                            r = new InputStreamReader(connection.getInputStream());       //not zipped
                        }
                        for (; ; ) {
                            int ch = r.read();
                            if (ch == -1) break;
                            sb.append((char) ch);
                        }
                        r.close();
                    } else {
                        // Any non-200 reply becomes a NETWORK_ERROR StandardResponse.
                        StandardResponse responseObject = new StandardResponse();
                        responseObject.setErrorCode(ErrorCode.NETWORK_ERROR);
                        responseObject.setErrorCodeMessage(String.format("[%s] {%s} %s", 1086, connection.getResponseCode(), connection.getResponseMessage()));
                        sb = new StringBuilder(gson.toJson(responseObject));
                    }
                    connection.disconnect();
                }
            } catch (IOException io) {
                io.printStackTrace();
                StandardResponse responseObject = new StandardResponse();
                responseObject.setErrorCode(ErrorCode.IO_ERROR);
                responseObject.setErrorCodeMessage(String.format("[%s] %s", 1095, io.getMessage()));
                sb = new StringBuilder(gson.toJson(responseObject));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(final Object mPayload) {
            Log.d(TAG, mPayload.toString());
            StandardResponse response = GsonHelper.customGson.fromJson(mPayload.toString(), StandardResponse.class);
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Log.e(TAG, "Inside delete postExecute!");
                // The result is set on this activity directly, with an intent carrying the
                // launching action.
                Intent returnIntent = new Intent(getIntent().getAction());
                returnIntent.putExtra("response", response);
                setResult(Activity.RESULT_OK, returnIntent);
                thisActivity.finish();
            } else
                Toast.makeText(thisActivity, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the support staff list built by FindImageId. On success or no changes, it merges the
     * returned staff into the banker list and the role lists, and appends the chosen roles to the
     * recipient request.
     */
    private class AddRelationshipBanker extends BackgroundTask {
        GZIPOutputStream gzipOS = null;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        /**
         * Declared as GenericAccountRequest but holds the SupportStaffUpdateRequest parameter, so
         * that class must extend it.
         */
        private GenericAccountRequest request;
        private Context context;

        AddRelationshipBanker(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(final Object... params) {
            SharedPreferences sessionTimeOut = PreferenceManager.getDefaultSharedPreferences(AddPayeeDetailsActivity.this.getApplicationContext());
            Log.e(TAG, params[0].getClass().getCanonicalName());
            // As in FindImageId, this copy matches MAIN_URL case-sensitively.
            String urlStr = sessionTimeOut.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            if (urlStr.contains("dev02".concat(".")))
                urlStr = context.getResources().getString(R.string.service_phoenix_baseURL);
            else if (urlStr.contains("api-qa.")) urlStr = context.getResources().getString(R.string.service_phoenix_qaURL);
            else if (urlStr.contains("api.")) urlStr = context.getResources().getString(R.string.service_phoenix_prodURL);
            else if (urlStr.contains("int01.")) urlStr = context.getResources().getString(R.string.service_phoenix_intURL);

            urlStr = urlStr.concat(getResources().getString(R.string.url_phoenix_business_update_supportstaff));
            // The parameter must be a SupportStaffUpdateRequest; any other type fails the cast.
            request = (SupportStaffUpdateRequest) params[0];
            Log.w(TAG, "Connecting to ".concat(urlStr));
            String dataToSend = GsonHelper.customGson.toJson(request);
            Log.d(TAG, "Submitting: ".concat(dataToSend));
            StringBuilder sb = new StringBuilder();
            try {
                URL urlConnect = new URL(urlStr);
                HttpsURLConnection connection = (HttpsURLConnection) urlConnect.openConnection();
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");
                connection.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });
                connection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = dataToSend.trim().getBytes().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(dataToSend.trim().getBytes());
                wr.flush();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Reader r;
                    if ("gzip".equals(connection.getContentEncoding())) {
                        r = new InputStreamReader((new GZIPInputStream(connection.getInputStream())));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        r = new InputStreamReader(connection.getInputStream());       // not zipped
                    }
                    for (; ; ) {
                        int ch = r.read();
                        if (ch == -1) break;
                        sb.append((char) ch);
                    }
                    r.close();
                } else if (connection.getResponseCode() == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    SupportStaffQueryResponse response = new SupportStaffQueryResponse();
                    response.setErrorCode(ErrorCode.BAD_GATEWAY);
                    response.setErrorCodeMessage(connection.getResponseMessage());
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                } else {
                    Log.e(TAG, connection.getResponseMessage() + " " + "(" + connection.getResponseCode() + ")");
                    SupportStaffQueryResponse response = new SupportStaffQueryResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                connection.disconnect();
            } catch (IOException io) {
                io.printStackTrace();
                SupportStaffQueryResponse response = new SupportStaffQueryResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 2067, io.getMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(final Object mPayload) {
            Log.w(TAG, mPayload.toString());
            SupportStaffQueryResponse response = GsonHelper.customGson.fromJson(mPayload.toString(), SupportStaffQueryResponse.class);
            // NO_CHANGES is handled the same way as success.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode() || response.getErrorCode() == ErrorCode.NO_CHANGES.getCode()) {
                Set<String> currentRoles = new HashSet<>();
                Set<String> avail = new HashSet<>();
                // Each returned staff member becomes a banker entry for the source account. When
                // the list starts empty, only the first returned member is added and the loop
                // stops. Otherwise a member is skipped if it matches the first listed banker by
                // name, phone and type while that banker belongs to another account. For example,
                // with X listed for account 5 and source account 7, a returned X is skipped and a
                // returned Y is added.
                for (AccountStaffAndStatus staff : response.getSupportStaffList()) {
                    AccountStaffAndAccount sbc = new AccountStaffAndAccount();
                    sbc.setAccountId(fromInitialAccount.getAccountid());
                    sbc.setAccountName(fromInitialAccount.getName());
                    sbc.setImage(staff.getImage());
                    sbc.setPhoneNumber(staff.getPhoneNumber());
                    sbc.setPhoneCountryCode(staff.getPhoneCountryCode());
                    sbc.setStaffId(staff.getId());
                    sbc.setStaffNames(staff.getName());
                    sbc.setStaffType(staff.getStaffType());
                    sbc.setStatus(staff.getStatus());
                    // The selected roles are added to currentRoles on every pass, and the set
                    // keeps them unique.
                    for (RelationshipBankerRoleType rb : selectedRBRoles) currentRoles.add(rb.getRole());
                    if (availableStaffAccounts.isEmpty()) {
                        availableStaffAccounts.add(sbc);
                        currentRoles.add(sbc.getStaffType());
                        break;
                    }
                    // Only the first listed banker is compared against the returned staff member
                    Iterator<AccountStaffAndAccount> iterator = availableStaffAccounts.iterator();
                    if (iterator.hasNext()) {
                        AccountStaffAndAccount rb = iterator.next();
                        if (Objects.equals(staff.getName(), rb.getStaffNames()) &&
                                Objects.equals(staff.getPhoneNumber(), rb.getPhoneNumber()) &&
                                Objects.equals(staff.getStaffType(), rb.getStaffType()) &&
                                rb.getAccountId() != fromInitialAccount.getAccountid()) {
                            continue;
                        }
                        availableStaffAccounts.add(sbc);
                        currentRoles.add(sbc.getStaffType());
                    }
                }
                // The available roles become every banker type plus the current roles, each
                // flagged selected if it is current. The selected roles become exactly the current
                // roles.
                availableRBRoles = new ArrayList<>();
                for (AccountStaffAndAccount sbc : availableStaffAccounts) avail.add(sbc.getStaffType());
                avail.addAll(currentRoles);
                selectedRBRoles = new ArrayList<>();
                for (String rb : avail) {
                    Log.i(TAG, "Role: v " + rb);
                    availableRBRoles.add(new RelationshipBankerRoleType(rb, currentRoles.contains(rb)));
                }
                for (String rb : currentRoles) {
                    Log.i(TAG, "Role: s " + rb);
                    selectedRBRoles.add(new RelationshipBankerRoleType(rb, true));
                }
                // All three view models publish the rebuilt lists so the fragments see them.
                selectedStaffViewModel.select(selectedRBRoles);
                availableStaffViewModel.select(availableRBRoles);
                selectedRelationshipBankersViewModel.select(availableStaffAccounts);
                Log.d(TAG, "Bankers  : " + GsonHelper.customGson.toJson(availableStaffAccounts));
                Log.d(TAG, "Selected : " + GsonHelper.customGson.toJson(selectedRBRoles));
                Log.d(TAG, "Available: " + GsonHelper.customGson.toJson(availableRBRoles));
                // The current roles are joined with commas in set order, so {A, B} gives "A,B",
                // and the result is appended as one more element of the recipient's roles list.
                String roles = "";
                String add = "";
                for (String role : currentRoles) {
                    roles = roles + add + role;
                    add = ",";
                }
                // The joined roles go to the update or the add request according to the launch
                // action and are then posted to the model.
                if (thisIntent.getAction().equalsIgnoreCase("za.co.torbeto.editrecipient")) {
                    requestUpdate.getRecipient().getRoles().add(roles);
                    model.selectEdit(requestUpdate);
                } else {
                    requestAdd.getNewRecipient().getRoles().add(roles);
                    model.selectAdd(requestAdd);
                }
            }
        }
    }
}
