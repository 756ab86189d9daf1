/*
 * Shows one account's available statements and letters and lets the user have a chosen document
 * emailed, for a single month where the document has periods. onCreate applies the saved theme,
 * resolves the account from the intent's id into the static forAccount, fills the header, and
 * starts RequestDocumentList through TaskRunner. When that list arrives, a document spinner is
 * filled; its selection drives the period spinner and enables the submit button. onClick builds a
 * SendDocumentsRequest from both spinners and runs RequestDocumentEmail, whose response becomes
 * per-period status text and a dialog. Both request classes post JSON with OkHttp and touch views
 * only inside runOnUiThread.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.external.enums.AccountDocumentType;
import za.co.torbeto.phoenix.common.external.pojo.document_request.AccountDocumentsResponse;
import za.co.torbeto.phoenix.common.external.pojo.document_request.dto.AccountDocument;
import za.co.torbeto.phoenix.common.external.pojo.document_request.period.Period;
import za.co.torbeto.phoenix.common.external.pojo.document_request.send.SendDocumentsRequest;
import za.co.torbeto.phoenix.common.external.pojo.document_request.send.SendDocumentsResponse;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Acts as its own TaskRunner callback and as the click listener of the toolbar submit button,
 * whose label ("email" or "Finish") decides what a click does.
 */
public class StatementsAndDocumentsActivity extends AppCompatActivity implements TaskRunner.Callback<Object>, View.OnClickListener {

    private static final String PARAM_CONTENT_VIEW = "content_view";
    private RelativeLayout loadingPanel;
    private TextView loadingText;

    /**
     * Static, so the resolved account is shared by every instance and outlives this one. Both
     * request classes read its account id in their constructors, so it must be set before either
     * is created.
     */
    private static ProfileAccount forAccount;
    private SharedPreferences sharedPreferences;
    private Context context;
    private TileImageView entityImage;
    private TextView toolbarTitle;
    private ImageView viewHistory;
    private ImageView viewAuthorisers;
    /**
     * Alias for this, used from anonymous listeners and lambdas, where a plain this would refer to
     * the inner object rather than the activity.
     */
    private StatementsAndDocumentsActivity thisActivity;
    private Intent thisIntent;
    private Button submit;
    private Spinner document;
    private Spinner periodSpinner;
    /**
     * Stays null until a successful, non-empty list response is parsed; onClick and the document
     * listener both loop over it to find the selected type's periods.
     */
    private List <AccountDocument> availableDocuments;
    private String TAG = "StatementsAndDocuments";
    /**
     * Index 0 is January. Labels are built with monthInt - 1 and parsed back with indexOf + 1, so
     * "March" maps to 3 and back; both directions need monthInt in 1..12 and names that match
     * these entries exactly.
     */
    private List<String> months = Arrays.asList(
            "January", "February","March",
            "April", "May","June",
            "July", "August","September",
            "October", "November","December"
    );

    /**
     * Order matters here: theme before views, views before lookups, the account before the header
     * and the list request, and the list request last so its callbacks find every view already
     * bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity=this;
        context = this;
        int matIconColor;
        int tooltitleColor;
        @ColorInt int rightIconColor;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // setTheme must run before setContentView for the inflated views to pick up its styles.
        // Any saved value other than "LIGHT", including no value, gives the dark theme.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            this.setTheme(R.style.AppTheme_Light);
            matIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            tooltitleColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            rightIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);

        } else {
            this.setTheme(R.style.AppTheme_Dark);
            matIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            tooltitleColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            rightIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }

        setContentView(R.layout.layout_statements_letters);

        Toolbar toolbar = findViewById(R.id.generic_toolbar);
        Drawable mat = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
        Drawable expandMat = ContextCompat.getDrawable(thisActivity, R.drawable.ic_dropdown_arrow_white);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        LinearLayout buttonPanel = toolbar.findViewById(R.id.buttonPanel);
        TileImageView entityLogo = findViewById(R.id.entity_logo);
        TextView entityName = findViewById(R.id.entity_name);
        TextView accountName = findViewById(R.id.account_name);
        TextView accountBalance = findViewById(R.id.account_balance);
        submit = toolbar.findViewById(R.id.btnConfirm);
        document = findViewById(R.id.documenttype);
        periodSpinner = findViewById(R.id.period);

        // The loading mask stays up until a successful, non-empty document list arrives or the
        // list request fails.
        findViewById(R.id.loadingMask).setVisibility(View.VISIBLE);

        Locale l = Locale.getDefault();
        // A logged-in user whose getIdd() is 27 gets the en-ZA currency format; every other user
        // gets the device's default locale.
        NumberFormat currency = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27?
                new Locale("en", "ZA"):l);
        // Zero fraction digits with FLOOR rounding drops the cents instead of rounding them, so a
        // balance of 1234.99 shows as 1234, never 1235.
        currency.setMaximumFractionDigits(0);
        currency.setMinimumFractionDigits(0);
        currency.setRoundingMode(RoundingMode.FLOOR);

        // Width 0 with weights splits the toolbar row by weight: the button panel gets 3 of 10
        // parts and the title the remaining 7.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight=3;
        buttonPanel.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight=7;
        toolbarTitle.setLayoutParams(params);

        toolbarTitle.setText("Statements & letters");
        // The label doubles as state. onClick sends only while it reads "email", and a successful
        // send relabels it "Finish" so the next click closes the screen. It starts disabled until
        // a document, and where needed a period, is chosen.
        submit.setText("email");
        ((TextView)findViewById(R.id.status)).setText("");
        submit.setEnabled(false);

        DrawableCompat.wrap(mat);
        DrawableCompat.wrap(expandMat);
        DrawableCompat.setTint(mat, matIconColor);
        DrawableCompat.setTint(expandMat, matIconColor);

        // getSupportActionBar() refers to this toolbar only after setSupportActionBar, so the home
        // indicator settings have to follow it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(mat);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView expandDocument = findViewById(R.id.document_type_dd_arrow);
        ImageView periodExpand = findViewById(R.id.periodoption_dd_arrow);
        expandDocument.setImageDrawable(expandMat);
        periodExpand.setImageDrawable(expandMat);

        if (getIntent()!=null) {
            this.thisIntent = getIntent();
        }

        // A missing extra yields 0, which matches a profile account only if one has id 0.
        long forId = this.thisIntent.getLongExtra("profileAccount", 0);

        // The account list comes from the customer profile held by the application object. Each
        // entry is a jpalibrary entity that gets wrapped in the local ProfileAccount type.
        List <za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount> profile = ((BZApplication)getApplicationContext()).getCustomerProfile().getProfileAccounts();

        // Compares getAccountid() to the id with equals; the first match is wrapped with an empty
        // byte array and the scan stops. The header lines below dereference forAccount, so the id
        // needs a match, or a value left from an earlier instance.
        for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount p:profile) {
            if (p.getAccountid().equals(forId)) {
                forAccount = new ProfileAccount(p, new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        // Any comma in the formatted text is replaced by a dot, so a formatted "1,234" would
        // display as "1.234".
        accountBalance.setText(currency.format(forAccount.getDisplayBalance()).replaceAll(",","."));
        String imgId = forAccount.getImage().getImageId();
        boolean isFace = forAccount.getImage().isFace();
        entityLogo.setImageURL(thisActivity, imgId, isFace, true, null);
        entityName.setText(forAccount.getCustomerName());
        accountName.setText(forAccount.getName());

        // Created only after forAccount is resolved, because its constructor reads the account id.
        // The request runs on TaskRunner with this activity as the callback.
        RequestDocumentList requestDocs = new RequestDocumentList();

        new TaskRunner().executeAsync(requestDocs, this.thisActivity);

        // The same listener is set again by the selection listeners. setOnClickListener replaces
        // the previous one, so repeating it adds no extra handlers.
        submit.setOnClickListener(this.thisActivity);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The toolbar's up arrow goes through onBackPressed, so it behaves like the system
            // back key.
            case android.R.id.home:
                Log.w("Startup", "Home selected");
                onBackPressed();
                return true;
            default:
                Log.w("STARTUP", "Item selected: " + id);
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast relies on the listener being attached only to Buttons; in this class only
        // submit registers it.
        Button b = (Button)v;

        // The label "email" starts a send. Any other label, in practice "Finish" after a
        // successful send, closes the activity.
        if(b.getText().equals("email")) {
            SendDocumentsRequest request = new SendDocumentsRequest();
            AccountDocumentType type = (AccountDocumentType) document.getSelectedItem();
            // At most one period is sent. The slot stays null if the selected document has periods
            // but none equals the chosen month and year.
            Period[] periods = new Period[1];
            int month;
            int year;

            // Finds the first AccountDocument of the selected type; the outer break stops the scan
            // once it has been handled.
            for (AccountDocument d:availableDocuments) {
                if(d.getAccountDocumentType().equals(type)) {
                    Log.w(TAG, "Found document! " + d.getAccountDocumentType().getCustomerFriendlyText());
                    if(d.getAvailablePeriods().length>0) {
                        Log.w(TAG, "Document periods > 0! ");
                        String selectedPeriod = (String)periodSpinner.getSelectedItem();
                        // Parses the "Month-Year" label built by the document listener:
                        // "March-2023" splits into "March" (index 2, so month 3) and 2023. This
                        // needs a real period selected, since position 0's "Please select" has no
                        // dash; the period listener disables submit at that position.
                        month = this.months.indexOf(selectedPeriod.split("-")[0]) + 1;
                        year = Integer.parseInt(selectedPeriod.split("-")[1]);
                        Log.w(TAG, String.format("MonthInt: %s YearInt: %s", month, year));
                        for (Period p : d.getAvailablePeriods()) {
                            Log.d(TAG, "Period: " + p.getYearInt() + ":" + p.getMonthInt());
                            if(p.getMonthInt() == month && p.getYearInt() == year) {
                                Log.w("PERIOD", "Found period on 191!!!");
                                // Only month and year are copied into a fresh Period; the server's
                                // own object is not sent.
                                periods[0] = new Period();
                                periods[0].setMonthInt(p.getMonthInt());
                                periods[0].setYearInt(p.getYearInt());
                                Log.w(TAG, "" + periods[0]);
                                break;
                            }
                        }
                    } else {
                        // A document without periods is sent with one empty Period.
                        periods[0] = new Period();
                    }

                    break;
                }
            }

            request.setSelectedPeriodsForDocument(periods);
            request.setAccountDocumentType(type);

            RequestDocumentEmail email = new RequestDocumentEmail(request);

            // The send runs on TaskRunner. Its outcome is shown from RequestDocumentEmail's OkHttp
            // callbacks, not from a return value here.
            new TaskRunner().executeAsync(email, this.thisActivity);

        } else {
            finish();
        }
    }

    @Override
    public void onComplete(Object result) {
        if(result instanceof SendDocumentsResponse){
            Log.e("POP", "Result " + ((SendDocumentsResponse)result).getErrorCodeMessage());
        }
    }

    /**
     * Posts a SendDocumentsRequest to the send endpoint of the configured environment, then turns
     * the reply into status lines and a dialog.
     */
    class RequestDocumentEmail implements Callable<Object> {

        private String url;
        private SendDocumentsRequest sendRequest;
        private SendDocumentsResponse sendResponse = new SendDocumentsResponse();

        /**
         * Fills device info, the user id and forAccount's id into the caller's request object,
         * which it keeps and changes, then resolves the endpoint URL.
         */
        RequestDocumentEmail(SendDocumentsRequest sendRequest) {
            this.sendRequest = sendRequest;
            this.sendRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));
            this.sendRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            this.sendRequest.setAccountId(forAccount.getAccountid());
            // The base follows MAIN_URL (default service_baseURL). The first of "dev02.",
            // "api-qa.", "api." and "int01." found in its lower-cased text picks the service URL,
            // so a URL containing "dev02." uses that base even if it also contains "api.".
            if(sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")){
                this.url = getResources().getString(R.string.service_phoenix_baseURL);
            }
            else if(sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")){
                this.url = getResources().getString(R.string.service_phoenix_qaURL);
            }
            else if(sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")){
                this.url = getResources().getString(R.string.service_phoenix_prodURL);
            }
            else if(sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")){
                this.url = getResources().getString(R.string.service_phoenix_intURL);
            }

            // The send endpoint's path is appended to the chosen base.
            this.url += getResources().getString(R.string.url_send_selected_doc_letter);
        }

        @Override
        public Object call() throws Exception {

            // A new client is built for each call, with 15 s connect and write timeouts and a 30 s
            // read timeout.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new GZipResponseInterceptor())
                    .build();

            String jsonRequest = GsonHelper.customGson.toJson(sendRequest);
            Log.i(TAG, jsonRequest);

            // If the JSON is empty, nothing is sent and the initial response object is returned
            // unchanged.
            if (!jsonRequest.isEmpty()) {
                final Request request = new Request.Builder()
                        .url(url)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-language", "en-US")
                        .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                        .post(RequestBody.create(jsonRequest.getBytes()))
                        .build();

                // enqueue returns at once and runs the callback on an OkHttp thread, so call()
                // returns before the server answers; the outcome reaches the screen only through
                // these callbacks.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        sendResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        // The error message is a bracketed number followed by the exception's
                        // text.
                        sendResponse.setErrorCodeMessage(String.format("[%s] %s", 381, e.getMessage()));
                        e.printStackTrace();
                        final String message = sendResponse.getErrorCodeMessage();
                        // Views and dialogs must be touched on the main thread, hence
                        // runOnUiThread. The dialog is not cancelable and closes only through OK.
                        runOnUiThread(() -> {
                            ((TextView) findViewById(R.id.status)).setText("Status: " + message + "\n");
                            new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew)
                                    .setCancelable(false).setTitle("Document request")
                                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_red_x))
                                    .setMessage(getResources().getString(R.string.statements_and_letters_failed))
                                    .setNeutralButton("OK", (dialog, i) -> dialog.dismiss())
                                    .create().show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // The body is read fully on the OkHttp thread. An empty body leads to
                            // no change on screen at all.
                            String jsonString = new String(response.body().bytes());
                            Log.e("DocumentSend", jsonString);
                            if (jsonString.length() > 0) {
                                runOnUiThread(() -> {
                                    try {
                                        // Runs on the main thread and replaces the sendResponse
                                        // field with the parsed object. The status map below is
                                        // built separately from the raw JSON.
                                        sendResponse = GsonHelper.customGson.fromJson(jsonString, SendDocumentsResponse.class);
                                        Log.i(TAG, "SendDocumentsResponse: " + String.valueOf(sendResponse));
                                        JSONObject jObj = new JSONObject(jsonString);
                                        Log.w("RESPONSE", "" + jObj);
                                        // Keyed by "Month-Year", each holding statusMessage -> reason
                                        Map<String, Map<String, String>> status = new HashMap<>();
                                        // Each "statuses" entry needs statusMessage, reason and
                                        // period.monthInt/yearInt. For example,
                                        // {statusMessage:"SUCCESS", period:{monthInt:3,
                                        // yearInt:2023}} becomes key "March-2023" mapping to
                                        // {"SUCCESS" -> reason}. Later entries for the same month
                                        // overwrite earlier ones, and a missing key or array
                                        // throws into the catch below, so no dialog appears.
                                        for(int i=0; i<jObj.getJSONArray("statuses").length(); i++){
                                            JSONObject obj = jObj.getJSONArray("statuses").getJSONObject(i);
                                            Map<String, String> s = new HashMap<>();
                                            s.put(obj.getString("statusMessage"), obj.getString("reason"));
                                            StringBuilder key = new StringBuilder(months.get(obj.getJSONObject("period").getInt("monthInt") - 1));
                                            key.append("-").append(obj.getJSONObject("period").getInt("yearInt"));
                                            status.put(key.toString(), s);
                                            Log.w(TAG, obj.toString());
                                        }

                                        // On success the label becomes "Finish" and the up arrow
                                        // is hidden, so the screen is left through submit or the
                                        // system back key.
                                        if(sendResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                                            submit.setText("Finish");
                                            thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                                            thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                        }

                                        LinearLayout periodLayout = findViewById(R.id.period_layout);
                                        // isInLayout() is true only during a layout pass.
                                        // Otherwise the status block's top is re-anchored 15
                                        // pixels below the period block.
                                        if(!periodLayout.isInLayout()) {
                                            ConstraintLayout mainLayout = findViewById(R.id.main_layout);
                                            ConstraintSet params = new ConstraintSet();
                                            params.clone(mainLayout);
                                            params.connect(R.id.status_layout, ConstraintSet.TOP, R.id.period_layout, ConstraintSet.BOTTOM, 15);
                                            params.applyTo(mainLayout);
                                        }
                                        TextView status_t = findViewById(R.id.status);
                                        StringBuilder statusText = new StringBuilder("Status: ");
                                        // Writes one line per period, such as "March-2023:- " plus
                                        // the success text for a SUCCESS message in any case, or
                                        // else the message followed by the failure text. HashMap
                                        // iteration gives no fixed order, so the lines may not
                                        // follow the response's order.
                                        for (Map.Entry period:status.entrySet()) {
                                            Map<String, String> state = (Map<String, String>) period.getValue();
                                            for (Map.Entry entry:state.entrySet()){
                                                if(((String)entry.getKey()).equalsIgnoreCase("SUCCESS")){
                                                    statusText.append((String)period.getKey()).append(":- ").append(getResources().getString(R.string.statements_and_letters_success)).append("\n");
                                                } else {
                                                    statusText.append((String)period.getKey()).append(":- ").append((String)entry.getKey()).append(". ").append(getResources().getString(R.string.statements_and_letters_failed)).append("\n");
                                                }
                                            }
                                        }
                                        // A non-success overall code appends the server's error
                                        // message after the per-period lines.
                                        if(sendResponse.getErrorCode() != ErrorCode.SUCCESS.getCode()){
                                            statusText.append(sendResponse.getErrorCodeMessage()).append("\n");
                                        }
                                        status_t.setText(statusText.toString());

                                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                                        builder.setCancelable(false).setTitle("Document request");
                                        // The dialog's icon and text depend on whether the whole
                                        // assembled status contains "success" in any case. One
                                        // successful period, or any appended message containing
                                        // that word, gives the green check.
                                        if(statusText.toString().toLowerCase(Locale.ROOT).contains("success")){
                                            builder.setIcon(ContextCompat.getDrawable(context, R.drawable.green_check_mark))
                                                    .setMessage(getResources().getString(R.string.statements_and_letters_success));
                                        } else {
                                            builder.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_red_x))
                                                    .setMessage(getResources().getString(R.string.statements_and_letters_failed));
                                        }
                                        builder.setNeutralButton("OK", (dialog, i) -> {
                                            dialog.dismiss();
                                        });
                                        builder.create().show();

                                    } catch (Exception e) {
                                        // Any parse or view error in this block is only printed;
                                        // the status view and dialog are then left as they were.
                                        e.printStackTrace();
                                    }

                                });

                            }
                        } catch (Exception e) {
                            // A failure while reading the body marks the response NETWORK_ERROR,
                            // but nothing on screen is updated.
                            e.printStackTrace();
                            sendResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                            sendResponse.setErrorCodeMessage(String.format("[%s] %s", 471, e.getMessage()));
                        } finally {
                            // Closing in finally releases the connection whether or not the body
                            // was read.
                            response.close();
                        }
                    }
                });
            }
            return sendResponse;
        }
    }

    /**
     * Asks the service which documents, and which periods of each, exist for forAccount, and
     * builds the document spinner and its listeners from the answer.
     */
    class RequestDocumentList implements Callable<Object> {

        private GenericAccountRequest documentRequest;
        private AccountDocumentsResponse docResponse = new AccountDocumentsResponse();

        /**
         * Runs on the main thread in onCreate and stamps device info, the user id and forAccount's
         * id into a new GenericAccountRequest.
         */
        RequestDocumentList() {
            this.documentRequest = new GenericAccountRequest();
            this.documentRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            this.documentRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            this.documentRequest.setAccountId(forAccount.getAccountid());
        }

        @Override
        public Object call() throws Exception {

            // Unlike the send client, this one also adds GZipRequestInterceptor; the timeouts are
            // the same.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new GZipRequestInterceptor())
                    .addInterceptor(new GZipResponseInterceptor())

                    .build();

            // Pick the Phoenix service URL matching the configured main environment
            String url = "";
            // Same environment choice as RequestDocumentEmail, with first match winning; here url
            // starts empty rather than unset.
            if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
                url = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
                url = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
                url = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
                url = getResources().getString(R.string.service_phoenix_intURL);
            }
            url += getResources().getString(R.string.url_available_docs_letters);

            String jsonRequest = GsonHelper.customGson.toJson(documentRequest);

            if (!jsonRequest.isEmpty()) {

                final Request request = new Request.Builder()
                        .url(url)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-language", "en-US")
                        .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                        .post(RequestBody.create(jsonRequest.getBytes()))
                        .build();

                // Same asynchronous pattern as the send: call() returns at once, and views change
                // only inside runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        docResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        // The message is a bracketed number followed by the exception's text.
                        docResponse.setErrorCodeMessage(String.format("[%s] %s", 226, e.getMessage()));
                        e.printStackTrace();
                        final String message = docResponse.getErrorCodeMessage();
                        // A failure hides the loading mask and shows the message in the status
                        // view, without a dialog.
                        runOnUiThread(() -> {
                            findViewById(R.id.loadingMask).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.status)).setText("Status: " + message + "\n");
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            String jsonString = new String(response.body().bytes());
                            Log.e("DocumentList", jsonString);
                            if (jsonString.length() > 0) {
                                runOnUiThread(() -> {
                                    try {

                                        docResponse = GsonHelper.customGson.fromJson(jsonString, AccountDocumentsResponse.class);

                                        // Only a SUCCESS code with at least one document fills the
                                        // spinners; any other code leaves them empty.
                                        if (docResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {

                                            availableDocuments = new ArrayList<>(docResponse.getAvailableAccountDocuments());
                                            Log.d("DOCUMENTS", "Documents List: " + availableDocuments.size());

                                            if(!availableDocuments.isEmpty()){
                                                List<AccountDocumentType> documentTypeList = new ArrayList<>();
                                                // NONE_SELECTED at position 0 is the placeholder;
                                                // the listener treats position 0 as nothing chosen.
                                                documentTypeList.add(AccountDocumentType.NONE_SELECTED);

                                                // Sorted by customer-friendly text before the type
                                                // list is built, so the types appear in
                                                // case-sensitive alphabetical order after the
                                                // placeholder.
                                                Collections.sort(availableDocuments, (o1, o2) -> o1.getAccountDocumentType().getCustomerFriendlyText().compareTo(o2.getAccountDocumentType().getCustomerFriendlyText()));

                                                for (AccountDocument document : availableDocuments) {
                                                    documentTypeList.add(document.getAccountDocumentType());
                                                }

                                                StatementsAndLettersDocsAdapter adapter = new StatementsAndLettersDocsAdapter(thisActivity, R.layout.layout_custom_spinner, documentTypeList);

                                                document.setAdapter(adapter);
                                                document.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                                                document.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                        AccountDocumentType selectedType = (AccountDocumentType) parent.getSelectedItem();
                                                        // Position 0 hides the period row and disables
                                                        // submit. Any real type resets the label to "email"
                                                        // and clears the old status, so a new request can
                                                        // follow a finished one.
                                                        if(position>0) {
                                                            submit.setText("email");
                                                            ((TextView) findViewById(R.id.status)).setText("");
                                                            for (AccountDocument d : availableDocuments) {
                                                                if (d.getAccountDocumentType().equals(selectedType)) {
                                                                    // A document with periods shows the period row; for
                                                                    // it, submit is enabled by the period listener.
                                                                    if (d.getAvailablePeriods().length > 0) {
                                                                        findViewById(R.id.period_layout).setVisibility(View.VISIBLE);

                                                                        List<Period> periods = new ArrayList<>(Arrays.asList(d.getAvailablePeriods()));
                                                                        List<String> period = new ArrayList<>();
                                                                        period.add("Please select");
                                                                        // Walks the array from last to first, so periods
                                                                        // [January-2023, February-2023] give the labels
                                                                        // ["Please select", "February-2023",
                                                                        // "January-2023"].
                                                                        for (int i = periods.size(); i > 0; i--) {
                                                                            Period p = d.getAvailablePeriods()[i - 1];
                                                                            period.add(String.format("%s-%s", months.get(p.getMonthInt() - 1), p.getYearInt()));
                                                                        }
                                                                        DocumentsPeriodAdapter periodAdapter = new DocumentsPeriodAdapter(StatementsAndDocumentsActivity.this, R.layout.layout_custom_textview, period);
                                                                        periodAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);

                                                                        periodSpinner.setAdapter(periodAdapter);

                                                                        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                            @Override
                                                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                                if (position > 0) {
                                                                                    submit.setText("email");
                                                                                    ((TextView) findViewById(R.id.status)).setText("");
                                                                                    // Parses the chosen label as onClick does. A match
                                                                                    // only re-registers the click listener, while submit
                                                                                    // is enabled for any position above 0.
                                                                                    for (Period p : periods) {
                                                                                        String selectedPeriod = (String) parent.getSelectedItem();
                                                                                        int month = months.indexOf(selectedPeriod.split("-")[0]) + 1;
                                                                                        int year = Integer.parseInt(selectedPeriod.split("-")[1]);
                                                                                        if (p.getMonthInt() == month && p.getYearInt() == year) {
                                                                                            Log.w("PERIOD", "Found period!!!");
                                                                                            submit.setOnClickListener(thisActivity);
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                    submit.setEnabled(true);
                                                                                } else {
                                                                                    submit.setEnabled(false);
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onNothingSelected(AdapterView<?> parent) {

                                                                            }
                                                                        });

                                                                    } else {
                                                                        // A document without periods enables submit at once,
                                                                        // hides the period row, and clears its adapter so no
                                                                        // stale period list remains.
                                                                        submit.setEnabled(true);
                                                                        submit.setOnClickListener(thisActivity);
                                                                        findViewById(R.id.period_layout).setVisibility(View.GONE);
                                                                        periodSpinner.setAdapter(null);
                                                                    }
                                                                    break;
                                                                }
                                                                submit.setEnabled(true);
                                                                submit.setOnClickListener(thisActivity);
                                                            }
                                                        } else {
                                                            findViewById(R.id.period_layout).setVisibility(View.GONE);
                                                            periodSpinner.setAdapter(null);
                                                            submit.setEnabled(false);
                                                        }
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                    }
                                                });

                                                // The mask is hidden only after the adapter and
                                                // listeners are installed, so the user cannot pick a
                                                // document before selection is handled.
                                                findViewById(R.id.loadingMask).setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any parse or view error here is only printed; the mask
                                        // and spinners stay as they were.
                                        e.printStackTrace();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            docResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                            // Marks the list response NETWORK_ERROR without updating the screen,
                            // so the loading mask stays up.
                            docResponse.setErrorCodeMessage(String.format("[%s] %s", 362, e.getMessage()));
                        } finally {
                            response.close();
                        }
                    }
                });
            }
            // Returned as soon as the request is queued, before any reply; results reach the
            // screen through the callbacks above.
            return docResponse;
        }
    }
}
