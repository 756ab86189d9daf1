/*
 * Runs a notice-withdrawal flow for one savings account, with a close-account variant, in three
 * steps: notice entry, confirmation and a thank-you screen. The toolbar's single submit button
 * drives every step, and its label records which step is showing. On start the activity sends an
 * "initial" notice query. A tap then sends a "withdraw" query, then the real withdrawal, then
 * finishes. Each HTTP request is enqueued with OkHttp, and its callback posts to the UI thread to
 * swap fragments and relabel the toolbar. State passes between those callbacks and the click
 * handler through static fields and the instance `data` bundle.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawQueryRequest;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawQueryResponse;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawRequest;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawResponse;

public class GiveNoticeActivity extends AppCompatActivity implements TaskRunner.Callback<Object> {

    /**
     * Set in onCreate so the static loadFragment and the HTTP callbacks can reach the running
     * activity's fragment manager, views and resources.
     */
    public static GiveNoticeActivity thisActivity;
    private static SharedPreferences sharedPreferences;
    private static TextView title;
    /**
     * Holds the layout resource id of the step on screen, or 0 before the first query answers.
     * onBackPressed reads it to decide whether Back returns to the notice step or leaves.
     */
    private static int currentFragment;
    /**
     * Its label doubles as the flow's state machine: "Withdraw"/"Close", "Confirm" and "Finish"
     * each select a different branch in the click handler.
     */
    public static Button submit;
    private static GiveNoticeFragment noticeFragment;
    private static GiveNoticeConfirmFragment confirmFragment;
    private static GiveNoticeThankyouFragment thankyouFragment;
    final String TAG = "PAYMENTS";
    private final static String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Filled by the "withdraw" query's response and read when the user taps Confirm, so it is only
     * valid once the confirmation step has been shown.
     */
    private Bundle data;
    private FragmentManager fm;
    public static CustomerProfile userProfile;
    public static ProfileAccount fromAccount;
    /**
     * Release times in epoch milliseconds, taken from the "initial" query's due dates and passed
     * on to the confirm and thank-you fragments.
     */
    private static long normalRelease;
    private static long soonerRelease;
    /**
     * Both are set from the minimum interest foregone in the "initial" response, and the thank-you
     * bundle reads them as doubles.
     */
    private static BigDecimal fee;
    private static BigDecimal interestForfeit;
    public static RelativeLayout loadingMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        // Reset here because this static field outlives a finished activity and would otherwise
        // carry the previous run's step into onBackPressed.
        currentFragment = 0;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String theme = sharedPreferences.getString("theme", "DARK");
        int actionBarIconTint = 0;
        // setTheme has to run before setContentView further down so that the inflated layout picks
        // up the chosen theme. Only the icon tint from each branch is kept, and it colours the
        // back arrow.
        if (theme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            ContextCompat.getColor(this, R.color.colorToolbarIconsBrightLight);
            actionBarIconTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            ContextCompat.getColor(this, R.color.colorPrimaryDarkText);
        } else {
            setTheme(R.style.AppTheme_Dark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsBrightDark);
            actionBarIconTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            ContextCompat.getColor(this, R.color.colorPrimaryOrange);
            ContextCompat.getColor(this, R.color.colorPrimaryDarkText);
        }

        Drawable arrowDrawable = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(arrowDrawable);
        DrawableCompat.setTint(arrowDrawable, actionBarIconTint);

         setContentView(R.layout.layout_give_notice);

        // The account id arrives as a long extra that defaults to 0. The loop below keeps the
        // first profile account whose id equals it, wrapped as the local ProfileAccount type.
        long pickedAccount = getIntent().getLongExtra("profileAccount", 0);

        userProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();

        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : userProfile.getProfileAccounts()) {
            if (account.getAccountid().equals(pickedAccount)) {
                fromAccount = new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        // get a reference to toolbar, and set it
        Toolbar toolbar = findViewById(R.id.buy_toolbar);

        title = toolbar.findViewById(R.id.toolbar_title);
        submit = toolbar.findViewById(R.id.btnSubmit);
        loadingMask = findViewById(R.id.loadingPanel);

        // The intent action "za.co.talderex.close" switches the same flow into close-account mode.
        // This changes only the title and the button label.
        if (!getIntent().getAction().equals("za.co.talderex.close")) {
            title.setText("Give Notice");
            submit.setText("Withdraw");
        } else {
            title.setText("Close account");
            submit.setText("Close");
        }

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(arrowDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        float scale = getResources().getDisplayMetrics().density;
        // Converts 105×35 dp into pixels, rounded to the nearest pixel: at density 2.0, 105*2+0.5
        // = 210.5 truncates to 210 px wide and 35*2+0.5 becomes 70 px high.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams((int) (105*scale+0.5f), (int) (35*scale+0.5f) );
        submit.setLayoutParams(params);

        submit.setVisibility(View.VISIBLE);

        // The stored main URL picks the notice service's root by substring: the first marker that
        // matches wins, and a URL matching none is used unchanged. phoenixBaseURL keeps that root
        // before the query path is appended, so the withdraw call can add its own path.
        String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (baseURL.contains("dev02.")) baseURL = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
        else if (baseURL.contains("api-qa.")) baseURL = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
        else if (baseURL.contains("api.")) baseURL = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
        else if (baseURL.contains("int01.")) baseURL = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
        String phoenixBaseURL = baseURL;
        baseURL += getResources().getString(R.string.url_phoenix_noticeaccount_query);

        // Queries with a nominal amount of 1 before the user types anything, only to fetch due
        // dates and interest figures for the notice screen. Its response takes the "initial"
        // branch of the callback.
        GiveNoticePreQuery gna = new GiveNoticePreQuery(baseURL, fromAccount.getAccountid(), BigDecimal.ONE, "initial");
        TaskRunner tr = new TaskRunner();
        tr.executeAsync(gna, thisActivity);

        // Copied into an effectively final local because the click lambda cannot capture baseURL,
        // which is reassigned above.
        String finalBaseURL = baseURL;
        // The screen's step is read back from the submit button's label. "Withdraw" (and "Close",
        // which gives notice of the whole balance) sends a "withdraw" pre-query. "Confirm" sends
        // the real withdrawal. Any other label ("Finish") just finishes the activity. Renaming a
        // label anywhere changes which branch runs.
        submit.setOnClickListener(v -> {
            EditText thisEdit = findViewById(R.id.amount);

            double amount = 0;

            try {
                // An empty field means the whole balance, which is how the close flow works. The
                // field is filled with the balance floored to whole units and the currency symbol
                // stripped, e.g. 1234.56 under en_ZA shows "1234". `amount` itself keeps the
                // unfloored 1234.56.
                if (TextUtils.isEmpty(thisEdit.getText())) {
                    amount = fromAccount.getBalance().doubleValue();
                    Locale locale = Locale.getDefault();
                    if (AccountsActivity.loggedInUser.getIdd() == 27) locale = new Locale("en", "ZA");

                    NumberFormat format = NumberFormat.getCurrencyInstance(locale);
                    format.setMaximumFractionDigits(0);
                    format.setMinimumFractionDigits(0);
                    format.setRoundingMode(RoundingMode.FLOOR);
                    format.setGroupingUsed(false);

                    // Commas become dots, whitespace is removed, and the currency symbol is
                    // deleted by treating it as a regular expression.
                    String value = format.format(amount).replaceAll(",", ".").replaceAll("\\s", "").replaceAll(format.getCurrency().getSymbol(locale), "");
                    thisEdit.setText(value);
                } else {
                    amount = Double.parseDouble(thisEdit.getText().toString());
                }

            } catch (Exception ex) {
                // Any parse failure yields 0, which fails the positive-amount check below and so
                // lands in the error branch.
                amount = 0;
            }

            BigDecimal bdAmount = BigDecimal.valueOf(amount);
            Log.e("AMOUNT", "Compare: " + bdAmount.compareTo(fromAccount.getBalance()));
            Log.e("AMOUNT", "Balance: " + fromAccount.getBalance());
            Log.e("AMOUNT", "Amt: " + bdAmount);

            // A pre-query is sent only when the amount lies in (0, balance], e.g. with a balance
            // of 500, amounts of 500 or 0.01 pass, while 600 or 0 fall to the error branch below.
            if ((submit.getText().equals("Withdraw") || submit.getText().equals("Close")) && bdAmount.compareTo(fromAccount.getBalance()) <= 0 && bdAmount.compareTo(BigDecimal.ZERO) > 0) {
                GiveNoticePreQuery gn = new GiveNoticePreQuery(finalBaseURL, fromAccount.getAccountid(), bdAmount, "withdraw");
                tr.executeAsync(gn, thisActivity);

            } else if (submit.getText().equals("Withdraw") || submit.getText().equals("Close")) {
                try {
                    // Compared against the available balance only for logging; the check that led
                    // here used the plain balance.
                    Log.e("AMOUNT", "" + bdAmount.compareTo(fromAccount.getAvailablebalance()));
                    thisEdit.setError("Amount < available balance or 0");
                    thisEdit.requestFocus();
                    // Closing hides the amount field, so its error is shown as a toast too.
                    if (submit.getText().equals("Close")) Toast.makeText(thisActivity, "Amount < available balance or 0", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else  if (submit.getText().toString().equals("Confirm")) {
                // Sooner-release choice and reference come from the bundle built when the
                // confirmation step loaded, not from the current views.
                boolean sooner = data.getBoolean("sooner", false);
                String reference = data.getString("reference");
                String baseURL1 = phoenixBaseURL + getResources().getString(R.string.url_phoenix_noticeaccount_withdraw);

                // The amount is re-read from the field on this tap and sent to the withdraw
                // endpoint, which is separate from the query path.
                GiveNoticeWithdraw gn = new GiveNoticeWithdraw(baseURL1, fromAccount.getAccountid(), BigDecimal.valueOf(amount), reference, sooner);
                tr.executeAsync(gn, thisActivity);
            } else {
                // Reached with the "Finish" label, which is set after a successful withdrawal, or
                // with any other unmatched label.
                finish();

            }
        });
    }

    /**
     * Replaces whatever is in content_frame. The back-stack entry is named after the fragment's
     * class so backToFragment can pop to it by name. A null fragment is ignored.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = thisActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }

    public void backToFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // With flags 0 this pops every entry above the named one and leaves that entry showing, so
        // the confirmation step is removed and the notice form returns.
        manager.popBackStackImmediate(fragment.getClass().getName(), 0);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity from every step except confirmation, including the thank-you
        // step. From confirmation it restores the mode's title and label so the next tap sends a
        // fresh "withdraw" query.
        if (this.currentFragment != R.layout.fragment_give_notice_confirm) {
            finish();
        } else {
            if (!getIntent().getAction().equals("za.co.talderex.close")) {
                title.setText("Give Notice");
                submit.setText("Withdraw");
            } else {
                title.setText("Close account");
                submit.setText("Close");
            }
            this.currentFragment = R.layout.fragment_give_notice;
            backToFragment(noticeFragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the app-defined home id and the platform's up-button id are routed to the same back
        // handling.
        if (item.getItemId() == R.id.home || item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // Returns false even after handling the up button.
        return false;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Every touch or key press stamps the current time into two static activity timers held by
        // other classes.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    /**
     * Asks the server what giving notice for an amount would mean. Its mode is "initial" to build
     * the notice screen, or "withdraw" to build the confirmation screen from the user's amount.
     * The request body is built in the constructor, and call() only sends it.
     */
    class GiveNoticePreQuery implements Callable<Object> {
        private NoticeWithdrawQueryResponse noticeResponse;
        private NoticeWithdrawQueryRequest noticeRequest;
        String url;
        BigDecimal amount;
        String mode;

        GiveNoticePreQuery(String baseurl, long accountid, BigDecimal amount, String preMode) {
            url = baseurl;
            mode = preMode;
            this.amount = amount;

            noticeResponse = new NoticeWithdrawQueryResponse();
            noticeRequest = new NoticeWithdrawQueryRequest();
            // Device info, user id and the bearer token all come from the static logged-in session
            // in AccountsActivity, so that session must exist before this runs.
            noticeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            noticeRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            noticeRequest.setAccountId(accountid);
            noticeRequest.setAmount(amount);
        }

        /**
         * enqueue returns at once, so call() hands back the freshly constructed response object
         * before the server answers. All real handling happens in the callback below.
         */
        @Override
        public Object call() throws Exception {
            //set up and fire off the http client
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new GZipRequestInterceptor())
                    .addInterceptor(new GZipResponseInterceptor())
                    .build();

            String json = GsonHelper.customGson.toJson(noticeRequest);
            if (!json.isEmpty()) {
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                        .post(RequestBody.create(json.getBytes()))
                        .build();

                // OkHttp runs these callbacks off the main thread, so every view change is posted
                // through runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        noticeResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        // The toast text is a fixed bracketed number followed by the exception
                        // message, and showing it also hides the loading mask.
                        String message = String.format("[%s] %s", 327, e.getMessage());
                        noticeResponse.setErrorCodeMessage(message);
                        e.printStackTrace();
                        GiveNoticeActivity.this.runOnUiThread(() -> {
                            Toast.makeText(thisActivity, message, Toast.LENGTH_LONG).show();
                            loadingMask.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response resp) {

                        try {
                            String str = new String(resp.body().bytes());
                            Log.e("NOTICEREQUEST", str);

                            // An empty body does nothing further: no fragment is loaded and the
                            // loading mask is left as it is.
                            if (str.length() > 0) {
                                GiveNoticeActivity.this.runOnUiThread(() -> {
                                    try {
                                        noticeResponse = GsonHelper.customGson
                                                .fromJson(str, NoticeWithdrawQueryResponse.class);

                                        // Both success and insufficient funds continue with the
                                        // flow. Any other code is ignored silently, leaving the
                                        // screen unchanged.
                                        if (noticeResponse.getErrorCode() == ErrorCode.SUCCESS.getCode() || noticeResponse.getErrorCode() == ErrorCode.INSUFFICIENT_FUNDS.getCode()) {
                                            if (mode.equals("initial")) {
                                                // Setting this before loading lets onBackPressed
                                                // treat the notice form as a step that finishes on
                                                // Back.
                                                currentFragment = R.layout.fragment_give_notice;

                                                // Due dates are formatted with a pattern string
                                                // taken from resources, and their raw millisecond
                                                // values are also stored for later steps.
                                                String datePattern = thisActivity.getResources().getString(R.string.date_notice_format);
                                                CharSequence normalDueDate = DateFormat.format(datePattern, noticeResponse.getNormalDueDate());
                                                CharSequence soonerDate = DateFormat.format(datePattern, noticeResponse.getBreakDueDate());
                                                Locale locale = Locale.getDefault();
                                                if (AccountsActivity.loggedInUser.getIdd() == 27) locale = new Locale("en", "ZA");

                                                java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(locale);
                                                format.setMaximumFractionDigits(2);
                                                format.setMinimumFractionDigits(2);
                                                fee = noticeResponse.getMinimumInterestForegone();
                                                normalRelease = noticeResponse.getNormalDueDate().getTime();
                                                soonerRelease = noticeResponse.getBreakDueDate().getTime();
                                                format.setMaximumFractionDigits(0);
                                                format.setMinimumFractionDigits(0);
                                                format.setRoundingMode(RoundingMode.FLOOR);
                                                interestForfeit = noticeResponse.getMinimumInterestForegone();

                                                Bundle bundle = new Bundle();
                                                bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_give_notice);
                                                bundle.putString("normalDueDate", normalDueDate.toString());
                                                bundle.putString("soonerDate", soonerDate.toString());
                                                bundle.putString("noticeHeader", thisActivity.getResources().getString(R.string.notice_noticeheader));
                                                bundle.putString("foregone", "");
                                                bundle.putLong("normalRelease", normalRelease);
                                                bundle.putLong("soonerRelease", soonerRelease);
                                                bundle.putDouble("fee", fee.doubleValue());
                                                bundle.putDouble("forfeit", interestForfeit.doubleValue());

                                                // For insufficient funds, the bundle also carries
                                                // the interest foregone for the queried amount.
                                                if (noticeResponse.getErrorCode() == ErrorCode.INSUFFICIENT_FUNDS.getCode()) {
                                                    bundle.putBoolean("insufficient_funds", false);
                                                    bundle.putDouble("interestForeGoneAmount", noticeResponse.getInterestForegoneForAmount().doubleValue());
                                                }

                                                noticeFragment = GiveNoticeFragment.newInstance(bundle);
                                                loadFragment(noticeFragment);

                                                // The label is set again here, after the response,
                                                // so the click handler's "Withdraw"/"Close" branch
                                                // matches the mode.
                                                if (!thisActivity.getIntent().getAction().equals("za.co.talderex.close")) {
                                                    title.setText("Give Notice");
                                                    GiveNoticeActivity.submit.setText("Withdraw");
                                                } else {
                                                    title.setText("Close account");
                                                    GiveNoticeActivity.submit.setText("Close");
                                                }
                                                loadingMask.setVisibility(View.GONE);
                                            } else {
                                                // These views belong to the notice fragment loaded
                                                // by the "initial" step, so the "withdraw" branch
                                                // relies on that fragment still being on screen.
                                                EditText ed = findViewById(R.id.reference);
                                                CheckedTextView sooner = findViewById(R.id.sooner_notice);

                                                Locale locale = Locale.getDefault();
                                                if (AccountsActivity.loggedInUser.getIdd() == 27) locale = new Locale("en", "ZA");

                                                java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(locale);
                                                format.setMaximumFractionDigits(0);
                                                format.setMinimumFractionDigits(0);
                                                fee = noticeResponse.getMinimumInterestForegone();
                                                currentFragment = R.layout.fragment_give_notice_confirm;

                                                // This bundle is kept in the activity's `data` field
                                                // as well as passed to the fragment, because the
                                                // Confirm tap reads sooner and reference back from
                                                // it.
                                                data  = new Bundle();
                                                data.putInt(PARAM_CONTENT_VIEW, currentFragment);
                                                data.putBoolean("sooner", sooner.isChecked());
                                                data.putString("reference", ed.getText().toString());
                                                data.putString("amount", String.valueOf(amount));
                                                data.putString("url", url);
                                                data.putLong("normalRelease", normalRelease);
                                                data.putLong("soonerRelease", soonerRelease);
                                                // Minimum interest is shown with no decimals, and
                                                // forfeit below with two. Commas are replaced by
                                                // dots, so in a locale with a comma decimal
                                                // separator "R12,50" becomes "R12.50".
                                                data.putString("minimumInterest", format.format(fee).replaceAll(",", "."));
                                                format.setMaximumFractionDigits(2);
                                                format.setMinimumFractionDigits(2);
                                                data.putString("forfeit", format.format(noticeResponse.getInterestForegoneForAmount()).replaceAll(",", "."));

                                                confirmFragment = GiveNoticeConfirmFragment.newInstance(data);
                                                loadFragment(confirmFragment);

                                                // Checked before the label is overwritten with
                                                // "Confirm" below; reversing these steps would
                                                // always give the notice title.
                                                if (!submit.getText().equals("Close")) {
                                                    title.setText("Notice confirm");
                                                } else {
                                                    title.setText("Close confirm");
                                                }
                                                GiveNoticeActivity.submit.setText("Confirm");
                                            }
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            noticeResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                            noticeResponse.setErrorCodeMessage(String.format("[%s] %s", 376, ex.getMessage()));
                        } finally {
                            resp.close();
                        }
                    }
                });
            }

            return noticeResponse;
        }
    }

    /**
     * Submits the actual notice withdrawal once the user confirms. The constructor chooses the
     * destination account and fills the request, and call() posts it. On success the callback
     * shows the thank-you step.
     */
    class GiveNoticeWithdraw implements Callable<Object> {
        NoticeWithdrawResponse noticeResponse;
        NoticeWithdrawRequest noticeRequest;
        String url;
        String reference;
        boolean sooner;
        BigDecimal amount;

        GiveNoticeWithdraw(String baseurl, long accountid, BigDecimal amount, String reference, boolean sooner) {
            url = baseurl;

            noticeRequest = new NoticeWithdrawRequest();
            noticeResponse = new NoticeWithdrawResponse();
            noticeRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
            noticeRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            noticeRequest.setAccountId(accountid);

            // The destination is the first profile account of the same customer that is primary,
            // mandated official and of type CHECK. If none matches, no destination id is set on
            // the request.
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount acc : userProfile.getProfileAccounts()) {

                if (acc.getCustomerid().equals(fromAccount.getCustomerid()) && acc.isPrimaryAccount() && acc.isMandatedOfficial() && acc.getAccounttype() == AccountType.CHECK.ordinal()) {
                    noticeRequest.setToAccountId(acc.getAccountid());
                    break;
                }
            }

            noticeRequest.setBreakNotice(sooner);
            noticeRequest.setReference(reference);
            noticeRequest.setAmount(amount);

            this.reference = reference;
            this.amount = amount;
            this.sooner = sooner;
        }

        /**
         * As with the pre-query, call() returns before the server replies. The placeholder
         * response it returns is not the server's answer.
         */
        @Override
        public Object call() throws Exception {
            //set up and fire off the http client
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new GZipRequestInterceptor())
                    .addInterceptor(new GZipResponseInterceptor())
                    .build();

            String json = GsonHelper.customGson.toJson(noticeRequest);
            if (!json.isEmpty()) {
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("accept-encoding", "gzip,deflate")
                        .addHeader("content-type", "application/json; charset=UTF-8")
                        .addHeader("content-encoding", "gzip")
                        .addHeader("content-language", "en-US")
                        .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
                        .post(RequestBody.create(json.getBytes()))
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        noticeResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                        String message = String.format("[%s] %s", 495, e.getMessage());
                        noticeResponse.setErrorCodeMessage(message);
                        e.printStackTrace();
                        GiveNoticeActivity.this.runOnUiThread(() -> {
                            Toast.makeText(thisActivity, message, Toast.LENGTH_LONG).show();
                            loadingMask.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response resp) {
                        try {
                            String str = new String(resp.body().bytes());
                            Log.e("NOTICEREQUEST", str);

                            if (str.length() > 0) {
                                GiveNoticeActivity.this.runOnUiThread(() -> {
                                    try {
                                        noticeResponse = GsonHelper.customGson
                                                .fromJson(str, NoticeWithdrawResponse.class);

                                        // On success the request, the response and the stored
                                        // release times and fees go to the thank-you fragment.
                                        // Otherwise the server's message and code are shown in a
                                        // toast and the step stays on confirmation.
                                        if (noticeResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                                            Bundle bundle = new Bundle();
                                            currentFragment = R.layout.fragment_thankyou;
                                            bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
                                            bundle.putSerializable("request", noticeRequest);
                                            bundle.putSerializable("response", noticeResponse);
                                            bundle.putLong("normalRelease", normalRelease);
                                            bundle.putLong("soonerRelease", soonerRelease);
                                            bundle.putSerializable("fromAccount", fromAccount);
                                            bundle.putDouble("fee", fee.doubleValue());
                                            bundle.putDouble("forfeit", interestForfeit.doubleValue());
                                            bundle.putDouble("minimumInterestForfeit", noticeResponse.getMinimumInterestForegone().doubleValue());

                                            // The toolbar logo becomes a green check mark and the
                                            // up arrow is hidden. The "Finish" label then makes
                                            // the next tap close the activity through the click
                                            // handler's last branch.
                                            ImageView icon = thisActivity.findViewById(R.id.mnu_logo);
                                            icon.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
                                            icon.setVisibility(View.VISIBLE);
                                            icon.setPadding(5, 15, 5, 15);

                                            thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                            title.setText("Thank you");
                                            GiveNoticeActivity.submit.setText("Finish");

                                            thankyouFragment = GiveNoticeThankyouFragment.newInstance(bundle);
                                            loadFragment(thankyouFragment);
                                        } else {
                                            Toast.makeText(thisActivity, noticeResponse.getErrorCodeMessage() + " (" + noticeResponse.getErrorCode() +")", Toast.LENGTH_LONG).show();
                                        }
                                        // The loading mask is hidden whether the withdrawal
                                        // succeeded or was rejected.
                                        loadingMask.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        loadingMask.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A failure while reading the body is only recorded on the placeholder
                            // response, and the body is closed in finally either way.
                            noticeResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                            noticeResponse.setErrorCodeMessage(String.format("[%s] %s", 376, ex.getMessage()));
                        } finally {
                            resp.close();
                        }
                    }
                });
            }

            return noticeResponse;
        }
    }

    /**
     * Task results are not used here; each request's HTTP callback updates the screen itself.
     */
    @Override
    public void onComplete(Object input) {

    }
}
