/*
 * Shows the owners, mandated officials and authorisers of one business account, and lets the user
 * add, edit or delete owners. onCreate finds the account in the application's customer profile by
 * the "profileAccount" intent extra, fills the header and the help text, and wires list taps and
 * the add button to AddOwnerStaffFragment dialogs. onResume and pull-to-refresh start two
 * GetOfficials tasks, one for owners and one for authorisers, which POST to the service and
 * rebuild the list adapter. Results come back through addButtonClicked, which edits the shared
 * static owners list and sends the whole list with UpdateOfficials. Every UpdateOfficials result,
 * success or failure, starts a new pair of GetOfficials fetches so the screen shows the server's
 * state again.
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
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import za.co.talderex.priviro.types.TypeOfOwnerOfficialAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * addButtonClicked is this class's implementation of AddOwnerInterface (View.OnClickListener only
 * declares onClick), and it is the single entry point where add, edit and delete requests for
 * owners arrive as Intents.
 */
public class OwnersMandatesAuthorisersActivity extends AppCompatActivity implements View.OnClickListener, AddOwnerInterface {

    /**
     * Bundle key under which the dialog's layout resource id is passed to AddOwnerStaffFragment;
     * both the add path and the edit path set it to the same layout.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private String TAG = "OWNERSMANDATES";

    /**
     * Static, so every instance of this activity shares it; each onCreate replaces it. The inner
     * tasks' callbacks use it to start and stop the spinner.
     */
    private static SwipeRefreshLayout refreshLayout;
    private static RelativeLayout loadingMask;
    private ListView ownersList;
    private TextView toolbarTitle;
    private TextView loadingMessage;
    private static boolean authsLoaded;
    private static boolean ownersLoaded;
    private int colorTextTint, colorImgTint;
    private static boolean staffLoaded;
    private TileImageView entityImage;
    private TextView entityName;
    private TextView accountName;
    private TextView accountBalance;
    private Context context;
    private OwnersMandatesAuthorisersActivity thisActivity;
    private ImageView addButton;
    private SharedPreferences sharedPreferences;
    private BZApplication state;

    /**
     * Set in onCreate only when a profile account's id equals the intent's "profileAccount" extra;
     * otherwise it stays null.
     */
    private ProfileAccount thisAccount;
    private OwnerAuthoriserOfficialAdapter mainAdapter;
    /**
     * Static list shared by every instance of the activity and read by the click handlers and
     * addButtonClicked. A successful owner fetch replaces it, in the same order as mainData, so a
     * list row index is also an index into this list.
     */
    private static List<TypeOfOwnerRoleAndStatus> owners = new ArrayList<>();
    /**
     * Mode values passed to GetOfficials.execute and set inside UpdateOfficials; each one picks
     * the owners or the authorisers endpoint.
     */
    private final int MODE_OWNER = 0;
    private final int MODE_AUTHORISER = 1;
    private final int MODE_STAFF = 2;
    /**
     * Static; onCreate derives it from the account, and each successful owner fetch overwrites it
     * with the server's value.
     */
    private static BusinessType businessType;
    private List<TypeOfAccountStaffAndStatus> supportStaff = new ArrayList<>();
    /**
     * Authorisers from the last successful authoriser fetch; the delete path matches owners
     * against them by country code plus phone number.
     */
    private List<TypeOfAuthoriser> authorisers = new ArrayList<>();
    private Bundle fragmentData = null;
    /**
     * Rows given to the list adapter; only the owner branch of GetOfficials.onPostExecute fills
     * it.
     */
    private List<TypeOfOwnerOfficialAuthoriser> mainData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisActivity = OwnersMandatesAuthorisersActivity.this;
        context = OwnersMandatesAuthorisersActivity.this;

        // The theme must be chosen before setContentView so that the layout inflates with the
        // light or dark styles.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        state = ((BZApplication) getApplicationContext());

        // With no stored preference the default is "DARK"; any value other than exactly "LIGHT"
        // also gives the dark theme. The two tints kept here are applied to the toolbar's up arrow
        // and to the add icon.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            ContextCompat.getColor(this, R.color.colorToolbarIconsBrightLight);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            ContextCompat.getColor(this, R.color.colorPrimaryDarkText);
        } else {
            setTheme(R.style.AppTheme_Dark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsBrightDark);
            colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            ContextCompat.getColor(this, R.color.colorPrimaryDarkText);
        }

        setContentView(R.layout.layout_ownersofficialsauths);
        Toolbar toolbar = findViewById(R.id.owners_officials_authorisers_toolbar);
        loadingMask = findViewById(R.id.loadingPanel);
        addButton = findViewById(R.id.add_button);

        entityImage = findViewById(R.id.entity_logo);
        entityName = findViewById(R.id.entity_name);
        accountName = findViewById(R.id.account_name);
        accountBalance = findViewById(R.id.account_balance);
        loadingMessage = findViewById(R.id.progress_message);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        ownersList = findViewById(R.id.ownersAuths_list);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);

        // Finds the account whose id equals the intent's long extra (0 when the extra is absent).
        // The matching entry is wrapped in the app's ProfileAccount type with an empty byte array
        // and the logged-in user's id, and the loop stops at the first match.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : state.getCustomerProfile().getProfileAccounts()) {
            if (account.getAccountid().equals(getIntent().getLongExtra("profileAccount", 0))) {
                entityImage.setImageURL(thisActivity, account.getImage().getImageId(), false, true,null);
                entityName.setText(account.getCustomerName());
                thisAccount = new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        // Pull-to-refresh is enabled only while the list is scrolled to its top, so a downward
        // drag inside a scrolled list scrolls it instead of starting a refresh.
        ownersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshLayout.setEnabled(!canListViewScrollUp(ownersList));
            }
        });

        // A refresh clears the rows and fetches again, but only for a business customer whose
        // account type is CHECK; other accounts start no fetch from here.
        refreshLayout.setOnRefreshListener(() -> {
            mainData = new ArrayList<>();

            if (thisAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)) {
                if (thisAccount.getAccounttype() == AccountType.CHECK.ordinal()) {
                    Log.w(TAG, "AccountID: " + thisAccount.getAccountid() + " customerID: " + thisAccount.getCustomerid());
                    new GetOfficials(thisActivity).execute(MODE_OWNER);
                    new GetOfficials(thisActivity).execute(MODE_AUTHORISER);
                }
            }
        });

        // Reduces the account's business type to one of three cases. PTY_LTD and
        // CC_CLOSED_CORPORATION keep their value, and every other type, for example a trust-like
        // value, falls back to SOLE_OWNER. The add and edit dialogs receive this value.
        if (thisAccount.getBusinessType().equals(BusinessType.PTY_LTD)) {
            businessType = BusinessType.PTY_LTD;
        } else if (thisAccount.getBusinessType().equals(BusinessType.CC_CLOSED_CORPORATION)) {
            businessType = BusinessType.CC_CLOSED_CORPORATION;
        } else {
            businessType = BusinessType.SOLE_OWNER;
        }

        loadingMask.setVisibility(View.GONE);
        loadingMessage.setText("Loading...");
        ownersList.setVerticalScrollBarEnabled(false);

        toolbarTitle.setText(getResources().getString(R.string.ownersofficialsauths_title));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        Drawable addButtonImg = ContextCompat.getDrawable(this, R.drawable.ic_addowner);

        DrawableCompat.wrap(upArrow);
        DrawableCompat.wrap(addButtonImg);

        // Tints both icons with the theme colour read earlier, so they match the light or dark
        // toolbar.
        DrawableCompat.setTint(upArrow, colorImgTint);
        DrawableCompat.setTint(addButtonImg, colorImgTint);

        addButton.setImageDrawable(addButtonImg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Loads the logo a second time from the wrapped account, this time with its own face flag;
        // it is skipped when there is no image or the image id is empty.
        if ((thisAccount.getImage() != null) && (!thisAccount.getImage().getImageId().isEmpty())) {
            entityImage.setImageURL(thisActivity, thisAccount.getImage().getImageId(), thisAccount.getImage().isFace(), true, null);
        }

        entityName.setText(thisAccount.getCustomerName());

        accountName.setText(thisAccount.getName());
        entityName.setVisibility(View.VISIBLE);

        // In safe mode a snackbar is shown instead of the dialog. Otherwise the add dialog opens
        // with the layout, business type and account id. Unlike the edit path, this Bundle carries
        // no "owner" and no "position".
        addButton.setOnClickListener(v -> {
            if (((BZApplication) thisActivity.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                String safeMode = getResources().getString(R.string.safemode_blurp);
                Snackbar snackbar = Snackbar.make(entityName, safeMode, Snackbar.LENGTH_LONG);

                snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));

                // The cast expects the snackbar view to sit in a FrameLayout parent. Gravity TOP
                // with small margins moves the snackbar from the bottom edge to the top.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                TextView view = snackbar.getView().findViewById(R.id.snackbar_text);
                Typeface font = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                view.setTypeface(font);

                snackbar.show();
            } else {
                Bundle data = new Bundle();
                data.putInt(PARAM_CONTENT_VIEW, R.layout.layout_add_owner);
                data.putSerializable("businessType", businessType);
                data.putLong("profileAccount", thisAccount.getAccountid());

                AddOwnerStaffFragment.create(data).show(getSupportFragmentManager(), "addownersmandates_add_owner");
            }
        });

        // A user with dialling code 27 gets the en_ZA locale, so the balance is formatted in rand;
        // every other user gets the device's default locale and its currency.
        Locale locale = Locale.getDefault();
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }

        // Shows whole currency units only and rounds toward negative infinity, so a balance of
        // 1234.99 shows as 1234 with the locale's grouping and symbol, never as 1235.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);

        BigDecimal bal = thisAccount.getDisplayBalance();
        String balanceString = numberFormat.format(bal);
        accountBalance.setText(balanceString);

        // The help text is a small HTML page. Its inline CSS loads the Roboto font from the app's
        // assets and keeps the background transparent, so the WebView blends with the themed
        // screen.
        String html = "<html><head>" +
                "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: Roboto-Regular;" +
                "src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")" +
                "}" +
                "body {" +
                "font-family: Roboto-Regular;" +
                "font-size: 12px;" +
                "text-align: left; " +
                "color: #404040; " +
                "background-color: transparent;" +
                " opacity: 0.7;}" +
                "</style></head>" +
                "<body>";

        // The outer list holds three role descriptions. The authoriser items array is nested as an
        // inner list between the authoriser item and the owners item.
        html += "<ul style=\"list-style: symbols(symbolic '*');padding-left:10px;background-color:transparent;\">";

        StringBuilder builder = new StringBuilder(html);
        builder.append("<li>").append(getResources().getString(R.string.mandatedofficial_cando)).append("</li>");
        builder.append("<li>").append(getResources().getString(R.string.authoriser_cando)).append("</li>");
        builder.append("<ul>");
        for (String s : getResources().getStringArray(R.array.authoriser_items)) {
            builder.append("<li>").append(s).append("</li>");
        }
        builder.append("</ul>");
        builder.append("<li>").append(getResources().getString(R.string.owners_cando)).append("</li>");

        html = builder.toString();
        html += "</ul></body></html";

        WebView webView = findViewById(R.id.webview_instructions);
        // A transparent WebView background is needed as well as the CSS one, or the view's own
        // background would show behind the page.
        webView.setBackgroundColor(ContextCompat.getColor(thisActivity, android.R.color.transparent));
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        webView.postInvalidate();

        refreshLayout.setRefreshing(false);

        // The list's tag works as a tap guard. The first tap sets it to true and a delayed task
        // clears it after 1500 ms, so further taps in that window are ignored and cannot open a
        // second dialog.
        ownersList.setOnItemClickListener((adapterView, view, i, l) -> {
            if ((ownersList.getTag() == null) || !((boolean) ownersList.getTag())) {
                ownersList.setTag(true);
                // The cast works because mainData holds TypeOfOwnerOfficialAuthoriser objects, and
                // those same objects are stored in owners as TypeOfOwnerRoleAndStatus.
                TypeOfOwnerRoleAndStatus tempOwner = (TypeOfOwnerRoleAndStatus) adapterView.getAdapter().getItem(i);
                Bundle data = new Bundle();

                data.putInt(PARAM_CONTENT_VIEW, R.layout.layout_add_owner);
                data.putSerializable("businessType", businessType);
                data.putSerializable("owner", tempOwner);
                data.putLong("profileAccount", thisAccount.getAccountid());
                data.putInt("position", i);

                // Decides whether the dialog may offer deletion. A sole owner's mandated official
                // can never be deleted. An owner with the mandated-official role can be deleted
                // only if some other owner, with a different phone number or country code, is also
                // a mandated official. With officials A and B, tapping A finds B, so "delete" is
                // true; with A alone it is false. Owners without that role can always be deleted.
                if (businessType.equals(BusinessType.SOLE_OWNER) && tempOwner.getMandatedOffical()) {
                    data.putBoolean("delete", false);
                } else {
                    if (tempOwner.getRoles().contains(OwnerRoleType.A_MANDATED_OFFICIAL.getText())) {
                        boolean atLeastTwoMandatedOfficials = false;
                        for (TypeOfOwnerRoleAndStatus so : owners) {
                            if (Boolean.TRUE.equals(so.getMandatedOffical())
                                    && !(so.getPhoneNumber().equals(tempOwner.getPhoneNumber())
                                    && Objects.equals(so.getPhoneCountryCode(), tempOwner.getPhoneCountryCode()))) {
                                atLeastTwoMandatedOfficials = true;
                                break;
                            }
                        }

                        if (atLeastTwoMandatedOfficials) {
                            data.putBoolean("delete", true);
                        } else {
                            data.putBoolean("delete", false);
                        }

                    } else {
                        data.putBoolean("delete", true);
                    }
                }

                // Counts how many owners hold each role by splitting each comma-joined roles
                // string. For example, owners with roles "X,Y" and "X" give {X=2, Y=1}. Keys are
                // not trimmed, which matches the comma-only joining in addButtonClicked.
                Map<String, Integer> selectedRoles = new HashMap<>();
                for (TypeOfOwnerRoleAndStatus so : owners) {
                    for (String s : Arrays.asList(so.getRoles().split(","))) {
                        if (selectedRoles.containsKey(s)) {
                            selectedRoles.put(s, selectedRoles.get(s)+1);
                        } else {
                            selectedRoles.put(s, 1);
                        }
                    }
                }

                // In safe mode the Bundle built above is discarded and only the top snackbar is
                // shown, as on the add button.
                if (((BZApplication) thisActivity.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                    String safeMode = getResources().getString(R.string.safemode_blurp);
                    Snackbar snackbar = Snackbar.make(entityName, safeMode, Snackbar.LENGTH_LONG);

                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));

                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    Typeface font = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                    textView.setTypeface(font);

                    snackbar.show();
                } else {
                    data.putSerializable("selected_roles", (Serializable) selectedRoles);
                    data.putLong("profileAccount", thisAccount.getAccountid());

                    if (fragmentData == null || fragmentData != data) {
                        AddOwnerStaffFragment addOwnerStaffFragment = AddOwnerStaffFragment.create(data);
                        FragmentManager fm = thisActivity.getSupportFragmentManager();
                        addOwnerStaffFragment.setShowsDialog(true);
                        // showNow commits the dialog's fragment transaction at once instead of
                        // queuing it, so the dialog is already attached when this listener
                        // returns.
                        addOwnerStaffFragment.showNow(fm, "addownersmandates_edit_owner");
                    }
                }
            }

            // Posted on every tap, including ignored ones, so the guard clears 1500 ms after the
            // tap that opened the dialog.
            ownersList.postDelayed(() -> ownersList.setTag(null), 1500);
        });
    }

    /**
     * canScrollVertically(-1) is true while there is content above the visible rows, that is,
     * while the list is not at its top.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        return listView.canScrollVertically(-1);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; the toolbar's home arrow also goes through here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home; it is handled as a back press and
            // marked as consumed.
            case android.R.id.home: {
                Log.w("Startup", "Home selected");
                onBackPressed();
                return true;
            }
            default: {
                Log.w("STARTUP", "Item selected: " + item.getItemId());
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again on every return to this screen, for example after the
        // add or edit dialog, so both lists are fetched fresh each time. The two tasks are
        // independent, and each one rebuilds the adapter when it completes.
        refreshLayout.setRefreshing(true);
        mainData = new ArrayList<>();
        new GetOfficials(thisActivity).execute(MODE_OWNER);
        new GetOfficials(thisActivity).execute(MODE_AUTHORISER);
    }

    /**
     * One fetch for either owners or authorisers. The constructor builds the request with device
     * info, user id and account id and resolves the service base URL. The execute argument picks
     * the endpoint. onPostExecute treats its argument as the JSON text that startInBackground
     * builds, whether that is a real response or a synthetic error.
     */
    private class GetOfficials extends BackgroundTask {
        private String url;
        private GenericAccountRequest requestG;
        private OwnerQueryResponse response;
        private int mode;

        GetOfficials(Context C) {
            super(C);

            requestG = new GenericAccountRequest();
            response = new OwnerQueryResponse();

            requestG.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), C));
            requestG.setUserId(AccountsActivity.loggedInUser.getUserID());
            requestG.setAccountId(thisAccount.getAccountid());

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Matches the stored MAIN_URL (or its default resource) against known host fragments
            // to choose the matching service base URL. For example, a MAIN_URL containing
            // "api-qa." selects the QA resource, and a URL that matches none of the fragments is
            // used unchanged. "dev02." and "api-qa." are tested before "api.".
            url = pref.getString("MAIN_URL", C.getResources().getString(R.string.service_baseURL));
            if (url.contains("dev02.")) {
                url = C.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                url = C.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                url = C.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                url = C.getResources().getString(R.string.service_phoenix_intURL);
            }
        }

        @Override
        protected Object startInBackground(Object... objects) {
            // The mode comes from the first execute argument's text, so passing MODE_OWNER (0) or
            // MODE_AUTHORISER (1) works. Any other number leaves the URL without an endpoint path.
            mode = Integer.parseInt(objects[0].toString());

            if (mode == MODE_OWNER) {
                // The path is appended to the instance's url field, so each GetOfficials instance
                // must be executed only once; a second run would append the path twice.
                url += getResources().getString(R.string.url_phoenix_business_request_owners);
            } else if (mode == MODE_AUTHORISER) {
                url += getResources().getString(R.string.url_phoenix_business_request_authorisers);
            }

            Log.i(TAG, "Connecting to " + url);

            String dta = GsonHelper.customGson.toJson(requestG);
            Log.d(TAG, dta);

            StringBuilder builder = new StringBuilder();
            Log.d(TAG, "Data to submit: " + dta);
            try {
                URL connectURL = new URL(url);
                // The base URL must be https, because the connection is cast to
                // HttpsURLConnection.
                HttpsURLConnection urlConnection = (HttpsURLConnection) connectURL.openConnection();

                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");
                // Delegates to the platform's default hostname verifier and returns its result
                // unchanged; the only addition is a log line.
                urlConnection.setHostnameVerifier((s, sslSession) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(s, sslSession);
                    Log.w("HNV","HostNameVerifier! "+verified);
                    return verified;
                });
                urlConnection.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length is the UTF-8 byte count, not the character count; for example,
                // "é" counts as 2 bytes.
                byte[] postData = dta.getBytes(StandardCharsets.UTF_8);
                int postDataLength = postData.length;
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Connect and read each time out after 15 seconds. Expiry raises
                // SocketTimeoutException, which the first catch below turns into a TIMED_OUT
                // result.
                urlConnection.setConnectTimeout(15 * 1000);
                urlConnection.setReadTimeout(15 * 1000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                //Send request
                urlConnection.connect();
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();

                // Get the server response
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Read response
                    Reader reader;
                    // The body is unzipped only when the server labels it gzip; otherwise it is
                    // read as sent. The reader uses the platform default charset, which is UTF-8
                    // on Android.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                    } else {
                        reader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    int letter;
                    // Reads one char at a time until end of stream, collecting the whole JSON body
                    // into the builder.
                    while ((letter = reader.read()) != -1) {
                        builder.append((char) letter);
                    }

                    reader.close();
                } else {
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                        response = new OwnerQueryResponse();
                        response.setErrorCode(ErrorCode.BAD_GATEWAY);

                        String responseMessage = String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage());
                        response.setErrorCodeMessage(responseMessage);

                        builder = new StringBuilder(GsonHelper.customGson.toJson(response));
                    } else {
                        response = new OwnerQueryResponse();
                        response.setErrorCode(ErrorCode.NETWORK_ERROR);

                        String responseMessage = String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage());
                        response.setErrorCodeMessage(responseMessage);

                        builder = new StringBuilder(GsonHelper.customGson.toJson(response));
                    }
                }

                urlConnection.disconnect();
            } catch (SocketTimeoutException ste) {
                response = new OwnerQueryResponse();
                response.setErrorCode(ErrorCode.TIMED_OUT);

                String responseMessage = String.format("[%s] %s", 680, ste.getLocalizedMessage());
                response.setErrorCodeMessage(responseMessage);

                builder = new StringBuilder(GsonHelper.customGson.toJson(response));
            } catch (IOException e) {
                response = new OwnerQueryResponse();
                response.setErrorCode(ErrorCode.IO_ERROR);

                String responseMessage = String.format("[%s] %s", 685, e.getLocalizedMessage());
                response.setErrorCodeMessage(responseMessage);

                builder = new StringBuilder(GsonHelper.customGson.toJson(response));
            }

            return builder;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Whether it is a real response or a synthetic error, the text is JSON, because
            // startInBackground always fills the builder.
            String jsonResponse = o.toString();

            Log.d("GetOfficials", jsonResponse);

            // In authoriser mode, a synthetic error built as an OwnerQueryResponse is read back as
            // an AuthoriserQueryResponse; only the error code and message fields are used in that
            // case.
            if (mode == MODE_OWNER) {
                OwnerQueryResponse response = GsonHelper.customGson.fromJson(jsonResponse, OwnerQueryResponse.class);

                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    // The server's business type replaces the one derived in onCreate and is
                    // written back to the account, so later add and edit dialogs receive it.
                    businessType = response.getBusinessType();
                    thisAccount.setBusinessType(businessType);

                    List<OwnerRoleAndStatus> roleAndStatuses = response.getOwners();
                    List<OwnerRoleAndStatus> sortedroleAndStatuses = new ArrayList<>();
                    // Sorts by origin compared as integers, then moves entries whose roles contain
                    // "Mandated Official" to the front. Collections.sort is stable and both passes
                    // keep their order, so origins 3(official), 1, 2(official) become 1, 2, 3 and
                    // finally 2, 3, 1.
                    Collections.sort(roleAndStatuses, (oRS1, oRS2) -> Integer.valueOf(oRS1.getOrigin()).compareTo(Integer.valueOf(oRS2.getOrigin())));

                    for (int i = 0; i < roleAndStatuses.size(); i++) {
                        if (roleAndStatuses.get(i).getRoles().contains("Mandated Official")) {
                            sortedroleAndStatuses.add(roleAndStatuses.get(i));
                        }
                    }
                    for (OwnerRoleAndStatus oRS : roleAndStatuses) {
                        // The second pass appends every entry not already taken, so the result
                        // holds the same entries with mandated officials first.
                        if (!sortedroleAndStatuses.contains(oRS)) {
                            sortedroleAndStatuses.add(oRS);
                        }
                    }

                    roleAndStatuses = new ArrayList<>(sortedroleAndStatuses);
                    // Both lists are rebuilt from the same objects in the same order. That keeps a
                    // tapped row's index valid as an index into owners for the edit and delete
                    // paths.
                    owners = new ArrayList<>();
                    mainData = new ArrayList<>();
                    for (OwnerRoleAndStatus oRS : roleAndStatuses) {
                        // Copies each server record field by field into the app's row type. Ids,
                        // origin and user ids are kept, so a later update can refer back to
                        // existing records.
                        TypeOfOwnerOfficialAuthoriser tempOwner = new TypeOfOwnerOfficialAuthoriser();
                        tempOwner.setBusinessType(businessType);
                        tempOwner.setMandatedOffical(oRS.getMandatedOffical());
                        tempOwner.setRoles(oRS.getRoles());
                        tempOwner.setPreferredName(oRS.getPreferredName());
                        tempOwner.setName(oRS.getName());
                        tempOwner.setSurname(oRS.getSurname());
                        tempOwner.setPhoneCountryCode(oRS.getPhoneCountryCode());
                        tempOwner.setPhoneNumber(oRS.getPhoneNumber());
                        tempOwner.setCustomerId(oRS.getCustomerId());
                        tempOwner.setId(oRS.getId());
                        tempOwner.setImage(oRS.getImage());
                        tempOwner.setOrigin(oRS.getOrigin());
                        tempOwner.setStatus(oRS.getStatus());
                        tempOwner.setUserCustomerId(oRS.getUserCustomerId());
                        tempOwner.setUserId(oRS.getUserId());
                        tempOwner.setFudiciary(oRS.isFudiciary());
                        tempOwner.setNationality(oRS.getNationality());
                        tempOwner.setFudiciaryType(oRS.getFudiciaryType());
                        tempOwner.setValidIDNumber(oRS.isValidIDNumber());
                        tempOwner.setIdOrPassportNumber(oRS.getIdOrPassportNumber());
                        tempOwner.setForeigner(oRS.isForeigner());
                        tempOwner.setDateOfBirth(oRS.getDateOfBirth());

                        owners.add(tempOwner);
                        mainData.add(tempOwner);
                    }
                } else {
                    // Failures are shown in a cancellable dialog with "[code] message". The list
                    // is still rebuilt below from whatever mainData holds.
                    AlertDialog.Builder errorMessage = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);

                    errorMessage.setCancelable(true)
                            .setMessage(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()))
                            .setTitle("Error!")
                            .setIcon(R.drawable.ic_exclamation_amber)
                            .setNeutralButton("OK", ((dialog, which) -> dialog.dismiss()));

                    AlertDialog alert = errorMessage.create();
                    alert.show();
                }
            } else {
                AuthoriserQueryResponse response = GsonHelper.customGson.fromJson(jsonResponse, AuthoriserQueryResponse.class);

                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    List<Authoriser> authoriserList = response.getAuthorisers();
                    authorisers = new ArrayList<>();
                    // The authoriser branch replaces the authorisers list but leaves mainData
                    // alone, so the rows shown still come from the latest owner fetch.
                    Map<Object, String> map = new TreeMap<>();
                    for (Authoriser aL : authoriserList) {
                        TypeOfAuthoriser tempAuth = new TypeOfAuthoriser();
                        tempAuth.setId(aL.getId());
                        tempAuth.setOrigin(aL.getOrigin());
                        tempAuth.setStatus(aL.getStatus());
                        tempAuth.setCustomerId(aL.getCustomerId());
                        tempAuth.setSelected(false);
                        tempAuth.setName(aL.getName());
                        tempAuth.setAuthAmount(aL.getAuthAmount());
                        tempAuth.setPhoneCountryCode(aL.getPhoneCountryCode());
                        tempAuth.setPhoneNumber(aL.getPhoneNumber());
                        tempAuth.setImage(aL.getImage());
                        tempAuth.setParameters(aL.getParameters());
                        Log.e("PARAMETER", "Authoriser parameter: " + aL.getParameters());
                        // The position is the text after the first ':' in parameters; for example,
                        // "rank:2" gives "2". With no ':', indexOf returns -1 and the whole string
                        // is kept.
                        tempAuth.setPosition(aL.getParameters().substring(aL.getParameters().indexOf(":") + 1));

                        tempAuth.setBusinessType(businessType);
                        authorisers.add(tempAuth);

                        map.put(tempAuth.getAuthAmount(), "");
                    }
                } else {
                    AlertDialog.Builder errorMessage = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);

                    errorMessage.setCancelable(true)
                            .setMessage(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()))
                            .setTitle("Error!")
                            .setIcon(R.drawable.ic_exclamation_amber)
                            .setNeutralButton("OK", ((dialog, which) -> dialog.dismiss()));

                    AlertDialog alert = errorMessage.create();
                    alert.show();
                }
            }

            // Runs after either fetch completes, so the adapter is rebuilt twice per refresh. The
            // spinner stops as soon as the first of the pair finishes.
            ownersList = findViewById(R.id.ownersAuths_list);
            mainAdapter = new OwnerAuthoriserOfficialAdapter(thisActivity, R.layout.layout_ownersofficialsauthorisers_item, mainData);
            ownersList.setAdapter(mainAdapter);

            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Handles one of three Intent actions, compared ignoring case: add, edit or delete an owner.
     * Each one changes the shared owners list and sends the whole list to the service. Only add
     * and edit send right away; delete sends only after the user confirms.
     */
    @Override
    @SuppressWarnings({"unused", "unchecked"})
    public void addButtonClicked(Intent data) {
        fragmentData = null;
        Log.d(TAG, "Data action: " + data.getAction());

        if (data.getAction().equalsIgnoreCase("addownersmandates_add_owner")) {
            Log.e(TAG, "Adding owner");
            // A new owner starts with id 0 and status "Invited", and it is tied to the account's
            // customer id rather than to any id from the dialog.
            TypeOfOwnerRoleAndStatus newOwner = new TypeOfOwnerRoleAndStatus();
            newOwner.setId(BigInteger.valueOf(0));
            newOwner.setPreferredName(data.getStringExtra("owner_preferred_name"));
            newOwner.setName(data.getStringExtra("owner_name"));
            newOwner.setSurname(data.getStringExtra("owner_surname"));
            newOwner.setPhoneNumber(data.getStringExtra("owner_phone"));
            newOwner.setPhoneCountryCode(data.getStringExtra("owner_idd"));
            newOwner.setCustomerId(BigInteger.valueOf(thisAccount.getCustomerid()));
            newOwner.setStatus("Invited");
            newOwner.setFudiciaryType(data.getStringExtra("fudiciary"));
            newOwner.setFudiciary(data.getBooleanExtra("isAFudiciary", false));
            newOwner.setNationality(data.getStringExtra("nationality"));
            newOwner.setValidIDNumber(data.getBooleanExtra("validID", false));
            newOwner.setIdOrPassportNumber(data.getStringExtra("idOrPassportNo"));

            // The date is parsed with the date_format resource in the default locale; if the text
            // does not parse, the date stays unset and only a stack trace is printed.
            if (data.hasExtra("dateOfBirth")) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault());
                    newOwner.setDateOfBirth(sdf.parse(data.getStringExtra("dateOfBirth")));
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }

            newOwner.setForeigner(data.getBooleanExtra("foreigner", false));

            Log.e(TAG, "Owner       : " + data.getStringExtra("owner_preferred_name"));
            Log.e(TAG, "Name        : " + data.getStringExtra("owner_name"));
            Log.e(TAG, "Surname     : " + data.getStringExtra("owner_surname"));
            Log.e(TAG, "Phone       : " + data.getStringExtra("owner_phone"));
            Log.e(TAG, "Ph idd      : " + data.getStringExtra("owner_idd"));
            Log.e(TAG, "foreigner   : " + data.getBooleanExtra("foreigner", false));
            Log.e(TAG, "fudiciary   : " + data.getBooleanExtra("isAFudiciary", false));
            Log.e(TAG, "ID          : " + data.getStringExtra("idOrPassportNo"));
            Log.e(TAG, "Nationality : " + data.getStringExtra("nationality"));

            // Joins the selected roles with commas and sets the mandated-official flag when any
            // role maps to A_MANDATED_OFFICIAL. For example, roles [X, Mandated] give "X,Mandated"
            // with the flag true.
            List<TypeOfOwnerRole> roles = (List<TypeOfOwnerRole>) data.getSerializableExtra("roles");
            StringBuilder sbRoles = new StringBuilder();
            newOwner.setMandatedOffical(false);
            for (TypeOfOwnerRole r : roles) {
                if (sbRoles.length() > 0) {
                    sbRoles.append(",");
                }

                sbRoles.append(r.getText());
                if (OwnerRoleType.getOwnerRoleTypeFromString(r.getText()) == OwnerRoleType.A_MANDATED_OFFICIAL) {
                    newOwner.setMandatedOffical(true);
                }
            }

            newOwner.setRoles(sbRoles.toString());

            // Check if owner does not already exist
            String which = "phone number";
            boolean ownerMatches = false;
            for (TypeOfOwnerRoleAndStatus s : owners) {
                Log.w(TAG, "O: " + s.getPreferredName() + ": " + s.getCustomerId() + ": " + s.isForeigner());
                Log.w(TAG, "Owner: " + newOwner.getPreferredName() + ": " + newOwner.getCustomerId() + ": " + newOwner.isForeigner());
                if (s.isForeigner() && s.getPreferredName().equals(newOwner.getPreferredName())
                            && s.getDateOfBirth() != null && newOwner.getDateOfBirth() != null
                            && (s.getDateOfBirth().compareTo(newOwner.getDateOfBirth()) == 0)){
                    ownerMatches = true;
                    which = "name";
                } else if (s.isFudiciary() && s.getPreferredName().equals(newOwner.getPreferredName())
                            && (s.getIdOrPassportNumber().equals(newOwner.getIdOrPassportNumber()))){
                    ownerMatches = true;
                    which = "name";
                } else if (!s.isForeigner() && !s.isFudiciary()
                            && s.getPhoneNumber().equals(newOwner.getPhoneNumber())
                            && s.getPhoneCountryCode().equals(newOwner.getPhoneCountryCode())){
                    ownerMatches = true;
                    break;
                }
            }

            // A duplicate only shows a non-cancellable notice; nothing is added and no request is
            // sent.
            if (ownerMatches) {
                AlertDialog.Builder alertMsg;
                alertMsg = new AlertDialog.Builder(thisActivity, R.style.ZeroAlertDialogStyleNew);
                alertMsg.setCancelable(false).setIcon(R.drawable.ic_exclamation_amber);

                if (which.equals("phone number")) {
                    alertMsg.setMessage(String.format("Official %s with number %s already exist.", newOwner.getPreferredName(), data.getStringExtra("owner_phone")));
                } else {
                    alertMsg.setMessage(String.format("Official %s already exist.", newOwner.getPreferredName()));
                }

                alertMsg.setTitle("Existing official")
                        .setNegativeButton("OK", (dialog1, which1) -> {
                            dialog1.dismiss();
                        });

                AlertDialog alert = alertMsg.create();
                alert.show();
            } else {
                // The new owner is appended locally before the server confirms it, and the full
                // owner list is sent, not just the new entry. The fetch that follows the update
                // replaces this local list.
                OwnerUpdateRequest updateRequest = new OwnerUpdateRequest();
                owners.add(newOwner);

                updateRequest.setOwners(new ArrayList<>());

                for (TypeOfOwnerRoleAndStatus o : owners) {
                    if (o.getId() == null) {
                        o.setId(BigInteger.valueOf(0));
                    }

                    updateRequest.getOwners().add(o);
                }

                new UpdateOfficials(thisActivity).execute(updateRequest);
            }
        } else if (data.getAction().equalsIgnoreCase("addownersmandates_edit_owner")) {
            // The position is the tapped row's index. It is also valid for owners because the
            // owner fetch builds owners and mainData in the same order. A missing extra gives -1,
            // which is only logged.
            final int position = data.getIntExtra("position", -1);

            if (position > -1) {
                TypeOfOwnerRoleAndStatus updateOwner = owners.get(position);
                updateOwner.setPreferredName(data.getStringExtra("owner_preferred_name"));
                updateOwner.setName(data.getStringExtra("owner_name"));
                updateOwner.setSurname(data.getStringExtra("owner_surname"));
                updateOwner.setPhoneNumber(data.getStringExtra("owner_phone"));
                updateOwner.setPhoneCountryCode(data.getStringExtra("owner_idd"));
                updateOwner.setStatus("Invited");
                updateOwner.setCustomerId(BigInteger.valueOf(thisAccount.getCustomerid()));
                updateOwner.setFudiciaryType(data.getStringExtra("fudiciary"));
                updateOwner.setFudiciary(data.getBooleanExtra("isAFudiciary", false));
                updateOwner.setNationality(data.getStringExtra("nationality"));
                updateOwner.setValidIDNumber(data.getBooleanExtra("validID", false));
                updateOwner.setIdOrPassportNumber(data.getStringExtra("idOrPassportNo"));

                if (data.hasExtra("dateOfBirth")) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault());
                        updateOwner.setDateOfBirth(sdf.parse(data.getStringExtra("dateOfBirth")));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                }

                updateOwner.setForeigner(data.getBooleanExtra("foreigner", false));

                Log.e(TAG, "Owner   : " + data.getStringExtra("owner_preferred_name"));
                Log.e(TAG, "Name    : " + data.getStringExtra("owner_name"));
                Log.e(TAG, "Surname : " + data.getStringExtra("owner_surname"));
                Log.e(TAG, "Phone   : " + data.getStringExtra("owner_phone"));
                Log.e(TAG, "Ph idd  : " + data.getStringExtra("owner_idd"));
                Log.e(TAG, "foreigner: " + data.getBooleanExtra("foreigner", false));
                Log.e(TAG, "fudiciary: " + data.getBooleanExtra("isAFudiciary", false));
                Log.e(TAG, "ID : " + data.getStringExtra("idOrPassportNo"));

                List<TypeOfOwnerRole> roles = (List<TypeOfOwnerRole>) data.getSerializableExtra("roles");
                StringBuilder sbRoles = new StringBuilder();
                updateOwner.setMandatedOffical(false);
                for (TypeOfOwnerRole r : roles) {
                    if (sbRoles.length() > 0) {
                        sbRoles.append(",");
                    }

                    sbRoles.append(r.getText());
                    if (OwnerRoleType.getOwnerRoleTypeFromString(r.getText())  == OwnerRoleType.A_MANDATED_OFFICIAL) {
                        updateOwner.setMandatedOffical(true);
                    }
                }

                updateOwner.setRoles(sbRoles.toString());

                // Each edit resets the owner's image to the "defaultPerson" image with the face
                // flag false.
                Image image = new Image();
                image.setImageId("defaultPerson");
                image.setFace(false);
                updateOwner.setImage(image);

                // The edited owner is moved to the end of the list before sending. The next owner
                // fetch sorts it again, mandated officials first.
                owners.remove(position);
                owners.add(updateOwner);

                OwnerUpdateRequest updateRequest = new OwnerUpdateRequest();

                updateRequest.setOwners(new ArrayList<>());

                for (TypeOfOwnerRoleAndStatus o : owners) {
                    if (o.getId() == null) {
                        o.setId(BigInteger.valueOf(0));
                    }

                    updateRequest.getOwners().add(o);
                }

                new UpdateOfficials(thisActivity).execute(updateRequest);
            } else {
                Log.e(TAG, "POSITION IS WRONG!!!!");
            }
        } else if (data.getAction().equalsIgnoreCase("addownersmandates_delete_owner")) {
            final int position = data.getIntExtra("position", -1);
            // The delete dialog begins with the plain owner message. If the owner is also an
            // authoriser, matched by country code plus phone number, the message is replaced by
            // one that also shows that authoriser's amount.
            TypeOfOwnerRoleAndStatus deletedAuth = owners.get(position);
            if (deletedAuth != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);

                builder.setTitle(getResources().getString(R.string.delete_owners_mandates_owner_popup_title))
                        .setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_owner_popup_message), deletedAuth.getName()));

                for (TypeOfAuthoriser o : authorisers) {
                    if (o.getPhoneCountryCode().equals(deletedAuth.getPhoneCountryCode()) && o.getPhoneNumber().equals(deletedAuth.getPhoneNumber())) {
                        // An owner with country code "27" gets the en_ZA currency format; every
                        // other owner gets the device locale's currency.
                        Locale locale = Locale.getDefault();
                        if (deletedAuth.getPhoneCountryCode().equals("27")) {
                            locale = new Locale("en", "ZA");
                        }

                        // Two decimals, rounded toward negative infinity. Every comma in the
                        // result is then replaced with a dot, so a locale that writes 12,50 shows
                        // 12.50, and grouping commas become dots as well.
                        NumberFormat cf = NumberFormat.getCurrencyInstance(locale);
                        cf.setMaximumFractionDigits(2);
                        cf.setMinimumFractionDigits(2);
                        cf.setRoundingMode(RoundingMode.FLOOR);

                        Log.e(TAG, "Authoriser position? " + o.getPosition());
                        builder.setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_ownerandauthoriser_authoriser_popup_message), deletedAuth.getName(), deletedAuth.getName(), cf.format(o.getAuthAmount()).replaceAll(",", ".")));

                        break;
                    }
                }

                // Nothing is removed until the user confirms. Cancel only closes the dialog and
                // leaves owners and authorisers unchanged.
                builder.setIcon(R.drawable.ic_question_amber)
                        .setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text),
                                (dialog1, which) -> {
                                    // Removes the owner and the first authoriser with the same
                                    // country code and phone number, then sends both lists in two
                                    // separate requests. Each request's success or failure
                                    // triggers its own pair of fetches.
                                    owners.remove(deletedAuth);

                                    for (TypeOfAuthoriser o : authorisers) {
                                        if (o.getPhoneCountryCode().equals(deletedAuth.getPhoneCountryCode()) && o.getPhoneNumber().equals(deletedAuth.getPhoneNumber())) {
                                            // The break straight after the removal ends the loop,
                                            // so the iterator is never advanced after the list
                                            // changes, which would throw
                                            // ConcurrentModificationException.
                                            authorisers.remove(o);
                                            break;
                                        }
                                    }

                                    OwnerUpdateRequest ownerUpdateRequest = new OwnerUpdateRequest();
                                    AuthoriserUpdateRequest authoriserUpdateRequest = new AuthoriserUpdateRequest();

                                    ownerUpdateRequest.setOwners(new ArrayList<>());
                                    // Each remaining owner is copied into a plain
                                    // OwnerRoleAndStatus with the account's customer id; the
                                    // remaining fields are the owner's own.
                                    for (TypeOfOwnerRoleAndStatus o : owners) {
                                        OwnerRoleAndStatus o2 = new OwnerRoleAndStatus();
                                        o2.setCustomerId(BigInteger.valueOf(thisAccount.getCustomerid()));
                                        o2.setImage(o.getImage());
                                        o2.setId(o.getId());
                                        o2.setUserId(o.getUserId());
                                        o2.setPreferredName(o.getPreferredName());
                                        o2.setName(o.getName());
                                        o2.setSurname(o.getSurname());
                                        o2.setOrigin(o.getOrigin());
                                        o2.setPhoneCountryCode(o.getPhoneCountryCode());
                                        o2.setPhoneNumber(o.getPhoneNumber());
                                        o2.setRoles(o.getRoles());
                                        o2.setMandatedOffical(o.getMandatedOffical());
                                        o2.setUserCustomerId(o.getUserCustomerId());
                                        o2.setNationality(o.getNationality());
                                        o2.setFudiciary(o.isFudiciary());
                                        o2.setForeigner(o.isForeigner());
                                        o2.setFudiciaryType(o.getFudiciaryType());
                                        o2.setStatus(o.getStatus());

                                        Log.e(TAG, o.getName() + ", " + o.getRoles());

                                        ownerUpdateRequest.getOwners().add(o2);
                                    }

                                    authoriserUpdateRequest.setAuthorisers(new ArrayList<>());
                                    // The authorisers are added as they are, which compiles only
                                    // because TypeOfAuthoriser is a kind of Authoriser.
                                    authoriserUpdateRequest.getAuthorisers().addAll(authorisers);

                                    for (Authoriser A : authoriserUpdateRequest.getAuthorisers()) {
                                        Log.e(TAG, A.getName() + ", " + A.getAuthAmount());
                                    }
                                    refreshLayout.setRefreshing(true);
                                    new UpdateOfficials(thisActivity).execute(ownerUpdateRequest);
                                    new UpdateOfficials(thisActivity).execute(authoriserUpdateRequest);

                                    dialog1.dismiss();
                                }
                        ).
                        setNegativeButton("Cancel",
                                (dialog1, which) -> {
                                    dialog1.dismiss();
                                }
                        ).create().show();
            }
        }
    }

    /**
     * Sends one OwnerUpdateRequest or AuthoriserUpdateRequest, chosen by the runtime class of the
     * first execute argument. It fills in device info, account and user, POSTs the JSON, and
     * reacts to the StandardResponse by refetching both lists.
     */
    private class UpdateOfficials extends BackgroundTask {
        private GenericAccountRequest request;
        private int mode;

        GZIPOutputStream gzipOS = null;
        /**
         * The request body is gathered in this per-instance buffer, so each UpdateOfficials
         * instance must be executed only once or the bodies would pile up.
         */
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        private DeviceInfo deviceInfo;
        private Context context;

        UpdateOfficials(Context c) {
            super(c);
            context = c;
        }

        @Override
        protected Object startInBackground(Object... objects) {
            // setFollowRedirects is a static setting, so it turns on redirect following for every
            // HttpURLConnection in the process, not only this one.
            HttpURLConnection.setFollowRedirects(true);

            StringBuilder jsonResponse = new StringBuilder();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            Log.e(TAG, objects[0].getClass().getCanonicalName());

            // Same base-URL selection as in GetOfficials: the stored MAIN_URL is mapped by host
            // fragment, and an unmatched URL is used as is.
            String url = pref.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
            if (url.contains("dev02.")) {
                url = context.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                url = context.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                url = context.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                url = context.getResources().getString(R.string.service_phoenix_intURL);
            }

            Log.e(TAG, objects[0].getClass().getCanonicalName());
            // The check is on the exact class name, so only these two request classes select an
            // endpoint. The argument must be one of them, because the request is used
            // unconditionally below.
            if (objects[0].getClass().getCanonicalName().equals("za.co.torbeto.phoenix.common.global.business.dto.OwnerUpdateRequest")) {
                url += getResources().getString(R.string.url_phoenix_business_update_owners);
                request = (OwnerUpdateRequest) objects[0];
                mode = MODE_OWNER;
            } else if (objects[0].getClass().getCanonicalName().equals("za.co.torbeto.phoenix.common.global.business.dto.AuthoriserUpdateRequest")) {
                url += getResources().getString(R.string.url_phoenix_business_update_authorisers);
                request = (AuthoriserUpdateRequest) objects[0];
                mode = MODE_AUTHORISER;
            }

            Log.w(TAG, "Connecting to: " + url);

            Gson gson = GsonHelper.customGson;
            deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity);
            // Device info, account id and user id are always set here, replacing any values the
            // caller put in the request.
            request.setDeviceInfo(deviceInfo);
            request.setAccountId(thisAccount.getAccountid());
            request.setUserId(AccountsActivity.loggedInUser.getUserID());

            String dta = gson.toJson(request);

            System.out.println();
            System.out.println(dta);

            try {
                if (dta.length() > 0) {
                    // The JSON is trimmed and buffered first, so Content-Length is the exact UTF-8
                    // byte count that is later written.
                    byte[] input = dta.trim().getBytes(StandardCharsets.UTF_8);
                    byteArrayOS.write(input);
                    int postDataLength = byteArrayOS.toByteArray().length;

                    URL connectURL = new URL(url);
                    // A plain HttpURLConnection works for both http and https base URLs.
                    HttpURLConnection urlConnection = (HttpURLConnection) connectURL.openConnection();
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                    urlConnection.setRequestProperty("Content-Language", "en-US");

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                    urlConnection.setConnectTimeout(15 * 1000);
                    urlConnection.setReadTimeout(15 * 1000);
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    //Send request
                    urlConnection.connect();

                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(byteArrayOS.toByteArray());
                    wr.flush();
                    wr.close();

                    // Get the server response
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Reader reader;

                        if ("gzip".equals(urlConnection.getContentEncoding())) {
                            reader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                            System.out.println("Reading gzip data.....");
                        } else {
                            System.out.println("Reading not zipped data...");
                            reader = new InputStreamReader(urlConnection.getInputStream());
                        }

                        int letter;
                        while ((letter = reader.read()) != -1) {
                            jsonResponse.append((char) letter);
                        }

                        reader.close();
                    } else {
                        StandardResponse resp = new StandardResponse();
                        resp.setErrorCode(ErrorCode.NETWORK_ERROR);

                        String responseMessage = String.format("[%s] %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage());
                        resp.setErrorCodeMessage(responseMessage);

                        jsonResponse.append(gson.toJson(resp));
                    }
                }
            } catch (Exception e) {
                StandardResponse resp = new StandardResponse();
                resp.setErrorCode(ErrorCode.IO_ERROR);

                String responseMessage = String.format("[%s] %s", 873, e.getLocalizedMessage());
                resp.setErrorCodeMessage(responseMessage);

                jsonResponse.append(gson.toJson(resp));
            } finally {
                if (gzipOS != null) {
                    try {
                        gzipOS.close();
                    } catch (Exception ignore) {
                    }
                }
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.e("OWNERS", o.toString());
            // Both update endpoints are parsed as StandardResponse, since only the error code and
            // message are needed here.
            StandardResponse response = GsonHelper.customGson.fromJson(o.toString(), StandardResponse.class);

            // On a failed update the error is shown and both lists are refetched from the server.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Log.w(TAG, "Update success!");

                // After a successful update, both lists are fetched again so the screen shows the
                // server's version, including ids the server assigned.
                refreshLayout.setRefreshing(true);
                new GetOfficials(thisActivity).execute(MODE_OWNER);
                new GetOfficials(thisActivity).execute(MODE_AUTHORISER);
            } else {
                AlertDialog.Builder errorMessage = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);

                errorMessage.setCancelable(true)
                        .setMessage(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()))
                        .setTitle("Error!")
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setNeutralButton("OK", ((dialog, which) -> dialog.dismiss()));

                AlertDialog alert = errorMessage.create();
                alert.show();

                // Refetching after a failure also overwrites the owners list changed locally
                // before the request, so the screen goes back to what the server holds.
                refreshLayout.setRefreshing(true);
                new GetOfficials(thisActivity).execute(MODE_OWNER);
                new GetOfficials(thisActivity).execute(MODE_AUTHORISER);
            }
        }
    }
}
