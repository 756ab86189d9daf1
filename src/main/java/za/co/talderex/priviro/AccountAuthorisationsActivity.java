/*
 * Shows the transactions waiting for authorisation on one profile account, lets the user approve
 * or decline each one, and sends those decisions to the server. onCreate picks the account out of
 * the customer profile using the id in the launching intent. onResume starts GetAuthList, whose
 * reply fills the shared transactions list and shows the list fragment. A Submit click on the list
 * step sorts the rows into the static accepted and rejected lists and opens the confirm fragment;
 * a click on Confirm then runs SubmitAuthorisations, which posts those lists and turns the reply
 * into the toolbar title, the up icon and snackbars. The button text and currentFragment together
 * form the step state that both the click handler and onBackPressed read, and view() opens a
 * downloaded attachment, fetching it first through a WorkManager job when it is not on disk.
 */
package za.co.talderex.priviro;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.overviewproject.mime_types.GetBytesException;
import org.overviewproject.mime_types.MimeTypeDetector;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAuthorisation;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.authorise.dto.AcceptedPendingIdAndMaxAmount;
import za.co.torbeto.phoenix.common.global.authorise.dto.AuthoriseTransactionRequest;
import za.co.torbeto.phoenix.common.global.authorise.dto.AuthoriseTransactionResponse;
import za.co.torbeto.phoenix.common.global.authorise.dto.RejectedPendingIdAndReason;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.dto.QueryTranAuthResponse;
import za.co.torbeto.phoenix.common.global.task.dto.TaskResponse;
import za.co.torbeto.phoenix.common.global.task.dto.TranAuth;

public class AccountAuthorisationsActivity extends AppCompatActivity {

    private String TAG = "AccountAuths";
    private int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Bundle key under which each fragment receives the layout resource id of its step.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * The account being authorised. It is static so the static nested submit task can read it, and
     * it keeps any earlier value until onCreate finds a match.
     */
    public static ProfileAccount fromAccount;
    /**
     * Layout resource id of the step on screen, either fragment_authorisations_1 or
     * fragment_authorisations_2. It stays 0 until the first successful list reply, and the click
     * handler and onBackPressed branch on it.
     */
    private int currentFragment;
    private TileImageView entityImage;
    private TextView entityName, accountName, accountBalance;
    /**
     * Static so SubmitAuthorisations, a static nested class, can update it. Like the other static
     * views, it points at the views of the most recently created instance.
     */
    private static TextView toolbarTitle;
    private FragmentAuthorise1 authoriseFragment1;
    private FragmentAuthorise2 authoriseFragment2;
    private ImageView viewAuthorisers, viewHistory;
    /**
     * Its text doubles as step state: Finish, Authorise and Confirm each decide what a click or a
     * back press does.
     */
    private static Button submit;
    /**
     * Nothing in this class assigns it, yet the click handler and later GetAuthList replies read
     * it, so it must be set before either of them runs.
     */
    public static ListView authListFrag1;
    /**
     * When true, the next onResume reloads the list. onCreate sets it, so the first resume after
     * creation loads the list and later resumes skip the reload.
     */
    private boolean refreshRequired = false;
    /**
     * Filled by the Submit click on the list step and read by SubmitAuthorisations on Confirm.
     * Each validation replaces both lists, so only the latest decisions are sent.
     */
    private static List<AcceptedPendingIdAndMaxAmount> accepted = new ArrayList<>();
    private static List<RejectedPendingIdAndReason> rejected = new ArrayList<>();
    /**
     * Set in onCreate. The static helpers and the static submit task reach the activity through
     * it.
     */
    static AccountAuthorisationsActivity thisActivity;
    /**
     * Rebuilt from each successful list reply. The click handler assumes its order matches the
     * rows of authListFrag1.
     */
    public static List<TypeOfAuthorisation> transactions;
    /**
     * view() replaces this with a one-entry list before handing it to the download worker.
     */
    public static ArrayList<ImageId> images = new ArrayList<>();
    /**
     * view() searches this list for the image id it is asked to open.
     */
    public static List<AttachmentFile> attachments = new ArrayList<>();
    private static RelativeLayout loadingPanel;
    private static TextView loadingText;
    /**
     * The action value the worker's output data must carry before view() opens the downloaded
     * file.
     */
    private final String IMAGES_DOWNLOADED = "ATTACHMENTS_DONE_LOADED";
    /**
     * The action value view() puts into the worker's input data.
     */
    private final String DOWNLOAD_FULL_IMAGE = "download_full_image";
    private static TypeOfUser loggedInUser;
    private Context context;
    private Intent thisIntent;
    private static SwipeRefreshLayout refreshLayout;
    private static AccountAuthorisationsActivity instance;

    private SharedPreferences sharedPreferences;

    /**
     * Applies the stored theme, tints the toolbar icons, resolves fromAccount and fills the
     * account header. The list itself loads on the first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int iconColor;
        thisActivity = this;
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Any value other than LIGHT gives the dark theme, and so does a missing key, which reads
        // as DARK.
        String userTheme = sharedPreferences.getString("theme", "DARK");

        if (userTheme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            iconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            iconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
        }

        // setTheme has to run before setContentView so the layout inflates with the chosen theme.
        setContentView(R.layout.layout_authorisations_list);

        Toolbar authorisationsToolbar = (Toolbar) findViewById(R.id.authorisations_toolbar);
        Drawable goBack = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        Drawable authoriseMenuImg = ContextCompat.getDrawable(thisActivity, R.drawable.menu_transactions_authorise);
        Drawable viewHistoryImg = ContextCompat.getDrawable(thisActivity, R.drawable.ic_history_clock);

        // Wrapping lets DrawableCompat tint the icons on every API level. All three icons get the
        // same theme colour.
        goBack = DrawableCompat.wrap(goBack);
        authoriseMenuImg = DrawableCompat.wrap(authoriseMenuImg);
        viewHistoryImg = DrawableCompat.wrap(viewHistoryImg);
        DrawableCompat.setTint(goBack, iconColor);
        DrawableCompat.setTint(authoriseMenuImg, iconColor);
        DrawableCompat.setTint(viewHistoryImg, iconColor);

        setSupportActionBar(authorisationsToolbar);
        getSupportActionBar().setHomeAsUpIndicator(goBack);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept so onSaveInstanceState can copy extras from the launching intent.
        if (getIntent() != null)
            thisIntent = getIntent();

        // A missing customer profile or logged-in user shows a toast. Setup below uses whatever
        // fromAccount already holds, and the screen closes if it holds no account.
        try {
            for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount pA : ((BZApplication)getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
                // Matches the account id against the long extra profileAccount; a missing extra
                // reads as 0.
                if (pA.getAccountid().equals(getIntent().getLongExtra("profileAccount", 0))) {
                    // The image bytes are passed as an empty array, and the user id comes from
                    // AccountsActivity.loggedInUser.
                    fromAccount = new ProfileAccount(pA, new byte[0], AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }
        } catch (Exception e) {
            Toast.makeText(thisActivity, "We ran into a problem. Please restart your application and try again.", Toast.LENGTH_LONG).show();
        }

        if (fromAccount == null) {
            finish();
            return;
        }

        submit = (Button) authorisationsToolbar.findViewById(R.id.submit_btn);
        toolbarTitle = (TextView) authorisationsToolbar.findViewById(R.id.toolbar_title);
        entityImage = (TileImageView) findViewById(R.id.entity_logo);
        entityName = (TextView) findViewById(R.id.entity_name);
        accountName = (TextView) findViewById(R.id.account_name);
        accountBalance = (TextView) findViewById(R.id.account_balance);
        loadingPanel = findViewById(R.id.loadingPanelonAuthorisations);
        loadingText = findViewById(R.id.progressonauthorisations_message);
        viewAuthorisers = (ImageView) authorisationsToolbar.findViewById(R.id.button_img1);
        viewHistory = (ImageView) authorisationsToolbar.findViewById(R.id.button_img2);
        refreshLayout = findViewById(R.id.swipe_auths_refresh_layout);

        viewHistory.setImageDrawable(viewHistoryImg);
        viewAuthorisers.setImageDrawable(authoriseMenuImg);
        // Both toolbar image buttons start hidden, and nothing in this class shows them.
        viewHistory.setVisibility(View.GONE);
        viewAuthorisers.setVisibility(View.GONE);
        // The button starts as Finish, so a click made before its text changes closes the screen.
        submit.setText("Finish");
        submit.setOnClickListener(clickOnSubmit);

        entityName.setText(fromAccount.getCustomerName());
        accountName.setText(fromAccount.getName());
        entityImage.setImageURL(thisActivity, fromAccount.getImage().getImageId(), fromAccount.getImage().isFace(), true, null);

        Locale currentLocale = Locale.getDefault();

        // When the logged-in user's getIdd() returns 27, the balance is formatted with the en-ZA
        // locale; every other user gets the device default.
        if (AccountsActivity.loggedInUser.getIdd() == 27)
            currentLocale = new Locale("en", "ZA");

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(currentLocale);
        currencyFormatter.setMaximumFractionDigits(2);
        currencyFormatter.setMinimumFractionDigits(2);
        // FLOOR truncates instead of rounding, so a balance of 10.999 shows as 10.99, not 11.00.
        currencyFormatter.setRoundingMode(RoundingMode.FLOOR);

        // Every comma in the formatted text becomes a dot, grouping commas included. A formatter
        // output of 1234,56 becomes 1234.56, while 1,234.56 would become 1.234.56.
        String displayBalance = currencyFormatter.format(fromAccount.getDisplayBalance()).replace(",", ".");
        accountBalance.setText(displayBalance);

        // Makes the first onResume after creation fetch the list.
        refreshRequired = true;
    }

    /**
     * Replaces whatever occupies content_view and records the change on the back stack under the
     * fragment's class name, which backToFragment later looks up. A null fragment is ignored, and
     * because the method goes through thisActivity, onCreate must have run first.
     */
    public static void loadFragment(Fragment fragment)
    {
        if(fragment != null) {
            FragmentTransaction transaction = thisActivity.getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.content_view, fragment);

            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }

    }

    /**
     * Pops every back-stack entry above the most recent one named after the fragment's class. Flag
     * 0 keeps that entry, so the given step shows again, and the pop happens at once rather than
     * being queued.
     */
    public static void backToFragment(Fragment fragment)
    {

        thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);

    }

    /**
     * Steps back through the flow instead of using the default behaviour: the list step closes the
     * screen, the confirm step before sending returns to the list, and after a send (button no
     * longer Confirm) the screen closes. Before the list first loads, currentFragment is 0,
     * neither branch matches and the press is ignored.
     */
    @Override
    public void onBackPressed() {
        Log.w(TAG, "Back pressed");

        if (currentFragment == R.layout.fragment_authorisations_1) {
            finish();
        } else if (currentFragment == R.layout.fragment_authorisations_2) {
            if (submit.getText().equals("Confirm")) {
                backToFragment(authoriseFragment1);
                // Authorise is the text that lets the validation branch of the click handler run
                // again.
                submit.setText("Authorise");
                currentFragment = R.layout.fragment_authorisations_1;
            } else {
                finish();
            }
        }
    }

    /**
     * One button drives three steps, chosen by currentFragment and the button text: validate the
     * decisions on the list, send them from the confirm screen, or close.
     */
    private View.OnClickListener clickOnSubmit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // While the text still reads Finish, a click on the list step skips validation and
            // falls through to finish().
            if(currentFragment == R.layout.fragment_authorisations_1 && !submit.getText().toString().equalsIgnoreCase("Finish")) {
                // Fresh lists on every click, so a validation that stopped early at a blocked
                // debit order leaves nothing behind for the next attempt.
                accepted = new ArrayList<>();
                rejected = new ArrayList<>();
                Log.w("TRANSACTIONS", "TX Size: " + transactions.size());
                int validTransactions = 0;
                boolean validated = true;
                boolean blockOrder = false;

                // Loops by index over transactions but reads each row from the list view's
                // adapter, so both must hold the same items in the same order.
                for (int i = 0; i < transactions.size(); i++) {
                    TypeOfAuthorisation t = (TypeOfAuthorisation) authListFrag1.getItemAtPosition(i);

                    // A row is processed only when this user can authorise it or the account
                    // holder is a mandated official. Any other row is left out of both lists and
                    // does not count.
                    if (t.isCanAuthorise() || fromAccount.isMandatedOfficial() || (t.getIcon().equals("ic_debit_order") && fromAccount.isMandatedOfficial())) {
                        Log.w(TAG, "AUTHED declined " + t.isDeclined());
                        Log.w(TAG, "AUTHED approved " + t.isApproved());
                        if (t.isDeclined()) {
                            Log.w(TAG, String.format("Reject reason %s", t.getRejectReason()));
                            // A declined debit order needs a selected reason
                            if (t.getIcon().equalsIgnoreCase("ic_debit_order") && (t.getRejectReason() == null || t.getRejectReason().isEmpty() || t.getRejectReason().equals("0"))) {
                                blockOrder = true;
                                validated = false;
                                break;
                            } else {
                                // Only on-screen rows have child views, so the index is made
                                // relative to the first visible position. For a row scrolled out
                                // of view, getChildAt returns null and the default reason below is
                                // used.
                                View v2 = authListFrag1.getChildAt(i - authListFrag1.getFirstVisiblePosition());
                                EditText rejectReasonText;
                                RejectedPendingIdAndReason reject = new RejectedPendingIdAndReason();
                                reject.setPendingId(t.getPendingId());

                                // A row that is not a debit order takes its reason from the typed
                                // text field and falls back to a reason naming the user id when
                                // that field is empty. A debit order uses the reason already
                                // chosen on its row.
                                if (!t.getIcon().equalsIgnoreCase("ic_debit_order")) {
                                    rejectReasonText = v2 != null ? (v2.findViewById(R.id.rejectReason)) : null;
                                    if (rejectReasonText != null && rejectReasonText.getText().toString().length() > 0) {
                                        reject.setReason(rejectReasonText.getText().toString());
                                    } else {
                                        reject.setReason("Declined by uid: " + AccountsActivity.loggedInUser.getUserID());
                                    }
                                } else {
                                    reject.setReason(t.getRejectReason());
                                }

                                // The reason is written back to the item in transactions, so the
                                // shared list carries the reason chosen here.
                                if (reject.getReason() != null && !reject.getReason().isEmpty()) {
                                    validTransactions++;
                                    transactions.get(i).setRejectReason(reject.getReason());
                                }

                                rejected.add(reject);
                            }
                        } else if (t.isApproved()) {
                            // An approval sends the row's amount as the maximum amount.
                            AcceptedPendingIdAndMaxAmount accept = new AcceptedPendingIdAndMaxAmount();
                            accept.setPendingId(t.getPendingId());
                            accept.setMaxAmount(t.getAmount());
                            validTransactions++;

                            accepted.add(accept);
                        }
                    }
                }

                Log.w(TAG, "ValidTransactions? " + validTransactions);
                Log.w(TAG, "Validated? " + validated);

                // Example: of three rows, one approved, one declined with typed text and one
                // untouched give accepted 1, rejected 1 and validTransactions 2. The confirm step
                // opens and the button becomes Confirm.
                if (validTransactions > 0 && validated == true) {
                    Bundle args = new Bundle();
                    currentFragment = R.layout.fragment_authorisations_2;
                    args.putInt(PARAM_CONTENT_VIEW, currentFragment);
                    args.putSerializable("profileAccount", fromAccount);
                    authoriseFragment2 = FragmentAuthorise2.create(args);
                    args.putSerializable("transactions", (Serializable) transactions);
                    // The confirm fragment replaces the list in content_view, and the list stays
                    // on the back stack for onBackPressed to return to.
                    loadFragment(authoriseFragment2);
                    submit.setText("Confirm");
                } else if (validated && !blockOrder) {
                    Toast.makeText(context, "No transactions to authorise", Toast.LENGTH_LONG).show();
                    submit.setText("Finish");
                } else {
                    String noReasonText = context.getResources().getString(R.string.authorisations_decline_do_no_reason);
                    Snackbar clearCartSnackbar = Snackbar.make(authListFrag1, noReasonText, Snackbar.LENGTH_LONG);
                    clearCartSnackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) clearCartSnackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10, 10, 10, 0);
                    clearCartSnackbar.getView().setLayoutParams(params);
                    clearCartSnackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                    TextView mainTextView = (TextView) (clearCartSnackbar.getView()).findViewById(R.id.snackbar_text);
                    Typeface robotoReg = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                    mainTextView.setTypeface(robotoReg);

                    clearCartSnackbar.show();
                }
            } else if (currentFragment == R.layout.fragment_authorisations_2 && submit.getText().equals("Confirm")) {

                // Picks the service base by the first match, in this order, of dev02., api-qa.,
                // api. and int01. in the lower-cased MAIN_URL preference, which defaults to
                // service_baseURL. A value stored in upper case still matches; with no match the
                // base is empty and the endpoint path is used alone.
                String baseUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.") ? thisActivity.getResources().getString(R.string.service_phoenix_baseURL) :
                        (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.") ? thisActivity.getResources().getString(R.string.service_phoenix_qaURL) :
                                (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.") ? thisActivity.getResources().getString(R.string.service_phoenix_prodURL) :
                                        (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.") ? thisActivity.getResources().getString(R.string.service_phoenix_intURL) : "")));

                String urlString = baseUrl + getResources().getString(R.string.url_authorisations_phoenix_submit);

                // The panel covers the screen until SubmitAuthorisations hides it in
                // onPostExecute.
                loadingText.setText("Submitting...");
                loadingPanel.setVisibility(View.VISIBLE);

                Log.e(TAG, String.format("Confirming...%s on line 241", urlString));
                // Sends the accepted and rejected lists built by the last validation click.
                new SubmitAuthorisations(thisActivity).execute(urlString, transactions);
           }  else {
                // Reached whenever the text reads Finish, on either step, including after a
                // completed send.
                finish();
            }
        }
    };

    /**
     * Routes the toolbar up arrow through onBackPressed so it follows the same step logic, then
     * still passes the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "MENU ITEM CLICKED: " + item.getItemId());
        if (item.getItemId() == R.id.home ||
                item.getItemId() == R.id.homeAsUp ||
                item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the name and balance extras of the launching intent; a missing balance is stored as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        Log.e(TAG, "SAVING ACTIVITY on 263");
        outState.putString("accountName", thisIntent.getStringExtra("accountName"));
        outState.putDouble("accountBalance", thisIntent.getDoubleExtra("accountBalance", 0));
    }

    /**
     * Sets the title, resolves the service base, loads the list when refreshRequired is set, and
     * registers the swipe listener again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "Inside onResume");

        Locale currentLocale = Locale.getDefault();

        if (Integer.valueOf(AccountsActivity.loggedInUser.getIdd()) == 27)
            currentLocale = new Locale("en", "ZA");

        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(currentLocale);
        currencyFormatter.setMaximumFractionDigits(0);
        currencyFormatter.setMinimumFractionDigits(0);
        currencyFormatter.setRoundingMode(RoundingMode.FLOOR);

        toolbarTitle.setText("Authorise");

        // Resolved with the same ordered host checks as the confirm click.
        String baseUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.") ? thisActivity.getResources().getString(R.string.service_phoenix_baseURL) :
                (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.") ? thisActivity.getResources().getString(R.string.service_phoenix_qaURL) :
                        (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.") ? thisActivity.getResources().getString(R.string.service_phoenix_prodURL) :
                                (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.") ? thisActivity.getResources().getString(R.string.service_phoenix_intURL) : "")));

        Log.w(TAG, "Fetching new authorisations from ZBE");
        loadingText.setText("Loading...");
        String phoenix_url = baseUrl + getResources().getString(R.string.url_authorisations_phoenix_getlist);

        if (refreshRequired) {
            // The listener consumes every touch, so rows under the panel cannot be tapped while
            // the list loads.
            loadingPanel.setOnTouchListener((v, event) -> true);
            loadingText.setText("Refreshing...");
            loadingPanel.setVisibility(View.VISIBLE);
            // The task shows or refreshes the list when the reply arrives; the flag is cleared so
            // later resumes do not fetch again.
            new GetAuthList(thisActivity).execute(phoenix_url);
            refreshRequired = false;
        } else {
            Log.e(TAG, "Skipping onResume refresh of images");
        }

        // A swipe always fetches, whatever refreshRequired holds, and the flag ends false, so the
        // next onResume still skips its own fetch.
        refreshLayout.setOnRefreshListener(() -> {
            refreshRequired = true;
            loadingText.setText("Refreshing images...");
            new GetAuthList(thisActivity).execute(phoenix_url);
            refreshRequired = false;
        });

    }

    /**
     * Posts the account request to the list endpoint off the UI thread. It always returns a JSON
     * string, either the server body or a locally built QueryTranAuthResponse describing the
     * failure, so onPostExecute has a single parsing path.
     */
    private class GetAuthList extends BackgroundTask {
        GZIPOutputStream gzipOS = null;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        Context context;
        private GenericAccountRequest request;

        GetAuthList(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... params) {
            // This setter is static, so following redirects applies to every HttpURLConnection in
            // the process, not only this one.
            HttpsURLConnection.setFollowRedirects(true);
            StringBuilder responseBuilder = new StringBuilder();
            Gson gson = GsonHelper.customGson;


            try {
                // The request carries the account id, the user id and device info built from the
                // user's phone number and getIdd().
                request = new GenericAccountRequest();

                URL url = new URL(params[0].toString());
                request.setAccountId(fromAccount.getAccountid());
                request.setUserId(AccountsActivity.loggedInUser.getUserID());
                request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));

                String jsonString = gson.toJson(request);
                Log.e(TAG, jsonString);
                // Only non-empty JSON is buffered, and its byte length becomes the Content-Length
                // header below.
                if (jsonString.length() > 0)
                    byteArrayOS.write(jsonString.trim().getBytes(StandardCharsets.UTF_8));
                Log.e(TAG, params[0].toString());
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Content-Length", String.valueOf(byteArrayOS.toByteArray().length));
                conn.setRequestMethod("POST");
                // The bearer token is read from AccountsActivity at send time.
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment", "android");
                // The certificate is checked against the requested host
                conn.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(hostname, session);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                conn.setRequestProperty("Content-Encoding", "gzip");
                // Connecting and reading each time out after 15 seconds, which surfaces in the
                // IOException branch.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();

                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.write(byteArrayOS.toByteArray());
                os.flush();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Reader in;

                    // The body is unzipped only when the server labels it gzip; otherwise it is
                    // read as it comes.
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(conn.getInputStream());
                    }

                    int ch;
                    // Reads one char at a time until the end of the stream, echoing each char to
                    // standard output.
                    while ((ch = in.read()) != -1) {
                        System.out.print((char) ch);
                        responseBuilder.append((char) ch);
                    }
                    System.out.println(" ");
                    in.close();
                } else {
                    // A reply other than 200 becomes a NETWORK_ERROR response whose message joins
                    // the status text and code, for example Not Found [404].
                    QueryTranAuthResponse responseErr = new QueryTranAuthResponse();
                    responseErr.setErrorCode(ErrorCode.NETWORK_ERROR);
                    responseErr.setErrorCodeMessage(String.format("%s [%s]", conn.getResponseMessage(), conn.getResponseCode()));
                    String result = conn.getResponseMessage();
                    int code = conn.getResponseCode();
                    System.out.println(result + " (" + code + ")");

                    responseBuilder.append(gson.toJson(responseErr));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Network or stream failures become IO_ERROR with the exception message and a
                // fixed 400 in brackets. If the failure comes partway through reading, the text
                // already read stays in front of this JSON.
                QueryTranAuthResponse responseErr = new QueryTranAuthResponse();
                responseErr.setErrorCode(ErrorCode.IO_ERROR);
                responseErr.setErrorCodeMessage(String.format("%s [%s]", e.getMessage(), 400));
                responseBuilder.append(gson.toJson(responseErr));
            } finally {
                if (gzipOS != null) try {
                    gzipOS.close();
                } catch (Exception ignored) {
                }
            }

            return responseBuilder.toString();
        }

        /**
         * Parses the string with Jackson. On SUCCESS it rebuilds transactions from the reply and
         * either creates and shows the list fragment the first time or puts a new adapter on the
         * existing list.
         */
        @Override
        protected void onPostExecute(Object o) {
            Log.w(TAG, o.toString());
            Gson gson = GsonHelper.customGson;
            // The request and the error bodies are written with Gson but parsed here with Jackson,
            // so the Gson-built error JSON must map onto QueryTranAuthResponse through Jackson.
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                QueryTranAuthResponse response = objectMapper.readValue(o.toString(), QueryTranAuthResponse.class);

                // Compared through getCode(), the numeric code the reply carries.
                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    Log.v(TAG, gson.toJson(response.getTransactions()));

                    List<TranAuth> list = response.getTransactions();
                    transactions = new ArrayList<>();

                    for (TranAuth tx : list) {
                        // Each TranAuth is wrapped in a TypeOfAuthorisation, keeping the server's
                        // order.
                        transactions.add(new TypeOfAuthorisation(tx));
                    }

                    for (TypeOfAuthorisation auth : transactions) {
                        Log.w("AUTH", String.format("%s, %s, %s", auth.getAmount(), auth.getPendingId(), auth.getReference()));
                    }

                    // authoriseFragment1 is null only until the first successful reply, and that
                    // reply also sets currentFragment to the list step.
                    if (authoriseFragment1 == null) {

                        Bundle args = new Bundle();
                        currentFragment = R.layout.fragment_authorisations_1;
                        args.putInt(PARAM_CONTENT_VIEW, currentFragment);
                        args.putSerializable("profileAccount", fromAccount);
                        authoriseFragment1 = FragmentAuthorise1.create(args);

                        loadFragment(authoriseFragment1);
                    } else {
                        Log.d(TAG, "Need to refresh current fragment data...");
                        // Later replies, swipe refreshes included, give authListFrag1 a new
                        // adapter over the new list.
                        AuthorisationsAdapter authorisationsAdapter = new AuthorisationsAdapter(thisActivity, transactions, fromAccount.getAccountid());
                        authListFrag1.setAdapter(authorisationsAdapter);
                        authorisationsAdapter.notifyDataSetInvalidated();
                    }
                } else {
                    // A code other than success keeps the previous list; it only hides the panel
                    // and tells the user.
                    loadingPanel.setVisibility(View.GONE);
                    Toast.makeText(thisActivity, "We could not load the authorisations. Please try again.", Toast.LENGTH_LONG).show();
                }
            } catch (JsonMappingException e) {
                e.printStackTrace();
                loadingPanel.setVisibility(View.GONE);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                loadingPanel.setVisibility(View.GONE);
            }

            // Stops the swipe spinner after a success, an error code or a parse failure alike.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends the accepted and rejected lists for fromAccount to the submit endpoint. Being static,
     * it reaches the activity only through the static fields.
     */
    private static class SubmitAuthorisations extends BackgroundTask {
        private String dataToSubmit;
        GZIPOutputStream gzipOS = null;
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        String TAG = "SubmitAuths";
        Context context;

        SubmitAuthorisations(Context context) {
            super(context);
            // Kept for building device info and looking up drawables and colours.
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... params) {
            AuthoriseTransactionRequest authoriseTransactionRequest = new AuthoriseTransactionRequest();
            StringBuilder responseStringBuilder = new StringBuilder();
            authoriseTransactionRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            authoriseTransactionRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            authoriseTransactionRequest.setAccountId(fromAccount.getAccountid());
            authoriseTransactionRequest.setAccepted(accepted);
            authoriseTransactionRequest.setRejected(rejected);

            Gson gson = GsonHelper.customGson;
            dataToSubmit = gson.toJson(authoriseTransactionRequest);
            HttpURLConnection.setFollowRedirects(true);

            Log.e(TAG, String.format("Connecting to: %s", params[0].toString()));

            try {
                URL url = new URL(params[0].toString());

                // An empty JSON string would send no body, with a Content-Length of 0.
                if (dataToSubmit.length() > 0) {
                    byte[] jsonBytes = dataToSubmit.trim().getBytes(StandardCharsets.UTF_8);
                    byteArrayOS.write(jsonBytes);
                }

                System.out.println("Submitting   : " + dataToSubmit);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int contentLength = byteArrayOS.toByteArray().length;
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.write(byteArrayOS.toByteArray());
                os.flush();

                // As in GetAuthList, a reply other than 200 becomes a NETWORK_ERROR response, here
                // carrying only the status text.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Reader in;
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(conn.getInputStream());
                    }

                    int ch;
                    while ((ch = in.read()) != -1) {
                        responseStringBuilder.append((char) ch);
                    }
                    in.close();
                } else {
                    AuthoriseTransactionResponse response = new AuthoriseTransactionResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(conn.getResponseMessage());
                    String json = gson.toJson(response);
                    responseStringBuilder.append(json);
                }

                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns the StringBuilder itself; onPostExecute calls toString on it.
            return responseStringBuilder;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.d(TAG, o.toString());
            Gson gson = GsonHelper.customGson;

            AuthoriseTransactionResponse response = gson.fromJson(o.toString(), AuthoriseTransactionResponse.class);

            // An empty body (failed connection) gives no response to evaluate
            if (response == null) {
                loadingPanel.setVisibility(View.GONE);
                return;
            }

            // Each handled outcome sets the title, the up icon and the button text to Finish, so
            // the next click closes the screen.
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                submit.setText("Finish");
                toolbarTitle.setText("Thank you");

                thisActivity.getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(context, R.drawable.ic_green_tick));
            } else if (response.getErrorCode() == ErrorCode.SUCCESSFUL_PENDING_AUTH.getCode()) {
                submit.setText("Finish");
                toolbarTitle.setText("Thank you");

                Drawable orange = ContextCompat.getDrawable(context, R.drawable.ic_green_tick);
                orange = DrawableCompat.wrap(orange);
                DrawableCompat.setTint(orange, ContextCompat.getColor(context, R.color.colorPrimaryOrange));

                thisActivity.getSupportActionBar().setHomeAsUpIndicator(orange);
            }
             else if (response.getErrorCode() == ErrorCode.SUCCESSFUL_WITH_ERRORS.getCode()) {

                // Shows one snackbar per task response, matching Insufficient Funds exactly. The
                // title ends up with the text for the last response in the list.
                for (TaskResponse tR : response.getTaskResponses()) {
                    if (tR.getResponseMessage().equals("Insufficient Funds")) {
                        String insufficientFunds = thisActivity.getResources().getString(R.string.finalauth_insufficient_funds);
                        Snackbar clearCartSnackbar = Snackbar.make(toolbarTitle, insufficientFunds, Snackbar.LENGTH_LONG);
                        clearCartSnackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) clearCartSnackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        clearCartSnackbar.getView().setLayoutParams(params);
                        clearCartSnackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                        TextView mainTextView = (TextView) (clearCartSnackbar.getView()).findViewById(R.id.snackbar_text);
                        Typeface robotoReg = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                        mainTextView.setTypeface(robotoReg);

                        clearCartSnackbar.show();

                        toolbarTitle.setText("Insufficient funds");
                    } else {
                        String errorMsg = tR.getResponseMessage();
                        Snackbar errorSnackbar = Snackbar.make(toolbarTitle, errorMsg, Snackbar.LENGTH_LONG);
                        errorSnackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) errorSnackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        errorSnackbar.getView().setLayoutParams(params);
                        errorSnackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                        TextView errorTextView = (TextView) (errorSnackbar.getView()).findViewById(R.id.snackbar_text);
                        Typeface robotoReg = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                        errorTextView.setTypeface(robotoReg);

                        errorSnackbar.show();

                        toolbarTitle.setText("Error");
                    }

                    // The red cross and the Finish text apply however many task responses there
                    // were, even none.
                    Drawable red = ContextCompat.getDrawable(context, R.drawable.ic_red_x);

                    thisActivity.getSupportActionBar().setHomeAsUpIndicator(red);
                    submit.setText("Finish");
                }
            } else if (response.getErrorCode() == ErrorCode.INSUFFICIENT_FUNDS.getCode()) {
                // An outright insufficient-funds reply gets the red cross, a matching title and
                // the same top-pinned orange snackbar.
                Drawable red = ContextCompat.getDrawable(context, R.drawable.ic_red_x);

                thisActivity.getSupportActionBar().setHomeAsUpIndicator(red);
                submit.setText("Finish");
                toolbarTitle.setText("Insufficient funds");

                String insufficientFundsMsg = thisActivity.getResources().getString(R.string.finalauth_insufficient_funds);
                Snackbar insuffundsSnackbar = Snackbar.make(toolbarTitle, insufficientFundsMsg, Snackbar.LENGTH_LONG);
                insuffundsSnackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) insuffundsSnackbar.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10, 10, 10, 0);
                insuffundsSnackbar.getView().setLayoutParams(params);
                insuffundsSnackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                TextView errorTextView = (TextView) (insuffundsSnackbar.getView()).findViewById(R.id.snackbar_text);
                Typeface robotoReg = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                errorTextView.setTypeface(robotoReg);

                insuffundsSnackbar.show();
            }

            // Any other code changes no text, so the button stays Confirm on the confirm step and
            // another click sends the same lists again.
            loadingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the attachment whose image id matches, either straight from the downloads folder or
     * after a WorkManager job has downloaded the full image. The viewer is chosen by Android from
     * the detected MIME type.
     */
    public void view(String img) {

        System.out.println("View File Attachment " + img);
        Log.w(TAG, "Attachment size: " + attachments.size());
        // A null or empty id does nothing.
        if (!TextUtils.isEmpty(img)) {
            Iterator<AttachmentFile> iAF = attachments.iterator();
            AttachmentFile aF;

            // The loop does not stop at the first match, so every attachment with this id is
            // handled.
            while (iAF.hasNext()) {
                aF = iAF.next();
                if (aF.getImageId().equals(img)) {
                    Log.e(TAG, "This is the image we need to find in downloads:- " + aF.getDisplayName());

                    // Downloads live under the app's private files directory, and the folder is
                    // created on first use.
                    File downloadsFolder = new File(getFilesDir(), "downloads");
                    if (!downloadsFolder.exists()) {
                        downloadsFolder.mkdirs();
                    }

                    File newFile;

                    // The file is looked up by the attachment's display name, not by its id.
                    newFile = new File(downloadsFolder, aF.getDisplayName());
                    if (newFile.exists()) {
                        try {

                            Log.w(TAG, "Physical file exist: " + aF.getDisplayName());

                            // The authority has to match the FileProvider the app declares, or
                            // getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(thisActivity,
                                    "za.co.talderex.priviro.fileprovider",
                                    newFile);

                            // The MIME type is detected from the file on disk.
                            MimeTypeDetector mimeTypeDetector = new MimeTypeDetector();
                            String mimeType = mimeTypeDetector.detectMimeType(newFile.getAbsoluteFile());

                            if (uri != null && downloadsFolder.exists()) {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                // The viewing app gets read and write access to this one URI.
                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                viewIntent.setDataAndType(uri, mimeType);
                                PackageManager manager = getPackageManager();
                                // Android 13 and later use the ResolveInfoFlags overload with
                                // MATCH_DEFAULT_ONLY; older versions pass flags 0.
                                List<ResolveInfo> infos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                        manager.queryIntentActivities(viewIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY)) :
                                        manager.queryIntentActivities(viewIntent, 0);
                                // Starting only when some app handles the intent avoids the
                                // exception startActivity throws when none does.
                                if (infos.size() > 0) {
                                    startActivity(viewIntent);
                                } else {
                                    Toast.makeText(thisActivity, "No viewer available to view file...", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                System.out.println("Uri is null");
                            }

                        } catch (GetBytesException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        //Download with worker and affect the UI

                        Log.w(TAG, "Full image does not exist for viewing, downloading...");

                        // Asks for the full image, not only its info.
                        ImageId id = new ImageId();
                        id.setImageId(img);
                        id.setFullImage(true);
                        id.setInfoOnly(false);
                        Log.w(TAG, "Image adding " + img);
                        // The static images list is replaced, so the worker receives this one id
                        // as a one-element JSON array.
                        images = new ArrayList<>();
                        images.add(id);
                        Log.w(TAG, "After adding list size: " + images.size());
                        Data.Builder workData = new Data.Builder();

                        String imgData = GsonHelper.customGson.toJson(images);
                        Log.d(TAG, imgData);
                        workData.putString("attachments", imgData);
                        workData.putString("action", DOWNLOAD_FULL_IMAGE);

                        OneTimeWorkRequest.Builder workerStarter = new OneTimeWorkRequest
                                .Builder(DownloadAttachmentsWorker.class)
                                .setInputData(workData.build());

                        final OneTimeWorkRequest downloadRequest = workerStarter.build();

                        // The job runs under WorkManager, while the observer below is tied to the
                        // activity's lifecycle.
                        WorkManager.getInstance(thisActivity).enqueue(downloadRequest);

                        WorkManager.getInstance(thisActivity).getWorkInfoByIdLiveData(downloadRequest.getId()).observe(thisActivity, workInfo -> {
                            if (workInfo != null) {

                                // A finished state covers success, failure and cancellation, so
                                // the action check below decides whether a file is opened.
                                if (workInfo.getState().isFinished()) {
                                    Log.w(TAG, "Download completed in worker on 454...");
                                    Log.w(TAG, "Action: " +
                                            (Objects.isNull(workInfo.getOutputData().getString("action")) ? "NULL" : workInfo.getOutputData().getString("action")));
                                    if (IMAGES_DOWNLOADED.equalsIgnoreCase(workInfo.getOutputData().getString("action"))) {

                                        try {
                                            Gson gson = GsonHelper.customGson;
                                            Type listype = new TypeToken<ArrayList<Image>>(){}.getType();

                                            // The worker returns the downloaded files as a JSON
                                            // array of Image under files, and only the first one
                                            // is opened. An empty or missing array throws inside
                                            // the try and is only printed.
                                            List<Image> incomingFiles = gson.fromJson(workInfo.getOutputData().getString("files"), listype);

                                            Log.w(TAG, "Files: " + workInfo.getOutputData().getString("files"));

                                            File downloadsFolder2 = new File(getFilesDir(), "downloads");
                                            File fileToOpen;

                                            fileToOpen = new File(downloadsFolder2, incomingFiles.get(0).getFileName());

                                            Log.w(TAG, "FileToOpen " + incomingFiles.get(0).getFileName());
                                            Log.w(TAG, "Absolute path " + fileToOpen.getAbsoluteFile());
                                            Log.w(TAG, "FileToOpen exist? " + fileToOpen.exists());

                                            Uri uri = FileProvider.getUriForFile(thisActivity,
                                                    "za.co.talderex.priviro.fileprovider",
                                                    fileToOpen);

                                            MimeTypeDetector mimeTypeDetector = new MimeTypeDetector();
                                            String mimeType = mimeTypeDetector.detectMimeType(fileToOpen.getAbsoluteFile());

                                            // Here the file's own existence, not the folder's,
                                            // decides whether the intent is sent.
                                            if (uri != null && fileToOpen.exists()) {
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                viewIntent.setDataAndType(uri, mimeType);
                                                PackageManager manager = thisActivity.getPackageManager();
                                                List<ResolveInfo> infos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                                        manager.queryIntentActivities(viewIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY)) :
                                                        manager.queryIntentActivities(viewIntent, 0);

                                                if (infos.size() > 0) {
                                                    startActivity(viewIntent);
                                                } else {
                                                    Toast.makeText(thisActivity, "No viewer available to view file...", Toast.LENGTH_LONG).show();
                                                }

                                            } else {
                                                System.out.println("Uri is null");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

}
