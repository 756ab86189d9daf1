/*
 * Runs a QR payment in two steps inside one activity. onCreate applies the stored theme, finds the
 * payer account, sets up the toolbar and shows a confirm fragment built from the launching
 * intent's extras. Tapping the toolbar button while it reads "Confirm" builds a QRPayRequest and
 * posts it as JSON through OkHttp. A success or pending-authorisation reply adds the request,
 * response and payee details to the shared pageData bundle, swaps in a thank-you fragment and
 * relabels the button "Finish". Views, fragments, pageData and currentFragment are static, so the
 * static helpers and callbacks act on the most recently created instance, and currentFragment
 * steers back navigation and the button.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QRPayRequest;
import za.co.torbeto.phoenix.common.global.qrpay.dto.QrPayResponse;

/**
 * Implements OnClickListener so the toolbar button's taps reach onClick. The layouts must provide
 * container, popup_mask and a transactions_toolbar holding pay_shield, toolbar_title, btnConfirm
 * and logo, because onCreate and the reply handlers look these ids up.
 */
public class QRPayConfirmAndThankyouActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Key under which pageData holds the layout id of the page a fragment should show: the confirm
     * layout from onCreate, the thank-you layout after a success reply.
     */
    private String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Files supplied through setAttachments before Confirm is pressed; onClick turns each one into
     * an Attachment on the request. The list is static, so it outlives an instance until a caller
     * replaces it.
     */
    private static List<AttachmentFile> attachments = new ArrayList<>();
    /**
     * Set in onCreate; loadFragment and backToFragment fetch their own manager from thisActivity.
     */
    private static FragmentManager fm;
    /**
     * Layout id of the page on screen: the confirm layout after onCreate, the thank-you layout
     * after a success or pending reply, and 0 if onCreate saw a different intent action.
     * onBackPressed and onClick branch on it.
     */
    private static int currentFragment;
    /**
     * Payer account found in onCreate by matching the "fromAccount" extra. It is static, so if
     * nothing matches it keeps the previous launch's value, or null on first use, and onCreate
     * then fails on getAccountid.
     */
    private static ProfileAccount fromAccount;
    /**
     * Bundle handed to both fragments. onCreate creates it with the confirm page's data, and a
     * success reply adds to it rather than replacing it, so the thank-you fragment sees both sets
     * of keys.
     */
    private static Bundle pageData;
    private static QRPayConfirmFragment mConfirmFragment;
    private static QRPayThankyouFragment mThankyouFragment;
    /**
     * Overlay shown while the payment call is in flight; the failure path, every OkHttp reply
     * branch and the exception handler hide it again.
     */
    public static RelativeLayout mask;
    /**
     * Icon tints picked in onCreate from the stored theme; colorImgTint goes on the back arrow and
     * shield icons.
     */
    private int colorImgTint, colorFormImgTint;
    /**
     * Theme tint that a success reply applies to the download icon; it is static so the nested
     * task can read it.
     */
    private static int toolbarImgTint;
    /**
     * Toolbar image button that starts hidden. After success it carries the download icon and a
     * listener that saves the screen as a PDF, but it is set to GONE again.
     */
    public static  ImageButton authButton;
    private static Toolbar toolbar;
    private static boolean mode;
    private static TextView toolbarTitle;
    /**
     * Launching intent kept so the OkHttp callback and the nested task read the same extras after
     * onCreate returns.
     */
    private static Intent  thisIntent;
    private BZApplication state;
    /**
     * Default preferences, read for "theme" and "MAIN_URL".
     */
    private SharedPreferences sharedPreferences;
    /**
     * Its label acts as a state flag: onClick sends a payment only while the text equals
     * "Confirm", and a success reply changes it to "Finish".
     */
    public static Button confirmButton;
    /**
     * Most recently created instance; static methods and callbacks act on it rather than on
     * whichever instance started them.
     */
    private static QRPayConfirmAndThankyouActivity thisActivity;
    private static String TAG = "QRPayCONFIRM";
    /**
     * Must be set from outside before Confirm is pressed, because onClick reads its latitude and
     * longitude without a null check.
     */
    static LatLng currentLocation;

    /**
     * Returns the shared list itself, so callers may add to it directly.
     */
    public static List<AttachmentFile> getAttachments() {
        return attachments;
    }

    /**
     * Replaces the list for every instance; onClick iterates it, so the value passed must not be
     * null.
     */
    public static void setAttachments(List<AttachmentFile> attachments) {
        QRPayConfirmAndThankyouActivity.attachments = attachments;
    }


    /**
     * Steps run in a fixed order: theme, then layout, account lookup, toolbar and action bar, then
     * the confirm fragment. setTheme has to come before setContentView for the inflated views to
     * use it.
     */
    @Override
    protected void onCreate(Bundle beginState) {
        super.onCreate(beginState);
        // Assigned first because the colour and drawable lookups below use thisActivity as their
        // context.
        thisActivity = this;
          thisIntent = getIntent();


        // Cast assumes the application class is BZApplication; the customer profile's accounts are
        // read from it below.
        state = (BZApplication) getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Defaults to "DARK"; any stored value other than "LIGHT" selects the dark theme and
        // tints.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
            toolbarImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);

        } else {
            setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrangeSemi);
            toolbarImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
        }

        // Inflated after setTheme so the chosen theme's attributes apply.
        setContentView(R.layout.layout_qrpay_confirm_thankyou);

        Bundle bundle = new Bundle();
        bundle.putString("fromActivity", "QRPayActivity");


        // Linear search of the profile's accounts against the "fromAccount" extra (0 when
        // missing). The first match is wrapped in the app's ProfileAccount with an empty byte
        // array and the logged-in user's id, and the loop stops there.
        for(za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account :state.getCustomerProfile().getProfileAccounts()){
            if(account.getAccountid().equals(getIntent().getLongExtra("fromAccount", 0))){
                fromAccount = new ProfileAccount(account,new byte[0],AccountsActivity.loggedInUser.getUserID() );
                break;
            }
        }
        toolbar = (Toolbar) findViewById(R.id.transactions_toolbar);
        // Both icons receive colorImgTint below: the back arrow becomes the action bar's up
        // indicator and the shield becomes authButton's image.
        Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);

        Drawable drawable1 = ContextCompat.getDrawable(thisActivity, R.drawable.ic_validate_shield);
        DrawableCompat.wrap(drawable);
        DrawableCompat.wrap(drawable1);

        DrawableCompat.setTint(drawable, colorImgTint);
        DrawableCompat.setTint(drawable1, colorImgTint);

        authButton = (ImageButton) toolbar.findViewById(R.id.pay_shield);
        authButton.setImageDrawable(drawable1);
        authButton.setVisibility(View.GONE);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // Lives in the toolbar, not the fragment, so it persists across the switch from confirm to
        // thank-you page.
        confirmButton = (Button) toolbar.findViewById(R.id.btnConfirm);
        mask = (RelativeLayout) this.findViewById(R.id.popup_mask);
        toolbarTitle.setText("QR Pay");
        confirmButton.setOnClickListener(this);
        // Converts 85 × 33 dp to pixels, rounding to the nearest pixel; at density 2.0 that is
        // (int)170.5 = 170 px wide and (int)66.5 = 66 px high. LinearLayout params assume the
        // button's parent is a LinearLayout.
        final float scale = this.getResources().getDisplayMetrics().density;
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams((int) (85 * scale + 0.5f), (int) (33 * scale + 0.5f)));
        confirmButton.setText("Confirm");
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.white));
        confirmButton.setOnClickListener(this);


        fm = getSupportFragmentManager();
        // setSupportActionBar must run before getSupportActionBar, which would otherwise return no
        // toolbar-backed bar here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         thisIntent = getIntent();

        // The confirm page is built only for the confirm action string. Any other action leaves
        // the container empty and currentFragment unchanged, and a null action fails on equals.
        if (getIntent().getAction().equals("za.co.torbeto.confirmqrpay")) {
            // A fresh bundle each launch copies the extras across; a missing long extra becomes 0
            // and a missing string becomes null.
            pageData = new Bundle();
            pageData.putInt(PARAM_CONTENT_VIEW, R.layout.layout_qrpay_confirm);
            pageData.putLong("fromAccount",fromAccount.getAccountid());
            pageData.putString("tileImage",getIntent().getStringExtra("tileImage"));
            pageData.putString("personImage",getIntent().getStringExtra("personImage"));
            pageData.putLong("toAccountId",getIntent().getLongExtra("toAccountId",0));
            pageData.putString("toName",getIntent().getStringExtra("toName"));
            pageData.putString("toPersonName",getIntent().getStringExtra("toPersonName"));
            pageData.putString("toPersonTitle",getIntent().getStringExtra("toPersonTitle"));
            pageData.putString("amount",getIntent().getStringExtra("amount"));
            pageData.putString("reference",getIntent().getStringExtra("reference"));
            // Fees data is passed on as Serializable without a type check; the confirm fragment
            // reads it.
            pageData.putSerializable("fees",getIntent().getSerializableExtra("fees"));
            pageData.putSerializable("feeInfo",getIntent().getSerializableExtra("feeInfo"));
            mask.setVisibility(View.GONE);

            // Set before the fragment loads so a back press during the commit takes the confirm
            // branch.
            currentFragment = R.layout.layout_qrpay_confirm;
            mConfirmFragment = QRPayConfirmFragment.create(pageData);
            loadFragment(mConfirmFragment);
        }
    }

    /**
     * Replaces the container's contents and records the transaction on the back stack under the
     * fragment's class name, which backToFragment later uses as its pop target. A null fragment is
     * ignored. commit is asynchronous, so the swap happens on a later main-thread pass, and
     * committing after the activity has saved its state throws IllegalStateException.
     */
    public static void loadFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = thisActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(fragment.getClass().getName());
            ft.commit();
        }
    }

    /**
     * Pops synchronously back to the newest back-stack entry named after the fragment's class,
     * keeping that entry (flag 0 is non-inclusive). With two confirm entries, the later one is the
     * target.
     */
    public static void backToFragment(Fragment fragment) {
        thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);

    }

    /**
     * Three cases on currentFragment. On the confirm page it runs default handling and finishes.
     * On the thank-you page it finishes both QRPayActivity's instance and this one. Any other
     * value resets currentFragment to confirm and pops back to the confirm fragment.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == R.layout.layout_qrpay_confirm) {
            super.onBackPressed();
        // finish runs whatever the default handling did, so the activity closes here even if super
        // only popped a fragment.
        thisActivity.finish();
        }else  if(currentFragment == R.layout.layout_qrpay_thankyou){
            // Requires QRPayActivity.thisActivity to be non-null, meaning that activity must have
            // been created in this process.
            QRPayActivity.thisActivity.finish();
            thisActivity.finish();
        }
        else {
            currentFragment = R.layout.layout_qrpay_confirm;
            backToFragment(mConfirmFragment);
        }
    }
    /**
     * The toolbar up arrow goes through onBackPressed. The method returns true for every item, so
     * none falls back to default menu handling.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    /**
     * Any touch or key refreshes both shared idle timestamps, in milliseconds since the epoch.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The label decides the action. "Confirm" sends the payment; any other label sends
            // nothing, and on the thank-you page the tap closes this activity and QRPayActivity.
            case R.id.btnConfirm: {
                if (confirmButton.getText().equals("Confirm")) {
                    // Disabled and masked together so a second tap cannot send a second payment
                    // while the call is pending. The failure path, the error reply and the success
                    // branches re-enable the button.
                    confirmButton.setEnabled(false);
                    mask.setVisibility(View.VISIBLE);
                    String url = "";
                    // A non-empty MAIN_URL preference overrides the base URL held in resources.
                    if (sharedPreferences.getString("MAIN_URL", "").length() > 0) {
                        url = sharedPreferences.getString("MAIN_URL", "");
                    } else url = String.valueOf(getResources().getString(R.string.service_baseURL));

                    if (url.toLowerCase().contains("dev02.")) {
                        //use dev phoenix
                        url = getResources().getString(R.string.service_phoenix_baseURL);
                    } else if (url.toLowerCase().contains("api-qa.")) {
                        //use UAT phoenix
                        url = getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (url.toLowerCase().contains("api.")) {
                        //use PROD phoenix
                        url = getResources().getString(R.string.service_phoenix_prodURL);
                    } else if (url.toLowerCase().contains("int01.")) {
                        //use INT phoenix
                        url = getResources().getString(R.string.service_phoenix_intURL);
                    }

                    // The QR pay path is appended to whichever base was chosen, so each base
                    // resource must be written to join it correctly.
                    url = url + getResources().getString(R.string.url_recipient_phoenix_qrpay);
                     QRPayRequest qrPayRequest =new QRPayRequest();

                   // Device details come from the logged-in user's phone number and dialling code;
                   // location is then set on the same object.
                   qrPayRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()),thisActivity));
                    qrPayRequest.getDeviceInfo().setLatitude(currentLocation.latitude);
                    qrPayRequest.getDeviceInfo().setLongitude(currentLocation.longitude);
                    qrPayRequest.setAccountId(fromAccount.getAccountid());
                    // Payee account comes from the intent extra, 0 when missing.
                    qrPayRequest.setToAccountId(getIntent().getLongExtra("toAccountId",0));
                    // The amount string is parsed as a double, then BigDecimal.valueOf goes
                    // through Double.toString, so "12.50" becomes 12.5. A null or non-numeric
                    // string throws here, before any request is sent.
                    qrPayRequest.setAmount(BigDecimal.valueOf(Double.parseDouble(getIntent().getStringExtra("amount"))));
                    qrPayRequest.setToReference(getIntent().getStringExtra("reference"));
                    // The same intent reference is used for both the payer's and the payee's
                    // statement.
                    qrPayRequest.setFromReference(getIntent().getStringExtra("reference"));
                    qrPayRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                    List<Attachment> ars=new ArrayList<>();
                    // Each file becomes a DTO carrying its file name, image bytes and thumbnail;
                    // an empty list sends an empty attachment list.
                    for(AttachmentFile af : getAttachments()){
                        Attachment attachment = new Attachment();
                        attachment.setName(af.getFile().getName());
                        attachment.setImageBytes(af.getImageData());
                        attachment.setThumbNail(af.getThumbNail());
                        ars.add(attachment);
                    }
                    qrPayRequest.setAttachments(ars);
                    qrPay(url,qrPayRequest);
                } else if (currentFragment==R.layout.layout_qrpay_thankyou){
                    QRPayActivity.thisActivity.finish();
                    thisActivity.finish();
                }
            }

                break;
            case R.drawable.ic_validate_shield:
                // The formatted time becomes the name of the PDF written by savePop.
                String timeNow = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new java.util.Date()).toString();
                savePop(timeNow);

                break;
        }

    }
/**
 * Serialises the request with the shared Gson and posts it asynchronously. OkHttp calls back on
 * its own worker thread, and every view change is pushed to the UI thread with runOnUiThread.
 */
private void qrPay(String url,QRPayRequest qrPayRequest) {
    String json = GsonHelper.customGson.toJson(qrPayRequest);
    System.out.println("Connecting to: " + url);
    System.out.println("Submitting   : " + json);

    Calendar c = Calendar.getInstance(new Locale("en","ZA"));
    c.setTimeInMillis(new Date().getTime());
    c.add(Calendar.HOUR,5);
    // Holds the current time plus five hours, in epoch milliseconds.
    final long exp = c.getTimeInMillis();
    long toAccount =  qrPayRequest.getToAccountId();
    String cKey = AccountsActivity.loggedInUser.getcKey();
    long fromAccountId =qrPayRequest.getToAccountId();

    // The bearer token is read from AccountsActivity when the request is built. json.getBytes uses
    // the platform default charset, which is UTF-8 on Android and matches the declared content
    // type.
    Request r = new Request.Builder().url(url)
            .addHeader("accept-encoding", "gzip,deflate")
            .addHeader("content-type", "application/json; charset=UTF-8")
            .addHeader("content-encoding", "gzip")
            .addHeader("content-language", "en-US")
            .addHeader("Authorization", "Bearer " + AccountsActivity.accessToken)
            .post(RequestBody.create(json.getBytes()))
            .build();
    // A new client is built per call with 30-second connect, write and read timeouts; the two app
    // interceptors run in the order they are added.
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new GZipRequestInterceptor())
            .addInterceptor(new GZipResponseInterceptor())
            .build();
    client.newCall(r).enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // Puts the UI back in its ready state: toast with the error text, mask hidden, button
            // enabled for another try.
            runOnUiThread(() -> {
                Log.e("PaymentsConfirm", "Failure!!");
                Toast.makeText(QRPayConfirmAndThankyouActivity.thisActivity, e.getMessage() + " on 443", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                mask.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            final String body;
            try {
                // The body is read on the worker thread; a read error goes through onFailure so
                // the UI is restored the same way as for a network failure.
                body = new String(response.body().bytes());
            } catch (IOException e) {
                onFailure(call, e);
                return;
            } finally {
                response.close();
            }
            runOnUiThread(() -> {
                try {
                    // The body was read in full on the callback thread and decoded with the
                    // platform default charset. The response is closed in the finally block
                    // whatever happens.
                    String r = body;
                    Log.w("QRPAY",r);
                    Log.e("QRPAY",r);
                    // A body that Gson cannot map, or one that parses to null, makes the lines
                    // below throw; the catch block then shows "Error 924".
                    final QrPayResponse res = GsonHelper.customGson.fromJson(r, QrPayResponse.class);
                    // Success is recognised when the reply's code equals the ordinal of SUCCESS;
                    // the next branch compares against getCode of SUCCESSFUL_PENDING_AUTH. Both
                    // branches end on the thank-you page.
                    if (res.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {

                        ((BZApplication) QRPayConfirmAndThankyouActivity.thisActivity.getApplicationContext()).shouldExecuteOnResume = true;
                        Log.d("QRPAY", "QRPay OK - success!");
                        // The shared bundle is switched to the thank-you layout and
                        // currentFragment follows, so back and Finish now close the whole flow.
                        pageData.putInt(PARAM_CONTENT_VIEW,R.layout.layout_qrpay_thankyou);
                        currentFragment = R.layout.layout_qrpay_thankyou;
                        pageData.putSerializable("response", res);
                        pageData.putSerializable("request", qrPayRequest);

                        // Puts the account object under the key where onCreate stored the account
                        // id as a long, replacing it.
                        pageData.putSerializable("fromAccount",fromAccount);

                        pageData.putLong("toAccountId",thisIntent.getLongExtra("toAccountId",0));
                        pageData.putString("toName",thisIntent.getStringExtra("toName"));
                        pageData.putString("toPersonName",thisIntent.getStringExtra("toPersonName"));
                        pageData.putString("amount",thisIntent.getStringExtra("amount"));
                        pageData.putString("reference",thisIntent.getStringExtra("reference"));

                        // A new thank-you fragment is built from the updated bundle on each
                        // success reply.
                        mThankyouFragment = QRPayThankyouFragment.create(pageData);
                        loadFragment(mThankyouFragment);
                        confirmButton.setText("Finish");

                        toolbarTitle.setText("Thank you");
                        Drawable dr = ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark);
                        // Hides the up arrow on the thank-you page; the hardware back key still
                        // goes through onBackPressed.
                        thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                        thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        thisActivity.toolbar.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                        Drawable drawable = ContextCompat.getDrawable(thisActivity,R.drawable.ic_pop_download);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, thisActivity.toolbarImgTint);

                        authButton.setImageDrawable(drawable);

                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(  getResources().getString(R.string.date_format)+
                                " HH:mm:ss", Locale.getDefault());
                        // Bundle.getLong returns 0 when "stamptime" is absent, and Date(0) is the
                        // epoch start, so the PDF name then shows that moment.
                        long stamp = pageData.getLong("stamptime");
                        final String timeNow = simpleDateFormat.format(new Date(stamp));

                        // The button is given the save listener but stays hidden, so savePop runs
                        // only if something makes it visible.
                        authButton.setVisibility(View.GONE);
                        authButton.setOnClickListener(view -> {
                            savePop(timeNow);
                        });
                        mask.setVisibility(View.GONE);
                        loadFragment(mThankyouFragment);
                        confirmButton.setText("Finish");
                        confirmButton.setEnabled(true);

                    } else if (res.getErrorCode() == ErrorCode.SUCCESSFUL_PENDING_AUTH.getCode()) {

                        ((BZApplication) QRPayConfirmAndThankyouActivity.thisActivity.getApplicationContext()).shouldExecuteOnResume = true;
                        Log.d("QRPAY", "QRPay OK - success pending auth!");
                        pageData.putInt(PARAM_CONTENT_VIEW,R.layout.layout_qrpay_thankyou);
                        currentFragment = R.layout.layout_qrpay_thankyou;
                        pageData.putSerializable("response", res);
                        pageData.putSerializable("request", qrPayRequest);

                        pageData.putSerializable("fromAccount",fromAccount);

                        pageData.putLong("toAccountId",thisIntent.getLongExtra("toAccountId",0));
                        pageData.putString("toName",thisIntent.getStringExtra("toName"));
                        pageData.putString("toPersonName",thisIntent.getStringExtra("toPersonName"));
                        pageData.putString("amount",thisIntent.getStringExtra("amount"));
                        pageData.putString("reference",thisIntent.getStringExtra("reference"));

                        mThankyouFragment = QRPayThankyouFragment.create(pageData);
                        loadFragment(mThankyouFragment);
                        confirmButton.setText("Finish");

                        toolbarTitle.setText("Pending authorisation");
                        Drawable dr = ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark);
                        thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                        thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        thisActivity.toolbar.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                        Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_pop_download);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, thisActivity.toolbarImgTint);

                        authButton.setImageDrawable(drawable);

                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format) +
                                " HH:mm:ss", Locale.getDefault());
                        long stamp = pageData.getLong("stamptime");
                        final String timeNow = simpleDateFormat.format(new Date(stamp));

                        authButton.setVisibility(View.GONE);
                        authButton.setOnClickListener(view -> {
                            savePop(timeNow);
                        });

                        mask.setVisibility(View.GONE);
                        loadFragment(mThankyouFragment);
                        confirmButton.setText("Finish");
                        confirmButton.setEnabled(true);

                    }

                    else {
                        // The numeric code and server message are shown, and the button is
                        // re-enabled so the user can retry on the confirm page.
                        Toast.makeText(QRPayConfirmAndThankyouActivity.thisActivity, "Error: " + res.getErrorCode() + ": " + res.getErrorCodeMessage(), Toast.LENGTH_SHORT).show();
                        confirmButton.setEnabled(true);
                    }

                    // Runs after whichever branch completed, so the mask is down on every reply
                    // that did not throw.
                    mask.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    Log.e("getWeb", "Error during get body");
                    e.printStackTrace();
                    // Already on the UI thread here, so runOnUiThread runs the block immediately.
                    runOnUiThread(() -> {
                        Toast.makeText(QRPayConfirmAndThankyouActivity.thisActivity, String.format("Error 924:, %s", e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                        mask.setVisibility(View.GONE);
                    });
                } finally {
                    response.close();
                }

            });
        }
    });


}
    /**
     * A BackgroundTask form of the same payment. startInBackground posts with HttpURLConnection
     * and returns the body text, and onPostExecute builds the same thank-you page from it. It
     * reads the outer class's static fields, so thisActivity, pageData and thisIntent must already
     * be set.
     */
    private static class QRPay extends BackgroundTask {
        private String dataToSubmit;
        private QRPayRequest request;
        private Context context;
        QRPay(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... objects) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            URL serverAddress = null;
            HttpURLConnection connection;
            int rc;
            StringBuilder sb = new StringBuilder();
            final String url = objects[0].toString();
            request = (QRPayRequest) objects[1];

                // The request JSON is kept in a field so the log lines below can print it.
                dataToSubmit = GsonHelper.customGson.toJson(request);

            try {
                if (dataToSubmit.length() > 0) {
                    // Encoded as UTF-8 into bos so that the Content-Length below counts bytes, not
                    // characters; "é" counts as 2.
                    bos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }

                serverAddress = new URL(url);
                System.out.println("Connecting to: " + objects[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);

                //Set up the initial connection
                connection = (HttpURLConnection) serverAddress.openConnection();
                connection.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");

                int length = bos.toByteArray().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(length));
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                // 15-second connect and read timeouts, half of the OkHttp path's 30 seconds.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);

                connection.setUseCaches(false);
                connection.setDoInput(true);
                // setDoOutput is what lets the body be written through getOutputStream; the method
                // has already been set to POST.
                connection.setDoOutput(true);

                //Send request
                connection.connect();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

                wr.write(bos.toByteArray());
                wr.flush();

                // Blocks until the status line arrives.
                rc = connection.getResponseCode();

                //usual response code {as per http} is 200
                if (rc == 200) {
                    Reader in;

                    // Decompresses only when the server declares gzip; both readers use the
                    // platform default charset.
                    if ("gzip".equals(connection.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(connection.getInputStream());
                    }

                    // Reads one character at a time until read returns -1 at end of stream.
                    for (;;) {
                        int c;
                        c = in.read();
                        if (c == -1) {
                            break;
                        }
                        sb.append((char) c);
                    }
                    in.close();
                } else {
                    JSONObject std = new JSONObject();
                    JSONObject errObj = new JSONObject();
                    String responseMessage = connection.getResponseMessage();
                    errObj.put("code", rc);
                    errObj.put("message", responseMessage);
                    std.put("standardError", errObj);
                    sb.append(std.toString());
                }

                connection.disconnect();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // Returns the StringBuilder itself; onPostExecute converts it with toString.
            return sb;
        }

        @Override
        protected void onPostExecute (Object o) {
            Log.e(TAG, o.toString());
            final QrPayResponse res = GsonHelper.customGson.fromJson(o.toString(), QrPayResponse.class);
            if (res.getErrorCode() == za.co.torbeto.phoenix.common.global.general.enums.ErrorCode.SUCCESS.ordinal()) {

                ((BZApplication) thisActivity.getApplicationContext()).shouldExecuteOnResume = true;
                Log.d(TAG, "QRPay OK - success!");
                pageData.putInt("content_view",R.layout.layout_qrpay_thankyou);
                currentFragment = R.layout.layout_qrpay_thankyou;
                pageData.putSerializable("response", res);
                pageData.putSerializable("request", request);

                pageData.putSerializable("fromAccount",fromAccount);

                pageData.putLong("toAccountId",thisIntent.getLongExtra("toAccountId",0));
                pageData.putString("toName",thisIntent.getStringExtra("toName"));
                pageData.putString("toPersonName",thisIntent.getStringExtra("toPersonName"));
                pageData.putString("amount",thisIntent.getStringExtra("amount"));
                pageData.putString("reference",thisIntent.getStringExtra("reference"));

                mThankyouFragment = QRPayThankyouFragment.create(pageData);
                loadFragment(mThankyouFragment);
                thisActivity.confirmButton.setText("Finish");

                thisActivity.toolbarTitle.setText("Thank you");
                Drawable dr = ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark);
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                thisActivity.toolbar.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(thisActivity,R.drawable.ic_pop_download);
                DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, thisActivity.toolbarImgTint);

                authButton.setImageDrawable(drawable);

                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(  thisActivity.getResources().getString(R.string.date_format)+
                        " HH:mm:ss", Locale.getDefault());
                long stamp = pageData.getLong("stamptime");
                final String timeNow = simpleDateFormat.format(new Date(stamp));

                authButton.setVisibility(View.GONE);
                authButton.setOnClickListener(view -> {
                    savePop(timeNow);
                });
                mask.setVisibility(View.GONE);
                loadFragment(mThankyouFragment);
                thisActivity.confirmButton.setText("Finish");
                thisActivity.confirmButton.setEnabled(true);

            } else if (res.getErrorCode() == za.co.torbeto.phoenix.common.global.general.enums.ErrorCode.SUCCESSFUL_PENDING_AUTH.ordinal()) {

                ((BZApplication) thisActivity.getApplicationContext()).shouldExecuteOnResume = true;
                Log.d(TAG, "QRPay OK - success pending auth!");
                pageData.putInt("content_view",R.layout.layout_qrpay_thankyou);
                currentFragment = R.layout.layout_qrpay_thankyou;
                pageData.putSerializable("response", res);
                pageData.putSerializable("request", request);

                pageData.putSerializable("fromAccount",fromAccount);

                pageData.putLong("toAccountId",thisIntent.getLongExtra("toAccountId",0));
                pageData.putString("toName",thisIntent.getStringExtra("toName"));
                pageData.putString("toPersonName",thisIntent.getStringExtra("toPersonName"));
                pageData.putString("amount",thisIntent.getStringExtra("amount"));
                pageData.putString("reference",thisIntent.getStringExtra("reference"));

                mThankyouFragment = QRPayThankyouFragment.create(pageData);
                loadFragment(mThankyouFragment);
                thisActivity.confirmButton.setText("Finish");

                thisActivity.toolbarTitle.setText("Pending authorisation");
                Drawable dr = ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark);
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                thisActivity.toolbar.findViewById(R.id.logo).setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.ic_pop_download);
                DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, thisActivity.toolbarImgTint);

                authButton.setImageDrawable(drawable);

                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(thisActivity.getResources().getString(R.string.date_format) +
                        " HH:mm:ss", Locale.getDefault());
                long stamp = pageData.getLong("stamptime");
                final String timeNow = simpleDateFormat.format(new Date(stamp));

                authButton.setVisibility(View.GONE);
                authButton.setOnClickListener(view -> {
                    savePop(timeNow);
                });

                mask.setVisibility(View.GONE);
                loadFragment(mThankyouFragment);
                thisActivity.confirmButton.setText("Finish");
                thisActivity.confirmButton.setEnabled(true);

            } else {
                // The error branch shows the code and message only; the mask is hidden by the line
                // after the if chain.
                Toast.makeText(thisActivity, "Error: " + res.getErrorCode() + ": " + res.getErrorCodeMessage(), Toast.LENGTH_SHORT).show();

            }
            thisActivity.mask.setVisibility(View.GONE);

          }

    }

    /**
     * Draws the whole window into a bitmap and writes it as a one-page PDF named timeNow + ".pdf"
     * in the app's external Documents directory, then toasts the path. Any Throwable is printed
     * and swallowed, and the document is closed in finally.
     */
    private static void savePop(String timeNow) {
        PdfDocument document = null;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

         document = new PdfDocument();
        try {
            String pdfFileName = timeNow + ".pdf";
            // getExternalFilesDir points to app-specific storage, which needs no storage
            // permission on current Android versions.
            File file = new File(thisActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), pdfFileName);
            View rootView = thisActivity.getWindow().getDecorView().getRootView();
            String path = file.getAbsolutePath();
            // Sized to the decor view in pixels; a view not yet laid out has zero size, and
            // createBitmap then throws, which the catch block absorbs.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            rootView.draw(canvas1);

            // The page is as large as the bitmap, one pixel per PDF point; a 1080 × 2340 px window
            // gives a 1080 × 2340 pt page numbered 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            // The page is filled white first so transparent areas of the capture print white.
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);


            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

            paint.setColor(Color.BLUE);
            // The capture is drawn at the page origin with no paint, so it covers the page
            // exactly.
            canvas.drawBitmap(bitmap, 0, 0, null);
            document.finishPage(page);

            // writeTo must follow finishPage; the whole document is streamed to the file in one
            // call.
            document.writeTo(new FileOutputStream(file));
            bitmap.recycle();

            Toast.makeText(thisActivity, "File saved as " + path, Toast.LENGTH_LONG).show();
        } catch (Throwable error) {
            error.printStackTrace();
        } finally {
            // Runs on success and failure, releasing the document's native resources.
            document.close();
        }
    }

}
