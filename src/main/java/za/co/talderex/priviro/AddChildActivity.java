/*
 * Runs a flow that adds a child under the current profile account in two pages: a form page that
 * checks the child's details, and a confirm page that submits them and then shows the result in a
 * web view. onCreate shares one AddChildRequest with the page fragments through
 * SharedAddChildViewModel. onClick moves the flow on according to currentPage and the submit
 * button's label. SubmitAddChild posts the request as JSON over HTTPS and turns failures into an
 * error response, so onPostExecute always has JSON to parse. Static fields let the static fragment
 * helpers and the task reach the most recently created instance.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedAddChildViewModel;
import za.co.torbeto.phoenix.common.external.pojo.registration.AddChildRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.AddChildResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Acts as the submit button's click listener, so a single onClick handles validating, submitting
 * and finishing.
 */
public class AddChildActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Log tag for this screen; the ID check also logs under its own "IDCHECK" tag.
     */
    private String TAG = "INVITE_CHILD";
    private Context context = this;
    /**
     * Loading overlay, kept static with thisActivity and submitButton so code outside an instance
     * can reach it; each onCreate overwrites all three.
     */
    private static RelativeLayout mask;
    /**
     * Set in onCreate and used by loadFragment and backToFragment, so those static helpers always
     * act on the last activity created.
     */
    private static AddChildActivity thisActivity;
    private static Button submitButton;
    private Bundle pageData;
    private TextView wagnbietjieTextView;
    private ProgressBar progressBar;
    /**
     * Holds page0 or page1, which are layout ids used as page markers; onClick and onBackPressed
     * branch on it.
     */
    private int currentPage;
    private SharedPreferences sharedPreferences;
    /**
     * The request the fragments fill in; the view model observer replaces it, so onClick and the
     * submit step read the latest values.
     */
    private AddChildRequest request;
    private SharedAddChildViewModel model;
    private ImageView one_top;
    private ImageView zero_top;
    private ImageView[] topIndicators;
    private AddChildFragment mAddChildFragment;
    private AddChildConfirmFragment mAddChildConfirmFragment;
    private LinearLayout pageIndicators;
    private TextView toolbarTitle;

    /**
     * Bundle key under which the page's layout id is passed to each fragment's newInstance.
     */
    private final String PARAM_CONTENT_VIEW ="content_view";
    private int page0 = R.layout.fragment_add_child;
    private int page1 = R.layout.fragment_add_child_confirm;
    /**
     * The profile account the child is added under, found in onCreate from the intent's
     * "currentProfile" id.
     */
    private ProfileAccount fromAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The request is registered with the view model before any fragment is loaded, so
        // fragments that look it up find this instance.
        super.onCreate(savedInstanceState);
        thisActivity = this;
        context = this;
        request = new AddChildRequest();
        model = new ViewModelProvider(this).get(SharedAddChildViewModel.class);
        model.select(request);
        // Fragments publish edits through the shared view model; this observer keeps the
        // activity's field pointing at the newest request object.
        model.getData().observe(this, requestIn -> {
            this.request = requestIn;
            Log.e(TAG, "Request changed!!");
        });
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing "theme" preference falls back to "DARK"; only the exact value "LIGHT" picks
        // the light theme and toolbar tint.
        String themeType = sharedPreferences.getString("theme", "DARK");
        int color;
        if (themeType.equals("LIGHT")) {
            // setTheme runs before setContentView so that the inflated views take on the chosen
            // theme.
            setTheme(R.style.AppTheme_Light);
            color = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(this, R.color.colorSpinnerArrowLight);
        } else
            {
            setTheme(R.style.AppTheme_Dark);
            color = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            ContextCompat.getColor(this, R.color.colorSpinnerArrowDark);
        }
        setContentView(R.layout.layout_add_child);
        Toolbar toolbar = findViewById(R.id.register_toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Add child");
        submitButton = findViewById(R.id.submit_btn);
        mask = findViewById(R.id.loadingPanelonInvite);
        wagnbietjieTextView = (TextView) findViewById(R.id.progressoninvite_message);
        progressBar = (ProgressBar) findViewById(R.id.progressBaronInvite);
        pageIndicators = findViewById(R.id.page_indicators);
        zero_top = findViewById(R.id.page_indicator_top_0);
        one_top = findViewById(R.id.page_indicator_top_1);
        topIndicators = new ImageView[] {zero_top, one_top};
        TileImageView entityLogo = findViewById(R.id.entity_logo);
        TextView entityName = findViewById(R.id.entity_name);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        submitButton.setText("Invite");
        submitButton.setEnabled(true);
        // The back arrow drawable is tinted with the theme colour picked above and then set as the
        // toolbar's up indicator.
        DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pageData = new Bundle();
        // The flow starts on the form page: the state, the bundle and the fragment all point at
        // page0.
        currentPage = page0;
        pageData.putInt(PARAM_CONTENT_VIEW, currentPage);
        pageIndicators.setVisibility(View.VISIBLE);
        mAddChildFragment = AddChildFragment.newInstance(pageData);
        updateIndicators(0);
        AddChildActivity.loadFragment(mAddChildFragment);

        submitButton.setOnClickListener(this);
        // Looks up the profile account whose id matches the intent's "currentProfile" extra, which
        // defaults to 0. If the intent has no matching account, fromAccount stays null and the
        // logo line below dereferences it, so callers must pass a valid id.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount entityCheck : ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
            if (entityCheck.getAccountid().equals(getIntent().getLongExtra("currentProfile", 0))) {
                fromAccount = new ProfileAccount(entityCheck, null, AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }
        entityLogo.setImageURL(thisActivity, fromAccount.getImage().getImageId(), fromAccount.getImage().isFace(), true, null);
        entityName.setText(fromAccount.getCustomerName());
    }

    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Both the app's home id and the platform home id route to onBackPressed, so the toolbar
        // arrow follows the same page logic as the system back key.
        if ((menuItem.getItemId() == R.id.home) || (menuItem.getItemId() == android.R.id.home)) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.w(TAG, "Back pressed");
        // Leaves the screen from the form page, or from the confirm page once the button reads
        // "Finish". Otherwise the user is on the confirm page before submitting, and the form
        // fragment, the page indicators and the "Invite" label are restored.
        if (currentPage == page0 || (currentPage == page1 && submitButton.getText().equals("Finish"))) {
            finish();
        } else {
            pageData = new Bundle();
            currentPage = page0;
            pageData.putInt(PARAM_CONTENT_VIEW, currentPage);
            AddChildActivity.loadFragment(mAddChildFragment);
            pageIndicators.setVisibility(View.VISIBLE);
            submitButton.setText("Invite");
            submitButton.setEnabled(true);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Every touch resets the last-activity timestamps held by AccountsActivity and
        // LocationService.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    public static void backToFragment(Fragment fragment)
    {
        // Pops back to the back stack entry named after the fragment's class, which is the name
        // loadFragment gives each transaction. Flag 0 keeps that entry and removes only the
        // entries above it.
        thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    /**
     * Walks both top indicators, hiding each one, and marks the one at currentpage index selected
     * and the rest unselected.
     */
    private void updateIndicators(int currentpage)
    {
        for (int i = 0; i < topIndicators.length; i++) {
            topIndicators[i].setVisibility(View.GONE);
            if (topIndicators[i].getVisibility() == View.VISIBLE) {
                if (i == currentpage) {
                    topIndicators[i].setBackgroundResource(R.drawable.indicator_selected);
                } else {
                    topIndicators[i].setBackgroundResource(R.drawable.indicator_unselected);
                }
            }
        }
    }

    public static void loadFragment(Fragment fragment)
    {
        // A null fragment is ignored; otherwise it replaces the content container and is pushed
        // onto the back stack under its class name for backToFragment.
        if (fragment != null) {
            FragmentTransaction transaction = thisActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }

    @Override
    public void onClick(View view)
    {
        // The click has three stages: page0 validates the form, page1 with any label other than
        // "Finish" submits, and a "Finish" label closes this screen and AddAccountActivity.
        if (view.getId() == R.id.submit_btn) {
            Log.e(TAG, "Correct view");
            if (currentPage == page0) {
                EditText idNumberEdit = findViewById(R.id.rsa_idNo);
                EditText surname = findViewById(R.id.surname);
                EditText fullnames = findViewById(R.id.fullNames);
                Spinner countryDropdown = findViewById(R.id.countryofbirth);
                EditText expiryDateEdit = findViewById(R.id.expirydate);
                EditText passportNumberEdit = findViewById(R.id.passportnumber);
                RecyclerView idAttachmentView = findViewById(R.id.idAttachmentView);
                TextView idattach_note = findViewById(R.id.idattach_note);
                RegisterIDDocumentAdapter idDocAttacherAdapter = (RegisterIDDocumentAdapter) idAttachmentView.getAdapter();
                // Each later check runs only while condition is still true, so only the first
                // failing field gets an error and focus.
                boolean condition = true;

                if (idNumberEdit.getText().toString().isEmpty()) {
                    idNumberEdit.setError("Required");
                    idNumberEdit.requestFocus();
                    condition = false;
                }
                // The ID is first checked for presence, then for its check digit through
                // isValidIDNumber.
                if (condition && !isValidIDNumber(idNumberEdit.getText().toString())) {
                    idNumberEdit.setError("Invalid ID");
                    idNumberEdit.requestFocus();
                    condition = false;
                }
                if (condition && surname.getText().toString().isEmpty()) {
                    surname.requestFocus();
                    surname.setError("Required");
                    condition = false;
                }
                if (condition && fullnames.getText().toString().isEmpty()) {
                    fullnames.requestFocus();
                    fullnames.setError("Required");
                    condition = false;
                }
                // "Please select" is the spinner's placeholder item; the error is shown on the
                // spinner's text1 view because a Spinner itself shows no setError message.
                if (condition && countryDropdown.getSelectedItem().toString().equalsIgnoreCase("Please select")) {
                    TextView errorText = (TextView) countryDropdown.findViewById(android.R.id.text1);
                    errorText.setError("Required");
                    errorText.requestFocus();
                    errorText.setPadding(10, 0, 60, 0);
                    errorText.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                    condition = false;
                }
                // At least one proof-of-ID attachment must be in the adapter; a missing adapter
                // counts as none.
                if (condition && (idDocAttacherAdapter == null || idDocAttacherAdapter.getItemCount() == 0)) {
                    idattach_note.setVisibility(View.VISIBLE);
                    idattach_note.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorRed));
                    idattach_note.setText("Proof of ID is required. Please attach");
                    condition = false;
                }
                int age = 0;
                if (condition) {
                    Date birthDate;
                    try {
                        // The first six ID digits are read as yyMMdd from the shared request, not
                        // from the text field. SimpleDateFormat places a two-digit year within 80
                        // years before and 20 years after today.
                        birthDate = new SimpleDateFormat("yyMMdd").parse(request.getIdNumber().substring(0, 6));

                        // Age in whole years is the elapsed milliseconds divided by the length of
                        // a 365.25-day year, rounded down; for example, 5844 days gives 16.0, so
                        // 16. If parsing fails, age stays 0, which falls in the accepted range.
                        age = (int) Math.floor((new Date().getTime() - birthDate.getTime()) / 1000D / 60D / 60D / 24D / 365.25D);
                        Log.e(TAG, "Age: " + String.valueOf(age));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Only ages 0 to 15 go on to the confirm page; 16 or more, or a birth date in
                    // the future, marks the ID as invalid.
                    if (age >= 16 || age < 0) {
                        EditText idNumberEditError = findViewById(R.id.rsa_idNo);
                        idNumberEditError.setError("Invalid ID");
                        idNumberEditError.requestFocus();
                    } else {
                        Log.w(TAG, "Correct page");
                        pageData = new Bundle();
                        currentPage = page1;
                        pageData.putInt(PARAM_CONTENT_VIEW, currentPage);

                        // A new confirm fragment is made on each pass, and the button label
                        // becomes "Confirm" to signal the submit stage.
                        mAddChildConfirmFragment = AddChildConfirmFragment.newInstance(pageData);
                        AddChildActivity.loadFragment(mAddChildConfirmFragment);
                        updateIndicators(1);
                        pageIndicators.setVisibility(View.GONE);
                        submitButton.setText("Confirm");
                    }
                }
            } else if (currentPage == page1 && !submitButton.getText().toString().equalsIgnoreCase("Finish")) {
                // The stored MAIN_URL preference is used when it is not empty; otherwise the base
                // URL resource is used. The first host marker found in the lowercased URL picks
                // one of the phoenix base URL resources, and a URL with none of the markers is
                // kept as it is.
                String baseUrl = sharedPreferences.getString("MAIN_URL", "").length() > 0 ? sharedPreferences.getString("MAIN_URL", "") : getResources().getString(R.string.service_baseURL);
                // if phoenix, use phoenix url
                if (baseUrl.toLowerCase().contains("dev02.")) {
                    baseUrl = getResources().getString(R.string.service_phoenix_baseURL);
                } else if (baseUrl.toLowerCase().contains("api-qa.")) {
                    baseUrl = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (baseUrl.toLowerCase().contains("api.")) {
                    baseUrl = getResources().getString(R.string.service_phoenix_prodURL);
                } else if (baseUrl.toLowerCase().contains("int01.")) {
                    baseUrl = getResources().getString(R.string.service_phoenix_intURL);
                }
                String url = baseUrl + getResources().getString(R.string.url_invite_child_phoenix);
                // Device info, the parent customer id and the user id are filled in just before
                // submitting, so they describe the user at submit time.
                request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
                request.setParentCustomerId(fromAccount.getCustomerid());
                request.setUserId(AccountsActivity.loggedInUser.getUserID());
                //Set today as the ID document expiry when none is given
                Log.e(TAG, "Request PassportExpiryDate"+request.getPassportExpiryDate());
                // When no passport expiry date is given, today's date fills both the request and
                // the first registration document. Both branches need registrationDocuments to
                // have at least one entry, or get(0) throws.
                if(request.getPassportExpiryDate() == null) {
                    request.setPassportExpiryDate(new Date());
                    request.getRegistrationDocuments().get(0).setIdDocumentExpiry(new Date());
                } else {
                    request.getRegistrationDocuments().get(0).setIdDocumentExpiry(request.getPassportExpiryDate());
                }
                // The url and the request travel as params[0] and params[1] to startInBackground.
                new SubmitAddChild(thisActivity).execute(url, request);
            } else if (submitButton.getText().toString().equalsIgnoreCase("Finish")) {
                finish();
                AddAccountActivity.thisActivity.finish();
            }
        }
    }

    /**
     * Posts the request and shows the outcome. The constructor shows the "Submitting" overlay
     * before the task starts, and onPostExecute hides it again.
     */
    class SubmitAddChild extends BackgroundTask {
        private String urlStr;
        private AddChildResponse response;
        private AddChildRequest req;

        SubmitAddChild(Context context) {
            super(context);
            wagnbietjieTextView.setText("Submitting");
            progressBar.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object startInBackground(Object[] params) {
            // req is kept so onPostExecute can build the result message from the child's name,
            // surname and title.
            req = (AddChildRequest) params[1];
            AddChildRequest newRequest = req;
            urlStr = params[0].toString();
            String json = GsonHelper.customGson.toJson(newRequest);
            StringBuilder sb = new StringBuilder();
            try {
                URL url = new URL(params[0].toString());
                Log.i(TAG, "Connecting to: " + params[0].toString());
                Log.i(TAG, "Submitting   : " + json);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");
                // Verifies the server certificate against the connected host name
                urlConnection.setHostnameVerifier((arg0, arg1) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(arg0, arg1);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                urlConnection.setRequestProperty("Content-Encoding", "gzip");
                // Content-Length is the UTF-8 byte count, which is what gets written below, not
                // the character count of the string.
                int length = json.getBytes(StandardCharsets.UTF_8).length;
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(length));

                // The bearer token is read from AccountsActivity when the request is sent, so it
                // is whatever token is current at that moment.
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true); //Always true
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(json.getBytes(StandardCharsets.UTF_8));
                wr.flush();

                if (urlConnection.getResponseCode()  == HttpsURLConnection.HTTP_OK) {
                    InputStream gzippedResponse = null;
                    Reader reader = null;
                    // The body is passed through GZIPInputStream only when the server reports gzip
                    // encoding; otherwise it is read as it is.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        gzippedResponse = urlConnection.getInputStream();
                        reader = new InputStreamReader(new GZIPInputStream(gzippedResponse));
                        System.out.println("Reading gzip data..... 802");
                    }
                    else
                    {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(urlConnection.getInputStream());
                    }
                    int ch;
                    // Reads one character at a time until end of stream, building the full JSON
                    // body in sb.
                    while ((ch = reader.read()) != -1) {
                        sb.append((char) ch);
                    }
                    reader.close();
                }
                else
                {
                    // A non-200 status becomes a NETWORK_ERROR response with the status message
                    // after a bracketed fixed code. It is turned into JSON, so onPostExecute
                    // handles it on the same path as a server reply.
                    response = new AddChildResponse(ErrorCode.NETWORK_ERROR, "");
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(String.format("[%s] %s", 424, urlConnection.getResponseMessage()));
                    sb = new StringBuilder(GsonHelper.customGson.toJson(response));
                }
                urlConnection.disconnect();
            }
            catch (IOException e)
            {
                // I/O failures are likewise turned into a JSON response with the exception
                // message, so the task result is always a JSON string.
                response = new AddChildResponse(ErrorCode.IO_ERROR, "");
                response.setErrorCode(ErrorCode.NETWORK_ERROR);
                response.setErrorCodeMessage(String.format("[%s] %s", 438, e.getLocalizedMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(response));
            }
            return sb;
        }

        @Override
        protected void onPostExecute(Object result) {
            String response_string = result.toString();
            Log.e("ADDCHILD", response_string);

            response = GsonHelper.customGson.fromJson(response_string, AddChildResponse.class);
            // The error code is compared with the ordinal of ErrorCode.SUCCESS, so the parsed
            // response holds the code as an int.
            if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                WebView addchildSummaryWebView = findViewById(R.id.addchild_summary_final);
                String responseText = thisActivity.getResources().getString(R.string.addchild_success);
                String pronoun = "she";
                // The pronoun is "he" only when the title is exactly "Mr"; every other title gives
                // "she". The name and the pronoun then fill the success string resource's two
                // format slots.
                if (req.getTitle().equals("Mr")) pronoun = "he";
                responseText = String.format(responseText, String.format("%s %s", req.getName(), req.getSurname()), pronoun);
                addchildSummaryWebView.loadDataWithBaseURL(null, responseText, "text/html", "utf-8", null);
                mask.setVisibility(View.GONE);
                // Both outcomes set the label to "Finish" and hide the up arrow, so the next click
                // ends the flow through onClick's last branch.
                submitButton.setText("Finish");
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toolbarTitle.setText("Thank you");
                ImageView iconview = ((ImageView) findViewById(R.id.toolbar_icon));
                iconview.setVisibility(View.VISIBLE);
                iconview.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
            } else {
                WebView addchildSummaryWebView = findViewById(R.id.addchild_summary_final);
                // Any non-success code shows the same generic message naming the child, whatever
                // the server's error was.
                String responseText = "There is an error adding " + req.getName() + ". Possible duplicate invite.";
                addchildSummaryWebView.loadDataWithBaseURL(null, responseText, "text/html", "utf-8", null);
                mask.setVisibility(View.GONE);
                submitButton.setText("Finish");
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toolbarTitle.setText("Error");
                ImageView iconview = ((ImageView)findViewById(R.id.toolbar_icon));
                iconview.setVisibility(View.VISIBLE);
                iconview.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
            }
        }
    }

    /**
     * Checks the 13th digit as a check digit. Digits at even indexes 0 to 10 are summed. Digits at
     * odd indexes 1 to 11 are joined into a number, which is doubled and its digits summed. The
     * check digit is 10 minus the last digit of the total, with 10 taken as 0. Any exception
     * leaves the result false.
     */
    private boolean isValidIDNumber(String idnumber)
    {
        boolean validIdNumber = false;
        Log.w(TAG, "ID Number: " + idnumber);
        try {
            if (!idnumber.isEmpty()) {
                // The empty lookahead splits the trimmed string into single characters, so "123"
                // becomes "1", "2" and "3".
                String[] idnumbe = idnumber.trim().split("(?!^)");

                Log.w(TAG, "ID Number length: " + idnumbe.length);

                String countwithoutCheck = "";
                int seqNo = 0;

                // The loop stops before the last character, so the check digit takes no part in
                // its own sum.
                for (int i = 0; i < idnumbe.length - 1; i++) {
                    Log.i(TAG, "ID digit: " + idnumbe[i]);
                    if (((i % 2) > 0)) {
                        countwithoutCheck += idnumbe[i];
                    } else
                        {
                        seqNo += Integer.parseInt(idnumbe[i]);
                    }
                }
                String evensCheck;

                String dobStr, zeroGender = "";
                int saCit;
                // Reading indexes 6 and 10 throws for input shorter than 11 characters, which the
                // catch turns into false; the values found are only logged.
                zeroGender = Integer.parseInt(idnumbe[6]) < 5 ? "Female" : "Male";
                saCit = Integer.parseInt(idnumbe[10]);
                // For "1111111111111", the odd-index digits give 111111, doubled to 222222, whose
                // digits sum to 12. The even-index digits sum to 6, for a total of 18.
                int intCount = Integer.parseInt(countwithoutCheck);
                int countWithCheck = (2 * intCount);
                String compNoChek = String.valueOf(countWithCheck);
                String[] rectify = compNoChek.trim().split("(?!^)");
                int count = 0;
                for (String s : rectify) {
                    count += Integer.parseInt(s);
                }
                evensCheck = String.valueOf(count + seqNo);
                Log.e("IDCHECK", "evensCheck: " + evensCheck);
                String evenStr = String.valueOf(evensCheck);
                // substring(1) drops the first character, so a total of 18 gives 10 - 8 = 2, and
                // "1111111111112" passes. A one-digit total leaves an empty string, which makes
                // parseInt throw, so the result is false.
                String ctrlDigit = String.valueOf(10 - Integer.parseInt(evenStr.substring(1)));
                // A last digit of 0 gives "10", which is cut down to "0" to compare with the final
                // ID digit.
                if (ctrlDigit.length() == 2) {
                    ctrlDigit = ctrlDigit.substring(1);
                }
                Log.e("IDCHECK", "lastDigit: " + ctrlDigit);
                Log.e("IDCHECK", "compare with: " + idnumbe[idnumbe.length - 1]);
                boolean valid = true && ctrlDigit.equalsIgnoreCase(idnumbe[idnumbe.length - 1]);
                dobStr = idnumber.substring(0, 6);
                Log.e("IDCHECK", "dobi: " + dobStr);
                Log.e("IDCHECK", "ZeroGender: " + zeroGender);
                Log.e("IDCHECK", "seqNo: " + (idnumber.substring(7, 10)));
                Log.e("IDCHECK", "saCit: " + (saCit == 0));
                Log.e("IDCHECK", "Valid: " + valid);
                String[] dobFormat = getResources().getString(R.string.date_format).split("[-/]");
                Log.e(TAG, "dobFormat Length: " + dobFormat.length);
                Log.e("IDCHECK", "Valid: " + valid);
                validIdNumber = valid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return validIdNumber;
    }
}
