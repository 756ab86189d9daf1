/*
 * Lets a user move money from one account to another account of the same customer, and shows any
 * transfer already scheduled between the two. onCreate themes the screen and finds the source
 * account from the launching intent. It then fills a spinner with the source's drop-target
 * accounts that share its customer id. Picking a destination, or resuming, runs
 * GetScheduleTransfers, which posts the account pair to a schedule query endpoint and describes
 * any schedule it finds. Submit checks the amount and runs PopulateFees, which gathers
 * notification fees and opens TransferConfirmActivity; an "ok_clicked" confirm callback then runs
 * TransferMoney. Each task posts JSON over HTTPS and, on failure, builds an error response of the
 * same JSON shape, so onPostExecute always parses one format.
 */
package za.co.talderex.priviro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.enums.ScheduleWeeklyOptions;
import za.co.talderex.priviro.enums.ZeroIcons;
import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.FeeType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeStringDetails;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeRequest;
import za.co.torbeto.phoenix.common.global.fee.dto.external.GeneralFeeResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleTransferQueryRequest;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleTransferQueryResponse;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduledTransfer;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleMonthlyOptions;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionProductType;
import za.co.torbeto.phoenix.common.global.transfer.dto.TransferRequest;
import za.co.torbeto.phoenix.common.global.transfer.dto.TransferResponse;

/**
 * Screen for a transfer between two accounts. It also receives the confirm-screen button callback,
 * date picks from the schedule dialog, and TaskRunner completions. Account state lives in
 * originatingProfile and destinationProfile. The amount and reference entered at submit are held
 * in amnt and ref until the transfer is confirmed.
 */
public class TransferActivity extends AppCompatActivity implements TransactionsConfirmInterface, DatePickerFragmentSchedule.OnDateDataReceived, TaskRunner.Callback<Object> {
    final String TAG = "TRANSFERS";
    /**
     * Set to the newest instance in onCreate. The static PopulateFees task reaches the activity
     * only through this field, and the touch handlers use it as their Context.
     */
    public static TransferActivity thisActivity;
    private ProfileAccount originatingProfile;
    private ProfileAccount destinationProfile;
    /**
     * Loading overlay, static so the nested tasks and callbacks can toggle it. It is shown while
     * fees are fetched or a transfer runs, and hidden on resume, on cancel and on error paths.
     */
    private static RelativeLayout wagnBietjie;
    private static TextView wagnBietjieTxt;
    private Spinner toAccountSpinner;
    private TextView fromAccTitle;
    private TileImageView fromAccImageBG;
    private TileImageView toAccImageBG;
    private TextView fromAccBalance;
    private TextView toAccBalance;
    private ImageView fromAccIcon;
    private ImageView toAccIcon;
    private RecyclerView.LayoutManager attachLayoutManager;
    /**
     * Attachment entries shown in the horizontal attachmentsView; created empty in onCreate and
     * passed to PaymentsAttachmentAdapter.
     */
    private List<AttachmentFile> attachments;
    private RecyclerView attachmentsView;
    private PaymentsAttachmentAdapter attachmentsAdapter;
    private ImageButton cameraButton;
    private ImageButton fileButton;
    private CustomFAB attachFileFAB;
    private CustomFAB attachCameraFAB;
    /**
     * Tracks whether the file and camera FABs are expanded. clickOnAttachmentFab flips it, and the
     * camera and file touch handlers reset it to false whenever they collapse the FABs.
     */
    private boolean fabsIsUp;
    private EditText amount;
    private Button btnSubmit;
    private EditText reference;
    private SharedPreferences sharedPreferences;
    private TileAccountSelectAdapter titleArrayAdapter;
    private TextView toolbarTitle;
    private Context context;
    /**
     * Rebuilt on every successful fee response in PopulateFees.onPostExecute and handed to the
     * confirm screen as the "fees" extra; static because PopulateFees is a static nested class.
     */
    private static List<TransactionFee> transactionFees;
    /**
     * Parsed transfer amount from the last submit; 0 marks blank or unparsable input.
     * buttonClicked reads it later to build the TransferMoney request.
     */
    double amnt = 0;
    private String ref;
    /**
     * Starts true and is passed unchanged to both PopulateFees and TransferMoney by this class.
     */
    boolean noPinTransaction = true;
    private File photoFile;
    private static TextView limits;

    /**
     * Schedule returned by the last successful schedule query. It stays null until then and can be
     * overwritten with null by a response that carries no schedule.
     */
    private ScheduledTransfer scheduledTransfer;
    private TextView scheduleText;
    private ImageView scheduleEdit;
    /**
     * Bundle key under which the dialog layout id is passed to ScheduleTransferFragment.
     */
    private String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Launching intent, kept so its action and extras can be read several times during setup.
     */
    private Intent thisIntent;

    /**
     * Customer profile held by the application object; every ProfileAccount id lookup in onCreate
     * goes through it.
     */
    private CustomerProfile userProfile;

    /**
     * Builds the whole screen in a fixed order: theme before views, views before listeners,
     * listeners before the intent is applied. If no destination account is eligible, the activity
     * finishes with a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two statics are set straight after super so that the listeners and tasks created
        // below can already use thisActivity.
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context = this;
        fabsIsUp = false;
        scheduledTransfer = null;

        // The theme preference defaults to "DARK", and any stored value other than "LIGHT" also
        // takes the dark branch.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String theme = sharedPreferences.getString("theme",
                "DARK");
        int colorToolbarIcons;
        int colorTextToolbar;
        int colorTextToolbarLighter;
        int colorGiveNoticeBG;
        int colorPrimaryOrange;
        int colorPrimaryDarkText;
        // Only the toolbar icon and text colours differ between the two themes; the orange,
        // semi-orange notice and dark text colours are the same in both branches.
        if(theme.equals("LIGHT")){
            setTheme(R.style.AppTheme_Light);
            colorToolbarIcons           = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextToolbar            = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            colorTextToolbarLighter     = ContextCompat.getColor(this, R.color.colorToolbarTextLightLight);
            colorGiveNoticeBG           = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi);
            colorPrimaryOrange           = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            colorPrimaryDarkText        = ContextCompat.getColor(this, R.color.colorPrimaryDarkText);

        }else{
            setTheme(R.style.AppTheme_Dark);
            colorToolbarIcons           = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextToolbar            = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            colorTextToolbarLighter     = ContextCompat.getColor(this, R.color.colorToolbarTextLightDark);
            colorGiveNoticeBG           = ContextCompat.getColor(this, R.color.colorPrimaryOrangeSemi);
            colorPrimaryOrange           = ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            colorPrimaryDarkText        = ContextCompat.getColor(this, R.color.colorPrimaryDarkText);
        }

        // setTheme above must run before the layout is inflated here so the views pick up the
        // chosen theme's attributes.
        setContentView(R.layout.layout_transfer_new);
        Toolbar toolbar = findViewById(R.id.transactions_toolbar);
        setSupportActionBar(toolbar);
        this.toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Transfer");
        this.toolbarTitle.setText("Transfer");
        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        this.toolbarTitle.setTypeface(roboto);
        this.toolbarTitle.setTextColor(colorTextToolbar);

        Drawable backArrowDr = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable addIcon = ContextCompat.getDrawable(this, R.drawable.ic_add_white);
        Drawable titleArrow = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white);
        Drawable titleArrow2 = ContextCompat.getDrawable(this, R.drawable.ic_dropdown_arrow_white);
        // The clock icon's tint is changed again in the schedule click handler, where a stronger
        // colour signals an existing schedule and a lighter one a new schedule.
        Drawable clockWhite = ContextCompat.getDrawable(thisActivity, R.drawable.ic_small_clock);
        Drawable tileDefaultIcon = ContextCompat.getDrawable(this, R.drawable.ic_bank_flower);
        ImageView transferArrow = (ImageView)findViewById(R.id.transferArrow);
        Drawable fromToArrow = ContextCompat.getDrawable(this, R.drawable.ic_transactions_fromtoarrow);

        int colorBlack = ContextCompat.getColor(this, R.color.colorBlack);
        int colorWhite = ContextCompat.getColor(this, R.color.colorWhite);
        DrawableCompat.wrap(backArrowDr);
        DrawableCompat.wrap(addIcon);
        DrawableCompat.wrap(titleArrow);
        DrawableCompat.wrap(titleArrow2);
        DrawableCompat.wrap(clockWhite);
        DrawableCompat.wrap(tileDefaultIcon);
        // Tint is applied to the drawables exactly as loaded above; each of them is then set on
        // its view further down.
        DrawableCompat.setTint(backArrowDr, colorToolbarIcons);
        DrawableCompat.setTint(titleArrow, colorWhite);
        DrawableCompat.setTint(titleArrow2, colorBlack);
        DrawableCompat.setTint(clockWhite, colorTextToolbarLighter);
        DrawableCompat.setTint(tileDefaultIcon, colorPrimaryDarkText);
        DrawableCompat.setTint(fromToArrow, colorPrimaryOrange);

        getSupportActionBar().setHomeAsUpIndicator(backArrowDr);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((ImageView) findViewById(R.id._arrow)).setImageDrawable(titleArrow);
        // Overlay lookups feed the static fields so the background tasks can show or hide the wait
        // panel and change its message.
        wagnBietjie = (RelativeLayout)findViewById(R.id.loadingPanelonTransactions);
        wagnBietjieTxt = (TextView)findViewById(R.id.progressontransactions_message);
        btnSubmit = toolbar.findViewById(R.id.btnSubmit);
        amount = (EditText)findViewById(R.id.amount);
        reference = (EditText)findViewById(R.id.reference);

        fromAccImageBG = (TileImageView)findViewById(R.id.tile_from_image);
        toAccImageBG = (TileImageView)findViewById(R.id.tile_to_image);
        fromAccTitle = (TextView)findViewById(R.id.from_title);
        fromAccIcon = (ImageView)findViewById(R.id.from_tile_icon);
        toAccIcon = (ImageView)findViewById(R.id.to_tile_icon);
        fromAccBalance = (TextView)findViewById(R.id.from_tile_balance);
        toAccBalance = (TextView)findViewById(R.id.to_tile_balance);

        toAccountSpinner = (Spinner)findViewById(R.id._list);
        attachFileFAB = (CustomFAB)findViewById(R.id.fab_file);
        attachCameraFAB = (CustomFAB)findViewById(R.id.fab_camera);
        attachmentsView = findViewById(R.id.attachmentView);
        limits = (TextView)findViewById(R.id.limits);
        scheduleEdit = (ImageView)findViewById(R.id.edit_note);
        RelativeLayout scheduleEditLayout = (RelativeLayout)findViewById(R.id.edit_recipient);
        attachLayoutManager = new LinearLayoutManager(thisActivity, LinearLayoutManager.HORIZONTAL, false);

        scheduleEdit.setImageDrawable(clockWhite);

        // Both attachment FABs start hidden; they only appear through clickOnAttachmentFab.
        attachFileFAB.setVisibility(View.INVISIBLE);
        attachCameraFAB.setVisibility(View.INVISIBLE);

        cameraButton = (ImageButton) attachCameraFAB.findViewById(R.id.imgButton);
        fileButton = (ImageButton) attachFileFAB.findViewById(R.id.imgButton);
        attachments = new ArrayList<>();
        attachmentsView.setLayoutManager(attachLayoutManager);
        attachmentsAdapter = new PaymentsAttachmentAdapter(thisActivity, attachments);
        attachmentsView.setAdapter(attachmentsAdapter);

        transferArrow.setImageDrawable(fromToArrow);
        findViewById(R.id.redo_lasttransaction).setVisibility(View.GONE);

        wagnBietjie.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(onSubmit);
        btnSubmit.setText("Transfer");
        // Converts the 100 by 33 dp submit button size to pixels, rounding to nearest with +0.5.
        // At a density of 2.625, for example, the width is 100*2.625+0.5 = 263 px and the height
        // is 33*2.625+0.5 = 87.125, which truncates to 87 px.
        float scale = this.getResources().getDisplayMetrics().density;
        btnSubmit.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (100 * scale + 0.5f), (int) (33 * scale + 0.5f)
        ));

        // Balances are formatted with the device locale, except that en-ZA is forced when the
        // logged-in user's idd equals 27.
        Locale mLocale = Locale.getDefault();

        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            mLocale = new Locale("en", "ZA");
        }
        // Zero fraction digits with FLOOR rounding drop the cents rather than rounding them, so a
        // balance of 1234.99 is shown as 1234 with the locale's currency symbol and grouping.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(mLocale);
        formatter.setMaximumFractionDigits(0);
        formatter.setMinimumFractionDigits(0);
        formatter.setRoundingMode(RoundingMode.FLOOR);

        scheduleEdit.setBackgroundResource(R.drawable.appbar_icon_buttons);
        // Opens the schedule dialog for the current pair of accounts. destinationProfile must
        // already be set; the dialog's row is only made visible once the spinner has assigned it.
        // The existing schedule is put in the bundle only when both its id and next run date are
        // present. The "edit" tag needs just one of the two, so a schedule with an id but no date
        // opens as "edit" without a schedule bundle.
        scheduleEdit.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_add_schedule_transfer);
            bundle.putLong("toAccount", destinationProfile.getAccountid());
            bundle.putLong("fromAccount", originatingProfile.getAccountid());
            if(scheduledTransfer != null && scheduledTransfer.getScheduleId() != 0 && scheduledTransfer.getNextRunDate() != null) {
                bundle.putSerializable("schedule", scheduledTransfer);
            }

            ScheduleTransferFragment addSchedule = ScheduleTransferFragment.create(bundle);
            FragmentManager fm = getSupportFragmentManager();
            if(scheduledTransfer != null && (scheduledTransfer.getScheduleId() != 0 || scheduledTransfer.getNextRunDate() != null)) {
                addSchedule.show(fm, "edit");
                DrawableCompat.setTint(clockWhite, colorTextToolbar);
            }else {
                addSchedule.show(fm, "add");
                DrawableCompat.setTint(clockWhite, colorTextToolbarLighter);
            }
        });

        scheduleEdit.setImageDrawable(clockWhite);
        // Kept hidden until a destination is chosen, which prevents the handler above from running
        // while destinationProfile is still null.
        scheduleEditLayout.setVisibility(View.GONE);

        // Any selection becomes the new destination and starts a fresh schedule query, then
        // redraws the destination tile. The image is replaced only when the account has an image
        // id, but the icon and balance are always replaced.
        toAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                destinationProfile = (ProfileAccount)parent.getItemAtPosition(position);

                new GetScheduleTransfers(thisActivity).execute(originatingProfile.getAccountid(), destinationProfile.getAccountid());

                if(!destinationProfile.getImage().getImageId().isEmpty()){
                    toAccImageBG.setCacheFlag(true);
                    toAccImageBG.setImageURL(thisActivity, destinationProfile.getImage().getImageId(), destinationProfile.getImage().isFace(), true, tileDefaultIcon);
                    toAccImageBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    toAccImageBG.setScaleX(1);
                    toAccImageBG.setScaleY(1);
                }
                // requireNonNull throws when the account's icon name has no matching ZeroIcons
                // entry, so every destination account needs a known icon.
                Drawable tileIcon = ContextCompat.getDrawable(context, ZeroIcons.returnIconVal(Objects.requireNonNull(ZeroIcons.getEnum(destinationProfile.getIcon()))));
                DrawableCompat.wrap(tileIcon);
                DrawableCompat.setTint(tileIcon, colorPrimaryDarkText);
                toAccIcon.setImageDrawable(tileIcon);

                java.math.BigDecimal dbalance = destinationProfile.getDisplayBalance();
                toAccBalance.setText(formatter.format(dbalance));
                scheduleEditLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                toAccImageBG.clearImage();
            }
        });

        // Finds the source account by matching the "profileAccount" extra, which defaults to 0,
        // against the customer's accounts. The match is wrapped with an empty byte array and the
        // logged-in user id.
        if (getIntent() != null) {
            thisIntent = getIntent();
            long profileAccountId = thisIntent.getLongExtra("profileAccount", 0);
            userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

            for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : userProfile.getProfileAccounts()){
                if(account.getAccountid().equals(profileAccountId)){
                    originatingProfile = new ProfileAccount(account, new byte[]{}, AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }

            fromAccTitle.setText(originatingProfile.getName());
            // The tiles and the spinner adapter are filled only for the menu and drag actions.
            if (thisIntent.getAction().equals("za.co.talderex.fromaccountmenu") || thisIntent.getAction().equals("za.co.talderex.fromaccount_drag")) {
                // For the source tile, the icon and balance are set inside the image-id check,
                // together with the image.
                if(!originatingProfile.getImage().getImageId().isEmpty()){
                    fromAccImageBG.setCacheFlag(true);
                    fromAccImageBG.setImageURL(thisActivity, originatingProfile.getImage().getImageId(), originatingProfile.getImage().isFace(), true, tileDefaultIcon);
                    fromAccImageBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    fromAccImageBG.setScaleX(1);
                    fromAccImageBG.setScaleY(1);
                    Drawable tileIcon = ContextCompat.getDrawable(context, ZeroIcons.returnIconVal(Objects.requireNonNull(ZeroIcons.getEnum(originatingProfile.getIcon()))));
                    DrawableCompat.wrap(tileIcon);
                    DrawableCompat.setTint(tileIcon, colorPrimaryDarkText);
                    fromAccIcon.setImageDrawable(tileIcon);

                    java.math.BigDecimal dbalance = originatingProfile.getDisplayBalance();
                    fromAccBalance.setTextColor(colorPrimaryDarkText);
                    fromAccBalance.setText(formatter.format(dbalance));
                }

                // An optional "toProfileAccount" extra preselects the destination and draws its
                // tile directly, before the spinner exists.
                if(thisIntent.hasExtra("toProfileAccount")){
                    long toProfileAccountId = thisIntent.getLongExtra("toProfileAccount", 0);
                    for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : userProfile.getProfileAccounts()){
                        if(account.getAccountid().equals(toProfileAccountId)){
                            destinationProfile = new ProfileAccount(account, new byte[]{}, AccountsActivity.loggedInUser.getUserID());
                            break;
                        }
                    }

                    if(!destinationProfile.getImage().getImageId().isEmpty()){
                        toAccImageBG.setCacheFlag(true);
                        toAccImageBG.setImageURL(thisActivity, destinationProfile.getImage().getImageId(), destinationProfile.getImage().isFace(), true, tileDefaultIcon);
                    }

                    Drawable tileIcon = ContextCompat.getDrawable(context, ZeroIcons.returnIconVal(Objects.requireNonNull(ZeroIcons.getEnum(destinationProfile.getIcon()))));

                    DrawableCompat.wrap(tileIcon);
                    DrawableCompat.setTint(tileIcon, colorPrimaryDarkText);
                    toAccIcon.setImageDrawable(tileIcon);

                    java.math.BigDecimal dbalance = destinationProfile.getDisplayBalance();
                    toAccBalance.setText(formatter.format(dbalance));
                    toAccImageBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    toAccImageBG.setScaleX(1);
                    toAccImageBG.setScaleY(1);
                }

                // The source's drop containers are account ids. Each is resolved through the
                // customer profile and kept only if it has the same customer id as the source, so
                // the spinner offers only accounts of that customer.
                List<Long> dropContainers = originatingProfile.getDropContainers();
                List<ProfileAccount> dropAccounts = new ArrayList<>();
                Log.e(TAG, "Creating dropdown content..." + dropContainers.size());
                if(userProfile == null){
                    userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();
                }

                for (Long accountid : dropContainers) {
                    za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount tempProfileAccount = userProfile.getProfileAccount(accountid);
                    if(tempProfileAccount.getCustomerid().equals(originatingProfile.getCustomerid())){
                        dropAccounts.add(new ProfileAccount(tempProfileAccount, new byte[]{}, AccountsActivity.loggedInUser.getUserID()));
                    }
                }

                // Sorts by name with String.compareTo, which is case-sensitive: "Zeta" sorts
                // before "alpha" because uppercase letters have lower code points.
                Collections.sort(dropAccounts, (account1, account2) -> account1.getName().compareTo(account2.getName()));

                // -1 means no preselection. Only the drag action searches the sorted list for the
                // id already held in destinationProfile, which this relies on having been set from
                // the "toProfileAccount" extra. For example, with sorted ids [5, 9] and
                // destination 9, the selection is index 1.
                int defaultselection = -1;
                if (thisIntent.getAction().equals("za.co.talderex.fromaccount_drag")) {
                    System.out.println("Got here as a result of drag-n-drop");
                    for (int i = 0; i < dropAccounts.size(); i++) {
                        if (dropAccounts.get(i).getAccountid().compareTo(destinationProfile.getAccountid()) == 0) {
                            defaultselection = i;
                            Log.e(TAG, "Accounts are equal!");
                            break;
                        }
                    }
                }
                Log.e(TAG, "Creating adapter " + dropAccounts.size());
                titleArrayAdapter = new TileAccountSelectAdapter(this, R.layout.layout_accounttile_spinner, dropAccounts);
                Log.w(TAG, "Adapter count: " + titleArrayAdapter.getCount());
                toAccountSpinner.setAdapter(titleArrayAdapter);
                toAccountSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);

                // Selecting the index routes through the spinner listener above, which replaces
                // destinationProfile with the adapter's item and starts a schedule query.
                if (defaultselection > -1) {
                    Log.e(TAG, "Setting dropdown to " + defaultselection  + " " + dropAccounts.get(defaultselection).getAccountid());
                    toAccountSpinner.setSelection(defaultselection);
                }
            }
        }

        Animation attachUpAnim = AnimationUtils.loadAnimation(thisActivity, R.anim.attach_fab_up);
        Animation attachDownAnim = AnimationUtils.loadAnimation(thisActivity, R.anim.attach_fab_down);

        // On finger down, collapses both FABs and prepares a private JPEG path. The camera app
        // gets that path through FileProvider as EXTRA_OUTPUT, so the full image is written there,
        // and the intent is launched with request code 21. The handler returns true for every
        // event, so the button's touches go no further.
        cameraButton.setOnTouchListener((view, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                attachFileFAB.startAnimation(attachDownAnim);
                attachCameraFAB.startAnimation(attachDownAnim);

                attachFileFAB.setVisibility(View.INVISIBLE);
                attachCameraFAB.setVisibility(View.INVISIBLE);
                fabsIsUp = false;

                photoFile = null;
                Bundle bundle = new Bundle();
                try {
                    // A failure to create the path is logged and reported to Crashlytics, and
                    // leaves photoFile null, which skips the camera launch.
                    photoFile = createImageFile();
                    Log.w("PAYACTIVITY_PHOTO", "Foto file > " + (photoFile == null ? "NULL" : photoFile.getName()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                if (photoFile != null) {

                    String mimeType = "";
                    bundle.putString("imagePath", photoFile.getAbsolutePath());
                    Log.e("PAYACTIVITY", "Setting values in parent");
                    // Takes the text after the last dot as the extension, so "name.jpg" yields
                    // "jpg".
                    String fileName = photoFile.getName().substring(photoFile.getName().lastIndexOf(".") + 1);
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    mimeType = mime.getMimeTypeFromExtension(fileName);
                    try {

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The grant flags let the camera app write to the content URI, which it
                        // cannot do with a plain file path from this app's private directory.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Uri photoURI = FileProvider.getUriForFile(thisActivity,
                                "za.co.talderex.priviro.fileprovider",
                                photoFile);
                        Log.e("WAI-DOCS-213", photoURI.toString());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Launches only when some app can handle the capture intent; otherwise the
                        // user gets a toast instead of an ActivityNotFoundException.
                        if(intent.resolveActivity(thisActivity.getPackageManager()) != null) {
                            thisActivity.startActivityForResult(intent, 21);
                        }else{
                            Toast.makeText(thisActivity, "Cannot resolve activity to launch", Toast.LENGTH_LONG).show();
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(thisActivity, "No activity found to open this attachment",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            return true;
        });

        fileButton.setOnTouchListener((view, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                System.out.println("File fab clicked");
                attachFileFAB.startAnimation(attachDownAnim);
                attachCameraFAB.startAnimation(attachDownAnim);
                attachFileFAB.setVisibility(View.INVISIBLE);
                attachCameraFAB.setVisibility(View.INVISIBLE);
                fabsIsUp = false;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // ANDs the current flags with the two grant bits; a new Intent carries no flags,
                // so no flags remain set.
                intent.setFlags(
                        intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(intent, 54325);
            }
            return true;
        });

        // An empty adapter means no account of the same customer can receive money, so the screen
        // closes with a toast; otherwise the amount field gets focus for entry.
        if(toAccountSpinner.getAdapter().getCount() > 0){
            amount.requestFocus();
        }else{
            finish();
            Toast.makeText(thisActivity, "No valid receiving accounts in legal entity to facilitate money transfer", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns true without inflating a menu, so the action bar shows only the up arrow and the
     * title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Hides the rows of the shared layout that a transfer does not use, and clears the overlay.
     * When both accounts are known, it re-runs the schedule query so the schedule text is
     * refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();


        findViewById(R.id.to_title).setVisibility(View.GONE);
        findViewById(R.id.to_contactsbar).setVisibility(View.GONE);
        findViewById(R.id.clearnow_layout).setVisibility(View.GONE);
        findViewById(R.id.limits).setVisibility(View.GONE);
        findViewById(R.id.forth_row).setVisibility(View.GONE);
        wagnBietjie.setVisibility(View.GONE);

        if(originatingProfile != null && destinationProfile != null) {
            Log.d("TRANSFERS", "Querying backend for existing schedules");
            Log.d("TRANSFERS", "FromAccount: " + originatingProfile.getAccountid());
            Log.d("TRANSFERS", "ToAccount: " + destinationProfile.getAccountid());
            new GetScheduleTransfers(thisActivity).execute(originatingProfile.getAccountid(), destinationProfile.getAccountid());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Stamps the time of the latest touch or key event into two static fields each time the
        // user interacts with this screen.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Background query for an existing schedule between two accounts. execute expects the source
     * id first and the destination id second; both call sites pass (origin, destination).
     */
    class GetScheduleTransfers extends BackgroundTask{
        private ScheduleTransferQueryRequest scheduleTransferQueryRequest;
        private ScheduleTransferQueryResponse scheduleTransferQueryResponse;

        public GetScheduleTransfers(Context context){
            super(context);
        }

        @Override
        protected Object startInBackground(Object... param) {
            scheduleTransferQueryRequest = new ScheduleTransferQueryRequest();
            scheduleTransferQueryRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            StringBuilder stringBuilder = new StringBuilder();
            // Ids are parsed from toString, so any argument whose text is a valid long is
            // accepted; anything else throws NumberFormatException.
            Long toAccountId = Long.parseLong(param[1].toString());
            Long fromAccountId = Long.parseLong(param[0].toString());

            scheduleTransferQueryRequest.setToAccountId(toAccountId);
            scheduleTransferQueryRequest.setAccountId(fromAccountId);
            scheduleTransferQueryRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

            scheduleTransferQueryResponse = new ScheduleTransferQueryResponse();

            // Map the configured main URL onto the matching phoenix service URL
            String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
            // Markers are tested in order on the lowercased URL and the first match wins; if none
            // match, the stored URL itself is used as the base.
            if(baseURL.toLowerCase().contains("dev02.")){
                baseURL = getResources().getString(R.string.service_phoenix_baseURL);
            }else if(baseURL.toLowerCase().contains("api-qa.")){
                baseURL = getResources().getString(R.string.service_phoenix_qaURL);
            }else if(baseURL.toLowerCase().contains("api.")) {
                baseURL = getResources().getString(R.string.service_phoenix_prodURL);
            }else if(baseURL.toLowerCase().contains("int01.")) {
                baseURL = getResources().getString(R.string.service_phoenix_intURL);
            }
            baseURL += getResources().getString(R.string.url_phoenix_scheduletransfer_query);

            String jsonString = GsonHelper.customGson.toJson(scheduleTransferQueryRequest);
            Log.v(TAG, "Connecting to: " + baseURL);
            Log.i(TAG, "Submitting: " + jsonString);

            try {
                URL url = new URL(baseURL);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                InputStreamReader isr;
                httpsURLConnection.setInstanceFollowRedirects(true);
                httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpsURLConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                httpsURLConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                httpsURLConnection.setRequestProperty("X-Environment", "android");
                // Verify the session against the connected host
                httpsURLConnection.setHostnameVerifier((s, sslSession) -> {
                    // Delegates to the platform's default verifier and only logs the result, so
                    // the connection is accepted or refused exactly as the default would decide.
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(s, sslSession);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });

                httpsURLConnection.setRequestProperty("Content-Encoding", "gzip");

                // The length is counted in UTF-8 bytes of the trimmed JSON, the same bytes written
                // below, not in characters. For example, {"a":"é"} is 9 characters but 10 bytes.
                int lengthoByte = jsonString.trim().getBytes(StandardCharsets.UTF_8).length;
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(lengthoByte));
                // 15-second connect and read limits; exceeding either raises
                // SocketTimeoutException, which the first catch turns into a NETWORK_ERROR
                // response.
                httpsURLConnection.setConnectTimeout(15000);
                httpsURLConnection.setReadTimeout(15000);
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.connect();

                DataOutputStream dos = new DataOutputStream (httpsURLConnection.getOutputStream ());
                dos.write(jsonString.trim().getBytes(StandardCharsets.UTF_8));
                dos.flush();

                // Only HTTP 200 is read as the real body. It is unwrapped with GZIPInputStream
                // when the server reports gzip encoding and otherwise read as is, one char at a
                // time.
                if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    if("gzip".equals(httpsURLConnection.getContentEncoding())){
                        isr = new InputStreamReader(new GZIPInputStream(httpsURLConnection.getInputStream()));
                        System.out.println("Reading gzip data.....1087");
                    }else {
                        System.out.println("Reading not zipped data...");
                        isr = new InputStreamReader(httpsURLConnection.getInputStream());
                    }

                    int c;
                    while ((c = isr.read()) != -1) {
                        stringBuilder.append ((char) c);
                    }
                    isr.close();
                } else {
                    // Any other status becomes a NETWORK_ERROR response whose message holds the
                    // tag, code and reason. For example, a 500 reply gives "{1103} [500] Internal
                    // Server Error".
                    scheduleTransferQueryResponse = new ScheduleTransferQueryResponse();
                    scheduleTransferQueryResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    scheduleTransferQueryResponse.setErrorCodeMessage(String.format("{%s} [%s] %s", 1103, httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));

                    stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(scheduleTransferQueryResponse));
                }
                httpsURLConnection.disconnect();
            }catch (SocketTimeoutException e){
                scheduleTransferQueryResponse = new ScheduleTransferQueryResponse();
                scheduleTransferQueryResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                scheduleTransferQueryResponse.setErrorCodeMessage(String.format("{%s} %s", 1110, e.getLocalizedMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(scheduleTransferQueryResponse));
                e.printStackTrace();
            } catch (IOException e1) {
                scheduleTransferQueryResponse = new ScheduleTransferQueryResponse();
                scheduleTransferQueryResponse.setErrorCode(ErrorCode.IO_ERROR);
                scheduleTransferQueryResponse.setErrorCodeMessage(String.format("{%s} %s", 1115, e1.getLocalizedMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(scheduleTransferQueryResponse));
                e1.printStackTrace();
            }
            // Returns the builder itself; onPostExecute calls toString on it before parsing.
            return stringBuilder;
        }

        /**
         * Parses the reply and acts only when the error code equals SUCCESS's ordinal. Any other
         * code leaves scheduledTransfer and the schedule views untouched. A success without a
         * complete schedule hides the description row and clears its text.
         */
        @Override
        protected void onPostExecute(Object result) {
            Log.d(TAG, result.toString());
            scheduleTransferQueryResponse = GsonHelper.customGson.fromJson(result.toString(), ScheduleTransferQueryResponse.class);
            String scheduleString = "";
            if(scheduleTransferQueryResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()){
                scheduledTransfer = scheduleTransferQueryResponse.getScheduledTransfer();

                // A schedule counts as existing only with a nonzero id and a next run date, the
                // same test the schedule click handler uses to pass it for editing.
                if(scheduledTransfer != null && scheduledTransfer.getScheduleId() != 0 && scheduledTransfer.getNextRunDate() != null){
                    ((RelativeLayout)findViewById(R.id.edit_recipient)).setVisibility(View.VISIBLE);
                    ((LinearLayout)findViewById(R.id.product_type_layout)).setVisibility(View.VISIBLE);
                    TextView productType = (TextView)findViewById(R.id.product_type);

                    String dateFormat = TransferActivity.this.getResources().getString(R.string.date_givenotice_available_format);
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                    String todayStr = sdf.format(new Date());

                    // Formats amounts in en-ZA with exactly two decimals, flooring extra digits.
                    // Each comma in the formatted amount is then replaced with a dot before it
                    // goes into the template.
                    NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "ZA"));
                    formatter.setMaximumFractionDigits(2);
                    formatter.setMinimumFractionDigits(2);
                    formatter.setRoundingMode(RoundingMode.FLOOR);

                    String paraPlates1 = "";
                    String paraPlates2 = "";
                    // A once-off schedule fills its template with the amount, "once-off" and the
                    // next run date. A repeating one uses the amount, "monthly" or "weekly", the
                    // day text and the end date.
                    if(scheduledTransfer.getScheduleType().equals(ScheduleType.ONCE_OFF)){
                        paraPlates1 = TransferActivity.this.getResources().getString(R.string.scheduletransfer_onceoff);
                        sdf = new SimpleDateFormat(dateFormat);
                        paraPlates2 = sdf.format(scheduledTransfer.getNextRunDate());
                        scheduleString = String.format(paraPlates1, formatter.format(scheduledTransfer.getAmount()).replace(",", "."), "once-off", paraPlates2);
                    }else{
                        paraPlates1 = TransferActivity.this.getResources().getString(R.string.scheduletransfer_weeklymonthly);
                        sdf = new SimpleDateFormat(dateFormat);
                        paraPlates2 = sdf.format(scheduledTransfer.getEndDate());

                        if(scheduledTransfer.getScheduleType().equals(ScheduleType.MONTHLY)){
                            // getDay is used as an index into the enum values, so it must be a
                            // valid ordinal (0 to count minus 1). The monthly text drops " day",
                            // while the weekly one uses the enum's toString.
                            String s = ScheduleMonthlyOptions.values()[scheduledTransfer.getDay()].getText().replace(" day", "");
                            scheduleString = String.format(paraPlates1, formatter.format(scheduledTransfer.getAmount()).replace(",", "."), "monthly", s, paraPlates2);
                        }else{
                            String s = ScheduleWeeklyOptions.values()[scheduledTransfer.getDay()].toString();
                            scheduleString = String.format(paraPlates1, formatter.format(scheduledTransfer.getAmount()).replace(",", "."), "weekly", s, paraPlates2);
                        }
                    }


                    productType.setText(scheduleString);
                }else{
                    ((LinearLayout)findViewById(R.id.product_type_layout)).setVisibility(View.GONE);
                    TextView productType = (TextView)findViewById(R.id.product_type);

                    productType.setText("");
                }

                Log.w("SCHEDULE", GsonHelper.customGson.toJson(scheduledTransfer, ScheduledTransfer.class));
            }
        }
    }



    /**
     * Hides the soft keyboard, then toggles the file and camera FABs. When expanding, the FABs are
     * made visible before the up animation starts, so the animation is seen. When collapsing, the
     * down animation starts first and the FABs are hidden straight after.
     */
    public void clickOnAttachmentFab(View view) {
        Log.e("FABS", "Animate " + fabsIsUp);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View fview = getCurrentFocus();
        // Uses the currently focused view's window token to hide the keyboard, so some view must
        // hold focus when this runs.
        imm.hideSoftInputFromWindow(fview.getWindowToken(), 0);

        Animation attachUpAnim = AnimationUtils.loadAnimation(thisActivity, R.anim.attach_fab_up);
        Animation attachDownAnim = AnimationUtils.loadAnimation(thisActivity, R.anim.attach_fab_down);
        if(!fabsIsUp) {
            attachFileFAB.setVisibility(View.VISIBLE);
            attachCameraFAB.setVisibility(View.VISIBLE);
            attachFileFAB.startAnimation(attachUpAnim);
            attachCameraFAB.startAnimation(attachUpAnim);
            fabsIsUp = true;
        }else {
            attachFileFAB.startAnimation(attachDownAnim);
            attachCameraFAB.startAnimation(attachDownAnim);
            attachFileFAB.setVisibility(View.INVISIBLE);
            attachCameraFAB.setVisibility(View.INVISIBLE);
            fabsIsUp = false;
        }
    }

    /**
     * Keeps the default back behaviour and logs it; the up arrow also comes here from
     * onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.w(TAG, "Back pressed");
    }

    /**
     * Both the framework home id and the app's own home id go back. The method does not return
     * there, so the item still reaches the settings check and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home || id == R.id.home){
            onBackPressed();
        }
        Log.w("STARTUP", "Item selected: " + id);

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    View.OnClickListener onSubmit = new View.OnClickListener() {
        // Reads and checks the form, then starts the fee lookup. Double.valueOf turns "12.50" into
        // 12.5, while "12,50" or blank input set an error on the field and reset amnt to 0. Zero
        // or negative amounts stop with a toast. An empty reference is filled as "<source name> to
        // <destination name>".
        @Override
        public void onClick(View view) {
            if(amount.getText().toString().length() > 0) {
                try {
                    amnt = Double.valueOf(amount.getText().toString());
                }catch(Exception e){
                    amount.setError("Invalid input");
                    amnt = 0;
                }
            }
            else{
                amount.setError("Invalid input");
                amnt = 0;
            }
            ref = reference.getText().toString();
            if(ref.isEmpty()){
                reference.setText(String.format("%s to %s", fromAccTitle.getText().toString(), destinationProfile.getName()));
                ref = reference.getText().toString();
            }
            // Consumes every touch on the overlay, so while it is visible taps do not reach the
            // form beneath it.
            wagnBietjie.setOnTouchListener((v, event) -> true);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            if(amnt > 0){
                // Map the configured main URL onto the matching phoenix service URL
                String feeMainUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                // Same marker mapping as the other tasks, except that an unmatched URL yields an
                // empty base, so only the fee path from resources remains.
                if(feeMainUrl.toLowerCase().contains("dev02.")){
                    feeMainUrl = getResources().getString(R.string.service_phoenix_baseURL);
                }else if(feeMainUrl.toLowerCase().contains("api-qa.")){
                    feeMainUrl = getResources().getString(R.string.service_phoenix_qaURL);
                }else if(feeMainUrl.toLowerCase().contains("api.")) {
                    feeMainUrl = getResources().getString(R.string.service_phoenix_prodURL);
                }else if(feeMainUrl.toLowerCase().contains("int01.")) {
                    feeMainUrl = getResources().getString(R.string.service_phoenix_intURL);
                }else {
                    feeMainUrl = "";
                }
                feeMainUrl += getResources().getString(R.string.url_transactionfees_phoenix);

                wagnBietjie.setVisibility(View.VISIBLE);
                // The "" argument is unused by PopulateFees. The confirm fragment's layout id
                // travels to the confirm screen as the "content_view" extra.
                new PopulateFees(thisActivity, feeMainUrl, originatingProfile, destinationProfile, ref, amnt, noPinTransaction, R.layout.fragment_transfer_confirm).execute("");
            }else{
                Toast.makeText(thisActivity, "Invalid amount. Required field - please populate!", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Posts the confirmed transfer and turns the reply into a thank-you view, a toast or an
     * AlertActivity. Its values are captured when buttonClicked creates it, so later edits to the
     * form do not change an in-flight request.
     */
    private class TransferMoney extends BackgroundTask {
        final String TAG = "TRANSFER_ASYNC";
        private double amount;
        private long toAccountId;
        private long fromAccountId;
        private boolean noPinTransaction;
        private String fromAccountStr;
        private String toAccountStr;
        private String description;


        TransferMoney(Context context, long fromAccountId, long toAccountId, boolean noPinTransaction, BigDecimal amount,
                      String fromAccountStr, String toAccountStr, String desc){
            super(context);
            this.fromAccountId = fromAccountId;
            this.toAccountId = toAccountId;
            this.noPinTransaction = noPinTransaction;
            // Stored as a double. BigDecimal.valueOf later rebuilds it from Double.toString, so
            // 12.5 goes back out as 12.5 and not as its binary expansion.
            this.amount = amount.doubleValue();
            this.fromAccountStr = fromAccountStr;
            this.toAccountStr = toAccountStr;
            this.description = desc;
        }

        @Override
        protected String startInBackground(Object... urls) {
            // Base URL chosen by the same first-match marker rules as the schedule query, with the
            // stored URL kept when nothing matches.
            String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
            if(baseURL.toLowerCase().contains("dev02.")){
                baseURL = getResources().getString(R.string.service_phoenix_baseURL);
            }else if(baseURL.toLowerCase().contains("api-qa.")){
                baseURL = getResources().getString(R.string.service_phoenix_qaURL);
            }else if(baseURL.toLowerCase().contains("api.")) {
                baseURL = getResources().getString(R.string.service_phoenix_prodURL);
            }else if(baseURL.toLowerCase().contains("int01.")) {
                baseURL = getResources().getString(R.string.service_phoenix_intURL);
            }
            baseURL += getResources().getString(R.string.url_phoenix_transfer_money);

            TransferRequest moneyTrans = new TransferRequest();
            moneyTrans.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            moneyTrans.setUserId(AccountsActivity.loggedInUser.getUserID());
            moneyTrans.setAccountId(fromAccountId);
            moneyTrans.setToAccountId(toAccountId);
            moneyTrans.setNoPinTransaction(noPinTransaction);
            moneyTrans.setAmount(BigDecimal.valueOf(amount));
            // Reads the amount back from the request, so the field holds exactly the value that is
            // serialised.
            amount = moneyTrans.getAmount().doubleValue();
            moneyTrans.setDescription(description);

            String jsonString = GsonHelper.customGson.toJson(moneyTrans);
            StringBuilder stringBuilder = new StringBuilder();
            InputStreamReader isr;
            try {
                URL url = new URL(baseURL);
                HttpsURLConnection httpsURLConnection;
                httpsURLConnection = (HttpsURLConnection) url.openConnection();

                httpsURLConnection.setInstanceFollowRedirects(true);
                httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpsURLConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                httpsURLConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                httpsURLConnection.setRequestProperty("X-Environment", "android");
                httpsURLConnection.setHostnameVerifier((s, sslSession) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(s, sslSession);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                httpsURLConnection.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length is set to the UTF-8 byte count of the trimmed JSON written below.
                int lengthoByte = jsonString.trim().getBytes(StandardCharsets.UTF_8).length;
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(lengthoByte));
                httpsURLConnection.setConnectTimeout(15000);
                httpsURLConnection.setReadTimeout(15000);
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.connect();

                DataOutputStream dos = new DataOutputStream (httpsURLConnection.getOutputStream ());
                dos.write(jsonString.trim().getBytes(StandardCharsets.UTF_8));
                dos.flush();

                if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    if("gzip".equals(httpsURLConnection.getContentEncoding())){
                        isr = new InputStreamReader(new GZIPInputStream(httpsURLConnection.getInputStream()));
                        System.out.println("Reading gzip data.....1087");
                    }else {
                        System.out.println("Reading not zipped data...");
                        isr = new InputStreamReader(httpsURLConnection.getInputStream());
                    }

                    int c;
                    while ((c = isr.read()) != -1) {
                        stringBuilder.append ((char) c);
                    }
                    isr.close();
                } else {
                    // A non-200 reply is turned into a NETWORK_ERROR TransferResponse of the form
                    // "{756} [code] reason", so onPostExecute handles it like any server error.
                    TransferResponse moneyTransferResult = new TransferResponse();
                    moneyTransferResult.setErrorCode(ErrorCode.NETWORK_ERROR);
                    moneyTransferResult.setErrorCodeMessage(String.format("{%s} [%s] %s", 756, httpsURLConnection.getResponseCode(), httpsURLConnection.getResponseMessage()));

                    stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(moneyTransferResult));
                }
                httpsURLConnection.disconnect();
            } catch (SocketTimeoutException e) {
                TransferResponse moneyTransferResult = new TransferResponse();
                moneyTransferResult.setErrorCode(ErrorCode.NETWORK_ERROR);
                moneyTransferResult.setErrorCodeMessage(String.format("{%s} %s", 763, e.getLocalizedMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(moneyTransferResult));
                e.printStackTrace();
            } catch (IOException e1) {
                TransferResponse moneyTransferResult = new TransferResponse();
                moneyTransferResult.setErrorCode(ErrorCode.IO_ERROR);
                moneyTransferResult.setErrorCodeMessage(String.format("{%s} %s", 770, e1.getLocalizedMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(moneyTransferResult));
                e1.printStackTrace();
            }
            return stringBuilder.toString();
        }

        /**
         * On success the form in content_view is replaced by the thank-you layout. A limit or
         * balance error shows the server's message in a toast and hides the overlay. Any other
         * error opens AlertActivity with the message and the user's details and closes this
         * screen. Exceptions in this handler are only printed.
         */
        @Override
        protected void onPostExecute(Object s) {
            Log.w(TAG, s.toString());
            TransferResponse transferResponse = GsonHelper.customGson.fromJson(s.toString(), TransferResponse.class);

            try {
                if (transferResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                    ViewGroup content_view = (ViewGroup) findViewById(R.id.content_view);
                    content_view.removeAllViews();

                    View thankyouView = View.inflate(thisActivity, R.layout.fragment_thankyou, null);
                    content_view.addView(thankyouView);
                } else if (transferResponse.getErrorCode() == ErrorCode.CUSTOMER_LIMIT_OR_AVAILABLE_BALANCE_EXCEEDED.ordinal()) {
                    Intent i = new Intent(context, AlertActivity.class);


                    Toast.makeText(thisActivity, transferResponse.getErrorCodeMessage(), Toast.LENGTH_LONG).show();
                    wagnBietjie.setVisibility(View.GONE);
                } else {
                    Intent i = new Intent(context, AlertActivity.class);
                    i.setAction("za.co.talderex.transferfailedfica");
                    i.putExtra("Title", "System Notification");

                    i.putExtra("Message", "System responded with: " + transferResponse.getErrorCodeMessage());
                    i.putExtra("userID", AccountsActivity.loggedInUser.getUserID());
                    i.putExtra("account", fromAccountId);
                    i.putExtra("accessToken", AccountsActivity.accessToken);
                    i.putExtra("userTel", AccountsActivity.loggedInUser.getTelNumber());
                    i.putExtra("userIDD", String.valueOf(AccountsActivity.loggedInUser.getIdd()));
                    Log.w("TRANSFER_ASYNC", "From Transfer: " + String.valueOf(AccountsActivity.loggedInUser.getIdd()));
                    // NEW_TASK with SINGLE_TOP starts the alert as a new task, or reuses an alert
                    // already at the top, before finish removes this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a path "JPEG_<yyyyMMdd_HHmmss>.jpg" in the app's image folder under its private files
     * directory, creating the folder if needed. Only the path is returned, and the camera app
     * writes the file. Two captures in the same second get the same name.
     */
    private File createImageFile() throws Exception {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        try {
            storageDir.mkdirs();
            return new File(storageDir, imageFileName + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());
        }

    }

    /**
     * Confirm-screen callback, with names compared case-insensitively. "ok_clicked" shows the
     * overlay and sends the amount and reference saved at the last submit. "cancel_clicked" only
     * hides the overlay, and any other name is just logged.
     */
    @Override
    public void buttonClicked(String buttonName) {
        Log.w(TAG, buttonName + " clicked");
        if (buttonName.equalsIgnoreCase("ok_clicked")) {
            wagnBietjieTxt.setText("Please wait...");
            wagnBietjie.setVisibility(View.VISIBLE);
            new TransferMoney(thisActivity, originatingProfile.getAccountid(), destinationProfile.getAccountid(), noPinTransaction, BigDecimal.valueOf(amnt), originatingProfile.getName(), destinationProfile.getName(), ref).execute("");
        } else if (buttonName.equalsIgnoreCase("cancel_clicked")) {
            wagnBietjie.setVisibility(View.GONE);
        }
    }

    /**
     * The TaskRunner callback does nothing here; each task handles its own result in
     * onPostExecute.
     */
    @Override
    public void onComplete(Object result) {

    }


    /**
     * Forwards the picked date to the static ScheduleTransferFragment.fragment, which must be set,
     * meaning the schedule dialog is open, when a date arrives.
     */
    @Override
    public void onDateSelected(Intent intent) {
        Log.e(TAG, "Date selected!!!");
        ScheduleTransferFragment.fragment.onDateSelected(intent);
    }

    /**
     * Static task that fetches notification fees for the source account and opens the confirm
     * screen. Being static, it reaches the activity through thisActivity and its own context
     * field.
     */
    private static class PopulateFees extends BackgroundTask {
        protected final Context context;
        private String urlStr = "";
        private ProfileAccount fromAccount;
        private ProfileAccount toAccount;
        private boolean noPinTransaction;
        private String reference;
        private double amount;
        private int activityToLaunch;

        PopulateFees(Context context, String urlString, ProfileAccount fromAccount, ProfileAccount toAccount,
                     String reference, double amount, boolean noPinTransaction, int activityToLaunch){
            super(context);
            this.urlStr = urlString;
            this.fromAccount = fromAccount;
            this.toAccount = toAccount;
            this.reference = reference;
            this.amount = amount;
            this.noPinTransaction = noPinTransaction;
            this.context = context;
            this.activityToLaunch = activityToLaunch;
        }

        @Override
        protected Object startInBackground(Object... p) {
            Log.e("POPULATE_FEES", "URL: " + urlStr);
            GeneralFeeRequest generalFeeRequest = new GeneralFeeRequest();


            generalFeeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            // Fees are requested by the source customer and account, with the product type fixed
            // to ALL_NOTIFICATIONS regardless of the transfer.
            generalFeeRequest.setCustomerId(fromAccount.getCustomerid());
            generalFeeRequest.setAccountNumber(fromAccount.getAccountid());
            generalFeeRequest.setTransactionProductType(TransactionProductType.ALL_NOTIFICATIONS);

            StringBuilder stringBuilder = new StringBuilder();

            String jsonString = GsonHelper.customGson.toJson(generalFeeRequest);


            try {
                URL url = new URL(urlStr);
                HttpsURLConnection httpsURLConnection;
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setInstanceFollowRedirects(true);
                httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpsURLConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                httpsURLConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                httpsURLConnection.setRequestProperty("X-Environment", "android");
                httpsURLConnection.setHostnameVerifier((s, sslSession) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(s, sslSession);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                Log.d("TRANSFER_FEES", "Connecting to: " + urlStr);
                Log.d("TRANSFER_FEES", "Submitting   : " + jsonString);
                int lengthoByte = jsonString.trim().getBytes(StandardCharsets.UTF_8).length;
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(lengthoByte));
                String basicAuth = "";
                // Adds a bearer token from the static access token; of the three requests in this
                // class, only the fee lookup sends an Authorization header.
                basicAuth += "Bearer " + AccountsActivity.accessToken;
                httpsURLConnection.setRequestProperty("Authorization", basicAuth);
                httpsURLConnection.setConnectTimeout(15000);
                httpsURLConnection.setReadTimeout(15000);

                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.connect();

                DataOutputStream dos = new DataOutputStream(httpsURLConnection.getOutputStream());
                dos.write(jsonString.trim().getBytes(StandardCharsets.UTF_8));
                dos.flush();

                int response = httpsURLConnection.getResponseCode();
                // Status handling: a 200 reply is read as the body, and a 502 becomes BAD_GATEWAY
                // "[904] <enum text>". Any other status becomes IO_ERROR "[909] <reason>", and
                // timeouts and I/O failures map to "[918]" and "[924]".
                if (response == HttpsURLConnection.HTTP_OK) {
                    InputStreamReader local_isr;
                    if ("gzip".equals(httpsURLConnection.getContentEncoding())) {
                        local_isr = new InputStreamReader(new GZIPInputStream(httpsURLConnection.getInputStream()));
                    } else {
                        local_isr = new InputStreamReader(httpsURLConnection.getInputStream());
                    }

                    int c;
                    while ((c = local_isr.read()) != -1) {
                        stringBuilder.append((char) c);
                    }
                    local_isr.close();
                } else if(response == HttpsURLConnection.HTTP_BAD_GATEWAY) {
                    GeneralFeeResponse mainResponse = new GeneralFeeResponse();
                    mainResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
                    mainResponse.setErrorCodeMessage(String.format("[%s] %s", 904, ErrorCode.BAD_GATEWAY.getText()));
                    stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(mainResponse));
                } else {
                    GeneralFeeResponse mainResponse = new GeneralFeeResponse();
                    mainResponse.setErrorCode(ErrorCode.IO_ERROR);
                    mainResponse.setErrorCodeMessage(String.format("[%s] %s", 909, httpsURLConnection.getResponseMessage()));
                    stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(mainResponse));
                    System.out.println(httpsURLConnection.getResponseMessage() + " (" + httpsURLConnection.getResponseCode() + ")");
                }
                httpsURLConnection.disconnect();

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                GeneralFeeResponse mainResponse = new GeneralFeeResponse();
                mainResponse.setErrorCode(ErrorCode.IO_ERROR);
                mainResponse.setErrorCodeMessage(String.format("[%s] %s", 918, e.getMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(mainResponse));
            } catch (IOException e) {
                e.printStackTrace();
                GeneralFeeResponse mainResponse = new GeneralFeeResponse();
                mainResponse.setErrorCode(ErrorCode.IO_ERROR);
                mainResponse.setErrorCodeMessage(String.format("[%s] %s", 924, e.getMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(mainResponse));
            }
            return stringBuilder;
        }

        /**
         * Parses the fee reply; a success builds the fee list and launches the confirm screen. On
         * failure it shows "Error: message (code)" and hides the overlay, casting context to
         * TransferActivity, so the task must be created with that activity.
         */
        @Override
        protected void onPostExecute(Object s) {
            Log.e("OPE_FEES", s.toString());

            GeneralFeeResponse mainResponse = GsonHelper.customGson.fromJson(s.toString(), GeneralFeeResponse.class);
            if (mainResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                Intent launchIntent = new Intent(thisActivity, TransferConfirmActivity.class);
                List<FeeStringDetails> feeStringDetailsList = mainResponse.getFeeStringDetailsList();
                transactionFees = new ArrayList<>();
                for(FeeStringDetails feeStringDetails : feeStringDetailsList){
                    // Fee names are lowercased with Locale.ROOT so that prefix matching does not
                    // depend on the device language. Names starting with "sms notificaction"
                    // become SMS fees and names starting with "email notification" become EMAIl
                    // fees, while all other fees are dropped.
                    if(feeStringDetails.getFeeInformation().getFeeName().toLowerCase(Locale.ROOT).startsWith("sms notificaction")){
                        TransactionFee fee = new TransactionFee();
                        fee.setFeeType(FeeType.SMS);
                        fee.setAmount(feeStringDetails.getFeeInformation().getValue());
                        fee.setDescription(feeStringDetails.getFeeInformation().getFeeName());
                        transactionFees.add(fee);
                    }else if(feeStringDetails.getFeeInformation().getFeeName().toLowerCase(Locale.ROOT).startsWith("email notification")){
                        TransactionFee fee = new TransactionFee();
                        fee.setFeeType(FeeType.EMAIl);
                        fee.setAmount(feeStringDetails.getFeeInformation().getValue());
                        fee.setDescription(feeStringDetails.getFeeInformation().getFeeName());
                        transactionFees.add(fee);
                    }
                }

                // Carries everything the confirm screen needs. The fee list is cast to ArrayList
                // so putExtra takes it as a Serializable.
                launchIntent
                        .putExtra("fromAccountNo", fromAccount.getAccountid())
                        .putExtra("toAccount", toAccount)
                        .putExtra("toAccountNo", toAccount.getAccountid())
                        .putExtra("fromAccountTitle", fromAccount.getName())
                        .putExtra("toAccountTitle", toAccount.getName())
                        .putExtra("content_view", activityToLaunch)
                        .putExtra("reference", reference)
                        .putExtra("amount", amount)
                        .putExtra("fees", (ArrayList)transactionFees)
                        .putExtra("noPinTransaction", noPinTransaction);
                launchIntent.setAction("interacc_transfer");
                thisActivity.startActivity(launchIntent);
            } else {
                Toast.makeText(context, "Error: " + mainResponse.getErrorCodeMessage() + " (" + mainResponse.getErrorCode() + ")", Toast.LENGTH_LONG).show();
                ((TransferActivity) context).findViewById(R.id.loadingPanelonTransactions).setVisibility(View.GONE);
            }

        }
    }


}
